package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathFinderTest {

    /** Car's respawn tries getSegment(0), (1), (2)... so every index must give a recorded section. */
    @Test
    public void respawnWalksBackFromTheNewestSection() {
        PathFinder path = new PathFinder(3, 1);
        assertEquals(0, path.getSegment(0)); // nothing recorded: the first section
        path.addSegment(10);
        path.addSegment(20);
        path.addSegment(10); // a car across two sections: 10 moves to the front, not added twice
        path.addSegment(30);
        path.addSegment(40); // full: drops the oldest, 20
        assertEquals(40, path.getSegment(0));
        assertEquals(30, path.getSegment(1));
        assertEquals(10, path.getSegment(2));
        assertEquals(10, path.getSegment(7)); // past the oldest stays on it
    }
}
