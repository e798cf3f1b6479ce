/*
 * Turns a TextInfo's text and font data into JSON objects built through BasicFactory, keyed by the
 * constants declared here. serializeText writes the type marker, the text, an optional alignment,
 * the anchor point and the text size. serializeTextFont hands the font to serializeFont together
 * with the text's precise ascent. Each method returns null instead of an empty object when its
 * input or key part is missing.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.scenetree.provisional.FontInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;

/**
 * Helper class for serialization of the TextInfo information into JSON objects.
 */
public class TextJSONSerializer {
	
	// type
	public static final String TYPE = "type";
	/**
	 * This is the value stored under TYPE. It is the same string as the TEXT_TEXT key, but it is
	 * used as a value, not as a key.
	 */
	public static final String TYPE_TEXT = "text";
	
	// text
	public static final String TEXT_TEXT = "text";
	public static final String TEXT_ALIGN = "align";
	public static final String TEXT_X = "x";
	public static final String TEXT_Y = "y";
	public static final String TEXT_WIDTH = "width";
	public static final String TEXT_HEIGHT = "height";
	
	//Font info fields
	public static final String FONT_FAMILY = "family";
	public static final String FONT_SIZE = "size";
	public static final String FONT_ASCENT = "ascent";
	public static final String FONT_WEIGHT = "weight";
	public static final String FONT_STYLE = "style";

	public static JSONObject serializeText(TextInfo textInfo) 
	{
		// Once the text is present, getAnchorPoint and getTextSize must not return null, or the
		// calls below throw NullPointerException.
		if (textInfo == null || textInfo.getText() == null) return null;
		
		JSONObject json = BasicFactory.createJSONObject();
		
		BasicFactory.put(json, TYPE, TextJSONSerializer.TYPE_TEXT);
		
		BasicFactory.put(json, TEXT_TEXT, textInfo.getText());
		
		if (textInfo.getTextAlign() != null) {
			BasicFactory.put(json, TEXT_ALIGN, textInfo.getTextAlign());
		}
		
		Point anchorPoint = textInfo.getAnchorPoint(); 
		// Every coordinate and size is passed through MathUtil.r3 before it is stored.
		BasicFactory.put(json, TEXT_X, MathUtil.r3(anchorPoint.getX()));
		BasicFactory.put(json, TEXT_Y, MathUtil.r3(anchorPoint.getY()));
		Dim textSize = textInfo.getTextSize();
		BasicFactory.put(json, TEXT_WIDTH, MathUtil.r3(textSize.getWidth()));
		BasicFactory.put(json, TEXT_HEIGHT, MathUtil.r3(textSize.getHeight()));
		
		return json;
	}
	
	public static JSONObject serializeTextFont(TextInfo textInfo) 
	{
		if (textInfo == null || textInfo.getFont() == null) return null;
		
		// requiredPreciseAscent may be null, and serializeFont then falls back to the font's own
		// ascent.
		return serializeFont(textInfo.getFont(), textInfo.requiredPreciseAscent());
	}
	
	public static JSONObject serializeFont(FontInfo fontInfo, Double ascent) 
	{
		if (fontInfo == null) return null;
		
		JSONObject json = BasicFactory.createJSONObject();
		
		BasicFactory.put(json, FONT_FAMILY, fontInfo.getFamily());
		// The size is stored as a string: the MathUtil.r3 result with "px" appended. The family is
		// always written, even when it is null.
		BasicFactory.put(json, FONT_SIZE, MathUtil.r3(fontInfo.getSize()) + "px");
		//an explicitly given ascent takes precedence over the font's own ascent
		if (ascent != null) {
		    BasicFactory.put(json, FONT_ASCENT, MathUtil.r3(ascent));
		} else {
		    BasicFactory.put(json, FONT_ASCENT, MathUtil.r3(fontInfo.getAscent()));
		}
		// Weight and style are left out of the object when they are null.
		if (fontInfo.getWeight() != null) {
			BasicFactory.put(json, FONT_WEIGHT, fontInfo.getWeight());
		}
		if (fontInfo.getStyle() != null) {
			BasicFactory.put(json, FONT_STYLE, fontInfo.getStyle());
		}		
		
		return json;
	}	
	
}
