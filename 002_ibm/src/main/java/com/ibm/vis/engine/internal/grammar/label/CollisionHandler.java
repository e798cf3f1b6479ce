package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.geom.qt.QTItem;
import com.ibm.vis.engine.internal.geom.qt.QuadTree;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Company\r\n\r\nExample Company Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Company 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\r\n\r\n")
public class CollisionHandler {

	private static final double COORDS_MULTIPLIER = 1000d;

	// Tuning parameters, in effect a simple model

	// Weight of a label overlapping a fixed element shape
	private static final double ELEM_LABEL_COLL_MULTIPLIER = 8.0;

	// Weight of a label overlapping another label
	private static final double LABEL_COLL_MULTIPLIER = 2.0;

	// Fixed stress added for each label-label collision
	private static final double LABEL_COLL_PENALTY = 3;

	// Weight of a callout line penetrating another label
	private static final double CALLOUT_LABEL_COLL_MULTIPLIER = LABEL_COLL_MULTIPLIER;

	// Weight of two callout lines intersecting
	private static final double CALLOUTS_COLL_MULTIPLIER = 1;

	private static final double DISTANCE_MULTIPLIER = 0.01;

	// Multiplier for the larger moves tried when no small move helps
	private static final double BEST_DIR_MULTIPLIER = 5.0;

	// Weight of a callout line penetrating an element shape
	private static final double CALLOUT_ELEM_COLL_MULTIPLIER = 1;

	double penalty; // added to each overlap fraction in collision stresses;
	// zero in full
	private int[] xdirs;
	private int[] ydirs;
	private static final int CONGESTION_LIMIT = 4; // don't bother generating
													// stress for more than this

	private final String method;
	double maxMoveDistance;
	private double maxLoops;
	QuadTree<CollisionItem> itemsQT;
	HashMap<CollisionItem, Shape> itemsAndCallouts;
	QuadTree<Geom> fixedQT;
	private Map<Geom, Integer> whichElement;
	Geom back;

	public CollisionHandler( String method) {
		if (method == null)
			method = "limited";
		this.method = method;
	}

	public void moveLabels(ShapeList[] elementLabelsList, Rect graphFrame,
			Coordinates coords, VisContext ctx) {
		if (method.equals("none"))
			return;
		Dim bounds = graphFrame.getExtent();
		CollisionItem[] items = buildStructures(elementLabelsList, bounds);
		if (items.length == 0)
			return;

		Dim labelMeanSize = getLabelMeanSize(items);
		setAlgorithmLoopParameters(bounds, items.length, labelMeanSize);

		Shape shape = ShapeFactory2.CreateRect(graphFrame.getX(), graphFrame.getY(),
				graphFrame.getWidth(), graphFrame.getHeight());
		if (coords != null)
			shape = coords.modifyShape(shape, bounds);
		back = shape.getGeom();
		// Stops early once a pass moves nothing; otherwise it is capped by maxLoops.
		for (int i = 0; i < maxLoops; i++) {
			if (singlePass(items))
				break;
		}

		// Moves are only simulated on the item bounds until here; the labels themselves are moved
		// once, at the end.
		for (CollisionItem item : items)
			item.commitMove();
	}

	CollisionItem[] buildStructures(ShapeList[] shapes, Dim bounds) {
		CollisionItem[] ret = getMovableItems(shapes);
		if (ret.length == 0)
			return ret;

		double w = bounds.getWidth(), h = bounds.getHeight();
		// Both trees span a quarter of the frame beyond every side, so labels pushed slightly
		// outside the frame can still be indexed and queried.
		fixedQT = new QuadTree<Geom>(20, -h / 4, -w / 4, h * 5 / 4, w * 5 / 4);
		itemsQT = new QuadTree<CollisionItem>(20, -h / 4, -w / 4, h * 5 / 4,
				w * 5 / 4);

		itemsAndCallouts = new HashMap<CollisionItem, Shape>();

		for (int i = 0; i < ret.length; i++) {
			Rect r = ret[i].getOverallBounds();
			itemsQT.add(new QTItem<CollisionItem>(ret[i], r.getY(), r.getX(),
					r.getY2(), r.getX2()));
			updateCallout(ret[i]);
		}
		addFixedGeoms(shapes);
		return ret;
	}

	public void setAlgorithmLoopParameters(Dim bounds,
			int collapsedGeomsLength, Dim labelMeanSize) {
		// Step sizes grow with mean label size, one x unit per 12 of width and one y unit per 4 of
		// height, never below 2; e.g. a 30x10 mean label gives steps of 3 and 3.
		int nxdir = Math.max(2, (int) Math.ceil(labelMeanSize.getWidth() / 12));
		int nydir = Math.max(2, (int) Math.ceil(labelMeanSize.getHeight() / 4));

		// The first four entries are the pure vertical and horizontal moves tried first; the last
		// four are diagonals used only for the larger moves.
		xdirs = new int[] { 0, 0, nxdir, -nxdir, nxdir, -nxdir, nxdir, -nxdir };
		ydirs = new int[] { nydir, -nydir, 0, 0, -nydir, nydir, nydir, -nydir };

		// scale our nominal number of iterations inversely with the cost of an
		// iteration, defined by the number of moves per label (1 per algorithm
		// iteration) times the number of labels (number of times we have to
		// compute stresses for every iteration)
		double iterationCost = collapsedGeomsLength * 8
				* Math.log(collapsedGeomsLength);

		if (method.equals("full")) {
			maxLoops = Math.min(100, 1000000 / iterationCost);
			maxMoveDistance = bounds.getMin();
			penalty = 0;
		} else {
			maxLoops = Math.min(20, 50000 / iterationCost);
			maxMoveDistance = Math.max(3 * labelMeanSize.getHeight(),
					0.1 * bounds.getMin());
			penalty = 1;
		}

	}

	private boolean singlePass(CollisionItem[] items) {

		// Returns true only when no item moved in this pass, which tells the caller to stop
		// looping.
		boolean ret = true;
		for (CollisionItem item : items) {
			if (item.needsCheck()) {
				item.setStress(computeStress(item, 0, 0,
						item.getOverallBounds(), Double.MAX_VALUE));
				if (item.getStress().getIntersectionStress() > 0) {
					if (attemptMove(item, item.getStress()))
						ret = false;
				} else
					item.setNeedsCheck(false);
			}
		}
		return ret;
	}

	private boolean attemptMove(CollisionItem item,
			Stress curStress) {
		// for each direction
		// change, compute stress, accept if better
		int choice = -1;
		// Starting from the current stress means a candidate must beat the present position to be
		// chosen; if none does, the item stays where it is.
		Stress bestStress = curStress;

		Rect r0 = item.getOverallBounds();
		Rect testc = r0.copy();
		for (int d = 0; d < 4; d++) {
			testc.setX(r0.getX() + xdirs[d]);
			testc.setY(r0.getY() + ydirs[d]);

			Stress ste = computeStress(item, xdirs[d], ydirs[d], testc,
					bestStress.getCombinedStress());
			if (ste.betterThan(bestStress)) {
				bestStress = ste;
				choice = d;
			}
			// A zero combined stress cannot be improved, so the remaining directions are skipped.
			if (ste.getCombinedStress() == 0)
				break;
		}
		double scale = 1;
		if (choice < 0) {
			// try larger moves
			for (int d = 0; d < 8; d++) {
				testc.setX(r0.getX() + xdirs[d] * 5);
				testc.setY(r0.getY() + ydirs[d] * 5);

				Stress ste = computeStress(item, xdirs[d], ydirs[d], testc,
						bestStress.getCombinedStress());
				if (ste.betterThan(bestStress)) {
					bestStress = ste;
					choice = d;
				}
				if (ste.getCombinedStress() == 0)
					break;
			}
			if (choice < 0)
				return false;
			scale = 5;
		}
		double deltax = xdirs[choice] * scale;
		double deltay = ydirs[choice] * scale;

		// Keeps doubling the chosen step, up to 16 times its size, while each doubling still
		// improves; on the first failure it steps back to the last improving distance.
		if (bestStress.getIntersectionStress() > 0) {
			// if the best move still overlaps, try moving twice as far
			for (int i = 0; i < 4; i++) {
				deltax = 2 * deltax;
				deltay = 2 * deltay;

				testc.setX(r0.getX() + deltax);
				testc.setY(r0.getY() + deltay);

				Stress ste = computeStress(item, deltax, deltay, testc,
						bestStress.getCombinedStress());
				if (ste.betterThan(bestStress))
					bestStress = ste;
				else {
					deltax = deltax / 2;
					deltay = deltay / 2;
					break;
				}
			}
		}

		// Both the old and new collision sets are flagged so that neighbours affected by either
		// position are re-examined.
		moveItem(item, deltax, deltay, curStress, bestStress);
		item.setStress(bestStress);

		// stays flagged while the starting position had intersections
		item.setNeedsCheck(curStress.getIntersectionStress() > 0);

		return true;

	}

	// compute total stresses for an item placed at overallBounds, whose
	// callout is offset by xOff, yOff
	// maxStress is used as a cutoff; if we go beyond it we return
	// right away
	Stress computeStress(CollisionItem item, double xOff, double yOff, Rect overallBounds, double maxStress) {
		Stress ret = new Stress(0);

		// bail if moved too far from the original position
		if (item.getDistanceMoved(overallBounds) > maxMoveDistance)
			return Stress.MAXIMALLY_BAD;

		// add stress for inclusion failure; bail if maxed
		if (!back.containsGeom(overallBounds)) {
			// Leaving the background costs at least 1000, far more than any collision weight, so
			// any position inside is preferred.
			ret.addToLabelStress(1000 * (1 + amountOutside(overallBounds)));
			if (ret.getIntersectionStress() >= maxStress)
				return Stress.MAXIMALLY_BAD;
		}

		// callout for this position
		Shape addCallout;
		// With no offset the cached callout is reused; otherwise one is built for the trial
		// position.
		if (xOff == 0 && yOff == 0)
			addCallout = itemsAndCallouts.get(item);
		else
			addCallout = makeCallout(item, xOff, yOff);

		// text collisions
		ret = textsCollisions(item, overallBounds, maxStress, ret);
		if (ret.getIntersectionStress() >= maxStress)
			return Stress.MAXIMALLY_BAD;

		if (addCallout != null) {
			// callout label collisions
			ret = calloutLabelsCollisions(item, addCallout, ret);
			if (ret.getIntersectionStress() >= maxStress)
				return Stress.MAXIMALLY_BAD;
		}

		// callouts collisions
		ret = calloutsCollisions(item, overallBounds, addCallout, ret);
		if (ret.getIntersectionStress() >= maxStress)
			return Stress.MAXIMALLY_BAD;

		// element collisions and callout element collisions
		ret = fixedShapeCollisions(item, overallBounds, addCallout, ret);
		if (ret.getIntersectionStress() >= maxStress)
			return Stress.MAXIMALLY_BAD;

		return ret;

	}

	private Stress textsCollisions(CollisionItem item, Rect overallBounds,
			double maxStress, Stress ret) {
		// text collisions
		LinkedHashSet<QTItem<CollisionItem>> items = new LinkedHashSet<QTItem<CollisionItem>>();

		itemsQT.addIntersecting(items, overallBounds.getY(),
				overallBounds.getX(), overallBounds.getY2(),
				overallBounds.getX2(), CONGESTION_LIMIT);

		for (QTItem<CollisionItem> xqi : items) {
			CollisionItem xi = xqi.getItem();
			if (xi == item)
				continue; // skip self
			double overlapFraction = overlapFractionRect(overallBounds,
					xi.getOverallBounds());
			if (overlapFraction > 0) {
				// Each overlap costs a flat 3 plus 2 times (penalty + fraction), e.g. a 50%
				// overlap in "limited" mode costs 3 + 2 * 1.5 = 6.
				ret.addToLabelStress(LABEL_COLL_PENALTY + LABEL_COLL_MULTIPLIER
						* (penalty + overlapFraction));
				// if this all by itself exceeds our limit we can return
				if (ret.getIntersectionStress() >= maxStress) {
					return Stress.MAXIMALLY_BAD;
				}
				ret.addCollisionLabel(xi);
			}
		}
		return ret;
	}

	private Stress calloutsCollisions(CollisionItem item, Rect overallBounds,
			Shape ourCalloutLine, Stress ret) {

		// callout collisions
		Iterator<CollisionItem> ii = itemsAndCallouts.keySet().iterator();
		while (ii.hasNext()) {
			// see if our callout crosses any other callout
			CollisionItem ci = ii.next();
			// Compared by index rather than by reference.
			if (ci.index() == item.index()) // test by index equality
				continue;

			Shape calloutLine = itemsAndCallouts.get(ci);

			// The cast assumes every cached callout renders as a Line as its first geometry.
			if (((Line) calloutLine.getRenderGeom(0)).intersects(overallBounds)) {

				ret.addToLabelCalloutStress(CALLOUT_LABEL_COLL_MULTIPLIER);
				ret.addCollisionLabel(ci);
			}

			if (ourCalloutLine != null) {
				if (Line.segmentsIntersect(ourCalloutLine.getXArray()[0],
						ourCalloutLine.getYArray()[0],
						ourCalloutLine.getXArray()[1],
						ourCalloutLine.getYArray()[1],

						calloutLine.getXArray()[0], calloutLine.getYArray()[0],
						calloutLine.getXArray()[1], calloutLine.getYArray()[1],
						false)) {
					ret.addToCalloutStress(CALLOUTS_COLL_MULTIPLIER);
					ret.addCollisionLabel(ci);
				}
			}
		}
		return ret;

	}

	/**
	 * Temporarily moves the item so the callout is computed at the offset position, then moves it
	 * back; the item bounds are unchanged on return.
	 */
	private static Shape makeCallout(CollisionItem item, double xOff, double yOff) {
		item.moveBy(xOff, yOff, false);
		Shape ret = item.makeCallout();
		item.moveBy(-xOff, -yOff, false); // undo move
		return ret;
	}

	private Stress fixedShapeCollisions(CollisionItem item,
			Rect overallBounds, Shape ourCalloutLine, Stress ret) {

		// fixed shape collisions with label and callout -
		LinkedHashSet<QTItem<Geom>> elems = new LinkedHashSet<QTItem<Geom>>();
		fixedQT.addIntersecting(elems, overallBounds.getY(),
				overallBounds.getX(), overallBounds.getY2(),
				overallBounds.getX2(), CONGESTION_LIMIT);
		Iterator<QTItem<Geom>> ei = elems.iterator();
		while (ei.hasNext()) {
			Geom g = ei.next().getItem();

			Integer idx = whichElement.get(g);
			// Geoms with no recorded index count as element 0, matching the fact that addGeom only
			// records indices above 0.
			int gidx = idx == null ? 0 : idx;
			if (item.getElementIndex() == gidx) {
				// g belongs to the same element index; skip the label's own shape
				if (!(item.getShape().getGeom().containsGeom(g) && g
						.containsGeom(item.getShape().getGeom())))
					if (!item.getShape().getGeom().equals(g)) {
						double overlapFract = overlapFraction(overallBounds, g);
						if (overlapFract > 0) {
							ret.addToFixedShapeStress(ELEM_LABEL_COLL_MULTIPLIER
									* (penalty + overlapFract));
						}
						if (ourCalloutLine != null) {
							if (((Line) ourCalloutLine.getRenderGeom(0))
									.intersects(g.getBounds()))
								ret.addToFixedShapeStress(CALLOUT_ELEM_COLL_MULTIPLIER);
						}
					}
			}
		}
		return ret;
	}

	private Stress calloutLabelsCollisions(CollisionItem item,
			Shape ourCalloutLine, Stress ret) {
		// count the other labels that our callout line crosses
		LinkedHashSet<QTItem<CollisionItem>> items = new LinkedHashSet<QTItem<CollisionItem>>();
		Rect cr = ourCalloutLine.getBounds();
		itemsQT.addIntersecting(items, cr.getY(), cr.getX(), cr.getY2(),
				cr.getX2(), CONGESTION_LIMIT);
		int count = 0;
		for (QTItem<CollisionItem> xqi : items) {
			CollisionItem xi = xqi.getItem();
			if (xi == item) // skip self
				continue;

			Rect xRect = xi.getOverallBounds();

			if (((Line) ourCalloutLine.getRenderGeom(0)).intersects(xRect)) {
				count++;
				// Records the collision on the item's stored stress, not on ret.
				item.getStress().addCollisionLabel(xi);
			}
		}
		ret.addToLabelCalloutStress(count * CALLOUT_LABEL_COLL_MULTIPLIER);
		return ret;
	}

	private double amountOutside(Rect overallBounds) {
		// The fraction outside is returned; when the label is entirely outside, the
		// intersection is null and 1 is returned.
		if (back.type() == GeomType.rect) {
			Rect bret = overallBounds.makeIntersection((Rect) back);
			if (bret == null)
				return 1;
			else
				return 1 - bret.area() / overallBounds.area();
		} else
			return 1 - overlapFraction(overallBounds, back);

	}

	private static CollisionItem[] getMovableItems(
			ShapeList[] elemLabelsArray) {
		// collect items to be collision checked
		List<CollisionItem> items = new ArrayList<CollisionItem>();
		for (ShapeList es : elemLabelsArray) {
			for (Text t : es.getElementLabels()) {
				if (t.isInside() || t.isCallout())
					continue;
				// rotated labels are not moved; they are added to the
				// collection of fixed shapes instead
				Object a = t.style.angle;
				if (isRotated(a))
					continue;
				int ei = getElementIndex(t);
				CollisionItem ci = new CollisionItem(es, t, ei);
				items.add(ci);

			}
		}

		// The comparator fixes the processing order, and earlier items get the first chance to
		// move.
		BasicFactory.sortList(items, new CollisionComparator());

		return items.toArray(new CollisionItem[items.size()]);
	}

	private void addFixedGeoms(ShapeList[] elemLabelsArray) {
		// place all element labels that are not moved (inside, callout or
		// rotated) in qt
		whichElement = new HashMap<Geom, Integer>();
		for (ShapeList es : elemLabelsArray) {
			for (Text t : es.getElementLabels()) {
				if (t.isInside() || t.isCallout()) {
					addGeom(t.getBounds(), getElementIndex(t));
					continue;
				}
				Object a = t.style.angle;
				if (isRotated(a)) {
					addGeom(t.getBounds(), getElementIndex(t));
					continue;
				}
			}
			// place all element shapes in qt
			for (Shape s : es.getElementShapes()) {
				if (s.getGeom() != null)
					addGeom(s.getGeom(), getElementIndex(s));
			}
		}
	}

	private void addGeom(Geom g, int idx) {
		Rect b = g.getBounds();
		fixedQT.add(new QTItem<Geom>(g, b.getY(), b.getX(), b.getY2(), b.getX2()));
		// Element indices of 0 or less (including -1 for unparsable ids) are not recorded.
		if (idx > 0)
			whichElement.put(g, idx);
	}

	private void moveItem(CollisionItem item, double xMove, double yMove,
			Stress curStress, Stress newStress) {
		// The item must be removed before moving and re-added after, because the tree stores the
		// old bounds.
		itemsQT.remove(item.asQTItem());
		boolean clear = false;
		if (newStress.getCombinedStress() > 0)
			clear = true;
		item.moveBy(xMove, yMove, clear);

		// flag anything we collided with (to be checked again)
		for (CollisionItem ci : curStress.getCollisionLabels())
			ci.setNeedsCheck(true);
		for (CollisionItem ci : newStress.getCollisionLabels())
			ci.setNeedsCheck(true);

		itemsQT.add(item.asQTItem());

		updateCallout(item);
	}

	private void updateCallout(CollisionItem item) {
		Shape ca = item.makeCallout();

		if (ca == null)
			itemsAndCallouts.remove(item);
		else
			itemsAndCallouts.put(item, ca);
	}

	private static boolean isRotated(Object a) {
		if (a == null)
			return false;
		else if (BasicFactory.isNumber(a))
			return ((Number) a).doubleValue() != 0;
		else
			return true;
	}

	private static Dim getLabelMeanSize(CollisionItem[] voi) {
		double ww = 0;
		double hh = 0;
		for (CollisionItem i : voi) {
			Rect r = i.getOverallBounds();
			ww += r.getWidth();
			hh += r.getHeight();
		}
		return new Dim(ww / voi.length, hh / voi.length);
	}

	// Overlap fraction, value below .001 is treated as 0
	public static double overlapFraction(Rect r, Geom gs) {
		// Non-rectangles count as fully overlapping when the distance is negative, and fall back
		// to bounding-box overlap when they touch.
		if (gs.type() == GeomType.rect)
			return overlapFractionRect(r, (Rect) gs);
		else {
			double od = r.distanceToGeom(gs);
			if (od > 0)
				return 0;
			else if (od < 0)
				return 1;
			else
				return overlapFractionRect(r, gs.getBounds());
		}
	}

	// Rect-to-Rect overlap fraction, value below .001 is treated as 0
	private static double overlapFractionRect(Rect r0, Rect r1) {
		double w0 = Math.min(r0.getMaxX(), r1.getMaxX())
				- Math.max(r0.getMinX(), r1.getMinX());
		double h0 = Math.min(r0.getMaxY(), r1.getMaxY())
				- Math.max(r0.getMinY(), r1.getMinY());
		if (w0 <= 0 || h0 <= 0)
			return 0;
		// Normalised by the smaller area, so a small label fully inside a large one gives 1; e.g.
		// an overlap of 5x2 = 10 against areas of 20 and 100 gives 0.5.
		double d0 = w0 * h0 / Math.min(r0.area(), r1.area());
		return d0 < 0.001 ? 0 : d0;

	}

	private static int getElementIndex(Shape s) {
		String id = s.getID();
		if (id == null)
			return -1;
		// Only the single character right after the first "E" is parsed, so indices are 0 through
		// 9.
		int idx = id.indexOf("E") + 1;
		if (idx == 0)
			return -1;
		double elem = BasicFactory.parseDouble(id.substring(idx, idx + 1));
		if (Double.isNaN(elem))
			return -1;
		return (int) elem;
	}

	public boolean isNone() {
		return method.equals("none");
	}

	public String getMethod() {
		return method;
	}
}
