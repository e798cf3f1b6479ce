package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;

@Copyright("\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012, 2013\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
		"\r\n") //$NON-NLS-1$
public class OldFlowLayout extends OldContentLayout {
	/** Used to specify the flow of content vertical or horizontal */
	private final OldFlow flow;

	/** x coordinate of next content to be placed */
	private double currentX;
	/** y coordinate of next content to be placed */
	private double currentY;

	/**
	 * Last child placed; its trailing content becomes the continued area when space runs out.
	 */
	private OldLayoutable previousChildContainer;

	/** True iff continued area has been set */
	protected boolean isContinuedAreaSet;
	/** Padding if flow continues in next area */
	private final double overflowPadding;

	/**
	 * Creates a flow layout with the given flow
	 * 
	 * @param flow
	 *            Flow of container
	 */
	public OldFlowLayout(final OldFlow flow) {
		assert flow != null;

		this.flow = flow;
		// Gap between the filled area and an overflow row or column.
		overflowPadding = 15;
		adjustWidth = false;
		adjustHeight = false;
		// Starts from the origin with nothing used.
		resetLayout();
	}

	/**
	 * Layout children contents in a container
	 * 
	 * @param parent
	 *            Parent for children
	 */
	@Override
	public void layout(final OldLayoutable parent) {
		Dim maxPreferred = new Dim(0, 0);
		// Equal sizing applies only when adjustment is allowed; otherwise maxPreferred stays zero
		// and is unused.
		if (adjustWidth || adjustHeight)
			// If one can adjust size of children then compute maximum size
			for (final OldLayoutable child : parent.getChildren()) {
				maxPreferred.width = Math.max(maxPreferred.width, child
						.getPreferredSize().width);
				maxPreferred.height = Math.max(maxPreferred.height, child
						.getPreferredSize().height);
			}

		for (final OldLayoutable child : parent.getChildren()) {
			layoutContentInContainer(parent, child, maxPreferred);
			// Once a continued area is set, later children are not laid out.
			if (isContinuedAreaSet)
				break;
		}

		// An empty parent reports its whole bounds as used.
		if (parent.getChildren().size() == 0) {
			usedHeight = parent.getBounds().height;
			usedWidth = parent.getBounds().width;
		}
	}

	/**
	 * Layout a child of a parent
	 * 
	 * @param parent
	 *            Containing container
	 * @param childContainer
	 *            Container to layout
	 * @param maxPreferred
	 *            Maximum occurring preferred size if children is allowed to be
	 *            modified
	 */
	private void layoutContentInContainer(final OldLayoutable parent,
			final OldLayoutable childContainer, final Dim maxPreferred) {
		final Rect parentData = parent.getBounds();

		// Overwrites the child's own preferred size so all children get the same extent.
		if (adjustWidth)
			childContainer.getPreferredSize().width = maxPreferred.width;
		if (adjustHeight)
			childContainer.getPreferredSize().height = maxPreferred.height;

		final Dim preferredSize = childContainer.getPreferredSize();
		final Dim minimumSize = childContainer.getMinimumSize();

		double remainingHeight = parentData.height;
		double remainingWidth = parentData.width;
		// Only the flow axis shrinks with usage; the cross axis keeps the full parent extent.
		if (flow == OldFlow.vertical)
			remainingHeight = remainingHeight - usedHeight;
		else
			remainingWidth = remainingWidth - usedWidth;

		// Fit container in remaining area

		final boolean fitsInRemainingSpace = remainingHeight >= preferredSize.height
				&& remainingWidth >= preferredSize.width;
		if (fitsInRemainingSpace) {
			childContainer.layoutWithBounds(new Rect(currentX, currentY,
					preferredSize.width, preferredSize.height));
		} else
			fitInRemainingSpace(parent, childContainer, remainingWidth,
					remainingHeight, minimumSize);

		// Compute position of next content

		final Rect childRect = childContainer.getBounds();
		// A child laid out with null bounds does not advance the position.
		if (childRect != null) {
			if (flow == OldFlow.vertical) {
				currentY += childRect.height;
				usedHeight = currentY;
				usedWidth = Math.max(usedWidth, childRect.width);
			} else {
				currentX += childRect.width;
				usedWidth = currentX;
				usedHeight = Math.max(usedHeight, childRect.height);
			}
		}

		previousChildContainer = childContainer;
	}

	/**
	 * Try to fill remaining space up to precomputed area, if no child is updated
	 * mark in continued area
	 * 
	 * @param parent
	 *            Parent of childContainer
	 * @param childContainer
	 *            Container to lay out
	 * @param remainingWidth
	 *            Width available to fit
	 * @param remainingHeight
	 *            Height available to fit
	 * @param minimumSize
	 *            Minimum size child container will need (if supported).
	 */
	private void fitInRemainingSpace(final OldLayoutable parent,
			final OldLayoutable childContainer, final double remainingWidth,
			final double remainingHeight, final Dim minimumSize) {
		final Rect continuedArea = new Rect(currentX, currentY, remainingWidth,
				remainingHeight);

		final double minimumWidth = Math.min(childContainer
				.getPreferredSize().width, remainingWidth);
		final double minimumHeight = Math.min(childContainer
				.getPreferredSize().height, remainingHeight);

		// Prefers shrinking toward the minimum in place, capped by the remaining space.
		final boolean canFitBasedOnMinimum = remainingWidth >= minimumSize.width
				&& remainingHeight >= minimumSize.height;
		if (canFitBasedOnMinimum) {
			childContainer.layoutWithBounds(new Rect(currentX, currentY,
					minimumWidth, minimumHeight));
			return;
		}

		final Dim preferredSize = childContainer.getPreferredSize();
		double newX;
		double newY;
		if (flow == OldFlow.horizontal) {
			newX = 0;
			// The overflow row starts below used height plus current y plus padding.
			newY = usedHeight + currentY + overflowPadding;

			final boolean canFitInNewRow = newY + preferredSize.height <= remainingHeight
					&& preferredSize.width <= parent.getBounds().width;
			if (canFitInNewRow) {
				currentX = newX;
				currentY = newY;
				childContainer.layoutWithBounds(new Rect(newX, newY,
						preferredSize.width, preferredSize.height));
				return;
			}
		} else {
			newX = usedWidth + currentX + overflowPadding;
			newY = 0;

			final boolean canFitInNewColumn = newX + preferredSize.width <= remainingWidth
					&& preferredSize.height <= parent.getBounds().height;
			if (canFitInNewColumn) {
				currentX = newX;
				currentY = newY;
				childContainer.layoutWithBounds(new Rect(newX, newY,
						preferredSize.width, preferredSize.height));
				return;
			}
		}

		// No placement possible: the child gets null bounds and the previous child's tail marks
		// where content continues.
		childContainer.layoutWithBounds(null);

		// Set continued area for flow

		if (previousChildContainer == null
				|| previousChildContainer.hasContinuedArea())
			return;

		OldLayoutable contentContainer = previousChildContainer;
		final int index = previousChildContainer.getChildren().size();
		// With children, the last one is the continued content; its bounds are taken and it is
		// cleared.
		if (index > 0)
			contentContainer = contentContainer.getChildren().get(index - 1);

		final Rect boundsOfContinuedContent = contentContainer.getBounds();
		if (boundsOfContinuedContent != null) {
			continuedArea.x = boundsOfContinuedContent.x;
			continuedArea.y = boundsOfContinuedContent.y;
			continuedArea.height = boundsOfContinuedContent.height;
			continuedArea.width = boundsOfContinuedContent.width;
			contentContainer.layoutWithBounds(null);
		}

		// Needs contentContainer to have a parent; it's the previous child itself or one of its
		// children.
		contentContainer.getParent().setContinuedArea(continuedArea);
		isContinuedAreaSet = true;
	}

	/** Reset layout for new rendering */
	@Override
	public void resetLayout() {
		currentX = 0;
		currentY = 0;
		usedHeight = 0;
		usedWidth = 0;
		isContinuedAreaSet = false;
	}

}
