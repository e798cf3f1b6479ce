package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;

import java.util.ArrayList;

/**
 * Removes cycles from a directed graph by finding them with a depth-first search and reversing
 * one link of each cycle.
 */
class DefaultCycleRemovalAlgorithm implements CycleRemovalAlgorithm {
	private static final Integer DISCOVERED = 1;
	private static final Integer EXPLORED = 2;
	private final LayoutAdapter adapter;

	/**
	 * Constructs an algorithm for removing cycles from directed graphs.
	 * 
	 * @param adapter
	 *            the layout adapter
	 */
	public DefaultCycleRemovalAlgorithm(final LayoutAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Remove cycles from the directed graph. Links are reversed to remove the cycle.
	 * 
	 * @param graph
	 *            a directed graph
	 */
	@Override
	public void removeCycles(final Graph graph) {
		for (final Node root : graph.nodes) {
			boolean explored = false;
			// Each cycle found from this root has one link reversed, and the search repeats until
			// the root reaches no cycle.
			while (!explored) {
				final ArrayList<Node> cycle = findCycle(graph, root);
				if (cycle == null) {
					// when we first explore or discover a node, we set
					// the info to DISCOVERED. When we start to explore
					// a node that is already discovered, we get a cycle.
					// When we are done exploring the node we set info
					// to EXPLORED.
					root.setInfo(EXPLORED);
					explored = true;
				} else {
					explored = false;
					adapter.logInfo("Graph layout needed to break a cycle", "cycle size",
							cycle.size());
					breakCycle(cycle);
				}
			}
		}
	}

	/**
	 * Find the best link to reverse.
	 */
	private void breakCycle(final ArrayList<Node> cycle) {
		int bestIndex = 0;
		double bestScore = scoreNodeInCycle(0, cycle);
		// The last cycle entry repeats the first node of the cycle, so the final index is not a
		// link start; index 0 is scored before the loop.
		for (int i = 1; i < (cycle.size() - 1); i++) {
			final double score = scoreNodeInCycle(i, cycle);
			if (bestScore < score) {
				bestIndex = i;
				bestScore = score;
			}
		}
		final Node from = cycle.get(bestIndex);
		final Node to = cycle.get(bestIndex + 1);
		for (final Link link : from.getOutLink()) {
			if (link.getTo() == to) {
				link.reverse();
				return;
			}
		}
	}

	/**
	 * Scores reversing the link from the node at <code>fromIndex</code> to the next node. A link
	 * to a node with a higher row scores negative infinity; each out link of the target back to an
	 * earlier node of the cycle lowers the score.
	 */
	private double scoreNodeInCycle(final int fromIndex, final ArrayList<Node> cycle) {
		final Node nodeTo = cycle.get(fromIndex + 1);
		final Node nodeFrom = cycle.get(fromIndex);
		// Links going to a higher row are never chosen while a link back to a lower or equal row
		// exists.
		if (nodeFrom.getRow() < nodeTo.getRow()) {
			return Double.NEGATIVE_INFINITY;
		}
		int outsideCycleCount = 0;
		final Link[] linksTo = nodeTo.getOutLink();
		for (final Link link2 : linksTo) {
			final Node node = link2.getTo();
			final int indexInCycle = cycle.indexOf(node);
			if ((indexInCycle < fromIndex) && (indexInCycle >= 0)) {
				outsideCycleCount++;
			}
		}
		// The row difference only breaks ties; each back link into the cycle costs a full point.
		return ((nodeFrom.getRow() - nodeTo.getRow()) * 1e-6) - outsideCycleCount;
	}

	/**
	 * Return the nodes in a cycle reachable from the given root. To find cycles that are not
	 * connected to the initial root node, we expect the caller to repeatedly call this, using all
	 * nodes as root.
	 * 
	 * @param graph
	 *            A collection of nodes and links
	 * @return The nodes on a cycle, or null if there are no cycles from this root
	 */
	private ArrayList<Node> findCycle(final Graph graph, final Node root) {
		for (final Node node : graph.nodes) {
			// EXPLORED marks persist between searches so nodes already known to reach no cycle are
			// skipped.
			if (node.getInfo() == EXPLORED) {
				continue;
			}
			node.setInfo(null);
		}
		final ArrayList<Node> path = new ArrayList<Node>();
		path.add(root);
		if (searchForwardForCycle(root, path)) {
			// Identify the cycle that was discovered.
			final Node dupe = path.get(path.size() - 1);
			for (int posDupe = 0; posDupe < path.size(); posDupe++) {
				if (path.get(posDupe) == dupe) {
					// Copy the part of the path that is part of the cycle
					final ArrayList<Node> cycle = new ArrayList<Node>();
					int index = 0;
					for (final Node node : path) {
						// The cycle starts at the first occurrence and ends with the repeated
						// node. Example: path A,B,C,D,B gives cycle B,C,D,B.
						if (index++ >= posDupe) {
							cycle.add(node);
						}
					}
					return cycle;
				}
			}
		}
		root.setInfo(EXPLORED);
		return null;
	}

	/**
	 * Add the next nodes in the search to the path, depth first. Nodes being searched are marked
	 * DISCOVERED, and EXPLORED once no cycle was found through them.
	 * 
	 * @param next
	 *            The node whose successors are searched
	 * @param path
	 *            The nodes from the root to the discovered node, possibly containing a cycle
	 * @return True if a cycle was found
	 */
	private boolean searchForwardForCycle(final Node next, final ArrayList<Node> path) {
		next.setInfo(DISCOVERED);
		final Link[] links = next.getOutLink();
		for (final Link link : links) {
			final Node node = link.getTo();
			path.add(node);
			// Reaching a node still on the current search path closes a cycle.
			if (node.getInfo() == DISCOVERED) {
				return true;
			}
			if ((node.getInfo() == null) && searchForwardForCycle(node, path)) {
				return true;
			}
			// Drops the node added above when no cycle runs through it.
			path.remove(path.get(path.size() - 1));
		}
		next.setInfo(EXPLORED);
		// There was no cycle on this branch to the root.
		return false;
	}
}
