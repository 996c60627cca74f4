package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointSqrtTest {

    /** Car measures its speed vectors with fixedSqrt: 10-bit fixed point in and out. */
    @Test
    public void fixedSqrtKeepsTenFractionBits() {
        assertEquals(0L, FixedPointSqrt.fixedSqrt(0L));
        assertEquals(2L << 10, FixedPointSqrt.fixedSqrt(4L << 10));
        assertEquals(5L << 10, FixedPointSqrt.fixedSqrt(25L << 10));
        // a length of 3,4 gives 5 as Car's vectors do
        long len = FixedPointSqrt.fixedSqrt((3L << 10) * 3 + (4L << 10) * 4);
        assertEquals(5L << 10, len);
    }
}
