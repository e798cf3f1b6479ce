/*
 * Guards each incoming request with OAuth before any subclass handling runs. service first
 * requires the request's port and scheme to match the application root, and otherwise redirects to
 * the same path on the root. It then takes an access token from cookies, or exchanges an
 * authorized request token for one and saves it as cookies; with neither, unauthorized starts a
 * new authorization. It returns true whenever it has produced the response itself, and false only
 * after storing the token and consumer properties in the thread's HttpContext. Provider endpoints
 * come from service discovery on every call.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs.internal;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.app.util.config.BootstrapConfig;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public abstract class HelloBase extends RestService {

	public static Properties teamServerprop = null;
	public static String appAbsPath = null;
	/**
	 * Static, so all subclasses share it; service assigns it from the runtime class of whichever
	 * instance runs first, and the private helpers rely on that.
	 */
	private static Logger logger = null;

	@Override
	public boolean service(String method, HttpRequest request,
			HttpResponse response) throws IOException {
		
		if(logger==null){
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger.debug("HelloBase Service");

		BootstrapConfig config = BootstrapConfig.getInstance();
		OAuthConsumerProperties consumerProperties = config
				.getOAuthConsumerProperties();
		// Discovery is queried here on every request; the result is not cached.
		OAuthProviderProperties providerProperties = getOAuthProviderProperties();

		OAuthAccessToken accessToken =null;

		try {
			
			/** 
			 * First Check if the URI for request is consistent to dispatcher
			*/
			
			if(! isValidRequestURI(request)){
				// The 307 redirect set by the next call is the whole response, so true stops
				// further handling.
				logger.debug("Request is invalid");
				redirectToAppRootEquivalent(request, response);
				return true;
			}

			
			/**
			 * Check If the user is logged In.
			 * 
			 * Meaning does he have authorized access token.
			 */
			if (OAuthHelper.hasAccessToken(request,
					"hello_access_token",
					"hello_access_token_secret" )) {
				// These cookie names must match those written in the next branch, so a token
				// exchanged once is found here on later requests.
				logger.debug("Request has the token");
				accessToken = OAuthHelper
						.getAccessTokenFromRequest(
								request,
								"hello_access_token",
								"hello_access_token_secret");
			}
			else if (OAuthHelper.hasAuthorizedRequestToken(request)) {
				// The request carries an authorized request token, so it is traded at the
				// provider's access-token endpoint and saved as cookies scoped to the context
				// path.
				logger.debug("Request has authorized token. Creating access token");
				accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(
						providerProperties,
						config.getOAuthConsumerProperties(),
						OAuthHelper
						.getAuthorizedRequestTokenFromRequest(request));
				OAuthHelper.setAccessTokenAsCookies(
						response,
						accessToken,
						"hello_access_token",
						"hello_access_token_secret",
						RequestParams.getContextPath(request.getParams()));
			}
			else {
				// Neither token is present, so a new authorization is started and the response is
				// already complete.
				logger.debug("User is not authorized");
				unauthorized(request, response);
				return true;
			}
		} catch (Exception e) {
			// Failures from the URI checks, discovery or the token exchange all become an error
			// response and count as handled.
			logger.debug("Some Exception in HelloBase");
			logger.error("RCL_ADMIN_ERROR", e);
			ErrorUtils.handleUnknownException(request, response, e);
			return true;
		}
		logger.debug("Request has access token");
		// Reached only after a branch assigned accessToken, because every other path has returned.
		HttpContext context = ThreadContext.get();
		OAuthContextUtil.setOAuthAccessToken(context, accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(context, consumerProperties);

		return false;
	}

	protected void unauthorized(HttpRequest request, HttpResponse response)
			throws IOException, URISyntaxException, HttpException {

		// Obtains a fresh request token and builds the provider's authorization URL from it and
		// the original request URI.
		logger.debug("User is unauthorized.");
		BootstrapConfig config = BootstrapConfig.getInstance();
		logger.debug("BootstrapConfig : " + config.getApplicationRootUrl());
		OAuthProviderProperties providerProperties = getOAuthProviderProperties();
		OAuthRequestToken requestToken = OAuthHelper
				.getNewRequestTokenFromProvider(providerProperties,
						config.getOAuthConsumerProperties());
		logger.debug("Request Token is :- " + requestToken.token);
		String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(
				providerProperties, 
				request.getRequestLine().getUri(),
				requestToken );

		logger.debug("authorizationURL : " + authorizationURL);
		
		// Clients accepting HTML get a 302 to the authorization page; other clients get the URL in
		// the X-jazz-web-oauth-url header with an unauthorized error.
		if (HttpParseUtil.isMimeTypeAcceptable(
				request, "text/html", null) || 
				HttpParseUtil.isMimeTypeAcceptable(
						request, "application/xhtml+xml", null) ) {
			logger.debug("redirecting..");
			response.setHeader("Location", authorizationURL);
			response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
		}
		else { // Client doesn't accept HTML, so send the authorization URL in a header
			response.setHeader("X-jazz-web-oauth-url", authorizationURL);
			ErrorUtils.unauthorizedUser(request, response,
					"Authorization information is missing");
		}
	}

	/**
	 * Check if the request is destined for this dispatcher.
	 * 
	 * Only the port and scheme of the request URI are compared with the
	 * application root.
	 * 
	 * @throws URISyntaxException
	 */

	private boolean isValidRequestURI(HttpRequest request)
			throws URISyntaxException {
		BootstrapConfig config = BootstrapConfig.getInstance();
		URI uri = new URI(request.getRequestLine().getUri());

		URI appRoot = new URI(config.getApplicationRootUrl());

		logger.debug("URI : " + uri.getPort() + " " + uri.getScheme());
		logger.debug("appRoot : " + appRoot.getPort() + " "
				+ appRoot.getScheme());
		
		if (uri.getPort() == appRoot.getPort()
				&& uri.getScheme().equalsIgnoreCase(appRoot.getScheme())) {
			return true;
		}
		return false;
	}

	private void redirectToAppRootEquivalent(HttpRequest request,
			HttpResponse response) throws URISyntaxException {

		BootstrapConfig config = BootstrapConfig.getInstance();
		URI uri = new URI(request.getRequestLine().getUri());
		URI appRoot = new URI(config.getApplicationRootUrl());
		/* Build an AppRoot equivalent URI */
		URI equalivantURI = new URI(appRoot.getScheme(),
				appRoot.getAuthority(), uri.getPath(), uri.getQuery(),
				uri.getFragment());
		response.setHeader("Location", equalivantURI.toString());
		response.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
	}

	/*
	 * Reads the OAuth endpoints from the discovered OAuth service.
	 */
	private OAuthProviderProperties getOAuthProviderProperties()
			throws IOException {

		// The three property URIs are passed in the order request-token, user-authorization,
		// access-token, which is the order used by the constructor call below.
		IDiscoveryHelper helper = Discovery.getHelperForAppGroup();
		IServiceResource oauthservice = helper
				.getService(
						"http://jazz.net/xmlns/foundation/1.0/OAuth",
						null);

		logger.debug("SERVICE_PROPERTY_OAUTH_REQUEST_TOKEN "
				+ oauthservice.getProperty(
						"http://jazz.net/xmlns/foundation/1.0/oauthRequestTokenUrl")
						.getResourceURI());
		logger.debug("SERVICE_PROPERTY_OAUTH_USER_AUTHORIZATION "
				+ oauthservice.getProperty(
						"http://jazz.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl")
						.getResourceURI());
		logger.debug("SERVICE_PROPERTY_OAUTH_ACCESS_TOKEN "
				+ oauthservice.getProperty(
						"http://jazz.net/xmlns/foundation/1.0/oauthAccessTokenUrl")
						.getResourceURI());

		return new OAuthProviderProperties(oauthservice.getProperty(
				"http://jazz.net/xmlns/foundation/1.0/oauthRequestTokenUrl")
				.getResourceURI(), oauthservice.getProperty(
						"http://jazz.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl")
						.getResourceURI(), oauthservice.getProperty(
								"http://jazz.net/xmlns/foundation/1.0/oauthAccessTokenUrl")
								.getResourceURI());
	}
}
