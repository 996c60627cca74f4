package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Storage;
import unnamed.TextRenderer;

/** The quick race's jobs, each from the main menu and back to it, in one run of the game. */
public class QuickRaceTest {

	@BeforeClass
	public static void toMenu() {
		toMainMenu();
	}

	/** Game mode, Quick race, the difficulty, the track and the car, by keys and by taps. */
	@Test
	public void setupByKeysAndTapsStartsTheRaceWithTheChoices() throws Exception {
		key(FIRE);
		tapRow(1);
		await(26, 2000);
		assertArrayEquals(new String[] { "Easy", "Hard" }, GameScreens.menuItems);
		tapRow(1);
		await(16, 2000);
		assertEquals((byte) 1, field(Game.class, "difficulty").get(null));
		assertEquals("the last track raced is shown", Game.trackIndex, GameScreens.firstChoice);
		while (GameScreens.firstChoice != 0) {
			key(RIGHT);
		}
		key(LEFT);
		assertEquals("LEFT on the first of the six tracks wraps to the last", "Muddy Trail", GameScreens.itemLabels[GameScreens.firstChoice]);
		key('6');
		tap(220, 170); // right of the track's picture
		tap(20, 170);
		tap(220, 170);
		assertEquals(1, GameScreens.firstChoice);
		tap(120, 170); // the picture chooses
		await(17, 2000);
		assertEquals(1, Game.trackIndex);
		assertEquals(1, Game.scenery); // desert
		assertArrayEquals("speed, toughness, handling", new int[] { 2, 2, 2 }, statBars());
		key(RIGHT);
		assertArrayEquals(new int[] { 3, 1, 1 }, statBars());
		tap(220, 160);
		assertArrayEquals(new int[] { 1, 3, 3 }, statBars());
		tapLsk();
		await(8, 20000);
		assertEquals(2, Game.selectedCar);
		assertEquals("the blue car's sprite", 2, Car.spriteSet);
		quitRace();
	}

	/** The selection icons drawn on each of the car screen's three stat rows. */
	private static int[] statBars() throws Exception {
		pause(150);
		int[] bars = new int[3];
		for (int i = 0; i < 9; i++) {
			bars[i / 3] += pixel(136 + 20 * (i % 3), 244 + 36 * (i / 3) + TextRenderer.getFontHeight(2) / 2) == 0xe0a020 ? 1 : 0;
		}
		return bars;
	}

	/** Countdown, steering and braking by keys and touch, the HUD, the wrong-way sign, back on the road. */
	@Test
	public void countdownSteeringBrakingHudAndBackOnTheRoad() throws Exception {
		toRace(0, 0);
		hold(RIGHT, 0, 0, true); // through the countdown
		pause(1500);
		assertEquals("the car waits", 0, Car.speed);
		awaitStart();
		pause(200);
		hold(RIGHT, 0, 0, false);
		assertTrue("the key held turns at the start", heading() > 90);
		assertTrue("it accelerates by itself", Car.speed > 0 && !Car.coasting);
		assertEquals("the clock", Game.frame - 1, Game.raceScore, 1);
		assertEquals("the fuel gauge", Car.fuel * 100 / 1200, GameScreens.fuelLevel, 1);
		for (int way : new int[] { '4', '6', -40, -200 }) { // keys, then a finger on the left or right half
			int before = heading();
			hold(Math.max(way, 0), -way, 200, true);
			pause(300);
			hold(Math.max(way, 0), -way, 200, false);
			pause(100);
			int turned = (heading() - before + 540) % 360 - 180;
			assertTrue("turned " + turned, way == '4' || way == -40 ? turned < 0 : turned > 0);
			assertFalse("let go", field(Car.class, "turningLeft").getBoolean(null) || field(Car.class, "turningRight").getBoolean(null));
		}

		drive(200);
		assertTrue("gate 1 passed", Car.nextCheckpoint > 4);
		for (int brake : new int[] { DOWN, '8', 0 }) { // 0: the pedal
			int speed = Car.speed;
			hold(brake, 120, 370, true);
			pause(300);
			assertTrue("slower, the pedal shown", Car.coasting && Car.speed < speed && (brake != 0 || pixel(120, 370) == 0x606060));
			speed = Car.speed;
			hold(brake, 120, 370, false);
			pause(300);
			assertTrue("faster", !Car.coasting && Car.speed > speed);
		}
		assertEquals("the pause icon", 0x505860, pixel(220, 20));

		pauseOrResume();
		Car.setHeading(225); // straight down the screen
		placeCar(0, -1); // back on the start line, below the gates passed
		pauseOrResume();
		for (int i = 0; i < 60 && !Car.wrongWay; i++) {
			pause(45);
		}
		assertTrue("wrong way", Car.wrongWay);

		pauseOrResume();
		placeCar(5, -1);
		placeCar(3400, Car.worldY >> 10); // beside gate 5, right of every section of the first track
		pauseOrResume();
		for (int i = 0; i < 80 && !field(Car.class, "respawning").getBoolean(null); i++) {
			pause(45);
		}
		assertTrue("put back on a section it drove", field(Car.class, "respawning").getBoolean(null));
		quitRace();
	}

	private static int heading() throws Exception {
		return field(Car.class, "heading").getInt(null);
	}

	/** The right soft key, the pause icon and the phone pause the race; resume, sound, restart and quit. */
	@Test
	public void pauseBySoftKeyIconOrPhoneThenResumeSoundRestartQuit() throws Exception {
		toRace(3, 1);
		awaitStart();
		pauseOrResume();
		assertEquals("Pause", GameScreens.screenTitle);
		assertArrayEquals(new String[] { "Continue", "Restart", "Sound", "Quit race" }, GameScreens.menuItems);
		assertFalse(clockRuns());
		pauseOrResume();
		assertTrue(clockRuns());
		tap(220, 20); // the pause icon
		await(18, 2000);
		key(FIRE); // Continue
		await(8, 2000);

		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		midlet.pauseApp(); // a call comes in
		assertEquals(18, Game.gameState);
		assertTrue(Game.paused && Car.coasting);
		assertFalse(clockRuns());
		midlet.startApp();
		assertFalse(Game.paused);
		assertEquals("the pause menu waits for the player", 18, Game.gameState);
		tapRow(0);
		await(8, 2000);
		assertTrue(clockRuns());

		pauseOrResume();
		key(DOWN);
		key(DOWN);
		key(FIRE); // Sound
		assertTrue(Game.soundOn);
		tapRow(2);
		assertFalse(Game.soundOn);
		tapRow(1); // Restart
		await(8, 20000);
		assertEquals(0, Game.raceScore);
		assertEquals(1200, Car.fuel);
		assertEquals("the countdown again", 0, Car.started);
		quitRace();
	}

	private static boolean clockRuns() {
		int time = Game.raceScore;
		pause(300);
		return Game.raceScore > time;
	}

	/** An empty tank or a wreck loses (27); try again (29): Yes races again, No shows the tracks. Nothing saved. */
	@Test
	public void emptyTankOrWreckLosesThenRetryOrBackToTheTracks() throws Exception {
		toRace(1, 2);
		awaitStart();
		pauseOrResume();
		Car.fuel = 1;
		key(RSK);
		await(27, 2000);
		assertEquals("Race over", GameScreens.screenTitle);
		assertEquals("You ran out of fuel!", GameScreens.statusText);
		assertEquals("fuel_empty.png", 0x806020, pixel(120, 200));
		key(LSK); // only the right soft key goes on
		assertEquals(27, Game.gameState);
		key(RSK);
		await(29, 3000);
		tapLsk(); // Yes
		await(8, 20000);
		assertEquals(2, Game.selectedCar);
		assertEquals(1200, Car.fuel);

		awaitStart();
		pauseOrResume();
		Car.wrecked = true; // damage past the car's limit
		key(RSK);
		await(27, 2000);
		assertEquals("Your car is wrecked!", GameScreens.statusText);
		assertEquals("carBroken.png", 0x603030, pixel(120, 200));
		tapRsk();
		await(29, 3000);
		Game.bestPlaces[0] = 1; // a gold cup won before on the first track
		key(RSK); // No
		await(16, 5000);
		pause(200);
		assertEquals("the gold cup", 0xd4af37, pixel(120, 340));
		Game.bestPlaces[0] = 4;
		key(UP);
		key(LEFT);
		assertEquals(5, GameScreens.firstChoice);
		assertNull("nothing saved", Storage.open("4x4"));
		backToMainMenu();
	}

	/** The six tracks, one after another, each load and are raced for a while, by the three cars in turn. */
	@Test
	public void everyTrackAndEveryCarRaceWithoutAnError() throws Exception {
		for (int track = 0; track < 6; track++) {
			toRace(track, track % 3);
			assertEquals(track % 3, Car.spriteSet);
			assertEquals((int) GameScreens.trackStartAngles[track], heading());
			awaitStart();
			drive(60);
			assertEquals("track " + track, 8, Game.gameState);
			quitRace();
		}
	}
}
