/*
 * Turns aesthetic values into accessibility properties on shapes. The constructor uses the key to
 * decide whether the property holds a string or a boolean, and it keeps the provider's categories.
 * getMappingValueSpec picks 'text'/'value' or 'state' from a mapping to match that kind.
 * interpolate and calculateNumericMapping blend numeric stops linearly. modify converts the final
 * value with getStringValue or getBooleanValue and writes it into the shape's accessibility info,
 * and does nothing when the context has accessibility generation turned off.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.spec.internal.MappingSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@SuppressWarnings("nls")
public class AccessibilityAestheticValueProducer extends AestheticValueProducer {
    private final VisContext visContext;
    private final String key;
    private final boolean isStringProperty;

    private final ValueProvider provider;
    private final String[] categories;

    public AccessibilityAestheticValueProducer(VisContext visContext, String key, ValueProvider provider) {

        this.visContext = visContext;
        this.key = key;
        // Fixed once here; it decides both which mapping field getMappingValueSpec reads and which
        // conversion modify applies.
        this.isStringProperty = AccessibleInfo.isStringProperty(key);
        assert isStringProperty || AccessibleInfo.isBooleanProperty(key);
        this.provider = provider;
        if (provider == null) {
            this.categories = null;
        } else {
            // Kept so that getStringValue can turn a numeric category index back into its category
            // label.
            this.categories = provider.getCategories();
        }
    }

    @Override
    protected Object interpolate(Object startValue, Object endValue, double t) {
        // Two numbers are blended linearly: start 10, end 20, t 0.25 gives 0.75*10 + 0.25*20 =
        // 12.5. Any other pair switches abruptly, giving the start value until t reaches 1.
        if (BasicFactory.isNumber(startValue) && BasicFactory.isNumber(endValue)) {
            Number startNum = (Number) startValue;
            Number endNum = (Number) endValue;
            return ((1 - t) * startNum.doubleValue() + t * endNum.doubleValue());
        } else
            return (t >= 1.0 ? endValue : startValue);
    }

    /**
     * returns the value spec for the mapping.
     * 
     * @param spec
     * @return value spec for the mapping
     */
    @Override
    public Object getMappingValueSpec(MappingSpec spec) {
        // A mapping that sets none of text, value or state is rejected with
        // SPEC_MISSING_PARAMETER.
        if (spec != null && spec.text == null && spec.value == null && spec.state == null)
            throw new SpecException("Accessibility aesthetic should use either 'text', 'value' or 'state' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER,
                    null);
        // String properties prefer 'text' over 'value'; boolean properties use 'state'.
        if (isStringProperty) {
            // When both are set, 'text' wins; 'value' is only the fallback and may itself be null.
            if (spec.text != null)
                return spec.text;
            return spec.value;
        } else {
            return spec.state;
        }
    }

    @Override
    public Object make(Object specValue) {
        // Spec values are used unchanged as aesthetic values; conversion to the property type
        // happens later in modify.
        return specValue;
    }

    @Override
    public Object getAestheticFromPalette(int field, int index, AestheticPalette palette) {
        // The field argument is ignored; the palette item is chosen by index alone.
        return palette.getPaletteItem(index);
    }

    @Override
    public Object getDefaultForCategory(int field, int index, double t) {
        // The default is the raw category index, which getStringValue maps to a category label and
        // getBooleanValue tests against zero.
        return index;
    }

    @Override
    public Object getDefaultForNumeric(double t, Number nvalue) {
        // The numeric default is the data value itself, not the normalized position t.
        return nvalue;
    }

    @Override
    protected Object calculateNumericMapping(Shape shape, double t, AestheticMapping mapping, int startIndex, int endIndex, Object startValue, Object endValue,
            String modifiesType) {
        // Equal stop indices leave no span to interpolate over, so the start value is used as is.
        if (startIndex == endIndex)
            return startValue;
        // Rescales t into the segment between the two stops: stops 0.2 and 0.6 with t 0.5 give f =
        // 0.3 / 0.4 = 0.75.
        double f = (t - mapping.getStop(startIndex)) / (mapping.getStop(endIndex) - mapping.getStop(startIndex));
        return interpolate(startValue, endValue, f);
    }

    // modify the shape with the aesthetic value.
    @Override
    public Shape modify(Shape shape, Object aestheticValue, String modifiesType) {
        // With generation off, the shape is returned untouched and no property is set.
        if (!visContext.getGenerateAccessibility())
            return shape;
        if (isStringProperty) {
            String stringValue = getStringValue(aestheticValue);
            shape.getA11yInfo().setStringProperty(key, stringValue);
        } else {
            Boolean booleanValue = getBooleanValue(aestheticValue);
            shape.getA11yInfo().setBooleanProperty(key, booleanValue);
        }
        return shape;
    }

    private String getStringValue(Object aestheticValue) {
        if (aestheticValue == null) {
            return null;
        }

        if (BasicFactory.isString(aestheticValue)) {
            return (String) aestheticValue;

        } else if (BasicFactory.isBoolean(aestheticValue)) {
            return aestheticValue.toString();
        } else if (BasicFactory.isNumber(aestheticValue)) {
            Number num = (Number) aestheticValue;
            // The index is truncated and clamped to the category range: with 3 categories, 1.7
            // gives 1, 5 gives 2 and -1 gives 0.
            if (categories != null) {
                int index = num.intValue();
                if (index < 0)
                    index = 0;
                if (index >= categories.length)
                    index = categories.length - 1;
                return categories[index];
            }
            // Without categories, the base field's formatting is preferred over plain
            // Number.toString.
            if (provider != null && provider.getBaseField() != null)
                return provider.getBaseField().getFormattedStringValue(num.doubleValue(), -1, null);
            return num.toString();
        } else {
            // Any type other than string, boolean or number is rejected with
            // ENGINE_ILLEGAL_ARGUMENT.
            throw new EngineException("Bad data type passed to AccessibilityAestheticValueProvider#getStringValue", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
    }

    private Boolean getBooleanValue(Object aestheticValue) {
        if (aestheticValue == null) {
            return null;
        }

        if (BasicFactory.isString(aestheticValue)) {
            // With this conversion, even an empty string maps to true.
            return true; // any string counts as true
        } else if (BasicFactory.isBoolean(aestheticValue)) {
            return (Boolean) aestheticValue;
        } else if (BasicFactory.isNumber(aestheticValue)) {
            Number num = (Number) aestheticValue;
            // Zero gives false; any other number, NaN included, gives true.
            return (num.doubleValue() != 0);
        } else {
            throw new EngineException("Bad data type passed to AccessibilityAestheticValueProvider#getBooleanValue", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
    }
}
