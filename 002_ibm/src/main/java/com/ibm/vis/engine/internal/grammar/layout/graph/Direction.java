/*
 * Fixed direction instances with a unit step (dx, dy) in y-down coordinates, where NORTH has dy -1
 * and SOUTH dy +1. Only the four basic directions have indices 0 to 3, which look up left, right
 * and reverse in parallel tables. The helpers offset points, find rectangle boundary points,
 * classify vectors and rank candidate sides between two rectangles.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

public final class Direction
{
	private static final double EPSILON = 0.1;

	/**
	 * UNKNOWN and the diagonals use index -1. getLeft, getRight and getReverse therefore need a
	 * basic direction, because index -1 throws ArrayIndexOutOfBoundsException.
	 */
	public static final Direction UNKNOWN = new Direction("?", -1, 0, 0);
	public static final Direction EAST = new Direction("E", 0, 1, 0);
	public static final Direction NORTH = new Direction("N", 1, 0, -1);
	public static final Direction SOUTH = new Direction("S", 2, 0, 1);
	public static final Direction WEST = new Direction("W", 3, -1, 0);

	public static final Direction NE = new Direction("NE", -1, 1, -1);
	public static final Direction NW = new Direction("NW", -1, -1, -1);
	public static final Direction SE = new Direction("SE", -1, 1, 1);
	public static final Direction SW = new Direction("SW", -1, -1, 1);

	public static final Direction[] ALL = new Direction[] { EAST, NORTH, SOUTH, WEST };
	/**
	 * Indexed E=0, N=1, S=2, W=3, so right turns clockwise on screen (EAST→SOUTH, NORTH→EAST) and
	 * left turns counter-clockwise.
	 */
	private static final Direction[] right = new Direction[] { SOUTH, EAST, WEST, NORTH };
	private static final Direction[] left = new Direction[] { NORTH, WEST, EAST, SOUTH };
   private static final Direction[] reverse = new Direction[] { WEST, SOUTH, NORTH, EAST };

	private final String name;
	private final int index;
	private final double dx;
	private final double dy;

	private Direction(String name, int index, double dx, double dy)
	{
		this.name = name;
		this.index = index;
		this.dx = dx;
		this.dy = dy;
	}

	public final Direction getLeft()
	{
		return left[index];
	}

	public final Direction getRight()
	{
		return right[index];
	}

   public final Direction getReverse()
   {
      return reverse[index];
   }

	public final int getIndex()
	{
		return index;
	}

	@Override
	public final String toString()
	{
		return name;
	}

	public final boolean isBasic()
	{
		return index >= 0 && index <= 3;
	}

	public Point offset(Point pos, double amt)
	{
		return new Point(pos.getX() + dx * amt, pos.getY() + dy * amt);
	}

	/**
	 * For example, EAST on a rectangle centred at (10,20) with width 8 gives (14,20), the middle
	 * of its right edge; diagonals give corners.
	 */
	public Point boundaryPoint(Rect rect)
	{
		return new Point(rect.getCenterX() + rect.getWidth() * dx / 2,
								rect.getCenterY() + rect.getHeight() * dy / 2);
	}

	public static final Direction getDirectionForVector(double dx, double dy)
	{
		// Components with magnitude at most 1 count as zero. For example, (0.5, 3) gives SOUTH,
		// (5, 0.5) gives EAST, and (0,0) gives SOUTH because dy<0 is false.
		if (dx > 1.0)
		{
			if (dy < -1.0)
				return NE;

			if (dy > 1.0)
				return SE;

			return EAST;
		}

		if (dx < -1.0)
		{
			if (dy < -1.0)
				return NW;

			if (dy > 1.0)
				return SW;

			return WEST;
		}

		return dy < 0 ? NORTH : SOUTH;
	}

	public static final Direction fromNumber(Number index)
	{
		if (index == null)
			return Direction.UNKNOWN;

		// Compares as a double, so 2.0 matches SOUTH while 2.5 or -1 give UNKNOWN.
		if (index.doubleValue() == EAST.index)
			return EAST;
		if (index.doubleValue() == WEST.index)
			return WEST;
		if (index.doubleValue() == NORTH.index)
			return NORTH;
		if (index.doubleValue() == SOUTH.index)
			return SOUTH;

		return UNKNOWN;
	}

	public static Direction[] getOrderedDirections(Rect fromBounds, Rect toBounds, Number index)
	{
		Direction preferred = fromNumber(index);
		if (preferred != UNKNOWN)
			return new Direction[] { preferred };

		double dx = toBounds.getCenterX() - fromBounds.getCenterX();
		double dy = toBounds.getCenterY() - fromBounds.getCenterY();

		Direction dirX = dx > 0 ? EAST : WEST;
		Direction dirY = dy > 0 ? SOUTH : NORTH;

		// For example, dx=5 and dy=-2 give [EAST, NORTH, SOUTH, WEST]. A tie prefers the vertical
		// side, and dx of 0 chooses WEST.
		if (Math.abs(dx) > Math.abs(dy))
			return new Direction[] { dirX, dirY, dirY.getReverse(), dirX.getReverse() };
		else
			return new Direction[] { dirY, dirX, dirX.getReverse(), dirY.getReverse() };
	}
}
