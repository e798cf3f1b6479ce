package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.spec.internal.ResourceSpec;

/**
 * Holds a validated resource spec. Construction throws SpecException unless the id, URIs and a
 * supported "content/format/native" type are all present.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ResourceAttributes {

    /**
     * Resource attributes taken from the spec
     */
    private static final String TYPE_DELIMITER = "/";
    private final String id;
    private final String type;
    private final String[] URIs;
    private final Object embeddedData;

    /**
     * Resource INTERNAL class fields
     */
    private String contentType = null;
    private String formatType = null;
    private String nativeType = null;

    public ResourceAttributes(ResourceSpec regs) {
        // id is REQUIRED
        // type is REQUIRED (validated in initResourceTypes)
        // URIs is REQUIRED
        // embeddedData is OPTIONAL
        if (regs.id != null && regs.id.length() > 0) {
            // A single URI is enough, but individual entries may still be null or blank.
            // getResource reports those entries when it tries each one.
            if (regs.URIs != null && regs.URIs.length > 0) {
                id = regs.id;
                type = regs.type;
                // Copies into a new array so later changes to the spec's array don't alter the
                // registered URIs.
                URIs = new String[regs.URIs.length];
                for (int i = 0; i < regs.URIs.length; i++) {
                    URIs[i] = regs.URIs[i];
                }
                embeddedData = regs.embeddedData;
            } else {
                String message = "Invalid resource URIs specified: '" + regs.URIs + "'";
                throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, message, null, null, null, null);
            }
        } else {
            String message = "Invalid resource id specified: '" + regs.id + "'";
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, message, null, null, null, null);
        }

        // Parse out & validate the type passed in
        initResourceTypes();
        // enforce embeddedData for ONLY TEXT NATIVE RESOURCES
        if (regs.embeddedData != null && !nativeType.equals(ResourcesConstants.TEXT)) {
            String message = "Only text native type Embedded resource supported. "
                    + "Specified native type: '" + nativeType + "'";
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, message, null, null, null, null);
        }
    }

    /** internal methods */

    private void initResourceTypes() {
        // Parse out & validate the type passed in
        if (type != null) {
            // The type must have exactly three parts. For example, "geo/json/text" gives geo, json
            // and text, while "geo/json" or "geo/json/text/x" is rejected.
            String[] registeredTypes = type.split(TYPE_DELIMITER);
            if (registeredTypes.length == 3 && validateResourceType(registeredTypes[0], registeredTypes[1], registeredTypes[2])) {
                // contentType
                contentType = registeredTypes[0];
                // formatType
                formatType = registeredTypes[1];
                // nativeType
                nativeType = registeredTypes[2];
            } else {
                String message = "Invalid resource type specified: '" + type + "'";
                throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, message, null, null, null, null);
            }
        } else {
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Invalid NULL resource type specified", null, null, null, null);
        }
    }

    /**
     * Resource accessor methods
     */
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the internal array, so a caller changing it changes this resource's URIs.
     */
    public String[] getURIs() {
        return URIs;
    }

    /**
     * Resource type parsed content
     */
    public String getContentType() {
        return contentType; // Ex: geo
    }

    public String getFormatType() {
        return formatType; // Ex: json
    }

    public String getNativeType() {
        return nativeType; // Ex: text
    }

    public Object getEmbeddedData() {
        return embeddedData;
    }

    /**
     * private (internal) methods
     */

    private boolean validateResourceType(String resourceType, String formatHandler, String nativeHandler) {
        // Currently ONLY geo content in JSON, and data content in CSV (for the CSV data provider),
        // supported
        if (!(resourceType.equals(ResourcesConstants.GEO) && formatHandler.equals(ResourcesConstants.JSON))
                && !(resourceType.equals(ResourcesConstants.DATA) && formatHandler.equals(ResourcesConstants.CSV)))
            return false;
        // Currently ONLY text nativeHandler supported
        if (!nativeHandler.equals(ResourcesConstants.TEXT))
            return false;
        return true;
    }
}
