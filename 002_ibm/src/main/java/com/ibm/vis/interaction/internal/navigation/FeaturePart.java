/*
 * Represents one navigable part by its id and an anchor point, linked to neighbours through next
 * and previous and entered into shared X and Y lists. changePart follows those links one step and
 * stays on the part at either end of the chain. GraphNavigation sorts the lists with
 * FeaturePartComparator by anchor and removes a part from both when its graph has no features.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class FeaturePart {

    private final String id;
    /**
     * A null next or previous marks an end of the chain; changePart then returns this part.
     */
    private FeaturePart next;
    private FeaturePart previous;
    private ArrayList<FeaturePart> sortedListX;
    private ArrayList<FeaturePart> sortedListY;
    private Point anchor;


    /**
     * @param id
     * @param anchor
     */
    public FeaturePart(String id, Point anchor) {
        this.id = id;
        this.anchor = anchor;
    }

    /** @return the id */
    public final String getId() {
        return id;
    }

    protected void setNext(FeaturePart next) {
        this.next = next;
    }

    protected void setPrevious(FeaturePart previous) {
        this.previous = previous;
    }

    /**
     * Stores the list and adds this part to it.
     */
    protected void setListX(ArrayList<FeaturePart> sortedListX) {
        // Each call appends this part to the given list, so calling twice with the same list
        // leaves it there twice.
        this.sortedListX = sortedListX;
        if (sortedListX != null)
            sortedListX.add(this);
    }

    /**
     * Stores the list and adds this part to it.
     */
    protected void setListY(ArrayList<FeaturePart> sortedListY) {
        this.sortedListY = sortedListY;
        if (sortedListY != null)
            sortedListY.add(this);
    }

    public ArrayList<FeaturePart> getListX() {
        return sortedListX;
    }

    public ArrayList<FeaturePart> getListY() {
        return sortedListY;
    }

    /**
     * @return the anchor
     */
    public Point getAnchor() {
        return anchor;
    }

    /**
     * Any shift other than NEXT or PREVIOUS, null included, keeps this part selected.
     */
    protected FeaturePart changePart(FeatureShift shift) {
        FeaturePart selected = this;
        if (shift == FeatureShift.NEXT){
            selected = next == null ? this : next;
        } else if (shift == FeatureShift.PREVIOUS) {
            selected = previous == null ? this : previous;
        }
        return selected;
    }

    FeaturePart toggleSelectedLink(){
        return this;
    }
}
