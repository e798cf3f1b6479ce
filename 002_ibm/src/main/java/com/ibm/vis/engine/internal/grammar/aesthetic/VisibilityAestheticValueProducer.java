/*
 * Drives a shape's visibility from boolean aesthetic values. make keeps only Boolean values and
 * turns anything else into null, and modify ignores null. Default categories show only the first
 * category. Palette entries are looked up by category index, and mapping values come from the
 * mapping's 'visible' field.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.MappingSpec;

/**
 * Updating visibility of shape
 * 
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Example Corp.\r\n" + "\r\n"
        + "Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Example Corp. 2012,2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n"
        + "\r\n")
public class VisibilityAestheticValueProducer extends AestheticValueProducer {

    @Override
    protected Object interpolate(Object from, Object to, double v) {
        if (from == null || to == null) {

            // true is the default value from interpolation
            return true;
        }

        if (from == to) {
            return from;
        }

        // Booleans are not blended, so with both endpoints present the start value is returned.
        return from;
    }

    @Override
    public Shape modify(Shape shape, Object value, String type) {
        // support single value only
        if (value == null) {
            return shape;
        }

        // 'type' is not supported
        if (type != null) {
            // A non-null 'modifies' type is rejected rather than ignored.
            throw new SpecException("'modifies' type attribute is not supported for visibility aesthetic", ErrorCode.SPEC_INVALID_PARAMETERS,
                    null);
        }

        // Non-Boolean values leave visibility as it is.
        if (BasicFactory.isBoolean(value)) {
            boolean visible = ((Boolean)value).booleanValue();
            shape.setVisible(visible);
        }

        return shape;
    }

    @Override
    public Object getAestheticFromPalette(int categoryIndex, int categoriesCount, AestheticPalette palette) {
        return palette.getPaletteItem(categoryIndex);
    }

    @Override
    public Object getDefaultForCategory(int categoryIndex, int categoriesCount, double v) {
        // For example, categories 0, 1 and 2 get true, false and false, so only the first category
        // is visible.
        if (categoryIndex == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getMappingValueSpec(MappingSpec mappingSpec) {
        // A null mapping spec yields null; a mapping without a 'visible' value is rejected with
        // SPEC_MISSING_PARAMETER.
        if (mappingSpec != null && mappingSpec.visible == null) {
            throw new SpecException("Visibility aesthetic should use 'visible' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
        }

        return mappingSpec == null ? null : mappingSpec.visible;
    }

    @Override
    public Object make(Object value) {
        // Only Boolean values pass through unchanged.
        if (value != null) {
            boolean isBoolean = BasicFactory.isBoolean(value);
            if (isBoolean) {
                return value;
            }
        }
        // return null in case of wrong input to rely on default value
        return null;
    }

}
