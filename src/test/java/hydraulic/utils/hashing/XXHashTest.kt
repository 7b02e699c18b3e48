/*
 * Compares this package's xxhash64 and fingerprint functions with lz4-java's xxHash64: raw hashes
 * over many lengths, offsets and seeds, String fingerprints as hex of UTF-8 bytes, and Path
 * fingerprints with their progress reports.
 */
package hydraulic.utils.hashing

import dev.hydraulic.progress.api.ProgressReport
import net.jpountz.xxhash.XXHashFactory
import org.junit.jupiter.api.io.TempDir
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.writeBytes
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class XXHashTest {
    private val reference = XXHashFactory.safeInstance().hash64()

    @Test
    fun `xxhash64 agrees with xxHash64 for every length, offset and seed`() {
        val bytes = Random(1).nextBytes(80)
        // Lengths 0 to 75 run through the 32-byte block loop and every shorter tail; with offset
        // 5, the longest slice ends exactly at byte 80.
        for (length in 0..75) {
            assertEquals(reference.hash(bytes, 0, length, 0), xxhash64(bytes.copyOf(length)).toLong())
            assertEquals(reference.hash(bytes, 5, length, 7), xxhash64(bytes, 5, length, 7).toLong())
        }
    }

    @Test
    fun `String fingerprint is the xxHash64 of its UTF-8 bytes`() {
        assertEquals("ef46db3751d8e999", "".fingerprint())
        assertEquals("44bc2cf5ad770999", "abc".fingerprint())
        val bytes = "héllo wörld ✓".toByteArray()
        // Non-ASCII text checks the UTF-8 encoding, and the expected value is the unsigned hash in
        // lowercase hex.
        assertEquals(reference.hash(bytes, 0, bytes.size, 0).toULong().toString(16), "héllo wörld ✓".fingerprint())
    }

    @Test
    fun `Path fingerprint is the same in parallel and in sequence, and reports all progress`(@TempDir dir: Path) {
        val file = dir.resolve("data").apply { writeBytes(Random(2).nextBytes(17 * 1024 * 1024)) }
        val reports = mutableListOf<ProgressReport>()
        val parallel = file.fingerprint { reports += it }
        // The last report must show every expected unit completed.
        assertEquals(reports.last().expected, reports.last().completed)

        FileSystems.newFileSystem(dir.resolve("data.zip"), mapOf("create" to "true")).use { zip ->
            assertEquals(parallel, Files.copy(file, zip.getPath("data")).fingerprint())
        }
        // A directory cannot be fingerprinted.
        assertFailsWith<IllegalArgumentException> { dir.fingerprint() }
    }
}
