/*
 * Pushes the JSON form of each part of a scroll-unit shape into the visualization map held by the
 * effect builder. install must run before setScrollUnitShape, because updates read the builder
 * stored at installation; a null shape is ignored.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.EffectBuilder;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Sample Vendor\r\n" + 
		"\r\n" + 
		"Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Sample Vendor 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n" + 
		"\r\n")
public class ScrollUnitEffect extends Effect {
	
	/**
	 * Set by install and read by every map update; null until install runs.
	 */
	private EffectBuilder builder;
	
	public ScrollUnitEffect(int type) {
		super(0);
	}
	
	public void setScrollUnitShape(Shape shape){	
		if(shape != null){
			// The cast requires the shape to be a Schema; any other Shape type throws
			// ClassCastException.
			updateShapesInVis((Schema)shape);	
		}
	}
	
	private void updateShapesInVis(Schema schema){
		Shape[] shapes = schema.getParts();
		for(int i = 0; i < shapes.length; i++){
			JSONObject jsonObj = shapes[i].toJSON();			
			// The part's JSON id is the key handed to the builder together with that part's JSON.
			String id = (String)BasicFactory.getItem(jsonObj, "id");
			builder.updateVisMap(id, jsonObj);
		}
	}
	
	@Override
	public void install(EffectBuilder builder) {
		// Kept so that later calls to setScrollUnitShape can reach the builder's visualization
		// map.
		this.builder = builder;
		super.install(builder);
	}	
	
	@Override
	public void uninstall(EffectBuilder transformer) {
	}
	
}
