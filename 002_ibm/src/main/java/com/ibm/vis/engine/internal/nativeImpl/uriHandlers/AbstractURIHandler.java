/*
 * Loads an external resource named by a URI string into memory as a text or binary native
 * resource. getResource runs three overridable steps in order. resolveToURI rewrites the string,
 * getValidURL parses it and checks its scheme against getProtocol, and getResourceFromURL reads
 * the whole body and wraps it. Subclasses must supply getProtocol and may replace resolveToURI,
 * whose default returns the string unchanged. Failures along the way are reported as
 * EngineException.
 */
package com.ibm.vis.engine.internal.nativeImpl.uriHandlers;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.BinaryNativeResource;
import com.ibm.vis.engine.internal.resource.INativeResource;
import com.ibm.vis.engine.internal.resource.ResourceURIHandler;
import com.ibm.vis.engine.internal.resource.TextNativeResource;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class AbstractURIHandler implements ResourceURIHandler {

    /** Text resource. */
    static final String TEXT_RESOURCE = "text";

    /** Binary resource. */
    static final String BINARY_RESOURCE = "binary";

    /** @param uri
     * @return the text native resource */
    public final INativeResource getTextResource(String uri) {
        return getResource(uri, TEXT_RESOURCE);
    }

    /** @param uri
     * @return the binary native resource */
    public final INativeResource getBinaryResource(String uri) {
        return getResource(uri, BINARY_RESOURCE);
    }

    /** @return the default string */
    public static final String getDefaultURIType() {
        return "file";
    }

    /** @param data
     * @param charset
     * @return the text */
    public static final String convertByteArrayToString(byte[] data, String charset) {
        try {
            // Any failure while decoding, including an unknown charset name, is rethrown as an
            // EngineException with ENGINE_UNSUPPORTED_OPERATION.
            return new String(data, charset);
        } catch (Exception e) {
            String msg = "Encoding not supported on system." + charset;
            throw new EngineException(e.getMessage(), ErrorCode.ENGINE_UNSUPPORTED_OPERATION, msg,
                    null);
        }
    }

    /** @param uri
     * @param type
     * @return the resource */
    protected INativeResource getResource(String uri, String type) {
        String validUrl = resolveToURI(uri);
        URL url = getValidURL(validUrl);
        return getResourceFromURL(url, type);
    }

    protected abstract String getProtocol();

    protected URL getValidURL(String uri) {
        URL url = null;
        if (uri == null || uri.length() == 0) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Path for external resource cannot be null", null);
        }
        try {
            // Parsing through java.net.URI first rejects strings with illegal characters, such as
            // an unencoded space, before a URL is built.
            url = new URI(uri).toURL();
        } catch (URISyntaxException e) {
            String msg = "Path for external resource is not valid: '" + uri + "'";
            throw new EngineException(e.getMessage(), ErrorCode.ENGINE_ILLEGAL_ARGUMENT, msg,
                    null);
        } catch (MalformedURLException e) {
            String msg = "Path for external resource is not valid: '" + uri + "'";
            throw new EngineException(e.getMessage(), ErrorCode.ENGINE_ILLEGAL_ARGUMENT, msg,
                    null);
        }
        String protocol2 = getProtocol();
        if (protocol2 != null && uri.indexOf(":") > -1
                && !uri.substring(0, uri.indexOf(":")).equalsIgnoreCase(protocol2)) {
            String msg1 = "URL should start with '" + protocol2 + "'";
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT, msg1, null);
        }
        return url;
    }

    protected INativeResource getResourceFromURL(URL url, String type) {
        URLConnection connection;

        try {
            connection = url.openConnection();
            int size = connection.getContentLength();
            InputStream stream = connection.getInputStream();

            ByteArrayOutputStream bArrayStream;
            // getContentLength gives -1 when the length is unknown, so the buffer is presized only
            // when a length is reported.
            if (size != -1) {
                bArrayStream = new ByteArrayOutputStream(size);
            } else {
                bArrayStream = new ByteArrayOutputStream();
            }

            byte[] temparray = new byte[512];
            int nread = 0;
            // Reads the body in 512-byte chunks until the end of the stream, holding the whole
            // resource in memory.
            while ((nread = stream.read(temparray)) != -1) {
                bArrayStream.write(temparray, 0, nread);
            }

            String contentType = connection.getContentType();
            String contentEncoding = connection.getContentEncoding();
            stream.close();
            bArrayStream.close();
            return makeNativeResource(contentType, contentEncoding, bArrayStream.toByteArray(),
                    type);
        } catch (IOException e) {
            String msg = "Could not connect to given URL : '" + url.toString() + "'";
            throw new EngineException(e.getMessage(), ErrorCode.ENGINE_UNSUPPORTED_OPERATION, msg,
                    null);
        }
    }

    protected static INativeResource makeNativeResource(String contentType, String contentEncoding,
            byte[] byteArray, String type) {
        INativeResource resource = null;
        // Any type other than "text", null included, yields a binary resource.
        if (TEXT_RESOURCE.equals(type)) {
            resource = new TextNativeResource(contentType, contentEncoding, byteArray);

        } else {
            resource = new BinaryNativeResource(contentType, contentEncoding, byteArray);
        }
        return resource;
    }

    /**
     * FileURIHandler overrides this to turn relative paths into file URIs.
     */
    protected String resolveToURI(String uri) {
        return uri;
    }
}
