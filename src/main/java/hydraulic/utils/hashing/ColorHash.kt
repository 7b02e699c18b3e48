package hydraulic.utils.hashing

/**
 * Converts any [obj] into a pleasant random color (HSL Triple) based on its hashcode.
 *
 * @param obj The object to base the color on; [Int] values are scrambled with [fastSmallIntegerHash] first
 * @param slOptions If obj's hashcode is produced using a simple, non-randomised algorithm the resulting hues will
 *  be likely too close to share different values of Saturation and Lightness for different groups. If that's the
 *  case consider supplying a comma separated values for [slOptions] to ensure objects of the same group have visually
 *  distinct colors. Make this as long as your needs AND LEGIBILITY require.
 * @return The hue, saturation and lightness
 */
fun hashToHSLColor(obj: Any, vararg slOptions: Float = floatArrayOf(0.25f, 0.5f, 0.75f)): Triple<Int, Float, Float> {
    // Sequential Ints would otherwise sit on neighbouring hues, so they are scrambled first to
    // spread them apart.
    val h = if (obj is Int) {
        fastSmallIntegerHash(obj)
    } else obj.hashCode()
    val hue = h.mod(360)
    // Saturation and lightness take successive base-slOptions.size digits of h / 360; mod keeps
    // indices non-negative for negative hashes.
    val saturation = slOptions[(h / 360).mod(slOptions.size)]
    val lightness = slOptions[(h / 360 / slOptions.size).mod(slOptions.size)]

    return Triple(hue, saturation, lightness)
}
