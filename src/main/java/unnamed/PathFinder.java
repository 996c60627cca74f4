package unnamed;

// The track sections a car drove through lately, newest first, so that a car that left the track
// can be put back on one of them. Sections are offsets into the track data.
public final class PathFinder {

	private final int[] segments;
	private final int step;
	private int count;

	// Keeps the last size distinct sections; getSegment goes back step sections per index.
	public PathFinder(int size, int step) {
		segments = new int[size];
		this.step = step;
	}

	// Makes the section the newest. A section already kept moves to the front instead of being
	// added again, so a car across two sections does not fill the history with those two; when
	// full, the oldest is dropped.
	public void addSegment(int offset) {
		int i = 0;
		while (i < count && segments[i] != offset) {
			i++;
		}
		if (i == count && count < segments.length) {
			count++;
		}
		if (i == segments.length) {
			i--;
		}
		System.arraycopy(segments, 0, segments, 1, i);
		segments[0] = offset;
	}

	// Index 0 is the newest section, then older ones; past the oldest it stays on the oldest.
	// With nothing recorded it is 0, the first section of the track.
	public int getSegment(int i) {
		if (count == 0) {
			return 0;
		}
		return i < count && i * step < count ? segments[i * step] : segments[count - 1];
	}
}
