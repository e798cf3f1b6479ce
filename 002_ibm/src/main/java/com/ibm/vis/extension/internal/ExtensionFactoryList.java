/*
 * Holds factories in registration order and answers newInstance by asking each in turn, returning
 * the first non-null result, or null when none answers or the list is empty.
 */
package com.ibm.vis.extension.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.extension.ExtensionFactory;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class ExtensionFactoryList implements ExtensionFactory {
    /**
     * Touched only inside synchronized methods, so adds and lookups on one list don't interleave.
     */
    private final ArrayList<ExtensionFactory> extensionFactories = new ArrayList<ExtensionFactory>();

    public ExtensionFactoryList() {
    }

    public synchronized void add(ExtensionFactory fact) {
        assert (fact != null);
        extensionFactories.add(fact);
    }

    public synchronized Object newInstance(String extClassName, Object object) {
        assert (extClassName != null);
        for (ExtensionFactory fact : extensionFactories) {
            Object out = fact.newInstance(extClassName, object);
            // Earlier-registered factories win: a later one is asked only when every factory
            // before it returned null.
            if (out != null)
                return out;
        }
        return null;
    }
}
