package com.ibm.vis.interaction.internal.dragging;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FieldSpec;

/**
 * Dragging support for elements.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public abstract class ElementDragging extends AbstractDragging {
    /*
     * Index of the grammar being dragged.
     */
    protected int grammarIndex = -1;

    /*
     * The index of the dataspec node that has the row that changed.
     */
    protected int dataIndex;

    /*
     * The physical start point of the dragging.
     */
    private final Point originPoint = new Point(0, 0);

    /**
     * Scales of the first grammar's coordinates.
     */
    protected Scale[] scales;

    /**
     * Store index of the row to be updated.
     */
    private int[] elementsRowIndecies;

    private int fieldIndexX;
    private int fieldIndexY;

    /**
     * Marker in a scene item ID that identifies a label.
     */
    public static final String LABEL = "L";

    /**
     * Row and field indices are resolved in startDrag from the chosen item.
     */
    public ElementDragging(InteractivityImpl interactivity) {
        super(interactivity);
    }

    /**
     * Start the drag, keep a note of the initial point.
     */
    @Override
    public void startDrag(Vis vis, SceneItem item, SceneItem[] selectedItems, double cx, double cy) {
        // The parent must run first: it fills grammar, currentSpec and originalElements, which the
        // code below reads.
        super.startDrag(vis, item, selectedItems, cx, cy);
        originPoint.setX(cx);
        originPoint.setY(cy);
        // Scales are loaded only if selectDragItems found an item; they always come from the first
        // grammar.
        if (grammarIndex != -1) {
            scales = grammar[0].coordinates.scales;
        }

        // Indexes element 0 with no empty check, so an empty selection fails here.
        setFieldIndex(originalElements);
    }

    /**
     * Modify the row that changed.
     */
    private void modifySpec() {
        double newDataX = 0;
        double newDataY = 0;
        Range currentRangeX = new Range(0, 0);
        Range currentRangeY = new Range(0, 0);


        // Rows are changed in place in currentSpec's DataSpec. newSpec is filled but never used
        // after the loop.
        int dataLength = currentSpec.data.length;
        DataSpec[] newSpec = new DataSpec[dataLength + 1];
        for (int i = 0; i < dataLength; i++) {
            newSpec[i] = currentSpec.data[i];
            if (i == dataIndex) {
                double[][] rows = newSpec[i].rows;

                // Zero width or height would divide by zero, so the data offset then stays 0 and
                // only clamping applies.
                Dim physicalDim = getPhysicalSize(grammarIndex);
                // only when the dim is non-zero
                if (physicalDim.getWidth() > 0 && physicalDim.getHeight() > 0) {
                    // Get the scales and their domains
                    // We assume that the domain is a number range instead of ordinal.
                    if (scales[0] != null) {
                        if (scales[0].getSpans() != null) {
                            currentRangeX = scales[0].getSpans().get(0).getAdjustedInputRange();
                        }
                    }

                    if (scales[1] != null) {
                        if (scales[1].getSpans() != null) {
                            currentRangeY = scales[1].getSpans().get(0).getAdjustedInputRange();
                        }
                    }
                    
                    double totalX = totalAmountMoved.getX();
                    double totalY = totalAmountMoved.getY();
                    
                    if (mirrored) {
                        totalX = -totalX;
                    }
                    // Example: moving 50 of a 500 wide area gives 0.1; with a data range of 20 the
                    // value moves by 2.
                    double amountX = totalX / physicalDim.getWidth();
                    double amountY = totalY / physicalDim.getHeight();

                    // The X offset scales by currentRangeY and the Y offset by currentRangeX,
                    // matching the swapped field indices from setFieldIndex.
                    newDataX = currentRangeY.getRange() * amountX;
                    newDataY = currentRangeX.getRange() * amountY;
                }

                double newXAfterKeepingInRange = rows[elementsRowIndecies[0]][fieldIndexX] + newDataX;
                // The Y offset is subtracted since screen y grows downward while data y grows
                // upward.
                double newYAfterKeepingInRange = rows[elementsRowIndecies[0]][fieldIndexY] - newDataY;

                // The ranges are passed swapped to match the swapped scale use above. Initial
                // ranges of (0, 0) would clamp both values to 0.
                double[] result = constrainData(newXAfterKeepingInRange, newYAfterKeepingInRange, currentRangeY, currentRangeX);

                rows[elementsRowIndecies[0]][fieldIndexX] = result[0];
                rows[elementsRowIndecies[0]][fieldIndexY] = result[1];
            }
        }
    }

    /**
     * Constrain the x and y to the min and max of the current data range.
     *
     * @param x the current x
     * @param y the current y
     * @param domainxRange the range of the current domain in the x axis
     * @param domainyRange the range of the current domain in the y axis
     * @return res an array with the new contrained data.
     */
    private static double[] constrainData(double x, double y, Range domainxRange, Range domainyRange) {

        // Each value is held between the range minimum and maximum; values inside are returned as
        // they were.
        double[] res = {x, y};

        if (x > domainxRange.getMax()) {
            res[0] = domainxRange.getMax();
        } else if (x < domainxRange.getMin()) {
            res[0] = domainxRange.getMin();
        }

        if (y > domainyRange.getMax()) {
            res[1] = domainyRange.getMax();
        } else if (y < domainyRange.getMin()) {
            res[1] = domainyRange.getMin();
        }
        
        
        return res;
    }

    /**
     * Get the element rows we are updating. We assume that the dataspec
     * has only one row that we change.
     *
     * @param selectedItems
     */
    public void setFieldIndex(SceneItem[] selectedItems) {
        // Only the first item's first row is later written; the other rows are ignored.
        if (selectedItems != null) {
            elementsRowIndecies = selectedItems[0].getRows();
            dataIndex = selectedItems[0].getDataIndex();

            // Assumes uniform rows and the row indices will not be invalid
            String[] coordFields = selectedItems[0].coordinateFields();

            FieldSpec[] fields = currentSpec.data[dataIndex].fields;
            if (fields.length > 1) {
                for (int j = 0; j < fields.length; j++) {
                    // The first coordinate field maps to the Y index and the second to X. With one
                    // field or no match the index keeps its previous value.
                    if (coordFields[0].equals(fields[j].id)) {
                        fieldIndexY = j;
                    }
                    if (coordFields[1].equals(fields[j].id)) {
                        fieldIndexX = j;
                    }
                }
            }
        }
    }

    /**
     * Stop the drag, finalize the spec modification)
     */
    @Override
    public void stopDrag() {
        // For a click with no movement we don't want to update the spec
        if (totalAmountMoved.getX() == 0 && totalAmountMoved.getY() == 0) {
            // No modification
            super.stopDrag();
            return;
        }

        // update the spec
        modifySpec();
        super.stopDrag();
    }

    /**
     * Returns true if the item is a Label.
     */
    protected static boolean isLabel(SceneItem item) {
        // A null ID counts as not a label, not as an error.
        String id = ((SceneItemImpl) item).getID();
        if (id == null) {
            return false;
        }
        return id.indexOf(ElementDragging.LABEL) > -1;
    }
}
