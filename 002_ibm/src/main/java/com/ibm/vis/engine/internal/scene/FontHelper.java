package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.PlatformDefaults;
import com.ibm.vis.spec.internal.FontSpec;

public class FontHelper {
	
	private static final double DEFAULT_FONT_SIZE = 12;

	private static final String DEFAULT_FONT_WEIGHT = "bold"; 
	private static final String DEFAULT_FONT_FAMILY = "Arial,SansSerif,sans-serif";
	
	/**
	 * Returns the larger of the two sizes; a null or smaller first value yields the second. With
	 * 8.0 and 12 the result is 12, with 14.0 and 12 it is 14.
	 */
	private static double getAdjustedFontSize(Double defaultFontSize, double minimumSize) {
		double size = (defaultFontSize != null && defaultFontSize > minimumSize) ? defaultFontSize : minimumSize;
		return size;
	}

	/**
	 * The argument order means a minimum above 12 wins, otherwise the default of 12 is used, so
	 * the result is never below 12.
	 */
	public static double getDefaultFontSize(Double minimumSize) {
		return getAdjustedFontSize(minimumSize, DEFAULT_FONT_SIZE);
	}

    public static Font makeForSize(Double fontSize, Double minimumSize, boolean usesFractionalMetrics) {
		if (fontSize == null)
			fontSize = getDefaultFontSize(minimumSize);
        // Raises the requested size to at least the minimum; a null minimum leaves the size
        // unchanged.
        double size = getAdjustedFontSize(minimumSize, fontSize);
        return makeDefaultFont(size, minimumSize, usesFractionalMetrics);
    }

	/**
	 * Returns a cached font, if any, or a new font for the given font spec and minimum size,
	 * using the platform default for fractional metrics.
	 */
	public static Font makeFromSpecDeprecated(FontSpec fontSpec, Double minimumSize) {
		return makeFromSpec(fontSpec, minimumSize, PlatformDefaults.usesFractionalMetrics);
	}

	/**
	 * Returns a cached font, if any, or a new font for the given font spec and minimum size.
	 */
	public static Font makeFromSpec(FontSpec fontSpec, Double minimumSize, boolean usesFractionalMetrics) {
		Font font;
		if (fontSpec == null) {
			font = makeDefaultFont(getDefaultFontSize(minimumSize), minimumSize, usesFractionalMetrics);
		} else {
			font = makeFontFromSpec(fontSpec, minimumSize, usesFractionalMetrics);
		}
		return font;
	}

	public static Font makeDefaultFont(double fontSize, Double minimumSize, boolean usesFractionalMetrics) {
		final Font defaultFont = new Font(	DEFAULT_FONT_FAMILY, fontSize, false, null, true,
											usesFractionalMetrics, PlatformDefaults.fontMetricType); 
		defaultFont.setMinimumSize(minimumSize);
		return defaultFont;
	}
	
    private static Font makeFontFromSpec(FontSpec fontSpec, Double minimumSize, boolean usesFractionalMetrics) {
        // see if font already exist - cache: key per font-spec
        Object cachedObject = fontSpec.getCachedObject();
		// A spec resolves to one font only once; later calls return the cached font regardless of
		// the minimum size or fractional-metrics flag passed.
		if (cachedObject != null) {
            return (Font)cachedObject;
        }

		String family = fontSpec.family;
		boolean bold = "bold".equals(fontSpec.weight);

		Double size = null;
		double fontSize = getDefaultFontSize(minimumSize);
        if (fontSpec.size != null) {
			// Relative units in the spec resolve against the default size, so a relative size of
			// 1.5 with a default of 12 gives 18.
			size = UnitConverter.convertLength(fontSpec.size, fontSize, fontSize);
        }
        size = size != null ? size : fontSize;
		size = getAdjustedFontSize(minimumSize, size);

		final Font defaultFont = new Font(family, size, bold, fontSpec.style, true, usesFractionalMetrics, 
				                          PlatformDefaults.fontMetricType);
		defaultFont.setMinimumSize(minimumSize);
		Font font = getFontWithMetrics(family, bold, size, fontSpec.style, defaultFont, minimumSize);
        fontSpec.setCachedObject(font);
        return font;
    }

	private static Font getFontWithMetrics(String familyName, boolean bold, double size, String style, Font font,
			Double minimumSize) {
		/*
		 * if the actual family found by the font metric differs from the requested
		 * family, recreate the font using the actual family
		 */
		String actualFamily = font.getMetric().getActualFamily();
		// Comparison ignores case, so a family differing only in case keeps the measured font.
		if (!actualFamily.toLowerCase().equals(familyName.toLowerCase())) {
			font = new Font(
					actualFamily, size, bold, style, true,
					font.usesFractionalMetrics(), font.getMetricType());
		}
		// The replacement font is built without a minimum size, so it is set here for both paths.
		font.setMinimumSize(minimumSize);
		return font;
	};
	
}
