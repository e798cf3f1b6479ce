/*
 * Decides which scene items are draggable annotation labels and narrows a selection to one such
 * label; ElementDragging then drives the drag and spec update using the grammarIndex and dataIndex
 * set here. isSupported is expected to run before a drag starts, since it records dataIndex as a
 * side effect.
 */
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
 * Dragging support for element labels.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class LabelElementDragging extends ElementDragging {
    public LabelElementDragging(InteractivityImpl interactivity) {
        super(interactivity);
    }

    @Override
    protected SceneItem[] selectDragItems(SceneItem[] selectedItems) {
        // take the first label.
        ArrayList<SceneItem> data = new ArrayList<SceneItem>();
        // Scans in selection order and keeps at most one item, so the result has zero or one
        // entries; an empty selection gives an empty array.
        for (SceneItem item : selectedItems) {
            Integer grammarIndex = item.grammarIndex();
            if (item.elementIndex() != null && grammarIndex != null && isLabel(item)) {
                // ElementDragging.startDrag reads this to decide whether to load scales; if
                // nothing matches, grammarIndex keeps its earlier value.
                this.grammarIndex = grammarIndex.intValue();
                data.add(item);
                break;
            }
        }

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
        Integer gi = item.grammarIndex();
        Integer ei = item.elementIndex();
        if (gi != null && ei != null) {
            // Stored before the field checks, so dataIndex changes even when the method then
            // returns false.
            dataIndex = item.getDataIndex();
            Field[] fields = g[gi].elements[ei].data.fields;
            // There must be at least 2 fields, x and y.
            if (fields.length > 1 && !fields[0].isCategorical() && !fields[1].isCategorical()) {
                Element element = g[gi].elements[ei];
                // Graph layouts are excluded here because NodeDragging accepts exactly those
                // elements.
                if (element.layout == null || !element.layout.isGraph()) {
                    if (((SceneItemImpl) item).getID().contains(ElementDragging.LABEL)) {
                        String meta = item.meta();
                        // A label whose ID contains the marker but whose meta lacks this exact
                        // text is rejected.
                        if (meta != null && meta.contains("annotation: 1")) {
                            // Only labels that have an annotation can be dragged.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
