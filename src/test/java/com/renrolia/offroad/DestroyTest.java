package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyTest {

	/** The host destroying the MIDlet in the menus ends its game thread. */
	@Test
	public void hostDestroyEndsTheGameThread() throws Exception {
		toMainMenu();
		GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		Thread gameThread = (Thread) field(GameMIDlet.class, "gameThread").get(midlet);
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		gameThread.join(3000);
		assertFalse("the game thread still ticks", gameThread.isAlive());
	}
}
