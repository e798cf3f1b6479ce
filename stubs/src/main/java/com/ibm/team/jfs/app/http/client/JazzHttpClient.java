/*
 * Stand-in for the host framework's HTTP client: an Apache HttpClient that signs each request with the
 * OAuth consumer and access token of the context it is executed in (see OAuthContextUtil).
 */
package com.ibm.team.jfs.app.http.client;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

@SuppressWarnings("deprecation")
public class JazzHttpClient extends DefaultHttpClient {

	public JazzHttpClient() {
		addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				OAuthConsumerProperties consumer = OAuthContextUtil.getOAuthConsumerProperties(context);
				if (consumer != null && !request.containsHeader("Authorization")) {
					try {
						OAuthHelper.addAuthorizationHeader(request, null, consumer,
								OAuthContextUtil.getOAuthAccessToken(context));
					} catch (URISyntaxException e) {
						throw new HttpException(e.getMessage(), e);
					}
				}
			}
		});
	}

	public HttpContext createDefaultHttpContext() {
		return new BasicHttpContext();
	}
}
