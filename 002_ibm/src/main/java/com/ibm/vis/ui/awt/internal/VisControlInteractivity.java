/*
 * Links the interaction layer's InteractivityImpl to an AWT VisControl and its SceneRendering. The
 * constructor gives the superclass the rendering's dirty-node manager and hands the inherited
 * highlightEffect map and scrollUnitRenderer to the control's rendering, so the rendering installs
 * the effects the superclass builds. Highlight and redraw callbacks forward to the rendering.
 * Showing highlights re-renders with flag 2, while a full redraw marks every node dirty and
 * re-renders with flag 0. New scene trees go to the control after the same global dirtying.
 * Interactivity work runs through the ThreadHelper supplied at construction.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.EventCoordinateHelper;
import com.ibm.vis.engine.internal.nativeImpl.ThreadHelper;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.interaction.Popup;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.events.DefenderInteractivityListener;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.InteractivityWrapper;
import com.ibm.vis.interaction.internal.events.EventDispatcher;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.ui.awt.VisControl;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisControlInteractivity extends InteractivityImpl {

    private final VisControl control;
    private final SceneRendering rendering;
    private Popup popup;
    private final ThreadHelper threadHelper;

    public VisControlInteractivity(VisControl vis, SceneRendering rendering, EventDispatcher dispatcher, ThreadHelper threadHelper) {
        // Each instance gets its own EventCoordinateHelper and shares the rendering's dirty-node
        // manager with the superclass.
        super(vis.getVis(), new EventCoordinateHelper(), dispatcher, null, rendering.getDirtyNodeManager());
        this.control = vis;
        this.rendering = rendering;
        this.threadHelper = threadHelper;
        // highlightEffect and scrollUnitRenderer are inherited fields. Whatever they hold once the
        // superclass constructor returns is what the rendering keeps.
        this.control.getRendering().setEffects(highlightEffect);
        vis.getRendering().setScrollUnit(scrollUnitRenderer);
        this.addInteractivityListener(new DefenderInteractivityListener());
    }

    public void reset() {
    }

    public void setStartAnimation(Effect effect) {
        control.getRendering().setStartEffect(effect);
    }

    @Override
    public void installHighlightEffectOnScene(SceneTree scene, int index) {
        rendering.installHighlightEffectOnScene(scene, index);
    }

    @Override
    public void installHighlightEffect(int index) {
        // Uses the tree from the superclass's scene state, not the rendering's stored scene.
        installHighlightEffectOnScene(getSceneState().getSceneTree(), index);
    }

    @Override
    public void installMoreEffects() {
        rendering.installMoreEffects();
    }

    @Override
    public void rendererShowHighlights(SceneItem[] sceneItems) {
        // Flag 2 re-renders with the Vis context's fractional-metrics setting.
        rendering.sceneEffectsChanged(2);
    }

    @Override
    public void rendererRedrawSceneTree() {
        // Everything is marked dirty first so the re-render redraws every node, not only changed
        // ones.
        rendering.getDirtyNodeManager().makeGloballyDirty();
        rendering.sceneEffectsChanged(0);
    }

    @Override
    public Dim getCanvasDimensions() {
        // Canvas size is the control's current pixel width and height.
        return new Dim(control.getWidth(), control.getHeight());
    }

    @Override
    @Deprecated
    public void setScene(JSONArray scene) {
    }

    public void setScene(SceneTree scene) {
    }

    @Override
    public void executeInteractivity(InteractivityWrapper inter) {
        // Delegates to the ThreadHelper given at construction.
        threadHelper.executeInteractivity(inter);
    }

    @Override
    @Deprecated
    public JSONArray getScene() {
        return control.getScene();
    }

    @Override
    public Popup getPopup() {
        // Created on first request and reused afterwards.
        if (popup == null) {
            popup = new VisPopup(control);
        }
        return popup;
    }

    @Override
    public void setSceneTree(SceneTree sceneTree) {
        // Make sure to render all items in the new scene, in case they weren't dirty
        control.getRendering().getDirtyNodeManager().makeGloballyDirty();
        // Dirtying must precede the hand-off so the new tree's first render covers every node.
        control.setSceneTree(sceneTree);
    }

}
