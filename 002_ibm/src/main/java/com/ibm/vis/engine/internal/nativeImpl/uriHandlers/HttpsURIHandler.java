package com.ibm.vis.engine.internal.nativeImpl.uriHandlers;

/**
 * Reads resources from https URLs.
 */
public class HttpsURIHandler extends AbstractURIHandler {

    @Override
    protected String getProtocol() {
        // The scheme name this handler is made for, without the colon.
        return "https"; //$NON-NLS-1$
    }
}
