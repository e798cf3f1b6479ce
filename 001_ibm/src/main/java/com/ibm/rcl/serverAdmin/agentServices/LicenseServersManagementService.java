/*
 * Keeps a JSON file of managed license servers in step with add, edit and remove requests, and
 * returns the current status of the server a request touched. doGet dispatches on the Operation
 * parameter. Each handler reads the whole array from the file, changes it in memory and writes the
 * whole array back through writeBackLicenseServersUpdate. After the file changes, add and edit
 * probe the server through serverStatusProvider, turn the replies into a tree-grid model and
 * update the shared status cache on a new thread. Remove first brings reporting to a stop on every
 * node it is given, and changes the file only if all of them succeed.
 */
package com.ibm.rcl.serverAdmin.agentServices;

import com.ibm.rcl.serverAdmin.cache.ServerStatusCacheService;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * License Server Management Service: Handles operations of License Server
 * addition, edit and removal. Backs up data to ManagedLicenseServers.json which
 * contains info of all the managed License Servers.
 * 
 */
public class LicenseServersManagementService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily rather than at construction. doGet, readAllLicenseServersInformation and
	 * writeBackLicenseServersUpdate each check it for null, because any of them can be the first
	 * call made on an instance.
	 */
	private Logger logger = null;
	// Serves as a reference to the methods and approaches that need to be
	// called
	// in order to fetch status of one or multiple servers only.
	private static GetServerStatusService serverStatusProvider = new GetServerStatusService();

	/**
	 * Static and shared by every instance. Only checkPreRequisitesForRemoveServer uses it, to send
	 * the stopReporting and resumeReporting commands.
	 */
	private static LicenseServerOperationService licenseServerOperator = new LicenseServerOperationService();
	/**
	 * Computed once at class load. The server path and the relative part are joined with no
	 * separator, so the result is correct only if getServerPath ends with one. Both reading and
	 * writing use this same path.
	 */
	public static final String MANAGED_LICENSESERVERS_JSONFILE = RuntimeParams
			.getInstance().getServerPath()
			+ "conf/rcladmin/ManagedLicenseServers.json";

	/**
	 * Doget method represents the default method invoked by a GET request from
	 * the client
	 * 
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}

		logger.debug("Entering LicenseServerManagementService");

		// Every parameter maps to an array of values, and only element 0 of each array is read
		// anywhere in this class.
		Map<String, String[]> paramMap = request.getParameterMap();

		// The operation name is matched case-insensitively against three values. Any other value
		// falls through all branches, and nothing is written to the response body.
		String licenseServerOperationType = paramMap.get("Operation")[0];

		logger.debug("Operation= LicenseServerOperationConstants."
				+ licenseServerOperationType);

		if (licenseServerOperationType.equalsIgnoreCase("ServerAdd")) {
			// A JSONException from a handler is only logged. The client receives only what the
			// handler had printed before the exception was thrown.
			try {
				addLicenseServer(paramMap, request, response);
			} catch (JSONException e) {
				logger.error("JSONException when attempting to get Server status of a newly added server");
			}
		} else if (licenseServerOperationType.equalsIgnoreCase("ServerEdit")) {
			try {
				editLicenseServer(paramMap, response);
			} catch (JSONException e) {
				logger.error("JSONException when attempting to get Server status of a Edited server");
			}
		} else if (licenseServerOperationType.equalsIgnoreCase("ServerRemove")) {
			try {
				// NumberFormatException is caught here because removeLicenseServer parses agent
				// ports with Integer.parseInt. It is logged at info level, not error.
				removeLicenseServer(paramMap, response);
			} catch (NumberFormatException e) {
				logger.info("NumberFormatException when attempting to get Server status of a Remove server");
			} catch (JSONException e) {
				logger.error("JSONException when attempting to get Server status of a Remove server");
			}
		}

		logger.debug("Exiting LicenseServerManagementService");

	}

	/**
	 * This method attempts to add a server in RCL Admin server's
	 * ManagedLicenseServer.json file after parsing the parameter map for a
	 * valid License Server structure which is the administered to the
	 * ManagedLicenseServer.json focusing on maintaining synchronization. The
	 * method will take care of the case when License Server could be a normal
	 * one or a redundant one. After this, all server details are fetched and
	 * formatted appropriately so that the model of the somewhat more normalised
	 * tree grid consumes it in an easy fashion.
	 * 
	 */
	private void addLicenseServer(Map<String, String[]> paramMap,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, JSONException {
		// The name and hosts are URL-decoded as UTF-8, but ServerType and the ports are used raw.
		// ServerType decides whether the entry gets the three-node redundant layout or a single
		// host and port.
		String serverName = URLDecoder.decode(paramMap.get("ServerName")[0],
				"UTF-8");
		String serverType = paramMap.get("ServerType")[0];

		String serverHost = null;
		String serverPort = null;
		// This object becomes the new file entry. A single server ends up as, for example,
		// {"ServerName":"Main","ServerType":"RLKS","AgentPort":9000,"ServerHost":"h1"}.
		JSONObject newServerToAdd = new JSONObject();
		try {
			newServerToAdd.put("ServerName", serverName.toString());
			newServerToAdd.put("ServerType", serverType);
			logger.debug("Entering addLicenseServer for server name =>"
					+ serverName.toString());
			logger.debug("Entering addLicenseServer for server type =>"
					+ serverType);
		} catch (JSONException e1) {
			logger.error("RCL_ADMIN_ERROR", e1);
		}

		// The same case-insensitive "RLKS Redundant" test is repeated after the write, and it
		// decides how many nodes are probed.
		if (serverType.equalsIgnoreCase("RLKS Redundant")) {

			// Each node carries its own name, type, host and port so it can be probed on its own.
			// The names take suffixes, so "Main" gives "Main-1", "Main-2" and "Main-3".
			JSONArray nodesArray = new JSONArray();

			String serverHost1 = URLDecoder.decode(
					paramMap.get("ServerHost1")[0], "UTF-8");
			String serverHost2 = URLDecoder.decode(
					paramMap.get("ServerHost2")[0], "UTF-8");
			String serverHost3 = URLDecoder.decode(
					paramMap.get("ServerHost3")[0], "UTF-8");

			// The ports are parsed with Integer.parseInt inside blocks that catch only
			// JSONException. A non-numeric port therefore throws NumberFormatException out of this
			// method before anything is written to the file.
			String agentPort1 = paramMap.get("AgentPort1")[0];
			String agentPort2 = paramMap.get("AgentPort2")[0];
			String agentPort3 = paramMap.get("AgentPort3")[0];

			JSONObject serverNode1 = new JSONObject();
			try {
				serverNode1.put("ServerName", serverName.toString() + "-1");
				serverNode1.put("ServerType", serverType);
				serverNode1.put("ServerHost", serverHost1.toString());
				serverNode1
						.put("AgentPort", Integer.parseInt(agentPort1));
				logger.debug("addLicenseServer for server name =>"
						+ serverName.toString() + "-1");
				logger.debug("addLicenseServer for server type =>" + serverType);
				logger.debug("addLicenseServer for server host =>"
						+ serverHost1);
				logger.debug("addLicenseServer for server port =>" + agentPort1);
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

			JSONObject serverNode2 = new JSONObject();
			try {
				serverNode2.put("ServerName", serverName.toString() + "-2");
				serverNode2.put("ServerType", serverType);
				serverNode2.put("ServerHost", serverHost2.toString());
				serverNode2
						.put("AgentPort", Integer.parseInt(agentPort2));
				logger.debug("addLicenseServer for server name =>"
						+ serverName.toString() + "-2");
				logger.debug("addLicenseServer for server type =>" + serverType);
				logger.debug("addLicenseServer for server host =>"
						+ serverHost2);
				logger.debug("addLicenseServer for server port =>" + agentPort2);
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

			JSONObject serverNode3 = new JSONObject();
			try {
				serverNode3.put("ServerName", serverName.toString() + "-3");
				serverNode3.put("ServerType", serverType);
				serverNode3.put("ServerHost", serverHost3.toString());
				serverNode3
						.put("AgentPort", Integer.parseInt(agentPort3));
				logger.debug("addLicenseServer for server name =>"
						+ serverName.toString() + "-3");
				logger.debug("addLicenseServer for server type =>" + serverType);
				logger.debug("addLicenseServer for server host =>"
						+ serverHost3);
				logger.debug("addLicenseServer for server port =>" + agentPort3);
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

			// Add nodes JSONArray to main json object
			try {
				logger.debug("Adding redundant nodes to nodesArray for server");
				// Nodes are placed at explicit indexes 0 to 2 so they match the -1 to -3 suffixes.
				// The probe code below and the edit code read them by these same indexes.
				nodesArray.put(0, serverNode1);
				nodesArray.put(1, serverNode2);
				nodesArray.put(2, serverNode3);
				newServerToAdd.put("Nodes", nodesArray);
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}
		} else {

			// A missing ServerHost or AgentPort is only logged, and the value stays null.
			if (paramMap.get("ServerHost") != null) {
				serverHost = URLDecoder.decode(paramMap.get("ServerHost")[0],
						"UTF-8");
			} else {
				logger.error("Server Host information not available");
			}

			if (paramMap.get("AgentPort") != null) {
				serverPort = paramMap.get("AgentPort")[0];
			} else {
				logger.error("Agent Port information not available");
			}

			try {
				newServerToAdd.put("AgentPort",
						Integer.parseInt(serverPort));
				newServerToAdd.put("ServerHost", serverHost.toString());
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

			logger.debug("addLicenseServer for server name =>"
					+ serverName.toString());
			logger.debug("addLicenseServer for server type =>" + serverType);
			logger.debug("addLicenseServer for server host =>" + serverHost);
			logger.debug("addLicenseServer for server port =>" + serverPort);

		}

		// Read all available License servers
		JSONArray arrayOfLicenseServers = null;
		logger.debug("About to read All available license servers");
		// The whole file is read and the new entry is appended at the end. No existing entry is
		// checked for the same name, so a repeated name gives two entries, and edit and remove act
		// only on the first one.
		arrayOfLicenseServers = readAllLicenseServersInformation();
		logger.debug("Done reading all available license servers");

		// add the recently user added server to it
		arrayOfLicenseServers.put(newServerToAdd);

		// The file is written before any probe, so the server stays saved even if a probe below
		// throws.
		writeBackLicenseServersUpdate(arrayOfLicenseServers);

		JSONObject agentResponseObject = null;
		JSONArray serversArray = new JSONArray();

		// The nodes are probed in index order, and their replies go into serversArray in the same
		// order as the Nodes array.
		if (newServerToAdd.getString("ServerType").equalsIgnoreCase(
				"RLKS Redundant")) {
			JSONObject redundantResponse1 = null;
			JSONObject redundantResponse2 = null;
			JSONObject redundantResponse3 = null;

			logger.debug("About to test responses for each node of redundant server");
			JSONObject treeObjectOfRedundant1 = newServerToAdd.getJSONArray(
					"Nodes").getJSONObject(0);
			redundantResponse1 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant1.getString("ServerName"),
							treeObjectOfRedundant1.getString("ServerHost"),
							treeObjectOfRedundant1.getString("ServerType"),
							treeObjectOfRedundant1.getInt("AgentPort"));
			logger.debug("Obtained response from :"
					+ treeObjectOfRedundant1.getString("ServerHost"));
			serversArray.put(redundantResponse1);

			JSONObject treeObjectOfRedundant2 = newServerToAdd.getJSONArray(
					"Nodes").getJSONObject(1);
			redundantResponse2 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant2.getString("ServerName"),
							treeObjectOfRedundant2.getString("ServerHost"),
							treeObjectOfRedundant2.getString("ServerType"),
							treeObjectOfRedundant2.getInt("AgentPort"));
			logger.debug("Obtained response from :"
					+ treeObjectOfRedundant2.getString("ServerHost"));
			serversArray.put(redundantResponse2);

			JSONObject treeObjectOfRedundant3 = newServerToAdd.getJSONArray(
					"Nodes").getJSONObject(2);
			redundantResponse3 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant3.getString("ServerName"),
							treeObjectOfRedundant3.getString("ServerHost"),
							treeObjectOfRedundant3.getString("ServerType"),
							treeObjectOfRedundant3.getInt("AgentPort"));
			logger.debug("Obtained response from :"
					+ treeObjectOfRedundant3.getString("ServerHost"));
			serversArray.put(redundantResponse3);

		} else {
			agentResponseObject = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(newServerToAdd
							.getString("ServerName"), newServerToAdd
							.getString("ServerHost"), newServerToAdd
							.getString("ServerType"), newServerToAdd
							.getInt("AgentPort"));
			logger.debug("Obtained response from :"
					+ newServerToAdd.getString("ServerHost"));
			serversArray.put(agentResponseObject);
		}

		// buildUIModelDataFromIncomingServerData folds the probe replies into a single tree-grid
		// object. The cache is handed this object before the locale conversion, while the client
		// receives the converted result.
		JSONObject returnedObject = serverStatusProvider
				.buildUIModelDataFromIncomingServerData(serversArray);

		// Runs on its own thread so the response is not held back. The cache may not yet contain
		// the server when the client gets its reply.
		asynchronousAdditionOfSingleServerCache(returnedObject);
		logger.debug("Before sending to locale: " + returnedObject);
		returnedObject = serverStatusProvider
				.constructLocaleBasedServerStatusInformation(returnedObject,
						request);
		logger.debug("After sending to locale: " + returnedObject);
		// The client receives the result as {"data": model}.
		JSONObject rootObject = new JSONObject();
		rootObject.put("data", returnedObject);

		ServletOutputStream output = response.getOutputStream();
		logger.debug("Response is => " + rootObject.toString());
		output.print(rootObject.toString());

	}

	/**
	 * This method updates the server cache in background after addition of a
	 * single server.
	 * 
	 */
	private void asynchronousAdditionOfSingleServerCache(
			final JSONObject singleServerDetails) {
		// One new, unpooled thread is started per call. Only JSONException is caught and logged;
		// any other exception ends the thread silently.
		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					logger.debug("Entering asynchronousAdditionOfSingleServerCache");
					ServerStatusCacheService.getInstance()
							.addNewlyAddedServer(singleServerDetails);

					logger.debug("Exiting asynchronousAdditionOfSingleServerCache");
				} catch (JSONException e) {
					logger.error("JSONException when updating single server information to cache =>",
							e);
				}
			}
		};

		new Thread(cacheUpdateThread).start();
	}

	/**
	 * This method reads all the license servers present in
	 * ManagedLicenseServers.json & returns a JSONArray to be
	 * administered/manipulated as per need
	 *
	 * 
	 */
	public JSONArray readAllLicenseServersInformation()
			throws FileNotFoundException {
		// Parses the whole file as a single JSON array. A missing file propagates as
		// FileNotFoundException from FileReader. Malformed content is logged, and the method then
		// returns null.
		JSONArray arrayOfLicenseServers = null;

		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}

		try {
			logger.debug("Entering readAllLicenseServersInformation");
			arrayOfLicenseServers = new JSONArray(new FileReader(
					MANAGED_LICENSESERVERS_JSONFILE));
		} catch (JSONException e) {
			logger
					.error(
							"JSONException when reading ManagedLicenseServers.json -> ",
							e);
		}
		logger.debug("Exiting readAllLicenseServersInformation");
		return arrayOfLicenseServers;

	}

	/**
	 * This method removes a server from ManagedLicenseServer.json list of
	 * servers. It also removes the server from the RCL Admin web serever's
	 * server cache. It will decide to stop reporting the license server data on
	 * an attempt to remove that license server based on its reporting status
	 * returned from the list
	 * 
	 */
	private void removeLicenseServer(Map<String, String[]> paramMap,
			HttpServletResponse response) throws IOException,
			NumberFormatException, JSONException {
		// The reply is the plain text "Success" or "Failure", not JSON.
		ServletOutputStream output = response.getOutputStream();
		String responseMessage = null;

		String serverName = URLDecoder.decode(paramMap.get("ServerName")[0],
				"UTF-8");
		logger.debug("Entering removeLicenseServer for server with name =>"
				+ serverName);
		// Node 0 is always read from ServerHost0 and AgentPort0. The probe passes the fixed type
		// "RLKS" whatever type is stored in the file.
		String serverHost0 = URLDecoder.decode(paramMap.get("ServerHost0")[0],
				"UTF-8");
		String agentPort0 = paramMap.get("AgentPort0")[0];
		logger.debug("Fetching server status information from =>"
				+ serverHost0 + " and port => " + agentPort0);
		JSONObject serverStatusResponse = serverStatusProvider
				.fetchServerDetailsAndReturnStatus(serverName, serverHost0,
						"RLKS", Integer.parseInt(agentPort0));

		//check prerequisite
		if (checkPreRequisitesForRemoveServer(serverStatusResponse) == false) {
			//Send error to UI if any server in cluster could not be stopped!
			responseMessage = "Failure";
			logger.error(" Stop Reporting failed for " + serverHost0);
		}

	
		if (responseMessage == null) {
			// Nodes 1 and 2 are checked only when both their host and port parameters are present.
			// This lets a single server send index 0 alone.
			if (paramMap.containsKey("ServerHost1")
					&& paramMap.containsKey("AgentPort1")) {
				String serverHost1 = URLDecoder.decode(paramMap
						.get("ServerHost1")[0], "UTF-8");
				String agentPort1 = paramMap.get("AgentPort1")[0];
				logger.debug("Fetching server status information from =>"
						+ serverHost1 + " and port => " + agentPort1);
				serverStatusResponse = serverStatusProvider
						.fetchServerDetailsAndReturnStatus(serverName,
								serverHost1, "RLKS", Integer
										.parseInt(agentPort1));
				if (checkPreRequisitesForRemoveServer(serverStatusResponse) == false) {
					responseMessage = "Failure";
					logger.error(" Stop Reporting failed for " + serverHost1);

				}
			}
		}
		
		if (responseMessage == null) {
			if (paramMap.containsKey("ServerHost2")
					&& paramMap.containsKey("AgentPort2")) {
				String serverHost2 = URLDecoder.decode(paramMap
						.get("ServerHost2")[0], "UTF-8");
				String agentPort2 = paramMap.get("AgentPort2")[0];
				logger.debug("Fetching server status information from =>"
						+ serverHost2 + " and port => " + agentPort2);
				serverStatusResponse = serverStatusProvider
						.fetchServerDetailsAndReturnStatus(serverName,
								serverHost2, "RLKS", Integer
										.parseInt(agentPort2));
				if (checkPreRequisitesForRemoveServer(serverStatusResponse) == false) {
					responseMessage = "Failure";
					logger.error(" Stop Reporting failed for " + serverHost2);
				}
			}
		}
		

		if (responseMessage == null) {
			logger.debug(" Attempting to remove server with name => "
					+ serverName);
			JSONArray allEditableServers = readAllLicenseServersInformation();
			int lengthOfServerArray = allEditableServers.length();

			// The entry is matched by name, case-insensitively. If no entry matches, the file is
			// rewritten unchanged and "Success" is still printed.
			for (int serverIndex = 0; serverIndex < lengthOfServerArray; serverIndex++) {
				try {
					if (allEditableServers.getJSONObject(serverIndex)
							.getString("ServerName").equalsIgnoreCase(
									serverName)) {
						allEditableServers.remove(serverIndex);
						logger
								.debug(" Successfully found and removed server with name => "
										+ serverName);
						// The loop must stop here: remove shifts the later entries down, while the
						// loop bound was fixed before the loop began.
						break;
					}
				} catch (JSONException e) {
					logger.error("RCL_ADMIN_ERROR", e);
				}

			}

			logger
					.debug("Updating License servers information to json file after removal.");

			writeBackLicenseServersUpdate(allEditableServers);

			logger
					.debug("Done updating License servers information to json file after removal.");

			//We remove the server from the cache in background
			asynchronousUpdateOfServerRemovalFromCache(serverName);

			output.print("Success");
		} else {
			logger.debug(" Failed to remove server with name=> "
					+ serverName );
			output.print(responseMessage);
		}

		// The stream is flushed and closed here, whereas the add and edit handlers leave this to
		// the container.
		output.flush();
		output.close();
	}

	/* Responsible for checking prerequisites for remove server
	 *
	 * Sends the stop command if reporting is running. If reporting is paused, sends the
	 * resume command and, after it succeeds, the stop command. If reporting is not running,
	 * then no action is required. Response code 412 is treated the same as 200. Any other
	 * response code means that we failed to stop reporting.
	 * 
	 */
	private boolean checkPreRequisitesForRemoveServer(
			JSONObject serverToRemove) throws JSONException, IOException {
		// Returns true when reporting ends up not running. "Server Unreachable", "Not Running" and
		// "Stopped" need no command. "Running" sends stopReporting. "Paused" sends resumeReporting
		// and then stopReporting. Any other value returns false. Response codes are compared as
		// the strings "200" and "412".
		logger.info("Entering checkPreRequisitesForRemoveServer");
		String serverReportingStatus = serverToRemove.getString("Reporting");
		if (serverReportingStatus != null && (serverReportingStatus.equalsIgnoreCase("Server Unreachable")
				|| serverReportingStatus.equalsIgnoreCase("Not Running")
				|| serverReportingStatus.equalsIgnoreCase("Stopped"))) {
			logger.info("checkPreRequisitesForRemoveServer: No action required for server with host: "
					+ serverToRemove.getString("ServerHost"));
			return true;
		}else if(serverReportingStatus != null && serverReportingStatus.equalsIgnoreCase("Running")) {
			logger.info("checkPreRequisitesForRemoveServer: Found that the Reporting needed to be stopped at: "
					+ serverToRemove.getString("ServerHost"));
			
			// These details come from the probe reply, not from the request, so that reply must
			// contain ServerName, ServerHost, ServerType and AgentPort.
			String serverName = serverToRemove.getString("ServerName");
			String serverHost = serverToRemove.getString("ServerHost");
			String serverType = serverToRemove.getString("ServerType");
			Integer agentPort = serverToRemove.getInt("AgentPort");
			
			
			// The agent port is passed as a string.
			JSONObject response = licenseServerOperator.attemptServerOperationAndReturnStatus(serverName, serverHost, serverType, agentPort.toString(), "stopReporting");
			
			if(response.getString("Response_Code").equalsIgnoreCase("200") || response.getString("Response_Code").equalsIgnoreCase("412")) {
				logger.info("checkPreRequisitesForRemoveServer: Reporting stopped successfully at: "
						+ serverToRemove.getString("ServerHost"));
				return true;
			}else{
				logger.info("checkPreRequisitesForRemoveServer:Reporting could not be stopped at: "
						+ serverToRemove.getString("ServerHost") + " due to response code = " + response);
				return false;
			}
			
		}else if (serverReportingStatus != null && serverReportingStatus.equalsIgnoreCase("Paused")) {
			logger.info("checkPreRequisitesForRemoveServer: Found that the Reporting needed to be Resumed and Stopped at: "
					+ serverToRemove.getString("ServerHost"));
			
			String serverName = serverToRemove.getString("ServerName");
			String serverHost = serverToRemove.getString("ServerHost");
			String serverType = serverToRemove.getString("ServerType");
			Integer agentPort = serverToRemove.getInt("AgentPort");
			
			// The resume must succeed before stop is sent. If the resume fails, stop is never
			// attempted and false is returned.
			JSONObject response = licenseServerOperator.attemptServerOperationAndReturnStatus(serverName, serverHost, serverType, agentPort.toString(), "resumeReporting");
			
			if(response.getString("Response_Code").equalsIgnoreCase("200") || response.getString("Response_Code").equalsIgnoreCase("412")) {
				logger.info("checkPreRequisitesForRemoveServer: Reporting Resumed successfully at: "
						+ serverToRemove.getString("ServerHost"));
			}else{
				logger.info("checkPreRequisitesForRemoveServer:Reporting could not be Resumed at: "
						+ serverToRemove.getString("ServerHost") + " due to response code = " + response);
				return false;
			}
			
			
			response = licenseServerOperator.attemptServerOperationAndReturnStatus(serverName, serverHost, serverType, agentPort.toString(), "stopReporting");
			
			if(response.getString("Response_Code").equalsIgnoreCase("200") || response.getString("Response_Code").equalsIgnoreCase("412")) {
				logger.info("checkPreRequisitesForRemoveServer: Reporting Stopped successfully at: "
						+ serverToRemove.getString("ServerHost"));				
				return true;
			}else{
				logger.info("checkPreRequisitesForRemoveServer:Reporting could not be stopped at: "
						+ serverToRemove.getString("ServerHost") + " due to response code = " + response);
				return false;
			}
		}
		// Any unrecognised status, including null, returns false, and that blocks the removal.
		logger.info("checkPreRequisitesForRemoveServer:Unknown status of Reporting at: "
				+ serverToRemove.getString("ServerHost") + " = " + serverReportingStatus);
		return false;		
	}

	/**
	 * This method updates the server cache in background after removal of a
	 * single server.
	 * 
	 */
	private void asynchronousUpdateOfServerRemovalFromCache(
			final String singleServerName) {
		// Follows the same one-thread-per-call pattern as the other cache updaters. The exit log
		// still runs after a JSONException.
		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					logger
							.debug("Entering asynchronousUpdateOfServerRemovalFromCache to update removal of server with name ->"
									+ singleServerName);
					ServerStatusCacheService.getInstance()
							.removeServerFromCache(singleServerName);
				} catch (JSONException e) {
					logger
							.error("JSONException when updating single server information to cache");
				}
				logger
						.debug("Exiting asynchronousUpdateOfServerRemovalFromCache to update removal of server with name ->"
								+ singleServerName);
			}
		};

		new Thread(cacheUpdateThread).start();
	}

	/**
	 * This method helps edit license server's information. This edit could be
	 * done on any attribute of a license server. Raw server data is appropriate
	 * formatted so that the consumer model of the tree grid benefits from less
	 * transformation during data loading
	 * 
	 */
	private void editLicenseServer(Map<String, String[]> paramMap,
			HttpServletResponse response) throws IOException, JSONException {

		// The server is located by ServerName, case-insensitively. Its entry is taken out of the
		// array, changed, and appended back at the end, so an edited server moves to the last
		// position in the file.
		String serverName = URLDecoder.decode(paramMap.get("ServerName")[0],
				"UTF-8");
		String serverType = paramMap.get("ServerType")[0];

		String serverHost = null;
		String serverPort = null;
		logger
				.debug("Entering editLicenseServer to update removal of server with name ->"
						+ serverName);

		JSONArray allEditableServers = readAllLicenseServersInformation();
		int lengthOfServerArray = allEditableServers.length();
		// found stays false when no name matches. In that case neither update branch below runs.
		boolean found = false;
		JSONObject serverToUpdate = null;

		for (int serverIndex = 0; serverIndex < lengthOfServerArray; serverIndex++) {
			try {
				if (allEditableServers.getJSONObject(serverIndex).getString(
						"ServerName").equalsIgnoreCase(serverName)) {
					serverToUpdate = allEditableServers.getJSONObject(
							serverIndex);
					allEditableServers.remove(serverIndex);
					found = true;
					break;
				}
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

		}

		if (found) {
			// This first write stores the array without the entry. The file lacks the server until
			// the write at the end of the method puts it back.
			writeBackLicenseServersUpdate(allEditableServers);
		}

		// The request's ServerType chooses the update layout, but the stored ServerType is never
		// changed. The probes further down read the type from the stored entry.
		if (found && serverType.equalsIgnoreCase("RLKS Redundant")) {
			String serverHost1 = URLDecoder.decode(
					paramMap.get("ServerHost1")[0], "UTF-8");
			String serverHost2 = URLDecoder.decode(
					paramMap.get("ServerHost2")[0], "UTF-8");
			String serverHost3 = URLDecoder.decode(
					paramMap.get("ServerHost3")[0], "UTF-8");

			String agentPort1 = paramMap.get("AgentPort1")[0];
			String agentPort2 = paramMap.get("AgentPort2")[0];
			String agentPort3 = paramMap.get("AgentPort3")[0];

			JSONArray nodes = null;
			try {
				nodes = serverToUpdate.getJSONArray("Nodes");
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}

			// Each node is matched by the last character of its name: "1" takes host 1, "2" takes
			// host 2, and anything else takes host 3. For example, "Main-3" receives ServerHost3
			// and AgentPort3.
			if (nodes != null) {
				int sizeOfRedundantNodes = nodes.length();
				for (int serverIndex = 0; serverIndex < sizeOfRedundantNodes; serverIndex++) {
					try {
						String redundantServerName = nodes.getJSONObject(
								serverIndex).getString("ServerName");
						if (redundantServerName.endsWith("1")) {
							nodes
									.getJSONObject(serverIndex).put(
											"ServerHost", serverHost1);
							nodes
									.getJSONObject(serverIndex).put("AgentPort",
											Integer.parseInt(agentPort1));
						} else if (redundantServerName.endsWith("2")) {
							nodes
									.getJSONObject(serverIndex).put(
											"ServerHost", serverHost2);
							nodes
									.getJSONObject(serverIndex).put("AgentPort",
											Integer.parseInt(agentPort2));
						} else {
							nodes
									.getJSONObject(serverIndex).put(
											"ServerHost", serverHost3);
							nodes
									.getJSONObject(serverIndex).put("AgentPort",
											Integer.parseInt(agentPort3));
						}

					} catch (JSONException e) {
						logger.error("RCL_ADMIN_ERROR", e);
					}
				}
			}
		} else {
			if (found) {
				// A missing ServerHost parameter stores a null host. A missing AgentPort leaves
				// serverPort null, and that null is then passed to parseInt.
				if (paramMap.containsKey("ServerHost")) {
					serverHost = URLDecoder.decode(paramMap.get("ServerHost")[0], "UTF-8");
				} else {
					logger.info("Server Host information not available");
				}

				if (paramMap.containsKey("AgentPort")) {
					serverPort = paramMap.get("AgentPort")[0];
				} else {
					logger.info("Agent Port information not available");
				}

				try {
					serverToUpdate.put("ServerHost", serverHost);
					serverToUpdate.put("AgentPort", Integer
							.parseInt(serverPort));
				} catch (JSONException e) {
					logger.error("RCL_ADMIN_ERROR", e);
				}
			}
		}

		// The changed entry is appended and the whole array is written a second time.
		allEditableServers.put(serverToUpdate);
		writeBackLicenseServersUpdate(allEditableServers);

		JSONObject agentResponseObject = null;
		JSONArray serversArray = new JSONArray();

		// Nodes are probed by index 0 to 2, the same order used when the server was added.
		if (serverToUpdate.getString("ServerType").equalsIgnoreCase(
				"RLKS Redundant")) {
			JSONObject redundantResponse1 = null;
			JSONObject redundantResponse2 = null;
			JSONObject redundantResponse3 = null;

			JSONObject treeObjectOfRedundant1 = serverToUpdate.getJSONArray(
					"Nodes").getJSONObject(0);
			logger.debug("Fetching fetchServerDetailsAndReturnStatus for server with name =>"
					+ treeObjectOfRedundant1.getString("ServerHost")
					+ " and port => "
					+ treeObjectOfRedundant1.getInt("AgentPort"));
			redundantResponse1 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant1.getString("ServerName"),
							treeObjectOfRedundant1.getString("ServerHost"),
							treeObjectOfRedundant1.getString("ServerType"),
							treeObjectOfRedundant1.getInt("AgentPort"));
			serversArray.put(redundantResponse1);

			JSONObject treeObjectOfRedundant2 = serverToUpdate.getJSONArray(
					"Nodes").getJSONObject(1);
			logger.debug("Fetching fetchServerDetailsAndReturnStatus for server =>"
					+ treeObjectOfRedundant2.getString("ServerHost")
					+ " and port => "
					+ treeObjectOfRedundant2.getInt("AgentPort"));
			redundantResponse2 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant2.getString("ServerName"),
							treeObjectOfRedundant2.getString("ServerHost"),
							treeObjectOfRedundant2.getString("ServerType"),
							treeObjectOfRedundant2.getInt("AgentPort"));
			serversArray.put(redundantResponse2);

			JSONObject treeObjectOfRedundant3 = serverToUpdate.getJSONArray(
					"Nodes").getJSONObject(2);
			logger.debug("Fetching fetchServerDetailsAndReturnStatus for server  =>"
					+ treeObjectOfRedundant3.getString("ServerHost")
					+ " and port => "
					+ treeObjectOfRedundant3.getInt("AgentPort"));
			redundantResponse3 = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(
							treeObjectOfRedundant3.getString("ServerName"),
							treeObjectOfRedundant3.getString("ServerHost"),
							treeObjectOfRedundant3.getString("ServerType"),
							treeObjectOfRedundant3.getInt("AgentPort"));
			serversArray.put(redundantResponse3);

		} else {
			logger.debug("Fetching fetchServerDetailsAndReturnStatus for server =>"
					+ serverToUpdate.getString("ServerHost")
					+ " and port => " + serverToUpdate.getInt("AgentPort"));
			agentResponseObject = serverStatusProvider
					.fetchServerDetailsAndReturnStatus(serverToUpdate
							.getString("ServerName"), serverToUpdate
							.getString("ServerHost"), serverToUpdate
							.getString("ServerType"), serverToUpdate
							.getInt("AgentPort"));
			serversArray.put(agentResponseObject);
		}

		// Unlike addLicenseServer, no locale conversion is applied here, so the client receives
		// the model exactly as built.
		JSONObject returnedObject = serverStatusProvider
				.buildUIModelDataFromIncomingServerData(serversArray);
		
		// The cache entry is replaced through updateDataForServer on a new thread, so the reply is
		// not held back.
		asynchronousUpdateOfSingleServerCache(returnedObject);
		JSONObject rootObject = new JSONObject();
		rootObject.put("data", returnedObject);
		ServletOutputStream output = response.getOutputStream();
		logger.debug(rootObject.toString());
		output.print(rootObject.toString());
	}

	/**
	 * This method updates the server cache in background after update
	 * operation(edit) on a single server.
	 * 
	 */
	private void asynchronousUpdateOfSingleServerCache(
			final JSONObject singleServerDetails) {
		// Reuses the pattern of the add updater, but calls updateDataForServer instead of
		// addNewlyAddedServer.
		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					logger
							.debug("Entering asynchronousUpdateOfSingleServerCache for server");
					ServerStatusCacheService.getInstance()
							.updateDataForServer(singleServerDetails);
					logger
							.debug("Exiting asynchronousUpdateOfSingleServerCache for server");
				} catch (JSONException e) {
					logger
							.error("JSONException when updating single server information to cache => ",
									e);
				}
			}
		};

		new Thread(cacheUpdateThread).start();
	}

	/**
	 * This method will write an update to the existing ManagedLicenseServers.json
	 * with a given JSONArray
	 * 
	 */
	public synchronized void writeBackLicenseServersUpdate(
			JSONArray updatedLicenseServersList) throws IOException {

		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger
				.debug("Entering writeBackLicenseServersUpdate to update License Servers list");
		// The synchronized method locks only the instance. This inner block locks the class
		// object, so writes from different instances are also serialized.
		synchronized (LicenseServersManagementService.class) {
			logger
					.debug("Entering synchronized block to update License Servers list");
			try{
				// The file is truncated and the array is written in full as compact JSON text. For
				// example, an array holding one entry becomes a single line.
				FileWriter writer = new FileWriter(MANAGED_LICENSESERVERS_JSONFILE);
				writer.write(updatedLicenseServersList.toString());
				writer.flush();
			}catch(FileNotFoundException e){
				// This path creates the file and writes the same content. If the parent directory
				// does not exist, createNewFile throws IOException to the caller.
				logger.debug("Entering FileNotFoundException flow for ManagedLicenseServers.json to update License Servers list");
				
				File createNewFile = new File(MANAGED_LICENSESERVERS_JSONFILE);
				createNewFile.createNewFile();
				createNewFile.setWritable(true);
				FileWriter emptyJSONFileWriter = new FileWriter(createNewFile);
				
				emptyJSONFileWriter.write(updatedLicenseServersList.toString());
				emptyJSONFileWriter.flush();
			}
			
			logger
					.debug("Exiting synchronized block to update License Servers list");
		}
		
		logger
				.debug("Exiting writeBackLicenseServersUpdate to update License Servers list");

		logger.debug("Write Successful");
	}

}
