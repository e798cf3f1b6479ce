package com.ibm.vis.engine.internal.scenemodifier;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneTree;

/**
 * Abstract class that modifies the scene tree to enable some processing 
 * which might not be feasible in the scripted pipeline. 
 * The scene modifier should run at the end of build scene and enable 
 * all the required changes to the scene.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class SceneModifier {
    
    protected SceneModifier() {
        
    }
    
    
    /**
     * Called once with the whole tree; it changes the tree in place and returns nothing.
     */
    public abstract void modifyScene(SceneTree scene);

    
}
