package com.ibm.vis.interaction;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;

/**
 * This class describes the pop-up popup API for a chart.The <code>Popup</code> class 
 * enables custom pop ups to be displayed.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface Popup {
	
	/**
	 * <p> Shows the custom popup content, at the location specified by the
	 * scene item or point which is specified, which may be specified in the options.
	 * Specify the content in the options.<p>
	 * <p>
	 * Set the pop up properties using the <code>Popup</code> property in the options:
	 * <ul>
	 * <li><code>Popup.element</code> - The content of the pop up, this can be one of:
	 * <ul><li>String : The pop up content will be initialized using the supplied string as the inner html of the popup.</li>
	 *  <li>HTMLElement : The pop up content will be initialized using the supplied HTMLElement.</li>
	 *  <li>Function(renderer) : The pop up content will be initialized using the HTML DIV element returned by the function.</li> </ul>
	 * </li>
	 * 
	 * <li><code>Popup.absolute</code> - Specifies the popup position is an absolute offset
	 * in the chart container, independent of the position of the item referenced by the sceneItem.</li>
	 * <li><code>Popup.position</code> Specifies the pop up position is relative to the SceneItem reference, in the direction
	 * specified as follows. Used also to position the popup appropriately by aligning the pointer to the closest
	 * appropriate edge of the popup. If this option is not specified, the position is determined automatically:
	 * <ul>
	 * <li>up (0 degrees) </li>
	 * <li>down (180 degrees) </li>
	 * <li>left (90 degrees) </li>
	 * <li>right (-90 degrees) </li></ul></li>
	 * 
	 * <li><code>Popup.maxWidth</code> - The maximum width of the popup, specified in pixels.
	 * If not specified the width of the item which is initializing the popup will be used.</li>
	 * <li><code>Popup.minWidth</code> - The Minimum width of the popup, specified in pixels.
	 * If not specified 0 will be used.</li>
	 * <li><code>Popup.offset</code> - The offset of the pointer from the edge / bracket used to
	 * specify the popup position specified as an array of numbers (in the case of position left \ right, the y offset).
	 * <font face="courier new"><b>"Popup": { "offset": [0, 120] }</b></font></li>
	 * <li>Default - 10 </li>
	 * <li><code>Popup.padding</code> -> Padding between the popup and popup content, specified in pixels. If no padding is specified,
	 * no padding will be added.</li>
	 * <li><code>Popup.styles</code> ->Inline styles to apply to the popup element. To set flag descriptor
	 * <font face="courier new"><br/>"Popup": { "styles": { "position": "absolute", "background":
	 * "#fff" } }</font><br/>Default - {}</li>
	 * </ul>
	 * </p> 
	 * @param options the options properties.
	 * @param item the scene item to base the initial popup position on (relative to which the popup will always
	 * be positioned.
	 * @param point if item is null, this point indicates the position in screen coordinates relative to which the
	 * pop up will be positioned.
	 * 
	 */
	public void showPopup(JSONObject options, SceneItem item, Point point);

	/**
	 * Hides the custom popup. 
	 */
	public void hidePopup();

}
