/*
 * Holds a highlight style as a JSON object together with an overlay flag. The flag starts true and
 * can be set directly or taken from a boolean "overlay" entry in the style passed to
 * setRepresentation.
 */
package com.ibm.vis.interaction;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
public class HighlightRepresentation {
	
	private JSONObject representation;
	private boolean overlay = true;
	
	public HighlightRepresentation(JSONObject representation) {
		setRepresentation(representation);
	}
	
	public void setRepresentation(final JSONObject representation) {
		// setStyle runs first so the lookup below reads this.representation; a null argument is
		// thus searched in the new empty object instead of in null.
		setStyle(representation);
		
		// Overlay stays true unless the style holds a boolean "overlay" entry
		Object overlayObject = BasicFactory.getItem(this.representation, "overlay");
		// A style without a boolean entry leaves overlay at its previous value; it is not reset to
		// true.
		if(overlayObject != null && BasicFactory.isBoolean(overlayObject)) {
			overlay = (Boolean) overlayObject;	
		}
	}

	public void setStyle(final JSONObject style) {
		// Null becomes an empty JSON object, so getStyle never returns null; setStyle alone leaves
		// overlay unchanged.
		if(style == null) representation = BasicFactory.createJSONObject();
		else representation = style;
	}
	
	public JSONObject getStyle() {
		return representation;
	}
	
	public void setOverlay(final boolean overlay) {
		this.overlay = overlay;
	}
	
	public boolean isOverlay() {
		return overlay;
	}

}
