package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.interaction.effect.DirtyArea;
import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.spec.internal.LocalizationSpec;

import java.util.List;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2013,2014\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n" + "" })
public final class Renderer {
    private final SceneTree scene;

    private DirtyNodeManager dirtyNodeManager;

    /**
     * Constructor
     * 
     * @param scene
     *            Scene tree
     */
    public Renderer(SceneTree scene) {
        this.scene = scene;
    }

    public final void setDirtyNodeManager(DirtyNodeManager dirtyNodeManager) {
        this.dirtyNodeManager = dirtyNodeManager;
    }

    /**
     * Get the image size
     */
    public final Dim getRenderImageSize() {
        return getImageSize(scene);
    }

    /**
     * Render scene to the graphics renderer.
     */
    public void renderScene(GraphicsRenderer renderer) {
        render(renderer, scene, dirtyNodeManager);
    }

    /**
     * Render.
     * 
     * @param scene
     *            the scene
     */
    public static void render(GraphicsRenderer renderer, SceneTree scene, DirtyNodeManager dirtyNodeManager) {
        // Without a dirty-node manager the whole scene is drawn with no clip.
        if (scene == null) {
            return;
        }

        Rect rect = null;
        if (dirtyNodeManager != null) {
            DirtyArea sceneDirtyArea = dirtyNodeManager.getSceneDirtyArea();
            // A dirty area of type NONE means nothing changed, so the frame is skipped and
            // renderComplete is not called.
            if (sceneDirtyArea.getType() == DirtyArea.NONE) {
                // nothing to do
                return;
            }

            // Avoid rendering with any parts that are outside of the scene tree area
            rect = limitDirtyRect(sceneDirtyArea.getDirtyRectangle(), scene);
            // Clearing happens before the save so it is not limited by the new clip; the rectangle
            // may be null.
            renderer.clear(rect);
            if (rect != null) {
                // Restrict clip to the dirty rectangle
                renderer.saveGraphicsState(null, rect);
            }
        }

        // By default no base text direction is applied
        int baseTextDirection = RenderContext.BASE_TEXT_DIRECTION_DEFAULT;
        LocalizationSpec localization = scene.getLocalization();
        if (localization != null) {
            if ("ltr".equals(localization.baseTextDirection)) {
                baseTextDirection = RenderContext.BASE_TEXT_DIRECTION_LTR;
            } else if ("rtl".equals(localization.baseTextDirection)) {
                baseTextDirection = RenderContext.BASE_TEXT_DIRECTION_RTL;
            }
        }
        SceneNodeImpl node = scene.getRoot();
        NodeRendererProvider nodeRendererProvider = renderer.getNodeRendererProvider();
        // Throws if the root's render type has no renderer and slot 8 is also empty.
        NodeRenderer nodeRenderer = nodeRendererProvider.getNodeRenderer(node.getRenderType());

        // With shadows the tree is rendered in a pre-pass and a post-pass
        if (checkForShadows(node)) {
            nodeRenderer.render(renderer, node, rect, baseTextDirection, RenderContext.SHADOW_PREPASS, 0);
            nodeRenderer.render(renderer, node, rect, baseTextDirection, RenderContext.SHADOW_POSTPASS, 0);
        } else {
            nodeRenderer.render(renderer, node, rect, baseTextDirection, RenderContext.SHADOW_DEFAULT, 0);
        }

        // Matches the save made only when rect was non-null.
        if (rect != null) {
            // Restore the full clip
            renderer.restoreGraphicsState();
        }

        if (dirtyNodeManager != null) {
            dirtyNodeManager.renderComplete();
        }
    }

    /**
     * Limit the dirty rectangle to the scene tree size.
     * 
     * @param dirtyRectangle
     *            dirty rectangle, might be out of the scene tree width or height
     * @param tree
     *            scene tree
     * @return the dirty rectangle
     */
    private static Rect limitDirtyRect(Rect dirtyRectangle, SceneTree tree) {
        Rect rect = dirtyRectangle;

        Dim renderImageSize = tree.getScaledSize();

        if (dirtyRectangle != null) {

            // Clamping is done only when the rectangle sticks out of the scaled scene; a rectangle
            // already inside is returned as given.
            if (dirtyRectangle.getMinX() < 0 || dirtyRectangle.getMinY() < 0
                    || dirtyRectangle.getMaxX() > renderImageSize.getWidth()
                    || dirtyRectangle.getMaxY() > renderImageSize.getHeight()) {
                // Limit of min x position;
                double xmin = Math.max(dirtyRectangle.getMinX(), 0.0);
                // Limit of min y position;
                double ymin = Math.max(dirtyRectangle.getMinY(), 0.0);
                // Limited width
                double xmax = Math.min(dirtyRectangle.getMaxX() - xmin, renderImageSize.getWidth());
                // Limited height
                double ymax = Math.min(dirtyRectangle.getMaxY() - ymin, renderImageSize.getHeight());

                // One unit is added to width and height, so the example gives a 51-unit-wide
                // rectangle.
                rect = new Rect(xmin, ymin, xmax + 1, ymax + 1);
            }
        }

        return rect;
    }

    /**
     * Iterate through scene nodes and check for shadows
     */
    private static boolean checkForShadows(SceneNodeImpl node) {
        // Only nodes with a shape count; the search stops at the first shadow found, depth first.
        if (node.getShape() != null) {
            SceneNodeRenderInfo info = node.getRenderInfo();
            if (info != null) {
                RenderEffects renderEffects = info.getRenderEffects();
                if (renderEffects != null && renderEffects.getShadow() != null) {
                    return true;
                }
            }
        }

        List<SceneNode> children = node.getChildren();
        for (SceneNode child : children) {
            if (checkForShadows((SceneNodeImpl) child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculate the render image size from a scene tree, by using width and height of the tree
     * and the transform of the root node.
     * 
     * @param tree
     *            Scene tree
     * @return Image size
     */
    public static final Dim getImageSize(SceneTree tree) {
        Dim size = tree.getSize();

        TransformInfo transform = tree.getRoot().getTransform();
        Affine affine = transform == null ? null : transform.getAffine();
        if (affine != null) {
            // Only the far corner (width, height) is transformed, so a translation grows the size
            // and a scale multiplies it.
            Point p = affine.transform(size.getWidth(), size.getHeight());
            size = new Dim(p.getX(), p.getY());
        }

        // Truncated toward zero and kept at least 1, so 0.4 × 0 gives 1 × 1.
        int width = Math.max(1, (int) size.getWidth());
        int height = Math.max(1, (int) size.getHeight());

        return new Dim(width, height);
    }
}
