package com.ibm.vis.scenetree.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.NonBasicGeom;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GeomJSONSerializer {

	public static final String TYPE = "type";

	public static final String TYPE_LINE = "line";
	public static final String LINE_X1 = "x1";
	public static final String LINE_Y1 = "y1";
	public static final String LINE_X2 = "x2";
	public static final String LINE_Y2 = "y2";

	public static final String TYPE_RECT = "rect";
	public static final String RECT_X = "x";
	public static final String RECT_Y = "y";
	public static final String RECT_WIDTH = "width";
	public static final String RECT_HEIGHT = "height";

	public static final String TYPE_CIRCLE = "circle";
	public static final String CIRCLE_CX = "cx";
	public static final String CIRCLE_CY = "cy";
	public static final String CIRCLE_R = "r";

	public static final String TYPE_PATH = "path";
	public static final String PATH_PATH = "path";
	/**
	 * Minimal path used when there is nothing to draw, so the path string is never empty.
	 */
	private static final String EMPTY_PATH = "M0,0";

	public static JSONObject serializeGeom(Geom geom) {
		if (geom == null) return null;

		if (geom instanceof Line) {
			return serializeLine((Line) geom);
		} else if (geom instanceof Rect) {
			return serializeRect((Rect) geom);
		} else if (geom instanceof Circle) {
			return serializeCircle((Circle) geom);
		} else if (geom instanceof Poly && ((Poly) geom).getPointCount() == 2) {
			Poly p = (Poly) geom;
			double[] x = p.getX();
			double[] y = p.getY();
			return serializeLine(new Line(x[0], y[0], x[1], y[1]));
		}

		// This is the fall through for anything we didn't handle above
		// There are a few cases:
		// - the simple cases failed (a poly without exactly two points)
		// - the geom needs to further decomposed
		//		- Composite/NonBasicGeom
		// - the geom is poly
		// - the geom is curve
		// - else BOOM

		final Rect bounds = geom.getBounds();

		if (geom instanceof Poly || geom instanceof Curve) {
			return serializePath(bounds, new Geom[] { geom });
		} else if (geom instanceof CompositeGeom) {
			return serializePath(bounds, ((CompositeGeom) geom).getParts());
		} else if (geom instanceof NonBasicGeom) {
			// Retries with the simpler form, which may land in any branch above.
			return serializeGeom(((NonBasicGeom) geom).asSimple());
		}

		// Reached for any geom type not matched above.
		throw new EngineException("Unknown Geom type passed to GeomJSONSerializer#serializeGeom",
			ErrorCode.ENGINE_BAD_GEOM, null);
	}

	private static JSONObject serializeLine(Line l) {
		JSONObject jobj = BasicFactory.createJSONObject();
		BasicFactory.put(jobj, TYPE, TYPE_LINE);

		checkNaNThenAdd(jobj, LINE_X1, l.getX1());
		checkNaNThenAdd(jobj, LINE_Y1, l.getY1());
		checkNaNThenAdd(jobj, LINE_X2, l.getX2());
		checkNaNThenAdd(jobj, LINE_Y2, l.getY2());

		return jobj;
	}

	private static JSONObject serializeRect(Rect r) {
		JSONObject jobj = BasicFactory.createJSONObject();
		BasicFactory.put(jobj, TYPE, TYPE_RECT);

		checkNaNThenAdd(jobj, RECT_X, r.getX());
		checkNaNThenAdd(jobj, RECT_Y, r.getY());
		checkNaNThenAdd(jobj, RECT_WIDTH, r.getWidth());
		checkNaNThenAdd(jobj, RECT_HEIGHT, r.getHeight());

		return jobj;
	}

	private static JSONObject serializeCircle(Circle r) {
		JSONObject jobj = BasicFactory.createJSONObject();
		BasicFactory.put(jobj, TYPE, TYPE_CIRCLE);

		checkNaNThenAdd(jobj, CIRCLE_CX, r.getX());
		checkNaNThenAdd(jobj, CIRCLE_CY, r.getY());
		checkNaNThenAdd(jobj, CIRCLE_R, r.getR());

		return jobj;
	}

	private static JSONObject serializePath(Rect rect, Geom[] parts) {
		JSONObject jobj = BasicFactory.createJSONObject();
		BasicFactory.put(jobj, TYPE, TYPE_PATH);

		BasicFactory.put(jobj, PATH_PATH, serializePartsToSVGPath(parts));

		checkNaNThenAdd(jobj, RECT_X, rect.getX());
		checkNaNThenAdd(jobj, RECT_Y, rect.getY());
		checkNaNThenAdd(jobj, RECT_WIDTH, rect.getWidth());
		checkNaNThenAdd(jobj, RECT_HEIGHT, rect.getHeight());

		return jobj;
	}

	// Adds the double under the key, rounded with r3, or the string "NaN" if it is not a number
	private static void checkNaNThenAdd(JSONObject jobj, String key, double x) {
		if (Double.isNaN(x)) {
			BasicFactory.put(jobj, key, "NaN");
		} else {
			BasicFactory.put(jobj, key, MathUtil.r3(x));
		}
	}

	/**
	 * Serializes a series of geoms to a SVG Path
	 * 
	 * @param geom The geometry to serialize
	 * 
	 * @return A string which contains the SVG path
	 */
	public static String serializePartsToSVGPath(Geom[] geom) {
		// Null or empty input, or parts that produce no output (for example only null entries),
		// give "M0,0".
		if (geom == null || geom.length == 0) return EMPTY_PATH;

		StringBuilder sb = new StringBuilder();
		for (Geom g : geom) {
			serializeGeomToSVGPath(sb, g);
		}
		final String result = sb.toString();
		if (result.length() == 0) return EMPTY_PATH;
		return result;
	}

	private static void serializeGeomToSVGPath(StringBuilder sb, Geom g) {
		if (g == null) return;

		if (g instanceof Line) {
			final Line l = (Line) g;

			appendSVGControl(sb, 'M', l.getX1(), l.getY1());
			appendSVGControl(sb, 'L', l.getX2(), l.getY2());
		} else if (g instanceof Rect) {
			final Rect r = (Rect) g;

			appendSVGControl(sb, 'M', r.getX(), r.getY());
			appendSVGControl(sb, 'L', r.getX2(), r.getY());
			appendSVGControl(sb, 'L', r.getX2(), r.getY2());
			appendSVGControl(sb, 'L', r.getX(), r.getY2());
			sb.append('Z');
		} else if (g instanceof Circle) {
			final Curve c = Curve.makeFromCircle((Circle) g);

			serializeCurveToSVGPath(sb, c);
		} else if (g instanceof Poly) {
			serializePolyToSVGPath(sb, (Poly) g);
		} else if (g instanceof Curve) {
			serializeCurveToSVGPath(sb, (Curve) g);
		} else if (g instanceof CompositeGeom) {
			// The nested call returns "M0,0" for an empty composite, so that move is added to the
			// running path.
			sb.append(serializePartsToSVGPath(((CompositeGeom) g).getParts()));
		} else if (g instanceof NonBasicGeom) {
			serializeGeomToSVGPath(sb, ((NonBasicGeom) g).asSimple());
		} else {
			throw new EngineException("Unknown Geom type passed to GeomJSONSerializer#serializeGeomToSVGPath",
				ErrorCode.ENGINE_BAD_GEOM, null);
		}
	}

	private static void serializePolyToSVGPath(StringBuilder sb, Poly p) {
		double[] x = p.getX();
		double[] y = p.getY();
		// Assumes y is at least as long as x.
		if (x == null || x.length == 0) return;
		final int length = x.length;

		appendSVGControl(sb, 'M', x[0], y[0]);
		for (int i = 1; i < length; i++) {
			appendSVGControl(sb, 'L', x[i], y[i]);
		}
		if (p.filled()) {
			sb.append('Z');
		}
	}

	private static void serializeCurveToSVGPath(StringBuilder sb, Curve p) {
		final double[] x = p.getX();
		final double[] y = p.getY();
		final boolean[] controls = p.getControls();
		if (x == null || x.length == 0) return;
		final int length = x.length;

		appendSVGControl(sb, 'M', x[0], y[0]);
		// A control flag marks a point as a curve control point. One control point before an
		// ordinary point gives a quadratic segment, two give a cubic one; three or more in a row
		// give a cubic one that ends on the third, as AWTConverter draws them. A control point too
		// near the end for a curve is drawn as a line.
		for (int i = 1; i < length;) {
			if (p.isLinePoint(i)) {
				appendSVGControl(sb, 'L', x[i], y[i]);

				i++;
			} else if (controls[i + 1] == false) { /* quadratic curve */
				appendSVGControl(sb, 'Q', x[i], y[i]);
				appendSVGControl(sb, ',', x[i + 1], y[i + 1]);

				i += 2;
			} else { /* bezier curve */
				appendSVGControl(sb, 'C', x[i], y[i]);
				appendSVGControl(sb, ',', x[i + 1], y[i + 1]);
				appendSVGControl(sb, ',', x[i + 2], y[i + 2]);

				i += 3;
			}
		}
		if (p.filled()) {
			sb.append('Z');
		}
	}

	/**
	 * Writes a command letter, or a comma for extra curve points, followed by the rounded x and y,
	 * for example 'L',1.23456,2 gives "L1.235,2.0" when r3 returns doubles.
	 */
	private static void appendSVGControl(StringBuilder sb, char control, double x, double y) {
		sb.append(control).append(MathUtil.r3(x)).append(',').append(MathUtil.r3(y));
	}

}
