/*
 * Scene node of type ELEMENT, extending CompositeSceneNode, that records an element type string, a
 * baseline shape, a labels flag and an optional link.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ElementGroupSceneNode extends CompositeSceneNode {

	// The element type
	private final String elementType;

	// The baseline of the element
	private Shape baseline;

	// Whether the element has labels
	private boolean elementHasLabels;

	// The link associated with this node, if any
	private String link;

	/**
	 * Sets the node type to ELEMENT; the labels flag starts false and the link null.
	 */
	ElementGroupSceneNode(String type, Shape baseline) {
		this.setType(SceneNodeType.ELEMENT);
		this.elementType = type;
		this.baseline = baseline;
	}

	/**
	 * Only the element type and the same baseline reference go into the copy, so the copy's labels
	 * flag is false and its link null whatever this node holds; after removeBaseline the copy has
	 * no baseline either.
	 */
	ElementGroupSceneNode copy() {
		return new ElementGroupSceneNode(this.elementType, this.baseline);
	}

	@Override
	public SceneNodeClassId getClassId() {
		return SceneNodeClassId.ELEMENT_GROUP;
	}

	public String getElementType() {
		return this.elementType;
	}

	public final Shape getBaseline() {
		return this.baseline;
	}

	public final void setHasLabels(boolean hasLabels) {
		this.elementHasLabels = hasLabels;
	}

	public final boolean hasLabels() {
		return this.elementHasLabels;
	}

	public void removeBaseline() {
		this.baseline = null;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final String getLink() {
		return this.link;
	}

}
