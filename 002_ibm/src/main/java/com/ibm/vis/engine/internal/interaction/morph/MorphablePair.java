/*
 * Holds one candidate pairing of a source and a target scene node of a given type, with a mutable
 * score. MorphablePairComparator in this package reads that score to order pairs from highest to
 * lowest.
 */
package com.ibm.vis.engine.internal.interaction.morph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

@Copyright("\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2012\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
public class MorphablePair {
	
	public final SceneNodeType type;
	public final SceneNodeImpl source;
	public final SceneNodeImpl target;
	/**
	 * The only field that can change after construction; it stays 0 until a caller assigns it.
	 */
	public int score;
	
	public MorphablePair(SceneNodeType type, SceneNodeImpl source, SceneNodeImpl target) {
		this.type = type;
		this.source = source;
		this.target = target;
	}
}
