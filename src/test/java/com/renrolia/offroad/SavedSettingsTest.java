package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Storage;

public class SavedSettingsTest {

	/**
	 * Sound and language are written to the record "4x4" when Options is left, not before; a later
	 * start of the canvas reads them back, and changes not saved are lost.
	 */
	@Test
	public void settingsAreSavedOnLeavingOptionsAndRestoredOnStart() throws Exception {
		toMainMenu(); // sound off, English
		key(DOWN);
		key(FIRE);
		await(14, 2000);
		key(FIRE);
		await(31, 2000);
		key(UP); // On
		key(RSK);
		await(14, 2000);
		key(DOWN);
		key(FIRE);
		await(30, 2000);
		key(RIGHT);
		key(RIGHT); // Português
		key(RSK);
		await(14, 2000);
		assertNull("nothing saved before Options is left", Storage.open("4x4"));
		key(RSK);
		await(5, 2000);

		String record = Storage.open("4x4").readUTF();
		assertTrue(record, record.startsWith("true#true#2#false#"));
		assertEquals(54, record.split("#").length);

		// changed again, but the game ends before Options is left
		key(FIRE);
		await(14, 2000);
		key(FIRE);
		await(31, 2000);
		key(DOWN); // Off
		key(RSK);
		await(14, 2000);
		key(DOWN);
		key(FIRE);
		await(30, 2000);
		key(LEFT); // Español
		key(RSK);
		await(14, 2000);
		assertFalse(Game.soundOn);
		assertEquals(1, Game.languageIndex);

		// a later start, from the canvas's own start-up state
		((Game) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent()).setState((byte) 2, false);
		assertTrue(Game.soundOn);
		assertEquals(2, Game.languageIndex);
		await(3, 10000);
		assertEquals("Ativar o som?", Game.texts[0]);
	}
}
