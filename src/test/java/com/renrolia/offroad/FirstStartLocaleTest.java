package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Storage;

public class FirstStartLocaleTest {

	/**
	 * A phone language the game lacks: the language screen comes first and only its left soft key
	 * leaves, saving the choice; later, Language from Options is left with the right soft key.
	 */
	@Test
	public void unknownLocaleAsksForTheLanguageOnce() throws Exception {
		start("fr-FR");
		await(30, 15000);
		assertEquals(4, Game.previousState);
		key(RIGHT); // Español
		key(RSK);
		assertEquals("no way back on a first start", 30, Game.gameState);
		tapLsk();
		await(3, 2000);
		assertEquals("¿Activar el sonido?", Game.texts[0]);
		assertTrue(Storage.open("4x4").readUTF().startsWith("false#true#1#"));

		key(RSK);
		await(5, 10000);
		key(DOWN);
		key(FIRE);
		await(14, 2000);
		key(DOWN);
		key(FIRE);
		await(30, 2000);
		key(RSK);
		await(14, 2000);
	}
}
