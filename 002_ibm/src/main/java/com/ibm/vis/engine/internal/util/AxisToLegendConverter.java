package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.engine.internal.struct.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Converts an axis JSON into a simple legend JSON.</p>
 * the conversion will convert an axis to a legend only if the axis has "axis-mark" or "axis-label" elements.</p>
 * The legend will include legend entries for all axis mark</p>
 * the axis mark and labels will be used for the legend swatch</p>
 * a line child of the axis is used for an extra legend entry swatch.</p>
 */
public class AxisToLegendConverter {

	private JSONObject axis;
	private String baseId;
	private boolean isTitleBeforeEntries;
	private int legendIndex;

	private static final String LE = "LE";
	private static final String LEGEND_ENTRY = "legendEntry";
	private static final String VALUE = "value";
	private static final String FIELD = "field";
	private static final String AXIS_LABEL = "axis-label";
	private static final String AXIS_MARK = "axis-mark";
	private static final String LEGEND = "legend";
	private static final String LEGEND_CONTENT = "legendContent";
	private static final String BACK = "-Back";
	private static final String CATEGORIES = "categories";
	private static final String UNIT = "unit";
	private static final String MAX = "max";
	private static final String MIN = "min";

	public static JSONObject makeValueForContinuousField(Range range, Unit unit)
	{
		if(range == null) return null;
		JSONObject value = (JSONObject) BasicFactory.createJSONObject();
		if(!Double.isNaN(range.min)) BasicFactory.put(value, MIN, range.min);
		if(!Double.isNaN(range.max)) BasicFactory.put(value, MAX, range.max);
		if(unit != null) BasicFactory.put(value, UNIT, unit.name);
		return value;
	}
	public static JSONObject makeValueForCategoricalField(String[] categories)
	{
		if(categories == null) return null;
		JSONObject value = (JSONObject) BasicFactory.createJSONObject();
		JSONArray array = (JSONArray) BasicFactory.createJSONArray();
		for(int i=0; i<categories.length; i++)
		{
			BasicFactory.add(array, categories[i]);
		}
		BasicFactory.put(value, CATEGORIES, array);
		return value;
	}
	public AxisToLegendConverter(JSONObject axis, int legendIndex, boolean isTitleBeforeEntries)
	{
		this.axis = axis;
		// the entries content gets the opposite content index from the title content
		this.baseId = getLegendContentBaseId(legendIndex, !isTitleBeforeEntries); 
		this.isTitleBeforeEntries = isTitleBeforeEntries;
		this.legendIndex = legendIndex;
	}

	/**
	 * Create a legend JSON with legendContent for the title and legendContent for entries
	 * The entries are created from the axis parts
	 * @param shapeFields
	 * @param shapeValues
	 * @param titleJSON
	 * @param titleBack
	 * @return a legend JSON including swatch for line 
	 */
	public JSONObject createLegendWithLineSwatch(String[] shapeFields, JSONObject[] shapeValues, Point entryTranslate, JSONObject titleJSON, JSONObject titleBack, Point titlePoint, Point legendTranslate)
	{
		JSONArray legendArray = (JSONArray) BasicFactory.createJSONArray();
		// if title is before entries legendContent needs to show first so add to array first
		JSONObject titleContent = createLegendContentForTitle(titleJSON, titleBack, legendIndex, isTitleBeforeEntries, titlePoint);
		// Array order decides display order, so the title content goes in before the entries only
		// when the title comes first.
		if(isTitleBeforeEntries  && titleContent != null) BasicFactory.add(legendArray, titleContent);
		
		JSONObject entryContent = createLegendContentForEntriesWithEntryForLine(shapeFields, shapeValues, entryTranslate);
		if(entryContent != null) BasicFactory.add(legendArray, entryContent);

		// if title is not before entries legendContent needs to show after so add to array after entries
		if(!isTitleBeforeEntries  && titleContent != null) BasicFactory.add(legendArray, titleContent);
		JSONObject legend = (JSONObject) BasicFactory.createJSONObject();
		BasicFactory.put(legend, "children", legendArray);
		BasicFactory.put(legend, "type", LEGEND);
		addTransform(legendTranslate, legend);
		return legend;
	}
	/**
	 * Create legendContent for the legend entries for the axis parts
	 * The label and axis back are not included as they can be put in a seperate legendContent (outside the entries)
	 * @return
	 */
	public JSONObject createLegendContentForEntriesWithEntryForLine(String[] shapeFields, JSONObject[] shapeValues, Point translate)
	{
		// Without an axis there are no parts to read, so no entries content is built.
		if(axis == null || baseId == null) return null;
		JSONObject entry = makeLegendEntryForLine(shapeFields, shapeValues);

		JSONArray children = (JSONArray) BasicFactory.createJSONArray();
		// The line entry is left out when it is null, which happens when the arguments do not
		// match or the axis has no line child.
		if(entry != null) BasicFactory.add(children, entry);
		
		// The axis entries start at offset 1 because the line entry already uses member index 0
		// ("...LE0").
		createLegendEntries(1, children); /// start at 1

		JSONObject legendContent = makeLegendContent(children, baseId);
		addTransform(translate, legendContent);
		return legendContent;
	}
	/**
	 * Search axis children for "axis-mark" and "axis-label" and put them in the entries swatches
	 * - all parts from all axis marks and labels with the same value go into the same entry
	 * - the entries are added sorted by id
	 * @param legendIndex offset added to the member index of each entry id
	 * @param children
	 */
	public void createLegendEntries(int legendIndex, JSONArray children)
	{
		if(children == null) return;
		JSONObject mark = getChild(AXIS_MARK);
		JSONObject label = getChild(AXIS_LABEL);
		// An axis with neither marks nor labels adds no entries, and children is left as it is.
		if( mark == null && label == null) return;
		HashMap<Object, ArrayList<JSONObject>> map =  new HashMap<Object, ArrayList<JSONObject>>();
		// Marks and labels share one map keyed by "value", so a mark and a label with the same
		// value end up as swatches in the same entry.
		addToMap(map, mark);
		addToMap(map, label);

		HashMap<String, JSONObject> entryMap = new HashMap<String, JSONObject>();
		ArrayList<String> ids = new ArrayList<String>(); 
		Iterator<Object> values = map.keySet().iterator();
		while(values.hasNext())
		{
			Object key = values.next();
			ArrayList<JSONObject> shapes = map.get(key);
			JSONObject entry = makeLegendEntry(shapes, legendIndex);
			if(entry != null) 
			{
				String id = (String) BasicFactory.getItem(entry, "id");
				entryMap.put(id, entry);
				ids.add(id);
			}
		}
		// HashMap iteration order is not fixed, so the ids are sorted to give a stable entry
		// order; they are strings, so "LE10" sorts before "LE2".
		String[] sortedIds = ids.toArray(new String[ids.size()]);
		BasicFactory.sortArray(sortedIds);
		for (int i=0; i<sortedIds.length; i++)
		{
			BasicFactory.add(children, entryMap.get(sortedIds[i]));
		}
	}
	/**
	 * create legendEntry for legend swatch including the axis line part 
	 * @param shapeFields
	 * @param shapeValues
	 * @return
	 */
	public JSONObject makeLegendEntryForLine(String[] shapeFields, JSONObject[] shapeValues)
	{
		// Fields and values are paired by position, so arrays of different lengths give no line
		// entry.
		if(shapeFields == null || shapeValues == null || shapeFields.length != shapeValues.length) return null;
		JSONObject swatch = getLineChild();
		if(swatch == null) return null;
		int index= 0;
		String id =  baseId + LE + index;
		// The swatch id takes the form "<baseId>LE0SW0". The axis line child object is changed in
		// place, not copied.
		BasicFactory.put(swatch, "id", id + "SW"+ index);
		Object object = prepForJson(shapeFields);
		BasicFactory.put(swatch, FIELD, object);
		object = prepForJson(shapeValues);
		BasicFactory.put(swatch, VALUE, object);

		JSONObject entry = (JSONObject) BasicFactory.createJSONObject();
		BasicFactory.put(entry, "id", id);
		JSONArray swatches = (JSONArray) BasicFactory.createJSONArray();
		BasicFactory.add(swatches, swatch);
		BasicFactory.put(entry, "children", swatches);		
		return entry;
	}
	/**
	 * when there is only one item we get rid of the array and use the item as value,
	 * otherwise the items are put in a JSON array
	 * @param values
	 * @return
	 */
	private Object prepForJson(Object[] values)
	{
		// A single item is stored as a scalar, so ["x"] becomes "x". An empty array still gives an
		// empty JSON array.
		if(values.length == 1) return values[0];
		JSONArray array = (JSONArray) BasicFactory.createSizedJSONArray(values.length);
		for(int i=0; i<values.length; i++)
		{
			BasicFactory.add(array, values[i]);
		}
		return array;
	}
	/**
	 * create a legendEntry JSON with swatches for all parts and with Id for the entry as well
	 * @param shapes
	 * @return
	 */
	private JSONObject makeLegendEntry(ArrayList<JSONObject> shapes, int legendIndex)
	{
		// The entry id comes from the first shape only; addToMap always creates a list with at
		// least one shape, so the list is never empty here.
		JSONObject shape0 = shapes.get(0);
		String legendBase = (String)BasicFactory.getItem(shape0, "id");
		String id = makeLegendEntryId(legendBase, legendIndex);
		JSONObject legendEntry = (JSONObject) BasicFactory.createJSONObject();
		BasicFactory.put(legendEntry, "id", id);
		BasicFactory.put(legendEntry, "type", LEGEND_ENTRY);
		
		JSONArray children = (JSONArray) BasicFactory.createJSONArray();
		BasicFactory.put(legendEntry, "children", children);
		Iterator<JSONObject> swatches = shapes.iterator();
		while(swatches.hasNext())
		{
			JSONObject swatch = swatches.next();
			
			String swId = (String) BasicFactory.getItem(swatch, "id");
			String sid = createLegendEntryChildId(swId, id);
			// Each swatch is renamed in place, so the axis mark and label shapes carry the legend
			// ids once this returns.
			BasicFactory.put(swatch, "id", sid);
			BasicFactory.add(children, swatch);
		}
		return legendEntry;
	}
	/**
	 * Create a unique ID for a swatch part of a legend entry
	 * @param swId - the swatch id
	 * @param id - the entry id
	 * @return the id for the swatch
	 */
	private String createLegendEntryChildId(String swId, String id)
	{
		String partSuffix = getPartSuffix(swId);
		// Labels get a "T" in the id and other parts get "SW", so label and mark swatches in one
		// entry have different ids.
		String t = isLabelId(swId) ? "T" : "SW";
		return id + t + partSuffix;
	}
	private String getPartSuffix(String id)
	{
		// The search starts at index 1, so a leading underscore is not treated as the suffix
		// separator. The returned suffix keeps its underscore, so "a_b" gives "_b".
		int at = id.indexOf('_', 1);
		if(at > 0) return id.substring(at);
		return ""; //$NON-NLS-1$
	}
	/**
	 * Return an id for the legendEntry
	 * - the id is the baseId plus the member index of the axis part, offset by legendIndex
	 * @param axisPartId
	 * @param legendIndex
	 * @return
	 */
	private String makeLegendEntryId(String axisPartId, int legendIndex)
	{
		String index = getMemberIndex(axisPartId);
		
		String readIndex = null;
		// With offset 0 the index text is used exactly as it is, without being parsed.
		if(legendIndex == 0) readIndex = index;
		else 
		{
			// The member index is parsed as a base-10 integer and then shifted, so member "3" at
			// offset 1 becomes "4".
			int indexInt = IntegerUtil.parseInt(index, 10) + legendIndex;
			readIndex = String.valueOf(indexInt);
		}
		return baseId + LE + readIndex;
	}
	/**
	 * add axis part shapes to the map by value as the key
	 * @param axisPart
	 */
	private void addToMap(HashMap<Object, ArrayList<JSONObject>> map, JSONObject axisPart)
	{
		JSONArray children = (JSONArray) BasicFactory.getItem(axisPart, "children");
		if(children == null) return;
		int size = BasicFactory.size(children);
		for (int i=0; i<size; i++)
		{
			JSONObject shape = (JSONObject) BasicFactory.getArrayItem(children, i);
			// A shape with no value is grouped under the null key; HashMap allows this, so all
			// such shapes share one entry.
			Object value = BasicFactory.getItem(shape, VALUE);
			ArrayList<JSONObject> list = (ArrayList<JSONObject>) map.get(value);
			if(list == null)
			{
				list = new ArrayList<JSONObject>();
				map.put(value, list);
			}
			list.add(shape);
		}
	}
	/**
	 * create a legendContent JSON from a list of shape JSONs
	 * @param shapes
	 * @return
	 */
	private static JSONObject makeLegendContent(JSONArray shapes, String id)
	{
		JSONObject content = (JSONObject) BasicFactory.createJSONObject();
		BasicFactory.put(content, "type", LEGEND_CONTENT);
		BasicFactory.put(content, "id", id);
		BasicFactory.put(content, "children", shapes);
		return content;
	}
	/**
	 * search for a child with given type
	 * @param type
	 * @return
	 */
	private JSONObject getChild(String type)
	{
		JSONArray array = (JSONArray) BasicFactory.getItem(axis, "children");
		if(array == null) return null;
		int size = BasicFactory.getJSONArraySize(array);
		for(int i=0; i<size; i++)
		{
			Object child = BasicFactory.getArrayItem(array, i);
			Object value = BasicFactory.getItem(child, "type");
			
			// The first child of the matching type wins; any later children with the same type are
			// ignored.
			if(type.equals(value)) return (JSONObject) child;
		}
		return null;
	}
	/**
	 * search for a child line swatch
	 * @return
	 */
	private JSONObject getLineChild()
	{
		JSONArray array = (JSONArray) BasicFactory.getItem(axis, "children");
		if(array == null) return null;
		int size = BasicFactory.getJSONArraySize(array);
		for(int i=0; i<size; i++)
		{
			Object child = BasicFactory.getArrayItem(array, i);
			Object value = BasicFactory.getItem(child, "id");
			if(value != null)
			{
				String id = (String) value;
				// Any id with an "L" after its first character counts as the line child, and the
				// first such child in the array is returned.
				if(id.indexOf("L") > 0) return (JSONObject) child; //$NON-NLS-1$
			}
		}
		return null;
	}
	/**
	 * Parse the Id and extract the member index
	 * @param value
	 * @return
	 */
	private String getMemberIndex(String value)
	{
		// The index starts after the first "M". If there is no "M" it starts after the first "T",
		// and if neither is present it starts at 0.
		int startIndex = value.indexOf("M") + 1; //$NON-NLS-1$
		if(startIndex == 0) startIndex = value.indexOf("T") + 1; //$NON-NLS-1$
		int nextIndex = value.indexOf('_', startIndex);
		// The index runs up to the next underscore, so "xM3_1" gives "3"; without an underscore it
		// runs to the end.
		if(nextIndex > 0) return value.substring(startIndex, nextIndex);
		return value.substring(startIndex);
	}

	/**
	 * Swatch id's are based on the part - if we are using label as part we give the swatch the Ts mark
	 * @param val
	 * @return
	 */
	private boolean isLabelId(String val)
	{
		// A "T" at position 0 does not count, only a "T" after the first character.
		return val.indexOf("T") > 0; //$NON-NLS-1$
	}
	/**
	 * Return a content Id for legend content baseId - 
	 * legend content that includes title and backing needs to have different Id's than the entries contents
	 * @param baseIndex
	 * @param isTitleBeforeEntries
	 * @return
	 */
	private static String getLegendContentBaseId(int baseIndex, boolean isTitleBeforeEntries)
	{
		String temp = isTitleBeforeEntries ? "0" : "1"; //$NON-NLS-1$ //$NON-NLS-2$
		// A legendIndex of 2 with the title first gives "L2LC0".
		return "L"+baseIndex + "LC" + temp; //$NON-NLS-1$
	}
	/**
	 * Create the legendContent JSON for title and backing
	 * 
	 * @param title
	 * @param titleBacking
	 * @param legendIndex
	 * @param isTitleBeforeEntries
	 * @param containerPoint
	 * @return
	 */
	public static JSONObject createLegendContentForTitle(JSONObject title, JSONObject titleBacking, int legendIndex, boolean isTitleBeforeEntries, Point containerPoint)
	{
		// If both the title and the backing are null, no title content is made.
		if( title == null && titleBacking == null ) return null;;
		String baseId = getLegendContentBaseId(legendIndex, isTitleBeforeEntries);

		JSONArray children = (JSONArray) BasicFactory.createJSONArray();
		// The backing is added before the title, so the title is drawn on top of it.
		if(titleBacking != null)
		{
			BasicFactory.put(titleBacking, "id", baseId + BACK);
			BasicFactory.add(children, titleBacking);
		}
		if(title != null)
		{
			BasicFactory.put(title, "id", baseId + "T");
			BasicFactory.add(children, title);
		}
		JSONObject legendContent =  makeLegendContent(children, baseId);
		addTransform(containerPoint, legendContent);
		return legendContent;
	}
	/**
	 * add translate to a legend content JSON
	 * @param containerPoint
	 * @param legendContent
	 */
	private static void addTransform(Point containerPoint, JSONObject legendContent)
	{
		// A transform is written only when there is a nonzero offset, and each zero component is
		// left out.
		if(containerPoint != null && (containerPoint.x !=0 || containerPoint.y != 0))
		{
			JSONObject transform = (JSONObject) BasicFactory.createJSONObject();
			if(containerPoint.x != 0) BasicFactory.put(transform, "dx", containerPoint.x);
			if(containerPoint.y != 0) BasicFactory.put(transform, "dy", containerPoint.y);
			BasicFactory.put(legendContent, "transform", transform);
		}
	}	
}
