/*
 * A feature part for a group of chords. It keeps its chords in two lists, which sort orders by X
 * and by Y. Moving NEXT from the group enters it: each chord is marked with this group as its
 * active group, and the preferred chord is returned, or else the first chord by X. Any other
 * direction stays on the group.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2014\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ChordGroupPart extends FeaturePart
{
    private ArrayList<FeaturePart> xList = new ArrayList<FeaturePart>(); 
    private ArrayList<FeaturePart> yList = new ArrayList<FeaturePart>();
    private ChordPart pointOfRegard;
    protected ChordGroupPart(String partKey, Point point)
    {
        super(partKey, point);
    }

    /**
     * Set a preferred first point within the Chord Group
     */
    void setPointOfRegard(ChordPart chordPart) 
    {
        pointOfRegard = chordPart;
    }

    void addChord(ChordPart chord)
    {
        // Every chord goes into both lists; after sort, the two lists differ only in order.
        xList.add(chord);
        yList.add(chord);
    }

    ArrayList<FeaturePart> getChordListX() 
    {
        return xList;
    }

    ArrayList<FeaturePart> getChordListY() 
    {
        return yList;
    }
    void sort() 
    {
        // Each chord is tagged with this group as its active group before the lists are ordered.
        for( FeaturePart part : xList) 
        {
            ((ChordPart)part).setActiveGroup(this);
        }
        for( FeaturePart part : yList) 
        {
            ((ChordPart)part).setActiveGroup(this);
        }
        BasicFactory.sortList(xList, FeaturePartComparator.X);
        BasicFactory.sortList(yList, FeaturePartComparator.Y);
    }

    @Override
    protected FeaturePart changePart(FeatureShift direction)
    {
        if (FeatureShift.NEXT == direction)
        {
            for(FeaturePart fp : xList) 
            {
                ((ChordPart)fp).setActiveGroup(this);
            }
            // Entering needs at least one chord added or a point of regard set. With neither,
            // xList.get(0) throws IndexOutOfBoundsException. xList is X-ordered only after sort
            // has run.
            return pointOfRegard == null ? xList.get(0) : pointOfRegard;
        }
        else 
        {
            return this;
        }
    }
}
