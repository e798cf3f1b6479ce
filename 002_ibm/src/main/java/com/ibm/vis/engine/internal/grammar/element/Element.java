/*
 * Turns one element spec of a grammar into drawable shapes and answers the scale, tooltip and
 * legend queries made about that element. The constructor resolves position and component value
 * providers, picks the data source, and then builds an optional layout, the aesthetics and the
 * label producers, in that order, because each later step reads fields set by earlier ones.
 * makeShapes runs a fixed pipeline. It picks a builder, sets the baseline and makes the base
 * shapes by layout, by augmentation, as continuous per-group shapes or row by row. It then applies
 * ids, row and gradient info, faceting, coordinate transforms, styles and aesthetics, position
 * modifiers and finally labels. The extent field is shared state: makeShapes sets it,
 * calculateDefaultShapeSize reads it, and getPreferredSize and getLegendSymbolSize swap it in and
 * out. cachedBuilder from the last makeShapes serves getDerivedValue, and tooltip producers are
 * built lazily on the first getShapeTooltip call.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.LabelLineProducer;
import com.ibm.vis.engine.internal.grammar.ShapeIterator;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.element.positionmodifier.PositionModifier;
import com.ibm.vis.engine.internal.grammar.label.LabelCallout;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.label.ShapeLabelLinesHolder;
import com.ibm.vis.engine.internal.grammar.label.Tooltip;
import com.ibm.vis.engine.internal.grammar.label.TooltipProducer;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutFactory;
import com.ibm.vis.engine.internal.grammar.scale.ContinuousScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.RangeProvider;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleFitInfo;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.values.DerivedValueProducer;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.grammar.values.ValueProviderFactory;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.SmoothAreaPathMaker;
import com.ibm.vis.engine.internal.struct.SmoothPolyPathMaker;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ComponentSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TooltipSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an element construction basis for {@link Builder}
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class Element extends IdentifiableItem implements DerivedValueProducer, RangeProvider {

  /**
   * Label location used when a label style names none and the element type is not interval,
   * polygon or area; applyLabelsToShape also writes it into a producer style whose location is
   * empty.
   */
  public static final String OUTSIDE = "outside";

  /**
   * Appended to the owning shape's key to form the label's key, so a shape keyed "k1" gets a label
   * keyed "k1|L" and the two can be matched across updates.
   */
  public static final String LABEL_KEY_SUFFIX = "|L";
  
  /**
   * Appended to the shape key for the label background plaque, giving "k1|BL" for a shape keyed
   * "k1".
   */
  private static final String BACKGROUND_KEY_SUFFIX = "|BL";

  public static final String ELEMENT_TEXT = "text";

  public static final String ELEMENT_POINT = "point";

  public static final String ELEMENT_INTERVAL = "interval";

  public static final String ELEMENT_SCHEMA = "schema";

  public static final String ELEMENT_EDGE = "edge";

  public static final String ELEMENT_PATH = "path";

  public static final String ELEMENT_LINE = "line";

  public static final String ELEMENT_POLYGON = "polygon";

  public static final String ELEMENT_AREA = "area";

  /**
   * Starts with ELEMENT_SCHEMA, so makeBuilder's prefix test sends it to SchemaBuilderFactory,
   * while getDefaultSizeModifierType matches it exactly.
   */
  public static final String ELEMENT_SCHEMA_BOXPLOT = "schema:boxplot";

  public static final String ELEMENT_CUSTOM = "custom";

  /**
   * The three strings here, "atBounds", "none" and "overlap", are the spec.clip values that
   * getClip maps to the integer clip constants below.
   */
  public static final String AT_BOUND = "atBounds";

  public static final String NONE = "none";

  public static final String OVERLAP = "overlap";

  public static final String SYMBOL_PART = "symbol";

  public static final String SMOOTH_INTERPOLATION = "smooth";

  public static final String LABEL_ID_PREFIX = "L";

  public static final String LABEL_LINE_ID_PREFIX = "LN";

  public static final String META_PART = "part";
  
  public static final String DODGE_POSITION_MODIFIER = "dodge";

  @SuppressWarnings("nls")
  public static final String SIZE_MODIFIER_TYPE_HEIGHT = "height";
  @SuppressWarnings("nls")
  public static final String SIZE_MODIFIER_TYPE_WIDTH = "width";

  /**
   * Clip types returned by getClip and compared only by equality, so the three values just have to
   * be distinct.
   */
  public static final int NO_CLIP = 4;

  public static final int AT_BOUND_CLIP = 2;

  public static final int OVERLAP_CLIP = 1;

  /**
   * Shared zero-length array for an element with neither positioning nor positions;
   * usesAugmentation requires exactly this empty case.
   */
  public static final ValueProvider[] EMPTY_VALUE_PROVIDERS = new ValueProvider[0];

  /**
   * Name of the targeted style that styleShape asks the layout adapter for before falling back to
   * the element's own style.
   */
  private static final String CHORDLAYOUT_ARC_STYLE = "arc";

  public final Grammar grammar;

  public final String type;

  public final String interactionType;

  /**
   * Defaults to 0 when the spec gives no zOrder.
   */
  private final double zOrder;

  /**
   * True only for a line element that also has a symbol style; this drives the extra symbol
   * builder, padding, label offsets and grouping rules.
   */
  public final boolean isLineWithPoints;

  /**
   * One provider per position spec; two DEFAULT providers when a layout positions the element;
   * empty when the spec has neither.
   */
  public final ValueProvider[] positions;

  /**
   * Two DEFAULT providers when the spec lists no components.
   */
  public final ValueProvider[] components;
  
  public final Aesthetic[] aesthetics;

  public final List<LabelProducer> labelProducers;

  public final ElementsSpec spec;

  /**
   * May be null, as for a guide element whose positions are all constant.
   */
  public Data data;

  public final Layout layout;

  /**
   * Parallel to positions; an entry is null where that position has no base field, otherwise a
   * one-element array with the field id.
   */
  public final String[][] coordinateFieldsIDs;

  public final String[] aestheticFieldIDs;

  /**
   * Snapshot of all shapes taken after position modifiers and before labels are added.
   */
  public List<Shape> cachedShapes;

  /**
   * Size of the drawing area; set by makeShapes and temporarily replaced by getPreferredSize and
   * getLegendSymbolSize, while calculateDefaultShapeSize falls back to 1000x1000 when it is null.
   */
  public Dim extent;

  /**
   * Default shape size computed during the last makeShapes.
   */
  public Dim size;

  /**
   * Baseline in drawing space, or a zero-length line at the polar origin; setBaseline sets it to
   * null when the builder reports no base position.
   */
  public Shape baseline;

  /**
   * Builder from the last makeShapes; getDerivedValue returns null until it is set.
   */
  private Builder cachedBuilder;

  private final String positionModifier;

  private final Vis vis;

  private final int elementIndex;

  /**
   * Stays -1 until makeByLayout or makeByPositions runs; makePerSplitShape does not change it.
   */
  private double maxShapeSize = -1;

  /**
   * Filled lazily by initTooltips, so it is empty until the first tooltip lookup.
   */
  private final ArrayList<TooltipProducer> tooltipProducers = new ArrayList<TooltipProducer>();

  private final Object[] description;

  /**
   * Element types whose rows are always grouped by splitting aesthetics, even without stacking;
   * see needsGroupingByAesthetics.
   */
  private static List<String> continuousElementTypes;
  
  static {
    continuousElementTypes = new ArrayList<String>();
    continuousElementTypes.add(ELEMENT_AREA);
    continuousElementTypes.add(ELEMENT_LINE);
    continuousElementTypes.add(ELEMENT_POLYGON);
    continuousElementTypes.add(ELEMENT_PATH);
  }

  /**
   * Constructor that creates an {@link Element} object.
   */
  public Element(final String inID, VisInterface inVis, final Grammar inGrammar, final ElementsSpec inSpec,
      final int inIndex) {
    // Fields are set in dependency order: chooseData reads spec, type, elementIndex and vis, so
    // those are assigned before prepData runs.
    super(inID, inVis);
    this.vis = (Vis) inVis;
    this.grammar = inGrammar;
    this.spec = inSpec;
    this.elementIndex = inIndex;

    this.description = spec.description;

    this.type = spec.type;
    this.zOrder = spec.zOrder == null ? 0 : spec.zOrder.doubleValue();
    this.interactionType = spec.interactionType;

    this.positionModifier = this.spec.positionModifier;

    // Positions must exist before prepData, because chooseData falls back to the data of the first
    // position that has a base field.
    this.positions = initPositions(vis, inSpec);
    this.coordinateFieldsIDs = initCoordinateFieldIds(this.positions);

    this.data = prepData(vis, this.positions);

    this.components = initComponents(vis, inSpec);

    // The layout is built only when the spec has positioning, and only after data is chosen,
    // because it receives that data.
    this.layout = spec.positioning == null ? null : LayoutFactory.makeLayout(spec.positioning, data, grammar, vis,
        spec.style, spec.styles);

    // Aesthetics receive this element while it is still being constructed, so data and layout are
    // assigned first.
    this.aesthetics = Aesthetic.getElementAesthetics(this, inSpec);
    this.aestheticFieldIDs = initAestheticFieldIDs(this.aesthetics);

    this.isLineWithPoints = type.equals(ELEMENT_LINE) && this.spec.symbolStyle != null;

    // Built last because prepLabelProducers reads this.data, this.type and this.grammar and passes
    // this element to getLabelAesthetics.
    this.labelProducers = prepLabelProducers(vis, spec, grammar);
  }

  /**
   * Tooltip producers are created lazily on first lookup. Repeat calls find them already created,
   * so callers reach this only through getShapeTooltip.
   */
  private void initTooltips() {
    // A non-empty list means the producers were already built; without tooltip specs the list
    // stays empty, so every later call repeats this check and returns.
    if (this.tooltipProducers == null || !this.tooltipProducers.isEmpty() || this.spec.tooltip == null) {
      return;
    }

    for (TooltipSpec tooltipSpec : this.spec.tooltip) {
      // The targeted part name, or null for a producer that covers the whole shape;
      // getShapeTooltip runs part-specific producers first.
      String modifiedPart = tooltipSpec.modifies == null ? null : tooltipSpec.modifies.part;
      this.tooltipProducers.add(new TooltipProducer(data, vis, modifiedPart, tooltipSpec));
    }
  }

  /**
   * Produces one LabelProducer per label spec in spec order, so index i matches spec.label[i];
   * addLabels and applyLabelsToShape depend on this alignment.
   */
  private List<LabelProducer> prepLabelProducers(Vis vis, ElementsSpec spec, Grammar grammar) {
    List<LabelProducer> result = new ArrayList<LabelProducer>();
    if (spec.label != null) {
      // Interval, polygon and area elements place their labels inside the shape.
      boolean inside = isInside(this.type);
      for (ElementLabelSpec labelSpec : spec.label) {
        // The last argument turns on label collision handling unless the grammar's collision
        // method is none.
        LabelProducer producer = LabelProducer.makeForData(this.data, vis, inside, labelSpec, null,
            !this.grammar.isLabelCollisionMethodNone());
        StyleSpec ss = spec.style;
        // Outline padding is added only when the style has both a stroke and an outline and the
        // coordinates are not polar.
        if (ss != null && ss.stroke != null && ss.outline != null && !grammar.coordinates.containsPolar()) {
          producer.addPaddingForOutline(spec.style);
        }
        Aesthetic[] aest = Aesthetic.getLabelAesthetics(this, producer, labelSpec);

        producer.addAesthetics(aest);

        result.add(producer);
      }
    }
    return result;
  }

  /**
   * Returns one entry per label spec, in order, with null where there is no line. This includes
   * an outside label whose minimum size converts to null.
   */
  private List<LabelLineProducer> prepLabelLineProducers(Vis vis, ElementsSpec spec, Grammar grammar) {
    List<LabelLineProducer> result = new ArrayList<LabelLineProducer>();
    if (spec.label != null) {
      for (ElementLabelSpec labelSpec : spec.label) {
        String location = getLabelPosition(labelSpec);
        Object minLineSize = labelSpec.lineMinSize;
        if (minLineSize != null && OUTSIDE.equals(location)) {
          // The smaller side of the graph and the smaller side of the vis are the two reference
          // lengths used to convert the minimum line size to pixels; for example, a 300x200 graph
          // gives 200.
          Double plotAreaMinSize = Math.min(grammar.graphSize.getHeight(), grammar.graphSize.getWidth());
          Dim size = vis.getSize();
          Double minSizeInPx = UnitConverter.convertLength(minLineSize, plotAreaMinSize, Math.min(size.getHeight(), size.getWidth()));
          if (minSizeInPx != null) {
            result.add(new LabelLineProducer(labelSpec.lineStyle, minSizeInPx));
          } else {
            result.add(null);
          }
        } else {
          result.add(null);
        }
      }
    }
    return result;
  }

  /**
   * An explicit label style location wins; otherwise interval, polygon and area labels are
   * "inside" and all other element types are outside.
   */
  private String getLabelPosition(ElementLabelSpec labelSpec) {
    String result = null;
    if (labelSpec != null && labelSpec.style != null && labelSpec.style.location != null) {
      result = labelSpec.style.location;
    } else if (isInside(this.type)) {
      result = "inside";
    } else {
      result = OUTSIDE;
    }
    return result;
  }

  /**
   * Parallel to aesthetics, with null where an aesthetic has no base field; the array length
   * counts every aesthetic, whether it has a field or not.
   */
  private static String[] initAestheticFieldIDs(Aesthetic[] aesthetics) {
    String[] aestheticFieldIDs = new String[aesthetics.length];
    for (int i = 0; i < aesthetics.length; i++) {
      if (aesthetics[i].valueProvider.getBaseField() == null) {
        aestheticFieldIDs[i] = null;
      } else {
        aestheticFieldIDs[i] = aesthetics[i].valueProvider.getBaseField().id;
      }
    }
    return aestheticFieldIDs;
  }

  /**
   * With no component specs, the result is two DEFAULT providers, so callers can index components
   * 0 and 1.
   */
  private static ValueProvider[] initComponents(Vis vis, ElementsSpec spec) {
    ValueProvider[] result;
    if (spec.components != null) {
      ComponentSpec[] componentSpecs = spec.components;
      result = new ValueProvider[componentSpecs.length];
      for (int i = 0; i < result.length; i++) {
        result[i] = ValueProviderFactory.makeComponentProvider(componentSpecs[i], vis);
      }
    } else {
      result = new ValueProvider[] { ValueProviderFactory.DEFAULT, ValueProviderFactory.DEFAULT };
    }
    return result;
  }

  /**
   * Each entry is a one-element array holding the base field id, or null for a constant position.
   */
  private static String[][] initCoordinateFieldIds(ValueProvider[] positions) {
    String[][] coordinateFieldsIDs = new String[positions.length][];
    for (int i = 0; i < positions.length; i++) {
      if (positions[i].getBaseField() == null) {
        coordinateFieldsIDs[i] = null;
      } else {
        coordinateFieldsIDs[i] = new String[] { positions[i].getBaseField().id };
      }
    }
    return coordinateFieldsIDs;
  }

  /**
   * Layout positioning overrides any position specs and yields two DEFAULT providers; no
   * positioning and no positions gives the shared empty array.
   */
  private static ValueProvider[] initPositions(Vis vis, ElementsSpec spec) {
    ValueProvider[] result;
    if (spec.positioning == null) {
      PositionSpec[] positionSpecs = spec.position;
      if (positionSpecs == null) {
        result = EMPTY_VALUE_PROVIDERS;
      } else {
        result = new ValueProvider[positionSpecs.length];
        for (int i = 0; i < result.length; i++) {
          result[i] = ValueProviderFactory.makePositionProvider(positionSpecs[i], vis);
        }
      }
    } else {
      result = new ValueProvider[] { ValueProviderFactory.DEFAULT, ValueProviderFactory.DEFAULT };
    }
    return result;
  }

  /**
   * Returns the Dim size needed by this element.
   */
  public Dim getPreferredSize() {
    // Elements without a layout report a fixed 400x400 preferred size.
    if (this.layout == null) {
      return new Dim(400.0, 400.0);
    }

    // temporarily use a large extent to measure the layout
    Dim temp = this.extent;
    // The builder and the default shape size are measured against a 5000x5000 extent, and the
    // previous extent is restored before returning.
    this.extent = new Dim(5000, 5000);
    Dim defaultSize = calculateDefaultShapeSize(this.spec.style);
    Builder builder = makeBuilder(this.grammar.coordinates, this.type, this.extent, defaultSize, this.spec.style);
    // The adapter must be connected to the rows and the builder before the layout can measure its
    // preferred size.
    this.layout.getAdapter().connect(this.data.rows, builder, this.elementIndex);
    Dim result = this.layout.getPreferredSize(this.data.rows.length);
    this.extent = temp;

    return result;
  }

  /**
   * Constructs a ShapeList of shapes for this element.
   * 
   * @param inParentID
   *          the id prefix of the parent
   * @param coordinates
   *          the coordinates that should be used for mapping
   * @param size
   *          the physical dimensions of the bounding rectangle to be filled
   * @param inIndex
   *          the element's index
   * @param viewport
   *          the dimensions of the visible area of the produced visualization
   * @param augmentingViewport
   *          the clip used for augmented shapes
   */
  public ShapeList makeShapes(final String inParentID, Coordinates coordinates, Dim size, int inIndex,
      final Rect viewport, final Rect augmentingViewport) {
    // Shape ids are built from this base, so parent "G0" with index 2 gives "G0E2"; labels then
    // use "G0E2L" and label lines "G0E2LN".
    String idBase = inParentID + "E" + inIndex;

    // The stack transform is removed only when the position modifier is explicitly "none"; see
    // usesStacking.
    if (!usesStacking()) {
      coordinates = coordinates.removeStackTransform();
    }

    // The extent must be set before calculateDefaultShapeSize, which otherwise measures against
    // 1000x1000.
    this.extent = size;
    Dim defaultShapeSize = calculateDefaultShapeSize(spec.style);
    this.size = defaultShapeSize;

    // Kept so getDerivedValue can answer from this builder after the build.
    Builder builder = this.cachedBuilder = makeBuilder(coordinates, type, size, defaultShapeSize, spec.style);
    Builder symbolBuilder = null;
    // Lines with points get a second, point-type builder that uses the symbol style for the
    // markers.
    if (isLineWithPoints) {
      Dim symbolShapeSize = calculateDefaultShapeSize(spec.symbolStyle);
      symbolBuilder = makeBuilder(coordinates, ELEMENT_POINT, size, symbolShapeSize, spec.symbolStyle);
    }

    // The baseline is computed from the first data row before any shapes exist.
    setBaseline(coordinates, builder);

    ShapeList list = makeBaseShapes(coordinates, size, inIndex, builder, symbolBuilder, augmentingViewport);
    // Ids are applied before labelling because applyLabelsToShape derives label and plaque ids
    // from each shape id.
    list.applyShapeIDs(idBase);
    applyElementProperties(list, size);
    applyFaceting(list);
    // Coordinate transforms run after faceting info is attached and before styling, so styles see
    // final geometry.
    applyCoordinateTransforms(list, coordinates, size);
    applyStylesAndAesthetics(list);

    // Position modifiers run after transforms and group shapes by their data coordinates, not by
    // screen position.
    applyPositionModifiers(list, coordinates);

    // A copy is taken so the labels added next are not part of cachedShapes.
    this.cachedShapes = new ArrayList<Shape>(list.getAllShapes());

    cacheDefenderScrollUnit(list);

    // Labels come last because they need the final ids, geometry and visibility of the element
    // shapes.
    applyLabels(idBase, list, viewport);

    return list;
  }

  private void applyStylesAndAesthetics(ShapeList list) {
    boolean applyStyles;
    // When the layout needs aesthetics pre-applied, it styles its own shapes and only color
    // aesthetics are applied here.
    applyStyles = layout == null || !layout.needsAestheticsPreApplied();

    if (applyStyles) {
      styleShapes(list);
      applyAesthetics(list);
    } else {
      // the layout styles the shapes itself; only the color aesthetic is applied here
      for (Shape shape : list.getElementShapes()) {
        if (shape.getRows() != null) {
          // Each shape's color comes from its first data row.
          Row row = this.data.rows[shape.getRows()[0]];
          for (Aesthetic aesthetic : this.aesthetics) {
            if (aesthetic.type.equals("color")) {
              aesthetic.apply(shape, row);
            }
          }
        }
      }
    }
  }

  private void applyCoordinateTransforms(ShapeList list, Coordinates coordinates, Dim size) {
    // A layout can opt out of coordinate transforms, but the polar wedge adjustment below still
    // runs.
    if (layout == null || layout.respectsTransforms()) {
      coordinates.modifyShapes(list, size);
    }
    if (coordinates.containsPolar()) {
      updateWedgeShapes(list);
    }
  }

  private void applyFaceting(ShapeList list) {
    grammar.faceting.addFacetInfoToShapes(list, this);
  }

  private void applyElementProperties(ShapeList list, Dim size) {
    // Gradients use the full element size anchored at the origin as their bounds.
    Rect layoutBounds = new Rect(0, 0, size.getWidth(), size.getHeight());
    for (Shape shape : list.getElementShapes()) {
      setOriginalRowFromData(shape, this.data);
      shape.setGlobalGradient(layoutBounds);
      shape.setIsElement(true);
    }
  }

  /**
   * Collects the original rows behind every row of the shape; row ids past the end of data.rows
   * are skipped, and nothing is set when no original rows are found.
   */
  private static void setOriginalRowFromData(Shape shape, Data data) {
    if (shape.getRows() == null) {
      return;
    }
    IntPrimitiveArrayList origRows = new IntPrimitiveArrayList();
    for (int rowId : shape.getRows()) {
      Row[] rows = data.rows;
      if (rows != null && rows.length > rowId) {
        rows[rowId].addOriginalRows(origRows, false);
      }
    }
    if (origRows.size() > 0) {
      shape.setOriginalRows(origRows.toArray());
    }
  }

  private ShapeList makeBaseShapes(Coordinates coordinates, Dim size, int inIndex, Builder builder, Builder symbolBuilder, final Rect spanClip) {
    ShapeList list;

    // In a data-only update the layout is told the new row count before it rebuilds.
    if (vis.getVisContext().isUpdateDataOnly() && layout != null) {
      layout.prepareForNewRows(data.rows.length);
    }

    // Order of precedence: layout, augmentation, continuous shapes, then one shape per row;
    // augmented data goes through makeByPositions even for a line type.
    if (layout != null) {
      Rect layoutBounds = coordinates.getLayoutBounds(size);
      layout.getAdapter().setLayoutBoundsStartPoint(new Point(layoutBounds.getX(), layoutBounds.getY()));
      // The builder extent is narrowed to the layout bounds so layout shapes are sized against
      // that area, not the full extent.
      size = new Dim(layoutBounds.getWidth(), layoutBounds.getHeight());
      builder.extent = size;
      list = makeByLayout(size, inIndex, builder, layoutBounds);
    } else if (usesAugmentation()) {
      list = makeByPositions(coordinates, builder, spanClip);
    } else if (builder.makesContinuousShapes()) {
      list = makePerSplitShape(coordinates, builder, symbolBuilder);
    } else {
      list = makeByPositions(coordinates, builder, spanClip);
    }
    return list;
  }

  /**
   * Returns NaN for edge or text elements, for pdf data, for fewer than two positions, and when
   * the second position has no field.
   */
  public double getAreaUnderCurve() {
    boolean valid = !type.equals(ELEMENT_EDGE) && !type.equals(ELEMENT_TEXT) && (data != null && !(data.isPdf()));
    if (!valid 
        || positions == null || positions.length < 2) 
      return Double.NaN;

    Field yField = positions[1].getBaseField();
    if (yField == null) {
      return Double.NaN;
    }

    // The step is the field granularity, or else the data range spread over rows minus one; a
    // range of 0 to 10 over 6 rows gives 2, so first-position values 1, 2 and 3 sum to 12.
    Range yRange = yField.getDataRange();
    double increment;
    if (yField.granularity == null)
      increment = yRange.getRange() / (data.rows.length - 1);
    else
      increment = yField.granularity.doubleValue();
    double result = 0.0;

    for (Row row : data.rows) {
      Number x = positions[0].getNumber(row);
      if (x == null)
        continue;
      result += x.doubleValue() * increment;
    }
    return result;
  }

  /**
   * Adds the padding this element needs, based on its style, to the supplied scale fit info.
   * 
   * @param info
   *          location and span to use for calculation
   * @param vertical
   *          in case calculation must do in the vertical direction
   * 
   */
  public void addSpaceRequirements(ScaleFitInfo info, final boolean vertical) {
    // Lines with points pad for their symbols, so the symbol style replaces the line style here.
    StyleSpec style = spec.style;
    if (isLineWithPoints) {
      style = spec.symbolStyle;
    }
    double strokePercent = StyleBuilder.getStrokeWidth(style);
    // Default relative padding; it drops to 0.005 once a symbol or glyph size is added to the
    // stroke.
    double padding = 0.03;
    double requirePaddingDivisor = 2.0;

    // Only point, text and schema elements, lines with points, and intervals measured across their
    // width, take their glyph size into account.
    if (style != null
        && (isLineWithPoints || ELEMENT_POINT.equals(type) || (ELEMENT_INTERVAL.equals(type) && !vertical) || type.contains(ELEMENT_SCHEMA) || ELEMENT_TEXT
            .equals(type))) {
      // PointBuilder, IntervalBuilder, TextBuilder
      PreferredSizeSpec[] sizeSpec = buildPreferredDimension(style, new Dim(0, 0));
      // Width and height are converted with 15 and 300 as the reference lengths.
      Double defW = UnitConverter.convertLength(sizeSpec[0], 15.0, 300.0);
      Double defH = UnitConverter.convertLength(sizeSpec[1], 15.0, 300.0);

      double size = vertical ? defH : defW;
      assert defW != null && defH != null;
      // Circular or named symbols are padded by the smaller of width and height, whichever
      // direction is being fitted.
      if (needsSpaceAdjustment(style)) {
        size = Math.min(defW, defH);
      }

      if (size > 0) {
        strokePercent += size;
        padding = 0.005;
      }
    }
    // We want the total padding to be at least the width of the stroke at an offset of half of it on both sides
    info.requirePadding(this, strokePercent / requirePaddingDivisor, padding / requirePaddingDivisor);
  }

  /**
   * Returns true for point elements and lines with points whose symbol is absent or a string, and
   * false for any other symbol object.
   */
  private boolean needsSpaceAdjustment(StyleSpec style) {
    if (!isLineWithPoints && !ELEMENT_POINT.equals(type)) {
      return false;
    }

    Object clazz = style.symbol;
    String symbol = "circle";
    if (clazz == null) {
    } else if (BasicFactory.isString(clazz)) {
      symbol = (String) clazz;
    } else {
      return false;
    }
    return true;
  }

  /**
   * Field checks run only for non-derived data that has fields; they throw SpecException when an
   * element position references a field that the data lacks.
   */
  private Data prepData(Vis inScene, ValueProvider[] positions) {
    Data data = chooseData(inScene, positions);
    if (data != null && data.fields != null && data.fields.length > 0 && !data.isDerived()) {
      List<String> fieldIds = new ArrayList<String>();
      for (Field field : data.fields) {
        fieldIds.add(field.id);
      }
      // Every element in the current spec that references this data by id is checked, not only
      // this one.
      verifyThatFieldExists(inScene, data, fieldIds);
      for (ValueProvider provider : positions) {
        if (provider.getBaseField() != null && !fieldIds.contains(provider.getBaseField().id)) {
          throw new SpecException("Field id '" + provider.getBaseField().id + "' does not exist in data source '" + data.id + "'.",
              ErrorCode.SPEC_INVALID_DATA_FIELD_REFERENCE, null);
        }
      }
    }
    return data;
  }

  /**
   * With no current spec or no grammar, no element is checked.
   */
  private static void verifyThatFieldExists(Vis inScene, Data data, List<String> fieldIds) {
    VisJSONSpec currentSpec = inScene.getCurrentSpec();
    if (currentSpec == null || currentSpec.grammar == null || currentSpec.grammar.length == 0) {
      return;
    }

    for (GrammarSpec grammarSpec : currentSpec.grammar) {
      ElementsSpec[] elements = grammarSpec.elements;
      if (elements != null && elements.length > 0) {
        verifyElements(data, fieldIds, elements);
      }
    }
  }

  /**
   * Only elements whose data $ref equals this data's id are checked, and only when they have
   * positions.
   */
  private static void verifyElements(Data data, List<String> fieldIds, ElementsSpec[] elements) {
    for (ElementsSpec elementsSpec : elements) {
      PositionSpec[] positions = elementsSpec.position;
      if (positions == null || positions.length <= 0 || !(refMatchesData(data, elementsSpec))) {
        continue;
      }

      verifyElementPositions(data, fieldIds, positions);
    }

  }

  private static void verifyElementPositions(Data data, List<String> fieldIds, PositionSpec[] positions) {
    for (PositionSpec position : positions) {
      FieldValueRefSpec fieldValueRef = position.field;
      if (fieldValueRef == null || fieldValueRef.$ref == null) {
        continue;
      }
      if (!(fieldIds.contains(fieldValueRef.$ref))) {
        throw new SpecException("Field id '" + fieldValueRef.$ref + "' does not exist in data source '" + data.id + "'.",
            ErrorCode.SPEC_INVALID_DATA_FIELD_REFERENCE, null);
      }

    }

  }

  private static boolean refMatchesData(Data inData, ElementsSpec inSpec) {
    return inSpec.data != null && inSpec.data.$ref != null && inSpec.data.$ref.equals(inData.id);
  }

  /**
   * Search order: the only data source, the explicit data ref, the first field-bound position,
   * layout field refs, aesthetics, text content, then components; if none matches, guide elements
   * get null and all other cases throw.
   */
  private Data chooseData(Vis inVis, ValueProvider[] positions) {
    Data[] data = inVis.getData();
    if (data == null || data.length == 0) {
      return null;
    }
    // With exactly one data source, it is used even when the spec names another.
    if (inVis.getData().length == 1) {
      return inVis.getData()[0];
    } else {
      if (this.spec.data != null) {
        if (this.spec.data.$ref != null) {
          return (Data) inVis.getByID(this.spec.data.$ref);
        }
      }
      for (ValueProvider provider : positions) {
        if (provider.getBaseField() != null) {
          return provider.getBaseField().data;
        }
      }
      // Edge, path and line layouts take their data from the 'from' field, else the 'to' field,
      // and throw if positioning has neither; without positioning the search continues below.
      if (this.type.equals(ELEMENT_EDGE) || this.type.equals(ELEMENT_PATH) || this.type.equals(ELEMENT_LINE)) {
        if (this.spec.positioning == null) {
        } else {
          String fieldId;

          if (this.spec.positioning.from != null) {
            fieldId = this.spec.positioning.from.$ref;
          } else if (this.spec.positioning.to != null) {
            fieldId = this.spec.positioning.to.$ref;
          } else {
            throw new SpecException("Element " + this.elementIndex + ": The LayoutSpec for a '" + this.type
                + "' element must contain 'from' and 'to' fields", ErrorCode.SPEC_MISSING_PARAMETER, null);
          }

          return ((Field) inVis.getByID(fieldId)).data;
        }
      } else {
        // Other layouts take their data from the id field, then layer, then order, whichever is
        // set first.
        if (this.spec.positioning != null) {
          if (this.spec.positioning.id != null) {
            return ((Field) inVis.getByID(this.spec.positioning.id.$ref)).data;
          } else if (this.spec.positioning.layer != null) {
            return ((Field) inVis.getByID(this.spec.positioning.layer.$ref)).data;
          } else if (this.spec.positioning.order != null) {
            return ((Field) inVis.getByID(this.spec.positioning.order.$ref)).data;
          }
        }
      }

      // decide data source by aesthetics
      Data dataByAesthetic = chooseDataFromAesthetics();
      if(dataByAesthetic != null) {
        return dataByAesthetic;
      }
      
      Data dataFromText = chooseDataFromTextContents();
      if (dataFromText != null) {
        return dataFromText;
      }

      Data dataFromComponents = chooseDataFromComponents();
      if(dataFromComponents != null) {
        return  dataFromComponents;
      }
      
      // Constant positions are allowed only for point, edge, interval and text guide elements,
      // which then get null data.
      if (positions.length > 0) {
        if (!ELEMENT_POINT.equals(this.type) && !ELEMENT_EDGE.equals(this.type) && !ELEMENT_INTERVAL.equals(this.type)
            && !ELEMENT_TEXT.equals(this.type)) {
          throw new SpecException("Element " + this.elementIndex + ": A '" + this.type
              + "' element cannot be used as a guide element (with all positions constant) unless the 'data' property is set",
              ErrorCode.SPEC_BAD_GUIDE_ELEMENT, null);
        }

        return null;
      }

      throw new SpecException("Element " + this.elementIndex + ": The data for element of type '" + this.type
          + "' cannot be located, try setting the 'data' property", ErrorCode.SPEC_UNABLE_TO_LOCATE_DATA, null);
    }
  }


  /**
   * Aesthetic kinds are scanned in this fixed order, and the first one that refers to a field
   * decides the data source.
   */
  private Data chooseDataFromAesthetics() {
    final AestheticSpec[][] allAestheticSpecs = new AestheticSpec[][] {spec.accessibility, spec.color, spec.dashing, spec.font, spec.meta, spec.offset, spec.size, spec.split, spec.styleBy, spec.symbol, spec.visibility};
    for(AestheticSpec[] oneAestheticSpecs : allAestheticSpecs) { 
      if (oneAestheticSpecs != null) {
        for (AestheticSpec a : oneAestheticSpecs) {
          if (a.field != null && a.field.$ref != null) {
            return ((Field) vis.getByID(a.field.$ref)).data;
          }
        }
      }
    }
    return null;
  }
  
  
  /**
   * Element content is checked first, then each label's content, then each tooltip's content.
   */
  private Data chooseDataFromTextContents() {
    if (this.spec.content != null) {
      Data data = chooseDataFromContent(this.spec.content);
      if (data != null) {
        return data;
      }
    }

    if (this.spec.label != null) {
      for (ElementLabelSpec e : this.spec.label) {
        Data data = chooseDataFromContent(e.content);
        if (data != null) {
          return data;
        }
      }
    }

    if (this.spec.tooltip != null) {
      for (TooltipSpec t : this.spec.tooltip) {
        Data data = chooseDataFromContent(t.content);
        if (data != null) {
          return data;
        }
      }

    }
    return null;
  }
  
  /**
   * Entries that are not references, or that reference something other than a Field, are skipped.
   */
  private Data chooseDataFromContent(Object[] content){
  if (content == null) {
      return null;
    }

    for (Object o : content) {
      String $ref = SpecUtil.get$RefFromReference(o);
      if ($ref == null) {
        continue;
      }
      IdentifiableItem item = vis.getByID($ref);
      if (item instanceof Field) {
        return ((Field) item).data;
      }
    }

    return null;
  }

  private Data chooseDataFromComponents() {
    if(this.spec.components != null) {
      for(ComponentSpec component: this.spec.components) {
        if(component.field != null && component.field.$ref != null)
          return ((Field) vis.getByID(component.field.$ref)).data;
      }
    }
    return null;
  }


  /**
   * Builds per-producer lists of the same length as labelProducers, so index i always refers to
   * producer i and spec.label[i].
   */
  private void addLabels(ShapeList list, String idBase) {
    int labelProducersCount = this.labelProducers.size();
    List<List<ShapeLabelLinesHolder>> allLabelShapeLineHolders = new ArrayList<List<ShapeLabelLinesHolder>>(labelProducersCount);
    List<List<Shape>> allLabelPlaques = new ArrayList<List<Shape>>(labelProducersCount);
    List<List<Text>> allCalloutLabels = new ArrayList<List<Text>>(labelProducersCount);
    List<StyleSpec> labelLineStyles = new ArrayList<StyleSpec>(labelProducersCount);
    for (int i = 0; i < labelProducersCount; i++) {
      allLabelShapeLineHolders.add(new ArrayList<ShapeLabelLinesHolder>());
      allLabelPlaques.add(new ArrayList<Shape>());
      allCalloutLabels.add(new ArrayList<Text>());
      labelLineStyles.add(spec.label[i].lineStyle);
    }
    int clipType = getClip();

    for (Iterator<Shape> it = list.elementIterator(); it.hasNext();) {
      Shape shape = it.next();

      Rect shapeClip = shape.getSpanClipBounds();
      // The visible part of the shape is its bounds intersected with its span clip.
      Rect clippedBounds = shapeClip != null ? Shape.toRect(shape.getBounds().makeIntersection(shapeClip)) : null;

      // not clipped, or clipped but still visible (tested by area > 0)
      if (clipType == NO_CLIP || shapeClip == null || (clippedBounds != null && clippedBounds.hasExtent())) {
        applyLabelsToShape(list, idBase, allLabelShapeLineHolders, allLabelPlaques, shape, allCalloutLabels);
      }
    }

    // Callout placement runs after every shape has its labels, because callouts are arranged
    // across all labels of a producer.
    applyCallouts(list, idBase, labelProducersCount, allLabelShapeLineHolders, allLabelPlaques, allCalloutLabels, labelLineStyles);
  }

  /**
   * Three passes run over all producers: callout placement, then replacing or removing labels and
   * adding lines, and then plaque adjustment, which needs the final label list.
   */
  private void applyCallouts(ShapeList list, final String idBase, final int labelProducersCount, List<List<ShapeLabelLinesHolder>> allLabelShapeLineHolders,
      List<List<Shape>> allLabelPlaques, List<List<Text>> allCalloutLabels, List<StyleSpec> labelLineStyles) {
    LabelCallout calloutRenderer = new LabelCallout(this.grammar, this, this.extent);
    for (int i = 0; i < labelProducersCount; i++) {
      List<ShapeLabelLinesHolder> labelShapeLineHolders = allLabelShapeLineHolders.get(i);
      LabelProducer labelProducer = this.labelProducers.get(i);
      if ("callout".equals(labelProducer.getLocation())) {
        StyleSpec labelLineStyle = labelLineStyles.get(i);
        calloutRenderer.modifyShapes(labelShapeLineHolders, labelProducer, labelLineStyle);
      }
    }

    for (int i = 0; i < labelProducersCount; i++) {
      List<ShapeLabelLinesHolder> labelShapeLineHolders = allLabelShapeLineHolders.get(i);
      List<Text> calloutLabels = allCalloutLabels.get(i);
      assert labelShapeLineHolders != null;
      assert calloutLabels != null;
      addCalloutLinesAndArrangeLabels(list, labelShapeLineHolders, idBase, calloutLabels);
    }

    for (int i = 0; i < labelProducersCount; i++) {
      LabelProducer labelProducer = this.labelProducers.get(i);
      adjustLabelPlaques(list, allLabelPlaques.get(i), labelProducer);
    }
  }

  /**
   * Each callout label is located in the element labels; if callout placement left no holder with
   * that label's id, the label is removed, otherwise it is swapped for the holder's label.
   */
  private static void addCalloutLinesAndArrangeLabels(ShapeList list, List<ShapeLabelLinesHolder> labelShapeLineHolders, final String idBase,
      List<Text> calloutLabels) {
    ShapeIterator labelsIter = list.elementLabelIterator(0);
    for (Text label : calloutLabels) {
      boolean found = labelsIter.seekTo(label);
      assert found;
      String labelId = label.getID();
      assert labelId != null;
      ShapeLabelLinesHolder labelShapeLineHolder = getShapeLabelLineHolderForLabelId(labelShapeLineHolders, labelId);
      if (labelShapeLineHolder == null) {
        labelsIter.remove();
      } else {
        labelsIter.replace(labelShapeLineHolder.getShapeLabel());
      }
    }

    // Lines are numbered before they are added, and only lines whose label has non-blank text are
    // added to the list.
    setLabelLineIds(labelShapeLineHolders, idBase);
    for (ShapeLabelLinesHolder holder : labelShapeLineHolders) {
      Text label = holder.getShapeLabel();
      ShapePoly labelLine = holder.getLabelLine();
      Shape elementShape = holder.getElementShape();
      if (labelLine != null && label != null && label.getText() != null && label.getText().trim().length() > 0) {
        list.addLabelLine(labelLine, elementShape, label, false);
      }
    }
  }

  /**
   * Only rect and path plaques are adjusted; a plaque whose label was removed collapses to zero
   * size, and one whose label text is blank is taken out of the list.
   */
  private static void adjustLabelPlaques(ShapeList list, List<Shape> newLabelPlaques, LabelProducer labelProducer) {
    // adjust bounds
    ShapeIterator plaqueIterator = list.plaqueIterator();
    for (Shape plaque : newLabelPlaques) {
      if (ShapeType.rect == plaque.getType() || ShapeType.path == plaque.getType()) {
        Text label = list.getLabelForPlaque(plaque);
        if (!(list.elementLabelIterator(0).seekTo(label))) {
          // empty plaque
          plaque.setWidth(0);
          plaque.setHeight(0);
          continue;
        }

        // Label text that is null skips this branch and goes on to the bounds adjustment below.
        if ((label.getText() != null) && (label.getText().trim().length() == 0)) {// Disassociate labels from empty plaques
          boolean found = plaqueIterator.seekTo(plaque);
          assert found;
          plaqueIterator.remove();
          continue;
        }

        labelProducer.adjustPlaqueBounds(label, plaque);
      }
    }
  }

  /**
   * For each label producer this makes a label, an optional plaque and the line slot for one
   * shape, and records callout labels for the later passes in applyCallouts.
   */
  private void applyLabelsToShape(ShapeList list, String idBase, List<List<ShapeLabelLinesHolder>> allLabelShapeLineHolders, List<List<Shape>> allLabelPlaques,
      Shape shape, List<List<Text>> allCalloutLabels) {
    int labelProducersCount = this.labelProducers.size();
    final String labelIdBase = idBase + LABEL_ID_PREFIX;

    //if layout label has been generated we can return
    if (layout != null) {
      LabelProducer labelProducer = null;
      // The first producer's location decides whether layout-made labels drop their tooltips.
      if (labelProducers != null && labelProducers.size() > 0){
        labelProducer = labelProducers.get(0);
      }
      // When the layout made the labels itself, no producer labels are added for this shape.
      boolean shapeUpdated = layout.applyLabels(shape, list, shouldRemoveLabelTooltips(labelProducer));
      if (shapeUpdated)
        return;

      // The layout may substitute a different shape to attach producer labels to.
      shape = layout.getLabelShape(shape);
    }

    // Label line producers are rebuilt for every labelled shape, with one entry per label spec.
    List<LabelLineProducer> labelLineProducers = prepLabelLineProducers(vis, this.spec, this.grammar);
    
    // The marker is the id text after the first "S", so "G0E2S5" gives "5" and the plaque id
    // "G0E2LB5"; an id without "S" is used whole, since indexOf returns -1.
    int markerIndex = shape.getID().indexOf("S");
    String markerID = shape.getID().substring(markerIndex + 1);

    for (int i = 0; i < labelProducersCount; i++) {
      LabelProducer producer = this.labelProducers.get(i);
      LabelLineProducer labelLineProducer = labelLineProducers.get(i);
      ElementLabelSpec labelSpec = this.spec.label[i];
      boolean putWithShape = putLabelWithShape(producer);

      Text text = producer.makeLabel(labelSpec.content, shape);

      // A null label still records a holder, so each producer's holder list keeps one entry per
      // labelled shape.
      if (text == null) {
        allLabelShapeLineHolders.get(i).add(new ShapeLabelLinesHolder(shape, null, null));
        continue;
      }
      preventLineWithPointsOverlap(shape, text);

      Shape plaque = producer.makeLabelBackground(text, shape);
      // An empty location is written back into the producer style as outside, so later checks on
      // this producer see that value.
      if (producer.style.location == null || producer.style.location.isEmpty()) {
        producer.style.location = OUTSIDE;
      }
      // A label and its plaque are visible only when both the shape and the label are visible.
      boolean lableVisible = shape.isVisible() && text.isVisible();
      if (plaque != null) {
        plaque.addMeta(shape);
        plaque.setVisible(lableVisible);
        // Only callout plaques are collected, because only they are resized after callout
        // placement.
        if ("callout".equals(producer.style.location)) {
          allLabelPlaques.get(i).add(plaque);
        }

        if (shape.getKey() != null) {
          plaque.setKey(shape.getKey() + BACKGROUND_KEY_SUFFIX);
        }
        plaque.setID(labelIdBase + "B" + markerID);
      }
      list.addPlaqueAndLabelForShape(shape, text, plaque, putWithShape, labelLineProducer);
      text.addMeta(shape);
      text.setVisible(lableVisible);

      if ("callout".equals(producer.style.location)) {
        ShapeLabelLinesHolder shapeLabelLinesHolder = new ShapeLabelLinesHolder(shape, text, null);
        allLabelShapeLineHolders.get(i).add(shapeLabelLinesHolder);
        allCalloutLabels.get(i).add(text);
      }

      // Inside labels on non-text elements that have tooltips leave the tooltip to the element
      // shape.
      if (shouldRemoveLabelTooltips(producer)) {
        // inside labels leave the tooltip to the element
        text.disableTooltip();
      }

      if (shape.getKey() != null)
        text.setKey(shape.getKey() + LABEL_KEY_SUFFIX);
    }
  }

  /**
   * True only for an inside-located producer on a non-text element whose spec has at least one
   * tooltip.
   */
  protected boolean shouldRemoveLabelTooltips(LabelProducer labelProducer){
    return labelProducer != null && this.spec.tooltip != null && this.spec.tooltip.length > 0 &&  !(Element.ELEMENT_TEXT.equals(type)) && "inside".equals(labelProducer.getLocation());
  }

  /**
   * Linear search that returns the first holder whose label id equals labelId, or null.
   */
  private static ShapeLabelLinesHolder getShapeLabelLineHolderForLabelId(List<ShapeLabelLinesHolder> labelShapeLineHolders, String labelId) {
    for (ShapeLabelLinesHolder slh : labelShapeLineHolders) {
      if (slh.getShapeLabel() != null) {
        String text3dId = slh.getShapeLabel().getID();
        if (text3dId != null && text3dId.equals(labelId)) {
          return slh;
        }
      }
    }
    return null;
  }

  /**
   * Numbers lines in holder order for this call, skipping holders with no line, so ids run
   * "G0E2LN0", "G0E2LN1" and so on.
   */
  private static void setLabelLineIds(List<ShapeLabelLinesHolder> labelShapeLineHolders, String idBase) {
    final String labelLineIdBase = idBase + LABEL_LINE_ID_PREFIX;
    int lineNumber = 0;
    for (ShapeLabelLinesHolder holder : labelShapeLineHolders) {
      Shape labelLine = holder.getLabelLine();
      if (labelLine != null) {
        labelLine.setID(labelLineIdBase + lineNumber++);
      }
    }
  }

  /**
   * Labels of text and point elements, of symbol parts, and of lines with points are placed
   * together with their shape.
   */
  private boolean putLabelWithShape(LabelProducer producer) {
    return ELEMENT_TEXT.equals(this.type) || ELEMENT_POINT.equals(this.type) || SYMBOL_PART.equals(producer.part) || this.isLineWithPoints;
  }

  /**
   * Only the line part of a line with points is shifted, and labels aligned to the middle stay
   * put.
   */
  private void preventLineWithPointsOverlap(final Shape shape, final Shape textShape) {
    if (!isLineWithPoints || this.spec.symbolStyle == null || !ELEMENT_LINE.equals(shape.getElementPart())) {
      return;
    }
    Text text = (Text) textShape;
    if ("middle".equals(text.valign)) {
      return;
    }
    // move the label off the symbol by half the symbol height
    double symbolPartSize = calculateDefaultShapeSize(this.spec.symbolStyle).getHeight();
    // With a symbol height of 10, a "start" label moves by -5 on y and any other non-middle label
    // moves by +5.
    int jndent = "start".equals(text.valign) ? -1 : 1;
    text.getPoint().setY(text.getPoint().getY() + jndent * symbolPartSize / 2);
  }

  /**
   * Constructs a {@link Builder} for this element.
   * 
   * <p>
   * This will be used by the scene building process.
   * 
   * @param inExtent
   *          the total size that can be used by this builder
   */
  public Builder makeBuilder(Coordinates coordinates, final String elementType, final Dim inExtent, final Dim defaultShapeSize, final StyleSpec style) {
    // Picks the builder by element type; any type starting with "schema" goes to the schema
    // factory, and unknown types throw UnsupportedOperationException.
    final VisContext context = vis.getVisContext();
    if (elementType.startsWith(ELEMENT_SCHEMA)) {
      return SchemaBuilderFactory.createBuilder(context, coordinates, inExtent, elementType, defaultShapeSize, this.components, this.data.rows, style);
    } else if (elementType.equals(ELEMENT_INTERVAL)) {
      // Intervals are told whether clipping is at bounds.
      return new IntervalBuilder(context, coordinates, inExtent, defaultShapeSize, style, getClip() == AT_BOUND_CLIP);
    } else if (elementType.equals(ELEMENT_POINT)) {
      return new PointBuilder(context, coordinates, inExtent, defaultShapeSize, style);
    } else if (elementType.equals(ELEMENT_EDGE)) {
      return new EdgeBuilder(context, coordinates, inExtent, style);
    } else if (elementType.equals(ELEMENT_PATH)) {
      // Path and polygon builders are not continuous and have no smoothing; a polygon is filled, a
      // path is not.
      return new PathBuilder(context, coordinates, inExtent, false, false, false, null, style);
    } else if (elementType.equals(ELEMENT_LINE)) {
      // Lines are continuous and unfilled; areas, below, are continuous, filled and closed.
      return getBuilder(coordinates, inExtent, true, false, false, elementType, style);
    } else if (elementType.equals(ELEMENT_POLYGON)) {
      return new PathBuilder(context, coordinates, inExtent, false, true, false, null, style);
    } else if (elementType.equals(ELEMENT_AREA)) {
      return getBuilder(coordinates, inExtent, true, true, true, elementType, style);
    } else if (elementType.equals(ELEMENT_TEXT)) {
      return new TextBuilder(context, coordinates, inExtent, this.vis, this.data, defaultShapeSize, this.spec);
    } else if (elementType.equals(ELEMENT_CUSTOM)) {
      return new CustomBuilder(context, coordinates, inExtent, this.vis, this.data, defaultShapeSize, this.spec);
    } else {
      throw new UnsupportedOperationException("Type '" + elementType + "' not supported yet");
    }
  }

  private Builder getBuilder(Coordinates coordinates, final Dim inExtent, final boolean continuous, final boolean fill, final boolean closed,
      final String elementType, final StyleSpec style) {
    // Smooth interpolation adds a path maker, and areas use the area variant of it.
    if (SMOOTH_INTERPOLATION.equals(this.spec.interpolation)) {
      SmoothPolyPathMaker maker;
      if (ELEMENT_AREA.equals(elementType)) {
        maker = new SmoothAreaPathMaker();
      } else {
        maker = new SmoothPolyPathMaker();
      }
      return new PathBuilder(this.vis.getVisContext(), coordinates, inExtent, continuous, fill, closed, maker, style);
    } else {
      return new PathBuilder(this.vis.getVisContext(), coordinates, inExtent, continuous, fill, closed, null, style);
    }
  }

  public Dim calculateDefaultShapeSize(StyleSpec style) {
    Dim result;
    // With no extent yet, sizes are measured against 1000x1000.
    Dim size = this.extent == null ? new Dim(1000.0, 1000.0) : this.extent;

    // The base size comes from the layout, from the text font size, or from the coordinates'
    // default for the positions and type, in that order.
    if (this.layout != null) {
      result = this.layout.getDefaultShapeSize(size, this.data.rows.length);
    } else if (ELEMENT_TEXT.equals(this.type) && style != null && style.font != null && style.font.size != null) {
      PreferredSizeSpec[] sizeSpec = buildPreferredDimension(style, size);
      // For text, the preferred width and height are converted using the measured size for both
      // reference lengths, and null results fall back to the full size.
      Double defW = UnitConverter.convertLength(sizeSpec[0].preferred, size.getWidth(), size.getWidth());
      Double defH = UnitConverter.convertLength(sizeSpec[1].preferred, size.getHeight(), size.getHeight());

      result = new Dim(defW == null ? size.getWidth() : defW, defH == null ? size.getHeight() : defH);
    } else {
      result = this.grammar.coordinates.getDefaultSize(size, this.positions, this.type);
    }

    // Style sizes then override the base size, and negative results are clamped to 0 on each axis.
    if (style != null) {
      PreferredSizeSpec[] sizeSpec = buildPreferredDimension(style, result);
      Double defW = UnitConverter.convertLength(sizeSpec[0], result.getWidth(), size.getWidth());
      Double defH = UnitConverter.convertLength(sizeSpec[1], result.getHeight(), size.getHeight());
      assert defW != null;
      assert defH != null;

      if (defW < 0.0) {
        defW = 0.0;
      }
      if (defH < 0.0) {
        defH = 0.0;
      }
      result.setWidth(defW);
      result.setHeight(defH);
    }
    return result;
  }

  /**
   * Merges style.size with style.width and style.height into one spec per axis; an explicit width
   * or height takes precedence.
   */
  private static PreferredSizeSpec[] buildPreferredDimension(final StyleSpec style, final Dim size) {
    PreferredSizeSpec s = getPreferredSizeSpecForSize(style);
    PreferredSizeSpec w = buildPreferredSizeSpec(s, style.width, size.getWidth());
    PreferredSizeSpec h = buildPreferredSizeSpec(s, style.height, size.getHeight());
    return new PreferredSizeSpec[] { w, h };
  }

  /**
   * A number or string size becomes the preferred value, a PreferredSizeSpec is used as it is, and
   * anything else gives an empty spec.
   */
  private static PreferredSizeSpec getPreferredSizeSpecForSize(final StyleSpec style) {
    PreferredSizeSpec sizeSpec = new PreferredSizeSpec();

    if (style.size != null) {
      if (BasicFactory.isNumber(style.size) || BasicFactory.isString(style.size)) {
        sizeSpec.preferred = style.size;
      } else if (style.size instanceof PreferredSizeSpec) {
        sizeSpec = (PreferredSizeSpec) style.size;
      }
    }
    return sizeSpec;
  }

  /**
   * A number or string width or height becomes the preferred value; any other non-null value is
   * cast to PreferredSizeSpec, and its missing fields are filled in on that same object.
   */
  private static PreferredSizeSpec buildPreferredSizeSpec(final PreferredSizeSpec sizeSpec, Object widthHeight, final double baseValue) {
    PreferredSizeSpec s = new PreferredSizeSpec();

    if (widthHeight != null) {
      if (BasicFactory.isNumber(widthHeight) || BasicFactory.isString(widthHeight)) {
        s.preferred = widthHeight;
      } else {
        s = (PreferredSizeSpec) widthHeight;
      }
    }

    if (s.preferred == null) {
      // A missing preferred value falls back to the shared size's preferred value and then to
      // baseValue; with no size, width or height, the result equals baseValue.
      s.preferred = sizeSpec.preferred == null ? baseValue : sizeSpec.preferred;
    }
    if (s.max == null) {
      s.max = sizeSpec.max;
    }

    if (s.min == null) {
      s.min = sizeSpec.min;
    }
    return s;
  }

  private ShapeList makeByLayout(final Dim inSize, final int inIndex, final Builder builder, final Rect layoutBounds) {
    this.layout.getAdapter().connect(this.data.rows, builder, inIndex);
    ShapeList shapeList = this.layout.buildLayout(this.data.rows.length, inSize, layoutBounds);
    // Layout shapes without a key take the key of their first data row when the data has a key
    // field.
    if (this.data.keyField != null) {
      for (Shape shape : shapeList.getElementShapes()) {
        if (shape.getKey() == null) {
          int[] rows = shape.getRows();
          if (rows != null) {
            shape.setKey(this.data.getKey(this.data.rows[rows[0]]));
          }
        }
      }
    }

    // Starts from the default font size for the context's minimum size and rises to the largest
    // text font among the layout shapes.
    double maxFontSize = FontHelper.getDefaultFontSize(vis.getVisContext().getMinimumFontSize());
    for (Shape shape : shapeList.getElementShapes()) {
      if (shape instanceof Text) {
        double textFontSize = ((Text) shape).getFont().getSize();
        if (textFontSize > maxFontSize) {
          maxFontSize = textFontSize;
        }
      }
    }

    // largest percentage value among the aesthetic mappings
    double proportion = 0.0;
    for (Aesthetic aesthetic : aesthetics) {
      for (int labelIndex = 0; aesthetic.getMapping() != null && labelIndex < aesthetic.getMapping().size(); labelIndex++) {
        Object labelValue = aesthetic.getMapping().getValue(labelIndex);
        if ((labelValue instanceof String) && (((String) labelValue).endsWith("%"))) {
          // The value is converted against a base of 100 and divided by 100, so if "40%" converts
          // to 40 the proportion is 0.4.
          double convertedValue = UnitConverter.convertLength(labelValue, 100.0, 100.0) / 100.0;
          if (convertedValue > proportion) {
            proportion = convertedValue;
          }
        }
      }
    }
    proportion = proportion == 0 ? 1 : proportion;
    // With font 12 and proportion 0.4 this gives about 35.3; with no percentages the proportion is
    // 1 and the result is about 14.1.
    this.maxShapeSize = maxFontSize / proportion / 0.85;

    return shapeList;
  }

  /**
   * A null modifier counts as stacking; only the exact value "none" turns it off.
   */
  public boolean usesStacking() {
    return (this.positionModifier == null || !this.positionModifier.equals(NONE));
  }

  private void cacheDefenderScrollUnit(ShapeList list) {
    final Iterator<Shape> shapes = list.elementIterator();
    final String interaction_type = this.interactionType;

    // Only the "scrollUnit" interaction type caches a shape, and it passes the first element
    // shape.
    if ("scrollUnit".equals(interaction_type) && shapes.hasNext()) {
      vis.cacheDefenderScrollUnit(shapes.next());
    }
  }

  private void applyLabels(String idBase, ShapeList list, Rect viewport) {
    boolean hasLayoutLabels = this.layout != null;
    // A layout can supply its own labels, so addLabels runs under a layout even with no label
    // producers.
    if (this.labelProducers.size() > 0 || hasLayoutLabels) {
      Rect clipBounds = getClipBounds(viewport);
      for (LabelProducer producer : this.labelProducers) {
        producer.setBounds(clipBounds, viewport);
      }

      addLabels(list, idBase);
    }
  }

  /**
   * No clip gives null, at-bounds gives the graph size at the origin, and overlap gives a copy of
   * the viewport.
   */
  private Rect getClipBounds(Rect viewport) {
    Rect clipBounds;
    int clip = getClip();
    if (clip == NO_CLIP) {
      clipBounds = null;
    } else if (clip == AT_BOUND_CLIP) {
      clipBounds = new Rect(0, 0, this.grammar.graphSize.getWidth(), this.grammar.graphSize.getHeight());
    } else {
      clipBounds = new Rect(viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight());
    }
    return clipBounds;
  }

  private void setBaseline(Coordinates coordinates, Builder builder) {
    // A baseline is made only without a layout and when the first row has data.
    if (this.layout == null && this.data != null && this.data.rows != null && this.data.rows.length != 0) {
      if (this.data.rows[0].data.length == 0) {
        return;
      }
    } else {
      return;
    }

    Double baselinePosition = builder
        .getBase(coordinates.getPosition(this.data.rows[0], this.positions));
    if (baselinePosition == null) {
      this.baseline = null;
      return;
    }

    // A horizontal line across the full width at the base position is passed through the
    // coordinate transforms.
    this.baseline = ShapeLine.make(0, baselinePosition, this.extent.getWidth(), baselinePosition);
    this.baseline = coordinates.modifyShape(this.baseline, this.extent);
    // Under polar coordinates the transformed baseline collapses to a zero-length line at its
    // first point or at the wedge origin.
    if (coordinates.containsPolar()) {
      double x;
      double y;

      if (ShapeType.line == this.baseline.getType()) {
        x = ((ShapeLine) this.baseline).getXArray()[0];
        y = ((ShapeLine) this.baseline).getYArray()[0];
      } else {
        Point origin = ((Wedge) this.baseline.getGeom()).getOrigin();
        x = origin.getX();
        y = origin.getY();
      }

      this.baseline = ShapeLine.make(x, y, x, y); // make a zero-length line at the origin
    }
    this.baseline.setSnap(StyleBuilder.getSnap(spec.style));
  }

  private void applyAesthetics(ShapeList list) {
    ShapeIterator iterator = list.elementIterator();
    while (iterator.hasNext()) {
      Shape shape = iterator.next();
      // An aesthetic may return a new shape, so the list entry is replaced with whatever comes
      // back.
      Shape modifiedShape = applyAesthetic(shape);
      iterator.replace(modifiedShape);
    }
  }

  public Shape applyAesthetic(Shape shape) {
    Row row;
    // Faceting is applied to the shape from its first row before any aesthetic; shapes without
    // rows get an empty row instead.
    if (shape.getRows() != null && shape.getRows().length > 0 && this.data != null && this.data.rows.length > 0) {
      row = this.data.rows[shape.getRows()[0]];

      this.grammar.faceting.applyFacetingToShape(shape, row, this);
    } else {
      row = Row.createEmptyRow(0, -1);
    }

    // Each aesthetic receives the previous aesthetic's output, so the order of the aesthetics
    // array matters.
    for (Aesthetic aesthetic : this.aesthetics) {
      shape = aesthetic.apply(shape, row);
    }
    return shape;
  }

  private void styleShapes(ShapeList list) {
    // Threshold styles are resolved against the scales once, before any shape is styled.
    StyleBuilder.modifyThresholdStyleSpec(this.spec.style, this.grammar.coordinates.scales);
    for (Shape shape : list.getElementShapes()) {
      // The layout gets the first chance to style each shape, and the element style applies only
      // when it declines.
      boolean successfulStyling = this.layout != null && this.layout.applyStyles(shape);
      if (!successfulStyling) {
        styleShape(shape);
      }
    }
  }

  /**
   * Style precedence: the layout's "arc" style, then the symbol style for symbol parts of a line
   * with points, then the element style, then defaults chosen by the shape kind.
   */
  public void styleShape(Shape shape) {
    int shapeType = shape.getType();
    String styleTarget = shape.getMeta(META_PART);
    StyleSpec style = null;
    if (this.layout != null) {
      style = this.layout.getAdapter().getTargetedStyle(CHORDLAYOUT_ARC_STYLE);
    }

    if (style == null) {
      style = this.isLineWithPoints && SYMBOL_PART.equals(styleTarget) ? this.spec.symbolStyle : this.spec.style;
    }
    if (style == null) {
      if (ShapeType.text != shapeType && ShapeType.multitext != shapeType) {
        if (shape.isFilled()) {
          StyleBuilder.setDefaultFillStyle(shape);
        } else {
          StyleBuilder.setDefaultStrokeStyle(shape);
        }
      } else {
        StyleBuilder.setDefaultTextStyle((Text) shape);
      }
    } else {
      if (ShapeType.text != shapeType && ShapeType.multitext != shapeType) {
        // A filled shape is restyled only when it has no fill yet or can scale both ways; unfilled
        // path, line and edge shapes with a style size get a stroke width derived from that size.
        if (shape.isFilled() && (shape.getFill() == null || shape.canScaleBoth())) {
          StyleBuilder.setFilled(shape, style);
        } else if (!shape.isFilled()) {
          Double incomingEngineeredWidth = null;
          boolean hasStroke = isStrokeShape(this.type);
          if (hasStroke && style.size != null) {
            incomingEngineeredWidth = getStrokeWidthForStyleSize(style);
          }
          StyleBuilder.setUnfilled(shape, style, incomingEngineeredWidth);
        }
      } else {
        StyleBuilder.setUnfilled(shape, style, null);
      }
    }
    styleParts(shape);
  }

  protected static boolean isStrokeShape(String type) {
    return ELEMENT_PATH.equals(type) || ELEMENT_LINE.equals(type) || ELEMENT_EDGE.equals(type);
  }

  /**
   * Only parts with no fill, outline or stroke are styled; an unfilled part of a filled parent is
   * turned into a solid fill of its outline color, and recursion reaches every level of parts.
   */
  private void styleParts(Shape shape) {
    Shape[] parts = shape.getParts();
    if (parts != null) {
      for (Shape part : parts) {
        if (part.getFill() == null && part.getOutline() == null && part.getStroke() == null) {
          styleShape(part);
          if (!part.isFilled() && shape.isFilled()) {
            part.setFill(Fill.makeSolid(part.getOutline()));
            part.setOutline(null);
          }
        }
        styleParts(part);
      }
    }
  }

  /**
   * The default stroke width is the base for the width spec, and the extent width is the second
   * reference; the extent must be set before this runs.
   */
  private Double getStrokeWidthForStyleSize(StyleSpec style) {
    double strokeWidth = StyleBuilder.getDefaultStrokeWidth();
    Dim dim = new Dim(strokeWidth, strokeWidth);

    PreferredSizeSpec[] sizeSpec = buildPreferredDimension(style, dim);
    return UnitConverter.convertLength(sizeSpec[0], dim.getWidth(), this.extent.getWidth());
  }

  /**
   * When any producer uses callouts and the polar transform has no diameter spec, every wedge
   * shape is scaled to half size once, and the break stops a second halving.
   */
  private void updateWedgeShapes(ShapeList list) {
    if (this.labelProducers != null)
      for (LabelProducer labelProducer : labelProducers) {
        if (isWedgeModificationRequired(labelProducer)) {
          // shrink wedges to leave room for callout labels
          for (Shape shape : list.getAllShapes()) {
            if (shape.getGeom() instanceof Wedge) {

              shape.scale(0.5, 0.5);
            }
          }
          break;
        }
      }
  }

  private boolean isWedgeModificationRequired(LabelProducer labelProducer) {
    return labelProducer.style.location != null && "callout".equals(labelProducer.style.location) && getDiameterFromSpec() == null;
  }

  private static boolean isInside(String type) {
    return type.equals(ELEMENT_INTERVAL) || type.equals(ELEMENT_POLYGON) || type.equals(ELEMENT_AREA);
  }

  /**
   * Throws EngineException unless grouping applies, then splits every group by each splitting
   * aesthetic in turn, so 2 colors and 3 dashings give up to 6 groups.
   */
  private List<IntPrimitiveArrayList> groupsByAesthetics(List<IntPrimitiveArrayList> groups) {
    if (!needsGroupingByAesthetics()) {
      throw new EngineException("Data grouping by aesthetic is required only for elements of type path,line,area and polygon OR if stack transform is being used",
          ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);

    }
    // Split the data by any aesthetics
    for (Aesthetic aesthetic : aesthetics) {
      // Symbol-changing aesthetics do not split a line with points, so the line stays one path
      // while its symbols vary.
      if (aesthetic.isSplitting() 
          && (!(isLineWithPoints && aesthetic.modifiesSymbol()))) {
        
        ArrayList<IntPrimitiveArrayList> subGroups = new ArrayList<IntPrimitiveArrayList>();
        for (IntPrimitiveArrayList group : groups) {
          splitByAesthetic(group, aesthetic, subGroups);
        }
        groups = subGroups;
      }
    }
    return groups;
  }

  private boolean needsGroupingByAesthetics() {
    if (grammar.coordinates.containsStacking()) {
      return true;
    } else {
      return continuousElementTypes.contains(type);
    }
  }

  /**
   * True only for augmented data with no positions and no layout.
   */
  public boolean usesAugmentation() {
    return this.data != null && this.data.augmentation != null && this.positions.length == 0 && this.layout == null;
  }

  private ShapeList makeByPositions(Coordinates coordinates, Builder builder, final Rect spanClip) {
    ShapeList list = new ShapeList();

    final Field[] defaultFields = getDefaultKeyFields();
    Row[] rows;

    // Without field-bound positions or augmentation, every position is constant; no data means one
    // empty row with no keys, and otherwise all rows are used only when aesthetics or labels refer
    // to fields.
    if (!(hasVariableRef()) && (this.data == null || this.data.augmentation == null)) {
      boolean hasDataRow;
      if (this.data == null || (this.data.rows == null) || (this.data.rows.length == 0)) {
        rows = new Row[] { Row.createEmptyRow(coordinates.scales.length, 0) };
        hasDataRow = false;
      } else {
        // if there are no fields used to control layout then there is no point in laying out
        // the data more than once because all of the position specs must be absolute
        // and the code can operate more efficiently if it just pulls out a single row
        if (hasReferencedFields()) {
          rows = this.data.rows;
        } else {
          rows = new Row[] { this.data.rows[0] };
        }
        hasDataRow = true;
      }

      for (int i = 0; i < rows.length; i++) {
        Position position = coordinates.getPosition(rows[i], this.positions);
        if (position != null) {
          Shape shape = builder.make(position, i, hasDataRow);
          if (shape != null) {
            if (hasDataRow) {
              addKeyInfo(shape, rows[i], defaultFields);
            }
            list.addElementShape(shape);
          }
        }
      }
    } else {
      // Groups are walked from last to first, and each shape's aesthetic group is the index of its
      // group.
      rows = this.data.rows;
      List<IntPrimitiveArrayList> groups = makeDataGroups();
      for (int index = groups.size() - 1; index >= 0; index--) {
        IntPrimitiveArrayList group = groups.get(index);
        for (int i = 0; i < group.size(); i++) {
          Shape shape = null;
          Position position = null;
          int rowIndex = group.get(i);
          position = coordinates.getPosition(rows[rowIndex], this.positions);
          if (position != null) {
            // Each row's suggested size updates the builder's default size before its shape is
            // made.
            builder.updateDefaultSize(position.getSuggestedSize());
          }

          if (usesAugmentation()) {
            double[] ranges = coordinates.get2DScaleRanges();
            // A zero-width range would be degenerate, so 5 to 5 is widened to 4.999 to 5.001 on
            // each axis pair.
            if (ranges[0] == ranges[1]) {
              ranges[0] -= 0.001;
              ranges[1] += 0.001;
            }
            if (ranges[2] == ranges[3]) {
              ranges[2] -= 0.001;
              ranges[3] += 0.001;
            }

            shape = builder.makeFromAugmentation(rowIndex, this.data.augmentation, ranges);
          } else {
            if (position != null) {
              shape = builder.make(position, rowIndex, true);
            }
            // A row with no shape still gets an invisible zero-size rect, so its row info and key
            // stay in the list.
            if (shape == null) {
              // empty shape to hold row info
              shape = ShapeFactory2.CreateRect(0.0, 0.0, 0.0, 0.0);
              shape.setRow(rowIndex);
              shape.setVisible(false);
            }
          }
          if (shape != null) {
            addKeyInfo(shape, rows[rowIndex], defaultFields);
            shape.setPosition(position);
            Rect shapeSpanClip = isClipBySpan() ? calculateShapeSpanClipRect(shape.getRows(), shape, coordinates, builder) : null;
            // augmented shapes are also clipped to the given span clip
            if (data.augmentation != null && spanClip != null) {
              if (shapeSpanClip == null) {
                shapeSpanClip = spanClip;
              } else {
                shapeSpanClip = shapeSpanClip.makeIntersection(spanClip);
              }
            } 

            // Span clips are not set under projection coordinates.
            if (!coordinates.containsProjection()) {
              shape.setSpanClipBounds(shapeSpanClip);
            }

            shape.setAestheticGroup(index);
            list.addElementShape(shape);
          }
        }
      }
    }

    // set the dimension of the element to the max height of any of the shapes
    double max = 0.0;
    // maxShapeSize becomes the tallest shape bounds, or 0 when no shape was made.
    for (Shape shape : list.getElementShapes()) {
      double height = shape.getBounds().getHeight();
      if (height > max) {
        max = height;
      }
    }
    this.maxShapeSize = max;

    return list;
  }

  private void addKeyInfo(final Shape shape, final Row row, final Field[] fields) {
    shape.setKey(this.data.getKeyWithDefaultFields(row, fields));
    addKeyToShapeParts(shape);
  }

  /**
   * Only direct parts receive the shape's key; deeper parts are left as they are.
   */
  private static void addKeyToShapeParts(final Shape shape) {
    final Shape[] parts = shape.getParts();
    if (parts != null) {
      for (final Shape part : parts) {
        part.setKey(shape.getKey());
      }
    }
  }

  /**
   * Any aesthetic counts here, even one without a field, because the id array length includes null
   * entries.
   */
  private boolean hasReferencedFields() {
    return this.aestheticFieldIDs.length > 0 || isLabelReferenced();
  }

  /**
   * True when any label content entry is a field reference.
   */
  private boolean isLabelReferenced() {
    if (this.spec.label == null || this.spec.label.length == 0) {
      return false;
    }
    for (ElementLabelSpec label : this.spec.label) {
      for (Object object : label.content) {
        if (object instanceof FieldValueRefSpec) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Picks the fields that make up default shape keys; without positions there are none.
   */
  private Field[] getDefaultKeyFields() {
    Field field;
    if (positions.length == 0) {
      return null;
    }
    // Clustered coordinates use the fields of positions 1 to min(axes, positions-1) in order, and
    // null when none has a field.
    if (grammar.coordinates.containsCluster() ) {
      int length = Math.min(grammar.coordinates.axes.length, positions.length - 1);
      ArrayList<Field> fields = new ArrayList<Field>();
      for (int i = 0; i < length; i++) {
        field = positions[i + 1].getBaseField();
        if (field != null) {
          fields.add(field);
        }
      }
      int resultLength = fields.size();
      if (resultLength == 0) {
        return null;
      }
      Field[] result = new Field[resultLength];
      for (int i = 0; i < resultLength; i++) {
        result[i] = fields.get(i);
      }
      return result;
    }

    // With fewer than two positions, the first splitting aesthetic with a field supplies the key.
    if ((positions.length < 2) && (aestheticFieldIDs.length > 0)) {
      for (int i = 0; i < aesthetics.length; i++) {
        if (aesthetics[i].isSplitting() && (aesthetics[i].valueProvider.getBaseField() != null)) {
          return new Field[] { aesthetics[i].valueProvider.getBaseField() };
        }
      }
    }

    // Otherwise the last field-bound position is used, scanning backward; [y on a, x on b] gives
    // b, and [y on a, x constant] gives a.
    int index = positions.length - 1;
    field = positions[index].getBaseField();
    if (field == null) {
      while (field == null && index > -1) {
        field = positions[index].getBaseField();
        index--;
      }

      if (field == null) {
        return null;
      }
    }

    return new Field[] { field };
  }

  /**
   * Without stacking over a categorical second scale, positions simply follow the group's rows.
   */
  private void handleMissingCategoryValuesAsZeroForStack(Coordinates coordinates, IntPrimitiveArrayList group, Row[] rows, ArrayList<Position> positions,
      IntPrimitiveArrayList groupIdxs) {
    if (!(coordinates.scales.length > 1 && coordinates.containsStacking() && coordinates.scales[1].getCategoryCount() > 0)) {
      for (int i = 0; i < group.size(); i++) {
        int rowIdx = group.get(i);
        positions.add(coordinates.getPosition(rows[rowIdx], this.positions));
        groupIdxs.add(rowIdx);
      }
      return;
    }
    int categoryCount = coordinates.scales[1].getCategoryCount();

    // Each category not seen in the group gets a dummy position; with 4 categories and rows in 0,
    // 1 and 3, one row for category 2 is added with all position values 0.
    HashMap<Integer, Integer> catIdxMap = new HashMap<Integer, Integer>();// some categories may be missing in the data. To handle
    // that, just grab the last row index of the group and add zero lines using it.

    for (int catIdx = 0; catIdx < categoryCount; catIdx++) {
      catIdxMap.put(catIdx, catIdx);
    }

    Field catField = this.positions[1].getBaseField();
    Unit unit = this.positions[1].getUnit();

    int rowIdx = 0;

    for (int i = 0; i < group.size(); i++) {
      rowIdx = group.get(i);
      Position position = coordinates.getPosition(rows[rowIdx], this.positions);
      // Rows with an undefined X do not mark their category as present.
      if (!position.XPositionCoordinateUndefined())
        catIdxMap.remove(Integer.valueOf(coordinates.scales[1].getCategoryIndexFromZeroOne(position.X(), unit).intValue()));
      positions.add(position);
      groupIdxs.add(rowIdx);
    }

    for (Integer catIdx : catIdxMap.keySet()) {
      // Dummy rows zero the field of every position, so here each position must have a base field;
      // each is tagged with the group's last row index.
      double[] dummyDataRow = new double[rows[0].data.length];

      for (ValueProvider positionProvider : this.positions) {
        int rowDataIdx = positionProvider.getBaseField().getIndex();
        dummyDataRow[rowDataIdx] = 0.0;
      }

      double catValue = coordinates.scales[1].getFieldCategoryIndex(catIdx, unit).intValue();
      dummyDataRow[catField.getIndex()] = catValue;
      Position position = coordinates.getPosition(Row.createRow(dummyDataRow, rowIdx), this.positions);
      positions.add(position);
      groupIdxs.add(rowIdx);
    }
  }

  /**
   * Returns null for polar coordinates, for no scales or positions, and when the span union
   * matches the whole extent; otherwise the builder adjusts the union for the shape.
   */
  private Rect calculateShapeSpanClipRect(int[] rowIdxs, Shape shape, Coordinates coordinates, Builder builder) {
    Dim size = builder.extent;
    if (coordinates.containsPolar() || coordinates.scales.length == 0 || positions.length == 0) {
      return null;
    }

    Rect unionClip = computeBoundsForSpansUnion(rowIdxs, coordinates, size);
    if (unionClip == null || unionClip.similar(Rect.makeRectFromDim(size))) {
      return null;
    }
    return builder.modifyShapeSpanClipBounds(shape, unionClip);
  }

  /**
   * Span ranges are fractions of the extent; not transposed, a first-position span of 0.2 to 0.6
   * at height 500 gives y 200 and height 200, while a missing x span keeps the full width.
   */
  private Rect computeBoundsForSpansUnion(int[] rowIdxs, Coordinates coordinates, Dim size) {
    Rect unionClip = null;
    double[] boundsForRow = new double[4];
    for (int i = 0; i < rowIdxs.length; i++) {
      int rowId = rowIdxs[i];
      Row r = data.rows[rowId];
      ScaleSpan firstSpan = getSpanForPosition(r, coordinates.scales[0], positions[0]);
      ScaleSpan secondSpan = null;
      if (coordinates.scales.length > 1) {
        secondSpan = getSpanForPosition(r, coordinates.scales[1], positions[1]);
      }
      // Rows whose first position has no span add nothing to the union.
      if (firstSpan != null) {
        // the default is 0 for the start point and the full extent for the width and height
        boundsForRow[0] = 0;
        boundsForRow[1] = 0;
        boundsForRow[2] = size.getWidth();
        boundsForRow[3] = size.getHeight();
        Range firstRange = firstSpan.getExtendedOutRange();
        Range secondRange = (null != secondSpan) ? secondSpan.getExtendedOutRange() : null;
        Range xRange;
        Range yRange;
        // the first position is vertical unless the axes are transposed
        if (coordinates.containsTranspose()) {
          xRange = firstRange;
          yRange = secondRange;
        } else {
          xRange = secondRange;
          yRange = firstRange;
        }
        if (xRange != null) {
          boundsForRow[0] = xRange.getMin() * size.getWidth();// x
          boundsForRow[2] = xRange.getRange() * size.getWidth();// width
        }
        if (yRange != null) {
          boundsForRow[1] = size.getHeight() - yRange.getMax() * size.getHeight();// y is upside down
          boundsForRow[3] = yRange.getRange() * size.getHeight();
        }
        if (unionClip == null) {
          unionClip = new Rect(boundsForRow[0], boundsForRow[1], boundsForRow[2], boundsForRow[3]);
        } else {
          unionClip.extendTo(boundsForRow[0], boundsForRow[1], boundsForRow[0] + boundsForRow[2], boundsForRow[1] + boundsForRow[3]);
        }
      }
    }
    return unionClip;
  }

  /**
   * A span index fixed on the provider wins; otherwise the span is matched from the row value, and
   * a null value gives null.
   */
  private ScaleSpan getSpanForPosition(Row r, Scale scale, ValueProvider valueProvider) {
    Integer spanId = valueProvider.getSpan();
    ScaleSpan span = null;
    if (spanId != null) {
      span = scale.getSpans().get(spanId);
    } else {
      Double value = valueProvider.getNumber(r);
      span = value != null ? valueProvider.getMatchingSpan(value, scale) : null;
    }
    return span;
  }

  /**
   * Builds one or more continuous shapes per data group, plus symbol shapes for lines with points.
   */
  private ShapeList makePerSplitShape(Coordinates coordinates, Builder builder, Builder symbolBuilder) {
    Row[] rows = this.data.rows;

    ShapeList list = new ShapeList();
    List<IntPrimitiveArrayList> groups = makeDataGroups();
    // The counter starts at the group count and drops after each group, so with 3 groups the last
    // group is marked 3 and the first is marked 1.
    int group = groups.size(); // use this for persistent group index
    final Field[] catFields = getDefaultKeyFields();
    for (int groupsIndex = groups.size() - 1; groupsIndex >= 0; groupsIndex--) {
      IntPrimitiveArrayList currentGroupList = groups.get(groupsIndex);

      ArrayList<Position> positions = new ArrayList<Position>();

      IntPrimitiveArrayList groupIdxs = new IntPrimitiveArrayList();
      //for stack positions with bigger number of categories than it is necessary for that data must fill missing categories with zero value
      handleMissingCategoryValuesAsZeroForStack(coordinates, currentGroupList, rows, positions, groupIdxs);

      // Row indices include dummy rows added for missing categories, which reuse a real row index.
      int[] rowIdxs = new int[groupIdxs.size()];
      int pos = 0;
      for(int i = 0; i < groupIdxs.size(); i++) {
        rowIdxs[pos] = groupIdxs.get(i);
        pos++;
      }

      final Position[] positionArr = positions.toArray(new Position[positions.size()]);

      final ArrayList<Shape> shapes = builder.makeContinuousShapes(positionArr, rowIdxs, rows);
      if (shapes != null) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
          Shape shape = shapes.get(i);
          shape.setAestheticGroup(group);
          // Each shape is keyed by its first row and the default key fields.
          shape.setKey(this.data.getKeyWithDefaultFields(rows[rowIdxs[0]], catFields));

          String metaPart = "line";
          if (this.isLineWithPoints) {
            shape.setMeta(META_PART, metaPart);
          }

          Rect shapeSpanClip = calculateShapeSpanClipRect(shape.getRows(), shape, coordinates, builder);
          shape.setSpanClipBounds(shapeSpanClip == null ? null : shapeSpanClip.getBounds());
          list.addElementShape(shape);

          metaPart = null;
          Position[] pp;
          // Symbols are built from the shape's own positions and rows, keyed by their own row,
          // linked to the line as containing shape and marked as glyph-like.
          if (this.isLineWithPoints && (symbolBuilder != null) && ((pp = shape.getPositions()) != null) ) {
            metaPart = SYMBOL_PART;
            int[] groupRows = shape.getRows();
            for (int j = groupRows.length - 1; j >= 0; j--) {
              Position p = pp[j];
              symbolBuilder.updateDefaultSize(p.getSuggestedSize());

              int ri = groupRows[j];
              Shape childShape = symbolBuilder.make(p, ri, true);
              if (childShape != null) {
                childShape.setKey(this.data.getKey(rows[ri]));
                childShape.setContainingShape(shape);
                childShape.setMeta(META_PART, metaPart);
                childShape.setAestheticGroup(group);
                childShape.setGlyphLike();
                childShape.setPosition(p);
                Rect symbolSpanClip = calculateShapeSpanClipRect(childShape.getRows(), childShape, coordinates, symbolBuilder);
                childShape.setSpanClipBounds(symbolSpanClip == null ? null : symbolSpanClip.getBounds());
                list.addElementShape(childShape);
              }
            }
          }
        }
      }

      group--;
    }
    return list;
  }

  /**
   * Classifies a subset of the data point indices into groups based on the given aesthetic value.
   * 
   * @param group
   *          The data point indices to be classified.
   * @param aesthetic
   *          The aesthetic to use for classification.
   * @param result
   *          an array of int lists in which the results are to be stored.
   */
  private void splitByAesthetic(IntPrimitiveArrayList group, Aesthetic aesthetic, ArrayList<IntPrimitiveArrayList> result) {
    assert needsGroupingByAesthetics();
    HashMap<Double, IntPrimitiveArrayList> groupMap = new HashMap<Double, IntPrimitiveArrayList>();
    IntPrimitiveArrayList nullGroup = new IntPrimitiveArrayList();

    // Ordering is turned on for the value provider only when stacking is used.
    aesthetic.valueProvider.enableOrdering(grammar.coordinates.containsStacking());

    for (int i = 0; i < group.size(); i++) {
      int index = group.get(i); // index of data row
      if (aesthetic.valueProvider.getBaseField() == null) {
        // Rows shorter than the field index are dropped, while null or NaN values go to a null
        // group, which is added ahead of the value groups.
        ;
      } else if (this.data.rows[index].data.length <= aesthetic.valueProvider.getBaseField().getIndex()) {
        continue;
      }
      Number number = aesthetic.valueProvider.getNumber(this.data.rows[index]);
      if (number == null) {
        nullGroup.add(index);
        continue;
      }
      Double value = number.doubleValue();// for categorical fields it's category index
      if (Double.isNaN(value)) {
        nullGroup.add(index);
        continue;
      }
      IntPrimitiveArrayList datum = groupMap.get(value);
      if (datum == null) {
        datum = new IntPrimitiveArrayList();
        groupMap.put(value, datum);
      }
      datum.add(index);
    }
    Double[] double2DArray = BasicFactory.getHashMapKeysAsDoubleArray(groupMap);

    if (!nullGroup.isEmpty()) {
      result.add(nullGroup);
    }

    BasicFactory.sortArray(double2DArray);
    // Value groups are appended in reverse of the order sortArray leaves their values.
    for (int i = double2DArray.length - 1; i >= 0; i--) {
      result.add(groupMap.get(double2DArray[i]));
    }
  }

  public boolean hasVariableRef() {
    for (ValueProvider provider : this.positions) {
      if (provider.getBaseField() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shapes with equal data coordinates are grouped under one text key, such as "[3.0,1.0]"; under
   * a layout the coordinates are null, so all shapes share the null key.
   */
  private void applyPositionModifiers(ShapeList list, Coordinates coordinates) {
    if (this.positionModifier == null) {
      return;
    }
    PositionModifier modifier = PositionModifierFactory.createPositionModifier(this.positionModifier);
    if (modifier == null) {
      return;
    }

    HashMap<String, ArrayList<Shape>> groupMap = new HashMap<String, ArrayList<Shape>>();

    for (Shape shape : list.getElementShapes()) {// put all shapes of this element with equal coordinates into groups
      String key = arrayToString(getCoordinates(shape.getRows()));
      ArrayList<Shape> group = groupMap.get(key);
      if (group == null) {
        group = new ArrayList<Shape>();
        groupMap.put(key, group);
      }
      group.add(shape);
    }
    modifier.modifyPositions(groupMap, coordinates.transposesAxes());
  }

  /**
   * Returns null for null input; values are joined by commas inside brackets.
   */
  private static String arrayToString(double[] values) {
    if (values == null) {
      return null;
    }

    StringBuilder result = new StringBuilder("["); //$NON-NLS-1$ //NON-NLS
    for (int i = 0; i < values.length; i++) {
      result.append(values[i]);
      if (i < values.length - 1) {
        result.append(","); //$NON-NLS-1$ //NON-NLS
      }
    }
    result.append("]"); //$NON-NLS-1$ //NON-NLS

    return result.toString();
  }

  private void produceTooltip(List<Shape> shapes, TooltipProducer producer) {
    for (Shape shape : shapes)
      produceShapeTooltip(shape, producer);
    return;
  }

  public String getShapeTooltip(Shape shape) {
    if (shape == null) {
      return null;
    }
    // A tooltip already on the shape is returned without running any producer.
    String tooltip = shape.getDisplayTooltip();
    if (tooltip != null) {
      return tooltip;
    }
    initTooltips();

    if (this.tooltipProducers.isEmpty()) {
      return null;
    }

    // Each producer overwrites the shape's own tooltip, so producers without a part, which run
    // second, set the final whole-shape text.
    for (TooltipProducer producer : this.tooltipProducers) {
      if (producer.part != null)
        produceShapeTooltip(shape, producer);
    }

    for (TooltipProducer producer : this.tooltipProducers) {
      if (producer.part == null)
        produceShapeTooltip(shape, producer);
    }
    return shape.getDisplayTooltip();
  }

  private void produceShapeTooltip(Shape shape, TooltipProducer producer) {
    Tooltip shapeTooltip = producer.makeTooltip(shape);
    shape.setTooltip(shapeTooltip.getRegularTooltip());
    shape.setFormattedTooltip(shapeTooltip.getFormattedTooltip());

    // if tooltip has been assigned to one part - there could be other parts which we should produce tooltip for
    Shape[] parts = shape.getParts();
    // Parts that already have both an element part and a tooltip keep it; all other parts get this
    // producer's tooltip recursively.
    if (parts != null && parts.length > 0) {
      ArrayList<Shape> partsWithoutTooltip = new ArrayList<Shape>();
      for (Shape part : parts) {
        if (part.getElementPart() == null || part.getTooltip() == null) {
          partsWithoutTooltip.add(part);
        }
      }
      produceTooltip(partsWithoutTooltip, producer);
    }
  }

  public boolean desiresZero(Coordinates coordinates) {
    // Area and interval elements ask for zero in the range only when they have no more positions
    // than scales.
    boolean singleAxis = coordinates.scales.length >= positions.length;
    return singleAxis && (type.equals(ELEMENT_AREA) || type.equals(ELEMENT_INTERVAL));
  }

  /**
   * Gets the validated size modifier type or null if size modifier not defined for this element type.
   * 
   * @param vertical
   *          direction
   * 
   */
  public String getDefaultSizeModifierType(final boolean vertical) {
    // Only interval and schema boxplot elements have a size modifier, height when vertical and
    // width otherwise.
    if (!(type.equals(ELEMENT_INTERVAL)) && !(type.equals(ELEMENT_SCHEMA_BOXPLOT))) {
      return null;
    }
    return vertical ? SIZE_MODIFIER_TYPE_HEIGHT : SIZE_MODIFIER_TYPE_WIDTH;
  }

  /**
   * Gets a new array representing the specified data row coordinates for this element.
   * 
   * @param rowIdx
   *          the data index to get the coordinate values from
   * 
   */
  public double[] getCoordinates(final int[] rowIdx) {
    // Returns null under a layout or for a missing or out-of-range first row. A position whose
    // value is null gives NaN.
    if (this.layout != null) {
      return null;
    }
    if ((rowIdx == null) || (rowIdx.length < 1) || (this.data == null) || (this.data.rows == null) || rowIdx[0] < 0 || this.data.rows.length <= rowIdx[0]) {
      return null;
    }
    double[] c = new double[this.positions.length];
    Row row = this.data.rows[rowIdx[0]];
    for (int i = 0; i < c.length; i++) {
      Number n = this.positions[i].getNumber(row);
      c[i] = n == null ? Double.NaN : n.doubleValue();
    }
    return c;
  }

  /**
   * Gets a new array - one value for each aesthetic used by this element.
   * 
   * @param rowIdx
   *          the data index to get the aesthetic values from
   * 
   */
  public double[] getAestheticValues(final int[] rowIdx) {
    // Uses only the first row index, returns one value per aesthetic with NaN for null, and unlike
    // getCoordinates also works under a layout.
    if ((rowIdx == null) || (rowIdx.length < 1) || (this.data == null) || (this.data.rows == null) || rowIdx[0] < 0 || this.data.rows.length <= rowIdx[0]) {
      return null;
    }
    double[] c = new double[this.aesthetics.length];
    Row row = this.data.rows[rowIdx[0]];
    for (int i = 0; i < c.length; i++) {
      Number n = this.aesthetics[i].valueProvider.getNumber(row);
      c[i] = n == null ? Double.NaN : n.doubleValue();
    }
    return c;
  }

  /**
   * Gets clip type.
   * 
   */
  public int getClip() {
    // Unknown or missing clip values fall to the default, which is at-bounds without a layout and
    // no clip with one.
    String clip = this.spec.clip;

    if (AT_BOUND.equals(clip)) {
      return AT_BOUND_CLIP;
    } else if (NONE.equals(clip)) {
      return NO_CLIP;

    } else if (OVERLAP.equals(clip)) {
      return OVERLAP_CLIP;
    }

    // default clip. For layouts prefer no clip then for scales
    return layout == null ? AT_BOUND_CLIP : NO_CLIP;
  }

  /**
   * Whether build Shape clipping bounds by corresponding element position span. Yes by default.
   * 
   */
  public boolean isClipBySpan() {
    // Missing clipBySpan means true.
    return spec.clipBySpan != null ? spec.clipBySpan.booleanValue() : true;
  }

  public Aesthetic[] getAesthetics() {
    return this.aesthetics;
  }

  /**
   * Returns the value of the requested derived value that was computed during the build process.
   * 
   * @param name
   *          the name of the derived value
   * @param X
   *          the input value
   * @param groupIndex
   *          the group index
   * 
   */
  @Override
  public Number getDerivedValue(String name, Number X, Integer groupIndex) {
    if (this.cachedBuilder == null) {
      return null;
    }
    return this.cachedBuilder.getDerivedValue(name, X, groupIndex);
  }

  /**
   * Returns the diameter spec of the first polar transform, or null when there is none.
   */
  private PreferredSizeSpec getDiameterFromSpec() {
    assert this.grammar.coordinates != null;
    CoordinateTransform[] transforms = this.grammar.coordinates.getTransforms();
    if (transforms != null) {
      for (CoordinateTransform transform : transforms) {
        if (transform != null && transform.isPolar()) {
          return transform.getDiameterSpec();
        }
      }
    }
    return null;
  }

  public Object[] getDescription() {
    return this.description;
  }

  public double getZOrder() {
    return this.zOrder;
  }

  /**
   * Splits data rows for different shapes
   * 
   * @return array of int list each object of which represents set of data rows that must be rendered within one shape
   */
  public List<IntPrimitiveArrayList> makeDataGroups() {
    List<IntPrimitiveArrayList> groups = null;
    if (this.grammar.faceting != null) {
      groups = this.grammar.faceting.makeDataGroups(this);
    }

    if (groups == null) {
      groups = getDefaultDataGroups();
    }

    if (needsGroupingByAesthetics()) {
      groups = groupsByAesthetics(groups);
    }

    return groups;
  }

  /**
   * Always returns exactly one group, which is empty when there is no data.
   */
  private List<IntPrimitiveArrayList> getDefaultDataGroups() {
    List<IntPrimitiveArrayList> groups = new ArrayList<IntPrimitiveArrayList>();
    IntPrimitiveArrayList datas = new IntPrimitiveArrayList();
    if (this.data != null && this.data.rows != null) {
      for (int i = 0; i < this.data.rows.length; i++) {
        datas.add(i);
      }
    }
    groups.add(datas);
    return groups;
  }

  /**
   * Equal counts map one to one; twice as many positions pair up, so 4 positions on 2 scales give
   * 0, 0, 1, 1; one extra gives 0, 0, 1 for 3 positions; other counts throw.
   */
  public int getDimensionIndex(int positionIndex) {
    int scaleDimensions = grammar.coordinates.scales.length;
    int mappings = this.positions.length;
    if (mappings == scaleDimensions) {
      return positionIndex;
    } else if (mappings == 2 * scaleDimensions) {
      return (int) Math.floor(positionIndex / 2);
    } else if (mappings == scaleDimensions + 1) {// categories scale
      return positionIndex < 2 ? 0 : positionIndex - 1;
    }
    throw new IllegalStateException("Mismatch between scales and fields lengths"); //$NON-NLS-1$ //NON-NLS
  }

  /**
   * Distinct base fields for the dimension, plus component fields when the schema rules say
   * components affect that scale.
   */
  public List<Field> getFieldsForDimension(int dimIndex) {
    List<Field> dimFields = new ArrayList<Field>();
    for (int i = 0; i < this.positions.length; i++) {
      int positionDimIndex = getDimensionIndex(i);
      Field field = this.positions[i].getBaseField();
      if (positionDimIndex == dimIndex && field != null) {
        if (!dimFields.contains(field))
          dimFields.add(field);
      }
    }
    if (SchemaBuilder.componentsAffectScale(type, dimIndex)) {
      for (int i = 0; i < components.length; i++) {
        Field field = components[i].getBaseField();
        if (field == null)
          continue;
        if (!dimFields.contains(field))
          dimFields.add(field);
      }
    }
    return dimFields;
  }

  /**
   * Constant positions flagged for range inclusion add their value, read with a null row, to the
   * dimension they map to.
   */
  public Collection<? extends Number> getFixedValues(final int dimIndex) {
    List<Number> values = new ArrayList<Number>();
    for (int i = 0; i < this.positions.length; i++) {
      final ValueProvider position = this.positions[i];
      int positionDimIndex = getDimensionIndex(i);
      if (positionDimIndex == dimIndex && position.getIncludeInRange()) {
        values.add(Double.valueOf(position.getNumber(null)));
      }
    }

    if (usesAugmentation()) {
      getFixedValuesFromAugmentedData(dimIndex, values);
    }

    return values;
  }

  /**
   * Dimension 0 adds the augmentation bounds' y extent and dimension 1 the x extent, so y 10 with
   * height 5 adds 10 and 15; this is skipped when the spec fixes a numeric domain unless the
   * augmentation asks for inclusion.
   */
  protected void getFixedValuesFromAugmentedData(final int dimIndex, List<Number> values) {
    Rect augBounds = this.data.augmentation.getGlobalBounds();
    ContinuousScaleSpan explicitDomain = null;

    if (grammar.coordinates.scales.length > dimIndex && grammar.coordinates.scales[dimIndex].spans.size() > 0
        && grammar.coordinates.scales[dimIndex].spans.get(0) instanceof ContinuousScaleSpan) {
      explicitDomain = (ContinuousScaleSpan) grammar.coordinates.scales[dimIndex].spans.get(0);
    }

    if (dimIndex == 0) {
      if (explicitDomain == null || !explicitDomain.isNumDomainDefinedInSpec() || this.data.augmentation.getIncludeInRange()) {
        values.add(Double.valueOf(augBounds.getY()));
        values.add(Double.valueOf(augBounds.getY() + augBounds.getHeight()));
      }
    } else if (dimIndex == 1) {
      if (explicitDomain == null || !explicitDomain.isNumDomainDefinedInSpec() || this.data.augmentation.getIncludeInRange()) {
        values.add(Double.valueOf(augBounds.getX()));
        values.add(Double.valueOf(augBounds.getX() + augBounds.getWidth()));
      }
    }
  }

  /**
   * Stacks first-position values per position key: values 3, 4 and -2 at the same key give -2 to
   * 7, and the union over all keys is merged under the first position field's label.
   */
  public void makeStackRange(HashMap<String, Range> map) {
    Range totalRange = Range.ZERO;
    if (this.positions.length < 1 || !this.usesStacking()) {
      return;
    }

    HashMap<String, Range> ranges = new HashMap<String, Range>();
    ValueProvider positionProvider = this.positions[0];
    String label = null;
    if (positionProvider.getBaseField() != null) {
      label = positionProvider.getBaseField().label;
    }

    for (Row row : getRows()) {
      Number yNumber = positionProvider.getNumber(row);
      if (yNumber == null) {
        continue;
      }
      double yValue = yNumber.doubleValue();
      if (Double.isNaN(yValue)) {
        continue;
      }
      // The key combines the non-stacked positions and is then adjusted for faceting, so separate
      // facets stack separately.
      String key = this.grammar.faceting.updateKey(makePositionKey(row, this.positions), row); 

      Range currRange = ranges.get(key);
      if (currRange == null) {
        currRange = Range.ZERO;
      }

      Range newRange;
      if (yValue < 0) {
        newRange = new Range(currRange.getMin() + yValue, currRange.getMax());
        totalRange = totalRange.unionValue(newRange.getMin());
      } else {
        newRange = new Range(currRange.getMin(), currRange.getMax() + yValue);
        totalRange = totalRange.unionValue(newRange.getMax());
      }
      ranges.put(key, newRange);
    }

    if (label != null) {
      Range oldRange = map.get(label);
      if (oldRange != null) {
        totalRange = totalRange.createUnion(oldRange);
      }
      map.put(label, totalRange);
    }

  }

  /**
   * Line and area elements over a non-categorical second position add interpolated rows, so each
   * group also counts a value at the x positions of other groups that lie inside its range.
   */
  private Row[] getRows() {
    if(positions == null || positions.length<2 || positions[1].getBaseField()==null) {
      return this.data.rows;
    } else if(!positions[1].getBaseField().isCategorical() 
             && ((type.equals(Element.ELEMENT_LINE)) || (type.equals(Element.ELEMENT_AREA)))) {
      List<IntPrimitiveArrayList> groups=makeDataGroups();
      ArrayList<Range> ranges = new ArrayList<Range>();
      for(IntPrimitiveArrayList group:groups) {
        ranges.add(getGroupRange(group));
      }
      ArrayList<DoublePrimitiveArrayList> interpolatePositions= new ArrayList<DoublePrimitiveArrayList>();
      for(int i=0;i<ranges.size();i++) {
        interpolatePositions.add(getInterpolatePositions(ranges.get(i),groups.get(i)));
      }
      ArrayList<Row> list =new ArrayList<Row>();
      list.addAll(BasicFactory.asList(this.data.rows));
      for(int i=0;i<interpolatePositions.size();i++) {
        Row[] interPolateData=interpolateRows(interpolatePositions.get(i),groups.get(i));
        if(interPolateData!=null) {
          list.addAll(BasicFactory.asList(interPolateData));
        }
      }
      return list.toArray(new Row[list.size()]);
    } else {
      return this.data.rows;
    }
  }

  /**
   * Each synthetic row copies the group's first row, then sets the x value and the interpolated y,
   * with row index -1.
   */
  private Row[] interpolateRows(DoublePrimitiveArrayList interpolatePositions,IntPrimitiveArrayList group) {
    if(interpolatePositions.size()==0||group.size()==0) {
      return null;
    }
    Row[] result=new Row[interpolatePositions.size()];
    double[] original=this.data.rows[group.get(0)].data;
    for(int i=0;i<interpolatePositions.size();i++) {
      double[] to=new double[original.length];
      for(int idx=0;idx<to.length;idx++) {
        to[idx]=original[idx];
      }
      to[positions[1].getBaseField().getIndex()]=interpolatePositions.get(i);
      to[positions[0].getBaseField().getIndex()]=interpolateY(interpolatePositions.get(i),group).doubleValue();
      result[i]=Row.createRow(to, -1);
    }
    return result;
  }

  /**
   * Uses the nearest x strictly below and strictly above: y values 4 and 8 give 6, and when only 4
   * exists the result is 2.
   */
  private Number interpolateY(double x, IntPrimitiveArrayList group) {
    double near1=-Double.MAX_VALUE;
    double near2=Double.MAX_VALUE;
    Number y1=null;
    Number y2=null;
    for(int i=0;i<group.size();i++) {
      Row row=this.data.rows[group.get(i)];
      Number posX=positions[1].getNumber(row);
      if(posX!=null) {
        if(posX.doubleValue()<x && posX.doubleValue()>near1) {
          near1=posX.doubleValue();
          y1=positions[0].getNumber(row);
        } else if(posX.doubleValue()>x && posX.doubleValue()<near2) {
          near2=posX.doubleValue();
          y2=positions[0].getNumber(row);
        }
      }
    }
    if(y1==null&&y2==null) {
      return null;
    } else   if(y1==null) {
      return y2.doubleValue()/2d;
    } else if(y2==null) {
      return y1.doubleValue()/2d;
    } else {
      return (y1.doubleValue()+y2.doubleValue())/2d;
    }
  }

  /**
   * Collects distinct x values of rows outside the group that fall in the group's x range and
   * match none of the group's x values.
   */
  private DoublePrimitiveArrayList getInterpolatePositions(Range xRange,IntPrimitiveArrayList group) {
    ValueProvider positionProvider = this.positions[1];
    DoublePrimitiveArrayList result=new DoublePrimitiveArrayList();
    for(int i=0;i<this.data.rows.length;i++) {
      if(group.contains(i)) {
        continue;
      }else {
        Number posX=positionProvider.getNumber(this.data.rows[i]);
        if(posX!=null) {
          double value=posX.doubleValue();
          if(!result.contains(value) && xRange.contains(value) && !isContained(value,group)) {
            result.add(value);
          }
          if(!result.contains(value) && xRange.contains(value) && !isContained(value,group)) {
            result.add(value);
          }
        }
      }
    }
    return result;
  }

  /**
   * Matches x values by exact equality.
   */
  private boolean isContained(double a,IntPrimitiveArrayList group) {
    ValueProvider positionProvider = this.positions[1];
    for(int i=0;i<group.size();i++) {
      Number posX=positionProvider.getNumber(this.data.rows[group.get(i)]);
      if(posX!=null&&a==posX.doubleValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the min and max of the group's x values, ignoring nulls.
   */
  private Range getGroupRange(IntPrimitiveArrayList group) {
    double min=Double.MAX_VALUE;
    double max=-Double.MAX_VALUE;
    ValueProvider positionProvider = this.positions[1];
    for(int i=0;i<group.size();i++) {
      Number posX=positionProvider.getNumber(this.data.rows[group.get(i)]);
      if(posX!=null) {
        double temp=posX.doubleValue();
        min=Math.min(temp, min);
        max=Math.max(temp, max);
      }
    }
    return new Range(min,max);
  }

  /**
   * Position 0 is left out because it is the stacked value: x 2 with a third position 5 gives
   * "2.0|5.0", a null later value gives "2.0|", and a null x gives "".
   */
  private static String makePositionKey(Row row, ValueProvider[] positions) {
    if (positions.length < 2) {
      return "";//$NON-NLS-1$ //NON-NLS
    }

    Number n0 = positions[1].getNumber(row);
    if (n0 == null)
      return "";//$NON-NLS-1$ //NON-NLS

    String k0 = "" + n0.doubleValue();//$NON-NLS-1$ //NON-NLS

    for (int i = 2; i < positions.length; i++) {
      k0 = k0 + "|";//$NON-NLS-1$ //NON-NLS

      Number n1 = positions[i].getNumber(row);
      if (n1 == null)
        continue;
      k0 = k0 + n1.doubleValue();
    }
    return k0;
  }

  public void setInputDomainRange(Scale scale) {
    if (this.positions == null) {
      return;
    }
    for (int i = 0; i < this.positions.length; i++) {
      ValueProvider positionProvider = this.positions[i];
      Range range = positionProvider.getRange();
      Integer spanIndex = positionProvider.getSpan();

      // A provider's range is converted to the span's input unit only when the span index is
      // valid; the range is passed to the scale even when it or the index is null.
      if (range != null && spanIndex != null && spanIndex.intValue() >= 0 && spanIndex.intValue() < scale.spans.size()) {
        range = UnitConverter.convertRange(range, positionProvider.getUnit(), scale.spans.get(spanIndex).getInputUnit());
      }
      scale.setRangeForSpan(range, spanIndex);
    }
  }

  /**
   * Unites the complete ranges of fields in this dimension whose unit equals the requested unit;
   * fields in other units are ignored.
   */
  @Override
  public Range getDataRange(int dimIndex, Unit attUnit) { 

    Range result = Range.EMPTY;

    for (Field field : getFieldsForDimension(dimIndex)) {
      if (field.unit.equals(attUnit)) {
        if (field.range.isComplete()) {
          result = result.createUnion(UnitConverter.convertRange(field.range, field.unit, attUnit));
        }
      }
    }
    return result;

  }

  /**
   * With no extent, the preferred size stands in while measuring, and the previous extent value is
   * then restored.
   */
  public Dim getLegendSymbolSize() {
    Dim extent = this.extent;
    if (this.extent == null) {
      this.extent = getPreferredSize();
    }
    Dim defaultSize = calculateDefaultShapeSize(spec.style);
    this.extent = extent;

    return defaultSize;
  }

  /**
   * Chord layouts link to every node ("*"); link, sankey and route layouts link to the base id of
   * any node shape that has an id; everything else returns null.
   */
  public String getLinkTarget() {
    if (ELEMENT_EDGE.equals(spec.type) || ELEMENT_PATH.equals(spec.type)) {
      if (this.layout != null && spec.positioning.method != null) {
        String layoutMethod = spec.positioning.method;
        if (layoutMethod.equals("chord")) {
          // chord layout links target every node
          return "*";
        } else if (layoutMethod.equals("link") || layoutMethod.equals("sankey") || layoutMethod.equals("route")) {
          HashMap<Double, Shape> itemsForNode = this.layout.getAdapter().getElementItems(spec.positioning.id.$ref);
          // get any shape
          if (itemsForNode != null && !itemsForNode.isEmpty()) {
            for (Double id : itemsForNode.keySet()) {
              Shape shape = itemsForNode.get(id);
              String shapeID = shape.getID();
              if (shapeID != null) {
                return SceneIdUtil.baseId(shapeID);
              }
            }
          }
        }
      }
    }
    return null;
  }

  public double getMaxShapeSize() {
    return this.maxShapeSize;
  }
}
