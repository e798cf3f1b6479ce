package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

import java.util.Map;

public class SpecException extends VisException {

    public SpecException( String message, ErrorCode errorCode, String localizedMessage ) {
        // Adds no state; the type alone marks errors in the spec.
        super( message, errorCode, localizedMessage );
    }

    /**
     * For the subclass of the same name in com.ibm.vis.exceptions, which carries context parameters.
     */
    protected SpecException(String message, ErrorCode errorCode, String localizedMessage,
            Map<String, Object> parameters) {
        super(message, errorCode, localizedMessage, parameters);
    }
}
