/*
 * Wraps one scene node as an interactive item: its ID string fixes a type and subtype, and data
 * rows, a data index, coordinates and aesthetic values are derived from the node's shape and a Vis
 * on demand. decorateItem binds the item to a Vis, fills the coordinate and aesthetic arrays
 * according to the type, and then recurses into the hit children. Most getters keep a value and a
 * "calculated" flag, so each result is computed at most once per item. getRowsInTable and
 * getPrimaryRowInTable walk a chain of tables listed by getDataIndexes, and each step derives its
 * rows from the one before it. Equality and hashing use only the ID.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.DataAPIUtilities;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.TooltipEvaluator;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.spec.internal.ElementRefSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.Map;

/**
 * The type is decided once in the constructor from the node ID, while the data fields stay empty
 * until setVis or decorateItem supplies a Vis.
 */
public class SceneItemImpl extends SceneItem {
    /**
     * Meta key whose value, when present, overrides the ID-based subtype of element items in
     * getSceneSubType.
     */
    private static final String PART = "part"; //$NON-NLS-1$
    public final String id;
    public final String type;
    /**
     * The constructor dereferences this node, so it is non-null for any constructed item; the null
     * checks below are defensive only.
     */
    private final SceneNodeImpl sceneNode;
    // filled in by decorateItem
    private double[] coords;
    /**
     * Holds one inner array per coordinate dimension; getSimplifiedFieldsArray keeps a field only
     * where the inner array has exactly one entry.
     */
    private String[][] coordFieldsArray;
    private double[] aesValues;
    private String[] aesFieldIDs;
    /**
     * Stays null until setVis or decorateItem is called; while it is null, the row fallback, data
     * indexes and per-table rows all return null, empty or -1.
     */
    private Vis vis;

    // cached items
    private boolean dataIndexCalculated;
    /**
     * Only setDataIndex assigns this, and it keeps the first non-null value, so
     * dataIndexCalculated can be true while this is still null when no table matched.
     */
    private Integer dataIndex;
    /**
     * These flag/value pairs let a null result be cached too, so a miss is not recomputed on every
     * call.
     */
    private boolean rowsCalculated;
    private int[] rows;
    private boolean originalRowsCalculated;
    private int[] originalRows;
    private int[] rowsWithoutAugmentedRows;
    private boolean rowsWithoutAugmentedRowsCalculated;
    private boolean dataIndexesCached;
    private int[] dataIndexes;
    /**
     * Per-position caches indexed like dataIndexes; they are filled by
     * calculateDataRowsAndPrimariesForPosition.
     */
    private int[][] dataRowsByDataIndexPosition;
    private int[] primaryRowsByDataIndexPosition;

    /**
     * Set from outside through setHitChildren; decorateItem passes its Vis and point on to each
     * child.
     */
    private SceneItem[] hitChildren;
    /**
     * Bounds in scene coordinates, already run through the node's net transform; null when the
     * node has no shape.
     */
    private Rect bounds;
    private Point[] outlinePoints;

    public static SceneItemImpl createItem(SceneNodeImpl sceneNode) {
        return new SceneItemImpl(sceneNode);
    }

    public SceneItemImpl(SceneNodeImpl sceneNode) {
        this.id = sceneNode.getId();
        this.type = getSceneType(id);
        this.sceneNode = sceneNode;
        ShapeInfo shape = sceneNode.getShape();
        if (shape != null) {
            // The node's local bounds are mapped once here, so later changes to the node's
            // transform are not reflected unless setBounds is called.
            this.bounds = getTransformedBounds(sceneNode, shape);
        } else {
            this.bounds = null;
        }
        this.outlinePoints = null;

        // caching
        this.dataIndexCalculated = false;
        this.dataIndex = null;
        this.rowsCalculated = false;
        this.rows = null;
        this.originalRowsCalculated = false;
        this.originalRows = null;
        this.rowsWithoutAugmentedRowsCalculated = false;
        this.rowsWithoutAugmentedRows = null;
        this.dataIndexesCached = false;
        this.dataIndexes = null;
        this.dataRowsByDataIndexPosition = null;
        this.primaryRowsByDataIndexPosition = null;
    }

    /**
     * Takes the shape's node-local bounding rectangle and, when a net transform exists, returns
     * the axis-aligned box enclosing the transformed rectangle; without a transform the local
     * bounds are returned unchanged.
     */
    private static Rect getTransformedBounds(SceneNodeImpl sceneNode, ShapeInfo shapeInfo) {
        Rect r = shapeInfo.getNodeBounds();
        Affine netTransform = sceneNode.getNetTransform();
        if (netTransform != null) {
            r = netTransform.transformBoundingBox(r);
        }
        return r;
    }

    /**
     * Falls back to "none" for a null ID, so equals and hashCode treat all items with null IDs as
     * the same item.
     */
    public String getID() {
        if (id != null) {
            return id;
        } else
            return "none"; //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String subType() {
        return getSceneSubType(id, sceneNode);
    }

    @Override
    public Integer getDataIndex() {
        // On the first call with a Vis bound, this runs a full decorateItem at point (0,0), which
        // also overwrites coords and the field arrays. The flag is set even when vis is null, so
        // binding a Vis later does not trigger this path again.
        if (!this.dataIndexCalculated) {
            if (vis != null) {
                decorateItem(vis, 0, 0);
            }
            this.dataIndexCalculated = true;
        }
        return dataIndex;
    }

    @Override
    public int[] getRows() {
        // This check runs before the cache, so legend items always return null and never fill the
        // rows cache.
        if (getType().equals("legend")) { //$NON-NLS-1$
            // we do not support getting data rows for legend
            // rows for legend include both data rows and legend items and we don't know which is
            // which
            return null;
        }
        // Rows embedded in the shape win. Otherwise, rows are matched in the Vis by the aesthetic
        // fields and values, and by the coordinate fields and values only when there are no
        // aesthetic fields.
        if (!this.rowsCalculated) {
            this.rows = getRowsFromSceneItem();
            if (rows == null && vis != null) {
                String[] fields = aestheticFields();
                String[] cFields = coordinateFields();
                if (fields != null) {
                    rows = vis.getMatchingRows(fields, aestheticValues(), false);
                } else if (cFields != null) {
                    rows = vis.getMatchingRows(cFields, coordinates(), false);
                }
            }
        }
        // The flag is set outside the branch, so a null result is cached as well and a Vis bound
        // afterwards does not cause a retry.
        this.rowsCalculated = true;
        return rows;
    }

    @Override
    public int[] getRowsWithoutAugmentedRows() {
        // Derives its result from getRows. With no data index the rows are returned as they are;
        // otherwise the table at the data index filters them.
        if (!this.rowsWithoutAugmentedRowsCalculated) {
            int[] r = getRows();
            if (r == null) {
                this.rowsWithoutAugmentedRows = null;
            } else {
                Integer di = getDataIndex();
                if (di == null) {
                    this.rowsWithoutAugmentedRows = r;
                } else {
                    // A non-null data index implies vis is set, because setDataIndex is only
                    // reached from decorateItem after it assigns vis.
                    this.rowsWithoutAugmentedRows = vis.getData()[di].getRowsWithoutAugmentedRows(r);
                }
            }
            this.rowsWithoutAugmentedRowsCalculated = true;
        }
        return this.rowsWithoutAugmentedRows;
    }

    @Override
    public int[] getOriginalRows() {
        if (getType().equals("legend")) { //$NON-NLS-1$
            // we do not support getting data rows for legend
            // rows for legend include both data rows and legend items and we don't know which is
            // which
            return null;
        }
        // Read from the shape's original rows, the rows before conversion to primary rows, and
        // cached even when null.
        if (!this.originalRowsCalculated) {
            this.originalRows = getOriginalRowsFromSceneItem();
            this.originalRowsCalculated = true;
        }
        return this.originalRows;
    }

    @Override
    public int[] getDataIndexes() {
        // Non-element items, unbound items and items without a data index get null. getDataIndex
        // may run decorateItem here as a side effect.
        if (!type.equals("element") || vis == null || getDataIndex() == null) { //$NON-NLS-1$
            // plain scene item, accept as is
            return null;
        }
        // SCENE ITEM IS AN ELEMENT
        if (!dataIndexesCached) {
            // The field is used directly because the getDataIndex call in the guard has just
            // proved it non-null.
            dataIndexes = vis.getData()[dataIndex].getDataIndexes();
            dataIndexesCached = true;
        }
        return dataIndexes;
    }

    @Override
    public int[] getRowsInTable(Object table) {
        // The item must be an element with a Vis, a data index and rows; otherwise the shared
        // empty row array is returned instead of null.
        if (!isElementItemWithRows()) {
            return DataAPIUtilities.EMPTY_ROWS;
        }
        // A null table means the item's own table; a negative position means the table is not on
        // this item's chain.
        int position = findTablePositionInDataIndexes(table);
        if (position < 0) {
            // table was not assoc with item or table is cluster or agg
            return DataAPIUtilities.EMPTY_ROWS;
        }
        // Fills the caches from position 0 up to this position, so one call can compute several
        // tables.
        calculateDataRowsAndPrimariesForPosition(position);
        return dataRowsByDataIndexPosition[position];
    }

    @Override
    public int getPrimaryRow() {
        // For the same precondition as getRowsInTable, the result is -1 when the item has no
        // element rows.
        if (!isElementItemWithRows()) {
            return -1;
        }
        int[] diList = getDataIndexes();
        if (diList.length < 2) {
            return -1;
        } else {
            // The table index stored at position 1 of the chain is boxed and passed as the table
            // argument. With fewer than two entries there is no such table, and -1 is returned.
            return getPrimaryRowInTable(diList[1]);
        }
    }

    @Override
    public int getPrimaryRowInTable(Object table) {
        if (!isElementItemWithRows()) {
            return -1;
        }
        int position = findTablePositionInDataIndexes(table);
        if (position < 0) {
            // table was not assoc with item or table is cluster or agg
            return -1;
        }
        calculateDataRowsAndPrimariesForPosition(position);
        // Holds -1 when the previous step had no single primary row to follow.
        return primaryRowsByDataIndexPosition[position];
    }

    @Override
    public double[] coordinates() {
        return coords;
    }

    @Override
    public String[] coordinateFields() {
        // Coordinate fields flattened to one name per dimension; multi-field dimensions become
        // null entries.
        return getSimplifiedFieldsArray(coordFieldsArray);
    }

    @Override
    public String[][] coordinateFieldsArray() {
        return coordFieldsArray;
    }

    @Override
    public double[] aestheticValues() {
        return aesValues;
    }

    @Override
    public String[] aestheticFields() {
        return aesFieldIDs;
    }

    @Override
    public String tooltipText() {
        // Null when the node has no shape; the cast assumes any shape on this node is a Shape.
        String text = null;
        Shape shape = (Shape) sceneNode.getShape();
        if (shape != null) {
            text = TooltipEvaluator.getTooltip(vis, shape);
        }
        return text;
    }

    @Override
    public Point[] getHitOutlinePoints() {
        // The outline polygon is built lazily from the node and then reused; later changes to the
        // node are not picked up.
        if (this.outlinePoints == null) {
            this.outlinePoints = ImageMapPolyMaker.nodeToPoly(sceneNode);
        }
        return this.outlinePoints;
    }

    @Override
    public SceneNode getSceneNode() {
        return sceneNode;
    }

    private Shape getShape() {
        if (sceneNode == null) {
            return null;
        } else {
            return (Shape) sceneNode.getShape();
        }
    }

    @Override
    public String meta() {
        if (sceneNode == null) {
            return null;
        }
        // Keys are sorted and each pair is written as "key: value", joined by ", "; for meta
        // {b:"2", a:"1"} the result is "a: 1, b: 2". The values are cast to String.
        Map meta = sceneNode.getMetaMap();
        if (meta == null) {
            return null;
        }
        String[] keys = (String[]) meta.keySet().toArray(new String[meta.size()]);
        BasicFactory.sortArray(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(keys[i]);
            sb.append(": "); //$NON-NLS-1$
            sb.append(((String) meta.get(keys[i])));
        }
        return sb.toString();
    }

    @Override
    public String[] getMetaKeys() {
        if (sceneNode == null) {
            return null;
        }
        Map meta = sceneNode.getMetaMap();
        if (meta == null) {
            return null;
        }
        // Unlike meta, the keys here are not sorted and come in the map's own iteration order.
        return (String[]) meta.keySet().toArray(new String[meta.size()]);
    }

    @Override
    public String getMetaValue(String key) {
        if (sceneNode == null || key == null) {
            return null;
        }
        Map meta = sceneNode.getMetaMap();
        if (meta == null) {
            return null;
        }
        return (String) meta.get(key);
    }

    @Override
    public Integer elementIndex() {
        // These index getters read the digits after the first occurrence of a marker letter in the
        // ID; see getIndexFromID.
        return getIndexFromID('E');
    }

    @Override
    public Integer facetIndex() {
        return getIndexFromID('F');
    }

    @Override
    public Integer dimensionIndex() {
        return getIndexFromID('A');
    }

    @Override
    public Integer grammarIndex() {
        return getIndexFromID('G');
    }

    @Override
    public Integer legendIndex() {
        return getIndexFromID('L');
    }

    @Override
    public SceneItem[] getHitChildren() {
        return hitChildren;
    }

    @Override
    public String getBidiTooltipText() {
        String text = null;
        Shape shape = (Shape) sceneNode.getShape();
        if (shape != null) {
            text = TooltipEvaluator.getBidiTooltip(vis, shape);
        }

        return text;
    }

    /**
     * Package-level setter; decorateItem later casts every child to SceneItemImpl.
     */
    void setHitChildren(SceneItem[] sceneItems) {
        hitChildren = sceneItems;
    }

    private boolean isTitleID() {
        // A case-sensitive substring test, used to route axis items to decorateAxisTitle.
        if (id != null && id.contains("Title")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * Reads up to three characters after the first indexChar and returns the longest prefix that
     * parses, treating a NaN parse as "not a number". For "G12E3S" with 'G', "1" and then "12"
     * parse, "12E" does not, so the result is 12; with 'E', "3" parses and "3S" does not, so the
     * result is 3.
     */
    private Integer getIndexFromID(char indexChar) {
        if (id != null) {
            int indexPos = id.indexOf(indexChar) + 1;
            int length = id.length();
            // indexPos > 0 means the character was found; indexPos < length requires at least one
            // character after it, so a trailing marker letter yields null.
            if (indexPos > 0 && indexPos < length) {
                double d = 0;
                double dd = 0;
                double ddd = 0;
                d = BasicFactory.parseDouble(id.substring(indexPos, indexPos + 1));
                if (Double.isNaN(d)) {
                    return null;
                }
                if (indexPos + 1 < length) {
                    dd = BasicFactory.parseDouble(id.substring(indexPos, indexPos + 2));
                    if (Double.isNaN(dd)) {
                        return (int) Math.round(d);
                    }
                    if (indexPos + 2 < length) {
                        ddd = BasicFactory.parseDouble(id.substring(indexPos, indexPos + 3));
                        if (Double.isNaN(ddd)) {
                            return (int) Math.round(dd);
                        }
                        return (int) Math.round(ddd);
                    }
                    return (int) Math.round(dd);
                }
                return (int) Math.round(d);
            }
        }
        return null;
    }

    /**
     * The order of the tests decides ties. An ID that starts with 'L' is a legend before any 'E'
     * test, so "L0E1" is a legend. "G0E1S0" is an element, and "G0E1" with neither 'S' nor 'L'
     * counts as coordinates. A null ID is "other", and anything unmatched is "frame".
     */
    public static String getSceneType(String id) {
        if (id == null) {
            return "other"; //$NON-NLS-1$
        } else if (id.indexOf("L") == 0) { //$NON-NLS-1$
            return "legend"; //$NON-NLS-1$
        } else if (id.indexOf('E') >= 0) {
            // Within an element, there should be two parts: S (main) and L (label)
            if (id.indexOf('S') >= 0 || id.indexOf('L') >= 0) {
                return "element"; //$NON-NLS-1$
            } else {
                return "coordinates"; //$NON-NLS-1$
            }
        } else if (SceneIdUtil.isCoordsId(id)) {
            return "coordinates"; //$NON-NLS-1$
        } else if (id.indexOf('A') >= 0) {
            return "axis"; //$NON-NLS-1$
        } else if (id.indexOf('D') == 0) {
            return "title"; //$NON-NLS-1$
        }
        // default
        return "frame"; //$NON-NLS-1$
    }

    /**
     * Refines the type from getSceneType; any combination not listed falls back to "none".
     */
    public static String getSceneSubType(String id, SceneNodeImpl sceneNode) {
        String type = getSceneType(id);
        if (type.equals("element")) { //$NON-NLS-1$
            // A non-null "part" meta value on the node takes priority over the 'S' and 'L' letters
            // in the ID.
            if (sceneNode != null) { // it's a part defined in grammar, return it
                String value = sceneNode.getMeta(PART);
                if (value != null) {
                    return value;
                }
            }
            if (id.indexOf('S') >= 0) {
                return "main"; //$NON-NLS-1$
            } else if (id.indexOf('L') >= 0) {
                return "label"; //$NON-NLS-1$
            }
        } else if (type.equals("axis")) { //$NON-NLS-1$
            // "Title" is tested before the single letter 'T', since every "Title" ID also contains
            // a 'T'.
            if (id.indexOf("Title") >= 0) { //$NON-NLS-1$
                return "title"; //$NON-NLS-1$
            } else if (id.indexOf('T') >= 0) {
                return "label"; //$NON-NLS-1$
            } else if (id.indexOf('M') >= 0) {
                return "mark"; //$NON-NLS-1$
            } else if (id.indexOf('N') >= 0) {
                return "minorMark"; //$NON-NLS-1$
            } else if (id.indexOf('L') >= 0) {
                return "line"; //$NON-NLS-1$
            } else if (id.indexOf('B') >= 0) {
                return "gridBand"; //$NON-NLS-1$
            } else {
                return "gridLine"; //$NON-NLS-1$
            }
        } else if (type.equals("legend")) { //$NON-NLS-1$
            // The "LE" must start after position 0, because legend IDs begin with 'L' and an ID
            // starting "LE" would otherwise always match; for example "L0LE2SW" gives "swatch".
            if (id.indexOf("LE") > 0) { //$NON-NLS-1$
                if (id.indexOf("SW") >= 0) { //$NON-NLS-1$
                    return "swatch"; //$NON-NLS-1$
                } else if (id.indexOf('T') >= 0) {
                    return "label"; //$NON-NLS-1$
                }
                return "legendEntry"; //$NON-NLS-1$
            } else if (id.indexOf('T') >= 0 && id.indexOf("LB") < 0) { //$NON-NLS-1$
                return "title"; //$NON-NLS-1$
            }
        } else if (type.equals("frame")) { //$NON-NLS-1$
            // "Back" is tested before "Out" and 'L', so an ID containing both "Back" and 'L' is
            // "vis".
            if (id.indexOf("Back") >= 0) { //$NON-NLS-1$
                return "vis"; //$NON-NLS-1$
            } else if (id.indexOf("Out") >= 0) { //$NON-NLS-1$
                return "grammar"; //$NON-NLS-1$
            } else if (id.indexOf('L') >= 0) {
                return "legend"; //$NON-NLS-1$
            }
        }
        return "none"; //$NON-NLS-1$
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof SceneItemImpl)) {
            return false;
        }
        return this.getID().equals(((SceneItemImpl) o).getID());
    }

    /*
     * The hash code is based on the ID, the equals function is as well.
     */
    @Override
    public int hashCode() {
        return this.getID().hashCode();
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    /**
     * Replaces the transformed bounds computed in the constructor.
     */
    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final void setVis(Vis vis) {
        this.vis = vis;
    }

    /*
     * We assume that these decorations will be overwritten by the following methods whenever the
     * item is discovered to be an element, axis, legend, or coordinates.
     */
    public void decorateItem(Vis vis, double mtx, double mty) {
        // mtx and mty are a scene-space point, used only for "coordinates" items to look up data
        // values under it. The frame-value branch runs first and the grammar branch may then
        // overwrite coords and fields.
        this.vis = vis;
        // FRAME DATA ITEMS
        if (sceneNode != null) {
            Object val = sceneNode.getValue();
            String field = sceneNode.getField();
            // A numeric value with a field becomes a one-field aesthetic for legends, or a
            // one-dimension coordinate otherwise, and the data index is matched from that field.
            if (val != null && field != null && BasicFactory.isNumber(val)) {
                double dval = ((Number) val).doubleValue();
                if ("legend".equals(type)) { //$NON-NLS-1$
                    aesFieldIDs = new String[] { field };
                    aesValues = new double[] { dval };
                    setDataIndex(vis.getMatchingData(aesFieldIDs));
                } else {
                    coordFieldsArray = new String[][] { { field } };
                    coords = new double[] { dval };
                    setDataIndex(vis.getMatchingData(getSimplifiedFieldsArray(coordFieldsArray)));
                }
            } else if (val != null && BasicFactory.isString(val)) {
                // if string, use in building arrays
                coords = toArray((String) val);
            } else if (val != null && field != null && BasicFactory.isObject(val)) {
                // An object value carries a range. For legends the field is repeated twice and the
                // values hold [min, max], and no data index is set in this branch.
                if ("legend".equals(type)) { //$NON-NLS-1$
                    aesFieldIDs = new String[] { field, field };
                    aesValues = new double[2];
                    aesValues[0] = (Double) BasicFactory.getItem(val, "min"); //$NON-NLS-1$
                    aesValues[1] = (Double) BasicFactory.getItem(val, "max"); //$NON-NLS-1$
                }
            } else if (val == null && "legend".equals(type)) { //$NON-NLS-1$
                // With no value, a legend with a field matches its data index by that field alone;
                // without a field, the combo-legend lookup fills the coordinate field.
                if (field != null) {
                    aesFieldIDs = new String[] { field };
                    aesValues = null;
                    setDataIndex(vis.getMatchingData(aesFieldIDs));
                } else {
                    // set up the fields in the value pull outs for
                    // combo legends
                    decorateComboLegends();
                }
            }

            // The grammar branch runs only when the ID carries a 'G' index that is within the
            // Vis's grammars.
            Integer index = grammarIndex();
            Grammar[] grammars = vis.getGrammar();
            if (index != null && grammars.length > index) {
                Grammar grammar = grammars[index];
                if ("element".equals(type)) { //$NON-NLS-1$
                    if (elementIndex() != null) {
                        Element element = grammar.elements[elementIndex()];
                        // Element coordinates and aesthetics are computed from this item's rows,
                        // which getRows caches on this first call.
                        this.coords = element.getCoordinates(getRows());
                        this.coordFieldsArray = element.coordinateFieldsIDs;
                        this.aesValues = element.getAestheticValues(getRows());
                        this.aesFieldIDs = element.aestheticFieldIDs;
                        if (element.data != null) {
                            // setDataIndex keeps the first non-null value, so an index already
                            // found by the frame-value branch is not replaced here.
                            setDataIndex(vis.getDataIndex(element.data.id));
                        }
                    }
                } else if ("coordinates".equals(type)) { //$NON-NLS-1$
                    // The pointer is made grammar-relative by subtracting where the node's origin
                    // lands in scene space. With mtx = 150 and the origin mapping to (100, 40), ax
                    // = 50. Only the translation of the transform is taken into account.
                    Point zero = new Point(0, 0);
                    Affine net = sceneNode.getNetTransform();
                    if (net != null) {
                        zero = net.transformPoint(zero);
                    }
                    double ax = mtx - zero.getX();
                    double ay = mty - zero.getY();
                    coords = grammar.getDataValuesFor(ax, ay);
                    this.coordFieldsArray = grammar.coordinates.coordinateFieldIDs;
                } else if ("axis".equals(type)) { //$NON-NLS-1$
                    // A title whose text matches a field label takes priority; otherwise the
                    // axis's fields and value are used.
                    if (!decorateAxisTitle()) {
                        int axisIndex = dimensionIndex();
                        // When the dimension index is above 0 and the coordinates contain a
                        // cluster, the axis's hierarchical field IDs are used. Otherwise the
                        // single dimension's field list, if non-empty, is wrapped as the only
                        // entry.
                        if (axisIndex > 0 && grammar.coordinates.containsCluster()) {
                            coordFieldsArray = grammar.coordinates.getAxisForDimension(axisIndex)
                                    .getHierarchicalFieldIDs();
                        } else if (axisIndex >= 0 && axisIndex < grammar.coordinates.coordinateFieldIDs.length) {
                            String[] fields = grammar.coordinates.coordinateFieldIDs[axisIndex];
                            if (fields != null && fields.length > 0) {
                                coordFieldsArray = new String[][] { fields };
                            }
                        }
                        // Tick and label nodes may carry no value themselves, so the parent node's
                        // value is tried next.
                        Object value = getSceneNode().getValue();
                        if (value == null && sceneNode.getParent() != null) {
                            value = sceneNode.getParent().getValue();
                        }
                        coords = coordsFromValue(value);
                    }
                }
                // Runs for every type in this branch, matching the data index from whatever
                // coordinate fields are set by now.
                String[] fieldsItem = getSimplifiedFieldsArray(coordFieldsArray);
                if (fieldsItem != null) {
                    setDataIndex(vis.getMatchingData(fieldsItem));
                }
            }
        }
        // Children are decorated with the same Vis and point, so each child fills in its own
        // fields recursively.
        SceneItem[] children = getHitChildren();
        if (children != null) {
            for (SceneItem child : children) {
                ((SceneItemImpl) child).decorateItem(vis, mtx, mty);
            }
        }
    }

    /**
     * The first non-null index wins and also marks the index as calculated, so getDataIndex does
     * not decorate again.
     */
    private void setDataIndex(Integer index) {
        // only the first non-null index is kept; the index stays null if not in the vis
        if (this.dataIndex == null && index != null) {
            this.dataIndex = index;
            this.dataIndexCalculated = true;
        }
    }

    private void decorateComboLegends() {
        // Finds the legend spec by the 'L' index and its element reference by the 'E' index, then
        // searches every grammar for elements whose id equals that reference. If an element's
        // description starts with a field reference, that field becomes the coordinate field and
        // the coordinate is fixed at 0.
        VisJSONSpec gv = vis.getCurrentSpec();
        if (gv.legends != null) {
            int legendPos = legendIndex();
            Integer elementPosition = elementIndex();
            // legendPos is unboxed from legendIndex, so the ID is expected to carry a legend index
            // here.
            if (elementPosition != null && legendPos < gv.legends.length) {
                int elementPos = elementPosition.intValue();
                ElementRefSpec[] elements = gv.legends[legendPos].elements;
                if (elements != null && elements.length > elementPos) {
                    for (Grammar g : vis.getGrammar()) {
                        if (g.elements.length > elementPos) {
                            if (elements[elementPos].$ref != null) {
                                Object desc;
                                for (Element e : g.elements) {
                                    if (elements[elementPos].$ref.equals(e.id)) {
                                        desc = e.getDescription();
                                        if (desc != null && desc instanceof Object[] && (((Object[]) desc)[0]) instanceof FieldValueRefSpec) {
                                            // The second slot stays null, so
                                            // getSimplifiedFieldsArray yields [field, null]; a
                                            // later match in the loop overwrites an earlier one.
                                            coordFieldsArray = new String[2][];
                                            coordFieldsArray[0] = new String[1];
                                            coordFieldsArray[0][0] = ((FieldValueRefSpec) ((Object[]) desc)[0]).$ref;
                                            // in this case we are interested in the coordinate
                                            // field
                                            // information only
                                            coords = new double[1];
                                            coords[0] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the title text with field labels of every element in the item's grammar, and the
     * first match ends both loops. On a match the coordinate field becomes that field with a
     * coordinate of 0, and true tells decorateItem to skip the normal axis lookup.
     */
    private boolean decorateAxisTitle() {
        String fieldID = null;
        if (isTitleID()) {
            Text textItem = ((Text) getSceneNode().getShape());
            if (textItem != null) {
                String title = textItem.toString();
                if (title != null) {
                    int index = grammarIndex();
                    for (Element element : vis.getGrammar()[index].elements) {
                        if (element.data != null) {
                            Field[] fields = element.data.fields;
                            if (fields != null) {
                                for (Field field : fields) {
                                    if (title.equals(field.label)) {
                                        fieldID = field.id;
                                        break;
                                    }
                                }
                                if (fieldID != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (fieldID != null) {
            // The same two-slot layout as in decorateComboLegends, with only the first dimension
            // filled.
            coordFieldsArray = new String[2][];
            coordFieldsArray[0] = new String[1];
            coordFieldsArray[0][0] = fieldID;
            // in this case we are interested in the coordinate
            // field
            // information only
            coords = new double[1];
            coords[0] = 0;
            return true;
        }
        return false;
    }

    /**
     * Flattens each dimension to its single field, or to null when it has zero or several fields
     * or is null. For [["a"], ["b","c"], null] the result is ["a", null, null]; an empty or null
     * input gives null.
     */
    private static String[] getSimplifiedFieldsArray(String[][] fieldsArray) {
        if (fieldsArray == null || fieldsArray.length == 0) {
            return null;
        }
        final int n = fieldsArray.length;
        String[] fieldsItem = new String[n];
        for (int i = 0; i < n; i++) {
            if (fieldsArray[i] != null && fieldsArray[i].length == 1) {
                fieldsItem[i] = fieldsArray[i][0];
            } else {
                fieldsItem[i] = null;
            }
        }
        return fieldsItem;
    }

    /**
     * Numbers become a one-element array and strings are split by toArray; any other type, or
     * null, gives null.
     */
    static double[] coordsFromValue(Object value) {
        if (value == null) {
            return null;
        }
        if (BasicFactory.isNumber(value)) {
            return new double[] { ((Number) value).doubleValue() };
        }
        if (BasicFactory.isString(value)) {
            return toArray((String) value);
        }
        return null;
    }

    /**
     * Splits on ';' and parses each part, so "1;2.5" gives [1.0, 2.5]. A part that does not parse
     * keeps whatever parseDouble returns.
     */
    private static double[] toArray(String dvals) {
        String[] dvalsArray = dvals.split(";"); //$NON-NLS-1$
        double[] coords = new double[dvalsArray.length];
        for (int j = 0; j < coords.length; j++) {
            coords[j] = BasicFactory.parseDouble(dvalsArray[j]);
        }
        return coords;
    }

    /*
     * Get rows information from scene item, if it is embedded in the scene item.
     */
    private int[] getRowsFromSceneItem() {
        // Returns the shape's rows followed by its structural rows, without removing duplicates;
        // rows [3,5] with structural rows [9] give [3,5,9]. If either array is null, the other is
        // returned on its own.
        Shape item = getShape();
        if (item == null) {
            return null;
        }
        int[] rows = item.getRows();
        int[] structuralRows = item.getStructuralRows();
        if (structuralRows == null) {
            return rows;
        }
        if (rows == null) {
            return structuralRows;
        }
        int n = rows.length;
        int ng = structuralRows.length;
        int[] allRows = new int[n + ng];
        int index = 0;
        for (int i = 0; i < n; i++) {
            allRows[index++] = rows[i];
        }
        for (int i = 0; i < ng; i++) {
            allRows[index++] = structuralRows[i];
        }
        return allRows;
    }

    /*
     * Get the original rows info, before they are converted to the primary rows.
     */
    private int[] getOriginalRowsFromSceneItem() {
        // Null when the node has no shape; otherwise the shape's own original rows.
        Shape item = getShape();
        if (item == null) {
            return null;
        }
        return item.getOriginalRows();
    }

    private boolean isElementItemWithRows() {
        // The order matters: the type and vis tests run first, so getDataIndex, which may
        // decorate, is only reached for bound elements.
        return (type.equals("element") && //$NON-NLS-1$
                vis != null && getDataIndex() != null && getRows() != null);
    }

    private int findTablePositionInDataIndexes(Object table) {
        // Get table index.
        // Note: if table is null, then use the item's main data's attached table.
        int tableIndex;
        if (table == null) {
            // dataIndex is unboxed here, so callers must first pass isElementItemWithRows, which
            // guarantees it is non-null.
            tableIndex = dataIndex;
        } else {
            tableIndex = DataAPIUtilities.getTableIndex(vis, table);
        }

        return DataAPIUtilities.checkTablesAndGetPosition(vis, dataIndex, tableIndex);
    }

    /**
     * Row sets are built as a chain along dataIndexes: position i is derived from position i-1, so
     * asking for position 3 fills positions 0 to 3 first. Both arrays have one slot per entry of
     * dataIndexes; a null row slot means not yet computed, and -1 in the primary array means no
     * single primary row is known. The dataIndexes list is loaded through getDataIndexes
     * here.
     */
    private void calculateDataRowsAndPrimariesForPosition(int position) {
        // This getDataIndexes call also fills the dataIndexes field read directly below. The cache
        // arrays are sized from its length on the first call only.
        final int n = getDataIndexes().length;
        if (this.dataRowsByDataIndexPosition == null) {
            // This is the first call, so set up and initialize caches
            this.dataRowsByDataIndexPosition = new int[n][];
            this.primaryRowsByDataIndexPosition = new int[n];
            for (int i = 0; i < n; i++) {
                this.dataRowsByDataIndexPosition[i] = null;
                this.primaryRowsByDataIndexPosition[i] = -1;
            }
        }

        if (this.dataRowsByDataIndexPosition[position] != null) {
            return;
        }

        Data[] allData = vis.getData();
        // Ensure caches are set all the way up to this position
        for (int i = 0; i <= position; i++) {
            if (this.dataRowsByDataIndexPosition[i] == null) {
                if (i == 0) {
                    int[] itemRows = this.getRows();
                    // At position 0 the primary row is known only when the item has exactly one
                    // row; with rows [7] it is 7, and with [7, 8] it is -1.
                    this.primaryRowsByDataIndexPosition[i] = (itemRows.length == 1) ? itemRows[0] : -1;
                    this.dataRowsByDataIndexPosition[i] = DataAPIUtilities.getRowsInTable(vis, dataIndexes[0], itemRows,
                            this.primaryRowsByDataIndexPosition[i], dataIndexes[0]);
                } else {
                    // The next primary row follows the previous table's primary row through that
                    // row's own primary link, and it stays -1 once any step has none.
                    if (this.primaryRowsByDataIndexPosition[i - 1] >= 0) {
                        this.primaryRowsByDataIndexPosition[i] = allData[dataIndexes[i - 1]].rows[this.primaryRowsByDataIndexPosition[i - 1]]
                                .getPrimaryRow();
                    }
                    // Each table's rows are derived from the previous table's rows and primary
                    // row, so position i needs position i-1 filled first.
                    this.dataRowsByDataIndexPosition[i] = DataAPIUtilities.getRowsInTable(vis, dataIndexes[i - 1],
                            this.dataRowsByDataIndexPosition[i - 1], this.primaryRowsByDataIndexPosition[i - 1],
                            dataIndexes[i]);
                }
            }
        }
    }

}
