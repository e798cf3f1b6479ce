/*
 * Reorders the child lists of element-group scene nodes so that drawing order follows each node's
 * zOrder, for single items and for batches. Each public operation resolves a SceneItem to the
 * direct child of an element group with findNodeForItem and picks a target zOrder: the given one,
 * the group's first or last, or the node's initial one. It then rebuilds that group's child list
 * in place. Batch variants bucket nodes by group with makeGroups and handle each group separately.
 * setNodeZOrder reports changed nodes to the dirty-node manager, and apply must be called
 * afterwards to redraw.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.ZOrder;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ZOrderImpl extends ZOrder {
	/**
	 * Used by apply and by setNodeZOrder; only setNodeZOrder checks it for null.
	 */
	private final InteractivityImpl interactivity;  // may be null

	ZOrderImpl(InteractivityImpl interactivity) {
		this.interactivity = interactivity;
	}

	@Override
	public void setZOrder(SceneItem sceneItem, int zOrder) {
		// A null result makes the call a no-op: a null item, an id that is neither a non-highlight
		// element nor an element group, or no element-group ancestor.
		SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
		if (sceneNode == null) {
			return;
		}

		// The cast holds because findNodeForItem only returns a node whose parent has class id
		// ELEMENT_GROUP.
		ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode
				.getParent();
		setZOrderInternalSingle(elementGroup, sceneNode, zOrder, false);
	}

	/**
	 * makeGroups drops items that resolve to no node, and each group is reordered on its own, so
	 * nodes never move between groups. Groups come from a HashMap, so the order in which they are
	 * processed is unspecified.
	 */
	@Override
	public void setZOrderMultiple(SceneItem[] sceneItems, int zOrder) {
		// group by element group
		if (sceneItems == null || sceneItems.length == 0) {
			return;
		} else if (sceneItems.length == 1) {
			setZOrder(sceneItems[0], zOrder);
			return;
		}

		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = makeGroups(sceneItems);
		for (Map.Entry<ElementGroupSceneNode, Set<SceneNodeImpl>> entry : groups.entrySet()) {
			ElementGroupSceneNode elementGroup = entry.getKey();
			Set<SceneNodeImpl> sceneNodes = entry.getValue();
			setZOrderInternalMultiple(elementGroup, sceneNodes, zOrder, false);
		}
	}

	@Override
	public void moveToFront(SceneItem sceneItem) {
		SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
		if (sceneNode == null) {
			return;
		}

		ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode
				.getParent();
		// This is the last non-highlight child's zOrder, which may be the node's own. Forward
		// placement goes after every child with an equal zOrder, so the node ends up after those
		// children but before the highlight shape that ends the scan.
		int zOrder = getLastZOrder(elementGroup);
		setZOrderInternalSingle(elementGroup, sceneNode, zOrder, false);
	}

	@Override
	public void moveToFrontMultiple(SceneItem[] sceneItems) {
		// group by element group
		if (sceneItems == null || sceneItems.length == 0) {
			return;
		} else if (sceneItems.length == 1) {
			moveToFront(sceneItems[0]);
			return;
		}

		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = makeGroups(sceneItems);
		for (Map.Entry<ElementGroupSceneNode, Set<SceneNodeImpl>> entry : groups.entrySet()) {
			ElementGroupSceneNode elementGroup = entry.getKey();
			Set<SceneNodeImpl> sceneNodes = entry.getValue();
			int zOrder = getLastZOrder(elementGroup);
			setZOrderInternalMultiple(elementGroup, sceneNodes, zOrder, false);
		}
	}

	@Override
	public void moveToBack(SceneItem sceneItem) {
		SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
		if (sceneNode == null) {
			return;
		}

		ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode
				.getParent();
		// With backward set, the node goes in front of the first child that carries this zOrder
		// instead of behind it.
		int zOrder = getFirstZOrder(elementGroup);
		setZOrderInternalSingle(elementGroup, sceneNode, zOrder, true);
	}

	@Override
	public void moveToBackMultiple(SceneItem[] sceneItems) {
		// group by element group
		if (sceneItems == null || sceneItems.length == 0) {
			return;
		} else if (sceneItems.length == 1) {
			moveToBack(sceneItems[0]);
			return;
		}

		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = makeGroups(sceneItems);
		for (Map.Entry<ElementGroupSceneNode, Set<SceneNodeImpl>> entry : groups.entrySet()) {
			ElementGroupSceneNode elementGroup = entry.getKey();
			Set<SceneNodeImpl> sceneNodes = entry.getValue();
			int zOrder = getFirstZOrder(elementGroup);
			setZOrderInternalMultiple(elementGroup, sceneNodes, zOrder, true);
		}
	}

	@Override
	public void resetZOrder(SceneItem sceneItem) {
		SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
		if (sceneNode == null) {
			return;
		}

		ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode
				.getParent();
		// Restores the zOrder recorded as the node's initial value and reinserts the node with
		// forward placement.
		int zOrder = sceneNode.getInitialZOrder();
		setZOrderInternalSingle(elementGroup, sceneNode, zOrder, false);
	}

	@Override
	public void resetZOrderMultiple(SceneItem[] sceneItems) {
		// group by element group
		if (sceneItems == null || sceneItems.length == 0) {
			return;
		} else if (sceneItems.length == 1) {
			resetZOrder(sceneItems[0]);
			return;
		}

		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = makeGroups(sceneItems);
		for (Map.Entry<ElementGroupSceneNode, Set<SceneNodeImpl>> entry : groups.entrySet()) {
			ElementGroupSceneNode elementGroup = entry.getKey();
			Set<SceneNodeImpl> sceneNodes = entry.getValue();
			// Unlike the single-item path, all selected nodes of a group are restored together and
			// merged back in one pass.
			resetZOrderInternalMultiple(elementGroup, sceneNodes);
		}
	}

	@Override
	public void resetGroup(SceneItem sceneItem) {
		SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
		if (sceneNode == null) {
			return;
		}

		ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode
				.getParent();
		// Resets every child of the node's group, not just this node.
		resetGroupInternal(elementGroup);
	}

	@Override
	public void resetGroupMultiple(SceneItem[] sceneItems) {
		// group by element group
		if (sceneItems == null || sceneItems.length == 0) {
			return;
		} else if (sceneItems.length == 1) {
			resetGroup(sceneItems[0]);
			return;
		}

		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = makeGroups(sceneItems);
		for (Map.Entry<ElementGroupSceneNode, Set<SceneNodeImpl>> entry : groups.entrySet()) {
			ElementGroupSceneNode elementGroup = entry.getKey();
			resetGroupInternal(elementGroup);
		}
	}

	/**
	 * Call when zorder changes have been made to redraw the scene
	 */
	@Override
	public void apply() {
		interactivity.rendererRedrawSceneTree();
	}

	/**
	 * Removes sceneNode from its slot and reinserts it before the first other child that is a
	 * highlight shape, has a larger zOrder, or (when backward) has an equal zOrder; otherwise it
	 * is appended. Example: with children A0, B1, C2, moving A to 1 passes B (1 is not larger) and
	 * stops at C, giving B, A, C; with backward set, B's equal zOrder triggers first, giving A, B,
	 * C.
	 */
	void setZOrderInternalSingle(ElementGroupSceneNode elementGroup, SceneNodeImpl sceneNode, int zOrder, boolean backward) {
		List<SceneNode> sceneNodeList = elementGroup.getChildren();
		List<SceneNode> newList = new ArrayList<SceneNode>();
		boolean added = false;
		for (SceneNode sn : sceneNodeList) {
			SceneNodeImpl snImpl = (SceneNodeImpl) sn;
			if (snImpl == sceneNode) {
				// Only the other children decide the position, so skipping the node here avoids
				// comparing it with itself and adding it twice.
				setNodeZOrder(snImpl, zOrder);
				continue;
			}
			if (!added) {
				String id = snImpl.getId();
				int snZOrder = snImpl.getZOrder();
				if ((id != null && SceneIdUtil.isHighlightShape(id)) // always put a selection handler on top
						|| snZOrder > zOrder // put sceneNode before the zOrder is larger
						|| (backward && snZOrder == zOrder)) { // move-to-back: before the first with zOrder
					newList.add(sceneNode);
					added = true;
				}
			}
			newList.add(snImpl);
		}
		if (!added) {
			// either move-to-front is applied
			// or all items in the list have a lower zOrder
			newList.add(sceneNode);
		}
		// The list returned by getChildren is cleared and refilled, so the group itself holds the
		// new order.
		sceneNodeList.clear();
		sceneNodeList.addAll(newList);
	}

	/**
	 * Uses the same split rule as the single case, but the selected nodes move as one block that
	 * keeps their current relative order. Example: children A0, S1, B2, T3 with S and T selected
	 * and zOrder 1 give left A, right B, so the result is A, S, T, B.
	 */
	void setZOrderInternalMultiple(ElementGroupSceneNode elementGroup, Set<SceneNodeImpl> sceneNodes, int zOrder, boolean backward) {
		int n = sceneNodes.size();
		if (n == 1) {
			setZOrderInternalSingle(elementGroup, sceneNodes.iterator().next(), zOrder, backward);
			return;
		}
		List<SceneNode> sceneNodeList = elementGroup.getChildren();
		List<SceneNode> snODoubleList = new ArrayList<SceneNode>();
		List<SceneNode> leftList = new ArrayList<SceneNode>();
		List<SceneNode> rightList = new ArrayList<SceneNode>();
		List<SceneNode> newList = leftList;  // start with left
		for (SceneNode sn : sceneNodeList) {
			SceneNodeImpl snImpl = (SceneNodeImpl) sn;
			if (sceneNodes.contains(snImpl)) {
				snODoubleList.add(snImpl);
				setNodeZOrder(snImpl, zOrder);
				continue;
			}
			// After the switch to rightList, later children go there without any test, which keeps
			// their list order.
			if (newList == leftList) {
				String id = snImpl.getId();
				int snZOrder = snImpl.getZOrder();
				if ((id != null && SceneIdUtil.isHighlightShape(id)) // always put a selection handler on top
						|| snZOrder > zOrder // put sceneNode before the zOrder is larger
						|| (backward && snZOrder == zOrder)) { // move-to-back: before the first with zOrder
					newList = rightList;
				}
			}
			newList.add(snImpl);
		}
		sceneNodeList.clear();
		sceneNodeList.addAll(leftList);
		sceneNodeList.addAll(snODoubleList);
		sceneNodeList.addAll(rightList);
	}

	/**
	 * Restores each selected node's initial zOrder, then merges the selected nodes in sortIndices
	 * order into the remaining children. At each step the next selected node goes in if the
	 * current child is a highlight shape or has a larger zOrder; otherwise the child is copied.
	 * Example: A(z2, init0), B(z1), C(z3, init2) with A and C selected: A becomes 0 and C becomes
	 * 2. A goes before B (0<1); C does not (2 is not less than 1), so B is copied and C is
	 * appended, giving A, B, C.
	 */
	void resetZOrderInternalMultiple(ElementGroupSceneNode elementGroup, Set<SceneNodeImpl> sceneNodes) {
		int n = sceneNodes.size();
		if (n == 1) {
			SceneNodeImpl sceneNode = sceneNodes.iterator().next();
			int zOrder = sceneNode.getInitialZOrder();
			setZOrderInternalSingle(elementGroup, sceneNode, zOrder, false);
			return;
		}
		List<SceneNode> sceneNodeList = elementGroup.getChildren();
		int n0 = sceneNodeList.size();

		// get a sorted list of zOrders for reference
		SceneNodeImpl[] sceneNodeA = sceneNodes.toArray(new SceneNodeImpl[n]);
		double[] values = new double[n];
		for (int i = 0; i < n; i++) {
			setNodeZOrder(sceneNodeA[i], sceneNodeA[i].getInitialZOrder());
			values[i] = sceneNodeA[i].getInitialZOrder();
		}
		// sortIndices index into sceneNodeA and set the order in which the merge takes the
		// selected nodes.
		int[] sortIndices = BasicFactory.makeSortOrder(values);
		List<SceneNode> newList = new ArrayList<SceneNode>();
		int i0 = 0, i = 0;
		while (i0 < n0 || i < n) {
			// Selected children are skipped at their old position and come back only from
			// sceneNodeA, so none appears twice.
			if (i0 < n0 && sceneNodes.contains(sceneNodeList.get(i0))) {
				// this is a selected node -- ignore and defer for reinsertion
				i0++;
				continue;
			}
			if (i == n) {
				// run the rest of the list to append non-selected items
				newList.add(sceneNodeList.get(i0++));
				continue;
			}
			if (i0 == n0) {
				// append the remaining selected items in sorted order
				newList.add(sceneNodeA[sortIndices[i++]]);
				continue;
			}
			SceneNode skipNode = sceneNodeList.get(i0);
			SceneNode insertNode = sceneNodeA[sortIndices[i]];
			String id = skipNode.getId();
			// While a highlight shape sits at i0, this test stays true, so every remaining
			// selected node is placed ahead of it.
			if ((id != null && SceneIdUtil.isHighlightShape(id)) // always put a selection handler on top
					|| insertNode.getZOrder() < skipNode.getZOrder()) { // put sceneNode before the zOrder is larger
				newList.add(insertNode);
				i++;
			} else {
				newList.add(skipNode);
				i0++;
			}
		}

		sceneNodeList.clear();
		sceneNodeList.addAll(newList);
	}

	/**
	 * Restores the initial zOrder of each child that comes before the first highlight shape. It
	 * then reorders only that prefix by makeSortOrder over their zOrders and leaves the highlight
	 * shape and everything after it in place.
	 */
	void resetGroupInternal(ElementGroupSceneNode elementGroup) {
		boolean anyChanged = false;
		int i = 0;
		for (SceneNode sn : elementGroup.getChildren()) {
			String sceneNodeId = sn.getId();
			if (sceneNodeId != null && SceneIdUtil.isHighlightShape(sceneNodeId)) {
				// stop at selection handler node
				break;
			}
			// i ends as the length of the prefix before the first highlight shape, or as the size
			// of the whole list if there is none.
			i++;
			boolean changed = setNodeZOrder((SceneNodeImpl) sn, ((SceneNodeImpl) sn).getInitialZOrder());
			if (changed) {
				anyChanged = true;
			}
		}
		// Nothing to reorder when no zOrder changed or the prefix has fewer than two nodes.
		if (!anyChanged || i < 2) {
			return;
		}

		// These values are read after the loop above, so they are the restored initial zOrders.
		double[] values = new double[i];
		for (int j = 0; j < i; j++) {
			SceneNode sceneNode = elementGroup.getChildren().get(j);
			values[j] = sceneNode.getZOrder();
		}
		int[] sortIndices = BasicFactory.makeSortOrder(values);
		List<SceneNode> newList = new ArrayList<SceneNode>();
		for (int j = 0; j < i; j++) {
			SceneNode sceneNode = elementGroup.getChildren().get(sortIndices[j]);
			newList.add(sceneNode);
		}
		for (int j = i, n = elementGroup.getChildren().size(); j < n; j++) {
			newList.add(elementGroup.getChildren().get(j));
		}
		elementGroup.getChildren().clear();
		elementGroup.getChildren().addAll(newList);
	}

	// return true if it is changed (so we know if we should re-order the list)
	boolean setNodeZOrder(SceneNodeImpl sceneNode, int zOrder) {
		if (sceneNode.getZOrder() == zOrder) {
			return false;
		}
		sceneNode.setZOrder(zOrder);

		// notify integration that scene has changed:
		if (interactivity != null && interactivity.getDirtyNodeManager() != null) {
			interactivity.getDirtyNodeManager().modifyNode(sceneNode);
		}
		return true;
	}

	/**
	 * Maps each element group to the set of its resolved direct children. Items that resolve to
	 * null are skipped, and the HashSet merges items that resolve to the same node. Sets are
	 * created only when a node is added, so none is empty.
	 */
	static Map<ElementGroupSceneNode, Set<SceneNodeImpl>> makeGroups(SceneItem[] sceneItems) {
		Map<ElementGroupSceneNode, Set<SceneNodeImpl>> groups = new HashMap<ElementGroupSceneNode, Set<SceneNodeImpl>>();
		for (SceneItem sceneItem : sceneItems) {
			SceneNodeImpl sceneNode = findNodeForItem(sceneItem);
			if (sceneNode == null) {
				continue; // ignore
			}
			ElementGroupSceneNode elementGroup = (ElementGroupSceneNode) sceneNode.getParent();
			Set<SceneNodeImpl> sceneNodes = groups.get(elementGroup);
			if (sceneNodes == null) {
				sceneNodes = new HashSet<SceneNodeImpl>();
				groups.put(elementGroup, sceneNodes);
			}
			sceneNodes.add(sceneNode);
		}
		return groups;
	}

	// -- internal static

	public static SceneNodeImpl findNodeForItem(SceneItem item) {
		// Walks up from the item's scene node to the ancestor that is a direct child of an element
		// group. The cast means the item must be a SceneItemImpl.
		if (item == null) {
			return null;
		}
		String itemId = ((SceneItemImpl) item).getID();
		if ((SceneIdUtil.identifiesElement(itemId) && !SceneIdUtil.isHighlightShape(itemId))
				|| SceneIdUtil.isElementGroup(itemId)) {
			SceneNodeImpl sceneNode = (SceneNodeImpl) item.getSceneNode();
			if (sceneNode == null) {
				return null;
			}
			// go up till reached the ElementGroup
			while (sceneNode.getParent() != null && sceneNode.getParent().getClassId() != SceneNodeClassId.ELEMENT_GROUP) {
				sceneNode = sceneNode.getParent();
			}
			if (sceneNode.getParent() != null && sceneNode.getParent().getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
				return sceneNode;
			}
		}
		return null;
	}

	/**
	 * Scans from the end and skips highlight-shape children; a child with a null id counts as a
	 * regular node. Returns 0 for an empty group or for one holding only highlight shapes.
	 */
	public static int getLastZOrder(ElementGroupSceneNode elementGroup) {
		// returns zOrder (skipping selection shapes)
		// if no other node exists, return default 0
		List<SceneNode> sceneNodeList = elementGroup.getChildren();
		for (int i = sceneNodeList.size() - 1; i >= 0; i--) {
			SceneNodeImpl sceneNode = (SceneNodeImpl) sceneNodeList.get(i);
			if (sceneNode.getId() == null) {
				return sceneNode.getZOrder(); // no id: not a selection shape
			}
			if (!SceneIdUtil.isHighlightShape(sceneNode.getId())) {
				return sceneNode.getZOrder();
			}
		}
		return 0;
	}

	/**
	 * Works like getLastZOrder, but scans from the front.
	 */
	public static int getFirstZOrder(ElementGroupSceneNode elementGroup) {
		// returns zOrder (skipping selection shapes)
		// if no other node exists, return default 0
		List<SceneNode> sceneNodeList = elementGroup.getChildren();
		for (int i = 0, n = sceneNodeList.size(); i < n; i++) {
			SceneNodeImpl sceneNode = (SceneNodeImpl) sceneNodeList.get(i);
			if (sceneNode.getId() == null) {
				return sceneNode.getZOrder(); // no id: not a selection shape
			}
			if (!SceneIdUtil.isHighlightShape(sceneNode.getId())) {
				return sceneNode.getZOrder();
			}
		}
		return 0;
	}
}
