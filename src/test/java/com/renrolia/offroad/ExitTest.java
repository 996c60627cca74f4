/*
 * Takes the main menu to Exit with sound on, refuses the confirmation by key and by tap, then
 * accepts it and checks that the MIDlet ended and the menu music stopped.
 */
package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	/** Exit asks first: No (key or tap) goes back to the menu; Yes stops the music and ends the MIDlet. */
	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		start("en-US");
		await(3, 15000);
		key(LSK); // sound on
		await(5, 10000);
		Field players = SoundManager.class.getDeclaredField("midiPlayers");
		players.setAccessible(true);
		// Element 3 of the private player array is the one watched as the menu music; it must be
		// playing before Exit is tried.
		Player menuMusic = ((Player[]) players.get(null))[3];
		assertEquals(Player.STARTED, menuMusic.getState());
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();

		key(UP);
		key(FIRE);
		await(9, 2000);
		key(RSK);
		await(5, 2000);
		assertEquals(4, GameScreens.selectedItem);
		tapRow(4);
		await(9, 2000);
		tapRsk();
		await(5, 2000);
		assertEquals(Player.STARTED, menuMusic.getState());

		key(FIRE);
		await(9, 2000);
		tapLsk();
		// Polls up to 100 times at 20 ms, about two seconds, for the host to replace the current
		// MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			pause(20);
		}
		assertNotSame("the MIDlet was destroyed (the host shows its launcher)", midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(midlet.running);
		assertFalse(menuMusic.getState() == Player.STARTED);
	}
}
