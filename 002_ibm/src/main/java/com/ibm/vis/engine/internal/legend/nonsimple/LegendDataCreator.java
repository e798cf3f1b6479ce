package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.scale.ContinuousScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.LogScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Creates tick data to build legend frame. */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013, 2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
class LegendDataCreator
{

	public static final String FIELD_ID = "legendField";
	public static final String VALUE_ID = "legendValue";
	public static final String STRING_ID = "legendString";

	private int maxSwatches = 80; // maximum legend items allowed

	private final boolean bHasLegendEntries;
	private final Number[] legendCategories;
	private final boolean aestheticIsLocal;
	private final FieldSpec fieldSpec;
	private final String fieldName;
	private boolean legendReverseOrder;
	private final boolean scaleReverseOrder;
	private final Scale scale;

	private HashMap<Double, Integer> recoding; // map scale values to recoded data values
	private DataSpec data;
	private List<Tick> dataTicks; // the tick data used to build the legend
	private int desiredTickCount;
	private double[] tickValues;

	/** Create legend data creator
	 * @param legendSpec The LegendSpec for this aesthetic
	 * @param aesthetics Aesthetics being drawn by this legend
	 * @param bInvertOrder true if order is inverted */
	LegendDataCreator(LegendSpec legendSpec, List<Aesthetic> aesthetics, boolean bInvertOrder)
	{
		// Throws IllegalStateException when no aesthetic in the list has a scale, so a legend
		// always has a scale to read from.
		scale = getCombinedScale(aesthetics);
		if (legendSpec != null && legendSpec.maximumSwatches != null) {
			maxSwatches = legendSpec.maximumSwatches.intValue();
		}

		if (legendSpec != null && legendSpec.scale != null) {
			final ScaleSpec ss = legendSpec.scale;
			legendReverseOrder = ss.reverse != null && ss.reverse;
			// Only the first span's categories are used as the legend filter; any further spans in
			// the legend scale are ignored.
			legendCategories = (ss.spans == null) ? null : ss.spans[0].categories;
			// Without an explicit local flag, categorical scales default to local ticks and
			// continuous scales to global ones.
			aestheticIsLocal = ss.local == null ? scale.isCategorical() : ss.local;
		} else {
			legendReverseOrder = false;
			legendCategories = null;
			aestheticIsLocal = scale.isCategorical();
		}
		// The first aesthetic supplies the field name and format even when several aesthetics
		// share the legend.
		final Field scaleField = aesthetics.get(0).valueProvider.getBaseField(); // base field (not a count)
		if (scaleField == null) {
			fieldSpec = null;
			fieldName = null;
		} else {
			fieldSpec = scaleField.getFieldSpec();
			fieldName = scaleField.id;
		}
		// The inversion applies to every continuous scale, but to a categorical scale only when
		// its coordinates stack; it flips any reverse already set in the spec.
		if (bInvertOrder && (!scale.isCategorical() || (stackedCoords(aesthetics.get(0)) && scale.isCategorical()))) {
			legendReverseOrder = !legendReverseOrder;
		}

		final List<Tick> vt = scale.getTicks();
		// Entry presence is fixed here from the scale's ticks; getDataSpec and build rely on it
		// and never re-check the scale.
		bHasLegendEntries = (vt != null && vt.size() > 0);
		scaleReverseOrder = scale.reverse;
		desiredTickCount = 7; // default
		recoding = null;
	}

	/** Reset data */
	public void reset()
	{
		data = null;
	}

	/** Get legend data field name
	 * @return field name */
	final String getFieldName()
	{
		return fieldName;
	}

	/** Check whether the aesthetic's coordinates stack without a single polar or transposed scale
	 * @param aesthetic Aesthetic to check
	 * @return true if stacked */
	private static boolean stackedCoords(Aesthetic aesthetic)
	{
		final Coordinates coordinates = aesthetic.element.grammar.coordinates;
		final boolean stackings = coordinates.containsStacking();
		final boolean xpose = (!coordinates.containsPolar() && !coordinates.containsTranspose()) || coordinates.scales.length != 1;
		return (stackings && xpose);
	}

	/** Get combined scale for all aesthetics
	 * @param aesthetics Aesthetics to combine
	 * @return combined scale */
	private static Scale getCombinedScale(List<Aesthetic> aesthetics)
	{
		for (final Aesthetic aesthetic : aesthetics) {
			if (aesthetic.scale != null) {
				return aesthetic.scale;
			}
		}
		throw new IllegalStateException();
	}

	/** Return true if this legend has entries to draw
	 * @return true if draws */
	final boolean hasLegendEntries()
	{
		return bHasLegendEntries;
	}

	/** Get array of data holding the entries to draw on the legend. Returns null if the scale has no ticks.
	 * @return array of legend data or null */
	DataSpec[] getDataSpec()
	{
		if (!bHasLegendEntries) {
			return null;
		}

		return new DataSpec[]{ build() };
	}

	/** Build tick data that defines entries for legend
	 * @return new ticks */
	private DataSpec build()
	{
		if (!bHasLegendEntries) {
			dataTicks = new ArrayList<Tick>();
			recoding = null;
			data = null;
			return null;
		}
		// The data is cached until reset or setDesiredTickCount clears it, so repeated calls from
		// getRowCount, getLegendLabels and makeRecodedMapping reuse one build.
		if (data != null) {
			return data;
		}
		final ScaleSpan span = scale.spans.get(0);

		// Make the 3 columns of data needed.
		// The field is the nominal swatch order... hidden to user
		// The scale value is the scale-capable data
		// String is the label displayed with the scale value.
		data = new DataSpec();
		data.fields = new FieldSpec[]{ new FieldSpec(), new FieldSpec(), new FieldSpec() };

		data.fields[0].id = FIELD_ID;
		data.fields[0].unit = span.getInputUnit().name;
		if (fieldSpec != null) {
			data.fields[0].format = fieldSpec.format;
			data.fields[0].granularity = fieldSpec.granularity;
		}

		data.fields[1].id = VALUE_ID; // same as scale intrvl
		data.fields[2].id = STRING_ID; // category string used as label

		// Get all scale ticks, or render a sampling of scale intervals
		List<Tick> displayTicks;
		if (span instanceof ContinuousScaleSpan) {
			// sample interpolated values across continuous scale
			final ContinuousScaleSpan css = ((ContinuousScaleSpan)span).makeCopyWithoutTickInfo();
			displayTicks = new ArrayList<Tick>();
			// The same count is passed as both bounds, so about desiredTickCount values are
			// sampled, 7 by default.
			css.setupForTickCount(desiredTickCount, desiredTickCount);
			css.addTicks(displayTicks, true);
		} else {
			// use the calculated ordinal/category scale values
			displayTicks = scale.getTicks();
		}

		// Remap the categorial scale values to index values
		recoding = null;
		// Categorical tick values are mapped to their position in the full tick list, so with
		// ticks at 3.0, 5.0 and 9.0 the recoded data values are 0, 1 and 2.
		if (scale.isCategorical()) {
			recoding = new HashMap<Double, Integer>();
			final String[] categories = new String[displayTicks.size()];
			for (int i = 0; i < displayTicks.size(); i++) {
				final Tick tick = displayTicks.get(i);
				if (tick.content != null) {
					categories[i] = tick.content.getText();
				}
				recoding.put(tick.value, i);
			}
			data.fields[0].categories = categories;
		}
		// Local aesthetics take their entries from the ticks used by the data, but the recoding
		// above still indexes the full tick list.
		if (aestheticIsLocal) {
			displayTicks = scale.getTicksForData();
		}

		// Filter the list and reorder if necessary
		// Finalize the reduced set of Ticks used to make legend
		displayTicks = limitSwatches(filter(displayTicks));
		dataTicks = displayTicks;
		data.fields[2].categories = getLegendLabels();

		// Fill out the data rows
		final int numTicks = displayTicks.size();
		data.rows = new double[numTicks][];
		tickValues = new double[numTicks];
		for (int i = 0; i < numTicks; i++) {
			// With reverse order, row 0 takes the last tick; the third column keeps the tick's
			// original index, which matches the label position in field 2.
			final int outIdx = legendReverseOrder ? numTicks - 1 - i : i;
			double dataValue = displayTicks.get(outIdx).value;
			if (scale.isCategorical()) {
				// A local tick missing from the recoding map would unbox a null here.
				dataValue = recoding.get(dataValue); // convert to data value
			}
			tickValues[i] = dataValue;

			data.rows[i] = new double[]{ dataValue, dataValue, outIdx };
		}
		return data;
	}

	/** Remap scale stops to the equivalent data values
	 * @param myMaps Remap mapping spec
	 * @return mapping for aesthetic, remapped */
	MappingSpec[] makeRecodedMapping(MappingSpec[] myMaps)
	{
		if (!scale.isCategorical() || myMaps == null) {
			return myMaps;
		}
		build();
		if (recoding == null) {
			return myMaps; // no recoding necessary
		}

		final List<MappingSpec> list = new ArrayList<MappingSpec>();
		for (int i = 0; i < myMaps.length; i++) {
			final MappingSpec map = myMaps[i];

			// Numeric stops are kept only when they match a known categorical scale value, and
			// other stops are dropped.
			if (map.at != null) {
				final Double d = ((Number)map.at).doubleValue();
				if (recoding.containsKey(d)) {
					final MappingSpec newMap = (MappingSpec)map.copy();
					newMap.at = recoding.get(d);
					list.add(newMap);
				}
			} else if (map.atLabel != null) {
				// The first field holding a category equal to the label wins; srcField and
				// catIndex stay at -1 when nothing matches.
				Boolean found = false;
				int srcField = -1;
				int catIndex = -1;
				final FieldSpec[] fields = data.fields;
				for (int j = 0; j < fields.length; j++) {
					for (int k = 0; fields[j].categories != null && k < fields[j].categories.length; k++) {
						if (map.atLabel.equals(fields[j].categories[k])) {
							catIndex = k;
							srcField = j;
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}

				final double[][] rows = data.rows;
				for (int j = 0; j < rows.length; j++) {
					// The row's tick scale value is looked up in the recoding.
					if (found && rows[j][srcField] == catIndex) {
						final Double d = dataTicks.get((int)rows[j][2]).value;
						if (recoding.containsKey(d)) {
							final MappingSpec newMap = (MappingSpec)map.copy();
							newMap.at = recoding.get(d);
							list.add(newMap);
						}
					}
				}
			}

		}
		final MappingSpec[] output = new MappingSpec[list.size()];
		for (int i = 0; i < output.length; i++) {
			output[i] = list.get(i);
		}
		return output;
	}

	/** Filter tick data for categorical values based on LegendSpec.categories
	 * @param ticks Ticks to filter
	 * @return filtered ticks, possibly same as input */
	private List<Tick> filter(List<Tick> ticks)
	{
		// With no legend categories all ticks pass; otherwise the spec's order sets the result and
		// unknown values are skipped.
		if (legendCategories == null) {
			return ticks;
		}

		final HashMap<Double, Tick> map = new HashMap<Double, Tick>();
		for (final Tick tick : ticks) {
			map.put(tick.value, tick);
		}

		int iCount = 0;
		final ArrayList<Tick> list = new ArrayList<Tick>();
		for (final Number legendCategory : legendCategories) {
			final Tick tick = map.get(legendCategory.doubleValue());
			if (tick != null) {
				list.add(tick);
				// Stops once maxSwatches matches are found, which keeps the list within the cap.
				if (++iCount >= maxSwatches) {
					return list;
				}
			}
		}

		return list;
	}

	/** Limit the number of Ticks used in the legend to the maximum legend size (per design)
	 * @param ticks Ticks to filter
	 * @return filtered Ticks, possibly same as input Ticks */
	private List<Tick> limitSwatches(List<Tick> ticks)
	{
		// For too many categories just show the first ones
		if (ticks.size() <= maxSwatches) {
			return ticks;
		}
		final ArrayList<Tick> revised = new ArrayList<>();
		for (int i = 0; i < maxSwatches; i++) {
			revised.add(ticks.get(i));
		}
		return revised;
	}

	/** Get number of rows of legend data
	 * @return rows */
	int getRowCount()
	{
		final DataSpec dc = build();
		return dc == null ? 0 : dc.rows.length;
	}

	/** Get scale spec used for this legend data
	 * @return scale spec */
	ScaleSpec getScaleSpec()
	{
		final ScaleSpec legendScaleSpec = new ScaleSpec();
		// The legend scale is never local and keeps the chart scale's own reverse flag, apart from
		// the legend's order flip.
		legendScaleSpec.local = false;
		legendScaleSpec.reverse = scaleReverseOrder;

		if (!scale.isCategorical()) {
			final ScaleSpan span = scale.spans.get(0);
			legendScaleSpec.spans = new SpanSpec[]{ new SpanSpec() };

			// Make sure we tell our legend scale spec the correct min/max points.
			// These values can differ from the spec values.
			legendScaleSpec.spans[0].min = span.getAdjustedInputRange().getMin();
			legendScaleSpec.spans[0].max = span.getAdjustedInputRange().getMax();
			if (span instanceof LogScaleSpan) {
				legendScaleSpec.spans[0].method = "log";
			}
		}

		return legendScaleSpec;
	}

	/** Tic count determines how many interpolated values to show for a continuous legend
	 * @param count Tic count */
	void setDesiredTickCount(int count)
	{
		// Negative counts are clamped to 0, and the cached data is cleared so the next build
		// samples again.
		desiredTickCount = Math.max(0, count);
		data = null;
	}

	/** Get tic count parameter
	 * @return tic count */
	int getDesiredTickCount()
	{
		return desiredTickCount;
	}

	/** Get data labels for each legend entry
	 * @return label data */
	String[] getLegendLabels()
	{
		build();
		// Labels follow dataTicks order, which is not reversed, while the rows point into it
		// through their third column.
		final String[] labels = new String[dataTicks.size()];
		for (int i = 0; i < labels.length; i++) {
			if (dataTicks.get(i).getContent() != null) {
				labels[i] = dataTicks.get(i).getContent().getText();
			}
		}
		return labels;
	}

	/** Get flag indicating if scale is numeric or not
	 * @return true if numeric */
	boolean isNumeric()
	{
		return !scale.isCategorical();
	}

	final double[] getTickValues()
	{
		// Null until the first build; values come in row order, so reversed when the legend order
		// is reversed.
		return tickValues;
	}
}
