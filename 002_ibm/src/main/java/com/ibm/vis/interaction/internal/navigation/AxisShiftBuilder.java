/*
 * Links an axis's title and labels for navigation shifts. The constructor reduces the part list to
 * the keys "Title" and "T" and passes them to makeKeyMap. addShifts then points every label's next
 * and previous at the title, and points the title at one chosen label. orderedKeys, baseIdLength
 * and makeKeyMap come from FeaturePartShiftBuilder.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2012,2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AxisShiftBuilder extends FeaturePartShiftBuilder 
{  
    private boolean hasTitle = false;
    private boolean hasLabels = false;
    private final String baseId;

    protected AxisShiftBuilder(String baseId, List<String> partList)
    {
        super(baseId);
        this.baseId = baseId;
        for (String key : partList) 
        {
            if ("Title".equals(key)) 
            {
                hasTitle = true;
            }
            else if ("T".equals(key)) 
            {
                hasLabels = true;
            }
        }
        // "Title" always comes before "T", whatever order partList has, and a repeated entry adds
        // its key only once.
        ArrayList<String> keyList = new ArrayList<String>();
        if (hasTitle) 
        {
            keyList.add("Title");
        }
        if (hasLabels) 
        {
            keyList.add("T");
        }
        makeKeyMap(keyList);
    }

    /* Titles without an underscore map to "Title", titles with one to no key;
     * other ids containing "T" map to "T".
     */
    static String makeKey(String key) 
    {
        // Because the test is > 0, an id that starts with "Title" skips this branch and maps to
        // "T" below. For example, "axTitle" gives "Title" and "axTitle_1" gives null.
        if (key.indexOf("Title") > 0) 
        {
            return (key.indexOf("_") == -1) ? "Title" : null;
        }
        return (key.indexOf("T") > -1) ? "T" : null;
    }

    @Override
    protected void addShifts(HashMap<String, FeaturePart> keyMap, HashMap<String, ArrayList<SceneNode>> nodesMap)
    {
        if(orderedKeys.length < 2) return;
        FeaturePart title = findTitle(keyMap);
        if (title == null) return;
        boolean okay = false;
        FeaturePart firstTicyFP = null;
        // 500000 is the start value when searching for the smallest part number, so a label
        // numbered at or above it is never chosen.
        int firstTICYindex = (int)Math.floor(5E5);

        // link all the label that are not the title
        for(String key: keyMap.keySet())
        {
            FeaturePart partFP = keyMap.get(key);
            if (partFP == title) continue;
            // From any label, moving in either direction returns to the title.
            partFP.setNext(title);
            partFP.setPrevious(title);
            if (!okay)
            {
                // The text from index baseIdLength+1 is read as a base-10 number once underscores
                // are removed. For example, "1_2" gives 12.
                String numStr = key.substring(baseIdLength+1);
                if (numStr==null) continue;
                int iPartNo = IntegerUtil.parseInt(numStr.replace("_", ""), 10);
                // A label numbered 0 becomes the title's target and ends the number search, but
                // later labels are still linked to the title.
                if (iPartNo == 0){
                    title.setNext(partFP);
                    title.setPrevious(partFP);
                    okay = true;
                    continue;
                }
                if (iPartNo < firstTICYindex){
                    firstTICYindex = iPartNo;
                    firstTicyFP = partFP;
                }
            }
        }
        // If no label is numbered 0, the title targets the lowest-numbered label. With numbers 4
        // and 2, it targets 2.
        if (!okay) 
        {
            title.setNext(firstTicyFP);
            title.setPrevious(firstTicyFP);
        }
    }

    private FeaturePart findTitle(HashMap<String, FeaturePart> keyMap) 
    {
        // The exact key baseId+"Title" wins. Otherwise the first key containing "Title" is taken
        // in HashMap order, which is unspecified when several keys match.
        FeaturePart titleFP = keyMap.get(baseId + "Title" );
        if (titleFP != null) 
        {
            return titleFP;
        }
        // Else iterate through key to find a title key
        for( String key : keyMap.keySet() ) 
        {
            if (key.indexOf("Title") > -1) 
            {
                return keyMap.get(key);
            }
        }
        return null;
    }
}
