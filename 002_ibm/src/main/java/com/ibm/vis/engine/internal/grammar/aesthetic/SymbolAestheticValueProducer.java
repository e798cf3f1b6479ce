/*
 * Turns symbol aesthetic values into glyph shapes that replace the ones being drawn. The
 * constructor chooses a name table by element type (three interval symbols, or twelve point
 * symbols) and an order of indices for default categories. make, getDefaultForCategory and
 * interpolate all yield indices into that name table, and modify builds a new symbol at the
 * shape's center from an index, a name or a custom SymbolSpec. modify then copies the original's
 * info onto the new symbol, restores a custom glyph's own fills, outlines, strokes and part ids,
 * and can rescale symbols for intervals. The static modifySymbol lets other producers apply a
 * style's symbol the same way.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Updating symbol property of symbol-capable shapes
 * 
 */
@Copyright("\r\n" + "\r\n"
		+ "Licensed Materials - Property of Example Corp.\r\n"
		+ "\r\n"
		+ "Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
		+ "\r\n"
		+ "(C) Copyright Example Corp. 2011,2014\r\n"
		+ "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n"
		+ "\r\n")
public class SymbolAestheticValueProducer extends AestheticValueProducer {
	
	
	/**
	 * Number of default categories before getDefaultForCategory wraps around: 3 for intervals, 9
	 * otherwise.
	 */
	public int getCategoricalIndicesLength(){
		return this.symbolIndices.length;
	}
	
	/**
	 * Numeric symbol values, including interpolated ones, index into this array.
	 */
	public String getContinuousSymbolName(int index){
		return this.symbolNames[index];
	}
	
	
    private String[] symbolNames;
    /**
     * Positions in symbolNames used for default categories, in the order categories receive them.
     */
    private int[] symbolIndices;
    private final Element element;
    private final VisContext visContext;
    /**
     * Only has an effect for interval elements, where modify calls SymbolBuilder.scaleSymbol.
     */
    private final boolean needScaling;
    
    public SymbolAestheticValueProducer(Element element, VisContext visContext, boolean needScaling) {
        this.element = element;
        this.visContext = visContext;
        this.needScaling = needScaling;

        //TODO: this should come from Glyph library somehow
        if (this.element != null && ("interval").equals(this.element.type)) {
            // symbol name list for intervals
            symbolNames = new String[] { "rectangle", "i-beam", "t-beam" };

            // Interval categories take the names in table order.
            symbolIndices = new int[] { 0, 1, 2 };
        } else {
            // symbol name list for points
            symbolNames = new String[] { "circle", "poly-8", "poly-7", "poly-6", "poly-5", "square", "triangle", "plus", "cross", "star", "star-6", "star-7" };

            // For example, category 1 maps to index 5, "square", and category 9 wraps back to
            // "circle".
            symbolIndices = new int[] { 0, 5, 7, 8, 9, 6, 3, 4, 2 };
        }
    }

    @Override
    public Object getAestheticFromPalette(int categoryIndex, int categoriesCount, AestheticPalette palette) {
        return palette.getPaletteItem(categoryIndex);
    }

    /**
     * Returns an index into symbolNames; for points, category 10 gives 10 % 9 = 1, then
     * symbolIndices[1] = 5, and findSymbolIndex returns 5 for "square".
     */
    @Override
    public Object getDefaultForCategory(int categoryIndex, int categoriesCount, double v) {
    	//Modulo to ensure index can not be out of range 
        return findSymbolIndex(symbolNames[symbolIndices[categoryIndex%symbolIndices.length]]);
    }

    @Override
    protected Object interpolate(Object from, Object to, double v) {
        // A missing endpoint defaults to the first or last name index; for points with both
        // missing and v = 0.5, round(0 + 0.5 * 11) = 6, which is "triangle".
        double f = 0;
        double t = symbolNames.length - 1;
        if (from != null) {
            f = ((Number)from).doubleValue();
        }

        if (to != null) {
            t = ((Number)to).doubleValue();
        }

        // Math.round on a double returns a long, so the boxed result is a Long, which modify
        // accepts as a Number.
        return Math.round(f + v * (t - f));
    }

    @Override
    public Object getMappingValueSpec(MappingSpec mappingSpec) {
        // A null mapping spec yields null; a mapping without a 'symbol' value is rejected.
        if (mappingSpec != null && mappingSpec.symbol == null) {
            throw new SpecException("Symbol aesthetic should use 'symbol' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
        }
        return mappingSpec == null ? null : mappingSpec.symbol;
    }

    @Override
    public Object make(Object value) {
        if (value == null) {
            return null;
        }

        // Known names become their index; unknown strings stay strings for modify to pass to
        // SymbolBuilder by name, and other objects such as a SymbolSpec pass through unchanged.
        if (BasicFactory.isString(value)) {
            int index = findSymbolIndex((String)value);
            if (index >= 0) {
                return index;
            }
        }
        return value;
    }

    @Override
    public Shape modify(Shape shape, Object value, String type) {
        String symbolName = null;
        // Null values and unsupported shapes are returned unchanged.
        if (value != null && isSupportedShape(shape)) {
            Dim dim = shape.getActualDim();
            Rect bounds = shape.getBounds();
            // With no actual dimension, the symbol is sized from the shape's bounds.
            if (dim == null) {
                dim = bounds.getExtent();
            }
            Shape developedSymbol = null;
            List<Shape> stylesStack = null;
            if (BasicFactory.isNumber(value)) {
                // The value is rounded, so 5.6 selects index 6; a negative index leaves no symbol
                // and the shape is returned unchanged.
                int index = (int)Math.round(((Number)value).doubleValue());
                if (index >= 0) {
                 symbolName = symbolNames[index];
                developedSymbol = SymbolBuilder.makeSymbol(symbolName, bounds.getCenterX(), bounds.getCenterY(), dim.getWidth(), dim.getHeight(), null, visContext);
                }
            } else if (BasicFactory.isString(value)) {
                symbolName = (String)value;
                developedSymbol = SymbolBuilder.makeSymbol(symbolName, bounds.getCenterX(), bounds.getCenterY(), dim.getWidth(), dim.getHeight(), null, visContext);
            } else if (((SymbolSpec)value).shape != null) {
            	Dim elemDim = null;
            	if (element != null){
            		elemDim = element.extent;
            	}
                developedSymbol = new CustomGlyphBuilder((SymbolSpec)value, elemDim, visContext).makeCustomShape(bounds.getCenterX(), bounds.getCenterY(), dim.getWidth(),
                    dim.getHeight(), null);
                // A custom glyph wrapped in a single part is unwrapped so the styling applies to
                // the part itself.
                if (developedSymbol.getParts() != null && developedSymbol.getParts().length == 1) {
                    developedSymbol = developedSymbol.getParts()[0];
                }
                // The custom glyph's own styles are saved before copyStyles overwrites them.
                stylesStack = new ArrayList<Shape>();
                saveStyles(developedSymbol, stylesStack);
            }
            if (developedSymbol != null) {
            	
                Shape source = null;
                // A single-part shape supplies its only part as the source of styling.
                if (shape.getParts()!= null && shape.getParts().length == 1) {
                    source = shape.getParts()[0];
                } else {
                    source = shape;
                }

                copyStyles(developedSymbol, source);
                
                // Only custom glyphs have saved styles, and any non-null saved fill, outline or
                // stroke wins over the copied one.
                if (stylesStack != null) {
                    restoreStyles(developedSymbol, stylesStack.iterator());
                }
                // For custom glyphs symbolName is still null when it is passed to scaleSymbol.
                if (needScaling && element != null && ("interval").equals(element.type)) {
                    SymbolBuilder.scaleSymbol(developedSymbol, symbolName, dim.getWidth(), dim.getHeight());
                }
                
                return developedSymbol;
            }

        }
        return shape;
    }

    /**
     * Recurses so the symbol and every nested part receive the same source info.
     */
    private void copyStyles(Shape shape, Shape shapeFrom) {
        // copy the source shape's info into the shape and all of its parts
        shape.copyInfoFrom(shapeFrom);
        Shape[] parts = shape.getParts();
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                copyStyles(parts[i], shapeFrom);
            }
        }
    }

    /**
     * Records one state per shape in pre-order, using a throwaway circle only to hold fill,
     * outline, stroke and meta; restoreStyles later reads the 'part' meta back from it.
     */
    private void saveStyles(Shape shape, List<Shape> stylesStack) {
        if (shape == null) {
            return;
        }
        Shape state = ShapeFactory2.CreateCircle(0, 0, 0);
        state.setFill(shape.getFill());
        state.setOutline(shape.getOutline());
        state.setStroke(shape.getStroke());
        state.addMeta(shape);
        stylesStack.add(state);

        Shape[] parts = shape.getParts();
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                saveStyles(parts[i], stylesStack);
            }
        }
    }

    /**
     * Walks the tree in the same pre-order as saveStyles, so each saved state lines up with the
     * same part; it stops quietly once the states run out.
     */
    private void restoreStyles(Shape shape, Iterator<Shape> statesIterator) {
        if (!statesIterator.hasNext()) {
            return;
        }
        Shape state = statesIterator.next();

        if (state.getFill() != null) {
            shape.setFill(state.getFill());
        }
        if (state.getOutline() != null) {
            shape.setOutline(state.getOutline());
        }
        if (state.getStroke() != null) {
            shape.setStroke(state.getStroke());
        }

        String partId = state.getMeta("part");
        if (partId != null) {
            shape.setMeta("part", partId);
        }

        Shape[] parts = shape.getParts();
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                restoreStyles(parts[i], statesIterator);
            }
        }
    }

    /**
     * Glyph-like shapes are always supported; other shapes are supported only for point or
     * interval elements.
     */
    private boolean isSupportedShape(Shape shape) {
        return shape.isGlyphLike() || (element != null && (("point").equals(element.type) || ("interval").equals(element.type)));
    }

    /**
     * Creates a fresh producer per call so the name table matches the element's type; a null style
     * or symbol returns the shape unchanged.
     */
    public static Shape modifySymbol(Shape shape, StyleSpec style, Element element, VisContext visContext, boolean needScaling) {
        if (style != null && style.symbol != null) {
            SymbolAestheticValueProducer symbolBuilder = new SymbolAestheticValueProducer(element, visContext, needScaling);

            shape = symbolBuilder.modify(shape, style.symbol, null);
        }
        return shape;
    }

	/**
	 * Exact, case-sensitive linear search; -1 means not found, and make then keeps the original
	 * string.
	 */
	private int findSymbolIndex(String symbolName) {
        for (int i = 0; i < symbolNames.length; i++) {
            if (symbolNames[i].equals(symbolName)) {
                return i;
            }
        }

        return -1;
    }

}
