/*
 * Converts scene-tree values (affine transforms, image fills with their image resources, and
 * accessibility info) into JSONObjects built through BasicFactory, and reads an affine transform
 * back. Affine entries that equal the identity are left out on write and restored by defaults on
 * read. So an identity transform becomes null, and deserializeAffineNonNull turns null back into
 * the identity. serializeImageFill calls serializeImageResource and serializeAffine for its nested
 * values. serializeA11y recurses into nested AccessibleInfo values and, through
 * serializeA11yMapProperty, into nested maps.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.image.ImageResource;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.internal.accessibility.AccessibleInfo;

import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class CoreJSONSerializer {

	// Serialize a (in-mem) affine to JSON
	// Keys: xx, xy, dx, yx, yy, dy
	public static JSONObject serializeAffine(Affine a) {
		if (a == null)
			return null;
		JSONObject jObj = BasicFactory.createJSONObject();

		Number val = null;

		/* values are rounded with r3 and only written when they differ from the identity */
		val = MathUtil.r3(a.m00);
		if (val.doubleValue() != 1.0)
			BasicFactory.put(jObj, "xx", val);

		val = MathUtil.r3(a.m01);
		if (val.doubleValue() != 0.0)
			BasicFactory.put(jObj, "xy", val);

		val = MathUtil.r3(a.m02);
		if (val.doubleValue() != 0.0)
			BasicFactory.put(jObj, "dx", val);

		val = MathUtil.r3(a.m10);
		if (val.doubleValue() != 0.0)
			BasicFactory.put(jObj, "yx", val);

		val = MathUtil.r3(a.m11);
		if (val.doubleValue() != 1.0)
			BasicFactory.put(jObj, "yy", val);

		val = MathUtil.r3(a.m12);
		if (val.doubleValue() != 0.0)
			BasicFactory.put(jObj, "dy", val);

		// If every entry matched the identity, nothing was put, so null is returned instead of an
		// empty object; callers must treat a missing transform as the identity.
		return BasicFactory.isEmpty(jObj) ? null : jObj;
	}

	/**
	 * Each absent key takes its identity value, so an empty object yields the identity; for
	 * example {"dx": 10} traces to new Affine(1, 0, 10, 0, 1, 0), a pure translation.
	 */
	public static Affine deserializeAffine(JSONObject json) {
		if (json == null) {
			return null;
		}

		final double dxx = BasicFactory.getNumberWithDefault(json, "xx", 1.0);
		final double dxy = BasicFactory.getNumberWithDefault(json, "xy", 0.0);
		final double dxOffset = BasicFactory.getNumberWithDefault(json, "dx", 0.0);

		final double dyx = BasicFactory.getNumberWithDefault(json, "yx", 0.0);
		final double dyy = BasicFactory.getNumberWithDefault(json, "yy", 1.0);
		final double dyOffset = BasicFactory.getNumberWithDefault(json, "dy", 0.0);

		// The argument order xx, xy, dx, yx, yy, dy matches m00, m01, m02, m10, m11, m12 as read
		// in serializeAffine.
		return new Affine(dxx, dxy, dxOffset, dyx, dyy, dyOffset);
	}

	/**
	 * Unlike deserializeAffine, a null object gives the identity instead of null.
	 */
	public static Affine deserializeAffineNonNull(JSONObject json) {
		if (json == null) {
			return Affine.identity();
		}
		return deserializeAffine(json);
	}

	// Serialize a (in-mem) image fill to JSON
	// Keys: method, source, alpha, x, y, width, height, clip, tileX, tileY, HLRectID, transform
	public static JSONObject serializeImageFill(ImageFill fill) {
		if (fill == null)
			return null;

		Object val = null;
		JSONObject jObj = BasicFactory.createJSONObject();

		// get method
		String method = fill.getMethod();
		// The method must not be null, because equals is called on it below to choose the extra
		// keys.
		BasicFactory.put(jObj, "method", method);

		// get source
		JSONObject imageFillmageSourceAsJSON = serializeImageResource(fill.getImageResource());
		BasicFactory.put(jObj, "source", imageFillmageSourceAsJSON);

		val = fill.getAlpha();
		BasicFactory.put(jObj, "alpha", val);

		val = MathUtil.r3(fill.getX());
		BasicFactory.put(jObj, "x", val);

		val = MathUtil.r3(fill.getY());
		BasicFactory.put(jObj, "y", val);

		val = MathUtil.r3(fill.getWidth());
		BasicFactory.put(jObj, "width", val);

		val = MathUtil.r3(fill.getHeight());
		BasicFactory.put(jObj, "height", val);

		val = fill.isClipped();
		BasicFactory.put(jObj, "clip", val);

		// Only "texture" fills get tileX and tileY, and only "icon" fills get HLRectID, and that
		// only when one is set; other methods get neither.
		if (method.equals("texture")) {
			val = fill.getTileX();
			BasicFactory.put(jObj, "tileX", val);

			val = fill.getTileY();
			BasicFactory.put(jObj, "tileY", val);
		} else if (method.equals("icon")) {
			String HLRectID = fill.getHighlightRectID();
			if (HLRectID != null)
				BasicFactory.put(jObj, "HLRectID", HLRectID);
		}

		// getTransformInfo() must not return null; the transform key is omitted when
		// serializeAffine returns null for an identity transform.
		JSONObject imageTransform = serializeAffine(fill.getTransformInfo().getAffine());
		if (imageTransform != null)
			BasicFactory.put(jObj, "transform", imageTransform);

		return jObj;
	}

	// Serialize a (in-mem) image resource to JSON
	// Keys: URIs, type, embedded
	public static JSONObject serializeImageResource(ImageResource src) {
		// src must not be null, since its getters are called directly; each key is written only
		// when its value is non-null, so an empty object can result.
		JSONObject jObj = BasicFactory.createJSONObject();

		String[] uris = src.getURIs();
		if (uris != null) {
			JSONArray jArr = BasicFactory.createJSONArray();
			for (int i = 0; i < uris.length; i++) {
				BasicFactory.add(jArr, uris[i]);
			}

			BasicFactory.put(jObj, "URIs", jArr);
		}

		String type = src.getType();
		if (type != null)
			BasicFactory.put(jObj, "type", type);

		String embedded = src.getEmbeddedData();
		if (embedded != null)
			BasicFactory.put(jObj, "embedded", embedded);

		return jObj;
	}

	/**
	 * Returns null for null or empty info; a nested AccessibleInfo is serialized by this same
	 * method under its property name.
	 */
	public static JSONObject serializeA11y(AccessibleInfo a11yInfo) {
		if (a11yInfo == null || a11yInfo.isEmpty()) { return null; }

		JSONObject a11yInfoJSON = BasicFactory.createJSONObject();
		JSONObject stateJSON = null;

		final Map properties = a11yInfo.getProperties();
		final Set keys = properties.keySet();
		for (Object key : keys) {
			final String propertyName = (String) key;
			final Object propertyValueObject = properties.get(key);
			if (propertyValueObject instanceof AccessibleInfo) {
				BasicFactory.put(a11yInfoJSON, propertyName, serializeA11y((AccessibleInfo) propertyValueObject));
			} else if (propertyValueObject == null || BasicFactory.isBoolean(propertyValueObject)) {
				// null and boolean values are collected under "state"
				if (stateJSON == null) {
					// The state object is created on the first null or boolean property only, so
					// "state" is absent when there are none.
					stateJSON = BasicFactory.createJSONObject();
					BasicFactory.put(a11yInfoJSON, "state", stateJSON);
				}
				BasicFactory.put(stateJSON, propertyName, propertyValueObject);
			} else if (propertyValueObject instanceof Map) { // handle a nested map
				serializeA11yMapProperty(a11yInfoJSON, propertyName, (Map) propertyValueObject);
			} else {
				BasicFactory.put(a11yInfoJSON, propertyName, propertyValueObject);
			}
		}

		return a11yInfoJSON;
	}

	/**
	 * Builds a JSONObject from the map, recursing into nested maps, and stores it under
	 * propertyName in json once all entries are added; non-map values, booleans included, go in as
	 * they are rather than into a state object.
	 */
	private static void serializeA11yMapProperty(JSONObject json, String propertyName, Map mapProperty) {
		JSONObject mapPropertyJSON = BasicFactory.createJSONObject();
		final Set keys = mapProperty.keySet();
		for (Object key : keys) {
			final String dataSeriesPropertyName = (String) key;
			final Object propertyValueObject = mapProperty.get(key);
			if (propertyValueObject instanceof Map) { // handle a nested map
				serializeA11yMapProperty(mapPropertyJSON, dataSeriesPropertyName, (Map) propertyValueObject);
			} else {
				BasicFactory.put(mapPropertyJSON, dataSeriesPropertyName, propertyValueObject);
			}
		}
		BasicFactory.put(json, propertyName, mapPropertyJSON);
	}
}
