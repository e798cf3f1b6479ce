/*
 * Builds small multi-value glyphs (pie, profile, star or rose) for one data row, and turns
 * geographic features into shapes. makeShape places a glyph of the builder's fixed size at a
 * position given as fractions of the extent. makeShapeInside fills given bounds, and
 * makeFromAugmentation centers a glyph on a feature for non-schema types. Each of these ends in
 * makeSchemaShape, which reads one number per component value provider, rescales it through the
 * provider's base field range and drops NaN and negative results. It then hands the remaining
 * values to a static helper chosen by the type suffix.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
public class SchemaBuilder extends Builder {

	// Members.
	private final String type;
	private final ValueProvider[] componentValueProviders;
	private final Row[] rows;
	private final StyleSpec style;

	@Override
	public Shape makeFromAugmentation(int i, GeoData geoData, double[] bounds) {
		if (type.equals("schema")) {
			return super.makeFromAugmentation(i, geoData, bounds);
		} else {
			Point point = geoData.featureCenter(i);
			// For non-schema types, bounds holds min x, max x, min y and max y, and the feature
			// center is scaled linearly into the extent with y flipped. In a 200 by 100 extent
			// where both ranges run from 0 to 10, a center at (5, 8) maps to (100, 20).
			double x = extent.getWidth() * (point.getX() - bounds[0]) / (bounds[1] - bounds[0]);
			double y = extent.getHeight() * (1 - (point.getY() - bounds[2]) / (bounds[3] - bounds[2]));
			return makeInside(new Rect(x - size.getWidth() / 2, y - size.getHeight() / 2, size.getWidth(),
					size.getHeight()), i, true);
		}
	}

	@Override
	protected Shape makeAugmentedShape(GeoData geoData, int tuple) {
		// A feature without polygons becomes a circle symbol at its center, or null when it has no
		// center. A single polygon is returned as is, and several are grouped in a Schema covering
		// the feature bounds, filled if the first one is.
		PolyShape[] polyShapes = geoData.featurePolygons(tuple);
		if (polyShapes == null) {
			Point point = geoData.featureCenter(tuple);
			if (point != null) {
				return SymbolBuilder.makeSymbol("circle", point.getX(), point.getY(), size.getWidth(), size.getHeight(),
						null, visContext);
			} else {
				return null;
			}
		} else if (polyShapes == null || polyShapes.length == 1) {
			return polyShapes[0];
		} else {
			Rect bounds = geoData.featureBounds(tuple, false);
			Schema schema = new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), polyShapes,
					polyShapes[0].isFilled());
			schema.setSnap(StyleBuilder.getSnap(getStyle()));
			return schema;
		}
	}

	/**
	 * Wedge angles are cumulative shares of the total, and the end angle is passed before the
	 * start angle. For values 1 and 3 the sum is 4, so wedge 0 spans 0 to pi/2 and wedge 1 spans
	 * pi/2 to 2pi. The caller never passes negative values, so a null result means every value is
	 * zero.
	 */
	private static Shape[] makePieParts(double[] values, double cx, double cy, double w, double h) {
		double sum = 0;
		for (double v : values)
			sum += v;
		if (sum <= 0)
			return null;
		Shape[] shapes = new Shape[values.length];
		double theta1 = 0;
		double r = Math.max(w, h);
		for (int i = 0; i < shapes.length; ++i) {
			double theta2 = theta1 + values[i];
			shapes[i] = ShapeFactory2.createWedge(cx, cy, 0, r, 2 * Math.PI * theta2 / sum, 2 * Math.PI * theta1 / sum);
			shapes[i].setFill(makeFill(i));
			theta1 = theta2;
		}
		return shapes;
	}

	/**
	 * Draws a filled area from n points spread evenly from cx - w to cx + w, each raised from the
	 * baseline cy + h by 2h times its value, then closed by two bottom corners. With cx 0, w 10
	 * and three values, x is -10, 0 and 10. A value of 0.5 with cy 0 and h 10 gives y 0, so values
	 * from 0 to 1 span the full height.
	 */
	private static Shape makeProfileShape(double[] values, double cx, double cy, double w, double h, VisContext context) {
		int n = values.length;
		double[] xx = new double[n + 2];
		double[] yy = new double[n + 2];
		for (int i = 0; i < n; ++i) {
			xx[i] = cx - w + 2 * w * i / (n - 1);
			yy[i] = cy + h - 2 * h * values[i];
		}
		xx[n] = cx + w;
		yy[n] = cy + h;
		xx[n + 1] = cx - w;
		yy[n + 1] = cy + h;
		return new ShapePoly(xx, yy, true, null);
	}

	/**
	 * Places one vertex per value at equal angles around the center, at distance r times the
	 * value, so four values sit at 0, pi/2, pi and 3pi/2. The caller passes the full width and
	 * height, so r is half the larger of them.
	 */
	private static Shape makeStarShape(double[] values, double cx, double cy, double w, double h, VisContext context) {
		int n = values.length;
		double[] xx = new double[n];
		double[] yy = new double[n];
		double r = Math.max(w, h) / 2;
		for (int i = 0; i < n; ++i) {
			double theta = 2 * Math.PI * i / n;
			xx[i] = cx + r * values[i] * Math.cos(theta);
			yy[i] = cy + r * values[i] * Math.sin(theta);
		}
		return new ShapePoly(xx, yy, true, null);
	}

	/**
	 * Splits the circle into n equal sectors whose outer radius grows from r1 to r with the value,
	 * where r1 is a quarter of r capped at 10. With r 20, r1 is 5 and a value of 0.5 reaches 12.5.
	 */
	private static Shape[] makeRose(double[] values, double cx, double cy, double w, double h) {
		int n = values.length;
		double r = Math.max(w, h);
		double r1 = Math.min(10, r / 4);
		Shape[] shapes = new Shape[n];
		for (int i = 0, k = 0; i < n; ++i) {
			shapes[k] = ShapeFactory2.createWedge(cx, cy, r1, r1 + (r - r1) * values[i],
					2 * Math.PI * i / n, 2 * Math.PI * (i + 1) / n);
			k += 1;
		}
		return shapes;
	}

	/**
	 * The index wraps modulo the palette length, so any wedge count gets a color.
	 */
	private static Fill makeFill(int i) {
		ColorNew[] colors = ColorUtil.getDefaultColors();
		return Fill.makeSolid(colors[i % colors.length]);
	}

	SchemaBuilder(VisContext context, Coordinates coords, Dim extent, String type, Dim size,
			ValueProvider[] componentValueProviders, Row[] rows, StyleSpec style) {
		super(context, coords, extent);
		setSnap(StyleBuilder.getSnap(style));
		this.type = type;
		this.size = size;
		this.componentValueProviders = componentValueProviders;
		this.rows = rows;
		this.style = style;
	}

	@Override
	public Shape makeShapeInside(Rect bounds, int tuple) {
		return makeSchemaShape(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2,
				bounds.getWidth(), bounds.getHeight(), getRows()[tuple]);
	}

	@Override
	protected Shape makeShape(Position pos, Integer tuple) {
		// Positions are fractions of the extent with y measured from the bottom. No dimensions
		// means the center, and one dimension gives a vertical position on the horizontal center.
		// With height 300 and Y 0.25, y is 225.
		if (pos.XYUndefined()) {
			return null;
		}
		double x, y;
		if (pos.length() == 0) {
			x = extent.getWidth() / 2;
			y = extent.getHeight() / 2;
		} else if (pos.length() == 1) {
			x = extent.getWidth() / 2;
			y = extent.getHeight() - pos.Y() * extent.getHeight();
		} else {
			x = pos.X() * extent.getWidth();
			y = extent.getHeight() - pos.Y() * extent.getHeight();
		}
		Row row = null;
		if (tuple != null)
			row = rows[tuple];
		Shape shape = makeSchemaShape(x, y, size.getWidth(), size.getHeight(), row);
		if (shape != null) {
			shape.setSnap(StyleBuilder.getSnap(getStyle()));
		}
		return shape;
	}

	protected Shape makeSchemaShape(double cx, double cy, double w, double h, Row row) {

		int count = 0;
		double[] values = new double[componentValueProviders.length];
		for (int i = 0; i < componentValueProviders.length; ++i) {
			// A provider with a base field has its value mapped into 0 to 1 by that field's range.
			// Without one, the raw value is kept, and a missing value becomes NaN.
			Field field = componentValueProviders[i].getBaseField();

			Number value = componentValueProviders[i].getNumber(row);
			if (value == null) {
				values[i] = Double.NaN;
			} else if (field == null) {
				values[i] = value.doubleValue();
			} else {
				values[i] = field.range.toZeroOne(value.doubleValue());
			}
		}

		// Eliminate NaN and negative values
		for (double value : values) {
			// NaN fails this test as well as negatives, so both are dropped, and when none remain
			// no shape is made.
			if (value >= 0)
				count += 1;
		}
		if (count == 0) {
			return null;
		}
		// Compacting shifts later values down, so colors, angles and vertices follow the kept
		// order. For example, 0.2, NaN, 0.5 becomes 0.2, 0.5, and the second value takes fill
		// index 1.
		if (count != values.length) {
			double[] newValues = new double[count];
			int k = 0;

			for (double value : values) {
				if (value >= 0)
					newValues[k++] = value;
			}
			values = newValues;
		}

		// Render.
		Shape shape = null;
		// Only the suffix of type is tested and any other suffix throws. Pie and rose receive half
		// the width and height, while star receives the full size.
		if (type.endsWith("pie")) {
			Shape[] shapes = makePieParts(values, cx, cy, w / 2, h / 2);
			shape = new Schema(cx - w / 2, cy - h / 2, w, h, shapes, true);
		} else if (type.endsWith("profile")) {
			shape = makeProfileShape(values, cx, cy, w / 2, h / 2, visContext);
		} else if (type.endsWith("star")) {
			shape = makeStarShape(values, cx, cy, w, h, visContext);
		} else if (type.endsWith("rose")) {
			Shape[] shapes = makeRose(values, cx, cy, w / 2, h / 2);
			shape = new Schema(cx - w / 2, cy - h / 2, w, h, shapes, true);
		} else {
			throw new IllegalArgumentException("Unknown schema: " + type);
		}

		shape.setSnap(StyleBuilder.getSnap(getStyle()));
		return shape;
	}

	protected final StyleSpec getStyle() {
		return style;
	}

	protected final ValueProvider[] getComponentValueProviders() {
		return componentValueProviders;
	}

	protected Row[] getRows() {
		return rows;
	}

	public static boolean componentsAffectScale(String schemaType, int componentNumber) {
		// Currently only boxplot does this.
		return schemaType.endsWith("boxplot") && componentNumber == 0;
	}

}
