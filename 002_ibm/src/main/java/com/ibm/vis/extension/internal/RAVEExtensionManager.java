/*
 * Shared manager that keeps three factory lists, default, user and fallback, and acts as a factory
 * itself by searching them in that order. Default factories are asked about any class name. User
 * and fallback factories are asked only when the name has a dot after its first character.
 * Registration and lookup are synchronized on the manager, so they don't interleave.
 */
package com.ibm.vis.extension.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.extension.ExtensionFactory;
import com.ibm.vis.extension.ExtensionManager;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RAVEExtensionManager implements ExtensionManager, ExtensionFactory {
    /**
     * The constructor is package-private, so code outside this package registers with and looks up
     * through this instance.
     */
    public static final RAVEExtensionManager INSTANCE = new RAVEExtensionManager();

    private final ExtensionFactoryList defaultExtensions;
    private final ExtensionFactoryList userExtensions = new ExtensionFactoryList();
    private final ExtensionFactoryList fallbackExtensions;

    RAVEExtensionManager() {
        defaultExtensions = new ExtensionFactoryList();
        fallbackExtensions = new ExtensionFactoryList();
    }

    public synchronized void registerDefaultFactory(ExtensionFactory fact) {
        assert (fact != null);
        defaultExtensions.add(fact);
    }

    public synchronized void registerUserFactory(ExtensionFactory fact) {
        assert (fact != null);
        userExtensions.add(fact);
    }
    
    public synchronized void registerFallbackFactory(ExtensionFactory fact) {
        assert (fact != null);
        fallbackExtensions.add(fact);
    }

    public synchronized Object newInstance(String extClassName, Object object) {
        assert (extClassName != null);
        Object out = defaultExtensions.newInstance(extClassName, object);
        if (out == null) {
            // user and fallback factories are only consulted for qualified class names
            if (extClassName.indexOf(".") > 0) { //$NON-NLS-1$
                out = userExtensions.newInstance(extClassName, object);
                if (out == null)
                    out = fallbackExtensions.newInstance(extClassName, object);
            }
        }
        return out;
    }
}
