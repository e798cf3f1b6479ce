package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.MappingSpec;

/**
 * An interface class for the objects that manage the creation of typed values
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public abstract class AestheticValueProducer {

    private Dim grammarSize;

    /**
     * Create a color, number, etc, from the base, possibly untyped representation.
     * 
     * @param value
     *            The base value
     * @return
     *         The resulting object
     */
    public abstract Object make(Object value);

    /**
     * @param spec
     *            may specify a color, pattern, or size to use
     * @return the spec of the expected aesthetic. That is the color, pattern, or size spec entry as appropriate to this
     *         aesthetic.
     */
    public abstract Object getMappingValueSpec(MappingSpec spec);

    /**
     * Create an interpolation of two typed values
     * 
     * @param value1
     *            Starting value
     * @param value2
     *            Ending value
     * @param fraction
     *            Fraction between
     * @return result of interpolation. Can return null on error
     */
    protected abstract Object interpolate(Object value1, Object value2, double fraction);

    /**
     * Abstract method used when iterating over the collection of palette objects for creating a variant of the aesthetic
     * which is unique within the sibling set tacitly defined by the aesthetic (see {@code AestheticSpec}.)
     */
    public abstract Object getAestheticFromPalette(int n, int numSiblings, AestheticPalette palette);

    /**
     * This is called to create some canonical default value for each category. Note this method is only called if no
     * palette or mapping is specified. This should result in a canonical set of values used across grammars.
     * 
     * @param n
     *            is the 0 based number of the category among the set of categories.
     * @param count
     *            is the number of categories in all
     * @param fraction
     *            is a fraction between categories
     * @return the fully made final aesthetic value object
     */
    public abstract Object getDefaultForCategory(int n, int count, double fraction);

    /**
     * Modifies a shape
     * 
     * @param shape
     *            to alter
     * @param typedValue
     *            value to apply
     * @return the modified shape
     */
    public abstract Shape modify(Shape shape, Object typedValue, String acting);

    protected AestheticValueProducer() {

    }

    /**
     * @return the grammar size or null if not set
     */
    public Dim getGrammarSize() {
        return grammarSize;
    }

    /**
     * @param grammarSize
     *            the size to set
     */
    public void setGrammarSize(Dim grammarSize) {
        this.grammarSize = grammarSize;
    }

    /**
     * This is called to create some deterministic (but otherwise unspecified) default responses. Note this method is
     * only called if no palette or mapping is specified. This should result in a canonical set of colors used across
     * grammars.
     * 
     * @param where
     *            normalized 0 to 1 position of the value on the scope. E.g. a range which goes from 200 to 400 and an
     *            input value of 300 has a canonical position of 0.5.
     * @param scale
     *            is the full scale range if numeric or null
     * @return the fully made final aesthetic value object
     */
    public Object getDefaultForNumeric(double where, Number scale) {
        // Both ends null makes the subclass use its own default ramp, such as the temperature map
        // for colors.
        return interpolate(null, null, where);
    }

    /**
     * @param index
     *            an index among siblings, starts at zero
     * @param count
     *            number of siblings, starts at one
     * @param palette
     *            is the palette to use, or null
     * @return the palette based aesthetic value or null if not applicable
     */
    public Object makeUsingPalette(int index, int count, AestheticPalette palette, ValueProvider valueProvider) {
        // Palettes only apply to categorical providers; numeric ones get null and fall back to
        // other paths.
        if ((valueProvider.isCategorical()) && (palette != null)) {
            return getAestheticFromPalette(index, count, palette);
        }

        return null;
    }

    /**
     * @param indexOfCategory
     *            Is the integer associated with the value that is passed in. The input to this is dependent upon the
     *            field being mapped (e.g. a color mapped over a state field will pass in values 0: Illinois, 1:
     *            Missouri, etc.). Note that the value is already a zero based integer.
     * @param mapping
     *            a valid AestheticMapping
     * @return the output value for a category index value
     * @see AestheticMapping#makeMapping(AestheticValueProducer, AestheticSpec, Scale, ValueProvider)
     */
    public Object applyCategoricalMapping(int indexOfCategory, AestheticMapping mapping) {
        if (null != mapping) {
            return mapping.getCategoryValue(indexOfCategory);
        }

        return null;
    }

    /**
     * @param normalizedRangePosition
     *            typically a position between zero or one e.g. a range which goes from 200 to 400 and an input value of
     *            300 has a canonical position of 0.5.
     * @param mapping
     *            a valid AestheticMapping
     * @return an output value for a category index value
     * 
     */
    public Object applyNumericMapping(Shape shape, double normalizedRangePosition, AestheticMapping mapping, String acting) {
        // Tolerance so that a position equal to a stop, within rounding, counts as hitting that
        // stop exactly.
        double eps = 0.00000001;
        if ((mapping == null) || (mapping.size() == 0)) {
            return null;
        }

        // Positions below the first stop keep startIndex 0; positions above the last stop keep
        // endIndex at the last stop.
        int startIndex = 0;
        int endIndex = mapping.size() - 1;

        // Find the index corresponding to the stops from the aesthetic mapping and
        // interpolate the aesthetic value corresponding to its position
        for (int i = 0; i < mapping.size(); i++) {
            // still make sure the value for index <= 0 is chosen (startIndex should be 0)
            // the eps is used because of precision errors
            if ((mapping.getStop(i) < normalizedRangePosition) || (Math.abs(normalizedRangePosition - mapping.getStop(i)) < eps)) {
                startIndex = i;
            }
            // note that index tracks upwards
            if ((mapping.getStop(i) > normalizedRangePosition) || (Math.abs(mapping.getStop(i) - normalizedRangePosition) < eps)) {
                // Stops are ascending, so the first stop at or above the position is the upper
                // bound. For stops 0, 0.5, 1 and position 0.7, the indexes are 1 and 2.
                endIndex = i;
                break;
            }
        }

        // use interpolation here
        Object startValue = mapping.getValue(startIndex);
        Object endValue = mapping.getValue(endIndex);

        return calculateNumericMapping(shape, normalizedRangePosition, mapping, startIndex, endIndex, startValue, endValue, acting);
    }

    /**
     * Interpolate between the values of two stops in a physical mapping
     */
    protected Object calculateNumericMapping(Shape shape, double normalizedRangePosition, AestheticMapping mapping, int startIndex,
            int endIndex, Object startValue, Object endValue, String acting) {
        Object convertedStartValue = startValue;
        Object convertedEndValue = endValue;

        if (BasicFactory.isString(convertedStartValue)) {
            // String values such as lengths are converted with the producer's default for fraction
            // 1.0 as both the reference and the default; this assumes interpolate returns a
            // Number.
            Number defaultValue = (Number) interpolate(null, null, 1.0); // the default value to use for undefined
            convertedStartValue = UnitConverter.convertLength(convertedStartValue, defaultValue.doubleValue(),
                    defaultValue.doubleValue());
        }
        if (BasicFactory.isString(convertedEndValue)) {
            Number defaultValue = (Number) interpolate(null, null, 1.0);
            convertedEndValue = UnitConverter.convertLength(convertedEndValue, defaultValue.doubleValue(), defaultValue.doubleValue());
        }

        // Case for exact stop values
        if (startIndex == endIndex) {
            // When the position matches a stop or lies outside all stops, that stop's value is
            // returned without interpolation.
            return convertedStartValue;
        }

        // Two stops with equal positions would divide by zero, but duplicate stops are merged in
        // AestheticMapping. Example: stops 0.5 and 1, position 0.7, fraction 0.4.
        double fraction = (normalizedRangePosition - mapping.getStop(startIndex)) / //
                (mapping.getStop(endIndex) - mapping.getStop(startIndex));
        // interpolate here to find the aesthetic value and return it
        return interpolate(convertedStartValue, convertedEndValue, fraction);
    }

}
