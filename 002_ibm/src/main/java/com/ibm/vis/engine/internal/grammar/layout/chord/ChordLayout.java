package com.ibm.vis.engine.internal.grammar.layout.chord;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chord layout: each category value gets an arc on the outer ring and every data row
 * becomes a chord connecting the arc of its from value with the arc of its to value.
 */
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2012,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n") 
public class ChordLayout extends Layout {
    
    /**
     * Total gap is 5% of the angle range being laid out, split evenly between the spans.
     */
    private final static double GAP_FRACTION = 0.05; // the gap will be 5% of the pie  
    
    private final String fromField;
    private final String toField;
    private final String sizeField;
    private final boolean combineCategories;

    // map each shape to its arc range
    private final Map<Shape, ChordSpan> spanMap;
    
    private double cx;
    private double cy;
    private double radius;
    private double wedgeInner, wedgeOuter;
    
    private final static String ARC_STYLE = "arc";
    private final static String ARCTEXT_STYLE = "arctext"; 
    public static final String FROM = "from";
    public static final String TO = "to";
    
    public ChordLayout(final LayoutAdapter adapter) {
        super(adapter);

        fromField = adapter.getSpec().from.$ref;
        toField = adapter.getSpec().to.$ref;
        // With no size field every row weighs 1; see getWeight.
        sizeField = adapter.getSpec().size==null ? null : ((FieldRefSpec)adapter.getSpec().size).$ref;

        spanMap = new HashMap<Shape, ChordSpan>();

        combineCategories = adapter.getSpec().combineCategories;
    }

    @Override
    public boolean respectsTransforms() {
        return false;
    }
    
    @Override
    public List<Shape> makeElementShapes(final int size, final Dim dims) {
        setGeometryValues(dims);
        final List<Shape> shapes = new ArrayList<Shape>();

        ChordSpan fromSpans[], toSpans[];
        if (combineCategories) {
            // Combined mode puts every category once around the full circle, from -PI to PI.
            final ChordSpan[] spans = buildCombinedSpans(-Math.PI, Math.PI, size);
            addOuterArcs(spans, shapes);
            
            // A combined span can serve as a from end, a to end or both, so each side keeps only
            // the spans that have rows for it.
            fromSpans = getSpans( spans, FROM );
            toSpans = getSpans( spans, TO );
        }
        else {
            // the distributions of from and to values may differ; allocate slices
            // in the from wedge, to wedge for all arc spans
            fromSpans = buildSpans(fromField, -Math.PI/2d, -3*Math.PI/2d, size, FROM);
            toSpans = buildSpans(toField, -Math.PI / 2d, Math.PI / 2d, size, TO);
            
            addOuterArcs(fromSpans, shapes);
            addOuterArcs(toSpans, shapes);
        }
        
        // Build a map for relating the to field values with the outer arc spans
        final Map<Double,ChordSpan> toSpanMap = new HashMap<Double, ChordSpan>();
        for( final ChordSpan span : toSpans ) {
            toSpanMap.put( span.toValue, span );
        }

        // There is a wedge for every record in the data set. 
        // Add all of these shapes to vector and then add them in order of decreasing size
        final Shape[] chordShapes = new Shape[ size ];
        int count = 0;
        final double[] sortValue = new double[ size ];
        final double[] toFieldValues = adapter.getAllFieldValuesAsNumeric( toField );
        for( final ChordSpan fromSpan : fromSpans ) {
            // Rows are visited in order of to value so chords leave each from arc in the same
            // order as their targets around the circle, which limits crossings.
            final int[] rows = fromSpan.getSortedRows( toFieldValues );
            for( final int row : rows ) {
                final double toValue = toFieldValues[row];
                final ChordSpan toSpan = toSpanMap.get( toValue );
                if( toSpan == null )
                    continue; // the row has no usable to value
                
                final double wt = getWeight( row );
                // Each call uses the next slice of the arc, so the order of calls fixes where each
                // chord lands on both arcs.
                final Range fromRange = fromSpan.getChordRange( wt );
                final Range toRange = toSpan.getChordRange( wt );

                chordShapes[count] = makeChordShape( fromRange, toRange, row );
                // makeSortOrder sorts ascending, so negating the weight puts heavier chords first
                // and the lighter ones are drawn on top of them.
                sortValue[count] = -wt; // negate to reverse the order
                count++;
            }
        }
    
        // Now add the wedges in decreasing size order
        final int[] sort = BasicFactory.makeSortOrder( sortValue );
        for( int i = 0; i < sort.length; i++ ) {
            final Shape s = chordShapes[sort[i]];
            // Only the first count entries hold shapes; the rest stay null for skipped rows and
            // are dropped here.
            if( s !=  null )
                shapes.add( s );
        }
        return shapes;
    }
    
    private ChordSpan[] getSpans(ChordSpan[] spans, String side) {
        final List<ChordSpan> list = new ArrayList<ChordSpan>();
        for (ChordSpan span:spans) {
            if ((side.equals(FROM) && span.fromRows != null) ||
                    (side.equals(TO) && span.toRows != null )) {
                list.add(span);
            }
        }
        return list.toArray( new ChordSpan[list.size()]);
    }

    /**
     * Set the geometry values of the wedge.
     * @param dims
     */
    private void setGeometryValues( final Dim dims ) {
        
        // The ring fits the smaller dimension; its thickness is at most 20 and at most half the
        // radius unless the arc style sets a size.
        final double outerRadius = dims.getMin()/2d;
        cx = dims.getWidth()/2d;
        cy = dims.getHeight()/2d;
        
        double wedgeThickness;
        wedgeThickness = Math.min( 20, outerRadius/2d );
        
        final StyleSpec style = adapter.getTargetedStyle( ARC_STYLE );
        if( style != null ) {
            final Double d = UnitConverter.convertLength( style.size, wedgeThickness, outerRadius );
            if( d != null )
                wedgeThickness = Math.min(d, outerRadius - 1);
        }

        wedgeOuter = outerRadius;
        wedgeInner = wedgeOuter - wedgeThickness;
        
        // Chords end 3 units inside the ring so they do not touch the arcs.
        radius = wedgeInner - 3;
    }
    
    /**
     * Add the arcs on the outer wedge for each span.
     * @param spans
     * @param shapes
     */
    private void addOuterArcs(final ChordSpan[] spans, final List<Shape> shapes) {
        
        for( final ChordSpan span : spans ) {
            final Shape s = ShapeFactory2.createWedge( cx, cy, wedgeInner, wedgeOuter, span.startAngle, span.endAngle );

            // Expose the span's value for accessibility
            if (span.isFrom())
                s.getA11yInfo().setProperty("chordFrom", span.getValue() );
            else
                s.getA11yInfo().setProperty("chordTo", span.getValue() );

            // applyLabels uses this map to tell arc shapes from chord shapes; only arcs get
            // labels.
            spanMap.put( s, span ); // map the shape that was added to the corresponding arc span
            shapes.add( s );
        }        
    }
    

    /**
     * Make a chord shape between two ranges
     * @param eachEndR1
     * @param eachEndR2
     * @param row 
     * @return
     */
    private Shape makeChordShape( final Range eachEndR1, final Range eachEndR2, final int row ) {
        
        // note the built shape is centered around the origin
        final ChordBuilder builder = new ChordBuilder( eachEndR1.getMin(), eachEndR1.getMax(), eachEndR2.getMin(), eachEndR2.getMax(), radius );
        final Shape shp = builder.build();
        
        // translate the shape to center about cx, cy
        shp.affine(1, cx, 1, cy, false);
        shp.setRow(row);
        
        return shp;
    }
    
    @Override    
    public final boolean applyLabels(final Shape shape, final ShapeList shapeList, boolean isSelected) {
        final ChordSpan arcSpan = spanMap.get( shape );
        
        // Not an outer arc, so there is no label to add.
        if( arcSpan == null )
            return false;
                
        // Create an element label spec that was not supplied but instead derived from the
        // arc text style property (if present) and the arc style
        
        final ElementLabelSpec spec = new ElementLabelSpec();
        spec.style = adapter.getTargetedStyle( ARCTEXT_STYLE );

        if( spec.style == null ) {
            spec.style = new StyleSpec();
        }
        if( spec.style.font == null ) {
            spec.style.font = new FontSpec();
            // The default font fits inside the ring with 2 units to spare, at most 12.
            spec.style.font.size = Math.min( wedgeOuter-wedgeInner-2, 12 );
        }

        spec.style.location = "outside";
        spec.style.angle = "perpendicular";
        spec.content = new Object[] { arcSpan.name };

        Shape textShape = adapter.makeLabelShape(spec, shape);

        // Compute the approximate maximum allowed length of the text.  If we've made
        // the text too great add an ellipsis to the end of it.
        final double idealEndAngle = Math.min( Math.PI/12, Math.abs( arcSpan.endAngle - arcSpan.startAngle ) );
        final double maxTextLength = idealEndAngle * wedgeOuter * 1.0d;  // at most 15 degrees in radians and a fat factor of 1.0!

        // Shorten the string and regenerate the shape as necessary.
        if( textShape != null && textShape.getBounds().getWidth() > maxTextLength ) {
            // Cuts the name in proportion to the width overrun, e.g. 20 characters at twice the
            // allowed width keeps 10, then drops 2 more to make room for the ellipsis.
            final int len = (int)Math.floor( arcSpan.name.length() * maxTextLength / textShape.getBounds().getWidth() );
            // Too little room for any text plus an ellipsis; the arc is counted as handled with no
            // label added.
            if( len <= 2 )
                return true;
            
            final String lenLessString = arcSpan.name.substring( 0, len - 2 ) + "...";
            
            spec.content = new Object[] { lenLessString };
            textShape = adapter.makeLabelShape(spec, shape);
        }
        
        shapeList.addPlaqueAndLabelForShape( shape, (Text)textShape, null, false, null );
        
        return true;
    }
    
    /**
     * Return an array of chord spans that are associated with each unique value of the from and to fields,
     * where spans with the same name are combined.
     * Weight the span by the number of occurrences of the data value (or if a size field is defined, 
     * the total size for the records with each field value).
     * @param startAngle
     * @param endAngle
     * @param count : number of rows
     * @return sorted ArcSpans
     */
    ChordSpan[] buildCombinedSpans(final double startAngle, final double endAngle, final int count) {
        final Map<Number, ChordSpan> fromSpanMap = new HashMap<Number, ChordSpan>();
        final double wt1 = buildSpanMap(fromField, count, fromSpanMap, FROM);
        final Map<Number, ChordSpan> toSpanMap = new HashMap<Number, ChordSpan>();
        final double wt2 = buildSpanMap(toField, count, toSpanMap, TO);

        // Mark the from spans before the to spans.
        final Map<String, ChordSpan> spanMap = combine( fromSpanMap, toSpanMap );
        // Spans are ordered by name so the order around the circle does not depend on hash order.
        final String[] sortedKeys = spanMap.keySet().toArray(new String[spanMap.keySet().size()]);
        BasicFactory.sortArray(sortedKeys);

        // Now add "padding" between arcs and compute the locations of each span
        final int n = sortedKeys.length;
        // Both sides' weights count, since a combined span holds its from weight plus its to
        // weight.
        final double totalMeasure = (wt1+wt2) * (1+GAP_FRACTION);
        final double modSpan = endAngle-startAngle;
        // Gap between neighbours: the range times GAP_FRACTION shared over n spans, e.g.
        // 2PI*0.05/10 ≈ 0.031 for 10 spans; half a gap comes before the first span and half after
        // the last.
        final double betweenGap = 2.0*modSpan*GAP_FRACTION/(2.0 * n);
        final ChordSpan[] spans = new ChordSpan[n];
        double start = startAngle + betweenGap/2;
        for (int i = 0; i < n; i++) {
            final ChordSpan span = spanMap.get(sortedKeys[i]);
            final double span1 = (span.spanWeight * modSpan) / totalMeasure;
            span.setExtent(start, start + span1);
            start += span1 + betweenGap;
            spans[i] = span;
        }
        
        return spans;
    }
    

    /**
     * Combine the ChordSpans associated with the from and to values.
     * A chord span should appear only once, but we need to add the weights and the data rows.
     * This is used when the categories are combined.
     * @param from
     * @param to
     * @return combined map of ChordSpans
     */
    private Map<String, ChordSpan> combine( Map<Number, ChordSpan> from, final Map<Number, ChordSpan> to  ) {
        final Map<String, ChordSpan> result = new HashMap<String, ChordSpan>();
        for( final ChordSpan span : from.values() ) {
            result.put( span.name, span );
        }
        for( final ChordSpan span : to.values() ) {
            // A name seen on both sides keeps one span: the from entry gains the to rows, the to
            // value and the to weight.
            if( !result.keySet().contains( span.name ) )
                result.put( span.name, span );
            else {
                final ChordSpan previousSpan = findSpan( result, span.name );
                previousSpan.toRows = span.toRows;
                previousSpan.toValue = span.toValue;
                previousSpan.spanWeight += span.spanWeight;
            }
        }
        return result;
    }
    
    private ChordSpan findSpan( final Map<String, ChordSpan> result, final String name ) {
        for( final ChordSpan span : result.values() ) {
            if( name.equals( span.name ) ) 
                return span;
        }
        return null;
    }
    
    /**
     * Return an array of chord spans that are associated with each unique value of the data field.
     * Weight the span by the number of occurrences of the data value (or if a size field is defined, 
     * the total size for the records with each field value).
     * @param fieldRef
     * @param startAngle
     * @param endAngle
     * @param count : number of rows
     * @param key : FROM or TO
     * @return sorted ArcSpans
     */
    private ChordSpan[] buildSpans(final String fieldRef, final double startAngle, final double endAngle, 
                                     final int count, final String key) {
        final Map<Number, ChordSpan> spanMap = new HashMap<Number, ChordSpan>();
        final double totalMeasure = buildSpanMap(fieldRef, count, spanMap, key);

        final Number[] keys = getSorted( spanMap.keySet() );

        final int n = keys.length;
        final double modSpan = endAngle-startAngle;
        
        // Now add "padding" between arcs and compute the locations of each span
        final double between = (totalMeasure * (1+GAP_FRACTION));
        // With n = 0 this divides by zero, but the loop then never runs.
        final double betweenGap = 2.0*modSpan*GAP_FRACTION/(2.0 * n); 
        final ChordSpan[] spans = new ChordSpan[n];
        double start = startAngle + betweenGap/2;
        for (int i = 0; i < n; i++) {
            final ChordSpan span = spanMap.get(keys[i]);
            final double span1 = (span.spanWeight * modSpan) / between;
            span.setExtent(start, start + span1);
            start += span1 + betweenGap;
            spans[i] = span;
        }
        
        return spans;
    }
    
    private double buildSpanMap(final String fieldRef, final int count, 
                                      final Map<Number, ChordSpan> spanMap,
                                      final String key) {
        double totalMeasure = 0;
        // Rows with a NaN field value or a weight of 0 or less get no span and add nothing to the
        // total.
        for (int row = 0; row < count; row++) {
            final double val = adapter.getFieldNumericValue(fieldRef, row);
            final double wt = getWeight(row);
            if (!Double.isNaN(val) && wt > 0) {
                // Spans are keyed by numeric value, so equal numbers share one span whatever their
                // formatted text.
                ChordSpan s = spanMap.get(val);
                if (s == null) {
                    final String fieldVal = adapter.getFieldStringValue(fieldRef, row);
                    s = new ChordSpan(fieldVal, val, key);
                    spanMap.put(val, s);
                }
                s.addChord(row, wt, key);
                totalMeasure += wt;
            }
        }
        return totalMeasure;
    }
    
    private double getWeight(final int row){
        if (sizeField == null) {
            return 1;
        } else {
            final double val = adapter.getFieldNumericValue(sizeField, row);
            // A missing size counts as 0, which excludes the row from the spans.
            return Double.isNaN(val) ? 0.0 : val;
        }
    }
    
    private static final Number[] getSorted(final Set<Number> keys) {
        final Number[] keyND = keys.toArray(new Number[keys.size()]);
        BasicFactory.sortArray(keyND);
        return keyND;
     }
}
