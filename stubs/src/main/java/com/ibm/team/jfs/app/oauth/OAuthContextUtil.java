/*
 * Stand-in for the host framework's OAuth attributes of an HTTP context: the consumer and access token
 * with which the JazzHttpClient signs the requests it sends in that context.
 */
package com.ibm.team.jfs.app.oauth;

import org.apache.http.protocol.HttpContext;

public class OAuthContextUtil {

	private static final String ACCESS_TOKEN = "oauth.accessToken";
	private static final String CONSUMER = "oauth.consumerProperties";

	public static void setOAuthAccessToken(HttpContext context, OAuthAccessToken token) {
		context.setAttribute(ACCESS_TOKEN, token);
	}

	public static OAuthAccessToken getOAuthAccessToken(HttpContext context) {
		return (OAuthAccessToken) context.getAttribute(ACCESS_TOKEN);
	}

	public static void setOAuthConsumerProperties(HttpContext context, OAuthConsumerProperties consumer) {
		context.setAttribute(CONSUMER, consumer);
	}

	public static OAuthConsumerProperties getOAuthConsumerProperties(HttpContext context) {
		return (OAuthConsumerProperties) context.getAttribute(CONSUMER);
	}
}
