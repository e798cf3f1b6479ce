package com.ibm.rcl.serverAdmin.cache;

import com.ibm.rcl.serverAdmin.ServerAdminServletConfigurationsInitializer;
import com.ibm.rcl.serverAdmin.agentServices.GetServerStatusService;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/*
 * This class is responsible for getting the server status refreshed based on timer task.
 */

public class ServerStatusCacheService extends TimerTask {

	private static ServerStatusCacheService instance = null;
	private boolean initialized = false;
	private boolean isDirty = true;
	private long timeOfLastRefresh = System.currentTimeMillis();
	private static Logger logger = null;
	private JSONObject rootObjectUpdated = null;
	private static Timer refreshTimer = null;
	private GetServerStatusService serviceProvider = new GetServerStatusService();

	private static long getTimeToForceRefresh() {
		// intValue() truncates the configured value to an int before widening, so only periods
		// that fit in an int are honoured.
		long refreshTimerDelay = ServerAdminServletConfigurationsInitializer.getInstance().getConfiguredCacheExpiry().intValue();
		// Zero or negative expiry would make Timer.schedule reject the period, so it falls back to
		// 1800000 ms, which is 30 min (30 × 60 × 1000).
		if(refreshTimerDelay<=0) {
			refreshTimerDelay = 1800000L; // Assigning default value of 30 minutes in case configured value is invalid.
		}
		logger.debug("refreshTimerDelay --> " + refreshTimerDelay);
		return 	refreshTimerDelay;
	}

	/**
	 * Returns the instance of ServerStatusCache
	 */
	public synchronized static ServerStatusCacheService getInstance() {

		// The method is already synchronized on the class, so the inner check and lock repeat the
		// same guard; only the first caller creates the instance and starts the timer.
		if (instance == null) {
			synchronized (ServerStatusCacheService.class) {
				if (instance == null) {
					if(logger == null)
					{
						logger = Logger.getLogger(ServerStatusCacheService.class.getName());
					}
					instance = new ServerStatusCacheService();
					// initialized must be true before scheduling, or the first immediate run would
					// skip the refresh.
					instance.initialized = true;
					instance.isDirty = true;
					refreshTimer = new Timer();
					// The first run starts immediately (delay 0), so the cache fills at startup
					// and then repeats every expiry period. The Timer is not a daemon, so it keeps
					// the JVM alive until cancelled.
					getRefreshTimer().schedule(instance, 0, getTimeToForceRefresh());
					logger.info("ServerStatusCacheService initialized");
				}
			}
		}
		return instance;
	}

	/**
	 * When an object implementing interface <code>Runnable</code> is used
	 * to create a thread, starting the thread causes the object's
	 * <code>run</code> method to be called in that separately executing
	 * thread.
	 * <p>
	 * The general contract of the method <code>run</code> is that it may
	 * take any action whatsoever.
	 *
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// Do not update the Singleton Object, if the cache is not enabled
		if (initialized) {
			logger.debug("Update required as Cache is dirty");
			logger.debug("Updating the cache : " + new Date(System.currentTimeMillis()).toString());
			try {
				// Only JSONException is caught; any other exception thrown here ends this
				// TimerTask's run, and java.util.Timer then cancels the timer so no further
				// refreshes happen.
				JSONObject updatedServerDetails = serviceProvider.findAllServersAndGetStatus();
				// Set the Refreshed data
				this.setCompleteDateForServers(updatedServerDetails);
				// Mark cache as up to date.
				this.setTimeOfLastRefresh(System.currentTimeMillis());
				// setCompleteDateForServers already cleared the dirty flag; this repeats it after
				// the timestamp is updated.
				this.setDirty(false);
			} catch (JSONException e) {
				logger.error("Exception occured while geting License Server status information for cache:JSONException =  ", e);
				// On failure the previous rootObjectUpdated is kept, but getStatusData returns
				// null until a later run succeeds.
				this.setDirty(true);
			}
		}
	}

	// Exposes data from cache if cache is not in dirty state
	public JSONObject getStatusData()
	{
		// Return only when cache is not dirty
		if(!this.isDirty)
		{
			logger.info("ServerStatusCacheService getStatusData returning cached value");
			return this.rootObjectUpdated;
		}
		else
		{
			return null;
		}
	}

	// Sets the state to dirty
	private synchronized void setDirty(boolean dirtyFlag)
	{
		logger.info("ServerStatusCacheService setDirty setting value: " + dirtyFlag);
		this.isDirty = dirtyFlag;
	}

	// Returns the current state
	public boolean isDirty()
	{
		logger.info("ServerStatusCacheService getDirty getting value: " + this.isDirty);
		// An empty cache counts as dirty even when the flag says otherwise.
		if(this.rootObjectUpdated == null)
		{
			return true;
		}
		return this.isDirty;
	}

	/**
	 * Updates the status of a given server name.
	 */

	public synchronized void updateDataForServer(JSONObject singleServerUpdate) throws JSONException{
		logger.debug("Entering updateDataForServer for update of an updated License Server");
		// Iterate through the array of Objects in the "TreeData" array and push the values in the object matching the server update name
		String toUpdateserverName = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("ServerName");

		if(this.rootObjectUpdated == null || toUpdateserverName == null) //Either cache does not have any value yet or incoming server detail is not valid
		{
			logger.info("Either cache does not have any value yet or incoming server detail is not valid");
			return;
		}
		logger.debug("Cache has some content and incoming server is a known server");
		JSONArray arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData"); //arrayOfTreeObjects = refresh data from cache
		int treeObjectsLength = arrayOfTreeObjects.length();
		JSONObject serverFromCacheUpdate = null;
		for (int i = 0; i < treeObjectsLength; i++) {
			JSONObject eachServerObject = arrayOfTreeObjects.getJSONObject(i);
			// Names match without regard to case; the first match wins.
			if (eachServerObject.getString("ServerName").equalsIgnoreCase(toUpdateserverName)) {
				serverFromCacheUpdate = eachServerObject;
				logger.debug("Found incoming server in Tree data");
				break;
			}
		}

		//Now we have the server to update in serverFromCacheUpdate
		if(serverFromCacheUpdate == null)
		{
			logger.info("ServerStatusCacheService tried to find a server which is not known to the ServerAdmin");
			return;  //We can't add/update a server that is not already known to the ServerAdmin
		}

		JSONObject serverToUpdate = serverFromCacheUpdate;
		String serverType = serverToUpdate.getString("ServerType");

		//Case 1: update a redundant node
		if(serverType.equalsIgnoreCase("RLKS Redundant"))
		{
			logger.debug("Incoming refresh is for a Redundant license server node");
			JSONArray arrayOfAllRedundantNodesFromCache = serverToUpdate.getJSONArray("Nodes");
			//We need to single out one server from here by iterating through them

			//Get that part of Incoming Server Data, finding out the specific server node needing refresh
			JSONArray arrayOfRedundantServerNodeFromUpdateObject = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getJSONArray("Nodes");
			String specificServerNodeName = arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).getString("ServerName");
			int indexOfSpecificServerNode;  //for iterating through the nodes
			int redundantNodesLength = arrayOfAllRedundantNodesFromCache.length();
			// If no node matches, the cache tree is left unchanged but the NonTreeData update
			// below still runs.
			for(indexOfSpecificServerNode=0; indexOfSpecificServerNode<redundantNodesLength; indexOfSpecificServerNode++)
			{
				JSONObject eachServerObject = arrayOfAllRedundantNodesFromCache.getJSONObject(indexOfSpecificServerNode);
				if (eachServerObject.getString("ServerName").equalsIgnoreCase(specificServerNodeName)){
					//Found the redundant server node to update
					//we have the redundant server node object by name in eachServerObject
					eachServerObject.put("ServerStatus", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("ServerStatus"));
					eachServerObject.put("Reporting", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("Reporting"));
					eachServerObject.put("ServerHost", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("ServerHost"));
					eachServerObject.put("ServerType", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("ServerType"));
					eachServerObject.put("AgentPort", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).getInt("AgentPort"));
					break;
				}
			}	

			// Find the NonTree data from the cache for that particular redundant node
			JSONArray arrayOfNonTreeNodesForUpdate = singleServerUpdate.getJSONArray("NonTreeData").getJSONObject(0).getJSONArray(specificServerNodeName);		
			JSONArray allNonTreeDataFromCache = rootObjectUpdated.getJSONArray("NonTreeData");
			int lengthOfNonTreeNodes = allNonTreeDataFromCache.length();
			//Iterate through the NonTree array to find this unique node with same name, now we know the Redundant node is a part of array
	  		for (int serverIndex = 0; serverIndex < lengthOfNonTreeNodes; serverIndex++) {
			JSONObject incomingNonTreeObject = allNonTreeDataFromCache.getJSONObject(serverIndex);
			logger.debug("reached the incoming NonTree object");
			try {	
				//Find the nonTreeArrayToUpdate
				JSONArray nonTreeArrayToUpdate = incomingNonTreeObject.getJSONArray(specificServerNodeName);
				//brute switch logic
				nonTreeArrayToUpdate.getJSONObject(0).put("LogFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LogFile"));
				// serverType was read from the cached entry before any update, so here it is
				// always "RLKS Redundant" and the license fields are always copied.
				if(!serverType.equalsIgnoreCase("CLM Server"))
				{
					nonTreeArrayToUpdate.getJSONObject(0).put("LicenseFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LicenseFile"));
					nonTreeArrayToUpdate.getJSONObject(0).put("ServerPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("ServerPort"));
					nonTreeArrayToUpdate.getJSONObject(0).put("VendorPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("VendorPort"));
					if(arrayOfNonTreeNodesForUpdate.getJSONObject(0).has("ServedLicenses"))
					{
						nonTreeArrayToUpdate.getJSONObject(0).put("ServedLicenses", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getJSONArray("ServedLicenses"));
					}	
				}								
				break;							
			}
			catch(JSONException ed)
			{
				logger.error("Not the correct incoming NonTree object, continue iterating", ed);
			}
		}
		}

		//Case 2: update a clm server or rlks server
		else
		{
			logger.debug("Incoming refresh is for either a Jazz server or a Flex license server node");
			serverFromCacheUpdate.put("ServerStatus", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("ServerStatus"));

			//Put Reporting in TreeData
			serverFromCacheUpdate.put("Reporting", singleServerUpdate.getJSONArray("TreeData").
					getJSONObject(0).getString("Reporting"));

			//put serverType in TreeData
			serverFromCacheUpdate.put("ServerType", singleServerUpdate.getJSONArray("TreeData").
					getJSONObject(0).getString("ServerType"));

			//Put ServerHost in TreeData
			serverFromCacheUpdate.put("ServerHost", singleServerUpdate.getJSONArray("TreeData").
					getJSONObject(0).getString("ServerHost"));

			//Put AgentPort in TreeData
			serverFromCacheUpdate.put("AgentPort", singleServerUpdate.getJSONArray("TreeData").
					getJSONObject(0).getInt("AgentPort"));

			String specificServerNodeName = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("ServerName");
			JSONArray arrayOfNonTreeNodesForUpdate = singleServerUpdate.getJSONArray("NonTreeData").getJSONObject(0).getJSONArray(specificServerNodeName);		
			JSONArray allNonTreeDataFromCache = rootObjectUpdated.getJSONArray("NonTreeData");
			int lengthOfNonTreeNodes = allNonTreeDataFromCache.length();
			//Iterate through the NonTree array to find this unique node with same name
	  		for (int serverIndex = 0; serverIndex < lengthOfNonTreeNodes; serverIndex++) {
			JSONObject incomingNonTreeObject = allNonTreeDataFromCache.getJSONObject(serverIndex);
			logger.info("reached the incoming NonTree object");
			try {	
				// A missing key throws and moves the loop to the next NonTreeData entry; the first
				// entry holding the key is updated and the loop ends.
				JSONArray nonTreeArrayToUpdate = incomingNonTreeObject.getJSONArray(specificServerNodeName);
				nonTreeArrayToUpdate.getJSONObject(0).put("LogFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LogFile"));
				//brute switch logic
				logger.info("Server type is :- " + serverType);
				// CLM servers only carry LogFile; the license and port fields are copied for every
				// other type.
				if(!serverType.equalsIgnoreCase("CLM Server"))
				{
					nonTreeArrayToUpdate.getJSONObject(0).put("LicenseFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LicenseFile"));
					nonTreeArrayToUpdate.getJSONObject(0).put("ServerPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("ServerPort"));
					nonTreeArrayToUpdate.getJSONObject(0).put("VendorPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("VendorPort"));
					if(arrayOfNonTreeNodesForUpdate.getJSONObject(0).has("ServedLicenses"))
					{
						nonTreeArrayToUpdate.getJSONObject(0).put("ServedLicenses", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getJSONArray("ServedLicenses"));
					}	
				}							
				break;								
			}
			catch(JSONException ed)
			{
				logger.error("Not the correct incoming NonTree object, continue iterating", ed);
			}
		}
		}
	}

	/**
	 * 	This method inserts new License Server object in the cache.
	 */
	public synchronized void addNewlyAddedServer(JSONObject newServerToAdd) throws JSONException
	{
		logger.debug("Entering addNewlyAddedServer for newly added License Server");
		// Check if the cache is empty
		if(this.rootObjectUpdated == null || newServerToAdd == null) //Either cache does not have any value yet or incoming server detail is not valid
		{
			// Nothing is added until the first full refresh has filled the cache.
			return;//cache can't be empty, must be initialized properly
		}

		JSONObject treeObjectOfNewObject = newServerToAdd.getJSONArray("TreeData").getJSONObject(0);
		JSONArray arrayOfTreeObjects = null;
		try {
			arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData"); //arrayOfTreeObjects = refresh data from cache
		}
		catch(JSONException e)
		{
			//need to wrap in the root TreeData key if one doesn't already exist
			arrayOfTreeObjects = new JSONArray();
		}
		//add the new object to the array of tree objects
		arrayOfTreeObjects.put(arrayOfTreeObjects.length(), treeObjectOfNewObject);

		//Put the updated TreeData array in the JSON root of the cache
		rootObjectUpdated.put("TreeData", arrayOfTreeObjects);
		if(treeObjectOfNewObject.getString("ServerType").equalsIgnoreCase("RLKS Redundant"))
		{
			JSONObject nonTreeObject1 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(0);
			JSONArray arrayOfNonTreeObjects = null;
			try {
				arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData"); //arrayOfNonTreeObjects = non-tree data from cache
			}
			catch(JSONException e)
			{
				//need to wrap in the root NonTreeData key if one doesn't already exist
				arrayOfNonTreeObjects = new JSONArray();
			}
			//add the nonTreeObjectObject to this array of non-tree objects
			arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject1);

			// With more than one NonTreeData entry, exactly three are read; an update with only
			// two entries throws JSONException at getJSONObject(2) after the first two were
			// already appended.
			if(newServerToAdd.getJSONArray("NonTreeData").length()>1)
			{
				JSONObject nonTreeObject2 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(1);
				arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject2);

				JSONObject nonTreeObject3 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(2);
				arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject3);


				//put the updated array in the JSON root
				rootObjectUpdated.put("NonTreeData", arrayOfNonTreeObjects);
			}
		}
		else
		{
			JSONObject nonTreeObject = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(0);
			JSONArray arrayOfNonTreeObjects = null;
			try {
				arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData"); //arrayOfNonTreeObjects = non-tree data from cache
			}
			catch(JSONException e)
			{
				//need to wrap in the root NonTreeData key if one doesn't already exist
				arrayOfNonTreeObjects = new JSONArray();
			}
			//add the nonTreeObjectObject to this array of non-tree objects
			arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject);
			//put the updated array in the JSON root
			rootObjectUpdated.put("NonTreeData", arrayOfNonTreeObjects);
		}
	}

	/**
	 * Removes the data from JSONObject (cached structure) for a given
	 * server. 
	 */
	public void removeServerFromCache(String removedServerUpdate) throws JSONException {
		String serverNameToRemove = removedServerUpdate;
		JSONObject removedObjectFromCache = null;
		if(this.rootObjectUpdated == null || serverNameToRemove == null) //Either cache does not have any value yet or incoming server detail is not valid
		{
			logger.info("ServerStatusCacheService tried to find a server which is not known to the ServerAdmin");
			return;  //We can't remove a server that is not already known to the ServerAdmin
		}
		JSONArray arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData"); //arrayOfTreeObjects = refresh data from cache
		int treeObjectsLength = arrayOfTreeObjects.length();
		//remove the server (if present)from the tree data part
		 for (int i = 0; i < treeObjectsLength; i++) {
			JSONObject eachServerObject = arrayOfTreeObjects.getJSONObject(i);
			if (eachServerObject.getString("ServerName").equalsIgnoreCase(serverNameToRemove)) {
			//server found, remove it from the array
			removedObjectFromCache = (JSONObject) arrayOfTreeObjects.remove(i);
			break;
			}
		}

		if(removedObjectFromCache!=null)
		{
		//proceed to find the NonTreeObject
			JSONArray arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData");
							//brute switch logic
			if(removedObjectFromCache.getString("ServerType").equalsIgnoreCase("RLKS Redundant")) {
				// A redundant server has one NonTreeData entry per node, keyed by node name, so
				// each node name is searched for and removed in turn.
				JSONArray arrayOfNodesRemoved = removedObjectFromCache.getJSONArray("Nodes");
				String serverNames[] = new String[arrayOfNodesRemoved.length()];
				for(int nodesIndex=0; nodesIndex<serverNames.length; nodesIndex++)
				{
					serverNames[nodesIndex] = arrayOfNodesRemoved.getJSONObject(nodesIndex).getString("ServerName");
				}
				int removeCounter = 0;
				for (String eachServerName : serverNames)
				{
					//Not worrying about the possibility of same server objects being removed as we have already removed it once
					// but we can't be sure which server object was removed at the time of refresh still server was added again
				JSONObject eachServerObject;
				int i;
				// The size is read again for each node name because the earlier removals shrank
				// the array.
				int nonTreeObjectsSize = arrayOfNonTreeObjects.length();
				for (i = 0; i < nonTreeObjectsSize; i++) {
					eachServerObject = arrayOfNonTreeObjects.getJSONObject(i);
					try {
						// getJSONArray throws JSONException when the key is absent, so the catch
						// below is the "not this entry" path and the lookup only serves to test
						// for the key.
						JSONArray nonTreeArrayToUpdate = eachServerObject.getJSONArray(eachServerName);
						//NonTreeData object found, remove it from the array
						arrayOfNonTreeObjects.remove(i);
						removeCounter++;
						break;
					}
					catch(JSONException e)
					{
						logger.debug("JSONException when attempting to find the NonTreeObject");
						// removeCounter counts removals across all node names, so this early exit
						// only fires once more than two NonTreeData entries have already been
						// removed.
						if(removeCounter>2) {
						break;
						}
					}
				    }
				}
			return;
			}
			JSONObject eachServerObject;
			int i;
			int nonTreeObjectsSize = arrayOfNonTreeObjects.length();
			for (i = 0; i < nonTreeObjectsSize; i++) {
				eachServerObject = arrayOfNonTreeObjects.getJSONObject(i);
				try {
					JSONArray nonTreeArrayToUpdate = eachServerObject.getJSONArray(serverNameToRemove);
					//NonTreeData object found, remove it from the array
					arrayOfNonTreeObjects.remove(i);
					break;
				}
				catch(JSONException e)
				{
					logger.debug("JSONException when attempting to find the NonTreeObject");
				}
			}
		}
	}

	public synchronized void setCompleteDateForServers(JSONObject rootObject)
	{
		logger.debug("ServerStatusCacheService setCompleteDateForServers setting value at : " + new Date(System.currentTimeMillis()).toString());	
		// The caller's object is stored as it is, and later per-server updates change it in place.
		this.rootObjectUpdated = rootObject;
		// Mark Cache as not dirty on update of complete data
		this.setDirty(false);
	}

	// Returns the time stamp of last refresh in Epoch format
	public long getTimeOfLastRefresh() {
		logger.debug("ServerStatusCacheService getTimeOfLastRefresh getting value: " + timeOfLastRefresh);	
		return this.timeOfLastRefresh;
	}

	// This updates timestamp for last refresh in Epoch format
	private synchronized void setTimeOfLastRefresh(long timeOfLastRefresh) {
		logger.debug("ServerStatusCacheService setTimeOfLastRefresh setting value: " + timeOfLastRefresh);
		this.timeOfLastRefresh = timeOfLastRefresh;
	}

	/**
	 * Shuts down the cache and mark as not initialized.
	 */
	public void shutDown() {
		// The timer keeps firing after this; run only skips the refresh, and the cache keeps
		// serving its last data.
		initialized = false;
	}

	public static Timer getRefreshTimer() {
		return refreshTimer;
	}
}
