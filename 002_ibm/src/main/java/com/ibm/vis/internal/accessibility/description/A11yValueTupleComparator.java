/*
 * Sorts A11yValueTuples by the value at one tuple index, largest first. The column is fixed at
 * construction, and each comparison reads only that column.
 */
package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

/**
 * Orders tuples by the value in one column, largest first.
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class A11yValueTupleComparator implements Comparator<A11yValueTuple> {

   /** The column to compare */
   private final int col;

   /**
    * Constructor.
    * 
    * @param xNdx
    */
   protected A11yValueTupleComparator( int xNdx ) {
      col = xNdx;
   }

   @Override
   public int compare( A11yValueTuple o1, A11yValueTuple o2 ) {
      int stat = 0;
      // The column must be a valid index in both tuples, because getValue indexes its array
      // directly.
      A11yValue a1 = o1.getValue( col );
      A11yValue a2 = o2.getValue( col );

      // This reverses natural order: 3 against 7 gives 1, so 7 sorts first. Equal values give 0,
      // and so does NaN on either side, because both tests fail.
      if ( a1.value < a2.value ){
         stat = 1;
      } else if ( a1.value > a2.value ){
         stat = -1;
      }      
      return stat;
   }
}
