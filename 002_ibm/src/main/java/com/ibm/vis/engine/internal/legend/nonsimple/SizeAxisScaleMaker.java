/*
 * Builds the scale specification for a size legend drawn as an axis, where a tick's position along
 * the axis stands for the pixel extent an element would get at that data value. The constructor
 * captures the aesthetic's scale and unit, the adjusted input range of the scale's first span, the
 * range covered by the mapping positions, and the data range. makeScaleSpecForNumerical chooses a
 * value range and measures styled element shapes at its two ends with getElementSizeForValue. It
 * stores the larger size as axisLength and the value range as axisRange, then returns either one
 * continuous span or one or two single-tick spans. getAxisLength and getAxisRange give 0 and null
 * until that call has run, and each call recomputes them.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanOutRangeSpec;
import com.ibm.vis.spec.internal.SpanSpec;

@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Sample Vendor\r\n" + 
        "\r\n" + 
        "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
        "\r\n" + 
        "(C) Copyright Sample Vendor 2013,2014\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n" + 
        "\r\n")

class SizeAxisScaleMaker
{
	private final Aesthetic aesthetic;
    private final Scale scale;
    private final Unit unit;
    /**
     * Base field's data range, or scaleRange when there is no base field; it is only used to
     * decide whether a legend can be drawn at all.
     */
    private final Range dataRange;
    /**
     * Adjusted input range of the scale's first span; percentage mapping positions are resolved
     * against it.
     */
    private final Range scaleRange;
    /**
     * Smallest range holding every numeric mapping position, or null when there are none.
     */
    private final Range mappingRange;
    
    /**
     * Minimum space between tick marks in pixels
     */
    private final double minimumTickDistance;
    
    private final boolean modifiesWidth;
    private final boolean modifiesHeight;
    
    /**
     * Default shape size of the element, set in makeScaleSpecForNumerical; getElementSizeForValue
     * reads it, so that method must not be called before the first build.
     */
    private Dim elementSize;
    /**
     * Larger of the two end sizes, forced to at least 1 by a build that returns a spec; every span
     * outRange value is a size divided by it.
     */
    private double axisLength;
    private Range axisRange;
    
    /**
     * @param dataAesthetic the start aesthetic of this axis
     * @param fontSize used to determine how much space is necessary between ticks along the axis
     */
    SizeAxisScaleMaker(Aesthetic dataAesthetic, double fontSize, 
    		boolean modifiesWidth, boolean modifiesHeight)
    {
    	assert dataAesthetic != null;
        this.aesthetic = dataAesthetic;
        // Ticks must be at least 1.25 font sizes apart, so a font size of 12 gives 15 pixels.
        this.minimumTickDistance = 1.25 * fontSize;
        this.modifiesWidth = modifiesWidth;
        this.modifiesHeight = modifiesHeight;
        this.scale = dataAesthetic.scale;
        Field baseField = dataAesthetic.valueProvider.getBaseField();
        unit = dataAesthetic.valueProvider.getUnit();
        
        // Assumes the scale has at least one span.
        scaleRange = scale.spans.get(0).getAdjustedInputRange();
        mappingRange = getMappingRange(dataAesthetic.spec.mapping); 
        
        if (baseField == null)
        {
            // without a field, fall back to the range of the scale
            dataRange = scaleRange;
        }
        else
        {
        	dataRange = baseField.getDataRange();
        }

        elementSize = null;
        axisLength = 0;
        axisRange = null;
    }
    
    double getAxisLength()
    {
    	return axisLength;
    }
    
    Range getAxisRange()
    {
    	return axisRange;
    }
    
    ScaleSpec makeScaleSpecForNumerical()
    {
        // Reset first so that a null return leaves no length or range from an earlier call.
        axisLength = 0;
        axisRange = null;
        
        Range inputRange = scale.spans.get(0).getInputRange();
        
        // Returns null only when there is no usable data range and the spec's first scale span
        // gives neither a min nor a max.
        if ((dataRange == null || dataRange.isEmpty()) && 
        		(aesthetic.spec.scale == null || aesthetic.spec.scale.spans == null || aesthetic.spec.scale.spans.length <= 0 
        				||(aesthetic.spec.scale.spans[0].min == null && aesthetic.spec.scale.spans[0].max == null)))
        {
        	//there is no field range and there is no spec.field.scale.spans[0] min and max
        	//then do not draw a legend or axis
        	return null;
        }
        	
        elementSize = aesthetic.element.calculateDefaultShapeSize(aesthetic.element.spec.style);

        double min, max;
        double minVal, maxVal;
        
        if (mappingRange == null)
        {
        	min = inputRange.getMin();
        	max = inputRange.getMax();
        	minVal = min;
        	maxVal = max;
        }
        else
        {
        	//consider the mapping range
        	if (inputRange.getMin() > mappingRange.getMax())
        	{
        		// Input range lies wholly above every mapping position, so both ends collapse to
        		// the input minimum; for example, input 50..80 with mappings at 0..10 gives min =
        		// max = 50.
        		minVal = inputRange.getMin();
        		maxVal = inputRange.getMin();
        		min = minVal;
        		max = maxVal;
        	}
        	else if (inputRange.getMax() < mappingRange.getMin())
        	{
        		// Input range lies wholly below every mapping position, so both ends collapse to
        		// the input maximum.
        		minVal = inputRange.getMax();
        		maxVal = inputRange.getMax();
        		min = minVal;
        		max = maxVal;
        	}
        	else if (mappingRange.getRange() == 0)
        	{
        		//degenerate case
        		min = inputRange.getMin();
        		max = inputRange.getMax();
        		// All mapping positions coincide: sizes are still measured at the input ends, but
        		// the tick values are the single mapping value, and this case forces the discrete
        		// form below.
        		minVal = mappingRange.getMin();
        		maxVal = mappingRange.getMax();
        	}
        	else
        	{
        		//there is overlap
        		min = Math.max(inputRange.getMin(), mappingRange.getMin());
        		// Ranges overlap, so they are intersected; for example, input 0..100 with mappings
        		// at 20..150 gives 20..100.
        		max = Math.min(inputRange.getMax(), mappingRange.getMax());
        		minVal = min;
        		maxVal = max;	
        	}
        }
    	
        double minElemSize = getElementSizeForValue(min);
        double maxElemSize = getElementSizeForValue(max);
        axisLength = Math.max(minElemSize,maxElemSize);

        // When both ends measure 0, a length of 1 keeps the later divisions by axisLength finite,
        // and setting maxElemSize to 1 places the larger tick at the full length.
        if (axisLength == 0)
        { 
            axisLength = 1;
            maxElemSize = 1;
        }
        
        axisRange = new Range(min,max);

        double largestSize = Math.max(minElemSize, maxElemSize);

        // Ticks are discrete when the end sizes are closer than minimumTickDistance, when the
        // larger size is at most 30 pixels, or when every mapping position is the same. For
        // example, with font size 12, sizes 10 and 40 differ by 30, which is at least 15, and 40
        // exceeds 30, so the scale stays continuous.
        boolean discrete = Math.abs(maxElemSize - minElemSize) < minimumTickDistance 
        	|| largestSize <= 30 //make a rule that 30 is the largest legend size (in pixels)  
        	|| (mappingRange != null && mappingRange.getRange() == 0);
        
        if (discrete)
        {
        	return makeDiscreteScaleSpecForContinuous(minVal, minElemSize, maxVal, maxElemSize);
        }
        else
        {
        	return makeContinuousScaleSpec(minVal, minElemSize, maxVal, maxElemSize);
        }
    }

	/**
	 * Maps the value range onto the fraction of axisLength that each element size fills, so the
	 * small end starts at smallest/axisLength instead of 0.
	 */
	private ScaleSpec makeContinuousScaleSpec(double minVal, double minElemSize,
			double maxVal, double maxElemSize) 
	{
		double smallestElementSize = Math.min(minElemSize, maxElemSize);
		
		SpanSpec span = new SpanSpec();
		span.fit = "exact";
		span.outRange = new SpanOutRangeSpec();
		if (unit != null)
		{
			span.unit = unit.toString();
		}
		
		// When size shrinks as the value grows, the span ends are swapped and the output runs from
		// 0 to 1 minus smallest/axisLength; for example, sizes 40 and 10 give 0..0.75, and reverse
		// is set on the spec.
		final boolean reverseScale = minElemSize > maxElemSize;
        if (reverseScale)
        {
            span.min = maxVal;
            span.max = minVal;
            span.outRange.min = 0;
            // this is the largest valid size inside an 0..1 range
            span.outRange.max = Math.max(0.00001, 1 - smallestElementSize / axisLength); 
        }
        else
        {
            span.min = minVal;
            span.max = maxVal;
            // this is the smallest valid size inside an 0..1 range
            span.outRange.min = Math.min(0.99999, smallestElementSize / axisLength);
            span.outRange.max = 1;
        }
        
        // Only tickDelta and a log method are taken from the spec's first span; its min and max
        // are not copied.
        if (this.aesthetic.spec != null && this.aesthetic.spec.scale != null)
        {
        	if (this.aesthetic.spec.scale.spans != null && this.aesthetic.spec.scale.spans.length > 0)
        	{
        		//use the tick delta and method from the spec scale spans definition
        		SpanSpec specSpan = this.aesthetic.spec.scale.spans[0];
				if (specSpan != null)
        		{
        			//just use the tick delta from the first span
        			span.tickDelta = specSpan.tickDelta;
        			
        			if ("log".equals(specSpan.method))
        			{
        				// keep the log method of the spec
        				span.method = "log";
        			}
        		}
        	}
        }
        
        ScaleSpec scaleSpec = new ScaleSpec();
        scaleSpec.spans = new SpanSpec[] {span};
        scaleSpec.reverse = reverseScale;
        
        return scaleSpec;
    }

	/**
	 * Builds two spans when the end sizes are at least minimumTickDistance apart (possible here
	 * through the 30-pixel or coinciding-mapping rules). Otherwise it builds one span for the
	 * larger end, and when the sizes are equal the max end is used.
	 */
	private ScaleSpec makeDiscreteScaleSpecForContinuous(double min, double minElemSize, 
			double max, double maxElemSize) 
	{
		ScaleSpec ss = new ScaleSpec();
		boolean isRange = Math.abs(maxElemSize - minElemSize) >= minimumTickDistance;
		if (isRange)
		{
			//make two spans - one for each value
			ss.spans = new SpanSpec[] 
			{
				makeSolitaryTickSpan(maxElemSize, max),
				makeSolitaryTickSpan(minElemSize, min)
			};
			
		}
		else if (maxElemSize >= minElemSize)
		{
			// only make one span, large enough to hold the largest value
			ss.spans = new SpanSpec[] { makeSolitaryTickSpan(maxElemSize, max) };
		}
		else
		{
			// only make one span, large enough to hold the largest value
			ss.spans = new SpanSpec[] { makeSolitaryTickSpan(minElemSize, min) };
		}
		return ss;
	}

	/**
	 * Pins one value to a 0.00001-wide output band starting at sizeValue/axisLength, capped at
	 * 0.99999 so the band ends no higher than 1; for example, size 20 on a 40-pixel axis gives
	 * 0.5..0.50001.
	 */
	private SpanSpec makeSolitaryTickSpan(double sizeValue, double originalValue) 
	{
		// With a single value, we know what delta we want to use
		SpanSpec span = new SpanSpec();
		span.tickDelta = 1;
		span.outRange = new SpanOutRangeSpec();
		double bottom = Math.min(0.99999, sizeValue / axisLength);
		span.outRange.min = bottom;
		span.outRange.max = bottom + 0.00001;
		span.min = originalValue;
		span.max = originalValue;
		if (unit != null)
		{
			span.unit = unit.toString();
		}
		return span;
	}
	
    /**
     * Normalizes the value with the scale and styles a rectangle of the default element size, or a
     * square of its smaller side when both modify flags are equal. It then applies the aesthetic
     * at that value and returns the bounds' width if modifiesWidth is set, otherwise their height.
     */
    double getElementSizeForValue(double value) 
    {
    	Double dNormalized = scale.toZeroOneClamped(value, unit);
    	double normalized;
    	// A null normalization is treated as the top of the range.
    	if (dNormalized == null) 
    	{
    		// it's not clear if this can occur
    		normalized = 1;
    	}
    	else 
    	{
    		normalized = dNormalized;
    	}
    	
    	Shape geom;
    	if (modifiesWidth != modifiesHeight)
    	{
    		geom = ShapeFactory2.CreateRect(0,0,elementSize.getWidth(),elementSize.getHeight());
    	} else
    	{
        	double maxSize = Math.min(elementSize.getWidth(),elementSize.getHeight());
        	geom = ShapeFactory2.CreateRect(0,0,maxSize, maxSize);
    	}
    	
    	// we don't want the size information to be returned as null
    	aesthetic.element.styleShape(geom);
		Shape styledGeom = aesthetic.applyValue(geom, normalized, value, false);
		Rect bounds = styledGeom.getBounds();
		
		if (modifiesWidth)
		{
			return bounds.getWidth();
		} else 
		{
			return bounds.getHeight();
		}
    }
    
    /**
     * Skips positions that come back NaN; returns null for a missing or empty array, or when no
     * position gives a number.
     */
    private Range getMappingRange(MappingSpec[] mapping)
    {
        if ((mapping == null) || (mapping.length == 0))
        {
            return null;
        }

        Range result = Range.EMPTY;

        for (int i = 0; i < mapping.length; i++)
        {
            double mapAt = getMappingAt(mapping[i]);
            if (!Double.isNaN(mapAt))
            {
                result = result.unionValue(mapAt);
            }
        }

        if (result.isEmpty())
        {
            return null;
        }
        else
        {
        	return result;
        }
    }
    
    /**
     * Numbers pass through, and strings ending in % are read as a fraction of scaleRange, giving
     * NaN when that range is empty. Other strings are parsed as plain numbers, which throws
     * NumberFormatException for non-numeric text.
     */
    private double getMappingAt(MappingSpec mappingSpec)
    {
        Object at = mappingSpec.at;
        
        if (BasicFactory.isNumber(at))
        {
            return (((Number)at).doubleValue());
        }
        
        if (BasicFactory.isString(at))
        {
            String str = (String)at;
            if (str.endsWith("%"))
            {
                if (scaleRange == null || scaleRange.isEmpty())
                {
                	return Double.NaN;
                }
                
                String atNumStr = str.substring(0, str.length()-1);
                double atPercent = Double.parseDouble(atNumStr)/100;
                return scaleRange.fromZeroOne(atPercent);
            }
            
            return Double.parseDouble(str);
        }
        
        // Values that are neither a number nor a string fall back to the scale range's minimum.
        return scaleRange.getMin();
    }
}
