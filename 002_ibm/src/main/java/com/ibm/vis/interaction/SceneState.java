/*
 * Holds a scene as a JSON array of node trees and tracks, for each integer state, a list of
 * selected node ids. Id lookups go through a map that flattens every node in the trees and is
 * built lazily on first use. setScene drops that map and all selections, so the map is rebuilt
 * from the new scene on the next lookup. Selected ids are turned back into SceneItemImpl wrappers
 * on request, and ids not found in the map are skipped.
 */
package com.ibm.vis.interaction;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.internal.SceneItemImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class SceneState {

	private JSONArray scene;

	private Map<String, JSONObject> sceneTreeMap;
	private Map<String, JSONObject> effectsItemMap;

	/**
	 * Keyed by state number; a state with no key has no selection, since the setters remove the
	 * key rather than store an empty input.
	 */
	private Map<Integer, ArrayList<String>> selectedMap = new HashMap<Integer, ArrayList<String>>();

	public void setScene(JSONArray scene) {
		this.scene = scene;
		this.sceneTreeMap = null;
		this.effectsItemMap = null;
		// Selections are reset together with the cached maps, so ids from the previous scene do
		// not carry over.
		this.selectedMap = new HashMap<Integer, ArrayList<String>>();
	}

	public SceneItem[] getSelected(int state) {
		ArrayList<String> arrayList = selectedMap.get(state);
		if (arrayList == null || arrayList.size() < 1)
			return new SceneItem[0];

		Map<String, JSONObject> sceneTreeMap = getSceneTreeMap();

		ArrayList<SceneItemImpl> items = new ArrayList<SceneItemImpl>();
		// Ids missing from the tree map, including those starting with '_' that go to the effects
		// map, are dropped, so the result can be shorter than the stored list.
		for (String id : arrayList) {
			JSONObject item = sceneTreeMap.get(id);
			if (item != null) {
				SceneItemImpl sceneItem = new SceneItemImpl(item);
				items.add(sceneItem);
			}
		}
		return items.toArray(new SceneItem[items.size()]);
	}
	public SceneItem getById(String id) {
		JSONObject item = getSceneJSONById(id);
		if (item == null)
			return null;
		return new SceneItemImpl(item);
	}

    public JSONObject getSceneJSONById(String id) {
        Map<String, JSONObject> sceneTreeMap = getSceneTreeMap();
        return sceneTreeMap.get(id);
    }

    /**
     * The caller's list itself is stored, so later changes to it change this state's selection.
     */
    public void setSelectedIds(ArrayList<String> ids, int state) {
    	if (ids == null || ids.size() < 1)
    		selectedMap.remove(state);
    	else
    		selectedMap.put(state, ids);
    }

    public ArrayList<String> getSelectedIds(int state) {
        return selectedMap.get(state);
    }

    public void setSelected(SceneItem[] sceneItems, int state) {
    	if (sceneItems == null || sceneItems.length < 1) {
    		selectedMap.remove(state);
    		return;
    	}
    	ArrayList<String> list = new ArrayList<String>();
    	for (SceneItem sceneItem : sceneItems) {
    		if (sceneItem != null) {
    			// A SceneItem that is not a SceneItemImpl throws ClassCastException here.
    			String id = ((SceneItemImpl)sceneItem).id; 
    			if (id != null) {
    				list.add(id);
    			}
    		}
    	}
    	// If every item was null or had a null id, an empty list is stored; getSelected then
    	// returns an empty array and getSelectedIds an empty list, not null.
    	selectedMap.put(state, list);
    }

	private Map<String, JSONObject> getSceneTreeMap() {
		if (sceneTreeMap == null)
			makeSceneTreeMap();
		return sceneTreeMap;
	}

	/**
	 * Both maps are filled in one pass; with a null scene they stay empty, so every lookup returns
	 * null.
	 */
	private void makeSceneTreeMap() {
		sceneTreeMap = new HashMap<String, JSONObject>();
		effectsItemMap = new HashMap<String, JSONObject>();
		if (scene == null)
			return;
		int length = BasicFactory.size(scene);
		for (int i = 0; i < length; i++) {
			JSONObject rootNode = (JSONObject) BasicFactory.getArrayItem(scene, i);
			addItemToMap(rootNode);
		}
	}

	private void addItemToMap(JSONObject node) {
		String id = (String)BasicFactory.getItem(node, "id");
		if (id != null) {
			// ids starting with '_' belong to effect items
			if (id.charAt(0) == '_')
				effectsItemMap.put(id, node);
			else
				sceneTreeMap.put(id, node);
		}

		// Children are walked depth-first; a node whose id repeats one seen earlier replaces it in
		// the map.
		JSONArray children = (JSONArray) BasicFactory.getItem(node, "children");
		if (children == null)
			return;
		int length = BasicFactory.size(children);
		for (int i = 0; i < length; i++) {
			JSONObject rootNode = (JSONObject) BasicFactory.getArrayItem(children, i);
			addItemToMap(rootNode);
		}
	}
	public JSONArray getScene() {
		return this.scene;
	}

	
}
