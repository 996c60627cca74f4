/*
 * Walks the main menu from a fresh start: the selection wraps at both ends, then each of the five
 * items is opened by FIRE, '5', LSK or a tap and left with the right soft key.
 */
package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	/** The selection moves with UP/2 and DOWN/8, wrapping; each item is chosen by a key or a tap on its row. */
	@Test
	public void selectionMovesAndWrapsAndEachItemOpensItsScreen() {
		toMainMenu();
		assertEquals(0, GameScreens.selectedItem);
		key(UP);
		assertEquals("UP on Play wraps to Exit", 4, GameScreens.selectedItem);
		key('2');
		assertEquals(3, GameScreens.selectedItem);
		key(DOWN);
		assertEquals(4, GameScreens.selectedItem);
		key('8');
		assertEquals("DOWN on Exit wraps to Play", 0, GameScreens.selectedItem);

		key(FIRE);
		await(13, 2000);
		assertArrayEquals(new String[] { Game.texts[6], Game.texts[44] }, GameScreens.menuItems);
		key(RSK);
		await(5, 2000);

		key(DOWN);
		// '5' chooses like FIRE; the menu kept Play selected, so DOWN lands on Options (state 14).
		key('5');
		await(14, 2000);
		assertArrayEquals(new String[] { Game.texts[7], Game.texts[60] }, GameScreens.menuItems);
		key(RSK);
		await(5, 2000);

		key(DOWN);
		key(LSK);
		await(12, 2000);
		assertEquals(Game.texts[8], GameScreens.screenTitle);
		key(RSK);
		await(5, 2000);

		tapRow(3);
		await(12, 2000);
		assertEquals(Game.texts[9], GameScreens.screenTitle);
		key(RSK);
		await(5, 2000);

		// Exit only opens its confirmation (state 9), which the right soft key declines.
		tapRow(4);
		await(9, 2000);
		key(RSK);
		await(5, 2000);

		tapRow(0);
		await(13, 2000);
	}
}
