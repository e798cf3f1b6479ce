/*
 * Serves server status as JSON for the admin page. With ServerName, ServerHost, ServerType and
 * AgentPort parameters it queries one agent. With no parameters it returns every server listed in
 * the managed license-server file: from ServerStatusCacheService when that cache is clean, or by
 * querying all agents when it is dirty. Agents are reached over HTTP by prepareServerJSONObject,
 * and an IOException becomes a "Server Unreachable" placeholder; the all-servers path runs one
 * ServerDetailsProvider thread per server or redundant node and joins them all. Raw results become
 * a locale-neutral TreeData/NonTreeData model that is cached on a background thread, and
 * constructLocaleBasedServerStatusInformation builds a localized copy for each request.
 */
package com.ibm.rcl.serverAdmin.agentServices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;
import com.ibm.rcl.serverAdmin.ServerAdminServletConfigurationsInitializer;
import com.ibm.rcl.serverAdmin.cache.ServerStatusCacheService;
import com.ibm.rcl.serverAdmin.util.EncryptionUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GetServerStatusService extends HttpServlet {
	private static final long serialVersionUID = 1429076745363193545L;
	/**
	 * Created lazily here and in findAllServersAndGetStatus and fetchServerDetailsAndReturnStatus,
	 * because those public methods can be entered without service having run first.
	 */
	private Logger logger = null;
	/**
	 * Milliseconds, passed to URLConnection.setConnectTimeout. Being static, a configured value
	 * read by one request applies to every later agent call from any instance or thread.
	 */
	private static Integer serverConnectTimeout = 5000;
	/**
	 * Milliseconds, passed to URLConnection.setReadTimeout; shared and overwritten the same way as
	 * serverConnectTimeout.
	 */
	private static Integer serverReadTimeout = 30000;

	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		ServletOutputStream out = null;

		if (logger==null){
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger.debug("Entering GetServerStatusService");
		
		// The presence of any parameter selects the single-server refresh. A call with no
		// parameters is treated as the periodic refresh of all servers, which also adjusts the
		// session timeout.
		Map<String, String[]> paramMap = req.getParameterMap();
		if (paramMap != null && req.getParameterMap().size() > 0) {
			logger.debug("Call from a browser action by user to refresh a specific server.");
		} else {
			logger.debug("Call from a browser as a AJAX call to refresh all the servers. Session timeout should be reset.");
			HttpSession session = req.getSession();
			if (session != null) {
				int maxInactiveInterval = session.getMaxInactiveInterval();
				logger.debug("maxInactiveInterval " + maxInactiveInterval);
				long lastAccessTime = session.getLastAccessedTime();
				logger.debug("lastAccessTime " + lastAccessTime);
				// The cast applies to the millisecond difference before the integer division. For
				// example, a last access 600000 ms ago gives 600 seconds, and with a max interval
				// of 1800 the new interval below becomes 1200.
				int currentInactiveTime = (int) (System.currentTimeMillis() - lastAccessTime) / 1000;
				int newTimeoutDuration = maxInactiveInterval - currentInactiveTime;
				logger.debug("newTimeoutDuration " + newTimeoutDuration);
				// A remaining budget of zero or less means the idle time has used up the session.
				// The session is ended and 403 is sent with no body.
				if (newTimeoutDuration <= 0) {
					session.invalidate();
					logger.debug("Session is invalidated");
					res.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				} else if (newTimeoutDuration == maxInactiveInterval) {
					logger.debug("maxinactive time is same as the diff. No need to set it again. " + newTimeoutDuration);
				} else {
					logger.debug("resetting the maxinactive time " + newTimeoutDuration);
					// Shrinking the max interval by the elapsed idle time means this background
					// poll does not give the session a fresh full timeout. Each poll only carries
					// the budget that is left.
					session.setMaxInactiveInterval(newTimeoutDuration);
				}
			} else {
				logger.debug("Session is null.");
				// Returns without writing a body.
				return;
			}
		}
		
		// A configured value, when present, replaces the shared static default before any agent is
		// contacted in this request.
		if (ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout() != null) {
			serverConnectTimeout = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredConnectionTimeout();
		}
		logger.debug("serverConnectTimeout = " + serverConnectTimeout);
		
		if (ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredReadTimeout() != null) {
			serverReadTimeout = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredReadTimeout();
		}
		logger.debug("serverReadTimeout = " + serverReadTimeout);

		try {
			logger.debug("Entering AdminServices Servlet service to get master ServerStatus");
			res.setContentType("application/json");
			out = res.getOutputStream();
			// Set before branching so the single-server path can still change it to 400 below. An
			// exception caught at the end leaves the status at 200 with whatever was written so
			// far.
			res.setStatus(HttpServletResponse.SC_OK);
			
			if (paramMap != null && req.getParameterMap().size() > 0) {
				// Name and host are URL-decoded once more here, while type and port are used as
				// received. A missing parameter makes the array lookup throw, and the catch below
				// logs it.
				String server = URLDecoder.decode(paramMap.get("ServerName")[0],"UTF-8");
				String host = URLDecoder.decode(paramMap.get("ServerHost")[0],"UTF-8");
				String serverType = paramMap.get("ServerType")[0];
				String port = paramMap.get("AgentPort")[0];
				Integer agentPort = null;
				if (port != null) {
					// A non-numeric port throws NumberFormatException, which reaches the catch
					// below and is only logged.
					agentPort = Integer.parseInt(port);
				}
				if (assertIfRefreshParamsSupplied(server, host, serverType,agentPort)) {
					logger.debug("Entering AdminServices Servlet Refresh service to get ServerStatus for Host = " + host);
					JSONObject rootObject = new JSONObject();
					JSONArray serversArray = new JSONArray();
					// Wrapping the single result in a one-element array lets the same model
					// builder as the all-servers path run, so both paths return the same
					// TreeData/NonTreeData shape.
					JSONObject serverDetailsObj = fetchServerDetailsAndReturnStatus(server, host, serverType,agentPort);
					serversArray.put(serverDetailsObj);
					JSONObject returnedObject = buildUIModelDataFromIncomingServerData(serversArray);
					// The cache receives the locale-neutral model before localization. This
					// matters because the clean-cache path in getServerDetails localizes cached
					// data per request, so cached entries must not already be in one user's
					// language.
					asynchronousUpdateOfSingleServerCache(returnedObject);
					returnedObject = constructLocaleBasedServerStatusInformation(returnedObject, req);
					rootObject.put("data", returnedObject);
					out.print(rootObject.toString());
					logger.info("Exiting AdminServices Servlet Refresh service to get ServerStatus for " + host);
				} else {
					logger.info("Exiting AdminServices with Error due to insufficient parameters or invalid parameters for :" + host);
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}
			
			} else {
				logger.debug("Exiting AdminServices Servlet service to get master ServerStatus");
				// getServerDetails returns the whole {"data": ...} string, taken from the cache or
				// built by querying every agent.
				out.print(getServerDetails(req));
			}
			out.flush();
		} catch (Exception e) {
			logger.error("Exception at server when getting server status: ",e);
		} finally {
			// Closed in finally so the stream is released on the 400 path and after a caught
			// exception as well.
			if (out != null)
				out.close();
		}
	}

	/**
	 * Pushes one freshly fetched server into ServerStatusCacheService on a new thread. A
	 * JSONException from the cache update is logged and otherwise dropped.
	 */
	private void asynchronousUpdateOfSingleServerCache(final JSONObject singleServerDetails) {
		Runnable cacheUpdateThread = new Runnable() {
			@Override
			public void run() {
				try {
					logger.debug("Entering asynchronousUpdateOfSingleServerCache for server");
					ServerStatusCacheService.getInstance().updateDataForServer(singleServerDetails);
				} catch (JSONException e) {
					logger.error("JSONException when updating single server information to cache");
				}
				logger.debug("Exiting asynchronousUpdateOfSingleServerCache for server");
			}
		};
		// Fire-and-forget: nothing joins this thread, so the response is written without waiting
		// for the cache update.
		new Thread(cacheUpdateThread).start();
	}

	/**
	 * Turns an array of per-server agent or placeholder objects into {"TreeData": [...],
	 * "NonTreeData": [...]}. TreeData holds display rows, with redundant nodes grouped under one
	 * main entry that carries a Nodes array. NonTreeData holds one {name: [details]} object per
	 * server. Returns null for a null array.
	 */
	public JSONObject buildUIModelDataFromIncomingServerData(
			JSONArray arrayOfLicenseServerInformation) throws JSONException {

		if (arrayOfLicenseServerInformation != null) {
			logger.debug("Entering buildUIModelDataFromIncomingServerData with updated JSONArray for UI: ");
			JSONObject displayableUIInformation = new JSONObject();
			JSONArray arrayOfTreeInformation = new JSONArray();
			JSONArray masterArrayOfNonTreeInformation = new JSONArray();
			int lengthOfArray = arrayOfLicenseServerInformation.length();
			logger.debug("arrayOfLicenseServerInformation - length " + lengthOfArray);
			// Null entries are skipped. These come from ServerDetailsProvider threads whose fetch
			// threw.
			for (int serverIndex = 0; serverIndex < lengthOfArray; serverIndex++) {
				Object object = arrayOfLicenseServerInformation.get(serverIndex);
				if (object == null) {
					logger.debug("Continuing to next one since server is null");
					continue;
				} else {
					logger.debug("server is not null continuing with: " + object);
				}
				JSONObject server = (JSONObject) object;
				String serverType = server.getString("ServerType");
				JSONObject serverTreeInformation = new JSONObject();
				serverTreeInformation.put("ServerName", server.get("ServerName"));
				serverTreeInformation.put("ServerHost", server.get("ServerHost"));
				serverTreeInformation.put("ServerType", server.get("ServerType"));
				serverTreeInformation.put("ServerStatus", server.get("ServerStatus"));
				// Agent reporting values are renamed for display: "Stopped" becomes "Not Running"
				// and "Paused" becomes "Stopped". Anything else, including "Server Unreachable"
				// from the placeholder, passes through unchanged.
				if (server.getString("Reporting").equalsIgnoreCase("Stopped")) {
					serverTreeInformation.put("Reporting", "Not Running");
				} else if (server.getString("Reporting").equalsIgnoreCase("Paused")) {
					serverTreeInformation.put("Reporting", "Stopped");
				} else {
					serverTreeInformation.put("Reporting", server.get("Reporting"));
				}
				
				serverTreeInformation.put("AgentPort", server.get("AgentPort"));
				// Server types are compared case-insensitively. A type matching none of the three
				// branches adds nothing to either array.
				if (serverType.equalsIgnoreCase("RLKS")) {
					logger.debug("buildUIModelDataFromIncomingServerData handling it for FLEX server: " + serverTreeInformation.get("ServerName"));
					JSONArray arrayOfNonTreeInformation = new JSONArray();
					JSONObject serverTexualInformation = new JSONObject();
					if (server.has("LogFile")	&& server.containsKey("LogFile")) {
							logger.debug("buildUIModelDataFromIncomingServerData getting LogFile from : " + server.get("LogFile"));
							serverTexualInformation.put("LogFile", server.get("LogFile"));
							logger.debug("buildUIModelDataFromIncomingServerData updated LogFile as: " + serverTexualInformation.get("LogFile"));
					}
					if (server.has("LicenseFile") ) {
						serverTexualInformation.put("LicenseFile", server.get("LicenseFile"));
						logger.debug("buildUIModelDataFromIncomingServerData updated LicenseFile as: " + serverTexualInformation.get("LicenseFile"));
					} 
					if (server.has("VendorPort")) {
						serverTexualInformation.put("VendorPort", server.get("VendorPort"));
						logger.debug("buildUIModelDataFromIncomingServerData updated VendorPort as: " + serverTexualInformation.get("VendorPort"));
					}
					if (server.has("ServerPort")) {
						serverTexualInformation.put("ServerPort", server.get("ServerPort"));
						logger.debug("buildUIModelDataFromIncomingServerData updated ServerPort as: " + serverTexualInformation.get("ServerPort"));
					}
					// ServedLicenses is copied only when present.
					// prepareLocaleBasedServerStatusInformationForNonTreeData later localizes it
					// by checking for this key.
					if (server.has("ServedLicenses") && server.getJSONArray("ServedLicenses")!= null) {
						logger.debug("buildUIModelDataFromIncomingServerData updated ServedLicenses as there were a few being served");
						serverTexualInformation.put("ServedLicenses", server.get("ServedLicenses"));
					} else {
						logger.debug("buildUIModelDataFromIncomingServerData Not updating ServedLicenses as there were null or nil");
					}
					arrayOfTreeInformation.put(serverTreeInformation);
					arrayOfNonTreeInformation.put(serverTexualInformation);
					JSONObject idForNonTreeInformation = new JSONObject();
					// NonTreeData entries are keyed by server name, with a one-element array of
					// details as the value.
					idForNonTreeInformation.put(server.getString("ServerName"),arrayOfNonTreeInformation);
					masterArrayOfNonTreeInformation.put(idForNonTreeInformation);
				} else if (serverType.equalsIgnoreCase("RLKS Redundant") ||
						   serverType.equalsIgnoreCase("Primary") ||
						   serverType.equalsIgnoreCase("Secondary") ||
						   serverType.equalsIgnoreCase("Tertiary")) {
					// Nodes of one redundant server arrive as separate entries and are grouped
					// here under a main entry named after the node name without its "-1", "-2" or
					// "-3" suffix.
					logger.debug("buildUIModelDataFromIncomingServerData handling it for FLEX Redundant Node server: " + serverTreeInformation.get("ServerName"));
					JSONArray arrayOfNonTreeInformation = new JSONArray();
					String serverNameOfRedundantServer;
					String checkServerSubString;
					String mainNodeNameOfRedundantServer = null;
					JSONObject serverTexualInformation = new JSONObject();
					if (server.containsKey("LogFile")) {
						serverTexualInformation.put("LogFile", server.getString("LogFile"));
						logger.debug("buildUIModelDataFromIncomingServerData updated LogFile as: " + serverTexualInformation.get("LogFile"));
					}
					if (server.has("LicenseFile")) {
						serverTexualInformation.put("LicenseFile", server.getString("LicenseFile"));
					} 
					if (server.has("VendorPort")) {
						serverTexualInformation.put("VendorPort", server.getString("VendorPort"));
					}
					if (server.has("ServerPort")) {
						serverTexualInformation.put("ServerPort", server.getString("ServerPort"));
					}
					if (server.has("ServedLicenses") && server.getJSONArray("ServedLicenses")!= null) {
						logger.debug("buildUIModelDataFromIncomingServerData updated ServedLicenses as there were a few being served");
						serverTexualInformation.put("ServedLicenses", server.get("ServedLicenses"));
					} else {
						logger.debug("buildUIModelDataFromIncomingServerData Not updating ServedLicenses as there were null or nil");
					}
					serverNameOfRedundantServer = serverTreeInformation.getString("ServerName");
					int stringLength = serverNameOfRedundantServer.length();
					// The last two characters decide the naming. "lic-2" gives main name "lic" and
					// keeps "lic-2" as the node name; "lic" has no suffix, so the main name is
					// "lic" and the node becomes "lic-1". Names need at least two characters for
					// this substring.
					checkServerSubString = serverNameOfRedundantServer.substring(stringLength-2, stringLength);
					if (!checkServerSubString.equalsIgnoreCase("-1") && !checkServerSubString.equalsIgnoreCase("-2") && !checkServerSubString.equalsIgnoreCase("-3")) {
						mainNodeNameOfRedundantServer = serverNameOfRedundantServer;
						serverNameOfRedundantServer = mainNodeNameOfRedundantServer + "-1";
					} else {
						mainNodeNameOfRedundantServer = serverNameOfRedundantServer.substring(0, stringLength - 2);
					}
					logger.debug("buildUIModelDataFromIncomingServerData found out that MainNode name of Redundant server is " + mainNodeNameOfRedundantServer);
					int lengthOfTreeArray = arrayOfTreeInformation.length();
					/*
					 * We try to find if the Main redundant Probe has already been added to the tree Information.
					 * If found then this node is added to its list of nodes.
					 */
					boolean foundMainNode = false;
					// Looks for an existing main entry with the same main name,
					// case-insensitively. Only a main entry built below has the Nodes array read
					// here.
					for (int treeGridIndex = 0; treeGridIndex < lengthOfTreeArray; treeGridIndex++) {
						JSONObject eachServerListedInTree = arrayOfTreeInformation.getJSONObject(treeGridIndex);
						if (eachServerListedInTree.getString("ServerName").equalsIgnoreCase(mainNodeNameOfRedundantServer)) {
							JSONArray alreadyAddedArray = eachServerListedInTree.getJSONArray("Nodes");
							serverTreeInformation.put("ServerName", serverNameOfRedundantServer);
							logger.debug("buildUIModelDataFromIncomingServerData updated ServerName as " + serverNameOfRedundantServer);
							// An unreachable node keeps its incoming ServerType, because the
							// placeholder has no real Primary/Secondary data to compare with.
							if (server.getString("ServerStatus").equalsIgnoreCase("Server Unreachable")) {
								logger.debug("buildUIModelDataFromIncomingServerData since server is not reachable, letting its role to be RLKS Redundant");
							} else {
								logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, checking its Role to update " + serverNameOfRedundantServer);
								String hostName = server.getString("ServerHost");
								// The role comes from comparing this node's own host with the host
								// names the agent reports under the "Primary" and "Secondary"
								// keys. A node matching neither is labelled Tertiary.
								if (server.has("Primary") && server.getString("Primary").equalsIgnoreCase(hostName)) {
								serverTreeInformation.put("ServerType",
										"Primary");
								logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Primary");
								} else if (server.has("Secondary") && server.getString("Secondary").equalsIgnoreCase(hostName)) {
									serverTreeInformation.put("ServerType",
									"Secondary");
									logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Secondary");
								} else {
									serverTreeInformation.put("ServerType",
									"Tertiary");
									logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Tertiary");
								}
							}
							alreadyAddedArray.put(serverTreeInformation);
							foundMainNode = true;
							int addedNodesSize = alreadyAddedArray.length();
							// The group status is recomputed only when the third node joins. Until
							// then the main entry keeps the status of its first node, set when the
							// group was created.
							if (addedNodesSize == 3) {
								logger.debug(" Since all three Nodes of the server are available, updating the Main node server status based on them: " + mainNodeNameOfRedundantServer);
								String[] redundantServerStatus = new String[3];
								String[] redundantServerNamesValidator = new String[3];
								for (int serverStatusIndex = 0; serverStatusIndex < addedNodesSize; serverStatusIndex++) {
									redundantServerStatus[serverStatusIndex] = alreadyAddedArray.getJSONObject(serverStatusIndex).
											getString("ServerStatus");
									if (alreadyAddedArray.getJSONObject(serverStatusIndex).has("ServerName")) {
										redundantServerNamesValidator[serverStatusIndex] = alreadyAddedArray.getJSONObject(serverStatusIndex).getString("ServerName");
									}
								}
								/*
								 * Based on the 3 statuses of nodes in redundant server, we are marking the status for the Main node
								 */
								if (redundantServerStatus[0].equalsIgnoreCase(redundantServerStatus[1])
										&& redundantServerStatus[0].equalsIgnoreCase(redundantServerStatus[2])) {
									// This works as a majority vote. Statuses A, B, A fail the
									// first three tests and the last test picks A. A, B, C match
									// nothing, so the group is shown as Server Unreachable.
									eachServerListedInTree.put("ServerStatus",
											redundantServerStatus[0]);
									logger.debug(" Updating the Main node server status as : " + redundantServerStatus[0]);
								} else if (redundantServerStatus[1].equalsIgnoreCase(redundantServerStatus[0])) {
									logger.debug(" Updating the Main node server status as : " + redundantServerStatus[1]);
									eachServerListedInTree.put("ServerStatus",
											redundantServerStatus[1]);
								} else if (redundantServerStatus[1].equalsIgnoreCase(redundantServerStatus[2])) {
									logger.debug(" Updating the Main node server status as : " + redundantServerStatus[1]);
									eachServerListedInTree.put("ServerStatus",
											redundantServerStatus[1]);
								} else if (redundantServerStatus[0].equalsIgnoreCase(redundantServerStatus[2])) {
									logger.debug(" Updating the Main node server status as : " + redundantServerStatus[2]);
									eachServerListedInTree.put("ServerStatus",
											redundantServerStatus[2]);
								} else {
									logger.debug(" Updating the Main node server status as : Server Unreachable");
									eachServerListedInTree.put("ServerStatus",
											"Server Unreachable");
								}
							}
							// Stops at the first main entry with a matching name, so each node
							// joins one group only.
							break;
						}
					}
					/*
					 * If the Main redundant Probe is not yet added in tree Information, this will get executed.
					 */
					if (foundMainNode == false) {
						// The first node seen for a main name creates the group. The group takes
						// this node's incoming ServerType and its ServerStatus.
						JSONObject serverMainNodeInformation = new JSONObject(); 
						serverMainNodeInformation.put("ServerType",
								server.get("ServerType"));
						// This is the main name of redundant probe, not the name parsed with qualifiers.
						serverMainNodeInformation.put("ServerName",
								mainNodeNameOfRedundantServer);
						serverMainNodeInformation.put("ServerStatus",
								server.getString("ServerStatus"));
						JSONArray alreadyAddedArray = new JSONArray();
						// The node row uses the qualified name, such as "lic-1". The main entry
						// keeps the bare main name.
						serverTreeInformation.put("ServerName", serverNameOfRedundantServer);
						if (server.getString("ServerStatus").equalsIgnoreCase("Server Unreachable")) {
							logger.debug("buildUIModelDataFromIncomingServerData since server is not reachable, letting its role to be RLKS Redundant");
						} else {
							String hostName = server.getString("ServerHost");
							if (server.has("Primary") && server.getString("Primary").equalsIgnoreCase(hostName)) {
								serverTreeInformation.put("ServerType",
										"Primary");
								logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Primary");

							} else if (server.has("Secondary") && server.getString("Secondary").equalsIgnoreCase(hostName)) {
								serverTreeInformation.put("ServerType",
								"Secondary");
								logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Secondary");
							} else {
								serverTreeInformation.put("ServerType",
								"Tertiary");
								logger.debug("buildUIModelDataFromIncomingServerData since server is reachable, found its role to be Tertiary");
							}
						}
						alreadyAddedArray.put(serverTreeInformation);
						serverMainNodeInformation.put("Nodes", alreadyAddedArray);
						arrayOfTreeInformation.put(serverMainNodeInformation);
					}
					arrayOfNonTreeInformation.put(serverTexualInformation);
					JSONObject idForNonTreeInformation = new JSONObject();
					// Keyed by the qualified node name, so the details line up with the node's
					// ServerName inside Nodes rather than with the main entry.
					idForNonTreeInformation.put(serverNameOfRedundantServer,arrayOfNonTreeInformation);
					masterArrayOfNonTreeInformation.put(idForNonTreeInformation);
				} else if (serverType.equalsIgnoreCase("CLM Server")) {
					logger.debug("buildUIModelDataFromIncomingServerData handling it for JAZZ server: " + server.get("ServerName"));
					JSONArray arrayOfNonTreeInformation = new JSONArray();
					// CLM servers go into TreeData as they are. Their details carry only LogFile.
					arrayOfTreeInformation.put(serverTreeInformation);
					JSONObject serverTexualInformation = new JSONObject();             
					if (server.has("LogFile"))
					{
					serverTexualInformation.put("LogFile", server.get("LogFile"));
					logger.debug("buildUIModelDataFromIncomingServerData updated LogFile as: " + server.get("LogFile"));
					}
					arrayOfNonTreeInformation.put(serverTexualInformation);
					JSONObject idForNonTreeInformation = new JSONObject();
					idForNonTreeInformation.put(server.getString("ServerName"),arrayOfNonTreeInformation);
					masterArrayOfNonTreeInformation.put(idForNonTreeInformation);
				}
				// These keys are written on each non-null iteration, so an input with no non-null
				// entries returns an object without TreeData or NonTreeData.
				displayableUIInformation.put("TreeData", arrayOfTreeInformation);
				displayableUIInformation.put("NonTreeData",masterArrayOfNonTreeInformation);
			}
			logger.debug("Exiting buildUIModelDataFromIncomingServerData with updated JSONArray for UI: returning updated Object to the UI");
			return (displayableUIInformation);
		}
		logger.debug("Exiting buildUIModelDataFromIncomingServerData with updated JSONArray for UI: returning null ");
		return null;
	}
	
	/**
	 * Builds a new object for the response and only reads the input, so the locale-neutral model
	 * held by the cache stays unchanged. Status, reporting and type strings are turned into
	 * resource keys and looked up for the request's locale.
	 */
	public JSONObject constructLocaleBasedServerStatusInformation(JSONObject displayableUIInformation, HttpServletRequest req) throws JSONException{
		
		// TreeData is required here. NonTreeData is optional, because the empty result from
		// findAllServersAndGetStatus carries only TreeData.
		JSONArray arrayOfTreeInformation = (JSONArray) displayableUIInformation.get("TreeData");
		JSONArray locale_arrayOfTreeInformation = new JSONArray();
		
		JSONObject returnObject = new JSONObject(); 
		
		if(displayableUIInformation.containsKey("NonTreeData")){
			returnObject.put("NonTreeData", prepareLocaleBasedServerStatusInformationForNonTreeData(displayableUIInformation.getJSONArray("NonTreeData"), req));
		}
		
		for (int index = 0; index < arrayOfTreeInformation.size(); index++) {
			JSONObject eachServerEntry = arrayOfTreeInformation.getJSONObject(index);
			JSONObject localeServerEntry = new JSONObject();
			String serverType = eachServerEntry.getString("ServerType");
			// Values containing spaces are mapped to underscored keys such as "RLKS_Redundant" and
			// "CLM_Server". Any other type string is used directly as the resource key.
			if(serverType.equalsIgnoreCase("RLKS Redundant")){
				localeServerEntry.put("ServerType", GetResourcesFromBundles.GetResource(req.getLocale(), "RLKS_Redundant"));
			} else if(serverType.equalsIgnoreCase("CLM Server")){
				localeServerEntry.put("ServerType", GetResourcesFromBundles.GetResource(req.getLocale(), "CLM_Server"));
			} else {
				localeServerEntry.put("ServerType", GetResourcesFromBundles.GetResource(req.getLocale(), serverType));
			}
			localeServerEntry.put("ServerName", eachServerEntry.getString("ServerName"));
			// A redundant group keeps only its localized type, its name and its localized Nodes.
			// The main entry's own ServerStatus is not copied into the response.
			if (serverType.equalsIgnoreCase("RLKS Redundant")) {
				
				JSONArray arrayOfRedundantServers = eachServerEntry.getJSONArray("Nodes");
				
				JSONArray locale_arrayofRedundantServers = new JSONArray();
				
				for (int redundantIndex = 0; redundantIndex < arrayOfRedundantServers.size(); redundantIndex++) {
					JSONObject eachRedundantObject = arrayOfRedundantServers.getJSONObject(redundantIndex);
					JSONObject locale_eachRedundantObject = new JSONObject();
					// Each node row goes through the same key mapping as a plain server: spaces
					// become underscores for the known multi-word values, and other values are
					// looked up as they are.
					if(! eachRedundantObject.getString("ServerType").equalsIgnoreCase("RLKS Redundant")){
						locale_eachRedundantObject.put("ServerType", GetResourcesFromBundles.GetResource(req.getLocale(), eachRedundantObject.getString("ServerType")));
					} else{
						locale_eachRedundantObject.put("ServerType", GetResourcesFromBundles.GetResource(req.getLocale(), "RLKS_Redundant"));
					}
					if(! eachRedundantObject.getString("ServerStatus").equalsIgnoreCase("Server Unreachable")){
						locale_eachRedundantObject.put("ServerStatus", GetResourcesFromBundles.GetResource(req.getLocale(), eachRedundantObject.getString("ServerStatus")));
					} else{
						locale_eachRedundantObject.put("ServerStatus", GetResourcesFromBundles.GetResource(req.getLocale(), "Server_Unreachable"));
					}
					

					if(eachRedundantObject.getString("Reporting").equalsIgnoreCase("Server Unreachable")){
						locale_eachRedundantObject.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), "Server_Unreachable"));
					} else if(eachRedundantObject.getString("Reporting").equalsIgnoreCase("Not Running")){
					    locale_eachRedundantObject.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), "Not_Running"));
					} else {
						locale_eachRedundantObject.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), eachRedundantObject.getString("Reporting")));
					}
					
					locale_eachRedundantObject.put("ServerHost", eachRedundantObject.getString("ServerHost"));
					locale_eachRedundantObject.put("ServerName", eachRedundantObject.getString("ServerName"));
					// AgentPort is read as an int. It was stored as the Integer passed to
					// fetchServerDetailsAndReturnStatus.
					locale_eachRedundantObject.put("AgentPort", eachRedundantObject.getInt("AgentPort"));
					
					locale_arrayofRedundantServers.put(locale_eachRedundantObject);
				}
				
				localeServerEntry.put("Nodes", locale_arrayofRedundantServers);
			} else {
				// "Server Unreachable" and "Not Administered" are mapped to underscored keys. Any
				// other status string is used as the key as it is.
				if(eachServerEntry.getString("ServerStatus").equalsIgnoreCase("Server Unreachable")){
					localeServerEntry.put("ServerStatus", GetResourcesFromBundles.GetResource(req.getLocale(), "Server_Unreachable")); 
					logger.debug("Server Status = Server_Unreachable returned "
							+ GetResourcesFromBundles.GetResource(req.getLocale(), "Server_Unreachable"));
				} else if(eachServerEntry.getString("ServerStatus").equalsIgnoreCase("Not Administered")){
					localeServerEntry.put("ServerStatus", GetResourcesFromBundles.GetResource(req.getLocale(), "Not_Administered")); 
					logger.debug("Server Status = Not_Administered returned "
							+ GetResourcesFromBundles.GetResource(req.getLocale(), "Not_Administered"));
				} else {
					localeServerEntry.put("ServerStatus", GetResourcesFromBundles.GetResource(req.getLocale(), eachServerEntry.getString("ServerStatus")));
					logger.debug("Server Status = ServerStatus returned "
							+ GetResourcesFromBundles.GetResource(req.getLocale(), eachServerEntry.getString("ServerStatus")));
				}
				
				if (eachServerEntry.getString("Reporting").equalsIgnoreCase("Server Unreachable")) {
					localeServerEntry.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), "Server_Unreachable"));
				} else if (eachServerEntry.getString("Reporting").equalsIgnoreCase("Not Running")) {
					localeServerEntry.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), "Not_Running"));
					logger.debug("Reporting Status = " + eachServerEntry.getString("Reporting") + " returned "
						+ GetResourcesFromBundles.GetResource(req.getLocale(), "Not_Running"));
				} else {
					localeServerEntry.put("Reporting", GetResourcesFromBundles.GetResource(req.getLocale(), eachServerEntry.getString("Reporting")));
					logger.debug("Reporting Status = " + eachServerEntry.getString("Reporting") + " returned "
							+ GetResourcesFromBundles.GetResource(req.getLocale(), eachServerEntry.getString("Reporting")));
				}
				
				localeServerEntry.put("AgentPort", eachServerEntry.getInt("AgentPort"));
				localeServerEntry.put("ServerHost", eachServerEntry.getString("ServerHost"));
			}
			locale_arrayOfTreeInformation.put(localeServerEntry);
		}
		returnObject.remove("TreeData");
		returnObject.put("TreeData", locale_arrayOfTreeInformation);
		return returnObject;
	}

	/**
	 * Returns a new NonTreeData array. Only entries whose details carry ServedLicenses are rebuilt
	 * with localized license fields; the others are added as the same objects.
	 */
	private JSONArray prepareLocaleBasedServerStatusInformationForNonTreeData(JSONArray nonTreeData, HttpServletRequest req) throws JSONException {
		JSONArray deepCopyNonTreeData = new JSONArray();
		for (int nonTreeDataIndex = 0; nonTreeDataIndex < nonTreeData.size(); nonTreeDataIndex++) {
			JSONObject eachNonTreeEntry = nonTreeData.getJSONObject(nonTreeDataIndex);
			JSONObject eachNonTreeLocaleObject = new JSONObject();
			Set keysOfServerNames = eachNonTreeEntry.keySet();
			for (Object eachKey : keysOfServerNames) {
				JSONArray arrayOfNonTreeElementForServer = eachNonTreeEntry.getJSONArray(eachKey.toString());
				JSONArray localearrayOfNonTreeElementsForServer = new JSONArray();
				// Only the first details object of each server is examined. The model builder
				// always stores exactly one.
				if(arrayOfNonTreeElementForServer.getJSONObject(0).has("ServedLicenses")){
					JSONObject objectToCopy = arrayOfNonTreeElementForServer.getJSONObject(0);
					JSONObject copyObject = new JSONObject();
					Set copyKeys = objectToCopy.keySet();
					// Top-level fields are copied one by one. Replacing ServedLicenses below
					// therefore leaves the cached original's array in place.
					for(Object eachCopyKey : copyKeys){
						copyObject.put(eachCopyKey, objectToCopy.get(eachCopyKey));
					}
					JSONArray servedLicensesArray = copyObject.getJSONArray("ServedLicenses");
					JSONArray newServedLicensesArray = new JSONArray();
					for(int servedLicenseIndex = 0; servedLicenseIndex < servedLicensesArray.size(); servedLicenseIndex++) {
						JSONObject servedLicense = servedLicensesArray.getJSONObject(servedLicenseIndex);
						JSONObject newServedLicense = new JSONObject ();
						newServedLicense.put("LicenseName", servedLicense.getString("LicenseName"));
						String licenseNumber = servedLicense.getString("LicenseNumber");
						// "Uncounted" is localized, while a numeric license count is kept as sent.
						// LicenseName and LicenseVersion are copied unchanged, and LicenseType and
						// LicenseAvailability are always looked up as resource keys.
						if(licenseNumber.equalsIgnoreCase("Uncounted")){
							newServedLicense.put("LicenseNumber", GetResourcesFromBundles.GetResource(req.getLocale(),"Uncounted"));
						}else{
							newServedLicense.put("LicenseNumber", licenseNumber);
						}
						
						newServedLicense.put("LicenseVersion", servedLicense.getString("LicenseVersion"));
						newServedLicense.put("LicenseType", GetResourcesFromBundles.GetResource(req.getLocale(),servedLicense.getString("LicenseType")));
						newServedLicense.put("LicenseAvailability", GetResourcesFromBundles.GetResource(req.getLocale(), servedLicense.getString("LicenseAvailability")));
						newServedLicensesArray.put(newServedLicense);
					}
					copyObject.remove("ServedLicenses");
					copyObject.put("ServedLicenses", newServedLicensesArray);
					localearrayOfNonTreeElementsForServer.add(copyObject);
					eachNonTreeLocaleObject.put(eachKey, localearrayOfNonTreeElementsForServer);
					deepCopyNonTreeData.add(eachNonTreeLocaleObject);
					
				} else {
					// Without ServedLicenses there is nothing to localize, so the original entry
					// is shared with the input.
					deepCopyNonTreeData.add(eachNonTreeEntry);
				}
			}
		}
		return deepCopyNonTreeData;
	}

	/**
	 * Checks that all refresh parameters are supplied and non-empty.
	 */
	private boolean assertIfRefreshParamsSupplied(String serverName,
			String serverHost, String serverType, Integer agentPort) {
		boolean ret = true;
		if (serverName == null || serverName.length() == 0
				|| serverHost == null || serverHost.length() == 0
				|| serverType == null || serverType.length() == 0
				|| agentPort == null) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Reads the managed server list and fetches every server, or every node of a redundant server,
	 * in parallel. It waits for all fetches and then builds the locale-neutral UI model. With no
	 * servers it returns {"TreeData": []}.
	 */
	public JSONObject findAllServersAndGetStatus() throws JSONException {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger.debug("Entering findAllServersAndGetStatus");
		
		JSONArray serversArray = new JSONArray();
		
		logger.debug("Entering AdminServices Servlet Master Refresh service to get ServerStatus");
		
		FileInputStream licenseServersJSONFile = null;
		Reader jsonFileReader = null;
		
		try {
			// The list is a JSON array file whose path is owned by
			// LicenseServersManagementService.
			jsonFileReader = new FileReader(LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE);
		} catch (FileNotFoundException e) {
			try
			{
				// A missing file is replaced by one holding an empty array, written through
				// LicenseServersManagementService, and then reopened. A first run therefore sees
				// zero servers instead of failing.
				JSONArray emptyArrayOfLicenseServers = new JSONArray();
				LicenseServersManagementService writeBackEmptyFile = new LicenseServersManagementService();
				writeBackEmptyFile.writeBackLicenseServersUpdate(emptyArrayOfLicenseServers);
				licenseServersJSONFile = new FileInputStream(LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE);
				jsonFileReader =  new FileReader(LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE);
			}
			catch(IOException writeException) {
				logger.error("Cannot create a new File: "
						+ LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE + " due to " + writeException.getMessage(), writeException);
			}
		}
		
		JSONArray arrayOfLicenseServers = new JSONArray(jsonFileReader);
		int numberOfLicenseServers = arrayOfLicenseServers.length();
		logger.debug("Number of License Servers= " + numberOfLicenseServers);
		List<ServerDetailsProvider > arrayOfServerDetailsProvider = new ArrayList<ServerDetailsProvider>();
		
		for(int serverIndex = 0; serverIndex < numberOfLicenseServers; serverIndex++){
			String serverType = arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType");
			// A redundant entry is expanded into one fetch per node, using each node's own name,
			// host, type and port. The grouping is rebuilt later by the name parsing in
			// buildUIModelDataFromIncomingServerData.
			if(serverType.equalsIgnoreCase("RLKS Redundant")){
				JSONArray redundantNodes = arrayOfLicenseServers.getJSONObject(serverIndex).getJSONArray("Nodes");
				int lengthOfRedundantNodes = redundantNodes.length();
				for(int index = 0 ; index<lengthOfRedundantNodes; index++) {
					logger.debug("Adding Server Status fetch for " + redundantNodes.getJSONObject(index).getString("ServerHost"));
					ServerDetailsProvider eachNodeDataFinder = new ServerDetailsProvider(redundantNodes.getJSONObject(index).getString("ServerName"),redundantNodes.getJSONObject(index).getString("ServerHost"), redundantNodes.getJSONObject(index).getString("ServerType"), redundantNodes.getJSONObject(index).getInt("AgentPort"));
					arrayOfServerDetailsProvider.add(eachNodeDataFinder);
					Thread localThread = new Thread(eachNodeDataFinder);
					// The thread is recorded before start so the join loop below can wait on every
					// provider.
					eachNodeDataFinder.threadThatRunsThis = localThread;
					localThread.start();
				}
			}  else {
				logger.debug("Adding Server Status fetch for " + arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerHost"));
				ServerDetailsProvider serverDataFinder = new ServerDetailsProvider(arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerName"),arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerHost"), arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType"), arrayOfLicenseServers.getJSONObject(serverIndex).getInt("AgentPort"));
				arrayOfServerDetailsProvider.add(serverDataFinder);
				Thread localThread = new Thread(serverDataFinder);
				serverDataFinder.threadThatRunsThis = localThread;
				localThread.start();
			}
		}
		if(numberOfLicenseServers > 0) {
			for(int index = 0; index < arrayOfServerDetailsProvider.size(); index++) {
				try {
					// join makes each thread's resultsFromThread write visible to this thread. An
					// InterruptedException is logged and the remaining joins still run.
					arrayOfServerDetailsProvider.get(index).threadThatRunsThis.join();
				} 
				catch (Exception e) {
					logger.error("RCL_ADMIN_ERROR", e);
				}
			}
			
			for(int index = 0; index < arrayOfServerDetailsProvider.size(); index++) {
				// Results are collected in list order, which is file order with redundant nodes in
				// their listed order. A provider whose fetch threw contributes null, which the
				// model builder skips.
				serversArray.put(arrayOfServerDetailsProvider.get(index).getResultsFromThread());
			}
		} else {
			logger.info("No Servers Found ");
		}
	
		logger.debug("About to call buildUIModelDataFromIncomingServerData for server from findAllServersAndGetStatus");
		// With servers, this also requires at least one collected entry. Otherwise a bare TreeData
		// array is returned, which constructLocaleBasedServerStatusInformation accepts because
		// NonTreeData is optional there.
		if(serversArray.length()>0) {
			JSONObject returnedObject = buildUIModelDataFromIncomingServerData(serversArray);
			logger.debug("call returned from buildUIModelDataFromIncomingServerData with: " + returnedObject);
			return(returnedObject);
		} else {
			JSONObject returnedObject = new JSONObject();
			JSONArray emptyTreeData = new JSONArray();
			returnedObject.put("TreeData", emptyTreeData);
			return(returnedObject);
		}
	}

	/**
	 * A dirty cache triggers a full fetch from all agents. The result is then handed to the cache
	 * in the background and localized. A clean cache is localized directly.
	 */
	private String getServerDetails(HttpServletRequest req) throws JSONException {
		JSONObject returnedObject = null;
		if(ServerStatusCacheService.getInstance().isDirty()) {
			logger.debug("getServerDetails finds cache as dirty hence getting it from servers");
			
			returnedObject = findAllServersAndGetStatus();
			// The locale-neutral result is stored before localization, for the same reason as in
			// the single-server path.
			asynchronousUpdateOfCompleteServerCache(returnedObject);
			returnedObject = constructLocaleBasedServerStatusInformation(returnedObject, req);
			
		} else {
			logger.debug("getServerDetails finds cache as clean hence getting it from there");
			returnedObject = ServerStatusCacheService.getInstance().getStatusData();
			returnedObject = constructLocaleBasedServerStatusInformation(returnedObject, req);
		}
		JSONObject rootObject = new JSONObject();
		rootObject.put("data", returnedObject);
		logger.info("Exiting AdminServices Servlet Master Refresh service to get ServerStatus");
		// Concatenating with an empty string yields rootObject.toString(), the JSON text printed
		// by service.
		return "" + rootObject;
	}

	/**
	 * Replaces the whole cache content on a new thread. Nothing joins it, so the response does not
	 * wait for the store.
	 */
	private void asynchronousUpdateOfCompleteServerCache(
			final JSONObject completeServerDetails) {
		Runnable cacheUpdateThread = new Runnable() {
			@Override
			public void run() {
				ServerStatusCacheService.getInstance().setCompleteDateForServers(completeServerDetails);
			}
		};
		new Thread(cacheUpdateThread).start();
	}

	/**
	 * Inner class that fetches the status of one server on its own thread.
	 */
	class ServerDetailsProvider implements Runnable {
		private String serverType;
		private String serverHost;
		private String serverName;
		private Integer agentPort;
		/**
		 * Stays null unless run completes without a JSONException. It is read only after the
		 * owning thread has been joined.
		 */
		private JSONObject resultsFromThread = null;

		public JSONObject getResultsFromThread() {
			return(this.resultsFromThread);
		}

		@Override
		public void run() {
			try {
				// fetchServerDetailsAndReturnStatus already converts an IOException into the
				// unreachable placeholder. Only a JSONException, such as a malformed agent reply,
				// leaves the result null.
				resultsFromThread = fetchServerDetailsAndReturnStatus(serverName,serverHost, serverType,agentPort);
				logger.debug(serverHost + " has got its status successfully");
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}
		
		}

		/**
		 * Set by findAllServersAndGetStatus before the thread starts, and used there to join.
		 */
		public Thread threadThatRunsThis = null;

		public ServerDetailsProvider(String serverName, String hostName,
				String serverType, Integer agentport) {
			this.serverType = serverType;
			this.serverName = serverName;
			this.serverHost = hostName;
			this.agentPort = agentport;
		}

	}

	/**
	 * Returns the agent's JSON with ServerName and AgentPort overwritten by the caller's values,
	 * or an unreachable placeholder when any IOException occurs. A JSONException from a malformed
	 * reply is not caught and propagates to the caller.
	 */
	public JSONObject fetchServerDetailsAndReturnStatus(String server,
			String host, String serverType, Integer agentPort) throws JSONException {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger.info("Entering " + host + " has called fetchServerDetailsAndReturnStatus");
		
		JSONObject object;
		try {
			object = prepareServerJSONObject(server, host, agentPort);
			// The caller's name and port replace anything the agent reports. The name parsing and
			// cache therefore work with the configured values, while the other fields, ServerType
			// included, come from the agent.
			object.put("ServerName", server);
			object.put("AgentPort", agentPort);
			logger.debug("JSON-Response for " + server + " = " + object);
			logger.debug("Successfully got server status from " + host + ", returning now!" );
		} catch (IOException e) {
			// Connection refused, timeouts and other I/O failures all end up here. The placeholder
			// uses the caller's serverType, because no agent reply exists.
			object =  prepareServerJSONForUnReachableServer(server,host,serverType,agentPort);
			logger.debug("JSON-Response for " + server + " = " + object);
			logger.debug("Failed get server status from " + host + ", returning status for an unreachable server!" );
		}
		logger.info("Exiting " + host + " has called fetchServerDetailsAndReturnStatus");
		return object;
	}

	/**
	 * Builds a status object for a server that could not be reached. It carries the same keys the
	 * model builder and localizer read, with empty strings where the agent would supply values.
	 */
	private JSONObject prepareServerJSONForUnReachableServer(String server, String host, String serverType, Integer agentPort) throws JSONException {
		logger.info("Entering prepareServerJSONForUnReachableServer for " + host + " since it is un-reachable" );
		
		JSONObject unreachableServerJSON = new JSONObject();
		unreachableServerJSON.put("ServerName", server);
		unreachableServerJSON.put("ServerHost", host);
		unreachableServerJSON.put("ServerType", serverType);
		unreachableServerJSON.put("ServerStatus", "Server Unreachable");
		unreachableServerJSON.put("Reporting", "Server Unreachable");
		unreachableServerJSON.put("LogFile", "");
		unreachableServerJSON.put("AgentPort", agentPort);
		
			
		// Only "RLKS" and "RLKS Redundant" types get the extra empty fields, so the has() checks
		// in buildUIModelDataFromIncomingServerData still find them. Other types get only the
		// common fields above.
		if (serverType.equalsIgnoreCase("RLKS")) {
			logger.debug("prepareServerJSONForUnReachableServer for " + host + " populating FLEX type params" );
			unreachableServerJSON.put("LicenseFile", "");
			unreachableServerJSON.put("ServerPort", "");
			unreachableServerJSON.put("VendorPort", "");
		} else if (serverType.equalsIgnoreCase("RLKS Redundant")) {
			logger.debug("prepareServerJSONForUnReachableServer for " + host + " populating FLEX Redundant type params" );
			unreachableServerJSON.put("LicenseFile", "");
			unreachableServerJSON.put("ServerPort", "");
			unreachableServerJSON.put("VendorPort", "");
			unreachableServerJSON.put("Primary", "");
			unreachableServerJSON.put("Secondary", "");
			unreachableServerJSON.put("Tertiary", "");
		}
		logger.info("Exiting prepareServerJSONForUnReachableServer for " + host + " since it is un-reachable" );
		return unreachableServerJSON;
	}


	/**
	 * Performs one HTTP call to the agent at host:agentPort and parses the whole body as a JSON
	 * object. Any I/O failure is thrown as IOException for fetchServerDetailsAndReturnStatus to
	 * handle.
	 */
	public JSONObject prepareServerJSONObject(String server, String host, Integer agentPort) throws JSONException, IOException {

		JSONObject object = null;
		logger.info("Entering prepareServerJSONObject for " + host + " attempting to connect to agent" );
		// The agent endpoint is fixed. Only host and port vary, and they are concatenated
		// unvalidated into the URL, so a malformed host throws MalformedURLException, which is an
		// IOException.
		URL urlConnector = new URL("http://" + host + ":" + agentPort
				+ "/rclagent/agent/getLicenseDetails");
		
		URLConnection licenseServerConnection = urlConnector.openConnection();
		// Throwing here sends the caller down the unreachable path.
		if (licenseServerConnection == null) {
			throw new IOException();
		}
		// These timeouts are the shared static values, which service may have just refreshed from
		// configuration.
		licenseServerConnection.setConnectTimeout(serverConnectTimeout);
		licenseServerConnection.setDoOutput(true);
		licenseServerConnection.setReadTimeout(serverReadTimeout);

		// From here on, the connection returned by EncryptionUtils.encryptCall is the one whose
		// input stream is read.
		licenseServerConnection = EncryptionUtils.encryptCall(licenseServerConnection);

		BufferedReader streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getInputStream()));
		StringBuffer jSonObjectBuilder = new StringBuffer();
		String line;
		// Lines are joined without separators before parsing. JSON allows line breaks only as
		// whitespace between tokens.
		while ((line = streamReader.readLine()) != null) {
			jSonObjectBuilder.append(line);
		}
		streamReader.close();
		// A body that is not a JSON object throws JSONException, which
		// fetchServerDetailsAndReturnStatus passes on instead of building a placeholder.
		object = new JSONObject(jSonObjectBuilder.toString());
		logger.info("Exiting prepareServerJSONObject for " + host );
		return object;
	}
}
