package com.ibm.vis.exceptions;

import java.util.Map;

/**
 * An error of the engine, with its context parameters. It extends the engine exception of
 * com.ibm.vis.exceptions.internal, so the code that catches that one catches this one too.
 */
public class EngineException extends com.ibm.vis.exceptions.internal.EngineException {

    /**
     * @param message
     *            the message; may be null.
     * @param errorCode
     *            the error code
     * @param context
     *            the non-localized context string; may be null.
     * @param parameters
     *            the context parameters by key; may be null.
     */
    public EngineException(String message, ErrorCode errorCode, String context, Map<String, Object> parameters) {
        // Passes everything through unchanged; this class adds no state of its own.
        super(message, errorCode, context, parameters);
    }
}
