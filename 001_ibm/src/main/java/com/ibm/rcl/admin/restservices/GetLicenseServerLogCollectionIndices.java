/*
 * Serves a browser refresh call by adjusting the caller's session timeout, then running a fixed
 * SPARQL query against LQE and returning the result. The session step either invalidates an
 * expired session with 403 or sets its inactive interval to the time remaining. Only after that
 * are the OAuth consumer and access token copied onto a Utilities object, which sends the query.
 * GET is handled exactly like POST.
 */
package com.ibm.rcl.admin.restservices;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class GetLicenseServerLogCollectionIndices extends HelloBase {
	
	/**
	 * Logs under AdminConfigFileReader's category, so its messages are grouped with that class.
	 */
	private static Logger logger =  Logger.getLogger(AdminConfigFileReader.class.getName());
	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request,response);
	}

	@Override
	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		
		try {
			
			// The servlet request is pulled from the HttpRequest parameters to reach the session.
			HttpServletRequest req = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
			logger.debug("Call from a browser as a AJAX call to refresh all the servers. Session timeout should be reset.");
			HttpSession session = req.getSession();
			if(session == null) {
				logger.debug("Session is null.");
				return;
			}
			int maxInactiveInterval = session.getMaxInactiveInterval();
			logger.debug("maxInactiveInterval "+maxInactiveInterval);
			long lastAccessTime = session.getLastAccessedTime();
			logger.debug("lastAccessTime "+lastAccessTime);
			// The cast applies to the millisecond difference before dividing by 1000. Example: an
			// interval of 1800 s and a last access 600000 ms ago give 600 s inactive and a new
			// interval of 1200 s.
			int currentInactiveTime = (int)(System.currentTimeMillis() - lastAccessTime)/1000;
			int newTimeoutDuration = maxInactiveInterval - currentInactiveTime;
			logger.debug("newTimeoutDuration "+newTimeoutDuration);
			// A non-positive remainder means the old interval has already run out.
			if(newTimeoutDuration <= 0) {
				//probable the session timeout has already reached.
				session.invalidate();
				logger.debug("Session is invalidated");
				response.setStatusCode(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			//If its same no need to set it again.
			if(newTimeoutDuration == maxInactiveInterval) {
				logger.debug("maxinactive time is same as the diff. No need to set it again. "+newTimeoutDuration);
			}
			else {
				logger.debug("resetting the maxinactive time "+newTimeoutDuration);
				// The new interval is the time left on the old one, so repeated calls keep
				// shortening it instead of extending the session.
				session.setMaxInactiveInterval(newTimeoutDuration);
			}
			Utilities objUtilities = new Utilities();
			// Groups by license server and takes the latest rcl:start of usage facts whose product
			// is the product of a feature the server supports.
			String strQuery =  "prefix rcl: <http://jazz.net/ns/rcl/usage#>  prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  select  ?licserver (max(?start) as ?maxtp) { " 
				           	 + "?licserver rcl:supportsFeature ?supportedfeature . " 
				           	 + "?supportedfeature rcl:isOf   ?feature  . "
				           	 + "?feature rcl:forProduct ?product . "
				           	 + "?userfact rcl:productName ?product . "
				           	 + "?userfact rcl:timePeriod ?tp . "
				           	 + "?tp rcl:year ?year . "
				           	 + "?tp rcl:month ?month . "
				           	 + "?tp rcl:day ?day . "
				           	 + "?tp rcl:hour ?hour . "
				           	 + "?tp rcl:minute ?min . "
				           	 + "?tp rcl:start ?start } group by ?licserver";
	        
	        String strResponse = null;
			HttpContext context = ThreadContext.get();
			objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(context);
			// The access token is read from the request using the hello_access_token and
			// hello_access_token_secret names.
			objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

			// Query the LQE
			strResponse = objUtilities.queryLQE(context, strQuery); 
			// A null reply means the query failed; the failure text goes out without an error
			// status being set here.
			if (null != strResponse) { 
				response.setEntity(new StringEntity(strResponse));
				response.setHeader("Content-type", "text/xml");
			} else {
				response.setEntity(new StringEntity("Query to LQE failed"));
			} 
		} catch (Exception ex) {
			// Any exception is only logged, leaving the response as it was at that point.
			logger.error("RCL_ADMIN_ERROR", ex);
		}
	
	}

}
