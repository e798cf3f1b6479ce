/*
 * Turns position, component and aesthetic spec entries into ValueProvider objects. Each public
 * make method checks that exactly one value source is set, throwing a SpecException otherwise,
 * then delegates: makeFromField resolves a reference through VisInterface.getByID, makeFromValue
 * sends literals to number or string handling, and makeFromDerivedValue wraps either one around a
 * DerivedValueProducer target. Building a field provider also sets or clears the local formatter
 * on the resolved Field.
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ComponentSpec;
import com.ibm.vis.spec.internal.ElementRefSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.PositionSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n") public class ValueProviderFactory {

  /**
   * for a null provider
   */
  public static final ValueProvider DEFAULT = new DefaultValueProvider(null, false, Unit.CATEGORICAL);


  /**
   * The span is passed to every provider as a boxed Integer, or null when absent. Counting the set
   * sources means a spec with both field and value, a count of 2, is rejected, as is one with
   * none.
   */
  public static ValueProvider makePositionProvider(PositionSpec spec, VisInterface vi) {
    Integer span = (spec.span != null) ? Integer.valueOf(spec.span.intValue()) : null;
    int types = 0;
    if (spec.derivedValue != null) types++;
    if (spec.field != null) types++;
    if (spec.value != null) types++;
    if (types != 1) {
      throw new SpecException("Positions must specify exactly one of 'field', 'value', or 'derivedValue'",
          ErrorCode.SPEC_INVALID_PARAMETERS, null);
    }
    if (spec.derivedValue != null) {
      return makeFromDerivedValue(vi, spec.derivedValue.target, spec.derivedValue.functionName, spec.derivedValue.variable, span);
    }
    else if (spec.field != null) {
      return makeFromField(vi, spec.field, Field.LocalFormatterType.POSITION, false, span);
    }
    else { // spec.value != null
      // Only a literal position honours includeInRange; field and derived positions always pass
      // false for forceDiscreteRange.
      boolean forceDiscreteRange = spec.includeInRange;
      return makeFromValue(spec.value, forceDiscreteRange, null, span);
    }
  }

  public static ValueProvider makeComponentProvider(ComponentSpec spec, VisInterface vi) {
    int types = 0;
    if (spec.field != null) types++;
    if (spec.value != null) types++;
    
    if (types != 1) {
      throw new SpecException("Components must specify exactly one of 'field' or 'value'", 
          ErrorCode.SPEC_INVALID_PARAMETERS, null);
    }
    if (spec.field != null) {
      return makeFromField(vi, spec.field, Field.LocalFormatterType.COMPONENT, false, null);
    }
    else { // spec.value != null
      return makeFromNumber(spec.value, false, Unit.CATEGORICAL, null);
    }
  }
  
  /**
   * Like the component case except for the formatter slot and a null rather than categorical unit
   * on literal numbers.
   */
  public static ValueProvider makeAestheticProvider(AestheticSpec spec, VisInterface vi) {
    // Same as Component, so just copy that
    int types = 0;
    if (spec.field != null) types++;
    if (spec.value != null) types++;
    
    if (types != 1) {
      throw new SpecException("Aesthetics must specify exactly one of 'field' or 'value'", 
          ErrorCode.SPEC_INVALID_PARAMETERS, null);
    }
    if (spec.field != null) {
      return makeFromField(vi, spec.field, Field.LocalFormatterType.AESTHETICS, false, null);
    }
    else { // spec.value != null
      return makeFromNumber(spec.value, false, null, null);
    }    
  }
  
  // static helper methods to build up the different types of Value Providers as needed.
  //   we create a common interface here because clients of the Value Provider really don't
  //   care how values are provided, only who is providing them.



  static ValueProvider makeFromDerivedValue(VisInterface vi, ElementRefSpec elementRef,
      String functionName, Object variable, Integer span) {

    assert elementRef != null;
    assert functionName != null;
    assert variable != null;

    // Unlike makeFromField, an unknown or wrong-typed target is not an error here: anything that
    // is not a DerivedValueProducer yields DEFAULT.
    IdentifiableItem target = vi.getByID(elementRef.$ref);

    if (!(target instanceof DerivedValueProducer)) {
      return DEFAULT;
    }

    ValueProvider vp = null;

    // The variable is either a field reference, resolved with the position formatter slot, or a
    // literal handled like any position value; the resulting provider becomes the input of the
    // derived function.
    if (variable instanceof FieldValueRefSpec) {
      vp = makeFromField(vi, (FieldValueRefSpec)variable, Field.LocalFormatterType.POSITION, false, span);
    }
    else {
      vp = makeFromValue(variable, false, null, span);
    }

    return new DerivedValueProvider(span, (DerivedValueProducer) target, functionName, vp);
  }

  static ValueProvider makeFromField(VisInterface vi, FieldValueRefSpec fieldRef,
      Field.LocalFormatterType formatterType, boolean forceDiscreteRange, Integer span) {

    assert fieldRef != null;

    // Only a Field is accepted; a missing ID or an item of another type falls through to the
    // SpecException below.
    IdentifiableItem item = vi.getByID(fieldRef.$ref);
    if (item instanceof Field) {

      // the local formatter is applied here, at the last possible moment
      if (fieldRef.format != null) {
        Field f = (Field) item;
        RAVEFormatter localFormatter = RAVEFormatter.makeFromSpec(fieldRef.format, vi.getVisContext().getLocale());
        // The formatter is built with the context locale and stored on the Field object itself, so
        // it stays in place until a later call for the same field replaces or clears it.
        f.setLocalFormatter(localFormatter, formatterType);
        return new FieldValueProvider(span, f, forceDiscreteRange);
      }
      else {
        // null way to clear out formatter, this is not a gratuitous method call ;)
        ((Field)item).setLocalFormatter(null, null);
        return new FieldValueProvider(span, (Field) item, forceDiscreteRange);
      }
    }

    throw new SpecException("The reference is not defined in the spec: " + fieldRef.$ref, 
        ErrorCode.SPEC_UNDEFINED_REFERENCE, null);
  }

  /**
   * Numbers keep forceDiscreteRange, strings always get false, and anything else yields DEFAULT.
   */
  static ValueProvider makeFromValue(Object value, boolean forceDiscreteRange,
      Unit forceDiscreteUnit, Integer span) {
    assert value != null;
    if (BasicFactory.isNumber(value)) {
      return makeFromNumber((Number) value, forceDiscreteRange, forceDiscreteUnit, span);
    }
    else if (BasicFactory.isString(value)) {
      return makeFromString((String) value, forceDiscreteUnit, span);
    }
    return DEFAULT;
  }

  static ValueProvider makeFromNumber(Number num, boolean forceDiscreteRange,
      Unit forceDiscreteUnit, Integer span) {
    assert num != null;
    return new NumberValueProvider(span, num, forceDiscreteRange, forceDiscreteUnit);
  }

  /**
   * A trailing '%' makes a PercentageValueProvider holding a fraction, so "25%" gives 0.25; any
   * other string must parse as a double, so "12.5" gives a number provider. Any exception while
   * parsing, as for "abc" or a bare "%", becomes a SpecException.
   */
  static ValueProvider makeFromString(String value, Unit forceDiscreteUnit, Integer span) {
    try {
      ValueProvider result;
      if (value.endsWith("%")) {
        double v = Double.parseDouble(value.substring(0, value.length() - 1));
        result = new PercentageValueProvider(span, v / 100d);
      }
      else {
        result = new NumberValueProvider(span, Double.parseDouble(value), false, forceDiscreteUnit);
      }
      return result;
    }
    catch (Exception e) {
      throw new SpecException("only '%' and numbers are supported as string values in element position.",
          ErrorCode.SPEC_INVALID_LENGTH, null);
    }
  }

}
