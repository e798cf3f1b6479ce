package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is loaded on demand when a spec requires a swim lane. 
 * 
 * Swim lanes are laid out over the layer ranges of the shared graph layout.
 * The layer field gives the order of the lanes; items with a missing
 * layer value are skipped. The optional size field gives the count of
 * layers a lane spans over.
 */

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
public class SwimlaneLayout extends Layout {
	
	private final String layerField;
	
	private final String sizeField;

	public  SwimlaneLayout(LayoutAdapter adapter) {
		super(adapter);
		
		LayoutSpec spec = adapter.getSpec();
		// Requires a layer field in the spec; without one this throws a NullPointerException.
		this.layerField = spec.layer.$ref;
		this.sizeField = (spec.size == null) ? null : ((FieldRefSpec) spec.size).$ref;		
	}
	
	/**
	 * Swim lanes layout makes one rectangular shape per lane,
	 * spanning the graph layers assigned to it.
	 */
	@Override
	public List<Shape> makeElementShapes(int itemCount, Dim canvasSize) {
		int[] orders = getItemsOrder(itemCount);
		final SharedLayoutInfo sharedLayoutInfo = adapter.getSharedLayoutInfo();
		Range[] ranges = sharedLayoutInfo.getGraphLayerRanges();
		if (ranges == null) {
		    // Without graph layers from a shared graph layout there is nothing to span, so no
		    // lanes are made.
		    return new ArrayList<Shape>();
		}
		List<Shape> shapeList = new ArrayList<Shape>(); 

		// Lanes are stacked in order, with each taking the layers right after the previous one.
		int indexAtLayer = 0;
		for (int p : orders) {
			double layerValue = adapter.getFieldNumericValue(layerField, p);
			boolean missing = Double.isNaN(layerValue);
			if (!missing) {
				int layers = 1;
				if(sizeField != null) {
					double layerCount = adapter.getFieldNumericValue(sizeField, p);
					if (!Double.isNaN(layerCount)) {
					    // Rounded, so a size of 2.4 spans two layers. A NaN size keeps the default
					    // of one.
					    layers = (int)Math.round(layerCount);
					}
				}
				
				// Zero or negative sizes, or lanes running past the last layer, are rejected
				// rather than clipped.
				if (layers < 1 || (indexAtLayer + layers) > ranges.length) {
				    throw new EngineException("Swim lane count and sizes must not exceed layers defined in the graph layout", ErrorCode.SWIM_LANE_DATA, "SwimlaneLayout");
				}
			    final Rect swimLaneBounds = makeSwimlaneBounds(canvasSize, ranges, indexAtLayer, layers);
			    Shape shape = adapter.makeItemInRect(swimLaneBounds, p);
			    shapeList.add(shape);
				indexAtLayer += layers;
		    }
		}

		return shapeList;
	}
	
	/**
	 * Makes the bounds of a lane covering layerCount layers from startIndex.
	 */
	public Rect makeSwimlaneBounds(Dim size, Range[] layerRanges, final int startIndex, final int layerCount) {
		Range range = layerRanges[startIndex];
		for (int i = 1; i < layerCount; i++) {
			Range r = layerRanges[startIndex + i];
			// Merges the next layers into one range so the lane covers them all.
			range = range.unionValue(r.getMin()).unionValue(r.getMax());
		}
		Rect bounds;
		if(adapter.isSwapXY()) {
			// Layer ranges are fractions of the canvas. Example: min 0.25, range 0.5, width 400
			// gives x 100 and width 200.
			bounds = new Rect(range.getMin() * size.getWidth(), 0, range.getRange() * size.getWidth(), size.getHeight());
		}
		else {
			// Layer ranges grow upward, so the top edge comes from the range maximum
			bounds = new Rect(0, size.getHeight() * (1 - range.getMax()), size.getWidth(), range.getRange() * size.getHeight());
		}
		return bounds;
	}
	
	/**
	 * Orders the items by their layer value.
	 */
	private int[] getItemsOrder(int itemCount) {
		double[] ords = new double[itemCount];
		for (int i = 0; i  < itemCount; i++) {
			double fv = adapter.getFieldNumericValue(layerField, i);
			// Double.MIN_VALUE is the smallest positive value, not the most negative, so missing
			// items sort just above zero; they are skipped later anyway.
			ords[i] = Double.isNaN(fv) ? Double.MIN_VALUE : fv;
		}
		return BasicFactory.makeSortOrder(ords);
	}	
}
