/*
 * Holds one category value's arc on the outer ring: its angle extent, total weight and the rows
 * that use it as a from or a to value. ChordLayout creates a span per value, feeds rows through
 * addChord, sets the extent with setExtent, then calls getChordRange once per chord so chords sit
 * side by side along the arc.
 */
package com.ibm.vis.engine.internal.grammar.layout.chord;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

/**
 * Used to construct the chord map and for labeling  
 *
 */
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
class ChordSpan {
    double startAngle; 
    double endAngle; 
    double spanWeight;
    final String name; // the formatted value 
    double fromValue;
    double toValue;
    boolean isFromValue;
    IntPrimitiveArrayList fromRows;  // rows in the data associated with this value
    IntPrimitiveArrayList toRows; 
    
    /**
     * Weight already handed out by getChordRange, so each new range starts where the previous one
     * ended.
     */
    private double allocatedWt;

    /**
     * Only the row list for the given side is created; the other stays null, which
     * ChordLayout.getSpans uses to tell sides apart.
     */
    ChordSpan( final String name, final double val, final String key) {
        this.name = name;
        if ( key.equals(ChordLayout.FROM)){
            this.fromValue = val;
            fromRows = new IntPrimitiveArrayList();
            isFromValue = true;
        }
        else{
            this.toValue = val;
            toRows = new IntPrimitiveArrayList();
            isFromValue = false;
        }
    }

    /**
     * Get the range in angular space for the given weight,
     * considering previous allocations.
     *
     */
    Range getChordRange( final double weight ) {
        // Example: extent 0 to 1 with spanWeight 4, allocatedWt 1 and weight 2 gives 0.25 to 0.75.
        final Range r = new Range( startAngle + (endAngle-startAngle)*(allocatedWt)/spanWeight, startAngle + (endAngle-startAngle)*(allocatedWt+weight)/spanWeight );
        allocatedWt += weight;
        return r;
    }

    void setExtent(final double start, final double end) {
         startAngle = start;
         endAngle = end;
    }

    /**
     * Reads fromRows, so it needs a from span; data is indexed by row number.
     */
    int[] getSortedRows( double[] data ) {
        
        // Obtain values of from value/to value dimension and sort by increasing value
        final int numRows = fromRows.size();
        final double fromVals[] = new double[numRows];
        for (int i=0; i<numRows; i++) {
            fromVals[i] = data[fromRows.get(i)];
        }
        
        // The sort order gives positions in fromVals, which the loop below maps back to row
        // numbers in place.
        final int[] sort = BasicFactory.makeSortOrder(fromVals);
        
        for( int i=0; i<numRows; i++ ) {
            sort[i] = fromRows.get(sort[i]);
        }
        
        return sort;
    }
    
    void addChord(final int row, final double w, String key) {
        if ( key.equals(ChordLayout.FROM) )
            fromRows.add(row);
        else
            toRows.add(row);
        
        // Summing weights here makes the arc extent later proportional to total row weight.
        spanWeight += w;
    }

    double getValue() {
        return isFromValue? fromValue: toValue;
    }

    final boolean isFrom() {
        return isFromValue;
    }
}
