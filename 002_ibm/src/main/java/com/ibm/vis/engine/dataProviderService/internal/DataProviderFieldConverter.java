/*
 * Turns each value a DataProvider returns for one field into the double stored in a data row, and
 * describes the field as a FieldSpec. The constructor picks a conversion mode from the descriptor:
 * declared categories, a categorical unit, a date or time unit, or otherwise plain numbers. A
 * categorical field without declared categories settles its mode on the first non-null, non-NaN
 * value and keeps it, so later values must be of the same kind. String values in that mode are
 * numbered in order of first appearance. getCategories therefore reports the full discovered list
 * only after all rows are converted.
 */
package com.ibm.vis.engine.dataProviderService.internal;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProviderField;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FormatSpec;
import com.ibm.vis.spec.internal.NegativeFormatSpec;
import com.ibm.vis.spec.internal.NoSpaceFormatSpec;
import com.ibm.vis.spec.internal.ScientificSpec;
import com.ibm.vis.spec.internal.ZeroFormatSpec;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Data Provider Field Converter object.
 * 
 * Based on the field descriptions, performs field-by-field conversion of the
 * values returned by the DataProvider (numbers, strings or date-like objects)
 * into the doubles stored in the data rows.
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor Ltd.\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor Ltd. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
class DataProviderFieldConverter {
    
	private DataProviderField field;
	    
	private static final int FIELD_DEFINED_CATEGORIES = 0; 	// have categories, values in data could be numbers or strings
	private static final int FIELD_CATEGORICAL = 1; 		// unit:categorical but no categories
	private static final int FIELD_CATEGORICAL_NUMBER = 2; 	// categorical with numeric values
	private static final int FIELD_CATEGORICAL_STRING = 3; 	// categorical with string values, mapped to ints in order of appearance
	private static final int FIELD_TIME = 4; 				// date stored as double
	private static final int FIELD_CONTINUOUS = 5;			// numeric

	/**
	 * Not final because FIELD_CATEGORICAL is replaced by FIELD_CATEGORICAL_NUMBER or
	 * FIELD_CATEGORICAL_STRING on the first value converted.
	 */
	private int fieldType;
	private final Unit unit;
	/**
	 * Length of the declared categories, or 0 when there are none; it bounds the numeric indexes
	 * accepted and the entries getCategories returns.
	 */
	private final int numDefinedCategories;
	private HashMap<String, Integer> categoryToIndex; 		// FIELD_DEFINED_CATEGORIES, FIELD_CATEGORICAL_STRING
	private ArrayList<String> categoryList; 				// FIELD_CATEGORICAL_STRING
	
	
	DataProviderFieldConverter(DataProviderField field) {
		this.field = field;

		String [] categories = field.getCategories();
		
		this.numDefinedCategories = (categories == null ? 0 : categories.length);
		// Null when the descriptor has no unit, and such a field without categories ends up
		// FIELD_CONTINUOUS. The second argument to Unit.get is CATEGORICAL when categories are
		// declared and RATIO otherwise.
		this.unit = (this.field.getUnit() == null ? null :
			Unit.get(this.field.getUnit(), (categories == null ? Unit.RATIO : Unit.CATEGORICAL)) );
	
		// Declared categories take precedence over the unit, so even a field with a date unit and
		// categories converts by category index.
		if (categories != null) {
			fieldType = FIELD_DEFINED_CATEGORIES;
			this.categoryToIndex = new HashMap<String, Integer>();
			for (int i = 0; i < categories.length; i++) {
				// If a category string appears twice, it keeps the later index, since put replaces
				// the earlier mapping.
				this.categoryToIndex.put(categories[i], i);
			}
		} else if (Unit.CATEGORICAL == this.unit) {
			fieldType = FIELD_CATEGORICAL;
		} else if ( Unit.DATE == this.unit || Unit.TIME == this.unit || Unit.TIMESTAMP == this.unit ) {
			fieldType = FIELD_TIME;
		} else {
			fieldType = FIELD_CONTINUOUS;
		}
	}

	double convertValue(Object obj) {
		// Null and NaN numbers become NaN before the mode switch, so missing values never trigger
		// the type checks or fix the mode of a categorical field.
		if (obj == null) return Double.NaN;
		if ((BasicFactory.isNumber(obj)) && Double.isNaN(((Number)obj).doubleValue())) {
			return Double.NaN;
		}
		switch (fieldType) {
		case FIELD_DEFINED_CATEGORIES: return convertDefinedCategories(obj);
    	case FIELD_CATEGORICAL: return convertCategorical(obj);
    	case FIELD_CATEGORICAL_NUMBER: return convertCategoricalNumber(obj);
    	case FIELD_CATEGORICAL_STRING: return convertCategoricalString(obj);
    	case FIELD_TIME: return convertTime(obj);
    	case FIELD_CONTINUOUS: return convertContinuous(obj);
    	}
    	// Reached only if fieldType holds a value outside the six constants.
    	throw new EngineException("An internal error occurred in data conversion: field type " + 
    							this.fieldType, ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	private double convertDefinedCategories(Object obj) {
		if (BasicFactory.isString(obj)) {
			String str = (String)obj;
			// For categories {"low","high"}, "high" converts to 1.0 and "mid" throws.
			Integer i = this.categoryToIndex.get((String)obj);
			if (null == i) {
				throw new EngineException("The string '" + str + "' does not appear in the \"categories\" of field " +
									field.getName(), ErrorCode.DATA_PROVIDER_CONVERSION, null);
			}
			return i.doubleValue();
		} else if (BasicFactory.isNumber(obj)) {
			double val = ((Number)obj).doubleValue();
			// A number counts as an index only if it is whole and within
			// 0..numDefinedCategories-1; with 2 categories, 1.0 gives 1, while 1.5 or 2.0 throws.
			if (Math.floor(val) == val) {
				int i = (int)Math.floor(val);
				if ( i >= 0 && i < this.numDefinedCategories ) {
					return i;
				}
			}
			throw new EngineException("The value '" + val + "' is not a legal index for the \"categories\" of field " +
					field.getName(), ErrorCode.DATA_PROVIDER_CONVERSION, null);
		} 
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getName() +
				"'; for fields with \"categories\" only number and string are allowed",
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	private double convertCategorical(Object obj) {
		if (BasicFactory.isNumber(obj)) {
			// The first value decides the mode; after this, a string in the same field fails in
			// convertCategoricalNumber.
			fieldType = FIELD_CATEGORICAL_NUMBER;
			return convertCategoricalNumber(obj);
		} 
		if (BasicFactory.isString(obj)) {
			fieldType = FIELD_CATEGORICAL_STRING;
			// The map and list are created only on this switch, so in every other mode except
			// declared categories they stay null.
			this.categoryToIndex = new HashMap<String, Integer>();
			this.categoryList = new ArrayList<String>();
			return convertCategoricalString(obj);
		}
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getName() +
				"'; for unit:categorical fields only number and string are allowed" + field.getName(), 
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	private double convertCategoricalNumber(Object obj) {
		if (BasicFactory.isNumber(obj)) {
			double val = ((Number)obj).doubleValue();
			// Whole, non-negative numbers pass through unchanged as category codes; -1 or 2.5
			// throws.
			if (val == Math.floor(val) && val >= 0) {
				return val;
			}
		} 
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getName() +
				"'; only non-negative integers are allowed in this field" + field.getName(),
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	private double convertCategoricalString(Object obj) {
		if (BasicFactory.isString(obj)) {
			String str = (String)obj;
			Integer i = this.categoryToIndex.get(str);
			if (null != i) {
				return i;
			}
			// The next index is the count of strings seen so far, so the values "b","a","b" become
			// 0,1,0 and categoryList ends as ["b","a"].
			int index = this.categoryList.size();
			this.categoryToIndex.put(str, index);
			this.categoryList.add(str);
			return index;
		}
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getName() +
				"'; only strings are allowed in this field" + field.getName(),
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	private double convertTime(Object obj) {
		// Numbers are stored as they are; any other value must be recognised by DateUtil.asDate,
		// and the result is converted using the field's unit.
		if (BasicFactory.isNumber(obj)) {
			return ((Number)obj).doubleValue();
		} 
		Object dateObject = DateUtil.INSTANCE.asDate(obj);
		// Non-numeric values must be convertible to a date object
		if ( dateObject != null ) {
		    return DateUtil.INSTANCE.fromDateObject(dateObject, this.unit);
		}
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getId() +
				"'; for time fields only number and date are allowed" + field.getId(), 
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	

	private double convertContinuous(Object obj) {
		if (BasicFactory.isNumber(obj)) {
			// Any Number subtype is widened to double; strings are rejected even when they hold
			// digits.
			return ((Number)obj).doubleValue();
		}
		throw new EngineException("Illegal data value returned by data provider for field '" + field.getName() +
				"'; for continuous fields only number is allowed" + field.getName(),
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
	}
	
	
	
	String[] getCategories() {
		// Each call builds a new array, and declared categories win over the discovered list; null
		// means neither exists yet.
		String [] retVal = null;
		if (this.field.getCategories() != null) {
			String [] categories = this.field.getCategories();
			retVal = new String [this.numDefinedCategories];
			for (int i = 0; i < this.numDefinedCategories; i++) {
				retVal[i] = categories[i];
			}
		} else if (null != this.categoryList) {
			retVal = this.categoryList.toArray(new String[this.categoryList.size()]);
		}
		return retVal;
		
	}
	
	
	FieldSpec makeFieldSpec() {
		FieldSpec spec = new FieldSpec();
		spec.id = this.field.getName();
		spec.label = this.field.getLabel();
		spec.unit = this.field.getUnit();
		spec.key = this.field.isKey();
		spec.min = this.field.getMin();
		spec.max = this.field.getMax();
		spec.granularity = this.field.getGranularity();
		spec.timeZone = this.field.getTimeZone();

		// Run through to make a copy of the numbers
		Number [] order = this.field.getOrder();
		if (order != null) {
			int len = order.length;
			spec.order = new Number [len];
			for (int i = 0; i < len; i++) spec.order[i] = order[i];
		}
		
		// makeFieldSpec is called from setFields before any row, so for string-valued categorical
		// fields this is still null here.
		spec.categories = getCategories(); 
		spec.format = makeFormatSpec();

		return spec;
	}
		
	
	// Tedious set-by-set code, but all these strings are nullable, and so we 
	// have to separate them out so that only non-null values show up in the
	// resulting FormatSpec
	private FormatSpec makeFormatSpec() {
		// Stays false unless some format property is non-null; in that case the method returns
		// null instead of an empty FormatSpec.
		boolean hasProperties = false;
		FormatSpec spec = new FormatSpec();
		
		String prefix = this.field.getPrefix();
		if (null != prefix) {
			spec.prefix = prefix;
			hasProperties = true;
		}
		String suffix = this.field.getSuffix();
		if (null != suffix) {
			spec.suffix = suffix;
			hasProperties = true;
		}
		String numericPattern = this.field.getNumericPattern();
		if (null != numericPattern) {
			spec.numericPattern = numericPattern;
			hasProperties = true;
		}
		String datePattern = this.field.getDatePattern();
		if (null != datePattern) {
			spec.datePattern = datePattern;
			hasProperties = true;
		}
		String scientificPattern = this.field.getScientificPattern();
		if (null != scientificPattern) {
			spec.scientificPattern = scientificPattern;
			hasProperties = true;
		}
		String fitMethod = this.field.getFitMethod();
		if (null != fitMethod) {
			spec.fitMethod = fitMethod;
			hasProperties = true;
		}

		String zfp = this.field.getZeroFormatNumericPattern();
		String zfs = this.field.getZeroFormatScientificPattern(); 
		// A zero format is created when either pattern is set, and the other pattern may stay null
		// inside it; negative formats below follow the same rule, reusing zfp and zfs.
		if (null != zfp || null != zfs) {
			spec.zeroFormat = new ZeroFormatSpec();
			spec.zeroFormat.numericPattern = zfp;
			spec.zeroFormat.scientificPattern = zfs;
			hasProperties = true;
		}
		zfp = this.field.getNegativeFormatNumericPattern();
		zfs = this.field.getNegativeFormatScientificPattern();
		if (null != zfp || null != zfs) {
			spec.negativeFormat = new NegativeFormatSpec();
			spec.negativeFormat.numericPattern = zfp;
			spec.negativeFormat.scientificPattern = zfs;
			hasProperties = true;
		}
		zfp = this.field.getNoSpaceFormatPattern();
		
		if (null != zfp) {
			spec.noSpaceFormat = new NoSpaceFormatSpec();
			spec.noSpaceFormat.pattern = zfp;
			hasProperties = true;
		}
		
		// A scientific string takes precedence; the lower and upper bounds are read only when it
		// is null, and either bound alone is enough to build a ScientificSpec.
		String scientificString = this.field.getScientificString();
		if (null != scientificString) {
			spec.scientific = scientificString;
			hasProperties = true;
		} else {
			Number lo = this.field.getScientificLower();
			Number hi = this.field.getScientificUpper();
			if (null != lo || null != hi) {
				ScientificSpec scientific = new ScientificSpec();
				scientific.lower = lo;
				scientific.upper = hi;
				spec.scientific = scientific;
				hasProperties = true;
			}
		}
		return hasProperties ? spec : null;
	}
}
