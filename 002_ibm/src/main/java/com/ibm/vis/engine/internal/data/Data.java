package com.ibm.vis.engine.internal.data;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.dataProviderService.internal.DataProviderServiceDelegate;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.data.geo.GeoMatcher;
import com.ibm.vis.engine.internal.data.geo.GeoPropertiesMatcher;
import com.ibm.vis.engine.internal.data.geo.NoDataMatcher;
import com.ibm.vis.engine.internal.data.transform.Density;
import com.ibm.vis.engine.internal.data.transform.DerivedField;
import com.ibm.vis.engine.internal.data.transform.Distribution;
import com.ibm.vis.engine.internal.data.transform.Grouping;
import com.ibm.vis.engine.internal.data.transform.Integrate;
import com.ibm.vis.engine.internal.data.transform.Order;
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
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.internal.AugmentSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.DerivedGroupSpec;
import com.ibm.vis.spec.internal.DerivedInputFieldSpec;
import com.ibm.vis.spec.internal.DerivedOutputFieldSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;

/**
 * A set of data rows with their fields (Field). The rows are read from the "data" part of the spec
 * or derived from a source data set through a transform, and may be augmented with extra rows and
 * fields from the "augment" part of the spec.
 */
public class Data extends IdentifiableItem {
	private final int index;
	public final VisContext visContext;
	private final VisInterface vis;
	private final DataSpec spec;

	public Field[] fields;
	public Field[] keyField;                          // subset of fields that define a key (null if none defined)
	public Row[] rows;                              // raw and derived data

	private Data source;                            // source of data for derived set (null if created from spec)
	private int[] dataIndexes;                      // indexes of this set in the path from the root data to this set
	private DerivedData derived;                    // derivation set (null if created from spec)
	public GeoData augmentation;                    // if the data has been augmented, contains the reader that augmented it
	private String transformType;                 // transform type, if this data was derived
	private boolean transformPrimaryRows;           // true if this data was derived through a transform that set the primary rows for following visualizations

	private boolean complete = false;		
	private boolean populating = false;		// true if currently doing continueDataCreation
	private int rowCountBeforeAugmentation;
	private DataProviderConverter dataProviderAdapter;


	/**
	 * Creates the data set. If the data comes from a data provider that is not ready yet, the data set
	 * is completed later by a call to continueDataCreation.
	 */
	public Data(String id, VisInterface vis, DataSpec spec, int index) {
		super(id, vis);
		this.vis = vis;
		this.spec = spec;
		this.index = index;
		this.transformType = null;			// null means 'not transformed yet'
		this.transformPrimaryRows = false;  // false means no, that the transform does not set the primary rows for following visualizations
		this.visContext = vis.getVisContext();

		if (this.spec.provider != null) {
			dataProviderAdapter = DataProviderServiceDelegate.getInstance().getDataProvider(this, vis, spec);
		} else {
			dataProviderAdapter = null;
		}

		if (dataProviderAdapter == null || dataProviderAdapter.isReady()) {
			continueDataCreation();
		}
	}

//=========================================================================
// Public methods
	

	/**
	 * Completes the data set, after calling setFields and setRows on the data provider if there is one.
	 * Called from the constructor, or once the data provider is ready.
	 */
	public void continueDataCreation() {
		// to handle recursion
		if (populating) return;
		populating = true;

		if (dataProviderAdapter != null) {
			dataProviderAdapter.setFields();
			dataProviderAdapter.setRows();
		}

		final ArrayList keyFieldList;

		// A set with no source is read straight from the spec; its path of indexes holds only its
		// own index.
		if (spec.source == null) {
			source = null;
			dataIndexes = new int[] { index };
			rows = (spec.rows == null ? new Row[0] : makeSimpleRows(spec.rows));
			fields = makeFields(spec, vis);
		} else {
			source = (Data) vis.getByID(spec.source.$ref);
			if (source == null) {
				throw new SpecException("The source '" + spec.source.$ref
						+ "' was not found (a derived data table must follow its source in the specification)",
						ErrorCode.SPEC_UNABLE_TO_LOCATE_DATA, null);
			}
			makeDerivedData(vis, spec);
	
			// compute array of indexes in the path from the root to this table 
			// (including this table and the root)
			int depth = 0;
			// The first pass counts the chain length, root included, so the array can be sized
			// before it is filled. Each source must already exist when this set is built, so the
			// chain ends at a set whose source is null.
			for (Data curr = this; curr != null; curr = curr.source) 
				depth++;
			dataIndexes = new int[depth];
			Data curr = this;
			for (int i = 0; i < depth; i++) { 
				// The indexes run from this set back to the root: index 0 is this set, and the
				// last entry is the root set.
				dataIndexes[i] = curr.index;
				curr = curr.source;
			}
		}

		// if the data may be augmented from another data source, do the final step of augmentation now
		// after the rows have been read and the derived data have been calculated
		// this will possibly add extra Fields and Rows to the end of the arrays that were created above
		// 
		augmentation = augmentData(spec, true);

		if (visContext.getLogger().hasListeners()) {
			visContext.getLogger().log(LogLevel.Info, LogComponent.CommonGrammar, "Built fields",
					"fieldCount", fields.length);
			visContext.getLogger().log(LogLevel.Info, LogComponent.CommonGrammar,
					"Built rows", "rowCount", rows.length);
		}

		// build list of key fields, create default ranges if needed for continuous fields
		keyFieldList = new ArrayList();
		for (Field b : fields) {
			if (b.isKey) {
				keyFieldList.add(b);
			}
			// Density output keeps its incomplete ranges here. matchDensityWithAreaUnderCurve
			// recomputes them after the multiplier is set.
			if (!b.range.isComplete() && !isPdf()) {
				b.range = makeDefaultRange(b, rows);

				if (visContext.getLogger().hasListeners())
					visContext.getLogger().log(LogLevel.Trace, LogComponent.CommonGrammar,
							"Created default range", "field", b.id);
			}
		}

		// keyField stays null when no field is a key, and makeKey then returns null.
		if (keyFieldList.size() == 0) {
			keyField = null;
		} else {
			keyField = new Field[keyFieldList.size()];
			for (int i = 0; i < keyField.length; i++) {
				keyField[i] = (Field) keyFieldList.get(i);
			}
		}

		complete = true;
	}


	/**
	 * Called by a data provider that owns its data and recomputes it.
	 * 
	 * @param dataSpec
	 */
	public void refreshRows(DataSpec dataSpec) {
		if (dataProviderAdapter != null) {
			dataProviderAdapter.setRows();
		}

		// A derived set is recalculated from its source's current rows. The source must therefore
		// be refreshed before this set.
		if (isDerived()) {
			derived.getGrouping().setInput(source.rows);
			rows = derived.calculate(source.rows);
		} else {
			rows = dataSpec.rows != null ? makeSimpleRows(dataSpec.rows) : new Row[0];
		}

		augmentation = augmentData(dataSpec, false);
	}
	

	public final boolean isDerived() {
		return source != null;
	}


	final Data getSource() {
		return source;
	}


	final String getTransformType() {
		return transformType;
	}


	final boolean hasPrimaryRows() {
		return transformPrimaryRows;
	}

//=========================================================================
// Private methods

	private void makeDerivedData(VisInterface vis, DataSpec spec) {
		transformType = spec.type;

		// get data structure to hold fields created in this new data set 
		ArrayList fieldList = new ArrayList();

		// build definitions of the derived fields (used to calculate the derived function)
		ArrayList input = makeInputDefinitions(spec, vis);

		int weightIndex = -1;
		for (DerivedField did : (ArrayList<DerivedField>) input) {
			if ("weight".equals(did.role)) {
				weightIndex = did.inputIndex;
			}
		}

		// The weight field, if any, is found first because binning sizes the data by total
		// positive weight rather than by row count.
		ArrayList grouping = makeGroupDefinitions(spec, vis, source.rows, weightIndex, fieldList);
		ArrayList output = makeOutputDefinitions(spec, vis, fieldList);

		// create array of fields that will be output from this transform
		fields = new Field[fieldList.size()];
		int i = 0;
		for (Field b : (ArrayList<Field>) fieldList) {
			fields[i++] = b;
		}

		// The grouping sees the source rows as they were at build time. refreshRows resets it
		// before each recalculation.
		Grouping groupingOp = new Grouping(grouping, source.rows);
		Transform op = makeTransform(transformType, input, output, spec, source);
		assert(op != null);
		transformPrimaryRows = op.hasPrimaryRows();

		derived = new DerivedData(groupingOp, op);
		rows = derived.calculate(source.rows);

		// see if any other derived field properties need to be set, depending on the transform operation
		for (DerivedField dField : (ArrayList<DerivedField>) output) {
			op.finishOutputField(dField, source.fields, fields);
		}

		// Update the DataSpec to record the computed fields and rows
		int n = fields.length;
		spec.fields = new FieldSpec[n];
		for (i = 0; i < n; i++) 
			spec.fields[i] = fields[i].getFieldSpec();

		n = rows.length;
		spec.rows = new double[n][];
		for (i = 0; i < n; i++) 
			spec.rows[i] = rows[i].data;
	}


	private GeoData augmentData(DataSpec spec, boolean isInitialSetup) {
		final VisJSONSpec visSpec = vis.getCurrentSpec();
		final GeoData geoReader;
		
		// This count is recorded before any augmented rows are added. getRowsWithoutAugmentedRows
		// treats every row index at or above it as added by augmentation.
		this.rowCountBeforeAugmentation = (rows == null ? 0 : rows.length);

		if (visSpec == null || visSpec.augment == null || visSpec.augment.length == 0) 
			return null;

		// find the augmentation specification relevant to this Data in the visSpec
		final AugmentSpec augSpec = findAugmentSpec(visSpec.augment, spec == visSpec.data[0]);
		final GeoMatcher matcher;
		final JSONArray features;
		
		if (augSpec == null) 
			return null;

		// create a GeoJSON reader over the source file given
		features = GeoData.readFeatures(augSpec.source, visContext, visSpec);
		
		// search for the matching pairs of rows in the source and data set
		if (augSpec.sourceKeys != null) {
			matcher = new GeoPropertiesMatcher(
					spec, augSpec.sourceKeys, augSpec.dataKeys, 
					"includeAllSource".equals(augSpec.method), features, visContext);
		} else {
			matcher = new NoDataMatcher(features);
		}
		geoReader = GeoData.read(augSpec.thinningDistanceFraction, augSpec.transform, augSpec.includeInRange, matcher, visContext);
		// this call adds extra rows to the rows array to make it as long as the data read from the file
		addExtraRows(geoReader);

		// Fields are appended only on the first setup. A refresh already has them at the end of
		// the array, and addExtraFieldsToRows depends on them staying there.
		if (isInitialSetup) {
			addExtraFields(geoReader, augSpec.sourceFields, vis);
		}
		addExtraFieldsToRows(geoReader, augSpec.sourceFields);

		return geoReader;
	}


	private AugmentSpec findAugmentSpec(AugmentSpec[] augSpecs, boolean isMainData) {
		for (AugmentSpec spec : augSpecs) {
			// A target is matched by id. Without a target, the spec matches if one of its data
			// keys names a field owned by this set.
			if (spec.target != null) {
				if (spec.target.$ref.equals(this.id)) 
					return spec;
			} else {
				// with a null target, the augmentation matches this data if one of its data keys is a field of this data
				if (spec.target == null && spec.dataKeys != null) {
					for (FieldRefSpec fRef : spec.dataKeys) {
						Field field = (Field) vis.getByID(fRef.$ref);
						if (field != null && field.data == this) {
							return spec;
						}
					}
				}
			}
		}

		// if data set is main data and we didn't find an explicit match for this data set,
		// look for one with a null target and assume it is intended for the main data
		if (isMainData) {
			for (AugmentSpec spec : augSpecs) {
				if (spec.target == null) 
					return spec;
			}
		}

		return null;
	}


	private void addExtraRows(GeoData geoReader) {
		// Missing rows are padded with NaN so that row i lines up with feature i of the reader.
		// The padding rows have only the pre-augmentation fields; addExtraFieldsToRows then
		// rebuilds them to full width.
		if (geoReader.size() > rows.length) {
			// allocate and populate new extended rows arrays
			Row[] saveRows = rows;
			rows = new Row[geoReader.size()];

			for (int i = 0; i < saveRows.length; i++) {
				rows[i] = saveRows[i];
			}

			final int fieldCount = fields.length;
			// All padding rows are created from this single NaN array.
			final double[] data = new double[fieldCount];		// used to represent missing data

			for (int i = 0; i < fieldCount; i++) 
				data[i] = Double.NaN;

			for (int row = saveRows.length; row < rows.length; row++) {
				rows[row] = Row.createRow(data, row);				// missing data for extra rows (no matching source found)
			}
		}
	}


	/*
	 * Make Field objects for a numeric array of data read in from a GeoJSON file, so that they
	 * can be accessed later from Rows and from the tooltip.
	 */
	private void addExtraFields(GeoData geoReader, FieldSpec[] fieldSpecs, VisInterface vis) {
		if (fieldSpecs == null || fieldSpecs.length == 0) return;

		Field[] tempFields = fields;
		int i;

		// Make a new array of fields to replace the old 'fields' array 
		fields = new Field[tempFields.length + fieldSpecs.length];

		// copy the old fields
		for (i = 0; i < tempFields.length; i++) {
			fields[i] = tempFields[i];
		}

		// and add new derived ones
		for (i = 0; i < fieldSpecs.length; i++) {
			final FieldSpec fieldSpec = fieldSpecs[i];

			if (fieldSpec.categories == null) 
				fieldSpec.categories = geoReader.propertyCategories(fieldSpecs[i].id);
			fields[i + tempFields.length] = Field.createSimpleField(vis, fieldSpec, this, i + tempFields.length, null);
		}	
	}


	/*
	 * Add new fields to existing rows when the rows are augmented from another source input file, and copy field
	 * values for those fields from the input file.  These fields are numeric fields.   
	 * 
	 * New rows will have had their fields added and set to NaN when addExtraRows() was called as the rows were read
	 * from the augmentation file.  In this method we assume that the new fields are at the end of the 'fields' array,
	 * put there by addExtraFields.
	 */
	private void addExtraFieldsToRows(GeoData geoReader, FieldSpec[] fieldSpecs) {
		if (fieldSpecs == null || fieldSpecs.length == 0) return;

		// The augmented fields are the last fieldSpecs.length entries, so every value before this
		// index comes from the old row unchanged.
		final int copyFromIndex = fields.length - fieldSpecs.length;

		// go through all rows and rebuild them (the first 'copyFromIndex' values are copied from the old row,
		// and it is assumed that the new fields are at the END of the fields list.  The new field values are copied
		// from the properties of the feature that the row is associated with.
		for (int irow = 0; irow < rows.length; irow++) {
			final Row oldRow = rows[irow];
			final Row newRow = Row.createEmptyRow(fields.length, oldRow.index);

			for (int i = 0; i < copyFromIndex; i++) {
				newRow.data[i] = oldRow.data[i];
			}

			for (int i = 0; i < fieldSpecs.length; i++) {
				final Number v = geoReader.getPropertyAsNumber(irow, fieldSpecs[i].id);

				// A property that is missing or not numeric is stored as NaN, so it is treated as
				// missing data.
				newRow.data[copyFromIndex+i] = (v == null ? Double.NaN : v.doubleValue());
			}

			rows[irow] = newRow;
		}	
	}


	/**
	 * Given a set of filtered rows, return a subset of those rows that only includes the rows from the original file and not the
	 * rows that were added from the augmentation file. 
	 * 
	 * @param filteredRows
	 * @return
	 */
	public int[] getRowsWithoutAugmentedRows(int[] filteredRows) {
		if (filteredRows == null) return filteredRows;
		// If no rows were added by augmentation, the input array is returned unchanged and no copy
		// is made.
		if (rows.length == rowCountBeforeAugmentation) return filteredRows;
		
		boolean hasAugmentedRows = false;
		for (int i = 0; !hasAugmentedRows && i < filteredRows.length; i++) {
			hasAugmentedRows = (filteredRows[i] >= rowCountBeforeAugmentation);
		}
		// The input array is returned unchanged whenever none of its indexes point at augmented
		// rows.
		if (!hasAugmentedRows) return filteredRows;

		// include only the rows that come from the original file
		final IntPrimitiveArrayList rows = new IntPrimitiveArrayList();
		for (int i = 0; i < filteredRows.length; i++) {
			if (filteredRows[i] < rowCountBeforeAugmentation) 
				rows.add(filteredRows[i]);
		}
		return rows.toArray();
	}


	private Transform makeTransform(String type, ArrayList input, ArrayList output, DataSpec spec, Data sourceData) {
		Transform tData = null;

		if (TransformType.isType("smooth", type)) {
			tData = new Smooth(input, output, visContext.getLogger(), type);
		} else if (TransformType.isType("density", type)) {
			tData = new Density(input, output, visContext.getLogger());
		} else if (TransformType.isType("summary", type)) {
			tData = new Summary(input, output, visContext.getLogger(), sourceData);
		} else if (TransformType.isType("percent", type)) {
			tData = new Percent(input, output, visContext.getLogger());
		} else if (TransformType.isType("distribution", type)) {
			tData = new Distribution(input, output, visContext.getLogger(), type);
		} else if (TransformType.isType("integrate", type)) {
			tData = new Integrate(input, output, visContext.getLogger());
		} else if (TransformType.isType("order", type)) {
			tData = new Order(input, output, visContext.getLogger());
		}

		if (tData == null) {
			throw new IllegalStateException("unknown transform " + type);
		}

		return tData;
	}


	private ArrayList<DerivedField> makeGroupDefinitions(DataSpec spec, VisInterface vis, Row[] rows, int weightIndex, ArrayList<Field> fieldList) {
		ArrayList<DerivedField> grouping = new ArrayList<DerivedField>();
		DerivedGroupSpec[] groupSpec = spec.group;

		if (groupSpec == null) 
			return grouping;

		for (DerivedGroupSpec g : groupSpec) {
			DerivedField derivedField;
			Field outputField;
			Field inputField = (Field)vis.getByID(g.input.$ref);
			FieldSpec fSpec = g.output;

			if (fSpec != null) {
				// create field for grouped data
				outputField = Field.createSimpleField(vis, fSpec, this, fieldList.size(), inputField.unit);
				outputField.copyDerivedInfo(inputField);
				outputField.setSourceField(inputField.id);
				outputField.setSourceOperation("group");

				// Categories get an order computed from the spec only when the field has none yet.
				if (outputField.order == null && fSpec.order != null && outputField.categories != null) {
					// if there is an order requested but not set, set it so that specific categories defined in the spec are in the correct order
					outputField.order = Field.computeCategoriesOrder(outputField.categories, fSpec.order);
				}
				if (outputField.range == null) {
					outputField.copyRange(inputField);
				}

				// add to list of fields which become part of the DataSpec
				fieldList.add(outputField);

				// create definition for grouping
				derivedField = DerivedField.createThroughputField("group", inputField.getIndex(), outputField.getIndex(), 
						inputField.range, inputField.categories, null, fSpec);

				// if the inbound field is not categorical, set the Scale Parameters for the derived field to force scale inference to a bin size
				// specified by the derived field's granularity or to one that will return >= 4 bins
				if (!inputField.isCategorical()) {
					if (g.granularity != null) {
						derivedField.derivedField.granularity = g.granularity;
					}
					setBinningParameters(inputField, rows, weightIndex, derivedField);

					// When the user gives a granularity, it overrides the tick size just computed.
					Number tempGrain = derivedField.derivedField.granularity;

					// override computed granularity with user specified granularity, if there is one
					if (g.granularity != null) {
						tempGrain = g.granularity;
					}

					outputField.granularity = tempGrain.doubleValue();
				}
			} else {
				// This spec lookup can return null when the input field is not listed in this
				// set's own spec.
				FieldSpec inputFSpec = findFieldByID(spec, g.input.$ref);

				// create definition for grouping (and note that there is no output field)
				derivedField = DerivedField.createInputField("group", inputField.getIndex(), 
						inputField.range, inputField.categories, null, inputFSpec);

				// if the inbound field is not categorical, set the Scale Parameters for the derived field to force scale inference to a bin size
				// specified by the derived field's granularity or to one that will return >= 4 bins
				if (!inputField.isCategorical()) {
					setBinningParameters(inputField, rows, weightIndex, derivedField);
				}
			}

			grouping.add(derivedField);
		}

		return grouping;
	}


	private static FieldSpec findFieldByID(DataSpec spec, String id) {
		if (spec.fields != null && id != null) {
			for (FieldSpec fieldSpec: spec.fields) {
				if (id.equals(fieldSpec.id)) {
					return fieldSpec;
				}
			}
		}
		return null;
	}


	private void setBinningParameters(Field inputField, Row[] rows, int weightIndex, DerivedField derivedField) {
		// A granularity already set on the input field is used as is, and no scale fitting is
		// done.
		if (inputField.granularity != null) {
			derivedField.derivedField.granularity = inputField.granularity;
			return;
		}

		double dataSize = 0;

		if (weightIndex < 0) {
			dataSize = rows.length;
		} else {
			for (Row row : rows) {
				final double w = row.data[weightIndex];

				if (!Double.isNaN(w) && w > 0) {
					dataSize += w;
				}
			}
		}

		// Bin estimate is 3 + ln(n)^2 / ln(20), rounded: 100 rows gives 3 + 21.21/3.00, about 10
		// bins; 10 rows gives about 5. With zero rows or zero total weight the log is negative
		// infinity, its square is positive infinity, and the int cast then yields
		// Integer.MAX_VALUE, so the floor of 4 below never applies in that case.
		int targetTickCount = (int)Math.round(3 + Math.log(dataSize)*Math.log(dataSize)/Math.log(20));	// estimate number of bins based on how much data we have
		// use at least 4 bins
		if (targetTickCount < 4) {
			targetTickCount = 4;
		}

		// create a ScaleSpan object with the same units as the field and compute its extent
		ScaleFitInfo fitInfo = new ScaleFitInfo(true, false, false, null);
		ScaleSpan tempSpan = ScaleSpanBuilder.createForRange(inputField.range, inputField.unit, fitInfo, 
				targetTickCount, null, 
				inputField.getSpecifiedFormatter(), visContext, null, null);
		boolean done = false;
		int tryCount = 0;

		tempSpan.setupForExtent(ScaleGeometry.makeUnsized(false));

		while (!done) {
			tempSpan.setupForTickCount(targetTickCount, targetTickCount);

			// Fewer than 4 rows can never fill 4 bins, so the required count is capped at the row
			// count; otherwise the loop would always spend all its tries.
			int requiredBinCount = Math.min(4, rows.length);
			int tickCount = getBinCounts(tempSpan, rows, inputField);

			if (tickCount < requiredBinCount) {
				targetTickCount++;
			} else {
				done = true;
			}

			// The loop stops after 16 passes even if the bin count never reaches the target, so a
			// field with few distinct values cannot loop forever.
			if (++tryCount > 15) 
				done = true;					// stop after a limited number of tries
		}

		final double tickMin, tickSize;

		tickMin = tempSpan.getTickMin();
		tickSize = tempSpan.getTickSize();

		// A binStart or granularity already set is kept; only missing values are filled in from
		// the fitted scale.
		if (derivedField.parameters.binStart == null) {
			derivedField.parameters.binStart = tickMin;
		}

		if (derivedField.derivedField.granularity == null) {
			derivedField.outputGranularity = tickSize;
			derivedField.derivedField.granularity = tickSize;
		}
	}


	private int getBinCounts(ScaleSpan scaleSpan, Row[] rows, Field inputField) {
		final double tickMin = scaleSpan.getTickMin();
		final double tickSize = scaleSpan.getTickSize();

		ArrayList<String> binRanges = new ArrayList<String>();

		for (int i = 0; i < rows.length; i++) {
			final double rowValue = rows[i].data[inputField.getIndex()];

			if (Double.isNaN(rowValue)) continue;
			// Each value maps to the midpoint of its bin: with tickMin 0 and tickSize 10, the
			// value 23 gives floor(2.3) + 0.5 = 2.5, then 2.5*10 + 0 = 25. Distinct midpoints
			// counted as strings give the number of bins that actually hold data.
			final double binStart = Math.floor((rowValue-tickMin)/tickSize) + 0.5;
			double value = binStart*tickSize + tickMin;
			// Whole midpoints print without a fraction, so 25.0 and 25 produce the same key.
			String rangeS = (int)value == value ? (int)value + "|" : value + "|";

			if (!contains(binRanges, rangeS)) 
				binRanges.add(rangeS);
		}

		return binRanges.size();
	}


	private boolean contains(ArrayList<String> binRanges, String rangeS) {
		for (String currS : binRanges) {
			if (currS.equals(rangeS)) return true;
		}

		return false;
	}


	private ArrayList<DerivedField> makeInputDefinitions(DataSpec spec, VisInterface vis) {
		ArrayList<DerivedField> ret = new ArrayList<DerivedField>();
		DerivedInputFieldSpec[] fields = spec.input;

		if (fields == null) 
			return ret;
		for (DerivedInputFieldSpec inFSpec : fields) {
			final String role = inFSpec.role;
			final Field inField = (Field) vis.getByID(inFSpec.field.$ref);

			ret.add(DerivedField.createInputField(role, inField.getIndex(), inField.range, inField.categories, null, null));
		}

		return ret;
	}


	private ArrayList<DerivedField> makeOutputDefinitions(DataSpec spec, VisInterface vis, ArrayList<Field> fieldList) {
		ArrayList<DerivedField> out = new ArrayList<DerivedField>();
		DerivedOutputFieldSpec[] fields = spec.output;
		
		if (fields == null) 
			return out;
		for (DerivedOutputFieldSpec outFSpec : fields) {
			DerivedField newField = null;
			final String role = outFSpec.role;
			FieldSpec fSpec = outFSpec.field;

			// An output with no field spec still gets a field, built from an empty spec.
			if (fSpec == null) {
				fSpec = new FieldSpec();
			}

			// create field for transformed data
			final Field newBField = Field.createSimpleField(vis, fSpec, this, fieldList.size(), null);

			// When the input id is not found, newField stays null. A null entry is then added to
			// the output list, while the field itself is still added.
			if (outFSpec.input != null) {
				Field inField = (Field) vis.getByID(outFSpec.input.$ref);

				if (inField != null) {
					if (fSpec.unit == null) {
						// assume same units as input field for transformed data
						newBField.unit = inField.unit;
					}
					newBField.copyDerivedInfo(inField);

					newField = DerivedField.createThroughputField(role, inField.getIndex(), newBField.getIndex(),
							inField.range, inField.categories, outFSpec.parameters, outFSpec.field);
				}
			} else {
				newField = DerivedField.createOutputField(role, newBField.getIndex(), outFSpec.parameters, outFSpec.field);
			}

			fieldList.add(newBField);
			out.add(newField);
		}

		return out;
	}


	private Field[] makeFields(DataSpec spec, VisInterface vis) {
		if (spec == null || spec.fields == null) 
			return new Field[0];

		FieldSpec[] fSpecs = spec.fields;
		Field[] out = new Field[fSpecs.length];

		for (int i = 0; i < out.length; i++) {
			out[i] = Field.createSimpleField(vis, fSpecs[i], this, i, null);
		}

		return out;

	}


	private Range makeDefaultRange(Field field, Row[] rows) {
		if (field.range.isComplete()) 
			return field.range;

		Range dataRange = computeDataRange(field, rows);

		return field.range.complete(dataRange);
	}


	private Range computeDataRange(Field field, Row[] rows) {
		Range out = Range.EMPTY;

		// count unit means range from 0 to max
		if (field.unit == Unit.COUNT)
			out = new Range(0, 0);

		final int index = field.getIndex();

		for (Row row : rows) {
			// Rows shorter than the field index are skipped; this guards against rows built before
			// fields were appended.
			if (row.data.length <= index) continue;
			final double number = row.data[index];

			if (!Double.isNaN(number)) {
				out = out.unionValue(number);
			}
		}

		return out;
	}


	private Row[] makeSimpleRows(double[][] specRows) {
		Row[] rows = new Row[specRows.length];

		for (int i = 0; i < rows.length; i++) {
			rows[i] = Row.createRow(specRows[i], i);
		}

		return rows;
	}


	public final int getIndex() {
		return index;
	}


	public final int[] getDataIndexes() {
		return dataIndexes;
	}


	public String getKey(Row row) {
		return makeKey(row, keyField);
	}


	private String makeKey(Row row, Field[] fields) {
		if (fields == null)
			return null;

		// The key joins the field values with "|" in keyField order. An empty key array would
		// throw here.
		String k = fields[0].getUnformattedStringValue(row, false);

		for (int i = 1; i < fields.length; i++) {
			k += "|" + fields[i].getUnformattedStringValue(row, false);
			}
			return k;
	}


	/// <summary>
	/// Get the key from the row using the default key fields, or, if that's null, use the provided fields.
	/// </summary>
	public String getKeyWithDefaultFields(Row row, Field[] keyFieldsToUse) {
		// The key fields of this set take priority over those passed in.
		return makeKey(row, ((keyField == null) ? keyFieldsToUse : keyField));
	}


	public void matchDensityWithAreaUnderCurve(double areaUnderCurve) {
		// find the density transform for this data, if there is one
		if (isPdf()) {
			DerivedData deriv = derived;
			deriv.getTransform().setMultiplier(areaUnderCurve);
			rows = derived.calculate(source.rows);

			for (Field b : fields) {
				// for now, we need to recompute every field if passed NaN
				// but if we get an actual number, we're probing just the y field
				if (Double.isNaN(areaUnderCurve) || b.getIndex() == deriv.getTransform().getOutputIndex("y")) {
					b.range = Range.EMPTY;
					b.range = makeDefaultRange(b, rows);
				}
			}
		}
	}


	public boolean isPdf() {
		return (derived != null && derived.getTransform().isPdf());
	}


	public boolean isComplete() {
		return complete;
	}
}
