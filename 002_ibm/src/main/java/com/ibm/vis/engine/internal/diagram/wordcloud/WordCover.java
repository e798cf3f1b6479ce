/*
 * Approximates a word by rectangles (covers) and their union (bounds) for overlap tests during
 * layout. placeAt shifts bounds and every cover by one offset so they stay consistent. rotate
 * turns the covers a quarter turn around the bounds center and recomputes bounds. makeTextGeom
 * converts the final bounds back into a text shape that carries the rotation.
 */
package com.ibm.vis.engine.internal.diagram.wordcloud;

import com.ibm.vis.engine.diagramService.TextGeom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.List;

public class WordCover {

	private final Rect[] covers;

	private Rect bounds;

	/**
	 * Lowest cover edge minus the text origin y, from WordMetricInfo.makeCover; makeTextGeom moves
	 * the top up by half of it and adds that half to the height.
	 */
	private final double dy;

	private final String text;

	private int rotation;

	WordCover(String text, List<Rect> c, double dy) {
		rotation = 0;
		this.text = text;
		this.dy = dy;
		if (c.size() == 0) {
			// calculateBounds reads covers[0], so an empty list still needs one rectangle.
			covers = new Rect [] {
					new Rect(0,0,1,1) // dummy
			};

		} else {
			covers = new Rect [c.size()];
			for (int i = 0; i < c.size(); ++i) {
				covers[i] = c.get(i);
			}
		}

		calculateBounds();

	}

	private void calculateBounds() {
		bounds = covers[0].copy();
		for (Rect rc : covers) {
			bounds.extendToRect(rc);
		}
	}

	public Rect getBounds() {
		return bounds;
	}

	public double area() {
		return bounds.area();
	}

	public Rect[] getCover() {
		return covers;
	}

	/**
	 * Cheap bounds test first; then only covers touching the other word's bounds are compared
	 * against its covers.
	 */
	public boolean intersects(WordCover r2) {
		if (!bounds.intersectsRect(r2.bounds)) {
			return false;
		}
		
		for (Rect c1 : covers ) {
			if (c1.intersectsRect(r2.bounds)) {
				for (Rect c2 : r2.covers) {
					if (c1.intersectsRect(c2)) {
						return true;
					}
				}
			}
		}
		return false;
		
	}

	public TextGeom makeTextGeom() {

		// adjust due to offset of baseline
		return new TextGeom(bounds.getX(), bounds.getY() - dy / 2, bounds
				.getWidth(), bounds.getHeight() + dy / 2, text, rotation);
	}

	public void placeAt(double x, double y) {

		Point old = bounds.getCenter();

		double dx = x - old.getX();
		double dy = y - old.getY();

		bounds.setX(bounds.getX() + dx);
		bounds.setY(bounds.getY() + dy);

		for (Rect r : covers) {
			r.setX(r.getX() + dx);
			r.setY(r.getY() + dy);
		}
	}

	public void rotate(int degree) { // only +/- 90
		Point center = bounds.getCenter();

		for (Rect r : covers) {
			double w = r.getWidth();
			double h = r.getHeight();
			double dx = r.getCenterX() - center.getX();
			double dy = r.getCenterY() - center.getY();
			// Only the sign of degree changes the geometry: negative turns one way, anything else
			// the other. Each cover's width and height swap around the shared center.
			rotation = degree;
			if (rotation < 0) {
				r.setX(center.getX() + dy - h / 2); // center
				r.setY(center.getY() - dx - w / 2); // center
			} else {
				r.setX(center.getX() - dy - h / 2); // center
				r.setY(center.getY() + dx - w / 2); // center
			}
			r.setWidth(h);
			r.setHeight(w);
		}

		calculateBounds();
	}
}
