/*
 * Stand-in for the host framework's HTTP client factory.
 */
package com.ibm.team.jfs.app.http.client;

public class HttpClientBuilder {

	/** A client that signs its requests for the OAuth provider (the team server). */
	public static JazzHttpClient buildOAuthProviderClient() {
		return new JazzHttpClient();
	}
}
