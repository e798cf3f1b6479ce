/*
 * Builds tree-map layout algorithm objects by name for the extension manager, and registers itself
 * there once as a default factory. `newInstance` keeps the parameter as the adapter only when it
 * is a `TreeMapLayoutAdapter`, and otherwise passes null. It then matches the name against the
 * `TreeMapLayouts` constants and creates the matching algorithm. The slice-and-dice and stack
 * variants also get a direction or fill flag set. Any name that matches no constant yields null.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
class DefaultTreeMapAlgorithms implements ExtensionFactory {
    /**
     * Guards against registering a second factory; it is read and written only inside the
     * synchronized method below.
     */
    private static boolean registered = false;
    
    /**
     * Static synchronized, so two threads calling this for the first time still register exactly
     * one instance.
     */
    static synchronized void registerExtensions() {
        if (registered == false) {
            registered = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultTreeMapAlgorithms());
        }
    }
    
    @Override
    public Object newInstance(final String name, final Object param) {
        TreeMapLayoutAdapter treeMapLayoutAdapter = null;
        // Any other parameter type, or null, leaves the adapter null; the shown algorithms then
        // lay out without padding.
        if (param != null && param instanceof TreeMapLayoutAdapter) {
            treeMapLayoutAdapter = (TreeMapLayoutAdapter)param;
        }
        
        if (TreeMapLayouts.squarify.name().equals(name)) {
            return new Squarify(treeMapLayoutAdapter);            
        } else if (TreeMapLayouts.pivotBySize.name().equals(name)) {
            return new PivotBySize(treeMapLayoutAdapter);
        } else if (TreeMapLayouts.sliceAndDice.name().equals(name)) {
            final SliceAndDice sliceAndDice = new SliceAndDice(treeMapLayoutAdapter);
            // False makes the first level stack children along y; the following levels alternate
            // axis in `SliceAndDice`.
            sliceAndDice.setHorizontal(false);
            return sliceAndDice;
        } else if (TreeMapLayouts.sliceAndDiceVertical.name().equals(name)) {
            final SliceAndDice sliceAndDice = new SliceAndDice(treeMapLayoutAdapter);
            // True makes the first level place children side by side along x.
            sliceAndDice.setHorizontal(true);
            return sliceAndDice;
        }  else if (TreeMapLayouts.stack.name().equals(name)) {
            return new StackTreeMap(treeMapLayoutAdapter);
        }  else if (TreeMapLayouts.stackFillSpace.name().equals(name)) {
            final StackTreeMap treeMap = new StackTreeMap(treeMapLayoutAdapter);
            treeMap.setFillSpace(true);
            return treeMap;
        }
        // Reached for unknown names, including a null name, since `equals` is called on the
        // constant.
        return null;
    }
}
