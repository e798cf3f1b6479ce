/*
 * Builds a tree of cluster groups from the category scales and lays shapes out inside it. setup
 * creates the root group and, through the mutual recursion of setupShapeGroup and createGroup, one
 * child group per tick at each level from scale index 1 down to the last scale, whose ticks become
 * leaf nodes. preProcess assigns each element shape to its matching nodes, drops shapes that match
 * none, records the matches in shapeToNodes and then orders and sizes the tree. initialize lays
 * out the whole tree, and transformShape lays out only the nodes recorded for one shape. cleanup
 * discards the layout, the mapping and the tree.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.cluster;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.ShapeIterator;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeNode;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.spechelper.CategoryStructureSpecHelper;
import com.ibm.vis.engine.internal.spechelper.ScaleSpecHelper;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.DimensionSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Create a tree-like encoding for the data.
 */

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright IBM Corp. 2011, 2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class ClusterTransform extends CoordinateTransform
{
    /**
     * One helper per dimension spec, in the same order, so list indexes match scale indexes; index
     * 1 is the outermost cluster level and the last index is the item level.
     */
    private final ArrayList<CategoryStructureSpecHelper> specHelpers;
    private Dim visSize;
    private ClusterShapeGroup rootShapeGroup;
    private final ScaleSpecHelper scaleSpec;
    private ClusterLayout layout = new ClusterLayout();
    /**
     * Written by preProcess and read by transformShape; null before the first preProcess and again
     * after cleanup.
     */
    private HashMap<Shape, List<ShapeNode>> shapeToNodes;
    /**
     * Pixel range of the root group: scale 1's out range remapped onto 0..width, or the plain
     * 0..width when no such range exists.
     */
    private Range rootRange;

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // CONSTRUCTOR
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public ClusterTransform(DimensionSpec[] dimensionSpecs, Vis vis)
    {
        specHelpers = new ArrayList<CategoryStructureSpecHelper>(dimensionSpecs.length);

        for (DimensionSpec dimensionSpec: dimensionSpecs)
        {
            // A helper with a null structure is still added for dimensions without a category
            // structure, so indexes into specHelpers stay aligned with the dimensions.
            CategoryStructureSpecHelper helper = new CategoryStructureSpecHelper(null);
            if (dimensionSpec.scale != null && dimensionSpec.scale.categoryStructure != null)
                helper = new CategoryStructureSpecHelper(dimensionSpec.scale.categoryStructure);
            specHelpers.add(helper);
        }

        this.visSize = vis.getSize();
        rootShapeGroup = new ClusterShapeGroup(visSize.getWidth(), visSize.getWidth());
        // Reads dimensionSpecs[1], so at least two dimension specs are required.
        scaleSpec = new ScaleSpecHelper(dimensionSpecs[1].scale);
    }

    @Override
    protected void setVisSize(Dim size)
    {
        // reset the shape group when the size changes
        if (visSize.getWidth() != size.getWidth() || visSize.getHeight() != size.getHeight())
        {
            this.visSize = size;
            rootShapeGroup = new ClusterShapeGroup(visSize.getWidth(), visSize.getWidth());
            isInitialized = false;
        }
    }

    @Override
    protected double calculateGapSize(double categoryWidth, int tickCount)
    {
        // Gap per category from the level-1 gap spec, multiplied by the tick count; for example, a
        // preferred gap of 5 with 4 ticks gives 20.
        return specHelpers.get(1).getGap().getPreferred(categoryWidth, visSize.getWidth())
                * tickCount;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // TRANSFORM
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * Perform the transformation
     *
     * @param shape a shape that has already transformed by the next transform in
     *        the chain
     * @return newShape the shape with transformed values
     */
    @Override
    protected Shape transformShape(Shape shape, Dim fullSize, Scale[] scales)
    {
        // With no mapping yet, or no nodes for this shape, the shape is returned untouched. A
        // shape with several positions can own several nodes, and each one is laid out.
        if (shapeToNodes != null)
        {
            List<ShapeNode> nodes = shapeToNodes.get(shape);
            if (nodes != null && !nodes.isEmpty())
            {
                for (ShapeNode node: nodes)
                    layout.layout(node);
            }
        }
        return shape;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // ClusterShapeGroup SETUP
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private void setupShapeGroup(Scale[] scales, int catStructIndex, ClusterShapeGroup current)
    {
        // The last scale index is the leaf level.
        boolean isScaleLevel = catStructIndex == getScales().length - 1;

        // leaves of a nested group at the last level are created on demand
        if (isScaleLevel && current.isNested()) return;

        Scale theScale = scales[catStructIndex];
        List<Tick> ticks = theScale.getAllTicks();

        // On a reversed scale, ticks are visited from last to first, so children are added in
        // reverse order; ticks 0,1,2 create children 2,1,0.
        if (theScale.reverse)
        {
            for (int i = ticks.size() - 1; i >= 0; i--)
            {
                Tick tick = ticks.get(i);
                // The tick value, truncated to int, is the category index used as the child's key
                // in the group.
                createGroup((int) tick.value, catStructIndex, current, theScale.reverse);
            }
        }
        else
        {
            for(int i = 0; i < ticks.size(); i++)
            {
                Tick tick = ticks.get(i);
                createGroup((int) tick.value, catStructIndex, current, theScale.reverse);
            }
        }
    }

    /**
     * @param categoryIndex index of the category the new node stands for
     * @param catStructIndex index into the cat struct array
     * @param current the group the new node is added to
     * @param isReverse whether a nested child group is reversed
     */
    private void createGroup(int categoryIndex, int catStructIndex, ClusterShapeGroup current, boolean isReverse)
    {
        boolean isScaleLevel = catStructIndex == getScales().length - 1;
        // At the last scale a leaf node is added; otherwise a group is added and setupShapeGroup
        // recurses one level deeper, so the recursion ends at the last scale.
        if (isScaleLevel)
        {
            // we're at the bottom already. do a leaf insertion.
            ClusterShapeNode shapeNode = new ClusterShapeNode(rootRange.getRange(), visSize.getWidth());
            shapeNode.setIndex(categoryIndex);
            current.add(shapeNode, categoryIndex);
            return;
        }
        else
        {
            ClusterShapeGroup nextGroup;
            CategoryStructureSpecHelper nextLevelSpec = specHelpers.get(catStructIndex + 1);

            // The next level's spec decides whether the child group is nested; only nested groups
            // receive the reverse flag.
            if (nextLevelSpec.isNested())
            {
                nextGroup = new NestedClusterShapeGroup(rootRange.getRange(), visSize.getWidth());
                nextGroup.setIsReversed(isReverse);
            }
            else
                nextGroup = new ClusterShapeGroup(rootRange.getRange(), visSize.getWidth());
            nextGroup.setIndex(categoryIndex);
            nextGroup.setGapSpecHelper(nextLevelSpec.getGap());

            current.add(nextGroup, categoryIndex);
            // Recurses with getScales() rather than the scales argument; in setup both are the
            // same array because setScales runs first.
            setupShapeGroup(getScales(), catStructIndex + 1, nextGroup);
            return;
        }
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // INVERSE TRANSFORM
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public double[] inverseTransform(double[] value, Dim size, Scale[] scales)
    {
        // not implemented
        return value;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // BASIC PROPERTIES
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public boolean isCluster()
    {
        return true;
    }

    @Override
    public boolean appliesToAxisTickOrLabel()
    {
        return true;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // INITIALIZE, PRE AND POST PROCESS
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    protected void preProcess(ShapeList result, Dim size)
    {
        // Initial capacity is about four thirds of the element count, with a minimum of 16; for
        // example, 30 shapes give 40.
        if (shapeToNodes == null)
        {
            // first time through, create the hash map
            shapeToNodes = new HashMap<Shape, List<ShapeNode>>(
                    Math.max(result.getElementShapes().size() * 4 / 3, 16));
        }

        ShapeIterator shapeIterator = result.elementIterator();
        while (shapeIterator.hasNext())
        {
            final Shape s = shapeIterator.next();
            // Shapes with neither a single position nor a position array are removed from the
            // result list.
            if (s.getPosition() == null && s.getPositions() == null)
                shapeIterator.remove();
            else
            {
                List<ShapeNode> nodes = rootShapeGroup.addShapeToMatchingNode(s);
                // Shapes that match no node are also removed. Map entries from earlier calls stay
                // until cleanup sets the map to null.
                if (nodes.isEmpty())
                    shapeIterator.remove();
                else
                {
                    shapeToNodes.put(s, nodes);
                }
            }
        }

        // Ordering comes first, then group preprocessing, which for nested groups prunes empty
        // children and reverses them, and only then sizing, so sizes are based on the final
        // children.
        rootShapeGroup.fixOrdering();
        rootShapeGroup.preProcess();
        // use the entire range for both sizes
        validateRootRange(size.getWidth());
        rootShapeGroup.calculateSizeAndGaps(rootRange.getRange(), rootRange.getRange());
    }

    @Override
    public void initialize()
    {
        // The whole tree is laid out against the root range.
        layout.layoutAll(rootShapeGroup, rootRange);
    }

    @Override
    public void setup(Scale[] scales, Dim size)
    {
        setScales(scales);
        // Falls back to 0..width when there are fewer than two scales or scale 1 has no out range.
        if (scales == null || getScales().length < 2 || scales[1] == null
                || scales[1].getOutRange() == null)
            rootRange = new Range(0.0, size.getWidth());
        else
            rootRange = scales[1].getOutRange().remap(new Range(0.0, size.getWidth()));

        // The spec at index 1 decides the root group type, its gap and its alignment.
        CategoryStructureSpecHelper level0SpecHelper = specHelpers.get(1);
        if (level0SpecHelper.isNested())
            rootShapeGroup = new NestedClusterShapeGroup(rootRange.getRange(), visSize.getWidth());
        else
            rootShapeGroup = new ClusterShapeGroup(rootRange.getRange(), visSize.getWidth());
        rootShapeGroup.setGapSpecHelper(level0SpecHelper.getGap());

        // now set up the tree
        setupShapeGroup(scales, 1, rootShapeGroup);
        // set any group widths applying directly to the items
        CategoryStructureSpecHelper lowestLevelSpecHelper = specHelpers.get(specHelpers.size() - 1);
        rootShapeGroup.setWidthSpecHelper(lowestLevelSpecHelper.getWidth());
        rootShapeGroup.setAlignment(specHelpers.get(1).getAlign());
    }

    @Override
    public void cleanup()
    {
        // After cleanup the root is a plain empty group and the mapping is null, so transformShape
        // changes nothing until setup and preProcess run again.
        layout = new ClusterLayout();
        validateRootRange(visSize.getWidth());
        rootShapeGroup = new ClusterShapeGroup(rootRange.getRange(), visSize.getWidth());
        shapeToNodes = null;
    }

    private void validateRootRange(double max)
    {
        // rootRange is replaced only when scale 1 gives no out range or no range has been set yet.
        if (getScales() == null || getScales().length < 2 || getScales()[1] == null
                || getScales()[1].getOutRange() == null || rootRange == null)
            rootRange = new Range(0.0, max);
    }
}
