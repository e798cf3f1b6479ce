package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.layout.ShapeMaker;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.values.DerivedValueProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;

/**
 * Represents builders for mark shapes associated with grammar elements
 * It keeps functionality that all shape builders might need
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class Builder implements ShapeMaker, DerivedValueProducer
{
	public final Coordinates coords;

	public Dim extent;
	public final VisContext visContext;

	private boolean snap;
	
	//the base shape size; if null, use defaults for the shape builder and scale
	protected Dim size;
	
	public static final String ALIGN_START = "start", ALIGN_MID = "middle", ALIGN_END = "end";

	protected Builder(VisContext visContext, Coordinates coords, Dim extent)
	{
		this.coords = coords;
		this.extent = extent;
		this.visContext = visContext;
	}

	protected abstract Shape makeShape(Position pos, Integer span);

	public abstract Shape makeShapeInside(Rect r, int row);

	protected abstract Shape makeAugmentedShape(GeoData gmap, int row);
	
	/**
	 * @param field field whose value in the row is converted
	 * @return y location of value: extent scaled
	 */
	protected final Double toScreenY(Field field, Row row, Integer span)
	{
		assert (field != null);
		assert (row != null);
		// Reads the raw value at the field's index in the row.
		double value = row.data[field.getIndex()];
		Scale scale = coords.scales[0];
		Double unit = scale.toZeroOne(value, field.unit, span);
		if(unit == null)
		{
			return null;
		}
		// Flips to screen space where y grows downward. With height 100 and unit 0.2 the result is
		// 80.
		return extent.getHeight() * (1. - unit);
	}

	
	/**
	 * Make shape
	 * @param pos
	 * @param row
	 * @return
	 */
	@Override
	public final Shape make(Position pos, int row, boolean setDoRow)
	{
		// The row number is passed where makeShape expects a span.
		Shape ret = makeShape(pos, row);
		if (ret != null  && setDoRow)
		{
			ret.setRow(row);
		}
		return ret;
	}
	
	/**
	 * Get segment base (swatch) value for element.  For example, region spans axis for area charts
	 *  Null means do not generate segment.
	 */
	public Double getBase(Position pos)
	{
		return null;
	}

	/**
	 * Make shape for interior of element
	 * @param r
	 * @param row
	 * @return
	 */
	@Override
	public final Shape makeInside(Rect r, int row, boolean setDoRow)
	{
		assert(r!=null);
		// A row must be given whenever it is to be set on the shape.
		assert(!setDoRow || row > -1);
		Shape ret = makeShapeInside(r, row);
		if (ret != null  && setDoRow)
		{
			ret.setRow(row);
		}
		return ret;
	}

	public Shape makeFromAugmentation(int row, GeoData gmap, double[] mapBounds)
	{
		Shape ret = makeAugmentedShape(gmap, row);
		if (ret==null)
		{
			//this could be set via spec-enforcement elsewhere; no element of this type will be made from augmentation.
			return null;
		}
		// Map bounds are read as x min, x max, then two y bounds whose difference gives the y
		// scale, with index 3 as the y origin.
		double scx = extent.getWidth() / (mapBounds[1] - mapBounds[0]);
		double scy = extent.getHeight() / (mapBounds[2] - mapBounds[3]);
		double dx = -mapBounds[0] * scx;
		double dy = -mapBounds[3] * scy;
		
		// Scaled shapes are stretched into the extent; otherwise the shape keeps its size and is
		// only moved so its feature centre lands on the mapped point.
		if (this.augmentedShapesNeedScaling())
		{
			ret.affine(scx, dx, scy, dy, false);
		} 
		else
		{	
			Point p = gmap.featureCenter(row);
			ret.affine(1,p.getX()*scx+dx - p.getX(), 1, p.getY()*scy+dy - p.getY(), false);
		}
		// Always true here, since null already returned above.
		if (ret!= null)
			ret.setRow(row);
		return ret;
	}
	
	public ArrayList<Shape> makeContinuousShapes(Position[] pos, int[] resolution, Row[] originalData)
	{
		// Only builders that report continuous shapes may be called here.
		assert(false): "Should never be called";
		return null; //see subtypes for implementation
	}
	
	public boolean makesContinuousShapes()
	{
		return false;
	}

	protected final boolean getSnap()
	{
		return snap;
	}

	protected final void setSnap(boolean snap)
	{
		this.snap = snap;
	}

	@Override
	public Number getDerivedValue(String canonicalName, Number value, Integer span)
	{
		return null;
	}
	
	//update the height/width from default to the given ones, if not null
	public void updateDefaultSize(Double widthForArea[])
	{
		// Index 0 sets the height and index 1 the width; either is ignored when null or when no
		// size is set.
		if (widthForArea[0]!=null && size!=null)
		{
			size.setHeight(widthForArea[0]);
		}
		
		if (widthForArea[1]!=null && size!=null)
		{
			size.setWidth(widthForArea[1]);
		}
	}

	public Rect modifyShapeSpanClipBounds(Shape mappedShape, Rect clip)
	{
		return clip;
	}
	
	
	//should presented shapes be scaled to fit into their extent, or be placed in at a fixed scale centered on the point
	public boolean augmentedShapesNeedScaling()
	{
		return true;
	}
	
}
