package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.ElementInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Additional info shape information to make it ElementInfo.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ShapeElementInfo implements ElementInfo
{
    /** the rows contributing data values to the shape. */
    int[] rows;

    /**
     * Kept apart from rows; set only through setOriginalRows and returned unchanged by
     * getOriginalRows.
     */
    private int[] originalRows;
    private int[] structuralRows;
    int index = 0;

    int aestheticGroup;
    /**
     * Starts true for every new shape until something clears it.
     */
    boolean needsConsistentLabels = true;

    String key;

    boolean colorAestheticOnlyChangesOutline;

    Rect spanClipBounds;

    Position[] positions;
    
    Map<String,String> meta;

    public Object temporaryTreeMapNodeInfo;

    /** A statistical value of the shape, used for aesthetic purposes. */
    private double value;

    protected double getValue()
    {
        return value;
    }

    protected void setValue(double value)
    {
        this.value = value;
    }

    /**
     * Set or add an element of meta data.
     * @param name The name of the meta data.
     * @param value The value of the meta data, stored as its string form; null removes the entry.
     */
    void setMeta(String name, Object value)
    {
        // The map is created lazily, so meta stays null until the first setMeta or setAllMeta
        // call.
        if (this.meta == null)
            meta = new HashMap<String, String>();
        if (value == null) {
            meta.remove(name);
        }
        else {
        meta.put(name, value.toString());
        }
    }

    void setAllMeta(Map<String,String> map)
    {
        if (this.meta == null)
            this.meta = new HashMap<String, String>();
        meta.putAll(map);
    }
    
    Position getPosition()
    {
        // Returns a position only when exactly one is held; with several, callers must use
        // getPositions.
        return positions != null && positions.length == 1 ? positions[0] : null;
    }

    void setPosition(Position position)
    {
        // Replaces any existing positions with a one-element array.
        this.positions = new Position[]{position};
    }

    Position[] getPositions()
    {
        // An empty array is reported as null, the same as no positions.
        return positions != null && positions.length > 0 ? positions : null;
    }

    void setPositions(Position[] positions)
    {
        this.positions = positions;
    }
    
    @Override
	public int[] getRows() {
                return rows;
    }

        @Override
        public int[] getOriginalRows()
        {
                return originalRows;
        }

    final void setOriginalRows(int[] originalRows)
    {
        this.originalRows = originalRows;
    }

        public final int[] getStructuralRows()
        {
        return structuralRows;
    }

        final void setStructuralRows(int[] structuralRows)
        {
        this.structuralRows = structuralRows;
    }

    @Override
	public String getKey()
    {
        return key;
    }
}
