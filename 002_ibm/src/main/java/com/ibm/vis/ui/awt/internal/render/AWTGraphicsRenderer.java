package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.PlatformDefaults;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.renderer.GraphicsRenderer;
import com.ibm.vis.internal.renderer.NodeRenderer;
import com.ibm.vis.internal.renderer.NodeRendererProvider;
import com.ibm.vis.scenetree.provisional.TransformInfo;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Stack;

/** This is the AWT implementation of the GraphicsRenderer interface which supports
* saving, restoring and setting the transform and set clip operations as well as
* providing the NodeRenderer implementations which will actually render the SceneTree
* nodes into this GraphicsRenderer.
*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class AWTGraphicsRenderer implements GraphicsRenderer, NodeRendererProvider {

	// The shared NodeRenderer for the AWT environment.
	private static final AWTNodeRenderer AWT_NODE_RENDERER = new AWTNodeRenderer();

	private final Graphics2D g;
	private final Stack<AffineTransform> transforms;
	private final Stack<Shape> clips;
	private boolean isDisposed;

	private int width;
	private int height;

	public AWTGraphicsRenderer(Graphics2D g, int width, int height, boolean fractionalMetricHint) {
		this.width = width;
		this.height = height;
		// Works on a copy of the caller's Graphics, so hints, transforms and clips set here never
		// change the caller's state; dispose frees only the copy.
		this.g = (Graphics2D) g.create();
		transforms = new Stack<AffineTransform>();
		clips = new Stack<Shape>();
		isDisposed = false;
		setGraphicsInitialState(fractionalMetricHint);
	}

	public AWTGraphicsRenderer(Graphics2D g, int width, int height) {
		this(g, width, height, PlatformDefaults.usesFractionalMetrics);
	}

	/**
	 * Pure stroke control keeps geometry unadjusted, so shapes render at exact positions.
	 */
	private void setGraphicsInitialState(boolean fracitonalMetric) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                   RenderingHints.VALUE_ANTIALIAS_ON);
		if (fracitonalMetric) {
			g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
			                   RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
			                   RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		}
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
		                   RenderingHints.VALUE_STROKE_PURE);
	}

	/** Saves the graphics state of the GraphicsRenderer and then sets
	* the provided transform info and the clip.
	* @param transform The transform info to be set
	* @param clip The clip shape to be set
	*/
	@Override
	public void saveGraphicsState(TransformInfo transform, Rect clip) {
		// Transform and clip are pushed first and applied after, so the clip is in the new
		// coordinates and restoreGraphicsState pops both in pairs.
		transforms.push(this.g.getTransform());
		if (transform != null) {
			AffineTransform at = AWTConverter.getTransform(transform);
			if (at != null)
				this.g.transform(at);
		}
		clips.push(this.g.getClip());
		if (clip != null) {
			Shape c = AWTConverter.getShape(clip);
			// Graphics2D.clip intersects with the current clip, so nested saves only narrow the
			// drawable area.
			if (c != null)
				this.g.clip(c);
		}
	}

	/** Restores the graphics state of the GraphicsRenderer.
	*/
	@Override
	public void restoreGraphicsState() {
		// Every restore needs a matching save; an extra one makes Stack.pop throw
		// EmptyStackException.
		this.g.setClip(clips.pop());
		this.g.setTransform(transforms.pop());
	}

	@Override
	public void clear(Rect clip){
		Composite composite = g.getComposite();
		// The Clear rule makes the filled area fully transparent instead of painting over it; the
		// old composite is then put back.
		g.setComposite(AlphaComposite.Clear);
		if(clip== null)
			g.fillRect(0, 0, width, height);
		else
			g.fillRect((int)clip.getX(), (int)clip.getY(), (int)clip.getWidth(), (int)clip.getHeight());
		g.setComposite(composite);
	}

	final Graphics2D getGraphics() {
		return g;
	}

	public void dispose() {
		// Safe to call more than once; the copied Graphics is disposed only the first time.
		if (!isDisposed) {
			g.dispose();
			isDisposed = true;
		}
	}

	/** Returns the NodeRendereProvider for the AWT implementation
	* @return The NodeRenderProvider for the AWT implementation.
	*/
	@Override
	public NodeRendererProvider getNodeRendererProvider() { return this; }

	/** Returns the NodeRenderer for the specified node type;
	* the same AWT renderer is used for every node type.
	*
	* @param nodeType The node type
	*/
	@Override
	public NodeRenderer getNodeRenderer(int nodeType) {
		// The shared renderer is returned for every node type.
		return AWT_NODE_RENDERER;
	}
}
