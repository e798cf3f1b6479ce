package com.ibm.vis.engine.diagramService;

import com.ibm.vis.geom.Dim;

/**
 * A diagram lays out the rows of a layout: it reads rows and parameters through its connector and
 * hands the shapes it makes back through it.
 */
public abstract class Diagram {

	/**
	 * Null until initialize is called. It is replaced on each later call.
	 */
	protected DiagramConnector connector;

	/**
	 * Called before the diagram is sized or built, and again whenever the rows change.
	 */
	public void initialize(DiagramConnector connector) {
		// Can be called again when the rows change, so anything derived from the rows must be
		// worked out again after it.
		this.connector = connector;
	}

	/**
	 * @return true when the diagram only joins shapes of other elements and needs no space of its own
	 */
	public abstract boolean connectsExistingShapes();

	/**
	 * @return the size the diagram would like, or null for none
	 */
	public abstract Dim calculatePreferredSize();

	/**
	 * Makes the shapes of the diagram within the given size and adds them through the connector.
	 */
	public abstract void build(Dim size);
}
