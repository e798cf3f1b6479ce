package com.ibm.vis.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * An error in the specification, with its context parameters, the part of the spec at fault and
 * the spec version the rule applies from. It extends the spec exception of
 * com.ibm.vis.exceptions.internal, so the code that catches that one catches this one too.
 */
public class SpecException extends com.ibm.vis.exceptions.internal.SpecException {

    /** Parameter key of the part of the spec at fault. */
    public static final String SPEC = "spec";

    /** Parameter key of the spec version. */
    public static final String VERSION = "version";

    /**
     * @param message
     *            the message; may be null.
     * @param errorCode
     *            the error code
     * @param context
     *            the non-localized context string; may be null.
     * @param parameters
     *            the context parameters by key; may be null.
     * @param spec
     *            the part of the spec at fault; may be null.
     * @param version
     *            the spec version; may be null.
     * @param cause
     *            the cause; may be null.
     */
    public SpecException(String message, ErrorCode errorCode, String context, Map<String, Object> parameters, String spec,
            String version, Throwable cause) {
        // The spec and version are carried in the parameters map rather than in fields, so they
        // appear wherever the parameters are read.
        super(message, errorCode, context, withSpec(parameters, spec, version));
        if (cause != null) {
            // Left unset for a null cause, so a cause can still be set later; initCause may
            // succeed only once.
            initCause(cause);
        }
    }

    /** The parameters, with the spec and version added under their keys when given. */
    private static Map<String, Object> withSpec(Map<String, Object> parameters, String spec, String version) {
        if (spec == null && version == null) {
            // Nothing to add, so the caller's map, or null, is passed on as it is.
            return parameters;
        }
        // Copied so the caller's map is never changed; a "spec" or "version" key already in it is
        // overwritten.
        Map<String, Object> all = parameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameters);
        if (spec != null) {
            all.put(SPEC, spec);
        }
        if (version != null) {
            all.put(VERSION, version);
        }
        return all;
    }
}
