package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.List;

/**
 * A ShapeGroup is a node for layout grouping.
 */
@Copyright("\r\n\r\n"
             + "Licensed Materials - Property of IBM\r\n\r\n"
             + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
             + "(C) Copyright IBM Corp. 2012,2013\r\n\r\n"
             + "US Government Users Restricted Rights - Use, duplication or\r\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ShapeGroup extends ShapeNode
{
   // maximum number of a gaps at level as in nodesAtLevel
   private final HashMap<Integer, Integer> gapsAtLevel = new HashMap<Integer, Integer>();
   // maximum number of a node at level as defined by getNodesAtLevel()
   private final HashMap<Integer, Integer> nodesAtLevel = new HashMap<Integer, Integer>();
   // cached gap size
   private double gapSize = 0;
   // alignment
   private String alignment = "start";
   // true if nodes are reversed
   private boolean nodesReversed = false;

   /**
    * Constructs a new ShapeGroup with specified max width of displayable space. Class is used to form a hierarchical group shape nodes.
    * 
    * @param actualMaxWidth
    *           the max displayable space
    */
   public ShapeGroup(double actualMaxWidth) {
      super(actualMaxWidth);
      nodeIsLeaf = false;
   }

   /**
    * Clears cache
    */
   public void clearCache()
   {
      // clear cache
      ((ShapeGroup) this.getRootNode()).gapsAtLevel.clear();
      ((ShapeGroup) this.getRootNode()).nodesAtLevel.clear();
   }

   /**
    * Sets if nodes are to be reversed
    * 
    * @param isReversed
    *           true if reversed
    */
   public final void setIsReversed(boolean isReversed) {
      this.nodesReversed = isReversed;
   }

   /**
    * Returns true if nodes are reversed
    * 
    * @return true if nodes are reversed
    */
   public final boolean isReversed() {
      return nodesReversed;
   }

   /**
    * Returns child nodes
    * 
    * @return the list of children
    */
   public List<ShapeNode> getChildren() {
      return this.children;
   }

   /**
    * Returns true if the node has any children
    * 
    * @return true if children exist, false otherwise
    */
   public boolean hasChildren() {
      // True only when at least one child node was added.
      return getChildren().size() > 0 ? true : false;
   }

   /**
    * Pre-processes this node's children
    */
   public void preProcess() {
      for (ShapeNode child : this.children) {
         child.preProcess();
      }
   }

   /**
    * Returns a children's offset based on alignment
    * 
    * @return the offset
    */
   public double getAlignedStart() {
      double alignedOffset = 0;
      // Any alignment other than middle or end acts as start, giving offset 0.
      if ("middle".equals(alignment)) {
         // For example max width 100 and preferred width 60 gives an offset of 20.
         alignedOffset = 0.5 * (this.getMaxWidth() - this.getPreferredWidth());
      }
      else if ("end".equals(alignment)) {
         alignedOffset = this.getMaxWidth() - this.getPreferredWidth();
      }
      return alignedOffset;
   }

   /**
    * Sets cached gap size
    * 
    * @param gapSize
    *           the cached gap size
    */
   public void setGapSize(double gapSize) {
      this.gapSize = gapSize;
   }

   /**
    * Returns a cached gap size
    * 
    * @return the cached gap size
    */
   public double getGapSize() {
      // An empty group reports no gap regardless of the cached value.
      if (children.size() == 0) {
         return 0;
      }
      return gapSize;
   }

   /**
    * Sets the alignment of the children within the container
    * 
    * @param alignment
    *           the alignment
    */
   public void setAlignment(String alignment) {
      this.alignment = alignment;
   }

   /**
    * Returns the number of nodes in the tree at the level specified.
    */
   public int getNodesAtLevel(int level, int counter) {
      int cNodes = 0;
      // Counts are cached at the root by level only, so the counter argument is used only on a
      // cache miss; clearCache must run after the tree changes.
      Integer calculateNodesAtLevel = ((ShapeGroup) this.getRootNode()).nodesAtLevel.get(level);
      if (calculateNodesAtLevel != null) {
         cNodes = calculateNodesAtLevel;
      }
      else {
         cNodes = calculateNodesAtLevel(level, counter);
         ((ShapeGroup) this.getRootNode()).nodesAtLevel.put(level, cNodes);
      }
      return cNodes;
   }

   @Override
   protected int calculateNodesAtLevel(int level, int counter)
   {
      int count = 0;
      // At the target level an empty group still counts as one node.
      if (level == counter) {
         {
            if (children.size() == 0) {
               count = 1;
            }
            else {
               count = children.size();
            }
         }
         return count;
      }
      for (ShapeNode child : children) {
         count += child.calculateNodesAtLevel(level, counter + 1);
      }
      // A childless group above the target level counts once, so branches that end early still
      // occupy a slot.
      if (children.size() == 0) {
         count++;
      }
      return count;
   }

   @Override
   public double getSizeOfNodesAtLevel(int level, int counter)
   {
      double cNodes = 0;
      if (level == counter) {
         return this.getPreferredWidth();
      }
      double cSize = 0;
      for (ShapeNode child : this.getChildren()) {
         double sizeOfNodesAtLevel = child.getSizeOfNodesAtLevel(level, counter + 1);
         // check if it is a terminal node at level<level
         if (sizeOfNodesAtLevel > 0 && child.isLeaf()) {
            // assume gaps are 0
            cSize = (sizeOfNodesAtLevel * (getChildren().size()));
            return cSize;
         }
         cNodes += sizeOfNodesAtLevel;
      }
      cSize = cNodes;
      return cSize;
   }

   /**
    * Returns the number of gaps between nodes at this node's level, cached at the root node.
    */
   protected int getNumberOfGapsAtLevel()
   {
      int gaps = 0;
      if (((ShapeGroup) this.getRootNode()).gapsAtLevel.get(getLevel()) != null) {
         gaps = ((ShapeGroup) this.getRootNode()).gapsAtLevel.get(getLevel());
         return gaps;
      }
      // Gaps at a level are nodes at that level minus one, less the gaps already counted at the
      // parent level; for example 6 nodes under 2 parents give 5 - 1 = 4.
      int currentNodesAtLevel = ((ShapeGroup) getRootNode()).getNodesAtLevel(this.getLevel(), 0) - 1;
      int parentNodesAtLevel = 0;

      ShapeNode parent = this.getParent();
      int pLevel = this.getLevel() - 1;
      if (parent != null) {
         // The root has no parent, so its parent count stays 0.
         parentNodesAtLevel = ((ShapeGroup) getRootNode()).getNodesAtLevel(pLevel--, 0) - 1;
      }
      gaps = currentNodesAtLevel - parentNodesAtLevel;
      ((ShapeGroup) getRootNode()).gapsAtLevel.put(getLevel(), gaps);
      return gaps;
   }
}
