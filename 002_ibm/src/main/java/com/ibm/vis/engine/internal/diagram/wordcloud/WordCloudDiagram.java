/*
 * Lays out text shapes as a word cloud. initialize turns each non-whitespace text shape into a
 * WordCover of glyph boxes, orders the words by negated box area and may rotate some of them.
 * build then walks that order and moves each word outward along a spiral from the center until it
 * overlaps no word placed before it. It grows a running bounding rectangle as it goes, then scales
 * and centers every result into the target size and hands it to the connector. initialize must run
 * first, because build and calculatePreferredSize read wordCover, order and delta, which it sets.
 */
package com.ibm.vis.engine.internal.diagram.wordcloud;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.diagramService.TextGeom;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;

public class WordCloudDiagram extends Diagram {

	private WordCover[] wordCover;

	/**
	 * Sequence in which words are placed and checked for overlap, built from negated areas; build
	 * relies on the biggest word coming first.
	 */
	private int [] order;

	/**
	 * Spiral step, clamped to [0.5, 100] in initialize; it scales the radial spacing in build and
	 * the angle increment in place.
	 */
	private double delta;

	/**
	 * Fraction of the reference area at which build restarts the spiral at angle 0.
	 */
	private double quality;
	
	private WordMetricInfo metrics;

	private static final String MIXEDORTHOGONAL_90 = "mixedOrthogonal90";
	private static final String MIXEDORTHOGONAL_MINUS90 = "mixedOrthogonal-90";
	private Geom [] shapes;

	@Override
	public void build(Dim size) {

		double centerX = size.getWidth() / 2;
		double centerY = size.getHeight() / 2;
		double max = Math.max(size.getWidth(), size.getHeight());
		// Spacing is stretched in proportion to each side: for a 200x100 size with delta 2.5, dx
		// is 2.5 and dy is 1.25, so the spiral is as elliptical as the area.
		double dx = delta * size.getWidth() / max;
		double dy = delta * size.getHeight() / max;

		Rect bounds = null;
		double theta = 0;
		double refArea = Double.POSITIVE_INFINITY;

		TextGeom [] textGeom = new TextGeom [order.length];
		for (int i : order) {
			WordCover w = wordCover[i];
			if (w != null) {
				// With quality 0.75, a first word of area 400 sets refArea to 300; a 350 word then
				// continues from the previous angle, while a word of 300 or less starts again from
				// the center.
				if (w.area() <= refArea) { // first item is biggest
					refArea = w.area() * quality;
					theta = 0;
				}
				// place returns the angle where it stopped, so the next word begins there instead
				// of retesting the inner, filled positions.
				theta = place(w, centerX, centerY, dx, dy, theta);
				Rect rc = w.getBounds();
				if (bounds == null) {
					bounds = rc.copy();
				} else {
					bounds.extendToRect(rc);
				}
				// textGeom is indexed by shape index, not by position in order, so slots for
				// skipped shapes stay null.
				textGeom[i] = w.makeTextGeom();
			}
		}

		// When every shape is whitespace or not text, bounds stays null and there is nothing to scale.
		if (bounds != null) {
			scaleToFit(textGeom, size, bounds);
		}

		// Every index is handed over, including null geometry for whitespace or non-text shapes.
		for (int i : order) {
			connector.addElementShape(textGeom[i], i, null);
		}
	}

	/**
	 * Uniform zoom keeps the aspect ratio: for a 100x50 target and 200x50 bounds at (10,0), zoom
	 * is 0.5, dx is -5 + (100-100)/2 = -5 and dy is 0 + (50-25)/2 = 12.5.
	 */
	private void scaleToFit(TextGeom [] textGeom, Dim size, Rect bounds) {
		// scale based on how much the whole thing fits
		double zoom = Math.min(size.getWidth() / bounds.getWidth(),
							   size.getHeight() / bounds.getHeight());
		// then try to center it
		double dx = -zoom * bounds.getX() + 
			(size.getWidth() - bounds.getWidth() * zoom) / 2;
		double dy = -zoom * bounds.getY() + 
			(size.getHeight() - bounds.getHeight() * zoom) / 2;

		for (int i : order) {
			if (textGeom[i] != null) {
				textGeom[i].transform(zoom, dx, zoom, dy);
			}
		}
	}

	@Override
	public Dim calculatePreferredSize() {
		// Up to 50 words get a trial layout whose union of word bounds is measured; larger sets
		// only sum areas.
		if (wordCover.length <= 50) {
			
			// The trial build also adds shapes to the connector. The word bounds read after it are
			// unscaled spiral positions, because scaleToFit transforms only the TextGeoms.
			build(new Dim(10000,10000));
			Rect rc = new Rect (0,0,0,0);
			
			boolean isFirst = true;
			for (WordCover w : wordCover) {
				if (w != null) {
					if (isFirst) {
						rc.setHeight(w.getBounds().getHeight());
						rc.setWidth(w.getBounds().getWidth());
						rc.setX(w.getBounds().getX());
						rc.setY(w.getBounds().getY());
						isFirst = false;
					} else {
						rc.extendToRect(w.getBounds());
					}					
				}
			}
			// Each dimension grows by 20%, then the geometric mean side is widened by 10%: a
			// 100x50 union gives 120x60 and sqrt(7200)≈84.9, so about 93.4 by 84.9.
			double size = 0.2;
			double width = rc.getWidth() + rc.getWidth() * size;
			double height = rc.getHeight() + rc.getHeight() * size;
			double area = Math.sqrt(width * height);		
			
			return new Dim(area + area * 0.1, area);
		}
		
		double a = 0;
		for (WordCover node : wordCover) {			
			if (node != null){
				a +=  node.area();
			}
		}
		// Square side for 1.8 times the summed areas, widened by 10%: a total area of 1000 gives
		// sqrt(1800)≈42.4, so about 46.7 by 42.4.
		a = Math.sqrt(1.8 * a);
		return new Dim(a + a * 0.1, a);
	}

	@Override
	public void initialize(DiagramConnector connector) {
		super.initialize(connector);

		this.shapes = connector.makeUnplacedShapes();

		delta = connector.numericParameter("delta", 2.5).doubleValue();
		if (delta < 0.5) {
			delta = 0.5;	// smallest
		}
		if (delta > 100) {	// largest
			delta = 100;
		}
		// Quality of the word cloud placement. Default is 75%.
		quality = connector.numericParameter("quality", 0.75).doubleValue();
		
		String orientation = connector.stringParameter("orientation",
				"horizontal");
		
		double spacing = connector.numericParameter("pad", 2.0).doubleValue();
		
		String fontName = connector.stringParameter("font", null);

		metrics = new WordMetricInfo(fontName, spacing);
		wordCover = new WordCover[shapes.length];

		double [] value = new double [shapes.length];

		for (int i = 0; i < shapes.length; ++i) {
			wordCover[i] = null;
			value[i] = 0;
			// only text goes in here
			if (shapes[i] instanceof TextGeom) {
				TextGeom t = (TextGeom)shapes[i];
				String text = t.getText();
				if (!BasicFactory.isWhitespaceString(text)) {
					wordCover[i] = metrics.makeCover(text, t.getX(), t.getY(),
							t.getWidth());
					// Negated area is the sort key, so larger words get smaller keys; non-text
					// entries keep 0.
					value[i] =  - wordCover[i].area();
				}
			}
		}
		order = BasicFactory.makeSortOrder(value);

		// Odd shape indices are rotated, not odd positions in order, so which words turn depends
		// on input order rather than on size.
		if (orientation.equals(MIXEDORTHOGONAL_90)) {
			for (int i : order) {
				if (wordCover[i] != null && ((i % 2) > 0)) {
					wordCover[i].rotate(90);
				}
			}
		}
		
		if (orientation.equals(MIXEDORTHOGONAL_MINUS90)) {
			for (int i : order) {
				if (wordCover[i] != null && ((i % 2) > 0)) {
					wordCover[i].rotate(-90);
				}
			}
		}
	}

	/**
	 * The scan returns null when it reaches w itself, so in build w is tested only against words
	 * already placed. The previous hit is tried first because a small step along the spiral often
	 * still meets the same neighbor.
	 */
	private WordCover intersectsPlaced(WordCover w, WordCover lastIntersect) {

		// avoid repeated testing by trying previous first
		if (lastIntersect != null && w.intersects(lastIntersect)) {
			return lastIntersect;
		}

		for (int i : order) {
			WordCover v = wordCover[i];
			if (v != null && v != lastIntersect) {
				if (w == v) {
					return null; // it's me...
				}
				if (w.intersects(v)) {
					return v;
				}
			}
		}	
		
		return null;

	}

	/**
	 * Spiral whose radius grows with angle t, scaled by dx and dy. Each step adds delta /
	 * max(delta, radius), which is at most 1 radian near the center and keeps the arc length near
	 * delta further out. For example, at radius 25 with delta 2.5 the step is 0.1.
	 */
	private double place(WordCover w, double centerX, double centerY,
			double dx, double dy, double t) {
		WordCover lastIntersect = null;

		do {
			double x = t * Math.cos(t) * dx;
			double y = t * Math.sin(t) * dy;

			w.placeAt(centerX + x, centerY + y);

			lastIntersect = intersectsPlaced(w, lastIntersect);

			t += delta / Math.max(
					delta,
					Math.sqrt(x * x +
							  y * y));
		}
		while (lastIntersect != null);

		return t;
	}

	@Override
	public boolean connectsExistingShapes() {
		return false;
	}
}
