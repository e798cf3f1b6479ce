/*
 * Moves focus between FeatureParts by scene id in four directions. Each move searches the part's
 * own X-sorted or Y-sorted list for the best candidate. An unknown id is returned unchanged. A
 * heavy move uses the heavy weight and rejects candidates that lie more to the side than along the
 * axis of movement. With wrapping on, a move that finds nothing jumps to the far end of the list.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.navigation.MoveWeight;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright
public class DirectionalNavigation {

	final protected HashMap<String, FeaturePart> featurePartsMap;
	final protected NavigationInfo info;
	/**
	 * When true, parts at the same coordinate on the axis of movement are not candidates.
	 */
	protected boolean skipEquals;

	/**
	 * Sentinel metric: on-axis squared distances above it stop the scan, which limits a move to
	 * 30000 units along the axis.
	 */
	private static double BIG_DISTANCE = 900000000.0; // initial best squared distance

	public DirectionalNavigation(HashMap<String, FeaturePart> featurePartsMap, NavigationInfo info) {
		this.featurePartsMap = featurePartsMap;
		this.info = info;
		this.skipEquals = true;
	}

	protected String firstItem(String id) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		ArrayList<FeaturePart> listX = featurePart.getListX();
		// Takes the head of the X-sorted list, which must not be empty.
		return listX.get(0).getId();
	}

	protected String lastItem(String id) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		ArrayList<FeaturePart> listX = featurePart.getListX();
		return listX.get(listX.size() - 1).getId();
	}

	protected String nextLesserX(String id, MoveWeight weight) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		FeaturePart next = lesserX(weight == MoveWeight.HEAVY ? info.getHeavyWeight() : info.getNormalWeight(),
				weight == MoveWeight.HEAVY, featurePart);
		// The search returns the starting part when nothing qualifies, and that case is what
		// triggers the wrap to the last entry.
		if (this.info.getWrapX() && next.getId().equals(id)) {
			ArrayList<FeaturePart> listX = next.getListX();
			next = listX.get(listX.size() - 1);
		}
		return next.getId();
	}

	protected String nextLesserY(String id, MoveWeight weight) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		FeaturePart next = lesserY(weight == MoveWeight.HEAVY ? info.getHeavyWeight() : info.getNormalWeight(),
				weight == MoveWeight.HEAVY, featurePart);
		if (this.info.getWrapY() && next.getId().equals(id)) {
			ArrayList<FeaturePart> listY = next.getListY();
			next = listY.get(listY.size() - 1);
		}
		return next.getId();
	}

	protected String nextGreaterX(String id, MoveWeight weight) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		FeaturePart next = greaterX(weight == MoveWeight.HEAVY ? info.getHeavyWeight() : info.getNormalWeight(),
				weight == MoveWeight.HEAVY, featurePart);
		if (this.info.getWrapX() && next.getId().equals(id)) {
			next = next.getListX().get(0);
		}
		return next.getId();
	}

	protected String nextGreaterY(String id, MoveWeight weight) {
		FeaturePart featurePart = featurePartsMap.get(id);
		if (featurePart == null)
			return id;
		FeaturePart next = greaterY(weight == MoveWeight.HEAVY ? info.getHeavyWeight() : info.getNormalWeight(),
				weight == MoveWeight.HEAVY, featurePart);
		if (this.info.getWrapY() && next.getId().equals(id)) {
			next = next.getListY().get(0);
		}
		return next.getId();
	}

	// nearest part with greater Y
	private FeaturePart greaterY(double yNonStrictFactor, boolean xStrict, FeaturePart part) {
		ArrayList<FeaturePart> listY = part.getListY();
		int start = listY.indexOf(part);
		int size = listY.size();
		FeaturePart best = part;
		double distanceSquared_BEST = BIG_DISTANCE;
		double fY = part.getAnchor().getY();
		double fX = part.getAnchor().getX();
		for (int i = start + 1; i < size; i++) {
			FeaturePart other = listY.get(i);
			double upY = other.getAnchor().getY();
			if (fY > upY)
				continue;
			if (skipEquals && fY == upY)
				continue;
			double yDiff = upY - fY;
			double yDiffSquared = yDiff * yDiff;
			if (yDiffSquared > distanceSquared_BEST)
				break;
			double xDiff = other.getAnchor().getX() - fX;
			double xDiffSquared = xDiff * xDiff;
			// In strict mode, a candidate is skipped when it lies more to the side than forward.
			if (xStrict && yDiffSquared < xDiffSquared)
				continue;
			double metric = xDiffSquared * yNonStrictFactor + yDiffSquared;
			if (metric < distanceSquared_BEST) {
				distanceSquared_BEST = metric;
				best = other;
			}
		}
		return best;
	}

	// RIGHT - increase X
	private FeaturePart greaterX(double xNonStrictFactor, boolean yStrict, FeaturePart part) {
		ArrayList<FeaturePart> listX = part.getListX();
		int start = listX.indexOf(part);
		int size = listX.size();
		FeaturePart best = part;
		double distanceSquared_BEST = BIG_DISTANCE;
		double fX = part.getAnchor().getX();
		for (int i = start + 1; i < size; i++) {
			FeaturePart other = listX.get(i);
			double rightX = other.getAnchor().getX();
			if (fX > rightX)
				continue;
			if (skipEquals && fX == rightX)
				continue;
			double xDiff = rightX - fX;
			double xDiffSquared = xDiff * xDiff;
			if (xDiffSquared > distanceSquared_BEST)
				break;
			double yDiff = other.getAnchor().getY() - part.getAnchor().getY();
			double yDiffSquared = yDiff * yDiff;
			if (yStrict && yDiffSquared > xDiffSquared)
				continue;
			double metric = xDiffSquared + yDiffSquared * xNonStrictFactor;
			if (metric < distanceSquared_BEST) {
				distanceSquared_BEST = metric;
				best = other;
			}
		}
		return best;
	}

	/**
	 * Removes entries whose id starts with "_" from the list object it is given, not from a copy.
	 * It steps j back after each removal so the element shifted into the slot is also checked.
	 */
	private ArrayList<FeaturePart> refineList(ArrayList<FeaturePart> list) {
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getId().startsWith("_")) {
				list.remove(j);
				j--;
			}
		}
		return list;
	}

	// LEFT - decrease X
	private FeaturePart lesserX(double xNonStrictFactor, boolean yStrict, FeaturePart part) {
		ArrayList<FeaturePart> listX = part.getListX();
		// The list is refined before indexOf, so start is an index into the refined list. If the
		// part itself was removed, start is -1, the loop never runs, and the part is returned.
		listX = refineList(listX);
		int start = listX.indexOf(part);
		FeaturePart best = part;
		double distanceSquared_BEST = BIG_DISTANCE;
		double fX = part.getAnchor().getX();
		double fY = part.getAnchor().getY();
		// Walks backward from the part's index, toward smaller X.
		for (int i = start - 1; i > -1; i--) {
			FeaturePart other = listX.get(i);
			double leftX = other.getAnchor().getX();
			if (fX < leftX)
				continue;
			if (skipEquals && fX == leftX)
				continue;
			double xDiff = leftX - fX;
			double xDiffSquared = xDiff * xDiff;
			if (xDiffSquared > distanceSquared_BEST)
				break;
			double yDiff = other.getAnchor().getY() - fY;
			double yDiffSquared = yDiff * yDiff;
			if (yStrict && yDiffSquared > xDiffSquared)
				continue;
			double metric = xDiffSquared + yDiffSquared * xNonStrictFactor;
			if (metric < distanceSquared_BEST) {
				distanceSquared_BEST = metric;
				best = other;
			}
		}
		return best;
	}

	// nearest part with smaller Y
	private FeaturePart lesserY(double yNonStrictFactor, boolean xStrict, FeaturePart part) {
		ArrayList<FeaturePart> listY = part.getListY();
		// As in lesserX, refinement precedes the index lookup and the scan runs backward toward
		// smaller Y.
		listY = refineList(listY);
		int start = listY.indexOf(part);
		FeaturePart best = part;
		double distanceSquared_BEST = BIG_DISTANCE;
		double fY = part.getAnchor().getY();
		double fX = part.getAnchor().getX();
		for (int i = start - 1; i > -1; i--) {
			FeaturePart other = listY.get(i);
			double downY = other.getAnchor().getY();
			if (fY <= downY)
				continue;
			if (skipEquals && fY == downY)
				continue;
			double yDiff = downY - fY;
			double yDiffSquared = yDiff * yDiff;
			if (yDiffSquared > distanceSquared_BEST)
				break;
			double xDiff = other.getAnchor().getX() - fX;
			double xDiffSquared = xDiff * xDiff;
			if (xStrict && yDiffSquared < xDiffSquared)
				continue;
			double metric = xDiffSquared * yNonStrictFactor + yDiffSquared;
			if (metric < distanceSquared_BEST) {
				distanceSquared_BEST = metric;
				best = other;
			}
		}
		return best;
	}

	protected void setSkipEquals(boolean skipEquals) {
		this.skipEquals = skipEquals;
	}
}
