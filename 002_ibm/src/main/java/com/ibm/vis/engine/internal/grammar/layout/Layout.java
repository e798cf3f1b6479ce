/*
 * Builds a ShapeList for a given row count and size. Subclasses must supply the element shapes and
 * may also add non-element shapes and labels. buildLayout orients each of those lists using flags
 * from the adapter, then moves every shape to the origin of the layout bounds. The adapter is the
 * only state, fixed at construction. Most other methods are defaults that subclasses override.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class Layout {
	
	/**
	 * Supplies the orientation flags and the spec whose padding getPaddedBounds reads.
	 */
	protected final LayoutAdapter adapter;
	
	protected Layout(LayoutAdapter adapter) {
		this.adapter = adapter;
	}


	/**
	 * A null size falls back to the preferred size; shapes are oriented only after they are made,
	 * and then moved into the layout bounds.
	 */
	public final ShapeList buildLayout(int trowcount, Dim size, Rect layoutBounds) {
		if (size==null)
			size = getPreferredSize(trowcount);
		ShapeList list = new ShapeList();
		// Each list is oriented against the same size before translation, so reflection and
		// transposition work in the layout's own frame.
		for (Shape shape : orientShapes(trowcount, size, makeElementShapes(trowcount, size)))
			list.addElementShape(shape);
		for (Shape shape : orientShapes(trowcount, size, makeNonElementShapes(size)))
			list.addNonElementShape(shape);
		for (Shape shape : orientShapes(trowcount, size, makeNonElementLabels(size)))
			list.addNonElementShape(shape);
		translateShapes(list, layoutBounds);
		return list;
	}
	
	public Dim getPreferredSize(int rowcount) {
		// Fixed 400 by 400 whatever the row count.
		return new Dim(400, 400);
	}

	public abstract List<Shape> makeElementShapes(int rowcount, Dim size);

	public List<Shape> makeNonElementShapes(Dim size) {
		return new ArrayList<Shape>();
	}

	public List<Shape> makeNonElementLabels(Dim size) {
		return new ArrayList<Shape>();
	}

	/**
	 * Moves the shapes from the layout's own origin to the origin of the layout bounds.
	 */
	protected void translateShapes(ShapeList shapes, Rect to) {
		for (Shape shape : shapes.getAllShapes())
			shape.affine(1, to.getX(), 1, to.getY(), true);
	}

	/**
	 * Called before the layout is rebuilt for new rows.
	 */
	public void prepareForNewRows(int rowcount) {
	}

	public final LayoutAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * A subclass returning false makes orientShapes leave its shapes untouched.
	 */
	public boolean respectsTransforms() {
		return true;
	}
	
	public final List<Shape> orientShapes(int rowcount, Dim size, List<Shape> shapes) {
		// Shapes are changed in place and the same list is returned. Reflection runs before
		// transposition, and reversing the two gives a different result.
		if (adapter.isOriented() && respectsTransforms()) {
			for (Shape shape : shapes) {
				if (adapter.isReflectY())
					shape.reflect(size, true);
				if (adapter.isSwapXY()) {
					shape.transpose(size);
				}
			}
		}
		return shapes;
	}
	
	public String getDefaultOrientation() {
		return null;
	}
	
	public boolean applyStyles(Shape shape) {
		return false;
	}
	
	public boolean applyLabels(Shape shape, ShapeList shapes, boolean disableTooltip) {
		return false;
	}

	/**
	 * @return the shape that element labels are placed against
	 */
	public Shape getLabelShape(Shape shape) {
		return shape;
	}

	public Dim getDefaultShapeSize(Dim frame, int rowcount) {
		double area = frame.getWidth() * frame.getHeight();
		// For example, a 400 by 400 frame with 20 rows gives 160000 / 20 / 5 = 8000 per shape, so
		// the width is sqrt(8000) ≈ 89, clamped to 60.
		double insetArea = area / rowcount / 5;
		double width = Math.round(Math.sqrt(insetArea));
		// With 1000 rows the width is sqrt(32) ≈ 5.66, which rounds to 6 and is raised to 10. Zero
		// rows give an infinite width, which is capped at 60.
		if (width < 10) width = 10;
		if (width > 60) width = 60;
		return new Dim(width, width);
	}
	
	public boolean needsAestheticsPreApplied() {
		return false;
	}

	public void setSpecifiedPositions(Row[] rowSet, boolean incremental) {
	}
	
	public boolean isGraph() {
		return false;
	}

	protected Rect getPaddedBounds(Dim extent) {
		// With no padding the whole extent, placed at the origin, is usable. Otherwise the extent
		// is inset by the style padding, which is measured against the extent itself.
		if (getAdapter().getSpec().padding == null) {
			return new Rect(0.,0.,extent.getWidth(),extent.getHeight());
		} else {
			return com.ibm.vis.engine.internal.struct.Insets
					.makeForStylePadding(getAdapter().getSpec().padding, extent, extent)
					.insetRectFromDimension(extent);
		}
	}

}
