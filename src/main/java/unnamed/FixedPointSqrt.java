package unnamed;

public final class FixedPointSqrt {

    // Sine of 0..90 degrees scaled by 1024, read by sin and cos
    private static final long[] table;

    static {
        table = new long[] {
                0L, 18L, 36L, 54L, 71L, 89L, 107L, 125L, 143L, 160L, 178L, 195L, 213L, 230L, 248L, 265L, 282L, 299L, 
                316L, 333L, 350L, 367L, 384L, 400L, 416L, 433L, 449L, 465L, 481L, 496L, 512L, 527L, 543L, 558L, 
                573L, 587L, 602L, 616L, 630L, 644L, 658L, 672L, 685L, 698L, 711L, 724L, 737L, 749L, 761L, 773L, 
                784L, 796L, 807L, 818L, 828L, 839L, 849L, 859L, 868L, 878L, 887L, 896L, 904L, 912L, 920L, 928L, 
                935L, 943L, 949L, 956L, 962L, 968L, 974L, 979L, 984L, 989L, 994L, 998L, 1002L, 1005L, 1008L, 1011L, 
                1014L, 1016L, 1018L, 1020L, 1022L, 1023L, 1023L, 1024L, 1024L 
        };
    }

    // Fixed-point square root by Newton iteration
    public static long fixedSqrt(long n) {
        if (n == 0L) {
            return 0L;
        }

        // Shifted so the result keeps fixed-point fraction bits; the final shift by 5 trims the
        // extra precision. Iteration stops when an estimate no longer decreases and keeps the
        // smaller one, so estimates that alternate between two values also end.
        long x = n << 10;
        long y = x;
        long tmp = Long.MAX_VALUE;

        while (true) {
            if (y >= tmp) {
                return tmp >> 5;
            }
            tmp = y;
            // Newton step averaging y and x scaled by 1024 divided by y.
            y = ((x << 10) / y + y) >> 1;
        }
    }

    // Sine of an angle in degrees (any value, negative too), scaled by 1024
    public static int sin(int deg) {
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return (int) table[deg];
        }
        if (deg <= 180) {
            return (int) table[180 - deg];
        }
        if (deg <= 270) {
            return (int) -table[deg - 180];
        }
        return (int) -table[360 - deg];
    }

    // Cosine of an angle in degrees, scaled by 1024
    public static int cos(int deg) {
        return sin(deg % 360 + 90);
    }
}
