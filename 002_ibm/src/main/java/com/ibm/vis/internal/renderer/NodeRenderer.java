/*
 * Walks the scene tree depth-first, drawing each node before its children. render maps the clip
 * through the node's transform and tests whether the node's own text or geometry overlaps it. It
 * wraps drawing in a save/restore pair on the GraphicsRenderer and sends each child to the
 * NodeRenderer that the provider picks for its render type. renderNode is an empty hook for
 * subclasses, which can use canRenderShadow and canRenderGlow to decide which effects belong to
 * the current shadow pass.
 */
package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.List;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2014\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n"
        + "" })
public class NodeRenderer {
    /**
     * Renders the given node and all children to the renderer.
     */
    public final void render(GraphicsRenderer renderer, SceneNodeImpl node, Rect clipBounds,
            int baseTextDirection, int shadowPass, int recursionDepth) {
        if (clipBounds != null && node.getTransform() != null) {
            Affine affine = node.getTransform().getAffine();
            if (affine != null && !affine.isIdentity()) {
                // The clip comes in the coordinates outside this node's transform. Mapping it
                // through the inverse affine gives a bounding box in the node's own space, which
                // the children then receive.
                clipBounds = affine.getInverse().transformBoundingBox(clipBounds);
            }
        }
        SceneNodeRenderInfo renderInfo = node.getRenderInfo();
        Geom renderGeom = renderInfo.getRenderGeom();
        boolean hasText = renderInfo.getRenderText() != null;

        // Text nodes are skipped in the shadow pre-pass
        boolean processShape = hasText && shadowPass == RenderContext.SHADOW_PREPASS ? false : true;

        // A node with neither text nor geometry skips this test and keeps processShape true, so it
        // is still saved, passed to renderNode and restored without any clip check.
        if (processShape && (hasText || renderGeom != null)) {
            // Shall process node
            if (clipBounds == null) {
                processShape = true; // Render everything if no clip
            } else {
                // Clip
                Rect nodeBB = DirtyNodeManager.getNodeDirtyArea(node.getRenderInfo());
                // A node whose dirty area is null counts as lying outside the clip.
                processShape = nodeBB != null && nodeBB.intersectsRect(clipBounds);
            }
        }

        // Children are still visited when the node itself is skipped, because each child's area is
        // tested on its own.
        if (!processShape && node.getChildren().isEmpty()) {
            // Nothing to render, skip this node
            return;
        }

        // An out-of-bounds node gets no state change and no drawing, and its children are not
        // visited.
        if (processShape && !node.isOutOfBounds()) {
            // Update static graphics properties
            renderer.saveGraphicsState(node.getTransform(), node.getClipBounds());
            // Depth 0 and 1 (the root and its direct children) are drawn with SHADOW_DEFAULT
            // during the pre-pass or the single default pass. They are skipped in the post-pass,
            // so they are drawn only once.
            if (recursionDepth < 2) {
                // Nodes near the root are not rendered in the post pass
                if (shadowPass != RenderContext.SHADOW_POSTPASS) {
                    // Render node itself
                    renderNode(renderer, node, baseTextDirection, RenderContext.SHADOW_DEFAULT, recursionDepth);
                }
            } else {
                // Deeper nodes are rendered with the current shadow pass
                renderNode(renderer, node, baseTextDirection, shadowPass, recursionDepth);
            }
        }

        // Render all children
        if (!node.isOutOfBounds()) {
            // Children receive the clip already mapped into this node's space, along with the same
            // shadow pass.
            renderChildren(renderer, node, clipBounds, baseTextDirection, shadowPass, recursionDepth);
        }

        // Uses the same condition as the save above, so each save is matched by exactly one
        // restore.
        if (processShape && !node.isOutOfBounds()) {
            // Restore graphics properties
            renderer.restoreGraphicsState();
        }
    }

    protected void renderChildren(GraphicsRenderer renderer, SceneNodeImpl node, Rect clipBounds,
            int baseTextDirection, int shadowPass, int recursionDepth) {
        List<SceneNode> children = node.getChildren();
        if (!children.isEmpty()) {
            NodeRendererProvider nodeRendererProvider = renderer.getNodeRendererProvider();
            for (SceneNode child : children) {
                SceneNodeImpl childNode = (SceneNodeImpl) child;
                // Each child is cast to SceneNodeImpl and may get a different renderer; the depth
                // grows by one per level.
                NodeRenderer nodeRenderer = nodeRendererProvider.getNodeRenderer(childNode.getRenderType());
                nodeRenderer.render(renderer, childNode, clipBounds, baseTextDirection, shadowPass, recursionDepth + 1);
            }
        }
    }

    // Empty here, so a renderer of this exact class draws nothing for the node itself.
    protected void renderNode(GraphicsRenderer renderer, SceneNodeImpl node, int baseTextDirection, int shadowPass,
            int recursionDepth) {

    }

    // A shadow on an unfilled shape is drawn in the pre-pass and one on a filled shape in the
    // post-pass; SHADOW_DEFAULT allows both. For example, shouldFill true with shadowPass 1 gives
    // false.
    protected boolean canRenderShadow(RenderEffect renderEffect, int shadowPass, boolean shouldFill) {

        return renderEffect != null
                && (shadowPass == RenderContext.SHADOW_DEFAULT
                || (!shouldFill && shadowPass == RenderContext.SHADOW_PREPASS) || (shouldFill && shadowPass == RenderContext.SHADOW_POSTPASS));
    }

    // A glow is never drawn in the pre-pass, so when shadows are present it appears only in the
    // post-pass.
    protected boolean canRenderGlow(RenderEffect glowEffect, int shadowPass) {
        return (glowEffect != null)
                && ((shadowPass == RenderContext.SHADOW_DEFAULT) || (shadowPass == RenderContext.SHADOW_POSTPASS));
    }
}
