package com.ibm.vis.interaction.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.Popup;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.ui.VisController;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which implements the general details about how to calculate popups and
 * adds some utility functions for doing so.
 * <p>
 * subclasses must implement a number of methods. They may add subclass specific
 * utility functions if further needed
 */
@Copyright("\r\n" + //
		"\r\n" + //
		"Licensed Materials - Property of Examplesoft\r\n" + //
		"\r\n" + //
		"Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //
		"\r\n" + //
		"(C) Copyright Examplesoft Inc. 2011, 2014\r\n" + //
		"\r\n" + //
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" + //
		"\r\n" //
)
public abstract class AbstractPopup implements Popup {
	
	/**
	 * item geometry at time of popup .. this is here to help calculate the popup bounds.
	 */
	private Rect itemPosition;

	/**
	 * The portion of the parent vis used to create the notch panel
	 */
	protected static final double NOTCH_SHARE = 0.1;

	protected final VisController parentVisControl;

	/**
	 * Construct a new popup ready to display on the given parent vis.<br>
	 * The created popup will only be visible when the
	 * {@link #showPopup(JSONObject, SceneItem, Point)} method is invoked.
	 * 
	 * @param parentVisControl
	 *            vis that the popup will display on top of
	 */
	public AbstractPopup(VisController parentVisControl) {
		this.parentVisControl = parentVisControl;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final void showPopup(JSONObject spec, SceneItem anchor, Point point) {
		if (spec == null)
			throw new SpecException("Spec string passed to create String is empty", ErrorCode.SPEC_IS_EMPTY, null);

		// The item position must be stored before show(), because subclasses read it through
		// getPopupBounds and getPopupNotchLocation while they show the popup.
		itemPosition = makeItemPosition(anchor, point);
		show(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void hidePopup() {
		hide();
	}

	/**
	 * @return the visControl in which the popup visualization is set
	 */
	protected abstract VisController getPopupVisControl();

	/**
	 * Called to create popup and display it on relevant vis control.
	 * 
	 * @param spec the spec to display
	 */
	protected abstract void show(JSONObject spec);

	/**
	 * Called to hide popup on relevant vis control.
	 */
	protected abstract void hide();

	/**
	 * Calculate the bounds for the popup within the {@link #parentVisControl} .
	 * <p>
	 * The popup may appear over an item and to the left, right, top or bottom of
	 * that item depending on where there is the largest space in the parent vis.
	 * 
	 * @return the bounds within the parent vis control at which to draw the popup.
	 * 
	 */
	protected Rect getPopupBounds() {

		Dim popupSceneSize = getPopupVisSize();
		double popupWidth = popupSceneSize.getWidth();
		double popupHeight = popupSceneSize.getHeight();
		Dim parentSceneSize = getParentVisSize();
		double parentHeight = parentSceneSize.getHeight();
		double parentWidth = parentSceneSize.getWidth();
		// The four distances are the free space between each side of the item and the matching
		// edge of the parent. If the item reaches past an edge, that distance is negative.
		double left = itemPosition.getX();
		double right = parentWidth - itemPosition.getX2();
		double top = itemPosition.getY();
		double bottom = parentHeight - itemPosition.getY2();

		double maxEmptySpace = Math.max(Math.max(left, right), Math.max(top, bottom));
		double x, y, width, height;

		// Ties go to the first side tested, so the order is left, right, top, bottom. Example:
		// left=300, right=100, top=300, bottom=50 puts the popup on the left.
		if (left == maxEmptySpace) {
			// The width is capped by the popup's own size, by half the parent and by the free
			// space left of the item. With popupWidth=400, parentWidth=600 and left=250, the width
			// is 250 and x = item x - 250, so the popup sits flush against the item.
			width = Math.min(popupWidth, Math.min(parentWidth / 2f, left));
			x = itemPosition.getX() - width;

			height = Math.min(popupHeight, parentHeight / 2f);
			// This centres the popup vertically on the item and then clamps it to the parent's top
			// edge. The next check pulls it back up if it would run past the bottom edge.
			y = Math.max(itemPosition.getY() + itemPosition.getHeight() / 2f - height / 2f, 0);
			if (y + height >= parentHeight) {
				y = parentHeight - height;
			}
		} else if (right == maxEmptySpace) {
			width = Math.min(popupWidth, Math.min(parentWidth / 2f, right));
			// The popup starts at the item's right edge, so there is no gap or overlap between
			// them.
			x = itemPosition.getX() + itemPosition.getWidth();

			height = Math.min(popupHeight, parentHeight / 2f);
			y = Math.max(itemPosition.getY() + itemPosition.getHeight() / 2f - height / 2f, 0);
			if (y + height >= parentHeight) {
				y = parentHeight - height;
			}
		} else if (top == maxEmptySpace) {
			width = Math.min(popupWidth, parentWidth / 2f);
			// This centres the popup horizontally on the item and keeps it inside the parent.
			// Because width is never more than half the parent, the later shift to parentWidth -
			// width cannot push x below zero.
			x = Math.max(itemPosition.getX() + itemPosition.getWidth() / 2f - width / 2f, 0);
			if (x + width > parentWidth) {
				x = parentWidth - width;
			}
			height = Math.min(popupHeight, Math.min(parentHeight / 2f, top));
			y = itemPosition.getY() - height;

		} else {
			width = Math.min(popupWidth, parentWidth / 2f);
			x = Math.max(itemPosition.getX() + itemPosition.getWidth() / 2f - width / 2f, 0);
			if (x + width > parentWidth) {
				x = parentWidth - width;
			}
			height = Math.min(popupHeight, Math.min(parentHeight / 2f, bottom));
			y = itemPosition.getY() + itemPosition.getHeight();

		}

		return new Rect(x, y, width, height);

	}

	/**
	 * @param panelBounds the bounds to use, normally as calculated by
	 *            {@link #getPopupBounds()};.
	 * @return the side of the popup on which the notch sits and its relative
	 *         position along that side
	 */
	protected PopupNotchLocation getPopupNotchLocation(Rect panelBounds) {
		PopupNotchLocation popupLocation = null;
		// The notch goes on the side of the panel that faces the item. It first tests whether the
		// item is entirely below the panel, then entirely above, then entirely to the right.
		// Anything else falls through to LEFT.
		if (itemPosition.getY() >= panelBounds.getY() + panelBounds.getHeight()) {
			// bottom side
			popupLocation = new PopupNotchLocation((itemPosition.getX() + itemPosition.getWidth() / 2f - panelBounds.getX())
					/ panelBounds.getWidth(), TouchPointSide.BOTTOM);
		} else if (panelBounds.getY() >= itemPosition.getY() + itemPosition.getHeight()) {
			// top side
			popupLocation = new PopupNotchLocation((itemPosition.getX() + itemPosition.getWidth() / 2f - panelBounds.getX())
					/ panelBounds.getWidth(), TouchPointSide.TOP);
		} else if (itemPosition.getX() >= panelBounds.getX() + panelBounds.getWidth()) {
			// right side
			popupLocation = new PopupNotchLocation(
					(itemPosition.getY() + itemPosition.getHeight() / 2f - panelBounds.getY()) / panelBounds.getHeight(),
					TouchPointSide.RIGHT);
		} else {
			// left side
			popupLocation = new PopupNotchLocation(
					(itemPosition.getY() + itemPosition.getHeight() / 2f - panelBounds.getY()) / panelBounds.getHeight(),
					TouchPointSide.LEFT);
		}
		return popupLocation;
	}

	/**
	 * @param panelBounds the bounds of the popup, fetched by
	 *            {@link #getPopupBounds()}
	 * @param notchLocation the location of the notch relative to the popup.
	 * @return the bounds of the notch panel, sub image in which the notch is drawn
	 */
	protected static Rect getNotchPanelBounds(Rect panelBounds, PopupNotchLocation notchLocation) {
		Rect notchPanelBounds = null;
		switch (notchLocation.side) {
		case RIGHT:
			// The notch panel takes NOTCH_SHARE (10%) of the panel on the notch side, and the
			// values are truncated to int. With a 200-wide panel it starts at x=180 and is 20
			// wide.
			notchPanelBounds = new Rect((int) (panelBounds.getWidth() * (1 - NOTCH_SHARE)), 0,
					(int) (panelBounds.getWidth() * NOTCH_SHARE), (int) panelBounds.getHeight());
			break;
		case TOP:
			notchPanelBounds = new Rect(0, 0, (int) panelBounds.getWidth(), (int) (panelBounds.getHeight() * NOTCH_SHARE));
			break;
		case BOTTOM:
			notchPanelBounds = new Rect(0, (int) (panelBounds.getHeight() * (1 - NOTCH_SHARE)), (int) panelBounds.getWidth(),
					(int) panelBounds.getHeight() * NOTCH_SHARE);
			break;
		case LEFT:
		default:
			notchPanelBounds = new Rect(0, 0, (int) (panelBounds.getWidth() * NOTCH_SHARE), (int) panelBounds.getHeight());
			break;
		}
		return notchPanelBounds;
	}

	/**
	 * @param panelBounds the bounds of the popup, fetched by
	 *            {@link #getPopupBounds()}
	 * @param notchLocation the location of the notch relative to the popup.
	 * @return the calculated bounds to draw the notch into.
	 */
	protected static Rect getNotchBounds(Rect panelBounds, PopupNotchLocation notchLocation) {
		Rect notchBounds;

		// if right or left side notch
		if (TouchPointSide.RIGHT.equals(notchLocation.side) || TouchPointSide.LEFT.equals(notchLocation.side)) {
			// The notch is a square whose side equals the width of the notch panel it is given. It
			// is centred on the relative location and then clamped so it stays within the panel's
			// height.
			double notchWidth = panelBounds.getWidth();
			double notchX = 0;
			// With a height of 100, a location of 0.9 and a square side of 20, the centred
			// position is 80. The clamp leaves it at 80, because 80 + 20 does not exceed 100.
			double notchY = panelBounds.getHeight() * notchLocation.zeroOneLocation - notchWidth / 2f;
			if (notchY < 0)
				notchY = 0;
			if (notchY + notchWidth > panelBounds.getHeight())
				notchY = panelBounds.getHeight() - notchWidth;
			notchBounds = new Rect(notchX, notchY, notchWidth, notchWidth);
		} else {
			// if top or bottom side notch
			double notchHeight = panelBounds.getHeight();
			double notchX = panelBounds.getWidth() * notchLocation.zeroOneLocation - notchHeight / 2f;
			if (notchX < 0)
				notchX = 0;
			if (notchX + notchHeight > panelBounds.getWidth())
				notchX = panelBounds.getWidth() - notchHeight;
			notchBounds = new Rect(notchX, 0, notchHeight, notchHeight);
		}

		return notchBounds;
	}

	/**
	 * @param panelBounds the bounds of the popup, fetched by
	 *            {@link #getPopupBounds()}
	 * @param notchLocation the location of the notch relative to the popup.
	 * @return the bounds in which to draw the popup vis inside the popup
	 */
	protected static Rect getPopupVisControlBounds(Rect panelBounds, PopupNotchLocation notchLocation) {
		Rect popupVisBounds;
		switch (notchLocation.side) {
		case RIGHT:
			// The vis area is the panel minus the NOTCH_SHARE strip on the notch side. It is the
			// complement of getNotchPanelBounds, but it keeps double precision.
			popupVisBounds = new Rect(0, 0, panelBounds.getWidth() * (1 - NOTCH_SHARE), panelBounds.getHeight());
			break;
		case TOP:
			popupVisBounds = new Rect(0, panelBounds.getHeight() * NOTCH_SHARE, panelBounds.getWidth(),
					panelBounds.getHeight() * (1 - NOTCH_SHARE));
			break;
		case BOTTOM:
			popupVisBounds = new Rect(0, 0, panelBounds.getWidth(), panelBounds.getHeight() * (1 - NOTCH_SHARE));
			break;
		case LEFT:
		default:
			popupVisBounds = new Rect(panelBounds.getWidth() * NOTCH_SHARE, 0, panelBounds.getWidth() * (1 - NOTCH_SHARE),
					panelBounds.getHeight());
			break;
		}
		return popupVisBounds;
	}

	/**
	 * @param panelBounds the bounds of the notch panel, normally as calculated by
	 *            {@link #getNotchPanelBounds(Rect, PopupNotchLocation)}.
	 * @param notchLocation the location of the notch relative to the popup.
	 * @return the three vertices of the notch triangle, tip first.
	 */
	public static List<Point> getNotchGeometry(Rect panelBounds, PopupNotchLocation notchLocation) {

		double A_x, A_y, A2_x, A2_y, A3_x, A3_y;

		// The first point is always the tip, which lies on the outer edge of the panel facing the
		// item. The other two points form the base on the opposite edge.
		switch (notchLocation.side) {
		case RIGHT:
			A_x = panelBounds.getX() + panelBounds.getWidth();
			A_y = panelBounds.getY() + panelBounds.getHeight() / 2d;
			A2_x = panelBounds.getX();
			A2_y = panelBounds.getY() + panelBounds.getHeight();
			A3_x = panelBounds.getX();
			A3_y = panelBounds.getY();
			break;
		case TOP:
			A_x = panelBounds.getX() + panelBounds.getWidth() / 2d;
			A_y = panelBounds.getY();
			A2_x = panelBounds.getX() + panelBounds.getWidth();
			A2_y = panelBounds.getY() + panelBounds.getHeight();
			A3_x = panelBounds.getX();
			A3_y = panelBounds.getY() + panelBounds.getHeight();
			break;
		case BOTTOM:
			A_x = panelBounds.getX() + panelBounds.getWidth() / 2d;
			A_y = panelBounds.getY() + panelBounds.getHeight();
			A2_x = panelBounds.getX();
			A2_y = panelBounds.getY();
			A3_x = panelBounds.getX() + panelBounds.getWidth();
			A3_y = panelBounds.getY();
			break;
		case LEFT:
		default:
			A_x = panelBounds.getX();
			A_y = panelBounds.getY() + panelBounds.getHeight() / 2d;
			A2_x = panelBounds.getX() + panelBounds.getWidth();
			A2_y = panelBounds.getY();
			A3_x = panelBounds.getX() + panelBounds.getWidth();
			A3_y = panelBounds.getY() + panelBounds.getHeight();
			break;
		}
		List<Point> notchGeom = new ArrayList<Point>();
		notchGeom.add(new Point(A_x, A_y));
		notchGeom.add(new Point(A2_x, A2_y));
		notchGeom.add(new Point(A3_x, A3_y));
		return notchGeom;
	}

	/**
	 * Convert the given scene item and fall back point into a definition of the
	 * ideal location for the popup anchor. This definition is expressed in the
	 * useful coordinate system of the parentVisControl.
	 * <p>
	 * If anchor is not null and its bounds are smaller than a third of the parent
	 * vis in both directions, those bounds are used as the target, otherwise a
	 * small area around <em>pointOfEvent</em> is used.
	 * <p>
	 * if neither can be used, assume the default location of the popup is around the
	 * center of the vis
	 * 
	 * @param anchor
	 *            the item the popup describes, or null
	 * @param pointOfEvent
	 *            the point which user clicked at, or null
	 * @return the geometry representing the target center of the popup.
	 */
	final Rect makeItemPosition(SceneItem anchor, Point pointOfEvent) {
		Rect itemPosition;
		Dim parentSceneSize = getParentVisSize();
		
		if (anchor != null) {
			// This cast requires every anchor to be a SceneItemImpl; any other implementation
			// throws ClassCastException. The bounds are returned as they are, without being
			// copied.
			itemPosition = ((SceneItemImpl) anchor).getBounds();
			// An item only anchors the popup when it is smaller than a third of the parent in both
			// directions. Larger items fall back to the event point, so the popup can still find
			// free space around it.
			if (itemPosition.getWidth() < parentSceneSize.getWidth() / 3
					&& itemPosition.getHeight() < parentSceneSize.getHeight() / 3)
				return itemPosition;
		}
		
		
		if (pointOfEvent!= null)
			itemPosition = new Rect(pointOfEvent.getX()-1, pointOfEvent.getY()-1, 2, 2);
		else 
			itemPosition = new Rect(parentSceneSize.getWidth()/2-1, parentSceneSize.getHeight()/2-1, 2, 2);

		return itemPosition;
	}
	
	/**
	 * @return the size of the parent vis as drawn on screen. Empty {@link Dim} if the scene is not yet available
	 */
	protected Dim getParentVisSize() {

		return getVisSceneSize(parentVisControl);
	}

	/**
	 * @return the vis size of the popup visControl as drawn on screen. Empty {@link Dim} if the scene is not yet available
	 */
	protected Dim getPopupVisSize() {

		return getVisSceneSize(getPopupVisControl());
	}

	/**
	 * return the vis window size for the given vis or Dim(0,0) if
	 * the scene tree is not yet available.
	 * 
	 * @param visControl visControl to query
	 * @return vis window size or Dim(0,0)
	 */
	private static final Dim getVisSceneSize(VisController visControl) {

		// The cast assumes the controller's interactivity is an InteractivityImpl. When the
		// interactivity or its scene tree is not ready, a 0x0 size is returned instead of failing.
		InteractivityImpl interactivity = (InteractivityImpl) visControl.getInteractivity();
		if (interactivity != null) {

			SceneTree sceneTree = interactivity.getSceneState().getSceneTree();
			if (sceneTree != null) {

				return sceneTree.getScaledSize();
			}
		}

		return new Dim(0, 0);

	}

}
