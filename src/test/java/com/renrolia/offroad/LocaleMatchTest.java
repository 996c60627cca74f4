package com.renrolia.offroad;

import static com.renrolia.offroad.GameDriver.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.DataInputStream;

import org.junit.Test;

import unnamed.Storage;
import unnamed.TextRenderer;

public class LocaleMatchTest {

	/** With no save, a phone language the game offers is taken as is, drawn with the device font; no language screen. */
	@Test
	public void phoneLocaleChoosesTheLanguageOnFirstStart() {
		start("bn_BD");
		await(4, 10000);
		assumeTrue("the device font draws Bengali", TextRenderer.bengaliWidthsDiffer);
		assertEquals(4, Game.languageIndex);
		assertEquals(0, Game.latinMode);
		await(3, 10000);
		String[] bengali = Storage.readStrings(new DataInputStream(Game.class.getResourceAsStream("/bn_texts.dat")), 83);
		assertEquals(bengali[0], Game.texts[0]);
	}
}
