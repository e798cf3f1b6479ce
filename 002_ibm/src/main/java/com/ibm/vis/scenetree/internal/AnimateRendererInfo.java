/*
 * Wraps another render info and, for each aspect that has an interpolator attached, returns the
 * interpolated value instead of the wrapped one, falling back to the base otherwise. setAnimation
 * fills one of six interpolator slots chosen by a numeric type. Fill, stroke, image opacity and
 * effects come from Object arrays produced by the override and style interpolators, with override
 * checked first. Each getter calls interpolate afresh, and getRenderImage goes through
 * getRenderBounds, which goes through getRenderGeom, so one query can run the geometry
 * interpolator more than once.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.NonBasicGeom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

/**
 * A specialized implementation of <code>SceneNodeRenderInfo</code> that is
 * used while a <code>SceneNode</code> is being animated. It is a wrapper Info object
 * that provides animation versions of the information it proxies. In other words,
 * it augments the wrapped <code>SceneNodeRenderInfo</code> by substituting the
 * animation values for text, geometry, style, clip, or transform.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AnimateRendererInfo extends SceneNodeRenderInfo
{
	/**
	 * Every aspect without an interpolator is read from this wrapped info, and setRenderFill
	 * writes straight through to it.
	 */
	private final SceneNodeRenderInfo base;
	
	private ScenePartInterpolator geomInterpolator;
	private ScenePartInterpolator styleInterpolator;
	private ScenePartInterpolator textInterpolator;
	private ScenePartInterpolator clipInterpolator;
	private ScenePartInterpolator transformInterpolator;
	/**
	 * Like the style interpolator, this one yields an Object array: slot 0 holds the fill, 1 the
	 * stroke, 2 the image opacity as a Double, and 3 the effects, as the getters below read them.
	 */
	private ScenePartInterpolator overrideInterpolator;
	
	public AnimateRendererInfo(SceneNodeRenderInfo base)
	{
		this.base = base;
	}
	
	/**
	 * Passing null for a type clears that slot, so the result can become true again once every
	 * slot has been cleared.
	 */
	@Override
	public boolean setAnimation(int type, ScenePartInterpolator interpolator) 
	{
		// type: 1 override, 2 geometry, 3 style, 4 text, 5 clip, 6 transform
		switch(type) 
		{
		case 1:
			overrideInterpolator = interpolator;
			break;
			
		case 2:
			geomInterpolator = interpolator;
			break;
		
		case 3:
			styleInterpolator = interpolator;
			break;
		
		case 4:
			textInterpolator = interpolator;
			break;
			
		case 5:
			clipInterpolator = interpolator;
			break;
			
		case 6:
			transformInterpolator = interpolator;
			break;
		
		// Unknown types are ignored
		default:
			break;
		}
		
		// true when no interpolator is set at all
		return geomInterpolator == null &&
				textInterpolator == null &&
					styleInterpolator == null &&
						clipInterpolator == null &&
							transformInterpolator == null &&
								overrideInterpolator == null;
	}

	@Override
	public SceneNode getNode()
	{
		return base.getNode();
	}
	
	@Override
	public Geom getRenderGeom()
	{
		if(geomInterpolator != null) 
		{
			Geom result = (Geom) geomInterpolator.interpolate();
			
			// A null interpolated geometry is returned as null rather than falling back to the
			// base.
			if(result == null) return null;
			
			// Apply the inset for strokes drawn inside the shape, then simplify non-basic geometry
			int geomType = result.type();
			// Only wedge and rounded rect geometry take the inset and simplification below.
			if(geomType == GeomType.wedge || geomType == GeomType.roundedRect)
			{
				Stroke stroke=getRenderStroke();
				// Insets by half the stroke width; e.g. a width 4 stroke shrinks the shape by 2,
				// so the stroke's centre line sits where the edge was and the whole stroke lies
				// inside.
				if(((Shape)getNode().getShape()).isInsideStroke() && stroke!=null)
				{
					// if the stroke is enabled, then contract, and make the actual border the borders line center.
					result=result.inset(stroke.getWidth()/2.0);
					if(result == null) return null;
					// The inset shape may come back as another type, so the type is read again
					// before deciding on simplification.
					geomType=result.type();
				}
				if (geomType==GeomType.wedge || geomType==GeomType.roundedRect)
				{
					result=((NonBasicGeom) result).asSimple();
				}
			}
			
			return result;
		}
		else 
		{
			return base.getRenderGeom();
		}
	}

	@Override
	public TextInfo getRenderText()
	{
		if(textInterpolator != null) 
		{
			return (TextInfo)textInterpolator.interpolate();
		}
		else 
		{
			return base.getRenderText();
		}
	}

	@Override
	public GradientPaintInfo getRenderFill()
	{
		GradientPaintInfo fill = null;
		
		Object[] animatedObject;
		
		if(overrideInterpolator != null) 
		{
			animatedObject = (Object[]) overrideInterpolator.interpolate();
			if(animatedObject[0] != null) 
			{
				fill = ((GradientPaintInfo)animatedObject[0]);
			}
		}
		
		// A solid override fill is final. An override gradient without a solid colour is replaced
		// by a non-null style fill, and is kept only if the style supplies none.
		if(fill == null || fill != null && fill.getSolid() == null) 
		{
			if(styleInterpolator != null) 
			{
				animatedObject = (Object[]) styleInterpolator.interpolate();
				
				if(animatedObject[0] != null) 
				{
					fill = ((GradientPaintInfo)animatedObject[0]);
				} 
			}
		}
		
		// Example: override gives null and style gives a fill with no solid and no colours, so the
		// base fill is used.
		if(fill == null || fill != null &&
			(fill.getSolid() == null && fill.getColors().length == 0)) 
		{
			fill = base.getRenderFill();
		}
		
		return fill;
	}
	
	@Override
	public void setRenderFill(GradientPaintInfo fill) 
	{
		base.setRenderFill(fill);
	}

	@Override
	public Stroke getRenderStroke()
	{
		Stroke result = null;
		Object[] animatedObject;
		
		if(overrideInterpolator != null) 
		{
			animatedObject = (Object[]) overrideInterpolator.interpolate();
			if(animatedObject[1] != null) 
			{
				result = (Stroke)animatedObject[1];
			}
		}
		
		// Style is consulted only when the override array has no stroke in slot 1; effects in slot
		// 3 follow the same order.
		if(result == null && styleInterpolator != null) 
		{
			animatedObject = (Object[]) styleInterpolator.interpolate();
			if(animatedObject[1] != null) 
			{
				result = (Stroke)animatedObject[1];
			}
		}
		
		if(result == null) 
		{
			result = base.getRenderStroke();
		}
		
		return result;
	}

	@Override
	public RenderEffects getRenderEffects()
	{
		RenderEffects result = null;
		
		Object[] animatedObject;
		if(overrideInterpolator != null) 
		{
			animatedObject = (Object[]) overrideInterpolator.interpolate();
			if(animatedObject[3] != null) 
			{
				result = (RenderEffects)animatedObject[3];
			}
		}
		
		if(result == null && styleInterpolator != null) 
		{
			animatedObject = (Object[]) styleInterpolator.interpolate();
			if(animatedObject[3] != null) 
			{
				result = (RenderEffects)animatedObject[3];
			}
		}
		
		if(result == null) 
		{
			result = base.getRenderEffects();
		}
		
		return result;
	}

	@Override
	public ImageFill getRenderImage()
	{
		ImageFill baseImage = base.getRenderImage();
		if (baseImage==null)
		{
			return null;
		}
		
		// With neither interpolator set, the base image is returned unchanged, since only these
		// two carry an opacity.
		if(overrideInterpolator != null || styleInterpolator != null) 
		{
			Rect baseRect = base.getRenderBounds();
			Point diff = new Point(baseImage.getX() - baseRect.getX(), baseImage.getY() - baseRect.getY());	
			Rect offsetRect = getRenderBounds();
			// Keeps the image's offset from the node bounds: an image at (15,25) on base bounds at
			// (10,20) gives an offset of (5,5), so animated bounds at (100,200) place it at
			// (105,205) with its size unchanged.
			Point p = new Point(offsetRect.getX() + diff.getX(), offsetRect.getY() + diff.getY());
			
			Object[] animatedObject = null;
			
			if(overrideInterpolator != null) 
			{
				animatedObject = (Object[]) overrideInterpolator.interpolate();
			}
			
			// Falls back to style when override is absent, its array is too short, or it has no
			// opacity in slot 2.
			if((animatedObject == null || animatedObject.length < 3) || animatedObject[2] == null) 
			{
				if(styleInterpolator != null) 
				{
					animatedObject = (Object[])styleInterpolator.interpolate();
				}
			}
			
			// When neither source gives an opacity, the unshifted base image is returned.
			if(animatedObject[2] != null) 
			{
				Double imageOpacity = (Double)animatedObject[2];
				return ImageFill.createFill(baseImage.getImageResource(), 
						new Rect(p.getX(), p.getY(), baseImage.getWidth(), baseImage.getHeight()), imageOpacity, baseImage.isClipped());
			}
		}
		
		return baseImage;
	}
	
	@Override
	public Rect getRenderBounds()
	{
		// Text animation takes precedence over geometry for bounds, and a null interpolated text
		// gives null bounds.
		if(textInterpolator != null)
		{
			TextInfo info = (TextInfo) textInterpolator.interpolate();
			return info == null ? null : info.getNonTransformedBounds();
		}
		else
		{
			// Runs the geometry interpolator again, including the stroke inset, and uses the base
			// bounds only when it yields no geometry.
			Geom geom = getRenderGeom();

			if (geom == null)
				return base.getRenderBounds();
			else
				return geom.getBounds();
		}
	}

	@Override
	public boolean canAnimate()
	{
		return true;
	}

	@Override
	public SceneNodeRenderInfo getBase() 
	{
		return base;
	}

	@Override
	public Rect getClipBounds()
	{
		// When a clip interpolator is set, its value replaces the base clip even if that value is
		// null.
		if(clipInterpolator == null)
		{
			return base.getClipBounds();
		} 
		else
		{
			return (Rect)clipInterpolator.interpolate();
		}
	}

	@Override
	public TransformInfo getTransform()
	{
		// The order is the transform interpolator, then the text interpolator's value read as a
		// TransformInfo, then the base.
		if(transformInterpolator != null) 
		{
			return (TransformInfo) transformInterpolator.interpolate();
		}
		else if (textInterpolator != null)
		{
			// Take only the affine part of the interpolated text transform
			TransformInfo ti = (TransformInfo)textInterpolator.interpolate();
			
			if(ti == null) 
			{
				return null;
			}
			else 
			{
				// Only the affine part is copied into a new TransformInfoImpl; any other state of
				// the interpolated value is dropped.
				TransformInfoImpl result = new TransformInfoImpl();
				
				result.setAffine(ti.getAffine());
				return result;
			}
		}
		
		return base.getTransform();
	}
}
