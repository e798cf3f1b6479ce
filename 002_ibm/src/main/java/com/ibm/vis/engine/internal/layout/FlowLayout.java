/*
 * Places a frame's children one after another along one direction, called in-flow (height when
 * vertical, width when horizontal); the other direction is called off-flow. layout first gives
 * empty bounds to children whose minimum size can't fit, then sizes the rest: maximum sizes if the
 * preferred sizes fit, otherwise preferred sizes. If those still overflow, it starts from a base
 * size and shares out the leftover space evenly. getSizeInfo works the other way, combining the
 * children's sizes into the frame's own. Each instance holds only two final flags.
 */
package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.layout.length.Length;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright("\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2012, 2014\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
public class FlowLayout implements ContentLayout {
	/**
	 * Vertical like VERTICAL, but its children's size queries get no width limit.
	 */
	public static final ContentLayout TITLE_LAYOUT = new FlowLayout(true, false);
	public static final ContentLayout VERTICAL = new FlowLayout(true, true);
	public static final ContentLayout HORIZONTAL = new FlowLayout(false, true);
	
	private final boolean isVertical;
	/**
	 * When true, each child's size query is bounded by the frame's off-flow extent: height for a
	 * horizontal flow, width for a vertical one.
	 */
	private final boolean offFlowRestricted; 
	
	private FlowLayout(boolean isVertical, boolean offFlowRestricted) {
		this.isVertical = isVertical;
		this.offFlowRestricted = offFlowRestricted;
	}
	
	@Override
	public void layout(ContentFrame frame, Dim parentDim, Dim viewportDim) {
		final ArrayList<ContentFrame> children = frame.getChildren();
		final int n = children.size();
		
		if (n == 0) {
			return;
		}
		
		final Dim extent = frame.getExtent();
		final double maxInFlow = getInFlowDim(extent);
		final double maxOffFlow = getOffFlowDim(extent);
		
		// A lone child skips the filtering and space sharing below and is sized and aligned by its
		// own style.
		if (n == 1) {
			final ContentFrame child = children.get(0);
			final SizeInfo sizeInfo = getRestrictedSize(child, extent);
			layoutSingleton(child, sizeInfo, maxInFlow, maxOffFlow, parentDim, viewportDim);
		} else {
			final ArrayList<ContentFrame> availableChildren = new ArrayList<ContentFrame>();
			final HashMap<ContentFrame, SizeInfo> sizeInfos = new HashMap<ContentFrame, SizeInfo>();
			double remainingInFlow = maxInFlow;
			
			for (ContentFrame child : children) {
				final SizeInfo currentSizeInfo = getRestrictedSize(child, extent);
				sizeInfos.put(child, currentSizeInfo);

				final Dim currentMinDim = currentSizeInfo.getMinimum().toDim(parentDim, viewportDim);
				final Dim currentPrefDim = currentSizeInfo.getPreferred().toDim(parentDim, viewportDim);
				
				// Only the minimum in-flow size is reserved per child, so the filter admits as
				// many children as could possibly fit.
				final double currentMinInFlow = getInFlowDim(currentMinDim);
				
				// children without a positive preferred size, or whose minimum size doesn't fit
				// the extent or the remaining in-flow space, are laid out with empty bounds
				if (currentPrefDim.getWidth() <= 0 || currentPrefDim.getHeight() <= 0
						|| !fits(currentMinInFlow, maxInFlow) || !fits(getOffFlowDim(currentMinDim), maxOffFlow)) {
					child.layoutWithBounds(new Rect(0.0, 0.0, 0.0, 0.0), parentDim, viewportDim);
				} else if (!fits(currentMinInFlow, remainingInFlow)) {
					// With -1 left, any later child with a non-negative minimum in-flow size fails
					// the check above too. So once one child overflows, every child after it also
					// gets empty bounds, even a smaller one that would still fit.
					remainingInFlow = -1.0;
					child.layoutWithBounds(new Rect(0.0, 0.0, 0.0, 0.0), parentDim, viewportDim);
				} else {
					// Reserves this child's minimum so the next child is tested against what is
					// left.
					remainingInFlow -= currentMinInFlow;
					availableChildren.add(child);
				}
			}
			
			final int currentN = availableChildren.size();
			
			if (currentN == 0) {
				return;
			} else if (currentN == 1) {
				final ContentFrame lastChild = availableChildren.get(0);
				layoutSingleton(lastChild, sizeInfos.get(lastChild), maxInFlow, maxOffFlow, parentDim, viewportDim);
			} else {
				// Size adjust (inFlow dimension only)
				final ContentFrame[] availableChildrenArray = new ContentFrame[currentN];
				double totalPreferredInFlow = 0.0;
				
				for (int i = 0; i < currentN; ++i) {
					final ContentFrame currentChild = availableChildren.get(i);
					availableChildrenArray[i] = currentChild;
					final double currentPreferredInFlow = getInFlowDim(sizeInfos.get(currentChild).getPreferred().toDim(parentDim, viewportDim));
					totalPreferredInFlow += currentPreferredInFlow;
				}
				
				final double[] inFlows = new double[currentN];
				final double[] offFlows = new double[currentN];
				double inFlowSum = 0.0;
				final int mode;
				
				// Mode 1 means the preferred sizes fit together, so each child is offered its
				// maximum. Mode 0 means they don't, so each is offered only its preferred in-flow
				// size. In both modes the off-flow size is the child's maximum, capped by the
				// frame.
				if (fits(totalPreferredInFlow, maxInFlow)) {
					mode = 1;
					
					for (int i = 0; i < currentN; ++i) {
						final ContentFrame child = availableChildrenArray[i];
						final Dim maxDim = sizeInfos.get(child).getMaximum().toDim(parentDim, viewportDim);
						
						inFlows[i] = Math.min(maxInFlow, getInFlowDim(maxDim));
						offFlows[i] = Math.min(maxOffFlow, getOffFlowDim(maxDim));
						
						inFlowSum += inFlows[i];
					}
				} else {
					mode = 0;
					
					for (int i = 0; i < currentN; ++i) {
						final ContentFrame child = availableChildrenArray[i];
						inFlows[i] = Math.min(maxInFlow, getInFlowDim(sizeInfos.get(child).getPreferred().toDim(parentDim, viewportDim)));
						offFlows[i] = Math.min(maxOffFlow, getOffFlowDim(sizeInfos.get(child).getMaximum().toDim(parentDim, viewportDim)));
						
						inFlowSum += inFlows[i];
					}
				}
				
				final double emptyInFlowSpace;
				
				// Everything offered fits within the 0.25 tolerance, so each child gets exactly
				// its offered size.
				if (fits(inFlowSum, maxInFlow)) {
					emptyInFlowSpace = maxInFlow - inFlowSum;
					// A horizontal run is centred: with maxInFlow 300 and inFlowSum 240 it starts
					// at 30. A vertical run starts at the top.
					double pos = isVertical ? 0.0 : emptyInFlowSpace / 2.0;
					
					for (int i = 0; i < currentN; ++i) {
						final ContentFrame child = availableChildrenArray[i];
						child.layoutWithBounds(makeLayoutRect(child, pos, inFlows[i], offFlows[i], maxOffFlow), parentDim, viewportDim);
						
						pos += inFlows[i];
					}
				} else {
					// The offers overflow, so each child starts from a base size and grows toward
					// its offer. The base is the preferred size in mode 1 and the minimum in mode
					// 0. totalMarginSpace ends up as the frame's in-flow size minus the sum of
					// those bases.
					double totalMarginSpace = maxInFlow;
					
					final double[] marginSpace = new double[currentN];
					final boolean[] isConstrainedFlags = new boolean[currentN];
					
					double minMargin = maxInFlow;
					int unconstrained = 0;
					
					for (int i = 0; i < currentN; ++i) {
						final ContentFrame currentChild = availableChildrenArray[i];
						
						final double currentMinInFlow = mode != 0 ? getInFlowDim(sizeInfos.get(currentChild).getPreferred().toDim(parentDim, viewportDim)) 
								: getInFlowDim(sizeInfos.get(availableChildrenArray[i]).getMinimum().toDim(parentDim, viewportDim));
						
						marginSpace[i] = currentMinInFlow;
						final double currentMargin = inFlows[i] - marginSpace[i];
						
						// A child within half a unit of its offer is treated as full and receives
						// no share.
						if (currentMargin < 0.5) {
							isConstrainedFlags[i] = true;
						} else {
							minMargin = Math.min(minMargin, currentMargin);
							unconstrained += 1;
						}
						
						totalMarginSpace -= marginSpace[i];
					}

					// Each pass gives every growing child the same amount: the smaller of the
					// tightest remaining room and an even split of what is left. Example, mode 0,
					// maxInFlow 100, minimums 20 and 30, preferred 60 and 80: the bases leave 50
					// spare and rooms of 40 and 50. One pass of 25 each gives 45 and 55, and the
					// loop stops with nothing left.
					while (unconstrained > 0 && totalMarginSpace > 0.5 && minMargin > 0.5) {
						minMargin = Math.min(minMargin, totalMarginSpace / unconstrained);
						
						// hand out the remaining space evenly to the children that can still grow
						double newMinMargin = maxInFlow;

						for (int i = 0; i < currentN; ++i) {
							if (!isConstrainedFlags[i]) { 
								marginSpace[i] += minMargin;
								totalMarginSpace -= minMargin;
								
								final double currentMargin = inFlows[i] - marginSpace[i];
								
								if (currentMargin < 0.5) {
									isConstrainedFlags[i] = true;
									unconstrained--;
								} else {
									newMinMargin = Math.min(newMinMargin, currentMargin);
								}
							}
						}

						minMargin = newMinMargin;
					}
					
					// Unlike the branch above, this run is not centred; children are packed from
					// position 0 with their shared-out sizes.
					double h = 0.0;
					
					for (int i = 0; i < currentN; ++i) {
						final ContentFrame child = availableChildrenArray[i];
						child.layoutWithBounds(makeLayoutRect(child, h, marginSpace[i], offFlows[i], maxOffFlow), parentDim, viewportDim);
						
						h += marginSpace[i];
					}
				}
			}
		}
	}
	
	/**
	 * The parameter receives the frame's extent. Only the off-flow size is passed to the child, so
	 * its size is constrained across the flow and free along it.
	 */
	private SizeInfo getRestrictedSize(ContentFrame frame, Dim parentDim) {
		if (!offFlowRestricted) {
			return frame.getSizeInfo(null, null);
		} else if (!isVertical) {
			return frame.getSizeInfo(null, parentDim.getHeight());
		} else {
			return frame.getSizeInfo(parentDim.getWidth(), null);
		}
	}
	
	/**
	 * Gives empty bounds when the minimum doesn't fit either direction. Otherwise the child takes
	 * its maximum in-flow size when its preferred size fits, and in effect the whole in-flow space
	 * when it doesn't. Its off-flow size is its maximum, capped by the frame.
	 */
	private void layoutSingleton(ContentFrame child, SizeInfo sizeInfo,
			double maxInFlow, double maxOffFlow, Dim parentDim, Dim viewportDim) {
		
		Dim minDim = sizeInfo.getMinimum().toDim(parentDim, viewportDim);
		
		if (!fits(getInFlowDim(minDim), maxInFlow)
				||  !fits(getOffFlowDim(minDim), maxOffFlow)) {
			child.layoutWithBounds(new Rect(0.0, 0.0, 0.0, 0.0), parentDim, viewportDim); 
		} else {
			final Dim prefDim = sizeInfo.getPreferred().toDim(parentDim, viewportDim);
			final Dim maxDim = sizeInfo.getMaximum().toDim(parentDim, viewportDim);
			
			final double prefInFlow = getInFlowDim(prefDim);
			double inFlow;
			
			if (fits(prefInFlow, maxInFlow)) {
				inFlow = Math.min(maxInFlow, getInFlowDim(maxDim));
			} else {
				inFlow = Math.min(maxInFlow, prefInFlow);
			}
		
			final double offFlow = Math.min(maxOffFlow, getOffFlowDim(maxDim));
			// Free in-flow space is split by the style's alignment. For example, a horizontal
			// maxInFlow of 200 and an inFlow of 120 with no style give a fraction of 0.5, so the
			// child starts at 40.
			child.layoutWithBounds(makeLayoutRect(child, (maxInFlow - inFlow) * alignWithinParent(child.getStyle()), inFlow, offFlow, maxOffFlow), parentDim, viewportDim);
		}
	}
	
	// Returns the fraction of free in-flow space placed before the child, as given by its style.
	private double alignWithinParent(StyleSpec style) {		
		
		// Only the alignment along the flow is read: valign for a vertical flow and align for a
		// horizontal one. A missing style or an unrecognised value falls back to the default
		// below.
		final String align = (style == null) ? null : isVertical ? style.valign : style.align;

		if ("start".equals(align)) {
			return 0.0;
		}

		if ("end".equals(align)) {
			return 1.0;
		}
		
		if ("middle".equals(align)) {
			return 0.5;
		}
		
		//default alignment if none specified in CSS style
		return isVertical ? 0 : 0.5;
	}
	
	private Length getInFlowLength(Size l) {
		return isVertical ? l.getHeight() : l.getWidth();
	}
	
	private Length getOffFlowLength(Size l) {
		return isVertical ? l.getWidth() : l.getHeight();
	}

	private double getInFlowDim(Dim d) {
		return isVertical ? d.getHeight() : d.getWidth();
	}
	
	private double getOffFlowDim(Dim d) {
		return isVertical ? d.getWidth() : d.getHeight();
	}
		
	private Rect makeLayoutRect(ContentFrame child, double inFlowPos, double inFlow, double offFlow, double maxOffFlow) {
		
		// With align fixed at "start", neither branch below is taken, so every child sits at
		// off-flow position 0.
		final String align = "start";
		double offFlowPos = 0.0;
	
		if ("middle".equals(align)) {
			offFlowPos = (maxOffFlow - offFlow) / 2.0;
		} else if ("end".equals(align)) {
			offFlowPos = maxOffFlow - offFlow;
		}
		
		if (!isVertical) {
			return new Rect(inFlowPos, offFlowPos, inFlow, offFlow);
		} else { // swap horizontal and vertical
			return new Rect(offFlowPos, inFlowPos, offFlow, inFlow);
		}
	}

	/**
	 * Turns in-flow and off-flow lengths back into a width-then-height Size.
	 */
	private Size makeLayoutDim(Length inFlow, Length offFlow) {
		if (!isVertical) {
			return new Size(inFlow, offFlow);
		} else { // swap horizontal and vertical
			return new Size(offFlow, inFlow);
		}
	}
	
	/**
	 * Along the flow the children's lengths add up, and across it the largest one wins. This
	 * applies to preferred, minimum and maximum alike. With no children, all three sizes are zero.
	 */
	@Override
	public SizeInfo getSizeInfo(ContentFrame frame, Double width, Double height) {
		final ArrayList<ContentFrame> children = frame.getChildren();
		
		Size preferred = null;
		Size minimum = null;
		Size maximum = null;
		
		Length prefInFlowLength = Lengths.ZERO;
		Length prefOffFlowLength = Lengths.ZERO;
		Length maxInFlowLength = Lengths.ZERO;
		Length maxOffFlowLength = Lengths.ZERO;
		Length minInFlowLength = Lengths.ZERO;
		Length minOffFlowLength = Lengths.ZERO;
		
		for (ContentFrame child : children) {
			// Width and height are passed to every child unchanged, with no share of the space
			// given to each.
			final SizeInfo sizeInfo = child.getSizeInfo(width, height);

			preferred = sizeInfo.getPreferred();
			prefInFlowLength = Lengths.sum(prefInFlowLength, getInFlowLength(preferred));
			prefOffFlowLength = Lengths.max(prefOffFlowLength, getOffFlowLength(preferred));
			
			minimum = sizeInfo.getMinimum();
			minInFlowLength = Lengths.sum(minInFlowLength, getInFlowLength(minimum));
			minOffFlowLength = Lengths.max(minOffFlowLength, getOffFlowLength(minimum));
			
			maximum = sizeInfo.getMaximum();
			maxInFlowLength = Lengths.sum(maxInFlowLength, getInFlowLength(maximum));
			maxOffFlowLength = Lengths.max(maxOffFlowLength, getOffFlowLength(maximum));

		}
	
		preferred = makeLayoutDim(prefInFlowLength, prefOffFlowLength);
		minimum = makeLayoutDim(minInFlowLength, minOffFlowLength);
		maximum = makeLayoutDim(maxInFlowLength, maxOffFlowLength);
		
		return new SizeInfo(preferred, minimum, maximum);
	}
	
	/**
	 * Allows 0.25 of slack against rounding: 100.2 fits in 100, but 100.3 does not.
	 */
	private static boolean fits(double marginValue, double spaceValue) {
		return marginValue <= (spaceValue + 0.25);
	}	
}
