package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.ArabicShaper;
import unnamed.Storage;
import unnamed.TextRenderer;

public class LanguageOptionTest {

	private static final List<String> CODES = Arrays.asList("en", "es", "pt", "ar", "bn");

	/**
	 * LEFT/4, RIGHT/6 and taps beside the choice go round the languages the device font draws,
	 * reloading the texts at once (Arabic shaped where the font does not shape it); the right soft
	 * key goes back to Options, shown in the new language.
	 */
	@Test
	public void languageChoiceReloadsTheTexts() {
		toMainMenu();
		key(DOWN);
		key(FIRE);
		await(14, 2000);
		key(DOWN);
		key(FIRE);
		await(30, 2000);

		List<String> offered = new ArrayList<String>(CODES.subList(0, 3));
		if (TextRenderer.arabicWidthsDiffer) {
			offered.add("ar");
		}
		if (TextRenderer.bengaliWidthsDiffer) {
			offered.add("bn");
		}
		assertEquals(offered.size(), GameScreens.itemLabels.length);
		for (int i = 1; i <= offered.size(); i++) {
			key(RIGHT);
			assertLanguage(offered.get(i % offered.size()));
		}
		key('4');
		assertLanguage(offered.get(offered.size() - 1));
		key('6');
		assertLanguage("en");
		int rowY = (Game.selectorTop + Game.selectorBottom) / 2;
		tap((Game.selectorRight + 240) / 2, rowY);
		assertLanguage("es");
		tap(Game.selectorLeft / 2, rowY);
		assertLanguage("en");
		key(RIGHT);
		assertLanguage("es");

		key(RSK);
		await(14, 2000);
		assertEquals(1, GameScreens.selectedItem);
		assertArrayEquals(new String[] { "Sonido", "Idioma" }, GameScreens.menuItems);
	}

	private static void assertLanguage(String code) {
		int index = CODES.indexOf(code);
		assertEquals(index, Game.languageIndex);
		assertEquals("Latin mode", index < 3 ? 1 : 0, Game.latinMode);
		String expected = Storage.readStrings(new DataInputStream(Game.class.getResourceAsStream("/" + code + "_texts.dat")), 83)[0];
		if (index == 3 && !TextRenderer.needsArabicShaping) {
			expected = ArabicShaper.shape(expected);
		}
		assertEquals(expected, Game.texts[0]);
	}
}
