package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Container of flags describing the data semantics
 *             
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DataInfo {
   
   /*
    * Flags describing the data
    */
   
   /**
    * flag to require y field to be a value
    */
   boolean minValues;
   
   /**
    * flag to require y field to be a value
    */
   boolean maxValues;   
   
   /**
    * flag for rowcount is required
    */
   boolean rowCount; 
   
   /**
    * Flag for to require that the x field be a fixed set of categories
    */
   boolean categories;
   
   /**
    * Flag to indicate that x is a range
    */
   boolean rangeX;
   
   /**
    * Flag to indicate that the y value is a range or has min/max
    */
   boolean rangeY;
   
   /**
    * set to true if the facet fields should be set.  Does not imply paneled facet style.   
    */
   boolean facet;
}
