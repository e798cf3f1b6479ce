/*
 * Registers one factory with the shared extension manager and maps eight layout names to freshly
 * built layout objects. Each object receives params cast to LayoutAdapter. "network" gives a
 * StressLayout and "force" a ForceLayout from the stress packages, and "swimlane" gives a
 * SwimlaneLayout from the parent layout package. Any other name yields null, so the caller must
 * handle an unmatched name.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.SwimlaneLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.StressLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.force.ForceLayout;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Default graph layout factory.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class DefaultGraphLayouts implements ExtensionFactory
{
   /**
    * Shared across threads but touched only inside the synchronized registerExtensions, so at most
    * one instance is registered however often it is called.
    */
   private static boolean registered = false;

   public static synchronized void registerExtensions()
   {
      if (! registered)
      {
         // Set before the registration call, so a failure in registerDefaultFactory is not retried
         // by later calls.
         registered = true;

         RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultGraphLayouts());
      }
   }

   public DefaultGraphLayouts()
   {
   }

   @Override
   public Object newInstance(String extName, Object params)
   {
      // Names compare exactly and case-sensitively; a null extName falls through every test to
      // null. Each call builds a new object, so layouts are never shared between callers.
      if ("dag".equals(extName))
      {
         return new DAG((LayoutAdapter)params);
      }
      else if ("grid".equals(extName))
      {
    	  return new GridGraphLayout((LayoutAdapter)params);
      }
      else if ("network".equals(extName))
      {
    	  return new StressLayout((LayoutAdapter)params);
      }
      else if ("tree".equals(extName))
      {
    	  return new TreeLayout((LayoutAdapter)params);
      }
      else if ("swimlane".equals(extName))
      {
    	  return new SwimlaneLayout((LayoutAdapter)params);
      }
      else if ("process".equals(extName))
      {
    	  return new ProcessFlowLayout((LayoutAdapter)params);
      }
      else if ("fishbone".equals(extName))
      {
    	  return new FishboneLayout((LayoutAdapter)params);
      }
      else if ("force".equals(extName))
      {
    	  return new ForceLayout((LayoutAdapter)params);
      }

      // Null tells the caller this factory does not provide the requested name.
      return null;
   }
}
