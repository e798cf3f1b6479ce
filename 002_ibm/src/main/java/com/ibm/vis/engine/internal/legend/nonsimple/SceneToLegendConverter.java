/*
 * Builds a LEGEND scene node out of a rendered chart scene by taking the scene's own back, title,
 * axis and element nodes, renaming their ids in place and attaching them under new LEGEND_ENTRY
 * groups. getLegend runs createLegend once and caches the result. The build first adds backs and
 * the title, then picks an entry layout from the legendType string: swatch-plus-axis for "stagger"
 * and "continuous", axis line plus ticks for "axis", or swatch/text pairs from the first element
 * for anything else. Entry ids are baseId, then "LE", then an entry number, and child ids extend
 * that. setFieldInfo and setEllipsisValues only take effect if called before the first getLegend.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SceneToLegendConverter {

	private static final String VALUE = "value";
	private static final String LE = "LE";

	/**
	 * Prefix of every id this class writes, "L" followed by the constructor's index, e.g. "L2" for
	 * index 2.
	 */
	private final String baseId;

	private final String field;

	private final GroupSceneNode scene;

	private final String legendType;

	/**
	 * Null until the first getLegend call; later calls return this same node.
	 */
	private GroupSceneNode builtLegend;

	/**
	 * Defaults to true and, when false, keeps field and value off the title, entries and their
	 * children; the legend node itself still gets the field in addNonLegendEntryParts whenever
	 * field is non-null.
	 */
	private boolean addFieldInfo;

	/**
	 * bounds and font are only read by sizeAxisLegendFits and addEllipsisEntry; while bounds is
	 * null the fit check always passes, so the ellipsis path is never taken.
	 */
	private Rect bounds;
	private com.ibm.vis.engine.internal.scene.Font font;

	/*
	 * Basic contructor
	 */
	SceneToLegendConverter(GroupSceneNode scene, int index, String field,
			String legendType) {
		baseId = "L" + index;
		this.field = field;
		this.scene = scene;
		this.legendType = legendType;
		this.addFieldInfo = true;
	}

	/*
	 * Set field information to true/false
	 */
	void setFieldInfo(boolean addFieldInfo) {
		this.addFieldInfo = addFieldInfo;
	}

	void setEllipsisValues(Rect bounds,
			com.ibm.vis.engine.internal.scene.Font font) {
		this.bounds = bounds;
		this.font = font;
	}

	/*
	 * Reference the built legend
	 */
	GroupSceneNode getLegend() {
		// Lazy build: the scene's nodes are renamed and re-parented during createLegend, so it is
		// run only once per converter.
		if (builtLegend == null) {
			builtLegend = createLegend();
		}

		return builtLegend;
	}

	/*
	 * Build the Legend from the scene tree
	 */
	private GroupSceneNode createLegend() {
		// Backs and title are added before any entries, so entries always come after them in the
		// legend's child order; a null or unknown legendType falls through to the element legend.
		GroupSceneNode legend = SceneNodeFactory
				.createGroupNode(SceneNodeType.LEGEND);

		// Add fieldInfo to legend if has a field property
		if (addFieldInfo && field != null)
			legend.setField(field);

		// Add backs and titles
		addNonLegendEntryParts(legend);

		// If stagger legend
		if ("stagger".equals(legendType))
			createLegendEntriesForAxisLegend(legend, true, true);

		// If continuous legend
		else if ("continuous".equals(legendType))
			createLegendEntriesForAxisLegend(legend, false, true);

		// If axis
		else if ("axis".equals(legendType))
			createLegendEntriesForAxisLegend(legend, false, false);

		// Else, element legend
		else
			addElementLegendEntries(legend);

		return legend;
	}

	/*
	 * Copy over contents that aren't actual entries
	 */
	private void addNonLegendEntryParts(GroupSceneNode legendNode) {
		legendNode.setId(baseId);

		// Set fieldInfo if has a field property
		if (field != null)
			legendNode.setField(field);

		addBacks(scene, baseId, legendNode);
		addTitles(baseId, legendNode);
	}

	/*
	 * Add legend entries for axis
	 */
	private void createLegendEntriesForAxisLegend(GroupSceneNode legend,
			boolean stagger, boolean swatchLegend) {
		// Slot 0 is reserved for the colour swatch entry or the axis line entry, so tick entries
		// are numbered from 1 by adding this offset to their tick index.
		int offset = 0;

		if (swatchLegend) {
			addColorSwatchLegendEntry(offset, legend, stagger);
			offset++;

			createAxisLegendEntries(offset, legend);
		} else if (sizeAxisLegendFits(legend)) {
			// The fit check and the axis line both run before any tick entries exist, so the axis
			// line entry is numbered LE0.
			addAxisLine(legend);
			offset++;
			createAxisLegendEntries(offset, legend);
		} else
			addEllipsisEntry(legend);
	}

	/**
	 * Tests the legend's first child, which at this point is the first back or the title added by
	 * addNonLegendEntryParts, and requires its shape geometry to be a Rect; e.g. height 30 against
	 * bounds height 27 gives 30 > 29, so it does not fit.
	 */
	boolean sizeAxisLegendFits(GroupSceneNode legend) {
		boolean fits = true;
		int childCount = legend.getChildrenCount();
		if (bounds != null && childCount > 0) {
			SceneNode legendEntry = legend.getChild(0);
			Shape swatchShape = (Shape) legendEntry.getShape();
			Rect swatchRect = (Rect) swatchShape.getGeom();

			if (swatchRect.getHeight() > bounds.getHeight() + 2) {
				fits = false;
			}
		}

		return fits;
	}

	private void addEllipsisEntry(GroupSceneNode legend) {
		// Only reached when sizeAxisLegendFits returned false, which needs bounds to be non-null.
		Dim layoutDim = new Dim(bounds.getWidth(), bounds.getHeight());
		String value = "\u2026";

		Text text = Text.createTextWithShapedValue(value, 0, 0, null, null,
				font, null, null, value, layoutDim, false);

		// If no text could be shaped, the legend keeps only its backs and title.
		if (text == null) {
			return;
		}
		Rect r = text.getBounds();

		// Centres the ellipsis horizontally: with bounds centre 100 and text width 12 the x
		// argument is 94; the y argument is twice the text height plus 10.
		text.affine(1, bounds.getCenterX() - r.getWidth() * .5, 1,
				r.getHeight() * 2 + 10, true);

		GroupSceneNode entry = SceneNodeFactory
				.createGroupNode(SceneNodeType.LEGEND_ENTRY);
		// The single entry id is baseId plus "LE_0", e.g. "L0LE_0", and the text inside it is
		// "L0LE_0_EL".
		String id = baseId + LE + "" + "_0";

		entry.setId(id);

		text.setID(id + "_EL");
		entry.addChild(text.createSceneNode());

		legend.addChild(entry);

	}

	@SuppressWarnings("unchecked")
	SceneNode getElement(int elementNum) {
		SceneNode element = null;
		int count = scene.getChildrenCount();
		for (int child = 0, actualIndex = 0; child < count; child++) {
			SceneNode node = scene.getChild(child);
			if (SceneNodeType.ELEMENT == node.getType()) {
				if (actualIndex == elementNum) {
					element = node;
					break;
				}
				actualIndex++;
			}
		}
		return element;
	}

	/*
	 * Add color swatch legendEntry
	 */
	private void addColorSwatchLegendEntry(int colorIndex,
			GroupSceneNode legend, boolean stagger) {

		// With no element no swatch entry is added, but the caller still advances its offset, so
		// tick entries start at LE1 anyway.
		SceneNode element = getElement(0);
		if (element == null)
			return;

		// legend entry node
		GroupSceneNode legendEntry = SceneNodeFactory
				.createGroupNode(SceneNodeType.LEGEND_ENTRY);
		// E.g. "L0LE0", giving swatch child ids "L0LE0SW0", "L0LE0SW1" and so on.
		String colorEntryId = baseId + LE + colorIndex;
		legendEntry.setId(colorEntryId);

		// Color swatch for legendEntry
		String colorId = colorEntryId + "SW";

		// Color Children
		addColorSwatches(element, colorId, legendEntry);

		// If stagger legend, add the swatches of the second element too
		if (stagger) {
			SceneNode element1 = getElement(1);
			// The second element's swatches are appended to the same entry; a missing second
			// element is ignored by addColorSwatches.
			addColorSwatches(element1, colorId, legendEntry);
		}

		// Add transform
		TransformInfo ti = element.getTransform();
		// Only the first element's transform is carried over, even when a second element's
		// swatches were added.
		if (null != ti) {
			legendEntry.setTransform((TransformInfoImpl) ti);
		}

		// Set field property of legendEntry
		if (addFieldInfo && field != null)
			legendEntry.setField(field);

		legend.addChild(legendEntry);
	}

	private static void addColorSwatches(SceneNode colorNode, String colorId,
			GroupSceneNode legendEntry) {
		if (colorNode == null)
			return;

		// Each child of the element is renamed, has its rows cleared and is attached to the legend
		// entry.
		List<SceneNode> children = ((SceneNodeImpl) colorNode).getChildren();
		// Numbering continues from the entry's current child count, so swatches from a second
		// element do not reuse the first element's SW numbers.
		int childNum = legendEntry.getChildrenCount();

		for (SceneNode node : children) {
			((SceneNodeImpl) node).setId(colorId + childNum);
			((SceneNodeImpl) node).setRows(null);

			legendEntry.addChild(node);
			childNum++;

		}

	}

	/*
	 * In this method, we will find all axis mark and axis labels in scene
	 * and pair them into a single legend entry.
	 */
	protected void createAxisLegendEntries(int offset, GroupSceneNode legend) {
		// Pairs each axis mark with the axis label of the same value and makes one legend entry
		// per value.
		if (legend == null)
			return;

		SceneNodeImpl axis = getAxis();
		if (axis == null)
			return;

		TransformInfo ti = axis.getTransform();

		GroupSceneNode axisMark = getChild(SceneNodeType.AXIS_MARK, axis);
		GroupSceneNode axisLabels = getChild(SceneNodeType.AXIS_LABEL, axis);
		if (axisMark == null && axisLabels == null) {
			return;
		}
		// Keyed by node value, so a mark and a label sharing a value end up in one list with the
		// mark first, because marks are added first; nodes with a null value all share the null
		// key.
		HashMap<Object, ArrayList<SceneNodeImpl>> map = new HashMap<Object, ArrayList<SceneNodeImpl>>();
		addToMap(map, axisMark);
		addToMap(map, axisLabels);

		// create legend entrys and place into sorted places in legend.
		HashMap<String, GroupSceneNode> idToObject = new HashMap<String, GroupSceneNode>();
		ArrayList<String> ids = new ArrayList<String>();
		Set<Object> axisNodes = map.keySet();
		Iterator<Object> it = axisNodes.iterator();
		while (it.hasNext()) {
			ArrayList<SceneNodeImpl> pair = map.get(it.next());
			// The entry id comes from the first node in the list, which is the label only when no
			// mark had that value.
			GroupSceneNode legendEntry = makeAxisLegendEntry(pair, offset);
			if (legendEntry != null) {
				String id = legendEntry.getId();
				idToObject.put(id, legendEntry);
				ids.add(id);

				// Copy over all transform
				if (ti != null)
					legendEntry.setTransform((TransformInfoImpl) ti);

				// Set field property of legend entry
				if (addFieldInfo && field != null)
					legendEntry.setField(field);

			}
		}
		// HashMap iteration order is unspecified, so entries are ordered by the number after
		// baseId plus "LE", e.g. "3" in "L0LE3", using the index order from makeSortOrder.
		String[] idArr = ids.toArray(new String[ids.size()]);
		double[] nums = new double[idArr.length];
		String lookfor = baseId + LE;
		for (int j = 0; j < idArr.length; j++) {
			nums[j] = BasicFactory.parseDouble(idArr[j].substring(lookfor
					.length()));
		}
		int[] sortorder = BasicFactory.makeSortOrder(nums);
		for (int k = 0; k < idArr.length; k++) {
			legend.addChild(idToObject.get(idArr[sortorder[k]]));
		}
	}

	@SuppressWarnings("unchecked")
	protected SceneNodeImpl getAxis() {
		SceneNodeImpl axis = null;
		int count = scene.getChildrenCount();
		for (int child = 0; child < count; child++) {
			SceneNode node = scene.getChild(child);
			if (SceneNodeType.AXIS == node.getType()) {
				axis = (SceneNodeImpl) node;
				break;
			}
		}
		return axis;
	}

	/*
	 * Add axis line for an axis bar
	 */
	private void addAxisLine(GroupSceneNode legend) {
		SceneNodeImpl axis = getAxis();
		if (axis == null)
			return;

		SceneNodeImpl axisLine = getAxisLine(axis);
		if (axisLine == null)
			return;

		ArrayList<SceneNodeImpl> list = new ArrayList<SceneNodeImpl>();
		list.add(axisLine);
		// The axis line always becomes entry LE0, and its child id is rebuilt by
		// createLegendEntryChildId.
		GroupSceneNode legendEntry = makeLegendEntry(list, baseId + LE + "0");

		if (legendEntry == null)
			return;

		// add entry to legend node
		legend.addChild(legendEntry);

		// copy over any transform info to legends
		TransformInfoImpl transInfo = (TransformInfoImpl) axis.getTransform();
		if (null != transInfo)
			legendEntry.setTransform(transInfo);
	}

	/*
	 * Get axis line from axis node
	 */
	@SuppressWarnings("unchecked")
	private SceneNodeImpl getAxisLine(SceneNodeImpl axisNode) {
		SceneNodeImpl axisLineImpl = null;
		List<SceneNode> children = axisNode.getChildren();
		if (children == null || children.isEmpty())
			return null;
		for (SceneNode node : children) {
			// an L after the first character of the id marks the axis line
			if (node.getId().indexOf("L") > 0) {
				axisLineImpl = (SceneNodeImpl) node;
				break;
			}
		}
		return axisLineImpl;
	}

	/*
	 * Copy any backs from scene to legend
	 */
	private static void addBacks(GroupSceneNode scene, String baseId,
			GroupSceneNode legendNode) {
		// Every back child is moved under the legend with the id baseId plus "-back", or plus
		// "-backoutline" for outline backs, e.g. "L2-backoutline"; several backs therefore get the
		// same id.
		int count = scene.getChildrenCount();
		for (int child = 0; child < count; child++) {
			SceneNodeImpl node = (SceneNodeImpl) scene.getChild(child);

			String id = node.getId();

			// only handle ids where id type is back
			if (SceneIdUtil.isBackId(id)) {
				String backId = baseId + "-back";
				if (SceneIdUtil.isOutId(id)) {
					backId += "outline";
				}

				node.setId(backId);
				legendNode.addChild(node);
			}

		}
	}

	/*
	 * Add the title to the legend node
	 */
	protected void addTitles(String baseId, GroupSceneNode legendNode) {
		// The title is renamed baseId plus "T"; with two children they become "TLB" and "T_0" ids,
		// with one it becomes "T_0", and any other count leaves child ids unchanged.
		SceneNodeImpl title = getTitle();
		if (title != null) {
			title.setId(baseId + "T");
			List<SceneNode> children = title.getChildren();
			if (children.size() == 2) {
				((SceneNodeImpl) children.get(0)).setId(baseId + "TLB");
				((SceneNodeImpl) children.get(1)).setId(baseId + "T_0");
			} else if (children.size() == 1) {
				((SceneNodeImpl) children.get(0)).setId(baseId + "T_0");
			}

			// set field information if addFieldInfo is true
			if (addFieldInfo && field != null) {
				title.setField(field);

				for (SceneNode node : children)
					((SceneNodeImpl) node).setField(field);
			}

			// add title node to legend node
			legendNode.addChild(title);
		}
	}

	/*
	 * Get legend title
	 */
	@SuppressWarnings("unchecked")
	SceneNodeImpl getTitle() {
		SceneNodeImpl title = null;
		int count = scene.getChildrenCount();
		for (int child = 0; child < count; child++) {
			SceneNode node = scene.getChild(child);
			if (SceneNodeType.TITLE == node.getType()) {
				title = (SceneNodeImpl) node;
				break;
			}
		}
		return title;
	}

	/*
	 * Get the entry suffix of legend entry
	 */
	private static String getPartSuffix(String id) {
		// Returns the id from the first underscore at position 1 or later, underscore included,
		// e.g. "A3M2_1" gives "_1"; with no such underscore it returns an empty string.
		String rv = "";
		int underscore = id.indexOf('_', 1);
		if (underscore > 0) {
			rv = id.substring(underscore);
		}
		return rv;
	}

	/*
	 * Build the id of a legend entry child from its source id
	 */
	private String createLegendEntryChildId(String id, String entryId) {
		// now create swatch id to match expected id
		String swId;
		String chunk = getPartSuffix(id);
		// A "T" after the first character marks a label, e.g. source "X1T4_0" under entry "L0LE5"
		// becomes "L0LE5T_0", while anything else becomes "L0LE5SW" plus the suffix.
		if (id.indexOf("T") > 0) {
			swId = "T" + chunk;
		} else {
			swId = "SW" + chunk;
		}
		return entryId + swId;
	}

	/**
	 * Renames each node from its own source id and adds the nodes in list order; the returned
	 * entry is never null.
	 */
	private GroupSceneNode makeLegendEntry(ArrayList<SceneNodeImpl> entryThings,
			String entryId) {
		GroupSceneNode entryNode = SceneNodeFactory
				.createGroupNode(SceneNodeType.LEGEND_ENTRY);
		entryNode.setId(entryId);

		for (SceneNodeImpl node : entryThings) {
			String srcId = node.getId();
			node.setId(createLegendEntryChildId(srcId, entryId));

			// Set field property of legend
			if (addFieldInfo && field != null)
				node.setField(field);

			entryNode.addChild(node);
		}
		return entryNode;
	}

	@SuppressWarnings("unchecked")
	private GroupSceneNode getChild(SceneNodeType type, SceneNodeImpl parent) {
		GroupSceneNode children = null;
		List<SceneNode> childList = parent.getChildren();
		if (childList == null || childList.isEmpty())
			return null;

		for (SceneNode entry : childList) {
			if (type == entry.getType()) {
				children = (GroupSceneNode) entry;
				break;
			}
		}
		return children;
	}

	private GroupSceneNode makeAxisLegendEntry(ArrayList<SceneNodeImpl> axisThings,
			int offset) {
		// The first node in the list, normally the mark, decides the entry number.
		SceneNodeImpl markNode = axisThings.get(0);
		String srcId = markNode.getId();
		String entryId = makeLegendEntryId(srcId, offset);

		return makeLegendEntry(axisThings, entryId);
	}

	private String getAxisMemberIndex(String id) {
		// Takes the text after the first "M" up to the next underscore, e.g. "A0M12_3" gives "12";
		// without an "M" it reads after the first "T", e.g. "A0T7" gives "7".
		int start = id.indexOf("M") + 1;
		if (start == 0) {
			// no M in the id, fall back to the T index
			start = id.indexOf("T") + 1;
		}
		String result;
		int end = id.indexOf('_', start);
		if (end > 0) {
			result = id.substring(start, end);
		} else {
			result = id.substring(start);
		}
		return result;
	}

	private String makeLegendEntryId(String srcId, int offset) {
		String tickID = getAxisMemberIndex(srcId);
		String idx = tickID;

		String entryId;
		if (offset == 0)
			entryId = baseId + LE + idx;
		else {
			// A nonzero offset forces a numeric parse and shifts the index, e.g. tick "3" with
			// offset 1 gives "L0LE4"; with offset 0 the raw substring is used.
			int intIndex = IntegerUtil.parseInt(idx, 10).intValue() + offset;
			idx = intIndex + "";
			entryId = baseId + LE + idx;
		}

		return entryId;
	}

	/**
	 * Appends each child to the list for its value in child order, which keeps the
	 * mark-before-label order relied on by makeAxisLegendEntry.
	 */
	private void addToMap(HashMap<Object, ArrayList<SceneNodeImpl>> map,
			GroupSceneNode nodes) {
		if (nodes == null || nodes.getChildrenCount() == 0)
			return;

		SceneNodeImpl node;
		Object key;
		ArrayList<SceneNodeImpl> list;
		int nodeSize = nodes.getChildrenCount();
		for (int i = 0; i < nodeSize; i++) {
			node = (SceneNodeImpl) nodes.getChild(i);
			key = node.getValue();

			list = map.get(key);
			if (list == null) {
				list = new ArrayList<SceneNodeImpl>();
				map.put(key, list);
			}

			list.add(node);
		}
	}

	private void addElementLegendEntries(GroupSceneNode legend) {
		SceneNode element = getElement(0);
		if (null == element) {
			return;
		}

		@SuppressWarnings("unchecked")
		List<SceneNode> elementChildren = element.getChildren();
		if (elementChildren == null || elementChildren.isEmpty())
			return;

		int offset = 0;

		TransformInfoImpl transInfo = (TransformInfoImpl) element.getTransform();

		// LinkedHashMap keeps the order in which keys are first seen, so entries are numbered LE0,
		// LE1 and so on in the order the element's children appear.
		Map<String, ArrayList<SceneNode>> pairs = new LinkedHashMap<String, ArrayList<SceneNode>>();

		// separate items into swatch/text pairs
		for (SceneNode legendItem : elementChildren) {
			String id = legendItem.getId();
			// Swatches are keyed by the text after the first "S", other items by the text between
			// the first "L" and the first "P"; e.g. "E0S3" and "E0L3P0" share key "3", and an id
			// with neither letter is left out of the legend.
			int location = id.indexOf("S");
			if (location > -1) {
				addToPairMap(pairs, legendItem, id.substring(location + 1));
			} else {
				location = id.indexOf("L");
				if (location > -1) {
					addToPairMap(pairs, legendItem,
							id.substring(location + 1, id.indexOf("P")));
				}
			}
		}

		for (String key : pairs.keySet()) {
			ArrayList<SceneNode> legendItems = pairs.get(key);
			GroupSceneNode legendEntry = SceneNodeFactory
					.createGroupNode(SceneNodeType.LEGEND_ENTRY);
			String legendEntryId = baseId + LE + offset;
			legendEntry.setId(legendEntryId);
			// Swatch numbering restarts for each entry, so every entry's first swatch is SW0.
			int swatch = 0;
			for (SceneNode legendItem : legendItems) {
				swatch = convertElementToLegendEntryChild(legendItem,
						legendEntryId, swatch);
				legendEntry.addChild(legendItem);
			}
			if (transInfo != null) {
				// The first element's transform is shared by every entry.
				legendEntry.setTransform(transInfo);
			}

			legend.addChild(legendEntry);
			offset++;
		}
	}

	private void addToPairMap(Map<String, ArrayList<SceneNode>> pairMap,
			SceneNode legendItem, String number) {
		ArrayList<SceneNode> tempList = pairMap.get(number);
		if (tempList == null) {
			tempList = new ArrayList<SceneNode>();
			pairMap.put(number, tempList);
		}
		tempList.add(legendItem);
	}

	private int convertElementToLegendEntryChild(SceneNode legendItem,
			String legendEntryId, int swatchCount) {
		// E.g. in entry "L0LE0" two swatch items become "L0LE0SW0" and "L0LE0SW1", and a text item
		// becomes "L0LE0T"; the returned count carries the numbering to the next item of the same
		// entry.
		String id = legendItem.getId();
		// Change ids to match the legend entry parts
		// Make swatch part
		int location = id.indexOf("S");
		String legendItemId;
		if (location > -1) {
			legendItemId = legendEntryId + "SW" + swatchCount;
			swatchCount++;
		} else {
			// Probably text part
			legendItemId = legendEntryId + "T";
		}

		convertItemToLegendEntryPart((SceneNodeImpl) legendItem, legendItemId);

		return swatchCount;
	}

	/*
	 * Convert an element item into a legend entry part
	 */
	@SuppressWarnings("unchecked")
	private void convertItemToLegendEntryPart(SceneNodeImpl legendItem,
			String legendItemId) {

		// Set the entry Id
		legendItem.setId(legendItemId);

		// Clear the rows
		legendItem.setRows(null);

		// Children whose meta "part" names an entry, swatch box or label get "Y" appended to their
		// id; this must run before setFieldAndValueAndClearMeta clears the meta maps.
		List<SceneNode> nodes = legendItem.getChildren();

		for (SceneNode node : nodes) {
			SceneNodeImpl nodeImpl = (SceneNodeImpl) node;
			Map<String, String> metaMap = nodeImpl.getMetaMap();
			if (metaMap == null)
				continue;

			// mark legend entry parts
			String part = metaMap.get("part");
			if (part.contains("legendentry_entry")
					|| part.contains("legendentry_swatchbox")
					|| part.contains("legendentry_label"))
				nodeImpl.setId(node.getId() + "Y");
		}

		// Store value from metaInfo into value property
		String result = legendItem.getMeta(VALUE);
		// The meta "value" string is parsed as a Double and then spread to the item and all of its
		// descendants.
		Double value = null;
		if (result != null) {
			value = Double.parseDouble(result);
		}
		setFieldAndValueAndClearMeta(legendItem, value);
	}

	/*
	 * Copy over field values to legend children
	 */
	@SuppressWarnings("unchecked")
	private void setFieldAndValueAndClearMeta(SceneNodeImpl legendItem,
			Double value) {
		// Recurses through the whole subtree; field and value are set only when field info is
		// enabled and field is non-null, but every node's meta map is cleared either way.
		if (addFieldInfo && field != null) {
			legendItem.setField(field);
			legendItem.setValue(value);
		}
		// Remove the meta map
		legendItem.clearMetaMap();

		List<SceneNode> children = legendItem.getChildren();

		if (children != null) {
			for (SceneNode node : children) {
				SceneNodeImpl impl = (SceneNodeImpl) node;
				setFieldAndValueAndClearMeta(impl, value);
			}
		}
	}

	/*
	 * Change metaText values back into value property
	 */
	private String extractValueAndRemoveMetaData(SceneNodeImpl node) {
		// Returns the meta "value" string and empties the map afterwards, or returns null when the
		// node has no meta map.
		Map<String, String> nodeValues = node.getMetaMap();
		if (nodeValues == null)
			return null;

		String value = nodeValues.get(VALUE);
		// Clear the map of any other values
		nodeValues.clear();

		return value;
	}

}
