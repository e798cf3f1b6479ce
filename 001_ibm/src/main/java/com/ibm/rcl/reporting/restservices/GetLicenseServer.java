/*
 * Answers a GET or POST by querying LQE for each license server name and type, using the OAuth
 * consumer from the thread context and the access token from the request. When LQE answers, the
 * servers known to LicenseServersManagementService are turned into a JSON array of {server, name}
 * entries, with one entry per node for redundant servers. That array is wrapped in a serversjson
 * element and spliced in just before the closing sparql tag of the XML answer. If LQE returns
 * null, no entity is set on the response and only log messages are written.
 */
package com.ibm.rcl.reporting.restservices;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.serverAdmin.agentServices.LicenseServersManagementService;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GetLicenseServer extends HelloBase {
	
	/**
	 * Reassigned at the start of every doPost call, so it is never null when the other methods of
	 * this class log.
	 */
	private Logger logger = null;

	public void doGet(HttpRequest request, HttpResponse response) throws IOException 
	{
		// Both verbs share one path, so a GET and a POST give the same answer.
		doPost(request, response);
	}

	public void doPost(HttpRequest request, HttpResponse response) throws IOException 
	{
		logger = Logger.getLogger(this.getClass().getName());
		logger.trace("Entering the method");
		
		// Query to obtain the license servers and their types from LQE
		String strQuery =  "prefix rcl: <http://jazz.net/ns/rcl/usage#> "+ "prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
				   "select ?licenseServer ?serverType where { ?s  rdf:type rcl:LicenseServer . ?s rcl:serverName ?licenseServer . "+
		                   "?s rcl:serverType ?serverType} order by ?licenseServer";
		// Create an object to the Utilities class
		Utilities objUtilities = new Utilities();

		// Obtain the current thread context so that the OAuth Security Context can be obtained
		logger.trace("Obtaining the current thread context");
		HttpContext context = ThreadContext.get();
		
		// Obtain the consumer properties from the current thread context
		objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties( context );
		// Obtain the access tokens from the servlet request
		logger.trace("Obtaining the access tokens from the current thread context");
		// The token and its secret are read from the request under these two parameter names.
		objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest( request, "hello_access_token", "hello_access_token_secret" );
		
		// Execute the query and obtain the response
		logger.trace("Executing the query against LQE");
		// Everything below depends on a non-null answer; a null skips both the merge and setting
		// the response entity.
		String strResponse = objUtilities.queryLQE(context,strQuery);
 
		if(null != strResponse) 
		{
			logger.info("LQE response for licensesevrer list:\n"+strResponse);
			// Append the license servers known to the management service to the LQE query response
			JSONArray array = null;
			try 
			{
				// A failure here is only logged and leaves array null, so the plain LQE answer is
				// still sent.
				array = new LicenseServersManagementService().readAllLicenseServersInformation();
			}
			catch (FileNotFoundException e1) 
			{
				logger.error("FileNotFoundException occured in LicenseServersManagementService().readAllLicenseServersInformation().", e1);
			}catch (Exception e1) 
			{
				logger.error("Unknown Exception occured in LicenseServersManagementService().readAllLicenseServersInformation().", e1);
			}
			
			if(null!=array && array.length()>0)
			{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("<serversjson>");
				JSONArray licServerJsonArray = new JSONArray();
				JSONObject licServerJsonObject = null;
				for (Object object : array) 
				{
					JSONObject jsonObj = (JSONObject) object;
					try 
					{
						String key = null;
						String value = null;
						
						// Trimmed and compared case-insensitively. A missing ServerType makes
						// toString throw, which the generic catch logs, and this server is skipped
						// without stopping the loop.
						String licServerTye = jsonObj.get("ServerType").toString().trim();
						if(licServerTye.equalsIgnoreCase("RLKS Redundant"))
						{
							//iterate through the JSONArray "Nodes" and add each nodes to the result array. 
							JSONArray redJsonArray = jsonObj.getJSONArray("Nodes");
							if(null!=redJsonArray)
							{
								for(int i=0; i<redJsonArray.length(); i++)
								{
									JSONObject redJsonObj = null;
									try
									{
										// A node that cannot be read is logged and skipped, while
										// the other nodes of the same server are still added.
										redJsonObj = redJsonArray.getJSONObject(i);
									}
									catch(JSONException e)
									{
										logger.error("Error while rading JSON object from redundant license servers list JSON Array.", e);
									}
									if(null!=redJsonObj)
									{
										// The key joins host and agent port with an underscore:
										// host lic1 and port 27000 give lic1_27000. A missing
										// value is concatenated as the text null.
										key = redJsonObj.get("ServerHost") +"_"+redJsonObj.get("AgentPort");
										value = redJsonObj.get("ServerName").toString();
										licServerJsonObject = new JSONObject();
										licServerJsonObject.put("server",key);
										licServerJsonObject.put("name",value);
										licServerJsonArray.add(licServerJsonObject);
									}
								}
							}
						}
						else
						{
							key = jsonObj.get("ServerHost") +"_"+jsonObj.get("AgentPort");
							value = jsonObj.get("ServerName").toString();
							licServerJsonObject = new JSONObject();
							licServerJsonObject.put("server",key);
							licServerJsonObject.put("name",value);
							licServerJsonArray.add(licServerJsonObject);
						}
					}
					catch (JSONException e)
					{
						logger.error("JSONException while creating and adding new JSONObject to licServerJsonArray. JSONObj -" + jsonObj.toString() , e);
					}
					catch(Exception e)
					{
						logger.error("Unknown Error while creating and adding new JSONObject to licServerJsonArray. JSONObj -" + jsonObj.toString() , e);
					}
				}
				
				// Stays empty when every entry failed or when all redundant servers had no nodes,
				// and then nothing is spliced.
				if(licServerJsonArray.length()>0)
				{
					strBuilder.append(licServerJsonArray.toString());
					logger.debug("Converted to JSONArray to XML strings");
					
					strBuilder.append("</serversjson>");
					// String.replace changes every occurrence. If the answer has no closing sparql
					// tag, the server list is silently left out.
					strResponse = strResponse.replace("</sparql>", strBuilder.toString()+"</sparql>");
					logger.debug("Appended license server list info to LQE query response. Final LQE response:\n" + strResponse);
				}
				else
				{
					logger.error("Uknown condition has occured. No license servers added to JSONArray. No License servers appended to LQE response.");
				}
			}
			else
			{
				logger.info("LicenseServersManagementService().readAllLicenseServersInformation() returned null or no license servers configured with Admin. No License servers appended to LQE response.");
			}
			
			// Attach the data to the response that is sent back to the client
			response.setEntity(new StringEntity(strResponse));
			// The body stays XML because the JSON text is embedded as the content of an element
			// inside the sparql document.
			response.setHeader("Content-type", "text/xml");
			logger.debug("Ready to send the response back to the client.");
		}
		else 
		{
			logger.info("There has been no response from LQE.");
			logger.info("CRALUR0001I :- No license server data is available in the database.");
		}
		logger.trace("Leaving the method");
	}
}
