package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionFilter;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.ui.awt.RaveMainType;
import com.ibm.vis.ui.awt.RaveSubType;

/**
 * A hit detection filter implementation that matches candidate scene nodes based
 * on a configured list of element types and/or a configured list of element sub-types.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class AreaShapeHitDetectionFilter implements HitDetectionFilter
{
    
    private final RaveMainType[] types;
    private final RaveSubType[] subTypes;
    
    public AreaShapeHitDetectionFilter(RaveMainType[] types, RaveSubType[] subTypes)
    {
        this.types = types;
        this.subTypes = subTypes;
    }
    
    @Override
    public boolean matches(SceneNode node)
    {
        // Assumes every candidate node is a SceneNodeImpl; any other type throws
        // ClassCastException.
        SceneNodeImpl nodeImpl = (SceneNodeImpl) node;
        String id = nodeImpl.getId();
        // Nodes without an id, and back, coords, out and stroke nodes, are never matched, whatever
        // types are configured.
        if (id == null || SceneIdUtil.isBackId(id) || SceneIdUtil.isCoordsId(id)
                || SceneIdUtil.isOutId(id) || SceneIdUtil.isStrokeId(id))
        {
            return false;
        }
        // Nodes whose type maps to no RaveMainType are rejected even when no type list is
        // configured.
        String typeString = SceneItemImpl.getSceneType(id);
        RaveMainType mainType = ImageMap.getMainType(typeString);
        if (mainType == null)
        {
            return false;
        }
        
        // If the configured list of RaveMainType's is null or empty, then includes all RaveMainType's, 
        // Otherwise, only include RaveMainType's that match one in the list
        if (types != null && types.length != 0)
        {
            boolean matchesRaveMainType = false;
            for (int typeIdx = 0; !matchesRaveMainType && typeIdx < types.length; typeIdx++)
            {
                if (types[typeIdx] == mainType)
                {
                    matchesRaveMainType = true;
                }
            }
            if (!matchesRaveMainType)
            {
                // The RaveMainType of the candidate scene node does not match the configured list of
                // included RaveMainTypes
                return false;
            }
            
            // If the configured list of RaveSubType's is null or empty, then includes all RaveSubType's, 
            // Otherwise, only include scene nodes with RaveSubType's that match one in the list
            if (subTypes != null && subTypes.length != 0)
            {
                // An unknown sub type maps to NONE, so NONE in the list matches those nodes.
                RaveSubType subType = ImageMap.getSubType(SceneItemImpl.getSceneSubType(id, nodeImpl));
                boolean matchesRaveSubType = false;
                for (int subIdx = 0; !matchesRaveSubType && subIdx < subTypes.length; subIdx++)
                {
                    if (subTypes[subIdx] == subType)
                    {
                        matchesRaveSubType = true;
                    }
                }
                return matchesRaveSubType;
            }
            
            // There is no configured RaveSubType list or it is empty, and the RaveMainType matches
            // one of the configured list, so this is a match
            return true;
        }
        else
        {
            // The configured RaveMainType list is null or empty, all RaveMainType (and RaveSubType) 
            // are included, so this is a match (the subtype list is only consulted once a
            // configured RaveMainType list exists)
            return true;
        }
    }
    
}
