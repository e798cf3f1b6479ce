/*
 * Produces an element's shapes for a cloud layout. makeElementShapes asks the adapter for one
 * shape per item, turns style padding into insets and passes both to a CloudAlgorithm looked up by
 * the spec's layout name. The constructor registers the default flow and spiral factories before
 * any lookup. Alignment from the style goes to alignable algorithms, and spiral parameters go to
 * the spiral one. Algorithms work on the shapes in place, and the flow one may empty the list.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.cloud.spiral.SpiralLayoutAlgorithm;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.SpiralParametersSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
public class CloudLayout extends Layout
{
	public CloudLayout(LayoutAdapter adapter)
	{
		super(adapter);
		DefaultCloudAlgorithms.registerExtensions();
	}

	@Override
	public boolean needsAestheticsPreApplied()
	{
		return true;
	}

	@Override
	public List<Shape> makeElementShapes(int elementIndex, Dim dimensions)
	{
		List<Shape> shapes = new ArrayList<Shape>();

		// The elementIndex argument is used as an item count: items 0 through elementIndex-1 each
		// get a shape, and null results are skipped, so the list may be shorter.
		List<Shape> shapeItems = new ArrayList<Shape>();

		// make shapes
		for (int index = 0; index < elementIndex; ++index)
		{
			Shape shape = adapter.makeItemAtSimpleCoordinates(new double[] { 1, 1 },
				index, true);
			if (shape != null)
			{
				shapeItems.add(shape);
			}
		}

		Insets insets = Insets.NONE;
		StyleSpec styleSpec = adapter.getStyle();
		if (styleSpec != null)
		{
			insets = Insets.makeForStylePadding(styleSpec.padding, dimensions,
				dimensions);
		}
		layoutShapes(shapeItems, new Rect(0, 0, dimensions.getWidth(), dimensions.getHeight()),
			insets);

		for (Shape currentShape : shapeItems)
		{
			shapes.add(currentShape);
		}

		return shapes;
	}

	private void layoutShapes(List<Shape> shapes, Rect bounds, Insets insets)
	{
		CloudAlgorithm algorithm = (CloudAlgorithm) RAVEExtensionManager.INSTANCE.newInstance(
			adapter.getSpec().layout, null);
		// An unknown layout name makes the extension lookup return null, and it is reported as a
		// spec error.
		if (algorithm == null)
		{
			throw new SpecException("The 'cloud' method cannot handle a layout '" + adapter.getSpec().layout + "'",
				ErrorCode.SPEC_INVALID_PARAMETERS, null);
		}

		if (algorithm.isAlignable())
		{
			StyleSpec styleSpec = adapter.getStyle();
			if (styleSpec != null)
			{
				Alignable alignAlgorithm = (Alignable) algorithm;
				alignAlgorithm.setHorizontalAlignment(styleSpec.align);
				alignAlgorithm.setVerticalAlignment(styleSpec.valign);
				// Baseline alignment is turned on only for a vertical alignment of "end"; null or
				// any other value turns it off.
				alignAlgorithm.alignBaseLine(styleSpec.valign == null ? false
						: "end".equals(styleSpec.valign));
			}
		}

		if (algorithm instanceof SpiralLayoutAlgorithm)
		{
			parameterizeSpiralAlgorithm(algorithm);
		}

		algorithm.layoutShapes(shapes, bounds, insets);
	}

	private void parameterizeSpiralAlgorithm(CloudAlgorithm algorithm)
	{
		SpiralLayoutAlgorithm spiralAlgorithm = (SpiralLayoutAlgorithm) algorithm;
		SpiralParametersSpec spec = adapter.getSpec().spiralParameters;
		// Orientations are set whenever spiral parameters exist, even if they are null; the other
		// three settings are applied only when given, so otherwise the algorithm keeps its own
		// values.
		if (spec != null)
		{
			spiralAlgorithm.setOrientations(spec.orientations);
			if (spec.orientationScheme != null)
				spiralAlgorithm.setOrientationScheme(spec.orientationScheme);
			if (spec.spiralType != null)
				spiralAlgorithm.setSpiralType(spec.spiralType);
			if (spec.fitAll != null)
				spiralAlgorithm.setFitAll(spec.fitAll);
		}
	}

	@Override
	public Dim getDefaultShapeSize(Dim canvasSize, int count)
	{
		// The shapes can be as large as the space available
		return canvasSize;
	}

}
