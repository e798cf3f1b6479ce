package com.ibm.vis.engine.internal.grammar.coordinate.cluster;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeGroup;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeNode;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ClusterLayout repositions the shapes of ShapeNodes, based on the preferred size of the nodes.
 */
@Copyright ("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n" +
		"Example Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
		"(C) Copyright Example Vendor 2012,2014\r\n\r\nUS Government Users " +
		"Restricted Rights - Use, duplication or\r\ndisclosure " +
		"restricted by GSA ADP Schedule Contract with Example Vendor\r\n\r\n")
public class ClusterLayout {

	// Remembers, per multi-positioned shape, the position index a later scan starts from, so
	// positions already matched to earlier nodes are not scanned again.
	private final Map<Shape, Integer> shapeToCurrentIndex = new HashMap<Shape, Integer>(100);
	// Shape IDs already moved in the current layoutAll pass; a single-positioned shape reachable
	// from several nodes is transformed only once, since each affine call would compound on the
	// previous one.
	private final Set<String> movedShapes = new HashSet<String>();
	private double rootStartX = 0;

	/**
	 * Layout any positioned shape(s) under this ShapeNode.
	 * <p>
	 * Sets the start x of the node and, when the node is dirty, repositions and resizes its positioned shapes.
	 *
	 * @param clusterNode the top cluster shape node to start layout at
	 */
	public void layout(ShapeNode clusterNode) {
		// Only this node is repositioned; children keep their start x and shapes from the previous
		// pass.
		layoutInternal(clusterNode, false);
	}

	/**
	 * Layout the ShapeNode and all of its children.
	 * <p>
	 * All the children of the shape node are repositioned and resized where indicated by the shapes locations.
	 *
	 * @param clusterNode the top cluster shape node to start layout at
	 * @param bounds      the bounds being laid out into
	 */
	public void layoutAll(ShapeNode clusterNode, Range bounds) {
		// Cleared here and not in layout, so a partial layout cannot move a shape that this pass
		// has already moved.
		movedShapes.clear();
		if (bounds != null) {
			// With null bounds the start x from the previous call is reused, initially 0.
			rootStartX = bounds.getMin();
		}
		layoutInternal(clusterNode, true);
	}

	private void layoutInternal(ShapeNode shapeNode, boolean all) {
		double startX = rootStartX;
		ShapeNode parent = shapeNode.getParent();

		if (parent != null) {
			// A child starts where the widths of its preceding siblings end inside the parent, so
			// the parent's start x must be set before its children are visited.
			startX = parent.getChildrenWidthTo(shapeNode);
		}
		shapeNode.setStartX(startX); // save new startX

		if (shapeNode.isDirty()) {
			// Clean nodes skip shape layout but still get a fresh start x, which children and
			// percentage positions read.
			layoutShapes(shapeNode, shapeNode.getShapes(), startX);
		}

		if (all) {
			for (ShapeNode child : shapeNode.getChildren()) {
				layoutInternal(child, all);
			}
		}
	}

	/*
	 * Repositions the given shapes of the shape node. Single positioned shapes are moved once per layoutAll call;
	 * multi-positioned shapes get the x value of the first position that belongs to this shape node updated.
	 */
	@SuppressWarnings("null")
	private void layoutShapes(ShapeNode shapeNode, List<Shape> shapes, double parentStartX) {
		for (Shape shape : shapes) {
			if (movedShapes.contains(shape.getID())) {
				continue;
			}

			Position[] positions = shape.getPositions();
			if (positions == null || positions.length <= 1) { // single position
				movedShapes.add(shape.getID());
				// Returns {xscale, xoffset, centerShift}; glyph-like shapes only shift their
				// center so their size is kept, other shapes are stretched by scale and offset.
				double x[] = affineSinglePositionShape(shape, shapeNode, parentStartX, shape.isElement(),
						shape.getBounds());

				if (shape.isGlyphLike())
					shape.affine(1.0, x[2], 1.0, 0.0, false); // glyph scale and initial positioning
				else
					shape.affine(x[0], x[1], 1.0, 0.0, false); // stretch
			} else {
				// More than one position is only handled for PolyShape; any other shape type here
				// throws ClassCastException.
				PolyShape polyShape = (PolyShape) shape;

				// Update positions of multi-positioned shapes
				Integer currentIndex = shapeToCurrentIndex.get(shape);
				if (currentIndex == null) {
					currentIndex = 0;
				}

				for (int i = currentIndex; i < positions.length; i++) {
					Position pos = positions[i];
					if (((ClusterShapeNode) shapeNode).positionBelongsToNode(pos)) {
						// get the x position
						double posX = parentStartX + shapeNode.getPreferredWidth() / 2;

						int last = pos.length() - 1;
						if (pos.valueIsPercentage[last]) {
							ShapeNode parent = shapeNode.getParent();
							if (parent != null) {
								double width = parent.getPreferredWidth();
								// A percentage on the last value places the point inside the
								// parent instead, for example parent start 0, width 200 and base
								// 0.25 give 50.
								posX = parent.getStartX() + width * pos.base[last];
							}
						}

						// An x array two longer than the positions carries an extra point at each
						// end; the first and last positions also set those end points so the
						// outline closes flush with them.
						if (polyShape.getXArray().length == positions.length + 2) {
							int ai = i + 1;
							polyShape.getXArray()[ai] = posX;
							if (ai == 1) {
								polyShape.getXArray()[ai - 1] = posX;
							} else if (i == positions.length - 1) {
								polyShape.getXArray()[ai + 1] = posX;
							}
						} else
							polyShape.getXArray()[i] = posX;

						if (i - 1 >= 0)
							shapeToCurrentIndex.put(shape, i - 1);
						break;
					}
				}
			}
		}

		// Cleared after the loop, so a later layout call repositions this node's shapes only once
		// it is marked dirty again.
		shapeNode.setDirty(false);
	}

	private static double[] affineSinglePositionShape(Shape shape, ShapeNode shapeNode, double parentStartX,
			boolean isElement, Rect baseBounds) {
		double xwarp[] = new double[] { 1, 0, 0 }; // x_new = x * xwarp[0] + xwarp[1], xc_new = xc + xwarp[2]

		int last = shape.getPosition().length() - 1;
		if (shape.getPosition().valueIsPercentage[last]) {
			ShapeNode parent = shapeNode.getParent();
			if (parent != null) {
				// percentages can only be applied to the next level, thus position the percentage value within the
				// parent
				double posX = parent.getStartX() + parent.getPreferredWidth() * shape.getPosition().base[last];

				// position the center of the shape's bounds at the shape's center position and scale it so it occupies
				// at most the parent's preferred width.
				double xscale = parent.getPreferredWidth() / baseBounds.getWidth();
				// Clamped at 1 so a percentage shape may shrink to fit the parent but is never
				// widened.
				if (xscale > 1)
					xscale = 1;

				xwarp[0] = xscale;
				// Maps the center of the base bounds to posX: x_new = xscale * x + posX - xscale *
				// (x + width/2) at the center.
				xwarp[1] = posX - xscale * (baseBounds.getWidth() / 2 + baseBounds.getX());
				xwarp[2] = posX - shape.getCenter().getX();
			}
		} else {
			ShapeGroup rootNode = (ShapeGroup) shapeNode.getRootNode();
			double childWidth = 0;

			// determine the current size of the shape's group
			if (!isElement) {
				// this is not an element shape, use the width of its base bounds
				childWidth = baseBounds.getWidth();
			} else {
				// this is an element shape, use the slot size of the root node
				childWidth = rootNode.getMaxWidth() / rootNode.getMaxNumberOfChildren();
			}

			// get the original shape size
			double center = shape.getCenter().getX();
			Range original;
			// A zero width would give a zero range and divide by zero below, so a unit range
			// around the center is used.
			if (childWidth == 0) {
				original = new Range(center - 0.5, center + 0.5);
			} else {
				original = new Range(center - childWidth / 2, center + childWidth / 2);
			}

			Range newRange = new Range(parentStartX, parentStartX + shapeNode.getPreferredWidth());
			// stretch shape to preferred width
			double xscale = newRange.getRange() / original.getRange();
			xwarp[0] = xscale;
			// Maps original.min to newRange.min, for example original 10..30 into 40..80 gives
			// scale 2 and offset 20.
			xwarp[1] = newRange.getMin() - original.getMin() * xscale;
			xwarp[2] = newRange.mid() - original.mid();
		}

		return xwarp;
	}
}
