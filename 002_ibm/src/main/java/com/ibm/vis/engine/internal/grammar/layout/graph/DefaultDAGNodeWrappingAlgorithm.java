package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class determines the actual physical real estate for a single logical Swimlane by inspecting the layer associated with each of the nodes contained within the swimlane.
 * Recall that the way clustering works, is that during the clustering tree processing phase, layers are by default assigned per node.
 * Subsequent "de-clustering" collapses these granular layers down to the appropriate logical swimlane grouping.
 * This class takes the processing a step further by examining each of the nodes contained within a logical swimlane and distributing them between both rows and layers (potentially within limits) as desired.
 * This class has several responsibilities.
 * <p>
 *    Step 1. Group each de-clustered logical node by its corresponding pre-distributed (granular) layer.
 * </p>
 * <p>
 *    Step 2. For each layer, for each logical swimlane (group of nodes), determine how distributed therein.
 * </p>
 * <p>
 *    Step 3. We populate the node/row structure of each layer as invoked by the specification.
 * </p>
 * <p>
 *    Step 4. In so doing we rebuild the original node array (with updated layer and row references), and track the total layer count.  Since initially we the layers got expanded to allow for layout, we must collapse them back to the final layer total.
 * </p>
 *
 */
public class DefaultDAGNodeWrappingAlgorithm implements DAGNodeWrappingAlgorithm
{
	/**
	 * The adapter for the this class.
	 */
	private final LayoutAdapter adapter;

	/**
	 * Constructor.
	 *
	 * @param adapter The change that is requesting a node wrapping algorithm.
	 */
	public DefaultDAGNodeWrappingAlgorithm(LayoutAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * Assign rows as specified to the nodes of the swimlanes.
	 *
	 * We get all the nodes of each logical swimlane (multiple granular layers).
	 * We determine the number of rows we would like for each granular layer & distribute the layers nodes correspondingly.
	 *
	 * Our goals:
	 * <ul>
	 * <li>Our first goal is to get all nodes of all swimlanes (should be the same # really) in the same granular swimlane in the same overall location, distributed so we have the desired number of rows.  It is ok as a result to reorder them.</li>
	 * <li>Our second goal is to place the nodes within the "row" such that they will be substantially order compatible - that is correspond roughly to pre-orderings given a "tree" traversal approach.
	 * Even though layering will take place in a subsequent layout phase, some nodes will be farther apart then others as a function of granular layering, and we should not lose this general perspective.</li>
	 * </ul>
	 *
	 * @param g	The clustered graph whose nodes we need to finalize.
	 *
	 * @return the count of all layers assigned
	 *
	 */
	@Override
	public int assignRows(Graph g)
	{
		Layer[] layers = extractLayers(g);
		int layerCount = wrapNodes(g, layers);

		return layerCount;
	}

	/**
	 * Get the logical swimlanes.  This is really just getting all nodes and grouping by swimlane (and maintaining a hierarchy for the number of rows).
	 * Recall that swimlanes only occur once (i.e. there is only one of each logical stack, though recall to each "stack" may be other slices).
	 * In any case, the result nodes in the swimlane is our node list for the layer, and our goal is to re-order them and to distribute possibly over multiple rows.
	 * @param   g the clustered graph
	 * @return  an array of the layer  for the graph
	 */
	private Layer[] extractLayers(Graph g)
	{
		// Each field reference is null when its spec entry is absent.
		String swimColField = adapter.getSpec().swimLanes.id == null ? null : adapter.getSpec().swimLanes.id.$ref;
		String maxRowField = adapter.getSpec().swimLanes.maxRowValue == null ? null : adapter.getSpec().swimLanes.maxRowValue.$ref;
		String nodesPerRowField = adapter.getSpec().swimLanes.idealNodeCountValue == null ? null : adapter.getSpec().swimLanes.idealNodeCountValue.$ref;

		double[] swimCol = adapter.getAllFieldValuesAsNumeric(swimColField);
		double[] rows = adapter.getAllFieldValuesAsNumeric(maxRowField);
		double[] nodesPerRow = adapter.getAllFieldValuesAsNumeric(nodesPerRowField);

		// Looks like the following can become an array
		Map<Integer, List<Node>> layers = new HashMap<Integer, List<Node>>();

		for (Node node : g.nodes)
		{
			// Groups the graph nodes by their current layer number.
			if (!layers.containsKey(node.getLayer()))
				layers.put(node.getLayer(), new ArrayList<Node>());
			layers.get(node.getLayer()).add(node);
		}

		// One Layer per swimlane value; the arrays of rows and node counts are read at the same
		// index i as swimCol.
		Layer[] res = new Layer[swimCol.length];

		for (int i = 0; i < swimCol.length; i++)
		{
			Layer layer = new Layer((int) swimCol[i]);
			// specifically interested in desired number of rows
			if (!Double.isNaN(rows[i]) && rows[i] > 1)
				layer.maxRowCount = (int) Math.floor(rows[i]);
			if (!Double.isNaN(nodesPerRow[i]))
				layer.idealNodeCount = (int) Math.floor(nodesPerRow[i]);
			// nodeList stays null when no node has this layer id; later steps check for that.
			layer.nodeList = layers.get(layer.id);
			res[i] = layer;
		}
		return res;
	}

	/**
	 * Does the actual work. We iterate over all the swimlane layers and distribute the nodes appropriately should that be it is required.
	 * We collect all nodes with new assigned layers for subsequent machinations.
	 * Then we replace the node list of the parameter graph.
	 * We determine case by case if nodeWrappingRequired exists inside the swimlane.
	 *
	 * @param   g   the clustered graph
	 * @param   swimLanes  an array of our layers
	 * @return  the # of all layer positions
	 */
	private int wrapNodes(Graph g, Layer[] swimLanes)
	{
		for (Layer swimLane : swimLanes)
		{
			// A swimlane with no nodes keeps rows null and is later counted as one layer.
			if (nodeWrappingRequired(swimLane))
				assignRowsToNodes(swimLane);
			else if (swimLane.nodeList != null)
			{
				// scenario where there were less nodes then we would like to place per row.
				swimLane.rows = new Node[1][];
				swimLane.rows[0] = swimLane.nodeList.toArray(new Node[swimLane.nodeList.size()]);
			}
		}

		List<Node> nodes = updateLayerOfNodes(swimLanes);
		int layerCount = getTotalLayerCount(swimLanes);

		g.nodes = nodes.toArray(new Node[nodes.size()]); // replace with the node structured according to our distribution.
		// Runs after the node array has been replaced, so it sees the new layer numbers.
		g.reverseLinksIfNeeded();

		return layerCount;
	}

	/**
	 * This predicate determines if we must distribute the nodes specified in a swimlane layer.
	 *
	 * It must be determined whether we cannot put nodes all on one row for 2 reasons.  One of them is that for example if we have 2 ticks on the columns lets say layer A x tick at 1 and 2 and layer B x tick at 3,
	 * even though we may be okay even exceding the "natural" idealNodeCount, if we do so we will end up with empty values such as at Row 1 col 3 a null value!  We must determine our actual layer limit.
	 * Additionally, we determine if we would not meet the required "next level" demands.
	 * @param layer
	 * @return boolean
	 */
	private boolean nodeWrappingRequired (Layer layer)
	{
		return (layer.nodeList != null &&
				layer.nodeList.size() > 0 &&
				layer.maxRowCount > 1 &&
				layer.idealNodeCount < layer.nodeList.size());
	}

	/**
	 * Provided the universal count of all rows within all layers.
	 * If we happen to not have a row count assigned (say it was not set yet) we count as a single row.
	 * @param swimLanes
	 */
	private int getTotalLayerCount(Layer[] swimLanes)
	{
		// Result is the number of rows over all swimlanes, counting one for a swimlane without
		// rows.
		int count = 0;
		for (Layer swimLane : swimLanes)
		{
			if (swimLane.rows != null)
				count += swimLane.rows.length;
			else
				count += 1;
		}

		return count;
	}

	/**
	 * Update layers with the distributed row nodes.
	 *
	 * @param swimLanes
	 */
	private List<Node> updateLayerOfNodes(Layer[] swimLanes)
	{
		List<Node> nodes = new ArrayList<Node>();

		// our layer assignment process will distribute the one layer over several rows arranged vertically.
		// however we have already specified certain layer lines....that may or may not be fully used

		// lets go backwards so that we can avoid visual complexity when distributing nodes
		int adjustBy = 0;
		// Swimlanes and rows are walked from last to first, and each extra row shifts every layer
		// visited after it up by one.
		for (int i = swimLanes.length - 1; i >= 0; i--)
		{
			Node[][] rows = swimLanes[i].rows;
			if (rows != null)
			{
				for (int j = rows.length - 1; j >= 0; j--)
				{
					Node[] current = rows[j];
					for (Node node : current)
					{
						node.setLayer(node.getLayer() + adjustBy);
						nodes.add(node);
					}
					// The first row of a swimlane keeps the offset; each further row adds one
					// layer.
					if (j != 0)
					{
						// meaning the last row we put in extra layer
						// assume user detail vise assignment to layers ends here.
						adjustBy++;
					}
				}
			}
		}

		return nodes;
	}

	/**
	 * Distribute the nodes into the row & column structure.  This assumes we have originally grouped the nodes by their logical swimlanes placement.
	 * We set the rows of the swimlane layer accordingly.
	 *
	 * @param layer the Layer whose nodes we want to change
	 */
	private void assignRowsToNodes(Layer layer)
	{
		layer.rows = fillNodesIntoRowSlots(getRowSkeleton(layer), arrangeNodesByLinkDirection(layer));
	}

	/**
	 *  We fill the nodes into the rows, columns previously counted.
	 *
	 * @param rowSkeleton
	 * @param orderedNodes
	 * @return Node[][] having filled nodes into skeleton
	 */
	private Node[][] fillNodesIntoRowSlots (Node[][] rowSkeleton, Node[] orderedNodes)
	{
		int nodeIndex = 0;
		// fill results in nodes per row & row.
		for (int i = 0; i < rowSkeleton.length; i++)
		{
			for (int colCount = 0; colCount < rowSkeleton[i].length; colCount++)
			{
				// The skeleton must hold exactly as many slots as orderedNodes has entries, or
				// this index runs past the end or leaves nulls.
				rowSkeleton[i][colCount] = orderedNodes[nodeIndex++];
			}
		}

		return rowSkeleton;
	}

	/**
	 * In general we are trying to place all 'sources' before all 'targets'.
	 * For example we note when we have hierarchical data 'above' might mean closer to the root.
	 * When we have graph data 'above' might mean outLinks are greater then inLinks.
	 *
	 * Now, to honor swimlanes, and that they must be distributed, we need as per our stated goal to arrange all from left to right and then top to bottom - but we need this by swimlane layer.
	 * We do this so that we may correspond to probable earlier position by layer.
	 *
	 * This approach allows placement of inLinked items under their outLinked items.
	 *
	 * @param  layer the Layer of all granular swimlane information
	 *
	 * @return nodes node array of the order of nodes per row
	 *
	 */
	private Node[] arrangeNodesByLinkDirection(Layer layer)
	{
		Node[] nodes = new Node[layer.nodeList.size()];
		double[] values = new double[layer.nodeList.size()];

		int i = 0;

		for (Node n : layer.nodeList)
		{
			// Nodes with an explicit order sort by it; others sort by links to lower layers minus
			// links to higher layers, so nodes with more links to higher layers come first.
			if (n.getOrder() != null)
			{
				values[i++] = n.getOrder().doubleValue();
			}
			else
			{
				int outCount = 0;
				int inCount = 0;
				int levelCount = 0;

				for (Link inL : n.inLink)
				{
					// Link direction is ignored here; only the layer of the other end counts.
					if (inL.getFrom().getLayer() > n.getLayer())
						outCount++;
					else if (inL.getFrom().getLayer() < n.getLayer())
						inCount++;
					else
						levelCount++;
				}

				for (Link outL : n.getOutLink())
				{
					if (outL.getTo().getLayer() > n.getLayer())
						outCount++;
					else if (outL.getTo().getLayer() < n.getLayer())
						inCount++;
					else
						levelCount++;
				}

				values[i++] = inCount - outCount;
			}
		}

		int[] ordering = BasicFactory.makeSortOrder(values);

		for (i = 0; i < ordering.length; i++)
		{
			nodes[i] = layer.nodeList.get(ordering[i]);
		}


		return nodes;
	}

	/**
	 * Gets the general skeleton of the nodes in the rows of this swimlane.
	 * Here we are trying to populate the maximum desired nodes per row as the user wishes.
	 * This gets to trying to do things like keep the # of columns as columnCounts such as 2 or 3 or 5 or 8.
	 * So the rows of a swimlane should have the same # of columns.
	 * Unless there are remainder nodes in which case those rows will have 1 more column.
	 *
	 * @param  layer The layer already having a desired row & column count
	 * @return Node[][] 	- the 2d array of nodes in rows which will be filled by rowSkeleton.
	 */
	private Node[][] getRowSkeleton(Layer layer)
	{
		double nodesRequired = 0;
		double rowsPerColumn = 0;
		Node[][] rows = null;
		// first off we must determine our actual layer limit.
		if ((layer.nodeList.size() / layer.idealNodeCount) > layer.maxRowCount)
		{
			// interesting case that we wish to go over what we thought to be our max
			// this is enough of a corner case that we want to do what is best and not break
			// what we wish to do is have the same columns and just add in to the rows

			nodesRequired = ((double) layer.nodeList.size() / layer.maxRowCount);
			rowsPerColumn = layer.maxRowCount;
			int rowsWithExtraElement = (int) (layer.nodeList.size() % rowsPerColumn);

			// could have a rounding issue
			rows = new Node[(int)rowsPerColumn][];
			for (int i = 0; i < rowsPerColumn; i++)
			{
				if (i < rowsWithExtraElement)
					rows[i] = new Node[(int)Math.ceil(nodesRequired)];
				else
					rows[i] = new Node[(int)Math.floor(nodesRequired)];
			}
		}
		else if ((layer.nodeList.size() / layer.idealNodeCount) <= layer.maxRowCount)
		{
			// no reason to go more then # of nodes as our ideal count for each row
			rowsPerColumn = Math.ceil((double) layer.nodeList.size() / layer.idealNodeCount);
			rows = new Node[(int)rowsPerColumn][];
			// populate with null nodes
			for (int i = 0; i < rowsPerColumn; i++)
			{
				// we know each row will have exactly this # of columns
				rows[i] = new Node[(int)Math.min((int)(layer.nodeList.size() - i * layer.idealNodeCount), layer.idealNodeCount)];
			}
		}

		return rows;
	}
}
