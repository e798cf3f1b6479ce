/*
 * Measures the character widths and vertical metrics of a fixed list of installed font families
 * with AWT and writes them in compact form, both as JSON and as a JavaScript module. main sets the
 * shared render context, then getMetrics measures each font, storing every displayable character's
 * width in a two-level table: 256 pages indexed by the high byte, each page holding 257 slots.
 * optimizeMetrics then tallies widths per page and for the whole font. optimizePage and
 * compressRun replace uniform pages by single numbers and runs of equal slots by short markers.
 * Finally aggregated merges fonts whose results are identical, joining their names, before the
 * list is serialized.
 */
package com.ibm.vis.ui.awt.internal.fontMaker;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.ui.awt.internal.util.JSONSerialize;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2011, 2013\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public class MakeFontInfo {

	/**
	 * Point size used for every measurement; toRelative divides by it, so stored widths are in
	 * hundredths of this size.
	 */
	private static final float SAMPLE_SIZE = 12f;

	/**
	 * Maps each installed family name in lower case to its real spelling; main only checks whether
	 * a key is present, to skip fonts that are not installed.
	 */
	private static final HashMap<String, String> FONTS = new HashMap<String, String>();
	static {
		String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (String fontName : fontList) {
			FONTS.put(fontName.toLowerCase(), fontName);
		}
	}

	/**
	 * Shared by every measurement in getMetrics and null until main assigns it, so main must set
	 * it before any font is measured.
	 */
	private static FontRenderContext FRC = null;

	/**
	 * Apply the first pass of fold out.  
	 * Identify identical metrics based on the list of widths for each character in each page.
	 * 
	 * @return did it do something so that we can continue?
	 */
	private static boolean aggregated(JSONArray list) {
		// Merges only the first identical pair found and then returns, because removing entry j
		// shifts the indices. main calls again until a pass finds nothing, so three identical
		// fonts end up named "a,b,c" on the first entry.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				JSONObject o1 = (JSONObject) list.get(i);
				JSONObject o2 = (JSONObject) list.get(j);
				if (sameMetrics(o1, o2)) {
					String f1 = (String) o1.get("n");
					String f2 = (String) o2.get("n");
					o1.put("n", f1 + "," + f2);
					System.out.println(f1 + " = " + f2);
					list.remove(j);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Are metrics for these 2 fonts identical?
	 */
	private static boolean sameMetrics(JSONObject o1, JSONObject o2) {
		// The summary values are cheap rejects; the width tables are then compared by their
		// serialized text, so two fonts match only if every page and run marker is the same.
		if (!(o1.get("w").equals(o2.get("w")))) {
			return false;
		}
		if (!(o1.get("h").equals(o2.get("h")))) {
			return false;
		}
		if (!(o1.get("a").equals(o2.get("a")))) {
			return false;
		}
		if (!(o1.get("b").equals(o2.get("b")))) {
			return false;
		}

		JSONArray array1 = (JSONArray) o1.get("c");
		JSONArray array2 = (JSONArray) o2.get("c");

		try {
			return array1.serialize().equals(array2.serialize());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Create and return a new, empty pages array.  The returned array has 256 entries, all set to 0.  
	 */
	public static JSONArray createPagesArray() {
		// The index is the high byte of a character code; a plain 0 marks a page with no
		// characters until getMetrics replaces it with a detail page.
		JSONArray array = new JSONArray();
		for (int i = 0; i < 256; i++) {
			array.add(0);
		}
		return array;
	}

	/**
	 * Create and return a new, empty page.  The returned array has 257 entries, all set to 0.
	 */
	public static JSONArray createDetailPage() {
		// Slot 0 receives the page's most common width in optimizePage; slots 1 to 256 hold the
		// low byte plus one, and 0 there means no character.
		JSONArray array = new JSONArray();
		for (int i = 0; i <= 256; i++) {
			array.add(0);
		}
		return array;
	}

	/**
	 * Reads and reports the metrics for a particular font
	 * 
	 * @param font the font
	 * @return a JSONObject containing summary metrics and a reference to the widths array
	 */
	private static JSONObject getMetrics(Font font) {
		// The bold advance is only summed so that "b" can give the bold-to-plain width ratio.
		Font deriveFont = font.deriveFont(SAMPLE_SIZE);
		// getY is the top of the bounds relative to the baseline, usually negative above it, which
		// is why the ascent is negated further down.
		Font deriveBold = font.deriveFont(Font.BOLD, SAMPLE_SIZE);
		double sumA = 0, sumW = 0, sumWb = 0, sumH = 0;

		String availableCharacters = availableCharacters(deriveFont);

		int n = availableCharacters.length();
		System.out.println(deriveFont.getFamily() + ": " + n + " characters");
		JSONArray topArray = createPagesArray();

		int failedCount = 0;

		for (int i = 0; i < n; i++) {
			String string = availableCharacters.substring(i, i + 1);
			// Splits the code into page and slot: 0x0141 gives page 1 and slot 0x41 + 1 = 66,
			// which leaves slot 0 free for the page default.
			int top = (((int) string.charAt(0)) >> 8);
			int bot = ((((int) string.charAt(0)) % 256) + 1);
			Object page = topArray.get(top);
			JSONArray array;
			// A page stays the number 0 until its first character arrives, and then a zeroed
			// detail page is created in its place.
			if (Number.class.isAssignableFrom(page.getClass())) {
				array = createDetailPage();
				topArray.set(top, array);
			} else {
				array = (JSONArray) page;
			}

			try {

				Rectangle2D stringBounds = deriveFont.getStringBounds(string, FRC);
				Rectangle2D stringBounds2 = deriveBold.getStringBounds(string, FRC);
				sumA += stringBounds.getY();
				sumW += stringBounds.getWidth();
				sumWb += stringBounds2.getWidth();
				sumH += stringBounds.getHeight();
				// Adding 2 keeps measured widths apart from 0 (no character) and 1 (a failed
				// measurement here, and later the page default). A 6.6 px advance gives
				// round(100*6.6/12) = 55, stored as 57.
				array.set(bot, toRelative(stringBounds.getWidth()) + 2);

			} catch (Exception e) {
				failedCount++;
				System.out.println("ERROR: Unknown exception while trying to measure character " + i); //$NON-NLS-1$
				array.set(bot, 1);
			}
		}
		// Must run after every slot is filled, because it compresses topArray in place; it returns
		// the font's most frequent stored width.
		int topWidth = (int) optimizeMetrics(availableCharacters, topArray);

		JSONObject object = new JSONObject();
		// Failed characters are left out of the height and ascent averages; "b" is the summed bold
		// width over the summed plain width, as a percentage.
		int validCount = n - failedCount;
		object.put("c", topArray); //$NON-NLS-1$
		object.put("w", topWidth); //$NON-NLS-1$
		object.put("h", toRelative(sumH / validCount)); //$NON-NLS-1$
		object.put("a", toRelative(-sumA / validCount)); //$NON-NLS-1$
		object.put("b", toPercent(sumWb / sumW)); //$NON-NLS-1$
		return object;
	}

	private static boolean hasCode(Font font, int code) {
		// The char cast means only codes up to 0xFFFF are ever tested.
		return !isControlCode(code) && font.canDisplay((char) code);
	}

	private static boolean isControlCode(int code) {
		// Codes matched here are excluded even when the font can display them.
		return (code < 0x20) // control characters
				|| (code >= 0x2028 && code <= 0x202F) // separators and formatting
				|| (code == 0x8233)
				|| (code == 0x85) // break (NEL)
		;
	}

	/**
	 * Returns a string containing all the characters ranging from 0x00 to the
	 * character with the Unicode code point of highest value supported by the
	 * given font.
	 */
	private static String availableCharacters(Font font) {
		// Works in two passes. The first counts displayable codes and finds the highest one, to
		// size the buffer; the second appends each displayable code up to that highest code, in
		// ascending order.
		int charCount = 0;
		int highCode = 0;

		final int MIN_CHAR = 0;
		final int MAX_CHAR = 0xffff;

		for (int code = MIN_CHAR; code <= MAX_CHAR; ++code) {
			if (hasCode(font, code)) {
				++charCount;
				highCode = code;
			}
		}

		StringBuffer buf = new StringBuffer(charCount);
		for (int code = MIN_CHAR; code <= highCode; ++code) {
			if (hasCode(font, code)) {
				buf.append((char) code);
			}
		}

		return buf.toString();
	}

	/**
	 * Rewrites the run optimizePage has just closed, covering slots index+1 through index+length,
	 * into one entry at index+1 and removes the other length-1 entries. Five empty slots become
	 * -4, six slots at the page default become [3], and four slots of width 57 become [1,57].
	 * Shorter runs and single empty slots stay as they are, and the first call, with width and
	 * length at -1, does nothing.
	 */
	private static void compressRun(int width, int length, int index, JSONArray page, WidthStats ws) {
		if (width == 0 && length > 1) {
			ws.runsNoChar++;
			ws.inRunNoChar = ws.inRunNoChar + length;
			page.set(index + 1, -(length - 1)); // store an indication that there is a lower key with 0 value;
			while (length-- > 1) {
				page.remove(index + 2);
			}
		} else if (length > 2 && width == ws.topWidth) {
			// width is the value originally read from the slot, so this branch catches runs whose
			// slots optimizePage has already set to 1.
			ws.runsDefault++;
			ws.inRunDefault = ws.inRunDefault + length;
			JSONArray list = new JSONArray();
			list.add(Integer.valueOf(length - 3)); // store an indication that there are a bunch of entries with the default value
			page.set(index + 1, list);
			while (length-- > 1) {
				page.remove(index + 2);
			}
		} else if (length > 2) {
			ws.runsNormal++;
			ws.inRunNormal = ws.inRunNormal + length;
			JSONArray list = new JSONArray();
			list.add(Integer.valueOf(length - 3)); // store an indication that there are a bunch of entries
			list.add(Integer.valueOf(width));
			page.set(index + 1, list);
			while (length-- > 1) {
				page.remove(index + 2);
			}
		}
	}

	private static void optimizePage(int topIndex, JSONArray topArray, WidthStats[] wsarray, WidthStats globalWs) {

		WidthStats ws = wsarray[topIndex];
		// stats for this page

		if (ws.top == 256) {
			// top reaches 256 only when one width fills all 256 slots, so the whole page can be
			// stored as one number: 1 if it matches the global width "w", otherwise its own width.
			if (ws.topWidth == globalWs.topWidth) {
				// we can completely compress this one and give it the global value 
				// out of convention, we set it to compact.
				topArray.set(topIndex, 0x01);
			} else {
				// we compress to the topWidth
				topArray.set(topIndex, ws.topWidth);
			}
		} else {
			// treat this page
			JSONArray pageArray = (JSONArray) topArray.get(topIndex);
			// Slot 0 becomes the page default, which later entries refer to through the value 1
			// and the [n] markers.
			pageArray.set(0, ws.topWidth); // establish new top width
			int length = -1, width = -1;
			// Scans downward so that entries removed above the current index, by compressRun or by
			// dropping trailing zeros, never shift slots that are still to be visited.
			for (int index = 256; index > 0; index--) {
				int value = ((Integer) pageArray.get(index)).intValue();
				// Empty slots at the end of the page are dropped rather than compressed, and they
				// never join a run because width and length are left untouched.
				if (value == 0 && pageArray.size() == index + 1) {
					// if deleting the last value, delete it, no need to compress 0s at the end of existing set. 
					pageArray.remove(index);
				} else {

					if (value == ws.topWidth) {
						pageArray.set(index, 1);
					}
					// A change of value closes the previous run; equal neighbours only extend the
					// current one.
					if (width != value) {
						compressRun(width, length, index, pageArray, wsarray[topIndex]);
						length = 1;
						width = value;
					} else {
						length++;
					}
				}
			}
			// Closes the last run, which ends at slot 1.
			compressRun(width, length, 0, pageArray, wsarray[topIndex]);

		}
	}

	private static boolean isSimplePage(Object page) {
		return Number.class.isAssignableFrom(page.getClass());
	}

	private static double optimizeMetrics(String font, JSONArray metrics) {
		WidthStats[] array = new WidthStats[256];
		WidthStats stats = new WidthStats();

		for (int i = 0; i < font.length(); i++) {
			char ch = font.charAt(i);
			int top = (((int) ch) >> 8);
			int bot = ((((int) ch) % 256) + 1);
			// Each character's page is a detail page at this point, because getMetrics created one
			// for every character it stored.
			int value = ((Number) ((JSONArray) metrics.get(top)).get(bot)).intValue();
			stats.add(value);
			WidthStats ws = array[top];
			if (ws == null) {
				ws = (array[top] = new WidthStats());
			}
			ws.add(value);
		}

		stats.computeStats();

		// now go back and modify.
		for (int page = 0; page < 256; page++) {
			Object p = metrics.get(page);
			// Pages that are still plain numbers had no characters and are skipped.
			if (p != null && !isSimplePage(p)) {
				optimizePage(page, metrics, array, stats);
			}
		}

		// Trailing pages of value 0 are removed, so the list ends at the last page with
		// characters; pages set to 1 or to a width by optimizePage are kept.
		while (metrics.size() > 0 && isSimplePage(metrics.get(metrics.size() - 1))
		      && ((Number) metrics.get(metrics.size() - 1)).intValue() == 0) {
			metrics.remove(metrics.size() - 1);
		}

		// now display stats
		int margin = 2;
		// The margin of 2 undoes the +2 offset from getMetrics in the printed widths.
		for (int page = 0; page < 256; page++) {
			WidthStats ws = array[page];
			if (ws != null && ws.count > 0) {
				ws.computeStats();
				StringBuilder sb = new StringBuilder();
				if (ws.top == 256) {
					sb.append(String.format("  0x%02x", page));
					sb.append(String.format("  #%3d", ws.count));
					sb.append(String.format("  e:%3d", (int) ws.mean - margin));
					sb.append(String.format("  full single-width page"));
				} else {
					sb.append(String.format("  0x%02x", page));
					sb.append(String.format("  #%3d", ws.count));
					sb.append(String.format("  e:%3d", (int) ws.mean - margin));
					sb.append(String.format("  d:%3d", (int) ws.var));
					sb.append(String.format("  m:%3d", ws.min - margin));
					sb.append(String.format("  M:%3d", ws.max - margin));
					sb.append(String.format("  top:%3d", ws.top));
					sb.append(String.format("  topW:%3d", ws.topWidth - margin));
					sb.append(String.format("  runs(no,def,*):(%3d#%2d,%3d#%2d,%3d#%2d)", ws.inRunNoChar, ws.runsNoChar, ws.inRunDefault,
					      ws.runsDefault, ws.inRunNormal, ws.runsNormal));
				}
				System.out.println(sb.toString());
			}
		}

		// The font's most frequent stored width, still including the +2 offset.
		return stats.topWidth;
	}

	private static int toRelative(double pixels) {
		// Converts a pixel length at SAMPLE_SIZE to hundredths of that size, so 6 px gives 50.
		return (int) Math.round(100 * pixels / SAMPLE_SIZE);
	}

	private static Number toPercent(double ratio) {
		// A ratio of 1.08 gives 108.
		return (int) Math.round(100 * ratio);
	}

	/**
	 * Holds a frequency table of stored widths for one page or for a whole font, plus counters of
	 * the runs compressRun replaced.
	 */
	private static class WidthStats {

		Map<Integer, Integer> data = new HashMap<Integer, Integer>();

		public int top = -1;
		public int topWidth = -1;
		public int max = -1;
		public int min = 1000;
		public double mean = 0;
		public double var = 0.;
		public int count = 0;

		// serialization optimization stats
		public int runsNoChar = 0;
		public int runsDefault = 0;
		public int runsNormal = 0;
		public int inRunNoChar = 0;
		public int inRunDefault = 0;
		public int inRunNormal = 0;

		public void add(Integer w) {
			count++;
			max = Math.max(max, w);
			min = Math.min(min, w);
			Integer i = data.get(w);
			if (i == null) {
				i = 0;
			}
			data.put(w, i + 1);
			// The strict comparison keeps the earlier width on ties: widths 57, 57, 40, 40 give
			// top 2 and topWidth 57.
			if (i + 1 > top) {
				top = i + 1;
				topWidth = w;
			}
		}

		/**
		 * var ends as the square root of the summed count-weighted squared deviations from the
		 * mean.
		 */
		public void computeStats() {
			if (count == 0) {
				return;
			}
			mean = 0;
			for (Map.Entry<Integer, Integer> e : data.entrySet()) {
				int w = e.getKey();
				int c = e.getValue();
				mean += c * w;
			}
			mean = mean / count;

			var = 0.;
			for (Map.Entry<Integer, Integer> e : data.entrySet()) {
				int w = e.getKey();
				int c = e.getValue();
				var += c * (w - mean) * (w - mean);
			}
			var = Math.sqrt(var);
		}
	}

	public static void main(String[] args) throws IOException {
		String[] list = new String[] {
			"andale mono", "andale wt", "arial black", "arial", "bookman old style", "century",
			"century gothic", "century schoolbook", "comic sans ms", "cordiaupc", "courier new", "courier", "garamond",
			"georgia", "gulim", "gulimche", "helvetica", "impact", "miriam", "miriam fixed", "miriam transparent",
			"microsoft sans serif", "ms gothic", "ms mincho", "ms pgothic", "ms pmincho", "ms ui gothic", "nsimsun",
			"nsimsun-18030", "papyrus", "pmingliu", "serif", "simhei", "simsun", "simsun-18030", "symbol", "tahoma",
			"times", "times new roman", "trebuchet ms", "verdana", "webdings"
		};

		JSONArray list2 = new JSONArray();

		// Identity transform with antialiasing and fractional metrics, so widths are measured in
		// fractional pixels.
		FRC = new FontRenderContext(null, true, true);

		for (String family : list) {
			if (FONTS.get(family.toLowerCase().trim()) != null) {
				JSONObject metrics = getMetrics(new Font(family, Font.PLAIN, (int) SAMPLE_SIZE));
				metrics.put("n", family.toLowerCase()); //$NON-NLS-1$
				list2.add(metrics);
			} else {
				System.out.println("ERROR: " + family + " does not seem to be installed on this system.");
			}
		}

		// Repeats until no two remaining fonts have identical metrics.
		while (aggregated(list2)) {
			// no op
		}

		// Removes the spaces the serializer puts after separators and inside brackets to shrink the
		// output.
		String string = JSONSerialize.toString(list2, 1000000)
		      .replaceAll(": ", ":").replaceAll(", ", ",").replaceAll("\\[ ", "\\[").replaceAll(" \\]", "\\]");

		System.out.println("SIZE = " + string.length());
		System.out.println(string);

		// Paths are relative to the working directory; the same compact JSON goes into a plain
		// file here and into a JavaScript module below.
		File file = new File("../UCCommonEngine/java/src/com/ibm/vis/engine/internal/nativeImpl/metrics.json"); //$NON-NLS-1$
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(string.getBytes("us-ascii"));
		fos.close();

		File file2 = new File("../UCWebEngine/WebContent/js/native/com/ibm/vis/engine/internal/nativeImpl/PrecomputedFontMetrics.js"); //$NON-NLS-1$
		FileOutputStream fos2 = new FileOutputStream(file2);
		fos2.write(("/************************************************************************\r\n" + "** IBM Confidential\r\n"
		      + "**\r\n" + "** OCO Source Materials\r\n" + "**\r\n"
		      + "** IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "**\r\n"
		      + "** (C) Copyright IBM Corp. 2011,2013\r\n" + "**\r\n"
		      + "** The source code for this program is not published or otherwise divested of its trade secrets,\r\n"
		      + "** irrespective of what has been deposited with the U.S. Copyright Office.\r\n"
		      + "************************************************************************/\r\n" + "\r\n").getBytes("us-ascii"));

		// Wraps the JSON in an AMD module that registers a feature flag through dojo/has and
		// exports the table as FONTMETRICS.
		fos2.write(("define([\"dojo/has\",\"exports\"],function(has,exports) {\r\n" + "\r\n"
		      + "\thas.add(\"rave-precomputed-metrics\",1);\r\n" + "\r\n"
		      + "\texports.FONTMETRICS =").getBytes("us-ascii"));
		fos2.write(string.getBytes("us-ascii"));
		fos2.write((";\r\n" + "});\r\n").getBytes("us-ascii"));
		fos2.close();
	}
}
