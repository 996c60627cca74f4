package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointSqrtTest {

    /** Car measures its speed vectors with fixedSqrt: 10-bit fixed point in and out. */
    @Test(timeout = 5000)
    public void fixedSqrtKeepsTenFractionBits() {
        assertEquals(0L, FixedPointSqrt.fixedSqrt(0L));
        assertEquals(2L << 10, FixedPointSqrt.fixedSqrt(4L << 10));
        assertEquals(5L << 10, FixedPointSqrt.fixedSqrt(25L << 10));
        // a length of 3,4 gives 5 as Car's vectors do
        long len = FixedPointSqrt.fixedSqrt((3L << 10) * 3 + (4L << 10) * 4);
        assertEquals(5L << 10, len);
        // Newton's estimates alternate between two values here; it used to loop forever
        assertEquals(16383L, FixedPointSqrt.fixedSqrt(262143L));
    }

    /** Degrees in (any angle), sine and cosine times 1024 out. */
    @Test
    public void sinAndCosCoverEveryQuadrant() {
        int[] degrees = {0, 90, 180, 270, -90, 450, 30, 150, -30};
        int[] sines = {0, 1024, 0, -1024, -1024, 1024, 512, 512, -512};
        int[] cosines = {1024, 0, -1024, 0, 0, 0, 887, -887, 887};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("sin " + degrees[i], sines[i], FixedPointSqrt.sin(degrees[i]));
            assertEquals("cos " + degrees[i], cosines[i], FixedPointSqrt.cos(degrees[i]));
        }
    }
}
