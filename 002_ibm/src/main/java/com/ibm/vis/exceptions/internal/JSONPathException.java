/*
 * Carries a JSON path beside the usual message and error code, and adds that path to the message
 * text; the path is empty until setPath is called.
 */
package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

public class JSONPathException extends VisException {

    private String path = "";

    public JSONPathException(String message, ErrorCode errorCode, String localizedMessage) {
        super(message, errorCode, localizedMessage);
    }

    @Override
    public String getMessage() {
        // With no path set, a message "bad" reads "bad: ''".
        return super.getMessage() + ": '" + path + "'";
    }

    public void setPath(String path) {
        this.path = path;
    }

}
