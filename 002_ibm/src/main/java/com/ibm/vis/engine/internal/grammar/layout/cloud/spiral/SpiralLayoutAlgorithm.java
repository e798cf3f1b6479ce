package com.ibm.vis.engine.internal.grammar.layout.cloud.spiral;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.grammar.layout.cloud.CloudAlgorithm;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places the shapes of a cloud one by one, largest first, at the first point of a spiral out from
 * the centre where the shape lies inside the bounds and overlaps no shape placed before it.
 * Shapes may be turned by the given orientations (degrees), handed out in turn ("roundRobin") or in
 * blocks ("sequential"). The spiral is "round" or "rectangular". With fitAll, all shapes are shrunk
 * together until every one has a place; otherwise shapes without a place are left out.
 */
public class SpiralLayoutAlgorithm implements CloudAlgorithm
{
	private static final String RECTANGULAR = "rectangular";

	private static final String SEQUENTIAL = "sequential";

	/** factor by which all shapes shrink before another try when not all found a place */
	private static final double SHRINK_FACTOR = 0.9;

	private static final int MAX_SHRINK_STEPS = 60;

	/** the spiral moves out by this fraction of the bounds' half sides per turn (round) or step (rectangular) */
	private static final double STEP_FRACTION = 0.01;

	/** angle step of the round spiral, in radians */
	private static final double ANGLE_STEP = 0.1;

	private Number[] orientations;

	private String orientationScheme = "roundRobin";

	private String spiralType = "round";

	private boolean fitAll = true;

	public void setOrientations(Number[] orientations)
	{
		this.orientations = orientations;
	}

	public void setOrientationScheme(String orientationScheme)
	{
		this.orientationScheme = orientationScheme;
	}

	public void setSpiralType(String spiralType)
	{
		this.spiralType = spiralType;
	}

	public void setFitAll(boolean fitAll)
	{
		this.fitAll = fitAll;
	}

	@Override
	public boolean isAlignable()
	{
		return false;
	}

	@Override
	public void layoutShapes(List<Shape> shapes, Rect bounds, Insets insets)
	{
		// Null shapes get no place and are not removed from shapes.
		List<Shape> items = new ArrayList<Shape>();
		for (Shape shape : shapes)
		{
			if (shape != null)
				items.add(shape);
		}
		// Angles are indexed by position among the non-null items in input order, not in size
		// order; hence the items.indexOf lookups below.
		final double[] angles = new double[items.size()];
		for (int i = 0; i < angles.length; i++)
			angles[i] = getOrientation(i, angles.length);
		final List<Shape> order = new ArrayList<Shape>(items);
		// Largest unturned area first. The sort is stable, so shapes of equal area keep their
		// input order.
		Collections.sort(order, new Comparator<Shape>()
		{
			@Override
			public int compare(Shape a, Shape b)
			{
				return Double.compare(b.getBounds().area(), a.getBounds().area());
			}
		});

		Rect[] places = placeAll(order, items, angles, bounds, insets);
		// Shrinking is cumulative and stays on the shapes. After all 60 steps they are at 0.9^60,
		// about 0.0018 of their size; shapes still without a place are then dropped.
		for (int step = 0; fitAll && !allPlaced(places) && step < MAX_SHRINK_STEPS; step++)
		{
			for (Shape shape : items)
				shape.scale(SHRINK_FACTOR, SHRINK_FACTOR);
			places = placeAll(order, items, angles, bounds, insets);
		}

		// places follows the size order, so index i belongs to order, not to items.
		for (int i = 0; i < order.size(); i++)
		{
			Shape shape = order.get(i);
			if (places[i] == null)
			{
				// Removes the shape from the caller's list.
				shapes.remove(shape);
				continue;
			}
			Rect b = shape.getBounds();
			double cx = places[i].getCenterX();
			double cy = places[i].getCenterY();
			// Moves the shape so that its centre lands on the centre of its place.
			shape.affine(1, cx - b.getCenterX(), 1, cy - b.getCenterY(), false);
			double angle = angles[items.indexOf(shape)];
			// Turned about the place's centre, so the turned box matches the one placeAll
			// measured.
			if (angle != 0)
				shape.setTransform(Affine.makeRotation(angle * Math.PI / 180, cx, cy));
		}
	}

	/**
	 * @return the orientation in degrees of the item at the given place in the original order
	 */
	private double getOrientation(int index, int count)
	{
		if (orientations == null || orientations.length == 0)
			return 0;
		int n = orientations.length;
		// With 2 orientations and 5 items, sequential gives 0,0,0,1,1 and roundRobin gives
		// 0,1,0,1,0. The long cast keeps index * n from overflowing int.
		int k = SEQUENTIAL.equals(orientationScheme) ? (int) ((long) index * n / count) : index % n;
		return (orientations[k] == null) ? 0 : orientations[k].doubleValue();
	}

	private static boolean allPlaced(Rect[] places)
	{
		for (Rect place : places)
		{
			if (place == null)
				return false;
		}
		return true;
	}

	/**
	 * @return for each shape of order, the box (turned and padded) it takes, or null where it finds
	 *         no place
	 */
	private Rect[] placeAll(List<Shape> order, List<Shape> items, double[] angles, Rect bounds, Insets insets)
	{
		Rect[] places = new Rect[order.size()];
		List<Rect> taken = new ArrayList<Rect>();
		for (int i = 0; i < places.length; i++)
		{
			Shape shape = order.get(i);
			Rect b = shape.getBounds();
			double a = angles[items.indexOf(shape)] * Math.PI / 180;
			double cos = Math.abs(Math.cos(a));
			double sin = Math.abs(Math.sin(a));
			// Bounding box of the turned shape. For 100 x 20 turned 90 degrees it is 20 x 100;
			// turned 45 degrees it is about 84.9 x 84.9, before insets.
			double w = b.getWidth() * cos + b.getHeight() * sin + insets.getHorizontal();
			double h = b.getWidth() * sin + b.getHeight() * cos + insets.getVertical();
			places[i] = findPlace(w, h, bounds, taken);
			if (places[i] != null)
				taken.add(places[i]);
		}
		// the boxes were padded for spacing; what is handed back is the shape's own box
		for (int i = 0; i < places.length; i++)
		{
			if (places[i] != null)
				places[i] = insets.insetRectBy(places[i]);
		}
		return places;
	}

	/**
	 * Walks the spiral out from the centre of the bounds until a box of the given size fits.
	 */
	private Rect findPlace(double w, double h, Rect bounds, List<Rect> taken)
	{
		double halfW = bounds.getWidth() / 2;
		double halfH = bounds.getHeight() / 2;
		// A box larger than the bounds can never fit, so no walk is made.
		if (w > bounds.getWidth() || h > bounds.getHeight())
			return null;
		boolean rectangular = RECTANGULAR.equals(spiralType);
		// position on the spiral, in units of the half sides
		double u = 0, v = 0;
		int direction = 0, sideLength = 1, stepsOnSide = 0, turns = 0;
		double t = 0;
		// Ends only when both |u| and |v| exceed 1. A round spiral needs about 8,900 steps to get
		// there; a rectangular one needs on the order of 40,000.
		while (Math.abs(u) <= 1 || Math.abs(v) <= 1)
		{
			// u and v are in half-side units, so the spiral stretches to the bounds' aspect ratio.
			double cx = bounds.getCenterX() + u * halfW;
			double cy = bounds.getCenterY() + v * halfH;
			Rect box = new Rect(cx - w / 2, cy - h / 2, w, h);
			if (bounds.containsRect(box) && !overlaps(box, taken))
				return box;
			if (rectangular)
			{
				// right, down, left, up; the side grows after every second turn
				u += (direction == 0) ? STEP_FRACTION : (direction == 2) ? -STEP_FRACTION : 0;
				v += (direction == 1) ? STEP_FRACTION : (direction == 3) ? -STEP_FRACTION : 0;
				if (++stepsOnSide == sideLength)
				{
					stepsOnSide = 0;
					direction = (direction + 1) % 4;
					if (++turns % 2 == 0)
						sideLength++;
				}
			}
			else
			{
				t += ANGLE_STEP;
				// r grows by STEP_FRACTION per full turn of 2 pi, which takes about 63 steps of
				// ANGLE_STEP.
				double r = STEP_FRACTION * t / (2 * Math.PI);
				u = r * Math.cos(t);
				v = r * Math.sin(t);
			}
		}
		return null;
	}

	private static boolean overlaps(Rect box, List<Rect> taken)
	{
		for (Rect other : taken)
		{
			// Interiors only, so boxes may touch along an edge.
			if (box.interiorsIntersect(other))
				return true;
		}
		return false;
	}
}
