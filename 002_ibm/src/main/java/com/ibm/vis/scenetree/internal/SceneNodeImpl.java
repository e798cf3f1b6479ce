/*
 * Base scene-tree node. Id, field, value, meta, transform, visibility and accessibility info are
 * read from the attached Shape when there is one, and otherwise from the node's own fields.
 * Drawing state is read through a lazily built SceneNodeRenderInfo that is discarded whenever the
 * shape, clip or transform changes; animation wraps it in an AnimateRendererInfo and unwraps it
 * again. finalizeTree sets parent links and initial z-order once the tree is built, and the dirty
 * flags and child count record invalidation.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.StyleInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class SceneNodeImpl implements SceneNode
{
	/**
	 * The id, field, value and meta fields are used only while shape is null; once a shape is
	 * attached, the matching getters and setters go to the shape instead.
	 */
	private String id = null;
	private TransformInfoImpl transform = new TransformInfoImpl();
	private Rect clipBounds = null;
	private boolean outOfBounds = false;
	private Object customData = null;
	private Map<String, String> meta = null;
	private String field = null;
	private Object value = null;
	/**
	 * setA11y always writes this field, but getA11y reads it only when shape is null.
	 */
	private AccessibleInfo a11y = null;
	
	protected Shape shape; // derived node should use getter to get concrete version
	private SceneNodeType type = null;
	
	private SceneNodeImpl parent;
	/**
	 * Cached render info; null means getRenderInfo builds a new SimpleRendererInfo on the next
	 * call.
	 */
	private SceneNodeRenderInfo renderInfo;
	
	//Invalidation flags
	private boolean temporarilyDirty = false;
	private boolean persistentlyDirty = false;
	/**
	 * Set from outside through setDirtyChildCount; any value above zero makes the node indirectly
	 * dirty.
	 */
	private int dirtyChildCount = 0;
	
	private int zOrder = 0;
	/**
	 * z-order assigned by finalizeTree or setInitialZOrder; resetZOrder copies it back into zOrder
	 * after a temporary change.
	 */
	private int initialZOrder = 0;

	SceneNodeImpl() {
	}

	@Override
	public SceneNodeType getType()
	{
		return type;
	}
	public final void setType(SceneNodeType type)
	{
		this.type = type;
	}
	
	@Override
	public final ShapeInfo getShape()
	{
		return shape;
	}
	
	public final void setShape(Shape shape)
	{
		this.shape = shape;
		// Clearing the cache also throws away any animation wrapper built by putAnimateInfo.
		renderInfo = null;
	}
	
	/**
	 * With a shape attached, the node's own id field is ignored entirely.
	 */
	@Override
	public final String getId()
	{
		if (shape != null)
			return shape.getID();
		
		return id;
	}
	public final void setId(String id)
	{
		if (shape != null)
			shape.setID(id);
		else
			this.id = id;
	}

	@Override
	public void translate(double newX, double newY) 
	{
		if (shape != null)
			shape.getTransformInfo().translate(newX, newY);
		else
			transform.translate(newX, newY);
	}
	
	@Override
	public void intTranslate(double newX, double newY) 
	{
		if (shape != null)
			shape.getTransformInfo().intTranslate(newX, newY);
		else
			transform.intTranslate(newX, newY);
	}
	
	public final void setClipBounds(Rect clipBounds)	
	{
		this.clipBounds = clipBounds;
		renderInfo = null;
	}
	
	/**
	 * Each of x, y, width and height is passed through MathUtil.r3 before the new Rect is stored.
	 */
	@Deprecated
	public final void setClipBoundsShapeRect(Rect shapeClipBounds)	
	{
		double w = shapeClipBounds.getWidth();
		double h = shapeClipBounds.getHeight();
		double dx = shapeClipBounds.getX();
		double dy = shapeClipBounds.getY();
		this.clipBounds = new Rect( MathUtil.r3(dx).doubleValue(), MathUtil.r3(dy).doubleValue(),
				MathUtil.r3(w).doubleValue(), MathUtil.r3(h).doubleValue() );
		renderInfo = null;
	}
	
	/**
	 * A clip from the render info wins over the stored clipBounds; getRenderInfo builds the info
	 * first if it is missing.
	 */
	@Override
	public final Rect getClipBounds()	
	{
		if (getRenderInfo().getClipBounds() != null) {
			return this.getRenderInfo().getClipBounds();
		}
		return clipBounds;
	}
	
	/**
	 * Lookup order: render-info transform (for example an animated one), then the shape's
	 * transform, then the node's own transform.
	 */
	@Override
	public final TransformInfo getTransform()
	{
		TransformInfo info = getRenderInfo().getTransform();
		if (info != null)
			return info;
		if (shape != null)
			return shape.getTransformInfo();
		return transform;
	}
	
	@Override
	public final boolean isVisible()
	{
		if (shape != null)
			return shape.isVisible();
		return true;
	}
	
	public final void setOutOfBounds(boolean isOut)
	{
		outOfBounds = isOut;
	}
	public final boolean isOutOfBounds()
	{
		return outOfBounds;
	}
	
	public void setMeta(String key, String value)
	{
		if (shape != null)
		{
			shape.setMeta(key, value);
		}
		else
		{
			// A null value removes the key, so the node's own map never holds null values.
			if (value == null)
				ensureMeta().remove(key);
			else
				ensureMeta().put(key, value);
		}
	}
	
	@Override
	public String getMeta(String key)
	{
		if (shape != null)
			return shape.getMeta(key);
		// Reading creates an empty map on first use, whereas getMetaMap returns null until a meta
		// value is written.
		return ensureMeta().get(key);
	}
	
	public Map<String, String> getMetaMap()
	{
		if (shape != null)
			return shape.getMetaMap();
		return meta;
	}
		
	private final Map<String, String> ensureMeta()
	{
		if (meta == null)
			meta = new HashMap<String, String>();
		return meta;
	}
	
	@Override
	public String getField()
	{
		if (shape != null)
			return shape.getField();
		return field;
	}
	
	public final void setField(String field)
	{
		if (shape != null)
			shape.setField(field);
		else 
			this.field = field;
	}
	
	@Override
	public Object getValue()
	{
		if (shape != null)
			return shape.getValue();
		return value;
	}
	
	public final void setValue(Object value)
	{
		if (shape != null)
			shape.setValue(value);
		else
			this.value = value;
	}
	
	@Override
	public final Object getUserData()
	{
		return this.customData;
	}
	
	public final void setUserData(Object customData)	
	{
		this.customData = customData;
	}
	
	public final AccessibleInfo getA11y()
	{
		if (shape != null)
			return shape.getA11yInfo();
		return a11y;
	}
	
	public final void setA11y(AccessibleInfo a11y)	
	{
		this.a11y = a11y;
	}	
	
	//default, no children
	private static final List<SceneNode> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<SceneNode>());
	/**
	 * A shared unmodifiable empty list, so a leaf cannot gain children through it, and the child
	 * loops in finalizeTree and the z-order methods do nothing here.
	 */
	@Override
	public List<SceneNode> getChildren()
	{
		return EMPTY_LIST;
	}
	
	@Override
	public SceneNodeClassId getClassId()
	{
		return SceneNodeClassId.SHAPE;
	}
	
	public void setRows(int[] rows)
	{
		if (shape != null)
			shape.setRows(rows);
	}
	
	/**
	 * With a shape, only the affine is handed over, and a null xform passes null to the shape;
	 * without a shape, a null xform is stored as is, and getNetTransform and getScale then skip
	 * it.
	 */
	public void setTransform(TransformInfoImpl xform)
	{
		if (shape == null)
		{
			this.transform = xform;
		} else
		{
			Affine skiaTransform = xform == null ? null : xform.getAffine();
			shape.setTransform(skiaTransform);
		}
		renderInfo = null;
	}
	
	@Override
	@Deprecated
	public void clipTo(Rect boundsToClipTo)
	{
		setClipBoundsShapeRect(boundsToClipTo);
		renderInfo = null;
	}
	
	public void clearMetaMap()
	{
		Map<String, String> map = getMetaMap();
		if (map != null)
			map.clear();	
	}
	
	/**
	 * Do final set up including parent and z-order
	 */
	public void finalizeTree(boolean owned, int zOrder)
	{
		// When owned, every child gets the caller's z; otherwise each child gets its index. Shaped
		// children recurse as owned with their own z, so their whole subtree shares it, while
		// shapeless children renumber their children by index. Example: root.finalizeTree(false,
		// 0) with children [shapeless group, rect] gives the group z 0 and the rect z 1, and all
		// of the rect's descendants get 1.
		List<SceneNode> kids = getChildren();
		int len = kids.size();
		for (int index = 0; index < len; index++)
		{
			SceneNodeImpl kid = (SceneNodeImpl)kids.get(index);
			kid.setParent(this);
			int z = owned ? zOrder : index;
			kid.setInitialZOrder(z);
			if (kid.shape == null)
			{
				kid.finalizeTree(false, 0);
			} else
			{
				kid.finalizeTree(true, z);
			}
		}
	}
	
	protected void setParent(SceneNodeImpl parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Recurses up to the root first, then multiplies the parent's net affine (on the left) by this
	 * node's affine. It returns null when no node on the path has an affine, and returns the
	 * parent's result unchanged when this node has none.
	 */
	public Affine getNetTransform()
	{
		Affine retval = null;
		if (parent != null)
		{
			retval = parent.getNetTransform();
		}
		TransformInfo info = getTransform();
		if (info != null)
		{
			Affine xform = info.getAffine();
			if (xform != null)
			{
				if (retval == null)
				{
					return info.getAffine();
				}
				return retval.multiply(info.getAffine());
			}
		}
		return retval;
	}
	
	public SceneNodeImpl getParent()
	{
		return parent;
	}
	
	public SceneNodeRenderInfo getRenderInfo()
	{
		if (renderInfo == null)
			renderInfo = new SimpleRendererInfo(this);
		return renderInfo;
	}
	
	public void invalidateRenderInfo()
	{
		renderInfo = null;
	}
	
	public void putAnimateInfo(int mask, ScenePartInterpolator part)
	{
		if (part == null)
			removeAnimateInfo(mask);
		else
		{
			// getRenderInfo guarantees renderInfo is non-null here, and the wrap happens only
			// once, while the current info cannot animate.
			if (!getRenderInfo().canAnimate())
				renderInfo = new AnimateRendererInfo(renderInfo);
			renderInfo.setAnimation(mask, part);
		}
	}

	/**
	 * When setAnimation(mask, null) returns true, the animation wrapper is replaced by the base
	 * info it wraps.
	 */
	public void removeAnimateInfo(int mask)
	{
		if (getRenderInfo().canAnimate())
		{
			if (renderInfo.setAnimation(mask, null))
			{
				renderInfo = renderInfo.getBase();
			}
		}
	}
	

	public final void setTemporarilyDirty(boolean val)
	{
		temporarilyDirty = val;
	}
	public final boolean isTemporarilyDirty()
	{
		return temporarilyDirty;
	}
	
	public final void setPersistentlyDirty(boolean val)
	{
		persistentlyDirty = val;
	}
	public final boolean isPersistentlyDirty()
	{
		return persistentlyDirty;
	}
	
	public final void setDirtyChildCount(int cnt)
	{
		dirtyChildCount = cnt;
	}
	public final int getDirtyChildCount()
	{
		return dirtyChildCount;
	}
	
	public final boolean isDirtyDirectly()
	{
		return temporarilyDirty || persistentlyDirty;
	}
	
	public final boolean isDirtyIndirectly()
	{
		return dirtyChildCount > 0;
	}
	
	/**
	 * True if either flag is set or any child has been counted dirty.
	 */
	public final boolean isDirty()
	{
		return temporarilyDirty || persistentlyDirty || dirtyChildCount > 0;
	}
	
	public final int getRenderType()
	{
		int type = NodeRendererType.GROUP;
		SceneNodeRenderInfo infoObj = getRenderInfo();
		// Text wins over any geometry; a node with neither yields GROUP.
		if (renderInfo.getRenderText() != null)
			type = NodeRendererType.TEXT;
		else
		{
			Geom geom = infoObj.getRenderGeom();
			if (geom != null)
			{
				switch (geom.type())
				{
				case GeomType.line:
					type = NodeRendererType.LINE;
					break;
				case GeomType.circle:
					type = NodeRendererType.CIRCLE;
					break;
				case GeomType.rect:
					type = NodeRendererType.RECT;
					break;
				case GeomType.poly:
					type = NodeRendererType.POLY;
					break;
				case GeomType.curve:
					type = NodeRendererType.CURVE;
					break;
				case GeomType.composite:
					type = NodeRendererType.COMPOSITE;
					break;
				// Any other geometry type is rejected with an EngineException rather than drawn as
				// a group.
				default:
					throw new EngineException("Unregonized geom for rendering.", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
				}
			} 
		}
		return type;
	}
	
	/**
	 * Returns the topmost ancestor, or null, not this node, when the node has no parent.
	 */
	public SceneNodeImpl getRoot()
	{
		SceneNodeImpl parent = this.parent;
		if (parent != null)
			while (parent.parent != null)
				parent = parent.parent;
		return parent;
	}
	
	public Point getScale()
	{
		double scaleX = 1;
		double scaleY = 1;
		// Uses the shape's transform when a shape is present, else the node's own, and ignores
		// rotation or skew terms; for m00 = -2, m11 = 0.5 the result is (2, 0.5).
		TransformInfo info = shape != null ? shape.getTransformInfo() : transform;
		if (info != null)
		{
			Affine xform = info.getAffine();
			if (xform != null)
			{
				scaleX = Math.abs(xform.m00);
				scaleY = Math.abs(xform.m11);
			}
		}
		return new Point(scaleX, scaleY);
	}
	
	/**
	 * Returns null when there is no shape. Text uses its non-transformed bounds, and the affine
	 * comes from getTransform, so a render-info transform such as an animation is applied.
	 */
	@Override
	public Rect getPhysicalBounds()
	{
		// return bounds of shape adjusted for transform
		if (getRenderInfo() != null && shape != null)
		{
			if (shape instanceof Text)
			{
				Rect bounds = ((Text)shape).getNonTransformedBounds();
				return Shape.transformBounds(bounds, getTransform().getAffine());
			}
			return Shape.transformBounds(shape.getBounds(), getTransform().getAffine());
		}
		return null;
	}
	
	/**
	 * Effect nodes are marked by an id that starts with an underscore: "_glow" is an effect, while
	 * a null id is not.
	 */
	public boolean isEffect()
	{
		String id = getId();
		if (id != null && id.startsWith("_"))
			return true;
		return false;
	}
	@Override
	public StyleInfo getRenderStyleInfo()
	{
		return getRenderInfo();
	}
	
	@Override
	public final int getZOrder()
	{
		return zOrder;
	}
	/**
	 * The new z is pushed to the children only when this node has a shape, which matches
	 * finalizeTree giving a shaped node's subtree a single z.
	 */
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
		if (shape != null)
		{
			Iterator<SceneNode> iter = getChildren().iterator();
			while (iter.hasNext())
			{
				((SceneNodeImpl)iter.next()).setZOrder(zOrder);
			}
		}
	}
	
	/**
	 * Restores the finalized z, again recursing only below shaped nodes.
	 */
	public void resetZOrder()
	{
		this.zOrder = initialZOrder;
		if (shape != null)
		{
			Iterator<SceneNode> iter = getChildren().iterator();
			while (iter.hasNext())
			{
				((SceneNodeImpl)iter.next()).resetZOrder();
			}
		}
	}
	
	public final int getInitialZOrder()
	{
		return initialZOrder;
	}
	/**
	 * Sets both the initial and the current z, so a later resetZOrder returns to this value.
	 */
	public void setInitialZOrder(int zOrder)
	{
		initialZOrder = zOrder;
		this.zOrder = zOrder;
		if (shape != null)
		{
			Iterator<SceneNode> iter = getChildren().iterator();
			while (iter.hasNext())
			{
				((SceneNodeImpl)iter.next()).setInitialZOrder(zOrder);
			}
		}
	}
}
