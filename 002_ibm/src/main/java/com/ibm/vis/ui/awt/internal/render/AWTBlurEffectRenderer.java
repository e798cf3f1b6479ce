/*
 * Draws a blurred copy of a shape, as a drop shadow or a plain blur, onto the Graphics2D given at
 * construction. render works out where the result goes and calls blur. blur paints the shape's
 * fill and stroke (or its text) into a transparent ARGB image padded by three blur radii on every
 * side, recolours each pixel, blurs the image and returns it for drawing.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class AWTBlurEffectRenderer {

    private final Graphics2D g;
    private final RenderEffect effect;
    private final boolean isShadow;

    AWTBlurEffectRenderer(Graphics2D g, RenderEffect effect, boolean isShadow) {
        this.g = g;
        this.effect = effect;
        this.isShadow = isShadow;
    }

    void render(Shape shape, SceneNodeRenderInfo first) {
        Color color = AWTConverter.getColor(effect.getColor());

        Rectangle shapeRectangle = shape.getBounds();
        int dx, dy, blurRadius;
        // The pad of 3*blurRadius on each side keeps the blur's spread inside the image, and the
        // image is drawn that far up and left of the shape bounds so the shape lands back on them.
        // Example: bounds at (10,20) with std dev 2.4 give blurRadius 2 and draw at (4,14); a
        // shadow also adds the effect offset before the int cast.
        if (isShadow) {
            blurRadius = (int) Math.round(effect.getStdDev());
            dx = (int) (shapeRectangle.x + effect.getDX() - 3*blurRadius);
            dy = (int) (shapeRectangle.y + effect.getDY() - 3*blurRadius);
        } else {
            blurRadius = (int) Math.round(effect.getStdDev());
            dx = shapeRectangle.x - 3*blurRadius;
            dy = shapeRectangle.y - 3*blurRadius;
        }

        BufferedImage blurredImage = blur(shape, first, blurRadius, color);
        
        g.drawImage(blurredImage, null, dx, dy);
    }
    
    private BufferedImage blur(Shape shape, SceneNodeRenderInfo first, int blurRadius, Color color) {
        BufferedImage wrapper = null;

        Rectangle shapeRectangle = shape.getBounds();
        int blurHeight = shapeRectangle.height;
        int blurWidth = shapeRectangle.width;

        boolean isTextShape = (shape instanceof TextShape);

        int wrapperHeight, wrapperWidth, dx, dy;
        // Example: a 40x30 shape with blurRadius 2 gives a 52x42 image.
        wrapperHeight = blurHeight + 6 * blurRadius;
        wrapperWidth = blurWidth + 6 * blurRadius;

                
        wrapper = new BufferedImage(wrapperWidth, wrapperHeight, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = wrapper.createGraphics();
        
        try {
            // Copies the target's hints so the offscreen drawing uses the same antialiasing and
            // metrics settings.
            g.setRenderingHints(this.g.getRenderingHints());

            // Moves the shape's top-left bound to (3*blurRadius, 3*blurRadius) inside the image,
            // matching the offset render subtracts.
            dx = -shapeRectangle.x + 3*blurRadius;
            dy = -shapeRectangle.y + 3*blurRadius;
            g.translate(dx, dy);
            // fill
            Paint paint = AWTConverter.getFill(first.getRenderFill());
            if (paint != null) {
                g.setPaint(paint);
                if (isTextShape) {
                    ((TextShape) shape).render(g);
                } else {
                    g.fill(shape);
                }
            }
            // stroke
            if (!isTextShape) {
                Stroke stroke = AWTConverter.getStroke(first.getRenderStroke());
                Color colour = AWTConverter.getStrokeColor(first.getRenderStroke());
                if(stroke != null && colour != null){
                    g.setStroke(stroke);
                    g.setColor(colour);
                    g.draw(shape);
                }
            }
        } finally {
            g.dispose();
        }


        // Keeps each pixel's alpha from the painted shape and replaces its colour. With an effect
        // colour, that alpha is scaled by the colour's alpha over 255 and passed to
        // GraphicsUtil.updateAlpha together with the colour; without one, each pixel becomes black
        // with its alpha kept.
        if(color != null){
            int rgb = color.getRGB();
            double transparency = GraphicsUtil.getAlpha(rgb) / 255.0;
            for (int y = 0; y < wrapperHeight; y++) {
                for (int x = 0; x < wrapperWidth; x++) {
                    int pix = wrapper.getRGB(x, y);
                    pix = (int) Math.round(GraphicsUtil.getAlpha(pix) * transparency);
                    pix = GraphicsUtil.updateAlpha(pix, rgb);
                    wrapper.setRGB(x, y, pix);
                }
            }
        }else{
            for (int y = 0; y < wrapperHeight; y++) {
                for (int x = 0; x < wrapperWidth; x++) {
                    int pix = wrapper.getRGB(x, y);
                    pix = GraphicsUtil.rgb(GraphicsUtil.getAlpha(pix), 0, 0, 0);
                    wrapper.setRGB(x, y, pix);
                }
            }
        }

        // apply blur
        GraphicsUtil.gaussianBlurBufferedImage(wrapper, blurRadius);
        return wrapper;
    }
}
