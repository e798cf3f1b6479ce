package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

/**
 * Extend FeaturePart functionality by incorporating logic that handles parent/child links
 *
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class GroupPart extends FeaturePart {

    private ArrayList<FeaturePart> children;
    private GroupPart parent;
    private FeaturePart pointOfRegard;

    /**
     *
     * @param id - the identifer that matches the SVG document
     * @param anchor - a point that can be used for sorting purposes
     * @param group - a super group which contains this group
     */
    protected GroupPart(String id, Point anchor, GroupPart group) {
        super(id, anchor);
        // Registering with the group also sets this part's parent.
        if (group != null)
            group.addChild(this);
    }

    private void addChild(GroupPart child){
        child.parent = this;
        if (children == null)
            children = new ArrayList<FeaturePart>();
        children.add(child);
    }

    /**
     * NEXT moves down to a child, PREVIOUS moves up to the parent.
     */
    @Override
    protected FeaturePart changePart(FeatureShift shift) {

        if (FeatureShift.NEXT == shift){
            // does this have children
            if (children == null)
                return super.changePart(shift);
            else {
                // Going down resumes at the child last left via PREVIOUS, else the first child.
                return pointOfRegard == null ? children.get(0) : pointOfRegard;
            }
        }

        if (FeatureShift.PREVIOUS == shift){
            if (parent == null)
                return this;
            // Recording this child lets a later NEXT from the parent return here.
            parent.pointOfRegard = this;
            return parent;
        }

        return this;
    }

}
