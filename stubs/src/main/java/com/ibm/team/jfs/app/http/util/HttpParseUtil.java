/*
 * Stand-in for the host framework's HTTP header parsing: content negotiation on the Accept header.
 */
package com.ibm.team.jfs.app.http.util;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public class HttpParseUtil {

	/**
	 * True when the request's Accept header (or defaultAccept when it has none; null: any type) takes the
	 * given media type, directly or through a wildcard, with a quality above 0.
	 */
	public static boolean isMimeTypeAcceptable(HttpRequest request, String mimeType, String defaultAccept) {
		StringBuilder accept = new StringBuilder();
		for (Header header : request.getHeaders("Accept")) {
			accept.append(accept.length() == 0 ? "" : ",").append(header.getValue());
		}
		if (accept.length() == 0) {
			accept.append(defaultAccept == null ? "*/*" : defaultAccept);
		}
		String type = mimeType.substring(0, mimeType.indexOf('/') + 1);
		for (HeaderElement element : BasicHeaderValueParser.parseElements(accept.toString(), null)) {
			String range = element.getName().trim();
			NameValuePair quality = element.getParameterByName("q");
			if (quality != null && Double.parseDouble(quality.getValue()) <= 0) {
				continue;
			}
			if (range.equalsIgnoreCase(mimeType) || range.equals("*/*") || range.equalsIgnoreCase(type + "*")) {
				return true;
			}
		}
		return false;
	}
}
