/*
 * Answers queries over a list of scene nodes and offers static geometry helpers for nodes and
 * trees. The instance queries read the list passed to the constructor. One collects the child
 * lists of ELEMENT nodes at any depth, and the other keeps top-level nodes whose ids contain the
 * coordinate marker. The static helpers pad a node's bounds by its stroke, read a node's
 * translation from its affine, and scale a tree's root transform in place.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp\r\n" + 
		"\r\n" + 
		"Example Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2011,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n")
public class SceneTreeUtil {
	
	/**
	 * The reference is kept as given and read on every call, so changes made to the list later
	 * show up in the results.
	 */
	private final List<SceneNode> scene;
	
	public SceneTreeUtil(List<SceneNode> scene) {
		this.scene= scene;
	}
	
	public List<List<SceneNode>> getElementGroups() {
		List<List<SceneNode>> result= new ArrayList<List<SceneNode>>();
		addGroups(scene, SceneNodeType.ELEMENT, result);
		return result;
	}

	/**
	 * Depth-first over every node. A matching node adds its own child list object, and the search
	 * still goes below it, so nested ELEMENT nodes each add a list.
	 */
	private void addGroups(List<SceneNode> scene, SceneNodeType compare, List<List<SceneNode>> result) {
		for (SceneNode node : scene) {
			List<SceneNode> children= node.getChildren();
			SceneNodeType type= node.getType();
			if (compare == type) {
				result.add(children);
			}
			addGroups(children, compare, result);
		}
	}

	/**
	 * Only the top level is scanned; nested nodes are not searched.
	 */
	public SceneNode[] getGrammarInnerShapes() {
		List<SceneNode> innerShapes= new ArrayList<SceneNode>();
		
		int size= scene.size();
		
		for (int i=0; i<size; i++) {
			SceneNode child= scene.get(i);
			if (SceneIdUtil.isCoordsId(child.getId()))
				innerShapes.add(child);					
		}
		
		return innerShapes.toArray(new SceneNode[innerShapes.size()]);
	}
	
	/**
	 * The stroke is centred on the outline, so half its width is added on each side. Bounds
	 * (10,20,100,50) with stroke 4 become (8,18,104,54).
	 */
	public static Rect getBounds(SceneNode node) {
		if (node==null || node.getShape()==null) {
			return null;
		}
		ShapeInfo shape= node.getShape();
		
		Rect nodeRect= shape.getNodeBounds();

		double lineWidth= ((Shape)shape).getStrokeWidth();

		return new Rect(nodeRect.getX()-lineWidth/2, 
						nodeRect.getY()-lineWidth/2, 
						nodeRect.getWidth()+lineWidth, 
						nodeRect.getHeight()+lineWidth);
	}
	
	/**
	 * The image of the origin under the affine is its translation. A missing transform or affine
	 * gives (0,0).
	 */
	public static Point getTransformOffset(SceneNode node) {
		TransformInfoImpl nodeTransform = (TransformInfoImpl) node.getTransform();
		
		if (nodeTransform == null)
			return new Point(0, 0);
		
		Affine affine = nodeTransform.getAffine();
		
		if (affine == null)
			return new Point(0, 0);
		
		Point scaledOffset = affine.transform(0, 0);
		
		return scaledOffset;
	}
	
	/**
	 * A missing root transform is created first. The new scale goes onto the existing affine, or
	 * the identity when there is none, so earlier transforms are kept.
	 */
	public static void scaleBy(SceneTree tree, double scaleFactor) {
		if (tree == null)
			return;
		
		SceneNodeImpl root = tree.getRoot();
		TransformInfoImpl rootTransform = (TransformInfoImpl) root.getTransform();
		if (rootTransform == null) {
			rootTransform = new TransformInfoImpl();
			root.setTransform(rootTransform);
		}
		
		Affine affine = rootTransform.getAffine();
		if (affine == null)
			affine = Affine.identity();
		rootTransform.setAffine(affine.scale(scaleFactor));			
	}
	
}
