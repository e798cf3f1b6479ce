/*
 * Derives the render attributes of one scene node (geometry, text, fill, stroke, effects, image
 * and bounds) from the node's backing Shape. Each getter computes its value on the first call and
 * caches it in a field. Work is only done when the node's class id is SHAPE or COORDINATES and it
 * has a Shape. getRenderGeom calls getRenderStroke, because an inside stroke shrinks the geometry.
 * Clip bounds, transform and base are always null, and animation is rejected.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SimpleRendererInfo extends SceneNodeRenderInfo {
	
	private final SceneNode node;
	
	/**
	 * A null cache field means the value is not computed yet, so a value that computes to null is
	 * worked out again on every call.
	 */
	private Shape nodeShape = null;
	private Geom renderGeom = null;
	private TextInfo renderText = null;
	private GradientPaintInfo renderFill = null;
	private Stroke renderStroke = null;
	private RenderEffects renderEffects = null;
	private ImageFill renderImage = null;
	private Rect renderBounds = null;
	
	/**
	 * When false, every lazy getter skips its calculation and returns whatever its field already
	 * holds, which is null unless setRenderFill stored a fill.
	 */
	private boolean allowRenderInfoCalculations = true;
	
	public SimpleRendererInfo(SceneNode node) {
		
		this.node = node;
		
		Object backingObj = node.getShape();
		// The node's ShapeInfo must be a Shape; any other implementation makes this cast throw
		// ClassCastException.
		nodeShape = (Shape)backingObj;
		
		SceneNodeClassId classId = node.getClassId();
		// && binds tighter than ||, so this reads as "(neither SHAPE nor COORDINATES) or no
		// shape". A COORDINATES node with a null shape is disabled too.
		if (classId != SceneNodeClassId.SHAPE && classId != SceneNodeClassId.COORDINATES || nodeShape == null) {
			allowRenderInfoCalculations = false;
		}
	}
	
	@Override
	public final SceneNode getNode() {
		return node;
	}

	@Override
	public final Geom getRenderGeom() {
		if (renderGeom == null && allowRenderInfoCalculations) {
			double inset = 0;
			Stroke renderStroke = getRenderStroke();
			// Uses the stroke width after getStroke has clamped it. For example, an inside stroke
			// of width 4 insets the geometry by 2.
			if (nodeShape.isInsideStroke() && renderStroke != null) {
				inset = renderStroke.getWidth() / 2d;
			}
			renderGeom = nodeShape.getRenderGeom(inset);
		}
		return renderGeom;
	}

	@Override
	public TextInfo getRenderText() {
		if (renderText == null && allowRenderInfoCalculations) {
			renderText = nodeShape.getTextInfo();
		}
		return renderText;
	}

	@Override
	public GradientPaintInfo getRenderFill() {
		if (renderFill == null && allowRenderInfoCalculations) {
			renderFill = SimpleRendererInfo.getFill(nodeShape);
		}
		return renderFill;
	}
	
    @Override
	public void setRenderFill(GradientPaintInfo renderFill) {
		this.renderFill = renderFill;
	}

	@Override
	public Stroke getRenderStroke() {
		if (renderStroke == null && allowRenderInfoCalculations) {
			renderStroke = SimpleRendererInfo.getStroke(nodeShape);
		}
		return renderStroke;
	}

	@Override
	public RenderEffects getRenderEffects() {
		if (renderEffects == null && allowRenderInfoCalculations) {
			renderEffects = nodeShape.getEffect();
		}
		return renderEffects;
	}

	@Override
	public ImageFill getRenderImage() {
		if (renderImage == null && allowRenderInfoCalculations) {
			// Each call to getImage's createFill builds a new ImageFill, but it runs only while
			// the cache is empty.
			renderImage = (nodeShape.getImage() != null) ? nodeShape.getImage().createFill() : null;
		}
		return renderImage;
	}

	@Override
	public Rect getRenderBounds() {
		if (renderBounds == null && allowRenderInfoCalculations) {
			renderBounds = SimpleRendererInfo.getBounds(nodeShape);
		}
		return renderBounds;
	}
	
	@Override
	public Rect getClipBounds() {
		return null;
	}
	@Override
	public TransformInfo getTransform() {
		return null;
	}

	@Override
	public boolean canAnimate() {
		return false;
	}

	@Override
	public boolean setAnimation(
			int scenePartId,
			ScenePartInterpolator scenePartInterpolator) 
	{
		// Always throws, which matches canAnimate returning false.
		throw new EngineException("SimpleRendererInfo#setAnimation was called", ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
	}

	@Override
	public SceneNodeRenderInfo getBase() {
		return null;
	}

	private static Rect getBounds(Shape shape) {
		Rect b;
		if (shape instanceof Text) {
			b = ((Text)shape).getNonTransformedBounds(); //text bounds are taken without the transforms applied to the scenetree
		}
		else {
			b = shape.getBounds();
		}
		
		// Rounds each of x, y, width and height on its own. For example, x 1.4 and width 2.6
		// become 1 and 3, so the right edge moves from 4.0 to 4.
		if (shape.getSnap()) {
			Rect rect = new Rect(Math.round(b.getX()),
					         Math.round(b.getY()),
					         Math.round(b.getWidth()),
					         Math.round(b.getHeight()));
			return rect;
		}
		return b;
	}
	
	/**
	 * Returns null when the shape is unfilled, has no Fill, or its Fill has neither a solid color
	 * nor a gradient. A solid color wins over a gradient.
	 */
	private static GradientPaintInfo getFill(Shape shape) {
		GradientPaintInfo result = null;
		if (shape.isFilled()) {
			Fill fill = shape.getFill();
			if (fill == null) return null;
			if (fill.getSolid() != null) {
				result = GradientPaintInfo.makeSolid(fill.getSolid());
			} else if (fill.getGradient() != null) {
				result = fill.getGradient().makePaintInfo(shape.getLocalGradientGeometry(), shape.getGlobalGradientGeometry());
			}
		}
		return result;
	}
	
	/**
	 * Returns null when nothing should be drawn. Otherwise it builds a new Stroke whose width may
	 * be clamped and whose color comes from the outline, the fill or the default.
	 */
	private static Stroke getStroke(Shape shape) {
		Stroke stroke = shape.getStroke();
		
		if (shape.getGeom() instanceof Rect) {
			if (stroke != null && shape.isInsideStroke()) { //skip inside stroke rects of zero width/height, as that makes them effectively reduce to zero
				Rect rect = (Rect)shape.getGeom();
				// Only applies to Rect geometry with an inside stroke. A zero width or height
				// after MathUtil.r3 drops the stroke completely.
				if (
						MathUtil.r3(rect.getWidth()).doubleValue() == 0d || 
						MathUtil.r3(rect.getHeight()).doubleValue() == 0d 
					)
				{
					return null;
				}
			}
		}
		 // Checks the stroke's own width before any clamping. A shape with no stroke falls through
		 // with width 1.
		 if (stroke != null && stroke.getWidth() == 0d) 
		{
			return null;//0 width stroke, don't draw it
		}
		double width = (stroke==null)?1:stroke.getWidth();
		if (shape.isInsideStroke() && stroke != null) {
			Rect b = shape.getBounds(); //get the minimum bounding box dimension to determine if this size stroke can be drawn within that
			double min = Math.min(b.getWidth(), b.getHeight());
			//if insideStroke (ie. starting from bounds and growing inwards stroke, then make sure the stroke does not "saturate" an individual shape
			if (width >= (min/2d)) {
				width = (min / 2d) + ((width > 1d) ? 1d : 0d);
				width = MathUtil.r3(width + .001d).doubleValue();
			}
		}
		if (width == 0d) {
			return null;
		}
		
		ColorNew color = ColorUtil.createDefaultColor();
		boolean strokeExists = false;
		// For a filled shape, the outline color is the stroke color, and a stroke exists if there
		// is a Stroke or an outline.
		if (shape.isFilled()) {
			ColorNew strokeColor = shape.getOutline();
			if (stroke != null || strokeColor != null) {
				strokeExists = true;
				if (strokeColor != null) {
					color = strokeColor;
				}
			}
		}
		else {
			// For an unfilled shape, the fill's solid color is used as the stroke color, and a
			// Fill alone is enough to draw a stroke.
			Fill fill = shape.getFill();
			if (stroke != null || fill != null) {
				strokeExists = true;
				if (fill != null && fill.getSolid() != null) {
					color = fill.getSolid();
				}
			}
		}
		if (!strokeExists) {
			return null;
		}
		
		
		// Without a Stroke, dashing, join and cap are null and only the width and color are set.
		String dashing = (stroke==null)?null:stroke.getDashing();
		Object join = (stroke==null)?null:stroke.getJoin();
		String cap = (stroke==null)?null:stroke.getCap();
		
		return new Stroke(width, dashing, join, cap, color);
	}

}
