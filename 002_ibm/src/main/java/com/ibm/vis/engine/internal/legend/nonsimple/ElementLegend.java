/*
 * Builds a legend that lists chosen chart elements beside the symbol each one draws, by turning
 * them into a small synthetic chart and giving its binned symbol aesthetic to a SwatchLegend. The
 * constructor resolves the element references in order, then builds a one-field categorical data
 * set with one row per element, labelled from the element's description. It also builds a point
 * element whose symbol palette holds one swatch shape per element, in the same order. The
 * generated Vis bins these into a single aesthetic, and sizing, content creation and layout are
 * all forwarded to the resulting SwatchLegend, which is built in the constructor.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.legend.SwatchType;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementRefSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StringValueSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

// This legend shows the color and shape used by specified elements.
// It uses a SwatchLegend to do most of the work, but feeds the SwatchLegend content from the aesthetics of the
// elements rather than traditional data.
@Copyright
class ElementLegend extends ContentFrame {

    /**
     * Created once in the constructor; every sizing, content and layout call is forwarded to it.
     */
    private final SwatchLegend swatchLegend;
    /**
     * Links the synthetic data field to the symbol aesthetic's field reference; makeDataSpec and
     * makeSymbolAesthetic must use the same id for the palette to bind to the categories.
     */
    private static final String FIELD_ID = "elementLegendField";

    protected ElementLegend(Vis vis, LegendSpec legendSpec, int suffix) {
        // The id is "L" plus the suffix, so suffix 3 gives "L3"; the same suffix is passed on to
        // the SwatchLegend.
        setId("L" + suffix);
        setBackgroundIdSuffixes("-legendBackgroundStroke", "-legendBackgroundFill");
        setStyle(legendSpec.boundsStyle);
        setRequiresBackgroundShape(false);
        
        // Only a BoundsSpec location fixes this frame's bounds; any location is still copied
        // unchanged into the swatch spec.
        if (legendSpec.location != null && legendSpec.location instanceof BoundsSpec) {
            BoundsSpec bounds = (BoundsSpec) legendSpec.location;
            setSpecifiedBounds(new Bounds(bounds, vis.getVisContext().getLogger()));
        }
        
        // Any invalid element reference throws a SpecException from here, so no legend is
        // constructed in that case.
        this.swatchLegend = makeSwatchLegend(vis, legendSpec, suffix);
    }

    @Override
    public SizeInfo getContentSizeInfo(Double maxWidth, Double maxHeight) {
        return swatchLegend.getContentSizeInfo(maxWidth, maxHeight);
    }

    @Override
    protected List<SceneNode> createContent() {
        return swatchLegend.createContent();
    }

    @Override
    public void layoutWithBounds(Rect bounds, Dim contentBounds, Dim overallBounds) {
        // The frame lays out its own bounds first, then the swatch legend receives the same
        // rectangles and so draws into the same area.
        super.layoutWithBounds(bounds, contentBounds, overallBounds);
        
        this.swatchLegend.layoutWithBounds(bounds, contentBounds, overallBounds);
    }
    
    private SwatchLegend makeSwatchLegend(Vis vis, LegendSpec legendSpec, int suffix) {
        // Get the starting set of elements for our data
        List<Element> elements = makeElements(vis, legendSpec);
        
        // Create a spec for binning element symbols
        VisJSONSpec spec = new VisJSONSpec();
        spec.style = new StyleSpec();
        // The synthetic chart serves only as a source for its binned aesthetic.
        spec.style.fill = "transparent";
        spec.version = "7.2";
        spec.data = makeDataSpec(vis, elements);
        spec.grammar = new GrammarSpec [] { new GrammarSpec() };
        spec.grammar[0].elements = new ElementsSpec [] { new ElementsSpec() };
        ElementsSpec elementsSpecification = spec.grammar[0].elements[0];
        elementsSpecification.type = "point";
        elementsSpecification.symbol = makeSymbolAesthetic(vis, elements, legendSpec); 
        
        // Calculate the bins
        Vis binnedVis = Vis.createVisWithContext(vis.getVisContext());
        // Setting the typed spec builds the grammar read on the next lines; aesthetics[0] is the
        // symbol aesthetic, because the point element is given exactly one aesthetic, the one from
        // makeSymbolAesthetic.
        binnedVis.setTypedSpecification(spec).isSpecSet();
        List<Aesthetic> aestheticSpecs = new ArrayList<Aesthetic>();
        aestheticSpecs.add(binnedVis.getGrammar()[0].elements[0].aesthetics[0]);
        
        // Create a spec for the swatch legend, based on the original legend spec
        LegendSpec swatchSpec = new LegendSpec();
        // Display options are copied one by one so the swatch legend looks as the original spec
        // asked; the element references are not copied, since the synthetic data already encodes
        // them.
        swatchSpec.boundsStyle = legendSpec.boundsStyle;
        swatchSpec.columns = legendSpec.columns;
        swatchSpec.itemBoxStyle = legendSpec.itemBoxStyle;
        swatchSpec.itemStyle = legendSpec.itemStyle;
        swatchSpec.labelStyle = legendSpec.labelStyle;
        swatchSpec.legendEntryStyle = legendSpec.legendEntryStyle;
        swatchSpec.location = legendSpec.location;
        swatchSpec.multiline = legendSpec.multiline;
        swatchSpec.orientation = legendSpec.orientation;
        swatchSpec.rows = legendSpec.rows;
        swatchSpec.scale = legendSpec.scale;
        // With no title in the spec, the legend is titled "Elements".
        if (legendSpec.title != null) {
            swatchSpec.title = BaseLegend.makeTitleContent(vis, legendSpec.title);
        } else {
            swatchSpec.title = new Object[] { "Elements" };
        }
        swatchSpec.titleStyle = legendSpec.titleStyle;
        
        // Create the swatch legend
        SwatchLegend legend = new SwatchLegend(vis, swatchSpec, suffix, aestheticSpecs, false);
        legend.setFieldInfo(false);
        
        return legend;
    }
    
    private List<Element> makeElements(Vis vis, LegendSpec legendSpec) {
        List<Element> result = new ArrayList<>();
        // An empty list is rejected, and so is each null reference or one whose $ref does not
        // resolve to an Element. The order of the result sets the order of both the categories and
        // the palette.
        if (legendSpec.elements.length == 0) {
            throw new SpecException("Legend 'elements' must have at least one element reference", ErrorCode.SPEC_INVALID_LEGENDS, null);        
        }
        for (ElementRefSpec refSpec: legendSpec.elements) {
            if (refSpec == null || refSpec.$ref == null) {
                throw new SpecException("Legend 'elements' must each be non-null and have a non-null '$ref' to an element", ErrorCode.SPEC_INVALID_LEGENDS, null);        
            }
            IdentifiableItem item = vis.getByID(refSpec.$ref);
            if (!(item instanceof Element)) {
                throw new SpecException("Legend 'elements' reference '" + refSpec.$ref + "' is not an element", ErrorCode.SPEC_INVALID_LEGENDS, null);        
            }
            result.add((Element) item);
        }
        return result;
    }
    
    /**
     * Builds one field whose categories are the element labels and one row per element holding its
     * index. With two elements A and B, the categories are [label A, label B] and the rows are
     * [[0], [1]], so row i selects category i.
     */
    private DataSpec [] makeDataSpec(Vis vis, List<Element> elements) {
        int numElements = elements.size();
        DataSpec result = new DataSpec();
        result.fields = new FieldSpec [] { new FieldSpec() };
        result.fields [0].id = FIELD_ID;
        result.fields [0].categories = new String[numElements];
        result.rows = new double[numElements][];
        for (int i=0; i<numElements; i++) {
            result.fields[0].categories[i] = makeLabel(vis, elements.get(i));
            result.rows[i] = new double[] { i };
        }
        return new DataSpec[] { result };
    }
    
    /**
     * An element without a description gets an empty label. Otherwise the title content is
     * flattened to text: strings and StringValueSpec values are appended as they are and numbers
     * unformatted, while any other component is dropped. For example, content ["Sales",
     * StringValueSpec "Q1"] gives "SalesQ1".
     */
    private String makeLabel(Vis vis, Element element) {
        Object[] content = null;
        Object[] description = element.getDescription();
        if (description == null || description.length == 0) {
            content = new Object[] { "" };
        } else {
            content = BaseLegend.makeTitleContent(vis, description);
        }
        // Concatenate all of the strings together and ignore other aspects of the content
        String result = "";
        for (Object component: content) {
            if (BasicFactory.isString(component)) {
                result += (String) component;
            } else if (BasicFactory.isNumber(component)) {
                result += BasicFactory.unformattedNumber((Number) component);
            } else if (component instanceof StringValueSpec) {
                result += ((StringValueSpec) component).value;
            }
        }
        return result;
    }
    
    /**
     * Palette entry i is the swatch shape of element i, matching category i in makeDataSpec, so
     * binning maps each element's label to its own symbol. Each shape comes from an ElementSwatch
     * for that element, styled with the legend's item style.
     */
    private AestheticSpec [] makeSymbolAesthetic(Vis vis, List<Element> elements, LegendSpec legendSpec) {
        AestheticSpec aesthetic = new AestheticSpec();
        aesthetic.field = new FieldValueRefSpec();
        aesthetic.field.$ref = FIELD_ID;
        int numElements = elements.size();
        aesthetic.palette = new Object [numElements];
        for (int i=0; i<numElements; i++) {
            Element element = elements.get(i);
            SwatchType swatchType = SwatchType.makeForElement(element, legendSpec);
            ElementSwatch swatch = new ElementSwatch(swatchType, element, null, true, false, null);
            SymbolSpec symbol = new SymbolSpec();
            symbol.shape = new SymbolShapeSpec [] { swatch.makeSwatchSpecification(legendSpec.itemStyle) };
            aesthetic.palette[i] = symbol;
        }
        return new AestheticSpec[] { aesthetic };
    }
}
