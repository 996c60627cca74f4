package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArabicShaperTest {

    /** Logical Arabic becomes joined Presentation Forms-B, right to left for a left-to-right drawer. */
    @Test
    public void wordsBecomeJoinedFormsInDisplayOrder() {
        // marhaban: meem initial, reh final, hah initial, beh medial, alef final
        assertEquals("\uFE8E\uFE92\uFEA3\uFEAE\uFEE3", ArabicShaper.shape("\u0645\u0631\u062D\u0628\u0627"));
        // salam: seen initial, lam-alef final, meem isolated; Latin keeps its order
        assertEquals("4x4 \uFEE1\uFEFC\uFEB3", ArabicShaper.shape("\u0633\u0644\u0627\u0645 4x4"));
    }
}
