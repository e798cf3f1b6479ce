/*
 * Layout settings for an element's positioning. They include a layout name preset to pivotBySize,
 * field references for ids, parents, link ends, dates, layers and order, and options for networks,
 * swim lanes, levels, pruning, spacing, and spiral or pack parameters. Three Object properties,
 * padding, size and attachmentPoint, are listed in the dynamic-type map with one allowed spec type
 * each. ElementsSpec holds one in positioning.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class LayoutSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("LayoutSpec", LayoutSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "LayoutSpec";
	}

	private static void initLocalDynamicTypes()
	{
		localDynamicTypes.put("padding", new String[] {"PaddingSpec"});
		// size takes a FieldRefSpec through this map, while id, parent and the other field
		// references below are typed directly.
		localDynamicTypes.put("size", new String[] {"FieldRefSpec"});
		localDynamicTypes.put("attachmentPoint", new String[] {"AttachmentPointsSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public String layout = "pivotBySize";
	public String family;
	public String orientation;
	public Object size;
	public FieldRefSpec id;
	public FieldRefSpec parent;
	public FieldRefSpec from;
	public FieldRefSpec to;
	public FieldRefSpec date;
	public FieldRefSpec layer;
	public FieldRefSpec order;
	public LayoutDataSpec[] data;
	public FieldRefSpec linkType;
	public Object attachmentPoint;
	public Object padding;
	public Boolean leafOnly;
	public Object parameters;
	public Boolean combineCategories = false;
	public String method;
	public FieldRefSpec linkGroup;
	public Boolean preserveAspectRatio = false;
	public Number neighbourDetails = 1;
	public Number[] prunedNodes;
	/**
	 * An array of Number arrays; this class does not fix the inner length.
	 */
	public Number[][] prunedEdges;
	public Number spacing;
	public Boolean incrementalNetworkLayout = false;
	public SwimLaneSpec swimLanes;
	public LevelsSpec[] levels;
	public String layerPlacement = "spread";
	public String nodePlacement = "symmetric";
	public Boolean respectNodeSize = false;
	public PositionOverrideSpec[] positionOverride;
	public SpiralParametersSpec spiralParameters;
	public PackParametersSpec packParameters;
}
