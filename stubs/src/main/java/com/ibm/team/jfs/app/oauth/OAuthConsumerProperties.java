/*
 * Stand-in for the host framework's OAuth consumer (the application's key and secret).
 */
package com.ibm.team.jfs.app.oauth;

public class OAuthConsumerProperties {

	public final String key;
	public final String secret;

	public OAuthConsumerProperties(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
