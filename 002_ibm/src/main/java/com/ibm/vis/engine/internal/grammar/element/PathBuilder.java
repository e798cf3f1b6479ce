/*
 * Turns runs of mapped positions into polyline or polygon shapes in the pixel space of the plot
 * extent, and can answer "curveTop" queries by interpolating along the curve it built.
 * makeContinuousShapes filters and optionally sorts the positions, then splits them wherever a y
 * value is undefined. Each run goes through addShape to createShape or createTwoSidedShape, and
 * both of those end in getShape. Every poly that is produced is also copied into cachedPolys by
 * cacheShape. getDerivedValue builds its LinearFunctionalPath from that cache once, and only if
 * exactly one poly was cached, so it depends on shapes having been made first.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.coordinate.PositionComparator;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.LinearFunctionalPath;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.PolyPathMaker;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Ltd. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n\r\n")
class PathBuilder extends Builder {

	/**
	 * Prepares for building line, area, and band shapes, which are all similar arrays of points
	 * 
	 * @param vContext the visualization context
	 * @param coords the coordinates used to map positions
	 * @param ext the extent of the plot area
	 * @param sort if shape points should be sorted by x value
	 * @param close the path linking the first point to the last
	 * @param drop if the path should be extended down to the scale base at both ends
	 * @param pathMaker for polygon joins
	 * @param style for defaults
	 */
	PathBuilder(VisContext vContext, Coordinates coords, Dim ext, boolean sort, boolean close, boolean drop, PolyPathMaker pathMaker, StyleSpec style) {
		super(vContext, coords, ext);
		setSnap(StyleBuilder.getSnap(style));
		// Arrow names are read only from a non-null style; without a style they stay null.
		if (style != null) {
			startArrow = style.startArrow;
			endArrow = style.endArrow;
		}
		this.sort = sort;
		this.close = close;
		this.drop = drop;
		this.pathMaker = pathMaker;

		if (drop) {
			/* make an always open, bottom-anchored, up-and-down dohickey for swatches */
			swatchPositions = new Position[] { Position.makeSimple(new double[] { 0, 0 }), Position.makeSimple(new double[] { .25, .6 }),
					Position.makeSimple(new double[] { .75, .4 }), Position.makeSimple(new double[] { 1, 1 }) };
		} else {
			/* make an always open, left-right line for swatches */
			swatchPositions = new Position[] { Position.makeSimple(new double[] { .5, 0 }), Position.makeSimple(new double[] { .5, 1 }) };
		}
		// The cache starts empty, and the curve-top path stays null until the first "curveTop"
		// query finds exactly one cached poly.
		cachedPolys = new ArrayList<ShapePoly>();
		curveTopFunctionalPath = null;
	}

	@Override
	public Double getBase(Position pos) {
		// The scale base is clamped to 0..1 and is 0 when there are no coordinates, then flipped
		// into pixel y. For example, base 0.25 with height 200 gives 150, and base 1.5 is clamped
		// to 1, giving 0, the top edge.
		double base = Math.max(0, Math.min(1, (coords == null) ? 0 : coords.scales[0].getBase()));
		return extent.getHeight() - base * extent.getHeight();
	}

	@Override
	public ArrayList<Shape> makeContinuousShapes(Position[] positions, int[] rows, Row[] grammarRows) {
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		// Null input yields an empty list rather than an error.
		if (positions == null)
			return shapes;
		final int posLen = positions.length;
		// Only the first position's length is checked; one-dimensional data takes the
		// vertical-centre path.
		if (posLen > 0 && positions[0].length() == 1) {
			make1dShape(shapes, positions, rows);
			return shapes;
		}

		// Positions with undefined x are dropped before sorting, so the sort index refers to the
		// filtered array.
		final Position[] pos = filterPositions(positions);
		final int len = pos.length;
		int index[] = null;
		if (sort) {
			// The sort order is a permutation of indices into pos, using the dimension count of
			// the first position.
			final int numDims = len != 0 ? pos[0].base.length : 0;
			index = PositionComparator.makeSortOrder(pos, numDims);
		}
		DoublePrimitiveArrayList xPts = new DoublePrimitiveArrayList();
		DoublePrimitiveArrayList yPts = new DoublePrimitiveArrayList();
		DoublePrimitiveArrayList yPts2 = new DoublePrimitiveArrayList();
		IntPrimitiveArrayList rowIds = new IntPrimitiveArrayList();
		ArrayList<Position> currentSegment = new ArrayList<Position>();
		for (int n = 0; n < len; ++n) {
			final int i = index != null ? index[n] : n;
			Position p = pos[i];
			// This returns the shapes already completed and discards the current run.
			if (p.X() == null) {
				/* if any x values are undefined, don't render */
				return shapes;
			}
			// An undefined y, or an undefined y2 where one is expected, closes the current run and
			// starts fresh lists, leaving a gap. For example, y values 1, null, 3 give two
			// separate shapes.
			if (p.Y() == null || (p.hasY2() && p.Y2() == null)) {
				addShape(shapes, rowIds, currentSegment, xPts, yPts, yPts2);
				xPts = new DoublePrimitiveArrayList();
				yPts = new DoublePrimitiveArrayList();
				yPts2 = new DoublePrimitiveArrayList();
				rowIds = new IntPrimitiveArrayList();
				currentSegment = new ArrayList<Position>();
				continue;
			}

			// Row ids and segment positions are recorded only when rows are given; otherwise the
			// shape gets no rows and an empty positions array.
			if (rows != null) {
				rowIds.add(rows[i]);
				currentSegment.add(p);
			}
			// Pixel x scales by width, while y is flipped because pixel y grows downward. For
			// example, height 100 and Y 0.2 give 80.
			double x = p.X() * extent.getWidth();
			xPts.add(x);
			double y = extent.getHeight() - p.Y() * extent.getHeight();
			yPts.add(y);
			if (p.hasY2()) {
				double y2 = extent.getHeight() - p.Y2() * extent.getHeight();
				yPts2.add(y2);
			}
		}
		// Flushes the last run, which has no undefined y after it to trigger addShape.
		addShape(shapes, rowIds, currentSegment, xPts, yPts, yPts2);
		return shapes;
	}

	/**
	 * Every point sits at the horizontal centre of the pane. When sorting, only the pixel y values
	 * are put in ascending order before being copied into the list passed to createShape.
	 */
	private void make1dShape(final ArrayList<Shape> shapes, Position[] positions, int[] rows) {
		ArrayList<Position> currentSegment = new ArrayList<Position>();
		// one dimensional - place shape vertically, right in center of pane
		double[] y = new double[positions.length];
		DoublePrimitiveArrayList x = new DoublePrimitiveArrayList(positions.length);
		double centerX = extent.getWidth() / 2;
		for (int i = 0; i < positions.length; i++) {
			currentSegment.add(positions[i]);
			y[i] = extent.getHeight() - positions[i].Y() * extent.getHeight();
			x.add(centerX);
		}
		if (sort) {
			BasicFactory.sortArray(y);
		}
		DoublePrimitiveArrayList y2 = new DoublePrimitiveArrayList(positions.length);
		for (int i = 0; i < positions.length; i++) {
			y2.add(y[i]);
		}
		IntPrimitiveArrayList rowList = new IntPrimitiveArrayList();
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				rowList.add(rows[i]);
			}
		}
		Shape s = createShape(x, y2, rowList);
		s.setPositions(positions);
		shapes.add(s);
		cacheShape(s);
	}

	private void addShape(ArrayList<Shape> shapes, IntPrimitiveArrayList rowIds, ArrayList<Position> currentSegment, DoublePrimitiveArrayList xPts, DoublePrimitiveArrayList yPts,
			DoublePrimitiveArrayList yPts2) {
		// An empty run makes no shape, so consecutive undefined y values or a leading one do not
		// add empty shapes.
		if (xPts.size() == 0) {
			return;
		}

		// A band is built whenever yPts2 has entries, and createTwoSidedShape reads yPts2 at every
		// index of xPts. So once one position in a run has y2, every position in that run must
		// have it.
		Shape s = yPts2.isEmpty() ? createShape(xPts, yPts, rowIds) : createTwoSidedShape(xPts, yPts, yPts2, rowIds);
		s.setPositions(currentSegment.toArray(new Position[currentSegment.size()]));
		shapes.add(s);
		cacheShape(s);
	}

	/**
	 * Keeps the original order, and only the positions whose x values are all defined.
	 */
	private Position[] filterPositions(Position[] positions) {
		ArrayList<Position> filtered = new ArrayList<Position>();
		for (Position position : positions) {
			if (!position.containsUndefinedXValues()) {
				filtered.add(position);
			}
		}
		return filtered.toArray(new Position[filtered.size()]);
	}

	private Shape createShape(DoublePrimitiveArrayList x, DoublePrimitiveArrayList y, IntPrimitiveArrayList rows) {
		double[] pX = x.toArray();
		double[] pY = y.toArray();
		// With drop, one extra point is added at each end, at the same x as its neighbour and at
		// the pixel y of the scale base. For example, x [10,20], y [40,30], base 0 and height 100
		// become x [10,10,20,20], y [100,40,30,100].
		if (drop) {
			double[] newpX = new double[pX.length + 2];
			double[] newpY = new double[pX.length + 2];
			for (int qn = 0; qn < pX.length; ++qn) {
				newpX[qn + 1] = pX[qn];
				newpY[qn + 1] = pY[qn];
			}
			pY = newpY;
			pX = newpX;
			/* ensure lines extend horizontally to plot bounds */
			pX[0] = pX[1];
			pX[pX.length - 1] = pX[pX.length - 2];
			/* ensure line extends vertically to scale base */
			double base = (coords == null) ? 0 : coords.scales[0].getBase();
			pY[0] = extent.getHeight() - base * extent.getHeight();
			pY[pX.length - 1] = pY[0];
		}
		Shape shape = getShape(pX, pY);
		// The binded shapes of drop shouldn't have the highlight effect, so we set the nonTopPointsCount to some number which makes nothing highlighted.
		if (drop && ShapeType.poly == shape.getType()) {
			((ShapePoly) shape).setNonTopPointsCount(-1);
		}
		return addRowsInfo(rows, shape);
	}

	/**
	 * Rows are attached only when at least one was collected.
	 */
	private Shape addRowsInfo(IntPrimitiveArrayList rows, Shape shape) {
		if (rows.size() > 0) {
			shape.setRows(rows.toArray());
		}
		return shape;
	}

	/**
	 * The outline runs forward along y and then backward along y2, so it closes into a band. For
	 * example, x [0,10,20], y [5,6,7], y2 [9,9,9] give x [0,10,20,20,10,0], y [5,6,7,9,9,9].
	 */
	private Shape createTwoSidedShape(DoublePrimitiveArrayList xPts, DoublePrimitiveArrayList yPts, DoublePrimitiveArrayList yPts2, IntPrimitiveArrayList rows) {
		int len = xPts.size();
		double[] newpX = new double[len * 2];
		double[] newpY = new double[len * 2];
		for (int i = 0; i < len; ++i) {
			newpX[i] = xPts.get(i);
			newpY[i] = yPts.get(i);
			newpX[i + len] = xPts.get(len - i - 1);
			newpY[i + len] = yPts2.get(len - i - 1);
		}
		return addRowsInfo(rows, getShape(newpX, newpY));
	}

	protected Shape getShape(double[] px, double[] py) {
		// A closed three-point shape whose points all share one x would have no width, so it is
		// widened into five points one pixel to each side, with the left side clamped at 0. For
		// example, x 0 gives left 0 and right 1.
		if (close && px.length == 3 && px[0] == px[1] && px[1] == px[2]) {
			double[] newpX = new double[5];
			double[] newpY = new double[5];
			newpX[0] = Math.max(px[0] - 1, 0);
			newpY[0] = py[0];
			newpX[1] = Math.max(px[0] - 1, 0);
			newpY[1] = py[1];
			newpX[2] = px[1];
			newpY[2] = py[1];
			newpX[3] = px[2] + 1;
			newpY[3] = py[1];
			newpX[4] = px[2] + 1;
			newpY[4] = py[2];
			px = newpX;
			py = newpY;
		}
		ShapePoly shape = new ShapePoly(px, py, close, pathMaker);
		shape.setSnap(getSnap());
		// Arrows are set only on unfilled shapes; snapping is applied to every shape.
		if (!shape.isFilled()) {
			shape.setStartArrowByName(startArrow);
			shape.setEndArrowByName(endArrow);
		}
		return shape;
	}

	@Override
	public boolean makesContinuousShapes() {
		return true;
	}

	@Override
	public Shape makeShapeInside(Rect rect, int row) {
		// the four corners of the rectangle, clockwise from the top-left
		double[] px = new double[4];
		double[] py = new double[4];

		px[0] = rect.getX();
		py[0] = rect.getY();

		px[1] = rect.getX() + rect.getWidth();
		py[1] = rect.getY();

		px[2] = rect.getX() + rect.getWidth();
		py[2] = rect.getY() + rect.getHeight();

		px[3] = rect.getX();
		py[3] = rect.getY() + rect.getHeight();

		// The rectangle is built as an open path with no path maker, and the row argument is not
		// used.
		Shape rectangle = new ShapePoly(px, py, false, null);
		return rectangle;

	}

	@Override
	protected Shape makeAugmentedShape(GeoData data, int r) {
		// No polygons gives no shape, and a single polygon is returned as is. Several polygons are
		// wrapped in a Schema over the feature bounds, using this builder's close flag.
		final PolyShape[] polys = data.featurePolygons(r);
		if (polys == null) {
			return null;
		}
		if (polys.length == 1) {
			return polys[0];
		}
		Rect bounds = data.featureBounds(r, false);
		return new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), polys, close);
	}

	@Override
	protected Shape makeShape(Position pos, Integer row) {
		assert false : "Should never be called";
		return null;
	}

	@Override
	public Number getDerivedValue(String value, Number val, Integer row) {
		if (val == null) {
			return null;
		}

		if ("curveTop".equals(value)) {
			makeCurveTopFunction();
			if (curveTopFunctionalPath == null) {
				return null;
			}
			Double XZeroToOne = coords.scales[1].toZeroOne(val.doubleValue(), null, row);
			if (XZeroToOne == null || Double.isNaN(XZeroToOne)) {
				return null;
			}
			double xPixel = XZeroToOne * extent.getWidth();
			double yPixel = curveTopFunctionalPath.getY(xPixel);
			if (Double.isNaN(yPixel)) {
				return null;
			}
			Double y = coords.scales[0].dimensionValueToDataValue((extent.getHeight() - yPixel), extent.getHeight());
			if (y == null || Double.isNaN(y)) {
				return null;
			}
			return y;
		}
		return null;
	}

	private void makeCurveTopFunction() {
		// The path is built only once. If the single cached poly had no points, the path stays set
		// but empty and is never rebuilt.
		if (curveTopFunctionalPath != null) {
			return;
		}
		// With zero or several cached polys there is no single curve to read, so the path stays
		// null and queries return null.
		if (cachedPolys.size() != 1) {
			return;
		}
		ShapePoly curveTop = cachedPolys.get(0);
		curveTopFunctionalPath = new LinearFunctionalPath(Double.NaN);
		int numberOfPoints = curveTop.getXArray().length;
		if (numberOfPoints > 0) {
			curveTopFunctionalPath.moveTo(curveTop.getXArray()[0], curveTop.getYArray()[0]);
		} else {
			return;
		}
		for (int pointIndex = 0; pointIndex < numberOfPoints - 1; pointIndex++) {
			curveTopFunctionalPath.lineTo(curveTop.getXArray()[pointIndex], curveTop.getYArray()[pointIndex]);
		}
		// The last point is added only if its x lies right of the one before. With drop, the last
		// point shares its neighbour's x, so the vertical segment down to the base is left out of
		// the lookup.
		if (numberOfPoints > 1 && curveTop.getXArray()[numberOfPoints - 2] < curveTop.getXArray()[numberOfPoints - 1]) {
			curveTopFunctionalPath.lineTo(curveTop.getXArray()[numberOfPoints - 1], curveTop.getYArray()[numberOfPoints - 1]);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// private
	// /////////////////////////////////////////////////////////////////////////////////////////

	private final boolean sort, close, drop;
	/**
	 * These hold the names passed to the shape's arrow setters; they are null when the style was
	 * null.
	 */
	private String startArrow, endArrow;
	private final Position[] swatchPositions;
	private final PolyPathMaker pathMaker;
	/**
	 * Cached polys are only ever appended to here, so curve-top queries work only while exactly
	 * one poly has been built.
	 */
	private final List<ShapePoly> cachedPolys;
	private LinearFunctionalPath curveTopFunctionalPath;

	/**
	 * Only poly shapes are cached. Their point arrays are copied into a new ShapePoly whose closed
	 * flag comes from the original's isFilled.
	 */
	private void cacheShape(Shape s) {
		if (ShapeType.poly == s.getType()) {
			int numberOfPoints = ((ShapePoly) s).getXArray().length;// cached curve is needed for functional path, can't be cast to anything other than ShapePoly
			double[] px = new double[numberOfPoints];
			double[] py = new double[numberOfPoints];
			System.arraycopy(((ShapePoly) s).getXArray(), 0, px, 0, numberOfPoints);
			System.arraycopy(((ShapePoly) s).getYArray(), 0, py, 0, numberOfPoints);
			cachedPolys.add(new ShapePoly(px, py, ((ShapePoly) s).isFilled(), ((ShapePoly) s).getPathMaker()));
		}
	}

}
