package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sankey layout.
 */
public class Sankey extends Layout {

    /** The curve path. */
    private final char[] CURVE_PATH = {
        'M', 'C', ',', ',', 'L',
        'C', ',', ',', 'Z'
    };

    /** The quad. */
    private final char[] QUAD = {
        'M', 'L', 'L', 'L', 'Z'
    };

    /** The id field. */
    private final String idField;
    
    /** The from field. */
    private final String fromField;
    
    /** The to field. */
    private final String toField;
    
    /** The size field. */
    private final String sizeField;
    
    /** The curve. */
    private final boolean curve;
    
    /** The vertical. */
    private final boolean vertical;
    
    /** The reflect y. */
    private final boolean reflectY;

    /** The node shapes. */
    private HashMap<Double, Shape> nodeShapes;
    
    /** The valency data. */
    private HashMap<Double, double[]> valencyData;

    /**
     * Instantiates a new sankey.
     *
     * @param adapter the adapter
     */
    public Sankey(LayoutAdapter adapter) {
        super(adapter);

        LayoutSpec spec = adapter.getSpec();
        // Only the $ref names are kept; rows are later read through the adapter by these field
        // names.
        this.idField = spec.id == null ? null : spec.id.$ref;
        this.fromField = spec.from == null ? null : spec.from.$ref;
        this.toField = spec.to == null ? null : spec.to.$ref;

        //this layout can only be applied to fields with treepath/dagpath
        if (this.idField == null || this.fromField == null || this.toField == null) {
            throw new SpecException("FlowPath layout requires id, from and to fields to be specified." ,ErrorCode.SPEC_INVALID_PARAMETERS,null);
        }
        if (!adapter.isOriented()) {
            throw new SpecException("FlowPath is supported only for layouts with an orientation such as dag and tree", ErrorCode.SPEC_INVALID_PARAMETERS , null);
        }

        // Without a size field every link counts as 1, so flow widths are proportional to link
        // counts.
        this.sizeField = spec.size == null ? null : ((FieldRefSpec) spec.size).$ref;
        this.curve = adapter.getStyle() != null && "curved".equals(adapter.getStyle().symbol);
        // Vertical here means the flow runs along the y axis, which holds when x and y are not
        // swapped.
        this.vertical = !adapter.isSwapXY();
        this.reflectY = adapter.isReflectY();
    }

    /**
     * Makes one flow shape per link that is not pruned, ordered by SankeyOrder.
     */
	@Override
    public List<Shape> makeElementShapes(int count, Dim containerSize) {
        nodeShapes = adapter.getElementItems(idField);
        // Valencies must be built before any flow item, because makeVerticalPoints reads each
        // node's totals and advances its running offset.
        makeValencies(count);

        List<Shape> shapeList = new ArrayList<Shape>();
        // Link order sets where each flow sits inside a node's edge, since offsets are handed out
        // in visiting order.
        int[] sortOrder = makeLinkOrder(count);

        for (int i : sortOrder) {
            double fromNodeID = adapter.getFieldNumericValue(fromField, i);
            double toNodeID = adapter.getFieldNumericValue(toField, i);
            // Pruned links add no shape, yet their size was already counted into the node totals,
            // so they still take up edge space.
            if (adapter.isLinkPruned(fromNodeID, toNodeID))
            	continue;
            
            double value = sizeField == null ? 1 : adapter.getFieldNumericValue(sizeField, i);
            Shape flowItem = makeFlowItem(fromNodeID, toNodeID, i, value);
            if (flowItem != null) {
				flowItem.setEdgeProperties(false, null, null, null);
				shapeList.add(flowItem);
			}
        }
        // Drawing order is separate from slot order: wider flows come first so narrower ones are
        // drawn on top.
        BasicFactory.sortList(shapeList, new SankeyOrder(vertical));

        return shapeList;
    }

    /**
	 * this function sorts all the links based on the angle between their
	 * end node centers, depending on the layout orientation.
	 * 
	 * @param count
	 *            : number of links
	 * @return sorted link indices.
	 */
	private int[] makeLinkOrder(int count) {
		double[] theLinkAngles = new double[count];

		for (int i = 0; i < count; i++) {
			double fromNodeID = adapter.getFieldNumericValue(this.fromField, i);
			double toNodeID = adapter.getFieldNumericValue(this.toField, i);

			Shape s1 = nodeShapes.get(fromNodeID);
			Shape s2 = nodeShapes.get(toNodeID);

			double theLinkAngle = 0;
			// Links with an unknown end node keep this default angle and sort as if straight along
			// the flow direction.
			theLinkAngle = vertical ? Math.PI / 2 : 0;
			if (s1 != null && s2 != null) {
				double aDelY = s2.getCenter().getY() - s1.getCenter().getY();
				double aDelX = s2.getCenter().getX() - s1.getCenter().getX();

				// When orientation and reflection agree the vector is reversed, so angles follow
				// the visible direction of flow.
				if (vertical == reflectY) {
					theLinkAngle = Math.atan2(-aDelY, -aDelX);
				}
				else {
					theLinkAngle = Math.atan2(aDelY, aDelX);
				}
			}

			if (vertical) {
				// Screen y grows downward, so the angle is negated to keep the same visual order.
				theLinkAngles[i] = -theLinkAngle; // y goes down;
			}
			else {
				theLinkAngles[i] = theLinkAngle;
			}
		}

		return BasicFactory.makeSortOrder(theLinkAngles);
	}

    /**
     * Make valencies.
     *
     * @param count the count
     */
    private void makeValencies(int count) {
        // Each node keeps four values: incoming total, incoming used offset, outgoing total,
        // outgoing used offset.
        valencyData = new HashMap<Double, double[]>();

        //initialize capacity for full extent usage
        for (Double id : nodeShapes.keySet()) {
            valencyData.put(id, new double[] {
                0, 0, 0, 0
            });
        }

        for (int i = 0; i < count; i++) {
            double fromNodeID = adapter.getFieldNumericValue(fromField, i);
            double toNodeID = adapter.getFieldNumericValue(toField, i);
            double value = sizeField == null ? 1 : adapter.getFieldNumericValue(sizeField, i);

            // Index 2 holds a node's outgoing total and index 0 its incoming total; the slot after
            // each is the running offset.
            addValency(value, fromNodeID, 2);
            addValency(value, toNodeID, 0);
        }
    }

    /**
     * Adds the valency.
     *
     * @param value the value
     * @param nodeID the node id
     * @param index the index
     */
    private void addValency(double value, double nodeID, int index) {
        double[] theValency = valencyData.get(nodeID);
        // Ids with no node shape are ignored, and makeFlowItem returns null for such links.
        if (theValency != null) {
			theValency[index] += value;
		}
    }

    /**
     * Make flow item.
     *
     * @param fromNodeID the from node id
     * @param toNodeID the to node id
     * @param dataIndex the data index
     * @param value the value
     * @return the shape
     */
    private Shape makeFlowItem(double fromNodeID, double toNodeID, int dataIndex, double value) {
        Rect fromBounds = getShapeBounds(fromNodeID);
        Rect toBounds = getShapeBounds(toNodeID);

        double[] thisVals = valencyData.get(fromNodeID);
        double[] nextVals = valencyData.get(toNodeID);

        double[] fromPts = makeVerticalPoints(fromBounds, thisVals, value, 2);
        double[] toPts = makeVerticalPoints(toBounds, nextVals, value, 0);


        Shape result = null;

        // A null here means an end node has no shape, so no flow is made for this link.
        if (fromPts != null && toPts != null) {
            // Each end attaches at the node edge facing the other node's center.
            double fromX = vertical ? getCloserY(fromBounds, toBounds.getCenter()) : getCloserX(fromBounds, toBounds.getCenter());
            double toX = vertical ? getCloserY(toBounds, fromBounds.getCenter()) : getCloserX(toBounds, fromBounds.getCenter());

            // The curve's control points sit halfway between the two ends, giving an S-shaped
            // band.
            double midX = (fromX + toX) / 2;

            double[] theU;
            double[] theV;
            char[] thePath;

            if (curve) {
                theU = new double[] {
                    fromX, midX, midX, toX, toX, midX, midX, fromX, 0
                };
                theV = new double[] {
                    fromPts[0], fromPts[0], toPts[0], toPts[0], toPts[1], toPts[1], fromPts[1], fromPts[1], 0
                };
                thePath = CURVE_PATH;
            }
            else {

                theU = new double[] {
                    fromX, toX, toX, fromX, 0
                };
                theV = new double[] {
                    fromPts[0], toPts[0], toPts[1], fromPts[1], 0
                };
                thePath = QUAD;
            }

            if (vertical) {
                // Coordinates are built as (flow axis, cross axis) and swapped here for vertical
                // layouts.
                result = adapter.makeItemFromPath(theV, theU, thePath, true, dataIndex);
            }
            else {
                result = adapter.makeItemFromPath(theU, theV, thePath, true, dataIndex);
            }
        }

        return result;
    }

    /**
     * Gets the closer x.
     *
     * @param bounds the bounds
     * @param toCenter the to center
     * @return the closer x
     */
    private double getCloserX(Rect bounds, Point toCenter) {
        // closer to left edge
        return (Math.abs(bounds.getX() - toCenter.getX()) < Math.abs(bounds.getX2() - toCenter.getX())) ? bounds.getX() : bounds.getX2();
    }

    /**
     * Gets the closer y.
     *
     * @param bounds the bounds
     * @param toCenter the to center
     * @return the closer y
     */
    private double getCloserY(Rect bounds, Point toCenter) {
        // closer to top edge
        return (Math.abs(bounds.getY() - toCenter.getY()) < Math.abs(bounds.getY2() - toCenter.getY())) ? bounds.getY() : bounds.getY2();
    }

    /**
     * Make vertical points.
     *
     * @param bounds the bounds
     * @param vals the vals
     * @param value the value
     * @param which the which
     * @return the double[]
     */
    private double[] makeVerticalPoints(Rect bounds, double[] vals, double value, int which) {

        if (bounds == null) {
            return null;
        }

        double start = getY(bounds);
        double length = getHeight(bounds);
        // The node's edge is shared in proportion to value over total. If the total is 0 the
        // division gives NaN or infinity.
        double range = vals[which];
        double pos = vals[which + 1];

        double y0;
        double y1;

        // Outgoing ends in one orientation and incoming ends in the other are filled from the far
        // end, so flows spread inward from opposite sides.
        boolean shiftInward = ((vertical == reflectY) && which == 2) || ((vertical != reflectY) && which == 0);

        // flip if beginning, to distribute inward
        if (shiftInward) {
            // Example: start 0, length 100, range 10, pos 2, value 3 gives y1 = 80 and y0 = 50.
            y1 = start + length * (1 - pos / range);
            y0 = start + length * (1 - (pos + value) / range);
        }
        else {
            y0 = start + length * pos / range;
            y1 = start + length * (pos + value) / range;
        }

        // Changes the shared valency array, so each call for the same node and side takes the next
        // free band.
        vals[which + 1] += value;

        return new double[] {
            y0, y1
        };

    }

    /**
     * Gets the shape bounds.
     *
     * @param id the id
     * @return the shape bounds
     */
    private Rect getShapeBounds(double id) {
        Shape s = nodeShapes.get(id);
        return (s == null) ? null : s.getBounds();
    }

    /**
     * Gets the height.
     *
     * @param bounds the bounds
     * @return the height
     */
    private double getHeight(Rect bounds) {
        // For vertical flow the cross axis is x, so the width takes the place of the height.
        return (vertical) ? bounds.getWidth() : bounds.getHeight();
    }

    /**
     * Gets the y.
     *
     * @param bounds the bounds
     * @return the y
     */
    private double getY(Rect bounds) {
        return (vertical) ? bounds.getX() : bounds.getY();
    }

    /**
     * Checks for layouts that have to override AxisBounds updates.
     */
	@Override
    public boolean respectsTransforms() {
    	return false;
    }


	/* (non-Javadoc)
	 * @see com.ibm.vis.engine.internal.grammar.layout.Layout#getPreferredSize(int)
	 */
	@Override
	public Dim getPreferredSize(int total) {
		// No preferred size; the layout takes its extent from the node shapes.
		return new Dim(0,0);
	}
    
}
