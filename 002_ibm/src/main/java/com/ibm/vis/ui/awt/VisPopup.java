/*
 * Shows a nested VisControl inside a scroll pane placed on the parent VisControl. show runs fixed
 * steps: make the pane if absent, make or reuse the popup control and give it the spec, copy info
 * from the parent, size the pane, then add the control to the pane's viewport and the pane to the
 * parent. The last two steps use the pane and control made earlier, so they must run in this
 * order. hide removes the pane and drops it, while the popup control is kept for the next show.
 */
package com.ibm.vis.ui.awt;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.AbstractPopup;
import com.ibm.vis.interaction.internal.InteractivityImpl;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")

public class VisPopup extends AbstractPopup {

	/**
	 * Null until show runs and set back to null by hide.
	 */
	private JScrollPane popupPanel;

	private Dim popupPanelSize;
	
	public VisPopup(VisControl parentVisControl) {
		super(parentVisControl);
	}

	@Override
	public void show(final JSONObject jsonSpec, final SceneItem sceneItem) {
		makePopupPanel();
		makePopupVisControl(jsonSpec);
		getPopupVisControl().copyInfoFrom((VisControl)parentVisControl);
		setPopupPanelSize();
		addControls();
	}

	@Override
	public void hide() {		
		((VisControl)parentVisControl).remove(popupPanel);
		((VisControl)parentVisControl).repaint();
		// The next show builds a fresh pane, so scroll-bar policies set on this one are not
		// carried over.
		popupPanel = null;
	}	
	
	private void makePopupPanel() {
		if (popupPanel == null)
			popupPanel = new JScrollPane();
	}
	
	protected void makePopupVisControl(final JSONObject jsonSpec) {
		assert jsonSpec != null;
		
		// The popup control is reused across shows; only its specification is replaced.
		if (popupVisControl == null)
			popupVisControl = new VisControl(null, "popupVisControl");
		
		popupVisControl.setSpecification(jsonSpec);		
	}
	
	private void setPopupPanelSize() {
		Dim popupVisSize = getPopupVisSize();
		
		calculatePopupPanelSize(popupVisSize);
		
		//no scroll bars when the whole popup vis fits into the panel
		if (popupVisSize.equals(popupPanelSize)) {
			// Both dimensions fit, so neither was capped and scroll bars are never needed.
			popupPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			popupPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); 
		}

		getPopupVisControl().setPreferredSize(new Dimension((int)popupVisSize.width, (int)popupVisSize.height));
		
		popupPanel.setBounds((int)popupPanelSize.width, (int)popupPanelSize.height, (int)popupPanelSize.width, (int)popupPanelSize.height);

	}
	
	private void addControls() {
		popupPanel.getViewport().add(getPopupVisControl());
		((VisControl)parentVisControl).add(popupPanel);

	}
	
	/**
	 * Returns 0 by 0 when the popup control has no interactivity or no Vis instance.
	 */
	protected Dim getPopupVisSize() {
		
		Vis vis = null;
		if (((InteractivityImpl)popupVisControl.getInteractivity()) != null) {
			vis = ((InteractivityImpl)popupVisControl.getInteractivity())
					.getVisInstance();
		}
		if (vis != null) {
			Dim dim = vis.getSize();
			return dim;
		}
		return new Dim(0.0, 0.0);
	}
	
	protected void calculatePopupPanelSize(Dim popupVisSize) {
		assert ((VisControl)parentVisControl).getSize()!= null;
		Dimension dimension = ((VisControl)parentVisControl).getSize();
		
		//at most half of the parent control in each direction
		popupPanelSize = new Dim(dimension.width/2, dimension.height/2);
		
		// Each side is capped at half the parent. A parent of 800x600 and a vis of 300x500 give a
		// panel of 300x300, so the sizes differ and scrolling stays possible.
		popupPanelSize.width = Math.min(popupVisSize.width, dimension.width/2);
		popupPanelSize.height = Math.min(popupVisSize.height, dimension.height/2);
	}

	final protected Dim getPopupPanelSize() {
		return popupPanelSize;
	}

	final protected VisControl getPopupVisControl() {
		return (VisControl)popupVisControl;
	}
	
}
