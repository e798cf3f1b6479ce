package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TooltipPanel extends JPanel {

    private static final long serialVersionUID = 7153704036775201022L;

    private final VisControl component;

    private JDialog window;

    private final JLabel label;

    /* Whether or not we can set the shape of the window */
    private final boolean borderShapesSupported;

    /* Outline drawn on the border while a tooltip is shown */
    private Shape borderShape;

    private static final int LABEL_PADDING = 8;

    private static final int TRIANGLE_SIZE = 12;

    public TooltipPanel(VisControl component) {
        super(new BorderLayout());
        this.component = component;
        setOpaque(true);
        setBackground(Color.white);
        label = new JLabel();
        add(label, BorderLayout.CENTER);
        // While the constructor runs, borderShapesSupported still holds its default of false, so
        // the probe below passes a plain rectangle.
        boolean shapeSupported = false;
        try {
            /*
             * Probe whether window shapes can be set on this platform
             */
            JDialog probe = new JDialog(null, Dialog.ModalityType.MODELESS);
            probe.setUndecorated(true);
            probe.setShape(makeShape(40, 30));
            shapeSupported = true;
        }
        catch (Exception e) {
            // Any failure of the probe means shapes are treated as unsupported, and the
            // rectangular fallback is used from then on.
            shapeSupported = false;
        }
        borderShapesSupported = shapeSupported;
        int paddingBottom = LABEL_PADDING;
        if (borderShapesSupported) {
            // Extra bottom padding leaves room for the triangle, so the label is not drawn over it
            // (8 + 12 = 20 pixels).
            paddingBottom += TRIANGLE_SIZE;
        }

        label.setBorder(BorderFactory.createEmptyBorder(LABEL_PADDING, LABEL_PADDING, paddingBottom, LABEL_PADDING));
    }

    /*
     * Draws the outline of the tooltip
     */
    @Override
    protected void paintBorder(Graphics g1) {
        // The outline is drawn over whatever the superclass painted. Nothing is drawn while the
        // tooltip is hidden, because borderShape is null then.
        super.paintBorder(g1);
        if (borderShape != null) {
            Graphics2D g = (Graphics2D) g1;
            g.setColor(Color.black);
            g.setStroke(new BasicStroke(2.0f));
            g.draw(borderShape);
        }
    }

    /**
     * Shows a tooltip pointing at the given pixel coordinates, or hides it if the text is null
     * @param text the tooltip text, or null to hide the tooltip
     * @param x the x coordinate within the component
     * @param y the y coordinate within the component
     */
    public void showTooltipText(String text, double x, double y) {
        // The dialog is created on first use and reused for every later tooltip.
        if (window == null) {
            window = new JDialog(SwingUtilities.windowForComponent(component), Dialog.ModalityType.MODELESS);
            window.setUndecorated(true);
            window.setContentPane(this);
            /* keep the tooltip from taking focus */
            window.setFocusableWindowState(false);
            window.setFocusable(false);
        }

        if (text == null) {
            // Hiding clears the text and the outline, so a later paint does not show a stale
            // shape.
            label.setText(null);
            window.setVisible(false);
            borderShape = null;
            return;
        }

        label.setText(makeHTML(text));

        // Packing first gives the window its final size, which the shape and placement below
        // depend on.
        window.pack();

        /*
         * Construct the shape of the window: a rectangle with a triangle below it if window
         * shapes are supported, otherwise a plain rectangle.
         */
        this.borderShape = makeShape(window.getWidth(), window.getHeight());

        // Tooltips go above the point given
        Point point = new Point((int) x, (int) y);
        // Converts from component coordinates to screen coordinates, because the dialog is placed
        // on screen.
        SwingUtilities.convertPointToScreen(point, component);

        /*
         * If we have a non-rectangular window, place it so that the tip of the triangle points to
         * the point. This isn't true for the rectangular fallback case.
         */
        if (borderShapesSupported) {
            window.setShape(borderShape);
            // The triangle tip is at x = TRIANGLE_SIZE / 2 in window coordinates, so shifting left
            // by 6 puts it over the point. The window bottom sits 3 pixels above the point.
            window.setLocation(point.x - TRIANGLE_SIZE / 2, point.y - window.getHeight() - 3);
        }
        else {
            // Without a triangle, the rectangle's left edge lines up with the point, again 3
            // pixels above it.
            window.setLocation(point.x, point.y - window.getHeight() - 3);
        }

        window.setVisible(true);
    }

    // Allows hard line breaks to work
    private static String makeHTML(String s) {
        // Text that already starts with "<html" is passed through unchanged, so its newlines are
        // not converted.
        if (s.startsWith("<html")) {
            return s;
        }
        return "<html>" + s.replaceAll("\n", "<br>") + "</html>";
    }

    private Shape makeShape(int width, int height) {
        if (borderShapesSupported) {
            // For width 100 and height 50, the outline runs across the top and down the right side
            // to y 38. It goes back left to x 12, down to the tip at (6, 50), then up to (0, 38).
            int[] xs = new int[] { 0, width, width, TRIANGLE_SIZE, TRIANGLE_SIZE / 2, 0 };
            int[] ys = new int[] { 0, 0, height - TRIANGLE_SIZE, height - TRIANGLE_SIZE, height,
                    height - TRIANGLE_SIZE };
            return new Polygon(xs, ys, xs.length);
        }
        else {
            return new Rectangle(0, 0, width, height);
        }
    }
}
