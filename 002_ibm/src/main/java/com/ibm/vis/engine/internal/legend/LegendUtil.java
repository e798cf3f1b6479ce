package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanSpec;
import com.ibm.vis.spec.StyleSpec;

/**
 * Rendering utility class used for common code between legend classes 
 */
@Copyright("\r\n\r\n"+ 
		"Licensed Materials - Property of IBM\r\n\r\n"+ 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"+
		"(C) Copyright IBM Corp. 2013\r\n\r\n"+ 
		"US Government Users Restricted Rights - Use, duplication or\r\n"+ 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LegendUtil { 
	
	/**
	 * Constructs the axis spec for stripLegend and ColorGradientStripLegend.
	 */
	static AxisSpec buildVisibleLegendAxisSpec (LegendSpec legendSpec, boolean vertical, boolean reverse) {
		AxisSpec axisSpec = new AxisSpec();
	
		// Returns true when exactly one of vertical and reverse is set.
		axisSpec.opposite = isReverseAxis(vertical, reverse);	
	
		// Populate axisSpec from the LegendSpec.
		if (legendSpec.markStyle != null) {
			axisSpec.markStyle = legendSpec.markStyle;
		}
		
		if (legendSpec.lineStyle != null) {
			axisSpec.lineStyle = legendSpec.lineStyle;
		}
		
		// Prefer the labelStyle, fall back to the tickStyle
		if (legendSpec.labelStyle != null) {
			axisSpec.tickStyle = legendSpec.labelStyle;
		} else if (legendSpec.tickStyle != null) {
			axisSpec.tickStyle = legendSpec.tickStyle;
		}
		
		return axisSpec;
	}
	
	/**
	 * Constructs a fake axis spec for determining spacing information about the respective StripLegends
	 */
	static DimensionSpec buildSpacingLegendAxisSpec (boolean vertical, boolean reverse) {
		DimensionSpec axisSpec = new DimensionSpec();
		axisSpec.scale = new ScaleSpec();
		axisSpec.scale.reverse = isReverseAxis(vertical, reverse);
		return axisSpec;
	}
	
	/**
	 * Determines if axis is reversed, i.e. exactly one of vertical and reverse is set
	 * 
	 * @param vertical - determines if axis is orientated vertically to the strip
	 * @param reverse  - determines if axis is reversed with respect to strip 
	 * @return bool to indicate if axis is oppositely oriented
	 */
	private static boolean isReverseAxis(boolean vertical, boolean reverse) {
		// This is an exclusive or of the two flags.
		return (reverse && ! vertical) || (! reverse && vertical);
	}
	
	/**
	 * We collect the labelStyle and tickStyle from legendSpec
	 */
	static StyleSpec getLabelStyle(LegendSpec legendSpec) {
		StyleSpec labelStyle = null;
		if (legendSpec.labelStyle != null) {
			labelStyle = legendSpec.labelStyle;
		} else if (legendSpec.tickStyle != null) {
			labelStyle = legendSpec.tickStyle;
		}
		if (labelStyle == null) {
			labelStyle = new StyleSpec();
		} else if (SpecUtil.isEmpty(labelStyle)) {
			labelStyle = null;
		}
		return labelStyle;
	}
	
	/**
	 * Computes the space needed next to the strip for the tick marks,
	 * padding, spacing and labels.
	 * 
	 * @return total size of marks, padding, spacing and labels
	 */
	static double getMarkSize(double lineLength, LegendSpec legendSpec, boolean vertical, 
			Dim textBounds, double spacing, Vis vis, String exampleText, int count) {
		
		double labelSize = 0;
		double markSize = 0;
		double padding = 0;
		
		double maxMarkSize = vertical ? textBounds.height : textBounds.width;
		
		// labelStyle is reconciled with tickStyle (old spec)				
		StyleSpec labelStyle = getLabelStyle(legendSpec); 
		Insets labelInsets = Insets.NONE;
		if (labelStyle != null && labelStyle.padding != null) {
			// textBounds serves as the reference size for both axes of the padding conversion.
			labelInsets = Insets.makeForStylePadding(labelStyle.padding, textBounds, textBounds);
		}
		
		// LAYOUT THE LABELS
		Dim labelBounds = getTickLabelBounds(labelStyle, vis, exampleText, labelInsets.getHorizontal());		
		
		// get padding
		if (labelStyle != null && labelStyle.padding != null) {
			padding = 0;
		} else {
			// Without explicit label padding, padding is a sixth of the label height, e.g. 2 for a
			// 12 high label.
			padding = labelBounds.height / 6;
		}
		
		// get mark size  (Note markStyle replaces markSize)
		if (legendSpec.markStyle != null && SpecUtil.isEmpty(legendSpec.markStyle)) {
			markSize = 0;
		} else {
			if (legendSpec.markStyle != null && legendSpec.markStyle.size != null) {
				markSize = UnitConverter.convertLength(legendSpec.markStyle.size, labelBounds.height / 3, maxMarkSize);
			} else {
				markSize = labelBounds.height / 3;
			}
		}
		
		if (vertical) {
			// Label to the left of ladder mark
			labelSize = labelBounds.width + labelInsets.getHorizontal();
		} else {			
			// Label below ladder mark
			double maxNumOfLabel = lineLength / count;
			if (count <= 0 || maxNumOfLabel >= (labelBounds.width + labelInsets.getHorizontal())) {
				labelSize = labelBounds.height + labelInsets.getVertical();
			} else if (count > 2 && 2*maxNumOfLabel >= (labelBounds.width + labelInsets.getHorizontal())) {
				labelSize = 2*labelBounds.height + labelInsets.getVertical();
			} else {
				// Assuming that labels will be rotated and not displayed
				if(labelBounds.height*count >= lineLength) {
					labelSize = 0;
				} else {
					labelSize = labelBounds.width + labelInsets.getHorizontal();
				}
			}
		}
		
		return markSize + padding + spacing + labelSize;
	}
	
	/**
	 * Gets the formatted string value for an aesthetic
	 */
	static String getFormattedTextForTickLabel(Aesthetic legendAxis, Number value) {
		Field field = legendAxis.valueProvider.getBaseField();		
		return field.getFormattedStringValue(value, -1);
	}
	
	protected static double convertToGivenPrecision(Number numValue, int precision) {

		double value = numValue.doubleValue();
		// Keeps only the whole part of the value and adds 10^-precision. For 3.7 with precision 2
		// this gives 3.01, and for -3.7 it gives -3.01.
		double extraDigitAppender =  Math.floor(Math.abs(value));
		
		double power = 1 / Math.pow(10, precision);
		double tempSign = 1.0;
		if(value < 0) {
			tempSign = -1.0;
		}
		return tempSign * (extraDigitAppender + power);
	}

	/**
	 * Obtain the text bounding box, with given text
	 * 
	 * If text string contains multiple lines, then space between lines is not included.
	 * 
	 * @param textStyle	Text bounding box with this textStyle applied
	 */
	static Dim getTickLabelBounds(StyleSpec textStyle, Vis vis, String exampleText, double padding) {

		double boundsWidth = 0;
		double boundsHeight = 0;
		Object label = null;
		
		FontSpec labelFontSpec = null;
		if (textStyle != null)
			labelFontSpec = textStyle.font;
		Font labelFont = Font.makeFont (labelFontSpec, vis.getVisContext());
		
		// Only the width of exampleText is measured; multi-line text is not split, and the height
		// is the height of one line of the font.
		double width = labelFont.getMetric().getWidth(exampleText, labelFont.getSize(), labelFont.getBold());
		width += padding;
		double height = labelFont.getHeight();
		Dim labelBounds = new Dim(width, height);
		
		return labelBounds;
	}
	
	/**
	 * Builds a scene object holding the overall 'min' and 'max' of the scale's spans
	 */
	static JSONObject createMinMaxSceneObject(ScaleSpec scale) {
		if (scale != null && scale.spans != null && scale.spans.length >= 1) {
			double minLowerBound = Double.POSITIVE_INFINITY, maxUpperBound = Double.NEGATIVE_INFINITY;
			for(SpanSpec span : scale.spans) {
				// Spans missing a min or a max are skipped, so either key may be left out of the
				// result, and the result may be an empty object.
				minLowerBound = (span.min == null) ? minLowerBound : Math.min(minLowerBound, span.min.doubleValue());
				maxUpperBound = (span.max == null) ? maxUpperBound : Math.max(maxUpperBound, span.max.doubleValue());
			}
			JSONObject domainObject = BasicFactory.createJSONObject();
			if (minLowerBound != Double.POSITIVE_INFINITY) {
				BasicFactory.put(domainObject, "min", minLowerBound);
			}
			if (maxUpperBound != Double.NEGATIVE_INFINITY) {
				BasicFactory.put(domainObject, "max", maxUpperBound);
			}
			return domainObject;
		}
		return null;
	}
	
	/**
	 * Rewrites the ids of legend axis scene items and sets their field and
	 * value, rounding values to 3 decimals or less
	 * @param sceneObject
	 */
	static void processAxisItems(JSONObject sceneObject, Row[] rows, Field field, DimensionSpec axisSpec, int legendIndex){
		Object obj = BasicFactory.getItem(sceneObject, "id");
		String idStr = (String) obj;
		// An id is changed only if it contains both 'G' and 'A'; the letters 'L', 'M' and 'T' are
		// then checked in that order, so the first one found picks the branch.
		if(idStr != null && idStr.indexOf('G') > -1 && idStr.indexOf('A') > -1 ) {
			if(idStr.indexOf('L') > -1) {			
				BasicFactory.put(sceneObject, "id", "L" + legendIndex + "LC0LE0SW0");
				BasicFactory.put(sceneObject, "field", field.id);
				BasicFactory.put(sceneObject, "value", LegendUtil.createMinMaxSceneObject(axisSpec.scale));
			} else if(idStr.indexOf('M') > -1){							
				// Everything after the first 'M' is parsed as a number and shifted by one, making
				// the item indexes one-based.
				double axisIndex = BasicFactory.parseDouble((idStr.substring(idStr.indexOf('M')+1)));
				BasicFactory.put(sceneObject, "id", "L" + legendIndex + "LC0LE" + MathUtil.r3(++axisIndex) + "SW0");
				BasicFactory.put(sceneObject, "field", field.id);
				JSONArray rowIndexes = (JSONArray)BasicFactory.getItem(sceneObject, "rows");
				if(rowIndexes != null) {
					// Only the first row index is used to take the item's value from the field
					// column.
					int index = (Integer)BasicFactory.getArrayItem(rowIndexes, 0);
					BasicFactory.put(sceneObject, "value", MathUtil.r3(rows[index].data[field.getIndex()].doubleValue()));
				}
			} else if(idStr.indexOf('T') > -1){				
				double axisIndex = BasicFactory.parseDouble((idStr.substring(idStr.indexOf('T')+1)));
				BasicFactory.put(sceneObject, "id", "L" + legendIndex + "LC0LE" + MathUtil.r3(++axisIndex) + "T0");
				BasicFactory.put(sceneObject, "field", field.id);
				JSONArray rowIndexes = (JSONArray)BasicFactory.getItem(sceneObject, "rows");
				if(rowIndexes != null) {
					int index = (Integer)BasicFactory.getArrayItem(rowIndexes, 0);
					BasicFactory.put(sceneObject, "value", MathUtil.r3(rows[index].data[field.getIndex()].doubleValue()));
				}										
			}
			
			// removing unwanted items from ecf
			BasicFactory.remove(sceneObject, "elementType");
			BasicFactory.remove(sceneObject, "key");
			BasicFactory.remove(sceneObject, "rows");
			BasicFactory.remove(sceneObject, "DATA");
			BasicFactory.remove(sceneObject, "DIM");
		}			
	}
	
}
