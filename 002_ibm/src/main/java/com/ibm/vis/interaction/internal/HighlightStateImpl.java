package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.interaction.effect.StyleEffect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/** Handle highlights.
 * 
 * Each highlight style is a style effect identified by an integer key.
 * Keys without a style effect are ignored.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class HighlightStateImpl extends HighlightState {
	/**
	 * Maps each highlight key to its effect. A key without an entry makes every call a no-op.
	 */
	private final HashMap<Integer, StyleEffect> highlightEffect;
	private final Interactivity interactivity;

	public HighlightStateImpl(HashMap<Integer, StyleEffect> seList, final Interactivity inter) {
		highlightEffect = seList;
		interactivity = inter;

		// Ensure no left overs
		final Iterator<StyleEffect> seListIter = highlightEffect.values().iterator();
		while (seListIter.hasNext()) {
			final StyleEffect stle = seListIter.next();
			stle.newTargetIds = new LinkedHashSet<String>();
		}
	}

	/**
	 * Set multiple highlights using a scene item array.
	 * 
	 * Nothing happens if <code>sceneItem</code> is <code>null</code> or no
	 * highlight effect is defined for <code>key</code>.
	 * 
	 * @param sceneItem a list of scene items.
	 * @param key the highlight key.
	 */
	@Override
	public void setMultiple(final SceneItem[] sceneItem, int key) {
		// A null array or an unknown key returns at once; a null element is skipped by setSingle.
		if (sceneItem == null || highlightEffect.get(key) == null) {
			return;
		}
		for (final SceneItem element : sceneItem) {
			setSingle(element, key);
		}
	}

	/**
	 * Set multiple highlights using a list of string identifiers.
	 * 
	 * @param itemIds a list of scene item identifiers.
	 * @param key the highlight key.
	 */
	@Override
	public void setMultipleByID(final String[] itemIds, int key) {
		final StyleEffect seItem = highlightEffect.get(Integer.valueOf(key));
		if (seItem == null) {
			return;
		}
		if (itemIds == null) {
			return;
		}
		for (final String itemId : itemIds) {
			// Ids are added without any check against the scene, so null or unknown ids go
			// straight to the effect.
			seItem.addTargetId(itemId);
		}
	}

	/**
	 * Set highlights on a single scene item.
	 * 
	 * @param sceneItem a scene item.
	 * @param key the highlight key.
	 */
	@Override
	public void setSingle(final SceneItem sceneItem, final int key) {
		if (sceneItem == null) {
			return;
		}
		final StyleEffect seItem = highlightEffect.get(Integer.valueOf(key));
		if (seItem == null) {
			return;
		}
		// The item must be a SceneItemImpl, or the cast fails.
		seItem.addTargetId(((SceneItemImpl) sceneItem).getID());

	}

	/**
	 * Removes the highlights of all changed effects regardless of any key.
	 */
	@Override
	public void clearAddedSceneItems() {
		final Iterator<StyleEffect> seListIter = highlightEffect.values().iterator();
		while (seListIter.hasNext()) {
			final StyleEffect stle = seListIter.next();
			// Only changed effects are cleared; effects that are unchanged keep their targets.
			if (stle.hasChanged()) {
				stle.clear();
			}
		}
	}

	/**
	 * Removes highlights of a given type <code>key</code>.
	 * 
	 * @param key the highlight key.
	 */
	@Override
	public void clearAddedSceneItemsForKey(final int key) {
		final StyleEffect stle = highlightEffect.get(Integer.valueOf(key));
		if (stle != null) {
			stle.clear();
		}
	}

	/**
	 * Apply the changed highlight effects regardless of any key.
	 */
	@Override
	public void apply() {
		final Iterator<StyleEffect> seListIter = highlightEffect.values().iterator();
		while (seListIter.hasNext()) {
			final StyleEffect stle = seListIter.next();
			if (stle.hasChanged()) {
				// An effect is cleared before it is applied, so a repeated apply does not stack
				// styling; unchanged effects are skipped.
				stle.clear();
				stle.apply();// if changed only, clear and reset
			}
		}
		/*
		 * Must do the renderer for all...
		 */
		if (interactivity != null) {
			((InteractivityImpl) interactivity).rendererShowHighlights(null);
		}
	}

	/**
	 * Apply the highlight effect of a given type <code>key</code>.
	 * 
	 * @param key the highlight key.
	 */
	@Override
	public void applyForKey(final int key) {
		final StyleEffect se = highlightEffect.get(Integer.valueOf(key));
		if (se == null) {
			return;
		}

		// Unlike apply, this always reapplies, whether or not the effect changed.
		se.clear();
		se.apply();
		/*
		 * Must do the renderer...
		 */
		if (interactivity != null) {
			((InteractivityImpl) interactivity).rendererShowHighlights(null);
		}
	}

	/**
	 * Get scene items corresponding to any highlight effect regardless of any highlight type.
	 * 
	 * @return a set of scene items.
	 */
	public SceneItem[] getAddedSceneItems() {
		final ArrayList<SceneItem> retArray = new ArrayList<SceneItem>();

		final Iterator<StyleEffect> seListIter = highlightEffect.values().iterator();
		while (seListIter.hasNext()) {
			final StyleEffect se = seListIter.next();

			final Collection<SceneNodeImpl> arr = se.getAddedSceneItems();

			if (arr != null) {
				for (final SceneNodeImpl sceneNodeImpl : arr) {
					retArray.add(SceneItemImpl.createItem(sceneNodeImpl));
				}
			}
		}

		return retArray.toArray(new SceneItem[retArray.size()]);
	}

	/**
	 * Get scene items corresponding to a highlight effect of a given type <code>key</code>.
	 * 
	 * @param key the highlight key.
	 */
	public SceneItem[] getAddedSceneItemsForKey(final int key) {
		final ArrayList<SceneItem> retArr = new ArrayList<SceneItem>();
		final StyleEffect se = highlightEffect.get(Integer.valueOf(key));
		if (se != null) {
			final Collection<SceneNodeImpl> arr = se.getAddedSceneItems();
			if (arr != null) {
				for (final SceneNodeImpl sn : arr) {
					sn.setClipBounds(null);
					retArr.add(SceneItemImpl.createItem(sn));
				}
			}

		}
		return retArr.toArray(new SceneItem[retArr.size()]);
	}

	/**
	 * Set a single highlight and assign a z-order level to a scene item.
	 * 
	 * @param sceneItem a scene item.
	 * @param key the highlight key.
	 * @param z the z-order level.
	 */
	@Override
	public void setSingleWithZOrder(final SceneItem sceneItem, final int key, final int z) {
		// Needs a non-null interactivity. The z-order is set before the highlight is added, so it
		// is set even when the key has no effect.
		interactivity.getZOrder().setZOrder(sceneItem, z);
		setSingle(sceneItem, key);
	}

	/**
	 * Set a single highlight and moves a scene item to the front (i.e. the canvas top).
	 * 
	 * @param sceneItem a scene item.
	 * @param key the highlight key.
	 */
	@Override
	public void setSingleToFront(final SceneItem sceneItem, final int key) {
		interactivity.getZOrder().moveToFront(sceneItem);
		setSingle(sceneItem, key);
	}

	/**
	 * Set a single highlight and moves a scene item to the back (i.e. the canvas bottom).
	 * 
	 * @param sceneItem a scene item.
	 * @param key the highlight key.
	 */
	@Override
	public void setSingleToBack(final SceneItem sceneItem, final int key) {
		interactivity.getZOrder().moveToBack(sceneItem);
		setSingle(sceneItem, key);
	}

	/**
	 * Set multiple highlights and assign a z-order level to the scene items.
	 */
	@Override
	public void setMultipleWithZOrder(final SceneItem[] sceneItem, final int key, final int z) {
		interactivity.getZOrder().setZOrderMultiple(sceneItem, z);
		setMultiple(sceneItem, key);
	}

	@Override
	public void setMultipleToFront(final SceneItem[] sceneItem, final int key) {
		interactivity.getZOrder().moveToFrontMultiple(sceneItem);
		setMultiple(sceneItem, key);
	}

	@Override
	public void setMultipleToBack(final SceneItem[] sceneItem, final int key) {
		interactivity.getZOrder().moveToBackMultiple(sceneItem);
		setMultiple(sceneItem, key);
	}

	@Override
	public void setSingleWithZOrderWithReset(final SceneItem sceneItem, final int key, final int z) {
		// The group is reset before the new z-order, so earlier ordering of the group does not
		// carry over.
		interactivity.getZOrder().resetGroup(sceneItem);
		interactivity.getZOrder().setZOrder(sceneItem, z);
		setSingle(sceneItem, key);
	}

	@Override
	public void setSingleToFrontWithReset(final SceneItem sceneItem, final int key) {
		interactivity.getZOrder().resetGroup(sceneItem);
		interactivity.getZOrder().moveToFront(sceneItem);
		setSingle(sceneItem, key);
	}

	@Override
	public void setSingleToBackWithReset(final SceneItem sceneItem, final int key) {
		interactivity.getZOrder().resetGroup(sceneItem);
		interactivity.getZOrder().moveToBack(sceneItem);
		setSingle(sceneItem, key);
	}

	@Override
	public void setMultipleWithZOrderWithReset(final SceneItem[] sceneItem, final int key, final int z) {
		interactivity.getZOrder().resetGroupMultiple(sceneItem);
		interactivity.getZOrder().setZOrderMultiple(sceneItem, z);
		setMultiple(sceneItem, key);
	}

	@Override
	public void setMultipleToFrontWithReset(final SceneItem[] sceneItem, final int key) {
		interactivity.getZOrder().resetGroupMultiple(sceneItem);
		interactivity.getZOrder().moveToFrontMultiple(sceneItem);
		setMultiple(sceneItem, key);
	}

	@Override
	public void setMultipleToBackWithReset(final SceneItem[] sceneItem, final int key) {
		interactivity.getZOrder().resetGroupMultiple(sceneItem);
		interactivity.getZOrder().moveToBackMultiple(sceneItem);
		setMultiple(sceneItem, key);
	}
}
