/*
 * Loads the editor's resource bundles through ResourceBundle.getBundle, using the base name that
 * RaEdResBundle_es reports. It checks that each locale gets the class named after it and that the
 * File_KEY entry is an Integer.
 */
package com.ibm.vis.raveeditor.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class RaEdResBundleTest {

	private static ResourceBundle load(Locale locale) {
		return ResourceBundle.getBundle(RaEdResBundle_es.getDefaultResourceBundleName(), locale);
	}

	@Test
	void eachLocaleLoadsItsOwnBundleByTheBaseName() {
		String[][] expected = { { "es", "Archivo" }, { "it", null }, { "ja", null }, { "ko", null },
				{ "pl", null }, { "pt-BR", null }, { "ru", "Файл" } };
		for (String[] row : expected) {
			Locale locale = Locale.forLanguageTag(row[0]);
			ResourceBundle bundle = load(locale);
			// Locale.toString gives pt_BR for pt-BR, so the expected class there is
			// RaEdResBundle_pt_BR.
			assertEquals("RaEdResBundle_" + locale, bundle.getClass().getSimpleName());
			// The File text is compared only for Spanish and Russian; the other locales are
			// checked for their class and File_KEY only.
			if (row[1] != null) {
				assertEquals(row[1], bundle.getString("File"));
			}
			assertInstanceOf(Integer.class, bundle.getObject("File_KEY"));
		}
	}

	@Test
	void closeShortcutIsAKeyStrokeOffTheToolkit() {
		KeyStroke shortcut = (KeyStroke) load(new Locale("es")).getObject("Close_SHORTCUT");
		assertEquals(KeyEvent.VK_F4, shortcut.getKeyCode());
		// Both classes must report the same base name, or getBundle would search different bundle
		// families.
		assertEquals(RaEdResBundle_ru.getDefaultResourceBundleName(), RaEdResBundle_es.getDefaultResourceBundleName());
	}
}
