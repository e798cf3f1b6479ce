/*
 * Registers, at most once per class load, a default extension factory that creates a
 * `TreeMapLayout` for the extension name "treemap" and returns null for any other name.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
public class DefaultTreeMapLayouts implements ExtensionFactory {
    /**
     * Guarded by the synchronized registration method, so the factory is added only on the first
     * call.
     */
    private static boolean initialized = false;
    
    public static synchronized void registerExtensions() {
        if (initialized == false) {
            initialized = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultTreeMapLayouts());            
        }
    }
    
    @Override
    public Object newInstance(final String extensionName, final Object param) {
        if ("treemap".equals(extensionName)) {
            // The cast is unchecked: a non-null parameter that is not a `LayoutAdapter` throws
            // `ClassCastException`, while null is passed through.
            return new TreeMapLayout((LayoutAdapter)param);
        }
        return null;
    }
}
