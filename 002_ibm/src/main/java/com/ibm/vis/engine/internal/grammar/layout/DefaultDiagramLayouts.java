/*
 * Registers one factory with the extension manager and builds diagram layouts from string
 * identifiers, wrapping the given adapter, which must be a LayoutAdapter or the cast fails.
 * registerExtensions may be called repeatedly, but only the first call registers.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.calendar.CalendarLayout;
import com.ibm.vis.engine.internal.grammar.layout.chord.ChordLayout;
import com.ibm.vis.engine.internal.grammar.layout.cloud.CloudLayout;
import com.ibm.vis.engine.internal.grammar.layout.pack.PackLayout;

public class DefaultDiagramLayouts implements ExtensionFactory{
    
    private static boolean initialized;

    public static synchronized void registerExtensions() {
        if (!initialized) {
            initialized = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultDiagramLayouts());
        }
    }

    
    @Override
    public Object newInstance(String layoutId, Object adapter) {
        // Comparing from the literal side means a null id falls through to the null result instead
        // of throwing.
        if ("cloud".equals(layoutId)) {
            return new CloudLayout((LayoutAdapter)adapter);
        }
        if ("bubble".equals(layoutId)) {
            return new BubbleLayout((LayoutAdapter)adapter,false);
        }
        // Same class as bubble; true makes resizing target the full width times height instead of
        // the largest inscribed circle.
        if ("bubble-square".equals(layoutId)) {
            return new BubbleLayout((LayoutAdapter)adapter,true);
        }
        if ("chord".equals(layoutId)) {
            return new ChordLayout((LayoutAdapter)adapter);
        }
        if ("calendar".equals(layoutId)) {
            return new CalendarLayout((LayoutAdapter)adapter);
        }
        if ("pack".equals(layoutId)) {
            return new PackLayout((LayoutAdapter)adapter);
        }
        return null;
    }

}
