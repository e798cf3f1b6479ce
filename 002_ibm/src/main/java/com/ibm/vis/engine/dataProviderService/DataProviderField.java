/*
 * Holds a mutable description of one data provider field. It covers the field's identity, label,
 * unit, key flag, value range, granularity, time zone, categories and sort order, plus formatting
 * patterns and scientific-notation settings. Every attribute except the id starts unset and is
 * filled in later through setters. Array attributes are copied on the way in, but getters hand
 * back the stored arrays themselves. Two setters accept only a fixed set of strings and silently
 * keep the old value for anything else.
 */
package com.ibm.vis.engine.dataProviderService;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;

@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public final class DataProviderField {

	/**
	 * The only value the constructor takes; getId and getName both return it.
	 */
	private String id;

	private String label = null;

	private String unit = null;

	/**
	 * Defaults to false until setKey is called.
	 */
	private boolean key = false;
	
	/**
	 * Range bounds default to null, meaning unset; nothing checks that min is at most max.
	 */
	private Number min = null;

	private Number max = null;
	
	private Number granularity = null;
	
	// time zone for a time field
	
	private String timeZone = null;
	
	/**
	 * Always a private copy of the caller's array, or null, because writes go through
	 * setCategories.
	 */
	private String[] categories = null;

	// sort order
	private Number[] order = null;

	private String prefix = null;

	private String suffix = null;

	private String numericPattern = null;

	private String datePattern = null;

	private String scientificPattern = null;

	/**
	 * Only ever null, "none" or "reducePrecision", because setFitMethod rejects other values.
	 */
	private String fitMethod = null;

	private String zeroFormatNumericPattern = null;

	private String zeroFormatScientificPattern = null;

	private String negativeFormatNumericPattern = null;

	private String negativeFormatScientificPattern = null;

	private String noSpaceFormatPattern = null;

	/**
	 * Only ever null, "always" or "never", because setScientificString rejects other values.
	 */
	private String scientificString = null;

	/**
	 * No check ties scientificLower to scientificUpper; either can be null independently.
	 */
	private Number scientificLower = null;

	private Number scientificUpper = null;
	
	
	/**
	 * Every attribute other than id starts at its declared default: null, or false for key.
	 */
	public DataProviderField(String id) {
		this.id = id;
	}
	
	/**
	 * Scalar attributes are shared by reference. The arrays go through the setters, so the copy
	 * gets new arrays, although the elements are shared. fitMethod and scientificString are
	 * assigned directly, which keeps their already-checked values.
	 */
	public DataProviderField copy() {
		DataProviderField copy = new DataProviderField(this.id);
		copy.label = this.label;
		copy.unit = this.unit;
		copy.key = this.key;
		copy.min = this.min;
		copy.max = this.max;
		copy.granularity = this.granularity;
		copy.timeZone = this.timeZone;
		// setCategories allocates a fresh array, so editing the original's array afterward does
		// not change the copy's array.
		copy.setCategories(this.categories);
		copy.setOrder(this.order);
		copy.prefix = this.prefix;
		copy.suffix = this.suffix;
		copy.numericPattern = this.numericPattern;
		copy.datePattern = this.datePattern;
		copy.scientificPattern = this.scientificPattern;
		copy.fitMethod = this.fitMethod;
		copy.zeroFormatNumericPattern = this.zeroFormatNumericPattern;
		copy.zeroFormatScientificPattern = this.zeroFormatScientificPattern;
		copy.negativeFormatNumericPattern = this.negativeFormatNumericPattern;
		copy.negativeFormatScientificPattern = this.negativeFormatScientificPattern;
		copy.noSpaceFormatPattern = this.noSpaceFormatPattern;
		copy.scientificString = this.scientificString;
		copy.scientificLower = this.scientificLower;
		copy.scientificUpper = this.scientificUpper;
		return copy;
	}
	
	/**
	 * Returns the same id as getId.
	 */
	public String getName() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getUnit() {
		return this.unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public boolean isKey() {
		return this.key;
	}
	
	public void setKey(boolean key) {
		this.key = key;
	}
	
	public Number getMin() {
		return this.min;
	}
	
	public void setMin(Number min) {
		this.min = min;
	}
	
	public Number getMax() {
		return this.max;
	}
	
	public void setMax(Number max) {
		this.max = max;
	}
	
	public Number getGranularity() {
		return this.granularity;
	}
	
	public void setGranularity(Number granularity) {
		this.granularity = granularity;
	}
	
	public String getTimeZone() {
		return this.timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Returns the stored array, so changes a caller makes to its elements change this field.
	 */
	public String[] getCategories() {
		return this.categories;
	}
	
	/**
	 * Copies element by element. For example, after passing {"a","b"} and then setting the
	 * caller's array[0] to "z", this field still holds "a". A null argument clears the field, and
	 * an empty array stays empty.
	 */
	public void setCategories(String[] categories) {
		if (categories == null) {
			this.categories = null;
		} else {
			int length = categories.length;				
			this.categories   = new String[length];
			for (int i=0; i<length; i++) {
				this.categories[i] = categories[i];
			}
		}
	}
	
	/**
	 * Returns the stored array, so changes a caller makes to its elements alter this field's
	 * order.
	 */
	public Number[] getOrder() {
		return order;
	}
	
	/**
	 * Copies the array in the same way as setCategories; null clears the field.
	 */
	public void setOrder(Number[] order) {
		if (order == null) {
			this.order = null;
		} else {
			int length = order.length;				
			this.order = new Number[length];
			for (int i=0; i<length; i++) {
				this.order[i] = order[i];
			}
		}
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return this.suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getNumericPattern() {
		return this.numericPattern;
	}
	
	public void setNumericPattern(String numericPattern) {
		this.numericPattern = numericPattern;
	}
	
	public String getDatePattern() {
		return this.datePattern;
	}
	
	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}
	
	public String getScientificPattern() {
		return this.scientificPattern;
	}
	
	public void setScientificPattern(String scientificPattern) {
		this.scientificPattern = scientificPattern;
	}
	
	public String getFitMethod() {
		return this.fitMethod;
	}
	
	public void setFitMethod(String fitMethod) {
		// The comparison is case sensitive. For example, after "none" is set,
		// setFitMethod("round") leaves "none" in place, while null clears the field.
		if (fitMethod == null || "none".equals(fitMethod) || "reducePrecision".equals(fitMethod)) {
			this.fitMethod = fitMethod;
		}
	}
	
	public String getZeroFormatNumericPattern() {
		return this.zeroFormatNumericPattern;
	}
	
	public void setZeroFormatNumericPattern(String zeroFormatNumericPattern) {
		this.zeroFormatNumericPattern = zeroFormatNumericPattern;
	}
	
	public String getZeroFormatScientificPattern() {
		return this.zeroFormatScientificPattern;
	}
	
	public void setZeroFormatScientificPattern(String zeroFormatScientificPattern) {
		this.zeroFormatScientificPattern = zeroFormatScientificPattern;
	}
	
	public String getNegativeFormatNumericPattern() {
		return this.negativeFormatNumericPattern;
	}
	
	public void setNegativeFormatNumericPattern(String negativeFormatNumericPattern) {
		this.negativeFormatNumericPattern = negativeFormatNumericPattern;
	}
	
	public String getNegativeFormatScientificPattern() {
		return this.negativeFormatScientificPattern;
	}
	
	public void setNegativeFormatScientificPattern(String negativeFormatScientificPattern) {
		this.negativeFormatScientificPattern = negativeFormatScientificPattern;
	}
	
	public String getNoSpaceFormatPattern() {
		return this.noSpaceFormatPattern;
	}
	
	/**
	 * Sets the value that getNoSpaceFormatPattern returns, although the two method names differ in
	 * case.
	 */
	public void setNospaceFormatPattern(String noSpaceFormatPattern) {
		this.noSpaceFormatPattern = noSpaceFormatPattern;
	}
	
	public String getScientificString() {
		return this.scientificString;
	}
	
	public void setScientificString(String scientificString) {
		// Same rule as setFitMethod. A value other than null, "always" or "never" is ignored and
		// the previous value is kept.
		if (scientificString == null || "always".equals(scientificString) || "never".equals(scientificString)) {
			this.scientificString = scientificString;
		}
	}
	
	public Number getScientificLower() {
		return this.scientificLower;
	}
	
	/**
	 * Stored as given, with no comparison against scientificUpper.
	 */
	public void setScientificLower(Number scientificLower) {
		this.scientificLower = scientificLower;
	}
	
	public Number getScientificUpper() {
		return this.scientificUpper;
	}
	
	/**
	 * Stored as given, with no comparison against scientificLower.
	 */
	public void setScientificUpper(Number scientificUpper) {
		this.scientificUpper = scientificUpper;
	}
	
}
