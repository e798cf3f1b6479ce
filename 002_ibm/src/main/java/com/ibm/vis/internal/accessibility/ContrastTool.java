/*
 * Rewrites chart style and aesthetic specs in place so that fills, outlines, text and color
 * palettes keep enough contrast against a fixed foreground and background color. The public
 * adjusters sort a fill into one of four kinds: absent, transparent, a plain color, or a FillSpec
 * of gradient stops. They then either replace it with the foreground or a default color, or move
 * it with shiftBack or shiftTowardForeground. Those two methods lighten or darken all three
 * channels step by step until a contrast ratio supplied by the subclass reaches a target. The text
 * and element adjusters also call updateFont, which scales font sizes by the clamped magnification
 * and applies bold. The light/dark flag and the default fill colors are read from fields this
 * class never assigns.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ColorOffsetSpec;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
@Copyright("Copyright notice")
public abstract class ContrastTool {

	/**
	 * These luminances include the +0.05 offset that getLuminance adds, so pure black is 0 + 0.05
	 * and pure white is 1 + 0.05.
	 */
	protected static final double BLACK_LUMINANCE = 0.05;
	protected static final double WHITE_LUMINANCE = 1.05;
	/**
	 * Equals getLuminance of RGB (255, 255, 0): 0.2126 + 0.7152 + 0 + 0.05.
	 */
	protected static final double YELLOW_LUMINANCE = 0.9778d;
	
	private static final double divRGB=0.00392156862745098d;//1/255
	/**
	 * In lumValue, channel values below this cutoff (0..255 scale) are scaled linearly by
	 * lowConstant, and values at or above it use the power curve.
	 */
	private static final double threshold=10.0164d;
	private static final double lowConstant=0.0003035269835488375d;
	private static final double highDiv=1/1.055;
	
	/**
	 * Static and not final, so one value is shared by every instance. It is the target ratio for
	 * shiftTowardForeground, shiftTowardBackground and adjustElementAwayFromText.
	 */
	protected static double contrastThreshold = 4.75d;
	protected final double foregroundLumaniance;
	protected final double backgroundLumaniance;
	protected final String foregroundColor;
	protected final String backgroundColor;
	/**
	 * Fill for elements with no fill or a neutral fill in adjustElementAwayFromText; not assigned
	 * in this class.
	 */
	protected String defaultFillColor;
	protected String nearBackgroundFillColor; // default fill color for facet elements
	/**
	 * When true, shiftBack lightens channels toward 255 and shiftTowardForeground darkens them
	 * toward 0. While false, the reverse directions apply and shiftBack also raises partial alpha.
	 */
	protected boolean isLightBackground;
	private final double fontMagnification;
	/**
	 * Already magnified; updateFont assigns it unchanged to fonts without a size.
	 */
	private final int magnifiedDefaultFontSize;
	protected final boolean boldText;
	private static final String BOLD = "bold";
	
	/**
	 * Stopping test for shiftBack, called on an RGBA array whose channels run 0..255.
	 */
	protected abstract double getContrastRatioWithForeground(double[] color);
	/**
	 * Stopping test for shiftTowardForeground, measured against the background.
	 */
	protected abstract double getContrastRatioWithBackground(double[] color);
	public abstract StyleSpec adjustBackground(StyleSpec oldBackground, boolean endStyleDefined);
	/**
	 * Installed by the aesthetic adjusters when a spec has neither palette nor mapping and no
	 * categorical palette is requested; the foreground adjuster passes true.
	 */
	protected abstract MappingSpec[] getShiftedDefaultMapping(boolean isBackground);
	
	protected ContrastTool(double fontSize, double fontMag, boolean boldText,
			String foregroundColor, double foregroundLumaniance, String backgroundColor, double backgroundLumaniance) {
		super();
		// Magnification is clamped to [1, 2], and the default size on the next line uses the
		// same clamped value that explicit sizes are scaled by.
		this.fontMagnification = (fontMag < 1) ? 1 : (fontMag > 2) ? 2 : fontMag;
		// Example: fontSize 10 with fontMag 1.25 gives ceil(12.5) = 13; fontMag 3 is clamped to 2,
		// giving 20.
		this.magnifiedDefaultFontSize = (int) Math.ceil(fontSize * this.fontMagnification);

		this.foregroundColor = foregroundColor;
		this.foregroundLumaniance = foregroundLumaniance;
		this.backgroundColor = backgroundColor;
		this.backgroundLumaniance = backgroundLumaniance;

		this.boldText = boldText;
	}

	/**
	 * Replaces the fill with the foreground color and touches neither font nor outline. A null
	 * style yields a new spec only when alwaysReturn is true, and a transparent fill leaves the
	 * style untouched.
	 */
	public StyleSpec adjustForegroundGuide(StyleSpec guideStyle, boolean alwaysReturn) {
		
		if ((guideStyle == null && !alwaysReturn)
				|| isTransparentObject(guideStyle, alwaysReturn))
			return guideStyle;

		StyleSpec styleSpec = (guideStyle == null) ? new StyleSpec() : guideStyle;
		styleSpec.fill = this.foregroundColor;
		return styleSpec;
	}

	/**
	 * adjust style of element mark.
	 */
	public StyleSpec adjustMarkStyle(StyleSpec styleSpec) {
		// A non-null style with every checked property null is returned as is; a null style comes
		// back as a new spec filled with the foreground color.
		return isEmptyStyle(styleSpec) ? styleSpec : adjustForegroundGuide(styleSpec, true);
	}
	
	public StyleSpec adjustTickStyle(StyleSpec styleSpec) {
		return isEmptyStyle(styleSpec) ? styleSpec : adjustText(styleSpec, true);
	}
	
	/**
	 * True only for a non-null spec whose listed properties are all null; a null spec gives false.
	 */
	private boolean isEmptyStyle(StyleSpec styleSpec) {
		return !(styleSpec == null
				|| styleSpec.fill != null
				|| styleSpec.stroke != null
				|| styleSpec.width != null
				|| styleSpec.font != null
				|| styleSpec.size != null
				|| styleSpec.height != null
				|| styleSpec.outline != null	// line color
				|| styleSpec.symbol != null
				|| styleSpec.padding != null // leave outside 
				|| styleSpec.accessibility != null // leave outside
				|| styleSpec.snap != null   // leave outside
				|| styleSpec.align != null
				|| styleSpec.alignEdge != null
				|| styleSpec.angle != null
				|| styleSpec.cornerRadius != null
				|| styleSpec.effect != null
				|| styleSpec.endArrow != null
				|| styleSpec.image != null
				|| styleSpec.location != null
				|| styleSpec.outlineMethod != null
				|| styleSpec.startArrow != null
				|| styleSpec.valign != null
				);
	}
	
	/**
	 * A missing fill becomes the foreground color, and a neutral plain color is replaced by it.
	 * Other plain colors and every gradient stop are shifted toward the foreground for at most 8
	 * steps. With alwaysReturn false, a null style or missing fill is returned unchanged because
	 * isTransparentObject treats both as transparent.
	 */
	public StyleSpec adjustColorText(StyleSpec textStyle, boolean alwaysReturn) {

		if (isTransparentObject(textStyle, alwaysReturn))
			return textStyle;
		
		StyleSpec styleSpec = (textStyle == null) ? new StyleSpec() : textStyle;
		if(styleSpec.fill == null){
			styleSpec.fill = foregroundColor;
		}
		else {
			Object fill = styleSpec.fill;
			FillSpec fillSpec = getFillSpec(fill);
			if (fillSpec == null) {
				styleSpec.fill = shiftColorForward(getColor(fill));
			}
			else {
				styleSpec.fill = shiftFillTowardForeground(fillSpec);
			}
		}
		
		updateFont(styleSpec);

		return styleSpec;
	}
	
	/**
	 * Forces the foreground fill and drops any effect, so colored text and shadows are both
	 * discarded.
	 */
	public StyleSpec adjustText(StyleSpec textStyle, boolean alwaysReturn) {
		if ((textStyle == null && !alwaysReturn)
				|| isTransparentObject(textStyle, alwaysReturn)
				|| (textStyle != null && textStyle.fill == null && !alwaysReturn))
			return textStyle;

		StyleSpec styleSpec = (textStyle == null) ? new StyleSpec() : textStyle;
		styleSpec.fill = foregroundColor;
		styleSpec.effect = null;	// remove the shadow effect
		updateFont(styleSpec);
		return styleSpec;
	}
	
	/**
	 * isBackground true shifts the default colors toward the foreground and false toward the
	 * background, matching what the foreground and background aesthetic adjusters pass.
	 */
	private Object[] getShiftedDefaultPalette(boolean isBackground) {
		ColorNew[] defaultColors = ColorUtil.getDefaultColors();
		Object[] shiftedColors = new Object[defaultColors.length];
		for(int i=0; i<shiftedColors.length; i++){
			ColorNew color = defaultColors[i];
			color =isBackground ? shiftTowardForeground(color) : shiftTowardBackground(color);
			shiftedColors[i] = convertToColorSpec(color);
		}
		
		return shiftedColors;
	}
	
	/**
	 * Dividing two results gives a contrast ratio directly: (0,0,0) yields 0.05 and (255,255,255)
	 * yields 1.05, a ratio of 21.
	 */
	protected static double getLuminance(double[] rgb) {
		return 0.2126 * lumValue(rgb[0]) + 0.7152 * lumValue(rgb[1]) + 0.0722 * lumValue(rgb[2]) + 0.05;
	}
	
	/**
	 * Gamma Decoding (decodes sRGB -> RGB) of a channel value between 0 and 255.
	 */
	private static double lumValue(double value) {
		// Control point selection:
		if(value < threshold){
			return value * lowConstant;
		}else{
			return Math.pow(( value * divRGB + 0.055)*highDiv, 2.4);
		}
	}

	/**
	 * Colors which are white, gray, or black are set to the foreground color.
	 */
	private Object shiftColorForward(ColorNew color){
		// Callers receive either the foreground string or a ColorSpec, so the resulting fill type
		// varies.
		if(isWhiteGrayOrBlack(color))
			return foregroundColor;
		
		return convertToColorSpec(shiftTowardForeground(color));
	}
	
	private boolean isWhiteGrayOrBlack(ColorNew color){
		double[] rgba = color.getRGBA();
		// Alpha is ignored, so (128,128,128, 0.3) counts as gray.
		return rgba[0] == rgba[1] && rgba[0] == rgba[2];
	}
	
	public StyleSpec adjustFacetElementFillTowardBackground(StyleSpec elementStyle) {
		// With alwaysReturn true a null spec is not transparent, so only a spec with a transparent
		// fill takes this branch and keeps that fill.
		if (isTransparentObject(elementStyle, true)) {
			updateFont(elementStyle);
			replaceOutline(elementStyle, foregroundColor);
			return elementStyle;
		}
		
		if (elementStyle == null) {
			StyleSpec spec = new StyleSpec();
			// The new spec gets no font, unlike specs that reach the end of the method.
			spec.fill = getFacetElementDefaultColor();
			return spec;
		}
		
		Object fill = elementStyle.fill;
		FillSpec fillSpec = getFillSpec(fill);
		if (elementStyle.fill == null) { // directly set facet element default
											// color
			elementStyle.fill = getFacetElementDefaultColor();
		}
		else if (fillSpec == null) {
			ColorNew color = getColor(fill);
			if(isWhiteGrayOrBlack(color))
				elementStyle.fill = getFacetElementDefaultColor();
			else
				elementStyle.fill = convertToColorSpec(shiftBack(color, 7.0));
		}
		else {
			// Facet elements target a ratio of 7.0 instead of contrastThreshold, so their fills
			// take more shift steps toward the background.
			elementStyle.fill = shiftFillTowardBackground(fillSpec, 7.0);
		}
		
		updateFont(elementStyle);
		replaceOutline(elementStyle, foregroundColor);
		return elementStyle;
	}
	
	/**
	 * get default color for facet element
	 */
	protected final String getFacetElementDefaultColor(){
		return nearBackgroundFillColor;
	}
	
	/**
	 * Follows adjustFacetElementFillTowardBackground but uses defaultFillColor and
	 * contrastThreshold. A null spec gets a fresh spec holding only the default fill; every other
	 * path scales the font and recolors any visible outline.
	 */
	public StyleSpec adjustElementAwayFromText(StyleSpec elementStyle) {
		if (isTransparentObject(elementStyle, true)) {
			updateFont(elementStyle);
			replaceOutline(elementStyle, foregroundColor);
			return elementStyle;
		}
		
		if(elementStyle == null) {	// create the default fill color
			StyleSpec spec = new StyleSpec();
			spec.fill = defaultFillColor;
			return spec;
		}
		
		Object fill = elementStyle.fill;
		FillSpec fillSpec = getFillSpec(fill);
		if(elementStyle.fill == null) {	// directly set default color
			elementStyle.fill = defaultFillColor;
		}
		else if(fillSpec == null) {
			ColorNew color = getColor(fill);
			if(isWhiteGrayOrBlack(color))
				elementStyle.fill = defaultFillColor;
			else
				elementStyle.fill = convertToColorSpec(shiftTowardBackground(color));
		}
		else {
			elementStyle.fill =  shiftFillTowardBackground(fillSpec, contrastThreshold);
		}
		
		updateFont(elementStyle);
		replaceOutline(elementStyle, foregroundColor);
		
		return elementStyle;
	}
	
	/**
	 * Only a present, non-transparent outline is replaced, so styles without an outline never gain
	 * one.
	 */
	protected void replaceOutline(StyleSpec styleSpec, Object newColor){
		if(styleSpec == null)
			return;
		Object outline = styleSpec.outline;
		if(outline == null || isTransparentColor(outline, false))
			return;
		
		styleSpec.outline = newColor;
	}
	
	/**
	 * Shifts the fill color toward the foreground (text) color.
	 */
	public StyleSpec adjustColorTowardText(StyleSpec spec, boolean alwaysReturn) {

		if (isTransparentObject(spec, alwaysReturn))
			return spec;
		
		StyleSpec styleSpec = (spec == null) ? new StyleSpec() : spec;
		// Unlike adjustColorText, a missing fill returns right after being set, without font
		// scaling.
		if (styleSpec.fill == null) {
			styleSpec.fill = foregroundColor;
			return styleSpec;
		}
		else {
			Object fill = spec.fill;
			FillSpec fillSpec = getFillSpec(fill);
			if (fillSpec == null)
				spec.fill = shiftColorForward(getColor(fill));
			else
				spec.fill = shiftFillTowardForeground(fillSpec);
		}
		updateFont(spec);
		return spec;
	}
	
	/**
	 * Each call multiplies an explicit size again, so a spec passed twice is magnified twice; a
	 * missing size gets the already magnified default instead.
	 */
	public void updateFont(StyleSpec spec) {
		if (spec == null)
			return;

		FontSpec font = spec.font;
		if (font == null) 
			spec.font = makeFontSpec();
		else {
			if (font.size == null)
				font.size = magnifiedDefaultFontSize;
			else {
				double defaultFontSize = magnifiedDefaultFontSize;
				// convert unitSize to number
				if(BasicFactory.isString(font.size)) {
					font.size =  Double.valueOf(Math.ceil(
								UnitConverter.convertLength(font.size, defaultFontSize, defaultFontSize).doubleValue()
									* fontMagnification)
						).intValue();
				}
				else if (BasicFactory.isNumber(font.size)) {
					// Example: size 11 with magnification 1.5 gives ceil(16.5) = 17.
					font.size =  Double.valueOf(Math.ceil(
								((Number) font.size).doubleValue() * fontMagnification)
							).intValue();
				}
			}
			
			// Bold applies here only to an existing font; makeFontSpec covers new fonts.
			if(boldText)
				font.weight = BOLD;
		}	
	}

	/**
	 * A null spec counts as transparent only when alwaysReturn is false; otherwise the fill
	 * decides.
	 */
	protected boolean isTransparentObject(StyleSpec spec, boolean alwaysReturn) {
		if (spec == null && !alwaysReturn)
			return true;
		return spec == null ? false : isTransparentColor(spec.fill, alwaysReturn);
	}

	ColorSpec convertToColorSpec(ColorNew canon) {
		
		if(canon == null)
			return null;
		
		ColorSpec spec = new ColorSpec();
		double[] rgba = canon.getRGBA();
		spec.r = rgba[0];
		spec.g = rgba[1];
		spec.b = rgba[2];
		spec.a = rgba[3];
		return spec;
	}
	
	/**
	 * Moves a channel a fifth of the way to 255 when shiftUp, otherwise scales it to 80%; for
	 * example, 100 becomes 131 up or 80 down.
	 */
	private double shift(double d, boolean shiftUp) {
		if (!shiftUp) {
			return 0.8d * d;
		}

		return d + (255d - d) * (1.0d / 5.0d);

	}

	protected StyleSpec setForeAndBackground(StyleSpec style) {
		StyleSpec nonNullStyle = style == null ? new StyleSpec() : style;
		nonNullStyle.fill = this.backgroundColor;
		replaceOutline(nonNullStyle, foregroundColor);
		return nonNullStyle;
	}

	/**
	 * Beyond the keyword "transparent", only ColorSpec values are inspected: first for an explicit
	 * alpha of 0, then for alpha after conversion. Any other type counts as opaque.
	 */
	protected boolean isTransparentColor(Object color, boolean alwaysReturn) {
		if (color == null)
			return alwaysReturn == false;

		if ("transparent".equals(color))
			return true;

		ColorSpec colorSpec = (color instanceof ColorSpec) ? (ColorSpec) color : null;
		
		if(colorSpec != null){
			if(colorSpec.a != null && colorSpec.a.doubleValue() == 0d)
				return true;
			
			double[] color2 = ColorUtil.createColorFromColorSpec(colorSpec).getRGBA();
			return color2[3] == 0;
		}

		return false;
	}
	
	protected final FillSpec getFillSpec(Object fill) {
		return (fill instanceof FillSpec) ? (FillSpec) fill : null;
	}
	
	/**
	 * A gradient has no single color, so a FillSpec yields null; shiftBack and convertToColorSpec
	 * then pass null through.
	 */
	ColorNew getColor(Object color){
		FillSpec fillSpec = getFillSpec(color);
		if(fillSpec != null)
			return null;
		
		return ColorUtil.toCanonicalColor(color);
	}
	
	protected final boolean isAlphaZero(double[] color) {
		return color[3] < 0.01;
	}

	/**
	 * Mutates stops in place and returns the same FillSpec. Stops whose ColorSpec sets l or v keep
	 * their color.
	 */
	protected FillSpec shiftFillTowardBackground(FillSpec fillSpec, double contrastThreshold) {
		
		ColorOffsetSpec[] colors = fillSpec.colors;
		for(ColorOffsetSpec color : colors){
			if (isShiftingColor(color.color))
				continue;
			
			color.color = convertToColorSpec(shiftBack(getColor(color.color), contrastThreshold));
		}
		
		return fillSpec;
	}
	
	private boolean isShiftingColor(Object colorSpec) {
		if(colorSpec instanceof ColorSpec){
			ColorSpec spec = (ColorSpec)colorSpec;
			return spec.l != null || spec.v != null;
		}
		
		return false;
	}

	/**
	 * Unlike the background variant, every stop is shifted, including ones with l or v set.
	 */
	protected FillSpec shiftFillTowardForeground(FillSpec fillSpec) {
		ColorOffsetSpec[] colors = fillSpec.colors;
		for(ColorOffsetSpec color : colors){
			color.color = convertToColorSpec(shiftTowardForeground(getColor(color.color)));
		}
		
		return fillSpec;
	}
	protected ColorNew shiftTowardBackground(ColorNew color) {
		return shiftBack(color, contrastThreshold);
	}
	/**
	 *  Shifts the color toward the background until its contrast ratio with the
	 *  foreground reaches the given threshold (at most 8 steps).
	 */
	protected ColorNew shiftBack(ColorNew color, double threshold2) {
		if(color == null)
			return color;
		
		double[] rgba = color.getRGBA();
		// Measured before alpha changes; each loop step re-measures the modified array.
		double foreBackrates = getContrastRatioWithForeground(rgba);
		// Example: on a dark background, alpha 0.4 becomes 0.7.
		if(!isLightBackground)
			rgba[3] = shiftAlpha(rgba[3]);
		
		int counts = 0;
		// light background, increase color to near 255
		// dark background, decrease color to near 0
		while(counts<8 && foreBackrates<threshold2){
			rgba[0]=shift(rgba[0],isLightBackground);
			rgba[1]=shift(rgba[1],isLightBackground);
			rgba[2]=shift(rgba[2],isLightBackground);
			foreBackrates = getContrastRatioWithForeground(rgba);
			counts++;
		}
		
		// round caps at 255; shifting down only scales by 0.8, so channels stay at or above 0.
		return new ColorNew(round(rgba[0]), round(rgba[1]), round(rgba[2]), rgba[3]);
	}
	
	private int round(double d){
		int i = (int) Math.round(d);
		return i > 255 ? 255 : i;
	}
	
	/**
	 * Increase low value to help recognize the shape.
	 */
	protected double shiftAlpha(double d) {
		// Alpha 0 and 1 are unchanged, so fully transparent colors stay transparent.
		if(d>0 && d<1){
			d = d+(1-d)/2.0;
		}
		return d;
	}
	/**
	 * Shifts the color toward the foreground until its contrast ratio with the
	 * background reaches the contrast threshold (at most 8 steps).
	 */
	protected ColorNew shiftTowardForeground(ColorNew color){
		if(color == null)
			return color;
		
		double[] rgba = color.getRGBA();
		double backForeRate = getContrastRatioWithBackground(rgba);
		// Unlike shiftBack, alpha is raised whatever the background.
		rgba[3] = shiftAlpha(rgba[3]);
		
		int counts = 0;
		if(backForeRate < contrastThreshold){
			while(counts<8 && backForeRate<contrastThreshold){
				rgba[0]=shift(rgba[0],!isLightBackground);
				rgba[1]=shift(rgba[1],!isLightBackground);
				rgba[2]=shift(rgba[2],!isLightBackground);
				backForeRate = getContrastRatioWithBackground(rgba);
				counts++;
			}
		}
		return new ColorNew(round(rgba[0]), round(rgba[1]), round(rgba[2]), rgba[3]);
	}

	/**
	 * Palette entries and mapping colors are shifted in place. With checkColorCategory set and no
	 * palette, any mapping entry with atLabel adds a shifted default palette beside the mapping. A
	 * spec with neither palette nor mapping gets a default palette or the subclass default
	 * mapping.
	 */
	public AestheticSpec adjustColorAestheticTowardBackground(AestheticSpec spec, boolean checkColorCategory) {
		// palette and mapping should not be set at the same time.
		// First palette, then mapping, then default palette.
		// shift back if exist.
		Object[] palette = spec.palette;
		if(palette != null){
			for(int i=0;i<palette.length;i++){
				// FillSpec entries become null, because getColor returns null for them.
				ColorNew color = getColor(palette[i]);
				palette[i] = convertToColorSpec(shiftTowardBackground(color));
			}
		}
		
		MappingSpec[] mappingSpec = spec.mapping;
		if(mappingSpec != null){
			// When checkMappingColorCategory is true, the color mapping may be a categorical color map.
			// We check if there is a palette mapped to the label.
			// if hasCategoryMapping is true, it means there is a palette mapped to the label in the color mapping
			boolean checkMappingColorCategory = checkColorCategory && (palette == null);
			boolean hasCategoryMapping = false;
			for(MappingSpec map : mappingSpec){
				if(checkMappingColorCategory && map.atLabel != null)
					hasCategoryMapping = true;
				ColorNew color = getColor(map.color);
				map.color = convertToColorSpec(shiftTowardBackground(color));
			};
			
			if (hasCategoryMapping)
				spec.palette = getShiftedDefaultPalette(false);
		} 
		
		// Both locals hold the values read on entry, so this branch runs only for a spec that
		// arrived with neither.
		if(palette == null && mappingSpec == null) {
			if (checkColorCategory)
				spec.palette = getShiftedDefaultPalette(false);
			else
				spec.mapping = getShiftedDefaultMapping(false);
		}
		
		return spec;
	}

	/**
	 * Mirrors adjustColorAestheticTowardBackground using shiftTowardForeground and the foreground
	 * variants of the defaults.
	 */
	public AestheticSpec adjustColorAestheticTowardForeground(AestheticSpec spec, boolean checkColorCategory) {
		// palette and mapping should not be set at the same time.
		// First palette, then mapping, then default palette.
		// shift forward if exist
		Object[] palette = spec.palette;
		if (palette != null) {
			for (int i = 0; i < palette.length; i++) {
				ColorNew color = getColor(palette[i]);
				palette[i] = convertToColorSpec(shiftTowardForeground(color));
			}
		}

		MappingSpec[] mappingSpec = spec.mapping;
		if (mappingSpec != null) {
			// if hasCategoryMapping is true, it means there is a palette
			// mapped to
			// the label in the color mapping
			boolean checkMappingColorCategory = checkColorCategory && (palette == null);
			boolean hasCategoryMapping = false;
			for (MappingSpec map : mappingSpec) {
				if (checkMappingColorCategory && map.atLabel != null)
					hasCategoryMapping = true;
				ColorNew color = getColor(map.color);
				map.color = convertToColorSpec(shiftTowardForeground(color));
			}
			;

			if (hasCategoryMapping)
				spec.palette = getShiftedDefaultPalette(true);
		}
		
		if(palette == null && mappingSpec == null) {
			if (checkColorCategory) 
				spec.palette = getShiftedDefaultPalette(true);
			else
				spec.mapping = getShiftedDefaultMapping(true);
		}

		return spec;
	}

	private FontSpec makeFontSpec() {
		FontSpec result = new FontSpec();
		result.size = magnifiedDefaultFontSize;
		if(boldText)
			result.weight = BOLD;
		return result;
	}

	/**
	 * Palette entries are cast to StyleSpec. Each entry and mapping style goes through
	 * adjustElementAwayFromText, which turns a null style into a new spec.
	 */
	public void adjustStyleByAestheticTowardBackground(AestheticSpec spec){
		// palette and mapping should not be set at the same time.
		// First palette, then mapping.
		// shift back if exist.
		Object[] palette = spec.palette;
		if (palette != null) {
			for (int i = 0; i < palette.length; i++) {
				palette[i] = adjustElementAwayFromText((StyleSpec)palette[i]);
			}
		}

		MappingSpec[] mappingSpec = spec.mapping;
		if (mappingSpec != null) {
			for (final MappingSpec map : mappingSpec) {
				map.style = adjustElementAwayFromText(map.style);
			}
		}
		
	}
	/**
	 * Null styles stay null here, and fonts and outlines are not touched.
	 */
	public void adjustStyleByAestheticTowardForeground(AestheticSpec spec){
		// palette and mapping should not be set at the same time.
		// First palette, then mapping.
		// shift forward if exist.
		Object[] palette = spec.palette;
		if (palette != null) {
			for (int i = 0; i < palette.length; i++) {
				palette[i] = adjustLinearElementStyleByTowardForeground((StyleSpec)palette[i]);
			}
		}

		MappingSpec[] mappingSpec = spec.mapping;
		if (mappingSpec != null) {
			for (final MappingSpec map : mappingSpec) {
				map.style = adjustLinearElementStyleByTowardForeground(map.style);
			}
		}
		
	}
	
	private StyleSpec adjustLinearElementStyleByTowardForeground(StyleSpec styleSpec) {
		// Null specs, missing fills and transparent fills are returned unchanged.
		if(isTransparentObject(styleSpec, true) || styleSpec == null || styleSpec.fill == null) {	//no need to set
			return styleSpec;
		}
		
		Object fill = styleSpec.fill;
		FillSpec fillSpec = getFillSpec(fill);	// return null if no FillSpec.
		if (fillSpec == null){
			ColorNew color = getColor(fill);
			styleSpec.fill = shiftColorForward(color);
		} else {
			styleSpec.fill = shiftFillTowardForeground(fillSpec);
		}
		return styleSpec;
	}
	
	/**
	 * A missing outline becomes the foreground color; a present one is shifted like a text fill,
	 * with neutrals becoming the foreground.
	 */
	public Object showOutline(Object outline) {
		if (outline == null)
			return foregroundColor;
		
		return shiftColorForward(getColor(outline));
	}
	/**
	 * Spreads colors evenly over 0%..100%; three colors step by 50, giving "0%", "50%", "100%".
	 */
	protected MappingSpec[] makeDefaultMappings(ColorSpec[] colors) {
		MappingSpec[] mappings = new MappingSpec[colors.length];
		double startAt = 0;
		double offSetAt = 100D / (colors.length - 1);
		for (int i = 0; i < colors.length; i++) {
			MappingSpec mappingSpec = new MappingSpec();
			mappingSpec.color = colors[i];
			mappingSpec.at = MathUtil.r3(startAt + i * offSetAt) + "%"; //$NON-NLS-1$
			mappings[i] = mappingSpec;
		}
		return mappings;
	}
	
	public final Object getForegroundColor() {
		return foregroundColor;
	}
}
