/*
 * Wraps raw text bytes and turns them into a String only on the first getData call, caching the
 * result. setStringData lets a caller supply the string directly, and once set, that string is
 * returned in place of decoding the bytes.
 */
package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.AbstractURIHandler;

/**
 * utf-8 encoding can be assumed if encoding is not defined
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TextNativeResource implements INativeResource {

    private static final String DEFAULT_TEXT_ENCODING = "utf-8";

    private String encoding = null;
    private byte[] data = null;
    private String type = null;
    private String stringData = null;

    public TextNativeResource(String type, String encoding, byte[] data) {
        this.type = type;
        this.encoding = encoding;
        this.data = data;
    }

    @Override
    public Object getData() {
        // Decoding happens at most once; if the data is null and no string has been set, getData
        // returns null.
        if (stringData == null && data != null) {
            // A null encoding becomes utf-8 and is written back to the field, so it stays fixed
            // for the life of this object.
            encoding = (encoding != null) ? encoding : DEFAULT_TEXT_ENCODING;
            stringData = AbstractURIHandler.convertByteArrayToString(data, encoding);
        }
        return stringData;
    }

    public void setStringData(String stringData) {
        // Only values accepted by BasicFactory.isString replace the cached string; otherwise the
        // previous value stays.
        if (BasicFactory.isString(stringData)) {
            this.stringData = stringData;
        }
    }
}
