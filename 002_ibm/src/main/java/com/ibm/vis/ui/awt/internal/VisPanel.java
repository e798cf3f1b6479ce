/*
 * Swing panel that shows the image produced by its own SceneRendering. It forwards Vis, executor,
 * logger and metrics lookups to the owning VisControl. Each paint asks the rendering for its
 * image, which may block until a pending render finishes, and draws it at the origin. The panel is
 * non-opaque, so areas the image leaves uncovered show what lies behind. dispose only disposes the
 * rendering.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.VisCommandExecutor;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisPanel extends JPanel {

    private final VisControl control;
    private final SceneRendering rendering;

    public VisPanel(VisControl control, String name) {
        setName(name);

        // The rendering keeps this panel and calls back into it for the executor, logger and Vis
        // context.
        rendering = new SceneRendering(this);

        // Non-opaque, so uncovered areas are not filled with the background colour.
        setOpaque(false);
        this.control = control;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Pulling the image here means a paint can wait on a render that is still running.
        renderImage(g, makeImage());
    }

    /**
     * Represents the rendering aspects of the VisControl; an image can be
     * rendered from a scene tree.
     * 
     * @return the SceneRendering
     */
    public final SceneRendering getRendering() {
        return rendering;
    }

    /**
     * @return true if the VisControl uses fractional metrics for rendering, otherwise false
     */
    public boolean usesFractionalMetrics() {
        return control.usesFractionalMetrics();
    }

    public Image makeImage() {
        return getRendering().getImage();
    }

    /**
     * Only logs and schedules a repaint. The paint then reads the image from the rendering.
     */
    public void setCurrentImage(Image i) {
        if (getLogger() != null) {
            getLogger().trace(LogComponent.AppVisBoard, "VisControl: Setting Image");
        }

        repaint();
    }

    protected void renderImage(Graphics g, Image i) {
        if (i != null) {
            if (getLogger() != null) {
                getLogger().detail(LogComponent.AppVisBoard, "VisControl: Rendering Image");
            }
            // Drawn at the top-left corner with this panel as image observer, so later image
            // updates trigger repaints.
            g.drawImage(makeImage(), 0, 0, this);
        }
    }

    public void dispose() {
        rendering.dispose();
    }

    public Vis getVis() {
        return control.getVis();
    }

    public final VisCommandExecutor getExecutorService() {
        return control.getExecutorService();
    }

    LoggerImpl getLogger() {
        // The control's logger is cast to LoggerImpl because the rendering and this panel call its
        // detail and trace methods.
        return (LoggerImpl) control.getLogger();
    }

}
