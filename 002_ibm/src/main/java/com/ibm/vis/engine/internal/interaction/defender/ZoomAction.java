package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ZoomAction {
	Grammar grammar;
	// Rows trimmed for an earlier dimension of the current zoom, by data ID.
	private Map<String, double[][]> trimmedDataById = new HashMap<String, double[][]>();
	
	public ZoomAction(Grammar grammar){
		this.grammar = grammar;
	}
	
	/**
	 * Resets the scale of each coordinate dimension to the span [mins[i], maxs[i]]; a dimension
	 * whose min or max is null keeps its current scale. Both arrays must have at least as many
	 * entries as there are dimensions. Null arrays leave everything unchanged.
	 */
	public void zoomToCoordinatesWithDataFilter(Double[] mins, Double[] maxs, boolean filterData, String unit) {
		if (mins == null || maxs == null) {
			return;
		}

		DimensionSpec[] dimensions = grammar.gSpec.coordinates.dimensions;
		trimmedDataById.clear();
		Element[] elements = grammar.elements;
		// Associates element data IDs with their index in the vis data array.
		Map<String, Integer> elementIndexMap = cacheElementDataRows(elements);
		
		for (int dimensionIndex = 0; dimensionIndex < dimensions.length; dimensionIndex++) {
			SpanSpec span = new SpanSpec();
			if (mins[dimensionIndex] != null && maxs[dimensionIndex] != null) {
				if (filterData) {
					// If filterData is true, every element's data is trimmed
					// to the range (minX, maxX).
					List<String> cachedElementIdList = new ArrayList<String>(); // Contains the element data IDs whose data has been trimmed already.
					// For each element we are going to trim its data.
					for (int i = 0; i < elements.length; i++) {
						// Not all elements actually have a 'field'
						// at the current index (for instance point
						// elements in a layer may only have field set
						// for the x field)
						int trimmingColumn = getSortColumnIndex(elements[i], dimensionIndex);
						if (trimmingColumn != -1) {
							filterElementDataRows(mins[dimensionIndex], maxs[dimensionIndex], trimmingColumn, elements[i].data.id,
												  cachedElementIdList, elementIndexMap);
						}
					}
					// The list only prevents a data set shared by several elements from being
					// trimmed twice within one dimension; it is cleared so the next dimension
					// trims again.
					cachedElementIdList.clear();
				}

				// Set the specs
				span.min = mins[dimensionIndex];
				span.max = maxs[dimensionIndex];
				span.unit = unit;
				ScaleSpec autoScale = new ScaleSpec();
				autoScale.spans = new SpanSpec[] { span };
				// Replaces any scale already on this dimension; the new scale holds exactly one
				// span.
				dimensions[dimensionIndex].scale = autoScale;
			}
		}
		
		elementIndexMap.clear();
	}
	
	/*
	 * Finds the index in the (trimmable) 'data' array of the field being used to map the given dimension of the element's
	 * coordinate space (or -1 if the dimension is unset).
	 */
	private static int getSortColumnIndex(Element element, int dimensionIndex) {
		// Throws if the element has fewer positions than the coordinate system has dimensions.
		ValueProvider positionValue = element.positions[dimensionIndex];
		if (positionValue != null && positionValue.getBaseField() != null) {
			return positionValue.getBaseField().getIndex();
		} else {
			return -1;
		}
	}
	
	private void filterElementDataRows(Double minX, Double maxX, int trimmingColumn, String elementDataId,
			                           List<String> cachedElementIdList, Map<String, Integer> elementIndexMap)  {
	    // The data for this element has already been trimmed, don't do it again
		if (cachedElementIdList.contains(elementDataId)) {
			return;
		}
		// Index of this data in the vis data array
		int dataIndex;
		
		// The cached, untrimmed rows of this data
		Row[] rows = grammar.vis.retrieveZoomData(elementDataId);
		// With no cached rows there is nothing to trim, and the current data is left as it is.
		if (rows == null || rows.length <= 0) {
		    return;
		}
		
		// Rows already trimmed for an earlier dimension are trimmed further.
		double[][] tempData = trimmedDataById.containsKey(elementDataId) ? trimmedDataById.get(elementDataId) : getNumberArrayFromRow(rows);
		
		// Now we should get the start index and end index for data binary-search.
		// finding the binary-search start and end points are helpful only if the data is sorted.

		int startIndex = getStartIndexOfDataForZoomStartPoint(tempData,  trimmingColumn, minX);
		int endIndex   = getEndIndexOfDataForZoomEndPoint(tempData, trimmingColumn, maxX);
		ArrayList<double[]> trimmedData = new ArrayList<>();
		
		// Both ends are inclusive, and each end is widened by one row past the bound, so lines
		// still reach the plot edge. For example, values 1,2,3,4,5 zoomed to 2.5..3.5 keep rows
		// 2,3,4.
		for (int pointIndex = startIndex; pointIndex <= endIndex; pointIndex++) {
		    trimmedData.add(tempData[pointIndex]);
		}
		
		// Throws NullPointerException on unboxing if no data entry matched this id while the map
		// was built.
		dataIndex = elementIndexMap.get(elementDataId);
		// Directly modifies the rows of the current spec's data
		int size = trimmedData.size();
		// The trimmed rows share arrays with the cached rows; they are not copies.
		grammar.vis.getCurrentSpec().data[dataIndex].rows = trimmedData.toArray(new double[size][]);
		trimmedDataById.put(elementDataId, grammar.vis.getCurrentSpec().data[dataIndex].rows);
		// Record for later that we have done this already.
		cachedElementIdList.add(elementDataId);
	}
	
	private double[][] getNumberArrayFromRow(Row[] rows) {
		double[][] elems = new double[rows.length][];
	       	// For each row
		for(int currentRow = 0; currentRow < rows.length ; currentRow++)  {
			// Shares each row's array rather than copying it.
			elems[currentRow] = rows[currentRow].data;	
		}
		return elems;
	}
    // Find the start point of search in the sorted data for zooming.  
    private int getStartIndexOfDataForZoomStartPoint(double[][] data, int trimmingColumn, double minX){
        // zoom in case there is a value less than the zoom's min.     
        Number val = data[0][trimmingColumn];  
        
        // Clamps a min below the first value up to that value, so the search starts at row 0.
        if (minX < (val).doubleValue()){  
            minX = (val).doubleValue();   
        }  
        int midPoint = getZoomBounds(data, minX, trimmingColumn);  
        val = data[midPoint][trimmingColumn]; 
            //include start point columns.  
        if (midPoint > 0 && (val).doubleValue() > minX){  
            return (midPoint - 1);     
        }  
        return midPoint;    
    }  
      
    private int getEndIndexOfDataForZoomEndPoint(double[][] data, int trimmingColumn, double maxX){
        // Get max of data X field    
        double maxOfXField = data[data.length - 1][trimmingColumn];  
          
        // Clamps a max above the last value down to that value, so the search ends on the last
        // row.
        if (maxX > maxOfXField){  
            maxX = maxOfXField;     
        }  
          
        int midPoint =  getZoomBounds(data, maxX, trimmingColumn);    
        double val = data[midPoint][trimmingColumn];
        	
        // If the search stopped on a value below maxX, one row after it is included as well.
        if (midPoint < data.length - 1 && val < maxX){  
            return (midPoint + 1);     
        }  
        return midPoint;      
    }

    /**
     * Binary search returns the index of an exact match, or else the last midpoint probed, which
     * sits next to the insertion point but may fall on either side of it. Callers correct for
     * that.
     */
    private int getZoomBounds(double[][] data, double value, int trimmingColumn){  
        int low  = 0;    
        int high = data.length - 1;   
        int mid = 0;   
          
        while (low <= high){   
            // Integer division already floors here, so the round has no effect.
            mid = Math.round((low + high)/2);  
            double val = data[mid][trimmingColumn];  
           
            if (val < value ){  
                low = mid + 1;    
            }  
            else if (val > value){  
                high = mid - 1;   
            }  
            else {  
                return mid;   
            }  
        }  
          
        return mid;   
    }  
    
	private Map<String, Integer> cacheElementDataRows(Element[] el) {
		Map<String, Integer> elementIndexMap = new HashMap<>();
		
		for (int i = 0; i < el.length; i++) {			
			String elTargetId = el[i].data.id;
			Data[] data = grammar.vis.getData();
			for (int j = 0; j < data.length; j++) {
				if (data[j] == null) { // skip null entries in data
					continue;
				}
				String currentDataSourceId = data[j].id;
				// When several data entries share an id, the last match wins the index in the map.
				if (BasicFactory.compareTo(currentDataSourceId, elTargetId) == 0) {
					Row[] values = data[j].rows;
					// elementIndexMap associates the element's data id with its index in the data array
					elementIndexMap.put(elTargetId, j);
					// Cache the rows as zoom data for this id, if not existing
					if (grammar.vis.retrieveZoomData(elTargetId) == null) {
						grammar.vis.cacheZoomData(elTargetId, values);
					}
				}
			}
		}
		
		return elementIndexMap;
	}
}
