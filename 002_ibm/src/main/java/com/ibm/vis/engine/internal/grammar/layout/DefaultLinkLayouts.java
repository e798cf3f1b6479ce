/*
 * Creates link, sankey and edge-routing layouts for their string ids once registered with the
 * extension manager; registration happens at most once, guarded by the synchronized flag check.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;

class DefaultLinkLayouts implements ExtensionFactory{
    
    private static boolean registered = false;

    public static synchronized void registerExtensions() {
        if (!registered) {
            registered = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultLinkLayouts());
        }
    }

    
    @Override
    public Object newInstance(String layoutId, Object adapter) {
        // layoutId must be non-null, because equals is called on it; unknown ids yield null.
        if (layoutId.equals("link")) {
            return new LinkLayout((LayoutAdapter)adapter);
        }
        if (layoutId.equals("sankey")) {
        	return new Sankey((LayoutAdapter)adapter);
        }
        if (layoutId.equals("route")) {
            return new EdgeRouting((LayoutAdapter)adapter);
        }

        return null;
    }

}
