package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.MappingSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class AestheticMapping {

	private final List<AestheticMapValue> mapValues;

	public static final String SYMMETRIC_LOWER = "symmetricLower"; //$NON-NLS-1$
	public static final String SYMMETRIC_UPPER = "symmetricUpper"; //$NON-NLS-1$

	private Range range;

	/**
	 * Factory method used for creating AestheticMapping objects
	 * 
	 * @param aesthValueProducer
	 *            This is used to produce AestheticMapValues for the list of stops specified in the spec given.
	 * @param spec
	 *            A generic AestheticSpec object
	 * @param valueProvider
	 *            An axis or color object that provides the data from which the value of this mapping is determined
	 * @return The appropriate AestheticMapping for the given aesthetic. Returns null if no mapping was defined.
	 */
	public static AestheticMapping makeMapping(AestheticValueProducer aesthValueProducer, AestheticSpec spec, Scale scale,
			ValueProvider valueProvider) {
		// A missing mapping means no mapping at all, not an empty one; callers must handle null.
		if (spec.mapping == null) {
			return null;
		}

		// Validation runs before construction because the constructor rewrites the symmetric stops
		// into numbers.
		checkValidMappingStops(valueProvider, spec.mapping);

		return new AestheticMapping(aesthValueProducer, spec.mapping, scale, valueProvider);

	}

	/**
	 * Utility method for ensuring that the stops in the mapping are valid. If the values are string then only known
	 * values are allowed.
	 */
	private static void checkValidMappingStops(ValueProvider valueProvider, MappingSpec[] specs) {
		Field baseField = null;
		if (valueProvider != null) {
			baseField = valueProvider.getBaseField();
		}
		boolean isBaseFieldCategorical = baseField == null ? false : baseField.isCategorical();

		// now check the mapping itself (value stops or such) for compatibility with the categories.
		for (MappingSpec spec : specs) {
			if (spec.at != null) {
				String atString = spec.at.toString();
				// On a non-categorical field, only "symmetricUpper", "symmetricLower" or a
				// percentage string may be used as a string stop.
				if (BasicFactory.isString(spec.at) && !atString.endsWith("%") && !atString.equals(AestheticMapping.SYMMETRIC_UPPER) //$NON-NLS-1$ //$NON-NLS-2$
						&& !atString.equals(AestheticMapping.SYMMETRIC_LOWER) && !isBaseFieldCategorical) {
					throw new SpecException(
							"Mapping stops values as string different than \"symmetricUpper\", \"symmetricLower\", or a percentage value are invalid.", //$NON-NLS-1$
							ErrorCode.SPEC_INVALID_VALUE, null);
				} else if (isBaseFieldCategorical && atString.endsWith("%")) { //$NON-NLS-1$
					throw new SpecException("Percentage indexes are not allowed in mappings for categorical fields.", //$NON-NLS-1$
							ErrorCode.SPEC_INVALID_VALUE, null);
				}
			}

		}

	}

	/**
	 * Constructor
	 * 
	 * @param aesthValueProducer
	 *            used to create the proper mapping objects (colors, number, etc) for objects in the spec.
	 * @param mappingSpecs
	 *            The mapping spec for the aesthetic
	 * @param valueProvider
	 *            The value provider is the parent object (typically an axis or an overlay color)
	 */
	private AestheticMapping(AestheticValueProducer aesthValueProducer, MappingSpec[] mappingSpecs, Scale scale,
			ValueProvider valueProvider) {
		// The range must be known before applyDivergentColorRanges, which measures offsets from
		// its min and max.
		calculateRange(scale, valueProvider);
		// Ensure we overwrite repeated stops, since so that two completely different values don't appear
		// at the same position next to each other due to them appearing multiple times.
		Map<Number, AestheticMapValue> hashCache = new HashMap<Number, AestheticMapValue>();

		// use the threshold as a basis for the color range (for diverging color)
		applyDivergentColorRanges(mappingSpecs, scale);

		// Create an array of stops
		for (int j = 0; j < mappingSpecs.length; j++) {

			// Specs are read only up to the first one with neither "at" nor "atLabel"; everything
			// after it is ignored.
			if (mappingSpecs[j].at != null || mappingSpecs[j].atLabel != null) {
				List<AestheticMapValue> mapValues = AestheticMapValueFactory.createMapValue(mappingSpecs[j],
						aesthValueProducer, scale, valueProvider);

				// Place the AestheticMapValue in correct position with all the others
				for (int i = 0; i < mapValues.size(); i++) {
					AestheticMapValue mapValue = mapValues.get(i);

					if (mapValue != null) {
						// Keyed by stop value, so a later spec with the same stop replaces an
						// earlier one instead of adding a second value there.
						hashCache.put(mapValue.getStop(), mapValue);
					}
				}
			} else {
				break;
			}
		}

		// The HashMap loses order, so the values are sorted again by the comparator.
		mapValues = new ArrayList<AestheticMapValue>(hashCache.values());
		BasicFactory.sortList(mapValues, new AestheticMapValueComparator());
	}

	private void calculateRange(Scale scale, ValueProvider valueProvider) {
		// Get the range and scale.
		range = valueProvider.getRange();
		Unit baseUnit = valueProvider.getUnit();
		if (scale != null && baseUnit != null && range != null) {
			// Uses the span that matches the range minimum, so the range is in the scale's
			// adjusted input units.
			ScaleSpan matchingSpan = scale.getMatchingSpan(range.getMin(), baseUnit);
			if (matchingSpan != null) {
				range = matchingSpan.getAdjustedInputRange();
			}
		}
		if (range == null) {
			// A zero range keeps later offset arithmetic free of nulls.
			range = new Range(0.0, 0.0);
		}
	}

	/**
	 * If "symmetricLower" is found, use its position as indicating where the corresponding top position should be.
	 * Likewise, use symmetricUpper to indicate where the corresponding bottom position Find the "symmetricUpper" or
	 * "symmetricLower" position and create a range complementing their offset
	 */
	private void applyDivergentColorRanges(MappingSpec[] specs, Scale scale) {
		// -1 marks an offset that has not been found; any offset found, even 0, is larger and wins
		// the comparison below.
		double symmetricLowerOffset = -1;
		double symmetricUpperOffset = -1;
		boolean hasSymmetricMapping = false;
		int symmetricLowerIndex = -1;
		int symmetricUpperIndex = -1;
		double symmetricLowerThreshold = 0;
		double symmetricUpperThreshold = 0;

		for (int j = 0; j < specs.length; j++) {
			Object atValue = specs[j].at;
			if (BasicFactory.isString(atValue)) {
				// does this mapping object (one of stops? marks? etc.) have "symmetricLower"
				String atString = (String) atValue;
				if (atString.equals(SYMMETRIC_LOWER)) {
					hasSymmetricMapping = true; // check that we are in a valid range
					symmetricLowerIndex = j; // keep track of the index to update its value later

					// We need to keep track of the threshold to correctly calculate the domain
					if (j + 1 < specs.length && BasicFactory.isNumber(specs[j + 1].at)) {
						Number n1 = (Number) specs[j + 1].at;
						symmetricLowerThreshold = n1.doubleValue();
						symmetricLowerOffset = symmetricLowerThreshold - range.getMin();
					} else {
						throw new SpecException(
								"symmetricLower is not provided with a threshold. A threshold offset must be provided after symmetricLower value to calculate the Divergent Color Range.", //$NON-NLS-1$
								ErrorCode.SPEC_INVALID_VALUE, null);
					}

				} else if (atString.equals(SYMMETRIC_UPPER)) {// is this mapping object has "symmetricUpper"
					hasSymmetricMapping = true;// check that we are in a valid range
					symmetricUpperIndex = j; // keep track of the index to update its value later

					// We need to keep track of the threshold to correctly calculate the domain
					if (j - 1 >= 0 && BasicFactory.isNumber(specs[j - 1].at)) {
						Number n1 = (Number) specs[j - 1].at;
						symmetricUpperThreshold = n1.doubleValue();
						symmetricUpperOffset = range.getMax() - symmetricUpperThreshold;
					} else {
						throw new SpecException(
								"symmetricUpper is not provided with a threshold. A threshold offset must be provided before symmetricUpper value to calculate the Divergent Color Range.", //$NON-NLS-1$
								ErrorCode.SPEC_INVALID_VALUE, null);
					}
				}
			}
		}

		// we do not support symmetrical mapping for the categorical scale span
		if (scale != null && scale.isCategorical() && hasSymmetricMapping) {
			throw new SpecException("symmetricUpper/symmetricLower is not applicable to categorical scale span", ErrorCode.SPEC_INVALID_VALUE, null);
		}

		// use the largest offset and set both values to them
		if (symmetricLowerOffset > symmetricUpperOffset) {
			// find max range 'maxRange' which then becomes threshold+maxRange
			// in the end the collection is:
			// symmetricLower = threshold-maxRange
			// symmetricUpper = threshold+maxRange

			// Change the symmetric mapping position for Symmetric Lower
			if (symmetricLowerIndex != -1) {
				// This writes into the spec array, so the string "symmetricLower" is replaced by a
				// number in the caller's spec.
				specs[symmetricLowerIndex].at = symmetricLowerThreshold - symmetricLowerOffset;
			}
			// Change the symmetric mapping position for Symmetric Upper
			if (symmetricUpperIndex != -1) {
				specs[symmetricUpperIndex].at = symmetricUpperThreshold + symmetricLowerOffset;
			}
		} else {
			// the upper offset is at least as large, therefore
			// symmetricUpper = threshold + upperOffset
			// symmetricLower = threshold - upperOffset

			// Change the symmetric mapping position for Symmetric Upper
			if (symmetricUpperIndex != -1) {
				specs[symmetricUpperIndex].at = symmetricUpperThreshold + symmetricUpperOffset;
			}
			// Change the symmetric mapping position for Symmetric Lower
			if (symmetricLowerIndex != -1) {
				specs[symmetricLowerIndex].at = symmetricLowerThreshold - symmetricUpperOffset;
			}
		}
	}

	/**
	 * Provides the value associated with a category that is part of the mapping.
	 */
	public Object getCategoryValue(int datumIndex) {
		for (AestheticMapValue mapValue : mapValues) {
			// Returns the first value whose index matches; null if the category has no stop.
			if (mapValue.getIndex() == datumIndex) {
				return mapValue.getValue();
			}
		}
		return null;
	}

	/**
	 * Provides the position of the stop
	 * 
	 * @return the fraction where the stop appears between the min and max
	 */
	public double getStop(int i) {
		// Stops are in ascending order because the list is sorted in the constructor.
		return mapValues.get(i).getStop().doubleValue();
	}

	/**
	 * @param i
	 *            is the index of the value object
	 * @return a generic typed value associated with the stop index.
	 */
	public Object getValue(int i) {
		return mapValues.get(i).getValue();
	}

	/**
	 * @return the number of stops in the mapping
	 */
	public int size() {
		return mapValues.size();
	}

	protected Range getRange() {
		return range;
	}

}
