/*
 * Builds a circular order of element key shifters and uses it to chain feature parts into doubly
 * linked rings of siblings. With two or more keys, the constructor creates one shifter per key,
 * sorts them, records the sorted keys in orderedKeys and links the shifters into a cycle; with
 * zero or one key it records a single key and builds no map. addShifts then walks each part id
 * around that cycle, so parts that differ only in their key segment end up linked next and
 * previous to each other.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class ElementShiftBuilder extends FeaturePartShiftBuilder
{
    /**
     * Maps each key to its shifter; stays null when fewer than two keys were given, which turns
     * addShifts into a no-op.
     */
    private Map<String, ElementIdShifter> shiftMap;

    protected ElementShiftBuilder(String start, List<String> keys)
    {
        super(start);
        if (keys.size() > 1)
        {
            this.shiftMap = makeShiftMap(start, keys);
        }
        else
        {
            // An empty key list still yields a one-element orderedKeys holding null.
            String key = keys.isEmpty() ? null : keys.get(0);
            orderedKeys = new String[] { key };
        }
    }

    private Map<String, ElementIdShifter> makeShiftMap(String base, List<String> keys)
    {
        HashMap<String, ElementIdShifter> map = new HashMap<String, ElementIdShifter>();
        ArrayList<ElementIdShifter> list = new ArrayList<ElementIdShifter>();
        for (String key : keys)
        {
            ElementIdShifter shifter = ElementIdShifter.create(base, key);
            map.put(key, shifter);
            list.add(shifter);

        }
        // Sorting first means orderedKeys and the shifter cycle both follow the same sorted order.
        BasicFactory.sortList(list, list.get(0));
        orderedKeys = new String[list.size()];
        for (int i = 0; i < orderedKeys.length; i++)
        {
            orderedKeys[i] = list.get(i).getKey();
        }
        ElementIdShifter first = list.get(0);
        int length = list.size();
        // Links each shifter to the one after it in sorted order, so keys A, B, C give A to B to
        // C.
        for (int i = 1; i < length; i++)
        {
            ElementIdShifter shifter = list.get(i);
            first.setNext(shifter);
            first = shifter;
        }
        //Make it circular
        first.setNext(list.get(0));
        return map;

    }

    @Override
    protected void addShifts(HashMap<String, FeaturePart> map, HashMap<String, ArrayList<SceneNode>> sceneNodes)
    {
        if (this.shiftMap == null)
        {
            return;
        }
        HashMap<String, String> pendingMap = new HashMap<String, String>();
        // pendingMap records every id already placed in a ring, so each ring is built once even
        // though all of its ids are keys here.
        Set<String> keys = map.keySet();
        for (String key : keys)
        {
            if (pendingMap.get(key) == null)
            {
                addShiftsOnSiblings(key, map, pendingMap);
            }
        }

    }

    /**
     * Follows nextPartId from id around the key cycle until it returns to id; the loop ends only
     * if the shifter chain yields the original id again. Ids with no part in partsMap are marked
     * visited but skipped, so with keys A, B, C and no part for B, A links straight to C.
     */
    private void addShiftsOnSiblings(String id, HashMap<String, FeaturePart> partsMap, HashMap<String, String> pendingMap)
    {
        pendingMap.put(id, id);
        FeaturePart start = partsMap.get(id);
        FeaturePart last = start;
        String nextId = nextPartId(id);
        while (!id.equals(nextId))
        {
            FeaturePart nextPart = partsMap.get(nextId);
            pendingMap.put(nextId, nextId);
            if (nextPart != null)
            {
                nextPart.setPrevious(last);
                last.setNext(nextPart);
                last = nextPart;
            }
            nextId = nextPartId(nextId);
        }

        // A start with no sibling found is left unlinked rather than pointed at itself.
        if (last != start)
        {
            last.setNext(start);
            start.setPrevious(last);
        }
    }

    private String nextPartId(String id)
    {
        // The shifter is chosen by the key segment of id found after baseIdLength, and that
        // shifter produces the id carrying the next key.
        String key = ElementIdShifter.makeKey(baseIdLength, id);
        return shiftMap.get(key).getNextId(id);
    }

}
