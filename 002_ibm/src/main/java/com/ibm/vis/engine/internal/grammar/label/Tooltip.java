/*
 * Builds two renderings of a label's text content for tooltips: a plain string with numerals
 * shaped for the visualization context, and, when the content has per-part styles, an HTML string
 * in which each styled string part is wrapped in an <a style="..."> element. The constructor runs
 * createTooltipString, setRegularTooltip and setFormattedTooltip in that order. Styled output is
 * assembled in the tooltipString token array, which is shared instance state: each styled part
 * resets it, fills in its values and joins it. Because of that, the per-part calls must not
 * interleave. Parts that are not strings are left out of the formatted output.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.globalization.NumericShaper;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.util.MathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class Tooltip {
	
	private String tooltip;
	private String formattedTooltip;
	private final TextContent content;
	private final Vis vis;
	
	/**
	 * Template tokens: each CSS property name sits at index i, its value at i+1 and its ";" at
	 * i+2, and the text sits at index 22. Joining all tokens in order yields the markup.
	 */
	private String[] tooltipString;
	
	private final String FONT_STYLE = "font-style";
	private final String FONT_SIZE = "font-size";
	private final String FONT_FAMILY = "font-family";
	private final String FONT_WEIGHT = "font-weight";
	private final String COLOR = "color";
	private final String OPACITY = "opacity";
	private final String ATTRIBUTE_TEXT_VALUE = "value";
	private final String EMPTY_STRING = "";
	
	public Tooltip(TextContent content, Vis vis) {
		this.content = content;
		this.vis = vis;
		createTooltipString();
		setRegularTooltip();
		setFormattedTooltip();
	}
	
	private void createTooltipString() {
		// Only the four font property labels begin with "font", which removeFontFromTooltipString
		// relies on to find and blank them three tokens at a time.
		tooltipString = new String[] {
				"<a ",								// 00 0
				"style=\"",							// 01 1
				"font-style:", EMPTY_STRING, ";", 	// 02 2 3 4
				"font-size :", EMPTY_STRING, ";", 	// 05 5 6 7
				"font-family:", EMPTY_STRING, ";", 	// 08 8 9 10
				"font-weight:", EMPTY_STRING, ";", 	// 11 11 12 13
				"color:", EMPTY_STRING, ";", 		// 14 14 15 16
				"opacity:", EMPTY_STRING, ";",		// 17 17 18 19
				"\"", 								// 20 20
				">",								// 21 21
				EMPTY_STRING, 						// 22 22
				"</a>"								// 23 23
		};
		// Every value slot is set to the empty string, so the array holds no nulls before any part
		// is formatted.
		Map<String, String> values = getDefaultValues();
		populateTooltipString(values);
	}
	
	/**
	 * Holds one entry for each key that populateTooltipString reads. A missing key would put null
	 * into the array, and appending it would write "null" into the joined string.
	 */
	private Map<String, String> getDefaultValues() {
		Map<String, String> values = new HashMap<String, String>();
		values.put(FONT_STYLE, EMPTY_STRING);
		values.put(FONT_SIZE, EMPTY_STRING);
		values.put(FONT_FAMILY, EMPTY_STRING);
		values.put(FONT_WEIGHT, EMPTY_STRING);
		values.put(COLOR, EMPTY_STRING);
		values.put(OPACITY, EMPTY_STRING);
		values.put(ATTRIBUTE_TEXT_VALUE, EMPTY_STRING);
		return values;
	}

	private void populateTooltipString(Map<String, String> values) {
		// Each value is written one slot after its label; for example, the label at 5 ("font-size
		// :") gets its value at 6.
		int index = 2;
		tooltipString[index+1] = values.get(FONT_STYLE);
		index = 5;
		tooltipString[index+1] = values.get(FONT_SIZE);
		index = 8;
		tooltipString[index+1] = values.get(FONT_FAMILY);
		index = 11;
		tooltipString[index+1] = values.get(FONT_WEIGHT);
		index = 14;
		tooltipString[index+1] = values.get(COLOR);
		index = 17;
		tooltipString[index+1] = values.get(OPACITY);
		tooltipString[22] = values.get(ATTRIBUTE_TEXT_VALUE);
	}

	public void setRegularTooltip() {
		// With no content, tooltip stays null.
		if (content != null) {
			this.tooltip = NumericShaper.shape(content.getText(), vis.getVisContext().getNumericShapingInfo());
		}
	}

	public void setFormattedTooltip() {
		// formattedTooltip stays null unless there is content with part styles, so callers need
		// the regular tooltip as the fallback.
		if (content != null && content.hasPartStyles()) {
			this.formattedTooltip = buildformattedTooltip(content);
		}
	}

	private String buildformattedTooltip(TextContent content) {
		List<TextContentPart> parts = content.getContent();
		StringBuffer buffer = new StringBuffer();
		
		// Numerals are shaped before escaping, so markup characters in the text cannot break the
		// element. Parts without a style are appended as escaped plain text.
		for (TextContentPart part : parts) {
			if (part.isString()) {
				String text = escapeHtml(NumericShaper.shape((String)part.getValue(), vis.getVisContext().getNumericShapingInfo()));
				if (part.getStyle() != null) {
					buffer.append(addFontformatting(text, part.getFont(), defaultFontUsed(part), part.getStyle().fill));
				} else {
					buffer.append(text);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Escapes the five HTML-sensitive characters, for example a<b becomes a&lt;b; null passes
	 * through as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * True when the part's style carries no font; it is only called once the style is known to be
	 * non-null.
	 */
	private boolean defaultFontUsed(TextContentPart part) {
		if (part.getStyle().font == null) {
			return true;
		}
		return false;
	}

	private String addFontformatting(String text, Font font, boolean useDefaultFont, Object fill) {
		Map<String, String> currentValues = getDefaultValues();
		// Resets the shared token array, clearing values left over from the previous part.
		createTooltipString();
		// With an explicit font, weight is filled only when bold and otherwise stays empty. Style
		// is either italic or regular, size gets a "px" suffix, and the family is escaped.
		if (!useDefaultFont ) {
			if (font.getBold()) {
				currentValues.put(FONT_WEIGHT, "bold");
			}
			if ("italic".equals(font.getStyle())) {
				currentValues.put(FONT_STYLE, "italic");
			} else {				
				currentValues.put(FONT_STYLE, "regular");
			}
			
			String fontSize = MathUtil.r3(font.getSize()).toString();
			String family = escapeHtml(font.getFamily());

			currentValues.put(FONT_SIZE, fontSize + "px");
			currentValues.put(FONT_FAMILY, family);
		} 
		
		currentValues.put(ATTRIBUTE_TEXT_VALUE, text);
		
		//Add color attribute
		ColorNew color = ColorUtil.toCanonicalColor(fill);
		// A fill that cannot be turned into a color falls back to the default color.
		if (color == null) {
			color = ColorUtil.createDefaultColor();
		}
		// Components 0 to 2 form rgb(r,g,b), and component 3 becomes the separate opacity
		// property; each component goes through MathUtil.r3.
		double[] RGBA = color.getRGBA();
		String rgba = "rgb(" + MathUtil.r3(RGBA[0]) + "," + MathUtil.r3(RGBA[1])
			+ "," + MathUtil.r3(RGBA[2]) + ")";
		String opacity = String.valueOf(MathUtil.r3(RGBA[3]));
		currentValues.put(COLOR, rgba);
		currentValues.put(OPACITY, opacity);

		// Strip the font attributes before the text is filled in, so text starting with "font" is kept
		if (useDefaultFont) {
			removeFontFromTooltipString();
		}

		populateTooltipString(currentValues);
		
		// With the default font, the result has the form <a
		// style="color:rgb(r,g,b);opacity:o;">text</a>.
		return getTooltipString();
	}

	private void removeFontFromTooltipString() {
		for (int index = 0; index < tooltipString.length; index++) {
			// A match blanks the label, its value and its ";" and moves the index forward by two,
			// so the loop resumes at the next label. For example, a match at 2 clears 2 to 4, and
			// the next check is at 5.
			if (tooltipString[index].startsWith("font")) {
				tooltipString[index] = EMPTY_STRING;
				tooltipString[++index] = EMPTY_STRING;
				tooltipString[++index] = EMPTY_STRING;
			}
		}
	}

	private String getTooltipString() {
		StringBuffer tooltipBuffer = new StringBuffer(); 
		for (String token : tooltipString) {
			tooltipBuffer.append(token);
		}
		return tooltipBuffer.toString();
	}

	public String getRegularTooltip() {
		return tooltip;
	}

	public String getFormattedTooltip() {
		return formattedTooltip;
	}
	
}
