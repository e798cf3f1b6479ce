/*
 * Composite shape whose geom is a rectangle and whose content is an array of part shapes. affine,
 * copyInfoFrom, setRows, transpose and invalidate run on the schema and then on each part; setID
 * also reaches nested schemas through a flattened list. Its bounds are the union of the part
 * bounds, and its scene node is a group with one child per part.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SchemaSceneNode;
import com.ibm.vis.spec.internal.BoundsSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Product\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Schema extends Shape {

	public static final String META_KEY_PART = "part";

	/**
	 * Not null once setParts has run, because a null argument becomes an empty array.
	 */
	private Shape[] parts;
	private boolean filled;

	public Schema(double x, double y, double width, double height, Shape[] parts, boolean filled) {
		super();
		this.shapeType = ShapeType.schema;
		setParts(parts);
		this.geom = new Rect(x,y,width,height);
		this.filled = filled;
	}
	
	/**
	 * Casts the factory's node for this shape to SchemaSceneNode and adds the children in part
	 * order.
	 */
	public SceneNodeImpl createSceneNode() {
		final SchemaSceneNode grp = (SchemaSceneNode) SceneNodeFactory.createShapeNode(this);
		for (Shape part : getParts())
			grp.addChild(part.createSceneNode());
		return grp;
	}

	@Override
	public Geom getRenderGeom(double alpha) {
		return null;
	}

	@Override
	public int getType() {
		return ShapeType.schema;
	}

	@Override
	public Geom asBasic() {
		return getBounds();
	}

	/**
	 * The clone receives its own clones of the parts; geom must be a Rect for the casts.
	 */
	@Override
	public Shape makeGeometryClone() {
		// The clone gets its own geometry clones of this shape's parts.
		Shape[] clonedParts = new Shape[getParts().length];
		for (int i = 0; i < clonedParts.length; i++)
			clonedParts[i] = getParts()[i].makeGeometryClone();
		return new Schema( ((Rect) geom).getX(), ((Rect) geom) .getY(), ((Rect) geom).getWidth(), ((Rect) geom) .getHeight(), clonedParts, filled);
	}

	public boolean isFilled() {
		return filled;
	}

	/**
	 * Unless reshaping, a dimension this schema cannot scale passes factor 1 to the parts while
	 * offsets still pass through, so an xFactor of 2 without canScaleX shifts the parts by xOffset
	 * without widening them.
	 */
	public void affine(double xFactor, double xOffset, double yFactor, double yOffset, boolean isReshape) {
		super.affine(xFactor, xOffset, yFactor, yOffset, isReshape);
		double partXFactor = xFactor;
		double partYFactor = yFactor;
		if (!isReshape) {
			if (!canScaleX())
				partXFactor = 1;
			if (!canScaleY())
				partYFactor = 1;
		}
		for (Shape part : getParts())
			part.affine(partXFactor, xOffset, partYFactor, yOffset, false);
	}

	public void copyInfoFrom(Shape oldShape) {
		super.copyInfoFrom(oldShape);
		for (Shape part : getParts()) {
			part.copyInfoFrom(oldShape);
		}
	}

	/**
	 * With no parts, geom's own bounds are used. Otherwise the part bounds are joined: (0,0,10,10)
	 * and (5,-2,10,4) give (0,-2,15,12).
	 */
	@Override
	protected Rect calculateBounds() {
		Rect rect = null;
		if (getParts().length == 0) {
			rect = this.geom.getBounds();
		} else {
			Rect partBounds = getParts()[0].getBounds();

			double minX = partBounds.getX();
			double minY = partBounds.getY();

			double maxX = partBounds.getX() + partBounds.getWidth();
			double maxY = partBounds.getY() + partBounds.getHeight();

			for (int i = 1; i < getParts().length; i++) {
				Rect otherPartBounds = getParts()[i].getBounds();
				minX = minX > otherPartBounds.getX() ? otherPartBounds.getX() : minX;
				minY = minY > otherPartBounds.getY() ? otherPartBounds.getY() : minY;
				double currentMaxX = otherPartBounds.getX() + otherPartBounds.getWidth();
				double currentMaxY = otherPartBounds.getY() + otherPartBounds.getHeight();
				maxX = maxX < currentMaxX ? currentMaxX : maxX;
				maxY = maxY < currentMaxY ? currentMaxY : maxY;
			}
			rect = new Rect(minX, minY, maxX - minX, maxY - minY);
		}
		return rect;
	}

	public void setRows(int[] origRows) {
		super.setRows(origRows);
		for (Shape part : getParts()) {
			part.setRows(origRows);
			// Each part also takes this schema's key.
			part.setKey(this.getKey());
		}	
	}
	
	/**
	 * One counter numbers all nested parts in pre-order. For id s with parts A, which holds C, and
	 * B: A gets s_0 and sets C to s_0_0, then C is overwritten with s_1, and B gets s_2.
	 */
	@Override
	public void setID(String id) {
		super.setID(id);
		int index = 0;
		List<Shape> allShapes = new ArrayList<Shape>();
		getAllChildShapes(allShapes, getParts());
		for (Shape part : allShapes) {
			if (part instanceof Schema)
				part.setID(id + "_" + index);
			else
				part.setID(id + "_"  + index);
			index++;
		}
	}
	
	private void getAllChildShapes(List<Shape> list, Shape[] childrenShape) {
		if (childrenShape == null)
			return;
		for (int index = 0; index < childrenShape.length; index++) {
			list.add(childrenShape[index]);
			if (childrenShape[index] instanceof Schema)
				getAllChildShapes(list, ((Schema)childrenShape[index]).getParts());
		}
	}

	@Override
	public Shape[] getParts() {
		return this.parts;
	}

	@Override
	public void transpose(Dim dim) {
		super.transpose(dim);
		for (Shape part : getParts()) {
			part.transpose(dim);
		}
	}

	/**
	 * Searches direct parts only and returns the first one whose part meta equals colName, or
	 * null.
	 */
	public Shape fetchPartByName(String colName) {
		if (getParts() != null) {
			for (Shape child : getParts()) {
				assert child != null;
				String part = child.getMeta(META_KEY_PART);
				if (part != null && part.equals(colName))
					return child;
			}
		}
		return null;
	}

	public void setParts(Shape[] parts) {
		this.parts = parts == null ? new Shape[0] : parts;
		// Parts that already have a containing shape keep it.
		for (Shape shape : this.parts) {
			if (shape.getContainingShape() == null)
				shape.setContainingShape(this);
		}
		invalidate();
	}
	
	/**
	 * Needs at least one part. geom becomes a copy of the union, so it never shares a part's Rect.
	 */
	public void recalcuateBounds() {
		Rect bound = getParts()[0].getBounds().copy();
		for (int index = 1; index < getParts().length; index++)
			bound.extendToRect(getParts()[index].getBounds());
		geom = bound.copy();
	}
	
	@Override
	protected Rect getEnclosedShapeBounds(BoundsSpec childBounds) {
		Rect bounds = getBounds();
		// Bounds resolves the child spec against a copy of geom, not against the union of the
		// parts.
		bounds = (Rect) geom.copy();
		Bounds b = new Bounds(childBounds, null);
		return b.getRectWithinParent(bounds);
	}

	@Override
	protected void invalidate() {
		// When nothing is cached, the method returns at once and the parts are not invalidated
		// either.
		if (getCachedBounds() == null)
			return;
		super.invalidate();
		if (parts != null) {
			for (Shape part : parts)
				part.invalidate();
		}

	}

}
