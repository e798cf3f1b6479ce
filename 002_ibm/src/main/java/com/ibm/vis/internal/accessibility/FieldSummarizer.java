package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FieldSummarizer extends Summarizer {
    private final Field field;

    private static final String COUNT = "count";
    private static final String VALUES = "values";
    private static final String CATEGORICAL = "categorical";

    public FieldSummarizer(Field field) {
        this.field = field;
        this.labelName = field.label == null ? field.id : field.label;
    }

    /**
     * Get the status summary for the given row(s). For a single row, this will be the formatted
     * value at that row. For multiple rows, if the field is categorical, it will be the
     * categorization based on the rows. If the field is numerical, it will give the range of rows.
     * 
     * @param rowIndexes The row indexes to get the category from.
     * 
     * @return If a single row is given, a String with the formatted value. If multiple rows are
     *         given, it can be a String with the range of the formatted values or a map with the
     *         categorization summary.
     */
    @Override
    public Object getForRows(int[] rowIndexes) {
        // rowIndexes must not be null and must not be empty. Unlike CoordinateSummarizer, this
        // method does not check for that.
        int length = rowIndexes.length;

        if (length == 1)
            return field.getFormattedValue(rowIndexes[0]);

        Object object = null;
        if (field.isCategorical())
            return makeCategoricalSummary(rowIndexes, length);

        return makeNumericSummary(rowIndexes, length);
    }

    /**
     * Return the category description for the range of rows given or null if the rows are not part
     * of the same category.
     * 
     * @param rowIndexes The rows to find the category from.
     * 
     * @return The category description for the rows given, or null if the rows are not part of the
     *         same category, or if the status is not categorical.
     */
    @Override
    public String getCategoryForRows(int[] rowIndexes) {

        if (!field.isCategorical())
            return null;

        if (rowIndexes == null || rowIndexes.length < 1)
            return null;

        // A null first value means no category, even if every row is null.
        String stringVal = field.getFormattedValue(rowIndexes[0]);
        if (stringVal == null)
            return null;

        for (int i = 1; i < rowIndexes.length; i++) {
            // If values not equal them return null
            if (!stringVal.equals(field.getFormattedValue(rowIndexes[i])))
                return null;
        }

        return stringVal;
    }

    // Return the range of the formatted values for the rows
    private String makeNumericSummary(int[] rowIndexes, int length) {
        Number largest = null, smallest = null;

        for (int i = 0; i < length; i++) {
            Number number = field.getRowValue(rowIndexes[i]);

            // Null and NaN values are skipped, so they do not affect the range.
            if (number == null || Double.isNaN(number.doubleValue()))
                continue;

            if (largest == null)
                largest = number;
            else if (largest.doubleValue() < number.doubleValue())
                largest = number;

            if (smallest == null)
                smallest = number;
            else if (smallest.doubleValue() > number.doubleValue())
                smallest = number;
        }

        // If the smallest is null then that means all numbers are null
        if (smallest == null)
            return Internationalization.getString("noValue");

        String result = Internationalization.getString("range");

        String comma = Internationalization.getString("comma");

        // Both ends are formatted through the field, so the range uses the same formatting as
        // single values.
        String prettySmallest = field.getFormattedStringValue(smallest.doubleValue(), 0, null);

        String prettyLargest = field.getFormattedStringValue(largest.doubleValue(), 0, null);

        result += prettySmallest + comma + prettyLargest;

        return result;
    }

    // Return a summary map with the count of each formatted value for the rows.
    private HashMap<String, String> makeCategoricalSummary(int[] rowIndexes, int length) {
        HashMap<String, String> result = new HashMap<String, String>();

        // For each unique string mapping, store the number of occurrences in the array.
        Map<String, Integer> dataMap = new HashMap<String, Integer>();

        for (int i = 0; i < length; i++) {
            Integer index = rowIndexes[i];

            String value = field.getFormattedValue(index);
            if (value == null) {
                // Null values are counted under the empty string, so they appear as ":n" in the
                // summary.
                value = "";
            }

            Integer count = dataMap.get(value);

            if (count == null) {
                dataMap.put(value, 1);
            } else {
                dataMap.put(value, count + 1);
            }
        }

        String summary = "";

        int count = 0;

        Set<String> dataMapKeys = dataMap.keySet();
        String[] keys = dataMapKeys.toArray(new String[dataMapKeys.size()]);
        // The keys are sorted so the summary order is stable. For values b, a, b the result is
        // "a:1, b:2".
        BasicFactory.sortArray(keys);

        for (String key : keys) {
            if (count > 0)
                summary = summary.concat(", ");

            summary = summary.concat(key + ":" + dataMap.get(key));
            count++;
        }

        result.put(COUNT, summary);
        result.put("type", CATEGORICAL);

        return result;
    }
}
