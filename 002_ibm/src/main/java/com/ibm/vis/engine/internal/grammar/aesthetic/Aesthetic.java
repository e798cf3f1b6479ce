/*
 * Builds and applies one aesthetic of an element. The static factories create one Aesthetic per
 * spec entry. The constructor chooses a value producer and legend/split flags from the type
 * keyword and resolves which shape type, part and descendants it modifies. It then builds the
 * palette, the scale and finally the mapping, which depends on both. At render time apply reads
 * the row's number and normalizes it through the scale. getAestheticValue turns that into a value
 * via mapping, palette or producer default, and applyAestheticValue pushes it into the shape and,
 * recursively, its parts. Size is handled specially: parts are flagged relative to their parent
 * around the modification.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleBuilder;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.grammar.values.ValueProviderFactory;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.internal.accessibility.AccessibilityValidation;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;

import java.util.ArrayList;

@SuppressWarnings("nls")
public class Aesthetic extends IdentifiableItem {

    public static final String FONT_KEYWORD = "font"; //$NON-NLS-1$
    /**
     * Each type number is a distinct power of two, so numbers of several types can be combined in
     * one int without overlapping.
     */
    public static final int FONT_NUMBER = 1;
    public static final String COLOR_KEYWORD = "color"; //$NON-NLS-1$
    public static final int COLOR_NUMBER = 2;
    public static final String SIZE_KEYWORD = "size"; //$NON-NLS-1$
    public static final int SIZE_NUMBER = 4;
    public static final String DASHING_KEYWORD = "dashing"; //$NON-NLS-1$
    public static final int DASHING_NUMBER = 8;
    public static final String META_KEYWORD = "meta"; //$NON-NLS-1$
    public static final int META_NUMBER = 16;
    public static final String SYMBOL_KEYWORD = "symbol"; //$NON-NLS-1$
    public static final int SYMBOL_NUMBER = 32;
    public static final String SPLIT_KEYWORD = "split"; //$NON-NLS-1$
    public static final int SPLIT_NUMBER = 64;
    public static final String STYLE_BY_KEYWORD = "styleBy"; //$NON-NLS-1$
    public static final int STYLE_BY_NUMBER = 128;
    public static final String VISIBILITY_KEYWORD = "visibility"; //$NON-NLS-1$
    public static final int VISIBILITY_NUMBER = 256;
    public static final String OFFSET_KEYWORD = "offset"; //$NON-NLS-1$
    public static final int OFFSET_NUMBER = 512;
    public static final String ACCESSIBILITY_KEYWORD = "accessibility"; //$NON-NLS-1$
    public static final int ACCESSIBILITY_NUMBER = 1024;

    public final AestheticSpec spec;

    public final String type;

    public final int typeNumber;

    public final ValueProvider valueProvider;

    public Scale scale;

    public final Element element;

    public final LabelProducer labelProducer;

    private final Vis vis;
    private final AestheticValueProducer producer;
    private final AestheticMapping mapping;
    private final AestheticPalette palette;

    /**
     * Produced from spec.nullValue by the producer; apply uses it for rows whose value is NaN.
     */
    private final Object nullValue;
    // the modifiesType is the type of shape that this aesthetic modifies
    private final String modifiesType;
    /**
     * Element-part name; when set, only the shape or the parts whose element part equals it
     * receive the value.
     */
    private final String modifiesPart;
    /**
     * When true, every part below a modified shape is modified too, except for size.
     */
    private final boolean modifiesDescendants;
    private boolean splits;
    private final boolean applicableToLegend;
    private final boolean useForDefaultLegends;

    /**
     * The resulting array follows the order of these calls, from styleBy first to accessibility
     * last; null spec arrays add nothing.
     */
    public static Aesthetic[] getElementAesthetics(Element element, ElementsSpec spec) {
        ArrayList<Aesthetic> list = new ArrayList<Aesthetic>();
        addAesthetic(list, Aesthetic.STYLE_BY_KEYWORD, element, spec.styleBy);
        addAesthetic(list, Aesthetic.SIZE_KEYWORD, element, spec.size);
        addAesthetic(list, Aesthetic.SYMBOL_KEYWORD, element, spec.symbol);
        addAesthetic(list, Aesthetic.OFFSET_KEYWORD, element, spec.offset);
        addAesthetic(list, Aesthetic.COLOR_KEYWORD, element, spec.color);
        addAesthetic(list, Aesthetic.DASHING_KEYWORD, element, spec.dashing);
        addAesthetic(list, Aesthetic.FONT_KEYWORD, element, spec.font);
        addAesthetic(list, Aesthetic.META_KEYWORD, element, spec.meta);
        addAesthetic(list, Aesthetic.SPLIT_KEYWORD, element, spec.split);
        addAesthetic(list, Aesthetic.VISIBILITY_KEYWORD, element, spec.visibility);
        addAesthetic(list, Aesthetic.ACCESSIBILITY_KEYWORD, element, spec.accessibility);
        return list.toArray(new Aesthetic[list.size()]);
    }

    private static void addAesthetic(ArrayList<Aesthetic> al, String keyword, Element element, AestheticSpec[] specs) {
        if (specs != null) {
            for (AestheticSpec spec : specs) {
                // Element aesthetics take their id from the spec and carry no label producer.
                al.add(new Aesthetic(spec.id, element.grammar.vis, keyword, element, null, spec));
            }
        }
    }

    /**
     * Label aesthetics support at most one each of color, size, font and visibility. When none is
     * set, the result is null rather than an empty array.
     */
    public static Aesthetic[] getLabelAesthetics(Element element, LabelProducer fieldProducer, ElementLabelSpec spec) {
        ArrayList<Aesthetic> al = new ArrayList<Aesthetic>();
        if (spec.color != null) {
            al.add(new Aesthetic(spec.color.id, element.grammar.vis, Aesthetic.COLOR_KEYWORD, element, fieldProducer, spec.color));
        }
        if (spec.size != null) {
            al.add(new Aesthetic(spec.size.id, element.grammar.vis, Aesthetic.SIZE_KEYWORD, element, fieldProducer, spec.size));
        }
        if (spec.font != null) {
            al.add(new Aesthetic(spec.font.id, element.grammar.vis, Aesthetic.FONT_KEYWORD, element, fieldProducer, spec.font));
        }
        if (spec.visibility != null) {
            al.add(new Aesthetic(spec.visibility.id, element.grammar.vis, Aesthetic.VISIBILITY_KEYWORD, element, fieldProducer, spec.visibility));
        }
        if (al.size() == 0) {
            return null;
        }
        return al.toArray(new Aesthetic[al.size()]);
    }

    public static Aesthetic make(String id, Vis vis, String type, Element element, AestheticSpec spec) {
        return new Aesthetic(id, vis, type, element, null, spec);
    }

    public Aesthetic(String id, VisInterface vis, String type, Element element, LabelProducer labelProducer, AestheticSpec spec) {
        super(id, vis);
        // The cast means the interface argument must be a Vis instance.
        this.vis = (Vis) vis;
        this.type = type;
        this.element = element;
        this.labelProducer = labelProducer;
        // Created before the type switch because the meta and accessibility producers and the
        // later scale and mapping all need it.
        valueProvider = ValueProviderFactory.makeAestheticProvider(spec, this.vis);
        this.spec = spec;

        if (type.equals(Aesthetic.SIZE_KEYWORD)) {
            typeNumber = Aesthetic.SIZE_NUMBER;
            producer = new SizeAestheticValueProducer();
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.DASHING_KEYWORD)) {
            typeNumber = Aesthetic.DASHING_NUMBER;
            producer = new DashingAestheticValueProducer();
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.COLOR_KEYWORD)) {
            typeNumber = Aesthetic.COLOR_NUMBER;
            producer = new ColorAestheticValueProducer();
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.META_KEYWORD)) {
            typeNumber = Aesthetic.META_NUMBER;
            producer = new MetaAestheticValueProducer(spec.key, valueProvider);
            useForDefaultLegends = false;
            applicableToLegend = false;
            splits = false;
        } else if (type.equals(Aesthetic.ACCESSIBILITY_KEYWORD)) {
            typeNumber = Aesthetic.ACCESSIBILITY_NUMBER;
            // The accessibility spec is validated before its producer is built.
            AccessibilityValidation.validateAccessibilityAestheticSpec(this.vis, this.spec);
            producer = new AccessibilityAestheticValueProducer(this.vis.getVisContext(), spec.key, valueProvider);
            useForDefaultLegends = false;
            applicableToLegend = false;
            splits = false;
        } else if (type.equals(Aesthetic.SYMBOL_KEYWORD)) {
            typeNumber = Aesthetic.SYMBOL_NUMBER;
            producer = new SymbolAestheticValueProducer(this.element, this.vis.getVisContext(), true);
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.FONT_KEYWORD)) {
            typeNumber = Aesthetic.FONT_NUMBER;
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
            producer = new FontAestheticValueProducer(this.vis.getVisContext());
        } else if (type.equals(Aesthetic.SPLIT_KEYWORD)) {
            typeNumber = Aesthetic.SPLIT_NUMBER;
            producer = new SplitAestheticValueProducer();
            useForDefaultLegends = false;
            applicableToLegend = false;
            splits = true;
        } else if (type.equals(Aesthetic.STYLE_BY_KEYWORD)) {
            typeNumber = Aesthetic.STYLE_BY_NUMBER;
            StyleByAestheticValueProducer p = new StyleByAestheticValueProducer(this.vis.getVisContext(), this.element, spec);
            producer = p;
            // Only styleBy derives its default-legend flag from its producer instead of a fixed
            // value.
            useForDefaultLegends = p.hasDefaultLegendProperties();
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.VISIBILITY_KEYWORD)) {
            typeNumber = Aesthetic.VISIBILITY_NUMBER;
            producer = new VisibilityAestheticValueProducer();
            useForDefaultLegends = true;
            applicableToLegend = true;
            splits = true;
        } else if (type.equals(Aesthetic.OFFSET_KEYWORD)) {
            typeNumber = Aesthetic.OFFSET_NUMBER;
            producer = new OffsetAestheticValueProducer(this.element.grammar.coordinates);
            useForDefaultLegends = false;
            applicableToLegend = false;
            splits = false;
        } else {
            // catch-all
            throw new UnsupportedOperationException("Unsupported aesthetic: " + type);
        }

        // Did the user specify a modifies attribute on the aesthetic?
        Object modifiesProperty = spec.modifies;

        // modifies may be absent, a plain type string or a ModifiesSpec. Only size gets a default
        // modifier type, taken from the element and depending on whether the coordinates transpose
        // axes.
        if (spec.modifies == null) {
            modifiesPart = null;
            if (this.typeNumber == Aesthetic.SIZE_NUMBER) {
                this.modifiesType = this.element.getDefaultSizeModifierType(this.element.grammar.coordinates.transposesAxes());
            } else {
                this.modifiesType = null;
            }
            modifiesDescendants = false;
        } else if (BasicFactory.isString(modifiesProperty)) {
            this.modifiesType = (String) modifiesProperty;
            modifiesPart = null;
            modifiesDescendants = false;
        } else {
            // Any non-null, non-string value is treated as a ModifiesSpec; its type also falls
            // back to the size default when missing.
            ModifiesSpec modifiesSpec = (ModifiesSpec) modifiesProperty;
            modifiesPart = modifiesSpec.part;
            String modifiesTypeFromSpec = modifiesSpec.type;
            if (modifiesTypeFromSpec == null && this.typeNumber == Aesthetic.SIZE_NUMBER) {
                modifiesTypeFromSpec = this.element.getDefaultSizeModifierType(this.element.grammar.coordinates.transposesAxes());
            }
            modifiesType = modifiesTypeFromSpec;
            if (modifiesSpec.descendants != null) {
                modifiesDescendants = modifiesSpec.descendants;
            } else {
                modifiesDescendants = false;
            }
        }
        // The palette needs the producer, so it is built only after the type switch.
        palette = AestheticPalette.makePalette(producer, spec);
        // Categorical providers default to a total scale; a spec scale's 'local' flag overrides
        // this.
        boolean totalScale = valueProvider.isCategorical();
        VisContext context = this.vis.getVisContext();
        if (spec.scale == null) {
            // Without a scale spec, a fresh scale gets its spans directly from the provider.
            scale = new Scale(null, this.vis.getSize());
            ScaleBuilder.makeForProvider(scale, valueProvider, totalScale, context).createSpansFromProvider(valueProvider);
        } else {
            if (spec.scale.local != null)
                totalScale = spec.scale.local.booleanValue();
            ArrayList<Unit> unitsUsedInArg = new ArrayList<Unit>();
            unitsUsedInArg.add(valueProvider.getUnit());

            ArrayList basefields = new ArrayList();
            if (valueProvider.getBaseField() != null)
                basefields.add(valueProvider.getBaseField());

            // A spec scale is built from the provider's unit and base field. When a base field
            // exists, its values are replaced by those of a provider-built scale.
            scale = ScaleBuilder.createFromSpec(spec.scale, false, totalScale, basefields, unitsUsedInArg, this.vis, null, null);
            if (valueProvider.getBaseField() != null) {
                Scale aesScale = new Scale(null, this.vis.getSize());
                ScaleBuilder.makeForProvider(aesScale, valueProvider, totalScale, context).createSpansFromProvider(valueProvider);
                scale.useValuesFrom(aesScale);
            }
        }
        Integer requiredTickCount = null;
        if (valueProvider.isCategorical() && valueProvider.getBaseField() != null) {
            // Only categorical aesthetics with a base field fix the tick count, at one per
            // category; otherwise null is passed.
            requiredTickCount = scale.getCategoryCount();
        }
        // a categorical aesthetic with a base field needs one tick per category.
        scale.initializeForRequiredTickCount(requiredTickCount);
        // Built last because the mapping's stops are positioned on the finished scale.
        mapping = AestheticMapping.makeMapping(producer, spec, scale, valueProvider);
        nullValue = producer.make(spec.nullValue);
    }

    public final boolean isSplitting() {
        return this.splits;
    }

    public final boolean isDefaultLegendAesthetic() {
        return this.useForDefaultLegends;
    }

    public final boolean isApplicableToLegend() {
        return this.applicableToLegend;
    }

    /**
     * The shape that is passed in is always the container shape that contains the actual shapes
     * 
     * @param shape
     * @param row
     * @return the modified shape
     */
    public Shape apply(Shape shape, Row row) {
        // The raw row value is stored on the shape before any check, so a NaN value is recorded
        // too.
        double value = valueProvider.getNumber(row);
        shape.setRowValue(value);
        if (!Double.isNaN(value)) {
            // A value outside the scale domain yields null and leaves the shape unchanged.
            Double normalizedValue = scale.toZeroOneClamped(value, valueProvider.getUnit());
            if (normalizedValue != null) { // can be null if value outside of domain
                // The target part is used only to compute the value; the value is then applied
                // starting from the whole container shape.
                Shape targetShape = getTargetShape(shape);
                Object aestheticValue = getAestheticValue(targetShape, normalizedValue, value, true, modifiesType);
                return applyAestheticValue(shape, aestheticValue, modifiesType);
            } else {
                // a value outside of the domain leaves the shape unchanged
                return shape;
            }
        } else {
            // value was undefined
            if (nullValue != null) { // there is a value defined
                // A null value is still passed on, so that the producer applies its own default.
                return applyAestheticValue(shape, nullValue, modifiesType);
            } else {
                // use default
                return applyAestheticValue(shape, null, modifiesType);
            }
        }
    }

    /**
     * Searches depth first for the first part whose element part equals modifiesPart, descending
     * into each part before trying the next. It returns the shape itself when modifiesPart is
     * null, there are no parts or nothing matches.
     */
    private Shape getTargetShape(Shape shape) {
        Shape[] parts = shape.getParts();
        Shape targetShape = shape; // The shape to modify
        if (parts != null && modifiesPart != null) {
            for (int i = 0; i < parts.length; i++) {
                if (modifiesPart.equals(parts[i].getElementPart())) {
                    targetShape = parts[i];
                    break;
                } else {
                    Shape tShape = getTargetShape(parts[i]);
                    if (parts[i] != tShape) {
                        targetShape = tShape;
                        break;
                    }
                }
            }
        }
        return targetShape;
    }

    /**
     * The shape that is passed through is a shape directly created by a ShapeProducer.
     * 
     * @param shape
     * @param normalizedValue
     * @param value
     * @param applyOrder
     * @return the modified shape
     */
    public Shape applyValue(Shape shape, double normalizedValue, Number value, boolean applyOrder) {
        // Unlike apply, it skips NaN and domain checks; the caller supplies an already normalized
        // value.
        return applyAestheticValue(shape, getAestheticValue(shape, normalizedValue, value, applyOrder, modifiesType), modifiesType);
    }

    public boolean modifiesSymbol() {
        // True for a symbol aesthetic or for any aesthetic aimed at the "symbol" part.
        return (typeNumber == Aesthetic.SYMBOL_NUMBER) || ("symbol".equals(modifiesPart));
    }

    public final AestheticValueProducer getProducer() {
        return producer;
    }

    public final AestheticMapping getMapping() {
        return mapping;
    }

    public final String getModifiesType() {
        return modifiesType;
    }

    public Object getAestheticValue(Shape shapeBeingModified, double normalizedValue, Number value, boolean applyOrder, String modifiesType) {
        // Precondition: the value has already been normalized into [0, 1].
        assert normalizedValue >= 0.0 && normalizedValue <= 1.0;
        Object aestheticValue;
        if (this.producer != null && this.element != null) {
            // The producer receives the current graph size before every computation.
            this.producer.setGrammarSize(this.element.grammar.graphSize);
        }
        if (valueProvider.isCategorical()) {
            // Categorical values are rounded to a category index: 2.6 gives 3.
            int index = (int) (Math.round(value.doubleValue()));
            Integer scaleIndex = scale.getScaleCategoryIndex(index, valueProvider.getUnit());
            // When applyOrder is set and the base field defines an order, the scale index is
            // remapped through that order and used for the mapping lookup. Otherwise the raw index
            // is used.
            if (applyOrder && valueProvider.getBaseField() != null && valueProvider.getBaseField().order != null) {
                // Basefield order defined
                scaleIndex = valueProvider.getBaseField().order[scaleIndex];
                aestheticValue = producer.applyCategoricalMapping(scaleIndex, mapping);
            } else
                aestheticValue = producer.applyCategoricalMapping(index, mapping);

            // Fallback chain: explicit mapping first, then the palette, then the producer's
            // category default.
            if (aestheticValue == null) {
                aestheticValue = producer.makeUsingPalette(scaleIndex, index, palette, valueProvider);
            }
            if (aestheticValue == null) {
                aestheticValue = producer.getDefaultForCategory(scaleIndex, index, normalizedValue);
            }
        } else {
            // Numeric values try the mapping's stops first, then the producer's numeric default.
            aestheticValue = producer.applyNumericMapping(shapeBeingModified, normalizedValue, mapping, modifiesType);
            if (aestheticValue == null) {
                aestheticValue = producer.getDefaultForNumeric(normalizedValue, value);
            }
        }
        return aestheticValue;
    }

    /**
     * The shape that is passed through is a shape directly created by a ShapeProducer.
     * 
     * @param shape
     * @param aestheticValue
     * @return the modified shape.
     */
    public Shape applyAestheticValue(Shape shape, Object aestheticValue, String modifiesType) {
        Shape newShape = shape;
        // The offset producer needs the graph size even when applyValue bypasses
        // getAestheticValue.
        if (typeNumber == Aesthetic.OFFSET_NUMBER) {
            this.producer.setGrammarSize(this.element.grammar.graphSize);
        }
        // parts can be comprised of parts, for example, gaps in percent scale.
        boolean relative = false;
        // The shape itself is modified only when no part is targeted or its own part matches;
        // relative records that it was.
        if (modifiesPart == null || modifiesPart.equals(newShape.getElementPart())) {
            prepareShapeParts(newShape, true);
            newShape = producer.modify(newShape, aestheticValue, modifiesType);
            relative = true;
            prepareShapeParts(newShape, false);
        }
        // When the producer replaces the shape with a Schema, that new shape is returned without
        // visiting its parts.
        if (newShape != shape) {
            if (newShape instanceof Schema)
                return newShape;
        }
        modifyShapeParts(newShape, aestheticValue, relative);
        return newShape;
    }

    private void modifyShapeParts(Shape newShape, Object aestheticValue, boolean relative) {
        // Size without a target part is applied only to the shape itself, and parts follow via the
        // relative flags set in prepareShapeParts.
        boolean isSize = (typeNumber == Aesthetic.SIZE_NUMBER);
        // Size without a specified part is handled on the shape itself, with parts resized relative to it.
        if (!isSize || modifiesPart != null) {
            Shape parts[] = newShape.getParts();
            if (parts != null) {
                Shape tmp;
                for (int i = 0; i < parts.length; i++) {
                    boolean drillDeeper = true;
                    boolean ownRelative = false;
                    // A part is modified when no part is targeted, when its part name matches, or
                    // when descendants are requested beneath a modified shape for a non-size
                    // aesthetic.
                    if (modifiesPart == null || modifiesPart.equals(parts[i].getElementPart()) || ((relative && modifiesDescendants) && (!isSize))) {
                        tmp = parts[i];
                        parts[i] = producer.modify(parts[i], aestheticValue, modifiesType);
                        ownRelative = true;
                        // Parts resized by size, and parts replaced by a new Schema, are not
                        // descended into.
                        if (isSize || ((parts[i] != tmp) && (parts[i] instanceof Schema)))
                            drillDeeper = false;
                    }
                    if (drillDeeper) {
                        // ownRelative tells the next level whether this part was modified, so
                        // descendant mode spreads only below modified parts.
                        modifyShapeParts(parts[i], aestheticValue, ownRelative);
                    }
                }
            }
        }
    }

    private void prepareShapeParts(Shape shape, boolean relative) {
        // If there arent any parts - then we are done here
        if (shape.getParts() == null) {
            return;
        }

        // Only size uses the relative flag; other aesthetics leave parts untouched here.
        boolean isSize = (typeNumber == Aesthetic.SIZE_NUMBER);

        // relative only matters for size modifications
        if (!isSize)
            return;

        // Size is applied on all parts; only parts with a scale dimension of 3 or 0 are resized relative to the parent.
        Shape[] parts = shape.getParts();
        for (int i = 0; i < parts.length; i++) {
            int spaceUsage = parts[i].getScaleDimensions();
            // Only parts with scale dimension 3 or 0 follow their parent. The second call, with
            // relative false, clears the flag again after the modification.
            boolean resizable = (spaceUsage == 3 || spaceUsage == 0);
            parts[i].setRelativeToParent((relative && resizable));
        }

    }
}
