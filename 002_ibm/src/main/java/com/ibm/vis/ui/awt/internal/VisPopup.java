package com.ibm.vis.ui.awt.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.internal.AbstractPopup;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.PopupNotchLocation;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisPopup extends AbstractPopup {

    private final VisControl parentControl;

    // The components of the pop up: a JPanel containing the popup, and a JPanel
    // containing the 'notch' from which the popup appears to emanate.
    private JPanel panel;
    private JPanel notchPanel;
    private PopupNotch notch;

    // For popup paging, this provides the scroll bar.
    private JScrollPane popUpVisControlPane;

    // This is the popup VisControl inside the JScrollPane object.
    // It shows the actual content of the pop up and shows page items and scroll
    // bars and so on.
    private final VisControl popupVisControl;

    public VisPopup(VisControl parentControl) {
        super(parentControl);
        this.parentControl = parentControl;
        popupVisControl = makePopupVisControl();
        initPopupPanel();
        // Null layout on the parent so the explicit bounds set in layoutPopupPanel are not
        // overridden by a layout manager.
        this.parentControl.add(panel, JLayeredPane.POPUP_LAYER);
        this.parentControl.setLayout(null);

        this.parentControl.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Assumes the focus event source is a JLayeredPane; the cast fails for any other
                // source.
                JLayeredPane c = (JLayeredPane) e.getSource();
                c.setBackground(Color.green);
            }

            @Override
            public void focusGained(FocusEvent e) {
                JLayeredPane c = (JLayeredPane) e.getSource();
                c.setBackground(Color.blue);
            }
        });

    }

    @Override
    public void show(JSONObject spec) {
        // Hides first so the old content is not visible while the new specification is applied and
        // laid out.
        hidePopupPanel();

        // -1 selects no transition, so the popup content appears without animation.
        popupVisControl.setSpecificationWithTransition(spec, -1); // Popup should be not be animated, use no transition.

        // Now do the layout
        layoutPopupPanel();
        // Now show the panel
        showPopupPanel();
    }

    private void showPopupPanel() {
        panel.setVisible(true);

        // If the user hovers over the popup before clicking on it, the focus
        // will never have
        // been set on the popupVisControlPane. To make escape key work
        // correctly the popup needs to have focus so request it.
        popupVisControl.requestFocus();
    }

    @Override
    public void hide() {
        hidePopupPanel();
    }

    private void hidePopupPanel() {
        panel.setVisible(false);
        // Returns focus to the parent so keyboard input goes back to the main vis once the popup
        // is hidden.
        parentControl.requestFocus();
    }

    private void layoutPopupPanel() {
        Rect all = getPopupBounds();
        Rectangle allSwt = makeRectangle(all);

        panel.setBounds(allSwt);

        // The popup is positioned on one of the four sides of the main vis.
        // The notch (arrow) appears at the 'bottom' of the popup and is sized
        // and positioned accordingly
        PopupNotchLocation notchLocation = getPopupNotchLocation(all);
        // The notch panel is placed on the side given by notchLocation; the notch itself is then
        // placed within that panel.
        Rect notchPanelBounds = getNotchPanelBounds(all, notchLocation);

        notchPanel.setBounds(makeRectangle(notchPanelBounds));

        // bounds of the notch within the notch panel
        Rect notchBounds = getNotchBounds(notchPanelBounds, notchLocation);
        notch.position(makeRectangle(notchBounds), notchLocation);

        // bounds of the scroll pane holding the popup VisControl
        Rect popupVisControlPaneBounds = getPopupVisControlBounds(all, notchLocation);

        popUpVisControlPane.setBounds(makeRectangle(popupVisControlPaneBounds));

        // Clears the viewport before re-adding so the popup control is its only view, however many
        // times show is called.
        popUpVisControlPane.getViewport().removeAll();
        popUpVisControlPane.getViewport().add(popupVisControl);

        // The JScrollPane implicit viewport is exactly the same size as the JSrollPane.
        // This is the size that the contained component should be - so use the VisControl viewport size.
        popupVisControl.setSize((int) popupVisControlPaneBounds.getWidth(), (int) popupVisControlPaneBounds.getHeight());
    }

    @Override
    protected VisControl getPopupVisControl() {
        return popupVisControl;
    }

    private void initPopupPanel() {
        // make the main pop up JPanel
        panel = new JPanel();
        panel.setLayout(null);
        panel.setOpaque(false);

        // make JPanel which can show notch (the pointed arrow) - this becomes
        // part of the main pop up JPanel.
        notchPanel = new JPanel();
        notchPanel.setLayout(null);
        notchPanel.setOpaque(false);

        notch = new PopupNotch();
        notchPanel.add(notch);
        notch.setBackground(Color.WHITE);

        panel.add(notchPanel);

        // add the pagable pop up
        popUpVisControlPane = new JScrollPane();
        popUpVisControlPane.setBackground(Color.WHITE);
        popUpVisControlPane.setBorder(new BevelBorder(BevelBorder.RAISED, Color.BLACK, Color.BLACK));
        popUpVisControlPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        popUpVisControlPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        panel.add(popUpVisControlPane);
    }

    private static Rectangle makeRectangle(Rect r) {
        // Casting truncates toward zero, so fractional bounds lose up to one pixel in each value.
        return new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
    }

    protected VisControl makePopupVisControl() {
        // Built without a parent, then copies configuration from the parent control so it renders
        // with the same settings.
        VisControl popupVisControl = new VisControl(null, "popupVisControl");

        popupVisControl.copyConfigurationFrom(parentControl);

        popupVisControl.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Gaining focus (for example from a click) also makes the popup visible again.
                VisPopup.this.showPopupPanel();
            }
        });

        // Hide the popup if ESC is pressed
        popupVisControl.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    VisPopup.this.hidePopupPanel(); // Note: could call super.hide instead
                }

            }

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

        });

        return popupVisControl;
    }

    @Override
    protected Dim getPopupVisSize() {
        Vis vis = null;

        // Returns 0 by 0 when the popup control has no interactivity or no Vis instance yet.
        InteractivityImpl inter = (InteractivityImpl) getPopupVisControl().getInteractivity();
        if (inter != null) {
            vis = inter.getVisInstance();
        }

        if (vis != null) {
            return vis.getSize();
        }
        // default
        return new Dim(0.0, 0.0);
    }

}
