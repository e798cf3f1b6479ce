/*
 * Carries the JSON path at which an error was found, and optionally the root JSON object of that
 * document, on top of the usual error code, message and context. The message gets the current path
 * appended in quotes. The root is held as an object and turned into text only when getRoot is
 * called.
 */
package com.ibm.vis.exceptions.provisional;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

import java.io.IOException;
import java.util.Map;

/**
 * Exception that refers to a path within a JSON document.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class JSONPathException extends VisException {
    /**
     * Not final, and getMessage reads it at call time, so a later setPath changes the reported
     * message.
     */
    private String  path;
    private final JSONObject root;

    /**
     * Constructs a new instance of this class with the specified detail message.
     * 
     * @param message
     *            the detail message.
     */
    public JSONPathException(final String path, ErrorCode code, String message, Map<String,Object> ctx, JSONObject root) {
        super(message, code, path, ctx);
        this.path = path;
        this.root = root;
    }

    @Override
    public String getMessage() {

        // If the base message is "Missing key" and the path is "a.b", this returns: Missing key:
        // 'a.b'.
        return super.getMessage() + ": '" + path + "'";
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    public String getRoot() {
        if (root != null) {
            try {
                // An IOException from serialization is rethrown as an unchecked EngineException
                // with the invalid-JSON code, so callers need no checked handling; a null root
                // gives null instead.
                return BasicFactory.serialize(root);
            } catch (IOException e) {
                throw new EngineException(null, ErrorCode.TEMPLATE_INVALID_JSON, e.getMessage(),null);
            }
        }
        return null;
    }
}
