package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.interaction.analysis.PieChartAnalysis;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Wedge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grows the wedges of a pie chart from its start angle. Wedges are looked up
 * by the "id" of their data items.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PieGrowInterpolator extends Interpolator
{

	/**
	 * Fraction of the time at which the largest wedge reaches its full extent; the rest of the run
	 * holds the finished pie.
	 */
	public static final double PIEGROW_FINISHED = 0.95;

	private final HashMap<String, Integer> idToIndex;
	private final List<String> wedgeIDs;
	private final Wedge[] inputWedges;
	private final double[] insets;
	private final double[] offsets;
	private final double[] wedgeExtents;
	private final double startAngle;
	private double angleGrowRate;
	private double lastTime;
	private Wedge[] outputWedges;

	private PieGrowInterpolator(PieChartAnalysis analysis)
	{
		inputWedges = analysis.getWedges();
		insets = analysis.getWedgeInsets();
		offsets = analysis.getWedgeOffsets();
		startAngle = analysis.getStartAngle();

		idToIndex = new HashMap<String, Integer>();
		wedgeIDs = new ArrayList<String>();

		final int numWedges = inputWedges.length;
		wedgeExtents = new double[numWedges];
		outputWedges = new Wedge[numWedges];

		double maxExtent = 0.0;

		/*
		 * Find the maximum extent over all wedges. All wedges grow at the same
		 * angular rate, chosen so that the largest one is complete at
		 * PIEGROW_FINISHED. Also populate the ID-to-index map.
		 */
		JSONObject items[] = analysis.getWedgeItems();
		for (int i = 0; i < numWedges; ++i)
		{
			String id = (String) BasicFactory.getItem(items[i], "id");

			idToIndex.put(id, i);
			wedgeIDs.add(id);

			// Extent is signed, a2 - a1, so its sign follows the drawing direction and matches the
			// sign given to angleGrowRate.
			wedgeExtents[i] = inputWedges[i].a2 - inputWedges[i].a1;

			maxExtent = Math.max(maxExtent, Math.abs(wedgeExtents[i]));
		}
		// For example a largest wedge of 1.9 radians gives a rate of 2.0 per unit time, complete
		// at time 0.95.
		angleGrowRate = maxExtent / PIEGROW_FINISHED;
		// Counter-clockwise pies grow with negative angles, so the clamp below uses max instead of
		// min.
		if (analysis.getCCW()) angleGrowRate = -angleGrowRate;

		lastTime = Double.NaN; // Poison, force interpolation on first call
	}

	public static PieGrowInterpolator makePieGrowInterpolator(PieChartAnalysis analysis)
	{
		return new PieGrowInterpolator(analysis);
	}

	public final List<String> getWedgeIDs()
	{
		return this.wedgeIDs;
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject interpolate(String dataItemKey, double time)
	{
		// Every wedge is laid out in one pass per time value; later calls for other keys at the
		// same time reuse outputWedges.
		if (time != lastTime)
		{
			lastTime = time;

			double grownAngle = angleGrowRate * time;
			double currentAngle = startAngle;

			for (int i = 0; i < inputWedges.length; ++i)
			{
				// Each wedge grows at the shared rate until it hits its own extent, so small
				// wedges finish first.
				double wedgeAngle = angleGrowRate < 0 ? Math.max(wedgeExtents[i], grownAngle) : Math.min(wedgeExtents[i], grownAngle);

				Wedge currentWedge = inputWedges[i];

				double x = currentWedge.x;
				double y = currentWedge.y;

				if (offsets[i] > 0)
				{
					// The offset pushes the wedge out along the bisector of its current, partly
					// grown angle.
					double offsetAngle = currentAngle + wedgeAngle / 2;

					x += offsets[i] * Math.cos(offsetAngle);
					y += offsets[i] * Math.sin(offsetAngle);
				}

				outputWedges[i] = new Wedge(x, y, currentWedge.r1, currentWedge.r2, currentAngle, currentAngle + wedgeAngle);

				// Wedges are laid end to end, so each starts where the previous grown wedge
				// stopped.
				currentAngle += wedgeAngle;
			}
		}

		JSONObject result = BasicFactory.createJSONObject();

		// An unknown key gives an empty JSON object rather than an error.
		Integer index = idToIndex.get(dataItemKey);

		if (index != null)
		{
			outputWedges[index].setShapeParametersWithInset(result, insets[index]);
		}

		return result;
	}
}
