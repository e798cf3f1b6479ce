package com.ibm.vis.engine.internal.grammar.coordinate;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A comparator which compares using interval positions.
 */
public class PositionComparator implements Comparator<Number>
{
   // the depth
   private int depth = 1;
   // positions
   private final Position[] positions;

   /**
    * Constructs the comparator
    * 
    * @param positions
    *          the positions to compare
    * @param depth
    *          the depth of the comparator
    */
   public PositionComparator(Position[] positions, int depth) {
      // The array is held, not copied, so later changes to its entries change the ordering.
      this.positions = positions;
      this.depth = depth;
   }

   /**
    * Compares two elements
    * 
    * @return positive if greater, negative if less, 0 if equal
    */
   @Override
   public int compare(Number o1, Number o2) {
      int ro1 = o1.intValue();
      int ro2 = o2.intValue();

      // Level 0 of base is never compared; the loop starts at index 1 and reads up to depth - 1,
      // so each position's base must hold at least depth entries.
      for (int i = 1; i < depth; i++) {
         Double[] first_level = positions[ro1].base;
         Double[] second_level = positions[ro2].base;
         double res = first_level[i] - second_level[i];
         if (res < 0) {
            return -1;
         }
         else if (res > 0) {
            return 1;
         }
      }
      // Equal bases fall back to the original index, so the order is total and ties keep their
      // input order.
      double res0 = ro1 - ro2;
      if (res0 < 0) {
         return -1;
      }
      else if (res0 > 0) {
         return 1;
      }
      return 0;
   }

   /**
    * Returns the indices of the positions in sorted order.
    */
   public static int[] makeSortOrder(Position[] positions, int depth) {
      int[] eorder = null;
      int n = positions.length;
      // Boxed indices are needed because Arrays.sort with a Comparator only takes object arrays.
      Number[] order = new Number[n];
      for (int i = 0; i < order.length; i++) {
         order[i] = i;
      }
      // sort via position
      Arrays.sort(order, new PositionComparator(positions, depth));
      eorder = new int[n];
      for (int i = 0; i < eorder.length; i++) {
         eorder[i] = order[i].intValue();
      }
      return eorder;
   }
}
