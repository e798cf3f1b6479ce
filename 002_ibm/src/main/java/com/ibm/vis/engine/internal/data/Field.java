package com.ibm.vis.engine.internal.data;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Measure;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FormatSpec;

import java.util.Arrays;

/**
 * Fields are columns of Data values.
 *
 * Fields do not perform any value conversions,
 * and therefore do not need to know their {@link Data}'s content types.  Each field will define its field
 * number or index, and the columnar data can be found at
 * data.rows[thatIndex].data[thisField.index].
 */

public final class Field extends IdentifiableItem {

    public enum LocalFormatterType {
        POSITION, AESTHETICS, COMPONENT
    };

    /**
     * The set of categories for categorical fields; an array of the category value names or labels
     */
    public String[] categories;
    /**
     * The order of categories for categorical fields; an array of ints, where the i'th entry defines
     * the i'th category in drawing (used for stacking).
     */
    public int[] order;
    /**
     * One (of potentially many) of the labels for this field
     */
    public String label;
    /**
     * The measure and units that apply to this field
     */
    public Unit unit;
    /**
     * The range of values in this field. If this is a categorical field, the range will be
     * (-0.5, -0.5 + categories.length), matching the geometry for the range.
     */
    public Range range;
    private Range rangeIgnoringZeros; // this is the range ignoring zero values
    /**
     * The smallest granularity legal for values of this field. Values are whole multiples of this, which can
     * therefore be used without rounding.
     */
    public Double granularity;
    /**
     * True if this field functions as a "key" field for the data.
     */
    public boolean isKey;

    private String sourceField, sourceOperation;

    public final FieldSpec spec;

    /**
     * The formatter that was created from a spec. The datum level formatter is to be created explicitly. When this
     * formatter is null, the default formatting depends on access method: with or without context.
     */
    private final RAVEFormatter specifiedFormatter;

    public final Data data;
    private int index;

    private int[] usedCategories;
    public final String timeZone;
    private RAVEFormatter localFormatter;
    private LocalFormatterType localFormatterType; // type of the local formatter


    /**
     * Creates a simple field with the given spec. The formatter uses the locale of the VisInterface's context,
     * when there is one.
     *
     * @param vi context VisInterface
     * @param spec field spec
     * @param data data container
     * @param index field index
     * @param type type of unit: Unit.CATEGORICAL or Unit.RATIO, if not specified in spec
     * @return Field instance
     */
    public static Field createSimpleField(VisInterface vi, FieldSpec spec, Data data, int index, Unit type) {
        if (type == null) {
            // With no explicit unit type, the presence of categories alone decides between
            // categorical and ratio.
            type = (spec.categories == null) ? Unit.RATIO : Unit.CATEGORICAL;
        }
        Unit unit = Unit.get(spec.unit, type);
        Number minVal = spec.min, maxVal = spec.max;
        double min = (minVal == null) ? Double.NaN : minVal.doubleValue();
        double max = (maxVal == null) ? Double.NaN : maxVal.doubleValue();
        VisContext context = (vi != null) ? vi.getVisContext() : null;
        RAVEFormatter formatter = RAVEFormatter.makeFromSpec(spec.format,
            (context != null) ? context.getLocale() : null);
        Range range;
        String[] categories = null;
        int[] order = null;
        if (spec.categories != null) {
            categories = new String[spec.categories.length];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = spec.categories[i];
            }
            // A categorical range covers the category slots centred on their indices. For example,
            // 3 categories give (-0.5, 2.5).
            range = new Range(-0.5d, spec.categories.length - 0.5d);
            if (spec.order != null) {
                order = computeCategoriesOrder(spec.categories, spec.order);
            }
        } else {
            // A missing spec min or max stays NaN, so the range may be incomplete until it is
            // filled from the data.
            range = new Range(min, max);
        }

        return new Field(spec.id, vi, spec, data, index, spec.label, unit, range, categories, order, formatter);
    }

    /**
     * Computes an order array to accommodate the possibility of categories numbered in arbitrary order. Returns a
     * permutation of 0....n-1 where the entries are categories in the given order, followed by those that
     * were not given in the list.
     *
     * @param categories   the names of the categories
     * @param ordering     the "explicit order", which must be indices into the array of categories
     * @return the complete ordering
     */
    public static int[] computeCategoriesOrder(String[] categories, Number[] ordering) {
        int n = categories.length;
        int[] proposedOrder = new int[n];
        boolean[] used = new boolean[n];
        for (int i = 0; i < n; i++) {
            used[i] = false;
        }

        int orderIndex = 0;
        for (int i = 0; i < ordering.length; ++i) {

            // Only whole numbers are accepted as category indices; 2.0 passes, 2.5 throws.
            // Negative indices are not rejected here.
            if (Math.floor(ordering[i].doubleValue()) < ordering[i].doubleValue()) {
                throw new SpecException("Double value given for category index: integer expected.",
                    ErrorCode.DATA_CONVERSION, null);
            }

            int at = ordering[i].intValue();
            // Indices at or beyond the category count are dropped silently, and repeats keep only
            // their first position.
            if (at < n && used[at] == false) {
                proposedOrder[orderIndex++] = at;
                used[at] = true;
            }
        }

        // Categories not named in the explicit order are appended in ascending index order. For
        // example, with 4 categories and ordering [2, 0], the result is [2, 0, 1, 3].
        if (n > orderIndex) {
            int missing = 0;
            for (int i = orderIndex; i < n; ++i) {
                // This never runs past n, because exactly n - orderIndex entries of used are still
                // false.
                while (used[missing]) {
                    ++missing;
                }
                proposedOrder[i] = missing++;
            }
        }

        return proposedOrder;
    }

    /**
     * Maps each field's value in row r onto the 0-1 scale of that field's range. The result is
     * null when fields is null.
     */
    public static double[] getValuesAsZeroOne(Row r, Field[] fields) {
        if (fields == null)
            return null;
        double[] answer = new double[fields.length];
        for (int i = 0; i < answer.length; i++) {
            double d = r.data[fields[i].index];
            answer[i] = fields[i].range.toZeroOne(d);
        }
        return answer;
    }

    protected Field(String id, VisInterface visInterface, FieldSpec spec, Data data, int index, String label,
                    Unit unit, Range range, String[] categories, int[] order, RAVEFormatter formatter) {
        super(id, visInterface);

        this.data = data;
        this.index = index;
        // The label falls back to the id, which copyDerivedInfo later treats as "no real label
        // yet".
        this.label = (label == null) ? id : label;

        this.range = range;
        rangeIgnoringZeros = null;
        this.categories = categories;
        this.order = order;

        this.spec = spec;
        this.sourceField = null;
        this.sourceOperation = null;
        this.isKey = (spec != null && spec.key != null) ? spec.key.booleanValue() : false;
        specifiedFormatter = formatter;

        if (unit == null) {
            this.unit = (this.categories == null) ? Unit.RATIO : Unit.CATEGORICAL;
        } else {
            this.unit = unit;
        }

        Number gran = (spec != null) ? spec.granularity : null;
        if (gran != null) {
            granularity = gran.doubleValue();
        } else if (this.unit.measure.categorical) {
            granularity = 1d; // default category granularity to 1
        }

        usedCategories = null;

        // An absent or empty time zone in the spec falls back to GMT.
        this.timeZone = (spec == null || spec.timeZone == null || spec.timeZone.length() <= 0) ? "GMT"
            : spec.timeZone;

    }

    /**
     * Builds a fresh spec from the current state. Min and max are written only for non-categorical
     * fields, and NaN bounds become null.
     */
    public FieldSpec getFieldSpec() {
        FieldSpec spec = new FieldSpec();

        spec.categories = (categories == null) ? null : Arrays.copyOf(categories, categories.length);
        spec.format = RAVEFormatter.makeFormatSpecFromRAVEFormatter(specifiedFormatter);
        spec.granularity = granularity;
        spec.id = id;
        spec.key = isKey;
        spec.label = label;
        if (categories == null) {
            double max = range.getMax();
            double min = range.getMin();
            spec.max = Double.isNaN(max) ? null : max;
            spec.min = Double.isNaN(min) ? null : min;
        }
        if (order == null) {
            spec.order = null;
        } else {
            spec.order = new Number[order.length];
            for (int i = 0; i < order.length; ++i) {
                spec.order[i] = order[i];
            }
        }

        spec.unit = (unit == null ? null : unit.name);
        spec.timeZone = this.timeZone;

        return spec;
    }

    /**
     * The zero-ignoring range is computed lazily once and then cached, so later changes to the
     * rows are not reflected.
     */
    public Range getRangeIgnoringZeros() {
        if (rangeIgnoringZeros == null) {
            // Categorical and date-time fields reuse the normal range, so only numeric measures
            // skip zeros.
            if (unit.measure == Measure.CATEGORY || unit.measure == Measure.DATETIME) {
                rangeIgnoringZeros = range;
            } else {
                double min = Double.NaN, max = Double.NaN;
                if (data != null && data.rows != null) {
                    for (Row row : data.rows) {
                        double d = row.data[index];
                        // NaN and exact zero values are skipped. If every value is skipped, the
                        // result is the empty NaN range.
                        if (Double.isNaN(d) || d == 0d) {
                            continue;
                        } else if (Double.isNaN(min)) {
                            min = max = d;
                        } else {
                            if (d < min)
                                min = d;
                            if (d > max)
                                max = d;
                        }
                    }
                }
                rangeIgnoringZeros = new Range(min, max);
            }
        }
        return rangeIgnoringZeros;
    }

    final String getSourceField() {
        return sourceField;
    }

    public final void setSourceField(String val) {
        sourceField = val;
    }

    public final String getSourceOperation() {
        return sourceOperation;
    }

    public final void setSourceOperation(String val) {
        sourceOperation = val;
    }

    /**
     * This is computed lazily and cached. It is null when there are no categories, no rows, or no
     * category actually occurs.
     */
    public int[] getUsedCategories() {
        if (usedCategories == null) {
            usedCategories = findUsedCategories();
        }
        return usedCategories;
    }

    private int[] findUsedCategories() {
        if (categories == null || data == null || this.data.rows == null || categories.length == 0) {
            return null;
        }

        int sz = categories.length;
        boolean[] used = new boolean[sz];
        for (int i = 0; i < used.length; i++)
            used[i] = false;
        for (Row r : this.data.rows) {
            double d = r.data[index];
            if (!Double.isNaN(d)) {
                // A non-NaN value is truncated to a category index, so it must lie within 0 to
                // categories.length - 1.
                used[(int) d] = true;
            }
        }

        int c = 0;
        for (int i = 0; i < sz; i++) {
            if (used[i])
                c++;
        }
        if (c == 0)
            return null;
        int[] ret = new int[c];
        c = 0;
        for (int i = 0; i < sz; i++) {
            if (used[i]) {
                ret[c++] = i;
            }
        }
        return ret;
    }

    /**
     * Adopts categories, used categories and range from f only when this field has no categories
     * of its own. The label is adopted only if it is unset or equal to the id. The arrays are
     * shared, not copied.
     */
    public void copyDerivedInfo(Field f) {
        if (this.categories == null && f.categories != null) {
            this.categories = f.categories;
            this.usedCategories = f.usedCategories;
            this.range = f.range;
        }
        if (this.label == null || this.label.equals(id)) {
            this.label = f.label;
        }
        if (this.unit == null) {
            this.unit = f.unit;
        }
    }

    public void copyRange(Field f) {
        this.range = f.range;
    }

    public String getUnformattedStringValue(Row r, boolean isForSelection) {
        double dv = r.data[index];
        if (Double.isNaN(dv)) {
            return null;
        }
        if (categories != null) {
            int ir = (int) Math.round(dv);
            // For selection the category name is returned; otherwise the rounded index is returned
            // as text.
            return (isForSelection) ? categories[ir] : ir + "";
        }
        return BasicFactory.unformattedNumber(dv);
    }

    /**
     *
     * @param dv
     *            the row index, passed as a number; it is rounded to the nearest row
     * @return formatted string value
     */
    public String getFormattedValue(Number dv) {
        // The number is treated as a row index and rounded. For example, 2.6 reads row 3.
        int rix = (int) Math.round(dv.doubleValue());
        return getFormattedStringValue(getRowValue(rix), rix, null);
    }

    public double getRowValue(int row) {
        return (data.rows[row]).data[index];
    }

    /**
     * Returns the formatted string value, using a formatter (the formatter is optional and can be null)
     *
     * @param dv the field value; for time units it is converted to a date according to this field's unit
     * @param rowIndex the row the value belongs to
     * @param format if non-null, the format used instead of the specified formatter
     */

    public String getFormattedStringValue(double dv, int rowIndex, FormatSpec format) {

        // Categorical values are rounded to the nearest index. NaN passes a null string on to the
        // formatter.
        if (categories != null) {
            String categoryStr = null;
            if (!Double.isNaN(dv)) {
                int ir = (int) Math.round(dv);
                categoryStr = categories[ir];
            }

            return format != null
                ? data.visContext.formatContext.formatString(categoryStr,
                    RAVEFormatter.makeFromSpec(format, data.visContext.getLocale()), rowIndex, id)
                : data.visContext.formatContext.formatString(categoryStr, specifiedFormatter, rowIndex, id);

        } else {
            if (Unit.isTime(unit)) {
                // Format as time.
                Object time = null;

                if (!Double.isNaN(dv)) {
                    // Time values are converted to a date using this field's unit and time zone.
                    // NaN stays null.
                    time = DateUtil.INSTANCE.toDate(dv, unit, timeZone);
                }

                return format != null
                    ? data.visContext.formatContext.formatDate(time,
                        RAVEFormatter.makeFromSpec(format, data.visContext.getLocale()), rowIndex, id, unit,
                        timeZone)
                    : data.visContext.formatContext.formatDate(time, specifiedFormatter, rowIndex, id, unit,
                        timeZone);
            } else { // Not time: number
                return format != null
                    ? data.visContext.formatContext.formatNumber(dv,
                        RAVEFormatter.makeFromSpec(format, data.visContext.getLocale()), rowIndex, id, range, unit)
                    : data.visContext.formatContext.formatNumber(dv, specifiedFormatter, rowIndex, id, range,
                        unit);
            }
        }

    }

    public FormatInfo getFormatInfo(Number dv, int rowIndex, FormatSpec format) {
        FormatInfo fInfo = new FormatInfo();

        if (categories != null) {
            String categoryStr = null;
            if (!Double.isNaN(dv.doubleValue())) {
                int ir = (int) Math.round(dv.doubleValue());
                // Unlike getFormattedStringValue, an index past the last category yields a null
                // value here instead of failing.
                if (ir < categories.length) {
                    categoryStr = categories[ir];
                }
            }

            fInfo.setDataValue(categoryStr);
            fInfo.setSpecifiedFormatter(specifiedFormatter);
            fInfo.setRowIx(rowIndex);
            fInfo.setId(id);

        } else {
            fInfo.setDataValue(dv);
            fInfo.setSpecifiedFormatter(specifiedFormatter);
            if (format != null) {
                // The format override for numbers is built without a locale.
                fInfo.setSpecifiedFormatter(RAVEFormatter.makeFromSpec(format, null));
            }
            fInfo.setRowIx(rowIndex);
            fInfo.setId(id);
            fInfo.setRange(range);
            fInfo.setUnit(unit);
            fInfo.setNumeric(true);
        }

        return fInfo;
    }

    public boolean isCategorical() {
        return unit.measure.categorical;
    }

    /**
     * Finds the row whose value in this field is closest to the given value; an exact match is returned at once.
     *
     * @param dv the value to match
     * @return matching row index, or -1 if there are no rows
     */
    public int getNearestMatchingRowIndex(double dv) {
        int nearestIndex = -1;
        double nearestDistance = Double.MAX_VALUE;

        int nRows = data.rows.length;

        for (int i = 0; i < nRows; i++) {
            double distance = Math.abs(data.rows[i].data[index] - dv);

            // An exact match returns immediately. Otherwise the first row reaching the smallest
            // distance wins, and NaN values never match.
            if (distance == 0) {
                return i;
            } else if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestIndex = i;
            }
        }

        return nearestIndex;
    }

    /**
     * Computes the range of values in this field.
     */
    public Range getDataRange() {
        Range r = Range.EMPTY;
        // Folds every row value into an initially empty range. NaN values leave it unchanged.
        for (Row row : data.rows) {
            r = r.unionValue(row.data[index]);
        }
        return r;
    }

    /**
     *
     * @return min non-zero difference between any two values, or the data range if there is none
     */
    public Double getMinimalDataDiff() {
        if (this.data == null || this.data.rows == null) {
            return null;
        }
        // Starts from the full data extent, so a field with one distinct value returns that
        // extent, which is 0. This is an O(n²) pairwise scan.
        double minVal = getDataRange().getRange();
        for (int i = 0; i < this.data.rows.length - 1; ++i) {
            double dvi = data.rows[i].data[index];
            if (!Double.isNaN(dvi)) {
                for (int j = i + 1; j < this.data.rows.length; ++j) {
                    double dvj = data.rows[j].data[index];
                    if (!Double.isNaN(dvj) && dvj != dvi) {
                        minVal = Math.min(minVal, Math.abs(dvi - dvj));
                    }
                }
            }
        }

        return minVal;
    }

    public int getIndex() {
        return index;
    }

    public int getDataIndex() {
        return data == null ? -1 : data.getIndex();
    }

    /**
     * If non-null, then it must be used to format all representations for this field.
     * If null (default) then the formatting depends on the nature of access.
     */
    public RAVEFormatter getSpecifiedFormatter() {
        return specifiedFormatter;
    }

    /**
     * Sets the local formatter of this field together with its type.
     */
    public void setLocalFormatter(RAVEFormatter formatter, LocalFormatterType formatterType) {
        localFormatter = formatter;
        localFormatterType = formatterType;
    }

    /**
     * If non-null, then it must be used to format access for this field.
     * If null (default) then the formatting depends on the nature of access.
     */
    public RAVEFormatter getLocalFormatter() {
        return localFormatter;
    }

    public LocalFormatterType getLocalFormatterType() {
        return localFormatterType;
    }

}
