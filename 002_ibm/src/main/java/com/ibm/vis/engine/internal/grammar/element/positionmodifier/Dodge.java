/*
 * Lays the shapes of each group side by side along x or y so they don't overlap. modifyPositions
 * hands each group to dodge. dodge orders the shapes by their first data row and sums their
 * extents along the chosen axis. It then walks a cursor from the first shape's center minus half
 * that sum, moving each shape's edge onto the cursor.
 */
package com.ibm.vis.engine.internal.grammar.element.positionmodifier;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class Dodge extends PositionModifier {
	public Dodge() {
		super();
	}

	@Override
	public void modifyPositions(HashMap<String, ArrayList<Shape>> shapes2D, boolean isStack) {
		for(ArrayList<Shape> elements : shapes2D.values()) {
			// A stack request dodges along y; otherwise shapes spread along x.
			dodge(elements, !isStack);
		}
	}

	private static void dodge(ArrayList<Shape> elements, boolean move_x) {
		if(elements.size() < 2) {
			// Nothing to do
			return;
		}

		// Put elements into a hashmap by original tuple index
		HashMap<Long, Shape> elementsByOriginalTupleIndex = new HashMap<Long, Shape>();
		double totalExtent = 0;
		for(Shape element : elements) {
			// Shapes without rows are neither moved nor counted in the total extent.
			if(element.getRows() == null)
				continue;

			elementsByOriginalTupleIndex.put((long)element.getRows()[0], element);
			Rect r = element.getBounds();
			totalExtent += move_x ? r.getWidth() : r.getHeight();
		}

		// Sort items by their original tuple index
		Long[] ordering = BasicFactory.getHashMapKeysAsLongArray(elementsByOriginalTupleIndex);
		BasicFactory.sortArray(ordering);

		// Establish starting position of all elements
		Point pos = elements.get(0).getBounds().getCenter();
		// Example: widths 2, 4 and 6 give a total of 12. With the first shape centered at x=10 the
		// cursor starts at 4, so the left edges land at 4, 6 and 10.
		double current = move_x ? pos.getX() - totalExtent / 2 : pos.getY() - totalExtent / 2;

		// Apply translation to each element
		for(Long index : ordering) { // Go in order, since translate is dependent on the current position
			Shape element = elementsByOriginalTupleIndex.get(index);
			Rect r = element.getBounds();
			double extent = move_x ? r.getWidth() : r.getHeight();

			// Compute translation
			double dX = move_x ? current - r.getX() : 0;
			double dY = move_x ? 0 : current - r.getY();

			if (move_x)
				element.affine(1, dX, 1, 0, false);
			else
				element.affine(1, 0, 1, dY, false);

			current += extent;
		}
	}


}
