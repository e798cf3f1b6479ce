package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Root of a chart specification, holding its coordinates, elements, facet, bounds and style.
 */
public class GrammarSpec extends MappedJSONObject {
	//Placement of the chart elements. - Coordinates
	public CoordinatesSpec coordinates ;
	//container definition. - Bounds
	public BoundsSpec bounds ;
	//Collision detection method with for axis label ellipsis generation and clipping. - String
	public String labelCollisionMethod ;
	//Overall chart styles, including container SSRef if root styling objecty.  Baseline style root should be "graph" or "graph.[alternate exportPane]" - Style
	public StyleSpec style ;
	//Element definitions - Elements
	public ElementsSpec[] elements ;
	//layer semantics including flow, panner facilities (highlighting, brushing, and selection), and other interactor config. - Facet
	public FacetSpec facet ;

	//If true recompute axes spacing to keep room for data beyond the preferred size or to accommodate overflow labels. -Boolean
	public Boolean axesOverflow ;
	//If true add padding between plot area and the coordinates ranges. -Boolean
	public Boolean axisPadding ;
}
