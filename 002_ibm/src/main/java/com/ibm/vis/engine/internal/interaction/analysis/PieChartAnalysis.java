package com.ibm.vis.engine.internal.interaction.analysis;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.ShapeFactory;
import com.ibm.vis.engine.internal.struct.Wedge;
import com.ibm.vis.engine.internal.util.SceneUtil;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PieChartAnalysis {

	/**
	 * The center of the polar coordinate system
	 */
	Point center;

	/**
	 * Items in the scene that form the pie chart
	 */
	JSONObject[] wedgeItems;

	/**
	 * Wedges representing the pieces
	 */
	Wedge[] wedges;	

	public final JSONObject[] getWedgeItems() {
		return wedgeItems;
	}

	public final Wedge[] getWedges() {
		return wedges;
	}

	/**
	 * Extra data to handle stroke widths (half the stroke width of each wedge)
	 */
	double[] wedgeInsets;

	/**
	 * Extra data used for exploded pie pieces: the distance each piece is pushed out
	 * from the center
	 */
	double[] wedgeOffsets;

	/**
	 * Flags indicating which wedges are zero width
	 * (if true for index i, then wedges[i].a1 == wedges[i].a2)
	 */
	boolean[] wedgeZero;

	/**
	 * Start angle of the pie
	 */
	double startAngle;

	/**
	 * "direction" of the pie
	 */
	boolean CCW;

	/**
	 * The name "wedge" refers to shapes that are pieces of a pie chart. This list holds
	 * all scene items that are not wedges
	 */
	List<JSONObject> nonWedgeItems;
	
	public final double[] getWedgeInsets() {
		return wedgeInsets;
	}
	
	public final double[] getWedgeOffsets() {
		return wedgeOffsets;
	}
	
	public final double getStartAngle() {
		return startAngle;
	}
	
	public final boolean getCCW() {
		return CCW;
	}
	
	public final List<JSONObject> getNonWedgeItems() {
		return nonWedgeItems;
	}

	private PieChartAnalysis (Point center) {		
		this.center = center;		
		wedgeItems = null;
		wedges = null;
		wedgeInsets = null;
		wedgeOffsets = null;
		wedgeZero = null;
		startAngle = 0.0;
		CCW = false;
		nonWedgeItems = new ArrayList<JSONObject>();
	}

	/**
	 * @param scene Scene JSON
	 * @return Details about the pie chart if the scene represents one, null otherwise
	 */
	public static PieChartAnalysis getPieChartAnalysis (JSONObject scene) {
		// Any failing check returns null, so a caller never receives a partly filled analysis.
		Point center = getPolarChartCenter(scene);
		if (center == null) { return null; }

		PieChartAnalysis chart = new PieChartAnalysis(center);

		// Order matters: checkShapes fills the wedge arrays that anglesFormPie reads, and
		// anglesFormPie rebuilds the wedges and sets CCW before radiiFormPie checks radii and sets
		// offsets.
		if (!chart.checkShapes(scene)) { return null; }
		if (!chart.anglesFormPie()) { return null; }
		if (!chart.radiiFormPie()) { return null; }

		return chart;
	}
	
	/**
	 * @param scene Scene JSON
	 * @return Coordinates of the center of the polar coordinate system if scene represents a
	 * pie chart or donut chart, null otherwise
	 */
	public static Point getPolarChartCenter (JSONObject scene) {
		if (!"element".equals((String)BasicFactory.getItem(scene, "type"))) { return null; }
		if (!"interval".equals((String)BasicFactory.getItem(scene, "elementType"))) { return null; }

		JSONArray children = (JSONArray)BasicFactory.getItem(scene, "children");
		if (children == null || BasicFactory.size(children) == 0) { return null; }

		JSONObject baseline = (JSONObject)BasicFactory.getItem(scene, "baseline");
		if (baseline == null) { return null; }

		Number x1obj = (Number)BasicFactory.getItem(baseline, "x1");
		Number x2obj = (Number)BasicFactory.getItem(baseline, "x2");
		Number y1obj = (Number)BasicFactory.getItem(baseline, "y1");
		Number y2obj = (Number)BasicFactory.getItem(baseline, "y2");
		if (x1obj == null || x2obj == null || y1obj == null || y2obj == null) { return null; }

		double x1 = x1obj.doubleValue();
		double x2 = x2obj.doubleValue();
		double y1 = y1obj.doubleValue();
		double y2 = y2obj.doubleValue();

		// The baseline must shrink to a point, within 0.001 on each axis, to give the polar
		// center.
		if (Math.abs(x1 - x2) > 0.001 || Math.abs(y1 - y2) > 0.001) {
			return null;
		}

		return new Point(x1, y1);
	}
	
	/**
	 * Extract relevant wedge info, from the children of an interval element
	 */
	private boolean checkShapes (JSONObject scene) {
		JSONArray children = (JSONArray)BasicFactory.getItem(scene, "children");
		int nBars = BasicFactory.size(children);

		List<JSONObject> wedgeItemsTemp = new ArrayList<JSONObject>();
		List<Wedge> wedgesTemp = new ArrayList<Wedge>();

		for (int i = 0; i < nBars; ++i) {
			JSONObject child = (JSONObject)BasicFactory.getArrayItem(children, i);
			
			String id = (String)BasicFactory.getItem(child, "id");
			// A child with no id, or an id that does not identify an element shape, is kept as a
			// non-wedge item rather than rejecting the scene.
			if (id == null || !SceneUtil.identifiesElementShape(id)) {
				// Non-wedge: any child that does not identify an element shape
				nonWedgeItems.add(child);				
			}
			else {
				// Wedge: an actual piece of the pie chart or donut chart
				JSONObject shape = (JSONObject)BasicFactory.getItem(child, "shape");
				Wedge wedge = Wedge.getWedgeFromShape(shape);

				// One element shape that is not a wedge means the scene is not a pie.
				if (wedge == null)
					return false;
								
				wedgeItemsTemp.add(child);
				wedgesTemp.add(wedge);				
			}			
		}

		int nWedges = wedgeItemsTemp.size();
		
		// A scene with no wedges at all is not treated as a pie.
		if (nWedges == 0) {
			return false;
		}

		wedgeItems = wedgeItemsTemp.toArray(new JSONObject[nWedges]);
		wedges = wedgesTemp.toArray(new Wedge[nWedges]);

		wedgeInsets = new double[nWedges];
		wedgeOffsets = new double[nWedges];
		wedgeZero = new boolean[nWedges];

		for (int i = 0; i < nWedges; ++i) {
			// Half the stroke width, defaulting to 0 when there is no stroke or width; for a width
			// of 4 the inset is 2.
			wedgeInsets[i] = BasicFactory.getNumberWithDefault(BasicFactory.getItem(wedgeItems[i], "stroke"), "width", 0.0) / 2.0;
			wedgeOffsets[i] = 0.0;
			// Exact equality is used, so only wedges whose two angles are identical count as zero
			// width.
			wedgeZero[i] = (wedges[i].a1 == wedges[i].a2);
		}
		return true;
	}

	/**
	 * Checks that the wedge angles, allowing for the angular insets caused by stroke widths,
	 * form a full pie.  If the angles alone form a full pie, the insets are cleared; otherwise
	 * the wedges are rebuilt with their boundaries and radii adjusted for the insets, and
	 * zero-width wedges get a vertex moved back by the inset.
	 */
	private boolean anglesFormPie () {
		
		double totalAngleTolerance = 0.02;

		double angleSum = 0.0;		
		double insetAngleSum = 0.0;
		double insetAngleSumOfZerowidths = 0.0;
		for (int i=0, n = wedges.length; i < n; ++i) {
			double dA = wedges[i].a2 - wedges[i].a1;
			if (!wedgeZero[i]) {
				// A product below zero means this wedge runs opposite to the ones before it; mixed
				// directions cannot form a pie.
				if (angleSum * dA < 0) { return false; }
				angleSum += dA;
			}		
			// Angle seen from the center by the stroke inset at the outer edge: 2·asin(i/(r2+i));
			// for inset 1 and r2 99 that is 2·asin(0.01), about 0.02 rad.
			double inA = 2 * Math.asin(wedgeInsets[i] / (wedges[i].r2 + wedgeInsets[i]));
			if (!wedgeZero[i]) {				
				insetAngleSum += inA;
			} else {
				insetAngleSumOfZerowidths += inA;
			}
		}

		// Direction is taken from the sign of the summed widths; a zero sum gives clockwise.
		CCW = (angleSum > 0);

		// The angle sum together with the inset angles must be able to cover a full circle
		double absAngleSum = Math.abs(angleSum);

		// Tolerance scales with the wedge count, so for 5 wedges the sum may exceed 2π by up to
		// 0.1.
		if (absAngleSum> 2 * Math.PI + totalAngleTolerance * wedges.length) { return false; }		
		if (absAngleSum + insetAngleSum + insetAngleSumOfZerowidths < 2 * Math.PI - totalAngleTolerance * wedges.length) { return false; }

		// First special case: map to a full pie
		if (Math.abs(absAngleSum - 2 * Math.PI) < totalAngleTolerance * wedges.length) {

			// The angle sum is a full pie.  Make sure the pieces actually fit
			for (int i = 0, n = wedges.length; i < n; ++i) {
				// Insets are cleared because the angles alone already close the circle.
				wedgeInsets[i] = 0.0;
				// Each wedge's a1 must meet the next wedge's a2, with the last wrapping to the
				// first.
				if (!ShapeFactory.areEqualAngles(wedges[i].a1, wedges[(i + 1) % n].a2, totalAngleTolerance)) {
					return false;
				}
			}

			// Set startAngle
			startAngle = wedges[0].a2;

			return true;
		}

		// A second quick check to see if the insets can make us a full pie
		if (2 * Math.PI < absAngleSum + insetAngleSum - totalAngleTolerance * wedges.length || 
				2 * Math.PI > absAngleSum + insetAngleSum + insetAngleSumOfZerowidths + totalAngleTolerance * wedges.length) { return false; }

		// For each pair of adjacent wedges, find the shared boundary angle after applying the
		// insets.  Insets are only applied to wedges of non-zero width; a zero-width wedge
		// instead spans a range of one inset angle from its boundary.

		double angleTolerance = 0.02;
		double[] d = new double[wedges.length];	// Shared boundary between wedge i and wedge i + 1

		for (int i = 0, n = wedges.length; i < n; ++i) {		
			
			// Compute angle bounds for wedge i and wedge (i + 1) % n
			int iplus1 = (i + 1) % n;
			// This local startAngle hides the field; the field is set only after the loop.
			double startAngle = wedges[i].a1;
			double startInset = Math.asin(wedgeInsets[i] / (wedges[i].r2 + wedgeInsets[i]));
			double endAngle = wedges[iplus1].a2;
			double endInset = Math.asin(wedgeInsets[iplus1] / (wedges[iplus1].r2 + wedgeInsets[iplus1]));

			// The inset moves each boundary toward the inside of its own wedge, so its sign
			// follows the pie direction.
			if (CCW) { startInset = -startInset; }
			else { endInset = -endInset; }
			// Only wedges of non-zero width are shrunk by their inset; a zero-width wedge keeps
			// its raw boundary.
			if (!wedgeZero[i]) {
				startAngle += startInset;
			}
			if (!wedgeZero[iplus1]) {
				endAngle += endInset;
			}
			
			// Check agreement
			if (!wedgeZero[i] && !wedgeZero[iplus1]) {
				if (!ShapeFactory.areEqualAngles(startAngle, endAngle, angleTolerance)) { return false; }
				d[i] = startAngle;
			}
			else if (!wedgeZero[i]) {
				// With one zero-width side, the other side's boundary must fall within the
				// zero-width wedge's one-inset range.
				if (!angleRangeContains(endAngle, endInset, startAngle, angleTolerance)) { return false; }
				d[i] = startAngle;				
			}
			else if (!wedgeZero[iplus1]) {
				if (!angleRangeContains(startAngle, startInset, endAngle, angleTolerance)) { return false; }
				d[i] = endAngle;
			}
			else {
				// Two adjacent zero-width wedges pass if either range touches the other's start or
				// end.
				if (!angleRangeContains(startAngle, startInset, endAngle, angleTolerance) &&
					!angleRangeContains(startAngle, startInset, endAngle + endInset, angleTolerance) &&
					!angleRangeContains(endAngle, endInset, startAngle, angleTolerance) &&
					!angleRangeContains(endAngle, endInset, startAngle + startInset, angleTolerance)) {
					return false;
				}
				// Midpoint of the two range ends.
				d[i] = 0.5 * (startAngle + startInset + endAngle + endInset);
			}
		}

		// Rebuild each wedge between its two shared boundaries, with radii widened by the inset

		for (int i = 0, n = wedges.length; i < n; ++i) {
			double centerX = wedges[i].x;
			double centerY = wedges[i].y;
			double r1, r2;
			double a1 = d[i];
			// Wedge i runs from its boundary with i+1 back to its boundary with i-1, wrapping so
			// wedge 0 uses d[n-1].
			double a2 = d[(i + n - 1) % n];
			if (CCW) {
				// Adds one turn so a2 lies on the CCW side of a1; for a1 = 6.0 and a2 = 0.5, a2
				// becomes about 6.78.
				if (a2 - a1 < 0) { a2 += 2 * Math.PI; }
			} 
			else {
				if (a2 - a1 > 0) { a2 -= 2 * Math.PI; }
			}
			
			// A zero-width wedge becomes a full slice from the center with r2 widened by twice the
			// inset, and its center moved back by the inset along the mid angle.
			if (wedgeZero[i]) {
				double a2inset = 0.5 * (a1 + a2);
				centerX -= wedgeInsets[i] * Math.cos(a2inset);
				centerY -= wedgeInsets[i] * Math.sin(a2inset);
				r1 = 0.0;
				r2 = wedges[i].r2 + 2 * wedgeInsets[i];
			}
			else {
				// Inner radius is clamped at 0 so the inset never makes it negative.
				r1 = Math.max(0.0, wedges[i].r1 - wedgeInsets[i]);
				r2 = wedges[i].r2 + wedgeInsets[i];
			}
			wedges[i] = new Wedge(centerX, centerY, r1, r2, a1, a2);
		}

		// Set start angle
		startAngle = wedges[0].a2;

		return true;
	}

	/**
	 * @param start Starting angle of range, in radians
	 * @param inset Signed extent of the range, in radians
 	 * @param target Angle to check
	 * @param tolerance Permitted difference between expected value and found value
	 * @return True if target is within the range (within the tolerance), false if not
	 */
	static boolean angleRangeContains (double start, double inset, double target, double tolerance) {

		if (inset == 0) {
			return ShapeFactory.areEqualAngles(start, target, tolerance);
		}
		
		// Java % keeps the sign of the dividend, so negative angles are pushed into range by the
		// loops below.
		double sa = start % (2 * Math.PI);
		double ta = target % (2 * Math.PI);
	
		// Also shifts the start when a negative inset would take the range's low end below 0.
		while (sa < 0 || sa + inset < 0) {
			sa += 2 * Math.PI;
		}
		while (ta < 0) {
			ta += 2 * Math.PI;
		}
		
		// Moves the target one turn so it lies on the side of start toward which the range
		// extends.
		if (inset > 0 && ta < sa) {
			ta += 2 * Math.PI;		
		}
		if (inset < 0 && ta > sa) {
			ta -= 2 * Math.PI;
		}
		
		// Check if the value is within the interval.
		if (inset > 0) {
			return sa - tolerance <= ta && ta <= sa + inset + tolerance; 
		}
		else {
			return sa + inset - tolerance <= ta && ta <= sa + tolerance;
		}
	}

	/**
	 * Checks that every wedge reaches the center and all share one outer radius, then redraws them
	 * about the common center and records any explode distance.
	 */
	private boolean radiiFormPie () {

		int n = wedges.length;

		// Compute average radius
		double avgRadius = 0;		
		for (int i = 0; i < n; ++i) {
			double ad = Math.abs(wedges[i].a2 - wedges[i].a1);
			// Narrower wedges may leave a larger inner hole: above 0.02 rad up to 0.5, above 0.01
			// rad up to 1.5, otherwise up to 2.0.
			double threshold = (ad > .020) ? .5 : (ad > .010) ? 1.5 : 2.0;

			if (wedges[i].r1 > threshold)
				return false;
						
			avgRadius += wedges[i].r2;			
		}		
		avgRadius /= n;

		// Check that all pieces have the same radius, set that radius, and move the pieces to set center
		
		for (int i = 0; i < n; ++i) {
			// Every outer radius must lie within 1.0 of the mean radius.
			if (Math.abs(avgRadius - wedges[i].r2) > 1.0) {
				return false;
			}
		}
		
		for (int i = 0; i < n; ++i) {
			Point currCenter = new Point(wedges[i].x, wedges[i].y);
			double explodeFactor = center.dist(currCenter);

			// A wedge center further than 1.5 from the pie center counts as exploded, and must lie
			// along the wedge's mid angle within 0.01 rad.
			if (explodeFactor > 1.5) {				
				double avgAngle = 0.5 * (wedges[i].a1 + wedges[i].a2);	// Note: if zero width, a1 == a2

				if (!ShapeFactory.areEqualAngles(avgAngle, center.angle(currCenter), 0.01)) {
					return false;
				}
				wedgeOffsets[i] = explodeFactor;
			}
			else {
				wedgeOffsets[i] = 0.0;
			}

			// Every wedge is redrawn as a full slice at the shared center and mean radius; the
			// explode distance is kept only in wedgeOffsets.
			wedges[i] = new Wedge(center.x, center.y, 0.0, avgRadius, wedges[i].a1, wedges[i].a2);
		}
	
		return true;
	}
}
