package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.MultiPartTextLine;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Moves the labels away from the center of pie and applies leader lines instead of trying to fit labels within the actual pie area.
 * 
 */
@Copyright("\r\n" // $NON-NLS-1$
+ "\r\n" // $NON-NLS-1$
+ "Licensed Materials - Property of Example Corp\r\n" // $NON-NLS-1$
+ "\r\n" // $NON-NLS-1$
+ "Example Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n" // $NON-NLS-1$
+ "\r\n" // $NON-NLS-1$
+ "(C) Copyright Example Corp. 2011, 2013\r\n" // $NON-NLS-1$
+ "\r\n" // $NON-NLS-1$
+ "US Government Users Restricted Rights - Use, duplication or\r\n" // $NON-NLS-1$
+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" // $NON-NLS-1$
+ "\r\n" // $NON-NLS-1$
)
public class LabelCallout {
	
	private final Grammar grammar;
	
	private final Dim extent;
	
	private final Dim graphSize;
	
	private final List<LabelProducer> labelProducers;
	
	private final boolean isWidthPercent;
	
	private static final double PERCENTAGE_RADIUS_RADIAL_CALLOUT = 0.1;
	private static final double INITIAL_PERCENTAGE_RADIUS_HORIZONTAL_CALLOUT = 0.2;
	
	
	/**
	 * Creates the label callout for the given element
	 * 
	 * @param grammar grammar
	 * @param e element whose labels get callouts
	 * @param extent extent the labels are clipped to
	 */
	public LabelCallout(final Grammar grammar, Element e, Dim extent) {
		
		this.grammar = grammar;
		this.extent = extent;
		this.graphSize = grammar.graphSize;
		this.labelProducers = e.labelProducers;
		isWidthPercent = isElementWidthPercentage(e);
	}
	
	private static boolean isElementWidthPercentage(Element e) {
		if (e.spec != null && e.spec.style != null) {
			StyleSpec style = e.spec.style;
			// The width setting takes precedence even when it is not a percentage, in which case
			// size is never consulted.
			return style.width != null ? isPercent(style.width) : isPercent(style.size); // .width takes precedence over .size
		}
		return false;
	}
	
	private static boolean isPercent(Object o) {
		if (o == null) {
			return false;
		}
		if (!BasicFactory.isString(o)) {
			return false;
		}
		// A value ending in "%%" does not count as a percentage.
		return ((String) o).endsWith("%") && !((String) o).endsWith("%%"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Modifies the shape for which callout is required
	 * 
	 * @param shapeLabelLines List<ShapeLabelLinesHolder> list of shape label lines holder
	 * @param labelProducer init labels with this
	 * @param style : may be null
	 */
	public void modifyShapes(List<ShapeLabelLinesHolder> shapeLabelLines, final LabelProducer labelProducer, StyleSpec style) {
		if (style == null) {
			style = new StyleSpec();
		}

		// Callouts apply only to polar coordinates. An empty list is returned unchanged, and the
		// style default is created before this check.
		if (shapeLabelLines.isEmpty() || !(grammar.coordinates.containsPolar())) {
			return;
		}

		// Settings from the spec are diameters measured against the shorter graph side, so every
		// comparison with a wedge radius below halves them. For an 800x600 graph the defaults are
		// max 600, min 0 and preferred 300.
		double cX = grammar.coordinates.getCoordinateCenter(graphSize).getX();
		double minGraphSide = Math.min(graphSize.getWidth(), graphSize.getHeight());
		double WEDGE_MAX_R2 = minGraphSide;
		double WEDGE_MIN_R2 = 0;
		double WEDGE_ORG_R2 = WEDGE_MAX_R2 / 2;
		final PreferredSizeSpec thetaSpec = getDiameterFromSpec();
		
		if (thetaSpec != null) {
			if (thetaSpec.max != null) {
				WEDGE_MAX_R2 = UnitConverter.convertLength(thetaSpec.max, minGraphSide, minGraphSide);
			}
			if (thetaSpec.min != null) {
				WEDGE_MIN_R2 = UnitConverter.convertLength(thetaSpec.min, minGraphSide, minGraphSide);
			}
			if (thetaSpec.preferred != null) {
				WEDGE_ORG_R2 = UnitConverter.convertLength(thetaSpec.preferred, minGraphSide, minGraphSide);
			}
		}
		
		if (thetaSpec != null && thetaSpec.preferred != null) {
			if (WEDGE_ORG_R2 > Math.min(graphSize.getWidth(), graphSize.getHeight())) {
				WEDGE_ORG_R2 = Math.min(graphSize.getWidth(), graphSize.getHeight());
			} else if (WEDGE_ORG_R2 < 0) {
				WEDGE_ORG_R2 = 0;
			}
			if (WEDGE_ORG_R2 < WEDGE_MIN_R2) {
				WEDGE_ORG_R2 = WEDGE_MIN_R2;
			}
			if (WEDGE_ORG_R2 > WEDGE_MAX_R2) {
				WEDGE_ORG_R2 = WEDGE_MAX_R2;
			}
			// A preferred diameter fixes the size outright. It is clamped to the graph, then to
			// [min, max], halved to a radius, and no search for a better size is made.
			setWedgeRadius(shapeLabelLines, WEDGE_ORG_R2 / 2, isWidthPercent);
			createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
			
			// we need clip here, because when there are long item labels and callout applied can cause the label to 
			// move out side the graph extent.
			clip(shapeLabelLines, extent);
			return;
		}
		
		// With no preferred size the search starts at a quarter of the shorter side, which is a
		// radius of 150 for an 800x600 graph. It is then held within half of min and half of max.
		WEDGE_ORG_R2 = Math.min(graphSize.getWidth(), graphSize.getHeight()) / 4;
		
		// The initial default wedge not straying outside the WEDGE MIN and WEDGE MAX range
		
		if (WEDGE_ORG_R2 < WEDGE_MIN_R2 / 2) {
			WEDGE_ORG_R2 = WEDGE_MIN_R2 / 2;
		} else if (WEDGE_ORG_R2 > WEDGE_MAX_R2 / 2) {
			WEDGE_ORG_R2 = WEDGE_MAX_R2 / 2;
		}
		
		setWedgeRadius(shapeLabelLines, WEDGE_ORG_R2, isWidthPercent);
		
		createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
		
		boolean isLabelTruncated = isLableTruncated(shapeLabelLines);
		
		// Growth is tried only when a max is given and the starting size truncates nothing.
		// Shrinking is tried only when a min is given and the starting size does truncate.
		if (thetaSpec != null && thetaSpec.max != null && !isLabelTruncated) {
			double incrementWedgeSize;
			do {
				// Each step grows the radius by 10% of its current value, for example 150 to 165
				// to 181.5. Labels are re-laid after every step because the truncation test reads
				// the new label positions.
				incrementWedgeSize = getWedgeRadius(shapeLabelLines) * PERCENTAGE_RADIUS_RADIAL_CALLOUT;
				increaseWedgeSize(shapeLabelLines, incrementWedgeSize, isWidthPercent);
				// Growing past half of max snaps back to exactly max/2. The method returns there,
				// and the step-back below is skipped.
				if (getWedgeRadius(shapeLabelLines) > WEDGE_MAX_R2 / 2) {
					reduceWedgeSize(shapeLabelLines, (getWedgeRadius(shapeLabelLines) - WEDGE_MAX_R2 / 2), isWidthPercent);
					createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
					clip(shapeLabelLines, extent);
					return;
				}
				createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
			} while (!isLableTruncated(shapeLabelLines));
			// The last step made a label truncate, so it is undone and the labels are laid out
			// again at the previous, non-truncating size.
			reduceWedgeSize(shapeLabelLines, incrementWedgeSize, isWidthPercent);
			createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
		} else if (thetaSpec != null && thetaSpec.min != null && isLabelTruncated) {
			do {
				// Shrinking also steps by 10% of the current radius. It stops at the first size
				// with no truncation, or is raised to exactly min/2 if it would go below that.
				double incrementWedgeSize = getWedgeRadius(shapeLabelLines) * PERCENTAGE_RADIUS_RADIAL_CALLOUT;
				reduceWedgeSize(shapeLabelLines, incrementWedgeSize, isWidthPercent);
				if (getWedgeRadius(shapeLabelLines) < WEDGE_MIN_R2 / 2) {
					increaseWedgeSize(shapeLabelLines, (WEDGE_MIN_R2 / 2 - getWedgeRadius(shapeLabelLines)), isWidthPercent);
					createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
					break;
				}
				createLabelCallouts(shapeLabelLines, labelProducer, style, cX, getWedgeRadius(shapeLabelLines));
			} while (isLableTruncated(shapeLabelLines));
		}
		clip(shapeLabelLines, extent);
	}
		
	private PreferredSizeSpec getDiameterFromSpec() {
		assert grammar.coordinates != null;
		CoordinateTransform[] transforms = grammar.coordinates.getTransforms();
		if (transforms != null) {
			for (CoordinateTransform t : transforms) {
				// The first polar transform decides the result. If there is none, the result is
				// null, so no size limits apply.
				if (t != null && t.isPolar()) {
					return t.getDiameterSpec();
				}
			}
		}
		return null;
	}
	
	private boolean getClockwise() {
		assert grammar.coordinates != null;
		CoordinateTransform[] transforms = grammar.coordinates.getTransforms();
		if (transforms != null) {
			for (CoordinateTransform t : transforms) {
				if (t != null && t.isPolar()) {
					return t.getClockwise();
				}
			}
		}
		// With no polar transform the direction defaults to counter-clockwise.
		return false;
	}
	
	protected static boolean isWedgeShape(Shape shape) {
		return ShapeType.wedge == shape.getType();
	}
	
	/**
	 * @param shapeLabelLines
	 * @return wedge radius
	 */
	private static double getWedgeRadius(List<ShapeLabelLinesHolder> shapeLabelLines) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				return wedge.getR2();
			}
		}
		// Only the first wedge is read; all wedges are expected to share one outer radius. With no
		// wedge the result is 0.
		return 0;
	}
	
	/**
	 * Sets the outer radius; in case of percentage the inner radius changes proportionately else the ring thickness is kept
	 * 
	 * @param shapeLabelLines
	 * @param incrementBy, the new outer radius
	 * @param isWidthPercent
	 */
	private static void setWedgeRadius(List<ShapeLabelLinesHolder> shapeLabelLines, double incrementBy, boolean isWidthPercent) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				// A zero inner radius marks a full pie and stays zero. Only a ring has its inner
				// radius moved.
				if (wedge.getR1() > 0) {
					// With a percentage width the inner radius scales with the outer: R1=50,
					// R2=100 and a new R2 of 150 give R1=75. Otherwise the ring thickness is kept:
					// 150-(100-50) gives R1=100. R1 must be set before R2 because both formulas
					// read the old R2.
					wedge.setR1(isWidthPercent ? (((wedge.getR1() * incrementBy) / wedge.getR2())) : (incrementBy - (wedge.getR2() - wedge.getR1())));
				}
				wedge.setR2(incrementBy);
			}
		}
	}
	
	/**
	 * Return the farthest center X for a pie/donut
	 * 
	 * @param shapeLabelLines
	 * @return
	 */
	private static double getFarthestWedgeCenterXCoordinateOnRight(List<ShapeLabelLinesHolder> shapeLabelLines) {
		// With no wedges this stays at negative infinity, which would place the right column at
		// infinity.
		double farthestCenterXCoordinateOnRight = Double.NEGATIVE_INFINITY;
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				if (wedge.getOrigin().getX() > farthestCenterXCoordinateOnRight) {
					farthestCenterXCoordinateOnRight = wedge.getOrigin().getX();
				}
			}
		}
		return farthestCenterXCoordinateOnRight;
	}
	
	/**
	 * Return the farthest center X for a pie/donut
	 * 
	 * @param shapeLabelLines
	 * @return
	 */
	private static double getFarthestWedgeCenterXCoordinateOnLeft(List<ShapeLabelLinesHolder> shapeLabelLines) {
		double farthestCenterXCoordinateOnLeft = Double.POSITIVE_INFINITY;
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				if (wedge.getOrigin().getX() < farthestCenterXCoordinateOnLeft) {
					farthestCenterXCoordinateOnLeft = wedge.getOrigin().getX();
				}
			}
		}
		return farthestCenterXCoordinateOnLeft;
	}
	
	/**
	 * In case of percentage change proportionately else change by same amount
	 * 
	 * @param shapeLabelLines
	 * @param decrementBy, in case of percentage change proportionately else change by same amount
	 * @param isWidthPercent
	 */
	private static void reduceWedgeSize(List<ShapeLabelLinesHolder> shapeLabelLines, double decrementBy, boolean isWidthPercent) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				if (wedge.getR1() > 0) {
					// R1 is updated before R2 because the proportional formula needs the old R2.
					// R1=50, R2=100 reduced by 10 gives R1=45 and R2=90.
					wedge.setR1(isWidthPercent ? (wedge.getR1() - wedge.getR1() * decrementBy / wedge.getR2()) : (wedge.getR1() - decrementBy));
				}
				wedge.setR2(wedge.getR2() - decrementBy);
			}
		}
	}
	
	/**
	 * In case of percentage change proportionately else change by same amount
	 * 
	 * @param shapeLabelLines
	 * @param increaseBy
	 * @param isWidthPercent
	 */
	private static void increaseWedgeSize(List<ShapeLabelLinesHolder> shapeLabelLines, double increaseBy, boolean isWidthPercent) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape shape = shapeLabelLineHolder.getElementShape();
			if (isWedgeShape(shape)) {
				Wedge wedge = (Wedge) shape.getGeom();
				if (wedge.getR1() > 0) {
					// R1 is updated before R2 because the proportional formula needs the old R2.
					// R1=50, R2=100 increased by 10 gives R1=55 and R2=110.
					wedge.setR1(isWidthPercent ? (wedge.getR1() + wedge.getR1() * increaseBy / wedge.getR2()) : (wedge.getR1() + increaseBy));
				}
				wedge.setR2(wedge.getR2() + increaseBy);
			}
		}
	}

	/**
	 * Get the wedge center of pie, add offset from center to the right or left to decide wedge end to place labels for right or left side respectively.
	 */
	private void createLabelCallouts(List<ShapeLabelLinesHolder> shapeLabelLines, final LabelProducer labelProducer, StyleSpec style, double cX, double wedgeRadius) {
		List<Shape> rightLabelsList = new ArrayList<Shape>();
		List<Shape> leftLabelsList = new ArrayList<Shape>();
		
		boolean isClearLabelLines = true;
		double ORG_HORIZONTAL_LINE_OFFSET = 0.1;
		double MAX_HORIZONTAL_LINE_OFFSET = 0.6;
		
		double right = 0;
		double left = 0;
		
		
		// Each pass rebuilds the sides, positions and leader lines from scratch. It repeats while
		// drawLabelLines reports a crossing, which pushes labels 10% of the radius farther out
		// each time. After the offset exceeds MAX_HORIZONTAL_LINE_OFFSET, crossings are no longer
		// reported and the loop ends.
		while (isClearLabelLines) {
			rightLabelsList.clear();
			leftLabelsList.clear();
			clearLabelLines(shapeLabelLines);
			// The offset rises by 0.1 before it is first used, so the first pass places labels at
			// 1.2 times the radius from the outermost wedge centre, then at 1.3, and so on.
			ORG_HORIZONTAL_LINE_OFFSET = ORG_HORIZONTAL_LINE_OFFSET + PERCENTAGE_RADIUS_RADIAL_CALLOUT;
			
			double xLimit = (1 + ORG_HORIZONTAL_LINE_OFFSET) * wedgeRadius;
			
			right = getFarthestWedgeCenterXCoordinateOnRight(shapeLabelLines) + xLimit;
			left = getFarthestWedgeCenterXCoordinateOnLeft(shapeLabelLines) - xLimit;
			
			prepareLabels(shapeLabelLines, rightLabelsList, leftLabelsList, cX, right, left);
			
			arrangeLabels(rightLabelsList, labelProducer.backgroundStyle);
			arrangeLabels(leftLabelsList, labelProducer.backgroundStyle);
			
			if (isOutOfBounds(rightLabelsList)) {
				adjustLabels(rightLabelsList);
			}
			if (isOutOfBounds(leftLabelsList)) {
				adjustLabels(leftLabelsList);
			}
			
			isClearLabelLines = drawLabelLines(shapeLabelLines, style, rightLabelsList, leftLabelsList, ORG_HORIZONTAL_LINE_OFFSET, MAX_HORIZONTAL_LINE_OFFSET);
			
			// With a single shape there is nothing to cross, so one pass is enough.
			if (shapeLabelLines.size() == 1) {
				isClearLabelLines = false;
			}
		}
		
		// The width left for right-hand labels runs from the label column to the graph's right
		// edge. For left-hand labels it runs from x=0 to the column.
		arrangeLongLabels(shapeLabelLines, rightLabelsList, labelProducer, graphSize.getWidth() - (right));
		arrangeLongLabels(shapeLabelLines, leftLabelsList, labelProducer, left);
	}
	
	private static void clearLabelLines(List<ShapeLabelLinesHolder> shapeLabelLines) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			shapeLabelLineHolder.setLabelLine(null);
		}
	}
	
	private boolean drawLabelLines(List<ShapeLabelLinesHolder> shapeLabelLines, StyleSpec style, List<Shape> rList, List<Shape> lList, double ORG_HORIZONTAL_LINE_OFFSET,
			double MAX_HORIZONTAL_LINE_OFFSET) {
		boolean ret = false;
		final double DEFAULT_HORIZONTAL_ADJUST_FACTOR = 0.2;
		double VERTICAL_OFFSET = 0;
		double HORIZONTAL_ADJUST_FACTOR = DEFAULT_HORIZONTAL_ADJUST_FACTOR;
		
		// decide whether 3 segments are needed to avoid crossing paths
		boolean rThreeSegmentNeededAdjust = isThreeSegmentsNeeded(shapeLabelLines, rList, true);
		boolean lThreeSegmentNeededAdjust = isThreeSegmentsNeeded(shapeLabelLines, lList, false);
		
		if (rThreeSegmentNeededAdjust) {
			adjustLabels(rList);
		} else if (lThreeSegmentNeededAdjust) {
			adjustLabels(lList);
		}

		// double check
		if (rThreeSegmentNeededAdjust) {
			rThreeSegmentNeededAdjust = isThreeSegmentsNeeded(shapeLabelLines, rList, true);
		} else if (lThreeSegmentNeededAdjust) {
			lThreeSegmentNeededAdjust = isThreeSegmentsNeeded(shapeLabelLines, lList, false);
		}

		for (int i = 0; i < shapeLabelLines.size(); i++) {
			
			ShapeLabelLinesHolder shapeLabelLineHolder = shapeLabelLines.get(i);
			
			if (shapeLabelLineHolder.getShapeLabel() == null) {
				continue;
			}
			
			Shape eShape = shapeLabelLineHolder.getElementShape();

			if (isWedgeShape(eShape)) {
								
				Wedge wedge = (Wedge) eShape.getGeom();
				
				// The vertical offset is taken once, from the first wedge with a label, and reused
				// for every other line. A graph 600 high and R2=150 give (600-300)/3 = 100.
				if (VERTICAL_OFFSET == 0) {
					VERTICAL_OFFSET = ((graphSize.getHeight() - (2 * wedge.getR2())) / 3);
				}
				
				// The line always starts from the middle of the outer arc of the Wedge
				double strtCtrWdgX = wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				double strtCtrWdgY = wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2);
				
				double strtOffsetX = wedge.getOrigin().getX() + (wedge.getR2() + wedge.getR2() * 0.1) * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				// The elbow point sits 10% of R2 beyond the outer arc, shifted vertically by
				// VERTICAL_OFFSET according to the mid-angle.
				double strtOffsetY = strtCtrWdgY + wedge.getR2() * 0.1 * Math.sin((wedge.getA1() + wedge.getA2()) / 2) - VERTICAL_OFFSET * Math.sin(2 * Math.PI - ((wedge.getA1() + wedge.getA2()) / 2));
				
				Shape lbl = shapeLabelLineHolder.getShapeLabel();
				
				double polyXCoords[];
				double polyYCoords[];
				
				// The end of the line is on the corresponding side of the center of the Wedge
				double lbl_X = lbl.getCenter().getX();
				double lbl_Y = lbl.getCenter().getY();
				
				double strtInvisibleLine = 0;
				double endVisibleLineY = strtOffsetY;
				double endLineX;
				double endLineY = lbl_Y;
				
				if (rList.contains(lbl)) {
					
					strtInvisibleLine = wedge.getOrigin().getX() + (wedge.getR2() + wedge.getR2() * (HORIZONTAL_ADJUST_FACTOR));
					
					// The factor is pulled back in 0.1 steps until the horizontal segment starts
					// inside the label's x. It is not reset between labels, so later labels start
					// from the already reduced value.
					while (strtInvisibleLine >= lbl_X) {
						HORIZONTAL_ADJUST_FACTOR = HORIZONTAL_ADJUST_FACTOR - PERCENTAGE_RADIUS_RADIAL_CALLOUT;
						
						strtInvisibleLine = wedge.getOrigin().getX() + (wedge.getR2() + wedge.getR2() * (HORIZONTAL_ADJUST_FACTOR));
					}
					
					// The line stops a tenth of R2 short of the label centre, on the side toward
					// the pie.
					endLineX = (lbl_X - wedge.getR2() / 10);
				} else {
					
					strtInvisibleLine = wedge.getOrigin().getX() - (wedge.getR2() + wedge.getR2() * (HORIZONTAL_ADJUST_FACTOR));
					
					while (strtInvisibleLine <= lbl_X) {
						
						HORIZONTAL_ADJUST_FACTOR = HORIZONTAL_ADJUST_FACTOR - PERCENTAGE_RADIUS_RADIAL_CALLOUT;
						
						strtInvisibleLine = wedge.getOrigin().getX() - (wedge.getR2() + wedge.getR2() * (HORIZONTAL_ADJUST_FACTOR));
					}
					
					endLineX = (lbl_X + wedge.getR2() / 10);
				}
				
				// We need to check a label line and see if it is conflicting or not
				if (i > 0) {
					
					ShapeLabelLinesHolder shapsLabelLine = shapeLabelLines.get(i - 1);
					
					// Compare the previous leader line with the line of the current label.
					Shape prevLabelLine = shapsLabelLine.getLabelLine();
					
					if (prevLabelLine != null) {
						ShapePoly pp = (ShapePoly) prevLabelLine;
						Line line = getLastLine(pp);
						
						// compare rounded values to avoid precision differences
						Number strtCtrWdgX_ = MathUtil.r3(strtCtrWdgX);
						Number strtCtrWdgY_ = MathUtil.r3(strtCtrWdgY);
						Number x2_ = MathUtil.r3(line.getX1());
						Number y2_ = MathUtil.r3(line.getY1());
						
						double strtCtrWdgX__ = strtCtrWdgX_.doubleValue();
						double strtCtrWdgY__ = strtCtrWdgY_.doubleValue();
						double x2__ = x2_.doubleValue();
						double y2__ = y2_.doubleValue();
						
						// Only the previous holder's line is tested, and only when the two lines
						// do not start at the same point. Coordinates are rounded to 3 decimals so
						// that float noise does not count as a different start.
						if (strtCtrWdgX__ != x2__ || strtCtrWdgY__ != y2__) {
							
							ret = Line.segmentsIntersect(strtCtrWdgX, strtCtrWdgY, endLineX, endLineY, line.getX1(), line.getY1(), line.getX2(), line.getY2(), false);
							if (ret) {
								// A crossing is reported to the caller only while the offset can
								// still grow. Past the maximum, crossing lines are accepted as
								// drawn.
								if (MAX_HORIZONTAL_LINE_OFFSET - ORG_HORIZONTAL_LINE_OFFSET >= 0) {
									return ret;
								} else {
									ret = false;
								}
							}
						}
					}
				}
				
				// When the elbow is within 15 px of the start of the horizontal run, the elbow is
				// merged into it so that no tiny kink is drawn.
				if (Math.abs(strtInvisibleLine - strtOffsetX) < 15) {
					// a few pixels apart: move the offset point onto the start of the horizontal segment
					strtOffsetX = strtInvisibleLine;
					strtOffsetY = endVisibleLineY;
				}
				
				// prepare xy for 3 or 2 segments
				// ps: the 3rd segment is the horizontal line when building xy points
				if ((rList.contains(lbl) && !rThreeSegmentNeededAdjust) || (lList.contains(lbl) && !lThreeSegmentNeededAdjust) || 
						!(new Rect(0, 0, extent.getWidth(), extent.getHeight()).containsPt(strtOffsetX, strtOffsetY)) || 
						!(new Rect(0, 0, extent.getWidth(), extent.getHeight()).containsPt(strtInvisibleLine, endVisibleLineY))) {
					polyXCoords = new double[] { strtCtrWdgX, endLineX, lbl_X };
					polyYCoords = new double[] { strtCtrWdgY, endLineY, lbl_Y };
					
				} else {
					polyXCoords = new double[] { strtCtrWdgX, strtOffsetX, strtInvisibleLine, lbl_X };
					polyYCoords = new double[] { strtCtrWdgY, strtOffsetY, endVisibleLineY, lbl_Y };
				}
				
				ShapePoly line = new ShapePoly(polyXCoords, polyYCoords, false, null);
				line.setSnap(shapeLabelLineHolder.getElementShape().getSnap());
				if (eShape.getKey() != null) {
					line.setKey(eShape.getKey() + "|" + "LN"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// A line is visible only when both its wedge and its label are visible.
				line.setVisible(shapeLabelLineHolder.getElementShape().isVisible() ? lbl.isVisible() : false);
				
				StyleBuilder.setUnfilled(line, style, null);
				shapeLabelLineHolder.setLabelLine(line);
			}
		}
		return ret;
	}
	
	/**
	 * Needs at least two points. It returns the segment from the second-to-last point back to the
	 * first point, which is the wedge end.
	 */
	private static Line getLastLine(ShapePoly pp) {
		double[] x = pp.getXArray();
		double[] y = pp.getYArray();
		int length = (x.length - 1);

		// line from the second to last point to the first point
		return new Line(x[length - 1], y[length - 1], x[0], y[0]);
	}
	
	/**
	 * Returns true at the first labelled wedge on the given side whose straight line to the label
	 * would pass the end of the visible segment. Wedges whose label is on the other side are
	 * ignored.
	 */
	private boolean isThreeSegmentsNeeded(List<ShapeLabelLinesHolder> shapeLabelLines, List<Shape> list,
			boolean isRight) {
		double endVisibleLineX;
		double endLineX;
		boolean isClockWise = getClockwise();
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Shape eShape = shapeLabelLineHolder.getElementShape();
			
			if (!(eShape.getGeom() instanceof Wedge)) {
				continue;
			}
			
			Wedge wedge = (Wedge) eShape.getGeom();
			
			Shape lbl = shapeLabelLineHolder.getShapeLabel();
			// In this case, no change is needed because we don't draw the leader line
			if (!list.contains(lbl)) {
				continue;
			}
			double arc_endY = 0;
			double lbl_Y = lbl.getCenter().getY();
			double lbl_X = lbl.getCenter().getX();
			
			if (isRight) {
				endVisibleLineX = 0;
				endLineX = lbl_X;
				arc_endY = lbl_Y;
				endVisibleLineX = endLineX - wedge.getR2() / 10;
			} else {
				endVisibleLineX = 0;
				endLineX = lbl_X;
				arc_endY = lbl_Y;
				endVisibleLineX = endLineX + wedge.getR2() / 10;
			}
			double offAngle = wedge.getA1() - wedge.getA2();
			//To get the correct angle to draw the horizontal line we need to add the percentage angle(offAngle) with respect to the mid position.
			double labelAngle = wedge.getA2() + offAngle / 2; 
			// For a counter-clockwise transform the angle is shifted by a full turn before it
			// enters the quadrant formulas.
			if (!isClockWise) {
				labelAngle = labelAngle - 2 * Math.PI;
			}
			
			double wedge_organX =  wedge.getOrigin().getX();
			double wedge_organY = wedge.getOrigin().getY();
			
			// first quater 
			if (wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2) > wedge_organX &&
				wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2) < wedge_organY) {
			
				double endOfHorizontalLine = (wedge_organX  + wedge.getR2() / Math.sin(Math.PI / 2 - (2 * Math.PI - labelAngle)));
				double y = wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2);
				double x = wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				
				// start from angle
				double slope;
				slope = (y - wedge_organY) / (x - endOfHorizontalLine);
				if (lbl_Y > y && ((lbl_Y - (y - slope * x)) / slope) > endVisibleLineX) {
					return true;
				}
			} // 2nd quater 
			else if (wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2) > wedge_organX &&
					wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2) > wedge_organY) {
				
				double endOfHorizontalLine = (wedge_organX + wedge.getR2() / Math.sin(Math.PI / 2 - labelAngle));
				double y = wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2);
				double x = wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				
				// start from angle
				double slope;
				slope = (y - wedge_organY) / (x - endOfHorizontalLine);
				if (lbl_Y < y && ((lbl_Y - (y - slope * x)) / slope) > endVisibleLineX) {
					return true;
				}
			} // 3rd quater
			else if (wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2) < wedge_organX &&
					wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2) > wedge_organY) {
				
				double endOfHorizontalLine = (wedge_organX  - wedge.getR2() / Math.sin(Math.PI / 2 - (Math.PI - labelAngle)));
				double y = wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2);
				double x = wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				
				// start from angle
				double slope;
				slope = (y - wedge_organY) / (x - endOfHorizontalLine);
				if (lbl_Y < y && ((lbl_Y - (y - slope * x)) / slope) < endVisibleLineX) {
					return true;
				}
			} // 4th quater
			else if (wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2) < wedge_organX &&
					wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2) < wedge_organY) {
				
				double endOfHorizontalLine = (wedge_organX - wedge.getR2() / Math.sin(Math.PI / 2 - (Math.PI - labelAngle)));
				double y = wedge.getOrigin().getY() + wedge.getR2() * Math.sin((wedge.getA1() + wedge.getA2()) / 2);
				double x = wedge.getOrigin().getX() + wedge.getR2() * Math.cos((wedge.getA1() + wedge.getA2()) / 2);
				
				// start from angle
				double slope;
				slope = (y - wedge_organY) / (x - endOfHorizontalLine);
				if (lbl_Y > y && ((lbl_Y - (y - slope * x)) / slope) < endVisibleLineX) {
					return true;
				}
			}
			
		}
		return false;
	}
	
	protected boolean isLableTruncated(List<ShapeLabelLinesHolder> shapeLabelLines) {
		// iterate over each wedge to get the label shape
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Text lbl = shapeLabelLineHolder.getShapeLabel();
			if (lbl == null) {
				continue;
			}
			// check if the label text was truncated
			if (ShapeType.multitext == lbl.getType()) {
				List<MultiPartTextLine> lines = ((MultiPartText)lbl).getLines();
				for (MultiPartTextLine line : lines) {
					if (line.wasClipped) {
						return true;
					}
				}
			} else {
				if (lbl.getText().indexOf("\u2026") != -1) { //$NON-NLS-1$
					return true;
				}
			}
			// check if any label is out of canvas
			if (lbl.getPoint().getX() > graphSize.getWidth() || lbl.getPoint().getX() < 0 
					|| lbl.getPoint().getY() > graphSize.getHeight() || lbl.getPoint().getY() < 0) {
				return true;
			}
		}
		return false;
	}
	
	// Get Label which will appear only on the left and one which appear only on
	// the right of pie
	// After dividing Labels on left and right side of the pie it sorts them
	// separately
	private static void prepareLabels(List<ShapeLabelLinesHolder> shapeLabelLines, List<Shape> rList, List<Shape> lList, double cX, double right, double left) {
		divideLabels(shapeLabelLines, rList, lList, cX, right, left);
		sortLabels(rList);
		sortLabels(lList);
	}
	
	// Split the labels into the right and left lists depending on their side of the center
	private static void divideLabels(List<ShapeLabelLinesHolder> shapeLabelLines, List<Shape> rList, List<Shape> lList, double cX, double right, double left) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			if (shapeLabelLineHolder.getShapeLabel() == null) {
				continue;
			}
			
			Text lbl = shapeLabelLineHolder.getShapeLabel();
			// move the text to its side and put it into the list to be sorted
			if (lbl.getCenter().getX() > cX) {
				lbl.align = "start"; //$NON-NLS-1$
				lbl.affine(0., right, 1., 0., false);
				rList.add(lbl);
			} else {
				lbl.align = "end"; //$NON-NLS-1$
				lbl.affine(0., left, 1., 0., false);
				lList.add(lbl);
			}
		}
	}
	
	
	// Adjusting the Labels if they are going above or below the canvas
	private void adjustLabels(List<Shape> list) {
		double h = graphSize.getHeight();
		// Labels are spread evenly over the full height. Five labels on a 600 px graph get 100 px
		// slots. When a label is taller than its slot, the next one moves down by its height plus
		// 2. Labels that would pass the bottom are left where they were.
		double relativeHeight = h / (list.size() + 1);
		double y = 0;
		for (Shape shapeObj : list) {
			Text lbl = (Text) shapeObj;
			if (y + lbl.getBounds().getHeight() < graphSize.getHeight()) { // Label in Canvas region
				shapeObj.affine(1., 0, 0., y + lbl.getBounds().getHeight() / 2 + relativeHeight / 2, false);
				if (relativeHeight > lbl.getBounds().getHeight()) {
					y += relativeHeight;
				} else {
					y += lbl.getBounds().getHeight() + 2;
				}
			} else { // One label won't fit.Don't Draw
				break;
			}
		}
	}
	
	// Add and comparing left and right Label Height To Decide they are out of
	// canvas or not
	private boolean isOutOfBounds(List<Shape> list) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			Text lbl = (Text) list.get(i);
			double nextLabelTop = lbl.getCenter().getY() + lbl.getBounds().getHeight() / 2;
			double presentLabelBottom = lbl.getBounds().getY();
			// This is true when any label's bottom edge passes the extent height or its top is
			// above 0.
			if (nextLabelTop > extent.getHeight() || presentLabelBottom < 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	// Sort Labels According to Y-Coord.
	private static void sortLabels(List<Shape> list) {
		// This is an insertion sort on centre y. Equal y values keep their input order, which
		// keeps the layout stable between passes.
		int position = -1;
		boolean flag = false;
		List<Shape> list2 = new ArrayList<Shape>();
		
		for (Shape lbl : list) {
			Iterator<Shape> it = list2.iterator();
			while (it.hasNext()) {
				Shape obj = it.next();
				if (obj.getCenter().getY() > lbl.getCenter().getY()) {
					position = list2.indexOf(obj);
					flag = true;
					break;
				}
			}
			if (!flag) {
				position = list2.size();
			} else {
				flag = false;
			}
			list2.add(position, lbl);
		}
		
		list.clear();
		list.addAll(list2);
	}
	
	private void arrangeLabels(List<Shape> list, StyleSpec style) {
		double y = 0;
		// Nothing moves unless two neighbouring labels overlap. The list must already be sorted by
		// y.
		if (isLabelCollision(list)) {
			Iterator<Shape> it = list.iterator();
			while (it.hasNext()) {
				Shape obj = it.next();
				double newY = y + obj.getBounds().getHeight() / 2;
				if (obj.getCenter().getY() < newY) {
					obj.affine(1., 0., 0., newY, false);
				}
				if (style == null) {
					// Each label is pushed below the previous one. Label backgrounds get an extra
					// 2 px gap, and the 0.01 keeps touching bounds from counting as an overlap.
					y = obj.getCenter().getY() + obj.getBounds().getHeight() / 2 + 0.01;
				} else {
					y = obj.getCenter().getY() + obj.getBounds().getHeight() / 2 + 2 + 0.01;
				}
			}
			
			Shape first = list.get(0);
			Shape last = list.get(list.size() - 1);
			// If the stack now runs past the graph bottom, the whole column is shifted up by the
			// overflow, but never so far that the first label's top goes above 0.
			y = last.getCenter().getY() + last.getBounds().getHeight() - graphSize.getHeight();
			if (y > 0) {
				if (first.getCenter().getY() - first.getBounds().getHeight() - y < 0) {
					y = first.getCenter().getY() - first.getBounds().getHeight();
				}
				Iterator<Shape> it2 = list.iterator();
				while (it2.hasNext()) {
					Shape obj = it2.next();
					obj.affine(1., 0., 0., obj.getCenter().getY() - y, false);
				}
			}
		}
	}
	
	/**
	 * returns true if any labels collision, otherwise returns false
	 * 
	 * @param list
	 */
	private static boolean isLabelCollision(List<Shape> list) {
		boolean flag = false;
		if (list.size() != 0) {
			// Only adjacent pairs are compared, which is enough only for a list sorted by y.
			for (int i = 0; i < list.size() - 1; i++) {
				Shape obj = list.get(i);
				Shape nextObj = list.get(i + 1);
				flag = obj.getBounds().intersectsRect(nextObj.getBounds());
				if (flag) {
					break;
				}
			}
		}
		return flag;
	}
	
	private void arrangeLongLabels(List<ShapeLabelLinesHolder> shapeLabelLines, List<Shape> list, LabelProducer labelProducer, double newWidth) {
		for (int i = 0; i < list.size(); i++) {
			Text lbl = (Text) list.get(i);
			// trimmed so that surrounding spaces do not affect the remeasuring
			String labelText = lbl.getText().trim();
			lbl.setText(labelText);
			double top = 0;
			double bottom = 0;
			if (0 < i) {
				Text top_lbl = (Text) list.get(i - 1);
				top = top_lbl.getCenter().getY() + top_lbl.getHeight() / 2;
			}
			if (i + 1 == list.size()) {
				bottom = graphSize.getHeight();
			} else {
				Text bottom_lbl = (Text) list.get(i + 1);
				bottom = bottom_lbl.getCenter().getY() - bottom_lbl.getHeight() / 2;
			}
			
			double lbl_top = lbl.getCenter().getY() - lbl.getHeight() / 2;
			
			double lbl_top_difSize = lbl_top - top;
			double lbl_Bottom_difSize = bottom - (lbl_top + lbl.getHeight());
			double lineHeight = lbl.getHeight() / lbl.getNumLines();
			double lbl_height = 0;
			// When the free space above and below exceeds one line height by more than 1 px, the
			// label may use twice the smaller gap as extra height for wrapping.
			if (Math.min(lbl_top_difSize, lbl_Bottom_difSize) > lineHeight) {
				if (Math.min(lbl_top_difSize, lbl_Bottom_difSize) - lineHeight > 1) {
					lbl_height = lbl.getHeight() + 2 * (Math.min(lbl_top_difSize, lbl_Bottom_difSize));
				} else {
					lbl_height = lbl.getHeight();
				}
			} else {
				lbl_height = lbl.getHeight();
			}
			Dim dim = new Dim(newWidth, lbl_height);
			// remeasure the recently truncate text content to update all the meta-data if any
			final Text lbl2 = ItemBuilder.makeText(TextContent.makeForString(labelText, lbl.getFont().getMinimumSize()), lbl.getPoint().getX(), lbl.getPoint().getY(),
					lbl.align, lbl.valign, lbl.getFont(), labelProducer.style, null, dim, allowClip(labelProducer.style), "\u2026", labelProducer.shapingInfo, 
					labelProducer.getTooltipsForTruncatedText());
			
			
			if (lbl2 != null) {
				// copy the info that is lost during the remeasuring
				lbl2.setID(lbl.getID());
				lbl2.setKey(lbl.getKey());
				lbl2.copyInfoFrom(lbl);
				
				// keep the clipped original label if the available height is too small
				// or the remeasured label is an unchanged multi-line label
				if (lbl_height < lbl.getFont().getHeight() || (ShapeType.text == lbl2.getType() && (lbl2.getText().equals(labelText)))) { 
					// use the original and try with the truncated one
					lbl.clipToFit(newWidth);
					int index = findIndexOfShapeLabel(shapeLabelLines, lbl);
					if (index > -1) {
						shapeLabelLines.get(index).setShapeLabel(lbl);
					}
				} else if(lbl2.getNumLines() == 1 && (ShapeType.multitext == lbl2.getType() && ((MultiPartText)lbl2).getLines().get(0).getText().indexOf("\u2026") != -1)) { //$NON-NLS-1$
					lbl.clipToFit(newWidth);
					int index = findIndexOfShapeLabel(shapeLabelLines, lbl);
					if (index > -1) {
						shapeLabelLines.get(index).setShapeLabel(lbl);
					}
				} else {
					int index = findIndexOfShapeLabel(shapeLabelLines, lbl);
					if (index > -1) {
						shapeLabelLines.get(index).setShapeLabel(lbl2);
					}
				}
			} 
		}
	}
	
	/**
	 * This method finds the ShapeLabelLinesHolder object index whose shapeLabel contains the specific text
	 */
	private static int findIndexOfShapeLabel(List<ShapeLabelLinesHolder> shapeLabelLines, Text text) {
		if (text == null) {
			return -1;
		}
		int index = 0;
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Text txt = shapeLabelLineHolder.getShapeLabel();
			// The match uses equals, so it relies on Text's own equality, which may be identity.
			if (text.equals(txt)) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	private static boolean allowClip(StyleSpec style) {
		// Clipping is allowed unless the location is "fit" or "stretch". A null style allows it.
		return (style == null || style.location == null || 
				(!"fit".equals(style.location) && !"stretch".equals(style.location)));
	}
	
	private static void clip(List<ShapeLabelLinesHolder> shapeLabelLines, Dim extent) {
		for (ShapeLabelLinesHolder shapeLabelLineHolder : shapeLabelLines) {
			Text lbl = shapeLabelLineHolder.getShapeLabel();
			if (lbl == null) {
				continue;
			}
			Rect bounds = new Rect(0, 0, extent.getWidth(), extent.getHeight());
			// A label that is not wholly inside the extent is dropped together with its leader
			// line, rather than being drawn partly outside.
			if (!bounds.containsRect(lbl.getBounds())) {
				shapeLabelLineHolder.setShapeLabel(null);
				shapeLabelLineHolder.setLabelLine(null);
			}
		}
	}
	
}
