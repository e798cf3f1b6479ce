/*
 * Tracks one movable label while collisions are resolved: its inset text bounds, optional plaque
 * bounds, starting corner, latest stress and a needs-check flag. Trial and accepted moves
 * translate the bounds and plaque in place. Only commitMove reports the net offset back to the
 * owning ShapeList, so the label itself changes once, at the end.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.geom.qt.QTItem;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Company\r\n\r\nExample Company Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Company 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\r\n\r\n")
class CollisionItem {
	/**
	 * Shrinking by 0.1 keeps rectangles that merely touch from counting as overlapping.
	 */
	private static final double INSET_DELTA = 0.1; // shrinks the bounds so that
	// touching does not count as
	// rect-collision

	private final int elementIndex;
	private final ShapeList shapeList;
	/**
	 * Starting corner of the inset bounds; getDistanceMoved and commitMove measure against it.
	 */
	private final double ox, oy;
	private Stress stress;

	private final Rect bounds;
	private final Rect plaque;

	private boolean needsCheck;
	private final int index;
	/**
	 * Static and never reset, so every item gets a unique, ever-growing index.
	 */
	private static int counter = 0;
	final Text text;

	CollisionItem( ShapeList shapeList, Text t, int elementIndex) {
		this.shapeList = shapeList;
		this.elementIndex = elementIndex;
		this.text = t;
		this.stress = new Stress(0);

		this.bounds = shapeList.getBoundsForLabel(text).inset(INSET_DELTA);
		Shape plaque = shapeList.getPlaqueForLabel(text);
		if (plaque != null)
			this.plaque = plaque.getBounds();
		else
			this.plaque = null;
		this.ox = bounds.getX();
		this.oy = bounds.getY();
		needsCheck = true;
		index = counter++;

	}

	final QTItem<CollisionItem> asQTItem() {
		return new QTItem<CollisionItem>(this, bounds.getY(), bounds.getX(),
				bounds.getY2(), bounds.getX2());
	}

	/**
	 * Yields the plaque unless it is missing or transparent; either way the returned Rect is the
	 * live object that moveBy translates.
	 */
	final Rect getOverallBounds() {
		if (plaque == null)
			return bounds;
		if (ShapeList.labelHasTransparentPlaque(text))
			return bounds;
		return plaque;
	}

	/**
	 * clearStress can only set needsCheck to true, never clear it.
	 */
	void moveBy(double xMove, double yMove, boolean clearStress) {
		if (clearStress)
			needsCheck = true;
		bounds.translate(xMove, yMove);
		if (plaque != null)
			plaque.translate(xMove, yMove);
	}

	/**
	 * Squared offsets under 1e-6 are dropped, e.g. dx 0.0005, dy 0 gives 2.5e-7, so no move.
	 */
	void commitMove() {
		double dx = this.bounds.getX() - ox, dy = this.bounds.getY() - oy;

		if (dx * dx + dy * dy > .000001)
			shapeList.moveLabel(text, dx, dy);

	}

	final int getElementIndex() {
		return elementIndex;
	}

	final boolean needsCheck() {
		return needsCheck;
	}

	final void setNeedsCheck(boolean check) {
		needsCheck = check;
	}

	/**
	 * Manhattan distance: 3 right and 4 down gives 7.
	 */
	final double getDistanceMoved(Rect testc) {
		return Math.abs(testc.getX() - ox) + Math.abs(testc.getY() - oy);
	}

	public final int index() {
		return index;
	}

	/**
	 * Built from the current overall bounds, so a trial position needs the item shifted first.
	 */
	public Shape makeCallout() {
		return shapeList.makeLabelLine(text, getOverallBounds());
	}

	public void setStress(Stress stress) {
		this.stress = stress;
	}

	public Stress getStress() {
		return stress;
	}

	public Shape getShape() {
		return shapeList.getShapeForLabel(text);
	}
}
