package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NativeFontStatistics class provides hard coded font statistics
 * (average character widths) used for initial width estimates, keyed by
 * font family and weight.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NativeFontStatistics {

	/** Default width reference sizes for 12 point normal size in [px] */
	private static final double DEFAULT_FONT_SIZE = 12;

	/** Key of the default font statistics */
	private static final String DEFAULT_FONT = "default";

	/**
	 * Map holding the font statistics of each font, keyed by family and
	 * weight.
	 */
	private static Map<String, FontStats> fontStats = new ConcurrentHashMap<String, FontStats>();

	/**
	 * Creates a fresh NativeFontStatistics object. Fills up the fontStats
	 * map with default values if it is empty.
	 */
	public NativeFontStatistics() {
		// Locks the shared map so that two constructors cannot both seed it; the check only seeds
		// it when it is empty.
		synchronized (fontStats) {
			if (fontStats.isEmpty()) {
				fontStats.put(DEFAULT_FONT, new FontStats(8, 1.12));

				fontStats.put("Courier", new FontStats(7, 1.12));
			}
		}
	}

	@Override
	public String toString() {
		return "NativeFontStatistics [" + fontStats + "]";
	}

	private String genKey(Font fileFont) {
		String key = fileFont.getFamily().toLowerCase();
		// Only the first family of a comma list is kept, and the bold flag is appended, so
		// "Arial,sans" bold becomes "arial,true".
		if (key.indexOf(",") > 0) {
			key = key.substring(0, key.indexOf(","));
		}
		return key + "," + fileFont.getBold(); 
	}

	/**
	 * Get the FontStats for a font. If none are known for the font, new ones
	 * based on the default statistics are created and stored.
	 * 
	 @param fileFont							Font that is searched for in the list
	 @return FontStats for the font
	 */
	public FontStats resolveFontStats(Font fileFont) {

		String key = genKey(fileFont);

		FontStats fStats = fontStats.get(key);
		if (fStats == null) {
			// Unknown fonts get the default average at 12 pt with factor 1, and are stored so
			// later lookups return the same object.
			fStats = new FontStats(
					fontStats.get(DEFAULT_FONT).getAvg(DEFAULT_FONT_SIZE), 1f);
			fontStats.put(key, fStats);
		}
		return fStats;
	}
}
