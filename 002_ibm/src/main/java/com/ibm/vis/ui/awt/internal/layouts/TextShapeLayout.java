/*
 * Draws each item's string as glyph outlines bent around a circle that encloses the item's bounds,
 * and returns these as path items. makeShapes reads one string per item from the field named in
 * the spec's id and passes each non-empty one to makeStringAsPath. That method shrinks the font if
 * the text would not fit, flattens the glyph outline into parallel command and point arrays, and
 * calls transformCoords to wrap the points around the item's centre.
 */
package com.ibm.vis.ui.awt.internal.layouts;

import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.VisibleItem;
import com.ibm.vis.spec.LayoutSpec;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n" + "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Acme Corp. 2011\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" + "\r\n"
		+ "")
public class TextShapeLayout extends Layout {
	/**
	 * Uses an identity transform with antialiasing and fractional metrics, and serves both for
	 * measuring and for outlining, so the width check matches the outline.
	 */
	public static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private final String idField;
	private final Font font;

	public TextShapeLayout(Object adapter) {
		super((LayoutAdapter) adapter);

		LayoutSpec layoutSpec = ((LayoutAdapter) adapter).getSpec();
		// Stays null when the spec gives no id.
		this.idField = layoutSpec.id == null ? null : layoutSpec.id.$ref;
		String family = layoutSpec.family == null ? "Arial" : layoutSpec.family;
		// Any Number is accepted and rounded, so 12.6 gives 13; the defaults are Arial at size 12.
		int size = layoutSpec.size == null ? 12 : (int) Math.round(((Number) layoutSpec.size).doubleValue());
		font = new Font(family, Font.PLAIN, size);
	}

	@Override
	public ArrayList<VisibleItem> makeShapes(int sourceDataCount, Dim area) {
		VisibleItem[] items = adapter.getOtherElementItems();
		ArrayList<VisibleItem> shapes = new ArrayList<>();
		for (int i = 0; i < items.length; i++) {
			// Item i is paired with field value i; null or empty strings are skipped, so the list
			// can be shorter than items while each path keeps its original index.
			String s = adapter.getFieldStringValue(idField, i);
			if (s != null && s.length() > 0) {
				shapes.add(makeStringAsPath(items[i].getBounds(), s, i));
			}
		}
		return shapes;
	}

	private VisibleItem makeStringAsPath(Rect r, String s, int index) {
		Font font = this.font;
		// Adding half the font size sets the baseline circle beyond the larger half-side; a 40x20
		// box at size 12 gives radius 20+6=26.
		double radius = Math.max(r.width, r.height) / 2 + font.getSize2D() / 2;
		double textWidth = font.getStringBounds(s, FRC).getWidth();
		double circumference = 2 * Math.PI * radius;
		// With radius 26 the circumference is about 163.4, so text wider than about 155.2 is too
		// long.
		if (textWidth > circumference * .95) {
			// Scales the size by the overflow ratio: text 200 wide at size 12 with radius 26
			// becomes 12*155.2/200, about 9.3.
			font = font.deriveFont((float) (font.getSize2D() * Math.PI * 2 * radius * .95 / textWidth));
		}
		Shape fontShape = font.createGlyphVector(FRC, s).getOutline();
		ArrayList<Character> cmd = new ArrayList<>();
		ArrayList<double[]> crd = new ArrayList<>();
		// The outline width becomes the line length, which centres the text on the top of the
		// circle.
		Rectangle2D bounds = fontShape.getBounds2D();
		PathIterator iterator = fontShape.getPathIterator(null);
		while (!iterator.isDone()) {
			double[] seg = new double[6];
			switch (iterator.currentSegment(seg)) {
			case PathIterator.SEG_MOVETO:
				cmd.add('M');
				crd.add(new double[] { seg[0], seg[1] });
				break;
			case PathIterator.SEG_LINETO:
				cmd.add('L');
				crd.add(new double[] { seg[0], seg[1] });
				break;
			case PathIterator.SEG_QUADTO:
				cmd.add('Q');
				// Each ',' stands for one extra point, so every command character pairs with
				// exactly one entry in crd: control point first, end point last.
				cmd.add(',');
				crd.add(new double[] { seg[0], seg[1] });
				crd.add(new double[] { seg[2], seg[3] });
				break;
			case PathIterator.SEG_CUBICTO:
				cmd.add('C');
				cmd.add(',');
				cmd.add(',');
				crd.add(new double[] { seg[0], seg[1] });
				crd.add(new double[] { seg[2], seg[3] });
				crd.add(new double[] { seg[4], seg[5] });
				break;
			case PathIterator.SEG_CLOSE:
				cmd.add('Z');
				// A dummy point keeps crd the same length as cmd; it is still transformed but
				// carries no position.
				crd.add(new double[] { 0, 0 });
				break;
			}
			iterator.next();
		}
		double[] xs = new double[cmd.size()];
		double[] ys = new double[cmd.size()];
		char[] cmds = new char[cmd.size()];
		Iterator<Character> cmdIt = cmd.iterator();
		Iterator<double[]> crdIt = crd.iterator();
		for (int k = 0; k < cmds.length; k++) {
			cmds[k] = cmdIt.next();
			double[] coords = crdIt.next();
			xs[k] = coords[0];
			ys[k] = coords[1];
		}

		transformCoords(xs, ys, r.getCenter(), bounds.getWidth(), radius);
		VisibleItem result = adapter.makeItemFromPath(xs, ys, cmds, true, index);
		return result;
	}

	// Bends the straight text line around a circle of the given radius centred on center.
	private void transformCoords(double[] xs, double[] ys, Point center, double lineLength, double radius) {
		// Y grows downward from the baseline, so glyph parts above it (negative y) move outward;
		// the middle of the line (x = lineLength/2) gets theta 0 and lands straight above the
		// centre at distance r.
		for (int i = 0; i < xs.length; i++) {
			double r = radius - ys[i];
			double theta = (xs[i] - lineLength / 2) / radius;
			xs[i] = center.x + r * Math.sin(theta);
			ys[i] = center.y - r * Math.cos(theta);
		}
	}

	@Override
	public boolean respectsTransforms() {
		return false;
	}
}
