package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementsSpec;

/**
 * Represents builder for custom elements
 * This class does not create shapes. Rather it just detects when a custom element is used and 
 * extracts the custom configuration from the element spec.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class CustomBuilder extends Builder
{

	/**
	 * Constructor
	 * @param visContext
	 * @param coords
	 * @param extent
	 * @param vis
	 * @param data
	 * @param size
	 * @param elementSpec
	 */
	CustomBuilder(VisContext visContext, Coordinates coords, Dim extent,
			Vis vis, Data data, Dim size, ElementsSpec elementSpec)
	{
		super(visContext, coords, extent);
		// When only data is being pushed, the checks and config capture are skipped entirely.
		if (!visContext.isUpdateDataOnly()) // Ignore if we are just pushing data.
		{
			// Only one custom element is allowed per specification.
			if (vis.customConfig != null)
				throw new SpecException(
						"Multiple custom elments found: Specification can contain only one Custom element",
						ErrorCode.SPEC_INVALID_PARAMETERS, null);

			// Transposing and multiple spans are not supported with custom elements.
			if (coords != null)
			{
				// Transpose and more than one span on any scale are rejected; null scales are
				// skipped.
				if (coords.containsTranspose())
					throw new SpecException(
							"Custom elements do not support transpose transform",
							ErrorCode.SPEC_INVALID_PARAMETERS, null);

				for (int i = 0; i < coords.scales.length; i++)
					if (coords.scales[i] != null
							&& coords.scales[i].getSpans().size() > 1)
						throw new SpecException(
								"Custom elements do not support multiple spans",
								ErrorCode.SPEC_INVALID_PARAMETERS, null);
			}

			// Options and their uri are both required before the config is stored on the vis.
			if (elementSpec.customOptions == null)
				throw new SpecException(
						"No custom options specified for element maplayer",
						ErrorCode.SPEC_IS_NULL, null);

			if (elementSpec.customOptions.uri == null)
				throw new SpecException(
						"uri in custom options not specified for element maplayer",
						ErrorCode.SPEC_IS_NULL, null);

			vis.customConfig = elementSpec.customOptions;
		}
	}

	/**
	 * This builder never makes shapes; every shape method returns null.
	 */
	@Override
	protected Shape makeShape(Position pos, Integer row)
	{
		return null;
	}

	@Override
	public Shape makeShapeInside(Rect r, int row)
	{
		return null;
	}

	@Override
	protected Shape makeAugmentedShape(GeoData gmap, int row)
	{
		return null;
	}
}
