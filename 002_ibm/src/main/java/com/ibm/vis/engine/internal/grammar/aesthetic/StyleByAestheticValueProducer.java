/*
 * Applies a whole StyleSpec, taken from a palette entry or from a mapping's 'style' value, to a
 * shape. The constructor scans the aesthetic's palette once and records whether any StyleSpec
 * entry sets a visual property; hasDefaultLegendProperties reports that flag. Values reach modify
 * unchanged through make, and modify applies them in a fixed order: generic style through
 * StyleBuilder, then symbol replacement through SymbolAestheticValueProducer.modifySymbol, then
 * text alignment and font, then accessibility info. Default and interpolated values are always
 * null, so only palette entries or explicit mapping styles ever style a shape.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.StyleSpec;

/**
 * Provides full style object generation support
 * 
 */
@Copyright("\r\n" + "\r\n"
		+ "Licensed Materials - Property of Example Corp.\r\n"
		+ "\r\n"
		+ "Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
		+ "\r\n"
		+ "(C) Copyright Example Corp. 2011,2013\r\n"
		+ "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n"
		+ "\r\n")
public class StyleByAestheticValueProducer extends AestheticValueProducer {
    private final VisContext visContext;
    private final Element element;
    
    /**
     * Set once in the constructor: true when at least one palette StyleSpec sets symbol, fill,
     * outline, stroke, effect, an arrow, font or image.
     */
    private final boolean hasLegendProperties;


    public StyleByAestheticValueProducer(VisContext visContext, Element element, AestheticSpec aestheticSpec) {
        this.visContext = visContext;
        this.element = element;
        
    	// Local accumulator so the final field is assigned exactly once; the loop breaks at the
    	// first entry that qualifies.
    	boolean hasLegendProperties = false;
        if (aestheticSpec.palette != null){
        	for (Object palItem : aestheticSpec.palette){
        		StyleSpec palStyle = null;
        		// Palette items that are not StyleSpec objects are skipped and never count toward
        		// the flag.
        		if (palItem instanceof StyleSpec){
        			palStyle = (StyleSpec) palItem;
        		}
        		// A style that sets only align, valign or accessibility does not count as having
        		// legend properties.
        		if (palStyle != null && (palStyle.symbol != null ||
        			palStyle.fill != null ||
    				palStyle.outline != null ||
    				palStyle.stroke != null ||
    				palStyle.effect != null ||
    				palStyle.startArrow != null ||
    				palStyle.endArrow != null ||
    				palStyle.font != null ||
    				palStyle.image != null)){
        			hasLegendProperties = true;
        			break;
        		}
        	}
        }
        this.hasLegendProperties = hasLegendProperties;
    }

	/**
	 * False when the palette is null or empty, or when no StyleSpec entry sets any of the checked
	 * properties.
	 */
	public boolean hasDefaultLegendProperties() {
		return hasLegendProperties;
	}

	@Override
    public Object getAestheticFromPalette(int categoryIndex, int categoriesCount, AestheticPalette palette) {
        // The category index is passed straight to the palette; categoriesCount is not used.
        return palette.getPaletteItem(categoryIndex);
    }

    @Override
    public Object getDefaultForCategory(int categoryIndex, int categoriesCount, double v) {
        // we don't support default aesthetic here
        return null;
    }

    @Override
    protected Object interpolate(Object from, Object to, double v) {
        // we don't support interpolate aesthetic here
        return null;
    }

    @Override
    public Object getMappingValueSpec(MappingSpec mappingSpec) {
        // A null mapping spec yields null, but a mapping that exists without a 'style' value is
        // rejected with SPEC_MISSING_PARAMETER.
        if (mappingSpec != null && mappingSpec.style == null) {
            throw new SpecException("StyleBy aesthetic should use 'style' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
        }
        return mappingSpec == null ? null : mappingSpec.style;
    }

    @Override
    public Object make(Object value) {
        // Palette and mapping values are already StyleSpec objects, so they are passed on as-is.
        return value;
    }

    @SuppressWarnings("deprecation")
    private Shape updateTextShape(Shape shape, StyleSpec style) {
        // Only called from modify when the original shape is a Text.
        Text textShape = (Text) shape;
        if (style.align != null) {
            textShape.align = style.align;
        }
        if (style.valign != null) {
            textShape.valign = style.valign;
        }

        if (style.font != null) {
            // A fresh FontSpec receives copies of the four fields, so filling in a missing size or
            // weight below never writes into the style's own font spec.
            FontSpec fontSpec = new FontSpec();
            fontSpec.family = style.font.family;
            fontSpec.size = style.font.size;
            fontSpec.style = style.font.style;
            fontSpec.weight = style.font.weight;

            // A missing size keeps the text's current size; e.g. a style naming only a family
            // changes the family but keeps the size and boldness.
            if (fontSpec.size == null) {
                fontSpec.size = textShape.getFont().getSize();
            }

            if (fontSpec.weight == null) {
                // The weight falls back to "bold" or "regular" according to the current font; a
                // missing style field is left null.
                fontSpec.weight = textShape.getFont().getBold() ? "bold" : "regular";
            }

            textShape.setFont(FontHelper.makeFromSpec(fontSpec, visContext.getMinimumFontSize(), visContext.usesFractionalMetrics()));
        }

        return shape;
    }

    @Override
    public Shape modify(Shape shape, Object value, String type) {
        // A null value leaves the shape untouched, including its accessibility info.
        if (value == null) {
            return shape;
        }
        
        StyleSpec style = null;
        
        // A non-StyleSpec value leaves style null; modifySymbol then returns its input unchanged.
        if (value instanceof StyleSpec){
        	style = (StyleSpec)value;
        }
        
        Shape modified = StyleBuilder.modifyShapeStyle(shape, style);
        // Symbol replacement runs after the generic styling, with scaling enabled, so the
        // replacement symbol receives info copied from the already styled shape.
        modified = SymbolAestheticValueProducer.modifySymbol(modified, style, element, visContext, true);

        // text settings apply when the original shape is a text
        if (shape instanceof Text && style != null) {
            // The test uses the original shape, not the result of symbol replacement.
            modified = updateTextShape(modified, style);
        }

        // apply accessibility to shape
        if (visContext.getGenerateAccessibility() && style != null) {
            // This reads style.accessibility directly, so it only runs when style is non-null.
            modified.getA11yInfo().fromStyle(style.accessibility);
        }
        return modified;
    }
}
