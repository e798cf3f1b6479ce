/*
 * Stand-in for the host framework's access to the servlet request behind a dispatched HttpRequest.
 */
package com.ibm.team.jfs.app;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.params.HttpParams;

public class RequestParams {

	/** The parameter under which the dispatcher stores the servlet request. */
	public static final String SERVLET_REQUEST = "servletRequest";

	public static HttpServletRequest getServletRequest(HttpParams params) {
		return (HttpServletRequest) params.getParameter(SERVLET_REQUEST);
	}

	/** The application's context path, e.g. "/rcladmin". */
	public static String getContextPath(HttpParams params) {
		return getServletRequest(params).getContextPath();
	}

	/** The application's root URI, e.g. "http://127.0.0.1:8080/rcladmin". */
	public static String getContextRootUri(HttpParams params) {
		HttpServletRequest request = getServletRequest(params);
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath();
	}
}
