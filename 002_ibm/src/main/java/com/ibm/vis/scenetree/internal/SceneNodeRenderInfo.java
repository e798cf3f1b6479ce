/*
 * Abstract view of how a scene node is rendered: subclasses supply its geometry, text, fill,
 * stroke, effects, image, bounds, clip, transform and animation state. SceneNodeJSONSerializer
 * reads these render getters through a node's getRenderInfo to build the shape, font, stroke,
 * fill, effect and image entries of that node's JSON. The class also meets StyleInfo by passing
 * each style property getter straight to a render getter, so both views return the same objects.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.ColorProperty;
import com.ibm.vis.scenetree.provisional.FillProperty;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.ShapeProperty;
import com.ibm.vis.scenetree.provisional.StyleInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public abstract class SceneNodeRenderInfo implements StyleInfo {
	
	 /**
     * Internal scene node style effect keys
     */
    public final static int EFFECT_ADDED_KEY = 0;
    public final static int EFFECT_STYLE_OVERRIDE_KEY = 1;
    public final static int EFFECT_GEOMETRY_KEY = 2;
    public final static int EFFECT_STYLE_KEY = 3;
    public final static int EFFECT_TEXT_KEY = 4;
    public final static int EFFECT_CLIP_KEY = 5;
    public final static int EFFECT_TRANSFORM_KEY = 6;

	public abstract SceneNode getNode();

    /**
     * A null geometry makes the serializer skip the shape entry, unless render text writes one.
     */
    public abstract Geom getRenderGeom();
    
    public abstract TextInfo getRenderText();	

	/**
	 * When this returns null but the shape is filled, the serializer writes a fill with alpha 0
	 * instead.
	 */
	public abstract GradientPaintInfo getRenderFill();

	public abstract void setRenderFill(GradientPaintInfo renderFill); 
	
	public abstract Stroke getRenderStroke();
	
	public abstract RenderEffects getRenderEffects();
	
	public abstract ImageFill getRenderImage();
	
	public abstract Rect getRenderBounds();

	public abstract Rect getClipBounds();

    public abstract TransformInfo getTransform();
	    
	public abstract boolean canAnimate();

	public abstract boolean setAnimation(int key, ScenePartInterpolator animate);

	public abstract SceneNodeRenderInfo getBase();
	
	@Override
	public FillProperty getFillProperty() {
		return getRenderFill();
	}

	@Override
	public ShapeProperty getStrokeProperty() {
		return getRenderStroke();
	}

	@Override
	public ColorProperty getOutlineProperty() {
		// The outline is the stroke's color, so a node without a stroke yields null rather than
		// failing.
		ColorProperty outlineProp;
		Stroke stroke =  getRenderStroke();
		outlineProp = (stroke != null) ? stroke.getColor() : null;
		return outlineProp;
	}

	@Override
	public ShapeProperty getImageProperty() {
		return getRenderImage();
	}

	@Override
	public ShapeProperty getEffectProperty() {
		return getRenderEffects();
	}

	
}
