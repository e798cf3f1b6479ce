/*
 * Stand-in for the host framework's OAuth provider endpoints.
 */
package com.ibm.team.jfs.app.oauth;

public class OAuthProviderProperties {

	public final String requestTokenUrl;
	public final String userAuthorizationUrl;
	public final String accessTokenUrl;

	public OAuthProviderProperties(String requestTokenUrl, String userAuthorizationUrl, String accessTokenUrl) {
		this.requestTokenUrl = requestTokenUrl;
		this.userAuthorizationUrl = userAuthorizationUrl;
		this.accessTokenUrl = accessTokenUrl;
	}
}
