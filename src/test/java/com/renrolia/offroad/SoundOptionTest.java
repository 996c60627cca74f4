package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundOptionTest {

	/** On/Off, by UP/DOWN or a tap on the row, switches the sound and starts or stops the menu music at once. */
	@Test
	public void soundChoiceStartsAndStopsTheMenuMusic() throws Exception {
		toMainMenu(); // sound off
		key(DOWN);
		key(FIRE);
		await(14, 2000);
		key(FIRE);
		await(31, 2000);
		assertEquals("Off is preselected", 1, GameScreens.selectedItem);
		assertFalse(menuMusicPlays());

		key(UP);
		assertSound(true);
		key(DOWN);
		assertSound(false);
		tapRow(0);
		assertSound(true);
		tapRow(1);
		assertSound(false);
		key('2');
		assertSound(true);

		key(RSK);
		await(14, 2000);
		assertEquals(0, GameScreens.selectedItem);
		key(FIRE);
		await(31, 2000);
		assertEquals("On is preselected", 0, GameScreens.selectedItem);
	}

	private static void assertSound(boolean on) throws Exception {
		assertEquals(on, Game.soundOn);
		assertEquals(on, menuMusicPlays());
	}

	/** Whether the menu.mid player (SoundManager slot 3) is started. */
	private static boolean menuMusicPlays() throws Exception {
		Field players = SoundManager.class.getDeclaredField("midiPlayers");
		players.setAccessible(true);
		return ((Player[]) players.get(null))[3].getState() == Player.STARTED;
	}
}
