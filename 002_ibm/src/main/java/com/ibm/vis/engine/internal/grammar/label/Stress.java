package com.ibm.vis.engine.internal.grammar.label;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranks label placements: intersection stress counts first and distance stress only breaks near
 * ties.
 */
class Stress {

	/**
	 * Only consider numbers to be different if they differ more than this
	 * amount
	 */
	private static final double EPSILON = 1e-3;

	/**
	 * Worst possible stress
	 */
	static final Stress MAXIMALLY_BAD = new Stress(Double.MAX_VALUE);

	/**
	 * Label to label intersection stress
	 */
	private double labelStress;

	/**
	 * Label to call out intersection stress
	 */
	private double labelCalloutStress;

	/**
	 * Call out to call out intersection stress
	 */
	private double calloutStress;

	/**
	 * Intersections with fixed shapes
	 */
	private double fixedShapeStress;

	/**
	 * Distance stress
	 */
	private double distanceStress;

	/**
	 * Used to track colliding labels
	 */
	private List<CollisionItem> collisionLabels;

	/**
	 * Constructor
	 * 
	 * @param value
	 *            The initial label stress
	 */
	Stress(double value) {
		this.labelStress = value;
		this.labelCalloutStress = 0.0;
		this.calloutStress = 0.0;
		this.distanceStress = 0.0;
		// fixedShapeStress is not set here and starts at 0 from the field default.
		collisionLabels = new ArrayList<CollisionItem>();
	}

	/**
	 * Gets the collision Labels
	 * 
	 * @see CollisionItem
	 * @return The list of collision labels
	 */
	final List<CollisionItem> getCollisionLabels() {
		// Returns the live list, so callers can change it in place.
		return collisionLabels;
	}

	/**
	 * @param value
	 *            The collision item to add
	 */
	final void addCollisionLabel(CollisionItem value) {
		collisionLabels.add(value);
	}

	/**
	 * Intersection stress
	 * 
	 * @return The intersection stress
	 */
	final double getIntersectionStress() {
		return labelStress + labelCalloutStress + calloutStress
				+ fixedShapeStress;
	}

	final void addToLabelStress(double amount) {
		labelStress += amount;
	}

	final void addToLabelCalloutStress(double amount) {
		labelCalloutStress += amount;
	}

	final void addToFixedShapeStress(double amount) {
		fixedShapeStress += amount;
	}

	final void addToCalloutStress(double amount) {
		calloutStress += amount;
	}

	final double getCombinedStress() {
		// Distance stress is never raised by any method here, so it stays 0 unless set elsewhere.
		return distanceStress + getIntersectionStress();
	}

	/**
	 * @param compareTo
	 *            The stress to compare with
	 * @return True if current stress is better than the other
	 */
	boolean betterThan(Stress compareTo) {
		// Compare intersection stress
		if (getIntersectionStress() + EPSILON < compareTo
				.getIntersectionStress())
			return true;

		// If not better intersection stress, if worse, return false
		if (compareTo.getIntersectionStress() + EPSILON < getIntersectionStress())
			return false;

		// Intersection stress is similar, check combined stress
		return getCombinedStress() + EPSILON < compareTo.getCombinedStress();
	}
}
