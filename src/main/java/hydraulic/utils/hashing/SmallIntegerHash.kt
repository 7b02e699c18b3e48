package hydraulic.utils.hashing

/**
 * Fast pre- & post-randomized integer hash.
 *
 * @param x The integer to hash
 * @return The hash of the integer
 */
fun fastSmallIntegerHash(x: Int): Int {
    var x = x
    // Each xor-shift folds the high bits down, and the multiply spreads them upward again.
    x = ((x ushr 16) xor x) * 0x45d9f3b
    x = ((x ushr 16) xor x) * 0x45d9f3b
    x = (x ushr 16) xor x
    return x
}
