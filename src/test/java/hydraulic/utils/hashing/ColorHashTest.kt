/*
 * Checks that hashToHSLColor takes hue, saturation and lightness from an object's hashCode. It
 * also checks that Int inputs go through fastSmallIntegerHash, which keeps neighbouring ints
 * distinct.
 */
package hydraulic.utils.hashing

import kotlin.test.Test
import kotlin.test.assertEquals

class ColorHashTest {
    /**
     * Returns a chosen hashCode, so each case fixes its input exactly.
     */
    private class Hashed(val hash: Int) {
        override fun hashCode() = hash
    }

    @Test
    fun `hashToHSLColor takes hue, saturation and lightness from successive digits`() {
        assertEquals(Triple(359, 0.25f, 0.25f), hashToHSLColor(Hashed(359)))
        assertEquals(Triple(280, 0.75f, 0.25f), hashToHSLColor(Hashed(1000)))
        // A negative hash still gives a hue in 0..359: -1000 + 3 × 360 gives 80.
        assertEquals(Triple(80, 0.5f, 0.25f), hashToHSLColor(Hashed(-1000)))
        assertEquals(Triple(280, 0.1f, 0.9f), hashToHSLColor(Hashed(1000), 0.1f, 0.9f))
        assertEquals(hashToHSLColor(Hashed(fastSmallIntegerHash(5))), hashToHSLColor(5))
    }

    @Test
    fun `fastSmallIntegerHash keeps neighbouring ints apart`() {
        assertEquals(2001, (-1000..1000).map(::fastSmallIntegerHash).toSet().size)
    }
}
