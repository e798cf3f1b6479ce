package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class AestheticPalette {

	/**
	 * Holds values already made by the producer, in spec order.
	 */
	private final Object[] paletteItems;

	/**
	 * Factory method for creating an instance of a palette.
	 * 
	 * @param aesthValueProducer
	 *            An object use for creating an array of objects that map directly to those specified
	 *            in the spec. The needed ability is the "make" method.
	 * @param spec
	 *            a generic spec describing the aesthetic
	 * @return An AestheticPalette object or null if no palette was defined in the spec
	 */
	public static AestheticPalette makePalette(AestheticValueProducer aesthValueProducer, AestheticSpec spec) {
		if (spec.palette != null) {
			return new AestheticPalette(aesthValueProducer, spec);
		}
		return null;
	}

	/**
	 * Constructor.
	 * 
	 * @param aesthValueProducer
	 *            An object use for creating an array of objects that map directly to those specified
	 *            in the spec.
	 * @param spec
	 *            a generic spec describing the aesthetic
	 */
	private AestheticPalette(AestheticValueProducer aesthValueProducer, AestheticSpec spec) {
		Object[] paletteSpecs = spec.palette;

		// An empty palette is rejected because getPaletteItem takes a modulo by its length.
		if (paletteSpecs.length == 0) {
			throw new SpecException("A palette must have at least one entry", ErrorCode.SPEC_INVALID_VALUE, null); //$NON-NLS-1$
		}

		paletteItems = new Object[paletteSpecs.length];
		for (int i = 0; i < paletteItems.length; i++) {
			// Each entry is turned into a typed value once, up front, so lookups return the made
			// objects.
			paletteItems[i] = aesthValueProducer.make(paletteSpecs[i]);
		}
	}

	/**
	 * Returns a palette item of the palette identified by the color index.
	 * If the index is larger than the palette is just wraps around.
	 * 
	 * @param index
	 *            Incoming index.
	 * @return
	 *         The palette item identified by the index of the palette passed in.
	 */
	public Object getPaletteItem(int index) {
		// protect against negative index
		return paletteItems[Math.abs(index) % paletteItems.length];
	}

}
