/*
 * Zooms a grammar's coordinates to given start and end values, replacing each dimension's scale
 * with a single span and optionally cutting each element's data rows down to that range. Before
 * any filtering, the original rows of every element's data source are cached in the vis context's
 * object map, so a later zoom filters those original rows and not rows an earlier zoom already
 * cut. Within one call, filteredDataSetMap carries each source's filtered rows from one dimension
 * to the next, so the ranges of several dimensions narrow the same rows in turn.
 */
package com.ibm.vis.actions.internal;

import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("boxing")
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Product\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ZoomAction {
    Grammar grammar;
    VisContext vc;
    private Map<String, Number[][]> filteredDataSetMap = new HashMap<String, Number[][]>();

    public ZoomAction(Grammar grammar) {
        this.grammar = grammar;
        vc = this.grammar.vis.getVisContext();
    }

    /**
     * startVals and endVals are indexed by dimension and must be at least as long as the dimension
     * array; a dimension whose start or end is null keeps its scale and is not filtered.
     */
    public void zoomToCoordinatesWithDataFilter(Double startVals[], Double endVals[], boolean isDataRowsFilter, String unit) {
        if (startVals == null || endVals == null) // start and end point values are required
            return;
        DimensionSpec dimensions[] = grammar.gSpec.coordinates.dimensions;
        filteredDataSetMap.clear();

        // Cache the element data rows so that later filtering works on the original rows
        Element elements[] = grammar.elements;
        Map<String, Integer> elementDataIndexMap = cacheElementDataRows(elements);

        for (int dim = 0; dim < dimensions.length; ++dim) {
            SpanSpec span = new SpanSpec();

            if (startVals[dim] == null || endVals[dim] == null)
                continue;

            if (isDataRowsFilter) // If data rows filtering operation is requested, then get the rows within the
                                  // coordinate range and assign them to the corresponding data of each element.
            {
                // Records the data ids already filtered in this dimension, so elements that share
                // a source cut it only once, by the column of the first element that completes a
                // filter.
                List<String> processedDataIdList = new ArrayList<String>();

                for (int elemIdx = 0; elemIdx < elements.length; elemIdx++) {
                    // Get the data column index bound to this element's position in the dimension.
                    int dataIndex = getSortColumnIndex(elements[elemIdx], dim);
                    if (dataIndex != -1)
                        filterElementDataRows(startVals[dim], endVals[dim], dataIndex, elements[elemIdx].data.id,
                                processedDataIdList, elementDataIndexMap);
                }
                processedDataIdList.clear();
            }
            span.min = startVals[dim];
            span.max = endVals[dim];
            span.unit = unit;
            ScaleSpec scale = new ScaleSpec();
            scale.spans = new SpanSpec[] { span };
            dimensions[dim].scale = scale;
        }
        elementDataIndexMap.clear();
    }

    /**
     * Returns the column index of the base field behind the element's position in this dimension,
     * or -1 when there is no provider or base field, which makes the caller skip that element.
     */
    private static int getSortColumnIndex(Element el, int dimension) {
        ValueProvider posProvider = el.positions[dimension];
        if (posProvider != null && posProvider.getBaseField() != null)
            return posProvider.getBaseField().getIndex();
        return -1;
    }

    private void filterElementDataRows(Double startVal, Double endVal, int dataIndex, String dataId,
            List<String> processedDataIdList, Map<String, Integer> elementDataIdIndexMap) {

        if (processedDataIdList.contains(dataId))
            return;

        // A source already filtered for an earlier dimension is filtered again from that result;
        // otherwise its rows come from the cached Row array.
        Number dataSet[][] = filteredDataSetMap.get(dataId);
        if (dataSet == null) {
            Row rows[] = (Row[]) vc.objectMap.retrieveObject(dataId);
            if (rows == null || rows.length <= 0)
                return;

            dataSet = getNumberArrayFromRow(rows);
        }
        if (dataSet.length <= 0)
            return;

        // The binary search needs the column sorted ascending; rows from startIndex through
        // endIndex inclusive are kept.
        int startIndex = getStartIndexOfDataForZoomStartPoint(dataSet, dataIndex, startVal);
        int endIndex = getEndIndexOfDataForZoomEndPoint(dataSet, dataIndex, endVal);

        // Create the new data set, which has data rows within the range of start and end value of sort data column
        ArrayList<Number[]> subDataRows = new ArrayList<Number[]>();

        for (int rowIndex = startIndex; rowIndex <= endIndex; ++rowIndex)
            subDataRows.add(dataSet[rowIndex]);

        int index = elementDataIdIndexMap.get(dataId);
        int size = subDataRows.size();
        Number filteredRows[][] = subDataRows.toArray(new Number[size][]);
        grammar.vis.getCurrentSpec().data[index].rows = filteredRows;
        filteredDataSetMap.put(dataId, filteredRows);
        processedDataIdList.add(dataId);
    }

    private Number[][] getNumberArrayFromRow(Row rows[]) {
        Number dataSet[][] = new Number[rows.length][];
        for (int rowIdx = 0; rowIdx < rows.length; ++rowIdx)
            dataSet[rowIdx] = rows[rowIdx].data;
        return dataSet;
    }

    /**
     * A start below the first value is clamped to it. With column values 1, 3, 5, 7 and a start of
     * 4, the search ends at index 2 (value 5). That is above 4, so index 1 (value 3) is returned
     * and the row just before the start is kept.
     */
    private int getStartIndexOfDataForZoomStartPoint(Number[][] dataSet, int index, double zoomStartVal) {
        Number startVal = dataSet[0][index];
        if (zoomStartVal < startVal.doubleValue()) {
            zoomStartVal = startVal.doubleValue();
        }

        int boundIndex = getZoomBounds(dataSet, zoomStartVal, index);

        Number rightVal = dataSet[boundIndex][index];
        if (boundIndex > 0 && rightVal.doubleValue() > zoomStartVal)
            return boundIndex - 1;
        return boundIndex;

    }

    /**
     * An end past the last value is clamped to it, and if the search stops on a value below the
     * end, the next row is included. With values 1, 3, 5, 7 and an end of 6, the search stops at
     * index 3 (value 7), so 3 is returned.
     */
    private int getEndIndexOfDataForZoomEndPoint(Number[][] dataSet, int index, double zoomEndVal) {
        Number endVal = dataSet[dataSet.length - 1][index];
        if (zoomEndVal > endVal.doubleValue()) {
            zoomEndVal = endVal.doubleValue();
        }

        int boundIndex = getZoomBounds(dataSet, zoomEndVal, index);

        Number lefterVal = dataSet[boundIndex][index];
        if (boundIndex < dataSet.length - 1 && lefterVal.doubleValue() < zoomEndVal)
            return boundIndex + 1;
        return boundIndex;
    }

    // Binary search over the sorted column for the given value
    private int getZoomBounds(Number[][] dataSet, double zoomVal, int index) {
        // Returns the index of an exact match, otherwise the last midpoint probed; for values 1,
        // 3, 5, 7 and 4 the probes are index 1 and then 2, so 2 is returned.
        int lb = 0, mid = 0, ub = dataSet.length - 1;

        while (lb <= ub) {
            mid = Math.round((lb + ub) / 2);

            Number midVal = dataSet[mid][index];

            if (midVal.doubleValue() < zoomVal) {
                lb = mid + 1;
            } else {
                if (midVal.doubleValue() > zoomVal)
                    ub = mid - 1;
                else
                    return mid;
            }
        }
        return mid;
    }

    /**
     * Maps each element's data id to the position of its source in the vis data array. It caches
     * that source's Row array under the id only when nothing is cached yet, so the first,
     * unfiltered rows stay in the cache.
     */
    private Map<String, Integer> cacheElementDataRows(Element elements[]) {
        Map<String, Integer> elementDataIdIndexMap = new HashMap<String, Integer>();
        for (int elemIdx = 0; elemIdx < elements.length; ++elemIdx) {
            String dataId = elements[elemIdx].data.id;
            Data data[] = grammar.vis.getData();

            for (int dataIdx = 0; dataIdx < data.length; dataIdx++) {
                if (data[dataIdx] != null && BasicFactory.compareTo(data[dataIdx].id, dataId) == 0) {
                    Row[] rows = data[dataIdx].rows;
                    elementDataIdIndexMap.put(dataId, dataIdx);
                    if (vc.objectMap.retrieveObject(dataId) == null)
                        vc.objectMap.cacheObject(dataId, rows);
                }
            }
        }
        return elementDataIdIndexMap;
    }
}
