/*
 * Stand-in for the host framework's error responses.
 */
package com.ibm.team.jfs.app.util;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ErrorUtils {

	/** Turns an error answer of a called service into an exception. */
	public static void handleErrorResponse(HttpResponse response, String message) throws IOException {
		EntityUtils.consumeQuietly(response.getEntity());
		throw new HttpResponseException(response.getStatusLine().getStatusCode(),
				(message == null ? "" : message + ": ") + response.getStatusLine());
	}

	public static void internalError(HttpRequest request, HttpResponse response, String message) {
		error(response, HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
	}

	public static void handleUnknownException(HttpRequest request, HttpResponse response, Exception e) {
		error(response, HttpStatus.SC_INTERNAL_SERVER_ERROR, e.toString());
	}

	public static void unauthorizedUser(HttpRequest request, HttpResponse response, String message) {
		error(response, HttpStatus.SC_UNAUTHORIZED, message);
	}

	private static void error(HttpResponse response, int status, String message) {
		response.setStatusCode(status);
		response.setEntity(new StringEntity(message == null ? "" : message, ContentType.TEXT_PLAIN));
	}
}
