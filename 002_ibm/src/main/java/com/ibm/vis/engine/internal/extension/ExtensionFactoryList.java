package com.ibm.vis.engine.internal.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class ExtensionFactoryList implements ExtensionFactory {

    /**
     * A list of ExtensionFactory entries, which are unused except to create extensions. May be
     * empty; concurrent access is guarded by synchronized methods.
     */
    private final ArrayList<ExtensionFactory> extensionFactories = new ArrayList<ExtensionFactory>();

    /**
     * Starts with no factories; newInstance on an empty list returns null.
     */
    public ExtensionFactoryList() {
    }

    /**
     * Add a factory to this list.
     *
     * @param factory
     *            {@link ExtensionFactory}
     */
    public synchronized void add(final ExtensionFactory factory) {
        assert factory != null;
        // Duplicates are allowed; a factory added twice is asked twice, and earlier entries take
        // precedence over later ones.
        extensionFactories.add(factory);
    }

    public synchronized void remove(final ExtensionFactory factory) {
        assert factory != null;
        // Removes only the first matching entry, compared with equals; a factory never added is
        // ignored.
        extensionFactories.remove(factory);
    }

    public synchronized void removeAllFactories() {
        extensionFactories.clear();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.extension.ExtensionFactory#newInstance(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public synchronized Object newInstance(final String extensionID, final Object specObj) {
        assert extensionID != null;

        // Factories are asked in insertion order and the first non-null result wins, so a factory
        // added earlier shadows later ones for the same ID.
        for (final ExtensionFactory extensionFactory : extensionFactories) {
            final Object ext = extensionFactory.newInstance(extensionID, specObj);

            if (ext != null) {
                return ext;
            }
        }
        // Null means no factory produced an extension, including when the list is empty.
        return null;
    }

}
