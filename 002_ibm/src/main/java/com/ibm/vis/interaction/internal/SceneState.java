/*
 * Holds a scene and the selections made on it. The scene is kept either as a SceneTree, set
 * through setSceneTree, or as a plain JSON array, set through the deprecated setScene. Each setter
 * drops the other form and the cached id index. The JSON form and an index from id to JSON object
 * are built lazily from the tree when first asked for. Selections are stored per integer selection
 * key as collections of node ids. The methods that return items resolve those ids against the
 * current tree, so ids whose nodes are missing are skipped.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeJSONSerializer;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright(
    "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SceneState {	
    private SceneTree sceneTree =null;
	private JSONArray jsonScene = null;
	private Map<String, JSONObject> jsonSceneMap = null;
	/**
	 * Maps a selection key to its selected node ids. Null or empty input to the setters removes
	 * the key instead of storing an empty entry.
	 */
	private Map<Integer, Collection<String>> selectedMap = new HashMap<Integer, Collection<String>>();

	@Deprecated
	public void setScene (JSONArray scene) {
		sceneTree = null;
		jsonScene = scene;
		jsonSceneMap = null;
	}
	
	public void setSceneTree (SceneTree sceneTree) {
		this.sceneTree = sceneTree;
		jsonScene = null;
		jsonSceneMap = null;
	}
	
	public SceneTree getSceneTree () {
		return sceneTree;
	}
    
	@Deprecated
 	public JSONArray getScene () {
 		// The tree is serialized only once, and the result stays cached until a setter clears it.
 		// With neither a tree nor an array set, this returns null.
 		if (jsonScene==null) {
 			if (sceneTree!=null) {
 				jsonScene = SceneNodeJSONSerializer.serialize(sceneTree);
 			}
			
			
		}
		return jsonScene;
	}
	
	public SceneNode getSceneNodeById(String id) {
		if (sceneTree==null) return null;
		return sceneTree.findNode(id);
	}

	public SceneItem getById(String id) {
        if(sceneTree == null) return null;
	    // The cast requires the tree's nodes to be SceneNodeImpl instances. An item is built by
	    // SceneItemImpl.createItem on each call.
	    SceneNodeImpl srcNode = (SceneNodeImpl)sceneTree.findNode(id);	    
	    if( srcNode  == null) return null;	  
	    return SceneItemImpl.createItem(srcNode);
	}
	
	@Deprecated
	public JSONObject getSceneJSONById (String id) {
		// The index is built from the tree alone. After setScene, which clears the tree, every
		// lookup returns null until setSceneTree is called.
		return getSceneTreeMap().get(id);
	}
	

	public void setSelectedIds(ArrayList<String> selectedIds, int selectionKey){
		if(selectedIds==null || selectedIds.size() < 1){
			selectedMap.remove(selectionKey);
		}else{
			// The caller's list is stored as is, not copied, so later changes to that list alter
			// the stored selection.
			selectedMap.put(selectionKey, selectedIds);
		}
	}
	public void  setSelectedItemsIDs(final Collection<String> selectedIds, int selectionKey){
        if(selectedIds==null || selectedIds.size() == 0){
            selectedMap.remove(selectionKey);
        }else{
            // As with setSelectedIds, the collection is stored without copying. It may be any
            // collection, such as a set.
            selectedMap.put(selectionKey, selectedIds);
        }
    }	
	
    public ArrayList<String> getSelectedIds (int selectionKey) {
        Collection<String> selectionIDs = getSelectedItemIds(selectionKey);
        if (selectionIDs==null) return null;
		// This is a copy, so callers may change the returned list without touching the stored
		// selection.
		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(selectionIDs);
		return ids;
	}
	
	public Collection<String> getSelectedItemIds (int selectionKey) {
		return selectedMap.get(selectionKey);
	}

	public SceneItem[] getSelected(int selectionKey) {
	    Collection<String> selectedIDs = selectedMap.get(selectionKey);
        // Ids are resolved against the current tree, and those with no node are dropped. The
        // result can therefore be shorter than the stored selection.
        if ((sceneTree==null) || (selectedIDs==null) || (selectedIDs.size() < 1) ) {
            return new SceneItem[0];
        }
        List<SceneItem> list = new ArrayList<SceneItem>();
        for (String id : selectedIDs) {
            SceneNodeImpl srcNode = (SceneNodeImpl)sceneTree.findNode(id);      
            if( srcNode  != null) {
                list.add(SceneItemImpl.createItem(srcNode));
            }           
        }
        return list.toArray(new SceneItem[list.size()]);
  	}
	
	public Set<Integer> getSelectionKeys(){
	    // This is a live view of the map's keys: it reflects later setter calls, and removing a
	    // key from it removes that selection.
	    return selectedMap.keySet();
	}

    public void setSelected (SceneItem[] si, int selectionKey) {
		if (si==null || si.length < 1) {
			selectedMap.remove(selectionKey);
		} else {
		    // Insertion order is kept while duplicate and null ids are dropped. A non-empty array
		    // whose items yield no id still stores an empty set under the key.
		    Collection<String> selectedIDs = new LinkedHashSet<String>();
			for (SceneItem item : si) {
				if (item != null) {
					// Each non-null item must be a SceneItemImpl, or the cast throws
					// ClassCastException.
					String id = ((SceneItemImpl)item).id;
					if (id!=null) selectedIDs.add(id);
				}
			}
			selectedMap.put(selectionKey, selectedIDs);
		}
	}

    public Map<Integer, ArrayList<String>> getSelectionState() {
        Map<Integer, ArrayList<String>> retMap =  new HashMap<Integer, ArrayList<String>>();
        ArrayList<String> temp;
        for(Integer key : selectedMap.keySet()){
            Collection<String> selectedIds = selectedMap.get(key);
            // Each selection is copied into a new list, so the returned map is independent of this
            // state.
            temp = new ArrayList<String>();
            temp.addAll(selectedIds);
            retMap.put(key, temp);
        }
        return retMap;
    }
    public Map<Integer, Collection<String>> getSelectionStateMap() {
        // The map is read-only only at the top level: the collections inside are the stored ones.
        return Collections.unmodifiableMap(selectedMap);
    }
	public void clearSelectionState() {
		selectedMap.clear();
	}
	
	private Map<String, JSONObject> getSceneTreeMap () {
		if (jsonSceneMap==null) makeMap();
		return jsonSceneMap;
	}

	private void makeMap () {
		jsonSceneMap = new HashMap<String, JSONObject>();
		if (sceneTree==null) return;
        // The tree is serialized afresh rather than reusing the jsonScene cache. Each top-level
        // object is then indexed together with its descendants.
        JSONArray scene = SceneNodeJSONSerializer.serialize(sceneTree);
		int n = BasicFactory.size(scene);
		for (int i=0; i<n; i++) {
			JSONObject o = (JSONObject) BasicFactory.getArrayItem(scene, i);
			addItemToMap(o);
		}
	}
	
	// Indexes the item and its descendants by id; ids starting with '_' are skipped.
	private void addItemToMap (JSONObject item) {
		String id = (String) BasicFactory.getItem(item, "id");
		if (id!=null && id.charAt(0) != '_' ) jsonSceneMap.put(id, item);
		JSONArray children = (JSONArray) BasicFactory.getItem(item, "children");
		if (children==null) return;
		int n = BasicFactory.size(children);
		for (int i=0; i<n; i++) {
			JSONObject o = (JSONObject) BasicFactory.getArrayItem(children, i);
			addItemToMap(o);
		}
	}
	

}
