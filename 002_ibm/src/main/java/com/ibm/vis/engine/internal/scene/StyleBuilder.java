package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.Gradient;
import com.ibm.vis.engine.internal.GradientType;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.ColorOffsetSpec;
import com.ibm.vis.spec.internal.EffectSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n" + //$NON-NLS-1$
            "\r\n" + //$NON-NLS-1$
            "Licensed Materials - Property of ExampleCo\r\n" + //$NON-NLS-1$
            "\r\n" + //$NON-NLS-1$
            "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
            "\r\n" + //$NON-NLS-1$
            "(C) Copyright ExampleCo 2011,2014\r\n" + //$NON-NLS-1$
            "\r\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n" + //$NON-NLS-1$
            "\r\n" + //$NON-NLS-1$
            "") //$NON-NLS-1$
/**
 * This class provides functions to build simple Shape elements 
 */
public class StyleBuilder {	
	
	/* constants for parameters of GraphicElement */
	public static final String TRANSPARENT				    = "transparent";	//$NON-NLS-1$
	public static final String FILL						= "fill";				//$NON-NLS-1$
	public static final String IMAGE					= "image";				//$NON-NLS-1$
	
	/* outline method */
	public static final String INSIDE_OUTLINE_METHOD		= "inside";				//$NON-NLS-1$

	//aligned edge location
	public static final String LOCATION_INSIDE				= "inside";				//$NON-NLS-1$
	public static final String LOCATION_STRETCH				= "stretch";				//$NON-NLS-1$
	public static final String LOCATION_FIT					= "fit";					//$NON-NLS-1$
	public static final String LOCATION_OUTWARD				= "outward";				//$NON-NLS-1$
	public static final String LOCATION_OUTSIDE				= "outside";				//$NON-NLS-1$
	public static final String LOCATION_CALLOUT				= "callout";				//$NON-NLS-1$
	//aligned edge alignment
	public static final String ALIGNEDGE_VERTICAL			= "vertical";			//$NON-NLS-1$
	public static final String ALIGNEDGE_HORIZONTAL			= "horizontal";			//$NON-NLS-1$
		
	/**
	 * Gets the size represented by the specified {@link PreferredSizeSpec}
	 * @param spec a PreferredSizeSpec that contains preferred, max, and min
	 * @param defaultSize a default value for the preferred size
	 * @param atLeastDefault whether the preferred size should be no smaller than <code>defaultSize</code>
	 * @param max a limit on the maximum value of the preferred size
	 * @return the size represented by the specified <code>spec</code>
	 */
	public static double getPreferredSize(PreferredSizeSpec spec, double defaultSize, boolean atLeastDefault, double max) {
		double result = defaultSize;
		if (spec != null) {
			// All three limits are converted against defaultSize and max, so relative values such
			// as percentages resolve against the same reference.
			Double preferred = UnitConverter.convertLength(spec.preferred, defaultSize, max);
			Double maxNew = UnitConverter.convertLength(spec.max, defaultSize, max);
			Double min = UnitConverter.convertLength(spec.min, defaultSize, max);
			
			if (preferred != null) {
				if (atLeastDefault) {
					result = Math.max(preferred, defaultSize);
				} else {
					result = preferred;
				}
			}
			if (maxNew != null) {
				// The order is preferred, then max, then min, so min wins when min exceeds max;
				// the final clamp to max below then wins over both. For example preferred 50, spec
				// max 40, min 60, max 55 gives 40, then 60, then 55.
				result = Math.min(result, maxNew);
			}
			if (min != null) {
				result = Math.max(result, min);
			}
		}
		
		//limit the returned size to max
		return Math.min(result, max);
	}
	
	/**
	 * Changes the GEShape fill color. A solid fill is combined with the new color,
	 * a gradient fill is modified with the new color.
	 * @param shape
	 * @param newColor the new main color components of a symbol
	 */
	public static void modifyFillColor(Shape shape, ColorNew newColor) {
		Fill shapeFill = shape.getFill();
		if (shapeFill == null) {
			shape.setFill(Fill.makeSolid(newColor));
		} else if (shapeFill.getGradient() == null) { //not a gradient
			// A solid fill is combined with, not replaced by, the new color, so the new color's
			// components are merged onto the existing solid.
			shape.setFill(Fill.makeSolid(ColorUtil.makeCombinedColor(newColor, shapeFill.getSolid())));
		} else {
			Gradient fillGradient = shapeFill.getGradient();
			Gradient newGradient = Gradient.modifyGradientWithSolid(fillGradient, newColor);
			shape.setFill(Fill.makeGradient(newGradient));
		}
	}
	
	/**
	 * Changes the GEShape color to a color value from the color palette.
	 * If the current fill type of shape is a gradient, then the palette color should change to a gradient, too.
	 * @param shape
	 * @param elemStyle a styleSpec contains the palette color which can be used as a new main color components.
	 */
	public static void modifyPaletteFill(Shape shape, StyleSpec elemStyle) {
		if(elemStyle.fill instanceof FillSpec) {
			Gradient newgradient = Gradient.makeFromSpec((FillSpec)elemStyle.fill, ColorUtil.getDefaultFillColor());
			if ( shape.getFill() != null && shape.getFill().getSolid() != null ){
				// When the shape already has a solid fill, that solid is folded into the palette
				// gradient so the shape keeps its own color with the gradient applied.
				newgradient = Gradient.modifySolidWithGradient(newgradient, shape.getFill().getSolid());
			}
			shape.setFill(Fill.makeGradient(newgradient));
		} else {
			modifyFillColor(shape, ColorUtil.toCanonicalColor(elemStyle.fill));		
		}
	}	
	
	/**
	 * Changes the GEShape main color. If the shape uses main color to change the fill color then 
	 * modifies the fill color, otherwise combines the new color with the outline
	 * @param shape
	 * @param newColor the new main color components of a symbol
	 */	
	public static void modifyMainColor(Shape shape, ColorNew newColor) {		
		// Shapes whose color aesthetic only affects the outline, and shapes with no fill, take the
		// new color on their outline; a null fill is never created here.
		if ( shape.getColorAestheticOnlyChangesOutline() || shape.getFill() == null ) {
			shape.setOutline(ColorUtil.makeCombinedColor(newColor, shape.getOutline()));
		} else {
			modifyFillColor(shape, newColor);
		}
	}
	
	/**
	 * modifies the stroke(outline) of a non-filled shape.
	 * If stroke is to be visible, then fill also needs to be set to same color.
	 *  
	 * @param shape the shape, whose stroke is to be set.
	 * @param newColor new color of the stroke 
	 */
	public static void modifyStrokeColor(Shape shape, ColorNew newColor) {
		shape.setOutline(newColor);
		// An unfilled shape would not show the stroke color, so the fill is set to the same solid
		// color.
		if (!shape.isFilled()){
			shape.setFill(Fill.makeSolid(newColor));
		}
	}
	
	//Sets the default fill styling on the shape
	public static void setDefaultFillStyle(Shape shape) {
		shape.setFill( Fill.getDefaultFill() );
		shape.setOutline(ColorUtil
				.getDefaultStrokeColor());
	}

	//Sets the default stroke styling on the shape
	public static void setDefaultStrokeStyle(Shape shape) {		
		shape.setFill( Fill.getDefaultStrokeFill() );
	}
	
	public static void setDefaultTextStyle(Text text) {
		text.setFill(Fill.getDefaultStrokeFill());
	}
	
	//Sets the filled styling on the shape
	public static void setFilled(Shape shape, StyleSpec style) {
		addFill(shape, style, ColorUtil.getDefaultFillColor());
		addStroke(shape, style, false);
		if (style != null) {
			addEffect(shape, style.effect);
			if ( INSIDE_OUTLINE_METHOD.equals(style.outlineMethod) ) {
				shape.setInsideStroke(true);
			}
		}
	}

	//Sets the default unfilled styling on the shape
	public static void setUnfilled(Shape shape, StyleSpec style, Double lineWidth) {
		// An unfilled shape still gets a solid fill, using the default stroke color when the style
		// gives none, so that the stroke is visible.
		addFill(shape, style, ColorUtil.getDefaultStrokeColor());
		if (lineWidth != null) {
			// Scaling happens before addStroke, so an explicit style.stroke.width replaces the
			// scaled width rather than being scaled.
			scaleStrokeSize(shape, lineWidth);
		}
		addStroke(shape, style, false);
		// Unlike setFilled, this dereferences style without a null check, so style must not be
		// null here.
		addEffect(shape, style.effect);
	}

	// scale the stroke on shape by scale
	public static void scaleStrokeSize(Shape shape, double scale) {
		Stroke shapeStroke = shape.getStroke();
		if (shapeStroke == null) {
			shapeStroke = Stroke.DEFAULT_STROKE;
		}
		shape.setStroke(shapeStroke.createStrokeOfWidth(shapeStroke.getWidth() * scale));
	}

	// set the stroke size on shape
	public static void setStrokeSize(Shape shape, double newSize) {
		Stroke shapeStroke = shape.getStroke();
		if (shapeStroke == null) {
			shapeStroke = Stroke.DEFAULT_STROKE;
		}
		shape.setStroke(shapeStroke.createStrokeOfWidth(newSize));
	}

	//returns a new stroke created by modifying another stroke based on the modified cues
	public static Stroke makeStroke(Shape shape, StrokeSpec strokeSpec){
		Stroke baseStroke = shape.getStroke();
		if(baseStroke == null) baseStroke = Stroke.DEFAULT_STROKE;
		double width = baseStroke.getWidth();
		if(strokeSpec.width != null) {
			// Stroke widths are converted with a reference of 1.0, so a relative width resolves
			// against 1 rather than against the shape.
			Number convertedValue = UnitConverter.convertLength(strokeSpec.width, 1.0, 1.0);
			if (convertedValue != null) {
				width = convertedValue.doubleValue();
			}
		}
		
		String dashing = (strokeSpec.style != null)? strokeSpec.style: baseStroke.getDashing();
		Object join = (strokeSpec.join != null)? strokeSpec.join: baseStroke.getJoin();
		String cap = (strokeSpec.cap != null)? strokeSpec.cap: baseStroke.getCap();
		
		// The color always comes from the base stroke; a StrokeSpec cannot change the stroke
		// color, which is set through the outline instead.
		return new Stroke(width, dashing, join, cap, baseStroke.getColor() );
	}

	//modifies the stroke style
	public static void modifyStrokeStyle(Shape shape, String strokeStyleName){
		Stroke shapeStroke = shape.getStroke();
		if(shapeStroke == null) shapeStroke = Stroke.DEFAULT_STROKE;
		
		shape.setStroke( shapeStroke.createStrokeWithDashing(strokeStyleName) );
	}
	
	public static void addEffect(Shape shape, EffectSpec effect) {
		shape.setEffect(RenderEffects.makeFromStyle(effect));
	}
	
	/**
	 * Returns the width of the stroke after applying the specified StyleSpec
	 * @param style a styleSpec
	 * @return the width of the stroke after applying <code>style</code>
	 */
	public static double getStrokeWidth(StyleSpec style) {
		// With the inside outline method the stroke is drawn within the shape and so adds nothing
		// to its extent, hence width 1 is reported.
		if ( style != null && style.stroke != null && 
			!INSIDE_OUTLINE_METHOD.equals(style.outlineMethod) ) {
			Double value = UnitConverter.convertLength(style.stroke.width, 1.0, 1.0);
			return (value == null) ? 1 : value.doubleValue();
		}
		//return shape width as 1 when 1) style spec is null, 2) style spec does not have stroke or 3) outlineMethod is Inside
		return 1.0;
	}
	
	/**
	 * Returns value of snap in the specified StyleSpec
	 * @param style a styleSpec
	 * @return value of snap in <code>style</code>, false on <code>style</code> is <code>null</code> or does not have snap
	 */
	public static boolean getSnap(StyleSpec style) {
		return (style != null && style.snap != null) ? style.snap.booleanValue() : false;
	}

	public static Shape modifyShapeStyle(Shape shape, StyleSpec style) {
		if (style == null) return shape;
				
		if (style.fill != null) {
			modifyPaletteFill(shape, style);	
		}
		
		if (style.outline != null) {
			// The style outline is combined with the existing outline instead of replacing it,
			// matching how fill colors are combined.
			shape.setOutline(ColorUtil.makeCombinedColor(ColorUtil
					.toCanonicalColor(style.outline), shape.getOutline()));
		}
		
		if (style.effect != null) {
			addEffect(shape, style.effect);
		}
		
		if (style.stroke != null) {
			// makeStroke starts from the shape's current stroke, so fields missing in the spec
			// keep their current values.
			shape.setStroke(makeStroke(shape, style.stroke));
		}
		
		if(style.startArrow!=null) {
			shape.setStartArrowByName(style.startArrow);
		}
		
		if( style.endArrow!=null) {
			shape.setEndArrowByName(style.endArrow);
		}
		
		if (style.image != null) {
			shape.setImage(new ImageStyle(style.image));
		}
		return shape;
	}

	/**
	 * Increases the width of a stroke the by specified increment.
	 * If a stroke was not set, it will be initialized inside this method.
	 * 
	 * @param style the style which the stroke width will be increased
	 * @param delta the width increment
	 */
	public static void expandStroke(StyleSpec style, double delta) {
		// A stroke is created only when the style already has a stroke or an outline; a style with
		// neither is left unchanged. With no width the base is 1, so delta 2 gives width 3.
		if ((style.stroke != null || style.outline != null)) {
			if (style.stroke == null) {
				style.stroke = new StrokeSpec();
			}
			Double value = UnitConverter.convertLength(style.stroke.width,
					1.0, 1.0);
			double width = (value == null) ? 1 : value.doubleValue();
			// The width is stored back as a plain number, so a width given in other units becomes
			// an absolute value after conversion.
			style.stroke.width = width + delta;
		}
	}
	
	/**
	 * Returns the default stroke width
	 */
	public static double getDefaultStrokeWidth() {
		return 1;
	}
	
	/**
	 * Gets the corner radius for a rectangle
	 * @param style a styleSpec
	 * @param rectWidth the width of the rectangle
	 * @param rectHeight the height of the rectangle
	 * @param limitToVertical whether the radius is limited to half the width and height of the rectangle
	 * instead of 1
	 * @return the corner radius of a rectangle given the <code>style</code>, width, and height;
	 * 0 if <code>style</code> is null or does not contain a cornerRadius
	 */
	public static double getRectangleCornerRadius(StyleSpec style, double rectWidth, double rectHeight, boolean limitToVertical) {
		double cornerRadius = 0;

		if (style != null && style.cornerRadius != null) {
			// convertLength can return null (other callers check for it), and unboxing null here
			// throws NullPointerException when cornerRadius is set but not convertible.
			double intermediate = UnitConverter.convertLength(style.cornerRadius, 1.0, 1.0).doubleValue();
			//do not support negative corner
			if (intermediate < 0) {
				intermediate = 0;
			}
			// With limitToVertical the radius is capped at half the smaller side, e.g. 10 on a 8 x
			// 30 rectangle gives 4; otherwise it is capped at 1, e.g. 10 gives 1.
			cornerRadius = (limitToVertical) ? Math.min(intermediate,
					Math.min(rectWidth / 2, rectHeight / 2)) : Math
					.min(intermediate, 1);
		}

		return cornerRadius;
	}
	
	/**
	 * Scales the color stop offsets of the fill of the specified threshold style
	 * @param style
	 * @param scales 2-array containing the scales for scaling offset values
	 */
	public static void modifyThresholdStyleSpec(StyleSpec style, Scale[] scales) {
		if (isThresholdStyleSpec(style)) {
			modifyColorStopOffset(style, getFillSpecScale(style, scales));
		}
	}

	/**
	 * Determines if an aesthetic style is a default threshold style spec
	 * @param style
	 * @return
	 */
	public static boolean isThresholdStyleSpec(StyleSpec style) {
		if(style != null && style.fill != null && style.fill instanceof FillSpec) {
			FillSpec specFill = (FillSpec) style.fill;
			int gradType = GradientType.getByName(specFill.type);
			// Only linearByYDimension and linearByXDimension gradients count as threshold styles,
			// and for them fill.global must be true; any other global value throws SpecException
			// instead of returning false, so callers get an exception, not a boolean, for a
			// malformed threshold fill.
			if((GradientType.linearByYDimension == gradType) || (GradientType.linearByXDimension == gradType)) {
				if(specFill.global != null && specFill.global ) {
					return true;
				}
				else {
					throw new SpecException("Invalid value for fill.global, should be \"true\" " +
							"when gradient type is either \"linearByYDimension\" or \"linearByXDimension\" ", ErrorCode.SPEC_INVALID_VALUE, null); //$NON-NLS-1$
				}
			}
		}
		return false;
	}
	
	/**
	 * Determines if an aesthetic style represents transparent
	 * @param style
	 * @return
	 */
	public static boolean hasTransparentFill(StyleSpec style) {
		boolean invisible = false;
		// Only solid fills are checked; gradients are never treated as transparent. Alpha is
		// rounded to three decimals first, so alpha below 0.0005 also counts as 0.
		if(style != null && style.fill != null && !(style.fill instanceof FillSpec)) {
			// Not a gradient, check if alpha is 0
			ColorNew fillColor = ColorUtil.toCanonicalColor(style.fill);		
			double a = MathUtil.r3(fillColor.getRGBA()[3]).doubleValue();	
			if (a == 0.0) invisible = true;
		}
		return invisible;
	}
	
	
	//* private helper functions *//

	private static void addFill(Shape shape, StyleSpec style, ColorNew fillColor){
		//Set up fill
		if(style != null && style.fill != null) {
			if(style.fill instanceof FillSpec){ //it is a gradient
				shape.setFill(Fill.makeGradient(Gradient.makeFromSpec((FillSpec)style.fill,fillColor)));
			}
			else {
				shape.setFill(Fill.makeSolid(ColorUtil
						.toCanonicalColor(style.fill)));
			}
		} else {
			shape.setFill(Fill.makeSolid(fillColor));
		}
		// The image is attached only when the shape ended up filled.
		if (style != null && style.image != null && shape.isFilled()) {
			shape.setImage(new ImageStyle(style.image));
		}
	}
	private static void addStroke(Shape shape, StyleSpec style, boolean stroke){
		if (style == null) {
			return;
		}
		//Set up stroke
		if (style.outline != null) {
			shape.setOutline(ColorUtil
					.toCanonicalColor(style.outline));
		} else if (stroke) {
			// With stroke true and no outline in the style, the outline is reset to a fresh color
			// from createColor.
			shape.setOutline( ColorUtil.createColor() );
		}
		
		if (style.stroke != null) {
			shape.setStroke(makeStroke(shape, style.stroke));
		}
	}
	
	/**
	 * Gets a scale to use for scaling the offsets of a fillspec.
	 * If the fillspec is not a linearByXDimension or linearByYDimension gradient
	 * a null value will be returned
	 * @param styleSpec
	 * @param scales
	 * @return null if scale is not needed
	 */
	private static Scale getFillSpecScale(StyleSpec styleSpec, Scale[] scales) {
		Scale styleScale = null;
		
		FillSpec fillSpec = (FillSpec)styleSpec.fill;	
		assert fillSpec != null;
		
		int gradType = GradientType.getByName(fillSpec.type);
		if(GradientType.linearByYDimension == gradType) {
			// linearByYDimension uses scales[0] and linearByXDimension uses scales[1]; any other
			// type returns null, and modifyColorStopOffset asserts the scale is non-null, so only
			// call this after isThresholdStyleSpec returned true.
			styleScale = scales[0];
		}
		else if(GradientType.linearByXDimension == gradType) {
			styleScale = scales[1];
		}
		
		return styleScale;
	}
	
	// scales the color stop offsets of the fillspec into the range 0 to 1
	private static void modifyColorStopOffset(StyleSpec styleSpec, Scale styleScale) {
		FillSpec fillSpec = (FillSpec)styleSpec.fill;	
		assert fillSpec != null;
		assert styleScale != null;
		
		ColorOffsetSpec[] colStops = fillSpec.colors;
		// A fill spec whose colors array is null throws NullPointerException here; an empty array
		// leaves the spec unchanged.
		for(int i=0; i<colStops.length; i++) {
			ColorOffsetSpec co = colStops[i];
			Number offset = co.offset;
			//offsets may be unset
			if (offset != null) {
				// Offsets are rewritten in place on the spec's own ColorOffsetSpec objects, so the
				// caller's StyleSpec is changed; running this twice on the same spec scales
				// already-scaled offsets again.
				co.offset = styleScale.toZeroOneClamped(offset, null);
			}
		}
	}
	
	/**
	 * Merge styleSpec1 and styleSpec2. styleSpec1 has lower priority than styleSpec2.
	 * @param styleSpec1
	 * @param styleSpec2
	 * @return
	 */
	public static StyleSpec mergeStyles(StyleSpec styleSpec1, StyleSpec styleSpec2) {
		if (styleSpec1 == null && styleSpec2 == null) {
			return null;
		} 
		
		// Copies are returned so the caller can modify the result without affecting either input.
		if (styleSpec1==null && styleSpec2!=null) return (StyleSpec)styleSpec2.copy();
		
		if (styleSpec1!=null && styleSpec2==null) return (StyleSpec)styleSpec1.copy();

		// Both inputs are copied before merging so the merged spec shares no objects with the
		// caller's specs.
		styleSpec1 = (StyleSpec)styleSpec1.copy();		
		styleSpec2 = (StyleSpec)styleSpec2.copy();
		
		StyleSpec mergedStyleSpec = new StyleSpec();
		// Each field takes styleSpec2's value when it is non-null, else styleSpec1's; a field
		// present only in styleSpec1 survives.
		mergedStyleSpec.size=styleSpec2.size!=null?styleSpec2.size:styleSpec1.size;
		mergedStyleSpec.outline=styleSpec2.outline!=null?styleSpec2.outline:styleSpec1.outline;
		mergedStyleSpec.alignEdge=styleSpec2.alignEdge!=null?styleSpec2.alignEdge:styleSpec1.alignEdge;
		mergedStyleSpec.fill=styleSpec2.fill!=null?styleSpec2.fill:styleSpec1.fill;
		mergedStyleSpec.outlineMethod=styleSpec2.outlineMethod!=null?styleSpec2.outlineMethod:styleSpec1.outlineMethod;
		
		mergedStyleSpec.align=styleSpec2.align!=null?styleSpec2.align:styleSpec1.align;
		mergedStyleSpec.width=styleSpec2.width!=null?styleSpec2.width:styleSpec1.width;
		mergedStyleSpec.height=styleSpec2.height!=null?styleSpec2.height:styleSpec1.height;
		
		mergedStyleSpec.startArrow=styleSpec2.startArrow!=null?styleSpec2.startArrow:styleSpec1.startArrow;
		mergedStyleSpec.cornerRadius=styleSpec2.cornerRadius!=null?styleSpec2.cornerRadius:styleSpec1.cornerRadius;
		mergedStyleSpec.snap=styleSpec2.snap!=null?styleSpec2.snap:styleSpec1.snap;
		mergedStyleSpec.accessibility=styleSpec2.accessibility!=null?styleSpec2.accessibility:styleSpec1.accessibility;
		mergedStyleSpec.endArrow=styleSpec2.endArrow!=null?styleSpec2.endArrow:styleSpec1.endArrow;
		
		mergedStyleSpec.font=styleSpec2.font!=null?styleSpec2.font:styleSpec1.font;
		mergedStyleSpec.valign=styleSpec2.valign!=null?styleSpec2.valign:styleSpec1.valign;
		mergedStyleSpec.padding=styleSpec2.padding!=null?styleSpec2.padding:styleSpec1.padding;
		mergedStyleSpec.effect=styleSpec2.effect!=null?styleSpec2.effect:styleSpec1.effect;
		
		mergedStyleSpec.angle=styleSpec2.angle!=null?styleSpec2.angle:styleSpec1.angle;
		mergedStyleSpec.location=styleSpec2.location!=null?styleSpec2.location:styleSpec1.location;
		mergedStyleSpec.symbol=styleSpec2.symbol!=null?styleSpec2.symbol:styleSpec1.symbol;
		mergedStyleSpec.stroke=styleSpec2.stroke!=null?styleSpec2.stroke:styleSpec1.stroke;
		mergedStyleSpec.image=styleSpec2.image!=null?styleSpec2.image:styleSpec1.image;
		
		return mergedStyleSpec;
	}
	
	/**
	 * Merge styleSpec1 and styleSpec2. styleSpec1 has lower priority than styleSpec2.
	 * When only styleSpec1 is given, only the attributes used for symbols are copied.
	 * 
	 * @param styleSpec1
	 * @param styleSpec2
	 * @return
	 */
	public static StyleSpec mergeStylesForSymbols(StyleSpec styleSpec1, StyleSpec styleSpec2) {
		if (styleSpec1 == null && styleSpec2 == null) {
			return null;
		}

		if (styleSpec1 == null && styleSpec2 != null)
			return styleSpec2;

		if (styleSpec1 != null && styleSpec2 == null) {
			// Only the symbol attributes size, outline, fill, outlineMethod, width, height, font
			// and stroke are carried over; other styleSpec1 fields are dropped.
			StyleSpec mergedStyleSpec = new StyleSpec();
			mergedStyleSpec.size = styleSpec1.size;
			mergedStyleSpec.outline = styleSpec1.outline;
			mergedStyleSpec.fill = styleSpec1.fill;
			mergedStyleSpec.outlineMethod = styleSpec1.outlineMethod;
			mergedStyleSpec.width = styleSpec1.width;
			mergedStyleSpec.height = styleSpec1.height;
			mergedStyleSpec.font = styleSpec1.font;
			mergedStyleSpec.stroke = styleSpec1.stroke;
			return mergedStyleSpec;
		}

		// Only styleSpec2 is copied; its non-symbol fields are kept and only the symbol fields are
		// filled in from styleSpec1.
		styleSpec2 = (StyleSpec) styleSpec2.copy();

		styleSpec2.size = styleSpec2.size != null ? styleSpec2.size
				: styleSpec1.size;
		styleSpec2.outline = styleSpec2.outline != null ? styleSpec2.outline
				: styleSpec1.outline;
		styleSpec2.fill = styleSpec2.fill != null ? styleSpec2.fill
				: styleSpec1.fill;
		styleSpec2.outlineMethod = styleSpec2.outlineMethod != null ? styleSpec2.outlineMethod
				: styleSpec1.outlineMethod;
		styleSpec2.width = styleSpec2.width != null ? styleSpec2.width
				: styleSpec1.width;
		styleSpec2.height = styleSpec2.height != null ? styleSpec2.height
				: styleSpec1.height;
		styleSpec2.font = styleSpec2.font != null ? styleSpec2.font
				: styleSpec1.font;
		styleSpec2.stroke = styleSpec2.stroke != null ? styleSpec2.stroke
				: styleSpec1.stroke;

		return styleSpec2;
	}	
	
	/**
	 * Gets a Dim that has its size modified by the specified style
	 * @param dim
	 * @param maxDim the maximum for the new dimensions
	 * @param style
	 * @return a new Dim with a size modified by the specified style
	 */
	public static Dim modifySizeByStyle(Dim dim,  Dim maxDim, StyleSpec style) {
		double width = dim.getWidth();
		double height = dim.getHeight();
		
		if (style == null)
			return new Dim(width, height);

		Object newWidthSpec = style.size;
		// size applies to both dimensions unless width or height overrides it separately.
		Object newHeightSpec = style.size; 
		if (style.width != null) newWidthSpec = style.width;
		if (style.height != null) newHeightSpec = style.height;
		
		// Without maxDim, the current dimension serves as both the reference and the limit for
		// relative values.
		Number newWidth = UnitConverter.convertLength(newWidthSpec, width, (maxDim != null) ? maxDim.getWidth() : width);
		if (newWidth != null) width = newWidth.doubleValue();
		
		Number newHeight = UnitConverter.convertLength(newHeightSpec, height, (maxDim != null) ? maxDim.getHeight() : height);
		if (newHeight != null) height = newHeight.doubleValue();
		
		return new Dim(width, height);
	}
	
	public static boolean isCornerRadiusFixed(StyleSpec style) {
		if (style == null) {
			return true;
		} else if (BasicFactory.isString(style.cornerRadius)) {
			// A radius ending in "%" is relative to the shape size and so not fixed; a null style,
			// a numeric radius, or a radius given in other units counts as fixed.
			return !((String) style.cornerRadius).endsWith("%"); //$NON-NLS-1$
		}

		return true;
	}
}
