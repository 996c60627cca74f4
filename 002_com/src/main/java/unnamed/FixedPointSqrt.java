package unnamed;

public final class FixedPointSqrt {

    // Sine values scaled by 1024; the table is built but never used
    static {
        long[] table = new long[] {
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
        // extra precision. Iteration stops when an estimate repeats, which may loop forever if it
        // alternates between two values.
        long x = n << 10;
        long y = x;
        long tmp = 0L;

        while (true) {
            if (y == tmp) {
                return y >> 5;
            }
            tmp = y;
            // Newton step averaging y and x scaled by 1024 divided by y.
            y = ((x << 10) / y + y) >> 1;
        }
    }
}
