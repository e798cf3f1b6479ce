/*
 * Registers one factory with the shared extension manager and builds placement helpers on request
 * by extension name. Each helper is constructed from the params argument cast to LayoutAdapter,
 * and any name it does not recognise yields null. registerExtensions is synchronized and guarded
 * by a static flag, so repeated calls register at most one factory.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
class DefaultDAGExtensions implements ExtensionFactory
{
   /**
    * Read and written only inside the synchronized registerExtensions, so the check and the set
    * happen together.
    */
   private static boolean registered = false;

   public static synchronized void registerExtensions()
   {
      if (! registered)
      {
         // The flag is set before registering, so a later call never retries even if
         // registerDefaultFactory throws.
         registered = true;

         RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultDAGExtensions());
      }
   }

   public DefaultDAGExtensions()
   {
   }

   @Override
   public Object newInstance(String extName, Object params)
   {
      // Matching is exact and case-sensitive, and a null extName matches nothing. The cast of
      // params is unchecked and only runs once a name matches.
      if ("symmetric".equals(extName))
      {
         return new SymmetricNodePlacement((LayoutAdapter)params);
      }
      else if ("maxOverlap".equals(extName))
      {
         return new MaximumOverlap((LayoutAdapter)params);
      }
      else if ("centerParent".equals(extName))
      {
         return new NaturalNodePlacement((LayoutAdapter)params);
      }
      else if ("spread".equals(extName))
      {
         return new SpreadLayersToEdge((LayoutAdapter)params);
      }
      else if ("centered".equals(extName))
      {
         return new CenteredInLayer((LayoutAdapter)params);
      }
      else if ("adaptive".equals(extName))
      {
         return new AdaptiveLayerVerticalPlacement((LayoutAdapter)params);
      }

      return null;
   }
}
