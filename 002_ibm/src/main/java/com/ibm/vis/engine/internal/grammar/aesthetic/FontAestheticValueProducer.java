/*
 * Turns mapping and palette values into Font objects and sets them on text shapes. make accepts a
 * FontSpec as is, a StyleSpec (only its size is copied into a new FontSpec) or a ColorSpec (which
 * gives an empty FontSpec). It builds the font with the context's minimum font size and
 * fractional-metrics flag, and the category default uses the same two settings. modify then puts
 * the resulting Font on Text shapes.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.StyleSpec;

/**
 * font, provides the special code to interpret fonts. Fonts are not blended;
 * interpolation switches to the end font once the fraction reaches one.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2013,2014\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
public class FontAestheticValueProducer extends AestheticValueProducer {
	/**
	 * Supplies the minimum font size and the fractional-metrics flag for every font that make and
	 * getDefaultForCategory build.
	 */
	private final VisContext context;

	public FontAestheticValueProducer(VisContext context) {
		this.context = context;
	}

	@Override
	protected Object interpolate(Object o1, Object o2, double frac) {
		// Step switch rather than a blend: frac 0.99 keeps o1, and frac 1.0 or more gives o2.
		return frac >= 1 ? o2 : o1;
	}

	@Override
	public Object getMappingValueSpec(MappingSpec mapping) {
		// A null mapping is allowed and yields null, but a mapping that has no font entry is a
		// spec error.
		if (mapping != null && mapping.font == null)
			throw new SpecException("Font aesthetic should use 'font' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
		return mapping == null ? null : mapping.font;
	}

	@Override
	public Object getDefaultForCategory(int ix, int cat, double p) {
		// Ignores ix, cat and p, so every category gets the same default font built from a base
		// size of 12.
		return FontHelper.makeDefaultFont(12d, context.getMinimumFontSize(), context.usesFractionalMetrics());
	}

	@Override
	public Object make(Object o) {
		if (o == null)
			return null;
		FontSpec spec;
		// Only these three spec types are accepted; a ColorSpec carries no font data, so it falls
		// back to FontSpec defaults.
		if (o instanceof StyleSpec) {
			spec = new FontSpec();
			spec.size = ((StyleSpec) o).size;
		} else if (o instanceof ColorSpec) {
			spec = new FontSpec();
		} else if (o instanceof FontSpec) {
			spec = (FontSpec) o;
		} else {
			// Any other value type, such as a plain number or string, ends the mapping with an
			// invalid-value error.
			throw new SpecException("Font aesthetic palettes or mappings must have fonts as values", ErrorCode.SPEC_INVALID_VALUE, null);
		}
		return FontHelper.makeFromSpec(spec, context.getMinimumFontSize(), context.usesFractionalMetrics());
	}

	@Override
	public Shape modify(Shape shape, Object value, String field) {

		// The cast expects a Font as produced by make; a null value keeps the text's current font,
		// and shapes that are not Text are returned untouched.
		if (value != null && shape instanceof Text) {
			((Text) shape).setFont((Font) value);
		}

		return shape;
	}

	@Override
	public Object getAestheticFromPalette(int row, int maxUnique, AestheticPalette palette) {
		// The palette item is picked by row alone; maxUnique is not used.
		return palette.getPaletteItem(row);
	}

}
