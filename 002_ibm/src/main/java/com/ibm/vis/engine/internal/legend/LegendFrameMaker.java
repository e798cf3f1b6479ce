/*
 * Builds the frames that show legends, choosing one of three kinds from the legend spec. The
 * "axis" method gives size-axis legends, and continuous specs whose first aesthetic's scale has at
 * least two ticks give title-plus-content frames. All other specs give adapter frames. Each kind
 * can yield several frames, one per group of aesthetics. A running legendIndex is shared across
 * all calls on one instance, so each frame gets the next index.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.LegendContainerAdapter;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.aesthetic.AestheticHelper;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.oldlegendlayout.OldFlow;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.LegendSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LegendFrameMaker {

    /**
     * Size handed to NewLegend.makeLegend for every new-style legend.
     */
    private static final Dim DEFAULT_LEGEND_DIMENSIONS = new Dim(200,200);
    /**
     * Incremented once per frame created by any of the three builders, so indexes stay distinct
     * across repeated makeLegendFrames calls on the same maker.
     */
    private int legendIndex;

    /**
     * This method takes in the entire legend spec instead of just its bounds, because
     * the decision of whether to create an old-style or a new-style legend depends
     * on the fields of the spec.
     */
    public List<ContentFrame> makeLegendFrames (LegendSpec legendSpec, Vis vis) {

        // A null spec gives an empty, mutable list rather than null.
        if (legendSpec == null) {
            return new ArrayList<ContentFrame>(0);
        }

        // "axis" is tested before the new-legend check, so an axis spec never reaches
        // makeNewLegends or makeOldLegends.
        if ("axis".equals(legendSpec.method)) {
            return this.makeSizeAxisLegends (legendSpec, vis);
        }

        if (this.isProperForNewLegend(legendSpec, vis)) {
            return makeNewLegends(legendSpec, vis);
        }
        return makeOldLegends(legendSpec, vis);
    }

    /**
     * this makes the old-style of the tabular legend, where the "frame" returned
     * is just the LegendContainerAdapter for the legend.
     */
    private List<ContentFrame> makeOldLegends(LegendSpec legendSpec, Vis vis) {

        List<ContentFrame> legendFrames = new ArrayList<ContentFrame>();

        BoundsSpec specBounds = null;
        Bounds logicalBounds = null;
        // Spec bounds are used only when location is a BoundsSpec; otherwise both stay null and
        // are passed as null to the adapter.
        if (legendSpec.location != null){
            if (legendSpec.location instanceof BoundsSpec) {
                specBounds = (BoundsSpec) legendSpec.location;
                logicalBounds = new Bounds(specBounds, vis.getVisContext().logContext);
            }
        }

        LegendPosition forcedLegendPosition = vis.getLegendPosition(legendSpec);
        // Legends forced to the top or bottom flow horizontally; LEFT, RIGHT and any other result
        // flow vertically.
        OldFlow orientation = OldFlow.vertical;
        if (forcedLegendPosition == LegendPosition.TOP || forcedLegendPosition == LegendPosition.BOTTOM) {
            orientation = OldFlow.horizontal;
        }
        // With no aesthetics named in the spec, one adapter is made per group of filtered
        // legendable aesthetics. With named aesthetics, a single adapter is made and given null
        // for its aesthetic list.
        if (legendSpec.aesthetics == null) {
            for (List<Aesthetic> aesthetics : AestheticHelper.getFilteredLegendableAesthetics(vis.getGrammar(), vis.getCurrentSpec().legends)) {
                legendFrames.add(new LegendContainerAdapter(logicalBounds, specBounds, legendSpec.boundsStyle, vis, legendSpec, aesthetics, orientation, legendIndex++));
            }
        }
        else {
            legendFrames.add(new LegendContainerAdapter(logicalBounds, specBounds, legendSpec.boundsStyle, vis, legendSpec, null, orientation, legendIndex++));
        }

        return legendFrames;
    }

    private List<ContentFrame> makeSizeAxisLegends(LegendSpec legendSpec, Vis vis) {

        List<ContentFrame> legendFrames = new ArrayList<ContentFrame>();

        if (legendSpec.aesthetics == null) {
            for (List<Aesthetic> aesthetics : AestheticHelper.getFilteredLegendableAesthetics(vis.getGrammar(), vis.getCurrentSpec().legends)) {
                // Groups for which SizeAxisLegend.getValidAesthetic finds nothing are skipped and
                // consume no index.
                if (SizeAxisLegend.getValidAesthetic (aesthetics) != null) {
                    SizeAxisLegend axisLegend = new SizeAxisLegend(vis, legendSpec, aesthetics);
                    axisLegend.setStyle(legendSpec.boundsStyle);
                    axisLegend.setLegendIndex(this.legendIndex++);
                    legendFrames.add(axisLegend);
                }
            }
        }
        else {
            // Named aesthetics are passed as one list, without the validity check used in the
            // branch above.
            List<Aesthetic> aesthetics = AestheticHelper.getAestheticsByReferences(legendSpec.aesthetics, vis);
            SizeAxisLegend axisLegend = new SizeAxisLegend(vis, legendSpec, aesthetics);
            axisLegend.setStyle(legendSpec.boundsStyle);
            axisLegend.setLegendIndex(this.legendIndex++);
            legendFrames.add(axisLegend);
        }

        return legendFrames;
    }

    /**
     * this creates the nested content frames for each legend.  These will contain the legend itself
     * and a frame for the title of the legend.
     *
     * @return List of ContentFrames with the generated new-style legends in them.
     */
    private List<ContentFrame> makeNewLegends(LegendSpec legendSpec, Vis vis) {

        List<ContentFrame> legendFrames = new ArrayList<ContentFrame>();

        List<Aesthetic> aesthetics = AestheticHelper.getAestheticsByReferences(legendSpec.aesthetics, vis);
        // When the reference lookup returns null, all legendable aesthetics of the grammar are
        // used instead.
        if (aesthetics == null) {
            aesthetics = AestheticHelper.getLegendableAesthetics(vis.getGrammar());
        }
        // Each inner list becomes one legend frame, and its first aesthetic supplies the title
        // label, so the groups are expected to be non-empty.
        List<List<Aesthetic>> aesthetics2D = AestheticHelper.groupAestheticsByFieldAndElement(aesthetics);

        for (List<Aesthetic> aesthetics1D : aesthetics2D) {

            ContentFrame legendContentFrame = new ContentFrame();

            // deep copy the legend spec so that it can be fiddled with directly
            LegendSpec newLegendSpec  = (LegendSpec) SpecUtil.copySpecObject(legendSpec);
            legendContentFrame.setStyle(newLegendSpec.boundsStyle);
            legendContentFrame.setBackgroundIdSuffixes("-backoutline", "-back");
            // With legendIndex 2 the frame id is "L2"; the title and the legend get the same
            // index.
            legendContentFrame.setId("L" + legendIndex);

            if (newLegendSpec.location instanceof BoundsSpec) {
                legendContentFrame.setSpecifiedBounds(new Bounds((BoundsSpec) newLegendSpec.location, vis.getLogger()));
            }
            // The copy's boundsStyle is cleared after being applied to the outer frame, so the
            // title and legend built from the copy do not receive it. The caller's spec keeps its
            // style because only the copy changes.
            newLegendSpec.boundsStyle = null;

            LegendTitleFrame legendTitleFrame = new LegendTitleFrame(newLegendSpec, vis, aesthetics1D.get(0).valueProvider.getLabel());
            legendTitleFrame.setLegendIndex(legendIndex);
            NewLegend legend = NewLegend.makeLegend(vis, newLegendSpec, aesthetics1D, DEFAULT_LEGEND_DIMENSIONS);
            legend.setLegendIndex(legendIndex);

            legendContentFrame.add(legendTitleFrame);
            legendContentFrame.add(legend);
            legendContentFrame.setLayout(new LegendFrameLayout(legendTitleFrame, legend));

            legendFrames.add(legendContentFrame);
            legendIndex++;
        }

        return legendFrames;
    }

    /**
     * A new-style legend is used only for continuous legends with at least two ticks.
     */
    protected final boolean isProperForNewLegend(LegendSpec legendSpec, Vis vis){

        assert (legendSpec != null);

        // Ticks come from the first aesthetic's scale, after the same null-reference fallback as
        // makeNewLegends. With no aesthetics the count is 0, and the old-style path is taken.
        int tickCount = getTickCount(legendSpec, vis);

        return "continuous".equals(legendSpec.method) && tickCount >=2;
    }

    protected boolean hasAtLeastOneValidDataRow(LegendSpec legendSpec, Vis vis) {

        List<Aesthetic> aesthetics = getAesthetics(legendSpec, vis);

        if (aesthetics == null || aesthetics.size() <= 0) {
            return false;
        }

        // Only the first aesthetic's base field is checked: its data set is located by id and
        // searched for a non-null cell in that field's column.
        Field refField = aesthetics.get(0).valueProvider.getBaseField();
        if (refField != null) {
            Integer dataSetIndex = vis.getDataIndex(refField.data.id);
            return hasNotNullRowForGivenFieldIndex(vis.getCurrentSpec().data[dataSetIndex], refField.getIndex());
        }
        return false;
    }

    protected boolean hasNotNullRowForGivenFieldIndex(DataSpec dataSet, int refFieldIndex) {

        if (dataSet != null && dataSet.rows != null && dataSet.rows.length > 0) {

            // Rows shorter than the field index are skipped, so a ragged row does not throw; the
            // first non-null value ends the search.
            for (Number[] row : dataSet.rows) {
                if (row.length > refFieldIndex && row[refFieldIndex] !=null) {
                    return true;
                }
            }
        }

        return false;
    }

    protected int getTickCount(LegendSpec legendSpec, Vis vis) {

        List<Aesthetic> aesthetics = getAesthetics(legendSpec, vis);

        if (aesthetics != null && aesthetics.size() > 0) {
            return aesthetics.get(0).scale.getAllTicks().size();
        }
        return 0;
    }

    /**
     * Falls back to all legendable aesthetics of the grammar when the references resolve to null;
     * an empty list is returned as is.
     */
    private static List<Aesthetic> getAesthetics (LegendSpec legendSpec, Vis vis) {

        List<Aesthetic> toReturn;
        List<Aesthetic> aesthetics = AestheticHelper.getAestheticsByReferences(legendSpec.aesthetics, vis);
        if (aesthetics == null) {
            toReturn = AestheticHelper.getLegendableAesthetics(vis.getGrammar());
        }
        else {
            toReturn = aesthetics;
        }
        return toReturn;
    }

}
