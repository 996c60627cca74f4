package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {

	/**
	 * Help shows the touch text on a touch device and the keys text otherwise; a text longer than
	 * the screen is paged with UP/2, DOWN/8 and the arrow taps, within its pages; the right soft
	 * key (or its icon) goes back to the menu.
	 */
	@Test
	public void helpTextFollowsTouchAndTextPagesUntilLeft() {
		toMainMenu();
		key(DOWN);
		key(DOWN);
		key(FIRE);
		await(12, 2000);
		assertEquals(Game.texts[8], GameScreens.screenTitle);
		assertEquals(Game.texts[77], GameScreens.statusText);
		tapRsk();
		await(5, 2000);

		Game.pointerSupported = false; // as on a device without touch
		key(FIRE);
		await(12, 2000);
		assertEquals(Game.texts[34], GameScreens.statusText);
		key(RSK);
		await(5, 2000);
		Game.pointerSupported = true;

		// the shipped texts fit one page of this screen: About is given a text of two pages
		Game.texts[35] = Game.texts[77] + "^" + Game.texts[34];
		key(DOWN);
		key(FIRE);
		await(12, 2000);
		assertEquals(Game.texts[9], GameScreens.screenTitle);
		assertEquals(2, Game.pageCount);
		int[] keys = { DOWN, '8', UP, '2', '8' };
		int[] pages = { 1, 1, 0, 0, 1 };
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertEquals("after key " + keys[i], pages[i], Game.pageIndex);
		}
		tap(120, GameScreens.arrowUpY + GameScreens.arrowHeight / 2);
		assertEquals(0, Game.pageIndex);
		tap(120, GameScreens.arrowDownY + GameScreens.arrowHeight / 2);
		assertEquals(1, Game.pageIndex);
		key(RSK);
		await(5, 2000);
		assertEquals(3, GameScreens.selectedItem);
	}
}
