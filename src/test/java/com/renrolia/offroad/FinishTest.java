package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Storage;

/** Finishing a quick race, and the rules it rests on; each test from the main menu and back to it. */
public class FinishTest {

	@BeforeClass
	public static void toMenu() {
		toMainMenu();
	}

	/** A whole race driven with LEFT and RIGHT: the last gate, a new record, the results, the cup on the tracks. */
	@Test
	public void raceDrivenToTheLastGateGivesRecordResultsAndCup() throws Exception {
		toRace(1, 1);
		awaitStart();
		drive(4000);
		assertEquals("finished", 20, Game.gameState);
		assertEquals(GameScreens.wallSegments.length - 4, Car.nextCheckpoint);
		int time = Game.raceScore, place = Game.playerPlace;
		assertTrue(Game.newRecord);
		pause(500);
		assertEquals("the clock stopped at the line", time, Game.raceScore);
		assertEquals("flag_final.png", 0xd0d0d0, pixel(120, 228));
		assertTrue("a cup: place " + place, place <= 3);
		assertResults(1, place, time, place);
		key(RIGHT);
		assertEquals("the cup", new int[] { 0xd4af37, 0xb0b0b8, 0xa0642a }[place - 1], pixel(120, 340));
		backToMainMenu();
	}

	/**
	 * Gates count only in order, the last one finishes; fuel burns one unit a frame, a fuel box fills the tank;
	 * the results place the player by time; the best time and cup change only when beaten.
	 */
	@Test
	public void gatesFuelResultsAndRecords() throws Exception {
		toRace(0, 0);
		awaitStart();
		pauseOrResume();
		int fuelAndFrames = Car.fuel + Game.frame;
		placeCar(2, -1); // gate 2, before gate 1
		pauseOrResume();
		pause(600);
		pauseOrResume();
		assertEquals("gate 2 before gate 1 does not count", 4, Car.nextCheckpoint);
		assertEquals("one unit of fuel a frame", fuelAndFrames, Car.fuel + Game.frame);
		placeCar(1, -1);
		pauseOrResume();
		pause(600);
		assertEquals(8, Car.nextCheckpoint);

		pauseOrResume();
		short[] objects = GameScreens.objectData;
		int box = 0;
		while (objects[box] != 45) {
			box += 3;
		}
		placeCar(objects[box + 1] + 4, objects[box + 2] + 4);
		Car.fuel = 300;
		pauseOrResume();
		pause(400);
		assertTrue("filled to 1200: " + Car.fuel, Car.fuel > 1180);
		assertEquals("the box is taken", -1, objects[box]);

		pauseOrResume();
		tapRow(1); // Restart
		await(8, 20000);
		awaitStart();
		finishIn(2400); // between the second (2360) and the third (2440) opponent
		assertTrue(Game.newRecord);
		assertResults(0, 3, 2400, 3);
		key(FIRE);
		key(FIRE);
		await(8, 20000);
		awaitStart();
		finishIn(2500);
		assertFalse("slower: no record", Game.newRecord);
		assertResults(0, 4, 2400, 3);
		backToMainMenu();
	}

	/** On to the results (sorted by time, the player's place), the saved best time and cup, and the track screen. */
	private static void assertResults(int track, int place, int best, int cup) throws Exception {
		key(LSK);
		await(28, 5000);
		for (int i = 1; i < 10; i++) {
			assertTrue(Game.rankingTable[i - 1][1] <= Game.rankingTable[i][1]);
		}
		assertEquals("the player's row", 0, Game.rankingTable[place - 1][0]);
		assertEquals(place, Game.playerPlace);
		String[] saved = Storage.open("4x4").readUTF().split("#");
		assertArrayEquals(new int[] { best, cup, best, cup }, new int[] { Game.bestTimes[track], Game.bestPlaces[track],
				Integer.parseInt(saved[4 + track]), Integer.parseInt(saved[10 + track]) });
		tapLsk();
		await(16, 5000);
		pause(200);
		assertEquals("the first track is shown", 0, GameScreens.firstChoice);
	}
}
