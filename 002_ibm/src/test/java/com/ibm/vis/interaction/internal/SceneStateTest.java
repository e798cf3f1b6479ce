/*
 * Checks that SceneState keeps one selection list per integer key. Each test builds a state from a
 * scene tree, selects items by id and reads the selection back. It covers nulls, repeats, empty
 * arrays and clearing, and it covers ids that are missing from the tree.
 */
package com.ibm.vis.interaction.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Selection state changes kept per selection key. */
class SceneStateTest {

	/**
	 * Each id becomes an ELEMENT group node directly under the root, so getById can find it once
	 * the tree is set on the state.
	 */
	private static SceneState stateWithItems(String... ids) {
		SceneTree tree = new SceneTree();
		for (String id : ids) {
			GroupSceneNode node = SceneNodeFactory.createGroupNode(SceneNodeType.ELEMENT);
			node.setId(id);
			tree.getRoot().addChild(node);
		}
		SceneState state = new SceneState();
		state.setSceneTree(tree);
		return state;
	}

	@Test
	void selectingItemsKeepsEachIdOnceAndAnEmptySelectionClearsTheKey() {
		SceneState state = stateWithItems("G0E0S0", "G0E0S1");
		SceneItem first = state.getById("G0E0S0");
		SceneItem second = state.getById("G0E0S1");

		// The array holds first twice and one null, yet key 0 is expected to give [G0E0S0,
		// G0E0S1]: the null drops out and the repeat is kept once, in first-seen order.
		state.setSelected(new SceneItem[] { first, null, second, first }, 0);
		state.setSelected(new SceneItem[] { second }, 1);
		assertEquals(Arrays.asList("G0E0S0", "G0E0S1"), state.getSelectedIds(0));
		assertEquals(Arrays.asList("G0E0S1"), state.getSelectedIds(1));

		// An empty array removes key 0 entirely, so getSelectedIds gives null rather than an empty
		// list, while key 1 is left as it was.
		state.setSelected(new SceneItem[0], 0);
		assertNull(state.getSelectedIds(0));
		assertEquals(Arrays.asList("G0E0S1"), state.getSelectedIds(1));
		state.clearSelectionState();
		assertNull(state.getSelectedIds(1));
	}

	@Test
	void selectedItemsSkipIdsNoLongerInTheScene() {
		SceneState state = stateWithItems("G0E0S0");
		// G0E0S7 is not in the tree, so only one of the two stored ids comes back as an item. Key
		// 2 was never set and is expected to give an empty array, not null.
		state.setSelectedIds(new ArrayList<String>(Arrays.asList("G0E0S0", "G0E0S7")), 0);

		SceneItem[] selected = state.getSelected(0);
		assertEquals(1, selected.length);
		assertArrayEquals(new SceneItem[0], state.getSelected(2));
	}
}
