/*
 * Holds the scene tree shown in a VisPanel and turns it into an image. setScene stores the tree
 * under the object lock, resets dirty-node tracking, installs the start effect and the ongoing
 * style effects, and renders at once unless a start effect was installed over a previous scene.
 * Renders run as a MakeImageCommand on the panel's executor. Their future is kept in imageFuture
 * so getImage can wait on it. setImage stores an image it is handed, resizes the panel on the
 * Swing thread when the sizes differ, and repaints. Effects passed to execute run on the same
 * executor.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitRenderer;
import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.interaction.effect.EffectBuilder;
import com.ibm.vis.engine.internal.interaction.effect.EffectRunnable;
import com.ibm.vis.engine.internal.interaction.effect.SceneOwner;
import com.ibm.vis.engine.internal.interaction.effect.StyleEffect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.PlatformDefaults;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.internal.renderer.Renderer;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SceneRendering implements SceneOwner {

    /**
     * Supplies the executor, logger and Vis context. setImage and the fractional-metrics choice in
     * sceneEffectsChanged check it for null.
     */
    private VisPanel component; // Null once disposed
    private Effect startEffect;
    /**
     * Keyed by logical index. installHighlightEffectOnScene installs one entry by key, while
     * installMoreEffects installs every value and takes its timing from the entry at key 0.
     */
    private Map<Integer, StyleEffect> ongoingEffects;

    private ScrollUnitRenderer scrollUnitRenderer;
    /**
     * Latest pending render, published together with clearing image so getImage falls back to
     * waiting on it.
     */
    private Future<Image> imageFuture;
    /**
     * Each execute call replaces this, so waitForStartAnimationCompletion waits only for the most
     * recent effect.
     */
    private Future<Boolean> startAnimationFuture;
    private SceneTree storedScene;
    private DirtyNodeManager dirtyNodeManager;
    /**
     * Last finished image; null while a render is pending.
     */
    private Image image;

    public SceneRendering(VisPanel component) {
        this.component = component;
        // Created once and shared with every Renderer built here and with callers of
        // getDirtyNodeManager, so dirty marks made elsewhere reach the next render.
        this.dirtyNodeManager = new DirtyNodeManager();
    }

    @Override
    public DirtyNodeManager getDirtyNodeManager() {
        return dirtyNodeManager;
    }

    @Override
    public void execute(final EffectRunnable effect) {
        // Wraps the EffectRunnable in a plain Runnable so it can be handed to EffectCommand.
        final Runnable effectRunnable = new Runnable() {
            @Override
            public void run() {
                effect.run();
            }
        };

        startAnimationFuture = component.getExecutorService().execute(new EffectCommand("Effect", effectRunnable, getLogger()));
    }

    @Override
    public void sceneEffectsChanged(int flags) {
        LoggerImpl logger = getLogger();
        if (logger != null) {
            logger.detail(LogComponent.AWTEngine, "SceneRendering: sceneEffectsChanged");
        }
        // Renders the image on the executor thread and waits for the result.

        Renderer renderer = new Renderer(storedScene);
        renderer.setDirtyNodeManager(dirtyNodeManager);
        // Flag 1 forces fractional metrics. Other flags use the Vis context's setting, or the
        // platform default once the panel is gone. Example: rendererShowHighlights passes 2, so
        // with a live panel the Vis context decides.
        boolean usesFractional = flags == 1 ? true : (getComponent() != null) ? getComponent().getVis().getVisContext().usesFractionalMetrics()
                : PlatformDefaults.usesFractionalMetrics;
        // The current image and this owner are handed to the command along with the renderer.
        MakeImageCommand makeImageCommand = new MakeImageCommand("Make Image", renderer, this, image, logger, usesFractional);
        Future<Image> oldFuture = component.getExecutorService().execute(makeImageCommand);

        // Clearing image and publishing the future under one lock means a getImage call that sees
        // no image finds the new future.
        synchronized (this) {
            image = null;
            imageFuture = oldFuture;
        }

        try {
            if (logger != null) {
                logger.trace(LogComponent.AWTEngine, "SceneRendering: sceneEffectsChanged waitUntilRefreshed");
            }
            // Blocks the caller until the render finishes. On interrupt it returns with image
            // still null and imageFuture set, so a later getImage waits on that future instead.
            image = oldFuture.get();
        } catch (InterruptedException e1) {
            return;
        } catch (ExecutionException e) {
            String message = getMessage(e);
            if (logger != null) {
                logger.log(LogLevel.Error, LogComponent.AWTEngine, message, "exception", e);
            }
            // VisException is unchecked, so it is rethrown unchanged. Any other cause is wrapped
            // in an EngineException with EFFECTS_FAIL and keeps the original as its cause.
            if (e.getCause() instanceof VisException) {
                throw (VisException) e.getCause();
            }
            EngineException ee = new EngineException(message, ErrorCode.EFFECTS_FAIL, null);
            ee.initCause(e.getCause());
            throw ee;
        }
    }

    /**
     * Uses the cause's message, or a fixed text when there is no cause or its message is null.
     */
    private static String getMessage(Exception e) {
        String message = (e.getCause() != null) ? e.getCause().getMessage() : null;
        if (message == null) {
            message = "Error processing effects change";
        }
        return message;
    }

    private LoggerImpl getLogger() {
        return component.getLogger();
    }

    /**
     * Returns the cached image, or waits on the pending render and caches its result. An interrupt
     * or cancellation yields null. With no pending future, the current (null) image is returned. A
     * failure is logged and rethrown as in sceneEffectsChanged, but with RENDER_FAIL.
     */
    public Image getImage() {

        if (image != null) {
            return image;
        }

        try {
            if (imageFuture != null) {
                image = imageFuture.get();
                return image;
            }
        } catch (InterruptedException e) {
            // TODO: Could repeat on another thread
            image = null;
        } catch (CancellationException e) {
            image = null;
        } catch (ExecutionException e) {
            LoggerImpl logger = getLogger();
            if (logger != null) {
                logger.log(LogLevel.Error, LogComponent.AWTEngine, "Error making image", "exception", e);
            }
            if (e.getCause() instanceof VisException) {
                throw (VisException) e.getCause();
            }
            String message = (e.getCause() != null) ? e.getCause().getMessage() : null;
            if (message == null) {
                message = "Error making image";
            }
            EngineException ee = new EngineException(message, ErrorCode.RENDER_FAIL, null);
            ee.initCause(e.getCause());
            throw ee;
        }
        return this.image;
    }

    /**
     * Return the scaled size of the stored scene.
     * 
     * @return the scaled size, or null if there is no stored scene
     */
    public synchronized Dim getSize() {
        return storedScene == null ? null : storedScene.getScaledSize();
    }

    public void setEffects(Map<Integer, StyleEffect> ongoingEffects) {
        this.ongoingEffects = ongoingEffects;
    }

    public final SceneTree getStoredScene() {
        return storedScene;
    }

    public void setScrollUnit(ScrollUnitRenderer scrollUnitRenderer) {
        this.scrollUnitRenderer = scrollUnitRenderer;
    }

    /**
     * The whole update holds the lock, so getSize blocks until any render started here completes.
     */
    public void setScene(SceneTree scene) {
        synchronized (this) {
            SceneTree previousScene = this.storedScene;
            this.storedScene = scene;
            // Passes true when the very same tree object is set again.
            dirtyNodeManager.reset(previousScene == storedScene);
            // installStartEffect runs first in every case, but it only counts as installed when
            // there was a previous scene. Example: on the first scene with a start effect, the
            // effect starts, and a render still happens immediately.
            boolean installedStartEffect = installStartEffect(previousScene) && previousScene != null;
            // Ongoing and scroll-unit effects are installed whether or not a start effect ran.
            installMoreEffects();

            if (!installedStartEffect) {
                // Flag 0 takes the fractional-metrics setting from the Vis context.
                sceneEffectsChanged(0);
            }
        }
    }

    public void setStartEffect(Effect startEffect) {
        this.startEffect = startEffect;
    }

    void installHighlightEffect(int logicalX) {
        installHighlightEffectOnScene(storedScene, logicalX);
    }

    /**
     * Installs the single effect stored under logicalX with a non-animated, zero-time builder. The
     * builder is not started here.
     */
    void installHighlightEffectOnScene(SceneTree scene, int logicalX) {
        if (ongoingEffects != null) {
            Effect indicatorEffect = ongoingEffects.get(logicalX);
            indicatorEffect.install(new EffectBuilder(scene, this, false, 0));
        }
    }

    /**
     * All style effects share one builder that is started once after every install. It is animated
     * over 100 only when the effect at key 0 is animated. The scroll unit gets its own animated
     * builder with time 1.
     */
    void installMoreEffects() {
        if (ongoingEffects != null) {
            Effect firstEffect = ongoingEffects.get(0);
            EffectBuilder effectBuilder;
            // TODO: Proper animation time
            if (firstEffect.isAnimated()) {
                effectBuilder = new EffectBuilder(storedScene, this, true, 100);
            } else {
                effectBuilder = new EffectBuilder(storedScene, this, false, 0);
            }
            if (ongoingEffects != null && ongoingEffects.size() > 0) {
                for (StyleEffect effect : ongoingEffects.values()) {
                    effect.install(effectBuilder);
                }
            }
            effectBuilder.start();
        }
        if (scrollUnitRenderer != null) {
            scrollUnitRenderer.install(new EffectBuilder(storedScene, this, true, 1), component.getVis());
        }
    }

    /**
     * Skipped while the Vis context is updating the viewport. Otherwise the builder takes the
     * effect's own animation flag and time, and the previous scene is passed in (null for the
     * first scene).
     */
    private boolean installStartEffect(SceneTree oldScene) {
        if (startEffect != null && !component.getVis().getVisContext().isUpdateViewport()) {
            EffectBuilder effectBuilder = new EffectBuilder(storedScene, this, startEffect.isAnimated(), startEffect.getTime());
            startEffect.installWithPrevious(effectBuilder, oldScene);
            effectBuilder.start();
            return true;
        }
        return false;
    }

    /**
     * Any exception, including interruption, is swallowed, so this always returns normally.
     */
    public void waitForStartAnimationCompletion() {
        if (startAnimationFuture != null) {
            try {
                startAnimationFuture.get();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Afterwards getSize returns null and setImage no longer resizes or repaints.
     */
    public void dispose() {
        this.component = null;
        this.storedScene = null;
    }

    @Override
    public boolean isInterrupted() {
        // A pending interrupt is reported without sleeping.
        if (Thread.currentThread().isInterrupted()) {
            return true;
        }
        try {
            // The 1 ms sleep throws if the thread is interrupted during the pause, which is
            // reported as true.
            Thread.sleep(1);
            return false;
        } catch (InterruptedException e) {
            return true;
        }
    }

    public VisPanel getComponent() {
        return component;
    }

    /**
     * A resize is queued only for images larger than 5 pixels in both dimensions whose size
     * differs from the panel. Example: a 400x300 image in a 380x300 panel queues a resize to
     * 400x300. A repaint follows whenever the panel exists, even for a null image.
     */
    public void setImage(BufferedImage image) {
        this.image = image;
        if (component != null && image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            // Not sure exactly what is too small -- 1x1 perhaps, but a few to
            // be on the safe side
            if (width > 5 && height > 5) {
                Dimension dim = component.getSize();
                if (dim.width != width || dim.height != height) {
                    SwingUtilities.invokeLater(new ComponentResizer(component, width, height));
                }
            }
        }
        if (component != null) {
            component.repaint();
        }
    }

    /**
     * Applies the size on the event dispatch thread to the panel captured when it was queued.
     */
    private static class ComponentResizer implements Runnable {
        VisPanel component;
        int width;
        int height;

        ComponentResizer(VisPanel component, int width, int height) {
            this.component = component;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            component.setSize(width, height);
        }
    }

}
