/*
 * Wraps a text label as a Rectangle2D, so it carries the given bounds as a shape, and draws it
 * with Java2D. The constructor builds an AttributedString with the converted font and, for LTR or
 * RTL, a forced run direction, then passes it to FontUtil.replaceLimitedFonts. render places the
 * string at the text's anchor point, shifted by alignment, and for an unscaled, unsheared
 * transform folds the fractional translation into the draw position before restoring the
 * transform.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.FontUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.renderer.RenderContext;
import com.ibm.vis.scenetree.provisional.TextInfo;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TextShape extends Rectangle2D.Double {
    
    /**
     * Null when the source text is empty; render checks this to draw nothing.
     */
    private final AttributedString text;
    
    private final Font font;
    
    private final TextInfo textInfo;
    
    TextShape(Rect rect, TextInfo textInfo, int runDirection) {
        // These bounds are only the shape's geometry; render positions the text from textInfo's
        // anchor and size, not from them.
        super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        
        font = AWTConverter.getFont(textInfo.getFont());
        this.textInfo = textInfo;
        String text = textInfo.getText();

        // AttributedString.addAttribute rejects an empty range, so empty text must skip attribute
        // setup entirely.
        if (text.length() > 0) {
            this.text = new AttributedString(text);
            this.text.addAttribute(TextAttribute.FONT, font);
            // Set the run direction explicitly
            switch (runDirection) {
            // Any value other than LTR or RTL sets no run direction, leaving it to the text's own
            // bidi analysis.
            case RenderContext.BASE_TEXT_DIRECTION_LTR:
                this.text.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                break;
            case RenderContext.BASE_TEXT_DIRECTION_RTL:
                this.text.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
                break;
            }
            
            FontUtil.replaceLimitedFonts(this.text, textInfo.getText(), font);
        }
        else {
            this.text = null;
        }
    }

    void render(Graphics2D graphics) {
        if (text != null) {
            Point anchorPoint = textInfo.getAnchorPoint();
            Dim textSize = textInfo.getTextSize();
            
            // Compute the left side of the text depending on the alignment
            double alignOffset = 0;
            // "middle" shifts left by half the width and "end" by the full width; any other value
            // keeps x at the anchor. With anchor x 100 and width 40, "middle" gives x 80.
            if (textInfo.getTextAlign().equals("middle")) {
                alignOffset = textSize.getWidth() / 2.0;
            }
            else if (textInfo.getTextAlign().equals("end")) {
                alignOffset = textSize.getWidth();
            }
            double x = anchorPoint.getX() - alignOffset;
            
            double y = anchorPoint.getY();
            AffineTransform transform = graphics.getTransform();
            double translateX = transform.getTranslateX();
            double translateY = transform.getTranslateY();

            // Applies only when scale is 1, both shears are 0 and both translations are nonzero.
            if (transform.getScaleX() == 1.0
                    && transform.getScaleY() == 1.0 
                    && translateX != 0.0
                    && translateY != 0.0
                    && transform.getShearX() == 0.0
                    && transform.getShearY() == 0.0) {
                // At 1:1 scale, move the fractional part of the translation
                // into the text position so the transform lands on whole pixels
                double fracX = translateX % 1.0;
                // Java's % keeps the sign, so a translation of 10.25 gives 0.25 and one of -3.25
                // gives -0.25; the device position of the text is unchanged.
                double fracY = translateY % 1.0;
                x += fracX;
                y += fracY;
                graphics.translate(-fracX, -fracY);
                graphics.drawString(text.getIterator(), (float) x, (float) y);
                // Restores the saved transform, undoing the fractional translate for later drawing
                // on this Graphics2D.
                graphics.setTransform(transform);
            }
            else {
                graphics.drawString(text.getIterator(), (float) x, (float) y);
            }
        }
    }
}
