package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	/** Splash, cover, the sound question and the main menu with its five items. */
	@Test
	public void startReachesTheMainMenuAfterTheSoundQuestion() {
		start("en-US");
		await(2, 5000);
		await(4, 5000);
		await(3, 6000);
		assertEquals("Enable sound?", Game.texts[0]);
		key(LSK);
		await(5, 10000);
		assertTrue(Game.soundOn);
		assertEquals(5, GameScreens.menuItems.length);
		assertEquals("Play", GameScreens.menuItems[0]);
	}
}
