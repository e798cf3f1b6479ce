/*
 * Builds a visualization dataset from its spec in one of two ways: simple rows and fields read
 * straight from the spec, or derived rows made by grouping a source dataset's rows and running one
 * transform over them. An optional geographic augmentation can then append empty rows and extra
 * property fields. The constructor then collects key fields and fills in incomplete field ranges
 * from the row values. Pdf transforms are the exception: their ranges are reset later by
 * matchDensityWithAreaUnderCurve, which reruns the stored DerivedData with a new multiplier.
 * Numeric grouping fields get a bin start and bin size from a scale whose tick count is raised
 * until enough distinct bins are filled.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.data.DerivedData;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.data.geo.GeoMatcher;
import com.ibm.vis.engine.internal.data.geo.GeoPropertiesMatcher;
import com.ibm.vis.engine.internal.data.geo.NoDataMatcher;
import com.ibm.vis.engine.internal.data.transform.Density;
import com.ibm.vis.engine.internal.data.transform.DerivedField;
import com.ibm.vis.engine.internal.data.transform.Distribution;
import com.ibm.vis.engine.internal.data.transform.Grouping;
import com.ibm.vis.engine.internal.data.transform.Integrate;
import com.ibm.vis.engine.internal.data.transform.Percent;
import com.ibm.vis.engine.internal.data.transform.Smooth;
import com.ibm.vis.engine.internal.data.transform.Summary;
import com.ibm.vis.engine.internal.data.transform.Transform;
import com.ibm.vis.engine.internal.data.transform.TransformType;
import com.ibm.vis.engine.internal.grammar.scale.ScaleFitInfo;
import com.ibm.vis.engine.internal.grammar.scale.ScaleGeometry;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpanBuilder;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.AugmentSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.DerivedGroupSpec;
import com.ibm.vis.spec.DerivedInputFieldSpec;
import com.ibm.vis.spec.DerivedOutputFieldSpec;
import com.ibm.vis.spec.FieldSpec;
import com.ibm.vis.spec.VisJSONSpec;

import java.util.ArrayList;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Examplesoft\r\n" +
		"\r\n" +
		"Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright Examplesoft Inc. 2011, 2013\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" +
		"\r\n" +
		"")
public class Data extends IdentifiableItem {
	/**
	 * Key fields in field order; null rather than an empty array when no field is a key, which
	 * makeKey turns into a null key.
	 */
	public final Field[] keyField;
	/**
	 * Replaced as a whole by makeDerivedData and addExtraFields; each field's index equals its
	 * position in this array.
	 */
	public Field[] fields;
	public final VisContext visContext;
	/**
	 * Null when the vis spec has no augment entry that applies to this dataset.
	 */
	public final GeoData augmentation;

    // Final synthesized rows and potentially longer than input rows. Extra
    // rows must have Row.index >= source.rows.length.
	public Row[] rows;
    private final Data source;  // null if this is source data
    private DerivedData derived; // null if this is source data

	/**
	 * Fields and rows must exist before augmentData, because the augmentation reads and replaces
	 * both. Ranges are computed afterwards so that values of augmented fields are included.
	 */
	public Data(String id, Vis vis, DataSpec spec) {
		super(id, vis);
		this.visContext = vis.getVisContext();

		if (spec.source == null) {
			this.source = null;
			this.fields = makeFields(spec, vis);
			this.rows = spec.rows == null ? new Row[0] : makeSimpleRows(spec);
		} else {
			// The source is looked up by id, and makeDerivedData reads its rows and fields at
			// once, so it has to be built before this dataset.
			this.source = (Data) vis.getByID(spec.source.$ref);
			makeDerivedData(vis, spec);  // set this.fields && this.rows
		}
		this.augmentation = augmentData(spec, vis.getCurrentSpec(), vis);  // possibly adds rows && fields
		if (visContext.logContext.hasListeners()) {
			visContext.logContext.log(LogLevel.Info,
					LogComponent.CommonGrammar, "Built fields", "fieldCount",
					fields.length);
			visContext.logContext.log(LogLevel.Info,
					LogComponent.CommonGrammar, "Built rows", "rowCount",
					rows.length);
		}
		final ArrayList<Field> keyFields = new ArrayList<Field>();
		for (Field field : fields) {
			if (field.isKey) {
				keyFields.add(field);
			}
			// Pdf data keeps its incomplete ranges here; matchDensityWithAreaUnderCurve fills them
			// after the multiplier is set.
			if (!field.range.isComplete() && !isPdf()) {
				field.range = makeDefaultRange(field, rows);
				if (visContext.logContext.hasListeners()) {
					visContext.logContext.log(LogLevel.Trace, LogComponent.CommonGrammar, "Created default range",
							"field", field.id);
				}
			}
		}
		// A null keyField, not an empty array, signals that no key exists.
		if (keyFields.size() == 0) {
			keyField = null;
		} else {
			keyField = new Field[keyFields.size()];
			for (int ii = 0; ii < keyField.length; ++ii) {
				keyField[ii] = keyFields.get(ii);
			}
		}
	}

	private void makeDerivedData(Vis vis, DataSpec spec) {
		final String type = spec.type; // e.g. "smooth"
        ArrayList<Field> outputNormalFields = new ArrayList<Field>();
        // If several inputs have the role "weight", the last one wins; -1 means unweighted, and
        // the binning then counts rows instead of summing weights.
        final ArrayList<DerivedField> inputDefinitions = makeInputDefinitions(spec, vis);
        int weightIndex = -1;
        for (DerivedField input : inputDefinitions) {
            if ("weight".equals(input.role)) {
                weightIndex = input.inputIndex;
            }
        }
        // Group definitions are made before output definitions, so group factor fields take the
        // first positions in the derived field list. Each new field's index is the list size at
        // the moment it is created.
        final ArrayList<DerivedField> groupDefinitions = makeGroupDefinitions(spec, vis, source.rows, weightIndex, outputNormalFields);
        final ArrayList<DerivedField> outputDefinitions = makeOutputDefinitions(spec, vis, outputNormalFields);

        // syntesize result fields (factor + results)
		this.fields = new Field[outputNormalFields.size()];
        int pos = 0;
        for (Field field : outputNormalFields) {
            this.fields[pos++] = field;
        }

        // The grouping and the transform both work on the source rows; the derived row count can
        // differ from the source row count.
        Grouping grouping = new Grouping(groupDefinitions, this.source.rows);
        Transform transform = makeTransform(type, inputDefinitions, outputDefinitions, spec, this.source);
        assert transform != null;
        this.derived = new DerivedData(grouping, transform);
        this.rows = this.derived.calculate(this.source.rows);
        // Output fields are finished only after the rows exist, so each transform can look at both
        // the source and the derived field arrays.
        for (DerivedField output : outputDefinitions) {
            transform.finishOutputField(output, this.source.fields, this.fields);
		}
	}

	/**
	 * The loop keeps scanning, so a later matching entry overrides an earlier one. An untargeted
	 * augment applies only when this spec is the identical object at data[0].
	 */
	private GeoData augmentData(DataSpec spec, VisJSONSpec visspec, final Vis vis) {
        if (visspec == null || visspec.augment == null)
            return null;
        AugmentSpec augment = null;
        for (AugmentSpec focus : visspec.augment) {
            if (focus.target == null && spec == visspec.data[0])
                // augment may define the first dataset if it
                // defines no target
                augment = focus;
            if (focus.target != null && focus.target.$ref.equals(spec.id))
                // augment is defined by a specific target
                augment = focus;
        }
        if (augment == null)
            return null;
        JSONArray rawBundle = GeoData.readFeatures(augment.source, this.visContext);
        GeoMatcher matcher;
        // Without sourceKeys, features are not matched to data properties. Otherwise matching uses
        // the source and data keys, and the method "includeAllSource" sets the include-all flag.
        if (augment.sourceKeys == null)
            matcher = new NoDataMatcher(rawBundle);
        else
            matcher = new GeoPropertiesMatcher(spec, augment.sourceKeys, augment.dataKeys,
                    "includeAllSource".equals(augment.method), rawBundle,
                    this.visContext);
        GeoData geoState = GeoData.read(augment.thinningDistanceFraction, matcher, this.visContext);
        // Rows are extended first so that addExtraFields can give every geo feature a row to hold
        // its property values.
        addExtraRows(geoState);
        addExtraFields(geoState, augment.sourceFields, vis);
		return geoState;
	}

    /**
     * Only grows the row array. For example, with 3 rows and 5 features, rows 3 and 4 are added
     * with empty data and indexes 3 and 4, which keeps the rule that extra rows have indexes at or
     * past the source length.
     */
    private void addExtraRows(GeoData geoState) {
        if (geoState.size() <= this.rows.length)
            return;
        Row[] savedRows = this.rows;
        this.rows = new Row[geoState.size()];
        for (int ii = 0; ii < savedRows.length; ++ii)
            this.rows[ii] = savedRows[ii];
        Number[] values = new Number[0];
        for (int ii = savedRows.length; ii < this.rows.length; ++ii) {
            this.rows[ii] = Row.createRow(values, ii);
        }
    }

    /**
     * Appends the extra fields after the existing ones, so existing field indexes stay valid. When
     * a spec gives no categories, they are filled from the geo property values by writing into
     * that FieldSpec itself.
     */
    private void addExtraFields(GeoData geoState, FieldSpec[] extraFields, Vis vis) {
        if (extraFields == null)
            return;
        if (extraFields.length == 0)
            return;
        Field[] saveFields = this.fields;
        this.fields = new Field[saveFields.length + extraFields.length];
        for (int ii = 0; ii < saveFields.length; ++ii)
            this.fields[ii] = saveFields[ii];
        for (int ii = 0; ii < extraFields.length; ++ii) {
            FieldSpec aField = extraFields[ii];
            if (aField.categories == null)
                aField.categories = geoState.propertyCategories(extraFields[ii].id);
            this.fields[ii + saveFields.length] = Field.createSimpleField(vis, aField, this, ii + saveFields.length, null);
        }
        // savedRows is the same array as this.rows. Rebuilding in place works because each slot is
        // read before it is overwritten.
        Row[] savedRows = this.rows;
        for (int ii = 0; ii < this.rows.length; ++ii) {
            Row newRow = Row.createEmptyRow(this.fields.length, this.rows[ii].index);
            // The bound on the old row's data length covers the zero-length rows added by
            // addExtraRows.
            for (int jj = 0; jj < saveFields.length && jj < savedRows[ii].data.length; ++jj)
                newRow.data[jj] = savedRows[ii].data[jj];
            // Extra values are paired by position: row ii takes the properties of geo feature ii.
            for (int jj = 0; jj < extraFields.length; ++jj)
                newRow.data[saveFields.length + jj] = geoState.getPropertyAsNumber(ii, extraFields[jj].id);
            this.rows[ii] = newRow;
        }
    }

    /**
     * The first matching type wins, and an unrecognised type throws. Smooth and distribution also
     * receive the type string itself.
     */
    private Transform makeTransform(String transformType, ArrayList<DerivedField> inputDefs, ArrayList<DerivedField> outputDefs,
                          DataSpec spec, Data source) {
        Transform result = null;
        if (TransformType.isType("smooth", transformType))
            result = new Smooth(inputDefs, outputDefs, this.visContext.logContext, transformType);
        else if (TransformType.isType("density",  transformType))
            result = new Density(inputDefs, outputDefs, this.visContext.logContext);
        else if (TransformType.isType("summary",  transformType))
            result = new Summary(inputDefs, outputDefs, this.visContext.logContext, source);
        else if (TransformType.isType("percent",  transformType))
            result = new Percent(inputDefs, outputDefs, this.visContext.logContext);
        else if (TransformType.isType("distribution",  transformType))
            result = new Distribution(inputDefs, outputDefs, this.visContext.logContext, transformType);
        else if (TransformType.isType("integrate",  transformType))
            result = new Integrate(inputDefs, outputDefs, this.visContext.logContext);
        if (result == null)
            throw new IllegalStateException("unknown transform " + transformType);
        return result;
    }

    /**
     * Each group entry either creates a new factor field in this dataset that takes its values
     * from the grouped source field (when an output spec is given), or reuses the grouped source
     * field directly. Numeric groups also get binning parameters.
     */
    private ArrayList<DerivedField> makeGroupDefinitions(DataSpec spec, Vis vis, Row[] sourceRows, int weightIndex, ArrayList<Field> outputNormalFields) {
        ArrayList<DerivedField> aggregateDefs = new ArrayList<DerivedField>();

        DerivedGroupSpec[] groups = spec.group;
        if (groups == null)
            return aggregateDefs;  // no grouping

        for (DerivedGroupSpec groupField : groups) {
            Field grouped = (Field) vis.getByID(groupField.input.$ref);
            FieldSpec output = groupField.output;
            DerivedField field;
            if (output != null) {
                // need separate factor field
                Field factor = Field.createSimpleField(vis, output, this, outputNormalFields.size(), grouped.unit);
                factor.copyDerivedInfo(grouped);
                // An order is computed from the output spec only when the factor has categories
                // and no order yet.
                if ((factor.order == null) && (output.order != null) && (factor.categories != null))
                    factor.order = Field.computeCategoriesOrder(factor.categories, output.order);
                if (factor.range == null)
                    factor.copyRange(grouped);
                outputNormalFields.add(factor);
                field = DerivedField.createThroughputField("group", grouped.getIndex(), factor.getIndex(), grouped.range, grouped.categories, null, output);
                if (!grouped.isCategorical()) {
                    // setBinningParameters can overwrite this granularity with the grouped field's
                    // own granularity, so the spec value is applied again below before it is
                    // stored on the factor.
                    if (groupField.granularity != null)
                        field.derivedField.granularity = groupField.granularity;
                    setBinningParameters(grouped, sourceRows, weightIndex, field);
                    Number granularity = field.derivedField.granularity;
                    if (groupField.granularity != null)
                        granularity = groupField.granularity;
                    // After setBinningParameters the derived granularity is never null: it is
                    // copied from the grouped field or set to the tick size.
                    factor.granularity = granularity.doubleValue();
                }
            } else {
                // data field itself defines factor field
                FieldSpec fieldInput = (FieldSpec) SpecUtil.findByID(spec, groupField.input.$ref);
                field = DerivedField.createInputField("group", grouped.getIndex(), grouped.range, grouped.categories, null, fieldInput);
                if (!grouped.isCategorical()) {
                    setBinningParameters(grouped, sourceRows, weightIndex, field);
                }
            }
            aggregateDefs.add(field);
        }
        return aggregateDefs;
    }

	/**
	 * The initial bin count is 3 + ln(N)^2 / ln(20), where N is the row count or the sum of
	 * positive weights. For N = 100 this is 3 + 21.21 / 2.996 ≈ 10.08, giving 10 bins. For N = 1
	 * it gives 3, and with N = 0 the infinite logarithm rounds to a value that casts below 4; both
	 * are raised to the floor of 4. An existing granularity on the grouped field skips all of
	 * this.
	 */
	private void setBinningParameters(Field grouped, Row[] rows, int weightIndex, DerivedField factor) {
		if (grouped.granularity != null) {
			factor.derivedField.granularity = grouped.granularity;
			return;
		}
		int initialBinCount;
		double totalPopulation = 0;
		if (weightIndex < 0) {
			totalPopulation = rows.length;
		} else {
			for (Row row : rows) {
				Number w = row.data[weightIndex];
				if (w != null && w.doubleValue() > 0.0)
					totalPopulation += w.doubleValue();
			}
		}
		double binning = 3 + Math.log(totalPopulation) * Math.log(totalPopulation) / Math.log(20);
		initialBinCount = (int) Math.round(binning);
		if (initialBinCount < 4)
			initialBinCount = 4;
		ScaleFitInfo fitInfo = new ScaleFitInfo(true, false);
		ScaleSpan binScale = ScaleSpanBuilder.createForRange(grouped.range, grouped.unit, fitInfo, initialBinCount, null,
				grouped.getSpecifiedFormatter(), visContext);
		boolean finished = false;
		int loops = 0;
		binScale.setupForExtent(ScaleGeometry.makeUnsized(false));
		// raise the tick count until enough distinct bins are filled, at most 16 tries
		while (!finished) {
			binScale.setupForTickCount(initialBinCount, initialBinCount);
			int requiredBinCount = Math.min(4, rows.length);
			int actualBins = getBinCounts(binScale, rows, grouped);
			if (actualBins < requiredBinCount)
				initialBinCount++;
			else
				finished = true;
			loops++;
			if (loops > 15)
				finished = true;
		}
		// Tick values are converted from the scale's tick unit into the field's unit. A bin start
		// or granularity that is already set is left unchanged.
		double tickMin = UnitConverter.convert(binScale.getTickMin(), binScale.getTickUnit(), grouped.unit);
		double tickSize = UnitConverter.convert(binScale.getTickSize(), binScale.getTickUnit(), grouped.unit);
		if (factor.parameters.binStart == null)
			factor.parameters.binStart = tickMin;
		if (factor.derivedField.granularity == null) {
			factor.outputGranularity = tickSize;
			factor.derivedField.granularity = tickSize;
		}
	}

	/**
	 * Maps each non-null value to the midpoint of its tick bin and counts the distinct midpoints.
	 * With tickMin 0 and tickSize 10, the value 23 gives floor(2.3) + 0.5 = 2.5, so the midpoint
	 * is 25 and the label is "25|". Whole-number midpoints are printed without a fraction so that
	 * equal bins produce equal strings.
	 */
	private int getBinCounts(ScaleSpan scale, Row[] rows, Field grouped) {
		double tickMin = UnitConverter.convert(scale.getTickMin(), scale.getTickUnit(), grouped.unit);
		double tickSize = UnitConverter.convert(scale.getTickSize(), scale.getTickUnit(), grouped.unit);
		ArrayList<String> bins = new ArrayList<String>();
		for (int r = 0; r < rows.length; r++) {
			final Number[] data = rows[r].data;
			if (data[grouped.getIndex()] != null) {
				double fBin = Math.floor((data[grouped.getIndex()].doubleValue() - tickMin) / tickSize) + 0.5;
				double bin = tickMin + fBin * tickSize;
				String label;
				if (bin == (int) bin)
					label = (int) bin + "|";
				else
					label = bin + "|";
				if (!contains(bins, label))
					bins.add(label);
			}
		}
		return bins.size();
	}

	/**
	 * A linear search, so counting costs rows times distinct bins.
	 */
	private boolean contains(ArrayList<String> bins, String label) {
		for (String b : bins)
			if (b.equals(label))
				return true;
		return false;
	}

	/**
	 * Builds one input definition per spec input, in spec order, each pointing at the source
	 * field's index.
	 */
	private ArrayList<DerivedField> makeInputDefinitions(DataSpec spec, Vis vis) {
		ArrayList<DerivedField> inputDefinitions = new ArrayList<DerivedField>();
		DerivedInputFieldSpec[] transformInputFields = spec.input;
		if (transformInputFields == null)
			return inputDefinitions;
		for (DerivedInputFieldSpec tInput : transformInputFields) {
			final String role = tInput.role;
			final Field grouped = (Field) vis.getByID(tInput.field.$ref);
			final DerivedField factor = DerivedField.createInputField(role, grouped.getIndex(), grouped.range, grouped.categories, null, null);
			inputDefinitions.add(factor);
		}
		return inputDefinitions;
	}

	/**
	 * Every output spec yields one new field; a missing FieldSpec is replaced by a default one.
	 * Outputs that name an input become throughput fields with the role "group". They take the
	 * input's unit unless the spec sets a unit.
	 */
	private ArrayList<DerivedField> makeOutputDefinitions(DataSpec spec, Vis vis, ArrayList<Field> outputNormalFields) {
		ArrayList<DerivedField> outputDefinitions = new ArrayList<DerivedField>();
		DerivedOutputFieldSpec[] transformOutputFields = spec.output;
		if (transformOutputFields == null)
			return outputDefinitions;
		for (DerivedOutputFieldSpec tOutput : transformOutputFields) {
			final String role = tOutput.role;
			FieldSpec fieldSpec = tOutput.field;
			if (fieldSpec == null)
				fieldSpec = new FieldSpec();
			final Field output = Field.createSimpleField(vis, fieldSpec, this, outputNormalFields.size(), null);

			DerivedField factor = null;
			if (tOutput.input != null) {
				Field inputField = (Field) vis.getByID(tOutput.input.$ref);
				if (inputField != null) {
					if (fieldSpec.unit == null)
						output.unit = inputField.unit;
					output.copyDerivedInfo(inputField);
					factor = DerivedField.createThroughputField("group", inputField.getIndex(), output.getIndex(), inputField.range,
							inputField.categories, tOutput.parameters, tOutput.field);
				}
			} else
				factor = DerivedField.createOutputField(role, output.getIndex(), tOutput.parameters, tOutput.field);
			outputNormalFields.add(output);
			outputDefinitions.add(factor);
		}
		return outputDefinitions;
	}

	/**
	 * A missing spec or missing field list gives an empty field array; otherwise each field's
	 * index equals its spec position.
	 */
	private Field[] makeFields(DataSpec spec, Vis vis) {
		if (spec == null || spec.fields == null)
            // empty dataset?
			return new Field[0];
		final FieldSpec[] fieldSpecs = spec.fields;
		final Field[] fields = new Field[fieldSpecs.length];
		for (int ii = 0; ii < fields.length; ++ii)
			fields[ii] = Field.createSimpleField(vis, fieldSpecs[ii], this, ii, null);
		return fields;
	}

	/**
	 * Only the missing ends of the declared range are filled, using the span of the data.
	 */
	private Range makeDefaultRange(Field field, Row[] rows) {
		if (field.range.isComplete())
			return field.range;
		final Range dataRange = computeDataRange(field, rows);
		return field.range.complete(dataRange);
	}

	/**
	 * COUNT fields start from [0,0], so their range always includes zero: values 3 and 7 give
	 * [0,7] for a count field and [3,7] otherwise. Rows too short to hold the field are skipped,
	 * and a field with no values gets [0,0].
	 */
	private Range computeDataRange(Field field, Row[] rows) {
		Range dataRange = Range.EMPTY;
		boolean empty = true;
		if (field.unit == Unit.COUNT) {
			dataRange = new Range(0.0d, 0.0d);
			empty = false;
		}
		for (final Row row : rows) {
			if (row.data.length > field.getIndex()) {
				final Number value = row.data[field.getIndex()];
				if (value != null) {
					dataRange = dataRange.unionValue(value.doubleValue());
					empty = false;
				}
			}
		}
		if (empty)
			dataRange = new Range(0.0d, 0.0d);
		return dataRange;
	}

	/**
	 * Each row's index equals its position in the spec.
	 */
	private Row[] makeSimpleRows(DataSpec spec) {
		final Row[] rows = new Row[spec.rows.length];
		for (int rowIndex = 0; rowIndex < rows.length; ++rowIndex) {
			rows[rowIndex] = Row.createRow(spec.rows[rowIndex], rowIndex);
		}
		return rows;
	}

	/**
	 * Joins the unformatted values with "|"; for example, key values "A" and "2" give "A|2". A
	 * null field array gives a null key.
	 */
	private String makeKey(Row row, Field[] fields) {
		if (fields == null) {
			return null;
		}
		String key = fields[0].getUnformattedStringValue(row, false);
		for (int ff = 1; ff < fields.length; ++ff) {
			key += "|" + fields[ff].getUnformattedStringValue(row, false);
		}
		return key;
	}

	public String getKey(Row row) {
		return makeKey(row, keyField);
	}

	/**
	 * The caller's fields are used only when the dataset declares no key fields.
	 */
	public String getKeyWithDefaultFields(Row row, Field[] defaultKeyFields) {
		return makeKey(row, keyField == null ? defaultKeyFields : keyField);
	}

	/**
	 * Sets rows to the final value of the transform (may have extra empty rows).
	 * If area is NaN, the ranges of all fields are recomputed, otherwise only
	 * the range of the "y" output field.
	 */
	public void matchDensityWithAreaUnderCurve(double area) {
		// Only pdf data is touched. The transform's multiplier is set and rows are recomputed from
		// the source rows. Each affected range is reset to EMPTY first, because makeDefaultRange
		// returns a range that is already complete without looking at the rows.
		if (isPdf()) {
			derived.getTransform().setMultiplier(area);
			this.rows = this.derived.calculate(source.rows);
			// update data min and max
			for (Field field : fields) {
				if (Double.isNaN(area) || field.getIndex() == derived.getTransform().getOutputIndex("y")) {
					field.range = Range.EMPTY;
					field.range = makeDefaultRange(field, rows);
				}
			}
		}
	}

	/**
	 * Source data has no DerivedData, so it is never pdf.
	 */
	public boolean isPdf() {
		return derived != null && derived.getTransform().isPdf();
	}

}
