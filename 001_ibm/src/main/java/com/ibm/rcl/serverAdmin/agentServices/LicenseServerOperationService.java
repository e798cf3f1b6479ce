/*
 * Receives a request naming a server, host, agent port and operation, runs that operation on an
 * agent over HTTP, and answers with a JSON status whose "Response" holds a localized message.
 * service reads the parameters and passes LicenseImport to attemptLicenseImportAndReturnStatus,
 * which reads the uploaded part through extractFileFromPart and getFileName and posts it
 * form-encoded. Every other operation goes to attemptServerOperationAndReturnStatus, which picks
 * the agent path, reads the agent's reply body and parses it as JSON. service then swaps
 * "Response" for resource-bundle text, sets "Operation" to a readable label, and writes import
 * results inside an HTML textarea and all others as bare JSON. Timeouts and the upload limit are
 * loaded lazily from ServerAdminServletConfigurationsInitializer into instance fields and kept
 * once set, except that the import path always overwrites the read timeout with 60000.
 */
package com.ibm.rcl.serverAdmin.agentServices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.serverAdmin.ServerAdminServletConfigurationsInitializer;
import com.ibm.rcl.serverAdmin.exception.LicenseFileReadTimedOutException;
import com.ibm.rcl.serverAdmin.exception.LicenseFileTooBigException;
import com.ibm.rcl.serverAdmin.util.EncryptionUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

@SuppressWarnings("restriction")
@MultipartConfig
public class LicenseServerOperationService extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Created on first use in service and in both attempt methods rather than in the constructor;
	 * extractFileFromPart and checkPreRequisitesForRemoveReporting use it without a null check, so
	 * they rely on a caller having set it first.
	 */
	private Logger logger = null;
	/**
	 * Connect timeout in milliseconds, copied from the configuration the first time it is still
	 * null and then reused for every later call on this instance.
	 */
	private Integer serverConnectTimeout;
	/**
	 * Read timeout in milliseconds; attemptLicenseImportAndReturnStatus sets it to 60000 every
	 * time, and attemptServerOperationAndReturnStatus loads the configured value only while it is
	 * null, so after one import the other operations on this instance also use 60000.
	 */
	private Integer serverReadTimeout;
	/**
	 * Upload time limit in milliseconds, loaded inside the read loop of extractFileFromPart only
	 * when the configuration supplies a value.
	 */
	private Integer serverFileUploadTimeout;
	/**
	 * Counts read calls of up to 1 MB each, not bytes; see the loop in extractFileFromPart for how
	 * it is compared.
	 */
	private Integer serverFileUploadMaxSize;
	private Properties agentMessages = null;
	/**
	 * Static, so it is shared by all instances; used only to fetch the current server details
	 * before reporting is removed.
	 */
	private static GetServerStatusService serverStatusProvider = new GetServerStatusService();
	
	public static final String FAILED_WITH_EXCEPTION = "failed_due_to_exception";
	/**
	 * Resource-bundle keys for the two upload failures; service looks them up in the request
	 * locale when it builds a 408 response.
	 */
	public static final String FILEUPLOAD_TIMEDOUT = "licenseImportFailed_file_uploadtimedout";
	public static final String FILEUPLOAD_BIG = "licenseImportFailed_file_uploadsizebig";
	
	
	public LicenseServerOperationService() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// Declared outside the try so the finally block can close it whether or not processing
		// threw.
		ServletOutputStream out = null;
		if (this.logger == null) {
			this.logger = Logger.getLogger(this.getClass().getName());
		}
		try {
			this.logger.debug("Entering LicenseServerOperationService Servlet service to do some Operation"); 
			// JSON is the default; the LicenseImport branch changes this to text/html because that
			// reply is an HTML page.
			res.setContentType("application/json");
			out = res.getOutputStream();
			// Status is 200 up front; only the missing-value case changes it to 400, so failed
			// agent operations still return 200 with the failure carried in the JSON body.
			res.setStatus(HttpServletResponse.SC_OK);

			Map<String, String[]> paramMap = req.getParameterMap();

			// With no parameters at all nothing is written and the client gets 200 with an empty
			// body. If any one of the five names is absent, get returns null, the index throws
			// NullPointerException, and the outer catch only logs it.
			if (paramMap != null && req.getParameterMap().size() > 0) {
				// Only ServerName and ServerHost are URL-decoded as UTF-8; ServerType, AgentPort
				// and Operation are used exactly as sent.
				String server = URLDecoder.decode(paramMap.get("ServerName")[0], "UTF-8");
				String host = URLDecoder.decode(paramMap.get("ServerHost")[0], "UTF-8");
				String serverType = paramMap.get("ServerType")[0];
				String agentPort = paramMap.get("AgentPort")[0];
				String serverOperation = paramMap.get("Operation")[0];

				// Only name, host and type are checked for emptiness; an unrecognized Operation
				// reaches attemptServerOperationAndReturnStatus, which throws IOException, and the
				// generic catch below turns that into a 404 JSON reply.
				boolean assertForValuesSupplied = this.assertIfRefreshParamsSupplied(server.toString(), host.toString(), serverType);
				if (assertForValuesSupplied) {
					this.logger.debug("Entering LicenseServerOperationService Servlet to do " +	serverOperation + " for " + host);
					JSONObject serverOperationStatusObj = null;
					try {
						if (serverOperation.equalsIgnoreCase("LicenseImport")) {
							res.setContentType("text/html");	
							// Output format would be a Raw file upload
							Part filePart = null;
							// getPart returns null when the request has no part named "file";
							// attemptLicenseImportAndReturnStatus then answers with code 500
							// without contacting the agent.
							filePart = req.getPart("file");
							// Default assume the server is not restarted.
			                String serverRestart = "false";
			                // The flag is forwarded to the agent as text, so any value the client
			                // sends passes through; an absent parameter becomes "false".
			                String restart = req.getParameter("restart");
			                if (restart != null) {
			                	serverRestart = restart;
			                }
			                
			                serverOperationStatusObj = 
			                		this.attemptLicenseImportAndReturnStatus(host.toString(), agentPort, filePart, serverRestart);
						} 
						else {
							serverOperationStatusObj = 
									this.attemptServerOperationAndReturnStatus(server.toString(), 
											host.toString(), serverType, agentPort, serverOperation);
						}
						// Extract "Response" value - this could either be a Response Key in resource Bundle
						// or an encapsulated key-value pair from the Agent file Import operation.
						String agentResponse = null;
						// getString throws JSONException when the agent's object has no "Response"
						// key, which sends control to the fallback below instead of the bundle
						// lookup.
						try {
							agentResponse = serverOperationStatusObj.getString("Response");
							this.logger.debug("From JSON Response = " + agentResponse);
						} catch (JSONException e) {
							// For Server start/Stop, process the Response_Code instead
							// and if the code is 200, 201 or 412 then treat it as success.
							if (serverOperation.equalsIgnoreCase("ServerStart") || serverOperation.equalsIgnoreCase("ServerStop")) {
								this.logger.debug("Response code for server start/stop = " + serverOperationStatusObj.getInt("Response_Code"));
								// Codes 200, 201 and 412 count as success; for example ServerStop
								// with code 412 gets "Response" set to the bundle text for the key
								// "ServerStop".
								if (serverOperationStatusObj.has("Response_Code") && 
										(serverOperationStatusObj.getInt("Response_Code") == 200 || 
										serverOperationStatusObj.getInt("Response_Code") == 201 || 
										serverOperationStatusObj.getInt("Response_Code") == 412)) {
									serverOperationStatusObj.put("Response", getLicenseServerOperationName(serverOperation, req));
									// Keeping agentResponse null skips the bundle lookup below,
									// which would otherwise overwrite the message just stored.
									agentResponse = null;
								}
								else {
									serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), 
											getLicenseServerOperationFailedKeys(serverOperation, req)));
									this.logger.error("Error Occured => " + GetResourcesFromBundles.GetResource(Locale.ENGLISH, 
											this.getLicenseServerOperationFailedKeys(serverOperation, req)));
									agentResponse = null;
								}
							}
						}
						// Using "Response" as a key to fetch the value from Bundles
						// and falling back to "Response_Code" when no value is found.
						if (agentResponse != null) {
							// Looks the agent's "Response" text up as a bundle key. For an import,
							// prepareErrorResponse stores the status code in both fields, so a 201
							// reply looks up the key "201" and, if no text exists, falls to the
							// code check in the finally block.
							String returnedPropertyValue = null;
							try {
								// Usually, the returnedValue can come as null
								// In order to prevent an exception here,  we need to test if the value is null
								// or not
								this.logger.debug("Checking Agent response as key = " + agentResponse);
								returnedPropertyValue = 
										GetResourcesFromBundles.GetResource(req.getLocale(), agentResponse);
								this.logger.debug("Response for " + agentResponse + " =" + 
										GetResourcesFromBundles.GetResource(Locale.ENGLISH, agentResponse));
								this.logger.error("Checking Agent response as key = " + agentResponse + " returned value = " +
										returnedPropertyValue);
							}
							catch (MissingResourceException mre) {
								this.logger.error("MissingResourceException triggered-> ", mre);
							}
							finally {
								// The finally block handles both a null lookup result and a thrown
								// MissingResourceException, so "Response" is always replaced by
								// one of three texts.
								if (returnedPropertyValue != null) {
									serverOperationStatusObj.put("Response", returnedPropertyValue);
								}
								else if (serverOperationStatusObj.has("Response_Code") && 
										(serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("200") || 
										serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("201") || 
										serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("412"))) {
									// Reached, for example, when an import returned "201" and no
									// bundle text exists for "201"; "Response" becomes the bundle
									// text for "LicenseImport".
									serverOperationStatusObj.put("Response", getLicenseServerOperationName(serverOperation, req));
								}
								else {
									serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), 
											getLicenseServerOperationFailedKeys(serverOperation, req)));
									this.logger.error("Error Occured => " + GetResourcesFromBundles.GetResource(Locale.ENGLISH, 
											getLicenseServerOperationFailedKeys(serverOperation, req)));
								}
							}
						}
					} catch (FileNotFoundException fnfe) {
						// Each catch starts a fresh object so that a partly built status from the
						// failed attempt is never sent back.
						serverOperationStatusObj = new JSONObject();
						this.logger.error("File Not Found exception thrown: ", fnfe);
						this.logger.error("RCL_ADMIN_ERROR", fnfe);
						serverOperationStatusObj.put("Response_Code", "404");
						serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), 
								getLicenseServerOperationFailedKeys(serverOperation, req)));
						this.logger.error("FileNotFoundException Occured => " + GetResourcesFromBundles.GetResource(Locale.ENGLISH, 
								this.getLicenseServerOperationFailedKeys(serverOperation, req)));
					} catch (LicenseFileReadTimedOutException lfrtoe) {
						serverOperationStatusObj = new JSONObject();
						this.logger.error("LicenseFileReadTimedOutException occured =>", lfrtoe);
						// An upload that runs longer than the configured time is reported with
						// code 408 and the localized FILEUPLOAD_TIMEDOUT text.
						serverOperationStatusObj.put("Response_Code", "408");
						serverOperationStatusObj.put("Response", 
								GetResourcesFromBundles.GetResource(req.getLocale(), FILEUPLOAD_TIMEDOUT));
						this.logger.error("LicenseFileReadTimedOutException Occured => " + 
								GetResourcesFromBundles.GetResource(Locale.ENGLISH, FILEUPLOAD_TIMEDOUT));
					} catch (LicenseFileTooBigException lftbe) {
						serverOperationStatusObj = new JSONObject();
						this.logger.error("LicenseFileTooBigException occured =>", lftbe);
						// Exceeding the read-count limit is also reported with code 408, but with
						// the FILEUPLOAD_BIG text.
						serverOperationStatusObj.put("Response_Code", "408");
						serverOperationStatusObj.put("Response", 
								GetResourcesFromBundles.GetResource(req.getLocale(), FILEUPLOAD_BIG));
						this.logger.error("LicenseFileReadTimedOutException Occured => "
								+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, FILEUPLOAD_BIG));
					} catch (Exception e) {
						// Covers every other failure, including an unknown Operation, a
						// non-numeric port and a refused connection; all of them give code 404
						// with the operation's failure text.
						serverOperationStatusObj = new JSONObject();
						this.logger.error("Exception occured =>", e);
						serverOperationStatusObj.put("Response_Code", "404");
						serverOperationStatusObj.put("Response", 
								GetResourcesFromBundles.GetResource(req.getLocale(), 
								this.getLicenseServerOperationFailedKeys(serverOperation, req)));
						this.logger.error("The " + this.getLicenseServerOperationName(serverOperation, req) + 
								" caused an exception: ", e);
						this.logger.error("Exception Occured => " + 
								GetResourcesFromBundles.GetResource(Locale.ENGLISH, 
								this.getLicenseServerOperationFailedKeys(serverOperation, req)));
					} 
					
					// The "Operation" key is assigned a readable name of the operation, e.g. "license server stop"
					// for ServerStop. Unknown operations keep the original value.
					this.logger.debug("Operation type being set using key= Operation and value= " + 
							this.getLicenseServerOperation(serverOperation, req));
					// Set after every branch and catch, so each reply carries a readable label,
					// for example "license server stop" for ServerStop.
					serverOperationStatusObj.put("Operation", this.getLicenseServerOperation(serverOperation, req));
					if (serverOperation.equalsIgnoreCase("LicenseImport")) {
						// The JSON text is embedded as the content of a textarea with id
						// 'textarea' in an HTML page, which matches the text/html type set earlier
						// for imports.
						out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">" + 
								"<html><body><textarea id='textarea'>" + serverOperationStatusObj + "</textarea></body></html>");
					}
					else {
						out.print(serverOperationStatusObj.toString());
					}
					this.logger.info("Exiting LicenseServerOperationService Servlet Servlet to do " + serverOperation + " for " + host);
				} else {
					this.logger.error("Exiting LicenseServerOperationService with Error due to insufficient parameters or invalid parameters for :" + host);
					// The bad-request path writes no body; the client sees only the 400 status.
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else {
				this.logger.info("Exiting AdminServices Servlet service to get master ServerStatus");
			}
			// Reached only when nothing threw; the finally block still closes the stream in every
			// case.
			out.flush();
		} catch (Exception e) {
			// The outer catch only logs, so the client receives whatever status and body had
			// already been written.
			this.logger.error("RCL_ADMIN_ERROR", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Uses the raw operation string as a bundle key in the request's locale, so success messages
	 * come from keys such as "ServerStart" or "LicenseImport"; a null operation gives null.
	 */
	private String getLicenseServerOperationName(String operation, HttpServletRequest request) {
		String returnValue = null;
		if (operation != null) {
			returnValue = GetResourcesFromBundles.GetResource(request.getLocale(), operation);
		}
		return returnValue;
	}	

	/**
	 * Returns fixed English labels that are not localized. Note that stopReporting maps to "remove
	 * Reporting" and pauseReporting maps to "stop Reporting"; any unlisted operation is returned
	 * unchanged.
	 */
	private String getLicenseServerOperation(String operation, HttpServletRequest request) {
		String returnValue = null;
		if (operation != null) {
			if (operation.equalsIgnoreCase("ServerStart")) {
				returnValue = "license server start";
			}
			else if (operation.equalsIgnoreCase("ServerStop")) {
				returnValue = "license server stop";
			}
			else if (operation.equalsIgnoreCase("ServerReread")) {
				returnValue = "license server re-read";
			}
			else if (operation.equalsIgnoreCase("startReporting")) {
				returnValue = "start Reporting";
			}
			else if (operation.equalsIgnoreCase("stopReporting")) {
				returnValue = "remove Reporting";
			}
			else if (operation.equalsIgnoreCase("pauseReporting")) {
				returnValue = "stop Reporting";
			}
			else if (operation.equalsIgnoreCase("resumeReporting")) {
				returnValue = "resume Reporting";
			}
			else if (operation.equalsIgnoreCase("cleanReporting")) {
				returnValue = "agent data cleanup";
			}
			else if (operation.equalsIgnoreCase("LicenseImport")) {
				returnValue = "license file import";
			}
			else {
				returnValue = operation;
			}
		}
		return returnValue;
	}	

	/**
	 * Maps an operation to the bundle key of its failure message, for example "ServerStart" to
	 * "ServerStartFailed"; an unlisted operation is returned as is and is then used as the key.
	 */
	private String getLicenseServerOperationFailedKeys(String operation, HttpServletRequest request) {
		String returnValue = null;
		if (operation != null) {
			if (operation.equalsIgnoreCase("ServerStart")) {
				returnValue = "ServerStartFailed";
			}
			else if (operation.equalsIgnoreCase("ServerStop")) {
				returnValue = "ServerStopFailed";
			}
			else if (operation.equalsIgnoreCase("ServerReread")) {
				returnValue = "license server re-read";
			}
			else if (operation.equalsIgnoreCase("startReporting")) {
				returnValue = "startReportingFailed";
			}
			else if (operation.equalsIgnoreCase("stopReporting")) {
				returnValue = "stopReportingFailed";
			}
			else if (operation.equalsIgnoreCase("pauseReporting")) {
				returnValue = "pauseReportingFailed";
			}
			else if (operation.equalsIgnoreCase("resumeReporting")) {
				returnValue = "resumeReportingFailed";
			}
			else if (operation.equalsIgnoreCase("cleanReporting")) {
				returnValue = "cleanReportingFailed";
			}
			else if (operation.equalsIgnoreCase("LicenseImport")) {
				returnValue = "licenseImportFailed";
			}
			else {
				returnValue = operation;
			}
		}
		return returnValue;
	}	

	/**
	 * Returns false only when the status "Reporting" is "Paused" and the resume call answers with
	 * a code other than 200 or 412. Every other status, including null, returns true without
	 * contacting the agent.
	 */
	private boolean checkPreRequisitesForRemoveReporting(JSONObject serverToRemove) 
			throws JSONException, IOException {
		this.logger.info("Entering checkPreRequisitesForRemoveReporting");
		String serverReportingStatus = serverToRemove.getString("Reporting");
		if (serverReportingStatus != null && serverReportingStatus.equalsIgnoreCase("Paused")) {
			this.logger.info("checkPreRequisitesForRemoveReporting: Found that the Reporting needed to be " +
					"Resumed in order to stop at: " + serverToRemove.getString("ServerHost"));
			String serverName = serverToRemove.getString("ServerName");
			String serverHost = serverToRemove.getString("ServerHost");
			String serverType = serverToRemove.getString("ServerType");
			// The port is read as a number and turned back into a string because
			// attemptServerOperationAndReturnStatus takes it as a string.
			Integer agentPort = serverToRemove.getInt("AgentPort");
			// This calls back into attemptServerOperationAndReturnStatus, but the resumeReporting
			// branch does no prerequisite check, so the recursion stops after one level.
			JSONObject response = this.attemptServerOperationAndReturnStatus(
					serverName, serverHost, serverType, agentPort.toString(), "resumeReporting");
			if (!response.getString("Response_Code").equalsIgnoreCase("200") && 
					!response.getString("Response_Code").equalsIgnoreCase("412")) {
				this.logger.info("checkPreRequisitesForRemoveReporting could not be Resumed at: " + 
						serverToRemove.getString("ServerHost") +
						" due to response code = " + response);
				return false;
			}
			else {
				this.logger.info("checkPreRequisitesForRemoveReporting: Reporting Resumed successfully at: " + 
						serverToRemove.getString("ServerHost"));
			}
		}
		else {
			this.logger.info("checkPreRequisitesForRemoveReporting status of Reporting at: " + 
					serverToRemove.getString("ServerHost") + " = " + serverReportingStatus);
		}
		return true;
	}

	/**
	 * Sends an uploaded license file to the agent's LicenseImport endpoint and returns only the
	 * HTTP status code, wrapped by prepareErrorResponse; the agent's reply body is never read. A
	 * null part returns code 500 at once. The whole file is read into memory first, so the upload
	 * size and time limits in extractFileFromPart apply before any connection is opened.
	 */
	private JSONObject attemptLicenseImportAndReturnStatus(
		String host, String agentPort, Part importFile, String restart) throws IOException, JSONException, 			
		LicenseFileReadTimedOutException, LicenseFileTooBigException {
		if (importFile == null) {
			return this.prepareErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		JSONObject object = null;
		if (this.logger == null) {
			this.logger = Logger.getLogger(this.getClass().getName());
		}
		this.logger.debug("Entering attemptLicenseImportAndReturnStatus for " + host + " attempting to connect to agent"); 
		URL urlConnector = null;
		HttpURLConnection licenseServerConnection = null;
		// Throws LicenseFileTooBigException or LicenseFileReadTimedOutException before any
		// connection is opened, and service turns either one into a 408 reply.
		String licenseFileContent = this.extractFileFromPart(importFile);
		String licenseFileName = this.getFileName(importFile);
		String[] inputData = new String[3];
		// Each value is URL-encoded so that '&' or '=' inside the file cannot split the form
		// fields. A null file name from getFileName makes encode throw NullPointerException, which
		// service reports through its generic catch.
		inputData[0] = URLEncoder.encode(licenseFileName);
		inputData[1] = URLEncoder.encode(licenseFileContent);
		inputData[2] = URLEncoder.encode(restart);
		
        // The host and port come straight from the request parameters, and the agent is always
        // contacted over plain http.
        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/LicenseImport");

		if (this.serverConnectTimeout == null && 
				ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout() != null) {
			this.serverConnectTimeout = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout();
		}
		// The read timeout for an import is fixed at 60000 ms; because it is written to the shared
		// field, it also becomes the read timeout for later operations on this instance.
		this.serverReadTimeout = 60000;
		
    	licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();
    	licenseServerConnection.setConnectTimeout(this.serverConnectTimeout);
    	// No need to setRequestMethod for Post
    	licenseServerConnection.setDoOutput(true);
    	licenseServerConnection.setDoInput(true);
    	
    	licenseServerConnection.setRequestProperty(
    	"Content-Type", "application/x-www-form-urlencoded");

    	licenseServerConnection.setReadTimeout(this.serverReadTimeout);
    	// Check for credentials and encryption of credentials
    	licenseServerConnection = (HttpURLConnection) EncryptionUtils.encryptCall(licenseServerConnection);

    	// writeBytes keeps only the low byte of each char, so nothing is lost here because
    	// URL-encoded text contains only ASCII characters.
    	DataOutputStream dataOutputStream = new DataOutputStream(licenseServerConnection.getOutputStream());
    	String content = 
    		"fileName=" + inputData[0] + 
    		"&fileContent=" + inputData[1] + 
    		"&restart=" + inputData[2]; 
    	dataOutputStream.writeBytes(content);
    	dataOutputStream.flush();
    	dataOutputStream.close();

		// getResponseCode completes the request and reads only the status line.
		int responseCodeOfCommand = licenseServerConnection.getResponseCode();
	
		// Used for success as well as failure; for example 201 becomes
		// {"Response_Code":"201","Response":"201"}.
		object = this.prepareErrorResponse(responseCodeOfCommand);

		this.logger.debug("Response From Header: " + responseCodeOfCommand);

		return object;
	}

	/**
	 * Stores the same status code, as a string, under both keys; service then tries that code, for
	 * example "500", as a bundle key before falling back.
	 */
	private JSONObject prepareErrorResponse (int responseCode) throws JSONException, IOException {
		JSONObject object = new JSONObject();
		object.put("Response_Code", String.valueOf(responseCode));
		object.put("Response", String.valueOf(responseCode));
		return object;
	}
	
	/**
	 * Turns an operation name into an agent URL, sends the request and returns the agent's reply
	 * parsed as JSON; a reply that is not JSON is wrapped with its status code. For stopReporting
	 * it first fetches the server details and resumes paused reporting, returning a fixed 404
	 * object if that fails. An operation with no matching branch throws IOException.
	 */
	public JSONObject attemptServerOperationAndReturnStatus(
			String server, String host, String serverType,
			String agentPort, String serverOperation) 
			throws IOException, JSONException {
		JSONObject object = null;
		boolean preConditionChangeFailed = false;
		if (this.logger == null) {
			this.logger = Logger.getLogger(this.getClass().getName());
		}
		this.logger.debug("Entering prepareServerJSONObject for " + host + " attempting to connect to agent"); 
		URL urlConnector = null;
		
		if (serverOperation.equalsIgnoreCase("ServerStart")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startLicenseServer");
		}
		else if (serverOperation.equalsIgnoreCase("ServerStop")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopLicenseServer");
		}
		else if (serverOperation.equalsIgnoreCase("ServerReread")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/reReadLicenseServer");
		}
		else if (serverOperation.equalsIgnoreCase("startReporting")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startReporting");
		}
		else if (serverOperation.equalsIgnoreCase("stopReporting")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopReporting");
	        // Paused reporting has to be resumed before it can be removed
			JSONObject serverStatusResponse = 
				serverStatusProvider.fetchServerDetailsAndReturnStatus(server, host, "RLKS", Integer.parseInt(agentPort));
			// A failed check does not stop URL creation; the flag is checked later, after the
			// timeouts are loaded, and the stopReporting request is then never sent.
			if (!this.checkPreRequisitesForRemoveReporting(serverStatusResponse)) {
				this.logger.error("Cannot remove reporting as pre-condition check failed for server =>" + server);
				preConditionChangeFailed = true;
			}
		}
		else if (serverOperation.equalsIgnoreCase("pauseReporting")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/pauseReporting");
		}
		else if (serverOperation.equalsIgnoreCase("resumeReporting")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/resumeReporting");
		}
		else if (serverOperation.equalsIgnoreCase("cleanReporting")) {
	        urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/cleanReporting");
		}
    
		// Reached for any operation not listed above, for example "foo", which service reports as
		// a 404 failure.
		if (urlConnector == null) {
			throw new IOException("URLConnector is null");
		}
    	HttpURLConnection licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();
	    if (licenseServerConnection == null) {
	    		throw new IOException("Connection is null");
	    }

	    if (this.serverConnectTimeout == null && 
	    		ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout() != null) {
	    		this.serverConnectTimeout = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout();
	    }
	    this.logger.debug("serverConnectTimeout = " + this.serverConnectTimeout);
	    if (this.serverReadTimeout == null && 
	    		ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredReadTimeout() != null) {
	    		this.serverReadTimeout = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredReadTimeout();
	    }
	    this.logger.debug("serverReadTimeout = " + this.serverReadTimeout);
	    if (!preConditionChangeFailed) {
	    	    licenseServerConnection = (HttpURLConnection) EncryptionUtils.encryptCall(licenseServerConnection);
	    	    licenseServerConnection.setConnectTimeout(this.serverConnectTimeout);
	    	    licenseServerConnection.setDoOutput(true);
	    	    licenseServerConnection.setReadTimeout(this.serverReadTimeout);
		    	// getResponseCode sends the request; the timeouts and encryption were applied to
		    	// the connection before this point.
		    	Integer responseCodeOfCommand = licenseServerConnection.getResponseCode();
		    this.logger.debug("Response From Header: " + responseCodeOfCommand);
		
	        BufferedReader streamReader = null;
	        // getInputStream throws for error statuses (400 and above), so the error stream is
	        // read instead to capture the agent's error body.
	        try {
	        		streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getInputStream()));
	        } catch (Exception e) {
	        		streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getErrorStream()));
	        }
	    	    // Lines are joined without separators, which is enough for parsing JSON but drops
	    	    // the line breaks from the body.
	    	    StringBuffer jsonObjectBuilder = new StringBuffer();
	    	    String line;
	    	    while((line = streamReader.readLine()) != null) {
	    	    	    jsonObjectBuilder.append(line);
	    	    }
	    	    streamReader.close();
	    	    this.logger.debug("Incoming message from agent: " + jsonObjectBuilder.toString());
	
	    	    // The startReporting response carries the agent host name and port
	    	    // after the first '&', as AgentHostname=...&AgentPort=...
	    	    if (serverOperation.equalsIgnoreCase("startReporting") && 
	    	    	jsonObjectBuilder.toString().contains("AgentHostname")) {
	    	    		// A body of {...}&AgentHostname=h1&AgentPort=9080 gives
	    	    		// "AgentHostname=h1&AgentPort=9080" after the first '&', then "h1" and
	    	    		// "9080" after each '='.
	    	    		String strAgentHostAndPort = jsonObjectBuilder.substring(jsonObjectBuilder.indexOf("&") +1);
	    	    		String strAgentHostName = strAgentHostAndPort.substring(0, strAgentHostAndPort.indexOf("&"));
	    	    		strAgentHostName = strAgentHostName.substring(strAgentHostName.indexOf("=") +1);
	    	    		String strAgentPortNumber = strAgentHostAndPort.substring(strAgentHostAndPort.indexOf("&") +1);
	    	    		strAgentPortNumber = strAgentPortNumber.substring(strAgentPortNumber.indexOf("=") +1);
	    	    		if(null != strAgentHostName && null != strAgentPortNumber) {
	    	    			Utilities objUtilities = new Utilities();
	    	    			// Report definitions are upgraded for the agent host and port before
	    	    			// the reply is parsed, so a parse failure below does not undo this
	    	    			// call.
	    	    			objUtilities.UpgradeReportDefinitions(strAgentHostName, strAgentPortNumber);
	    	    		}
	    	    }
	    	    try {
	    	    		if (serverOperation.equalsIgnoreCase("startReporting") && 
	    	    			jsonObjectBuilder.toString().contains("AgentHostname")) {
	    	    			String strResponse = jsonObjectBuilder.toString();
	    	    			// Only the text before the first '&' is JSON; without this cut the
	    	    			// appended host and port would make the parse fail.
	    	    			strResponse = strResponse.substring(0, strResponse.indexOf("&"));
	    	    			this.logger.debug(strResponse);
	    	    			object = new JSONObject(strResponse);
	    	    		}
	    	    		else {
	    	    			object = new JSONObject(jsonObjectBuilder.toString());
	    	    		}
	    	    }
	    	    catch (JSONException je) {
	    		    // When the body is not JSON, the raw text becomes "Response" and the status
	    		    // code becomes "Response_Code" as a string; service then tries that raw text
	    		    // as a bundle key.
	    		    object = new JSONObject();
	    	    		object.put("Response_Code", responseCodeOfCommand.toString());
	    	    		object.put("Response", jsonObjectBuilder.toString());
	    	    		this.logger.debug("Response =>" + jsonObjectBuilder.toString());
	    	    		this.logger.debug("Response_Code =>" + responseCodeOfCommand.toString());
	    	    }
	    	    this.logger.info("Exiting prepareServerJSONObject for " + host);
	    }
	    else {
	    		this.logger.info("Attempt to Resume and Remove for RCLAgent at " + host + " failed.");
	    		// Returned directly, so no request is made to the stopReporting path after a
	    		// failed resume.
	    		JSONObject returnedJSONForError = new JSONObject();
	    		returnedJSONForError.put("Response_Code", "404");
	    		returnedJSONForError.put("Response", "trs.stop.failed");
	    		return returnedJSONForError;
	    }
	    
        return object;
	}

	/**
	 * Returns true only when all three values are non-null and non-empty.
	 */
	private boolean assertIfRefreshParamsSupplied(String server, String host, 
			String serverType) {
		boolean ret = true;

		if (server == null || server.length() == 0 || host == null || host.length() == 0 || 
				serverType == null || serverType.length() == 0) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Reads the uploaded part in chunks of up to 1 MB into memory and checks the chunk count and
	 * the elapsed time after each read. Because the time check runs only after a read returns, a
	 * single blocked read is not cut short. The bytes are decoded with the platform's default
	 * charset.
	 */
	private String extractFileFromPart(Part importFile) throws IOException, LicenseFileReadTimedOutException, LicenseFileTooBigException {
		this.logger.debug("Entering extractFileFromPart for Import License");

		String returnValue = null;
		InputStream filecontent = null;
		filecontent = importFile.getInputStream();
		int read = 0;
		byte[] bytes = new byte[1024*1024];
		long readStartTime = System.currentTimeMillis();
		OutputStream output = new ByteArrayOutputStream();
		try {
			int loopCounter = 0;
			if (this.serverFileUploadMaxSize == null) {
				this.serverFileUploadMaxSize = 
					ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredFileUploadMaxSize();
			}
            // The counter is compared before it is incremented, so with a limit of 2 the first
            // three reads see 0, 1 and 2 and pass, and the fourth throws; up to limit + 1 reads
            // are accepted.
            while ((read = filecontent.read(bytes)) != -1) {
            		// Limits the number of reads (of up to 1MB each) to the configured maximum
            		if (loopCounter++ > this.serverFileUploadMaxSize) {
            			throw new LicenseFileTooBigException();
            		}
                output.write(bytes, 0, read);
                long currentReadTime = System.currentTimeMillis();
                // Ensure that file upload is not over and above timeOut set.
                if (ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredFileUploadTimeout() != null) {
                	if (this.serverFileUploadTimeout == null) {
	                	this.serverFileUploadTimeout = 
                			ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredFileUploadTimeout();
                	}
                	if (currentReadTime - readStartTime > this.serverFileUploadTimeout) {
                		throw new LicenseFileReadTimedOutException();
                	}
                }
                else {
                	this.logger.error("SERVER_ADMIN_FILEUPLOAD_TIMEOUT not set in the configurations. " +
                			"Defaulting it to 30sec");
                	// Without a configured upload timeout, more than 10000 ms of elapsed reading
                	// fails the upload.
                	if (currentReadTime - readStartTime > 10000) {
                		throw new LicenseFileReadTimedOutException();
                	}
                }
            }
            // ByteArrayOutputStream.toString() decodes with the platform's default charset, so a
            // file in another encoding may change before it is URL-encoded and sent.
            returnValue = output.toString();
        } finally {
            if (output != null) {
            		output.close();
            }
            // The part's input stream is closed even when a size or time exception is thrown.
            if (filecontent != null) {
            		filecontent.close();
            }
        }
		this.logger.debug("Exiting extractFileFromPart for Import License");
		return returnValue;
	}

	/**
	 * Splits the content-disposition header on ';' and returns the first segment starting with
	 * "filename" with its quotes removed; for example form-data; name="file"; filename="a.lic"
	 * gives a.lic. It returns null when no such segment exists.
	 */
	private String getFileName(Part part) {
		part.getHeaderNames();
		part.getHeader("content-disposition");
		for (String cd : part.getHeader("content-disposition").split(";")) {
			if (cd.trim().startsWith("filename")) {
				this.logger.debug("Finding file name for Import License =>" + 
						cd.substring(cd.indexOf('=') + 1).trim().replace("\"", ""));
				return cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
			}
		}
		this.logger.debug("Failed to find file name for the provided part");
		return null;
	}

}
