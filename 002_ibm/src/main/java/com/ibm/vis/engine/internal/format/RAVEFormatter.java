/*
 * Formats chart numbers, dates and strings according to a format spec, then wraps each result in
 * an optional prefix and suffix. The factory methods turn spec patterns into FormatObjects tagged
 * by a type string, and makeFormatSpecFromRAVEFormatter reverses that mapping. For a number,
 * getFormatObj first tries the negative or zero variants, then the generic scientific and custom
 * ones, and getFormat picks between scientific and plain by testing the value range against a
 * switching range. When no pattern applies, defaultFormat renders time values as clock strings, or
 * builds a pattern from the range precision and caches it in static maps that all instances share.
 */
package com.ibm.vis.engine.internal.format;

import com.ibm.vis.engine.DataFormatter;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.engine.internal.nativeImpl.FormatObject;
import com.ibm.vis.engine.internal.nativeImpl.LocaleUtil;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.FormatSpec;
import com.ibm.vis.spec.internal.NegativeFormatSpec;
import com.ibm.vis.spec.internal.NoSpaceFormatSpec;
import com.ibm.vis.spec.internal.ScientificSpec;
import com.ibm.vis.spec.internal.ZeroFormatSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Copyright("<copyright notice>")
/**
 * This class is resonsible for formatting in RAVE. Spec attributes map to the constructor paramaters.
 * 
 * Some sample spec attributes are as follows
 * { "customFormat": <custom_format>, scientificFormat: <scientific_format>,
 *  scientific: "always" | "never" | { "lower": , "upper": }, prefix: <string>, suffix: <string>, fitMethod: <string>
 * }
 * Supports zero and negative patterns besides the generic ones.
 * <br><br>
 * 1. If the value is 0 or negative, zero and negative format will take preference over the generic ones.<br>
 * 2. Then the generic scientific_format and custom_format are used.<br>
 * 3. Without any pattern a default format is built.
 *
 */
public class RAVEFormatter implements DataFormatter {
	/**
	 * Prepended by formatString and allowed to be null: the make factory passes it through
	 * unchecked, and formatString then skips it.
	 */
	private final String prefix;
	private final String suffix;
	private final String fitMethod;
	/**
	 * Holds either the string "always" or "never", a ScientificSpec with lower and upper bounds,
	 * or null; getRangeForScientificNotationSwitching turns it into the switching range.
	 */
	private final Object scientificSpec;
	/**
	 * Default switching bounds: absolute range ends at or below defaultMin, or above defaultMax,
	 * switch to scientific notation.
	 */
	private final double defaultMin = 0.0001;
	private final double defaultMax = 100000;
	private static final String ALWAYS = "always";
	private static final String NEVER = "never";
	private static final String CURRENCY_PATTERN = "0.00";

	private final List<FormatObject> formatObjects;
	private final String datePattern;

	/**
	 * Pattern caches shared by every instance and thread, keyed by locale and precision; entries
	 * are added in getDefaultFormatObject and never removed.
	 */
	private static Map<String,FormatObject> decimal = new ConcurrentHashMap<String,FormatObject>(16, 0.75f, 1);
	private static Map<String,FormatObject> scientific = new ConcurrentHashMap<String,FormatObject>(16, 0.75f, 1);
	/**
	 * Returned for a null spec: it holds no patterns and an empty prefix and suffix, so every
	 * number goes through defaultFormat.
	 */
	private static RAVEFormatter DEFAULT_FORMATTER = new RAVEFormatter(null, null, "", "", null, null, false);

	/**
	 * Builds a formatter from the spec; every pattern present becomes a typed format object.
	 */
	public static RAVEFormatter makeFromSpec(FormatSpec spec, String locale) {

		// A null spec yields the shared default instance rather than a new one.
		if (spec == null){
			return DEFAULT_FORMATTER;
		}
		String prefix = "";
		String suffix = "";
		String fitMethod = null;
		String datePattern = null;
		Object scientificSpec = null;
		List<FormatObject> formatObjects = new ArrayList<FormatObject>();
		if (spec != null) {
			// Each pattern type is added at most once, so the first-match lookup in
			// getFormatObject is never ambiguous for formatters built here.
			if (spec.numericPattern != null ) {
				formatObjects.add (new FormatObject("custom_format", spec.numericPattern, locale, false));
			}
			if (spec.scientificPattern != null) {
				// Scientific patterns are checked before use, so a spec without 'E' in such a
				// pattern fails here at build time rather than at format time.
				validateScientificPattern(spec.scientificPattern);
				formatObjects.add (new FormatObject("scientific_format", spec.scientificPattern, locale, false));
			}
			if (spec.zeroFormat != null && spec.zeroFormat.numericPattern != null) {
				formatObjects.add(new FormatObject("zero_format", spec.zeroFormat.numericPattern, locale, false));
			}
			if (spec.zeroFormat != null && spec.zeroFormat.scientificPattern != null) {
				validateScientificPattern(spec.zeroFormat.scientificPattern);
				formatObjects.add(new FormatObject("zero_scientific_format", spec.zeroFormat.scientificPattern, locale, false));
			}
			if (spec.negativeFormat != null && spec.negativeFormat.numericPattern != null) {
				formatObjects.add (new FormatObject("negative_format", spec.negativeFormat.numericPattern, locale, false));
			}
			if (spec.negativeFormat != null && spec.negativeFormat.scientificPattern != null) {
				validateScientificPattern(spec.negativeFormat.scientificPattern);
				formatObjects.add (new FormatObject("negative_scientific_format", spec.negativeFormat.scientificPattern, locale, false));
			}
			if (spec.noSpaceFormat != null && spec.noSpaceFormat.pattern != null) {
				formatObjects.add(new FormatObject("no_space_format", spec.noSpaceFormat.pattern, locale, false));
			}
			prefix = spec.prefix;
			suffix = spec.suffix;
			fitMethod = spec.fitMethod;
			scientificSpec = spec.scientific;
			datePattern = spec.datePattern;
		}
		return new RAVEFormatter(formatObjects, datePattern, prefix, suffix, fitMethod,scientificSpec, false);
	}
	
	/**
	 * Rebuilds a spec from a formatter, and returns null for a null formatter. The zero, negative
	 * and no-space sub-specs are always created once any format object exists, even when their
	 * patterns are null.
	 */
	public static FormatSpec makeFormatSpecFromRAVEFormatter(RAVEFormatter ravef) {
		FormatSpec spec = null;
		ZeroFormatSpec zeroSpec = null;
		NegativeFormatSpec negativeSpec = null;
		if (ravef != null) {
			spec = new FormatSpec();
			if (ravef.formatObjects != null && ravef.formatObjects.size()>0) {
				FormatObject customFormatObj = ravef.getFormatObject("custom_format");
				spec.numericPattern = customFormatObj == null ? null : customFormatObj.getPattern();			
				FormatObject scientificFormatObj = ravef.getFormatObject("scientific_format");
				spec.scientificPattern = scientificFormatObj == null ? null : scientificFormatObj.getPattern();
				if(spec.scientificPattern != null && scientificFormatObj != null) {
					validateScientificPattern(spec.scientificPattern);
				}
				FormatObject zeroFormatObj = ravef.getFormatObject("zero_format");
				zeroSpec = new ZeroFormatSpec();
				zeroSpec.numericPattern = zeroFormatObj == null ? null : zeroFormatObj.getPattern();
				spec.zeroFormat = zeroSpec;
				FormatObject zeroScientificFormatObj = ravef.getFormatObject("zero_scientific_format");
				zeroSpec.scientificPattern = zeroScientificFormatObj == null ? null : zeroScientificFormatObj.getPattern();
				if (zeroSpec.scientificPattern != null && zeroScientificFormatObj != null) {
					validateScientificPattern(zeroSpec.scientificPattern);
				}
				spec.zeroFormat = zeroSpec;
				FormatObject negativeFormatObj = ravef.getFormatObject("negative_format");
				negativeSpec = new NegativeFormatSpec();
				negativeSpec.numericPattern = negativeFormatObj == null ? null : negativeFormatObj.getPattern();
				spec.negativeFormat = negativeSpec;
				FormatObject negativeScientificFormatObj = ravef.getFormatObject("negative_scientific_format");
				negativeSpec.scientificPattern = negativeScientificFormatObj == null ? null : negativeScientificFormatObj.getPattern();
				if (negativeSpec.scientificPattern != null && negativeScientificFormatObj != null) {
					validateScientificPattern(negativeSpec.scientificPattern);
				}
				spec.negativeFormat = negativeSpec;
				FormatObject nospacePattern = ravef.getFormatObject("no_space_format");
				NoSpaceFormatSpec nospace = new NoSpaceFormatSpec();
				nospace.pattern = nospacePattern == null ? null : nospacePattern.getPattern();
				spec.noSpaceFormat = nospace;
			}
			spec.datePattern = ravef.datePattern;
			spec.prefix = ravef.prefix;
			spec.suffix = ravef.suffix;
			spec.fitMethod = ravef.fitMethod;
		}
		return spec;
		
	}

	/**
	 * Builds a formatter that uses at most the custom pattern. Every other number falls back to
	 * defaultFormat.
	 */
	public static RAVEFormatter make(String customPattern, String prefix, String suffix, boolean useSymbolsForJSON, String locale) {
		List<FormatObject> formatObjects = new ArrayList<FormatObject>();
		if (customPattern != null ) {
			formatObjects.add (new FormatObject("custom_format", customPattern, locale, false));
		}
		return new RAVEFormatter(formatObjects, null, prefix, suffix, null, null, useSymbolsForJSON);
	}

	public RAVEFormatter(List<FormatObject> formatObjects, String datePattern, String prefix, String suffix, String fitMethod,  Object scientificSpec, boolean useSymbolsForJSON) {
		this.formatObjects = formatObjects;
		this.prefix = prefix;
		this.suffix = suffix;
		this.fitMethod = fitMethod;
		this.scientificSpec = scientificSpec;
		this.datePattern = datePattern;
	}

	@Override
	public String formatDate(Object value, int pos, String align, String unitStr, String guideJSON) {
		// Dates are formatted in the default locale and the GMT time zone.
		return formatLocalizedDate(value, pos, align, unitStr, guideJSON, LocaleUtil.getDefaultLocale(), "GMT");
	}

	@Override
	public String formatLocalizedDate(Object value, int pos, String align, String unitStr, String guideJSON, String locale, String timeZone) {
		// The date is rendered by DateUtil from the unit and the optional datePattern, and
		// formatString then adds the prefix and suffix.
		if (value == null)
			return null;
		Unit unit = Unit.get(unitStr, null);
		return formatString(DateUtil.INSTANCE.formatDate(value, unit, datePattern, locale, timeZone),
				pos, align, guideJSON);
	}


	@Override
	public String formatNumber(Number value, int pos, String align, double min, double max, String unitStr, String guideStr ) {
		return formatLocalizedNumber(value, pos, align, min, max, unitStr, guideStr, LocaleUtil.getDefaultLocale());
	}

	@Override
	public String formatLocalizedNumber(Number value, int pos, String align, double min, double max, String unitStr,
			String guideJSON, String locale) {
		// A null value yields null, and a null locale is replaced by the default locale.
		if (value == null)
			return null;
		if (locale == null) locale = LocaleUtil.getDefaultLocale();
		Unit unit = Unit.get(unitStr, null);
		String number = null;
		Range range = new Range (min, max);
		FormatObject useFormat = getFormatObj(value, range);
		if (useFormat == null || useFormat.getPattern() == null) {
			number = defaultFormat (unit, value.doubleValue(), range, locale);
		} else {
			// A new FormatObject is built from the stored pattern, because the stored one was
			// created with the spec's locale and this call may ask for a different one.
			FormatObject fo = new FormatObject(useFormat.getType(), useFormat.getPattern(), locale, useFormat.isUseSymbolsForJson());
			number = fo.format(value);
		}
		// The unit abbreviation goes before or after the number, and formatString then adds the
		// outer prefix and suffix. For example, with prefix "(", suffix ")" and abbreviation "k"
		// placed after the number, 12 becomes "(12k)".
		if (unit.isPrefixAbbrev()) {
			return formatString(unit.abbreviation + number, pos, align, guideJSON);
		} else {
			return formatString(number + unit.abbreviation, pos, align, guideJSON);
		}
	}	


	/**
	 * Without a scientific spec, a lone pattern is used whatever the range, and the range test
	 * only decides when both patterns exist. With a spec, the range always decides, so the result
	 * is null when the chosen pattern is missing, and getFormatObj then falls back to the generic
	 * formats. For example, a negative value with only negative_format under "always" and a range
	 * of -5..-1 gets null here.
	 */
	private FormatObject getFormat (double min, double max, Range scientificRange, FormatObject scientific, FormatObject plain) {
		FormatObject useFormat;
		if (scientificSpec== null) {  // adjust default formats to the scientific range
			if (scientific != null && plain != null) {
				if (useScientific (min, max, scientificRange)) {
					useFormat = scientific;
				} else {
					useFormat = plain;
				}
			} else if (plain != null) {
				useFormat = plain;
			} else if (scientific != null) {
				useFormat = scientific;
			} else { 
				useFormat = null;
			}
		} else {   // use scientificSpec on range 
			if (useScientific (min, max, scientificRange)) {
				useFormat = scientific;
			} else {
				useFormat = plain;
			}

		}
		return useFormat;		
	}

	@Override
	public String formatString(String value, int pos, String align, String guideJSON) {
		if (value == null)
			return null;
		if (prefix != null) {
			value = prefix + value;
		}
		if (suffix != null) {
			value = value + suffix;
		}
		return value;
	}

	/**
	 * Renders a duration in seconds as [d:]hh:mm:ss. For example, 3725 gives "01:02:05", 3605
	 * gives "01:00:05" and 90061 gives "1:01:01:01". Days are not zero padded.
	 */
	private String secondsToTime(double seconds) {
		String prefix = "";
		if (seconds < 0) {
			prefix = "-";
		}
		seconds = Math.abs(seconds);
		// the thresholds are checked against the whole duration so lower fields stay present
		double totalSeconds = seconds;
		String time = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		if (totalSeconds >= 86400) {
			double daycolon = Math.floor(seconds / 86400);
			// MathUtil.r3 rounds the remainder, which keeps floating-point noise from the modulo
			// out of the printed seconds.
			seconds = MathUtil.r3(seconds % 86400).doubleValue();
			day = (int) daycolon + ":";
		}
		if (totalSeconds >= 3600) {
			double hourcolon = Math.floor(seconds / 3600);
			seconds = MathUtil.r3(seconds % 3600).doubleValue();
			hour = addZeroIfLessThanTen(hourcolon, true) + ":";
		}
		if (totalSeconds >= 60) {
			double minutecolon = Math.floor(seconds / 60);
			seconds = MathUtil.r3(seconds % 60).doubleValue();
			minute = addZeroIfLessThanTen(minutecolon, true) + ":";
		}
		// Seconds keep their fraction: 5.0 becomes "05.0" and is then trimmed to "05", while 5.5
		// stays "05.5".
		second = addZeroIfLessThanTen(seconds, false);
		if (second.endsWith(".0")) {
			second = second.substring(0, second.indexOf(".0"));
		}
		time = prefix + day + hour + minute + second;
		// A zero duration gives "00.0", then "00", and is finally shown as "0".
		if (time.equals("00")) {
			time = "0";
		}
		return time;
	}


	/**
	 * With appendZero set, the value is truncated to an int, so 7.9 becomes "07". Without it, the
	 * double text is kept, so 7.5 becomes "07.5".
	 */
	private String addZeroIfLessThanTen(double d, boolean appendZero) {
		if (d < 10) {
			if (appendZero) {
				return "0" + (int) d;
			} else {
				return "0" + d;
			}
		} else {
			if (appendZero) {
				return "" + (int) d;
			} else {
				return "" + d;
			}
		}
	}

	
	protected String defaultFormat (Unit unit, double value, Range range, String locale) {
		// Time units bypass pattern formatting entirely and are shown as clock strings.
		if (unit == Unit.TIME) {
			return secondsToTime(value);
		} else {
			// Any unit whose measure type matches that of dollars uses the currency patterns,
			// which are never scientific.
			boolean useCurrencyPattern = (unit.measure.type.toString().equals(Unit.DOLLARS. measure.type.toString()));
			Range scRange = getRangeForScientificNotationSwitching();
			FormatObject fo;
			if (useCurrencyPattern){
				fo = getDefaultFormatObject(range, false, locale, useCurrencyPattern, value);
			}else {
				fo = getDefaultFormatObject(range, useScientific (range.getMin(), range.getMax(), scRange), locale, useCurrencyPattern, value);
			}	
			
			if (fo != null){
				return fo.format(value);
			}else{
				return null;
			}
		}
	}

	/**
	 * Compares absolute range ends with the switching range, where a lower bound counts as
	 * inclusive and zero ends are ignored for it. With the default 0.0001..100000, 0..50 stays
	 * plain and 0..200000 goes scientific. Under "always" (0..0), any nonzero end switches. Under
	 * "never" (0..infinity), nothing switches.
	 */
	private static boolean useScientific(double min, double max, Range r) {
		min = Math.abs(min);
		max = Math.abs(max);
		return (min != 0 && min <= r.getMin() || min > r.getMax() || (max != 0 && max <= r.getMin()) || max > r.getMax());
	}

	/**
	 * Range outside of which values switch to scientific notation.
	 */
	private Range getRangeForScientificNotationSwitching (){
		double min = defaultMin;
		double max = defaultMax;
		// "never" and "always" are encoded as bounds, so the single useScientific test covers
		// both.
		if (BasicFactory.isString(scientificSpec)) {
			if(NEVER.equals(scientificSpec)){
				min=0; max = Double.POSITIVE_INFINITY;
			}
			if(ALWAYS.equals(scientificSpec)){
				min=0; max = 0;
			}
		} else if(scientificSpec instanceof ScientificSpec) {
			ScientificSpec spec = (ScientificSpec) scientificSpec;
			// An invalid ScientificSpec throws on every number format call that reaches this
			// point.
			validateScientificSpec(spec);
			if(spec.lower != null) {
				min = spec.lower.doubleValue();
			}
			if(spec.upper != null) {
				max = spec.upper.doubleValue();
			}
		}
		return new Range(min, max);
	}
	//Validate whether scientific specs are valid or not. This method should be called wherever scientific spec is used.
	private void validateScientificSpec(ScientificSpec spec) {
		// For example, lower 5 with upper 1 is rejected. A lone lower of 200000 is rejected
		// because it exceeds the default upper of 100000, and a lone upper of 0.00001 is rejected
		// because it is below the default lower.
		if (spec.lower != null && spec.upper != null && spec.lower.doubleValue() > spec.upper.doubleValue()) {
			throw new EngineException("Scientific lower attribute value should be less then the upper attribute value. ", ErrorCode.SPEC_INVALID_VALUE, null);
		} else if(spec.lower != null && spec.upper == null && spec.lower.doubleValue() > defaultMax) {
			throw new EngineException("Only Scientific lower attribute value is present which is greater then RAVE default upper. "
					+ "Please consider providing a Scientific upper attribute value.", ErrorCode.SPEC_INVALID_VALUE, null);
		} else if(spec.upper != null && spec.lower == null && spec.upper.doubleValue() < defaultMin) {
			throw new EngineException("Only Scientific upper attribute value is present which is less then RAVE default lower. "
					+ "Please consider providing a Scientific lower attribute value.", ErrorCode.SPEC_INVALID_VALUE, null);
		}
	}

	private FormatObject getDefaultFormatObject(Range range, boolean useScientific, String locale, boolean useCurrencyPattern, double value) {
		FormatObject fo = null;
		int precision = -1;
		// A delta of -1 selects the range's formatting precision instead of its plain precision.
		if (range.getDelta() ==-1.0){
			precision = range.getFormattingPrecision();
		} else {
			precision = range.getPrecision();
		}

		/*
		 * range.getMax() < 100000	: check the max, not the delta
		 */
		boolean adjustCurrencyPattern = useCurrencyPattern && (range.getMax() < defaultMax) &&
				(
						(precision > 0) 
						|| 
						(Math.floor(value) != value) //makes sure some number has value in decimal digits
				);

		// Currency precision is forced to 2 when the range stays below 100000 and either the range
		// carries decimals or the value has a fraction. Otherwise it is forced to 0. For example,
		// 12.5 gives "0.00", and 12 with range precision 0 gives "##".
		if (adjustCurrencyPattern) precision = 2;
		else if (useCurrencyPattern) precision = 0;

		// The cache key holds locale and precision, so the decimal and scientific maps must
		// stay separate: the same key yields "#.###" in one and "0.000E0" in the other. Currency
		// patterns share the decimal map under their own key, with their forced precision of 0 or 2.
		String currencyKey = locale + ":" + precision + (useCurrencyPattern ? ":currency" : "");
 	
		// Currency entries are always stored in the decimal map, because useScientific is false
		// whenever useCurrencyPattern is true.
		fo = useScientific ? scientific.get(currencyKey): decimal.get(currencyKey);
		
		if (fo == null) {
			if (useCurrencyPattern){	
				String pattern1;
				if (adjustCurrencyPattern){
					pattern1 = CURRENCY_PATTERN ;
				}else{
					pattern1 = "##";
				}
				fo = new FormatObject("default_format", pattern1, locale, false); //0.00 or ##
				decimal.put(currencyKey, fo);
			} else {
				// Digits beyond the third come from precision. For example, precision 5 gives
				// "#.#####" for plain and "0.00000E0" for scientific, and precision 3 or below
				// keeps "#.###" or "0.000E0".
				String pattern = useScientific  ? "0.000" : "#.###"; 
				String trailing = useScientific ? "0" : "#";
				for (int i = 3 ; i < precision; i++) 
					pattern += trailing;
				if (useScientific) {
					pattern += "E0";
				}
				fo = new FormatObject("default_format", pattern, locale, false); // for #.###. for 0.000
				if (useScientific) {
					scientific.put(currencyKey, fo);
				} else {
					decimal.put(currencyKey, fo);
				}
			}
		}
		return fo;
	}

	/**
	 * Retrieve a FormatObject by name. The names are constants
	 *  such as custom_format, scientific_format, zero_format or negative_format.
	 */
	private FormatObject getFormatObject (String name) {
		// Returns the first object whose type equals the name, or null when none matches.
		if (formatObjects == null || formatObjects.size() == 0) return null;
		for (FormatObject fo : formatObjects) {
			if (name.equals(fo.getType())) return fo;
		}
		return null;
	}

	/**
	 * Always uses the scientific default pattern for the given bounds, and ignores this
	 * formatter's own patterns, prefix and suffix.
	 */
	public String formatToExponential(Number number, double lower, double upper , String locale) {
		Range range = new Range(lower, upper);
		FormatObject fo = getDefaultFormatObject(range, true, locale, false, number.doubleValue());
		if (fo != null){
			return fo.format(number);
		}else{
			return null;
		}
	}

	/**
	 * Format a Number within a Range. Use this method if each number on an axis is different (ex. compound
	 * bar graph).
	 */
	public String formatLocalizedNumberRange(Number value, int pos, String align, Range range, String unitStr,
			String guideJSON, String locale) {
		if (value == null)
			return null;
		if (locale == null) locale = LocaleUtil.getDefaultLocale();

		String number;
		
		// A range with a delta of -1 is handled exactly as formatLocalizedNumber handles its min
		// and max.
		if (range.getDelta() ==-1.0){
			return formatLocalizedNumber(value, pos, align, range.getMin(), range.getMax(), unitStr,
					guideJSON, locale);
		}
		Unit unit = Unit.get(unitStr, null);
		FormatObject useFormat = getFormatObj (value, range);

		if (useFormat == null) {
			number = defaultFormat (unit, value.doubleValue(), range, locale);
		} else {
			FormatObject fo = new FormatObject(useFormat.getType(), useFormat.getPattern(), locale, useFormat.isUseSymbolsForJson());
			number = fo.format(value);
		}
		if (unit.isPrefixAbbrev()) {
			return formatString(unit.abbreviation + number, pos, align,
					guideJSON);
		} else {
			return formatString(number + unit.abbreviation, pos, align,
					guideJSON);
		}
		} 


	private FormatObject getFormatObj(Number value, Range range) {
		double min = range.getMin();
		double max = range.getMax();
		FormatObject plain = null;
		FormatObject scientific = null;
		Range scRange = getRangeForScientificNotationSwitching();
		// Negative and zero values try their dedicated patterns first. Positive values leave both
		// null, so the first getFormat returns null and control passes straight to the generic
		// pair.
		if (value.doubleValue()< 0 ) {
			scientific = getFormatObject("negative_scientific_format");
			plain = getFormatObject("negative_format");
		} else if (value.doubleValue()== 0) {
			scientific = getFormatObject("zero_scientific_format");
			plain = getFormatObject("zero_format");
		}

		FormatObject useFormat = getFormat (min, max, scRange, scientific, plain);
		if (useFormat == null) {
			scientific = getFormatObject("scientific_format");
			plain = getFormatObject("custom_format");
			useFormat = getFormat (min, max, scRange, scientific, plain);
		}
		return useFormat;
	}
	
	
	public final String getFitMethod() {
		return fitMethod;
	}

	/**
	 * For example, "0.#E0" passes and "0.00" throws.
	 */
	private static void validateScientificPattern(String scientificPattern) {
		if (!scientificPattern.contains("E")) {
			throw new EngineException("Invalid scientific pattern. A pattern containig \'E\' was expected. Example : 0.#E0", ErrorCode.PARAMETER_INVALID_VALUE, null);
		}
	}

	/**
	 * Only format objects, datePattern, prefix and suffix are checked. fitMethod and
	 * scientificSpec do not make a formatter non-empty.
	 */
	public boolean isRAVEFormatterEmpty() {
		if(((formatObjects == null || formatObjects.size()==0) &&
				(datePattern == null || datePattern.length()==0) &&
				(prefix == null || prefix.length()==0) && 
				(suffix == null || suffix.length()==0))) {
			return true;
		}
		return false;
	}

}
