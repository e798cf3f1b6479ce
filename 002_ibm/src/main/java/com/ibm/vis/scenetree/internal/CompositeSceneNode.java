/*
 * Holds an ordered list of child scene nodes and points each child's parent link back at this node
 * when children are set or added. Every child is cast to SceneNodeImpl to set that link, so
 * children must be of that type. The physical bounds are the union of the children's bounds,
 * mapped through this node's own affine transform.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>SceneNode</code> representing a node composed of other <code>SceneNodes</code>.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CompositeSceneNode extends SceneNodeImpl
{
	private List<SceneNode> children = new ArrayList<SceneNode>();
	
	@Override
	public List<SceneNode> getChildren()
	{
		return children;
	}
	
	/**
	 * The given list is kept as is, not copied, so later changes to it change this node's
	 * children. Null is accepted, and in that case no parents are set.
	 */
	public void setChildren(List<SceneNode> children) 
	{
		this.children = children;
		
		if(children != null) {
			for (SceneNode child: children)
			{
				((SceneNodeImpl)child).setParent(this);
			}
		}
	}
	
	// convenience methods next
	public int getChildrenCount() 
	{
		return getChildren().size();
	}
	
	public SceneNode getChild(int index) 
	{
		return getChildren().get(index);
	}
	
	public void addChildAt(int index, SceneNode node) 
	{
		getChildren().add(index, node);
		
		((SceneNodeImpl)node).setParent(this);
	}
	
	public void addChild(SceneNode node) 
	{
		getChildren().add(node);
		
		((SceneNodeImpl)node).setParent(this);
	}
	
	public void removeChild(SceneNode node) 
	{
		// The parent link is cleared only when the node was actually in the list.
		if(getChildren().remove(node)) 
		{
			((SceneNodeImpl)node).setParent(null);
		}
	}
	
	public void removeChildAt(int index) 
	{
		getChildren().remove(index);
	}
	
	@Override
	public SceneNodeClassId getClassId()
	{
		return SceneNodeClassId.COMPOSITE_NODE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Rect getPhysicalBounds()
	{
		Rect bounds = null;
		// The first non-null child bounds are copied so that extending the union never alters a
		// child's own rect, and null child bounds are skipped. E.g. children spanning x 0–10 and x
		// 5–15 give a union spanning 0–15 before the transform.
		for (SceneNode child:children)
		{
			Rect childBounds=child.getPhysicalBounds();
			if (bounds==null && childBounds!=null)
			{
				bounds=childBounds.copy();
			}
			if (childBounds!=null)
			{
				bounds.extendToRect(childBounds);
			}
		}
		return Shape.transformBounds(bounds, getTransform().getAffine());
	}
}
