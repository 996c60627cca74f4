package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Storage;

/**
 * The career's jobs, each from the main menu and back to it, in one run of the game. The opponents finish in 2280,
 * 2360, .. 2920 ticks, so the player's race time sets the place: 2000 first, 2300 second, 2500 fourth.
 */
public class CareerTest {

	@BeforeClass
	public static void toMenu() {
		toMainMenu();
	}

	/** A new career: difficulty, the first track, the car, the race, its table with points, the standings, the next track. */
	@Test
	public void newCareerRacesTrackOneThenShowsPointsStandingsAndTrackTwo() throws Exception {
		Game.careerTrack = 0; // no career in progress
		go(FIRE, 13, FIRE, 40);
		assertArrayEquals(new String[] { "New career" }, GameScreens.menuItems);
		go(FIRE, 26);
		assertArrayEquals(new String[] { "Easy", "Hard" }, GameScreens.menuItems);
		key(DOWN);
		go(FIRE, 43);
		assertEquals((byte) 1, field(Game.class, "difficulty").get(null));
		assertEquals("Frozen Lake", GameScreens.itemLabels[GameScreens.firstChoice]);
		go(FIRE, 17, FIRE, 8);
		assertEquals(0, Game.trackIndex);
		finishIn(2300);
		go(LSK, 46);
		assertArrayEquals("second", new int[] { 0, 2300 }, new int[] { Game.rankingTable[1][0], Game.rankingTable[1][1] });
		go(LSK, 47);
		assertEquals(2, Game.championshipPlace);
		assertArrayEquals(new int[] { 1, 2280, 10 }, Game.standings[0]);
		assertArrayEquals(new int[] { 0, 2300, 8 }, Game.standings[1]);
		go(LSK, 43);
		assertEquals(1, Game.careerTrack);
		assertEquals("Sand Dunes", GameScreens.itemLabels[GameScreens.firstChoice]);
		assertEquals("circuito1.png", 0x8a6a3a, pixel(60, 130));
		String[] saved = Storage.open("4x4").readUTF().split("#");
		assertEquals("track 2 saved", "1", saved[23]);
		assertEquals("with the standings", "0#2300#8", saved[27] + "#" + saved[28] + "#" + saved[29]);
		go(RSK, 5, FIRE, 13, FIRE, 40);
		assertArrayEquals(new String[] { "New career", "Continue" }, GameScreens.menuItems);
		go(RSK, 13, RSK, 5);
	}

	/** The progress saved leaving the track screen is read back by a later start; continue resumes at that track. */
	@Test
	public void continueAfterALaterStartResumesAtTheSavedTrackWithTheStandings() throws Exception {
		careerAt(3);
		Game.standings = standings();
		go(FIRE, 13, FIRE, 40);
		key(DOWN); // Continue
		go(FIRE, 43, RSK, 5); // Back saves

		Game.careerTrack = 0;
		Game.standings = new int[10][3];
		((Game) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent()).setState((byte) 2, false);
		await(3, 10000);
		assertEquals(3, Game.careerTrack);
		assertArrayEquals(standings(), Game.standings);
		go(RSK, 5, FIRE, 13, FIRE, 40);
		assertArrayEquals(new String[] { "New career", "Continue" }, GameScreens.menuItems);
		tapRow(1);
		await(43, 2000);
		assertEquals("Snow Peak", GameScreens.itemLabels[GameScreens.firstChoice]);
		tap(120, 170); // the picture
		await(17, 2000);
		tapLsk();
		await(8, 20000);
		assertEquals(3, Game.trackIndex);
		assertEquals(0, Game.scenery); // snow
		quitRace();
	}

	/** New career over one in progress asks first: No keeps it, Yes starts again from track 1 at the car screen. */
	@Test
	public void newCareerOverASavedOneAsksFirst() throws Exception {
		careerAt(2);
		go(FIRE, 13, FIRE, 40, FIRE, 42, RSK, 40);
		assertEquals(2, Game.careerTrack);
		tapRow(0);
		await(42, 2000);
		tapLsk();
		await(17, 2000);
		assertEquals(0, Game.careerTrack);
		for (int i = 0; i < 10; i++) {
			assertArrayEquals(new int[] { i, 0, 0 }, Game.standings[i]);
		}
		go(RSK, 43);
		assertEquals("Frozen Lake", GameScreens.itemLabels[GameScreens.firstChoice]);
		go(RSK, 5);
		assertEquals("no career saved", "0", Storage.open("4x4").readUTF().split("#")[23]);
		go(FIRE, 13, FIRE, 40);
		assertArrayEquals(new String[] { "New career" }, GameScreens.menuItems);
		go(RSK, 13, RSK, 5);
	}

	/** The sixth track ends the championship: won when first in the standings, not won otherwise. */
	@Test
	public void sixthTrackEndsTheChampionshipWonOrNot() throws Exception {
		careerAt(5);
		continueToRace();
		assertEquals(5, Game.trackIndex);
		finishIn(2000);
		go(LSK, 46, LSK, 47, LSK, 49);
		assertEquals(1, Game.championshipPlace);
		assertTrue(Game.championshipWon);
		assertEquals("cupChampionship.png", 0xc8a020, pixel(80, 160));
		go(LSK, 5);

		continueToRace(); // the last track again
		finishIn(2550); // fifth: 10 + 2 points against 8 + 10 and 6 + 8
		go(LSK, 46, LSK, 47, LSK, 49);
		assertEquals(3, Game.championshipPlace);
		assertFalse(Game.championshipWon);
		assertEquals("no cup", 0x1e2630, pixel(80, 160));
		go(LSK, 5);
		assertEquals(5, Game.careerTrack);
	}

	/** Each racer gains the points of his place in the race and its time; the standings are then sorted by points. */
	@Test
	public void pointsPerPlaceAddUpAndTheStandingsSortByPointsThenTheNextTrackIsSaved() throws Exception {
		careerAt(4);
		continueToRace();
		finishIn(2500); // fourth
		Game.standings = standings();
		go(LSK, 46);
		assertEquals(0, Game.rankingTable[3][0]);
		int[] points = new int[10];
		for (int[] row : standings()) {
			points[row[0]] = row[2] + Game.pointsTable[placeOf(row[0])];
		}
		assertArrayEquals("10 8 6 4 2 1 for the first six", new int[] { 13, 12, 20, 14, 18, 41, 5, 3, 1, 0 }, points);
		for (int i = 0; i < 10; i++) {
			int[] row = Game.standings[i];
			assertEquals(points[row[0]], row[2]);
			assertEquals("the race time added", 50 + Game.rankingTable[placeOf(row[0])][1], row[1]);
			assertTrue("sorted by points", i == 0 || Game.standings[i - 1][2] > row[2]);
		}
		go(LSK, 47);
		assertEquals("13 points: fifth", 5, Game.championshipPlace);
		go(LSK, 43);
		assertEquals(5, Game.careerTrack);
		assertEquals("5", Storage.open("4x4").readUTF().split("#")[23]);
		assertEquals("Muddy Trail", GameScreens.itemLabels[GameScreens.firstChoice]);
		go(RSK, 5);
	}

	/** Standings as racer, total time, points, in no order; no two racers tie after a race. */
	private static int[][] standings() {
		return new int[][] { { 7, 50, 3 }, { 2, 50, 12 }, { 0, 50, 9 }, { 9, 50, 0 }, { 4, 50, 16 }, { 1, 50, 2 },
				{ 5, 50, 40 }, { 8, 50, 1 }, { 3, 50, 8 }, { 6, 50, 5 } };
	}

	/** Presses each key and waits for the state that follows it. */
	private static void go(int... keysAndStates) {
		for (int i = 0; i < keysAndStates.length; i += 2) {
			key(keysAndStates[i]);
			await(keysAndStates[i + 1], 20000);
		}
	}

	/** A career in progress at the given track with no points yet, as a start restores it from the record. */
	private static void careerAt(int track) throws Exception {
		Method reset = Game.class.getDeclaredMethod("resetCareer");
		reset.setAccessible(true);
		reset.invoke(null);
		Game.careerTrack = track;
	}

	/** Career, Continue, the track screen and the car screen, into the race. */
	private static void continueToRace() {
		go(FIRE, 13, FIRE, 40);
		key(DOWN);
		go(FIRE, 43, FIRE, 17, FIRE, 8);
	}

	private static int placeOf(int racer) {
		int place = 0;
		while (Game.rankingTable[place][0] != racer) {
			place++;
		}
		return place;
	}
}
