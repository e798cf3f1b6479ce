/*
 * Filters scene item IDs for a change effect. The setters build per-type index lists and an
 * optional set of explicit item IDs, then affectsId checks an ID against both. An ID passes only
 * if the ID set is empty or contains it, and, for every type in the map, the index read from the
 * ID is listed or the list holds ANY. With nothing configured, every ID passes.
 */
package com.ibm.vis.interaction;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.SceneItemImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
public final class EffectTarget {
	
	public static final String FACET = "F";
	public static final String GRAMMAR = "G";
	public static final String ELEMENT = "E";
	public static final String LEGEND = "L";
	/**
	 * Wildcard index: a list holding it matches whatever index the ID yields for that type, but
	 * not an ID that yields no index at all.
	 */
	public static final int ANY = -1;
	
	/**
	 * Maps a type key to the indexes an ID must match; a type absent from the map places no
	 * constraint on IDs.
	 */
	private final Map<String, IntPrimitiveArrayList> targets = new HashMap<String, IntPrimitiveArrayList>(4);
	private final Set<String> targetedIDs  = new HashSet<String>();
	
	public void setTarget(String graphicsElementType, int index){
		// Replaces any earlier list for this type with just this index; an unknown type is ignored
		// without error.
		if(!validType(graphicsElementType)) return;
		IntPrimitiveArrayList list = new IntPrimitiveArrayList(1);
		list.add(index);
		targets.put(graphicsElementType, list);
	}
	
	public void setTargets(String graphicsElementType, int[] index) {
		if(!validType(graphicsElementType)) return;
		// A null array lifts the constraint for this type, while an empty array stores an empty
		// list that no ID can ever match.
		if(index == null) {
			targets.remove(graphicsElementType);
		}  else {
			IntPrimitiveArrayList list = new IntPrimitiveArrayList(1);
			for(int i : index) {
				list.add(i);
			}
			targets.put(graphicsElementType, list);
		}
	}
	
	public void addTargetedShape(SceneItem item){
		if(item != null){
			// The cast requires the concrete SceneItemImpl; hit children are added recursively, so
			// the item's whole hit subtree is targeted.
			targetedIDs.add(((SceneItemImpl)item).getID());
			if(item.getHitChildren() != null){
				SceneItem[] itemHitChildren = item.getHitChildren();
				for(SceneItem i : itemHitChildren){
					addTargetedShape(i);
				}
			}
		}
	}
	
	public void addTargetedShapes(SceneItem[] item){
		if(item != null){
			for(SceneItem i : item){
				addTargetedShape(i);
			}
		}
	}
	
	public void clearTargetedShapes() {
		targetedIDs.clear();
	}
	
	public boolean affectsId(String id){
		// An empty ID set means no ID filter, so only the type constraints below apply.
		if(targetedIDs.size() > 0){
			if(!targetedIDs.contains(id)) return false;
		}
		// every target type must match the index encoded in the id
		for(String type : targets.keySet()){
			int index = getItemIndex(id, type);
	       
			// An ID carrying no index for a constrained type fails, even when that type's list
			// holds ANY.
			if(index == -1){
				return false;
			}
	        boolean match = false;
	        IntPrimitiveArrayList list = targets.get(type);
	        final int size = list.size();
	        for(int i = 0; !match && i < size; i++) {
	        	final int value = list.get(i);
	            if(value == ANY || value == index) match = true;
	        }
	        	            
	        if(!match) return false;
		}
		return true;
	}

	private static boolean validType(String graphicsElementType){
		return GRAMMAR.equals(graphicsElementType) || ELEMENT.equals(graphicsElementType) || FACET.equals(graphicsElementType) || LEGEND.equals(graphicsElementType);
	}
	
	private static int getItemIndex(final String itemString, final String type) {
		
	   // For the legend type, an ID whose first character is not 'L' is treated as having no
	   // index; an empty ID string throws here.
	   if(LEGEND.equals(type) && itemString.charAt(0) != 'L') {
	       return -1;
	   }
	
	   final Integer index = SceneIdUtil.getIndexFromID(itemString, type.charAt(0));
	   if(index == null) return -1;
	   return index;
	}


}
