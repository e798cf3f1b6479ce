/*
 * Sets out the contract for stepping a selection through scene items. A caller sets a selected
 * item and a navigation level, then makes directional, feature, first, last and back moves that
 * each return a SceneItem. Link methods toggle, shift and select a link target. The class holds no
 * state, so all behaviour and ordering rules belong to subclasses.
 */
package com.ibm.vis.interaction.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.SceneItem;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2012,2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public abstract class Navigation {
	public Navigation() {

	}

	public abstract boolean setSelected(SceneItem item);

	public abstract void setMoveLevel(NavigationLevel level);

	/**
	 * Pairs one of four axis directions with a weight to pick the next item.
	 */
	public abstract SceneItem move(NavigationDirection direction,
	        MoveWeight weight);

	public abstract SceneItem moveFeaturePart(FeatureShift shift);

	public abstract SceneItem nextFeature(FeatureShift shift);

	public abstract SceneItem first();

	public abstract SceneItem firstItem();

	public abstract SceneItem lastItem();

	public abstract SceneItem back();

	public abstract void linkToggleTarget();

	public abstract void linkShift(FeatureShift shift);

	public abstract SceneItem linkSelectTarget();
}
