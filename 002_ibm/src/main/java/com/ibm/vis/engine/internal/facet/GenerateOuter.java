package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Given some facet fields and the cell dimensions, generates the scene nodes
 * for the outer scene of a faceted chart.
 * <p>
 * The outer scene of a faceted chart is a scatterplot with one element for each
 * cell of the facet table.
 * 
 */
class GenerateOuter {

    /**
     * Generated field ids are this prefix plus a 1-based index, giving facet1 and facet2;
     * positions refer to fields by these same ids.
     */
    private final static String FIELD_ID_BASE = "facet";

    private final static String DEFAULT_SIZE = "100%";

    private final static String FIELD_ID_FACET_DATA = "facetData";

    private final static String FILL_STYLE_TRANSPARENT = "transparent";

    private final static String FONT_BOLD = "bold";

    /**
     * The panel size is kept in a static field that makeTableOuterScene resets on each call and
     * the element builder reads, so concurrent calls share this value.
     */
    protected static String panelSize;

    private GenerateOuter() {
        /**
         * This should never be called because there is no purpose to creating
         * the method object.
         */
    }

    /**
     * Creates the outer scene shapes for the faceting.
     * <p>
     * The specified facet fields must belong to the same data source, and must
     * include either 1 or 2 fields.
     * 
     * @return the outer scene shapes for the faceting.
     */
    static List<SceneNode> makeTableOuterScene(FacetField[] theFacetFields, Dim drawingDim) {
        // These checks repeat the factory's validation because this method can be reached without
        // it.
        if (theFacetFields.length < 1 || theFacetFields.length > 2) {
            throw new EngineException("Faceting can only be performed using one or two fields",
                    ErrorCode.ENGINE_FACET_NO_FIELDS,
                    null);
        }
        Data sourceData = theFacetFields[0].getField().data;
        for (FacetField facetField : theFacetFields) {
            // The check uses identity, so every field must hold the very same Data object as the
            // first.
            if (facetField.getField().data != sourceData) {
                throw new EngineException("All faceting fields must come from the same data source",
                        ErrorCode.ENGINE_FACET_INVALID_DATA_SOURCE,
                        null);
            }
        }

        // This must be set before the spec is built, because makeFacetElementSpec copies panelSize
        // into the element style.
        panelSize = DEFAULT_SIZE;
        VisJSONSpec facetVisSpec = makeFacetVisSpec(theFacetFields);

        // The outer Vis takes its context from the source data so the generated chart resolves in
        // the same environment.
        Vis outerVis = Vis.createVisWithContext(sourceData.visContext);

        // Only the root's children are kept; the root node itself is dropped.
        List<SceneNode> outerSceneNodes = outerVis
                .makeSceneTree(drawingDim, outerVis.setTypedSpecification(facetVisSpec))
                .getSceneTree().getRoot().getChildren();
        // Frames are stripped before the Vis is disposed, while the returned nodes are still in
        // their original list.
        removeExtraFrames(outerSceneNodes);
        // The returned nodes are read after disposal, so they must not depend on resources that
        // disposal releases.
        outerVis.dispose();
        return outerSceneNodes;
    }

    /**
     * Removes the background and outer frame nodes from the outer scene
     * nodes.
     * 
     * @param outerSceneNodes
     *            - The list of scene nodes to remove frames from.
     */
    protected static void removeExtraFrames(List<SceneNode> outerSceneNodes) {
        // Removal is deferred to a second pass so the list is not changed while it is being
        // indexed.
        ArrayList<SceneNode> nodesToRemove = new ArrayList<SceneNode>();
        int numNodes = outerSceneNodes.size();
        for (int s = 0; s < numNodes; ++s) {
            SceneNode sceneNode = outerSceneNodes.get(s);
            String nodeID = sceneNode.getId();

            boolean shouldRemove = SceneIdUtil.isBackId(nodeID) || SceneIdUtil.isOutId(nodeID);

            if (shouldRemove) {
                nodesToRemove.add(sceneNode);
            }
        }
        for (SceneNode node : nodesToRemove) {
            // Removal uses the element's equals, so if two nodes compare equal only the first
            // occurrence of each is removed per entry.
            outerSceneNodes.remove(node);
        }
    }

    /**
     * Creates the field specs for the facet panels.
     * 
     * @param theFacetFields
     *            - the facet fields to create field specs for.
     * @return an array of FieldSpecs for the facet fields.
     */
    private static FieldSpec[] makeFacetFieldSpecs(FacetField[] theFacetFields) {
        FieldSpec[] facetFieldSpecs = new FieldSpec[theFacetFields.length];
        for (int ff = 0; ff < theFacetFields.length; ff++) {
            Field facetField = theFacetFields[ff].getField();
            FieldSpec fieldSpec = new FieldSpec();
            fieldSpec.id = FIELD_ID_BASE + (ff + 1);
            // Each facet field is marked as a key, so every generated row identifies one cell.
            fieldSpec.key = true;
            // The source field's formatter is carried over so cell labels format like the original
            // data.
            if (facetField.getSpecifiedFormatter() != null) {
                fieldSpec.format = RAVEFormatter
                        .makeFormatSpecFromRAVEFormatter(facetField.getSpecifiedFormatter());
            }
            // Reusing the source categories lets the numeric category indexes in the rows map back
            // to the same labels.
            if (facetField.categories != null) {
                fieldSpec.categories = facetField.categories;
            }
            facetFieldSpecs[ff] = fieldSpec;
        }
        return facetFieldSpecs;
    }

    /**
     * Creates the VisJSONSpec object that will be used to generate the outer
     * scene.
     * 
     * 
     * @param theFacetFields
     *            - the facet fields the outer scene is built from.
     * @return the spec for the outer scene.
     */
    private static VisJSONSpec makeFacetVisSpec(FacetField[] theFacetFields) {
        VisJSONSpec facetVisSpec = new VisJSONSpec();
        DataSpec facetData = makeFacetDataSpec(theFacetFields);
        facetVisSpec.data = new DataSpec[] { facetData };

        // Fields from the factory are all categorical, so this is false on that path and fixed
        // sizing then applies only to other callers.
        boolean anyNumericFacetFields = anyNumeric(theFacetFields);
        // The row count equals the cell count, which drives the square size.
        int numCellRows = facetData.rows.length;
        GrammarSpec grammar = makeFacetGrammarSpec(theFacetFields,
                anyNumericFacetFields,
                numCellRows);
        facetVisSpec.grammar = new GrammarSpec[] { grammar };

        return facetVisSpec;
    }

    /**
     * For each facet field, we return a DataSpec with a single key column
     * corresponding to the facet field. If there are two facet fields, we
     * return one column for each facet field, filled with all combinations of
     * values of both facet fields (a cross-join of sorts). The values each
     * column will take are based on the categories of each field.
     * 
     * @param theFacetFields
     *            - the facet fields which will dictate the behaviour of the
     *            data spec.
     * @return a data spec with columns containing the cartesian product of the
     *         values of the categories of all the facet fields in the
     *         parameter.
     */
    private static DataSpec makeFacetDataSpec(FacetField[] theFacetFields) {
        DataSpec facetDataSpec = new DataSpec();

        facetDataSpec.rows = makeFacetDataRows(theFacetFields);

        facetDataSpec.id = FIELD_ID_FACET_DATA;
        facetDataSpec.fields = makeFacetFieldSpecs(theFacetFields);

        return facetDataSpec;
    }

    /**
     * Makes the grammar spec for the outer facet scene
     * 
     * @param theFacetFields
     *            - Needed for making the coordinates and the elements of the
     *            grammar spec.
     * @param anyNumericFacetFields
     *            - if true, the elements are given a fixed square size
     * @param numElements
     *            - number of elements, used for sizing the squares
     * @return a grammar spec object for the outer facet scene defined by the
     *         parameters.
     */
    protected static GrammarSpec makeFacetGrammarSpec(FacetField[] theFacetFields,
            boolean anyNumericFacetFields,
            int numElements) {
        int numDims = theFacetFields.length;
        GrammarSpec grammar = new GrammarSpec();
        CoordinatesSpec coordinates = makeFacetCoordinatesSpec(theFacetFields);
        grammar.coordinates = coordinates;

        ElementsSpec element = makeFacetElementSpec(numDims, anyNumericFacetFields, numElements);
        grammar.elements = new ElementsSpec[] { element };

        StyleSpec gsStyle = new StyleSpec();
        // Zero padding and a transparent fill leave only the cells and axes visible in the outer
        // scene.
        gsStyle.padding = 0;
        gsStyle.fill = FILL_STYLE_TRANSPARENT;

        grammar.style = gsStyle;
        return grammar;
    }

    /**
     * Creates the element spec for the outer scene
     * <p>
     * The elements spec specifies a single point element with a field value
     * reference to each field.
     * 
     * @param numDims
     *            - number of field references to add to the element
     * @param wantFixedSize
     *            - if true, then the element will be squares instead of
     *            rectangles (having differing widths/heights).
     * @param numElements
     *            - used for determining the size of the square.
     * @return an element spec for the outer scene with the specified
     *         dimensions for all rectangles and field references.
     */
    private static ElementsSpec makeFacetElementSpec(int numDims,
            boolean wantFixedSize,
            int numElements) {
        ElementsSpec element = new ElementsSpec();
        element.type = "point";
        element.position = makeFacetPositionSpec(numDims);
        StyleSpec eStyle = new StyleSpec();
        eStyle.fill = FILL_STYLE_TRANSPARENT;
        if (wantFixedSize) {
            /*
             * Square size on a 0-100 scale, computed such that:
             * size^2*NUM_ELEMENTS = -ln(0.5)
             */
            if (numElements < 1) numElements = 1;
            // For example, with 4 cells: sqrt(0.693 / 4) is about 0.416, giving 41.
            double halfSizeSizeIn100scale = Math.sqrt(-Math.log(0.5) / numElements);
            // The cast truncates rather than rounds, so 41.6 becomes 41.
            int sizeSizeIn100scale = (int) (halfSizeSizeIn100scale * 100);
            // The string holds a literal doubled percent sign, since plain concatenation does not
            // go through a formatter.
            String sizeSize = sizeSizeIn100scale + "%%";
            eStyle.width = sizeSize;
            eStyle.height = sizeSize;
        }
        eStyle.size = panelSize;
        eStyle.symbol = "rect";
        element.style = eStyle;
        return element;
    }

    /**
     * Creates an array of position specs that will create positions for
     * faceting fields with the same ids as the FieldSpecs created by
     * makeFacetFieldSpecs
     * 
     * @param numDims
     *            - the number of positions that this method should use.
     * @return an array of position specs, numbered 1 - numDims, named with the
     *         FIELD_ID_BASE
     */
    private static PositionSpec[] makeFacetPositionSpec(int numDims) {
        PositionSpec[] positions = new PositionSpec[numDims];
        for (int d = 0; d < numDims; d++) {
            PositionSpec positionSpec = new PositionSpec();
            positionSpec.field = new FieldValueRefSpec();
            // This reference must equal the id made in makeFacetFieldSpecs for the same index, or
            // the position will not resolve.
            positionSpec.field.$ref = FIELD_ID_BASE + (d + 1);
            positions[d] = positionSpec;
        }

        return positions;
    }

    /**
     * Creates coordinates spec for the axis of the provided facet fields.
     * 
     * @param theFacetFields
     *            - facet fields whose axes should be created.
     * @return a coordinates spec for the provided fields.
     */
    private static CoordinatesSpec makeFacetCoordinatesSpec(FacetField[] theFacetFields) {
        int numDims = theFacetFields.length;
        CoordinatesSpec coordinates = new CoordinatesSpec();
        DimensionSpec[] dimensions = new DimensionSpec[numDims];
        coordinates.dimensions = dimensions;
        for (int d = 0; d < numDims; d++) {
            DimensionSpec dimensionSpec = new DimensionSpec();
            dimensions[d] = dimensionSpec;
            AxisSpec axisSpec = makeAxisSpec(theFacetFields[d]);
            // A dimension whose field has no axis spec is left without an axis array.
            if (axisSpec != null) {
                dimensionSpec.axis = new AxisSpec[1];
                dimensionSpec.axis[0] = axisSpec;
            }
        }
        return coordinates;
    }

    /**
     * Fills in default styles on the facet field's axis spec, if it has one.
     */
    public static AxisSpec makeAxisSpec(FacetField facetField) {
        // The spec's own axis object is filled in place and not copied, so the defaults stay on
        // the FacetFieldSpec.
        AxisSpec axisSpec = facetField.getFacetFieldSpec().axis;
        if (axisSpec != null) {
            if (axisSpec.markStyle == null) {
                axisSpec.markStyle = new StyleSpec();
            }
            if (axisSpec.lineStyle == null) {
                axisSpec.lineStyle = new StyleSpec();
            }
            // The bold 14-point font applies only when no tick style is given; a supplied tick
            // style without a font gets no default.
            if (axisSpec.tickStyle == null) {
                axisSpec.tickStyle = new StyleSpec();
                FontSpec fontSpec = new FontSpec();
                fontSpec.weight = FONT_BOLD;
                fontSpec.size = 14;
                axisSpec.tickStyle.font = fontSpec;
            }
        }
        return axisSpec;
    }

    /**
     * Determines whether or not the provided facet fields contain any facet
     * fields that are not categorical.
     * 
     * @param theFacetFields
     *            - the facet fields to check for non-categorical fields
     * @return true if at least one of the facet fields are not categorical,
     *         false otherwise
     */
    private static boolean anyNumeric(FacetField[] theFacetFields) {
        for (FacetField theFacetField : theFacetFields) {
            if (!theFacetField.getField().isCategorical()) return true;
        }

        return false;
    }

    /**
     * Creates the values of the cells for the facet panels.
     * 
     * @param facetFields
     *            - used for cell creation.
     * @return values for faceting cells that are produced by the cross product
     *         of the categories of the provided fields.
     */
    private static double[][] makeFacetDataRows(FacetField[] facetFields) {
        int cat1Used[] = facetFields[0].getField().getUsedCategories();
        int numCells;
        // If the first field has no categories the result is empty even when a second field
        // exists.
        if (cat1Used == null) { // Regular field without categories
            return new double[][] {};
        } else if (facetFields.length == 1) {
            numCells = cat1Used.length;
            double[][] facetRows = new double[numCells][];
            for (int r = 0; r < cat1Used.length; r++) {
                // Category indexes are stored as doubles because data rows are numeric.
                facetRows[r] = new double[] { cat1Used[r] };
            }
            return facetRows;
        } else if (facetFields.length == 2) {
            int cat2Used[] = facetFields[1].getField().getUsedCategories();
            if (cat2Used == null) return new double[][] {}; // Regular field without categories
            // For example, 3 categories by 4 categories gives 12 cells, with the second field
            // varying fastest: (a,x), (a,y) and so on.
            numCells = cat1Used.length * cat2Used.length;
            double[][] facetRows = new double[numCells][];
            int cellNumber = 0;
            for (int ca1 = 0; ca1 < cat1Used.length; ca1++) {
                for (int ca2 = 0; ca2 < cat2Used.length; ca2++) {
                    facetRows[cellNumber] = new double[] { cat1Used[ca1], cat2Used[ca2] };
                    cellNumber++;
                }
            }
            return facetRows;
        } else {
            throw new EngineException("Faceting can only be performed using one or two fields",
                    ErrorCode.ENGINE_FACET_NO_FIELDS,
                    null);
        }
    }
}
