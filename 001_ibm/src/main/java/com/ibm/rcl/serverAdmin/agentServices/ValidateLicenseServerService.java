/*
 * Checks license server details that a user proposes to add or edit, and answers each GET with a
 * JSON object of the form {"data":{"Response_Code":…,"Response":…}} written to the response
 * stream. doGet reads the request parameters and picks one of three flows: an edit check (name,
 * host, port and TestForEdit), a name-only check, or a full add check (name, host and port). Two
 * helpers re-read the managed servers JSON file on every call and search top-level entries and the
 * "Nodes" of "RLKS Redundant" entries. In the flows that pass these lookups,
 * GetServerStatusService contacts the agent, and isServerTypeCompatible matches the type it
 * reports against the requested ServerType.
 */
package com.ibm.rcl.serverAdmin.agentServices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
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
 * Servlet that handles only GET. Its logger, status provider and edit flag are instance fields, so
 * one servlet instance shares them across all requests it serves.
 */
public class ValidateLicenseServerService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first doGet call rather than at construction.
	 */
	private Logger logger = null;
	/**
	 * One provider per servlet instance, used by both flows that contact the agent.
	 */
	private GetServerStatusService agentConnectStatusProvider = new GetServerStatusService();
	/**
	 * Assigned on every request from whether the TestForEdit parameter is present; the parameter's
	 * value is never read.
	 */
	private boolean validateForEditFlow = false;
	/**
	 * The three keys are looked up through GetResourcesFromBundles with the request locale, and
	 * the localized text becomes the "Response" value.
	 */
	public static final String KEY_FOR_AGENT_NOT_REACHABLE                   =  "server_not_reachable"; 
	public static final String KEY_FOR_AGENT_ALREADY_ADDED                   =  "server_already_managed";
	public static final String KEY_FOR_AGENT_INCOMPTIBLE 					 =  "server_type_mismatch";

	/**Can be used to check if any parameter used in request is empty
	 * 
	 * @param param the request parameter value
	 * @return true if the value is null or blank
	 */
	public boolean isParamEmpty(String param) {

		// Trimming makes whitespace-only input count as empty, e.g. "  " gives true, as does null.
		boolean isEmpty = false;
		if(param == null || param.trim().length() == 0){
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Comparison ignores case. "RLKS" and "CLM Server" need the agent to report the same type.
	 * "RLKS Redundant" accepts a reported Primary, Secondary, Tertiary or RLKS Redundant. Any
	 * other selected type gives false. Example: selected "rlks redundant" with agent type
	 * "Secondary" gives true; selected "RLKS" with agent "Primary" gives false.
	 */
	private boolean isServerTypeCompatible(String selectedServerType, String agentServerType){
		if(selectedServerType.equalsIgnoreCase("RLKS"))
			return (agentServerType.equalsIgnoreCase("RLKS"))?true:false;
		else if (selectedServerType.equalsIgnoreCase("CLM Server"))
			return (agentServerType.equalsIgnoreCase("CLM Server"))?true:false;
		else if (selectedServerType.equalsIgnoreCase("RLKS Redundant"))
			return ((agentServerType.equalsIgnoreCase("Primary"))||
					(agentServerType.equalsIgnoreCase("Secondary"))||
					(agentServerType.equalsIgnoreCase("Tertiary"))||
					(agentServerType.equalsIgnoreCase("RLKS Redundant")))?true:false;
		else return false;
	}
	/**
	 * Handles a GET request validating license server details.
	 * 
	 * This service will determine if the same license server[that user is entering credentials for]
	 * is already present in this system and return appropriate response to the calling function. 
	 * Response codes: 200 when the details can be used, 413 when the server is already managed,
	 * "Failed" when the server is unreachable, of a mismatching type, or the details cannot be checked.
	 * @param httpServletRequest  
	 * @param httpServletresponse
	 */	

	@Override
	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletresponse) throws IOException {
		// Lazy creation, so the logger name comes from the runtime class.
		if(null == logger)
			logger = Logger.getLogger(this.getClass().getName());

		logger.debug("Entering ValidateLicenseServerService");

		// Each parameter maps to an array of values; only the first value of each is used below.
		Map<String, String[]> paramMap = httpServletRequest.getParameterMap();
		// Obtained before any parsing, because every branch, including the early port-error
		// returns, prints its JSON here.
		ServletOutputStream serverResultStream  = httpServletresponse.getOutputStream(); 


		String serverName     = null;
		String serverHost     = null;
		String serverPort     = null;
		String serverType     = null;

		/*  Extracting all the paraemters from HTTP request */
		if(paramMap.get("ServerName") != null){
			// URLDecoder decodes the container-decoded value a second time, so a literal "+"
			// becomes a space, e.g. "my+srv" becomes "my srv".
			serverName = URLDecoder.decode(paramMap.get("ServerName")[0], "UTF-8");
			logger.debug("Obtained Server name = "+serverName);
		}
		logger.debug("After Server name");

		if(paramMap.get("ServerHost") != null){
			serverHost = URLDecoder.decode(paramMap.get("ServerHost")[0], "UTF-8");
			logger.debug("Obtained Server Host = "+serverHost);
		}
		logger.debug("After Server host");

		if(paramMap.get("AgentPort") != null){
			// Unlike name and host, the port is taken as sent, without URL decoding.
			serverPort = paramMap.get("AgentPort")[0];
			logger.debug("Obtained Server Port = "+serverPort);
			try {
				// parseInt rejects text such as "80a". The InetSocketAddress constructor then
				// throws IllegalArgumentException for ports outside 0–65535, e.g. 70000.
				// NumberFormatException is a subclass of IllegalArgumentException, so it must be
				// caught first to be reported under its own name.
				int portInteger = Integer.parseInt(serverPort.toString());
				/*  rejects ports outside the valid range */
				new InetSocketAddress(portInteger);
			} catch(NumberFormatException nfex) {
				// A bad port ends the request at once with Failed and the not-reachable message,
				// before any file lookup or agent call.
				JSONObject jsonResponse   = new JSONObject();
	            JSONObject rootObject     = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
		            jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
		            rootObject.put("data", jsonResponse);
					logger.error("NumberFormatException occured when trying to use port number -> "+serverPort, nfex);
					serverResultStream.print(rootObject.toString());
					return;
				} catch (JSONException jsex) {
					// If building the error JSON fails, the method only logs it and carries on
					// past the port check.
					logger.debug("Server Port not a number. But JSON Exception on preparing a response");
				}
			} catch(IllegalArgumentException nfex){
				JSONObject jsonResponse   = new JSONObject();
				JSONObject rootObject     = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					logger.error("IllegalArgumentException occured when trying to use port number -> "+serverPort, nfex);
					serverResultStream.print(rootObject.toString());
					return;
				} catch (JSONException jsex) {
					logger.debug("Server Port not a number. But JSON Exception on preparing a response");
				}
			}
		}

		// Only the presence of TestForEdit selects the edit flow.
		validateForEditFlow = paramMap.get("TestForEdit") != null;
		if(paramMap.get("ServerType") != null){
			serverType = paramMap.get("ServerType")[0];
			logger.debug("Obtained Server Type = "+serverType);
		}

		// One root object serves every branch; each branch puts its own "data" entry before
		// printing.
		JSONObject rootObject = new JSONObject();
		// Tested first, so a full name/host/port request without TestForEdit falls through to the
		// add flow further down.
		if(!isParamEmpty(serverName) && !isParamEmpty(serverHost) && !isParamEmpty(serverPort) && validateForEditFlow == true){
			try{
				logger.info("Entering edit flow with server name, host and port");
				JSONObject jsonResponse   = new JSONObject();

				// Passing the name excludes this server's own entry, so an edit that keeps its
				// current host and port is not reported as a clash.
				if(!isHostAndPortUsedAlready(serverName.toString(), serverHost.toString(), serverPort.toString())){
					logger.debug("Host and port not used yet so proceeding to check connectivity");

					// The agent is always queried with type "RLKS", whatever ServerType was sent.
					// The port was already parsed successfully above, because it is non-empty
					// here.
					JSONObject serverStatusResult = agentConnectStatusProvider.fetchServerDetailsAndReturnStatus(serverName.toString(), serverHost.toString(),"RLKS", Integer.parseInt(serverPort.toString()));
					String serverStatus = serverStatusResult.getString("ServerStatus");
					String agentServerType = serverStatusResult.getString("ServerType");

					// A reachable agent of a compatible type gives 200. A reachable agent of
					// another type gives Failed with the type-mismatch message. Otherwise the
					// result is Failed with the not-reachable message.
					if(serverStatus != "Server Unreachable" && isServerTypeCompatible(serverType,agentServerType) == true){
						jsonResponse.put("Response_Code", "200");
						jsonResponse.put("Response", "reachable");
						rootObject.put("data", jsonResponse);
						serverResultStream.print(rootObject.toString());
					}else if(serverStatus != "Server Unreachable" && isServerTypeCompatible(serverType,agentServerType) == false){
						jsonResponse.put("Response_Code", "Failed");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_INCOMPTIBLE));
						rootObject.put("data", jsonResponse);
						serverResultStream.print(rootObject.toString());
					}else{
						jsonResponse.put("Response_Code", "Failed");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
						rootObject.put("data", jsonResponse);
						serverResultStream.print(rootObject.toString());
					}
				}else{
					// 413 means another managed entry or node already has this host and port.
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_ALREADY_ADDED));
					rootObject.put("data", jsonResponse);
					serverResultStream.print(rootObject.toString());

				}
				serverResultStream.flush();
			}catch(JSONException jsonEx){
				logger.error("JSONException occured when parsing ManagedLicenseServers.json file");
				JSONObject jsonResponse   = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					serverResultStream.print(rootObject.toString());
				}catch (JSONException jsonex) {
					logger.error("RCL_ADMIN_ERROR", jsonex);
				}
			}	
		}
		else if(!isParamEmpty(serverName) && isParamEmpty(serverHost) && isParamEmpty(serverPort)){
			logger.info("Entering validate for server name alone");
			logger.debug("ServerName used is "+serverName.toString());

			try{
				/*  first verify if the offered serverName's agent is already added */
				if(!isLicenseServerNameExisting(serverName.toString())){
					JSONObject jsonResponse   = new JSONObject();
					jsonResponse.put("Response_Code", "200");
					jsonResponse.put("Response", "The serverName is not used yet");
					rootObject.put("data", jsonResponse);
					logger.debug("Response is =>"+rootObject);
					serverResultStream.print(rootObject.toString());
				}
				else{
					JSONObject jsonResponse   = new JSONObject();
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", "The serverName is already used to manage another server");
					rootObject.put("data", jsonResponse);
					logger.debug("Response is =>"+rootObject);
					serverResultStream.print(rootObject.toString());
				}
				serverResultStream.flush();
			}catch(JSONException jsonEx){
				logger.error("JSONException occured when parsing ManagedLicenseServers.json file");
				JSONObject jsonResponse   = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					logger.debug("Response is =>"+rootObject);
					serverResultStream.print(rootObject.toString());
				}catch (JSONException jsonex) {
					logger.error("RCL_ADMIN_ERROR", jsonex);
				}
			}	
		}
		else if(!isParamEmpty(serverName) && !isParamEmpty(serverHost) && !isParamEmpty(serverPort)){
			try{
				logger.info("Entering validate for server name, host and port");
				if(!isLicenseServerNameExisting(serverName)){					
					logger.debug("server name "+ serverName +" is not used yet, so continuing");
					JSONObject jsonResponse   = new JSONObject();

					// A null name turns off the same-server exclusion, so any existing use of this
					// host and port counts as a clash.
					if(!isHostAndPortUsedAlready(null, serverHost.toString(), serverPort)){
						logger.debug("server host "+serverHost+" and port "+serverPort+" is not used yet, so continuing");

						JSONObject serverStatusResult = agentConnectStatusProvider.fetchServerDetailsAndReturnStatus(serverName.toString(), serverHost.toString(), "RLKS", Integer.parseInt(serverPort));
						String serverStatus = serverStatusResult.getString("ServerStatus");
						String agentServerType = serverStatusResult.getString("ServerType");
						
						if(serverStatus != "Server Unreachable" && isServerTypeCompatible(serverType,agentServerType) == true){
							jsonResponse.put("Response_Code", "200");
							jsonResponse.put("Response", "The serverName is reachable");
							rootObject.put("data", jsonResponse);
							logger.debug("Response is =>"+rootObject);
							serverResultStream.print(rootObject.toString());
						}else if(serverStatus != "Server Unreachable" && isServerTypeCompatible(serverType,agentServerType) == false){
							jsonResponse.put("Response_Code", "Failed");
							jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_INCOMPTIBLE));
							rootObject.put("data", jsonResponse);
							logger.debug("Response is =>"+rootObject);
							serverResultStream.print(rootObject.toString());
						}else{
							jsonResponse.put("Response_Code", "Failed");
							jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
							rootObject.put("data", jsonResponse);
							logger.debug("Response is =>"+rootObject);
							serverResultStream.print(rootObject.toString());
						}
					}else{
						// A host and port clash and a name clash both produce 413 with the same
						// already-managed message.
						jsonResponse.put("Response_Code", "413");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_ALREADY_ADDED));
						rootObject.put("data", jsonResponse);
						logger.debug("Response is =>"+rootObject);
						serverResultStream.print(rootObject.toString());
					}
				}
				else{
					JSONObject jsonResponse   = new JSONObject();
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_ALREADY_ADDED));
					rootObject.put("data", jsonResponse);
					logger.debug("Response is =>"+rootObject);
					serverResultStream.print(rootObject.toString());
				}
				serverResultStream.flush();

			} catch (JSONException jsonEx) {
				JSONObject jsonResponse   = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(httpServletRequest.getLocale(), KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					logger.debug("Response is =>"+rootObject);
					serverResultStream.print(rootObject.toString());
				} catch (JSONException e) {
					logger.error("JSONException occured => ", jsonEx);
				}
				logger.info("JSONException occured when parsing ManagedLicenseServers.json file");
			}
		}

		// If no branch matched, e.g. an empty name, or a host given without a port, the response
		// body stays empty.
		logger.debug("Exiting ValidateLicenseServerService");
	}

	/**
	 * private method to see if an entry with given serverName exists in ManagedLicenseServers.json files added details
	 * @param serverName
	 * @return true if a server or redundant server node already uses the name
	 * @throws FileNotFoundException 
	 */
	private boolean isLicenseServerNameExisting(String serverName) throws FileNotFoundException, JSONException {

		// The whole file is parsed as one JSON array on each call, so the result reflects the
		// file's current contents.
		JSONArray arrayOfLicenseServers = new JSONArray(
				new FileReader(LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE));

		int numberOfLicenseServers = arrayOfLicenseServers.length();
		int serverIndex = 0;

		logger.debug("Entered isLicenseServerNameExisting for serverName = "+serverName);
		// Each top-level ServerName is compared ignoring case. For "RLKS Redundant" entries each
		// node's ServerName is also checked. Example: an entry named "Pool" with a node "nodeA"
		// makes both "pool" and "NODEA" return true.
		while(serverIndex < numberOfLicenseServers){

			logger.debug("Checking isLicenseServerNameExisting with serverName = "+
					arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerName"));

			if(arrayOfLicenseServers.getJSONObject(serverIndex).getString
					("ServerName").equalsIgnoreCase(serverName)){
				logger.debug("Server with name = "+serverName+" already exists");
				return true;
			}
			else{
				if(arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType").
						equalsIgnoreCase("RLKS Redundant")){
					JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject
							(serverIndex).getJSONArray("Nodes");

					int redServerIndex = 0;
					while(redServerIndex < arrayOfRedundantServerNodes.length()){

						if(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getString("ServerName")
								.equalsIgnoreCase(serverName)){
							logger.debug("Redundant Server node, with name = "+serverName+" already exists");
							return true;
						}
						redServerIndex++;
					}
				}
			}
			serverIndex++;
		}

		logger.debug("Server with name = "+ serverName +" does not exist yet");
		return false;
	}

	/**
	 * private method to see if an entry with given host:port exists in ManagedLicenseServers.json files existing details
	 * @param serverName name of the server being edited, or null when adding a new one
	 * @param hostName
	 * @param portName
	 * @return true if another server already uses the host and port
	 * @throws FileNotFoundException 
	 */
	private boolean isHostAndPortUsedAlready(String serverName, String hostName, String portName) throws FileNotFoundException, JSONException{

		// Like the name check, this re-reads and parses the file on every call.
		JSONArray arrayOfLicenseServers = new JSONArray(new FileReader(LicenseServersManagementService.MANAGED_LICENSESERVERS_JSONFILE));
		int numberOfLicenseServers = arrayOfLicenseServers.length();
		int serverIndex = 0;
		logger.debug("Entering isHostAndPortUsedAlready with serverhost = "+hostName+" and port = "+portName);

		/*  the condition when method is called with a null input serverName */
		if(serverName == null) {

			// Null name mode: the first entry or redundant node whose host (ignoring case) and
			// port both match returns true.
			while(serverIndex < numberOfLicenseServers){
				/*  when a redundant server type is found */
				if(arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType") != null &&
						arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType").
						equalsIgnoreCase("RLKS Redundant")){

					JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject
							(serverIndex).
							getJSONArray("Nodes");

					int lengthOfRedundantServerArray = arrayOfRedundantServerNodes.length();
					int redServerIndex = 0;

					while(redServerIndex < lengthOfRedundantServerArray){
						String alreadyAddedServerHost = null;
						try {
							// Taking the stored string's ISO-8859-1 bytes and decoding them as
							// UTF-8 restores text whose UTF-8 bytes were read as Latin-1, e.g.
							// "cafÃ©" becomes "café", before comparing.
							alreadyAddedServerHost = new String(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).
									getString("ServerHost").
									getBytes("ISO-8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException ex) {
							logger.error("UnsupportedEncodingException occured = > ", ex);
						}
						// The stored port is an int while portName is text, so both sides are
						// compared as Integer, e.g. "8080" and 8080 are equal.
						Integer alreadyAddedServerPort = arrayOfRedundantServerNodes.getJSONObject(redServerIndex).
								getInt("AgentPort");

						if(alreadyAddedServerHost.equalsIgnoreCase(hostName) &&
								alreadyAddedServerPort.equals(Integer.parseInt(portName))){
							logger.debug("In case of this server, the host trying to be added, is added as part of another server already");
							return true;
						}
						redServerIndex++;
					}
				}
				else{  /*  when a normal server type is found */
					String alreadyAddedServerHost = null;
					try {
						alreadyAddedServerHost = new String(arrayOfLicenseServers.getJSONObject(serverIndex).
								getString("ServerHost").
								getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException ex) {
						logger.error("UnsupportedEncodingException occured = > ", ex);
					}
					Integer alreadyAddedServerPort = arrayOfLicenseServers.getJSONObject(serverIndex).
							getInt("AgentPort");
					if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) &&
							alreadyAddedServerPort.equals(Integer.parseInt(portName))){
						return true;
					}
				}
				serverIndex++;
			}
		}else{  /*  the condition when method is called with a valid input serverName */
			// Named mode: a host and port match counts only when it belongs to a server other than
			// the one being edited.
			while(serverIndex < numberOfLicenseServers){
				// Decoded the same way as hosts, so name comparisons use the restored text.
				String mainServerName = null;
				try {
					mainServerName = new String(arrayOfLicenseServers.getJSONObject(serverIndex).
							getString("ServerName").
							getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					logger.error("UnsupportedEncodingException occured = > ", ex);
				}
				/*  when a normal server type is found */
				if(!(arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType") != null &&
						arrayOfLicenseServers.getJSONObject(serverIndex).getString("ServerType").
						equalsIgnoreCase("RLKS Redundant"))){
					String alreadyAddedServerHost = null;
					try {
						alreadyAddedServerHost = new String(arrayOfLicenseServers.getJSONObject(serverIndex).
								getString("ServerHost").
								getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException ex) {
						logger.error("UnsupportedEncodingException occured = > ", ex);
					}
					Integer alreadyAddedServerPort = arrayOfLicenseServers.getJSONObject(serverIndex).
							getInt("AgentPort");
					// In this branch a NumberFormatException from parsing portName is logged and
					// the entry is treated as no match. In the other branches it propagates to the
					// caller.
					try{
						// A normal entry clashes only if host and port match and its ServerName
						// differs from the given name ignoring case.
						if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) &&
								alreadyAddedServerPort.equals(Integer.parseInt(portName)) &&
								!serverName.toString().equalsIgnoreCase(new String(
										arrayOfLicenseServers.getJSONObject(serverIndex).
										getString("ServerName").
										getBytes("ISO-8859-1"), "UTF-8"))){
							logger.debug("In case of this server, the host trying to be added, is added as part of another server already");
							return true;
						}
					}catch(NumberFormatException ex){
						logger.error("NumberFormatException occured = > ",ex);
					}catch (UnsupportedEncodingException ex) {
						logger.error("UnsupportedEncodingException occured = > ", ex);
					}
				}else{  
					/*  when a redundant server type is found */
					JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject
							(serverIndex).
							getJSONArray("Nodes");

					int lengthOfRedundantServerArray = arrayOfRedundantServerNodes.length();
					int redServerIndex = 0;

					while(redServerIndex < lengthOfRedundantServerArray){
						String alreadyAddedServerHost = null;
						try {
							alreadyAddedServerHost = new String(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).
									getString("ServerHost").
									getBytes("ISO-8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException ex) {
							logger.error("UnsupportedEncodingException occured = > ", ex);
						}
						Integer alreadyAddedServerPort = arrayOfRedundantServerNodes.getJSONObject(redServerIndex).
								getInt("AgentPort");

						String nodeServerName = null;
						try {
							nodeServerName = new String(
									arrayOfRedundantServerNodes.getJSONObject(redServerIndex).
									getString("ServerName").
									getBytes("ISO-8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							logger.error("RCL_ADMIN_ERROR", e);
						}
						// A node is skipped if either its own name or its parent entry's name
						// equals the given name. Example: when editing "Pool", its node "nodeA" at
						// the same host and port does not count as a clash.
						if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) &&
								alreadyAddedServerPort.equals(Integer.parseInt(portName)) &&
								(!nodeServerName.equalsIgnoreCase(serverName.toString()))&&
								(!mainServerName.equalsIgnoreCase(serverName))){
							logger.debug("In case of this redundant server, the host trying to be added, is added as part of another server already");
							return true;
						}
						redServerIndex++;
					}
				}
				serverIndex++;
			}
		}

		// Reached only after every entry and node has been checked without a clash.
		logger.debug("In case of this server, the host-port combination is not added already");
		return false;
	}
}
