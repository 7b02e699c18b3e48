/*
 * Computes a 64-bit xxHash over a byte range and builds hex fingerprints from it for strings and
 * for regular files. A file is cut into 16 MB blocks, each opened and hashed on its own (in
 * parallel on the default file system), and progress is reported per block when a tracker is
 * given. The per-block hashes are packed in block order into a byte buffer, and that buffer is
 * hashed again. Every result is printed as 16 zero-padded hex digits.
 */
package hydraulic.utils.hashing

import dev.hydraulic.progress.api.ProgressReport
import dev.hydraulic.progress.utils.ProgressEmitter
import hydraulic.utils.concurrency.safeParallelStream
import java.lang.invoke.MethodHandles
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.name

private const val P1 = -7046029288634856825L
private const val P2 = -4417276706812531889L
private const val P3 = 1609587929392839161L
private const val P4 = -8796714831421723037L
private const val P5 = 2870177450012600261L
/**
 * These views read little-endian longs and ints starting at any byte offset of the array.
 */
private val LONG_HANDLE = MethodHandles.byteArrayViewVarHandle(LongArray::class.java, ByteOrder.LITTLE_ENDIAN)
private val INT_HANDLE = MethodHandles.byteArrayViewVarHandle(IntArray::class.java, ByteOrder.LITTLE_ENDIAN)

/**
 * Performs an **arbitrary** chunking of the file based on 16 MB jumps and computes the xxHash of each chunk
 * then combines all of them into a single hash.
 *
 * Chunks are hashed in parallel when the file lives on the default file system.
 */
fun Path.fingerprint(progressTracker: ProgressReport.Tracker? = null): String {
    require(isRegularFile())

    val blockSize = 1024 * 1024 * 16 //combine hashes of 16 MB blocks
    // This is ceiling division, so a 40 MB file gives 3 chunks and an empty file gives 0.
    val chunks = Math.ceil(Files.size(this).toDouble()/blockSize).toInt()

    val emitter = progressTracker?.let {
        ProgressEmitter(
            ProgressReport.create(
                "Fingerprinting ${this.name}",
                chunks.toLong() * blockSize,
                0,
                ProgressReport.Units.BYTES
            ), it
        )
    }

    val chunkHashes = (0..<chunks).toList().let {
        if (fileSystem == FileSystems.getDefault()) it.safeParallelStream() else it.stream()
    }.map { i ->
        Files.newInputStream(this).use {
            it.skip(i * blockSize.toLong())
            // For the last chunk this returns only the remaining bytes.
            val bytes = it.readNBytes(blockSize)
            xxhash64(bytes, 0, bytes.size).also {
                emitter?.increment(blockSize)
            }
        }
    }.toList()

    // The buffer is big-endian by default, and toList keeps chunk order even after parallel
    // mapping, so the result is stable.
    val bytes = ByteBuffer.allocate(chunkHashes.size * 8).apply {
        chunkHashes.forEach { putLong(it.toLong()) }
    }.array()

    // ULong.toString(16) is unsigned, and padding keeps the length fixed.
    return xxhash64(bytes).toString(16).padStart(16, '0')
}

fun String.fingerprint(): String {
    // Kotlin's toByteArray encodes as UTF-8.
    val bytes = this.toByteArray()
    return xxhash64(bytes).toString(16).padStart(16, '0')
}

/**
 * 64-bit xxHash of [length] bytes of [input] starting at [offset].
 */
@JvmOverloads
fun xxhash64(
    input: ByteArray,
    offset: Int = 0,
    length: Int = input.size,
    seed: Long = 0L
): ULong {
    var pos = offset
    var hash: Long

    // Inputs of 32 bytes or more are consumed in 32-byte stripes across four lanes.
    if (length >= 32) {
        val limit = offset + length - 32
        var v1 = seed + P1 + P2
        var v2 = seed + P2
        var v3 = seed
        var v4 = seed - P1

        do {
            v1 = (v1 + (LONG_HANDLE.get(input, pos) as Long) * P2).rotateLeft(31) * P1
            v2 = (v2 + (LONG_HANDLE.get(input, pos + 8) as Long) * P2).rotateLeft(31) * P1
            v3 = (v3 + (LONG_HANDLE.get(input, pos + 16) as Long) * P2).rotateLeft(31) * P1
            v4 = (v4 + (LONG_HANDLE.get(input, pos + 24) as Long) * P2).rotateLeft(31) * P1
            pos += 32
        } while (pos <= limit)

        hash = v1.rotateLeft(1) + v2.rotateLeft(7) + v3.rotateLeft(12) + v4.rotateLeft(18)

        v1 *= P2
        v1 = v1.rotateLeft(31) * P1
        hash = (hash xor v1) * P1 + P4

        v2 *= P2
        v2 = v2.rotateLeft(31) * P1
        hash = (hash xor v2) * P1 + P4

        v3 *= P2
        v3 = v3.rotateLeft(31) * P1
        hash = (hash xor v3) * P1 + P4

        v4 *= P2
        v4 = v4.rotateLeft(31) * P1
        hash = (hash xor v4) * P1 + P4
    } else {
        hash = seed + P5
    }

    hash += length

    // For example, with length 70 the stripes end at 64, no 8-byte word fits, one int covers
    // 64–67, and bytes 68–69 go through the byte loop.
    val limit8 = offset + length - 8
    while (pos <= limit8) {
        val v = (LONG_HANDLE.get(input, pos) as Long) * P2
        hash = (hash xor v.rotateLeft(31) * P1).rotateLeft(27) * P1 + P4
        pos += 8
    }

    val limit4 = offset + length - 4
    if (pos <= limit4) {
        // Zero-extending keeps the int's sign bit out of the upper half.
        val v = (INT_HANDLE.get(input, pos) as Int).toUInt().toLong() * P1
        hash = (hash xor v).rotateLeft(23) * P2 + P3
        pos += 4
    }

    val end = offset + length
    while (pos < end) {
        val v = input[pos].toUByte().toLong() * P5
        hash = (hash xor v).rotateLeft(11) * P1
        pos++
    }

    // The final shifts and multiplies spread every input bit across the whole result.
    hash = (hash xor (hash ushr 33)) * P2
    hash = (hash xor (hash ushr 29)) * P3
    return (hash xor (hash ushr 32)).toULong()
}
