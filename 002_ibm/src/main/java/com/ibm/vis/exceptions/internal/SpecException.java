package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

public class SpecException extends VisException {

    public SpecException( String message, ErrorCode errorCode, String localizedMessage ) {
        // Adds no state; the type alone marks errors in the spec.
        super( message, errorCode, localizedMessage );
    }
}
