/*
 * Paints the small notch that links a popup to its anchor, as a Swing panel shaped by
 * AbstractPopup.getNotchGeometry. position sets the panel's bounds and the notch location, which
 * is null until it is called. paintComponent clips the panel's background to the notch polygon,
 * then outlines a one-pixel-inset copy in black.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.internal.AbstractPopup;
import com.ibm.vis.interaction.internal.PopupNotchLocation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.util.List;

import javax.swing.JPanel;

class PopupNotch extends JPanel {

	private PopupNotchLocation location;

	public PopupNotch() {
		// Registering any mouse listener, even an empty one, makes Swing deliver mouse events to
		// this panel rather than to components beneath it.
		this.addMouseListener(new MouseAdapter() {});
	}

	public void position(Rectangle rect, PopupNotchLocation location) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
		this.location = location;
	}

	private static Polygon makePolygon(List<Point> points) {
		Polygon p = new Polygon();
		for (Point point : points) {
			// Coordinates are cut to whole pixels, as Polygon holds ints.
			p.addPoint((int)point.getX(), (int)point.getY());
		}
		return p;
	}

	@Override
	protected void paintComponent(Graphics g1) {
		Rectangle b = getBounds();
		// Geometry uses local coordinates from (0,0), since the graphics origin is the panel's
		// top-left corner.
		g1.setClip(makePolygon(AbstractPopup.getNotchGeometry(new Rect(0, 0, b.width, b.height), location)));
		super.paintComponent(g1);
		Color prevColor = g1.getColor();
		g1.setColor(Color.BLACK);
		// Insetting by one pixel keeps the outline inside the clip: a 20x10 panel is outlined from
		// Rect(1,1,18,8).
		g1.drawPolygon(makePolygon(AbstractPopup.getNotchGeometry(new Rect(1, 1, b.width - 2, b.height - 2), location)));
		g1.setColor(prevColor);
	}
}
