package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public abstract class AbstractFaceting implements Faceting {

    private static final String FACET_META = "facet"; // NON-NLS-1$
    private static final String KEY_SEPARATOR = "|"; //$NON-NLS-1$

    protected final FacetSpec facetSpec;
    protected FacetField[] facetFields;
    protected Set<Integer> facetElements;

    // the key is the facet key for facet[0] to facet[n] concatenated with "|"
    private Map<String, Rect> keyToBounds;
    // if set, this is the scene to add to any
    // scene created for the facet - for example a legend
    private List<SceneNode> generatedScene;

    public AbstractFaceting(FacetSpec aFacetSpec, FacetField[] aFacetFields) {
        facetSpec = aFacetSpec;
        facetFields = aFacetFields;
        keyToBounds = null;
        generatedScene = null;
    }

    @Override
    public final FacetSpec getFacetSpec() {
        return facetSpec;
    }

    public final FacetField[] getFacetFields() {
        return facetFields;
    }

    protected final void setFacetLayout(Map<String, Rect> aKeyToBounds) {
        keyToBounds = aKeyToBounds;
    }

    protected Map<String, Rect> getFacetLayout() {
        return keyToBounds;
    }

    protected final void setGeneratedScene(List<SceneNode> aGeneratedScene) {
        generatedScene = aGeneratedScene;
    }

    private void addGeneratedScene(List<SceneNode> scene) {
        int i, len;

        if (generatedScene != null) {
            // The generated scene is shared across cells, so its row references are cleared rather
            // than remapped to any single cell's rows.
            updateFacetRowNumbers(generatedScene, null);
            for (i = 0, len = generatedScene.size(); i < len; i++) {
                SceneNode node = generatedScene.get(i);
                scene.add(node);
            }
        }
    }

    private DataSpec getFacetData(DataSpec[] dataSource) {
        int j, jlen;
        // find the facet data
        if (dataSource.length == 1) {
            return dataSource[0];
        } else {
            String fid = facetFields[0].getField().data.id;
            for (j = 0, jlen = dataSource.length; j < jlen; j++) {
                DataSpec dField = dataSource[j];
                String lid = dField.id;
                if (fid != null && fid.equals(lid)) {
                    return dField;
                } else if (fid == null && lid == null) {
                    FieldSpec[] fields = dField.fields;
                    for (FieldSpec field : fields) {
                        if (field.id.equals(facetFields[0].getField().id)) {
                            return dField;
                        }
                    }
                }
            }
        }
        throw new EngineException("Facet data source is invalid.", ErrorCode.ENGINE_FACET_INVALID_DATA_SOURCE, null);
    }

    private static DataSpec getSourceData(DataSpec data, DataSpec[] dataSource) {
        int j, jlen;

        String did = data.source.$ref;
        for (j = 0, jlen = dataSource.length; j < jlen; j++) {
            DataSpec dField = dataSource[j];
            String lid = dField.id;
            if (did != null && did.equals(lid)) {
                return dField;
            }
        }
        return data;
    }

    private static double[][] subset(double[][] matrix, IntPrimitiveArrayList rows) {
        int i, len = rows.size();
        double[][] result = new double[len][];
        for (i = 0; i < len; i++) {
            result[i] = matrix[rows.get(i)];
        }

        return result;
    }

    /**
     * Rewrites row indices in the scene, recursing into children. With a row list, local indices
     * of faceted element shapes become indices into the full data, e.g. local row 2 with facetRows
     * [5, 9, 14] becomes 14. With null, every shape's rows are cleared instead.
     */
    private void updateFacetRowNumbers(List<SceneNode> scene, IntPrimitiveArrayList facetRows) {
        for (int i = 0; i < scene.size(); i++) {
            SceneNode node = scene.get(i);
            if (facetRows != null) {
                int facetRowsThreshold = facetRows.size();
                if (isFacetData(node)) {
                    Shape elementShape = (Shape) node.getShape();
                    int[] rows = elementShape.getRows();
                    if (rows != null) {
                        for (int j = 0, jlen = rows.length; j < jlen; j++) {
                            int val = rows[j];
                            // Only indices below the subset size are remapped to the full data
                            // row; larger indices are left as they are because they do not refer
                            // to rows of this cell's subset.
                            if (val < facetRowsThreshold) {
                                rows[j] = facetRows.get(val);
                            }
                        }
                    }
                }
            } else {
                Shape elementNode = (Shape) node.getShape();
                // reset the rows
                if (elementNode != null) {
                    elementNode.setRows(null);
                }
            }
            // check the children !!
            updateFacetRowNumbers(node.getChildren(), facetRows);
        }
    }

    /**
     * A list of element indices
     * 
     * @param grammar
     */
    private void findFacetElements(Grammar grammar) {
        facetElements = new HashSet<Integer>();

        // With a single element it is faceted without any data comparison.
        if (grammar.elements.length == 1) {
            facetElements.add(0);
        } else {
            // get the index to the element
            for (int i = 0; i < grammar.elements.length; i++) {
                for (int j = 0; j < facetFields.length; j++) {
                    String fid = facetFields[j].getField().data.id;
                    if (grammar.elements[i].data != null) {
                        if (fid != null) {
                            // compare ids
                            if (fid.equals(grammar.elements[i].data.id)) {
                                facetElements.add(i);
                            }
                        } else {
                            // Without a data id, data is matched by equal row count only.
                            if (facetFields[j].getField().data.rows.length == grammar.elements[i].data.rows.length) {
                                facetElements.add(i);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isFacetData(SceneNode node) {
        String id = node.getId();

        if (id != null) {
            // ignore variables
            if (id.indexOf("V") != -1)
                return false;
            // ignore frames
            if (id.indexOf("F") != -1)
                return false;
            // check if this is a faceted element
            int ipos = id.indexOf("E");
            if (ipos > -1) {
                // get the element
                int e = Integer.parseInt(id.substring(ipos + 1, ipos + 2));
                if (facetElements.contains(e)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<SceneNode> makeUnsharedCellsScene(Grammar grammar, Dim size, List<SceneNode> scene,
                                                  DataSpec[] dataSource, VisContext context) {

        if (generatedScene != null) {
            addGeneratedScene(scene);
        }

        // if we have any row index to apply (converted from indices to include
        // "virtual" rows added in aggregation), then this is the map to use
        LinkedHashMap<String, IntPrimitiveArrayList> rowMap = null;
        // For now, use the first element !
        Element[] elems = grammar.elements;
        for (int k = 0; rowMap == null && k < elems.length; k++) {
            // If any of the element has data, it should point to the same
            // element's data.
            if (elems[k].data != null) {
                rowMap = getFacetKeyRowMap(elems[k]);
            }
        }

        // get some information from the existing scene
        Compose compose = new Compose(scene, getFacetLayout());

        // create a json spec and initialize it
        VisJSONSpec visJSONSpec = new VisJSONSpec();

        // start with the first spec
        GrammarSpec gSpec0 = (GrammarSpec) grammar.gSpec.copy();

        // Without clearing facet the inner spec would be faceted again when it is laid out per
        // cell.
        gSpec0.facet = null; // ensure the new spec is not faceted

        if (isPanel()) {
            addEmptyStyle(gSpec0);
        }

        List<GrammarSpec> gspecList = new ArrayList<GrammarSpec>();
        gspecList.add(gSpec0);

        // get any remaining specs
        List<Grammar> faceted = grammar.getFacetedGrammars();
        for (Grammar g : faceted) {
            gspecList.add(g.gSpec);
        }

        visJSONSpec.grammar = gspecList.toArray(new GrammarSpec[gspecList.size()]);
        visJSONSpec.size = new SizeSpec();
        visJSONSpec.size.width = size.getWidth();
        visJSONSpec.size.height = size.getHeight();

        // get the data
        DataSpec data0 = getFacetData(dataSource);
        // get any sources
        if (data0.source != null) {
            data0 = getSourceData(data0, dataSource);
            // we need to update the row map
            rowMap = updateFacetRows(rowMap);
        }

        // The rows are detached before copying so the copy does not carry the full row matrix;
        // they are restored right after because data0 may be the caller's own spec from
        // dataSource.
        double[][] allRows = data0.rows;
        // get a copy and set the rows to empty
        data0.rows = null;
        DataSpec chartData = (DataSpec) data0.copy();
        chartData.provider = null;
        data0.rows = allRows;

        visJSONSpec.data = new DataSpec[dataSource.length];
        // Replace the facet data source with the row-less copy
        if (visJSONSpec.data.length == 1) {
            visJSONSpec.data[0] = chartData;
        } else {
            String fid = data0.id;
            for (int j = 0, jlen = dataSource.length; j < jlen; j++) {
                DataSpec data = dataSource[j];
                String lid = data.id;
                if (fid != null && fid.equals(lid)) {
                    visJSONSpec.data[j] = chartData;
                } else if (fid == null && lid == null) {
                    String fFieldId = data0.fields[0].id;
                    boolean sameFieldId = false;
                    FieldSpec[] fields = data.fields;
                    for (FieldSpec fieldSpec : fields) {
                        if (fieldSpec.id.equals(fFieldId)) {
                            sameFieldId = true;
                        }
                    }
                    if (sameFieldId) {
                        visJSONSpec.data[j] = chartData;
                    } else {
                        visJSONSpec.data[j] = data;
                    }
                } else {
                    visJSONSpec.data[j] = data;
                }
            }
        }

        List<CellElementContents> contents = createContents(grammar, size, rowMap, visJSONSpec, gSpec0, allRows,
                chartData, context, scene, compose);

        scene = compose.makeInnerScene(contents, grammar.getId());
        removeExtraFrames(scene);
        return scene;
    }

    private ArrayList<CellElementContents> createContents(Grammar grammar, Dim size,
                                                          LinkedHashMap<String, IntPrimitiveArrayList> rowMap,
                                                          VisJSONSpec visJSONSpec, GrammarSpec gSpec0,
                                                          double[][] allRows, DataSpec chartData,
                                                          VisContext context, List<SceneNode> scene, Compose compose) {
        ArrayList<CellElementContents> contents = new ArrayList<CellElementContents>();

        double[] sharedSizes = null;
        DimensionSpec[] coordsSpec = null;
        boolean[] sharedAxisArray = null;

        Dim sizeRef = null; // Shared axis size

        // Shared axes are only handled for non-polar facets that are not
        // chart-in-chart and that define sharedAxes. Unless the facet is
        // chart-in-chart, the layout runs two passes: the first one collects
        // the axis sizes, the second one does the real layout.
        if (!isChartInChart() && !grammar.coordinates.containsPolar() && facetSpec.sharedAxes != null
            && facetSpec.sharedAxes.length > 0 && gSpec0.coordinates != null) {
            coordsSpec = gSpec0.coordinates.dimensions;
            if (coordsSpec != null) {
                sharedAxisArray = getUpdateSharedAxisArray(coordsSpec);
            }
        }

        boolean needSecondPass = !isChartInChart();
        boolean hasTranspose = grammar.coordinates.containsTranspose();
        int numRun = needSecondPass ? 2 : 1;
        int cellIndex = context.getFacetIndex();
        // Find elements to be faceted
        findFacetElements(grammar);
        ArrayList<FacetAxisInfo> lFinalFacetAxisInfos = needSecondPass ? new ArrayList<FacetAxisInfo>() : null;

        // Keep the chosen size of each cell, passed to modifyPanelSize
        // when axes are shared.
        Map<String, Dim> updateSize = new HashMap<String, Dim>();
        // Pass 0 lays out every cell to measure axis tick heights; pass 1, if needed, lays out
        // again with shared axis sizes. The cell index is reset at the start of each pass so both
        // passes number cells identically.
        for (int n = 0; n < numRun; n++) {
            contents.clear();
            cellIndex = context.getFacetIndex();
            Set<String> keys = rowMap.keySet();
            for (String key : keys) {
                IntPrimitiveArrayList ranges = rowMap.get(key);
                // Chart-in-chart cells with no rows are skipped; other facet kinds still draw an
                // empty cell so the grid keeps its shape.
                if (compose.isScenePart(key) == true && (ranges.size() != 0 || !isChartInChart())) {

                    // chartData is shared by visJSONSpec, so assigning its rows here is what hands
                    // this cell's subset to the inner vis.
                    chartData.rows = subset(allRows, ranges);
                    // create a vis instance
                    Vis vis = com.ibm.vis.engine.internal.Vis.createVisWithContext(context);
                    vis.setSpecificationValidation(false);

                    // If pass axis sizes get passed in, then size used for this
                    // round
                    // of layout should not include the sharedAxis.
                    if (sharedAxisArray != null) {
                        handleSharedAxis(grammar, sharedAxisArray, coordsSpec, sharedSizes, cellIndex, size);
                    }

                    Dim genRangeSize = grammar.getExtent();
                    Dim genOverallSize = grammar.getOverallBounds();
                    Dim internalSize = grammar.getSizeInfo(null, null).getPreferred().toDim(genRangeSize,
                            genOverallSize);

                    // Compute chart's actual size
                    Dim currentSize = getSelectedPanelSize(sharedAxisArray, internalSize, key, size, sizeRef,
                            sharedSizes);
                    if (currentSize != null) {
                        visJSONSpec.size.width = currentSize.getWidth();
                        visJSONSpec.size.height = currentSize.getHeight();
                        updateSize.put(key, currentSize);
                    }
                    modifyFacetGrammar(visJSONSpec.grammar[0]);

                    // process the inner segment
                    VisState facetState = vis.setTypedSpecification(visJSONSpec);
                    // deserialize the spec or throw an exception
                    facetState.isSpecSet();
                    // Dynamic scale from inner chart should be replace back to outer chart
                    vis.replaceSharedScalesInGrammar(grammar, 0);

                    Grammar[] facetGrammars = vis.getGrammar();
                    if (facetGrammars.length > 0 && facetGrammars[0] != null) {
                        // set the outer id on the inside grammar
                        facetGrammars[0].setId(grammar.getId());

                        List<Grammar> faceted = grammar.getFacetedGrammars();
                        if (faceted != null && faceted.size() > 0) {
                            // Inner grammars after the first are matched by position to the outer
                            // faceted grammars, so ids are only copied while both lists have an
                            // entry.
                            for (int l = 1; l < facetGrammars.length; l++) {
                                if (l - 1 < faceted.size()) {
                                    facetGrammars[l].setId(faceted.get(l - 1).getId());
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // get the new scene tree
                    List<SceneNode> sceneNodes = vis.makeSceneTree(currentSize, facetState)
                            .getSceneTree().getRoot().getChildren();

                    if (needSecondPass == true && facetGrammars.length > 0 && facetGrammars[0] != null) {
                        Coordinates tempCoordinates = facetGrammars[0].coordinates;
                        if (tempCoordinates != null) {
                            Axis[] axes = tempCoordinates.axes;
                            // Axis info is only collected in the first pass; the second pass
                            // reuses the sizes derived from it.
                            if (axes.length != 0 && 0 == n) {
                                for (int i = 0, axisLength = axes.length; i < axisLength; i++) {
                                    Axis axis = axes[i];
                                    FacetAxisInfo facetAxisInfo = new FacetAxisInfo();
                                    facetAxisInfo.facetIndex = cellIndex;
                                    facetAxisInfo.axisDrawPosition = axis.getDrawPosition();
                                    facetAxisInfo.axisIndex = i;
                                    facetAxisInfo.axisTickHeight = axis.getTickHeight();
                                    if (axis.getScale().isCategorical()) {
                                        facetAxisInfo.axisMethod = axis.getMethod();
                                    }
                                    lFinalFacetAxisInfos.add(facetAxisInfo);
                                }
                            }
                        }
                    }
                    // fix up the row indices using the row subset
                    updateFacetRowNumbers(sceneNodes, ranges);
                    // update the contents
                    CellElementContents cellContents = CellElementContents.createContentsFromScene(key, cellIndex++,
                            sceneNodes);
                    contents.add(cellContents);
                    vis.dispose();
                }
            }

            // When no axis size needs adjusting the second pass is skipped and the first pass's
            // contents are kept.
            if (0 == n && needSecondPass == true) {
                ArrayList<FacetAxisInfo> facetAxisInfos = new ArrayList<FacetAxisInfo>();
                if (setFacetAxisInfo(sharedAxisArray, lFinalFacetAxisInfos, facetAxisInfos)) {
                    sharedSizes = new double[2];
                    sizeRef = new Dim(0d, 0d);
                    processAxisForSecondPass(size, visJSONSpec, sharedAxisArray, sizeRef, sharedSizes, facetAxisInfos,
                            hasTranspose);
                } else {
                    break;
                }
            }
        }

        // The next free cell index is stored back so later faceting continues numbering after
        // these cells.
        context.setFacetIndex(cellIndex);
        if (sharedAxisArray != null) {
            modifyPanelSize(updateSize, scene);
        }

        return contents;
    }

    /**
     * If overRide this method, we can modify the faceted grammar to change the size of each chart as needed. A common
     * example is when you are faceting a polar coorindate chart - you might wish to adjust the width of the padding to
     * make room for a legend.
     * 
     * @param gram0
     */
    public void modifyFacetGrammar(GrammarSpec gram0) {
        // Default do nothing. Can be overridden by the subclass.
    }
    
    /**
     * Fill the facet axis info array based on the input list. TransposeAxis will layout twice, so both sharedAxis and transposeAxis
     * will have two or more FacetAxisInfo items for each drawPosition. We should choose the largest axis height for each drawPosition.
     *
     * @param sharedAxisArray
     * @param finalFacetAxisInfos The facetAxisInfos from the first pass layout.
     * @param facetAxisInfos The facetAxisInfos used for next layouts
     */
    private static boolean setFacetAxisInfo(boolean[] sharedAxisArray, ArrayList<FacetAxisInfo> finalFacetAxisInfos, ArrayList<FacetAxisInfo> facetAxisInfos) {
        // Keeps one FacetAxisInfo per axis index, choosing the largest tick height. Returns true
        // when axes are shared or when heights differ by more than one unit between cells, e.g. 30
        // and 30.5 count as equal but 30 and 32 force another layout.
        boolean needAdjustAxisSize = sharedAxisArray != null;
        for(FacetAxisInfo fa:finalFacetAxisInfos) {
            int fAxisIndex = fa.axisIndex;
            // The facetAxisInfos array is used to store FacetAxisInfos based on the axisIndex order.
            while(facetAxisInfos.size() <= fAxisIndex) {
                facetAxisInfos.add(null);
            }
            FacetAxisInfo gInfo = facetAxisInfos.get(fAxisIndex);
            // Here we assume sharedAxis and transposeAxis have the same axisIndex. If they don't,
            // we will put the same axis into the array twice.
            if (gInfo == null) {
                facetAxisInfos.set(fAxisIndex, fa);
            } else {
                if (Math.abs(fa.axisTickHeight - gInfo.axisTickHeight) > 1) {
                    needAdjustAxisSize = true;
                    if(fa.axisTickHeight > gInfo.axisTickHeight) {
                        facetAxisInfos.set(fAxisIndex, fa);
                    }
                    
                }
            }
        }
        // return true to do another round layout for axis height computed.
        return needAdjustAxisSize;
    }

    private boolean isPanel() {
        return "panel".equals(facetSpec.method); //$NON-NLS-1$
    }

    private void addEmptyStyle(GrammarSpec gram0) {
        // clear the style
        gram0.style = new StyleSpec();
    }

    private void removeExtraFrames(List<SceneNode> scene) {
        // we only allow single cells to the removed if the facet is panel
        // otherwise pass the scene through
        if (!isPanel()) {
            return;
        }

        // at this point, we can remove the individual facet frame
        for (int i = 0; i < scene.size(); i++) {
            SceneNode node = scene.get(i);
            List<SceneNode> kids = node.getChildren();
            if (kids != null) {
                GenerateOuter.removeExtraFrames(kids);
            }
        }
    }
    
    private void processAxisForSecondPass(Dim size, VisJSONSpec visJSONSpec, boolean[] sharedAxisArray, Dim sizeRef, double[] sharedSizes, ArrayList<FacetAxisInfo> newFacetAxisInfos, boolean hasTranspose) {
        
        // Counts of categories in the first and second facet field give rows and columns; a single
        // facet field counts as one column.
        int f1Length = facetFields[0].getField().categories.length;
                            
        int f2Length = facetFields.length>1?facetFields[1].getField().categories.length:1;
        DimensionSpec[] coordinates = visJSONSpec.grammar[0].coordinates.dimensions;
        
        for(int i = 0, facetInfoLength = newFacetAxisInfos.size(); i < facetInfoLength; i++) {
            FacetAxisInfo faceAxisInfo = newFacetAxisInfos.get(i);
            if (faceAxisInfo != null) {
                int coordinateIndex = getDimensionIndex(coordinates, newFacetAxisInfos.size(), faceAxisInfo.axisDrawPosition);
                if (hasTranspose) {
                    // With transposed coordinates the axis at draw position 0 belongs to dimension
                    // 1 and vice versa.
                    coordinateIndex = Math.abs(coordinateIndex - 1);
                }
                DimensionSpec dimension = coordinates[coordinateIndex];
                // no axis association the dimension
                if(dimension.axis == null || dimension.axis.length == 0 || dimension.axis[0]==null) {
                    continue;
                }
                AxisSpec axis = dimension.axis[0];
                Object axisMax = null;
                // An existing max is kept unless it is zero, since zero is the value used to hide
                // an axis and must not leak into the next layout.
                if(axis.preferredSize != null && (axis.preferredSize.max == null || ((Number)axis.preferredSize.max).doubleValue() != 0)) {
                    axisMax = axis.preferredSize.max;
                }
                axis.preferredSize = new PreferredSizeSpec();
                axis.preferredSize.min = faceAxisInfo.axisTickHeight;
                axis.preferredSize.max = axisMax;
                if(faceAxisInfo.axisMethod != null) {
                    axis.method = faceAxisInfo.axisMethod;
                }
                if(sharedAxisArray != null && sharedAxisArray[coordinateIndex]) {
                    sharedSizes[faceAxisInfo.axisDrawPosition] = faceAxisInfo.axisTickHeight;
                    if (faceAxisInfo.axisDrawPosition == 0) {
                        // The shared axis is drawn once per row, so its size is spread over the
                        // columns, e.g. width 200 with 3 columns and axis size 30 gives (600 - 30)
                        // / 3 = 190 per cell.
                        sizeRef.setWidth((size.getWidth() * f2Length - sharedSizes[0]) / f2Length);
                    } else {
                        sizeRef.setHeight((size.getHeight() * f1Length - sharedSizes[1]) / f1Length);
                    }                                    
                }
            }
        }
    }
    
    /**
     * When there are more axes than dimensions, the draw position is mapped to the first dimension
     * whose running axis count reaches it; otherwise the draw position is used directly as the
     * dimension index.
     */
    private static int getDimensionIndex(DimensionSpec[] coordinates, int facetInfoLength, int axisDrawPosition) {
        int coodinateLength = coordinates.length;
        // more axes than dimensions - map the draw position to its dimension
        if(facetInfoLength > coodinateLength) {
            int coodinateAxisLength = 0;
            for (int coordinateIndex = 0; coordinateIndex < coodinateLength; coordinateIndex++) {
                DimensionSpec dimension = coordinates[coordinateIndex];
                if(dimension.axis != null) {
                    coodinateAxisLength += dimension.axis.length;
                }
                if(axisDrawPosition <= coodinateAxisLength) {
                    return coordinateIndex;
                }
            }
        }
        return axisDrawPosition;
    }
    
    /**
     * For every shared axis, hides it in all cells but the chosen edge cells and, once sizes are
     * known, fixes its size to the shared size measured in the first pass.
     */
    private void handleSharedAxis(Grammar grammar, boolean[] sharedAxisArray, DimensionSpec[] coordinates,
            double[] sharedSizes, int cellIndex, Dim size) {
        // loop through the array and set all the axes found
        // to be not visible if they are not 1st
        // and change the min sizes to be the incoming value
        for (int i = 0; i < sharedAxisArray.length; i++) {
            // Only handle shared axis
            if (sharedAxisArray[i]) {
                DimensionSpec dim = coordinates[i];
                // no axis association the dimension
                AxisSpec[] axes = dim.axis;
                if (axes == null || axes.length == 0 || axes[0] == null) {
                    continue;
                }
                // we currently only support one axis
                AxisSpec axis = axes[0];
                int axisIndex = i;
                int f1Length = facetFields[0].getField().categories.length;
                int f2Length = facetFields.length > 1 ? facetFields[1].getField().categories.length : 1;
                boolean transpose = grammar.coordinates.containsTranspose();
                // Compute which cell should be visible
                boolean isVisible = isAxisVisible(axisIndex, f1Length, f2Length, cellIndex, transpose, size);
                axis.visible = isVisible;
                Object axisMax = null;
                if (axis.preferredSize != null
                    && (axis.preferredSize.max == null || ((Number) axis.preferredSize.max).doubleValue() != 0)) {
                    axisMax = axis.preferredSize.max;
                }
                axis.preferredSize = new PreferredSizeSpec();
                axis.preferredSize.max = axisMax;
                if (!isVisible) {
                    // A zero max size hides the axis while keeping it in the spec.
                    axis.preferredSize.max = 0; // Use prefSize to make a visible
                                                // axis invisible
                } else {
                    double yVal = 0.0;
                    // Shared size of chart is already decided after 1st round
                    // layout
                    // Based on axis drawPosition to get correct yVal
                    if (sharedSizes != null) {
                        yVal = transpose ? sharedSizes[Math.abs(1 - i)] : sharedSizes[i];
                        // A measured size of zero caps the axis at zero; otherwise the size
                        // becomes the preferred size, and in both cases also the minimum.
                        if (yVal == 0.0) {
                        	axis.preferredSize.max = yVal;
                        } else {
                        	axis.preferredSize.preferred = yVal;
                        }  
                    }
                    axis.preferredSize.min = yVal;
                }
            }
        }
    }
    
    /**
     * Returns per-dimension flags for axes that are listed as shared, have an axis, are not set
     * invisible and whose scale is not local; returns null when none qualifies.
     */
    private boolean[] getUpdateSharedAxisArray(DimensionSpec[] coordinates) {
        boolean[] sharedAxisArray;
        boolean nonVisibleOrLocalAxis = true;
        int numAxes = coordinates.length;
        sharedAxisArray = new boolean[coordinates.length];
        for (int i = 0; i < numAxes; i++) {
            if (isSharedAxis(i)) {
                DimensionSpec dim = coordinates[i];
                AxisSpec[] axes = dim.axis;
                if (axes == null || axes.length == 0) {
                    // There is no axis to share.
                    sharedAxisArray[i] = false;
                } else {
                    // If visible is false, it is not a shared axis.
                    sharedAxisArray[i] = axes[0].visible == null || axes[0].visible.booleanValue();
                    if (sharedAxisArray[i]) {
                        ScaleSpec dimensionScale = dim.scale;
                        if (dimensionScale != null) {
                            if (dimensionScale.local != null && dimensionScale.local.booleanValue()) {
                                sharedAxisArray[i] = false;
                            }
                        }
                    }
                }
                if (nonVisibleOrLocalAxis && sharedAxisArray[i]) {
                    nonVisibleOrLocalAxis = false;
                }
            }
        }
        return nonVisibleOrLocalAxis ? null : sharedAxisArray;
    }
    
    @Override
    public boolean isSharedAxis(final int axisDrawPosition) {

        if (facetSpec.sharedAxes != null) {
            for (int j = 0; j < facetSpec.sharedAxes.length; j++) {
                int sharedAxisInt = facetSpec.sharedAxes[j].intValue();
                if (sharedAxisInt == axisDrawPosition) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Cells are numbered row by row with f2Length cells per row. The x axis shows in the first
     * cell of each row, the y axis in cells of the last row, and either only when the cell is more
     * than 40 units in that direction.
     */
    private static boolean isAxisVisible(int axisIndex, int f1Length, int f2Length, int cellIndex, boolean transpose, Dim size) {
        // For transpose, swap xIndex and yIndex
        if (transpose) {
            return isAxisVisible(Math.abs(axisIndex - 1), f1Length, f2Length, cellIndex, false, size);
        }
        switch (axisIndex) {
        case 0:
            // the x axis is only shown in the first cell of each row
            // when the size is big enough
            return size.getHeight() > 40. && cellIndex % f2Length == 0;
        case 1:
            // Row of the cell, e.g. cell 7 with 3 columns is in row 2.
            int yIndex = (cellIndex - (cellIndex % f2Length)) / f2Length;
            return size.getWidth() > 40. && yIndex == f1Length - 1;
        default:
            return false;
        }
    }
    
    /**
     * Maps every facet key to the element's row indices that fall in that cell. All keys are
     * inserted first, in category order, so empty cells still get an entry; rows whose key is not
     * among them are dropped.
     */
    private LinkedHashMap<String, IntPrimitiveArrayList> getFacetKeyRowMap(Element element) {
        LinkedHashMap<String, IntPrimitiveArrayList> map = new LinkedHashMap<String, IntPrimitiveArrayList>();
        List<String> keys = makeKeys(facetFields);
        for (String key : keys) {
            map.put(key, new IntPrimitiveArrayList());
        }
        Row[] rows = element.data.rows;
        for (int i = 0; i < rows.length; i++) {
            IntPrimitiveArrayList ranges = map.get(makeKey(rows[i]));
            if (ranges != null) {
                ranges.add(i);
            }
        }
        return map;
    }
    
    protected void modifyPanelSize(Map<String, Dim> updateSize, List<SceneNode> scene) {
        // Default do nothing. Can be overridden by subclass
    }
    
    protected LinkedHashMap<String, IntPrimitiveArrayList> updateFacetRows(LinkedHashMap<String, IntPrimitiveArrayList> rowMap) {
        LinkedHashMap<String, IntPrimitiveArrayList> updatedMap = new LinkedHashMap<String, IntPrimitiveArrayList>();
        Set<String> keys = rowMap.keySet();
        for (String key : keys) {
            IntPrimitiveArrayList rowList = rowMap.get(key);
            IntPrimitiveArrayList updatedRowList = new IntPrimitiveArrayList();
            for (int i = 0; i < rowList.size(); i++) {
                // Expands each row to the original source rows it was built from, so the map
                // indexes the source data rather than the aggregated rows.
                facetFields[0].getField().data.rows[rowList.get(i)].addOriginalRows(updatedRowList, true);
            }
            updatedMap.put(key, updatedRowList);
        }
        return updatedMap;
    }

    @Override
    public String updateKey(String key, Row row) {
        String oldKey = key;
        for (FacetField facet : facetFields) {
            // Unlike makeKey, every facet value is prefixed with the separator, so the result
            // starts with the incoming key followed by "|".
            oldKey += "|" + facet.getField().getUnformattedStringValue(row, false);
        }
        return oldKey;
    }

    @Override
    public void applyFacetingToShape(Shape s, Row row, Element element) {
        if (isFacetedElement(element)) {
            s.setMeta(FACET_META, makeKey(row));
        }
    }

    private String makeKey(Row row) {
        String key = facetFields[0].getField().getUnformattedStringValue(row, false);
        for (int i = 1; i < facetFields.length; i++) {
            key += "|" + facetFields[i].getField().getUnformattedStringValue(row, false);
        }
        return key;
    }

    @Override
    public boolean isFacetedElement(Element element) {
        boolean result = false;
        if (element.hasVariableRef()) {
            for (FacetField field : facetFields) {
                // Compared by identity, so the element must use the very same data object as the
                // facet field.
                if (field.getField().data == element.data) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<IntPrimitiveArrayList> makeDataGroups(Element element) {
        List<IntPrimitiveArrayList> result = new ArrayList<IntPrimitiveArrayList>();
        HashMap<String, IntPrimitiveArrayList> map = getFacetKeyRowMap(element);
        for (String key : map.keySet()) {
            result.add(map.get(key));
        }
        return result;
    }

    @Override
    public void addFacetInfoToShapes(ShapeList shapes, Element element) {
        for (Shape shape : shapes.getAllShapes()) {
            if (shape.getRows() != null) {
                // take the first row to get the facet offsets
                int row = shape.getRows()[0];
                Row rowObj = element.data.rows[row];
                // calculate the offsets for this set of data points
                Field[] fields = new Field[facetFields.length];
                for (int i = 0; i < facetFields.length; i++) {
                    fields[i] = facetFields[i].getField();
                }
                // Offsets are the facet values scaled to the range zero to one and are stored in
                // the shape's position.
                double[] offsets = Field.getValuesAsZeroOne(rowObj, fields);
                // apply the offset to the position object in the shape
                if (shape.getPosition() == null) {
                    shape.setPosition(new Position(0, 0, 0));
                }
                shape.setPosition(shape.getPosition().setFacet(offsets));
            }
        }
    }

    /**
     * Keys are category indices, e.g. "2" for one field or "2|0" for two fields; more than two
     * fields throws.
     */
    public static List<String> makeKeys(FacetField[] facetFields) {
        if (facetFields.length > 2) {
            throw new EngineException("Cannot have more than 2 facet fields.", ErrorCode.ENGINE_FACET_TOO_MANY_FIELDS,
                                      null);
        }
        List<String> keys = new ArrayList<String>();
        String[] cats = facetFields[0].getField().categories;
        for (int i = 0; i < cats.length; i++) {
            if (facetFields.length == 2) {
                String[] cats2 = facetFields[1].getField().categories;
                for (int j = 0; j < cats2.length; j++) {
                    keys.add(i + KEY_SEPARATOR + j);
                }
            } else {
                keys.add(i + "");
            }
        }
        return keys;
    }

    @Override
    public void specificationDataUpdated() {
        // default do nothing
    }

}
