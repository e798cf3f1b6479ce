package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.interaction.HighlightRepresentation;
import com.ibm.vis.interaction.internal.SceneState;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class StyleEffect extends Effect {

    private final int id;
    private final SceneState sceneState;
    /**
     * HighlightRepresentation representation contains the style specifications describing how the
     * selected items should be distinguished
     */
    private HighlightRepresentation representation;

    /** Items selected for editing */
    private final Set<SceneNodeImpl> editedSceneItems;

    /**
     * @param id : id used to target StyleEffect by sets
     */
    public StyleEffect(int priority, HighlightRepresentation r, int id, SceneState sceneState) {
        // Overlay-ness and style come from the representation, which is set before any apply;
        // animation is switched off for this effect.
        super(priority);
        this.sceneState = sceneState;
        setRepresentation(r);
        animated = false;
        this.id = id;
        editedSceneItems = new LinkedHashSet<SceneNodeImpl>();
    }

    /**
     * Update target scene items and record them as selected in the scene state
     */
    @Override
    public void setTargetIDs(Set<String> targetIDs) {
        // A null set leaves the inherited targets unchanged, but null is still passed on to the
        // scene state under this effect's id.
        if (targetIDs != null) {
            super.setTargetIDs(targetIDs);
        }
        sceneState.setSelectedItemsIDs(targetIDs, id);
    }

    public void setRepresentation(HighlightRepresentation representation) {
        this.representation = representation;
    }

    public void apply() {
        if (builder != null) {
            // Targets are recorded before styling so the scene state reflects the selection even
            // when no node is found for an id.
            setTargetIDs(newTargetIds);
            if (representation.isOverlay()) {
                // Overlay mode draws extra highlight shapes instead of restyling nodes; the
                // returned nodes are kept, with those of earlier applies, so remove() can delete them.
                Set<SceneNodeImpl> added = builder.addHighlightShapes(representation, newTargetIds, id);
                if (addedSceneItems == null)
                    addedSceneItems = added;
                else if (added != null)
                    addedSceneItems.addAll(added);
            } else {
                // Create an instance of StyleSpec so that it is possible to interpolate
                // properties.
                StyleSpec spec = (StyleSpec) SpecUtil.createSpecObject(representation.getStyle(), "StyleSpec");
                // Add override styles to all the items referredded to by newTargetIds
                for (String id : newTargetIds) {
                    // Ids that no longer resolve to a node are skipped here.
                    SceneNodeImpl item = (SceneNodeImpl) builder.sceneTree.findNode(id);
                    if (item != null) {
                        setKeyFrameAndAddOverrideStyle(item, spec);
                    }
                }

                // Update editedSceneItems by adding the items refered by newTargetIds
                for (String id : newTargetIds) {
                    // Unlike the loop above, a missing node is not skipped here; remove()
                    // tolerates the null entries this can leave.
                    SceneNodeImpl item = ((SceneNodeImpl) builder.sceneTree.findNode(id));
                    updateEditSceneItemsList(item);
                }
            }
        }
        // Pending targets are always reset, even without a builder, so a later apply only handles
        // ids queued after this call.
        newTargetIds = new LinkedHashSet<String>();
    }

    /**
     * Sets the key frame of the style interpolator and then adds the node itself. This method
     * handles composite and recursive composite.
     * 
     * @param item -- an item in the chart
     * @param spec -- an instance of StyleSpec with representation specifications for interpolation
     */
    private void setKeyFrameAndAddOverrideStyle(SceneNodeImpl item, StyleSpec spec) {
        // Only leaf nodes receive an override style; composites are walked recursively down to
        // their leaves.
        if (item instanceof CompositeSceneNode) {
            List<SceneNode> children = item.getChildren();
            for (SceneNode child : children) {
                setKeyFrameAndAddOverrideStyle((SceneNodeImpl) child, spec);
            }
        } else {
            StyleKeyFrame[] colorKeyFrames =
                    new StyleKeyFrame[] {makeSimpleStyleKeyFrame(item, spec, representation.isOverlay())};
            // A single key frame over the 0 to 1 span, so the style is applied without
            // intermediate steps.
            builder.addOverrideStyle(item, InterpolatorFactory.getStyleInterpolator(this, 0.0, 1.0, colorKeyFrames));
        }
    }

    /**
     * update editedSceneItems list of the StyleEffect. This method handles composite and recusive
     * composite.
     * 
     * @param item -- an item in the chart
     */
    private void updateEditSceneItemsList(SceneNodeImpl item) {
        // Mirrors the recursion used when styling, so every leaf that got an override is tracked
        // for removal.
        if (item instanceof CompositeSceneNode) {
            List<SceneNode> children = item.getChildren();
            for (SceneNode child : children) {
                updateEditSceneItemsList((SceneNodeImpl) child);
            }
        } else {
            // The set keeps insertion order and ignores leaves reached through more than one
            // target.
            editedSceneItems.add(item);
        }
    }

    /**
     * Clear is just another term for remove in this context
     */
    @Override
    public void clear() {
        remove();
    }

    public void remove() {
        for (SceneNodeImpl si : editedSceneItems) {
            // Null entries can come from ids that had no node when apply ran.
            if (si == null) {
                continue;
            }
            builder.removeOverrideStyle(si);
        }
        editedSceneItems.clear();
        // Clearing targets also clears this effect's selection in the scene state.
        setTargetIDs(new LinkedHashSet<String>());
        if (builder != null) {
            builder.removeAddedHighlightShapes(addedSceneItems);
        }
        // Dropping the shape list keeps a second remove from deleting the same shapes again.
        addedSceneItems = null;
    }
}
