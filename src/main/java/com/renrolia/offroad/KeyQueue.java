package com.renrolia.offroad;

// Key events passed from the event thread (keyPressed/keyReleased) to the game thread (gameLoop).
// Each event is a game key and a flag: 0 pressed, 1 released.
public final class KeyQueue {

	// A full queue drops new events rather than block the event thread.
	private static final int SIZE = 32;

	// Not a game key: key codes the game has no use for are not queued.
	private static final char NONE = '\uffff';

	private final char[] keys = new char[SIZE];
	private final byte[] flags = new byte[SIZE];
	private int head; // oldest event
	private int count;

	public void press(int keyCode) {
		add((byte) 0, keyCode);
	}

	public void release(int keyCode) {
		add((byte) 1, keyCode);
	}

	// Queues an event that did not come from a key, e.g. a touch on a soft key icon.
	public synchronized void inject(byte flag, char key) {
		if (count < SIZE) {
			int tail = (head + count) % SIZE;
			keys[tail] = key;
			flags[tail] = flag;
			count++;
		}
	}

	public synchronized boolean hasEvents() {
		return count > 0;
	}

	// Key of the oldest event; nextFlag then consumes it.
	public synchronized char nextChar() {
		return keys[head];
	}

	// Flag of the oldest event, which is removed.
	public synchronized byte nextFlag() {
		byte flag = flags[head];
		if (count > 0) {
			head = (head + 1) % SIZE;
			count--;
		}
		return flag;
	}

	public synchronized void clear() {
		count = 0;
	}

	private void add(byte flag, int keyCode) {
		char key = toGameKey(keyCode);
		if (key != NONE) {
			inject(flag, key);
		}
	}

	// Game keys: '\0' left soft key, '\1' right soft key, '\2' fire, '\3' left, '\4' right,
	// '\5' up, '\6' down; number keys, '*' and '#' keep their own char. The negative codes are
	// MicroEmulator's (the common Nokia ones).
	private static char toGameKey(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#') {
			return (char) keyCode;
		}
		switch (keyCode) {
		case -6:
			return '\0';
		case -7:
			return '\1';
		case -5:
			return '\2';
		case -3:
			return '\3';
		case -4:
			return '\4';
		case -1:
			return '\5';
		case -2:
			return '\6';
		default:
			return NONE;
		}
	}
}
