/*
 * Asks a local LQE index manager to reindex a TRS feed named by the caller. doGet decodes the
 * txttrs parameter, builds the index-manager URL from the port in the admin configuration, and
 * passes the feed's ChangeLogServlet.rdf URL to refereshLQE. That method posts a form-encoded
 * reindex request, using the consumer key and secret from the same configuration and an empty
 * access token. The boolean it returns becomes a 200 or 500 reply with a short message, and POST
 * is handled by doGet.
 */
package com.ibm.rcl.admin.restservices;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Refresh LQE 
 */

public class RefreshLQE extends HelloBase {

	/**
	 * Shared by all instances and reassigned by each entry point, so it is set before refereshLQE
	 * logs when called from doGet.
	 */
	private static Logger logger = null;
	
	public void init() {
		logger = Logger.getLogger(this.getClass());
		logger.debug("Entering init of Register with LQE");
	}

	public void doPost(HttpRequest request, HttpResponse response)
			throws IOException {
		logger = Logger.getLogger(this.getClass());
		logger.info("POST Call to register the LQE");
		doGet(request, response);
	}

	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException {
		logger = Logger.getLogger(this.getClass());
		logger.debug("GET Call to register the LQE");
		HttpServletRequest _req = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
		HttpServletResponse _resp = (HttpServletResponse) RequestParams.getServletRequest(response.getParams());
		// Creates a session if the caller has none.
		_req.getSession(true);
		try {
			
			// A missing txttrs parameter makes decode throw, which the catch below only logs, with
			// no status or body set.
			String trs = URLDecoder.decode(_req.getParameter("txttrs") ,"UTF-8");		
			String serverport = AdminConfigFileReader.getLQEPort();
			// The index manager is always addressed on localhost over plain HTTP; only the port
			// comes from configuration.
			String lqeurl = "http://localhost:"+serverport+"/lqe/index-manager";
			if(logger == null) {
				logger = Logger.getLogger(this.getClass());
			}
			logger.debug("TRS URL "+ trs);
			if(refereshLQE(request,response,trs+"/ChangeLogServlet.rdf",lqeurl)) {
				logger.debug("Refresh TRS in LQE.");
				response.setStatusCode(HttpServletResponse.SC_OK);
				response.setEntity(new StringEntity("Refresh of TRS from LQE is successful."));
			}
			else {
				logger.debug("TRS registration with lqe is failed.");
				response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setEntity(new StringEntity("Refresh of TRS from LQE failed."));
			}
		} catch (Exception ex) {
			logger.error("RCL_ADMIN_ERROR", ex);
			logger.debug("Exception while Deregistering the LQE ", ex);
		}

	}

	/**
	 * Returns true only for a 200 reply; a 302 or any other status, or a client or I/O failure
	 * while sending, yields false. getConsumer is the URL the request is posted to.
	 */
	public static boolean refereshLQE(HttpRequest request, HttpResponse response, String trsurl,String getConsumer) {
		
	    JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
	    OAuthConsumerProperties oauthConsumer = null;
	    OAuthAccessToken oauthAccessToken = null;
	    HttpContext st_httpcontextJAZZFunctionalUser = null;
	    st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext(); 
	    String key = null;
	    String secret = null;
	    try {
	    	// If the configuration cannot be read, key and secret stay null and are still passed
	    	// to the consumer properties below.
	    	key = AdminConfigFileReader.getValueFromProperties("consumer.key");
	    	secret = AdminConfigFileReader.getValueFromProperties("consumer.secret");
	    }
	    catch(Exception e) {
	    	logger.error("RCL_ADMIN_ERROR", e);
	    	logger.debug("Exception while refreshing to LQE " + e.toString(),e);
			logger.error("Could not read the RCLAdmin application key");
	    }
	    oauthConsumer = new OAuthConsumerProperties(key,secret) ;
	    // The access token carries empty strings; only the consumer key and secret come from
	    // configuration.
	    oauthAccessToken = new OAuthAccessToken("","");

	    // Set the OAuth credentials on the request context used by the HttpClient
	    OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser, oauthAccessToken);
	    OAuthContextUtil.setOAuthConsumerProperties(st_httpcontextJAZZFunctionalUser, oauthConsumer);

	    HttpPost reqQueryForLQE = new HttpPost(getConsumer);
	    // The parsed URI is used only to build the host shown in the log line below.
	    URI reqUri = URI.create(getConsumer);
	    HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
	    		reqUri.getScheme());        
	    
	    logger.debug("URI " +  host.toURI());
	    logger.debug("Sending request to JTS \n");
	    logger.debug("Request line " + reqQueryForLQE.getRequestLine());

	    HttpResponse localHTTPResponse = null;
	    try {

	    	// These client parameters do not form the request body; the LQE fields travel in the
	    	// form body built below.
	    	HttpParams params = new BasicHttpParams();
	    	params.setParameter("trs", URLEncoder.encode(trsurl));
			params.setParameter("schedule", 0);
			params.setParameter("action", "reindex");
			
			reqQueryForLQE.addHeader("Accept", "*/*");
			reqQueryForLQE.addHeader("Content-Type","application/x-www-form-urlencoded");
			String postdata = "action=reindex&trs=" + URLEncoder.encode(trsurl) + "&schedule=0";
			reqQueryForLQE.setEntity(new StringEntity(postdata));

			reqQueryForLQE.setParams(params);
	    	// The request goes out with the OAuth context set up above.
	    	localHTTPResponse = httpClient.execute(reqQueryForLQE, st_httpcontextJAZZFunctionalUser);
	    	long st_CurrentTime  = System.currentTimeMillis();
	
	    }catch (ClientProtocolException e) {
	    	logger.debug("Exception while refreshing to LQE " + e.toString(),e);
			logger.error("RCL_ADMIN_ERROR", e);
			return false;
		}catch (IOException e) {
			logger.debug("Exception while refreshing to LQE " + e.toString(),e);
			logger.error("RCL_ADMIN_ERROR", e);
			return false;
		}
	    logger.debug(localHTTPResponse.getStatusLine());
		Header[] h = localHTTPResponse.getAllHeaders();
		for(int i = 0; i< h.length; i++)  {
			logger.debug("Header name " + h[i].getName());
			logger.debug("Header value " + h[i].getValue());
		}

		// The body is read only to log it; a failure reading it is logged and the call still
		// counts as successful.
		if(localHTTPResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			org.apache.http.HttpEntity responseEntity = localHTTPResponse.getEntity();
			String strResponse = null;
			if (null != responseEntity) {
				try {
					strResponse = new String(EntityUtils.toString(responseEntity));
					logger.debug(strResponse);
				} catch (ParseException e) {
					logger.debug("Exception while refreshing to LQE " + e.toString(),e);
					logger.error("RCL_ADMIN_ERROR", e);
				}catch (IOException e) {
					logger.debug("Exception while refreshing to LQE " + e.toString(),e);
					logger.error("RCL_ADMIN_ERROR", e);
				}

			}
			return true;
		}
		else if(localHTTPResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
			Header[] h1 = localHTTPResponse.getHeaders("Location");
			logger.debug("Redirect to " +  h1[0]);
		}
		return false;
	}
}
