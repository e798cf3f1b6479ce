/*
 * Reports schema validation failures, keeping the Diagnostic that lists them next to the path,
 * code, message and context passed to the base exception.
 */
package com.ibm.vis.exceptions.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.internal.json.Diagnostic;

import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SchemaValidationException extends VisException
{
    private Diagnostic validationErrors;

    public SchemaValidationException(String path, ErrorCode code, String message, Map<String, Object> ctx,
            Diagnostic validationErrors)
    {
        super(path, code, message, ctx);
        this.validationErrors = validationErrors;
    }

    @Override
    public String getMessage()
    {
        // The constructor's message is not used here: the text comes wholly from the diagnostic's
        // toString, so a null diagnostic makes this throw NullPointerException.
        return validationErrors.toString();
    }

    public Diagnostic getValidationErrors()
    {
        return validationErrors;
    }
}
