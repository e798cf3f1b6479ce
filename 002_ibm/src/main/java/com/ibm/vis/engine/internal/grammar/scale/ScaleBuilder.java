/*
 * Builds the spans of a Scale. The static createFromSpec makes a new Scale with one span per
 * SpanSpec, and setFieldToScaleSpans later attaches fields to the spans of an existing scale.
 * Instances are made through makeForProvider or makeForMany and hold a target scale, its fields
 * and the fitToData flag. Their add methods append spans to that target. In both static methods a
 * span index takes the first field unless an index-to-id mapping names a field in the list; once a
 * mapped field is picked, it carries over to every later index that has no mapping.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Measure;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the spans of a scale from value providers, specs or fields.
 */
public class ScaleBuilder
{

	/**
	 * Read only when addCategoricalSpan builds its CategoricalDomain, so it must be set before
	 * that call.
	 */
	public boolean reverseCategoricalScales;

	private final Scale target;

	private final ArrayList<Field> fields;

	private final boolean fitToData;

	private final VisContext visContext;

	public static ScaleBuilder makeForProvider(Scale scale, ValueProvider valueProvider, boolean fitToData,
			VisContext visContext)
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		Field field = valueProvider.getBaseField();

		// A provider with no base field leaves the list empty, so getField returns null and
		// addCategoricalSpan feeds no field into its domain.
		if (field != null)
			fields.add(field);
		return new ScaleBuilder(scale, fields, fitToData, visContext);
	}

	public static ScaleBuilder makeForMany(Scale scale, ArrayList<Field> fields, boolean fitToData, VisContext visContext)
	{
		return new ScaleBuilder(scale, fields, fitToData, visContext);
	}

	private ScaleBuilder(Scale scale, ArrayList<Field> fields, boolean fitToData, VisContext visContext)
	{
		this.target = scale;
		this.fields = fields;
		this.fitToData = fitToData;
		this.visContext = visContext;
	}

	/**
	 * Creates a scale with a span for each span in the spec.
	 */
	public static Scale createFromSpec(ScaleSpec spec, boolean forDataFit, Boolean revUnspanned,
			ArrayList<Field> fieldsOrNull, ArrayList<Unit> defaultsOrNull, Vis vis, Integer divisions, 
			HashMap<Integer,String> fieldIdsByScaleIndex)
	{
		Scale scale = new Scale(spec, vis.getSize());
		ArrayList<String> fieldIds = new ArrayList<String>();
		Field field = null;
		// Only non-null ids are collected, and a mapping for a span index is accepted only when it
		// names one of these fields.
		if ((fieldsOrNull != null) && fieldsOrNull.size() > 0)
		{
			field = fieldsOrNull.get(0);
			for(Field f : fieldsOrNull)
			{
				if(f.id != null) 
				{
					fieldIds.add(f.id);
				}	
			}			
		}
		SpanSpec[] spansOrNull = spec.spans;
		if (spansOrNull != null)
		{
			for (int i = 0; i < spansOrNull.length; i++)
			{
				SpanSpec span = spansOrNull[i];
				Unit dflt = getDefaultUnitForSpanIndex(defaultsOrNull, i);
				// find correct field by using span's field id 
				if(fieldIdsByScaleIndex != null && fieldIdsByScaleIndex.get(i) != null && fieldIds.contains(fieldIdsByScaleIndex.get(i)))
				{
					field = (Field)vis.getByID(fieldIdsByScaleIndex.get(i));
				}
				// Rejects spans narrower than a twentieth of the field's data range. For example,
				// a field range of 1000 and a span of 0 to 40 gives 1000 / 40 = 25, which is more
				// than 20, so this throws unless the scale is being set interactively. A span
				// whose max equals its min gives an infinite ratio for a non-zero field range, so
				// it also throws.
				if(field != null && span != null && span.max != null && span.min != null)
				{
					double rangeMax = span.max.doubleValue();
					double rangeMin = span.min.doubleValue();
					double userSet = rangeMax - rangeMin;
					double range = field.getDataRange().getRange();
					
					if(range / userSet > 20 && !vis.getSettingScaleInteractively())
					{
						throw new EngineException("Scale span of " + userSet + " less than one twentieth of total field range.", ErrorCode.ENGINE_SCALE_TOO_SMALL, null);
					}
				}
				
				scale.addSpan(ScaleSpanBuilder.createFromSpec(span, forDataFit, vis, revUnspanned, dflt, field, divisions));
			}
		}
		return scale;
	}

	/**
	 * Set a data field to each scale span
	 */
	public static void setFieldToScaleSpans(Scale scale, Vis vis, ArrayList<Field> fieldsOrNull, HashMap<Integer,String> fieldIdsByScaleIndex)
	{
		// If scale is null there are no connected fields
		if (scale != null)
		{
			ArrayList<String> fieldIds = new ArrayList<String>();
			Field field = null;
			if ((fieldsOrNull != null) && fieldsOrNull.size() > 0)
			{
				field = fieldsOrNull.get(0);
				for (Field f : fieldsOrNull)
				{
					if (f.id != null)
					{
						fieldIds.add(f.id);
					}
				}
			}
			ArrayList<ScaleSpan> spans = scale.getSpans();
			
			// Uses the same field-selection rule as createFromSpec; null spans are skipped and
			// leave the carried field unchanged.
			for(int i = 0; i < spans.size(); i++)
			{
				if(fieldIdsByScaleIndex != null && fieldIdsByScaleIndex.get(i) != null && fieldIds.contains(fieldIdsByScaleIndex.get(i)))
				{
					field = (Field)vis.getByID(fieldIdsByScaleIndex.get(i));
				}
				if(field != null)
				{
					ScaleSpan span = spans.get(i);
					if(span != null)
					{
						span.setDataField(field);
					}
				}
			}
		}
	}
	
	private static Unit getDefaultUnitForSpanIndex(ArrayList<Unit> defaultsOrNull, int i)
	{
		if ((defaultsOrNull != null) && (defaultsOrNull.size() > 0))
		{
			// Indexes past the end reuse the last default: with two defaults, span index 4 gets
			// the second one.
			return defaultsOrNull.get(Math.min(i, defaultsOrNull.size() - 1));
		}
		return null;
	}

	public void createSpansFromProvider(ValueProvider valueProvider)
	{
		ScaleFitInfo info = new ScaleFitInfo(true, false, false, null);
		RAVEFormatter formatter = valueProvider.getFormatter();

		if (valueProvider.isCategorical())
		{
			addCategoricalSpan(valueProvider.getUnit(), valueProvider.getCategories(), formatter, info);
		}
		else
		{
			addNumericSpan(valueProvider.getUnit(), valueProvider.getRange(), formatter, info, valueProvider.getGranularity(),
					null, null);
		}
		// Output ranges are recomputed here only after the new span is added, so that it is
		// included; addNumericSpan and addCategoricalSpan do not do this themselves.
		target.defineSpanOutputRanges();
	}

	public void addNumericSpan(Unit unit, Range range, RAVEFormatter formatter, ScaleFitInfo info, Double granularity,
			Integer divisions, String stacking)
	{
		// When no unit is given, the span defaults to Unit.RATIO, and its measure is also what
		// fitRangeToData matches fields against.
		if (unit == null)
		{
			unit = Unit.RATIO;
		}

		if (fitToData)
		{
			range = fitRangeToData(range, unit.measure);
		}

		ScaleSpan span;
		// This branch keeps the zero-related flags from the caller's info and passes divisions
		// into the new fit info. The granularity is handed to the span builder.
		if ((info.canExpand()) && (granularity != null))
		{
			// Fixed granularity: the span is not allowed to expand
			span = ScaleSpanBuilder.createForRange(range, unit, new ScaleFitInfo(false, info.elementRequiresZero(), info.ignoresZero(), divisions),
					null, granularity, formatter, visContext, getField(), divisions);
		}
		else
		{
			span = ScaleSpanBuilder.createForRange(range, unit, info, null, null, formatter, visContext, getField(), divisions);
		}

		// Stacking applies only to continuous spans; any other span is added without it.
		if (span instanceof ContinuousScaleSpan)
		{
			((ContinuousScaleSpan)span).setStacked(stacking);
		}

		target.addSpan(span);
	}

	public void addCategoricalSpan(Unit unit, String[] categories, RAVEFormatter formatter, ScaleFitInfo info)
	{
		// Null categories give the domain a maximum of -1.
		int maxCategories = (categories == null) ? -1 : categories.length;
		CategoricalDomain domain = new CategoricalDomain(maxCategories, reverseCategoricalScales);
		ScaleSpan span = ScaleSpanBuilder.createForCategories(domain, categories, unit, info, formatter, visContext, getField());
		// This is set after the span is built, but before fields are fed into the domain. Only
		// fields whose unit the span accepts reach basedOnField.
		domain.restrictToExisting = fitToData;
		for (Field field : fields)
		{
			if (span.isApplicable(field.unit))
			{
				domain.basedOnField(field);
			}
		}
		target.addSpan(span);
	}

	/**
	 * Only narrows the span range to the data and never widens it. For example, a span of 0 to 100
	 * with data from 10 to 80 becomes 10 to 80, while data from -5 to 120 leaves 0 to 100
	 * unchanged.
	 */
	private Range fitRangeToData(Range spanRange, Measure measure)
	{
		Range fromData = Range.EMPTY;
		// take the fields matching this span and fit to the range
		for (Field field : fields)
		{
			if (measure.matches(field.unit.measure))
			{
				Range range = field.getDataRange();
				// The data range is the union of the min and max of every field whose measure
				// matches the span's measure.
				fromData = fromData.unionValue(range.getMin()).unionValue(range.getMax());
			}
		}
		if (fromData.getMin() > spanRange.getMin())
		{
			spanRange = new Range(fromData.getMin(), spanRange.getMax());
		}
		if (fromData.getMax() < spanRange.getMax())
		{
			spanRange = new Range(spanRange.getMin(), fromData.getMax());
		}
		return spanRange;
	}

	/**
	 * Returns the only field when the list has one and it has an id. Otherwise, if every entry is
	 * equal, it returns that shared field when it has an id, and in all other cases null.
	 */
	protected Field getField()
	{
		// return single field when there is one and only one field
		if (!fields.isEmpty() && fields.size() == 1 && fields.get(0).id != null)
		{
			return fields.get(0);
		}
		
		// return single field when all fields are the same. (Null is the same as Null)
		Set<Field> set = new HashSet<Field>();
		// Duplicates are collapsed using Field's equals and hashCode, so a list of repeated
		// entries reduces to one.
		set.addAll(fields);
		if (!set.isEmpty() && set.size() == 1)
		{
			Field field = set.iterator().next();
			if (field.id != null)
			{
				return field;
			}
		}
		
		return null;
	}
}
