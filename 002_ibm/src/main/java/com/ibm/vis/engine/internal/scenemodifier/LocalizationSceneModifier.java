/*
 * Copies the localization spec held by the VisContext onto the scene tree, so setContext must be
 * called before modifyScene. With no context or no spec, the tree is left as it was.
 */
package com.ibm.vis.engine.internal.scenemodifier;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.LocalizationSpec;

/**
 * Attaches localization information to the scene tree.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class LocalizationSceneModifier extends SceneModifier {

    /**
     * Stays null until setContext is called, and modifyScene does nothing while it is null.
     */
    private VisContext visContext = null;

    public LocalizationSceneModifier() {

    }

    public void setContext(VisContext context) {
        this.visContext = context;
        return;
    }
    
    @Override
    public void modifyScene(SceneTree scenetree) {
        if (scenetree == null || visContext == null) {
            return;
        }

        // Attach the localization spec to the scene tree
        LocalizationSpec localizationSpec = visContext.getLocalizationSpec();
        // A null spec skips the call, so any localization already on the tree is kept.
        if (localizationSpec != null) {
            // If there is no localization spec, then do not update.
            scenetree.setLocalization(localizationSpec);
        }

        return;
    }

}
