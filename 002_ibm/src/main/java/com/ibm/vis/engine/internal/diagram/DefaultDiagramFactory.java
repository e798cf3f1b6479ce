/*
 * Maps a diagram id string to a newly built diagram, one new instance per call: treemap, word
 * cloud, tree or link layout, with getDiagramIDList giving the four accepted ids.
 */
package com.ibm.vis.engine.internal.diagram;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramFactory;
import com.ibm.vis.engine.internal.diagram.graph.directed.TreeDiagram;
import com.ibm.vis.engine.internal.diagram.graph.link.LinkDiagram;
import com.ibm.vis.engine.internal.diagram.treemap.TreemapDiagram;
import com.ibm.vis.engine.internal.diagram.wordcloud.WordCloudDiagram;

public class DefaultDiagramFactory implements DiagramFactory
{
	public final static String TREEMAP = "treemap";	
	public final static String CLOUD = "cloud";
	public final static String TREE = "tree";
	public final static String LINK = "link";
	
	private final static String [] METHODS =  { TREEMAP, CLOUD, TREE, LINK };
	
	public String [] getDiagramIDList ()
	{
		return METHODS;
	}
	
	/**
	 * Uses id.equals, so a null id throws NullPointerException, and an id that matches none of the
	 * four constants falls through to null rather than an exception.
	 */
	public Diagram getDiagram( String id ) throws Exception
	{
		if (id.equals(TREEMAP))
			return new TreemapDiagram ();
		
		if (id.equals(CLOUD))
			return new WordCloudDiagram ();
		
		if (id.equals(TREE))
			return new TreeDiagram ();
		
		if (id.equals(LINK))
			return new LinkDiagram ();
		
		return null;
	}

}
