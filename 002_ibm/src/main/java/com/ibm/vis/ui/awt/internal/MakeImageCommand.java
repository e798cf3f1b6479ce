/*
 * Renders the scene into a new ABGR image as a command and hands it to the owning SceneRendering.
 * call() reads the size from the renderer and allocates the image, then copies the previous image
 * when its size matches, or else marks the dirty-node manager globally dirty so every node is
 * drawn. It renders through an AWTGraphicsRenderer wrapping the image's graphics. When the size
 * cannot be used, it shows a non-modal error dialog and returns the previous image instead.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.nativeImpl.VisCommand;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.internal.renderer.Renderer;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.ui.awt.internal.render.AWTGraphicsRenderer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Command to make image
 */
public class MakeImageCommand extends VisCommand {
	private final SceneRendering owner;
	private final Renderer renderer;
	private final Image previousImage;
	private final LoggerImpl logger;
	private final static boolean DEBUG = false;
	private boolean useFractionalMetrics;

	public MakeImageCommand(String className, Renderer renderer,
			SceneRendering owner, Image previousImage, LoggerImpl logger,
			boolean useFractionalMetrics) {
		super(null, VisCommand.Type.render, VisCommand.SubType.general, className);
		this.renderer = renderer;
		this.previousImage = previousImage;
		this.owner = owner;
		this.logger = logger;
		this.useFractionalMetrics = useFractionalMetrics;
	}

	@Override
	public Image call() throws Exception {

		final Dim imageSize = renderer.getRenderImageSize();
		int width = (int) imageSize.getWidth(); 
		int height = (int) imageSize.getHeight();
		// Catches one negative side, or an int product that overflows: 50000 x 50000 wraps to
		// -1794967296.
		if (height * width < 0) {
			return showErrorDialog();
		}
		BufferedImage image = null;
		Graphics2D g2d = null;
		try {
			image = new BufferedImage(width, height,
					BufferedImage.TYPE_4BYTE_ABGR);
			g2d = image.createGraphics();
		} catch (Exception e) {
			return showErrorDialog();
		}
		
		// Earlier pixels are reused only at the same size; otherwise nothing was copied, so every
		// node is marked dirty and drawn in full.
		if (previousImage != null
				&& previousImage.getWidth(null) == width
				&& previousImage.getHeight(null) == height) {
			g2d.drawImage(previousImage, 0, 0, width, height, owner.getComponent());
			if (logger != null) {
				logger.detail(LogComponent.AWTEngine, "Using existing image");
			}
		} else {
			DirtyNodeManager dirtyNodeManager = owner.getDirtyNodeManager();
			if (dirtyNodeManager != null) {
				dirtyNodeManager.makeGloballyDirty();
			}
		}
		try {
			if (logger != null) {
				logger.logStartTime(LogComponent.AWTEngine,
						"MakeImage: Rendering Scene");
			}
			AWTGraphicsRenderer g2dr = new AWTGraphicsRenderer(g2d, image.getWidth(), image.getHeight(), useFractionalMetrics);
			// The nested finally blocks dispose the wrapper and then the graphics even if
			// rendering throws; the exception then leaves call() and setImage is skipped.
			try {
				renderer.renderScene(g2dr);
			} finally {
				g2dr.dispose();
			}
		} finally {
			g2d.dispose();
		}
		if (logger != null) {
			logger.logEndTime(LogComponent.AWTEngine,
					"MakeImage: Rendering Scene");
		}
		if (owner != null) {
			owner.setImage(image);
		}
		if (logger != null) {
			logger.trace(LogComponent.AppVisBoard, "MakeImage: Returning image");
		}
		return image;
	}

	/**
	 * The dialog is non-modal, so call() does not wait on the user; the returned previous image
	 * may be null.
	 */
	private Image showErrorDialog() {
		JOptionPane pane = new JOptionPane(
				"The created image is too large to display , please specify different values in the dialog.",
				JOptionPane.ERROR_MESSAGE);
		JDialog dialog = pane.createDialog("Error");
		dialog.setModal(false);
		dialog.setVisible(true);
		return previousImage;
	}

}
