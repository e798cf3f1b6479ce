/*
 * Counts the crossings among a fixed set of links and keeps a tally for each node of the crossings
 * on links ending at it. The constructor builds a link-to-index map and a row-to-node-index map,
 * works out each link's end indexes, and computes the counts. swap tries swapping two nodes in
 * place, counts crossings on the links around them before and after, and keeps the swap only if
 * crossings drop by more than the gain. Otherwise it swaps them back. A kept swap updates counts
 * for the affected nodes.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\r\n"
+ "\r\n"
+ "Licensed Materials - Property of IBM\r\n"
+ "\r\n"
+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
+ "\r\n"
+ "(C) Copyright IBM Corp. 2011,2014\r\n"
+ "\r\n"
+ "US Government Users Restricted Rights - Use, duplication or\r\n"
+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
+ "\r\n")
public class Crossings
{
	private final Node[] nodes;

	private final Link[] links;

	/**
	 * The map is keyed by the absolute row value, so two nodes whose rows differ only in sign
	 * share a key and the later node wins.
	 */
	private final IntHashMap<Integer> rowToIndexMap;

	/**
	 * Each entry holds the node indexes of a link's two ends, or null when either end is not in
	 * nodes. Links with a null entry still count toward total but add nothing to counts.
	 */
	final private int[][] linkNodes;

	/**
	 * Indexed like nodes, so counts[k] is the tally for nodes[k].
	 */
	final int[] counts;

	int total;

	private HashMap<Link, Integer> linksToIndexMap;
	public Crossings(Node[] nodes, Link[] links)
	{
		this.nodes = nodes;
		this.links = links;
		this.linksToIndexMap = new HashMap<Link, Integer>();
		for (int i = 0; i < links.length; i++)
		{
			linksToIndexMap.put(links[i], i);
		}
		this.rowToIndexMap = new IntHashMap<Integer>();
		for (int i = 0; i < this.nodes.length; i++)
		{
			int lineNumber = Math.abs(this.nodes[i].getRow());
			rowToIndexMap.put(lineNumber, i);
		}

		this.linkNodes = new int[links.length][];
		this.total = 0;
		this.counts = new int[this.nodes.length];
		for (int i = 0; i < this.links.length; i++)
		{
			Link link = this.links[i];
			// Both ends must map to a node index before an entry is made.
			if ((this.rowToIndexMap.get(Math.abs(link.getFrom().getRow())) != null)
					&& (this.rowToIndexMap.get(Math.abs(link.getTo().getRow())) != null))
			{
				int[] ends = new int[]{this.rowToIndexMap.get(Math.abs(link.getFrom().getRow())),
						this.rowToIndexMap.get(Math.abs(link.getTo().getRow()))};
				this.linkNodes[i] = ends;
			}
		}
		calculateCounts();
	}

	void calculateCounts()
	{
		// Everything is reset first, so the method can be called again after nodes move.
		this.total = 0;
		for (int i = 0; i < this.counts.length; i++)
		{
			this.counts[i] = 0;
		}
		// Compares each pair once (j < i); every crossing adds one to each endpoint node of links with a linkNodes entry.
		for (int i = 1; i < this.links.length; i++)
		{
			for (int j = 0; j < i; j++)
			{
				if (this.links[i].intersects(this.links[j]))
				{
					this.total++;
					if (this.linkNodes[i] != null)
					{
						this.counts[this.linkNodes[i][0]] = this.counts[this.linkNodes[i][0]] + 1;
						this.counts[this.linkNodes[i][1]] = this.counts[this.linkNodes[i][1]] + 1;
					}
					if (this.linkNodes[j] != null)
					{
						this.counts[this.linkNodes[j][0]] = this.counts[this.linkNodes[j][0]] + 1;
						this.counts[this.linkNodes[j][1]] = this.counts[this.linkNodes[j][1]] + 1;
					}
				}
			}
		}
	}

	public boolean swap(int index1, int index2, int gain)
	{
		// Skips the costly recount when the two nodes' tallies sum to no more than the gain. For
		// example, tallies 1 and 0 with gain 1 are rejected at once.
		if (counts[index1] + counts[index2] <= gain)
		{
			return false;
		}

		Node node1 = nodes[index1];
		Node node2 = nodes[index2];

		// The very large limit means the count before the swap is effectively uncapped.
		int intersectsBeforeSwap = countIntersectionsFor(node1, node2, 1000000);
		node1.swapWith(node2);
		// Capping at before minus gain stops the count as soon as the swap can no longer win. With
		// 10 crossings before and gain 0, counting stops at 10, the difference is 0, and the swap
		// is undone.
		int intersectsAfterSwap = countIntersectionsFor(node1, node2, intersectsBeforeSwap - gain);
		// The improvement must be strictly greater than the gain, so an equal crossing count is
		// not kept.
		if ((intersectsBeforeSwap - intersectsAfterSwap) > gain)
		{

			recalculateSwappedNodes(node1, node2);
			return true;
		}
		else
		{
			// Swapping again restores the original positions.
			node1.swapWith(node2);
			return false;

		}
	}

	/**
	 * Resets the tallies of both end nodes of each involved link that leaves node1 or node2. Then,
	 * for every involved link that has end indexes, it adds one to both ends for each crossing
	 * with a link not yet checked.
	 */
	private void recalculateSwappedNodes(Node node1, Node node2)
	{
		List<Link> involvedLinks = getListOfInvolvedLinks(node1, node2);
		for (Link linkA : involvedLinks)
		{
			if (((linkA.getFrom() == node1) || (linkA.getFrom() == node2)) && linkNodes[linksToIndexMap.get(linkA)] != null)
			{
				int indexInLinks = linksToIndexMap.get(linkA);
				counts[linkNodes[indexInLinks][0]] = 0;
				counts[linkNodes[indexInLinks][1]] = 0;
			}
		}
		List<Link> verifiedLinks = new ArrayList<Link>();
		for (Link linkA : involvedLinks)
		{

			for (int i = 0; i < links.length; i++)
			{
				Link linkB = links[i];
				if ((linkA != linkB) && !identityContains(verifiedLinks, linkB) && linkA.intersects(linkB) && linkNodes[linksToIndexMap.get(linkA)] != null)
				{
					int indexInLinks = linksToIndexMap.get(linkA);
					counts[linkNodes[indexInLinks][0]] = counts[linkNodes[indexInLinks][0]] + 1;
					counts[linkNodes[indexInLinks][1]] = counts[linkNodes[indexInLinks][1]] + 1;
				}
			}
			verifiedLinks.add(linkA);
		}
	}

	/**
	 * Gathers the in-links and out-links of both nodes without duplicates, compared by identity,
	 * and skips null arrays. A link between the two nodes appears once.
	 */
	private List<Link> getListOfInvolvedLinks(Node node1, Node node2)
	{
		List<Link> links = new ArrayList<Link>();

		Link[] inLinks = node1.getInLink();
		if (inLinks != null)
		{
			for (Link l : inLinks)
			{
				if (!identityContains(links, l))
				{
					links.add(l);
				}
			}
		}

		inLinks = node1.getOutLink();
		if (inLinks != null)
		{
			for (Link l : inLinks)
			{
				if (!identityContains(links, l))
				{
					links.add(l);
				}
			}
		}

		inLinks = node2.getInLink();
		if (inLinks != null)
		{
			for (Link l : inLinks)
			{
				if (!identityContains(links, l))
				{
					links.add(l);
				}
			}
		}

		inLinks = node2.getOutLink();
		if (inLinks != null)
		{
			for (Link l : inLinks)
			{
				if (!identityContains(links, l))
				{
					links.add(l);
				}
			}
		}
		return links;
	}

	/**
	 * Counts crossings between the involved links and all links, returning abortAtCount once it is
	 * reached. verifiedLinks stops a crossing between two involved links from being counted twice.
	 */
	private int countIntersectionsFor(Node node1, Node node2, int abortAtCount)
	{
		int count = 0;
		List<Link> links = getListOfInvolvedLinks(node1, node2);
		List<Link> verifiedLinks = new ArrayList<Link>();

		for (Link linkA : links)
		{

			for (int i = 0; i < this.links.length; i++)
			{
				Link linkB = this.links[i];
				if ((linkA != linkB) && !identityContains(verifiedLinks, linkB) && linkA.intersects(linkB))
				{
					count++;
					if (count >= abortAtCount)
					{
						return abortAtCount;
					}
				}
			}
			verifiedLinks.add(linkA);
		}
		return count;
	}

	/**
	 * Compares by reference, so distinct but equal Link objects count as different.
	 */
	private static boolean identityContains(List<Link> linkList, Link link)
	{
		for (Link l : linkList)
		{
			if (l == link)
			{
				return true;
			}
		}
		return false;
	}

	boolean swapNodes(Node node1, Node node2)
	{

		// Gain 0 accepts any strict drop in crossings. Both nodes must be among the nodes given to
		// the constructor so that their rows map to indexes.
		return swap(this.rowToIndexMap.get(Math.abs(node1.getRow())), this.rowToIndexMap.get(Math.abs(node2.getRow())), 0);
	}

}
