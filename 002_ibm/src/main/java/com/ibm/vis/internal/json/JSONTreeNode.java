/*
 * Wraps a parsed JSON value in a tree of nodes that the constructor builds eagerly by recursion.
 * Array elements become anonymous children, object members become named children in key order, and
 * anything else is kept as a leaf value. Each node keeps the JSON it was built from and its
 * parent, so replaceValue, remove, addChild and addAnonymousChild change both the node tree and
 * the underlying JSON through BasicFactory.
 */
package com.ibm.vis.internal.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

@Copyright("\r\n\r\n" + //
		"Licensed Materials - Property of IBM\r\n\r\n" + //
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + //
		"(C) Copyright IBM Corp. 2013, 2014\r\n\r\n" + //
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class JSONTreeNode {
	/**
	 * Insertion-ordered, so named children keep the order returned by BasicFactory.keySet, which
	 * getChildByIndex depends on.
	 */
	private final LinkedHashMap<String, JSONTreeNode> children = new LinkedHashMap<String, JSONTreeNode>();
	private final ArrayList<JSONTreeNode> anonymousChildren = new ArrayList<JSONTreeNode>();
	private Object value;
	private final JSONTreeNode parent;
	private Object jsonObject;
	/**
	 * Set only when built from an array or when addAnonymousChild succeeds; removing children does
	 * not clear it.
	 */
	private boolean nodeHasAnonymousChildren;
	private final String propertyName;

	public JSONTreeNode(Object jsonObj, JSONTreeNode parent, String propertyName) {
		parse(jsonObj);
		this.jsonObject = jsonObj;
		this.parent = parent;
		this.propertyName = propertyName;
	}

	private void parse(Object json) {
		if (BasicFactory.isArray(json)) {
			JSONArray jsonArray = (JSONArray) json;
			nodeHasAnonymousChildren = true;
			for (Object jsonArrayObj : jsonArray) {
				anonymousChildren.add(new JSONTreeNode(jsonArrayObj, this, ""));
			}
		} else if (BasicFactory.isObject(json)) {
			String[] keys = BasicFactory.keySet(json);
			for (String key : keys) {
				Object val = BasicFactory.getItem(json, key);
				children.put(key, new JSONTreeNode(val, this, key));
			}
		} else {
			value = json;
		}
	}

	/**
	 * Looks only at this node's direct named children; it returns null when the name is absent.
	 */
	public JSONTreeNode findNode(String name) {
		JSONTreeNode result = null;
		Collection<String> coll = children.keySet();

		for (String key : coll) {
			if (key.equals(name)) {
				result = children.get(key);
				break;
			}
		}
		return result;
	}

	/**
	 * Example: for {a:{b:1},b:2}, findNodes("b") on the root gives b:2 from the direct match, then
	 * b:1 found under a.
	 */
	public ArrayList<JSONTreeNode> findNodes(String name) {
		ArrayList<JSONTreeNode> result = new ArrayList<JSONTreeNode>();
		JSONTreeNode node = this.findNode(name);

		if (node != null) {
			result.add(node);
		}
		for (JSONTreeNode anonymousChild : anonymousChildren) {
			result.addAll(anonymousChild.findNodes(name));
		}

		Collection<String> coll = children.keySet();

		for (String key : coll) {
			result.addAll(children.get(key).findNodes(name));
		}

		return result;
	}

	/**
	 * Looks in named children first, then one level into each anonymous child, taking the first
	 * match. Values accepted by BasicFactory.isNumber are compared as String.valueOf text, so 3
	 * equals "3" but 3 does not equal 3.0.
	 */
	public boolean containsValue(String propertyName, Object targetValue) {
		boolean res = false;

		JSONTreeNode node = children.get(propertyName);

		if (node == null) {
			for (JSONTreeNode anonymousChild : anonymousChildren) {
				node = anonymousChild.findNode(propertyName);
				if (node != null)
					break;
			}
		}

		if (node != null && node.value != null) {
			Object val = node.value;
			Object targetVal = targetValue;
			if (BasicFactory.isNumber(val)) {
				val = String.valueOf(val);
			}
			if (BasicFactory.isNumber(targetVal)) {
				targetVal = String.valueOf(targetVal);
			}
			res = val == null ? targetVal == null : val.equals(targetVal);
		}

		return res;
	}

	public boolean contains(String propertyName) {
		if (children.get(propertyName) != null) {
			return true;
		}
		for (JSONTreeNode anonymousChild : anonymousChildren) {
			if (anonymousChild.findNode(propertyName) != null) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<JSONTreeNode> getChildren() {
		ArrayList<JSONTreeNode> result = new ArrayList<JSONTreeNode>();
		result.addAll(anonymousChildren);
		result.addAll(children.values());
		return result;
	}

	public final ArrayList<JSONTreeNode> getAnonymousChildren() {
		return anonymousChildren;
	}

	/**
	 * Indexes the anonymous children first and falls back to the named children with the same
	 * index; a negative index throws.
	 */
	public JSONTreeNode getChildByIndex(int index) {
		JSONTreeNode result = null;
		if (anonymousChildren.size() > index) {
			result = anonymousChildren.get(index);
		} else if (children.size() > index) {
			result = (JSONTreeNode) (children.values().toArray()[index]);
		}
		return result;
	}

	public final Object getValue() {
		return value;
	}

	public final Object getJSONObject() {
		return jsonObject;
	}

	public final JSONTreeNode getParent() {
		return parent;
	}

	public final boolean hasAnonymousChildren() {
		return nodeHasAnonymousChildren;
	}

	public void replaceValue(Object newValue) {
		JSONTreeNode p = this.getParent();
		if (p != null) {
			// The slot comes from indexOf, which for this class compares by identity, and is
			// overwritten in the parent's JSON array. Without a parent, nothing changes.
			if (p.isArray()) {
				int index = p.getAnonymousChildren().indexOf(this);
				BasicFactory.setAt((JSONArray) p.getJSONObject(), newValue, index);
				this.value = newValue;
				this.jsonObject = newValue;
			} else {
				if (BasicFactory.isObject(p.getJSONObject())) {
					BasicFactory.put(p.getJSONObject(), propertyName, newValue);
					this.value = newValue;
					this.jsonObject = newValue;
				}
			}
		}
	}

	public void remove() {
		JSONTreeNode p = this.getParent();
		if (p != null) {
			p.removeNode(this);
		}
	}

	/**
	 * Array parents drop the node by position; object parents drop it by property name from both
	 * the map and the JSON.
	 */
	private void removeNode(JSONTreeNode node) {
		if (isArray()) {
			removeAnonymousChild(node);
		} else {
			String key = node.propertyName;
			children.remove(key);
			BasicFactory.remove(getJSONObject(), key);
		}
	}

	public final String getPropertyName() {
		return propertyName;
	}

	public void addChild(JSONTreeNode child) {
		// Does nothing unless this node wraps a JSON object; a child whose name already exists
		// replaces the old one.
		if (BasicFactory.isObject(getJSONObject())) {
			children.put(child.getPropertyName(), child);
			BasicFactory.put(getJSONObject(), child.getPropertyName(), child.getJSONObject());
		}
	}

	public List<JSONTreeNode> addAnonymousChildren(int numberOfChildren) {
		List<JSONTreeNode> additions = new ArrayList<JSONTreeNode>();
		// addAnonymousChild returns null for a non-array node, so the list then holds nulls.
		for (int i = 0; i < numberOfChildren; ++i) {
			JSONTreeNode newNode = addAnonymousChild();
			additions.add(newNode);
		}
		return additions;
	}

	public JSONTreeNode addAnonymousChild() {
		JSONTreeNode result = null;
		if (isArray()) {
			// Each new element is an empty JSON object with a null property name, appended to both
			// the node list and the backing array.
			JSONObject jsonModel = BasicFactory.createJSONObject();
			JSONTreeNode node = new JSONTreeNode(jsonModel, this, null);
			anonymousChildren.add(node);
			nodeHasAnonymousChildren = true;
			BasicFactory.add((JSONArray) getJSONObject(), jsonModel);
			result = node;
		}
		return result;
	}

	public boolean removeAnonymousChild(JSONTreeNode c) {
		boolean result = false;
		// Returns false for a non-array node or a node not in the list.
		int index = isArray() ? anonymousChildren.indexOf(c) : -1;
		if (index >= 0) {
			anonymousChildren.remove(index);
			// The element is removed from the backing array by position, not by value.
			BasicFactory.removeAt((JSONArray) getJSONObject(), index);
			result = true;
		}
		return result;
	}

	public boolean isArray() {
		return BasicFactory.isArray(getJSONObject());
	}
}
