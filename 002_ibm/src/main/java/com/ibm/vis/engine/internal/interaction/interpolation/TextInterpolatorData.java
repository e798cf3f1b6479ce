package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Caches values used through the interpolation of a glyph text.
 * Differs from TransformInterpolatorData in that text interpolation requires
 * the entire item at the end. It holds the item, its shape text and whether
 * that text is whitespace only.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Charting Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
class TextInterpolatorData {

	private final JSONObject item;
	private final String text;
	private final boolean whitespace;
	
	/** Caches the item, its text and whether the text is whitespace
	 * 	@param item JSON of the primitive to be transformed */
	private TextInterpolatorData(JSONObject item) {
		this.item = item;
		// A missing shape text defaults to the empty string, which is then tested for whitespace.
		this.text = (String) BasicFactory.getItemWithDefault(
				        	BasicFactory.getItem(item, "shape"), "text", "");
		// This is computed once here because interpolate() checks it on every frame.
		this.whitespace = BasicFactory.isWhitespaceString(text);
	}

	/** Convenience method to create an instance of TextInterpolatorData
	 *  @param obj JSON of the primitive to be transformed
	 *  @return the new TextInterpolatorData with all variables set */
	static TextInterpolatorData makeTextInterpolatorData(JSONObject obj) {
		return new TextInterpolatorData(obj);
	}

	/** @return the JSON item of the primitive */
	public final JSONObject getItem() {
		return item;
	}
	
	/** @return the text of the primitive's shape */
	public final String getText() {
		return text;
	}
	
	/** @return true if the text is whitespace only */
	public final boolean isWhitespace() {
		return whitespace;
	}
	
}
