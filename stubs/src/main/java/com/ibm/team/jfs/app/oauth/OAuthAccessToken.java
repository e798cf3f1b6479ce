/*
 * Stand-in for the host framework's OAuth 1.0 access token (token and secret).
 */
package com.ibm.team.jfs.app.oauth;

public class OAuthAccessToken {

	public final String token;
	public final String secret;

	public OAuthAccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}
}
