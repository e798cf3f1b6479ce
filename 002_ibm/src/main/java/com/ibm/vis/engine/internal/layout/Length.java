package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;

/**
 * Represents lengths in the layout basis coordinate space.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")  //$NON-NLS-1$
public class Length {

	/**
	 * Length that is a fixed number.
	 */
	private final double fixedSize;

	/**
	 * Length that is a percentage of the parent coordinate region, or elements
	 * space size.
	 */
	private final double fractionParent;

	/**
	 * Length that is a percentage of the overall coordinate region, or elements
	 * space size.
	 */
	private final double fractionOverall;

	/**
	 * Only the sum of the two fractions is checked here; the per-field range and sign checks below
	 * are asserts, so they run only with assertions enabled.
	 */
	Length(double fixedSize, double fractionParent, double fractionOverall) {
		if (fractionOverall + fractionParent > 1) {
			throw new EngineException(null, ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null, null);
		}

		// fixedSize can't make layouts not fit
		assert (fixedSize >= 0.0);  // also fails for NaN
		assert (!Double.isNaN(fixedSize));
		assert (fractionParent >= 0.0);
		assert (fractionParent <= 1.0);
		assert (fractionOverall >= 0.0);
		assert (fractionOverall <= 1.0);

		this.fixedSize = fixedSize;
		this.fractionParent = fractionParent;
		this.fractionOverall = fractionOverall;
	}

	/**
	 * Makes a length that is a fixed number.
	 */
	public static Length makeFixed(double fixedSize) {
		return new Length(fixedSize, 0.0, 0.0);
	}

	/**
	 * Makes a length that is a percent of the parent size base.
	 * 
	 * @param fractionParent
	 *                a value between 0.0 - 1.0
	 */
	public static Length makeFractionParent(double fractionParent) {
		return new Length(0.0, fractionParent, 0.0);
	}

	/**
	 * Makes a length that is a percent of the overall base space..
	 * 
	 * @param fctChildren
	 *                a value between 0.0 - 1.0
	 */
	public static Length makeFractionOverall(double fctChildren) {
		return new Length(0.0, 0.0, fctChildren);
	}

	/**
	 * Makes a length that is either a fixed size, a percent of parent base, or
	 * element space. The length is determined by the entries in the spec object.
	 * Note that the object could be a %, %% string representation, in which case
	 * it is parsed as a fraction.
	 * 
	 * @param spec
	 *                it's a String that ends in % or %% and starts with a number,
	 *                or it must be a unit spec (see UnitConverter)
	 */
	public static Length fromSpec(Object spec) {
		assert (spec != null);

		if (BasicFactory.isString(spec)) {
			String definition = (String) spec;
			int len = definition.length();
			// fractional strings
			if (len >= 2 && definition.substring(len - 1, len).equals("%")) { //$NON-NLS-1$
				if (definition.substring(len - 2, len - 1).equals("%")) { //$NON-NLS-1$
					// A trailing "%%" is a fraction of the overall space: "25%%" gives
					// fractionOverall 0.25. Its second-to-last character is tested first so "%%"
					// is not read as a parent fraction.
					return new Length(0.0, 0.0, tryParse(definition.substring(0, len - 2)) / 100.0);
				} else {
					// A single trailing "%" is a fraction of the parent: "40%" gives
					// fractionParent 0.4. A bare "%" has length 1 and falls through to the unit
					// converter.
					return new Length(0.0, tryParse(definition.substring(0, len - 1)) / 100.0, 0.0);
				}
			}
		}
		// Non-string specs, and strings without a trailing percent sign, go to the unit converter;
		// a null result ends in SPEC_INVALID_LENGTH.
		Double result = UnitConverter.convertLength(spec, null, null);
		if (result != null) {
			return new Length(result.doubleValue(), 0.0, 0.0);
		}
		throw new SpecException(null, ErrorCode.SPEC_INVALID_LENGTH, null, null, null, null, null);
	}

	/**
	 * Any parse failure, including empty text such as from "%%" alone, becomes a SpecException
	 * with SPEC_INVALID_LENGTH.
	 */
	private static Double tryParse(String definition) {
		try {
			return Double.parseDouble(definition);
		} catch (Exception e) {
			throw new SpecException(null, ErrorCode.SPEC_INVALID_LENGTH, "Unable to parse Length string to Double.", null, null, null, null); //$NON-NLS-1$
		}
	}

	public static Length makeMax(Length first, Length second) {
		assert (first != null);
		assert (second != null);
		double fixedSizeM = Math.max(first.fixedSize, second.fixedSize);
		double fctParentM = Math.max(first.fractionParent, second.fractionParent);
		double fctChildrenM = Math.max(first.fractionOverall, second.fractionOverall);
		return new Length(fixedSizeM, fctParentM, fctChildrenM);
	}

	/**
	 * The fractions are added per field, so two parts of 0.6 each make 1.2 and the constructor
	 * throws ENGINE_LAYOUT_DOES_NOT_FIT.
	 */
	public static Length makeSum(Length first, Length second) {
		assert (first != null);
		assert (second != null);
		double fixedSize = first.fixedSize + second.fixedSize;
		double fctParent = first.fractionParent + second.fractionParent;
		double fctChildren = first.fractionOverall + second.fractionOverall;
		return new Length(fixedSize, fctParent, fctChildren);
	}

	public static Length makeMin(Length first, Length second) {
		assert (first != null);
		assert (second != null);
		double fixedSizeM = Math.min(first.fixedSize, second.fixedSize);
		double fctParentM = Math.min(first.fractionParent, second.fractionParent);
		double fctChildrenM = Math.min(first.fractionOverall, second.fractionOverall);
		return new Length(fixedSizeM, fctParentM, fctChildrenM);
	}

	/**
	 * Folds the parent fraction into the fixed part: 30 fixed with a 0.25 parent fraction gives 30
	 * / 0.75 = 40, the base in which 30 is the remaining 75 percent. A parent fraction of 1 or
	 * more resolves to parentBase and avoids dividing by zero.
	 */
	public static Length resolveAgainstParent(Length length, double parentBase) {
		if (length.fractionParent >= 1.0) {
			return new Length(parentBase, 0.0, length.fractionOverall);
		}
		double fixedSize = length.fixedSize / (1.0 - length.fractionParent);
		return new Length(fixedSize, 0.0, length.fractionOverall);
	}

	/**
	 * Returns the smallest base where the fixed part fills what both fractions leave: 50 fixed
	 * with 0.5 in total fractions gives 100. When the fractions reach 1, it returns parentBase.
	 */
	public double resolveToFixedValue(double parentBase) {
		if (fractionParent + fractionOverall >= 1.0) {
			return parentBase;
		}
		return fixedSize / (1.0 - fractionParent - fractionOverall);
	}

	@Override
	public String toString() {
		if (fixedSize == 0.0 && fractionParent == 0.0 && fractionOverall == 0.0) {
			return "0px"; //$NON-NLS-1$
		}
		StringBuilder res = new StringBuilder();
		if (fixedSize != 0.0) {
			res.append(fixedSize);
			res.append("px+"); //$NON-NLS-1$
		}
		if (fractionParent != 0.0) {
			res.append(fractionParent * 100.0);
			res.append("%+"); //$NON-NLS-1$
		}
		if (fractionOverall != 0.0) {
			res.append(fractionOverall * 100.0);
			res.append("%%+"); //$NON-NLS-1$
		}
		// Removes the trailing "+" left by the last part appended; the all-zero case returned
		// earlier, so at least one part is present.
		res.deleteCharAt(res.length() - 1);
		return res.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Length))
			return false;
		Length other = (Length) obj;
		if (other.fixedSize != this.fixedSize)
			return false;
		if (other.fractionOverall != this.fractionOverall)
			return false;
		if (other.fractionParent != this.fractionParent)
			return false;
		return true;
	}

	/**
	 * Fractions are scaled by 1000 before truncation so that small fractions still affect the
	 * hash. Equal lengths always hash alike, since equals compares the exact values.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + (int) fixedSize;
		result = prime * result + (int) (fractionParent * 1000.0);
		result = prime * result + (int) (fractionOverall * 1000.0);
		return result;
	}

}
