package com.renrolia.offroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Image;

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

	static DisplayAccess display() {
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

	/** From the main menu: Play, Quick race, Easy, the track and the car (each reached with RIGHT), into the countdown. */
	static void toRace(int track, int car) {
		key(FIRE);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		await(16, 2000);
		while (GameScreens.firstChoice != track) {
			key(RIGHT);
		}
		key(FIRE);
		await(17, 2000);
		while (GameScreens.firstChoice != car) {
			key(RIGHT);
		}
		key(FIRE);
		await(8, 20000);
	}

	/** Waits for the end of the 3-2-1 countdown. */
	static void awaitStart() {
		for (int i = 0; i < 300 && Car.started == 0; i++) {
			pause(20);
		}
	}

	/** The right soft key in a race: to the pause menu, or back. */
	static void pauseOrResume() {
		int state = Game.gameState == 8 ? 18 : 8;
		key(RSK);
		await(state, 2000);
	}

	/** From the track screen: Back to the difficulty, the game mode and the main menu. */
	static void backToMainMenu() {
		for (int state : new int[] { 26, 13, 5 }) {
			key(RSK);
			await(state, 2000);
		}
	}

	static void quitRace() {
		awaitStart();
		pauseOrResume();
		key(UP); // Quit race
		key(FIRE);
		await(5, 5000);
	}

	/** Puts the paused car on a point of the track: x and y, or the middle of gate x's line (gate 0 is the start). */
	static void placeCar(int x, int y) throws Exception {
		short[] g = GameScreens.wallSegments;
		field(Car.class, "worldX").setInt(null, (y < 0 ? (g[x * 4] + g[x * 4 + 2]) / 2 : x) << 10);
		Car.worldY = (y < 0 ? (g[x * 4 + 1] + g[x * 4 + 3]) / 2 : y) << 10;
	}

	/** Waits for the start, then puts the paused car on the last gate with all the others passed and the clock at the given time. */
	static void finishIn(int time) throws Exception {
		awaitStart();
		pauseOrResume();
		Car.nextCheckpoint = (short) (GameScreens.wallSegments.length - 4);
		Game.raceScore = (short) time;
		Game.frame = time + 1;
		placeCar(GameScreens.wallSegments.length / 4 - 1, -1);
		key(RSK);
		await(20, 2000);
		assertEquals("the clock stops at the line", time, Game.raceScore);
	}

	/** Presses or lets go of a key or, for key 0, touches the screen at x, y or lifts the finger. */
	static void hold(int keyCode, int x, int y, boolean down) {
		if (keyCode == 0 && down) {
			display().pointerPressed(x, y);
		} else if (keyCode == 0) {
			display().pointerReleased(x, y);
		} else if (down) {
			display().keyPressed(keyCode);
		} else {
			display().keyReleased(keyCode);
		}
	}

	/** The colour drawn at a point of the game's 240x400 screen buffer: the middle of 5 looks, past a frame half drawn. */
	static int pixel(int x, int y) throws Exception {
		int[] rgb = new int[5];
		for (int i = 0; i < rgb.length; i++) {
			((Image) field(Game.class, "backBuffer").get(null)).getRGB(rgb, i, 1, x, y, 1, 1);
			pause(7);
		}
		Arrays.sort(rgb);
		return rgb[2] & 0xffffff;
	}

	/** A private static field of the game. */
	static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The screen angle of the car's move for each heading 0, 15, .. 345, as Car.update turns it. */
	private static final int[] SCREEN_ANGLES = { 26, 40, 62, 90, 119, 140, 154, 164, 173, 180, 188, 196, 206, 220, 241,
			270, 298, 319, 334, 344, 352, 0, 7, 15 };

	/**
	 * Drives as a player, holding LEFT, RIGHT or neither, towards the middle of the road (the sections' middles,
	 * from the start up) 180 pixels ahead, for the given frames or until the race screen is left.
	 */
	static void drive(int frames) throws Exception {
		List<int[]> road = new ArrayList<int[]>();
		for (int i = 0; i < GameScreens.tileIds.length; i += 3) {
			short section = GameScreens.tileIds[i];
			road.add(new int[] { GameScreens.tileIds[i + 1] + GameScreens.tileWidths[section] / 2, GameScreens.tileIds[i + 2] + GameScreens.tileHeights[section] / 2 });
		}
		Collections.sort(road, (a, b) -> b[1] - a[1]);
		int near = 0, held = 0, end = Game.frame + frames;
		while ((Game.gameState == 8 || Game.gameState == 1) && Game.frame < end) {
			pause(20);
			int x = field(Car.class, "worldX").getInt(null) >> 10, y = Car.worldY >> 10, j, best = 0;
			for (j = Math.max(0, near - 5); j < Math.min(road.size(), near + 40); j++) {
				near = Math.hypot(road.get(j)[0] - x, road.get(j)[1] - y) < Math.hypot(road.get(near)[0] - x, road.get(near)[1] - y) ? j : near;
			}
			j = near;
			while (j < road.size() - 1 && Math.hypot(road.get(j)[0] - x, road.get(j)[1] - y) < 180) {
				j++;
			}
			double want = Math.toDegrees(Math.atan2(y - road.get(j)[1], x - road.get(j)[0]));
			for (int h = 1; h < 24; h++) {
				best = angle(SCREEN_ANGLES[h] - want) < angle(SCREEN_ANGLES[best] - want) ? h : best;
			}
			int turn = Integer.signum((best * 15 - field(Car.class, "heading").getInt(null) + 540) % 360 - 180);
			if (turn != held) {
				hold(held < 0 ? LEFT : RIGHT, 0, 0, false);
				hold(turn < 0 ? LEFT : RIGHT, 0, 0, turn != 0);
				held = turn;
			}
		}
		hold(held < 0 ? LEFT : RIGHT, 0, 0, false);
	}

	private static double angle(double degrees) {
		return Math.abs((degrees % 360 + 540) % 360 - 180);
	}
}
