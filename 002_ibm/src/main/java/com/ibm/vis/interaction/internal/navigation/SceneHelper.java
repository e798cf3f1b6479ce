package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.label.TooltipProducer;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.CoordinatesSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.PositionSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class SceneHelper {
    public static final String ELEMENT_TYPE = "elementType"; 
    public static final String TITLE = "Title";
    public static final String T = "T";
    public static final String S = "S";
    private Vis vis;
    
    /**
     * Static utility to interpret scene node type as FeatureType
     */
    public static FeatureType getFeatureType(SceneNode sceneNode) {
        return (sceneNode == null) ? null : getFeatureTypeFromTypeString(sceneNode.getType());
    }


    /**
     * Returns the member of the FeatureType enum that best represents the provided
     * type string from a scene node.
     * 
     * Any of the AXIS* types return AXIS. The following are also recognized to some extent:
     * <ul>
     * <li>ELEMENT
     * <li>GRIDLINE (corresponds to AXIS_BACK)
     * <li>FACET
     * <li>LEGEND
     * <li>TITLE
     * </ul>
     */
    public static FeatureType getFeatureTypeFromTypeString(SceneNodeType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case ELEMENT:
            return FeatureType.ELEMENT;
        case AXIS_BACK:
            return FeatureType.GRIDLINE;
        case FACET:
            return FeatureType.FACET;
        case LEGEND:
            return FeatureType.LEGEND;
        case TITLE:
            return FeatureType.TITLE;
        default:
            if (SceneNodeTypeUtil.isAxis(type)) {
                return FeatureType.AXIS;
            }
        }
        return null;
    }

    /**
     * Fills the map of coordinates from the children of the node and, if makeNavigation
     * is set, returns a GraphNavigation with one FeaturePart per graph in the scene. 
     */
    protected static GraphNavigation makeGraphNavigationAndCoordinateMap(CompositeSceneNode node, 
    		HashMap<String, CoordinatesSceneNode> coordMap, boolean makeNavigation, NavigationInfo navInfo) {
    	
    	HashMap<String, FeaturePart> allGraphsMap = new HashMap<String, FeaturePart>();
		String firstId = null;
    	GraphNavigation gn = null;
    	
    	ArrayList<FeaturePart> xList = new ArrayList<FeaturePart>();
    	ArrayList<FeaturePart> yList = new ArrayList<FeaturePart>();
    	
    	Iterator<SceneNode> iter = node.getChildren().iterator();
    	while (iter.hasNext()) {
    		SceneNode sceneNode = iter.next();
    		// Assumes every child is a SceneNodeImpl; any other node type throws
    		// ClassCastException.
    		SceneNodeClassId classId = ((SceneNodeImpl) sceneNode).getClassId();
    		String id = sceneNode.getId();
    		if (classId == SceneNodeClassId.COORDINATES) {
    			SceneHelper.addCoordsToMap(coordMap, (CoordinatesSceneNode) sceneNode);
    		} 
    		else if (SceneNodeType.FACET == sceneNode.getType()) {
    			addFacetCoords((SceneNodeImpl) sceneNode, coordMap);
    		}
    		else if (makeNavigation && SceneIdUtil.isOutId(id)) {
    			String graphId = SceneIdUtil.getGraphIndex(id);
    			if (graphId == null) {
    				// An out id with no graph index cannot be keyed, so it is skipped.
    				continue;
    			}
				Point point = getCenter(sceneNode);
    			FeaturePart graph = new FeaturePart(graphId, point);
    			graph.setListX(xList);
    			graph.setListY(yList);
    			allGraphsMap.put(graphId, graph);
    			// The first graph part in child order becomes the starting graph for navigation.
    			if (firstId == null) {
    				firstId = graphId;
    			}
    			
    		}
    	}
    	if (makeNavigation) {
        	BasicFactory.sortList(xList, FeaturePartComparator.X);
        	BasicFactory.sortList(yList, FeaturePartComparator.Y);
        	// Without makeNavigation the method only fills coordMap and returns null.
        	gn = new GraphNavigation(allGraphsMap, navInfo.createCopy("G", false), firstId);
    	}
    	return gn;
    }

    /**
     * Convenience method to get the center of the node
     */
    protected static Point getCenter(SceneNode node) {
    	Rect bounds = getBounds(node);
    	return bounds == null ? null : bounds.getCenter();
	}

    public static Rect getBounds(SceneNode node) {
    	ShapeInfo shape = node.getShape();
    	if (shape == null) {
    		return null;
    	}
		Rect bounds = shape.getNodeBounds();
    	TransformInfo transform = node.getTransform();
    	// Bounds are taken in the node's own space and, when an affine transform is present,
    	// mapped into the parent's space.
    	if (bounds != null && transform != null && transform.getAffine() != null) {
			bounds = transform.getAffine().transformBoundingBox(bounds);
		}
		return bounds;
	}    
    
	protected static Point getCenterFromNodeOrChildren(SceneNode node) {
    	Point center = getCenter(node);
    	if (center == null) {
    		center = getCenterFromChildren(node);
    	}
		return center;
	}


	static Point getCenterFromChildren(SceneNode node) {
		List<SceneNode> kids = node.getChildren();
		Rect points = null;
		// A null first bound leaves the union unset, so the next non-null bound starts it.
		for (SceneNode kid : kids) {
			Rect bounds = SceneHelper.getBounds(kid);
			if (points == null) {
				points = bounds;
			} else if (bounds != null) {
				// Copies before extending so that the bounds object of the first child is not
				// changed.
				points = points.copy();
				points.extendToRect(bounds);
			}
		}
		return points == null ? null : points.getCenter();
	}

	/**
     * Add a coordinate node to the map.
     */
	private static void addCoordsToMap(HashMap<String, CoordinatesSceneNode> coordMap, CoordinatesSceneNode coords) {
        // Nodes with the same coordinate key replace each other; the last one found is kept.
        String key = SceneIdUtil.getCoordinateKey(coords.getId());
        coordMap.put(key, coords);
    }

    /**
     * Find and add coordinate scene nodes that are in a facet.
     */
    private static void addFacetCoords(SceneNodeImpl node, HashMap<String, CoordinatesSceneNode> coordMap) {
        List<SceneNode> list = node.getChildren();
        if (list == null){
        	return;
        }
        Iterator<SceneNode> iter = list.iterator();
        while (iter.hasNext()) {
            SceneNode sn = iter.next();
            if (SceneNodeClassId.COORDINATES == ((SceneNodeImpl) sn).getClassId()) {
                addCoordsToMap(coordMap, (CoordinatesSceneNode) sn);
            } else if (SceneNodeType.FACET == sn.getType()) {
                addFacetCoords((SceneNodeImpl) sn, coordMap);
            }
        }        
    }

	/**
	 * Utility to check for an element symbol id
	 * 
	 * @return boolean true if the id has the format of an element symbol
	 */
	public static boolean isElementSymbol(String id) {
		// Any id that contains "S" counts as a symbol unless it is a highlight shape.
		return id != null && id.indexOf(S) > -1 && !SceneIdUtil.isHighlightShape(id);
	}
	
	/**
	 * Utility to check for an element label id
	 * 
	 * @return boolean true if the id has the format of an element label
	 */
	public static boolean isElementLabel(String id) {
		return id != null && id.indexOf("L") > -1 && !SceneIdUtil.isLabelPlaque(id) && !SceneIdUtil.isLeaderLine(id);
	}


	public SceneHelper(Vis vis) {
		this.vis = vis;
	}


	/**
	 * @return ElementsSpec of the given sceneNode id
	 */
	public ElementsSpec getElementsSpec(String id) {
	    String index = SceneIdUtil.getGraphIndex(id);
	    // The graph index is a prefix letter followed by a number, e.g. "G2" selects grammar 2. A
	    // null or non-numeric index throws an exception.
	    int num = Integer.parseInt(index.substring(1));
	    Grammar grammar = vis.getGrammar()[num];
	    num = SceneIdUtil.getIndexFromID(id, 'E');
	    return grammar.elements[num].spec;
	}

	public Field getField(String key) {
	    Object o = vis.getByID(key);
	    if (o instanceof Field) {
	        return (Field) o;
	    }
	    return null;
	}

	private void populateRowMap(SceneNode node, HashMap<Double, String> map, Field dataIdField) {
	    for (SceneNode child : node.getChildren()) {
	        if (child.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
	            populateRowMap(child, map, dataIdField);
	        } else { 
	            String id = child.getId();
	            if (SceneHelper.isElementSymbol(id)) {
	                Shape shape = (Shape) child.getShape();
	                // Only the first row of each symbol is recorded, and symbols with equal row
	                // values overwrite each other, so the last one wins.
	                Double rowValue = dataIdField.getRowValue(shape.getRows()[0]);
	                map.put(rowValue, id);
	            }
	        } 
	    } 
	}


	/**
	 * Returns a HashMap relating Data row ids to scene node ids for the given scene node ID.
	 * 
	 * @param node The parent SceneNode of the element
	 * @param id of the element (ID_ELEMENT)
	 * @return HashMap<Double, String> relating row ids to scene node ids
	 */
	public HashMap<Double, String> makeDataIdMap(SceneNode node, String id) {
	    HashMap<Double, String> dataIdMap = new HashMap<Double, String>();
	    Field dataIdField = getIdField(id);
	    populateRowMap(node, dataIdMap, dataIdField);
	    return dataIdMap;
	}


	private Field getIdField(String id) {
	    Field field = null;
	    ElementsSpec spec = getElementsSpec(id);
	    LayoutSpec pos = spec.positioning;
	    if (pos != null) {
	        // Positioning takes priority; otherwise the first position entry that has a field is
	        // used. The result is null when neither gives one.
	        field = getField(pos.id.$ref);
	    } else if (spec.position != null) {
	        Iterator<PositionSpec> iter = Arrays.asList(spec.position).iterator();
	        while (iter.hasNext()) {
	            PositionSpec positionSpec = iter.next();
	            if (positionSpec.field != null) {
	                field = getField(positionSpec.field.$ref);
	                break;
	            }
	        }
	    }
	    return field;
	}

	public Field getToField(String id) {
	    ElementsSpec spec = getElementsSpec(id);
	    if (spec != null && spec.positioning != null && spec.positioning.to != null) {
	        return getField(spec.positioning.to.$ref);
	        
	    }
	    return null;
	}


	public Field getFromField(String id) {
	    ElementsSpec spec = getElementsSpec(id);
	    if (spec != null && spec.positioning != null && spec.positioning.from != null) {
	        return getField(spec.positioning.from.$ref);
	    }
	    return null;
	}


	/**
	 * @param id
	 * @return Field that the size of the symbol is tied to, or null if none
	 */
	public Field getSizeField(String id) {
	    // Returns null when the element has no positioning spec, like getToField and getFromField.
	    LayoutSpec pos = getElementsSpec(id).positioning;
	    if (pos == null) {
	        return null;
	    }
	    Object size = pos.size;
	    return size == null || !(size instanceof FieldRefSpec) ? null : getField(((FieldRefSpec) size).$ref);
    }

	public TooltipProducer getTooltipProducer(String id, Field xPositionField) {
        ElementsSpec spec = getElementsSpec(id);
        if (spec.tooltip == null) {
            return null;
        }
        // Only the first tooltip spec is used; xPositionField must not be null when a tooltip
        // exists.
        return new TooltipProducer(xPositionField.data, vis, null, spec.tooltip[0]);
	}
}
