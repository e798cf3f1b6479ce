/*
 * Takes a registration POST whose body carries a discovery URL, an OAuth consumer key and a
 * consumer secret. It writes those values into placeholder lines of the admin properties file,
 * then uses the same key and secret to make two-legged OAuth calls to the JTS server named in
 * teamserver.properties. Those calls import two functional users and register a trusted callback
 * URL. The static rcladminbaseURL is filled in by registerTrustAuthorization and read back in
 * saveOAuthData, so the registration must run before the final print.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.rcl.serverAdmin.util.URLValidator;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Servlet for app registration to JTS.
 */
public class JtsRegistrationServlet extends AbstractServlet{

	/**
	 * Static so the static helpers below can log; each failure path logs the exception before
	 * wrapping or returning.
	 */
	private static Logger		logger = Logger.getLogger(JtsRegistrationServlet.class.getName());
	
	private static final long	serialVersionUID = 1L;
	
	private static String rcladminbaseURL = null;
	
		
	/**
	 * Implements doPost servlet method.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// The body is parsed as form-style pairs, one value per name; the later code reads the
		// names discoveryService, secret and key.
		Map params = HttpRequestUtil.getSingleValueQueryParams(request.getInputStream());
		
		try {
			String PATH_URL;		
			String fs = System.getProperty("file.separator");
			PATH_URL = RuntimeParams.getInstance().getValueForParam("CURRPATH");
			// The target file is CURRPATH + separator +
			// conf/rcladmin/RCLServerAdminConfiguration.properties, built with the platform
			// separator.
			saveOAuthData(PATH_URL, "conf" + fs + "rcladmin" + fs + "RCLServerAdminConfiguration.properties", params);
		} catch (Exception e) {
			// Any failure, including the RuntimeException from saveOAuthData, is rethrown as an
			// IOException with the original as its cause, to fit the doPost signature.
			IOException ioe = new IOException();
			ioe.initCause(e);
		    logger.error("Exception occured", e);
		    throw ioe;
		}

	}

	/**
	 * Reads the whole file into memory, fills in placeholders, rewrites the file in place, then
	 * makes the remote calls. A missing secret, key or discoveryService value makes
	 * escapePropertyValue throw on null once a matching line is reached, and the error surfaces as
	 * a RuntimeException.
	 */
	private static void saveOAuthData(String location, String sourceFileName, Map<String, String> params) {
		BufferedReader br = null;
		FileWriter modifiedServerContent = null;
		BufferedWriter out = null;
		try {
			
			String fs = System.getProperty("file.separator");

			String sCurrentLine;
			String content = "";
			br = new BufferedReader(new FileReader(location + fs + sourceFileName));
			while ((sCurrentLine = br.readLine()) != null) {
				if(sCurrentLine.indexOf("discovery.url") != -1){
					String  discoURL = params.get("discoveryService");
					discoURL = escapePropertyValue(discoURL);
					// The regex matches the literal text \#DISCOURL\#, which is how the
					// placeholder appears in the file; for example discovery.url=\#DISCOURL\#
					// becomes discovery.url=https\://h\:9443/disco. quoteReplacement is needed
					// because the escaped value contains backslashes, which replaceAll would
					// otherwise treat as escapes.
					sCurrentLine = sCurrentLine.replaceAll("\\\\#DISCOURL\\\\#",Matcher.quoteReplacement(discoURL));
				}
				if(sCurrentLine.indexOf("consumer.secret") != -1){
					sCurrentLine = sCurrentLine.replaceAll("\\\\#CONSUMER_SECRET\\\\#",
						Matcher.quoteReplacement(escapePropertyValue(params.get("secret"))));
				}	
				if(sCurrentLine.indexOf("consumer.key") != -1){
					sCurrentLine = sCurrentLine.replaceAll("\\\\#CONSUMER_KEY\\\\#",
						Matcher.quoteReplacement(escapePropertyValue(params.get("key"))));
				}
				// Each line is rejoined with a bare newline, so the rewritten file uses that line
				// ending whatever the original one was.
				content += sCurrentLine;
				content += "\n";
			}
			// The reader is closed before the FileWriter opens the same path, and the FileWriter
			// truncates the file before the new content is written.
			br.close();
			modifiedServerContent = new FileWriter(location + fs + sourceFileName);
			out = new BufferedWriter(modifiedServerContent);
			out.write(content);
			out.close();
			
			// The full name and user id are the same string for both users; the trust registration
			// runs after them and sets rcladminbaseURL for the print below.
			importUser("rclreportinguser", "rclreportinguser",params.get("secret"), params.get("key"));
			importUser("rcladmin", "rcladmin",params.get("secret"), params.get("key"));
			registerTrustAuthorization(params.get("secret"), params.get("key"));
			
			// Prints only after a registration has built the URL, even if its POST then failed.
			if(rcladminbaseURL != null)
			System.out.println("URL to access application --> " + rcladminbaseURL + "/Main.jsp"); 
		} catch (Exception ex) {
			logger.error("Exception occured", ex);
			throw new RuntimeException(ex);
		} 
	}

	/**
	 * Escapes a value in java.util.Properties file syntax so it loads back unchanged. For example
	 * a=b#c becomes a\=b\#c, and a line break becomes \n. A null value throws when toCharArray is
	 * called.
	 */
	private static String escapePropertyValue(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\f': sb.append("\\f"); break;
				case ':': case '=': case '#': case '!': sb.append('\\').append(c); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param fullName - full name of the user
	 * @param userId - userId
	 * @param secret - jts secret
	 * @param key	- jts key
	 * Method to import jts user
	 */
	public static boolean importUser(String fullName, String userId, String secret, String key) {

		// Sets up a client whose context carries the consumer key and secret with an empty access
		// token. Reads the JTS base URL, then posts one contributor to the multipleNewContributors
		// admin service. Failures are logged and false is returned.
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		com.ibm.team.jfs.app.oauth.OAuthConsumerProperties oauthConsumer = null;
		com.ibm.team.jfs.app.oauth.OAuthAccessToken oauthAccessToken = null;
		
		HttpContext st_httpcontextJAZZFunctionalUser=null;
		
		st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();		
		oauthConsumer = new com.ibm.team.jfs.app.oauth.OAuthConsumerProperties(key, secret);
		oauthAccessToken = new com.ibm.team.jfs.app.oauth.OAuthAccessToken("", "");
		OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser, oauthAccessToken);
		OAuthContextUtil.setOAuthConsumerProperties(st_httpcontextJAZZFunctionalUser, oauthConsumer); 

		Properties teamServerprop = new Properties();
		// The server path is joined directly to "conf", so it must end with a separator.
		String PATH_URL = RuntimeParams.getInstance().getServerPath();
		try {
			// A load failure is only logged; the property is then null and the URL becomes
			// "null/service/...", which goes to the validator below.
			teamServerprop.load(new FileInputStream(PATH_URL + "conf" + System.getProperty("file.separator")
				+ "jts" + System.getProperty("file.separator") + "teamserver.properties"));
		} catch (Exception ex) {
			logger.error("Exception occured", ex);
		}
		String userRegistry =  "/service/com.ibm.team.repository.service.internal.IAdminRestService/multipleNewContributors";
		
		String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
		
		String getConsumer = baseURL + userRegistry;

		HttpPost reqQueryForLQE = null;
		
		// The request is built only when URLValidator returns a non-null URL for the composed
		// address.
		if (null != URLValidator.getValidURL(getConsumer)) {
			reqQueryForLQE = new HttpPost(URLValidator.getValidURL(getConsumer));
			URI reqUri = URI.create(getConsumer);
			HttpHost target = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
			HttpResponse localHTTPResponse = null;
			try {
				reqQueryForLQE.addHeader("Accept", "text/json");
				reqQueryForLQE.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// For the rcladmin user the form body is
				// jsonUserInfo=[{"name":"rcladmin","userId":"rcladmin","emailAddress":"Unknown"}],
				// sent without URL-encoding.
				String jsonPayload = "[{\"name\":\""+fullName+"\",\"userId\":\""+userId+"\",\"emailAddress\":\"Unknown\"}]";  
					HttpEntity entity=null;
				StringEntity strentity = new StringEntity("jsonUserInfo=" + jsonPayload);
					entity = strentity;
				reqQueryForLQE.setEntity(entity);

				// The prepared context lets the OAuth client sign the request with the consumer
				// key and secret.
				localHTTPResponse = httpClient.execute(reqQueryForLQE, st_httpcontextJAZZFunctionalUser);
				// Get end time
				long endTime = System.currentTimeMillis();
			} catch (ClientProtocolException e) {
				logger.error("ClientProtocolException occured", e);
				return false;
			} catch (IOException e) {
				logger.error("IOException occured", e);
				return false;
			} catch (Exception ex) {
				logger.error("Exception occured", ex);
				return false;
			}

			HttpEntity responseEntity = localHTTPResponse.getEntity();
			String strResponse = null;
			if (null != responseEntity) {
				try {
					// Reading the body consumes the entity; read errors are logged only.
					strResponse = new String(EntityUtils.toString(responseEntity));
					
				} catch (ParseException e) {
					logger.error("ParseException occured", e);
				} catch (IOException e) {
					logger.error("IOException occured", e);
				}
			}
		    return false;
		}
		return false;
	}

	/**
	 * 
	 * @param secret - jts secret
	 * @param key	- jts key
	 * Method to register the rcladmin URL as a trusted authorized callback in jts
	 */
	private static boolean registerTrustAuthorization(String secret, String key) {

		// Uses the same OAuth and teamserver.properties setup as importUser, then posts a
		// configurationUpdates request that sets oauth.trustedAuthorizedCallbacks to this app's
		// URL.
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		com.ibm.team.jfs.app.oauth.OAuthConsumerProperties oauthConsumer = null;
		com.ibm.team.jfs.app.oauth.OAuthAccessToken oauthAccessToken = null;
		
		HttpContext st_httpcontextJAZZFunctionalUser=null;
		
		st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();		
		oauthConsumer = new com.ibm.team.jfs.app.oauth.OAuthConsumerProperties(key, secret);
		oauthAccessToken = new com.ibm.team.jfs.app.oauth.OAuthAccessToken("", "");
		OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser, oauthAccessToken);
		OAuthContextUtil.setOAuthConsumerProperties(st_httpcontextJAZZFunctionalUser, oauthConsumer); 

		Properties teamServerprop = new Properties();
		String PATH_URL = RuntimeParams.getInstance().getServerPath();
		
		try {
			teamServerprop.load(new FileInputStream(PATH_URL + "conf" + System.getProperty("file.separator")
				+ "jts" + System.getProperty("file.separator") + "teamserver.properties"));
		} catch (Exception ex) {
			logger.error("teamServerprop loading failed",ex);
		}
		
		String configuration =  "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates";
		
		String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
			
		String getConsumer = baseURL + configuration;

		HttpPost reqQueryForLQE = null;
		
		if (null != URLValidator.getValidURL(getConsumer)) {
			// The request object is created only for a URL that passes validation.
			reqQueryForLQE = new HttpPost(URLValidator.getValidURL(getConsumer));
		}
			URI reqUri = URI.create(getConsumer);
			HttpHost target = new HttpHost(reqUri.getHost(), reqUri.getPort(), reqUri.getScheme());
			HttpResponse localHTTPResponse = null;
			try {
				reqQueryForLQE.addHeader("Accept", "text/json");
				reqQueryForLQE.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				
				rcladminbaseURL = reqUri.getScheme() + "://" + reqUri.getHost()
					+ (reqUri.getPort() != -1 ? ":" + reqUri.getPort() : "") + "/rcladmin";
				String jsonPayload = "[{\"name\":\"oauth.trustedAuthorizedCallbacks\",\"value\":\""+rcladminbaseURL+"\"," +
					"\"serviceImplementationName\":\"com.ibm.team.repository.service.internal.oauth.TrustedCallbackService\"}]";  
				
				HttpEntity entity=null;
				// The JSON array is URL-encoded with the one-argument URLEncoder.encode, which
				// uses the platform default charset, and sent as the value of the updates form
				// field.
				StringEntity strentity = new StringEntity("updates=" + URLEncoder.encode(jsonPayload));
				entity = strentity;
				reqQueryForLQE.setEntity(entity);

				localHTTPResponse = httpClient.execute(reqQueryForLQE, st_httpcontextJAZZFunctionalUser);
				// Get end time
				long endTime = System.currentTimeMillis();
			} catch (ClientProtocolException e) {
				logger.error("ClientProtocolException occured", e);
				return false;
			} catch (IOException e) {
				logger.error("IOException occured", e);
				return false;
			} catch (Exception ex) {
				logger.error("Exception occured", ex);
				return false;
			}

			HttpEntity responseEntity = localHTTPResponse.getEntity();
			String strResponse = null;
			if (null != responseEntity) {
				try {
					// Errors while reading the response body are logged, not thrown.
					strResponse = new String(EntityUtils.toString(responseEntity));
					
				} catch (ParseException e) {
					logger.error("ParseException occured", e);
				} catch (IOException e) {
					logger.error("IOException occured", e);
				}
			}
		    return false;
	}
}
