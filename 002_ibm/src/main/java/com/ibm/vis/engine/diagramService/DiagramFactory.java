package com.ibm.vis.engine.diagramService;

/**
 * Makes the diagrams for the layout methods it names; registered with the diagram service.
 */
public interface DiagramFactory {

	public String[] getDiagramIDList();

	/**
	 * Declared to throw any exception, so callers must handle a diagram that cannot be made.
	 */
	public Diagram getDiagram(String id) throws Exception;
}
