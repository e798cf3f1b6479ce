/*
 * Builds box plot marks as Schema shapes in screen space. makeSchemaShape reads four component
 * values from a row, each converted by toScreenY so that y grows downward. It adds the supplied
 * max, sorts the five values, and assembles whisker, box and median-line components from them.
 * With no row it instead makes a full-height rectangle as a swatch. createWhiskers merges two
 * t-beam symbols into one path.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.StyleSpec;

/**
 * Note, all values are converted to screen space values (y zero is at top) in makeSchemaShape method, to make screen space calculation easier.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BoxPlotBuilder extends SchemaBuilder
{
	/**
	 * These values are stored under the "part" meta key to tag each component.
	 */
	public final static String BOX = "box", WHISKERS = "whiskers", MEDIAN = "median";
	protected final static int REQUIRED_NUM_COMPONENTS = 4;

	BoxPlotBuilder(VisContext visContext, Coordinates coords, Dim size, String boundsMode, Dim extent, ValueProvider[] componentValueProviders,
			Row[] rows, StyleSpec style)
	{
		super(visContext, coords, size, boundsMode, extent, componentValueProviders, rows, style);
	}

	@Override
	protected Shape makeSchemaShape(double x, double max, double width, double height, Row row)
	{
		Schema v;
		// Exactly four providers are needed because the fifth slot is filled from max.
		if (getComponentValueProviders().length != REQUIRED_NUM_COMPONENTS)
			throw new SpecException("Expected number of components: '" + REQUIRED_NUM_COMPONENTS, ErrorCode.ENGINE_ELEMENT_COMPONENTS_INVALID, null);

		if (row == null)// swatch
			v = makeBoxplotSwatch(x, width);
		else
		// actual data
		{
			double[] vals = new double[5]; // min q1 median q3 max
			getValuesFromProviders(row, vals);
			vals[vals.length - 1] = max;
			// Sorting ascending by screen y makes provider order irrelevant, and index 0 is the
			// topmost point. For example, if the providers give 40, 80, 60, 20 and max is 100, the
			// box runs from 40 to 80 (height 40), the median line sits at 60 and the schema spans
			// 20 to 100.
			BasicFactory.sortArray(vals);//fixme? should probably be sorted earlier, but want provider structures to be consistent.
			double maxVal = vals[4], q3 = vals[3], median = vals[2], q1 = vals[1], min = vals[0];
			Shape[] components = new Shape[3];
			components[0] = createWhiskers(x, max, width, q3, maxVal, q1, min, visContext);
			components[1] = ShapeFactory2.CreateRect(x - width / 2, q1, width, q3 - q1);
			components[1].setDefaultStyle(getStyle());
			components[1].setMeta("part", BOX);
			components[2] = new ShapeLine(new double[] { x - width / 2, x + width / 2 }, new double[] { median, median }, false);
			components[2].setMeta("part", MEDIAN);

			components[2].setColorAestheticOnlyChangesOutline(true);

			// The schema bounds cover everything from the topmost to the bottommost value.
			v = new Schema(x - width / 2, min, width, (maxVal - min), components, true);
		}

		return v;
	}

	private static Shape createWhiskers(double x, double max, double width, double q3, double maxVal, double q1, double min, VisContext context)
	{
		// The upper beam is centred between q3 and maxVal with height q3 - maxVal, which is zero
		// or negative after the sort. The lower beam uses q1 and min, giving a zero or positive
		// height. Both beams are two-thirds of the box width.
		Path up = (Path) SymbolBuilder.makeSymbol("t-beam", x, (q3 + maxVal) / 2, (2 * width) / 3, (q3 - maxVal), null, context);
		Path down = (Path) SymbolBuilder.makeSymbol("t-beam", x, (q1 + min) / 2, (2 * width) / 3, (q1 - min), null, context);

		int downLen = down.getXArray().length;
		int upLen = up.getXArray().length;

		double[] X = new double[downLen + upLen];
		double[] Y = new double[downLen + upLen];
		char[] types = new char[downLen + upLen];

		// The down symbol's points come first, then the up symbol's, and each point keeps its
		// type, so the merged path carries the commands of both symbols.
		for (int i = 0; i < downLen; i++)
		{
			X[i] = down.getXArray()[i];
			Y[i] = down.getYArray()[i];
			types[i] = down.getTypes()[i];
		}

		for (int i = 0; i < upLen; i++)
		{
			X[i + downLen] = up.getXArray()[i];
			Y[i + downLen] = up.getYArray()[i];
			types[i + downLen] = up.getTypes()[i];
		}

		Path p = new Path(X, Y, false, types);
		p.setMeta("part", WHISKERS);
		p.setScaleDimensions(1);
		//set up label based on bounds
		p.setUseBoundsForLabel(true);
		return p;
	}

	private void getValuesFromProviders(Row row, double[] v)
	{
		int i = 0;
		for (ValueProvider p : getComponentValueProviders())
		{
			Double val = null;
			// toScreenY needs a field, so value-only providers are rejected.
			if (p.getBaseField() == null)
			{
				throw new SpecException("Boxplots require a field property in components. 'value' is not supported.", ErrorCode.DATA_INVALID, null);
			}
			val = toScreenY(p.getBaseField(), row, p.getSpan());
			// toScreenY returns null when the scale cannot map the value into the unit range.
			if (val == null)
				throw new SpecException("Null values not allowed in boxplot.", ErrorCode.DATA_INVALID, null);
			v[i++] = val;
		}
	}

	private Schema makeBoxplotSwatch(double x, double width)
	{
		Shape[] components = new Shape[1];
		// The swatch spans the full extent height starting at y 0.
		components[0] = ItemBuilder.makeRectangle(x - width / 2, 0, width, extent.getHeight(), getStyle());
		Shape s0 = components[0];

		Schema ret = new Schema(s0.getX(), s0.getY(), s0.getWidth(), s0.getHeight(), components, true);
		// Snap is taken from the element style.
		ret.setSnap(StyleBuilder.getSnap(getStyle()));
		return ret;
	}

}
