/*
 * Stand-in for the host framework's REST service base class: the dispatcher calls service(...) first and,
 * when it returns false (nothing written yet), doGet or doPost.
 */
package com.ibm.team.jfs.app;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public abstract class RestService {

	/**
	 * Returns true when the response has been written and the request needs no further handling.
	 */
	public boolean service(String method, HttpRequest request, HttpResponse response) throws IOException {
		return false;
	}

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
	}

	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
	}
}
