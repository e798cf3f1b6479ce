/*
 * Stand-in for the host framework's per-thread HTTP context: the context of the request being handled,
 * handed to outgoing calls so that they carry the signed-in user's OAuth token.
 */
package com.ibm.team.jfs.app;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ThreadContext {

	private static final ThreadLocal<HttpContext> CONTEXT = ThreadLocal.withInitial(BasicHttpContext::new);

	public static HttpContext get() {
		return CONTEXT.get();
	}

	static void clear() {
		CONTEXT.remove();
	}
}
