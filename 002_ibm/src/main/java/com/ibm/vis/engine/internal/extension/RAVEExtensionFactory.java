/*
 * Abstract base for typed extension factories: subclasses supply the supported names and build
 * instances, and the final methods copy the names, test membership and check each creation result.
 */
package com.ibm.vis.engine.internal.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public abstract class RAVEExtensionFactory<T extends RAVEExtension> {

    /**
     * Get a copy of the list of the supported extension names.
     */
    public final List<String> getExtensionsSupported() {
        // Returns a fresh list, so callers can change it without touching the subclass list.
        return new ArrayList<String>(getExtensionNames());
    }

    protected abstract List<String> getExtensionNames();

    public final boolean supportsExtension(final String staticID) {
        final List<String> knownNames = getExtensionNames();
        return knownNames.contains(staticID);
    }

    public final T createExtension(final String extensionName) {
        // makeExtension runs first, even for unknown names; the check only looks at its result.
        return nullIfExtensionSupported(extensionName, makeExtension(extensionName));
    }

    protected abstract T makeExtension(String transformID);

    /*
     * A missing extension is only acceptable for a supported name.
     */
    private T nullIfExtensionSupported(final String staticID, final T toTest) {
        T result = toTest;
        // Example: a null result for a listed name is returned as null, but for an unlisted name
        // it throws EXTENSION_NOT_SUPPORTED; non-null results pass through unchecked.
        if (result == null) {
            if (!supportsExtension(staticID)) {
                throw new EngineException("Extension Point '" + staticID + " not supported",
                        ErrorCode.EXTENSION_NOT_SUPPORTED, null);
            }
        }
        return result;
    }
}
