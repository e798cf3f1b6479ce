/*
 * Shows a styled polygon as a temporary scene item when the effect is installed. setPolygon builds
 * the scene node from a polygon and the stored style, and install hands whatever node is current
 * to the effect builder before the base install runs.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AddPolygonEffect extends Effect {
	/**
	 * Starts as a shape node built from null, so install has a node to add even before setPolygon
	 * is called.
	 */
	private SceneNodeImpl polygonItem = SceneNodeFactory.createShapeNode(null);
	private final StyleSpec style;

	public AddPolygonEffect(int startTime, JSONObject style) {
		super(0);
		// Without a style, the fill defaults to white at half opacity.
		if (style != null) {
			this.style = (StyleSpec) SpecUtil.createSpecObject(style, "com.ibm.vis.spec.StyleSpec");
		}
		else {
			ColorSpec colorSpec = new ColorSpec();
			colorSpec.r = (short)255;
			colorSpec.g = (short)255;
			colorSpec.b = (short)255;
			colorSpec.a = 0.5d;
			this.style = new StyleSpec();
			this.style.fill = colorSpec;
		}
	}

	public void setPolygon(Poly replacement_) {
		// Detach the old node first so a replaced polygon does not stay in the scene.
		if ((polygonItem != null) && (polygonItem.getParent() != null)) {
			CompositeSceneNode replacementParent_ = (CompositeSceneNode)polygonItem.getParent();
			replacementParent_.removeChild(polygonItem);
		}
		ShapePoly shapePoly = new ShapePoly(replacement_.getX(), replacement_.getY(), replacement_.isClosed(), null);
		// The style is applied to the shape before the scene node is created from it.
		StyleBuilder.modifyShapeStyle(shapePoly, this.style);
		this.polygonItem = shapePoly.createSceneNode();
	}

	@Override
	public void install(EffectBuilder effectBuilder_) {
		if (this.polygonItem != null) {
			effectBuilder_.addTemporaryItem(this.polygonItem, null);
		}
		super.install(effectBuilder_);
	}
}
