package unnamed;

// Arabic text for fonts that draw characters one by one, left to right: letters become their
// joined presentation forms and each line is put in display order.
public final class ArabicShaper {

	private static final char FIRST = '\u0621';
	private static final char LAM = '\u0644';

	// U+0621..U+064A: isolated form in Arabic Presentation Forms-B; 0 for none.
	private static final char[] ISOLATED = {
		'\uFE80', '\uFE81', '\uFE83', '\uFE85', '\uFE87', '\uFE89', '\uFE8D', '\uFE8F', // hamza .. beh
		'\uFE93', '\uFE95', '\uFE99', '\uFE9D', '\uFEA1', '\uFEA5', '\uFEA9', '\uFEAB', // teh marbuta .. thal
		'\uFEAD', '\uFEAF', '\uFEB1', '\uFEB5', '\uFEB9', '\uFEBD', '\uFEC1', '\uFEC5', // reh .. zah
		'\uFEC9', '\uFECD', 0, 0, 0, 0, 0, 0,                                           // ain, ghain, unused, tatweel
		'\uFED1', '\uFED5', '\uFED9', '\uFEDD', '\uFEE1', '\uFEE5', '\uFEE9', '\uFEED', // feh .. waw
		'\uFEEF', '\uFEF1'                                                              // alef maksura, yeh
	};

	// Forms of the same letters, which follow the isolated one: 1 joins nothing; 2 joins the
	// letter before (+1 final); 4 joins both sides (+2 initial, +3 medial). Tatweel joins but
	// keeps its own char.
	private static final String FORMS = "12222424" + "24444422" + "22444444" + "44000004" + "44444442" + "24";

	// Alefs that join a lam before them into one of the ligatures from U+FEF5, two forms each.
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";

	// Brackets swap in right-to-left text.
	private static final String MIRRORED = "()[]{}<>";

	public static String shape(String s) {
		int n = s.length();
		StringBuffer out = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			int forms = forms(c);
			if (forms == 0) {
				out.append(c);
				continue;
			}
			boolean joinsBefore = forms > 1 && forms(neighbour(s, i, -1)) == 4;
			int alef = c == LAM && i + 1 < n ? ALEFS.indexOf(s.charAt(i + 1)) : -1;
			if (alef >= 0) {
				out.append((char) ('\uFEF5' + 2 * alef + (joinsBefore ? 1 : 0)));
				i++;
				continue;
			}
			boolean joinsAfter = forms == 4 && forms(neighbour(s, i, 1)) > 1;
			char isolated = ISOLATED[c - FIRST];
			if (isolated == 0) {
				out.append(c);
			} else {
				out.append((char) (isolated + (joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0))));
			}
		}
		// Each line ('^' starts a new one) is reordered on its own, so lines keep their order.
		int start = 0;
		for (int i = 0; i <= out.length(); i++) {
			if (i == out.length() || out.charAt(i) == '^') {
				reorder(out, start, i);
				start = i + 1;
			}
		}
		return out.toString();
	}

	// Puts a right-to-left line in display order: the line is reversed, then runs of
	// left-to-right text (Latin letters and digits, with the spaces or signs between them) are
	// turned back, and vowel marks are put back after their letter.
	private static void reorder(StringBuffer b, int start, int end) {
		reverse(b, start, end);
		int i = start;
		while (i < end) {
			char c = b.charAt(i);
			int last = i;
			if (isLeftToRight(c)) {
				for (int j = i + 1; j < end && !isRightToLeft(b.charAt(j)); j++) {
					if (isLeftToRight(b.charAt(j))) {
						last = j;
					}
				}
			} else if (isMark(c)) {
				while (last + 1 < end && isMark(b.charAt(last))) {
					last++;
				}
			} else {
				int m = MIRRORED.indexOf(c);
				if (m >= 0) {
					b.setCharAt(i, MIRRORED.charAt(m ^ 1));
				}
			}
			reverse(b, i, last + 1);
			i = last + 1;
		}
	}

	private static void reverse(StringBuffer b, int start, int end) {
		for (int i = start, j = end - 1; i < j; i++, j--) {
			char c = b.charAt(i);
			b.setCharAt(i, b.charAt(j));
			b.setCharAt(j, c);
		}
	}

	// Number of forms of an Arabic letter; 0 for any other char.
	private static int forms(char c) {
		return c >= FIRST && c < FIRST + FORMS.length() ? FORMS.charAt(c - FIRST) - '0' : 0;
	}

	// The nearest char before (step -1) or after (step 1), skipping vowel marks; 0 at the ends.
	private static char neighbour(String s, int i, int step) {
		for (i += step; i >= 0 && i < s.length(); i += step) {
			if (!isMark(s.charAt(i))) {
				return s.charAt(i);
			}
		}
		return 0;
	}

	private static boolean isMark(char c) {
		return c >= '\u064B' && c <= '\u065F' || c == '\u0670';
	}

	private static boolean isLeftToRight(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
				|| c >= '\u00C0' && c <= '\u024F' && c != '\u00D7' && c != '\u00F7'
				|| c >= '\u0660' && c <= '\u0669' || c >= '\u06F0' && c <= '\u06F9';
	}

	private static boolean isRightToLeft(char c) {
		return !isLeftToRight(c) && (c >= '\u0590' && c <= '\u08FF' || c >= '\uFB1D' && c <= '\uFEFC');
	}
}
