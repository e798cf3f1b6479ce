/*
 * Tracks which scene nodes need repainting and turns that into one pixel rectangle for the next
 * render. Nodes marked through addNode or modifyNode stay temporarily dirty until renderComplete,
 * while persistently dirty nodes stay dirty until clearPersistentlyDirty or removeNode. Each
 * change to a node's flags also updates the dirty-child counts of its ancestors. Each change also
 * folds the padded bounds of the node and its descendants into knownDirtyArea. getSceneDirtyArea
 * merges that area with the current bounds of persistent nodes, so it should run before
 * renderComplete, which clears the global flag it checks.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.HashSet;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class DirtyNodeManager {

	/**
	 * When true, getSceneDirtyArea reports the whole scene regardless of any tracked area.
	 */
	private boolean globalDirty = false;
	private Set<SceneNodeImpl> persistentlyDirtyNodes = new HashSet<SceneNodeImpl>();
	private Set<SceneNodeImpl> temporarilyDirtyNodes = new HashSet<SceneNodeImpl>();
	/**
	 * Bounds as {minX, minY, maxX, maxY} in transformed coordinates, or null when nothing is
	 * pending.
	 */
	private double[] knownDirtyArea = null;


	public void makeGloballyDirty() {
		globalDirty = true;
	}

	/**
	 * With keepNodes true the tracked sets and area survive, but the next frame is still repainted
	 * in full because globalDirty is always set.
	 */
	public void reset(boolean keepNodes) {
		if (!keepNodes) {
			persistentlyDirtyNodes.clear();
			temporarilyDirtyNodes.clear();
			knownDirtyArea = null;
		}
		globalDirty = true;
	}

	public void modifyNode(SceneNodeImpl nodeImpl) {
		makeTemporarilyDirty(nodeImpl);
	}

	public void addNode(SceneNodeImpl nodeImpl) {
		makeTemporarilyDirty(nodeImpl);
	}

	public void removeNode(SceneNodeImpl nodeImpl) {
		// The area is added before the node leaves the tree so that the region it covered is
		// repainted.
		knownDirtyArea = addNodeDirtyArea(knownDirtyArea, nodeImpl);
		// Ancestor counts are only adjusted for a node whose own flags are set, matching what the
		// mark methods incremented.
		if (nodeImpl.isDirtyDirectly()) {
			decrementParentDirtyCount(nodeImpl);
			persistentlyDirtyNodes.remove(nodeImpl);
			temporarilyDirtyNodes.remove(nodeImpl);
			nodeImpl.setPersistentlyDirty(false);
			nodeImpl.setTemporarilyDirty(false);
		}
	}


	/*
	 * Mark the node as dirty until its persistent
	 * dirty flag is cleared again.
	 */
	public void makePersistentlyDirty(SceneNodeImpl nodeImpl) {
		if (nodeImpl.isPersistentlyDirty()) {
			return;
		}

		knownDirtyArea = addNodeDirtyArea(knownDirtyArea, nodeImpl);

		// Read before setting the flag: ancestors are incremented only when the node turns from
		// clean to dirty.
		boolean dirtyDirectly = nodeImpl.isDirty();
		nodeImpl.setPersistentlyDirty(true);
		persistentlyDirtyNodes.add(nodeImpl);
		if (!dirtyDirectly)
			incrementParentDirtyCount(nodeImpl);
	}


	/*
	 * Remove the persistent dirty flag of the node
	 */
	public void clearPersistentlyDirty(SceneNodeImpl nodeImpl) {
		// The area is added even when the node was not persistent, so clearing still repaints its
		// region.
		knownDirtyArea = addNodeDirtyArea(knownDirtyArea, nodeImpl);
		if (!nodeImpl.isPersistentlyDirty()) {
			return;
		}

		nodeImpl.setPersistentlyDirty(false);
		persistentlyDirtyNodes.remove(nodeImpl);
		// Ancestors are only decremented if the node does not stay dirty from its temporary flag
		// or dirty children.
		if (!nodeImpl.isDirty())
			decrementParentDirtyCount(nodeImpl);
	}


	/*
	 * Triggered when rendering has completed
	 */
	public void renderComplete() {
		globalDirty = false;
		// The temporary flag is cleared first so that isDirty reflects only the persistent flag
		// and dirty children when deciding whether to decrement ancestors.
		for (SceneNodeImpl node : temporarilyDirtyNodes) {
			node.setTemporarilyDirty(false);
			if (!node.isDirty())
				decrementParentDirtyCount(node);
		}
		temporarilyDirtyNodes.clear();
	}

	private void makeTemporarilyDirty(SceneNodeImpl nodeImpl) {
		// The area is added before the early return, so a node that is modified again in the same
		// frame still extends the area, for example after it has moved.
		knownDirtyArea = addNodeDirtyArea(knownDirtyArea, nodeImpl);

		if (nodeImpl.isTemporarilyDirty()) {
			return;
		}

		boolean dirtyDirectly = nodeImpl.isDirty();
		nodeImpl.setTemporarilyDirty(true);
		temporarilyDirtyNodes.add(nodeImpl);
		if (!dirtyDirectly)
			incrementParentDirtyCount(nodeImpl);
	}

	/*
	 * Increment dirty counts in parents, stopping when
	 * the first parent that is already dirty is found.
	 */
	private void incrementParentDirtyCount(SceneNodeImpl nodeImpl) {
		boolean keepGoing = true;
		SceneNodeImpl parent = nodeImpl.getParent();
		// The already-dirty test is read before the increment, so the first ancestor that was
		// already dirty still gets its count raised but ends the walk. For example, with a clean
		// parent and a dirty grandparent, both are incremented and the walk stops at the
		// grandparent.
		while (parent != null && keepGoing) {
			keepGoing = !parent.isDirty();
			parent.setDirtyChildCount(parent.getDirtyChildCount() + 1);
			parent = parent.getParent();
		}
	}

	/*
	 * Decrement dirty counts in parents, stopping when
	 * the first parent that will stay dirty is found.
	 */
	private void decrementParentDirtyCount(SceneNodeImpl nodeImpl) {
		boolean keepGoing = true;
		SceneNodeImpl parent = nodeImpl.getParent();
		while (parent != null && keepGoing) {
			// count is decremented before call to isDirty()
			// so that we will take the current child into account
			parent.setDirtyChildCount(parent.getDirtyChildCount() - 1);
			keepGoing = !parent.isDirty();
			parent = parent.getParent();
		}
	}

	/**
	 * Only this method is synchronized on the manager.
	 */
	public DirtyArea getSceneDirtyArea() {
		synchronized (this) {
			// Compute the dirty area of currently persistent dirty nodes
			double[] nodesArea = null;
			for (SceneNodeImpl node : persistentlyDirtyNodes) {
				// Nodes left in the set with the flag cleared are skipped.
				if (node.isPersistentlyDirty()) {
					nodesArea = addNodeDirtyArea(nodesArea, node);
				}
			}

			// Compute the union of this area with the known dirty area
			double[] area;
			if (knownDirtyArea != null && nodesArea != null) {
				area = new double[]{
					Math.min(knownDirtyArea[0], nodesArea[0]),
					Math.min(knownDirtyArea[1], nodesArea[1]),
					Math.max(knownDirtyArea[2], nodesArea[2]),
					Math.max(knownDirtyArea[3], nodesArea[3])};
			} else if (knownDirtyArea != null) {
				area = knownDirtyArea;
			} else if (nodesArea != null) {
				area = nodesArea;
			} else {
				area = null;
			}

			// Save the nodes area for next time.
			knownDirtyArea = nodesArea;

			// Convert the result into a DirtyArea.
			if (globalDirty) {
				return DirtyArea.makeAll();
			}
			else if (area == null) {
				return DirtyArea.makeNone();
			}

			// Bounds are rounded outward to whole pixels. For example, {1.2, 3.7, 10.1, 20.0}
			// becomes Rect(1, 3, 10, 17).
			double minX = Math.floor(area[0]);
			double minY = Math.floor(area[1]);
			double maxX = Math.ceil(area[2]);
			double maxY = Math.ceil(area[3]);

    		return DirtyArea.makeSome(new Rect(minX, minY, maxX - minX, maxY - minY));

		}
    }

	/*
	 * Extend the area (minX, minY, maxX, maxY) with the dirty
	 * areas of the node and all its descendants
	 */
	private static double[] addNodeDirtyArea(double[] area, SceneNodeImpl nodeImpl) {
		// A non-null area array is updated in place, and a new array is only created when the
		// input is null.
		double[] result = area;

		// A node without render bounds adds nothing itself, but its children are still visited.
		Rect nodeDirtyArea = getNodeDirtyArea(nodeImpl.getRenderInfo());
		if (nodeDirtyArea != null) {
			Affine netTransform = nodeImpl.getNetTransform();
			// Bounds are mapped through the node's net transform, and each child uses its own net
			// transform in the recursion.
			if (netTransform != null && !netTransform.isIdentity()) {
				nodeDirtyArea = netTransform.transformBoundingBox(nodeDirtyArea);
			}
			if (result == null)
				result = new double[]{nodeDirtyArea.getX(), nodeDirtyArea.getY(), nodeDirtyArea.getX2(), nodeDirtyArea.getY2()};
			else {
				result[0] = Math.min(result[0], nodeDirtyArea.getX());
				result[1] = Math.min(result[1], nodeDirtyArea.getY());
				result[2] = Math.max(result[2], nodeDirtyArea.getX2());
				result[3] = Math.max(result[3], nodeDirtyArea.getY2());
			}
	    }

		for (SceneNode child : nodeImpl.getChildren()) {
			result = addNodeDirtyArea(result, (SceneNodeImpl)child);
		}

		return result;
	}

	public static Rect getNodeDirtyArea(SceneNodeRenderInfo info) {
		Rect nodeDirtyArea = info.getRenderBounds();
	    if (nodeDirtyArea == null)
	    	return null;

	    Stroke renderStroke = info.getRenderStroke();
		double strokeSize = (renderStroke == null ? 0.0 : renderStroke.getWidth());
		// The padding is split evenly between both sides. For example, a stroke width of 2 gives
		// 5, so x moves left by 2.5 and w grows by 5.
		double strokeAdjustment = 1.5 * strokeSize + 2;
	    double x = nodeDirtyArea.getX() - strokeAdjustment/2;
	    double y = nodeDirtyArea.getY() - strokeAdjustment/2;
	    double w = nodeDirtyArea.getWidth() + strokeAdjustment;
	    double h = nodeDirtyArea.getHeight() + strokeAdjustment;

	    // Grow area to compensate for render effects
	    RenderEffects renderEffects = info.getRenderEffects();
	    if (renderEffects != null) {

			// Grow the dirty area to compensate a glow effect
			double x1 = x;
			double y1 = y;
			double w1 = w;
			double h1 = h;
			RenderEffect glow = renderEffects.getGlow();
			if (glow != null) {
				// For example, a standard deviation of 2 gives 7 extra units on every side.
				double dim = 1.0 + 3.0*Math.abs(glow.getStdDev());
				x1 = x1 - dim;
				y1 = y1 - dim;
				w1 = w1 + 2*dim;
				h1 = h1 + 2*dim;
			}

			// Grow the dirty area to compensate a shadow effect
			double x2 = x;
			double y2 = y;
			double w2 = w;
			double h2 = h;
			RenderEffect shadow = renderEffects.getShadow();
			if (shadow != null) {
				// The shadow rectangle is first shifted by the shadow offset and then blurred like
				// the glow.
				x2 = x2 + shadow.getDX();
				y2 = y2 + shadow.getDY();
				double dim = 1.0 + 3.0*Math.abs(shadow.getStdDev());
				x2 = x2 - dim;
				y2 = y2 - dim;
				w2 = w2 + 2*dim;
				h2 = h2 + 2*dim;
			}

			double w3 = Math.max(x + w, Math.max(x1 + w1, x2 + w2));
			double h3 = Math.max(y + h, Math.max(y1 + h1, y2 + h2));

			x = Math.min(x, Math.min(x1, x2));
			y = Math.min(y, Math.min(y1, y2));

			w = w3 - x;
			h = h3 - y;

	    }

	    // Compensate for Text node
		Shape shape = (Shape) info.getNode().getShape();
		// The width grows by a quarter of the text width on the right only. The height grows by
		// the line height times the number of lines, all of it added above the top, since y moves
		// up by the same amount.
		if (shape != null && shape instanceof Text) {
			Text text = (Text)shape;
			int numLines = text.getNumLines();
			Font font = text.getFont();
	    	double widthResizeFactor = 0.25;
	    	double textColumnsExtraDimension = (font.getAscent() + font.getDescent()) * numLines;

	    	w += text.getWidth() * widthResizeFactor;
	    	h += textColumnsExtraDimension;
	    	y = y - textColumnsExtraDimension;
		}

		return new Rect(x, y, w, h);
	}

	boolean isGloballyDirty() {
		return globalDirty;
	}

	/**
	 * Both node-set getters return the live sets, not copies.
	 */
	Set<SceneNodeImpl> getPersistentlyDirtyNodes() {
		return persistentlyDirtyNodes;
	}

	Set<SceneNodeImpl> getTemporarilyDirtyNodes() {
		return temporarilyDirtyNodes;
	}

	double[] getKnownDirtyArea() {
		if (knownDirtyArea == null)
			return null;
		// A copy is returned because addNodeDirtyArea changes the stored array in place.
		return new double[] { knownDirtyArea[0], knownDirtyArea[1], knownDirtyArea[2], knownDirtyArea[3] };
	}


}
