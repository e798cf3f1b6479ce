/*
 * Supplies cloud and bubble layouts by name. registerExtensions hands one instance to
 * RAVEExtensionManager as a default factory, and newInstance later maps a name to a new layout
 * built around the LayoutAdapter passed as data.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import com.ibm.vis.engine.internal.grammar.layout.BubbleLayout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.extension.ExtensionFactory;
import com.ibm.vis.extension.internal.RAVEExtensionManager;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class DefaultCloudLayouts implements ExtensionFactory
{
    /**
     * Read and set only inside the synchronized registerExtensions, so repeated calls register a
     * factory once.
     */
    private static boolean initialized = false;

    public static synchronized void registerExtensions()
    {
        if (!initialized)
        {
            initialized = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultCloudLayouts());
        }
    }

    /**
     * Names match exactly and case-sensitively; unknown or null names return null. Non-null data
     * that is not a LayoutAdapter throws ClassCastException.
     */
    public Object newInstance(String name, Object data)
    {
        if ("cloud".equals(name))
            return new CloudLayout((LayoutAdapter) data);
        if ("bubble".equals(name))
            return new BubbleLayout((LayoutAdapter) data, false);
        // Only the boolean passed to BubbleLayout separates "bubble" from "bubble-square".
        if ("bubble-square".equals(name))
            return new BubbleLayout((LayoutAdapter) data, true);
        return null;
    }

}
