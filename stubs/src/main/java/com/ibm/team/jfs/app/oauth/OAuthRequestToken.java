/*
 * Stand-in for the host framework's OAuth 1.0 request token; the verifier is set once the user has
 * authorised it.
 */
package com.ibm.team.jfs.app.oauth;

public class OAuthRequestToken {

	public final String token;
	public final String secret;
	public final String verifier;

	public OAuthRequestToken(String token, String secret, String verifier) {
		this.token = token;
		this.secret = secret;
		this.verifier = verifier;
	}
}
