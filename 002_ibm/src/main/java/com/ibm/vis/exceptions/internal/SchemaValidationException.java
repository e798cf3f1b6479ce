/*
 * Reports a failed schema check through a Diagnostic that is held from construction and shown as
 * the message.
 */
package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.internal.json.Diagnostic;

/**
 * Reports that a JSON spec fails schema validation.
 */

public class SchemaValidationException extends VisException {

    private final Diagnostic validationErrors;


    public SchemaValidationException(String message, ErrorCode errorCode, String localizedMessage,
            Diagnostic validationErrors) {
        super(message, errorCode, localizedMessage);
        this.validationErrors = validationErrors;
    }

    @Override
    public String getMessage() {
        // The message given to the constructor is not used here; the text comes only from the
        // diagnostic's toString, so the diagnostic must be non-null.
        return validationErrors.toString();
    }

}
