package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class StackTreeMap implements TreeMapAlgorithm
{
   private final TreeMapLayoutAdapter adapter;
   private Rect                       overallBounds;
   private int                        treeHeight;

   public StackTreeMap(final TreeMapLayoutAdapter adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public void createBounds(final TreeNode treeRoot, final Rect overallBounds, final TreeMapBoundsSetter boundsSetter)
   {
      // Both fields must be set before recursion starts, because getHeight reads them for every
      // node.
      this.overallBounds = overallBounds;
      this.treeHeight = treeRoot.getHeight();
      this.createBoundsInternal(treeRoot, overallBounds, boundsSetter);
   }

   // Positions the nodes in the tree relative to the root node position.
   // The root node position is unknown so we use the bounding rect to make it easier to understand code
   private void createBoundsInternal(final TreeNode n, final Rect overallBounds, final TreeMapBoundsSetter boundsSetter)
   {
      if (n == null)
      {
         return;
      }
      double yOffset = overallBounds.getY();
      double nodeHeight = this.getHeight(n);

      // A dummy root (i.e. multiple roots) gets no bounds of its own
      if (!n.isDummyRoot)
      {
         // Node is at the top of its region and spans its full width
         boundsSetter.setBounds(n, new Rect(overallBounds.getX(), overallBounds.getY(), overallBounds.getWidth(), nodeHeight));
         // Child of this node will be lower down than this node
         yOffset += this.getHeight(n);
      }

      if (n.getChildCount() == 0)
      {
         // Base of recursion (i.e. this node is a leaf)
         return;
      }

      // Compute total size of all members of the subtree
      final double total = n.getAggregatedSize(this.fillArcSpace);
      // The children are shifted past the parent's own share according to the alignment.
      double xOffset = overallBounds.getX();
      if (n.getSize() > 0f)
      {
         // The parent's own size takes a share of the width, so its children cover less than the
         // full width. For example, with a parent size of 2, a total of 10 and a width of 100, the
         // offset is 20. "middle" shifts the children by 10 and "end" shifts them by 20.
         final double parentOffset = (n.getSize() / total) * overallBounds.getWidth();
         final String alignment = this.getChildrenAlignment(n);
         if ("middle".equals(alignment))
         {
            xOffset += parentOffset / 2d;
         }
         else if ("end".equals(alignment))
         {
            xOffset += parentOffset;
         }
      }

      for (final TreeNode child : n.getChildren())
      {
         // The same fillArcSpace flag must be used here as for the total, or the children's widths
         // will not add up to the expected share of the parent.
         final double childSize = child.getAggregatedSize(this.fillArcSpace);
         final double childProportion = childSize / total;
         // The width is rounded by r3, so a tiny drift can build up in xOffset across many
         // siblings.
         final double width = MathUtil.r3(overallBounds.getWidth() * childProportion).doubleValue();

         final double childHeight = this.getHeight(child);

         final Rect childBounds = new Rect(xOffset, yOffset, width, childHeight);

         this.createBoundsInternal(child, childBounds, boundsSetter);

         // Slot over the width of the child
         xOffset += width;
      }
   }

   private String getChildrenAlignment(final TreeNode n)
   {
      // When fillArcSpace is on, children always take the full width, so alignment is ignored and
      // the default is used.
      if (n.getChildCount() > 0 && !this.fillArcSpace)
      {
         // Alignment is read only from the first child's style, and it applies to all of the
         // siblings.
         StyleSpec styleSpec = this.adapter.getStyle(n.getChild(0));
         if (styleSpec != null)
         {
            return styleSpec.align != null ? styleSpec.align : StackTreeMap.DEFAULT_CHILD_ALIGNMENT;
         }
      }
      return StackTreeMap.DEFAULT_CHILD_ALIGNMENT;
   }

   private double getHeight(final TreeNode n)
   {
      double height;
      StyleSpec styleSpec = this.adapter.getStyle(n);
      if (styleSpec != null)
      {
         // A style height is resolved against the overall height. If it cannot be converted, this
         // falls through to the per-level share.
         Double fixedTreeMapHeight = UnitConverter.convertLength(styleSpec.height, this.overallBounds.getHeight(), this.overallBounds.getHeight());
         if (fixedTreeMapHeight != null)
         {
            return fixedTreeMapHeight;
         }
      }

      // Fall back to an even share of the height per tree level
      height = this.overallBounds.getHeight() / this.treeHeight;

      // The per-level share is rounded to whole units. For example, a height of 100 over 3 levels
      // gives 33 per level, which leaves 1 unit unused at the bottom.
      return Math.round(height);
   }

   private boolean fillArcSpace = false;

   private static final String DEFAULT_CHILD_ALIGNMENT = "start";

   /**
    * Must be called before createBounds, because it changes both the aggregated sizes and the
    * alignment.
    */
   public final void setFillSpace(final boolean toggle)
   {
      this.fillArcSpace = toggle;
   }
}
