package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.MutableRange;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.SharedLayoutInfo;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TreeLayout implements layout nodes in a tree hierarchy
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2013,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
@OnDemandLoad(value = "com/ibm/vis/layers/graphLayoutsLayer")
public class TreeLayout extends AbstractGraphLayout {

    private static final Dim EXTENT_FOR_PREF_SIZE = new Dim(5000, 5000);
    protected static final Dim EXTENT_FOR_CALCULATING_GAPS = new Dim(800, 800);
    private final boolean isHorizontalLayout;
    private final String orientation;
    private final double leafNodeGap;
    private final double levelGap;

    private List<LinkGroup> groups;
    private final String linkGroupField;
    private final String linkTypeField;
    private List<Double> maxHeightByLevel;
    private int numLevels;
    private final HashMap<Node, Double> nodeFaceAlignment;

    public TreeLayout(LayoutAdapter layoutAdapter) {
        super(layoutAdapter);

        LayoutSpec layoutSpec = layoutAdapter.getSpec();
        linkGroupField = (layoutSpec.linkGroup == null) ? null : layoutSpec.linkGroup.$ref;
        linkTypeField = (layoutSpec.linkType == null) ? null : layoutSpec.linkType.$ref;
        orientation = layoutSpec.orientation;
        isHorizontalLayout = "left-to-right".equals(layoutSpec.orientation) || "right-to-left".equals(layoutSpec.orientation);
        leafNodeGap = computeLeafNodeGap(layoutAdapter.getStyle());
        levelGap = computeLevelGap(layoutAdapter.getStyle());
        groups = null;
        nodeFaceAlignment = new HashMap<Node, Double>();
    }

    @Override
    protected void makeNodesAndLinks(int geomId) {
        groups = new ArrayList<LinkGroup>();
        super.makeNodesAndLinks(geomId);
    }

    protected void validateGroups() {
        for (LinkGroup group : groups) {
            group.validateGroup();
        }
    }

    @Override
    protected Link createLink(int row, double[] sizes, double[] colors, HashMap<Number, Node> nodesHash, ArrayList<Link> primitiveLinks) {
        Link l = super.createLink(row, sizes, colors, nodesHash, primitiveLinks);
        if ((l != null) && (linkGroupField != null)) {
            this.createGroupForLink(row, l);
        }
        return l;
    }

    private void createGroupForLink(int row, Link l) {
        double groupI = adapter.getFieldNumericValue(linkGroupField, row);
        // Without a link type field the group type stays NaN, so the group matches none of the
        // layout constants and is never restructured.
        double groupTypeI = (linkTypeField == null) ? Double.NaN : adapter.getFieldNumericValue(linkTypeField, row);

        if (!Double.isNaN(groupI)) {
            l.setGroupId(groupI);
            l.setGroupType(groupTypeI);
            this.getLinkGroup(groupI).addLink(l, row);
        }

    }

    @Override
    protected void reorderLinks(ArrayList<Link> primitiveLinks) {
        // An offset root can own several offset groups; the dummy chain must be inserted once per
        // root, so processed roots are remembered here.
        List<Node> processedRoots = new ArrayList<Node>();
        if (groups != null) {
            // Groups are validated and root increments set before any restructuring, because
            // insertDummyNodes sizes the dummy chain from the root's increment.
            validateGroups(); // step 1 validate groups
            setIncrementLevelToRootNode(); // reset increment level value to root increment
            // Handle the STACK_LAYOUT layout
            for (LinkGroup group : groups) {
                double groupType = Double.NaN;
                if (group.getGroupType() != null) {
                    groupType = group.getGroupType().doubleValue();
                }
                if (LinkGroup.STACK_LAYOUT == groupType) {
                    convertLeafListToTree(group.getRootNode(), group.getLinks(), primitiveLinks);
                }
            }
            // Handle the NORMAL_LAYOUT and OFFSET_LAYOUT layouts
            for (LinkGroup group : groups) {
                double groupType = Double.NaN;
                if (group.getGroupType() != null) {
                    groupType = group.getGroupType().doubleValue();
                }
                if (LinkGroup.NORMAL_LAYOUT == groupType) {
                    reorderGroupedLinks(group.getRootNode(), group.getLinks());
                } else if (LinkGroup.OFFSET_LAYOUT == groupType) {
                    // Offset groups sharing a root alternate sides: the first, third, ... go to
                    // the front of the out links, the others to the back.
                    boolean oddGroup = isOddOffsetGroupForNode(group);
                    reorderAndMoveGroupedLinks(group.getRootNode(), group.getLinks(), oddGroup);
                    if (!processedRoots.contains(group.getRootNode())) {
                        insertDummyNodes(group);
                        processedRoots.add(group.getRootNode());
                    }
                }
            }
        }
    }

    /*
     * set increment level func
     * this method will be called before insertDummyNodes
     * for NORMAL & STACK_LAYOUT, no need to handle their root node
     * for offset group, its root node's increment value = max (
     * 1. offset tree's height where its root nodes are (offset & normal) nodes
     * 2. right siblings increment value )
     * for those node which contain offset group, for the middle nodes, its increment level equals to the max one of its children
     * suppose nodes: a's childrens are a(1),a(2) b's children are b(1),b(2)
     * the increment value of a, b are those values: {a: offsetNode.increment, b: b(2).increment}
     * a's increment level: max(a(2).increment, a(1).increment, offsetNode.increment);
     * b's increment level: max(b(2).increment, b(1).increment)
     */
    protected void setIncrementLevelToRootNode() {
        if (groups != null) {
            /* to set increment value for root node to be enough to hold its children */
            for (LinkGroup group : groups) {
                double groupType = Double.NaN;
                if (group.getGroupType() != null) {
                    groupType = group.getGroupType().doubleValue();
                }
                if (LinkGroup.OFFSET_LAYOUT == groupType) {
                    Node rootNode = group.getRootNode();
                    List<Link> list = group.getLinks();

                    if (list != null) {
                        // The height counts levels below the root: a root with offset children
                        // that each have one child gives 2.
                        int offsetLevel = getMaxoffsetTreeHeight(rootNode, list);
                        // get a different increment level value if it has children groups.
                        for (Link link : (List<Link>) ((ArrayList[]) rootNode.getInfo())[0]) {
                            double grpType = Double.NaN;
                            if (link.getGroupType() != null) {
                                grpType = link.getGroupType().doubleValue();
                            }
                            if (LinkGroup.OFFSET_LAYOUT != grpType) { // to support if it has other group types, need those group's level
                                // Only raises the increment, so a larger value set by another
                                // group on the same root is kept.
                                if (rootNode.increment < offsetLevel) { // does not set value if the value is set elsewhere
                                    rootNode.increment = offsetLevel;
                                }
                                // One non-offset child is enough to decide; the loop stops after
                                // the first one.
                                break;
                            }
                        }
                    }
                }
            }

            /* set each node's increment value */
            for (Node node : nodes) {
                if (isOffsetRoot(node)) {
                    int max = 0;
                    // get its children max increment value
                    for (Link link : (List<Link>) ((ArrayList[]) node.getInfo())[0]) {
                        max = Math.max(max, link.getTo().increment);
                    }
                    // The root's own offset height and the deepest child increment add up, e.g. 2
                    // plus a child's 3 gives 5 dummy levels.
                    node.increment += max;
                }
            }
        }

    }

    private int getMaxoffsetTreeHeight(Node root, List<Link> list) {
        if (root == null) {
            return 0;
        }
        int height = 0;
        if ((list != null) && (list.size() > 0)) {
            for (Link link : list) {
                height = Math.max(height, getHeightForTree(link.getTo()));
            }
        }
        return height;
    }

    private int getHeightForTree(Node root) {
        int height = 0;
        if (root != null) {
            height += 1;
            int maxHeightBelow = 0;
            for (Node child : getChildrenFromNodeInfo(root)) {
                if (isStacked(root, child)) {
                    // A stacked child is measured as the number of links in the stack group, since
                    // stacked leaves are later drawn one under another.
                    int stackTreeHeight = this.getStackedGroupHeight(root);
                    maxHeightBelow = Math.max(maxHeightBelow, stackTreeHeight);
                } else { // will recursively add height up
                    maxHeightBelow = Math.max(maxHeightBelow, this.getHeightForTree(child));
                }
            }
            height += maxHeightBelow;
        }
        return height;
    }

    private int getStackedGroupHeight(Node root) {
        for (LinkGroup grp : groups) {
            double groupType = Double.NaN;
            if (grp.getGroupType() != null) {
                groupType = grp.getGroupType().doubleValue();
            }
            if ((LinkGroup.STACK_LAYOUT == groupType) && (grp.getRootNode() == root)) {
                // Returns the stack length, e.g. 4 stacked leaves count as 4 levels.
                return grp.getLinks().size();
            }
        }
        return 0;
    }

    private static boolean isStacked(Node root, Node child) {
        List<Link> list = ((ArrayList[]) root.getInfo())[0];
        if (list != null) {
            for (Link link : list) {
                double groupType = Double.NaN;
                if (link.getGroupType() != null) {
                    groupType = link.getGroupType().doubleValue();
                }
                if ((link.getTo() == child) && (LinkGroup.STACK_LAYOUT == groupType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * insert dummy nodes according to given group.
     * The dummy tree Node in this tree layout is a one way chain with one node or multiple. the dummy nodes are attached to the group root
     * Node during layout process and detached while layout completed.
     */
    private void insertDummyNodes(LinkGroup group) {

        Node rootNode = group.getRootNode();
        if (rootNode == null) {
            return;
        }

        // get dummy tree added nodes.
        Node node = null;

        List<Link> list = null;
        list = ((ArrayList[]) rootNode.getInfo())[0];

        ArrayList<Link> tempLinks = new ArrayList<Link>();
        for (Link link : list) {
            double groupType = Double.NaN;
            if (link.getGroupType() != null) {
                groupType = link.getGroupType().doubleValue();
            }
            if (LinkGroup.OFFSET_LAYOUT != groupType) {
                tempLinks.add(link);
            }
        }

        // check if the dummy tree has to add one more node
        if (tempLinks.size() == 0) {
            rootNode.increment = 1;
        }

        int rootId = 0;
        if (rootNode.getId() != null) {
            rootId = rootNode.getId().intValue();
        }

        // The chain has one dummy node per increment level; an increment of 0 would give an empty
        // array and leave node null below.
        int number = rootNode.increment;
        // A row whose group field is NaN gets no group id and joins no group, so the link is laid
        // out as an ordinary tree link.
        Node[] dumNodes = new Node[number];

        Link dummyOutLink = null;
        Node dummyInNode = null;
        /*
         * add dummy nodes to tree according to increment level number
         * 1. new Node
         * 2. set in- out node info
         * 3. set Link
         * 4. add Link to node Info
         */
        for (int i = 0; i < number; i++) {
            // 1. new Node
            node = new Node((-rootId) - 1 - i);

            if (i == 0) {
                dummyInNode = node;

                // 3. set Link
                dummyOutLink = new Link(rootNode, node);

                // add Link to Root Node Info
                ArrayList<Link> localList = ((ArrayList[]) rootNode.getInfo())[0];
                ArrayList<Link> tl = new ArrayList<Link>();
                for (Link link : localList) {
                    double groupType = Double.NaN;
                    if (link.getGroupType() != null) {
                        groupType = link.getGroupType().doubleValue();
                    }
                    if (LinkGroup.OFFSET_LAYOUT == groupType) {
                        tl.add(link);
                    }
                }
                tl.add(dummyOutLink);
                localList = tl;
                ((ArrayList[]) rootNode.getInfo())[0] = localList;

                // 2. set in- out node info
                ArrayList[] linksInfo = new ArrayList[2];
                {
                    // add in-node link;
                    ArrayList<Link> linkList = new ArrayList<Link>();
                    linkList.add(dummyOutLink);
                    linksInfo[0] = new ArrayList<Link>();
                    linksInfo[1] = linkList;
                }
                node.setInfo(linksInfo);
            } else {
                // 3. set Out-Link
                Link outLink = new Link(dummyInNode, node);

                // 2. set in- out node info
                ArrayList[] linksOfNode = new ArrayList[2];
                {
                    // add in-node link;
                    ArrayList<Link> linkList = new ArrayList<Link>();
                    linkList.add(outLink);
                    linksOfNode[0] = new ArrayList<Link>();
                    linksOfNode[1] = linkList;
                }
                node.setInfo(linksOfNode);

                // add Link to dummyInNode Info
                ArrayList<Link> outLinks = ((ArrayList[]) dummyInNode.getInfo())[0];
                outLinks.add(outLink);

                dummyInNode = node;
            }

            dumNodes[i] = node;
        }

        // add links to the last dummy Node;
        List<Link> links = ((ArrayList[]) node.getInfo())[0];
        for (int i = 0; i < tempLinks.size(); i++) {
            Link link = tempLinks.get(i);
            Link newLink = new Link(node, tempLinks.get(i).getTo());
            newLink.setGroupId(link.getGroupId());
            newLink.setGroupType(link.getGroupType());
            links.add(newLink);
        }

        this.addDummyNodes(dumNodes);

    }

    /**
     * for LinkGroup.STACK_LAYOUT special group Node link to groups among children
     * use one child node to Link all the group leaf nodes
     * an example described below:
     * <p>
     * before:
     * <ul>
     * <li> rootNode -> node1 --> node2 (group)
     * <li> \-> node3 --> node4 (group)
     * <li> |
     * <li> |-> node5 --> node6 (group)
     * <li> |
     * <li> -> node7
     * <li>
     * 
     * </ul>
     * after:
     * <ul>
     * <li> rootNode -> node1 --> node2 (group) --> node4 -> node6
     * <li> |
     * <li> -> node3
     * <li> |
     * <li> -> node5
     * <li> |
     * <li> -> node7
     * <li>
     * 
     * </ul>
     */
    protected void convertLeafListToTree(Node root, List<Link> list, ArrayList<Link> primitiveLinks) {
        // a temp list to be stored
        ArrayList<Link> tmpLinks = new ArrayList<Link>();
        // The first link of the stack group stays on the root; every following leaf is chained
        // under the previous leaf.
        Link child2firstGroupNode = list.get(0);
        // store all the Link from root Node to the first node in list, Remove all the
        // links except the node1 -> first node Link
        for (Link link : (List<Link>) ((ArrayList[]) root.getInfo())[0]) {
            // Links of other groups and ungrouped links are kept in their order; later stack links
            // are dropped from the root.
            if (child2firstGroupNode.equals(link) || (!list.contains(link))) {
                tmpLinks.add(link);
            }
        }
        ((ArrayList[]) root.getInfo())[0] = tmpLinks;

        Node node = null;
        Node childNode = null;
        for (int i = 1; i < list.size(); i++) {
            node = list.get(i - 1).getTo();
            childNode = list.get(i).getTo();

            // childNode can only contain tree child node
            if (((ArrayList[]) childNode.getInfo())[1].size() > 1) {
                throw new EngineException("Cannot create a tree. A tree cannot have a node with more than one parent node.",
                        ErrorCode.DATA_INVALID, "Node " + childNode.getId());
            }

            Link l = new Link(node, childNode);
            l.copyInfoFrom(list.get(i));

            ArrayList<Link> linkList = new ArrayList<Link>();
            linkList.add(l);
            // l. out link
            ((ArrayList[]) node.getInfo())[0] = linkList;

            linkList = new ArrayList<Link>();
            linkList.add(l);
            // l. in link
            ((ArrayList[]) childNode.getInfo())[1] = linkList;

            // add Link to multiple links
            primitiveLinks.add(l);
            // The chained link replaces the original in the primitive list; restoreLinkData later
            // puts the original back by row.
            primitiveLinks.remove(list.get(i));
        }
    }

    /**
     * Re-order out links of root node, make sure the group links are continuous
     */
    protected void reorderGroupedLinks(Node rootNode, List<Link> groupedLinks) {
        ArrayList<Link> allOutLinks = new ArrayList<Link>();
        // insert the grouped links
        boolean isFirstTime = true;
        for (Link link : (List<Link>) ((ArrayList[]) rootNode.getInfo())[0]) {
            if (!groupedLinks.contains(link)) {
                allOutLinks.add(link);
            } else {
                // The whole group is inserted at the position of its first member, keeping the
                // group contiguous without moving other links.
                if (isFirstTime == true) {
                    allOutLinks.addAll(groupedLinks);
                    isFirstTime = false;
                }
            }
        }

        ((ArrayList[]) rootNode.getInfo())[0] = allOutLinks;
    }

    /**
     * Used to determine if to insert the offset group node at the front (true)
     * or after all existing nodes (false).
     *
     * This counts the offset groups sharing the root node of the given group
     * that come before it in the group list.
     *
     * @param theGroup
     * @return true if the given group is at an odd position among those offset groups
     */
    protected boolean isOddOffsetGroupForNode(LinkGroup theGroup) {
        // Starts at 1 so the first offset group on a root counts as odd and is placed in front.
        int totalTrue = 1;
        for (LinkGroup g : groups) {
            if (g.equals(theGroup)) {
                break;
            }
            double groupType = Double.NaN;
            if (g.getGroupType() != null) {
                groupType = g.getGroupType().doubleValue();
            }
            if ((LinkGroup.OFFSET_LAYOUT == groupType) && g.getRootNode().equals(theGroup.getRootNode())) {
                totalTrue++;
            }
        }
        return (totalTrue % 2) != 0;
    }

    /**
     * Re-order out links of root node, make sure the group links are continuous and
     * at the front (boolean, true) or after (boolean, false) all existing nodes.
     */
    protected void reorderAndMoveGroupedLinks(Node rootNode, List<Link> groupList, boolean front) {
        ArrayList<Link> linkList = new ArrayList<Link>();

        for (Link link : (List<Link>) ((ArrayList[]) rootNode.getInfo())[0]) {
            if (!groupList.contains(link)) {
                linkList.add(link);
            }
        }

        if (front) {
            linkList.addAll(0, groupList);
        } else {
            linkList.addAll(groupList);
        }

        ((ArrayList[]) rootNode.getInfo())[0] = linkList;
    }

    protected LinkGroup getLinkGroup(Number groupIdObj) {
        LinkGroup linkGroup = null;
        for (LinkGroup lg : groups) {
            // Groups are matched by equals on the id, so the same number in a different boxed type
            // forms a separate group.
            if (lg.getGroupId().equals(groupIdObj)) {
                linkGroup = lg;
                break;
            }
        }
        if (linkGroup == null) {
            linkGroup = new LinkGroup(groupIdObj);
            groups.add(linkGroup);
        }

        return linkGroup;
    }

    @Override
    protected void layoutNodes(Dim layoutExtent) {
        // Height per level must be known before placement, and stacked groups are aligned only
        // once final positions exist.
        List<Node> roots = prepTree();
        placeTree(roots);
        alignStackedGroups();
    }

    /**
     * Records a face alignment offset for each leaf node of a stacked group,
     * relative to the root node width for a sole stacked group, otherwise
     * relative to the widest leaf of the stack.
     */
    private void alignStackedGroups() {
        for (LinkGroup grp : groups) {
            double groupType = Double.NaN;
            if (grp.getGroupType() != null) {
                groupType = grp.getGroupType().doubleValue();
            }
            if (LinkGroup.STACK_LAYOUT == groupType) {
                double maxWidth = grp.getStackLayoutMaxLeafWidth(isHorizontalLayout);
                double rootWidth = getWidth(grp.getRootNode());
                List<Link> linkList = grp.getLinks();

                for (Link link : linkList) {
                    Node node = link.getTo();
                    double w = getWidth(node);
                    double newX = 0;
                    if (grp.isSoleStackedGroup()) {
                        // The leaf is shifted by half its width difference to the root plus a
                        // fixed 15, e.g. width 60 under root 40 gives 25.
                        newX = (((w - rootWidth) / 2) + 15);
                    } else {
                        newX = (((w - maxWidth) / 2) + 15);
                    }
                    nodeFaceAlignment.put(node, newX);
                }
            }
        }
    }

    @Override
    protected void placeInExtent(Dim layoutExtent) {
        // Routing points for groups are computed on the unscaled layout, before the refit to 0..1
        // changes node positions.
        if (groups != null) {
            createInteriorPointsForGroups(layoutExtent);
        }

        refitInteriorPoints(layoutExtent);
        // Dummy nodes are removed only after the refit, so their positions still shape the ranges
        // used for scaling.
        removeDummyNodes();
        removePrunedNodes();
    }

    private void removeDummyNodes() {
        List<Node> list = new ArrayList<Node>();
        if (nodes != null) {
            for (Node node : nodes) {
                if ((node != null) && (!node.isDummy())) {
                    list.add(node);
                }
            }
            Node[] filtered = new Node[list.size()];
            nodes = list.toArray(filtered);
        }
    }

    protected void refitInteriorPoints(Dim layoutExtent) {
        Range acrossRange = getAcrossRange(nodes);
        Range downRange = getDownRange(nodes);

        refitNodes(nodes, acrossRange, downRange);

        SharedLayoutInfo info = adapter.getSharedLayoutInfo();
        for (Link link : links) {
            // Existing routing points are rescaled with the same ranges as the nodes so they stay
            // attached to the refitted nodes.
            Point[] attachmentPoints = info.getRoutingInfo(link.getFrom().getRow(), link.getTo().getRow());
            ArrayList<Point> newInteriorPoints = new ArrayList<Point>();
            for (Point attachmentPoint : attachmentPoints) {
                double newX = acrossRange.toZeroOne(attachmentPoint.getX());
                double newY = downRange.toZeroOne(attachmentPoint.getY());
                newInteriorPoints.add(new Point(newX, newY));
            }
            info.addRoutingInfo(link.getFrom().getRow(), link.getTo().getRow(), newInteriorPoints, null); // removes old data & adds in
                                                                                                          // new
        }
    }

    /**
     * Accomplishes various work needed to layout the tree and returns the root
     * nodes to iterate and position them. This implementation sets the
     * maxHeightByLevel data.
     * 
     * @return the root nodes of the tree.
     */
    protected List<Node> prepTree() {
        List<Node> roots = findRoots();
        computeAndStoreMaxHeightByLevels(roots);
        numLevels = maxHeightByLevel.size();
        return roots;
    }

    /**
     * Finds the root nodes of the tree.
     * 
     * @return the root nodes.
     */
    private List<Node> findRoots() {
        if ((nodes == null) || (nodes.length == 0)) {
            throw new EngineException("Cannot create a tree. No root nodes present.", ErrorCode.DATA_INVALID, null);
        }

        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            // Cycle check runs for every node, including roots, before any parent count test.
            checkForCycle(node);
            if ((node.inLink == null) || (node.inLink.length == 0)) {
                roots.add(node);
                continue;
            }
            if (node.inLink.length > 1) {
                throw new EngineException("Cannot create a tree. A tree cannot have a node with more than one parent node.",
                        ErrorCode.DATA_INVALID, null);
            }
        }
        // Node info held the group link lists; it is cleared here because placement later reuses
        // info for stack widths.
        for (Node node : nodes) { // clear the node info for the offset types/dummy nodes
            node.setInfo(null);
        }

        return roots;
    }

    /**
     * Stores the maximum heights for all levels so getMaximumNodeHeight can be
     * called with a level later.
     * 
     * @param roots
     *            the root nodes of the tree.
     */
    protected void computeAndStoreMaxHeightByLevels(List<Node> roots) {
        maxHeightByLevel = new ArrayList<Double>();
        // Level heights are filled breadth first: all nodes of one depth are visited before the
        // next level is added.
        setMaxHeightALevel(roots, 0);
    }

    private void setMaxHeightALevel(List<Node> nodes, int level) {
        // An empty level would stay at negative infinity; levels only recurse when at least one
        // child exists.
        double aMaxHeight = Double.NEGATIVE_INFINITY;
        List<Node> childNodes = new ArrayList<Node>();
        for (Node node : nodes) {
            Link[] links = node.getOutLink();
            if (links != null) {
                for (Link link : links) {
                    childNodes.add(link.getTo());
                }
            }
            // get the max height
            double nHeight = getHeight(node);
            if (nHeight > aMaxHeight) {
                aMaxHeight = nHeight;
            }
        }
        maxHeightByLevel.add(level, aMaxHeight);
        if (childNodes.size() > 0) {
            setMaxHeightALevel(childNodes, level + 1);
        }

    }

    /**
     * Compute the height at a level as a sum of levels.
     * 
     * @param level
     * @return
     */
    private double getHeightAtLevel(int level) {
        double heightSum = 0;
        // The down position of level n sums the max heights and gaps of all levels above it, e.g.
        // level 2 with heights 30 and 20 and gap 10 gives 70.
        for (int i = level - 1; i >= 0; i--) {
            heightSum += getMaximumNodeHeight(i);
            heightSum += getLevelGap();
        }
        return heightSum;
    }

    /**
     * Start the layout of this tree given its roots.
     * 
     * @param roots
     */
    protected void placeTree(List<Node> roots) {
        // Stack widths must be stored in node info before placeSiblings reads them through
        // getStackAdjustedWidth.
        setStackGroupNodeInfo();
        // One next-left position per level keeps subtrees from overlapping earlier subtrees at the
        // same depth.
        placeSiblings(roots, 0, 0.0f, makePrimitiveDoubleArray(numLevels));
    }

    /**
     * Set the group node's info for it to have the stack groups leaf's maximum
     * widths
     */
    private void setStackGroupNodeInfo() {
        if (groups != null) {
            for (LinkGroup grp : groups) {
                double groupType = Double.NaN;
                if (grp.getGroupType() != null) {
                    groupType = grp.getGroupType().doubleValue();
                }
                if (LinkGroup.STACK_LAYOUT == groupType) {
                    Double maxWidth = grp.getStackLayoutMaxLeafWidth(isHorizontalLayout);
                    List<Link> linkList = grp.getLinks();

                    for (Link link : linkList) {
                        // Every leaf of a stack takes the widest leaf's width, so all stacked
                        // leaves use the same across space.
                        link.getTo().setInfo(maxWidth);
                    }
                }
            }
        }
    }

    /**
     * Place the nodes using a depth-first traversal algorithm.
     * 
     * @param nodes
     * @param level
     * @param nextLeftPositionDefault
     * @param nextLeftPositionAtLevels
     */
    private void placeSiblings(List<Node> nodes, int level, double nextLeftPositionDefault, double[] nextLeftPositionAtLevels) {
        Node prevNode = null;
        double nextLeftPosition = nextLeftPositionDefault;
        for (Node parentNode : nodes) {
            List<Node> childrenNodes = getChildren(parentNode);
            double down = getHeightAtLevel(level);
            double across = getStackAdjustedWidth(parentNode);
            double placement;
            // Pruned nodes are still placed, but their links are flagged so the refit and the
            // final removal skip them.
            if (parentNode.isNodePruned()) { // if a node was created only for the path of the link,
                // need to set it so itself and links are recognized so they are not refit
                if ((parentNode.outLink != null) && (parentNode.outLink.length > 0)) {
                    for (Link l : parentNode.outLink) {
                        l.setLinkPruned(true);
                    }
                }
                if ((parentNode.inLink != null) && (parentNode.inLink.length > 0)) {
                    for (Link l : parentNode.inLink) {
                        l.setLinkPruned(true);
                    }
                }

            }
            if (childrenNodes.size() > 0) { // have children nodes
                // place current node center over children nodes
                placement = nextLeftPosition + (across / 2);
                placeNode(placement, down, parentNode);
                // recursively place children nodes
                placeSiblings(childrenNodes, level + 1, nextLeftPositionAtLevels[level + 1], nextLeftPositionAtLevels);

                // now slide them back if not centered
                Node dummyNode = containsDummyNode(childrenNodes);
                // With a dummy child, the parent is aligned over the dummy chain instead of over
                // the middle of all children.
                if (dummyNode != null) {
                    /*
                     * there is a dummy node
                     * move the current node instead of the kids.
                     * in the direction to place it over the dummy node.
                     */
                    double slideBy = dummyNode.getX() - parentNode.getX();
                    // Only a parent left of the dummy moves; otherwise the whole child subtree
                    // moves right, so nothing ever moves left.
                    if (slideBy > 0) { // slide the current right
                        moveNode(parentNode, slideBy, 0.0f);
                        placement += slideBy;
                    } else { // slide its kids
                        moveNodes(childrenNodes, -slideBy, 0.0f, nextLeftPositionAtLevels, level + 1);
                    }
                } else { // there is no dummy node
                    Range childRange = getHorizontalRange(childrenNodes);
                    // The children range runs from the first child x to the last child x; the
                    // parent is centered over it by moving whichever side is behind.
                    if ((childRange.getMax() - placement) > (childRange.getRange() / 2)) {
                        /* move parent right since its children are too much to the right */
                        double slideBy = childRange.getMax() - placement - (childRange.getRange() / 2);
                        moveNode(parentNode, slideBy, 0.0f);
                        placement += slideBy;
                    } else {
                        double midPointOfChildRange = childRange.getMin() + (childRange.getRange() / 2); // does not have to be zero
                        double slideBy = placement - midPointOfChildRange;
                        moveNodes(childrenNodes, slideBy, 0.0f, nextLeftPositionAtLevels, level + 1);
                        // placement does not need to change
                    }
                }

                if (prevNode != null) {
                    // A leaf followed by an offset root may overlap the offset leaves, so the
                    // offset subtree is shifted right.
                    if ((getChildren(prevNode).size() == 0) && isOffsetRoot(parentNode)) {
                        double slideRightBy = getShiftValueForOffsetGroupSibling(prevNode, parentNode, true);
                        // in case of has next offset sibling
                        // handle the vertical line relatively positioning
                        moveNode(parentNode, slideRightBy, 0.0f);
                        moveNodes(childrenNodes, slideRightBy, 0.0f, nextLeftPositionAtLevels, level + 1);
                        placement += slideRightBy;
                    }
                }

                nextLeftPosition = placement + (across / 2) + getLeafNodeGap();
            } else {
                // place current node center aligned to the next position
                placement = nextLeftPosition + (across / 2);
                placeNode(placement, down, parentNode);

                // there could be offset sibling
                if (prevNode != null) {
                    // A leaf after an offset root may overlap that root's trailing offset leaves,
                    // so only the leaf moves right.
                    if ((getChildren(prevNode).size() > 0) && isOffsetRoot(prevNode)) { // previous sibling is an offset root
                        double slideToRightBy = getShiftValueForOffsetGroupSibling(prevNode, parentNode, false);

                        moveNode(parentNode, slideToRightBy, 0.0f);

                        placement += slideToRightBy;
                    }
                }

                nextLeftPosition = placement + (across / 2) + getLeafNodeGap();
            }

            prevNode = parentNode;
        }

        // The level's next free position is stored for later subtrees that start at this depth.
        nextLeftPositionAtLevels[level] = nextLeftPosition;
    }

    // get slideValue for offset child
    // different slide-value method for both left and right offset sibling
    private double getShiftValueForOffsetGroupSibling(Node prevNode, Node curNode, boolean flag) {
        double slideValue = 0.0f;

        if (flag) { // left
            List<Node> leafNodes = new ArrayList<Node>();

            Link[] links = curNode.getOutLink();
            boolean isOAnctor = true;
            // Only the leading links sharing the first link's group id count; the first dummy link
            // ends that run.
            Number _id = links[0].getGroupId();

            for (Link link : links) {
                if (link.getTo().isDummy()) {
                    isOAnctor = false;
                    continue;
                }
                if (isOAnctor && (link.getGroupId() != null) && (_id != null) && (_id.intValue() == link.getGroupId().intValue())) {
                    leafNodes.add(link.getTo());
                }
            }

            Range range = getHorizontalRange(leafNodes);

            // Range.ZERO is compared by identity, meaning no offset leaves were found and no shift
            // is needed.
            if (range != Range.ZERO && ((prevNode.getX() + getWidth(prevNode) / 2) >= ((range.getMin() + range.getRange() / 2)))) {
                slideValue = prevNode.getX() - (range.getMin() + range.getRange() / 2) + getWidth(prevNode) / 2 + getLeafNodeGap();
            }
        } else { // right

            List<Node> leafNodes = new ArrayList<Node>();

            Link[] links = prevNode.getOutLink();
            // Only leaves after the dummy link count, i.e. the trailing offset group of the
            // previous sibling.
            boolean isOAnctor = false; // handle the last anctor point (like B's sibling in 'A -> B -> C, D, E(anctor) -> F, G,
                                        // H')
            Number _id = links[links.length - 1].getGroupId();
            for (Link link : links) {
                if (link.getTo().isDummy()) {
                    isOAnctor = true;
                    continue;
                }
                if (isOAnctor && (link.getGroupId() != null) && (_id != null) && (_id.intValue() == link.getGroupId().intValue())) {
                    leafNodes.add(link.getTo());
                }
            }

            Range range = getHorizontalRange(leafNodes);

            if (range != Range.ZERO && ((prevNode.getX() - getWidth(prevNode) / 2) <= (range.getMin() + range.getRange() / 2))) {
                slideValue = (range.getMin() + range.getRange() / 2) - prevNode.getX() - getWidth(prevNode) / 2;
            }

        }

        return slideValue;
    }

    /**
     * Whether the given node is the root node of an offset group.
     * 
     * @param curNode
     * @return
     */
    private boolean isOffsetRoot(Node curNode) {
        boolean isOffsetRoot = false;
        if (groups != null) {
            for (LinkGroup grp : groups) {
                double groupType = Double.NaN;
                if (grp.getGroupType() != null) {
                    groupType = grp.getGroupType().doubleValue();
                }
                if (LinkGroup.OFFSET_LAYOUT == groupType) {
                    if (grp.getRootNode() == curNode) {
                        isOffsetRoot = true;
                        break;
                    }
                }
            }
        }
        return isOffsetRoot;
    }

    /**
     * Find a dummy node in a list of nodes.
     * 
     * @param siblingNodes
     * @return the dummy node, if one is there. Else, returns null.
     */
    private static Node containsDummyNode(List<Node> siblingNodes) {
        for (Node node : siblingNodes) {
            if (node.isDummy()) {
                return node;
            }
        }
        return null;
    }

    /**
     * Removes the pruned nodes, and the links that are pruned or that attach to
     * a pruned node; such links are marked as pruned.
     */
    private void removePrunedNodes() {
        List<Link> list = new ArrayList<Link>();
        List<Node> nodeList = new ArrayList<Node>();
        if (nodes != null) {
            for (Node node : nodes) {
                if ((node != null) && (!node.isNodePruned())) {
                    nodeList.add(node);
                }
            }
            Node[] filtered = new Node[nodeList.size()];
            nodes = nodeList.toArray(filtered);
        }
        if (links != null) {
            for (Link link : links) {
                if (!link.isLinkPruned()) {
                    if (link.getFrom().isNodePruned() || link.getTo().isNodePruned()) {
                        link.setLinkPruned(true);
                    } else {
                        list.add(link);
                    }
                }
            }
            Link[] filtered = new Link[list.size()];
            links = list.toArray(filtered);

        }
    }

    /**
     * Moves ("slides") a set of nodes by the given amounts.
     * Currently, all nodes must be passed to this method. That is, when
     * a node is moved, all its children must be moved, and so on.
     */
    private void moveNodes(List<Node> nodes, double acrossMove, double downMove, double[] nextLeftPositionAtLevels, int level) {
        for (Node node : nodes) {
            moveNode(node, acrossMove, downMove);
            moveNodes(getChildren(node), acrossMove, downMove, nextLeftPositionAtLevels, level + 1);
        }

        // now make sure we don't overlap with our sibling.
        // It means that our nextRelativePosition may need to be changed.
        int lastIndex = nodes.size() - 1;
        if (lastIndex >= 0) {
            Node lastNode = nodes.get(lastIndex);
            double referencePointAfterLastNode = lastNode.getX() + getStackAdjustedWidth(lastNode) / 2 + getLeafNodeGap();
            if (referencePointAfterLastNode > nextLeftPositionAtLevels[level]) {
                nextLeftPositionAtLevels[level] = referencePointAfterLastNode;
            }
        }
    }

    /**
     * Moves a node on the given axis.
     * 
     * @param node
     * @param across
     * @param down
     */
    private static void moveNode(Node node, double across, double down) {
        node.moveBy(across, down);
    }

    /**
     * Place a node at the given coordinates.
     * 
     * @param across
     * @param down
     * @param node
     */
    private static void placeNode(double across, double down, Node node) {
        node.moveTo(across, down);
    }

    private static Range getHorizontalRange(List<Node> list) {
        if ((list == null) || (list.size() == 0)) {
            return Range.ZERO;
        }

        int lowerPosition = 0;
        int upperPosition = list.size() - 1;

        // The range uses the first and last nodes only, so nodes must be in left-to-right order.
        return new Range(list.get(lowerPosition).getX(), list.get(upperPosition).getX());
    }

    /** get space between nodes at the leaf level (sibling nodes) */
    protected double getLeafNodeGap() {
        return leafNodeGap;
    }

    /* compute gap for leaf nodes */
    protected static double computeLeafNodeGap(StyleSpec styleSpec) {
        if (styleSpec != null) {
            Insets insets = Insets.makeForStyle(styleSpec, EXTENT_FOR_CALCULATING_GAPS);
            return insets.getHorizontal();
        }
        return 0.0;
    }

    protected double getLevelGap() {
        return levelGap;
    }

    /* compute gap for level nodes */
    protected static double computeLevelGap(StyleSpec styleSpec) {
        if (styleSpec != null) {
            Insets insets = Insets.makeForStyle(styleSpec, EXTENT_FOR_CALCULATING_GAPS);
            return insets.getVertical();
        }
        return 0.0;
    }

    /** get the width used to position a node in the layout */
    protected double getStackAdjustedWidth(Node node) {
        // Stacked leaves store their shared stack width in info, which replaces the shape width.
        if ((node.getInfo() != null) && BasicFactory.isNumber(node.getInfo())) {
            return ((Number) node.getInfo()).doubleValue();
        }
        return getWidth(node);
    }

    /**
     * Gets the widths of a node's shape. This returns zero if the shape is null.
     * 
     * @param node
     * @return the width of a node's shape.
     */
    private double getWidth(Node node) {
        if (node.isDummy()) {
            // Dummy nodes have no shape; they take the element size along the across axis.
            Dim size = adapter.getElementSize(); // just need a single value
            if (isHorizontal()) {
                return size.getHeight();
            }
            return size.getWidth();
        }
        Shape shape = node.getShape();
        if (shape == null) {
            return 0.0;
        }

        if (isHorizontal()) {
            return shape.getBounds().getHeight();
        }
        return shape.getBounds().getWidth();
    }

    /**
     * Gets the height of a node's shape. This returns zero if the shape is null.
     * 
     * @param node
     * @return the height of a node's shape.
     */
    private double getHeight(Node node) {
        Shape shape = node.getShape();
        if (shape == null) {
            return 0.0;
        }

        if (isHorizontal()) {
            return shape.getBounds().getWidth();
        }
        return shape.getBounds().getHeight();
    }

    @Override
    protected void setupNodeLayering(Dim layoutExtent) {
        return;
    }

    @Override
    public Dim getPreferredSize(int geomId) {
        if (getPrefSize() == null) {
            makeNodesAndLinks(geomId);
            // A large fixed extent is used only for the preferred size pass; the result is not the
            // real layout.
            setShapesToNodes(EXTENT_FOR_PREF_SIZE);

            List<Node> roots = prepTree();
            placeTree(roots);

            double width = getPreferredAcrossRange(nodes).getRange();
            double height = getPreferredDownRange(nodes).getRange();
            Dim size = new Dim(width, height);
            // Sizes are computed in across/down terms and swapped back for horizontal
            // orientations.
            if (isHorizontal()) {
                size = new Dim(size.getHeight(), size.getWidth());
            }
            setPrefSize(size);
        }

        return getPrefSize();
    }

    private Range getPreferredAcrossRange(Node[] nodes) {
        if ((nodes == null) || (nodes.length == 0)) {
            return Range.EMPTY;
        }

        MutableRange nodesRange = null;
        for (Node node : nodes) {
            double widthI = (node.getShape() != null) ? node.getShape().getBounds().getWidth() : 0.0;
            if (nodesRange == null) {
                nodesRange = new MutableRange(0, node.getX() + getStackAdjustedWidth(node) / 2 + widthI);
            } else {
                nodesRange.unionValue(node.getX() + getStackAdjustedWidth(node) / 2 + widthI);
            }
        }
        return nodesRange;
    }

    private Range getPreferredDownRange(Node[] nodes) {
        if ((nodes == null) || (nodes.length == 0)) {
            return Range.EMPTY;
        }

        MutableRange nodesRange = null;
        for (Node node : nodes) {
            double heightI = (node.getShape() != null) ? node.getShape().getBounds().getHeight() : 0.0;
            if (nodesRange == null) {
                nodesRange = new MutableRange(0, node.getY() + getHeight(node) / 2 + heightI);
            } else {
                nodesRange.unionValue(node.getY() + getHeight(node) / 2 + heightI);
            }
        }
        // Half of the deepest level's height is added so the bottom row is not cut off.
        double depthAdj = getMaximumNodeHeight(numLevels - 1) / 2;
        return new Range(nodesRange.getMin(), nodesRange.getMax() + depthAdj);
    }

    protected static double[] makePrimitiveDoubleArray(int size) {
        double[] ret = new double[size];

        for (int i = 0; i < size; ++i) {
            ret[i] = 0.0f;
        }

        return ret;
    }

    private static List<Node> getChildren(Node node) {
        List<Node> list = new ArrayList<Node>();
        Link[] links = node.getOutLink();

        if (links != null) {
            for (Link link : links) {
                list.add(link.getTo());
            }
        }
        return list;
    }

    private static List<Node> getChildrenFromNodeInfo(Node node) {
        List<Node> childNodes = new ArrayList<Node>();
        if (node.getInfo() != null) {
            List<Link> list = ((ArrayList[]) node.getInfo())[0]; // out links of this node
            if (list != null) {
                for (Link link : list) {
                    childNodes.add(link.getTo());
                }
            }
        }
        return childNodes;
    }

    @Override
    public boolean respectsTransforms() {
        return false;
    }

    /**
     * Refits node data to a zero-to-one range.
     * 
     * @param nodes
     * @param acrossRange
     * @param downRange
     */
    @Override
    protected void refitNodes(Node[] nodes, Range acrossRange, Range downRange) {
        if ((nodes == null) || (acrossRange == null) || (downRange == null)) {
            return;
        }

        for (Node node : nodes) {
            node.setX(acrossRange.toZeroOne(node.getX()));
            node.setY(downRange.toZeroOne(node.getY()));
        }
    }

    protected boolean isNodePositioned(Node node) {
        return (node != null) && (node.positionSpecified());
    }

    /**
     * Sets a geometry node's shape as correctly transformed given a shape
     * and deform range.
     * 
     * @param shape
     * @param across
     * @param down
     * @param anchorAcross
     * @param anchorDown
     * @param viewport
     * @param node
     */
    @Override
    protected void applyBoundedAffineTransform(Shape shape, double across, double down, double anchorAcross, double anchorDown, Rect viewport,
            Node node) {
        if (isNodePositioned(node) || isMirror()) {
            // The anchor is mirrored for positioned nodes and for right-to-left or bottom-to-top
            // orientation.
            anchorDown = 1.0 - anchorDown;
        }
        double faceAlignment = 0.0;
        if ((node != null) && nodeFaceAlignment.containsKey(node)) {
            faceAlignment = nodeFaceAlignment.get(node);
        }
        // orientation code
        if (isHorizontal()) {
            shape.affine(across, -shape.getBounds().getX(), anchorAcross, -shape.getBounds().getY(), false);
            double ax = isNodePositioned(node) ? (viewport.getX() + down * viewport.getWidth())
                    : (viewport.getX() + (anchorDown * viewport.getWidth()));
            if (isNodePositioned(node)) {
                ax -= shape.getBounds().getWidth() / 2.0;
            } else if (isMirror()) {
                ax -= shape.getBounds().getWidth();
            }
            shape.affine(across, ax, anchorAcross, (isNodePositioned(node))
                    ? (viewport.getY() + (anchorDown * viewport.getHeight()) - shape.getBounds().getHeight() / 2.0) + faceAlignment
                            : (viewport.getY() + (down * viewport.getHeight()) - shape.getBounds().getHeight() / 2.0 + faceAlignment),
                    false
                    );
        } else { // vertical layout
            // need to adjust so that node face alignment is added after the mirror calculation of the x
            double ax = (viewport.getX() + (down * viewport.getWidth())) + faceAlignment;
            double ay = (viewport.getY() + (anchorDown * viewport.getHeight())) - shape.getBounds().getY();
            if (isNodePositioned(node)) {
                ay -= shape.getBounds().getHeight() / 2;
            } else if (isMirror()) {
                ay -= shape.getBounds().getHeight();
            }
            shape.affine(across, ax, anchorAcross, ay, false);
        }
    }

    @Override
    protected Range getAcrossRange(Node[] nodes) {
        if ((nodes == null) || (nodes.length == 0)) {
            return Range.EMPTY;
        }

        MutableRange nodesRange = null;
        for (Node node : nodes) {

            if (nodesRange == null) {
                nodesRange = new MutableRange(0, node.getX() + getStackAdjustedWidth(node) / 2);
            } else {
                nodesRange.unionValue(node.getX() + getStackAdjustedWidth(node) / 2);
            }
        }
        return nodesRange;
    }

    @Override
    protected Range getDownRange(Node[] nodes) {
        if ((nodes == null) || (nodes.length == 0)) {
            return Range.EMPTY;
        }

        MutableRange nodesRange = null;
        for (Node node : nodes) {
            if (nodesRange == null) {
                nodesRange = new MutableRange(0, node.getY() + getHeight(node) / 2);
            } else {
                nodesRange.unionValue(node.getY() + getHeight(node) / 2);
            }
        }
        double depthAdj = getMaximumNodeHeight(numLevels - 1) / 2;
        return new Range(nodesRange.getMin(), nodesRange.getMax() + depthAdj);
    }

    protected boolean isMirror() {
        return ("right-to-left".equals(orientation) || "bottom-to-top".equals(orientation));
    }

    protected boolean isHorizontal() {
        return isHorizontalLayout;
    }

    protected double getMaximumNodeHeight(int level) {
        if (level > maxHeightByLevel.size()) {
            return 0.0;
        }

        return maxHeightByLevel.get(level);
    }

    @Override
    protected void restoreLinkData() {
        double groupType;
        // Get the group node members out and store for rendering
        if (groups != null) { // tree always has groups (unless error) but check anyway
            for (LinkGroup grp : groups) {
                groupType = Double.NaN;
                if (grp == null) {
                    continue;
                }
                if (grp.getGroupType() != null) {
                    groupType = grp.getGroupType().doubleValue();
                }
                if (LinkGroup.STACK_LAYOUT == groupType) {
                    // For this group, setup the root to link to the correct group nodes
                    Node rootNode = grp.getRootNode();
                    Node anctor = null;
                    List<Node> dummyNodes = getDummyNodes(rootNode);
                    // When the root has a dummy chain, the stack hangs from the last dummy rather
                    // than the root.
                    if (dummyNodes.size() > 0) {
                        anctor = dummyNodes.get(dummyNodes.size() - 1);
                        rootNode = anctor;
                    }

                    if (rootNode == null) {
                        // A null root ends the whole restore, so groups after it are not
                        // processed.
                        return;
                    }

                    List<Link> links = grp.getLinks();
                    Link[] newOutLinks;

                    if (containsDummyNode(getChildren(rootNode)) != null) { // handle both if it has dummy node or not
                        // If the anchor still has a dummy child no group link was removed;
                        // otherwise one slot for the removed first group link is dropped.
                        newOutLinks = new Link[links.size() + rootNode.outLink.length];
                    } else {
                        newOutLinks = new Link[links.size() + rootNode.outLink.length - 1]; // remove the removed root to node link
                                                                                            // from orig violation
                    }

                    // start from the 1st link in links, add the link to root array, then add the
                    // rest of the preexisting root nodes
                    int i = 0;
                    // Out links are copied until the first one of this group, which marks where
                    // the stack links are inserted.
                    for (i = 0; i < rootNode.outLink.length; i++) {
                        if ((rootNode.outLink[i].getGroupId() != null) && (rootNode.outLink[i].getGroupId().equals(grp.getGroupId()))) {
                            break;
                        }
                        newOutLinks[i] = rootNode.outLink[i];
                    }
                    int groupLinkIndex = i;
                    int j = i;
                    for (i = 0; i < links.size(); i++, j++) {
                        Link newLink = new Link(rootNode, links.get(i).getTo());
                        newLink.copyInfoFrom(links.get(i));
                        newLink.setGroupId(grp.getGroupId());
                        newLink.setGroupType(LinkGroup.STACK_LAYOUT);
                        links.get(i).getTo().setInLink(new Link[] { newLink });
                        links.get(i).getTo().setOutLink(new Link[] {});
                        newOutLinks[j] = newLink;
                        // The original row link replaces the chained link in the primitive list,
                        // undoing convertLeafListToTree.
                        for (int fill = 0; fill < this.links.length; fill++) { // put the original link back in the primitive list
                            if (this.links[fill].getRow() == links.get(i).getRow()) {
                                this.links[fill] = links.get(i);
                                break;
                            }
                        }
                    }
                    // The first group link is skipped because the restored stack links take its
                    // place.
                    i = groupLinkIndex + 1; // skip the group link following next in the orig root list
                    for (; i < rootNode.outLink.length; i++, j++) {
                        newOutLinks[j] = rootNode.outLink[i];
                    }
                    rootNode.setOutLink(newOutLinks);
                }
            }
        }

    }

    /*
     * Adds routing points for the dummy chains of the offset groups and for the
     * links of every link group.
     */
    protected void createInteriorPointsForGroups(Dim layoutExtent) {
        double groupType;
        List<Node> offsetRoots = null;

        offsetRoots = new ArrayList<Node>();
        for (LinkGroup group : groups) {
            groupType = Double.NaN;
            if (group == null) {
                continue;
            }
            if (group.getGroupType() != null) {
                groupType = group.getGroupType().doubleValue();
            }
            if ((LinkGroup.OFFSET_LAYOUT == groupType) && hasDummyLeafNode(group.getRootNode().getOutLink())
                    && !offsetRoots.contains(group.getRootNode())) {
                createInteriorPointsForDummyNodes(group);
                offsetRoots.add(group.getRootNode());
            }
        }
        for (LinkGroup group : groups) {
            if (group == null) {
                continue;
            }
            List<Link> links = null;
            Link link = null;

            Node fromNode = null;
            Node toNode = null;
            links = group.getLinks();
            boolean isSpecialStackGroup = group.isSoleStackedGroup();
            List<Point> interiorPoints = null;
            for (int j = 0; j < links.size(); j++) {
                link = links.get(j);
                fromNode = link.getFrom();
                toNode = link.getTo();

                // each link gets its own interior points: the existing points of the link
                // are taken and the computed ones are added to them
                SharedLayoutInfo info = adapter.getSharedLayoutInfo();
                Point[] origInteriorPoints = info.getRoutingInfo(fromNode.getRow(), toNode.getRow());
                if (isSpecialStackGroup) {
                    origInteriorPoints = translateExistingInteriorPoints(origInteriorPoints, group, layoutExtent);
                }
                interiorPoints = new ArrayList<Point>();
                for (int i = 0; i < origInteriorPoints.length; i++) {
                    interiorPoints.add(origInteriorPoints[i]); // add existing points
                }

                Point[] routingLoc = computeInteriorPoints(link, group, interiorPoints, layoutExtent);
                if (routingLoc[0] != null) {
                    interiorPoints.add(routingLoc[0]);
                }
                if (routingLoc[1] != null) {
                    interiorPoints.add(routingLoc[1]);
                }
                info.addRoutingInfo(fromNode.getRow(), toNode.getRow(), interiorPoints, group.getGroupType());
                info.addSpecialStackGroupInfo(fromNode.getRow(), toNode.getRow(), isSpecialStackGroup);
            }

        }

    }

    private Point[] translateExistingInteriorPoints(Point[] origInteriorPoints, LinkGroup group, Dim layoutExtent) {
        // The vertical line of a sole stack sits 10 units in from the root's left edge, scaled
        // from layout extent into node space.
        double offset = 10.0 - getWidth(group.getRootNode()) / 2;
        double shift = 0;
        if (adapter.isSwapXY()) {
            shift = ((offset * this.getAcrossRange(nodes).getRange()) / layoutExtent.getHeight());
        } else {
            shift = ((offset * this.getAcrossRange(nodes).getRange()) / layoutExtent.getWidth());
        }
        double newX = group.getRootNode().getX() + shift;
        for (int i = 0; i < origInteriorPoints.length; i++) {
            origInteriorPoints[i].setX(newX);
        }
        return origInteriorPoints;
    }

    protected Point[] computeInteriorPoints(Link link, LinkGroup group, List<Point> interiorPoints, Dim layoutExtent) {
        Number groupTypeObj = group.getGroupType();
        Point[] interiorPointArray = new Point[2];
        Range depthRange = getDownRange(nodes);
        double fromY = link.getFrom().getY() + link.getFrom().getNodeHeight(depthRange.getRange());
        if ((interiorPoints != null) && (interiorPoints.size() > 0)) {
            fromY = swapYAsNeeded(depthRange, interiorPoints.get(0).getY());
        }
        double groupType = Double.NaN;
        if (groupTypeObj != null) {
            groupType = groupTypeObj.doubleValue();
        }
        if ((LinkGroup.NORMAL_LAYOUT == groupType) || (LinkGroup.OFFSET_LAYOUT == groupType)) {
            // Case 2 anctor
            Range acrossRange = group.getAcrossRange(isHorizontalLayout);
            double midPoint = acrossRange.getMin() + (acrossRange.getRange() * 0.5);
            // The routing point is placed 62.5% of the way from parent to child, e.g. from 0 to 80
            // gives 50.
            double routingY = fromY + (link.getTo().getY() - fromY) * 0.625; // close to at the anctor
            routingY = swapYAsNeeded(depthRange, routingY);
            interiorPointArray[0] = new Point(midPoint, routingY);
            interiorPointArray[1] = null;
        } else if (LinkGroup.STACK_LAYOUT == groupType) {
            // Case 3 leaf
            double point1x = 0.0;
            double point2x = 0.0;
            double point1y = 0.0;
            double point2y = 0.0;
            Range acrossRange = group.getAcrossRange(isHorizontalLayout);
            // Stack lines run 5 units left of the group range unless a sole stack uses the
            // root-relative line.
            point1x = acrossRange.getMin() - 5;
            if (group.isSoleStackedGroup()) {
                double offset = 10.0 - getWidth(group.getRootNode()) / 2;
                double d = 0;
                if (adapter.isSwapXY()) {
                    d = ((offset * this.getAcrossRange(nodes).getRange()) / layoutExtent.getHeight());
                } else {
                    d = ((offset * this.getAcrossRange(nodes).getRange()) / layoutExtent.getWidth());
                }
                double newX = group.getRootNode().getX() + d;
                point1x = (newX);
            }
            point2x = point1x;
            point1y = group.getLinks().get(0).getTo().getY();
            point2y = link.getTo().getY() + link.getTo().getNodeHeight(depthRange.getRange()) * .5;
            point1y = swapYAsNeeded(depthRange, point1y);
            point2y = swapYAsNeeded(depthRange, point2y);
            interiorPointArray[0] = new Point(point1x, point1y);
            interiorPointArray[1] = new Point(point2x, point2y);
        }
        return interiorPointArray;
    }

    private double swapYAsNeeded(Range depthRange, double newValueToScale) {
        double depth = newValueToScale;
        // Y is flipped against the depth range unless swap and reflect settings already flip it.
        if (adapter.isSwapXY()) {
            if (adapter.isReflectY()) {
                depth = depthRange.getMax() - newValueToScale;
            }
        } else if (!adapter.isReflectY()) {
            depth = depthRange.getMax() - newValueToScale;
        }
        return depth;
    }

    void createInteriorPointsForDummyNodes(LinkGroup group) {
        List<Node> targetedNodeList = null;
        Node rootNode = group.getRootNode();
        List<Node> dummies = getDummyNodes(rootNode);
        // Only called for offset roots with a dummy leaf, so the dummy list is never empty here.
        Node lastDummy = dummies.get(dummies.size() - 1);
        targetedNodeList = getChildren(lastDummy); // gets the targeted nodes of the dummy node
        List<Point> interiorPoints = null;

        Range depthRange = getDownRange(nodes);

        // The outcome must be that they have the same x-ref as the root of the offset group
        // If the link pointing to a node has no group type, the dummy layout type is used
        double newX = rootNode.getX();
        Node fromNode = rootNode;
        @SuppressWarnings("boxing")
        Double accumulatorA = null; // routing height of the first stacked target, shared by the following stacked targets

        for (Node toNode : targetedNodeList) {
            double type = Double.NaN;
            if (toNode.getInLink()[0].getGroupType() != null) {
                type = toNode.getInLink()[0].getGroupType().doubleValue();
            }
            // The first stacked target sets the routing height; later stacked targets reuse it so
            // they share one line.
            if ((accumulatorA == null) || (LinkGroup.STACK_LAYOUT != type)) {

                Node toNodeLocal = toNode;
                double y = lastDummy.getY() + (toNodeLocal.getY() - lastDummy.getY()) * 0.625;
                double routingY = swapYAsNeeded(depthRange, y);

                // Place at original interior location
                interiorPoints = new ArrayList<Point>();
                interiorPoints.add(new Point(newX, routingY));
                Number groupTypeObj = toNode.getInLink()[0].getGroupType(); // groups on in Link
                if (groupTypeObj == null) {
                    adapter.getSharedLayoutInfo().addRoutingInfo(fromNode.getRow(), toNodeLocal.getRow(), interiorPoints,
                            LinkGroup.DUMMY_LAYOUT);
                } else {
                    adapter.getSharedLayoutInfo().addRoutingInfo(fromNode.getRow(), toNodeLocal.getRow(), interiorPoints, groupTypeObj);
                }

                if ((accumulatorA == null) && (LinkGroup.STACK_LAYOUT == type)) {
                    accumulatorA = routingY;
                }
            } else { // stacked
                     // Place at top of existing point
                interiorPoints = new ArrayList<Point>();
                interiorPoints.add(new Point(newX, accumulatorA));
                adapter.getSharedLayoutInfo().addRoutingInfo(fromNode.getRow(), toNode.getRow(), interiorPoints, null);
            }
        }

    }

    public static List<Node> getDummyNodes(Node rootNode) {
        Link anctorLink = null;
        Link[] aLinks = rootNode.getOutLink();
        for (int i = 0; i < aLinks.length; i++) {
            if (aLinks[i].getTo().isDummy()) {
                // The last dummy among the out links starts the walk; the chain is followed
                // through each first out link.
                anctorLink = aLinks[i];
            }
        }
        List<Node> dummyNodeList = new ArrayList<Node>();
        Node anctor = null;
        while (anctorLink != null) {
            if (anctorLink.getTo().isDummy()) {
                anctor = anctorLink.getTo();
                dummyNodeList.add(anctor);
                if (anctor.getOutLink().length <= 0) {
                    break;
                }
                anctorLink = anctor.getOutLink()[0];
            } else {
                break;
            }
        }
        return dummyNodeList;
    }

    private static boolean hasDummyLeafNode(Link[] outLinks) {
        for (int i = 0; i < outLinks.length; i++) {
            if (outLinks[i].getTo().isDummy()) {
                return true;
            }
        }
        return false;
    }

}
