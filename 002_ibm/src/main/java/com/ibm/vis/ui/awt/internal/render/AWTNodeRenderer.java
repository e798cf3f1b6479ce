package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.internal.renderer.GraphicsRenderer;
import com.ibm.vis.internal.renderer.NodeRenderer;
import com.ibm.vis.internal.renderer.RenderContext;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n" + "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright ExampleCo 2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n" + "\r\n")
public class AWTNodeRenderer extends NodeRenderer {

	/**
	 * baseTextDirection is only passed on to TextShape; shapes ignore it. A shadowPass of
	 * SHADOW_DEFAULT or SHADOW_POSTPASS draws every layer; any other value draws the shadow only.
	 */
	@Override
	protected void renderNode(GraphicsRenderer renderer, SceneNodeImpl node, int baseTextDirection, int shadowPass, int recursionDepth) {
		SceneNodeRenderInfo info = node.getRenderInfo();
		TextInfo textInfo = info.getRenderText();
		if (textInfo == null) {
			// render a shape
			renderShape(renderer, AWTConverter.getShape(info.getRenderGeom()), info, shadowPass);
		} else if (info.getRenderBounds() != null) {
			// render some text
			renderShape(renderer, new TextShape(info.getRenderBounds(), textInfo, baseTextDirection), info, shadowPass);
		}
	}

	/**
	 * Paint order is shadow, glow, fill, image, stroke, with each layer drawn over the previous
	 * one. Text gets no image or stroke.
	 */
	private void renderShape(GraphicsRenderer renderer, Shape shape, SceneNodeRenderInfo info, int shadowPass) {
		// no shape? no render
		if (shape == null) {
			return;
		}

		// The renderer must be an AWTGraphicsRenderer, otherwise this cast throws
		// ClassCastException.
		Graphics2D g = ((AWTGraphicsRenderer) renderer).getGraphics();
		boolean isText = shape instanceof TextShape;

		// render shadow
		{
			RenderEffect shadow = info.getRenderEffects() == null ? null : info.getRenderEffects().getShadow();
			// The shadow is checked on every pass; canRenderShadow decides using shadowPass and
			// whether the shape is text.
			if (canRenderShadow(shadow, shadowPass, isText)) {
				new AWTBlurEffectRenderer(g, shadow, true).render((shape), info);
			}
		}

		// every pass but the shadow pre-pass
		if (shadowPass == RenderContext.SHADOW_DEFAULT || shadowPass == RenderContext.SHADOW_POSTPASS) {
			// render glow
			{
				RenderEffect glow = info.getRenderEffects() == null ? null : info.getRenderEffects().getGlow();
				if (glow != null) {
					new AWTBlurEffectRenderer(g, glow, false).render(shape, info);
				}
			}

			// render fill
			{
				Paint fill = AWTConverter.getFill(info.getRenderFill());
				if (fill != null) {
					g.setPaint(fill);
					if (isText) {
						((TextShape) shape).render(g);
					} else {
						// Any Throwable from filling is swallowed, so a bad shape skips its fill
						// but the image and stroke are still attempted.
						try {
							g.fill(shape);
						} catch (Throwable t) {
						}
					}
				}
			}

			// shapes
			if (!isText) {
				// render image.
				if (info.getRenderImage() != null) {
					// Drawn after the fill so the image sits on top of the background, and before
					// the stroke so the outline stays visible.
					new AWTImageRenderer(info).renderImage(g, shape);
				}

				// render stroke
				{
					Stroke stroke = AWTConverter.getStroke(info.getRenderStroke());
					Color strokeColor = AWTConverter.getStrokeColor(info.getRenderStroke());
					// Both a stroke and a colour are required; with either one missing, no outline
					// is drawn.
					if (stroke != null && strokeColor != null) {
						g.setStroke(stroke);
						g.setColor(strokeColor);
						try {
							g.draw(shape);
						} catch (Throwable t) {
						}
					}
				}
			}
		}

	}

}
