/*
 * Piles the shapes of each group edge to edge, largest first. modifyPositions stores the direction
 * in a field that sort and pile then read, so the field must be set before either runs. Groups of
 * fewer than two shapes are skipped.
 */
package com.ibm.vis.engine.internal.grammar.element.positionmodifier;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class Pile extends PositionModifier {
	private boolean pileInXDirection = true;

	public Pile() {
		super();
	}

	@Override
	public void modifyPositions(HashMap<String, ArrayList<Shape>> shapes, boolean pileInXDirection) {
		// The flag is inverted, so a true argument piles along y.
		this.pileInXDirection = !pileInXDirection;
		for(ArrayList<Shape> elements : shapes.values()) {
			if(elements.size() < 2)
				continue;

			sort(elements);
			pile(elements);
		}
	}

	private void sort(ArrayList<Shape> elements) {
		BasicFactory.sortList(elements, new PileShapeComparator(pileInXDirection));
	}

	private void pile(ArrayList<Shape> elements) {
		double dX = 0;
		double dY = 0;

		for(int i = 1; i < elements.size(); i ++) {
			// The first shape never moves. Offsets accumulate, so widths 4, 2 and 2 shift the
			// second shape by 3 and the third by 5 from where each started.
			Shape e1 = elements.get(i - 1); // Already translated
			Shape e2 = elements.get(i);     // To be translated

			Rect r1 = e1.getBounds();
			Rect r2 = e2.getBounds();

			if(pileInXDirection) {
				dX += (r1.getWidth() / 2) + (r2.getWidth() / 2);
				e2.affine(1, dX, 1, 0, false);
			} else {
				// Along y the pile grows toward smaller y values.
				dY -= (r1.getHeight() / 2) + (r2.getHeight() / 2);
				e2.affine(1, 0, 1, dY, false);
			}
		}
	}



}
