package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * Class used to construct new {@link Length} objects.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class Lengths {

  /**
   * Length representing positive infinity
   */
  public static final Length UNLIMITED = makeFixed(Double.POSITIVE_INFINITY);

  /**
   * Length representing zero (no length)
   */
  public static final Length ZERO = makeFixed(0.0);

  private Lengths() {
    // Utility class
  }

  /**
   * Creates a {@link Length} with the specified fixed size.
   * 
   * @param fixedLength
   *          the fixed size of the length.
   * @return the new {@link Length}
   */
  public static Length makeFixed(double fixedLength) {
    return new FixedLength(fixedLength);
  }

  /**
   * Creates a {@link Length} for a fraction of the parent size.
   * 
   * @param fraction
   *          the fraction of the parent (e.g. 0.5 would be 50% of the parent)
   * @return the new {@link Length}
   */
  public static Length makeFractionParent(double fraction) {
    return new FractionParentLength(fraction);
  }

  /**
   * Creates a {@link Length} for a fraction of the overall size.
   * 
   * @param fraction
   *          the fraction of the overall size (e.g. 0.5 would be 50% of the overall size)
   * @return the new {@link Length}
   */
  public static Length makeFractionOverall(double fraction) {
    return new FractionOverallLength(fraction);
  }

  /*
   * Is it possible to add a method to the length represents its type? e.g. isFixedLength, isFractionLength,isPercentLength(?)
   */
  /**
   * Creates a new length representing the maximum length.
   * 
   * @param first
   *          the first length
   * @param second
   *          the second length
   * @return a {@link Length} representing the maximum of these 2.
   */
  public static Length max(final Length first, final Length second) {
    // Callers must pass non-negative lengths. This is only checked when assertions are enabled.
    assert !first.isNegative();
    assert !second.isNegative();

    // Operands of the same kind are folded into one length of that kind. Mixed kinds are kept as a
    // node and compared only when resolved.
    if (first instanceof FixedLength && second instanceof FixedLength) {
      return new FixedLength(Math.max(((FixedLength) first).getValue(), ((FixedLength) second).getValue()));
    }
    if (first instanceof FractionParentLength && second instanceof FractionParentLength) {
      return new FractionParentLength(Math.max(((FractionParentLength) first).getValue(), ((FractionParentLength) second).getValue()));
    }
    if (first instanceof FractionOverallLength && second instanceof FractionOverallLength) {
      return new FractionOverallLength(Math.max(((FractionOverallLength) first).getValue(), ((FractionOverallLength) second).getValue()));
    }
    return new MaxLength(first, second);
  }

  /**
   * Creates a new length representing the min length.
   * 
   * @param left
   *          the first length
   * @param right
   *          the second length
   * @return a {@link Length} representing the minimum of these 2.
   */
  public static Length min(final Length left, final Length right) {
    // Callers must pass non-negative lengths. This is only checked when assertions are enabled.
    assert !left.isNegative();
    assert !right.isNegative();

    // Operands of the same kind are folded into one length. For example, 30% and 50% of the parent
    // give 30% of the parent.
    if (left instanceof FixedLength && right instanceof FixedLength) {
      return new FixedLength(Math.min(((FixedLength) left).getValue(), ((FixedLength) right).getValue()));
    }
    if (left instanceof FractionParentLength && right instanceof FractionParentLength) {
      return new FractionParentLength(Math.min(((FractionParentLength) left).getValue(), ((FractionParentLength) right).getValue()));
    }
    if (left instanceof FractionOverallLength && right instanceof FractionOverallLength) {
      return new FractionOverallLength(Math.min(((FractionOverallLength) left).getValue(), ((FractionOverallLength) right).getValue()));
    }
    return new MinLength(left, right);
  }

  /**
   * Creates a new length representing the sum of 2 lengths.
   * 
   * @param left
   *          the first length
   * @param right
   *          the second length
   * @return the newly created length
   */
  public static Length sum(final Length left, final Length right) {
    // Both addends must be non-negative. A negative offset is passed through abs before it reaches
    // this method.
    assert !left.isNegative();
    assert !right.isNegative();
    // Same-kind addends are folded. For example, 10px plus 5px becomes a single 15px length.
    if (left instanceof FixedLength && right instanceof FixedLength) {
      return new FixedLength(((FixedLength) left).getValue() + ((FixedLength) right).getValue());
    }
    if (left instanceof FractionParentLength && right instanceof FractionParentLength) {
      return new FractionParentLength(((FractionParentLength) left).getValue() + ((FractionParentLength) right).getValue());
    }
    if (left instanceof FractionOverallLength && right instanceof FractionOverallLength) {
      return new FractionOverallLength(((FractionOverallLength) left).getValue() + ((FractionOverallLength) right).getValue());
    }
    return new SumLength(left, right);
  }

  /**
   * Creates a new length representing the difference of 2 lengths.
   * 
   * @param first
   *          the first length. This is the pre-subtraction amount
   * @param second
   *          the second length.
   * @return the newly created length
   */
  public static Length subtract(final Length first, final Length second) {
    // No sign assertions here, so the result can be negative. For example, 10px minus 15px gives
    // -5px.
    if (first instanceof FixedLength && second instanceof FixedLength) {
      return new FixedLength(((FixedLength) first).getValue() - ((FixedLength) second).getValue());
    }
    if (first instanceof FractionParentLength && second instanceof FractionParentLength) {
      return new FractionParentLength(((FractionParentLength) first).getValue() - ((FractionParentLength) second).getValue());
    }
    if (first instanceof FractionOverallLength && second instanceof FractionOverallLength) {
      return new FractionOverallLength(((FractionOverallLength) first).getValue() - ((FractionOverallLength) second).getValue());
    }
    return new SubtractLength(first, second);
  }

  /**
   * Creates a new length representing the ceiling of the length.
   * 
   * @param length
   *          the length to ceil
   * @return the newly created length
   */
  public static Length ceil(Length length) {
    final Length result;
    // An infinite value, such as UNLIMITED, is returned as is rather than passed to Math.ceil.
    if (length instanceof FixedLength) {
      final double value = ((FixedLength) length).getValue();
      if (Double.isInfinite(value)) {
        result = length;
      } else {
        result = new FixedLength(Math.ceil(value));
      }
    } else {
      result = new CeilLength(length);
    }
    return result;
  }

  /**
   * Makes a new length representing the magnitude (absolute value) of the length.
   * 
   * @param child
   *          the child length
   * @return the newly created length
   */
  public static Length abs(Length child) {

    // Known kinds get the absolute value folded into their stored value. Other kinds are wrapped
    // in an AbsLength.
    if (child instanceof FixedLength) {
      return new FixedLength(Math.abs(((FixedLength) child).getValue()));
    }
    if (child instanceof FractionParentLength) {
      return new FractionParentLength(Math.abs(((FractionParentLength) child).getValue()));
    }
    if (child instanceof FractionOverallLength) {
      return new FractionOverallLength(Math.abs(((FractionOverallLength) child).getValue()));
    }
    return new AbsLength(child);
  }

  /**
   * Convert a length specification to a length
   * 
   * @param spec
   *          the length specification (should be a numeral value, a percentage or parsable with {@link UnitConverter}, but never
   *          {@code null}
   * @return the converted {@link Length}
   */
  public static Length fromSpec(Object spec) {
    // Callers must check for null first, as OverlayLayout and Size.pad do.
    assert spec != null;

    Length length = null;

    if (BasicFactory.isString(spec)) {
      // check whether there is a value specified
      if (BasicFactory.isWhitespaceString(spec.toString())) {
        throw new EngineException("Empty value can not be converted to length", ErrorCode.PARAMETER_VALUE_IS_EMPTY, spec.toString()); //$NON-NLS-1$
      }
      final String value = (String) spec;

      // Despite the name, this holds the full string length.
      final int length_minus_1 = value.length();

      // Needs at least two characters, so "%" alone falls through to the unit converter. A
      // trailing "%%" means a share of the overall size, and a single "%" a share of the parent.
      // For example, "50%" gives a parent fraction of 0.5, and "25%%" an overall fraction of 0.25.
      if ( (length_minus_1 >= 2 && value.substring(length_minus_1 - 1, length_minus_1).equals("%"))) { //$NON-NLS-1$
        // we have a percentage spec

        if (value.substring(length_minus_1 - 2, length_minus_1 - 1).equals("%")) { //$NON-NLS-1$
          // this is % of overall size
          final String percentageNumber = value.substring(0, length_minus_1 - 2);
          final double percentage = tryParse(percentageNumber);
          length = new FractionOverallLength(percentage / 100);
        } else {
          // this is % of parent size
          final String percentageNumber = value.substring(0, length_minus_1 - 1);
          final double percentage = tryParse(percentageNumber);
          length = new FractionParentLength(percentage / 100);
        }
      }

    }

    if (length == null) {
      // Non-string specs, and strings without a percent suffix, are converted as fixed lengths by
      // the unit converter.
      final Double numericValue = UnitConverter.convertLength(spec, null, null);

      // A null result means the spec was unrecognised, and it is reported as an invalid-length
      // error.
      if (numericValue == null) {
        throw new EngineException("Could not parse the length ", ErrorCode.SPEC_INVALID_LENGTH, spec.toString()); //$NON-NLS-1$
      }
      length = new FixedLength(numericValue);
    }
    return length;
  }

  static double tryParse(final String percentageNumber) {

    final double tryParse;
    try {
      // Any parse failure, including an empty number before the percent sign, is turned into an
      // engine exception.
      tryParse = Double.parseDouble(percentageNumber);
    } catch (Exception e) {
      throw new EngineException("Could not parse the length ", ErrorCode.SPEC_INVALID_LENGTH, percentageNumber); //$NON-NLS-1$
    }
    return tryParse;
  }

}
