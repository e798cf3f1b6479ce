package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A connection point given by a field or by a named location in value.
 */
public class ConnectionPointSpec extends MappedJSONObject {
	//Field of the child node spec to use as the connection point. - Reference Spec
	public ReferenceSpec field ;
	//Attachment location on the surface of the inout basing shape. May be null if ID field is provided. Defaults to undefined, interpreted as "center" by cosumers. 
	//Hub and spoke layout engine uses this to define the attachment points on the interior/larger shape
	public String value ;

}
