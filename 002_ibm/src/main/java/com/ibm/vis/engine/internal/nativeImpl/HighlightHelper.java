package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds clip and transform information from an item and its ancestors to a highlight.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class HighlightHelper {

	/**
	 * The parent map
	 */
	private final HashMap<JSONObject, JSONObject> parentMap;

	/**
	 * @param parentMap
	 *            defines the parent map
	 * @param names
	 *            defines the names map
	 */
	public HighlightHelper(final HashMap<JSONObject, JSONObject> parentMap,
			final HashMap<String, JSONObject> names) {
		// Only the parent map is kept; the names map passed in is never stored or read.
		this.parentMap = parentMap;
	}

	/**
	 * Highlight only works for items that have an ID (they can be found in the tree). So, if an item
	 * is passed, and it already exists in the tree, assume it does. If it does not, assume it does
	 * not need ID.
	 * 
	 * @param item
	 *            defines the item to check
	 * @return the given item
	 */
	public JSONObject getItemFromScene(JSONObject item)
	{
		return item;
	}

	/**
	 * Get an element's parent from the parent map.
	 * 
	 * @param item
	 *            defines the item to get the parent.
	 * 
	 * @return parent of the given item
	 */
	public JSONObject getParent(final JSONObject item)
	{
		return parentMap.get(item);
	}

	/**
	 * Add all transforms above the given item to highlight.
	 * 
	 * @param highlight
	 *            defines the highlight
	 * @param item
	 *            defines the item
	 */
	public void addTransformsToHighlight(final JSONObject highlight, final JSONObject item)
	{
		if (item == null)
		{
			return;
		}
		addTransform(highlight, item);
		// Recurses up the parent chain until getParent returns null, so each ancestor's transform
		// is folded into the highlight after the item's own. A cycle in the parent map would never
		// reach null and would overflow the stack.
		this.addTransformsToHighlight(highlight, getParent(item));
	}

	/**
	 * Just add a clip for the given item.
	 * 
	 * @param highlight
	 *            defines the highlight
	 * @param item
	 *            defines the item
	 */
	public void addClipToHighlight(final JSONObject highlight, final JSONObject item)
	{
		if (highlight == null || item == null)
		{
			return;
		}
		final String id = (String) BasicFactory.getItem(item, "id");
		// Clips are only added for ids that start with 'G' and contain an 'E'; a missing id would
		// throw here because indexOf is called on null.
		if (id.indexOf('E') < 0 || id.indexOf('G') != 0)
		{
			return;
		}
		// Ids containing "LE" are skipped even when they pass the check above.
		if (id.indexOf("LE") > -1)
		{
			return;
		}

		addClipFromItemOrAncestor(highlight, item);
	}

	/**
	 * Add the clip to the highlight from this item, or an ancestor.
	 * 
	 * @param highlight
	 *            defines the highlight
	 * @param item
	 *            defines the item
	 */
	private void addClipFromItemOrAncestor(final JSONObject highlight, final JSONObject item)
	{
		if (item == null)
		{
			return;
		}
		// The nearest clip wins: the walk stops at the first item or ancestor that has one, and if
		// none has a clip the highlight is left unchanged.
		final Object clip = BasicFactory.getItem(item, "clip");
		if (clip == null)
		{
			this.addClipFromItemOrAncestor(highlight, getParent(item));
		}
		else
		{
			BasicFactory.put(highlight, "clip", clip);
		}
	}

	/**
	 * Deal with transforms. Just add the transform of the item passed in, and set it as highlight's
	 * transform.
	 * 
	 * @param highlight
	 *            defines the highlight
	 * @param item
	 *            defines the item
	 */
	public void addTransform(final JSONObject highlight, final JSONObject item)
	{
		// With no parent map there is no hierarchy to walk, so transforms are left untouched
		// rather than partially applied.
		if (highlight == null || parentMap == null)
		{
			return;
		}

		final ArrayList<JSONObject> transforms = new ArrayList<JSONObject>();

		// add highlight transform if available
		addTransformToList(highlight, transforms);
		// add item transform if available
		addTransformToList(item, transforms);
		// Neither the highlight nor the item has a transform, so the highlight is left without a
		// "transform" key instead of getting an identity one.
		if (transforms.isEmpty())
		{
			return;
		}

		BasicFactory.put(highlight, "transform", buildTransform(transforms));
	}

	/**
	 * JSON transforms are typically a collection of matrix cells.
	 * 
	 * @param transforms
	 *            defines the JSON transforms
	 * @return the JSON transforms
	 */
	private JSONObject buildTransform(final ArrayList<JSONObject> transforms)
	{
		final int numToApply = transforms.size();
		// if only 1, just use it
		if (transforms.size() == 1)
		{
			return transforms.get(0);
		}

		// set up first transform and apply all others to it
		TransformMatrix combined = new TransformMatrix();
		combined.setJson(transforms.get(0));
		for (int idx = 1; idx < numToApply; ++idx)
		{
			// construct this transform
			final TransformMatrix thisT = new TransformMatrix();
			// read in value
			thisT.setJson(transforms.get(idx));
			// always add to the "top"
			combined = thisT.combine(combined);
		}
		return combined.toJSON();
	}

	/**
	 * Check if there is a transform and add to the list.
	 * 
	 * @param source
	 *            defines the JSON object
	 * @param array
	 *            defines the array list
	 */
	private void addTransformToList(final JSONObject source, final ArrayList<JSONObject> array)
	{
		if (source == null)
		{
			return;
		}
		final Object object = BasicFactory.getItem(source, "transform");
		if (object != null)
		{
			array.add((JSONObject) object);
		}
	}

	/**
	 * In the landscape of transforms, this is just a single matrix.
	 */
	class TransformMatrix
	{
		/** The dx. */
		private double dx;

		/** The dy. */
		private double dy;

		/** The xx. */
		private double xx;

		/** The yy. */
		private double yy;

		/** The xy. */
		private double xy;

		/** The yx. */
		private double yx;

		/**
		 * @param json
		 *            defines the JSON object
		 */
		void setJson(final JSONObject json)
		{
			// Missing keys fall back to identity values (scale 1, skew and offset 0), so a partial
			// JSON transform still reads as a valid matrix.
			dx = getValue(json, "dx", 0);
			dy = getValue(json, "dy", 0);
			xx = getValue(json, "xx", 1);
			yy = getValue(json, "yy", 1);
			xy = getValue(json, "xy", 0);
			yx = getValue(json, "yx", 0);
		}

		/**
		 * @param other
		 *            defines the transform matrix
		 * @return transform matrix
		 */
		TransformMatrix combine(final TransformMatrix other)
		{
			final TransformMatrix result = new TransformMatrix();
			// Composition of two affine matrices, this applied after other. For example, a
			// translate dx=5 combined with a scale xx=2 whose dx=3 gives dx = 3 + 5*2 = 13.
			result.dx = this.dx + other.dx * this.xx + this.xy * other.dy;
			result.dy = this.dy + other.dy * this.yy + this.yx * other.dx;
			result.xx = this.xx * other.xx + this.xy * other.yx;
			result.yy = this.yx * other.xy + this.yy * other.yy;
			result.xy = this.xx * other.xy + this.xy * other.yy;
			result.yx = this.yx * other.xx + this.yy * other.yx;
			return result;
		}

		/**
		 * @return JSON object
		 */
		JSONObject toJSON()
		{
			final JSONObject json = BasicFactory.createJSONObject();
			addToJson(json, xx, "xx", 1);
			addToJson(json, xy, "xy", 0);
			addToJson(json, dx, "dx", 0);
			addToJson(json, dy, "dy", 0);
			addToJson(json, yy, "yy", 1);
			addToJson(json, yx, "yx", 0);
			return json;
		}

		/**
		 * @param to
		 *            defines the JSON object
		 * @param val
		 *            defines the value
		 * @param key
		 *            defines the key
		 * @param def
		 *            defines the default value
		 */
		private void addToJson(final JSONObject to, final double val, final String key,
				final double def)
		{
			// Identity-valued entries are left out, so a pure identity matrix serializes to an
			// empty object; the == test on doubles only drops exact matches.
			if (val == def)
			{
				return;
			}
			BasicFactory.put(to, key, val);
		}

		/**
		 * @param json
		 *            defines the JSON object
		 * @param key
		 *            defines the key
		 * @param defaultValue
		 *            defaut value
		 * @return value
		 */
		private double getValue(final JSONObject json, final String key, final double defaultValue)
		{
			// A non-numeric value under the key throws ClassCastException rather than taking the
			// default.
			final Number result = (Number) BasicFactory.getItem(json, key);
			if (result == null)
			{
				return defaultValue;
			}
			return result.doubleValue();
		}

	}

}
