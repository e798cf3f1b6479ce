/*
 * Stand-in for the host framework's OAuth 1.0 client side, a plain sign-in: request tokens are fetched
 * from the provider, the user is sent to the provider's authorisation page, the authorised request token
 * is exchanged for an access token, and the access token is kept in two cookies. Requests are signed with
 * the PLAINTEXT method (consumer secret & token secret in the Authorization header).
 */
package com.ibm.team.jfs.app.oauth;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class OAuthHelper {

	/** Secrets of the request tokens this application fetched and has not yet exchanged. */
	private static final Map<String, String> requestTokenSecrets = new ConcurrentHashMap<String, String>();

	public static boolean hasAccessToken(HttpRequest request, String tokenCookie, String secretCookie) {
		Map<String, String> cookies = getCookies(request);
		return cookies.containsKey(tokenCookie) && cookies.containsKey(secretCookie);
	}

	public static OAuthAccessToken getAccessTokenFromRequest(HttpRequest request, String tokenCookie,
			String secretCookie) {
		Map<String, String> cookies = getCookies(request);
		return cookies.containsKey(tokenCookie)
				? new OAuthAccessToken(cookies.get(tokenCookie), cookies.get(secretCookie)) : null;
	}

	public static void setAccessTokenAsCookies(HttpResponse response, OAuthAccessToken token, String tokenCookie,
			String secretCookie, String path) {
		String cookiePath = path == null || path.isEmpty() ? "/" : path;
		response.addHeader("Set-Cookie", tokenCookie + "=" + token.token + "; Path=" + cookiePath + "; HttpOnly");
		response.addHeader("Set-Cookie", secretCookie + "=" + token.secret + "; Path=" + cookiePath + "; HttpOnly");
	}

	/** True when the request is the provider's callback for a request token the user authorised. */
	public static boolean hasAuthorizedRequestToken(HttpRequest request) {
		Map<String, String> query = getQuery(request);
		return query.containsKey("oauth_token") && query.containsKey("oauth_verifier");
	}

	public static OAuthRequestToken getAuthorizedRequestTokenFromRequest(HttpRequest request) {
		Map<String, String> query = getQuery(request);
		String token = query.get("oauth_token");
		return new OAuthRequestToken(token, requestTokenSecrets.remove(token), query.get("oauth_verifier"));
	}

	public static OAuthRequestToken getNewRequestTokenFromProvider(OAuthProviderProperties provider,
			OAuthConsumerProperties consumer) throws IOException {
		Map<String, String> answer = post(provider.requestTokenUrl,
				authorization(consumer, null, null, null));
		OAuthRequestToken token = new OAuthRequestToken(answer.get("oauth_token"), answer.get("oauth_token_secret"),
				null);
		requestTokenSecrets.put(token.token, token.secret);
		return token;
	}

	public static String buildAuthorizationRedirectURL(OAuthProviderProperties provider, String callbackUrl,
			OAuthRequestToken token) {
		return provider.userAuthorizationUrl + (provider.userAuthorizationUrl.contains("?") ? "&" : "?")
				+ "oauth_token=" + encode(token.token) + "&oauth_callback=" + encode(callbackUrl);
	}

	public static OAuthAccessToken exchangeRequestTokenForAccessToken(OAuthProviderProperties provider,
			OAuthConsumerProperties consumer, OAuthRequestToken token) throws IOException {
		Map<String, String> answer = post(provider.accessTokenUrl,
				authorization(consumer, token.token, token.secret, token.verifier));
		return new OAuthAccessToken(answer.get("oauth_token"), answer.get("oauth_token_secret"));
	}

	/**
	 * Signs the request for the consumer and access token (an empty token: two-legged, as the consumer).
	 */
	public static void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer,
			OAuthAccessToken token) throws URISyntaxException, IOException {
		if (consumer != null) {
			request.setHeader("Authorization", authorization(consumer, token == null ? null : token.token,
					token == null ? null : token.secret, null));
		}
	}

	private static String authorization(OAuthConsumerProperties consumer, String token, String tokenSecret,
			String verifier) {
		StringBuilder header = new StringBuilder("OAuth oauth_consumer_key=\"").append(encode(consumer.key))
				.append("\", oauth_signature_method=\"PLAINTEXT\", oauth_version=\"1.0\"");
		if (token != null && !token.isEmpty()) {
			header.append(", oauth_token=\"").append(encode(token)).append('"');
		}
		if (verifier != null) {
			header.append(", oauth_verifier=\"").append(encode(verifier)).append('"');
		}
		String signature = encode(consumer.secret) + "&" + encode(tokenSecret);
		return header.append(", oauth_signature=\"").append(encode(signature)).append('"').toString();
	}

	private static Map<String, String> post(String url, String authorization) throws IOException {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(url);
			post.setHeader("Authorization", authorization);
			HttpResponse response = client.execute(post);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), url + ": " + body);
			}
			return toMap(body);
		}
	}

	private static Map<String, String> getCookies(HttpRequest request) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Header header : request.getHeaders("Cookie")) {
			for (String cookie : header.getValue().split(";")) {
				String[] nameValue = cookie.trim().split("=", 2);
				if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
					cookies.put(nameValue[0], nameValue[1]);
				}
			}
		}
		return cookies;
	}

	private static Map<String, String> getQuery(HttpRequest request) {
		String uri = request.getRequestLine().getUri();
		return toMap(uri.indexOf('?') == -1 ? "" : uri.substring(uri.indexOf('?') + 1));
	}

	private static Map<String, String> toMap(String form) {
		Map<String, String> map = new HashMap<String, String>();
		for (NameValuePair pair : URLEncodedUtils.parse(form, StandardCharsets.UTF_8)) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
