package com.renrolia.offroad;

import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GameMIDlet in MicroEmulator's headless host on a 240x400 touch screen and sends it keys as the device does. */
final class GameDriver {

	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Starts the MIDlet with the given phone locale (null: none). */
	static void start(String locale) {
		if (locale != null) {
			System.setProperty("microedition.locale", locale);
		}
		Headless.main(new String[] { "--resizableDevice", "240", "400", "--appclassloader", "system", GameMIDlet.class.getName() });
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A press and its release, through the display's event queue. */
	static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		pause(150);
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		pause(100);
		display().pointerReleased(x, y);
		pause(150);
	}

	/** Taps the middle of a row of the menu list shown. */
	static void tapRow(int row) {
		tap(120, GameScreens.listTopY + row * GameScreens.lineHeight + GameScreens.lineHeight / 2);
	}

	/** Taps the left soft key's corner (its icon or label). */
	static void tapLsk() {
		tap(10, Game.leftSoftkeyY + Game.leftSoftkeyHeight / 2);
	}

	/** Taps the right soft key's corner (its icon or label). */
	static void tapRsk() {
		tap(230, Game.rightSoftkeyY + Game.rightSoftkeyHeight / 2);
	}

	/** Waits until the game shows the state, through loading when it is on the way. */
	static void await(int state, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (Game.gameState != state) {
			if (System.currentTimeMillis() > end) {
				fail("state " + state + " not reached; state is " + Game.gameState);
			}
			pause(20);
		}
		pause(150);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** From a fresh start with an English phone to the main menu, sound off. */
	static void toMainMenu() {
		start("en-US");
		await(3, 15000);
		key(RSK);
		await(5, 10000);
	}
}
