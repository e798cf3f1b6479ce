package com.ibm.vis.engine.internal.nativeImpl;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for fonts.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class FontUtil {

    
    
    private static final String FONT_FAMILY_SEPARATOR = ",";

    private static final String DEFAULT_FONT_NAME = "Arial";

    /**
     * The default font is 12pt plain in the default family. It is built once when the class loads.
     */
    public static final Font DEFAULT_FONT = new Font(DEFAULT_FONT_NAME, Font.PLAIN, 12);
    
    public static final String DEFAULT_FALLBACK_FONT_NAME = "Dialog";


    /** All font families available on the system, keyed by lower-case name */
    private static final HashMap<String, String> FONTS = new HashMap<String, String>();
   
    static {
        // The installed families are read once when the class loads, so fonts installed later are
        // never seen. This call may fail in a headless environment.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        String[] fontNames = ge.getAvailableFontFamilyNames();
       
        for (String fontName : fontNames) {
            // Keys are lower-cased so that lookups are case-insensitive. The map value keeps the
            // family's original spelling.
            FONTS.put(fontName.toLowerCase(), fontName);
        }

    }

    /**
     * Extracts a font family from a string.
     * 
     * @param fontFamily
     *            a font family, i.e. a font name or a list of font names, e.g. "Times New Roman" or
     *            "Arial, Verdana, Serif".
     * @return The font from the provided list of fonts that is first found on
     *         the local device. Case
     *         insensitive.
     */
    public static String getFontFamily(String fontFamily) {
    	String family = null;
    	if (fontFamily == null) {
            family = DEFAULT_FONT_NAME;
    	} else {
	        // A trailing separator is appended before splitting. Since split drops trailing empty
	        // strings, that extra separator has no effect on the result. Each part is trimmed
	        // before lookup, so "Arial, Verdana" matches both names.
	        String[] strArr = (fontFamily + FONT_FAMILY_SEPARATOR).split(FONT_FAMILY_SEPARATOR);
	        
	        for (String str : strArr) {        	  
	            family = FONTS.get(str.toLowerCase().trim());
	            if (family != null) {
	                return family;
	            }
	        }
	        
	        // if no lookup, return default
	        family = DEFAULT_FONT_NAME;
    	}

        return family;
    }
    
    /**
     * Prepare the set of font attributes for the text item. A font attribute can be any of those in
     * {@link TextAttribute}
     * 
     * @param fontName
     * @param fontSize
     * @param fontBold true if the font should be bolded, false otherwise
     * @param fontPosture 
     * @return a map from Attribute to Object
     * note: fontName is handled so that separate the string by "," and check each of them until
     * matching; no matching results in Arial.
     */
    public static Map<AttributedCharacterIterator.Attribute,Object> 
                        populateFontAttributes(String fontName, double fontSize, boolean fontBold, String fontPosture) {
        Map<AttributedCharacterIterator.Attribute,Object> attributes = new HashMap<AttributedCharacterIterator.Attribute,Object>();
        
        String fontFamily = FontUtil.getFontFamily(fontName);
        attributes.put(TextAttribute.FAMILY, fontFamily);
        attributes.put(TextAttribute.SIZE, new Double(fontSize));
        if (fontBold) {
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }

        // Only the exact string "italic" switches posture on. "Italic" or any other value leaves
        // the text upright.
        boolean italic = fontPosture!= null? fontPosture.equals("italic"):false;
        if (italic) {
            // Posture is set to oblique, which is the same value as Java's italic constant.
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }
        
        return attributes;
    }
    

   
    private static Font createFallbackFont(Font originalFont) {
		return originalFont.deriveFont(Collections.singletonMap(TextAttribute.FAMILY, DEFAULT_FALLBACK_FONT_NAME));
	}

    /** Find spans of text that cannot be displayed given the current font, and replace the
     * font with a fallback font ("Dialog").
     * @param as The AttributedString to update
     * @param value The String
     * @param font The current Font
     * @return true if the fallback font was applied to any part of the string
     */
    public static boolean replaceLimitedFonts(AttributedString as, String value, Font font) {
    	
    	boolean replacedFont = false;
    	// canDisplayUpTo returns -1 when the whole string can be shown, and otherwise the index of
    	// the first character that cannot.
    	int x = font.canDisplayUpTo(value);
    	
    	// if the font cannot display the whole string, build substitute
        if (x >= 0) {
        	Font fallbackFont = createFallbackFont(font);
    		
        	// If even the first character fails and the fallback covers everything, a single font
        	// attribute spans the whole string.
        	if (x == 0 && fallbackFont.canDisplayUpTo(value) < 0) {
        		// simple case; the entire string can be displayed by fallback font, so just apply it.
        		as.addAttribute(TextAttribute.FONT, fallbackFont);
        		replacedFont = true;
        	} else {
	        	int i = x;
	        	while(i < value.length() ) {
	        		
	        		int next = getSubstituteRun(value, i, font, fallbackFont);
	        		
	        		// if we can't find anything in this or the fallback font, 
	        		// then we need to just move along using the existing font until something
	        		// can be applied
	        		if (next > i ) {
        		
	        			as.addAttribute(TextAttribute.FONT, fallbackFont, i, next);
	        			replacedFont = true;
	        		}
	        		// This always advances by at least one character, so the loop ends even when
	        		// neither font can draw a character.
	        		i = Math.max(next, i + 1);
	        	}
        	}        
        }
    	return replacedFont;
    }
    
    /**
     * Returns the end, exclusive, of the run starting at start where the primary font fails and
     * the fallback succeeds. It returns start if there is no such run.
     */
    private static int getSubstituteRun(String str, int start, Font font, Font fallbackFont) {

    	int end = start;
    	while(end < str.length() && !font.canDisplay(str.charAt(end)) && fallbackFont.canDisplay(str.charAt(end)) ) {
    		end ++;
    	}
    	return end;
    }
}
