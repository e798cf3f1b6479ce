/*
 * Holds a binary resource payload; getData returns the stored byte array reference itself. The
 * type and encoding passed in are kept, but no shown method reads them.
 */
package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BinaryNativeResource implements INativeResource {

    private String encoding = null;
    private String type = null;
    private byte[] data = null;

    public BinaryNativeResource(String type, String encoding, byte[] data) {
        this.type = type;
        this.encoding = encoding;
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }
}
