/*
 * Turns each group's rows, in the order sortAndRemoveMissing gives, into a running total. Each
 * output row carries its x and y, the total before (y0) and after (y1) adding y, an optional
 * yPercent point, a type code from the sign of y, and the previous row's x as from. When the x
 * output's parameters ask for a total category, one more row per group holds the group total, and
 * that category's label is appended to the x output field. The constructor looks up fields by role
 * name, and the output counts reserve one row per input row plus that optional total row.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

/**
 * This class supports Integral transforms.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Integrate extends Transform {

    // roles

    /**
     * Output role holding the row type, one of the TYPE_ values.
     */
    public static final String ROLE_TYPE = "type";

    /**
     * Output role holding the x value of the previous row.
     */
    public static final String ROLE_FROM = "from";

    /**
     * Output role holding the running total before this row.
     */
    public static final String ROLE_Y0 = "y0";

    /**
     * Output role holding the running total after this row.
     */
    public static final String ROLE_Y1 = "y1";

    /**
     * Y Percentage. Optional.
     */
    public static final String ROLE_YPERCENT = "yPercent";

    /**
     * Formats for the error logged when a required role is missing; %s receives the role name.
     */
    private static final String ERROR_MISSING_OUTPUT_ROLE = "Missing required output role: \"%s\".";
    private static final String ERROR_MISSING_INPUT_ROLE ="Missing required input role: \"%s\".";

    /**
     * ROLE_TYPE value indicates this is a zero y0,y1,yPercent row with no label.
     */
    public static final int TYPE_ZERO = 0;

    /**
     * ROLE_TYPE value indicates this is a positive increasing y0,y1,yPercent pair with no label.
     */
    public static final int TYPE_ADD = 1;

    /**
     * ROLE_TYPE value indicates this is a negative decreasing y0,y1,yPercent pair with no label.
     */
    public static final int TYPE_SUB = 2;

    /**
     * ROLE_TYPE value indicates this is a zero net y0,y1,yPercent row with label.
     */
    public static final int TYPE_NET_ZERO = 3;

    /**
     * ROLE_TYPE value indicates this is a positive increasing net y0,y1,yPercent pair with label.
     */
    public static final int TYPE_NET_ADD = 4;

    
    /**
     * ROLE_TYPE value indicates this is a negative decreasing net y0,y1,yPercent pair with label.
     */
    public static final int TYPE_NET_SUB = 5;
    /**
     * Stays -1 until a total category is requested; it is then the x category index written to the
     * total row.
     */
    private int totalCategory = -1;
    private String totalCategoryLabel = null;
    private boolean sortCategories = true;

    private final DerivedField inX;
    private final DerivedField inY;
    private final DerivedField inYPercent;
    private final DerivedField outX;
    private final DerivedField outY1;
    private final DerivedField outY0;
    private final DerivedField outY;
    private final DerivedField outYPercent;
    private final DerivedField outType;
    private final DerivedField outFrom;

    /**
     * Like getRole, but logs an error when the role is absent; it still returns null in that case.
     */
    private final DerivedField getRequiredRole(ArrayList<DerivedField> roles, String roleName, String errorFormat) {
        DerivedField result = getRole(roles, roleName);
        if (result == null && getLogger() != null && getLogger().hasListeners()) {
            getLogger().error(LogComponent.JavaEngine, String.format(errorFormat, roleName));
        }
        return result;
    }

    /**
     * Returns the first field whose role matches, or null when none matches or roleName is null.
     */
    private static final DerivedField getRole(ArrayList<DerivedField> roles, String roleName) {
        if (roleName != null) {
            for (DerivedField role : roles) {
                if (roleName.equals(role.role)) {
                    return role;
                }
            }
        }
        return null;
    }

	public Integrate(ArrayList<DerivedField> inputs, ArrayList<DerivedField> outputs, LoggerImpl logger) {
		super(inputs, outputs, logger);
        inY = getRequiredRole(inputs, "y", ERROR_MISSING_INPUT_ROLE);
        inX = getRequiredRole(inputs, "x", ERROR_MISSING_INPUT_ROLE);
        inYPercent = getRole(inputs, ROLE_YPERCENT);
        outX = getRequiredRole(outputs, "x", ERROR_MISSING_OUTPUT_ROLE);
        // The total category comes after the existing x categories, so its index is their count:
        // with categories A, B, C it is 3.
        if (outX.parameters.addTotalCategory != null) {
            totalCategoryLabel = outX.parameters.addTotalCategory;
            totalCategory = inX.categories.length;
        }
        // Sorting stays on unless the parameters turn it off.
        if (outX.parameters.sortCategories != null) {
            sortCategories = outX.parameters.sortCategories.booleanValue();
        } else {
            sortCategories = true;
        }
        // These outputs are optional and stay null when their role is not requested.
        outY = getRole(outputs, "y");
        outY0 = getRole(outputs, ROLE_Y0);
        outY1 = getRole(outputs, ROLE_Y1);
        outYPercent = getRole(outputs, ROLE_YPERCENT);
        outType = getRole(outputs, ROLE_TYPE);
        outFrom = getRole(outputs, ROLE_FROM);
	}

    @Override
    public final boolean hasPrimaryRows() {
        return true;
    }

    final boolean sortCategories() {
        return sortCategories;
    }

    private boolean hasTotalCategory() {
        return totalCategoryLabel != null;
    }

    /**
     * y0 and y1 take their units from the y input and from takes them from x; any other role maps
     * to the input with the same role.
     */
    @Override
    public int getMatchingInputField(DerivedField outputField) {
        if (outputField.role.equals(ROLE_Y0) || outputField.role.equals(ROLE_Y1)) {
            // y0:sum and y1:sum have the same units as y:sum
            return getInputIndex("y");
        }
        if (outputField.role.equals(ROLE_FROM)) {
            // 'from' holds an x value
            return getInputIndex("x");
        }
        return getInputIndex(outputField.role);
    }

    /**
     * Returns a new array one longer with the total label last, so [A, B, C] gains a fourth entry
     * at index 3; the assert checks this matches the index chosen in the constructor.
     */
    private String[] appendTotalCategory(String[] labels) {
        String[] result = new String[labels.length + 1];
        System.arraycopy(labels, 0, result, 0, labels.length);
        result[labels.length] = totalCategoryLabel;
        assert labels.length == totalCategory;
        return result;
    }

    @Override
    public void finishMatchedOutputField(DerivedField outputField, Field inputField, Field[] inputs, Field[] outputs) {
        super.finishMatchedOutputField(outputField, inputField, inputs, outputs);
        Field output = outputs[outputField.outputIndex];
        // Only the x output gains the extra category; an unmatched output can only be the type
        // role, which holds TYPE_ codes and so is marked categorical.
        if (outputField == outX) {
            if (hasTotalCategory()) {
                // add a new category for total
                output.categories = appendTotalCategory(output.categories);
            }
        } else if (inputField == null) {
            // unmatched outputs must be synthetic.
            assert outputField.role.equals(ROLE_TYPE);
            output.unit = Unit.CATEGORICAL;
        }
    }

    @Override
    public void setValues(Row[] inputRows, Group group, Row[] outputRows, int startOutputRow, int rowCount) {
        // The order of index is the order of the running total, which is why the sortCategories
        // flag is passed here.
        int[] index = sortAndRemoveMissing(inputRows, inX.inputIndex, -1, group.getRows(), sortCategories);

        int k = startOutputRow;
        double total = 0;
        double[] lastValues = null;
        double lastY = Double.NaN;
        // Gains one input index per written row; this same list instance is handed to each output
        // row and finally to the total row.
        IntPrimitiveArrayList originalRows = new IntPrimitiveArrayList();
        for (int i : index) {
            double[] input = inputRows[i].data;
            double x = get(input, inX);
            double y = get(input, inY);
            double p = get(input, inYPercent);
            // k advances for every entry, even one with missing x, keeping one output row per
            // input row as getOutputCount reserves.
            if (!Double.isNaN(x)) {
                Row outputRow = outputRows[k];
                double[] outData = outputRow.data;
                set(outData, outX, x);
                set(outData, outY, y);
                double from = Double.NaN;
                // from is the previous written row's x only when both this y and the previous y
                // are present; the first row gets NaN.
                if (!Double.isNaN(y) && lastValues != null && !Double.isNaN(lastY)) {
                    from = lastValues[outX.outputIndex];
                }
                // Trace with y values 5, -2, 4: y0/y1 go 0/5, 5/3, 3/7 and the types are ADD, SUB,
                // ADD. yPercent is total + y * p, so total 5, y -2 and p 0.5 give 4. A missing y
                // leaves y0, y1 and yPercent unset and the total unchanged.
                if (!Double.isNaN(y)) {
                    set(outData, outY0, total);
                    if (!Double.isNaN(p)) {
                        set(outData, outYPercent, total + y * p);
                    }
                    total += y;
                    set(outData, outY1, total);
                } else {
                    if (getLogger() != null && getLogger().hasListeners()) {
                        getLogger().warning(LogComponent.JavaEngine, "Missing y value.");
                    }
                }
                set(outData, outType, getRowType(y));
                set(outData, outFrom, from);
                originalRows.add(i);
                outputRow.setOriginalRows(originalRows);
                outputRow.setPrimaryRow(i);
                traceOutput(k, outData);
                // Keeps the previous output row so that its x can serve as the next row's from.
                lastValues = outData;
                lastY = y;
            } else {
                if (getLogger() != null && getLogger().hasListeners()) {
                    getLogger().warning(LogComponent.JavaEngine, "Missing x value.");
                }
            }
            k++;
        }
        // Continuing the trace, the total row has x equal to the total category index, y and y0 of
        // 7, y1 of 0 and type TYPE_NET_ADD. Its from is the last row's x unless that row's y was
        // missing. The row is skipped when no row had an x.
        if (hasTotalCategory() && lastValues != null) {
            Row outputRow = outputRows[k++];
            double[] outData = outputRow.data;
            set(outData, outX, totalCategory);
            set(outData, outY, total);
            set(outData, outY0, total);
            set(outData, outY1, 0d);
            set(outData, outType, getTotalType(total));
            set(outData, outFrom, !Double.isNaN(lastY) ? lastValues[outX.outputIndex] : Double.NaN);
            // The total row receives the accumulated original rows but, unlike data rows, no
            // primary row.
            outputRow.setOriginalRows(originalRows);
            traceOutput(k, outData);
        }
    }
    
    private final void traceOutput(int rowNumber, double[] output) {
        if (getLogger() != null && getLogger().hasListeners()) {
            StringBuilder buf = new StringBuilder();
            for (double value : output) {
                if (buf.length() > 0) {
                    buf.append(", ");
                }
                buf.append(value);
            }
            getLogger().info(LogComponent.JavaEngine, "output[" + rowNumber + "]=" + buf.toString());
        }
    }

    /**
     * NaN fails both comparisons, so a missing y counts as TYPE_ZERO; the autoboxed double is
     * never null here.
     */
    private static int getRowType(Number y) {
        if (y != null) {
            if (y.doubleValue() > 0) {
                return TYPE_ADD;
            } else if (y.doubleValue() < 0) {
                return TYPE_SUB;
            }
        }
        return TYPE_ZERO;
    }

    /**
     * Same sign rule for the group total, using the net codes.
     */
    private static int getTotalType(Number total) {
        if (total != null) {
            if (total.doubleValue() > 0) {
                return TYPE_NET_ADD;
            } else if (total.doubleValue() < 0) {
                return TYPE_NET_SUB;
            }
        }
        return TYPE_NET_ZERO;
    }

    /**
     * One row per input row plus one total row per group when enabled: 10 input rows in 3 groups
     * give 13.
     */
    @Override
    public int getTotalOutputCount(Group[] groups, Row[] inputRows) {
        return inputRows.length + getFixedOutputCount() * groups.length;
    }

    @Override
    public int getOutputCount(IntPrimitiveArrayList group) {
        return group.size() + getFixedOutputCount();
    }

    /**
     * 1 when a total category is requested, else 0; both output counts depend on it.
     */
    @Override
    protected int getFixedOutputCount() {
        return hasTotalCategory() ? 1 : 0;
    }
}
