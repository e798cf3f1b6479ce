/*
 * A composite node whose class id is always SCHEMA_SHAPE, which makes the JSON serializer send it
 * to its schema path, and whose type is fixed at construction.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

/**
 * 
 * SchemaSceneNode is a composite scene node of class SCHEMA_SHAPE, whose
 * children are serialized along with it.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class SchemaSceneNode extends CompositeSceneNode {
    
    /**
     * The constructor is package-private, so only this package creates these nodes, and the
     * serializer checks the type set here for TITLE.
     */
    SchemaSceneNode(SceneNodeType type) {
    	this.setType(type);
    }

		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SceneNodeClassId getClassId() {
		return SceneNodeClassId.SCHEMA_SHAPE;
	}

}
