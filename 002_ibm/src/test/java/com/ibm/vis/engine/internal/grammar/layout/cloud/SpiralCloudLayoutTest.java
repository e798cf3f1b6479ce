/*
 * Gets the spiral cloud algorithm by name and lays out twelve rectangles, all made at the origin,
 * in a 300 by 200 area. Afterwards it checks that the shapes left lie inside the area and do not
 * overlap. The tests vary the spiral type, the padding and whether shapes may shrink to fit.
 * Layout works on the list itself: shapes are moved or resized in place, and may be removed from
 * it.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.vis.engine.internal.grammar.layout.cloud.spiral.SpiralLayoutAlgorithm;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The "spiral" cloud algorithm, as CloudLayout gets it from DefaultCloudAlgorithms.
 */
class SpiralCloudLayoutTest {

	/**
	 * The area spans 300 by 200 from the origin, so its centre is (150, 100), where the first test
	 * expects the largest box.
	 */
	private static final Rect AREA = new Rect(0, 0, 300, 200);

	private static SpiralLayoutAlgorithm spiral() {
		return (SpiralLayoutAlgorithm) new DefaultCloudAlgorithms().newInstance("spiral", null);
	}

	/** twelve boxes of falling size, all made at the origin */
	private static List<Shape> boxes(double scale) {
		List<Shape> shapes = new ArrayList<Shape>();
		for (int i = 0; i < 12; i++) {
			// Box i is (80 - 5i) by (30 - i), times scale. At scale 1 that runs from 80 by 30 for
			// box 0 down to 25 by 19 for box 11.
			shapes.add(ShapeFactory2.CreateRect(0, 0, scale * (80 - 5 * i), scale * (30 - i)));
		}
		return shapes;
	}

	/** every box inside the area, and no two boxes (grown by the padding) overlapping */
	private static void assertPlacedApart(List<Shape> shapes, Insets padding) {
		for (int i = 0; i < shapes.size(); i++) {
			Rect a = shapes.get(i).getBounds();
			// The tolerance of 1e-9 lets a box touch an edge despite floating-point error.
			assertTrue(a.getMinX() >= -1e-9 && a.getMaxX() <= AREA.getMaxX() + 1e-9
					&& a.getMinY() >= -1e-9 && a.getMaxY() <= AREA.getMaxY() + 1e-9, "outside: " + a);
			for (int j = 0; j < i; j++) {
				Rect b = shapes.get(j).getBounds();
				// Only box a is grown by the padding before the test, so a gap of one padding
				// width between two boxes is enough to pass.
				assertFalse(padding.expandRect(a).interiorsIntersect(b), a + " overlaps " + b);
			}
		}
	}

	@Test
	void roundSpiralPlacesEveryShapeWithoutOverlap() {
		List<Shape> shapes = boxes(1);
		spiral().layoutShapes(shapes, AREA, Insets.NONE);
		assertEquals(12, shapes.size());
		assertPlacedApart(shapes, Insets.NONE);
		// the largest box goes to the centre
		assertEquals(150, shapes.get(0).getBounds().getCenterX(), 1e-6);
		assertEquals(100, shapes.get(0).getBounds().getCenterY(), 1e-6);
	}

	@Test
	void fitAllShrinksTheShapesUntilAllFitKeepingTheirPadding() {
		// together larger than the area
		List<Shape> shapes = boxes(2.5);
		SpiralLayoutAlgorithm algorithm = spiral();
		algorithm.setSpiralType("rectangular");
		Insets padding = Insets.makeUniform(2);
		// At scale 1 the boxes cover 16150 square units. At scale 2.5 that becomes 100937.5, well
		// over the area's 60000, so all twelve can fit only if they shrink.
		algorithm.layoutShapes(shapes, AREA, padding);
		assertEquals(12, shapes.size());
		// 2.5 * 80 = 200 is the first box's unshrunk width, so anything narrower shows that
		// shrinking happened.
		assertTrue(shapes.get(0).getBounds().getWidth() < 2.5 * 80);
		assertPlacedApart(shapes, padding);
	}

	@Test
	void withoutFitAllShapesThatFindNoPlaceAreLeftOut() {
		List<Shape> shapes = boxes(2.5);
		Shape largest = shapes.get(0);
		SpiralLayoutAlgorithm algorithm = spiral();
		// With fit-all off, sizes are kept, so some of the oversized boxes find no place and are
		// removed from the list.
		algorithm.setFitAll(false);
		algorithm.layoutShapes(shapes, AREA, Insets.NONE);
		assertTrue(shapes.size() < 12 && shapes.contains(largest));
		// The largest box is placed and keeps its full 200 width.
		assertEquals(2.5 * 80, largest.getBounds().getWidth(), 1e-9);
		assertPlacedApart(shapes, Insets.NONE);
	}
}
