/*
 * Connects a pluggable diagram engine to a layout specification. The diagram is fetched by type
 * name from the diagram service. While it initializes and builds, it calls back into this object
 * to read rows, parameters, styles and stored items, and to hand over geometries. Each geometry is
 * turned into a concrete shape, styled by its first target that has a style, and collected in one
 * of three lists. The make...Shapes and makeNonElementLabels methods drive the work: each first
 * ensures the diagram is initialized with this connector, then ensures it is built for the given
 * extent, and returns the list that the build callbacks filled. Initialization and building each
 * run once until prepareForNewRows clears their flags.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.diagramService.TextGeom;
import com.ibm.vis.engine.diagramService.internal.DiagramServiceDelegate;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.LayoutDataSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiagramLayout extends Layout implements DiagramConnector {

    /**
     * Created lazily by makeDiagram on first need and kept across prepareForNewRows, which only
     * resets the flags.
     */
    private Diagram diagram;

    private final String type;

    private boolean diagramInitialized;

    private boolean diagramBuilt;

    /**
     * The $ref of the spec's id, or null when the spec defines no id; getReferencedRow throws
     * without it.
     */
    private final String idField;

    /**
     * Maps each ID value to its row index; null means not built yet, so the next getReferencedRow
     * rebuilds it from the current data.
     */
    private Map<Double, Integer> idMap;

    /**
     * Parallel per-column arrays with one entry per layout.data item: true means a field column
     * whose $ref is in dataIDs, false means a constant held in dataValues.
     */
    private boolean[] dataTypes;

    private String[] dataIDs;

    private Number[] dataValues;

    /**
     * Raw top-level values from the spec's parameters object; the typed accessors below fall back
     * to the caller's default when a value is absent or of the wrong kind.
     */
    private final Map<String, Object> parameters;

    /**
     * Row count from the last ensureInitialized; the non-element make methods reuse it, so it is 0
     * if no row count has been given yet.
     */
    private int rowCount;

    /**
     * Filled by the add... callbacks during diagram.build and cleared at the start of each
     * rebuild; callers receive these same list instances, so a later rebuild empties lists they
     * still hold.
     */
    private final List<Shape> elementShapes, nonElementShapes, nonElementLabels;

    /**
     * Extent from the last ensureBuilt call; applyInsets uses it as the reference size when
     * resolving style padding.
     */
    private Dim extent;

    /**
     * Reads the id reference, data columns and parameters once, so a malformed layout.data array
     * fails here with a SpecException; the diagram itself is not created yet.
     */
    public DiagramLayout(LayoutAdapter adapter, String type) {
        super(adapter);
        this.type = type;
        parameters = new HashMap<String, Object>();
        elementShapes = new ArrayList<Shape>();
        nonElementShapes = new ArrayList<Shape>();
        nonElementLabels = new ArrayList<Shape>();
        LayoutSpec spec = adapter.getSpec();
        idField = (spec.id == null) ? null : spec.id.$ref;
        makeData(spec.data);
        setParameters(spec.parameters);
    }

    /**
     * Mark the diagram for re-initialization and rebuilding
     */
    public void prepareForNewRows(int nrows) {
        // The flags and the ID-to-row map are reset; the diagram instance and the collected shape
        // lists stay until the next ensureBuilt clears the lists and rebuilds.
        diagramInitialized = false;
        diagramBuilt = false;
        idMap = null;
    }

    /**
     * Create the field and value groups
     * 
     * @param data
     *            Layout data specified in JSON
     */
    private void makeData(LayoutDataSpec[] data) {

        // Check whether informations are correctly defined
        int len = (data == null) ? 0 : data.length;
        // Every entry is validated in a first pass, so no column arrays are allocated if any entry
        // is invalid; null data gives zero columns.
        for (int i = 0; i < len; i++) {
            if (data[i] == null) {
                throw new SpecException(
                        "All entries in the layout.data array must be non-null",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
            }
            if (data[i].field == null && data[i].value == null) {
                throw new SpecException(
                        "All entries in the layout.data array must define a field or value",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
            }
            if (data[i].field != null && data[i].field.$ref == null) {
                throw new SpecException(
                        "All entries in the layout.data array that define a field must contain a $ref",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
            }
        }

        dataTypes = new boolean[len];
        dataIDs = new String[len];
        dataValues = new Number[len];
        for (int i = 0; i < len; i++) {
            // A field wins when an entry has both: {field:{$ref:"x"}, value:3} becomes field
            // column "x" and the 3 is dropped.
            if (data[i].field != null) {
                dataTypes[i] = true;
                dataIDs[i] = data[i].field.$ref;
                dataValues[i] = null;
            } else {
                dataTypes[i] = false;
                dataIDs[i] = null;
                dataValues[i] = data[i].value;
            }
        }

    }

    /**
     * Populate the parameter list
     * 
     * @param param
     *            Layout parameters specified in JSON
     */
    private void setParameters(Object param) {
        if (param == null) {
            return;
        }
        // A parameters value that is not a JSON object, such as an array or a string, is ignored
        // without error and leaves the map empty.
        if (!BasicFactory.isObject(param)) {
            return;
        }

        JSONObject paramObject = (JSONObject) param;
        // Only top-level keys are copied; nested objects are stored as they are and can be read
        // only through objectParameter.
        for (String key : BasicFactory.keySet(paramObject)) {
            Object value = BasicFactory.getItem(paramObject, key);
            parameters.put(key, value);
        }

    }

    /**
     * Asks the service each time it is called; every caller stores the result in the diagram
     * field, so this runs once per layout.
     */
    private Diagram makeDiagram() {
        return DiagramServiceDelegate.getInstance().getDiagram(type);
    }

    /**
     * Build diagram if it hasn't been built. Otherwise, ignore.
     * 
     * @param ext
     *            Dimension
     */
    private void ensureBuilt(Dim ext) {
        // The extent is recorded even when no rebuild happens, but the diagram is not rebuilt for
        // a changed extent while diagramBuilt is true.
        this.extent = ext;
        if (!diagramBuilt) {
            // The lists must be emptied before build, because build appends through
            // addElementShape, addNonElementShape and addNonElementLabel; without this, shapes
            // from an earlier build would appear twice.
            elementShapes.clear();
            nonElementShapes.clear();
            nonElementLabels.clear();
            diagram.build(ext);
            diagramBuilt = true;
        }
    }

    /**
     * Initialize diagram if it hasn't been initialized. Otherwise, ignore.
     * 
     * @param nrows
     *            Number of rows
     */
    private void ensureInitialized(int nrows) {
        // rowCount is set before initialize so that any getRowCount or row calls the diagram makes
        // during initialization already see the new count.
        rowCount = nrows;
        if (diagram == null) {
            diagram = makeDiagram();
        }
        if (!diagramInitialized) {
            diagram.initialize(this);
            diagramInitialized = true;
        }
    }

    public List<Shape> makeElementShapes(int nrows, Dim ext) {
        // Initialization must come before building. Because the three make methods share one
        // build, whichever is called first builds, and the others return lists that are already
        // filled.
        ensureInitialized(nrows);
        ensureBuilt(ext);
        return elementShapes;
    }

    public List<Shape> makeNonElementShapes(Dim ext) {
        // No row count is passed here, so the count from the previous makeElementShapes or
        // getPreferredSize call is reused.
        ensureInitialized(rowCount);
        ensureBuilt(ext);
        return nonElementShapes;
    }

    public List<Shape> makeNonElementLabels(Dim ext) {
        ensureInitialized(rowCount);
        ensureBuilt(ext);
        return nonElementLabels;
    }

    public Dim getPreferredSize(int nrows) {
        if (diagram == null) {
            diagram = makeDiagram();
        }
        // A diagram that connects existing shapes takes no space of its own, so it reports 0x0
        // without being initialized; a null size from the diagram is also treated as 0x0.
        if (diagram.connectsExistingShapes()) {
            return new Dim(0.0, 0.0);
        }
        ensureInitialized(nrows);
        Dim d = diagram.calculatePreferredSize();
        if (d == null) {
            d = new Dim(0.0, 0.0);
        }
        return d;
    }

    public boolean respectsTransforms() {
        if (diagram == null) {
            diagram = makeDiagram();
        }
        // True only for diagrams that draw their own shapes rather than connecting shapes that
        // already exist.
        return !diagram.connectsExistingShapes();
    }

    public Geom[] getTargetShapes() {
        // Builds an array indexed by the integer part of each element's ID: IDs 0, 2 and 5 give
        // length 6 with nulls at 1, 3 and 4, and an ID of 2.7 lands at index 2; render geometry is
        // preferred, with the bounds as fallback.
        HashMap<Double, Shape> idMap = adapter.getElementItems(idField);
        Geom[] result = new Geom[max(idMap.keySet()) + 1];
        for (Map.Entry<Double, Shape> e : idMap.entrySet()) {
            Geom g = e.getValue().getRenderGeom(0);
            if (g == null) {
                g = e.getValue().getBounds();
            }
            result[e.getKey().intValue()] = g;
        }
        return result;
    }

    private int max(Set<? extends Number> nums) {
        // Starting at 0 means an empty or all-negative set still yields 0, so the result array has
        // length at least 1; null keys are skipped.
        int max = 0;
        for (Number n : nums) {
            if (n == null) {
                continue;
            }
            max = Math.max(max, n.intValue());
        }
        return max;
    }

    public int columnCount() {
        return dataTypes.length;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Double[] row(int nrow) {
        // Out-of-range rows give null rather than an exception.
        if (nrow < 0 || nrow >= rowCount) {
            return null;
        }

        int nf = dataTypes.length;
        Double[] row = new Double[nf];
        for (int i = 0; i < nf; i++) {
            double cell;
            if (dataTypes[i]) {
                try {
                    cell = adapter.getFieldNumericValue(dataIDs[i], nrow);
                } catch (ArrayIndexOutOfBoundsException e) {
                    cell = Double.NaN;
                }
            } else {
                cell = dataValues[i].doubleValue();
            }
            // NaN, whether read from a field or given as a constant, becomes null: with columns
            // [field x, value 5] and x NaN at row 3, row(3) is [null, 5.0].
            row[i] = Double.isNaN(cell) ? null : cell;
        }
        return row;
    }

    public Boolean booleanParameter(String id, Boolean dflt) {

        Object o = parameters.get(id);
        if (o == null) {
            return dflt;
        }
        // Only real booleans and the exact lowercase strings "true" and "false" are accepted;
        // "TRUE" or 1 fall back to dflt.
        if (BasicFactory.isBoolean(o)) {
            return (Boolean) o;
        }

        // Handle strings preemptively
        if (BasicFactory.isString(o)) {
            if (o.equals("true")) {
                return true;
            }
            if (o.equals("false")) {
                return false;
            }
        }
        // Otherwise just fall through
        return dflt;

    }

    public Number numericParameter(String id, Number dflt) {
        Object o = parameters.get(id);
        if (o == null) {
            return dflt;
        }
        // Only values that are already numbers count; a numeric string such as "3" falls back to
        // dflt.
        if (BasicFactory.isNumber(o)) {
            return (Number) o;
        }
        return dflt;
    }

    public String stringParameter(String id, String dflt) {

        Object o = parameters.get(id);
        if (o == null) {
            return dflt;
        }
        if (BasicFactory.isString(o)) {
            return (String) o;
        }
        // Coerce booleans
        if (BasicFactory.isBoolean(o)) {
            // Booleans are turned into "true" or "false", but numbers are not converted and yield
            // dflt.
            return ((Boolean) o) ? "true" : "false";
        }
        return dflt;

    }

    public Object objectParameter(String id, Object dflt) {
        Object o = parameters.get(id);
        if (o == null) {
            return dflt;
        }
        // Values of any type are returned as they are; only an absent key or a null value gives
        // dflt.
        return o;
    }

    private void rotateText(Text txt, double angle) {
        Point cen = txt.getCenter();
        // The angle is in radians, and the rotation is about the text's center, so the text keeps
        // its center while it turns.
        txt.setTransform(Affine.makeRotation(angle, cen.getX(), cen.getY()));
    }

    /**
     * Text geometries become adapter text items, plain rectangles become the adapter's default
     * element item, and anything else is wrapped by toShape. Nothing is added and null is returned
     * when the input is null or the adapter makes no item.
     */
    public ShapeInfo addElementShape(Geom shape, int row, String[] targets) {

        if (shape == null) {
            return null;
        }

        Shape concreteShape = null;
        if (shape instanceof TextGeom) {
            TextGeom tg = (TextGeom) shape;

            Rect rr = tg.getBounds();
            boolean rot = (tg.getTextAngle() != 0);
            if (rot) {
                // Width and height are swapped about the same center before rotation: bounds
                // (10,20,40,10) with center (30,25) become (25,5,10,40).
                rr = new Rect(rr.getCenterX() - rr.getHeight() / 2, rr.getCenterY() - rr.getWidth() / 2,
                        rr.getHeight(), rr.getWidth());
            }

            // The cast relies on the adapter returning a Text for this rectangle, since its font
            // and transform are adjusted next.
            Text txt = (Text) adapter.makeItemInRect(rr, row);
            concreteShape = txt;
            if (rot) {
                // Degrees become radians: 90 becomes π/2.
                rotateText(txt, tg.getTextAngle() * Math.PI / 180);
            }
            if (tg.getFontMagnification() != 1.0) {
                // A size-10 font with magnification 1.5 becomes 15; a magnification of exactly 1.0
                // leaves the font unchanged.
                double size = txt.getFont().getSize() * tg.getFontMagnification();
                txt.setFont(txt.getFont().modifySize(size));
            }
        } else if (shape.type() == GeomType.rect) {
            // Use default shape for rectangle
            concreteShape = adapter.makeItemInRect((Rect) shape, row);
        } else {
            // Wrap
            concreteShape = toShape(shape, row);
        }

        if (concreteShape == null) {
            return null;
        }

        // Styling may replace the shape with a symbol, so the returned shape, not the original, is
        // stored and returned.
        concreteShape = applyTargetStyle(concreteShape, targets);
        elementShapes.add(concreteShape);
        return concreteShape;

    }

    public ShapeInfo addNonElementShape(Geom shape, String[] targets) {

        if (shape == null) {
            return null;
        }

        // Always wrapped with row -1, so a rectangle here becomes a plain rectangle shape rather
        // than the adapter's element item, and no row is assigned.
        Shape concreteShape = toShape(shape, -1);
        concreteShape = applyTargetStyle(concreteShape, targets);

        nonElementShapes.add(concreteShape);
        return concreteShape;

    }

    /**
     * Converts recursively by geometry type; types not handled here are reduced with asBasic and
     * converted again. A row is assigned only when it is 0 or greater.
     */
    private Shape toShape(Geom shape, int row) {
        Shape s = null;
        int t = shape.type();
        if (t == GeomType.composite) {
            CompositeGeom cg = (CompositeGeom) shape;
            Rect bds = shape.getBounds();
            // A composite becomes a Schema that spans the composite's bounds, and each part is
            // converted with the same row and tagged by its index in the part names.
            Shape[] children = new Shape[cg.getParts().length];
            String[] types = cg.getPartNames();

            for (int i = 0; i < children.length; i++) {
                children[i] = toShape(cg.getParts()[i], row);
                // Tag each child with its part name
                if (types != null) {
                    children[i].setMeta("part", types[i]);
                }
            }
            s = new Schema(bds.getX(), bds.getY(), bds.getWidth(), bds.getHeight(), children, shape.filled());

        } else if (t == GeomType.line) {
            Line l = (Line) shape;
            s = ShapeLine.make(l.getX1(), l.getY1(), l.getX2(), l.getY2());
        } else if (t == GeomType.circle) {
            Circle c = (Circle) shape;
            s = ShapeFactory2.CreateCircle(c.getX(), c.getY(), c.getR());
        } else if (t == GeomType.wedge) {
            Wedge w = (Wedge) shape;
            Point o = w.getOrigin();
            s = ShapeFactory2.createWedge(o.getX(), o.getY(), w.getR1(), w.getR2(), w.getA1(), w.getA2());
        } else if (t == GeomType.rect) {
            Rect r = (Rect) shape;
            s = ShapeFactory2.CreateRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        } else if (t == GeomType.poly) {
            Poly p = (Poly) shape;
            // The first vertex is a move and the rest are lines: four points give "MLLL".
            char[] controls = new char[p.getX().length];
            controls[0] = 'M';
            for (int i = 1; i < controls.length; i++) {
                controls[i] = 'L';
            }
            s = adapter.makeItemFromPath(p.getX(), p.getY(), controls, shape.filled(), 0);
            // Set row
            s.setRow(row);
        } else if (t == GeomType.curve) {
            Curve cv = (Curve) shape;
            // A false flag marks an end point (M first, L after). A control point followed by an
            // end point makes a quadratic pair "Q,". Two control points followed by an end point
            // make "C,,". Flags [F,T,F,T,T,F] give "MQ,C,,". cntrls[i+1] is read, so each control
            // run must be followed by more points.
            boolean[] cntrls = cv.getControls();
            char[] path = new char[cntrls.length];
            for (int i = 0; i < path.length; i++) {
                if (!cntrls[i]) {
                    // Simple point
                    path[i] = (i == 0) ? 'M' : 'L';
                } else {
                    if (!cntrls[i + 1]) {
                        path[i++] = 'Q';
                        path[i] = ',';
                    } else {
                        path[i++] = 'C';
                        path[i++] = ',';
                        path[i] = ',';
                    }
                }
            }

            s = adapter.makeItemFromPath(cv.getX(), cv.getY(), path, shape.filled(), row);
        } else {
            // Other types can be simplified
            return toShape(shape.asBasic(), row);
        }

        // Row -1 marks shapes that belong to no data row, and those are left without a row.
        if (row >= 0) {
            s.setRow(row);
        }
        return s;
    }

    private Shape applyTargetStyle(Shape shape, String[] targets) {
        if (targets == null || targets.length == 0) {
            return shape;
        }

        // Targets are tried in order and only the first with a style applies; with no matching
        // style the shape is returned unchanged.
        StyleSpec style = null;
        for (String target : targets) {
            style = adapter.getTargetedStyle(target);
            if (style != null) {
                shape = modifyShapeForStyle(shape, style);
                // Quit after the first one
                break;
            }
        }
        return shape;
    }

    /**
     * Create a new shape modified to accommodate the shape (e.g. a symbol) and style (e.g. attributes).
     */
    private Shape modifyShapeForStyle(Shape shape, StyleSpec style) {

        if (shape == null || style == null) {
            return shape;
        }

        String symbol = (String) style.symbol;
        // The declared geometry is preferred, with the first render geometry as fallback.
        Geom geom = shape.getGeom();
        if (geom == null) {
            geom = shape.getRenderGeom(0);
        }
        // A symbol replaces the shape only when its geometry is a rectangle. It is centered in the
        // same box and takes over the old shape's info, and style attributes are then applied to
        // whichever shape results.
        if (geom.type() == GeomType.rect && symbol != null) {
            // Only rectangles get symbols
            Rect extent = (Rect) geom;
            Shape ss = SymbolBuilder.makeSymbol(symbol, extent.getCenterX(), extent.getCenterY(),
                    extent.getWidth(), extent.getHeight(), style, adapter.getVisContext());
            ss.copyInfoFrom(shape);
            shape = ss;
        }
        // Modify shape attributes
        shape = StyleBuilder.modifyShapeStyle(shape, style);
        return shape;
    }

    /**
     * Uses the same lookup as applyTargetStyle but only reports whether any target has a style.
     */
    public boolean targetStyleExists(String[] targets) {
        if (targets == null || targets.length == 0) {
            return false;
        }

        for (String target : targets) {
            StyleSpec style = adapter.getTargetedStyle(target);
            if (style != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row's item is made at (0,0) so the diagram can measure it before placing it. Text
     * becomes a TextGeom from its text bounds and content with angle 0, and rows whose item is
     * null stay null. The row count comes from the last initialization.
     */
    public Geom[] makeUnplacedShapes() {
        Geom[] shapes = new Geom[rowCount];
        double[] el = { 0.0, 0.0 };

        for (int i = 0; i < rowCount; i++) {
            Shape sh = adapter.makeItemAtSimpleCoordinates(el, i, true);
            if (sh instanceof Text) {
                Text txt = (Text) sh;
                Rect r = txt.getTextBounds();
                shapes[i] = new TextGeom(r.getX(), r.getY(), r.getWidth(), r.getHeight(), txt.getContent().getText(), 0);
            } else if (sh != null) {
                shapes[i] = sh.getGeom();
                if (shapes[i] == null) {
                    shapes[i] = sh.getRenderGeom(0);
                }
            }
        }

        return shapes;
    }

    public Object getStoredItem(String id) {
        // Stored items live in the adapter's vis context, not in this layout, so they outlast
        // rebuilds and prepareForNewRows.
        return adapter.getVisContext().getStoredItem(id);
    }

    public void putStoredItem(String id, Object value) {
        adapter.getVisContext().putStoredItem(id, value);
    }

    /**
     * Padding is applied in two steps: first that of the first target with a style, then the
     * element's own padding if requested. Each step is resolved against the rectangle's size and
     * the build extent, and goes through safeInset so no side becomes negative.
     */
    public Rect applyInsets(Rect extent, boolean includeElementPadding, String[] targets) {
        if (extent == null) {
            return null;
        }

        if (targets != null && targets.length > 0) {
            for (String target : targets) {
                StyleSpec style = adapter.getTargetedStyle(target);
                if (style != null) {
                    extent = safeInset(extent, Insets.makeForStylePadding(style.padding, extent.getExtent(), this.extent));
                    // Exit after first
                    break;
                }
            }
        }

        if (includeElementPadding && adapter.getStyle() != null) {
            extent = safeInset(extent, Insets.makeForStylePadding(adapter.getStyle().padding, extent.getExtent(),
                    this.extent));
        }

        return extent;
    }

    /**
     * Take an inset. If the insets are too large to take out, this will push both ends to the center and then output a
     * 0-width box at the centroid
     */
    private Rect safeInset(Rect extent, Insets ins) {
        // Height 10 with top and bottom insets of 8 and 6 gives -4, which is replaced by height 0
        // at the original center y; width is handled the same way.
        Rect inset = ins.insetRect(extent);
        if (inset.getHeight() < 0) {
            inset.setY(extent.getCenterY());
            inset.setHeight(0);
        }
        if (inset.getWidth() < 0) {
            inset.setX(extent.getCenterX());
            inset.setWidth(0);
        }
        return inset;
    }

    public String getDataLabel(double idx, int reference) {
        // A reference outside the column range gives null.
        if (reference < 0 || reference >= dataTypes.length) {
            return null;
        }

        if (dataTypes[reference]) {
            // It's a field
            Field field = (Field) adapter.getVisContext().getParentVis().getByID(dataIDs[reference]);
            return field.getFormattedStringValue(idx, -1, null);
        } else {
            // Constant
            return "" + dataValues[reference];
        }
    }

    /**
     * Unlike the shape methods, this returns null when targets is null or when no target has a
     * style, because the label's style comes only from the first styled target. Its content is the
     * single string, placed relative to the location wrapped with no row.
     */
    public ShapeInfo addNonElementLabel(String content, Geom location, String[] targets) {

        if (targets == null) {
            return null;
        }

        StyleSpec lblStyle = null;
        for (String target : targets) {
            lblStyle = adapter.getTargetedStyle(target);
            if (lblStyle != null) {
                // Take first
                break;
            }
        }

        if (lblStyle == null) {
            return null;
        }

        ElementLabelSpec labelSpecs = new ElementLabelSpec();
        labelSpecs.content = new Object[] { content };
        labelSpecs.style = lblStyle;

        Shape concreteShape = adapter.makeLabelShape(labelSpecs, toShape(location, -1));
        if (concreteShape != null) {
            nonElementLabels.add(concreteShape);
        }
        return concreteShape;

    }

    public Point getLocation(double[] loc, Dim dim) {
        return adapter.getLocation(loc, dim);
    }

    /**
     * An unknown ID gives null; for IDs [7,3,7], 7 maps to row 2 and 3 maps to row 1.
     */
    public Integer getReferencedRow(Double id) {
        if (idField == null) {
            throw new IllegalArgumentException("No ID defined");
        }
        // The ID-to-row map is built on first use and kept; with duplicate IDs the last row
        // wins. It is reset when new rows arrive.
        if (idMap == null) {
            idMap = new HashMap<Double, Integer>();
            double[] ids = adapter.getAllFieldValuesAsNumeric(idField);
            for (int i = 0; i < ids.length; i++) {
                idMap.put(ids[i], i);
            }
        }
        return idMap.get(id);
    }

    public Dim getElementSize() {
        return adapter.getElementSize();
    }

}
