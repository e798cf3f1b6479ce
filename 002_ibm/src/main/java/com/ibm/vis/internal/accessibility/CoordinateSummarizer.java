/*
 * Describes, for accessibility, how a line drawn through data rows rises and falls. The
 * constructor reads the first position spec as y and the last as x, resolves each to either a
 * Field or a constant number, and builds the name that getName returns. getForRows turns every row
 * into a FeaturePart and sorts the parts by x. It then takes the sign of the y change between
 * neighbouring points and records where that sign changes. Finally it writes the type, a localized
 * slope sentence and the list of point ids into one string.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.internal.navigation.FeaturePart;
import com.ibm.vis.interaction.internal.navigation.FeaturePartComparator;
import com.ibm.vis.interaction.internal.navigation.SceneHelper;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.PositionSpec;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CoordinateSummarizer extends Summarizer {

    /**
     * Constant coordinates used for every row when the matching axis has no field; they stay 0
     * unless the position spec holds a number.
     */
    private double x, y;
    /**
     * Set only when the position spec names a field; null means the constant x or y applies
     * instead.
     */
    private Field xField, yField;
    private final String type;
    /**
     * Localized words fetched once in the constructor and reused by every summary.
     */
    private final String comma, coordinates;

    /**
     * Internationalization keys for the slope sentences; the STARTS and BECOMES keys are used only
     * when the direction changes at least once.
     */
    private static final String HAS_POSITIVE_SLOPE = "hasPositiveSlope";
    private static final String HAS_NEGATIVE_SLOPE = "hasNegativeSlope";
    private static final String IS_FLAT = "isFlat";
    private static final String SLOPE_STARTS_POSITIVE = "slopeStartsPositive";
    private static final String SLOPE_STARTS_NEGATIVE = "slopeStartsNegative";
    private static final String SLOPE_STARTS_FLAT = "slopeStartsFlat";
    private static final String BECOMES_FLAT = "becomesFlat";
    private static final String BECOMES_POSITIVE = "becomesPositive";
    private static final String BECOMES_NEGATIVE = "becomesNegative";
    private static final String COORDINATES2 = "coordinates";

    public CoordinateSummarizer(PositionSpec[] positionSpecs, SceneHelper sceneHelper, String type) {
        // Resolves x, y, xField, yField and labelName before any summary is built, since
        // makeFeaturePart reads them for every row.
        settXyAndLabel(positionSpecs, sceneHelper);

        // Constant strings
        coordinates = Internationalization.getString(COORDINATES2);
        comma = Internationalization.getString("comma");

        this.type = type;
    }

    @Override
    public Object getForRows(int[] rowIndexes) {
        // No rows gives null rather than an empty description.
        if (rowIndexes == null || rowIndexes.length == 0)
            return null;

        ArrayList<FeaturePart> featureParts = new ArrayList<FeaturePart>();

        // Handle the list of rows with the given set of fields
        for (int row : rowIndexes) {
            FeaturePart featurePart = makeFeaturePart(row);

            featureParts.add(featurePart);
        }

        // Sort by x. Necessary to correctly determine slope.
        BasicFactory.sortList(featureParts, FeaturePartComparator.X);

        // If only 1 FeaturePart, then return the ID of the target.
        if (rowIndexes.length == 1)
            return featureParts.get(0).getId();

        // Store sign of each portion of the slope
        int[] signs = new int[rowIndexes.length - 1];

        // Get slope sign
        double last = featureParts.get(0).getAnchor().getY();
        // signs[i] is the direction of the segment from point i to point i+1, so there is one
        // fewer sign than points. Example: sorted y values 1, 3, 3, 2 give differences 2, 0, -1
        // and signs 1, 0, -1.
        for (int i = 0; i < signs.length; i++) {
            double current = featureParts.get(i + 1).getAnchor().getY();

            double difference = current - last;
            signs[i] = difference == 0 ? 0 : (difference > 0 ? 1 : -1);

            last = current;
        }

        // Find the places where the slope changes.
        IntPrimitiveArrayList changes = new IntPrimitiveArrayList();
        // A change is stored as the index of the segment that starts the new direction; signs 1,
        // 0, -1 give changes 1 and 2, while signs 1, 1 give none.
        for (int i = 0; i < signs.length - 1; i++) {
            if (signs[i] != signs[i + 1]) {
                changes.add(i + 1);
            }
        }

        // String builder to be shared by coordinates and slope methods.
        StringBuilder stringBuilder = new StringBuilder();

        // The slope text goes first and the coordinate list follows, separated by one space.
        buildSlopeDescription(changes, signs, featureParts, stringBuilder);

        // Add spacing for coordinates
        stringBuilder.append(" ");

        buildCoordinates(featureParts, stringBuilder);

        return stringBuilder.toString();
    }

    // Build coordinate string
    private void buildCoordinates(ArrayList<FeaturePart> featureParts,
            StringBuilder stringBuilder) {
        // Each id is followed by a space and every id after the first is preceded by the localized
        // comma, so ids a and b give the coordinates word, a, a space, the comma, b and a trailing
        // space.
        stringBuilder.append(coordinates).append(" ");

        boolean isFirst = true;
        for (FeaturePart featurePart : featureParts) {
            if (!isFirst) {
                stringBuilder.append(comma);
            }

            stringBuilder.append(featurePart.getId()).append(" ");
            isFirst = false;
        }
    }

    // Build slope description into the shared stringBuilder
    private void buildSlopeDescription(IntPrimitiveArrayList changes, int[] signs,
            ArrayList<FeaturePart> featureParts, StringBuilder stringBuilder) {

        // Prefixes the type given to the constructor; signs has at least one entry here because
        // getForRows only calls this with two or more rows.
        stringBuilder.append(type).append(" ");

        int length = changes.size();

        String sentence;

        // One direction throughout gives a single sentence chosen by signs[0]: 0 is flat, positive
        // rising, negative falling.
        if (length == 0) {

            sentence = Internationalization.getString(signs[0] == 0 ? IS_FLAT
                    : signs[0] > 0 ? HAS_POSITIVE_SLOPE : HAS_NEGATIVE_SLOPE);

            stringBuilder.append(sentence);

            return;
        }

        // When the direction changes, the sentence opens with the first segment's direction and
        // then adds one clause per change.
        sentence = Internationalization.getString(signs[0] == 0 ? SLOPE_STARTS_FLAT
                : signs[0] > 0 ? SLOPE_STARTS_POSITIVE : SLOPE_STARTS_NEGATIVE);

        stringBuilder.append(sentence);

        for (int i = 0; i < length; i++) {
            stringBuilder.append(comma).append(" ");

            // A segment's index equals the index of the point where it begins, so the clause is
            // parsed with that point's id and 1; for changes 1 and 2 these are the second and
            // third sorted points.
            int index = changes.get(i);

            String localizationString = Internationalization
                    .getString(signs[index] == 0 ? BECOMES_FLAT
                            : signs[index] > 0 ? BECOMES_POSITIVE : BECOMES_NEGATIVE);
            localizationString = AccessibilityBuilder.ParseLocalizationString(localizationString,
                    featureParts.get(index).getId(), 1);

            int parsePos = localizationString.contains("{1}") ? 2 : 0;

            stringBuilder.append(localizationString);
        }
    }

    // Make a feature part out of the given row
    private FeaturePart makeFeaturePart(int row) {
        // Without a field, the label is the constant turned into text by string concatenation, so
        // 0 becomes 0.0; with a field, it is the formatted row value.
        String xLabel = xField == null ? x + "" : xField.getFormattedValue(row);
        String yLabel = yField == null ? y + "" : yField.getFormattedValue(row);

        String name = xLabel + " " + yLabel;
        // The anchor uses raw row values, which drive both the sort by x and the slope signs.
        double xVal = xField == null ? x : xField.getRowValue(row);
        double yVal = yField == null ? y : yField.getRowValue(row);

        Point anchor = new Point(xVal, yVal);
        return new FeaturePart(name, anchor);
    }

    // Set the x, y, and label variables.
    private void settXyAndLabel(PositionSpec[] positionSpecs, SceneHelper sceneHelper) {

        // Both constants restart at 0, so a spec without a numeric value yields 0.
        y = 0;
        String yLabel = ""; // Default value, if no Y field found

        // First handle the y-Axis
        FieldValueRefSpec yFieldSpec = positionSpecs[0].field;

        // No Y field spec found. Use the constant position value.
        if (yFieldSpec == null) {
            Object object = positionSpecs[0].value;

            // A value that is null or not a number leaves y at 0.
            if (object != null && BasicFactory.isNumber(object))
                y = ((Number) object).doubleValue();

        }
        // Y field spec found. Get Y axis field and label.
        else {
            yField = sceneHelper.getField(yFieldSpec.$ref);
            // The label falls back to the field id when the field has no label.
            yLabel = yField.label == null ? yField.id : yField.label;
        }

        // y comes from the first spec and x from the last; with a single spec, both axes read the
        // same spec.
        int xIndex = positionSpecs.length - 1;

        x = 0; // Default value, if no x Position found
        FieldValueRefSpec xFieldSpec = positionSpecs[xIndex].field;
        String xLabel = "";
        if (xFieldSpec == null) {
            Object object = positionSpecs[xIndex].value;

            if (object != null && BasicFactory.isNumber(object))
                x = ((Number) object).doubleValue();

        } else {
            xField = sceneHelper.getField(xFieldSpec.$ref);

            xLabel = xField.label == null ? xField.id : xField.label;
        }

        // An axis without a field contributes an empty label, so the name then starts or ends with
        // a space.
        labelName = xLabel + " " + yLabel;
    }
}
