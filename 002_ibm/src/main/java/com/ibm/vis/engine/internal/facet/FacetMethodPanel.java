/*
 * Lays out faceted charts as a grid of panels, one per combination of row and column category. The
 * constructor takes the row categories from the first facet field and the column categories from
 * the second, or a single column {0} when there is only one field. initializeFaceting builds the
 * outer table scene and records one cell's size, which getPanelSize returns. getSelectedPanelSize
 * sizes each panel, adding axis space to panels outside the first column and to the last row, and
 * stores those axis sizes. modifyPanelSize then sorts the panel keys and places the panel
 * rectangles row by row. It finally rebuilds the facet axis labels so they line up with the
 * resized panels, using the stored axis sizes.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.engine.internal.util.SceneTreeUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.ElementInfo;
import com.ibm.vis.scenetree.provisional.FieldInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Superclass for faceting methods that result in a panel-of-panels structure.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class FacetMethodPanel extends AbstractFaceting
{
    /**
     * Compared with the outer grammar ID in initializeFaceting; only a different ID causes the
     * generated node IDs to be rewritten.
     */
    private static final String FIRST_GRAMMAR_ID_PREFIX = "G0";

    private static final String TRANSPARENT = "transparent";

    private static final String EMPTY = "";

    /**
     * Panel keys are "row|column" built from category indices, or just "row" with one facet field;
     * for example "2|0" is row category 2, column category 0.
     */
    private static final String FACET_KEY_SEPARATOR = "|";

    /**
     * Field ID carried by the column facet's axis labels, matched in getFacetAxisLabels; YFACET is
     * the row facet's counterpart.
     */
    private static final String XFACET = "facet2";

    private static final String YFACET = "facet1";

    private static final int DEFAULT_PADDING = 5;

    /**
     * Set by initializeFaceting; getPanelSize asserts it is non-null, so initializeFaceting has to
     * run first.
     */
    protected Dim panelSize;

    private final Vis vis;

    /**
     * Axis thicknesses: [0] is added to the width of panels outside the first column, [1] to the
     * height of the last row. It stays null until getSelectedPanelSize receives a non-null
     * facetSize, and the label builders skip their axis offsets while it is null.
     */
    private double[] axisSize;

    /**
     * Falls back to DEFAULT_PADDING when null; modifyFacetGrammar copies it into each facet
     * grammar's style padding.
     */
    private final Object facetPadding;

    /**
     * Used category indices of the first facet field, which form the rows; the last entry is
     * treated as the bottom row.
     */
    int rowIndex[]; // facetfields[0]

    /**
     * Used category indices of the second facet field, or {0} when there is only one field, which
     * makes single-field faceting a single column.
     */
    int columnIndex[]; // facetfields[1]

    public FacetMethodPanel(FacetSpec facetSpec, FacetField[] facetFields, Vis vis,
            Object facetPadding)
    {
        super(facetSpec, facetFields);
        this.vis = vis;

        this.facetPadding = (facetPadding == null) ? DEFAULT_PADDING : facetPadding;

        // Both arrays stay null when facetFields is null, and later methods index them without a
        // check.
        rowIndex = (facetFields == null) ? null : this.facetFields[0].getField().getUsedCategories();
        columnIndex = (facetFields == null) ? null
                : (this.facetFields.length > 1) ? this.facetFields[1].getField()
                        .getUsedCategories() : new int[] { 0 };

        // Make sure the assumption about no element-level target holds.
        if ((facetSpec.targetElement != null) || (facetSpec.targetPart != null))
        {
            throw new SpecException("Panel faceting may not have a targetElement or targetPart",
                    ErrorCode.SPEC_INVALID_VALUE, null);
        }
    }

    /**
     * Builds the generated outer scene, replacing its grammar ID when the given ID differs from
     * the first grammar's ID.
     * 
     * @param outerGrammarId
     *            the ID of the outer grammar
     */
    @Override
    public void initializeFaceting(String outerGrammarId, List<SceneNode> sceneNodes, Dim panelSize)
    {

        // The outer scene is the table of panels generated from the facet fields for the incoming
        // panel size.
        List<SceneNode> outerScene = GenerateOuter.makeTableOuterScene(getFacetFields(), panelSize);

        if (outerGrammarId != null && !outerGrammarId.equals(FIRST_GRAMMAR_ID_PREFIX))
        {
            // Rewrites the grammar index inside every node ID, children included, so the generated
            // nodes carry the outer grammar's ID.
            replaceGrammarId(outerScene, outerGrammarId);
        }
        setGeneratedScene(outerScene);

        SceneTreeUtil stu = new SceneTreeUtil(outerScene);
        List<List<SceneNode>> elements = stu.getElementGroups();
        // With no element nodes in the generated scene, the given size is kept; otherwise the
        // bounds extent of the first node of the first element group becomes the panel size.
        if (elements.size() == 0 || elements.get(0).size() == 0)
        {
            this.panelSize = panelSize;
        }
        else
        {
            this.panelSize = SceneTreeUtil.getBounds(elements.get(0).get(0)).getExtent();
        }
    }

    /**
     * Depth-first walk; a node without an ID is left alone, but its children are still visited.
     * The cast requires each node to be a SceneNodeImpl.
     */
    private void replaceGrammarId(List<SceneNode> nodes, String outerGrammarId)
    {
        for (SceneNode node : nodes)
        {
            String currentId = node.getId();
            if (currentId != null)
            {
                String newId = SceneIdUtil.replaceGrammarIndex(currentId, outerGrammarId);
                ((SceneNodeImpl) node).setId(newId);
            }
            replaceGrammarId(node.getChildren(), outerGrammarId);
        }

    }

    @Override
    public Dim getPanelSize(List<SceneNode> unsharedSceneNodes, Dim canvasSize)
    {
        assert panelSize != null;
        return panelSize;
    }

    @Override
    public Dim getSelectedPanelSize(boolean[] shareXAxis, Dim oldPanelSize, String key,
            Dim panelSize, Dim facetSize, double[] axisSizes)
    {
        // Without a selection array, no size is chosen for this key.
        if (shareXAxis == null)
            return null;
        // With no facet size, only the first panel (first row and first column, or first row alone
        // for one field) gets a size: the old width with the new height. Every other key then
        // falls through to null.
        if (facetSize == null
                && (key.equals(rowIndex[0] + "|" + columnIndex[0]) || key.equals(rowIndex[0] + "")))
            return new Dim(oldPanelSize.getWidth(), panelSize.getHeight());

        if (facetSize != null)
        {
            // Saved for the label rebuild in modifyPanelSize, which shortens the first-column and
            // last-row labels by these sizes.
            this.axisSize = axisSizes;
            double width = panelSize.getWidth();
            double height = panelSize.getHeight();
            if (facetSize.getWidth() > 0)
            {
                // For example, with columnIndex[0] = 0 and axisSizes[0] = 40, key "0|2" gives
                // facet width + 40, while "0|0" or a key without a separator gives the facet width
                // alone. Only the one character after the separator is compared.
                int index = key.indexOf(FACET_KEY_SEPARATOR);
                // panels outside the first column get the axis width added

                boolean rightShifted = index > -1
                        && !key.substring(index + 1, index + 2).equals(columnIndex[0] + EMPTY) ? true
                        : false;
                width = rightShifted ? facetSize.getWidth() + axisSizes[0] : facetSize.getWidth();
            }
            if (facetSize.getHeight() > 0)
            {
                int separatorIndex = key.indexOf(FACET_KEY_SEPARATOR);
                String id = (separatorIndex > -1) ? key.substring(0,
                        separatorIndex) : key;
                // For example, with rowIndex = {0, 1, 2}, key "2|1" is the last row and its height
                // grows by axisSizes[1]; key "1|1" keeps the facet height.
                boolean isLastRow = id.equals(rowIndex[rowIndex.length - 1] + EMPTY);
                height = isLastRow ? facetSize.getHeight() + axisSizes[1] : facetSize
                        .getHeight();
            }
            return new Dim(width, height);
        }
        return null;
    }

    @Override
    public boolean isChartInChart()
    {
        return false;
    }

    @Override
    public void modifyFacetGrammar(GrammarSpec scene)
    {

        // Shared axes turn off per-panel axis padding; bounds are cleared in every case.
        if (facetSpec.sharedAxes != null)
            scene.axisPadding = false;
        scene.bounds = null;

        // A transparent fill is set only when the grammar had no style; an existing style keeps
        // its fill but still gets the facet padding.
        if (scene.style == null)
        {
            scene.style = new StyleSpec();
            scene.style.fill = TRANSPARENT;
        }

        scene.style.padding = facetPadding;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Facet method "selection" callback that makes it possible to reconstitute appropriate facet row
     * axes.
     */
    @Override
    protected void modifyPanelSize(Map<String, Dim> panelSizes, List<SceneNode> sceneNodes)
    {
        Set<String> collPanelKeys = panelSizes.keySet();
        String[] panelKeys = sort(collPanelKeys.toArray(new String[collPanelKeys.size()]));

        // The first key's row part seeds current, so the first panel never counts as a row change
        // and panelKeys[i - 1] is never read at i = 0.
        int adjustedFacetIndex = panelKeys[0].indexOf(FACET_KEY_SEPARATOR); // facet1

        // get adjusted key
        String current = (adjustedFacetIndex > -1) ? panelKeys[0].substring(0, adjustedFacetIndex)
                : panelKeys[0];

        // Running origin: x moves right across a row, y moves down by one panel height each time
        // the row part of the key changes.
        double segmentStartX = 0.0f, segmentStartY = 0.0f;

        // adjust panel location / size
        for (int i = 0; i < panelKeys.length; i++)
        {
            String panelKey = panelKeys[i];
            // The array from sort can hold null entries, which are skipped.
            if (panelKey != null)
            {
                Shape panelRect = findShapeRectFromKey(sceneNodes, panelKey);
                // A key with no matching rectangle in the scene is skipped entirely, so it neither
                // moves nor advances x.
                if (panelRect != null)
                {
                    Dim panelDims = panelSizes.get(panelKey);

                    panelRect.setWidth(panelDims.getWidth());
                    panelRect.setHeight(panelDims.getHeight());

                    // get the current adjusted key
                    adjustedFacetIndex = panelKey.indexOf(FACET_KEY_SEPARATOR); // facet1
                    String adjusted = adjustedFacetIndex > -1 ? panelKey.substring(0,
                            adjustedFacetIndex) : panelKey;

                    // For example, keys "0|0", "0|1", "1|0" sized 100x80, 120x80 and 100x90 are
                    // placed at (0,0), (100,0) and (0,80): the third key's row change resets x and
                    // adds the height of "0|1".
                    if (!adjusted.equals(current)) // note, equals not ==
                    {
                        segmentStartX = 0f;
                        segmentStartY += panelSizes.get(panelKeys[i - 1]).getHeight(); // get the
                                                                                       // previous
                                                                                       // key of a
                                                                                       // different
                                                                                       // row
                    }
                    panelRect.setX(segmentStartX);
                    panelRect.setY(segmentStartY);

                    segmentStartX += panelDims.getWidth();
                    current = adjusted;
                }
            }
        }

        // Runs after every rectangle is placed, because the label builders read the new panel
        // geometry.
        rebuildFacetXAxisLabels(sceneNodes);
        rebuildFacetYAxisLabels(sceneNodes);
    }

    /**
     * Returns the keys in row-major order, which is the order modifyPanelSize's layout walk needs.
     */
    private String[] sort(String[] collPanelKeys)
    {
        // When every row and column index is a single digit, the keys themselves are sorted with
        // BasicFactory.sortArray.
        if (rowIndex[rowIndex.length - 1] < 10 && columnIndex[columnIndex.length - 1] < 10)
        {
            BasicFactory.sortArray(collPanelKeys);
            return collPanelKeys;
        }
        // Otherwise the order is rebuilt from rowIndex and columnIndex rather than from the keys,
        // with the result array sized to the number of keys.
        int rx = rowIndex.length;
        int cx = columnIndex.length;
        String[] result = new String[collPanelKeys.length];
        // check for single facetted data
        if (facetFields.length == 1)
        {
            // One facet field: keys are the bare row indices.
            for (int i = 0; i < rx; i++)
            {
                result[i] = rowIndex[i] + "";
            }
        }

        else
        {
            // Two fields: for example rowIndex {0, 10} and columnIndex {0, 1} give "0|0", "0|1",
            // "10|0", "10|1".
            for (int i = 0, j = 0; j < rx; j++)
            {
                for (int k = 0; k < cx; k++)
                {
                    result[i] = rowIndex[j] + FACET_KEY_SEPARATOR + columnIndex[k];
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * For multi-col case, adjust the X axes labels to re-locate any of the vertical X axes as to be
     * aligned with the resized panels.
     * 
     * @param sceneNodes
     */
    private void rebuildFacetXAxisLabels(List<SceneNode> sceneNodes)
    {
        List<SceneNode> xFacetAxisLabels = getFacetAxisLabels(sceneNodes, XFACET);
        if (xFacetAxisLabels == null)
            return;
        // With a single column there is nothing to realign.
        int columns = columnIndex.length;
        if (columns == 1)
            return;
        int idx = 0;
        for (int c = 0; c < columns; c++)
        {
            // Column labels follow the panels of the first row; a column without such a panel
            // keeps its old label.
            Shape panelRect = findShapeRectFromKey(sceneNodes, rowIndex[0] + "|" + columnIndex[c]);
            if (panelRect == null)
                continue;
            SceneNode axis = null;
            // With one label per column, labels are taken by position; otherwise the label whose
            // field value equals the column position is used.
            if (columns == xFacetAxisLabels.size())
                axis = xFacetAxisLabels.get(c);
            else
                axis = findLabelObj(xFacetAxisLabels, c);

            if (axis != null)
            {
                // Rebuilt labels overwrite the list from the front, and idx counts only the labels
                // that were actually rebuilt.
                xFacetAxisLabels.set(idx, makeLabelsForXAxis(axis, panelRect, c));
                idx++;
            }

        }
    }

    private SceneNode findLabelObj(List<SceneNode> labels, int c)
    {
        Iterator<SceneNode> iter = labels.iterator();
        while (iter.hasNext())
        {
            SceneNode next = iter.next();
            ShapeInfo shapeInfo = next.getShape();

            // The field value is unboxed as an Integer and compared with the column position; the
            // first match wins.
            if (c == (Integer) shapeInfo.getFieldInfo().getValue())
                return next;
        }
        return null;
    }

    /**
     * Builds a replacement column label centred over the given panel's width, keeping the original
     * label's vertical position.
     */
    private SceneNode makeLabelsForXAxis(SceneNode node, Shape rect, int idx)
    {
        assert rect != null;
        // access the existing label and its string text
        double width = rect.getWidth();
        double rectX = rect.getX();
        Text label = (Text) node.getShape();
        String text = label.getTextInfo().getText();

        double nodeY = label.getNodeBounds().getY();
        double nodeHeight = label.getHeight();

        // create a new Text
        com.ibm.vis.spec.internal.AxisSpec vSpec = GenerateOuter.makeAxisSpec(facetFields[1]); // creates
                                                                                               // a
                                                                                               // standard
        // axis that is going to
        // be matched
        LabelProducer labelProducer = LabelProducer.makeSimpleInside(vis,
                vSpec.tickStyle, "middle", "start", null);
        double minX = rectX;
        double maxX = width;
        // In the first column the label box starts after the y axis; for example, a 300-wide panel
        // with axisSize[0] = 40 gets a box starting at 40 and 260 wide.
        if (idx == 0 && axisSize != null)
        {
            minX = axisSize[0];
            maxX = width - axisSize[0];
        }
        Text newlabel = labelProducer
                .makeLabel(new String[] { text }, ShapeFactory2.CreateRect(minX, 0, maxX ,
                        nodeHeight + 1));

        // When the producer yields no label, the original node is kept.
        if (newlabel != null)
        {
            //Transfer shape info and children information from previous text.
            newlabel.setID(label.getID());
            newlabel.copyInfoFrom(label);
            newlabel.setField(label.getField());
            newlabel.setValue(label.getValue());
            
            // Shifts the new label vertically so its top matches the old label's y.
            newlabel.affine(1.0, 0.0, 1.0, nodeY - newlabel.getNodeBounds().getY(), true);
            return newlabel.createSceneNode();
        }
        else
        {
            return node;
        }
    }

    /**
     * For multi-row case, adjust the Y axes labels to re-locate any of the vertical Y axes as to be
     * aligned with the resized panels.
     * 
     * @param sceneNodes
     */
    private void rebuildFacetYAxisLabels(List<SceneNode> sceneNodes)
    {
        List<SceneNode> yFacetAxisLabels = getFacetAxisLabels(sceneNodes, YFACET);
        if (yFacetAxisLabels == null)
            return;
        int rows = rowIndex.length;
        // With a single row there is nothing to realign.
        if (rows == 1)
            return;
        int idx = 0;
        for (int c = 0; c < rows; c++)
        {
            // The row's panel is looked up in the first column; a row without that panel is
            // skipped.
            Shape panelRect = findShapeRectFromKey(sceneNodes, (this.facetFields.length == 1) ? rowIndex[c]
                    + ""
                    : rowIndex[c] + "|" + columnIndex[0]);
            if (panelRect == null)
                continue;
            SceneNode axis = null;
            // Labels are stored in reverse row order: with 3 rows, row 0 uses label 2 and row 2
            // uses label 0.
            if (rows == yFacetAxisLabels.size())
                axis = yFacetAxisLabels.get(rows - 1 - c);
            else
                axis = findLabelObj(yFacetAxisLabels, rows - 1 - c);
            if (axis != null)
            {
                // Writes from the end of the list backwards to match that reversed order.
                yFacetAxisLabels.set(yFacetAxisLabels.size() - 1 - idx, makeLabelsForYAxis(axis,
                        (Rect) panelRect.getGeom(), c, rows));
                idx++;
            }
        }
    }

    /**
     * Builds a replacement row label centred over the panel's height, keeping the original label's
     * horizontal position.
     */
    private SceneNode makeLabelsForYAxis(SceneNode node, Rect bounds, int c, int rows)
    {
        double axisHeight = bounds.getHeight();
        double y = bounds.getY();
        // access the existing label and its string text
        Text label = (Text) node.getShape();
        
        double width = label.getNodeBounds().getWidth();
        
        String text = label.getTextInfo().getText();
        double nodeX = label.getNodeBounds().getX();
        // create a new Text
        com.ibm.vis.spec.internal.AxisSpec vSpec = GenerateOuter.makeAxisSpec(facetFields[0]); // creates
                                                                                               // a
                                                                                               // standard
        // vertical axis that is going to
        // be matched
        LabelProducer labelProducer = LabelProducer.makeSimpleInside(vis,
                vSpec.tickStyle, "end", "middle", null);
        double minY = y;
        double maxY = axisHeight;

        //Shorten the last row label by the axis height.
        if (c == rows - 1 && axisSize != null)
        {
            // For example, a 200-high last-row panel with axisSize[1] = 30 gets a label box 170
            // high starting at the panel's y.
            maxY = axisHeight - axisSize[1];

        }

        Text newlabel = labelProducer.makeLabel(new String[] { text }, ShapeFactory2
                .CreateRect(0, minY, width + 1, maxY));

        if (newlabel != null)
        {
            //Transfer shape info and children information from previous text.
            newlabel.setID(label.getID());
            newlabel.copyInfoFrom(label);
            newlabel.setField(label.getField());
            newlabel.setValue(label.getValue());
            
            
            // Shifts the new label horizontally so its left edge matches the old label's x.
            newlabel.affine(1.0, nodeX - newlabel.getNodeBounds().getX(), 1.0, 0.0, true);
            node = newlabel.createSceneNode();
        }
        return node;
    }

    /////////////////////////////////////////////////////////////////////
    /**
     * Return the last set of axis labels whose field ID matches the given facet ID
     */
    private static List<SceneNode> getFacetAxisLabels(List<SceneNode> sceneNodes, String xFacet)
    {
        // locate the last axis whose label children use the given field ID
        for (int i = sceneNodes.size() - 1; i >= 0; i--)
        {
            SceneNode node = sceneNodes.get(i);
            if (node.getType() == SceneNodeType.AXIS)
            {
                // Only the first AXIS_LABEL child of each axis is examined.
                SceneNode labels = findNodeOfType(node.getChildren(), SceneNodeType.AXIS_LABEL);
                // Look to see if the children of this axis
                // use the given field ID
                if (labels != null)
                {
                    List<SceneNode> labelNodes = labels.getChildren();
                    // Only the first label's field ID decides whether the whole set belongs to the
                    // requested facet.
                    SceneNode firstLabel = labelNodes.get(0);
                    ShapeInfo shapeInfo = firstLabel.getShape();
                    if (shapeInfo != null)
                    {
                        FieldInfo fieldInfo = shapeInfo.getFieldInfo();
                        if (fieldInfo != null)
                        {
                            if (xFacet.equals(fieldInfo.getId()))
                            {
                                return labelNodes;
                            }
                        }
                    }
                }
            }
        }
        // not found
        return null;
    }

    /**
     * Searches the first element node's children for a rectangle shape matching the specified key
     */
    private static Shape findShapeRectFromKey(List<SceneNode> sceneNodes, String key)
    {
        // Only the first top-level ELEMENT node is searched, and only its direct children.
        SceneNode element = findNodeOfType(sceneNodes, SceneNodeType.ELEMENT);
        if (element != null)
        {
            SceneNode found = findNodeMatchingKey(element.getChildren(), key);
            if (found != null)
            {
                ShapeInfo shapeInfo = found.getShape();
                // A node whose key matches but whose geometry is not a Rect yields null.
                if (shapeInfo.getGeom() instanceof Rect)
                {
                    return (Shape) shapeInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first direct match; children are not searched.
     */
    private static SceneNode findNodeOfType(List<SceneNode> sceneNodes, SceneNodeType nodeType)
    {
        Iterator<SceneNode> iter = sceneNodes.iterator();
        while (iter.hasNext())
        {
            SceneNode node = iter.next();
            if (nodeType == node.getType())
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the first node whose element info key equals the key; nodes without shape or element
     * info are skipped.
     */
    private static SceneNode findNodeMatchingKey(List<SceneNode> sceneNodes, String key)
    {
        Iterator<SceneNode> iter = sceneNodes.iterator();
        while (iter.hasNext())
        {
            SceneNode node = iter.next();
            ShapeInfo shapeinfo = node.getShape();
            if (shapeinfo != null)
            {
                ElementInfo elementInfo = shapeinfo.getElementInfo();
                if (elementInfo != null && key.equals(elementInfo.getKey()))
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Lets subclasses reach the shared data and spec; FacetMethodPanelHorizontal uses it to
     * rewrite data rows.
     */
    public final Vis getVis()
    {
        return vis;
    }

}
