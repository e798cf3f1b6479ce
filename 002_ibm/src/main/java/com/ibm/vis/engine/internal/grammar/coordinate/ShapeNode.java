package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for leaf and group nodes in the hierarchical tree for layout.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\n"
             + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
             + "(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ShapeNode
{
   // shapes contained within this node
   private final List<Shape> shapes = new ArrayList<Shape>();
   // child nodes
   protected final List<ShapeNode> children = new ArrayList<ShapeNode>();
   // map to define the gap size at each level
   protected final HashMap<Integer, Double> levelGapSize = new HashMap<Integer, Double>();
   // flag if node is dirty and re-rendering required
   private boolean nodeIsDirty = false;
   // parent node
   private ShapeNode parent = null;
   // preferred width
   private double preferredWidth = 0;
   // max width
   private double maxWidth = 0;
   // padding around content
   private double padding = 0;
   // any excludable shapes (backgrounds, tick marks) will not have this set.
   private boolean nodeContainsElement = false;
   // the integer id of this node withing this level.
   private int id = 0;
   // true if leaf
   protected boolean nodeIsLeaf = true;
   // x rendering position.
   private double startX = 0;
   // true if node contains leaf children
   protected boolean nodeContainsLeaves = false;
   // previous sibling node to this node
   private ShapeNode previousSibling = null;
   // next sibling to this node
   private ShapeNode nextSibling = null;
   // empty child list if no children
   private static final List<ShapeNode> EMPTY_CHILD_LIST = new ArrayList<ShapeNode>();

   /**
    * Constructs a new ShapeNode with specified max allowed width.
    * 
    * @param maxWidth
    *           the max width
    */
   public ShapeNode(double maxWidth) {
      setMaxWidth(maxWidth);
   }

   /**
    * Gets the parent of this node, null if it is a root node
    * 
    */
   public final ShapeNode getParent()
   {
      return parent;
   }

   /**
    * Sets the parent of this node
    * 
    * @param parent
    *           the parent node
    */
   public final void setParent(ShapeNode parent)
   {
      this.parent = parent;
   }

   /**
    * Calculates the sizing of this node.
    * 
    * @param maxDepth
    *           the maximum depth
    * @param availableSpace
    *           the available space
    * 
    */
   public void calculateSizeAndGaps(double availableSpace, double maxDepth)
   {
      calculateSizing(availableSpace, maxDepth);
   }

   /**
    * Calculates the preferred and max width of this node.
    * 
    * @param maxDepth
    *           the maximum depth
    * @param availableSpace
    *           the available space
    * @return the preferred size
    */
   public double calculateSizing(double availableSpace, double maxDepth) {
      // Preferred width is the smaller of the depth and the space, clamped to zero by the setter;
      // for example depth 50 and space 30 gives 30.
      setPreferredWidth(Math.min(maxDepth, availableSpace));
      setMaxWidth(maxDepth);
      return getPreferredWidth();
   }

   /**
    * The calculation method for returning the gap size.
    * 
    * @param maxGapWidth
    *           the maximum gap width
    * @return the preferred gap size
    */
   public double calculateGaps(double maxGapWidth)
   {
      return 0;
   }

   /**
    * Pre-processing step, step is performed before any layout calculations are performed.
    */
   public void preProcess()
   {
      // nothing to do
   }

   /**
    * Returns true if node has any children to render
    */
   public boolean hasChildren()
   {
      return false;
   }

   /**
    * Returns the list of shapes associated with this node
    * 
    * @return the list of shapes
    */
   public final List<Shape> getShapes()
   {
      return shapes;
   }

   /**
    * Adds a shape to this node
    * 
    * @param tshape
    *           to add
    */
   public final void addShape(Shape tshape) {
      this.shapes.add(tshape);
      // Any added shape marks the node for re-rendering.
      setDirty(true);
      // Only element shapes set the flag; it is never cleared here.
      if (tshape.isElement()) {
         setContainsElement(true);
      }
   }

   /**
    * Sets the dirty flag of the node, indicating whether model needs re-rendering.
    * 
    * @param isDirty
    *           the dirty flag
    */
   public final void setDirty(boolean isDirty) {
      this.nodeIsDirty = isDirty;
   }

   /**
    * Returns true if model is dirty and requires rendering
    * 
    * @return the dirty flag
    */
   public final boolean isDirty() {
      return nodeIsDirty;
   }

   /**
    * Sets the preferred width of the node.
    * 
    * @param val
    *           the preferred width
    */
   public final void setPreferredWidth(double val)
   {
      // Negative widths are stored as 0.
      this.preferredWidth = Math.max(0, val);
   }

   /**
    * Gets the preferred width of the node.
    * 
    * @return the preferred width
    */
   public final double getPreferredWidth()
   {
      return preferredWidth;
   }

   /**
    * Sets the max width of the node.
    * 
    * @param val
    *           the max width
    */
   public final void setMaxWidth(double val)
   {
      this.maxWidth = Math.max(0, val);
   }

   /**
    * Gets the max width of the node.
    * 
    * @return the max width
    */
   public final double getMaxWidth()
   {
      return maxWidth;
   }

   /**
    * Returns the root node of this node
    * 
    * @return the root node.
    */
   public final ShapeNode getRootNode() {
      ShapeNode top = this;
      // Walks parents until one has none; this node is returned when it has no parent.
      while (top.parent != null) {
         top = top.parent;
      }
      return top;
   }

   /**
    * Sets the padding around the node.
    * 
    * @param val
    *           padding
    */
   public final void setPadding(double val)
   {
      this.padding = val;
   }

   /**
    * Get the padding around the node.
    * 
    * @return the padding
    */
   public final double getPadding()
   {
      return padding;
   }

   /**
    * Gets the start offset of the children. The offset is affected by alignment.
    * 
    * @return the start offset
    */
   public double getAlignedStart()
   {
      return 0;
   }

   /**
    * Returns child nodes, an empty list for this node
    * 
    * @return the list of children
    */
   public List<ShapeNode> getChildren()
   {
      // A shared list is returned for every leaf, so callers must not add to it.
      return EMPTY_CHILD_LIST;
   }

   /**
    * Gets the user set child spacing.
    * 
    * @return the child spacing
    */
   public double getGapSize()
   {
      return 0;
   }

   /**
    * Sets if this node contains shape that can be displayed (i.e. not axis lines, tick marks or background)
    * 
    * @param val
    *           true if node contains visible elements
    */
   private final void setContainsElement(boolean val)
   {
      this.nodeContainsElement = val;
   }

   /**
    * Gets if this node contains shape that can be displayed (i.e. not axis lines, tick marks or background)
    * 
    * @return true if node contains visible shapes
    */
   public final boolean containsElement()
   {
      return nodeContainsElement;
   }

   /**
    * Returns the numbers of nodes at specified level
    * 
    * @param level
    *           the level containing nodes to count
    * @param counter
    *           the current level marker
    * @return the number of elements at level
    */
   public int getNodesAtLevel(int level, int counter)
   {
      // The base class does not cache; groups override this with a root-level cache.
      return calculateNodesAtLevel(level, counter);
   }

   /**
    * Returns the numbers of nodes at specified level.
    * 
    * @param level
    *           the level containing nodes to count
    * @param counter
    *           the current level marker
    * @return the number of elements at level
    */
   protected int calculateNodesAtLevel(int level, int counter)
   {
      if (level == counter) {
         return 1;
      }
      return 0;
   }

   /**
    * Returns the size of the nodes at specified level
    * 
    * @param level
    *           the level to measure children nodes
    * @param counter
    *           the current level marker
    * @return the size of the nodes
    */
   public double getSizeOfNodesAtLevel(int level, int counter)
   {
      if (level == counter) {
         return this.getPreferredWidth();
      }
      return 0;
   }

   /**
    * Sets the (flattened index) of this node.
    * 
    * @param idx
    *           the flattened index
    */
   public final void setIndex(int idx)
   {
      this.id = idx;
   }

   /**
    * Returs the (flattened index) of this node.
    * 
    * @return index the flattened index
    */
   public final int getIndex()
   {
      return id;
   }

   /**
    * Gets level of this node in the node hierarchy
    */
   public int getLevel() {
      int l = 0;
      ShapeNode top = this;
      // Level is the number of parent links to the root, so the root is level 0.
      while (top.getParent() != null) {
         top = top.getParent();
         l++;
      }
      return l;
   }

   /**
    * Resets the order of a node, reverse can be used to reverse order
    */
   public void fixOrdering() {
      // do nothing, no children.
   }

   /**
    * Returns true if node is a leaf
    * 
    * @return true if node is a leaf node (has no children)
    */
   public final boolean isLeaf()
   {
      return this.nodeIsLeaf;
   }

   /**
    * Sets the start coordinate of the node.
    * 
    * @param startx
    *           the start coordinate
    */
   public final void setStartX(double startx)
   {
      this.startX = startx;
   }

   /**
    * Gets the start coordinate of the node.
    * 
    * @return the start coordinate
    */
   public final double getStartX()
   {
      return startX;
   }

   /**
    * Returns a list of all matching nodes for the specified shape details
    * 
    * @param referenceShape
    *           the shape to find
    * @param sequence
    *           the sequence
    * @return the matching nodes
    */
   public Collection<ShapeNode> findShapeNodes(Shape referenceShape, int sequence) {
      return null;
   }

   /**
    * Gets the gap size at specified level
    * 
    * @param level
    *           the level
    * @return the gap size, NaN if none is set
    */
   public final double getGapSizeAtLevel(int level)
   {
      Double gapSize = this.levelGapSize.get(level);
      if (gapSize == null) {
         // NaN, not 0, marks a level with no gap set, so a gap of 0 can be told apart.
         return Double.NaN;
      }
      return gapSize;
   }

   /**
    * Sets the gap size for a given level
    * 
    * @param level
    *           the level
    * @param gapSize
    *           the gap size
    */
   public void setGapSizeAtLevel(int level, double gapSize)
   {
      this.levelGapSize.put(level, gapSize);
   }

   /**
    * Returns leaf size
    * 
    * @return the leaf size
    */
   public double getLeafSize()
   {
      return 0;
   }

   /**
    * Returns the index map for the node and all children
    * 
    * @return the index map
    */
   public HashMap<Integer, ShapeNode> getIndexMap()
   {
      return null;
   }

   /**
    * Adds a child after the existing children.
    * 
    * @param curGroup
    *           the group to add
    * @param index
    *           the index, not used
    */
   public void add(ShapeNode curGroup, int index) {
      // The index argument is ignored; the node is always appended at the end.
      if (curGroup.isLeaf()) {
         setContainsLeaves(true);
      }
      curGroup.setParent(this);
      // Old sibling links are dropped first so a node moved from another group does not keep stale
      // neighbours.
      curGroup.setPreviousSibling(null);
      curGroup.setNextSibling(null);
      // The current last child and the new node are linked in both directions.
      if (children.size() > 0) {
         ShapeNode prevSibling = children.get(children.size() - 1);
         curGroup.setPreviousSibling(prevSibling);
         prevSibling.setNextSibling(curGroup);
      }
      children.add(curGroup);
      setDirty(true);
   }

   /**
    * Sets to true if node contains leaves
    * 
    * @param containsLeaves
    *           true if it contains leaves
    */
   private void setContainsLeaves(boolean containsLeaves)
   {
      nodeContainsLeaves = containsLeaves;
   }

   /**
    * Gets the number of gaps between elements at this level. Ie for 1 elements there are no gaps, for two there is one gap etc. Nodes with no children do not add to the gap count.
    */
   public final int getNumberOfGaps()
   {
      int result = 0;
      if (children.size() > 0) {
         result = children.size() - 1;
      }
      return result;
   }

   /**
    * Gets the max number of children n for this, used when comparing group gaps.
    */
   public int getMaxNumberOfChildren() {
      return children.size();
   }

   /**
    * Reverses the order of the children
    */
   public void reverse() {
      int size = children.size();
      // Swapping up to the midpoint reverses the list; with an odd size the middle stays put.
      int sMidPoint = size >> 1;
      int ci = 0;
      int cj = 0;
      ShapeNode t1;
      ShapeNode t2;
      for (int i = 0; i < sMidPoint; i++) {
         ci = i;
         cj = size - i - 1;
         t1 = children.get(ci);
         t2 = children.get(cj);
         // Sibling links are not swapped here; reversed order for siblings comes from isReversed
         // instead.
         children.set(cj, t1);
         children.set(ci, t2);
      }
   }

   /**
    * Returns true if node contains leaf nodes
    * 
    * @return true if node contains leaf nodes
    */
   protected boolean containsLeaves()
   {
      return nodeContainsLeaves;
   }

   /**
    * Returns the start of this child node rendering.
    * 
    * @param node
    *           the node to render up to
    * @return the offset to an inclusive of the the specified node.
    */
   public double getChildrenWidthTo(ShapeNode node)
   {
      ShapeNode sibling = node.getPreviousSibling();
      // The first child starts after the parent's start, alignment offset and padding.
      double offset = this.getStartX() + this.getAlignedStart() + this.getPadding();
      if (sibling != null) {
         // A later child starts after its previous sibling's end plus one gap; for example start
         // 10, width 20 and gap 5 give 35.
         offset = sibling.getStartX() + sibling.getPreferredWidth() + this.getGapSize();
      }
      return offset;
   }

   /**
    * Gets the previous sibling node before this node
    * 
    * @return the previous sibling
    */
   public final ShapeNode getPreviousSibling()
   {
      // The parent must be a ShapeGroup; a reversed parent swaps the meaning of previous and next,
      // and a root node has no parent to ask.
      return ((ShapeGroup) this.getParent()).isReversed() ? nextSibling : previousSibling;
   }

   /**
    * Sets the previous sibling node
    * 
    * @param previousSibling
    *           the previous sibling node
    */
   public final void setPreviousSibling(ShapeNode previousSibling)
   {
      this.previousSibling = previousSibling;
   }

   /**
    * Gets the next sibling
    * 
    * @return the next sibling
    */
   public final ShapeNode getNextSibling()
   {
      return ((ShapeGroup) this.getParent()).isReversed() ? previousSibling : nextSibling;
   }

   /**
    * Sets the next sibling node
    * 
    * @param nextSibling
    *           the next sibling node
    */
   public final void setNextSibling(ShapeNode nextSibling)
   {
      this.nextSibling = nextSibling;
   }
}
