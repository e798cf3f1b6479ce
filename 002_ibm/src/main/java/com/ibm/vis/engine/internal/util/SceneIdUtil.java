/*
 * Reads and rewrites scene-tree id strings by finding marker substrings or single letters and
 * cutting, slicing or splicing at those positions. The predicates test whether a marker is present
 * or where it sits. The extractors return the text before or between markers. The rewriters put a
 * new segment in place of an old one. baseId picks a cutter from the first marker test that
 * matches, and the tree walkers go depth-first to the first node that has an id. addGroupId then
 * uses that id to name a group node that has none. There is no state; every member is static.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.List;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp\r\n" + 
		"\r\n" + 
		"Example Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2011,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n")
public class SceneIdUtil {

	public static final String STROKE = "stroke";
	public static final String CHILDREN = "children";
	public static final String TYPE = "type";
	public static final String ID = "id";
	public static final String BACK = "ack";
	public static final String UNDERSCORE = "_";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String SHAPE = "shape";
	public static final String LB = "LB";
	public static final String LE = "LE";
	public static final String TITLE = "title";

	public static final String GROUP = "V";
	public static final String COORDS = "Coords";
	public static final String OUT = "Out";
	public static final String INSTROKE = "InStroke";
	public static final String TITLE_PREFIX = "D";
	public static final String LEADER_LINE = "LN";
	public static final String LABEL_BACKGROUND = "LB";

	public static final String LEGEND_BACKGROUND_FILL = "-legendBackgroundFill";
	public static final String LEGEND_BACKGROUND_STROKE = "-legendBackgroundStroke";

	/**
	 * The id must start with "L" and end with one of the two legend suffixes, so
	 * "L1-legendBackgroundFill" gives true and "E1-legendBackgroundFill" gives false.
	 */
	public static boolean isLegendBackgroundId(String id) {
		return id != null 
				&& id.startsWith("L") 
				&& (id.endsWith(LEGEND_BACKGROUND_FILL) || id.endsWith(LEGEND_BACKGROUND_STROKE));
	}

	public static boolean isPartId(String id) {
		if (id == null) {
			return false;
		}

		// The search starts at index 1, so an underscore in the first position does not count:
		// "_a" gives false and "a_b" gives true.
		return id.indexOf(UNDERSCORE, 1) != -1;
	}

	public static boolean isCoordsId(String id) {
		return id != null && id.indexOf(COORDS) > -1;
	}

	public static boolean isOutId(String id) {
		return id != null && id.indexOf(OUT) > -1;
	}

	/**
	 * Check whether an Id of the generated SceneTree is defining a leaderline
	 * 
	 * @param id
	 *            The Id from the scene tree
	 * @return TRUE if the provided id is a leaderline id, FALSE otherwise
	 */
	public static boolean isLeaderLine(String id) {
		if (id == null) {
			return false;
		}

		return id.indexOf(LEADER_LINE) > -1;
	}

	public static boolean isLabelPlaque(String id) {
		if (id == null) {
			return false;
		}

		// LABEL_BACKGROUND is the same text as LB, and any "LB" anywhere in the id matches.
		return id.indexOf(LABEL_BACKGROUND) > -1;
	}

	public static boolean isStrokeId(String id) {
		return id != null && id.indexOf(INSTROKE) > -1;
	}

	public static boolean isBackId(String id) {
		return id != null && id.indexOf(BACK) > -1;
	}

	/**
	 * The id must not be null. The id is cut at the first underscore after position 0, so "E1_2"
	 * becomes "E1", and "E1" or "_x" come back unchanged.
	 */
	public static String getMainId(String id) {
		int index = id.indexOf(UNDERSCORE, 1);

		if (index < 0) {
			return id;
		}

		return id.substring(0, index);
	}

	/**
	 * The id is read as the "id" entry through BasicFactory. When that entry is missing, the
	 * "children" array is searched in order and the first child whose subtree gives a non-null
	 * base id wins. That result goes through baseId once more before it is returned.
	 */
	public static String getBaseIdForSceneItem(Object sceneItem) {
		String id = (String) BasicFactory.getItem(sceneItem, ID);
		if (id != null) {
			return baseId(id);
		}

		JSONArray children = (JSONArray) BasicFactory.getItem(sceneItem, CHILDREN);
		if (children == null) // There is no id
			return null;

		int nChildren = BasicFactory.size(children);
		for (int i = 0; i < nChildren; i++) {
			JSONObject child = (JSONObject) BasicFactory.getArrayItem(children, i);
			String baseId = getBaseIdForSceneItem(child);
			if (baseId != null) {
				return baseId(baseId);
			}
		}

		return null; // There is no id
	}

	/**
	 * This is a plain substring test for GROUP anywhere in the id, and a null id throws.
	 */
	public static boolean isElementGroup(String id) {
		return id.indexOf(GROUP) > -1;
	}

	/**
	 * Worked example for an id-less group whose first descendant id is "E1S3_2". baseId gives "E1"
	 * (cut at S), and the member key is "3", so the node becomes "E1V3". If the first id is
	 * "E1V3", the key from the last V is "V3" and the node becomes "E1V3V3".
	 */
	public static void addGroupId(ElementGroupSceneNode groupNode, String keyCopiedFromOtherElementGroupId) {

		// Not group NODE
		if (groupNode.getId() != null)
			return;

		// No elements exist in group
		String elementGroupId = getFirstIdAvailable(groupNode);
		if (elementGroupId == null)
			return;

		int groupIndex = elementGroupId.lastIndexOf(SceneIdUtil.GROUP);
		if (groupIndex == -1) {
			String baseId = SceneIdUtil.baseId(elementGroupId);
			String groupKey = SceneIdUtil.getElementMemberKeyFromId(elementGroupId);
			if (keyCopiedFromOtherElementGroupId != null) {
				groupKey = keyCopiedFromOtherElementGroupId;
			}
			
			String finalId = baseId + GROUP + groupKey;
			groupNode.setId(finalId);
		} else {
			// The id already holds a group key: append that key again
			String key = elementGroupId.substring(groupIndex);
			groupNode.setId(elementGroupId + key);
		}
	}

	/**
	 * Walks the subtree depth-first in pre-order and returns the first non-null id. A node with
	 * children is cast to CompositeSceneNode to reach them by index.
	 */
	public static String getFirstIdAvailable(SceneNode node) {
		String id = node.getId();
		if (id != null)
			return id;

		List children = node.getChildren();
		if (children == null || children.size() == 0)
			return null; // No children

		int numOfChildren = children.size();
		for (int i = 0; i < numOfChildren; i++) {
			SceneNode child = ((CompositeSceneNode) node).getChild(i);
			String elementGroupId = getFirstIdAvailable(child);
			if (elementGroupId != null) {
				return elementGroupId;
			}
		}

		return null; /* No id */
	}

	/**
	 * Same walk as getFirstIdAvailable, but the found id is passed through baseId, and a child's
	 * result is passed through baseId again on the way up.
	 */
	public static String getBaseIdForSceneNode(SceneNode sceneNode) {
		String id = sceneNode.getId();
		if (id != null)
			return baseId(id);

		List children = sceneNode.getChildren();
		if (children == null || children.size() == 0)
			return null; // No children

		int numOfChildren = children.size();
		for (int i = 0; i < numOfChildren; i++) {
			SceneNode child = ((CompositeSceneNode) sceneNode).getChild(i);
			String baseId = getBaseIdForSceneNode(child);
			if (baseId != null) {
				return baseId(baseId);
			}
		}

		return null; /* No id */
	}

	/**
	 * For ids that start with "L", the id is cut before the first "S" that comes after position 0,
	 * so "L2S5" becomes "L2". All other ids come back unchanged.
	 */
	public static String clipLegendIdToNavigableId(String legendId) {
		if (legendId != null && legendId.charAt(0) == 'L') {
			int indexOfId = legendId.indexOf("S");
			if (indexOfId > 0) {
				return legendId.substring(0, indexOfId);
			}
		}
		return legendId;
	}

	/**
	 * The tests run in order and the first match decides. A leading "L" goes to the legend cutter,
	 * then any "A", then any "E", then any TITLE_PREFIX. So "G1A2E3" is cut by the axis rules, not
	 * the element rules. The legend cutter can return null.
	 */
	public static String baseId(String id) {

		if (id.indexOf("L") == 0) {
			return getLegendBaseId(id);
		}
		if (id.indexOf("A") != -1) {
			return getAxisBaseId(id);
		}
		if (id.indexOf("E") != -1) {
			return getElementBaseId(id);
		}
		if (id.indexOf(TITLE_PREFIX) != -1) {
			return getVisTitleBaseid(id);
		}
		return id;
	}
	
	/**
	 * Cuts at the first "T", so "D1T2" becomes "D1".
	 */
	private static String getVisTitleBaseid(String id) {
		String baseId = id;
		int tIndex = id.indexOf("T");
		if (tIndex != -1) {
			baseId = id.substring(0, tIndex);
		}
		return baseId;
	}

	/**
	 * Returns the text between the leading "F" and the first "G", so "F3G1E2" gives "3". A "G" is
	 * expected to be present.
	 */
	public static String getFacetIndex(String id) {
		if (id == null || id.indexOf("F") != 0) {
			return null;
		}
		return id.substring(1, id.indexOf("G"));
	}

	/**
	 * Keeps everything up to and including the last "F" and resumes at the first "G", so "F3G1E2"
	 * becomes "FG1E2". Without a "G", only the one character after that "F" is dropped, so "F3E2"
	 * becomes "FE2".
	 */
	public static String stripFacetIndexFromId(String id) {
		if (id == null || id.indexOf("F") != 0) {
			return id;
		}

		int firstIndex = id.lastIndexOf("F");
		int secondIndex = id.indexOf("G");
		if (secondIndex == -1) {
			secondIndex = firstIndex + 2;
		}

		return id.substring(0, firstIndex + 1) + id.substring(secondIndex);
	}

	public static boolean isFaceted(String id) {
		return id != null && id.indexOf("F") == 0;
	}

	public static boolean isAxisID(String id) {
		return id != null && id.indexOf("A") == 0;
	}

	public static boolean isGridBandId(String id) {
		return id != null && id.indexOf("A") > -1 && id.indexOf("B") > -1;
	}

	/**
	 * Inserts the index right after the first "F" of "FF" or "FG". "FF" is tried first. For
	 * example, "FG1E2" with "3" becomes "F3G1E2", which is the reverse of stripFacetIndexFromId.
	 */
	public static String setFacetIndexInId(String id, String index) {
		if (id == null || index == null)
			return id;

		int foundIndex = id.indexOf("FF");
		if (foundIndex > -1)
			return id.substring(0, foundIndex + 1) + index + id.substring(foundIndex + 1);

		foundIndex = id.indexOf("FG");
		if (foundIndex == -1)
			return id; // Cannot find second F
		return id.substring(0, foundIndex + 1) + index + id.substring(foundIndex + 1);
	}

	/**
	 * Cuts at the first "S", or else at the first "L", or else at the first "V", so "G1E2S3"
	 * becomes "G1E2".
	 */
	private static String getElementBaseId(String id) {
		int baseId = id.indexOf("S");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("L");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("V");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}

		return id;
	}

	/**
	 * The text before COORDS wins if COORDS is present. Otherwise the result runs from the first
	 * "G" up to the first "A", or failing that the first "E", provided it comes after that "G". So
	 * "G1A2" gives "G1", and an id with no "G" gives null.
	 */
	public static String getCoordinateKey(String id) {
		int index = id.indexOf(COORDS);
		if (index > -1) {
			return id.substring(0, index);
		}

		int gridIndex = id.indexOf("G");
		if (gridIndex == -1) {
			return null;
		}

		index = id.indexOf("A");
		if (index > gridIndex) {
			return id.substring(gridIndex, index);
		}

		index = id.indexOf("E");
		if (index > gridIndex) {
			return id.substring(gridIndex, index);
		}

		return null;
	}
	
	/**
	 * Returns the segment from the first "G" up to the first marker found after it. Markers are
	 * tried in the order A, E, COORDS, OUT, BACK. For BACK, one more character is dropped, so
	 * "G2xack" gives "G2".
	 */
	public static String getGraphIndex(String id) {
		
		int index = id.indexOf("G");
		if (index == -1) {
			return null;
		}

		int baseId = id.indexOf("A");
		if (baseId > index) {
			return id.substring(index, baseId);
		}

		baseId = id.indexOf("E");
		if (baseId > index) {
			return id.substring(index, baseId);
		}
		
		baseId= id.indexOf(COORDS);
		if (baseId > index) {
			return id.substring(index, baseId);
		}
		
		baseId= id.indexOf(OUT);
		if (baseId > index) {
			return id.substring(index, baseId);
		}
		
		baseId= id.indexOf(BACK);
		if (baseId > index) {
			return id.substring(index, baseId - 1);
		}

		return null;
	}
	
	/**
	 * Replaces the same segment that getGraphIndex finds, starting at the "G" itself, so newIndex
	 * has to carry its own "G": "G2E1" with "G7" becomes "G7E1". There is no BACK case here, so
	 * such ids come back unchanged.
	 */
	public static String replaceGrammarIndex(String id, String newIndex) {
		int index = id.indexOf("G");
		if (index == -1) {
			return id;
		}

		int baseIndex = id.indexOf("A");
		if (baseIndex > index) {
			return id.substring(0, index) + newIndex + id.substring(baseIndex);
		}

		baseIndex = id.indexOf("E");
		if (baseIndex > index) {
			return id.substring(0, index) + newIndex + id.substring(baseIndex);
		}
		
		baseIndex= id.indexOf(COORDS);
		if (baseIndex > index) {
			return id.substring(0, index) + newIndex + id.substring(baseIndex);
		}
		
		baseIndex= id.indexOf(OUT);
		if (baseIndex > index) {
			return id.substring(0, index) + newIndex + id.substring(baseIndex);
		}
		
		return id;
	}

	/**
	 * Cuts at the first T, L, M or N, tried in that order. A "B" is kept in the result, so "A1B2"
	 * becomes "A1B". With two or more "G"s, the result runs up to and including the last one, so
	 * "G1A2G3" becomes "G1A2G".
	 */
	protected static String getAxisBaseId(String id) {
		int baseId = id.indexOf("T");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("L");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("M");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("N");
		if (baseId != -1) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("B");
		if (baseId != -1) {
			return id.substring(0, baseId + 1);
		}
		int startGIndex = id.indexOf("G");
		int endGIndex = id.lastIndexOf("G");
		if (endGIndex != startGIndex) {
			return id.substring(0, endGIndex + 1);
		}

		return id;
	}

	/**
	 * Gives null for any id with BACK after position 0. Otherwise the id is cut at "LE" or at "T"
	 * when either is found after position 0, so "L3LE1" becomes "L3".
	 */
	private static String getLegendBaseId(String id) {
		if (id.indexOf(BACK) > 0) {
			return null;
		}
		int baseId = id.indexOf(LE);
		if (baseId > 0) {
			return id.substring(0, baseId);
		}
		baseId = id.indexOf("T");
		if (baseId > 0) {
			return id.substring(0, baseId);
		}
		return id;
	}

	/**
	 * All checks must pass. The element must be non-null, the item type must be "element", the id
	 * must hold no 'F', 'L' or GROUP, and the element's layout must report a graph. The item is
	 * cast to SceneItemImpl to read its id.
	 */
	public static boolean isGraphNode(SceneItem item, Element ele) {
		if (ele == null)
			return false;
		if (!"element".equals(item.getType()))
			return false;
		String id = ((SceneItemImpl) item).getID();
		if (id != null && (id.indexOf('F') >= 0 || id.indexOf('L') >= 0 || id.indexOf(GROUP) >= 0))
			return false;
		return ele.layout != null && ele.layout.isGraph();
	}

	/**
	 * After the first "S", the key runs up to the next underscore, so "E1S4_0" gives "4". With no
	 * "S", the key runs from after the first "L" to the first "P", so "E1L2P0" gives "2". This
	 * only happens when neither "LB" nor "LN" appears.
	 */
	public static String getElementMemberKeyFromId(String id) {

		int index = id.indexOf("S");
		if (index != -1) {
			return getMainId(id.substring(index + 1));
		}

		index = id.indexOf("L");
		if (index == -1) {
			return null;
		}

		if (id.indexOf("LB") == -1 && id.indexOf("LN") == -1) {
			return getMainId(id.substring(index + 1, id.indexOf("P")));
		}

		return null;
	}

	/**
	 * Parses one, two and then three characters after the first c and keeps the longest prefix
	 * that does not give NaN, rounding the result. For "E12S" with 'E', "1" gives 1 and "12" gives
	 * 12; if "12S" gives NaN, the result is 12. A null is returned when c is missing or the first
	 * character gives NaN.
	 */
	public static Integer getIndexFromID(String id, char c) {
		if (null != id) {
			int indexOf = id.indexOf(c);
			indexOf = indexOf + 1;
			int strLen = id.length();

			if (indexOf > 0) {
				double indexValue = BasicFactory.parseDouble(id.substring(indexOf, indexOf + 1));
				if (Double.isNaN(indexValue))
					return null;

				if (strLen < indexOf + 2)
					return (int) Math.round(indexValue);

				double indexValue2 = BasicFactory.parseDouble(id.substring(indexOf, indexOf + 2));
				if (Double.isNaN(indexValue2))
					return (int) Math.round(indexValue);

				if (strLen < indexOf + 3)
					return (int) Math.round(indexValue2);

				double indexValue3 = BasicFactory.parseDouble(id.substring(indexOf, indexOf + 3));

				return (int) Math.round(Double.isNaN(indexValue3) ? indexValue2 : indexValue3);
			}

		}
		return null;
	}

	/**
	 * Only F, G and digits may appear before the first "E", so "F1G2E3" matches and "A1E2" does
	 * not, unless it is a highlight shape.
	 */
	public static boolean identifiesElement(String id) {
		if (id == null) {
			return false;
		}
		int index = id.indexOf("E");
		if (index > -1) {
			return id.matches("^[FG0-9]*E.*") || isHighlightShape(id);
		}

		return false;
	}
	
	/**
	 * The id must contain an underscore and have ".XH" at index 2 or later. A null id throws.
	 */
	public static boolean isHighlightShape(String id) {
		return id.indexOf("_")>-1 && id.indexOf(".XH")>1;
	}

	/**
	 * Like identifiesElement, but the regex also needs an "S" somewhere after that "E".
	 */
	public static boolean identifiesElementShape(String id) {
		if (id == null) {
			return false;
		}
		int indexE = id.indexOf("E");
		int indexS = id.indexOf("S");
		if (indexE > -1 && indexS > -1) {
			return id.matches("^[FG0-9]*E.*S.*$") || isHighlightShape(id);
		}

		return false;
	}

	/**
	 * Gives false when "N" or "B" appears anywhere, or when an "A" after position 0 appears
	 * together with any "L". Every other id gives true. ID must not be null.
	 */
	public static boolean isNavigable(String ID) {

		if (ID.indexOf("N") != -1)
			return false;

		if (ID.indexOf("B") != -1)
			return false;

		if (ID.indexOf("A") > 0 && ID.indexOf("L") != -1)
			return false;

		return true;
	}

}
