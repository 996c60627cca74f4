/*
 * Returns random integers within an inclusive range, drawn from one shared generator seeded with
 * the clock.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

	private static Random random;

	static {

		random = new Random(System.currentTimeMillis());
	}

	public static int nextInt(int min, int max) {
		// For min 1, max 6, the remainder lies in -5..5, so abs gives 0..5 and the result 1..6.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

}
