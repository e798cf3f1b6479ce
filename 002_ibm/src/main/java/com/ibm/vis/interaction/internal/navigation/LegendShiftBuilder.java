package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Legend Shift Builder builds sorted lists of FeatureParts.
 *
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class LegendShiftBuilder extends FeaturePartShiftBuilder{
    private static final String LE = "LE";
    private FeaturePart first;	// first FeaturePart to be visited
    private FeaturePart last;

    /**
     * @param id used to make key for Feature part
     * @return key, or null for null, back and part ids
     */
    static String makeKey(String id) {
        // Null, back and part ids never get a key, so they are left out of legend shifting.
        if (id == null || SceneIdUtil.isBackId(id) || SceneIdUtil.isPartId(id))
            return null;

        // A "T" anywhere after the first character gives key "T" only when it is the last
        // character; any other position yields null.
        int position = id.indexOf("T");
        if (position > 0)
            return position == id.length() - 1 ? "T" : null;

        // Ids with no "LE" marker are not shift nodes.
        if (id.indexOf(LE) == -1) //no shift node
            return null;
        /*
         * graph on legends will appear as legend element rather than elements.
         */
        if (id.indexOf("S") > 0)
            return null;
        // Every remaining legend id shares the single key LE, so all legend parts fall under one
        // entry.
        return LE;
    }

    /**
     * {@inheritDoc}
     * 
     * @nojavadoc
     */
    public LegendShiftBuilder(String legendFacet) {
        super(legendFacet);
    }

    /**
     * @param legendsMap scene nodes by key
     * @return legend entry nodes by id
     */
    private HashMap<String, SceneNode> makeLegendEntryMap(HashMap<String, ArrayList<SceneNode>> legendsMap) {
        HashMap<String, SceneNode> map = new HashMap<String, SceneNode>();
        for (String key : legendsMap.keySet())
            for (SceneNode node : legendsMap.get(key)) {
                SceneNodeType type = node.getType();
                if (SceneNodeType.LEGEND_ENTRY == type)
                    map.put(node.getId(), node);
            }
        return map;
    }

    /**
     * {@inheritDoc}
     * @nojavadoc
     */
    @Override
    protected void addShifts(HashMap<String, FeaturePart> parts, HashMap<String, ArrayList<SceneNode>> legendsMap) {
        // Legend entries are found by id across every list in legendsMap; parts whose id is not
        // among them go to lineArrayList.
        HashMap<String, SceneNode> lineEntriesMap = makeLegendEntryMap(legendsMap);

        ArrayList<FeaturePart> lineArrayList = new ArrayList<FeaturePart>();
        ArrayList<FeaturePart> listX = new ArrayList<FeaturePart>();
        ArrayList<FeaturePart> listY = new ArrayList<FeaturePart>();

        for (String key : parts.keySet()) {
            FeaturePart fp = parts.get(key);
            // Every part gets the same two shared lists, so all parts see one X order and one Y
            // order.
            fp.setListX(listX);
            fp.setListY(listY);

            SceneNode node = lineEntriesMap.get(fp.getId());
            if (node == null)
                lineArrayList.add(fp);
        }

        // sort FeatureParts into lists
        BasicFactory.sortList(listX, FeaturePartComparator.X);
        // Sorting happens after every part has been given the lists, so both orders cover the full
        // set.
        BasicFactory.sortList(listY, FeaturePartComparator.Y);

        // One slot only, because makeKey produces at most one legend key.
        orderedKeys = new String[1];

        // save first and last nodes according to whether there are parts that are not legend entries
        if (lineArrayList.size() > 0) {
            // Parts that are not legend entries take precedence as the start; the list follows
            // HashMap iteration order, so which one comes first is not fixed.
            first = lineArrayList.get(0);
            int size = listY.size();
            // With an empty Y list, last falls back to first so it is never left null once first
            // is set.
            last = size > 0 ? listY.get(size - 1) : first;
        } else if (listY.size() > 0) {
            first = listY.get(0);
            last = listY.get(listY.size() - 1);
        }
    }

    /**
     * The shift map is ignored; the start comes from the last addShifts call.
     */
    @Override
    protected FeaturePart getFirst(HashMap<String, ArrayList<FeaturePart>> shiftMap) {
        return first;
    }

    public FeaturePart getLast() {
        return last;
    }

}
