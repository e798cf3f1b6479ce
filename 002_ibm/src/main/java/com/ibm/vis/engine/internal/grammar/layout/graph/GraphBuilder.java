/*
 * Builds a LiteGraph from the adapter's data: nodes either come from already-made element shapes,
 * keeping their centres, or are created one per row with a numeric id; links are then made from
 * the from/to fields by looking ids up in nodeMap, and finally attached to their end nodes. The
 * constructor throws unless the spec defines id, from and to. nodeMap is rebuilt by each build
 * call and shared by the node and link steps, so nodes must be made before links.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.LiteGraph;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.HashMap;
import java.util.Map;

public  class GraphBuilder {
	
	/**
	 * Field reference for each link's group type; null when the spec has no linkType, in which
	 * case no group type is set.
	 */
	private final String linkTypeID;
	private final LayoutAdapter adapter;
	private final LayoutSpec spec;
	/**
	 * With duplicate ids both nodes are added to the graph, but only the later one stays in the
	 * map and receives links.
	 */
	private Map<Double, Node> nodeMap;

	public GraphBuilder(LayoutAdapter adapter) {
		this.adapter = adapter;
		this.spec = adapter.getSpec();
		ensureValid();
		FieldRefSpec reference = adapter.getSpec().linkType;
		this.linkTypeID = (reference == null ? null : reference.$ref);
	}

	public LiteGraph build(boolean useExisting) {
		LiteGraph graph = new LiteGraph(null, null);
		nodeMap = new HashMap<Double, Node>();

		if (useExisting)
			readNodes(graph);
		else
			makeNodes(graph);
		makeLinks(graph);
	
		graph.attachLinksToNodes();  //attaches each link to its from and to nodes
		return graph;
	}

	private void readNodes(LiteGraph graph) {
		// Node row comes from the shape's first row; entries with a null id or shape are skipped.
		HashMap<Double,Shape> elementShapes = adapter.getElementItems(spec.id.$ref);
		for (Double id : elementShapes.keySet()) {
			Shape elementShape = elementShapes.get(id);
			if ((id == null) || (elementShape == null))
				continue;
			
			Node node = new Node(elementShape.getRows()[0]);
			node.setId(id);
			node.setShape(elementShape);
			Rect bounds = elementShape.getBounds();
			node.setX(bounds.getCenterX());
			node.setY(bounds.getCenterY());
			nodeMap.put(id, node);

			graph.addNode(node); //adds the node objects
		}
	}

	private void makeNodes(LiteGraph graph) {
		double[] data = {1, 0};

		// Rows whose id is NaN get no node; each kept node uses its row index as its row.
		double[] ids = adapter.getAllFieldValuesAsNumeric(spec.id.$ref);
		
		for (int i = 0; i < ids.length; i++) {
			if (Double.isNaN(ids[i]))
				continue;

			Node newNode = new Node(i);
			newNode.setId(ids[i]);
			Shape elementShape = adapter.makeItemAtSimpleCoordinates(data, i, true);
			newNode.setShape(elementShape);
			nodeMap.put(ids[i], newNode);
			graph.addNode(newNode);
		}
	}

	private void makeLinks(LiteGraph graph) {
		double[] fromIds = adapter.getAllFieldValuesAsNumeric(spec.from.$ref);
		double[] toIds = adapter.getAllFieldValuesAsNumeric(spec.to.$ref);

		// Links are skipped when either id is NaN or unknown, or when both ends are the same node;
		// the link keeps its row index.
		for (int i = 0; i < fromIds.length; i++) {
			if (Double.isNaN(fromIds[i]) || Double.isNaN(toIds[i]) )
				continue; // not a defined type

			Node from = nodeMap.get(fromIds[i]);
			Node to = nodeMap.get(toIds[i]);
			if ((from == null) || (to == null) || (from == to))
				continue;

			Link link = new Link(from, to);
			link.setRow(i);

			if (linkTypeID != null) {
				link.setGroupType(adapter.getFieldNumericValue(linkTypeID, i));
			}

			graph.addLink(link); //adds the link objects
		}
	}

	private void ensureValid() {
		if (this.spec.id == null)
			throw new EngineException("positioning.id must be defined", ErrorCode.SPEC_IS_NULL, "positioning.id");

		if (this.spec.from == null)
			throw new EngineException("positioning.from must be defined", ErrorCode.SPEC_IS_NULL, "positioning.from");

		if (this.spec.to == null)
			throw new EngineException("positioning.to must be defined", ErrorCode.SPEC_IS_NULL, "positioning.to");
	}
}
