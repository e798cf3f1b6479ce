package com.ibm.vis.interaction.internal.dragging;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;

import java.util.ArrayList;

/**
 * Dragging support for element data points.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class DataPointElementDragging extends ElementDragging {
    public DataPointElementDragging(InteractivityImpl interactivity) {
        super(interactivity);
    }
    
    /**
     * Keeps only the first selected item with element and grammar indices that is not a label; the
     * result has zero or one item.
     */
    @Override
    protected SceneItem[] selectDragItems(SceneItem[] selectedItems) {
        // take the first data point that is not a label.
        ArrayList<SceneItem> data = new ArrayList<SceneItem>();
        for (SceneItem item : selectedItems) {
            Integer grammarIndex = item.grammarIndex();
            if (item.elementIndex() != null && grammarIndex != null && !isLabel(item)) {
                // Sets the inherited grammarIndex, which ElementDragging.startDrag checks before
                // loading scales.
                this.grammarIndex = grammarIndex.intValue();
                data.add(item);
                break;
            }
        }

        // An empty array is returned when no item matches.
        return data.toArray(new SceneItem[data.size()]);
    }

    /**
     * Check to see if the shape is an element that can be dragged
     * 
     * @param item
     * @param g
     * @return
     */
    @Override
    public boolean isSupported(SceneItem item, Grammar[] g) {

        // The hit shape must have the data index.
        if (item.getDataIndex() != null) {
            // dataIndex is stored even when the check then fails.
            dataIndex = item.getDataIndex();
            Integer gi = item.grammarIndex();
            Integer ei = item.elementIndex();
            if (gi != null && ei != null) {
                // Needs two numeric fields so the drag can map to a change in both data values.
                Field[] fields = g[gi].elements[ei].data.fields;
                // There must be at least 2 fields, x and y.
                if (fields.length > 1 && fields[1] != null && !fields[0].isCategorical() && !fields[1].isCategorical()) {
                    Element element = g[gi].elements[ei];
                    if ((element.layout == null || !element.layout.isGraph()) && element.type.equals("point")) {
                        // Only items whose ID contains "S" are accepted.
                        if (((SceneItemImpl) item).getID().contains("S")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
