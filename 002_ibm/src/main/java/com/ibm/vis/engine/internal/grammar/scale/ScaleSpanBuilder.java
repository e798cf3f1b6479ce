package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Measure;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.spec.internal.FormatSpec;
import com.ibm.vis.spec.internal.SpanSpec;

public class ScaleSpanBuilder {

	/**
	 * Create a scale span for categories
	 */
	public static ScaleSpan createForCategories(CategoricalDomain domain, String[] categories, Unit unit,
			ScaleFitInfo fitInfo, RAVEFormatter formatter, VisContext visContext, Field data) {
		ScaleSpan span = new CategoricalScaleSpan(unit, null, fitInfo, formatter, visContext, null, null, categories,
				domain, data);
		return span;
	}

	/**
	 * Create a scale span for a range of values - either time or numeric
	 */
	public static ScaleSpan createForRange(Range domain, Unit unit, ScaleFitInfo fitInfo, Integer approxNumTicks,
			Double tickDelta, RAVEFormatter formatter, VisContext visContext, Field data, Integer numDivs) {
		Range expDomain = domain;
		/* create the specified domain with expansion */
		if (tickDelta != null) {
			// Half the tick delta is added to the domain, so a delta of 10 widens it by 5 at each
			// end, leaving room around the outer ticks.
			double expTicks = tickDelta / 2.0;
			expDomain = domain.expand(expTicks);
		}

		/* for empty domain - return empty scale */
		if (expDomain.isEmpty()) {
			// An empty domain still gets a fit info carrying the caller's settings, so later
			// fitting treats it like any other span.
			ScaleFitInfo emptyFitInfo = new ScaleFitInfo(true, false, false, numDivs);
			emptyFitInfo.copyFrom(fitInfo);
			return new EmptyScaleSpan(unit, 0, emptyFitInfo, formatter, visContext, null, null);
		}
		ScaleSpan span = null;
		if (unit.measure == Measure.DATETIME) {
			TimeScaleSpan tsSpan = new TimeScaleSpan(unit, approxNumTicks, fitInfo, formatter, visContext, null, null,
					null, null, expDomain, data, false, false);
			// Without an explicit delta this is null, and the span chooses its own granularity.
			tsSpan.setAppliedGranularity(tickDelta);
			span = tsSpan;
		} else {
			// set the out range to (0,1) as default
			Range outRange = Range.ZERO_ONE;
			NumericScaleSpan numSpan = new NumericScaleSpan(unit, approxNumTicks, fitInfo, formatter, visContext,
					outRange, null, null, null, expDomain, data, false, false);
			numSpan.setAppliedGranularity(tickDelta);
			span = numSpan;
		}
		return span;
	}

	/**
	 * Create a scale span from a spec
	 * 
	 * @param restrictCategoriesToExisting
	 *            ... whether existing data is required if the scale can be computed from the data
	 * @param assignedUnit
	 *            the primary unit assigned to this scale
	 */
	public static ScaleSpan createFromSpec(SpanSpec scaleSpec, boolean sortCategories, VisInterface vi,
			Boolean restrictCategoriesToExisting, Unit assignedUnit, Field data, Integer numSubdivisions) {

		// A null interface leaves the context null, and the locale fallback below handles that
		// case.
		VisContext visContext = vi != null ? vi.getVisContext() : null;
		ScaleSpan span = null;
		RAVEFormatter specifiedFormatter = null;

		String scaleUnitName = scaleSpec.unit;
		// With no assigned unit, listing categories makes the scale categorical; otherwise it is a
		// ratio scale.
		if (assignedUnit == null) {
			// this is a specified scale - its unit is either defined or defaults to a ratio
			assignedUnit = scaleSpec.categories == null ? Unit.RATIO : Unit.CATEGORICAL;
		}
		// if the output range is defined, validate the values, and translate to Range object
		Range outRange = SpanOutRangeBuilder.createFromSpec(scaleSpec.outRange);
		// Recorded before the span exists, so the span can tell a spec-given output range from the
		// default.
		boolean outRangeSetFromSpec = outRange != null;

		// ignore zero from the specification
		boolean ignoreZero = scaleSpec.ignoreZero != null ? scaleSpec.ignoreZero : false;

		// make the assigned unit from the combination of specified unit or assigned one
		Unit unit = Unit.get(scaleUnitName, assignedUnit);

		if (unit.measure.categorical) {
			// this is a categorical scale
			CategoricalDomain categoricalDomain = new CategoricalDomain(-1, sortCategories);
			// The "data" method keeps categories in data order instead of sorting them.
			categoricalDomain.setFollowDataOrder("data".equals(scaleSpec.method));
			categoricalDomain.setDefinedValues(scaleSpec.categories);
			categoricalDomain.restrictToExisting = restrictCategoriesToExisting != null
					&& restrictCategoriesToExisting;
			if (scaleSpec.categoryWeights != null) {
				categoricalDomain.setSortCategoriesByWeight("orderByWeight".equals(scaleSpec.method));
				// This dereferences vi, so category weights need a non-null interface.
				categoricalDomain.setCategoryWeights(
						(Field) vi.getByID(scaleSpec.categoryWeights.categories.$ref),
						(Field) vi.getByID(scaleSpec.categoryWeights.weights.$ref));
			}
			boolean canReduce = true;
			// An "exact" fit keeps every category; any other fit lets the scale drop some.
			if ("exact".equals(scaleSpec.fit))
				canReduce = false;
			ScaleFitInfo fitInfo = new ScaleFitInfo(canReduce, false, ignoreZero, numSubdivisions);
			span = new CategoricalScaleSpan(unit, null, fitInfo, null, visContext, outRange, scaleSpec.method, null,
					categoricalDomain, data);
		} else {
			// this is a ratio/ordinal/time scale
			Number min = scaleSpec.min;
			Number max = scaleSpec.max;

			// A missing min or max becomes NaN, which leaves that end of the domain open so the
			// data fills it.
			double scaleSpecMin = min == null ? Double.NaN : min.doubleValue();
			double scaleSpecMax = max == null ? Double.NaN : max.doubleValue();

			Range specifiedDomain = new Range(scaleSpecMin, scaleSpecMax);
			boolean domainCompleteFromSpec = specifiedDomain.isComplete();

			/* compute fit params */
			boolean canReduce;
			if ("exact".equals(scaleSpec.fit))
				canReduce = false;
			else if ("nice".equals(scaleSpec.fit))
				canReduce = true;
			else {
				// With no fit given, the scale may be reduced only if one bound is open; when both
				// bounds are given they are kept as is.
				canReduce = (scaleSpec.min == null || scaleSpec.max == null);
			}

			// TODO : expand the specified domain by half delta
			ScaleFitInfo fitInfo = new ScaleFitInfo(canReduce, false, ignoreZero, numSubdivisions);

			if (unit.measure == Measure.DATETIME) {
				// TODO pass the definning or the specified formatter
				// pass the format from the variable field if exists
				span = new TimeScaleSpan(unit, null, fitInfo, specifiedFormatter, visContext, outRange,
						scaleSpec.method, scaleSpec.tickDelta, scaleSpec.minorDivisions, specifiedDomain, data,
						scaleUnitName != null, domainCompleteFromSpec);
			} else {
				// Only the "log" method gives a log scale; every other method, including none,
				// gives a linear numeric span.
				if ("log".equals(scaleSpec.method))
					span = new LogScaleSpan(unit, null, fitInfo, specifiedFormatter, visContext, outRange,
							scaleSpec.method, scaleSpec.tickDelta, scaleSpec.minorDivisions, specifiedDomain, data,
							scaleUnitName != null, domainCompleteFromSpec);
				else
					span = new NumericScaleSpan(unit, null, fitInfo, specifiedFormatter, visContext, outRange,
							scaleSpec.method, scaleSpec.tickDelta, scaleSpec.minorDivisions, specifiedDomain, data,
							scaleUnitName != null, domainCompleteFromSpec);
			}
		}

		/* tickLabel may contain formula - make sure its properly generated */
		if (span != null && scaleSpec.tickLabel != null)
			span.setTickLabelContent(scaleSpec.tickLabel);
		// span is never null here, because every branch above assigns it.
		span.setOutRangeSetFromSpec(outRangeSetFromSpec);
		if (data != null) {
			// A position formatter on the field takes priority over the field's specified
			// formatter.
			if (data.getLocalFormatter() != null
					&& data.getLocalFormatterType() == Field.LocalFormatterType.POSITION)
				span.specifiedFormatter = data.getLocalFormatter();
			else
				span.specifiedFormatter = data.getSpecifiedFormatter();
		} else {
			String locale = null;
			if (visContext != null)
				locale = visContext.getLocale();
			// Without data the span gets a default format in the context locale, or a null locale
			// when there is no context.
			span.specifiedFormatter = RAVEFormatter.makeFromSpec(new FormatSpec(), locale);
		}

		return span;
	}
}
