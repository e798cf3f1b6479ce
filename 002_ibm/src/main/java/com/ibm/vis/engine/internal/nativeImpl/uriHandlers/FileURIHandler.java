/*
 * Resolves resource paths to file URIs and limits loading to the "file" scheme.
 */
package com.ibm.vis.engine.internal.nativeImpl.uriHandlers;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.net.URI;
import java.net.URISyntaxException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FileURIHandler extends AbstractURIHandler {

    @Override
    protected String resolveToURI(String uri) {
        if (uri != null) {
            if (uri.trim().startsWith("file:")) {
                return uri;
            }
            try {
                return (new URI("file", SpecUtil.getResourcePath() + uri, null)).toString();
            } catch (URISyntaxException e) {
                throw new EngineException(e.getMessage(), ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                        "Invalid Resource URI: '" + uri + "'", null);
            }
        }
        return null;
    }

    @Override
    protected String getProtocol() {
        return "file";
    }

}
