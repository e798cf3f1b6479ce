/*
 * Keeps one shared registry from diagram ids to the factories that make them. register maps each
 * id a factory lists, supports checks whether an id is mapped, and getDiagram asks the mapped
 * factory for a new diagram, turning a thrown exception or a null result into an EngineException.
 * All three methods synchronize on the single instance, so registration and lookup may come from
 * different threads.
 */
package com.ibm.vis.engine.diagramService.internal;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.HashMap;

/**
 * Keeps the registered diagram factories by the layout methods they make, and makes diagrams for
 * the layouts.
 */
public class DiagramServiceDelegate {

	private static final DiagramServiceDelegate INSTANCE = new DiagramServiceDelegate();

	private final HashMap<String, DiagramFactory> diagramFactories = new HashMap<String, DiagramFactory>();

	public static DiagramServiceDelegate getInstance() {
		return INSTANCE;
	}

	private DiagramServiceDelegate() {
	}

	// Map each ID supported by the factory to it, replacing any earlier
	// mapping for that ID.
	public synchronized void register(DiagramFactory factory) {
		// A null list or any null id throws an EngineException; ids listed before a null one stay
		// mapped, because each is put before the next is checked.
		String[] ids = factory.getDiagramIDList();
		if (ids == null) {
			throw new EngineException("A DiagramFactory returned a null list of IDs",
					ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}
		for (String id : ids) {
			if (id == null) {
				throw new EngineException("A DiagramFactory returned a null ID",
						ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
			}
			diagramFactories.put(id, factory);
		}
	}

	public synchronized boolean supports(String id) {
		return id != null && diagramFactories.containsKey(id);
	}

	public synchronized Diagram getDiagram(String id) {
		DiagramFactory factory = diagramFactories.get(id);
		Diagram diagram = null;
		if (factory != null) {
			try {
				diagram = factory.getDiagram(id);
			} catch (Exception ex) {
				throw new EngineException("The DiagramFactory threw exception '" + ex.getMessage() + "' for diagram id '" + id + "'",
						ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
			}
		}
		// Reached both for an unmapped id and for a factory that returned null, so callers see one
		// error for either case.
		if (diagram == null) {
			throw new EngineException("No diagram could be made for id '" + id + "'",
					ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}
		return diagram;
	}
}
