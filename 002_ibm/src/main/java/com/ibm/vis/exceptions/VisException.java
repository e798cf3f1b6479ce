package com.ibm.vis.exceptions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Map;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n" + "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n" + "(C) Copyright Examplesoft Inc. 2012, 2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" + "\r\n")
public abstract class VisException extends RuntimeException {

    /**
     * Empty array returned when there are no parameter keys
     */
    private static final String[] NO_KEYS = new String[] {};

    /**
     * The error message.
     * 
     * This will be returned from {@link Throwable#getMessage()} if not null; otherwise the description of {@link #errorCode} is returned from
     * <code>getMessage()</code> and {@link #getLocalizedMessage()}.
     */
    private String message;

    /**
     * The error code. Might be null.
     */
    private ErrorCode errorCode;

    /**
     * Non-localized context description. The presence and type of context descriptions varies with error codes. Will always be null for some error
     * codes.
     */
    private String context;

    /**
     * Context parameters by key. Might be null.
     */
    private Map<String, Object> parameters;

    /**
     * Protected constructor
     * 
     * @param message
     *            the message; may be null.
     * @param errorCode
     *            the error code
     * @param context
     *            the non-localized context string; may be null.
     */
    protected VisException(String message, ErrorCode errorCode, String context) {
        // The message is also kept in a field because getMessage is overridden. The value passed
        // to super is used only by code that reads Throwable's own field.
        super(message);
        this.message = message;
        this.errorCode = errorCode;
        this.context = context;
    }

    /**
     * Protected constructor
     * 
     * @param message
     *            the message; may be null.
     * @param errorCode
     *            the error code
     * @param context
     *            the non-localized context string; may be null.
     * @param parameters
     *            the context parameters by key; may be null.
     */
    protected VisException(String message, ErrorCode errorCode, String context, Map<String, Object> parameters) {
        this(message, errorCode, context);
        this.parameters = parameters;
    }

    /*
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // A null message falls back to the code's description, so callers always get non-null
        // text, even when the error code is null.
        return message == null ? getErrorDescription() : message;
    }

    /*
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // This delegates to getMessage, so a subclass that overrides getMessage also changes the
        // localized message.
        return getMessage();
    }

    /**
     * Get the message for a specified locale
     * 
     * @param locale
     * @return the message; currently the same as {@link #getMessage()} regardless of <code>locale</code>.
     */
    public String getLocalizedMessageForLocale(String locale) {
        // The locale argument is not used.
        return getMessage();
    }

    /**
     * @return the error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return an English description of the error code, or the code's name if no description exists
     */
    public String getErrorDescription() {
        // A null error code yields "NULL ERROR CODE", never null.
        return ErrorCodeDescriptions.getDescription(errorCode);
    }

    /**
     * Returns a string describing the exceptions error code, where the string is localized to the default locale. May return the same as
     * {@link #getErrorDescription()}.
     * 
     * @return a string describing the exceptions error code
     */
    public String getLocalizedErrorDescription() {
        // A null locale is passed here, and the description lookup ignores the locale in any case.
        return ErrorCodeDescriptions.getLocalizedDescription(errorCode, null);
    }

    /**
     * Returns a string describing the exceptions error code, where the string is localized to the specified locale. May return the same as
     * {@link #getErrorDescription()}.
     * 
     * @return a string describing the exceptions error code. If localization to <code>locale</code> is not supported, this method may still have
     *         non-null contents but no acknowledgement will be given that the localization failed.
     */
    public String getLocalizedErrorDescriptionForLocale(String locale) {
        return ErrorCodeDescriptions.getLocalizedDescription(errorCode, locale);
    }

    /**
     * @return the (non-localized) context
     */
    public String getContext() {
        return context;
    }

    /**
     * @return the array of context parameter keys, or an empty array if there are no parameter keys. never null.
     */
    public String[] getParameterKeys() {
        // The shared empty array is returned to every caller when there are no parameters. A
        // zero-length array has nothing to change, so sharing it is harmless.
        if (parameters == null || parameters.isEmpty()) {
            return NO_KEYS;
        }
        return parameters.keySet().toArray(new String[parameters.size()]);
    }

    /**
     * @param key
     * @return the parameter value for a specified key, or null if there is no such context parameter.
     */
    public Object getParameterValue(String key) {
        return parameters == null ? null : parameters.get(key);
    }

}
