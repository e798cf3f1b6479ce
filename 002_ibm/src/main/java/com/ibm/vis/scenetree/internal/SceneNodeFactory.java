/*
 * Builds scene-tree nodes and deep-copies existing ones. createShapeNode picks the node class from
 * the shape's type, and the other create methods each wrap a single constructor. cloneNode picks a
 * construction path from the source node's class id, then copyInfo copies the per-node state,
 * installs a geometry clone of the source shape and recursively clones the children into composite
 * targets. The clone's parent is the source's parent, not a cloned node.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.CoordinatesSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class SceneNodeFactory
{
	public static SceneNodeImpl createShapeNode(Shape shape)
	{
		SceneNodeImpl node;
		// Schema, multitext and textline shapes get a SchemaSceneNode tagged with the matching
		// SceneNodeType; every other shape type gets a plain SceneNodeImpl, whose class id is
		// SHAPE.
		if (shape.getType() == ShapeType.schema)
		{
			node = new SchemaSceneNode(SceneNodeType.SCHEMA);
		} else if (shape.getType() == ShapeType.multitext)
		{
			node = new SchemaSceneNode(SceneNodeType.MULTI_TEXT);
		}
		else if (shape.getType() == ShapeType.textline)
		{
			node = new SchemaSceneNode(SceneNodeType.MULTI_TEXT_LINE);
		} 
		else
		{
			node = new SceneNodeImpl();
		}
		// The shape is attached after construction, and setShape also drops any cached render info
		// on the new node.
		node.setShape(shape);
		return node;
	}
	
	public static GroupSceneNode createGroupNode(SceneNodeType type)
	{
		return new GroupSceneNode(type);
	}
	
	public static SceneNodeImpl createElementGroupNode(String id, Shape shape)
	{
		return new ElementGroupSceneNode(id, shape);
	}
	
	public static SceneNodeImpl createCoordinatesNode(Shape shape, CoordinatesSpec geom)
	{
		return new CoordinatesSceneNode(shape, geom);
	}
	
	/**
	 * Group nodes are rebuilt empty with the same type, element groups use their own copy(),
	 * coordinates nodes reuse the source shape and coordinates spec, and every other class goes
	 * through createShapeNode with the source shape; copyInfo then fills in the rest of the state.
	 */
	public static SceneNodeImpl cloneNode(SceneNodeImpl origNode)
	{
		SceneNodeImpl newNode = null;
		SceneNodeClassId classId = origNode.getClassId();
		if (classId == SceneNodeClassId.GROUP)
		{
			newNode = createGroupNode(origNode.getType());
		} else if (classId == SceneNodeClassId.ELEMENT_GROUP)
		{
			newNode = ((ElementGroupSceneNode)origNode).copy();
		} else if (classId == SceneNodeClassId.COORDINATES)
		{
			newNode = createCoordinatesNode((Shape)origNode.getShape(), ((CoordinatesSceneNode)origNode).getCoordinates());
		} else
		{
			newNode = createShapeNode((Shape)origNode.getShape());
		}
		copyInfo(newNode, origNode);
		return newNode;
	}

	/**
	 * Steps up to the shape swap run while the target may still hold the source's own shape, so
	 * the setters that delegate to a shape (transform, field) write into that shared shape; id and
	 * value are set after the clone is installed, so they land on the clone.
	 */
	private static void copyInfo(SceneNodeImpl target, SceneNodeImpl source)
	{
		target.setType(source.getType());
		target.setOutOfBounds(source.isOutOfBounds());
		target.setTransform((TransformInfoImpl)source.getTransform());
		target.setParent(source.getParent());
		
		target.setField(source.getField());
		target.setClipBounds(source.getClipBounds());
		target.setA11y(source.getA11y());
		// Whatever shape the construction path attached is replaced with a fresh geometry clone
		// that carries the source shape's info, so the new node does not keep the source's Shape
		// object.
		if (source.getShape() != null)
		{
			Shape shape = ((Shape)source.getShape()).makeGeometryClone();
			shape.copyInfoFrom(((Shape)source.getShape()));
			target.setShape(shape);
		}
		target.setId(source.getId());
		target.setValue(source.getValue());
		// Children are cloned depth-first through cloneNode. A non-composite target skips this
		// step, and for a plain SceneNodeImpl source the child list is always empty anyway.
		if (target instanceof CompositeSceneNode)
		{
			for (SceneNode child : source.getChildren())
			{
				((CompositeSceneNode)target).addChild(cloneNode((SceneNodeImpl)child));
			}
		}
	}

}
