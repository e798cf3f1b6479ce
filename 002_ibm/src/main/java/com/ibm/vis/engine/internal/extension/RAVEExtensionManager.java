package com.ibm.vis.engine.internal.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class RAVEExtensionManager implements ExtensionManager, ExtensionFactory {

    /**
     * Shared manager; the package-private constructor limits other instances to this package.
     */
    public static final RAVEExtensionManager INSTANCE = new RAVEExtensionManager();

    /**
     * Default list initialized to registered engine default extension factories. Consulted first
     * for every extension name.
     */
    private final ExtensionFactoryList defaultExtensions;

    /**
     * User list initialized to registered factories or empty. Consulted for namespaced extension
     * names that no default factory creates.
     */
    private final ExtensionFactoryList userExtensions = new ExtensionFactoryList();

    /**
     * Fall back list initialized to registered factories or empty. Fallbacks tried if user list
     * fails.
     */
    private final ExtensionFactoryList fallbackExtensions;

    /**
     * Create RAVEExtensionManager instance with empty factory lists. The shared instance is
     * {@link #INSTANCE}.
     */
    RAVEExtensionManager() {
        // Each manager owns separate default and fallback lists, so registrations on one instance
        // never reach another.
        defaultExtensions = new ExtensionFactoryList();
        fallbackExtensions = new ExtensionFactoryList();
    }

    /**
     * Add a default factory to this extension manager.
     *
     * @param factory
     *            default factory
     */
    public synchronized void registerDefaultFactory(final ExtensionFactory factory) {
        assert factory != null;
        defaultExtensions.add(factory);
    }

    @Override
    public synchronized void registerUserFactory(final ExtensionFactory factory) {
        assert factory != null;
        userExtensions.add(factory);
    }

    @Override
    public synchronized void registerFallbackFactory(final ExtensionFactory factory) {
        assert factory != null;
        fallbackExtensions.add(factory);
    }

    @Override
    public synchronized Object newInstance(final String extensionID, final Object specObj) {
        // Lookup order is default, then user, then fallback; the first non-null result wins.
        assert extensionID != null;

        // Check default factories first
        Object ext = defaultExtensions.newInstance(extensionID, specObj);

        // Namespaced names then go to the user factories, and to the fallbacks after.
        if (ext == null) {
            // Only IDs with a dot after the first character go past the defaults; "x.y" does, but
            // "xy" and ".y" return null when no default matches.
            if (extensionID.indexOf(".") > 0) {
                ext = userExtensions.newInstance(extensionID, specObj);
                if (ext == null) {
                    ext = fallbackExtensions.newInstance(extensionID, specObj);
                }
            }
        }
        return ext;
    }

    /**
     * Removes all registered default, user and fallback factories.
     */
    public void unregisterAllFactories() {
        // Not synchronized with the register methods; each list clears under its own lock, so a
        // concurrent lookup may see some lists already cleared and others not.
        userExtensions.removeAllFactories();
        defaultExtensions.removeAllFactories();
        fallbackExtensions.removeAllFactories();
    }

}
