/*
 * Builds the data and point layer behind a vertical swatch legend. makeData lays out fields as
 * nColors blank placeholder specs, then the y field at nColors and the x field at nColors+1, with
 * three facet fields after them when numFacets is above one. makeRows or makeFacetRows fill rows
 * using the same column slots. makePositions binds the layer to the ids "yForLegend" or
 * "PosForLegend" and "xForLegend", so those ids must stay in step with makeData. makeData also
 * replaces the current spec's data with the spec it builds.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FieldSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PositionSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;

@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme\r\n" + 
		"\r\n" + 
		"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Corp. 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" + 
		"\r\n")
public class VerticalSwatchLegend extends SwatchLegend {

	protected VerticalSwatchLegend(LegendSpec lspec, Aesthetic[] aesthetics, Dim dim, Vis vis) {
		super(lspec, aesthetics, dim, vis);
	}
	
	protected void makePositions(ElementsSpec layer) {
		layer.type = "point";
		PositionSpec yPos = new PositionSpec();
		yPos.field = new ReferenceSpec();
		// With a single facet, y runs along the tick values directly; otherwise it uses the
		// position within each facet.
		if(numFacets == 1){
			yPos.field.$ref = "yForLegend";
		}
		else yPos.field.$ref = "PosForLegend";
		PositionSpec xPos = new PositionSpec();
		xPos.field = new ReferenceSpec();
		xPos.field.$ref = "xForLegend";
		// The y position comes first and x second in this array.
		layer.position = new PositionSpec[]{yPos, xPos};
	}

	
	@Override
	protected boolean reduceTickCount() {
		return false;
	}

	@Override
	protected Data makeData( Field field, Vis vis, Dim dim, double gapSize, ScaleSpec scaleSpec) {
		int nColors = field.getIndex();
		FieldSpec xSpec = new FieldSpec();
		xSpec.id = "xForLegend";
		xSpec.min = 0;
		// The x range is the gap-to-width ratio, capped at 6, plus one. For example, a gap of 20
		// and a width of 10 give 3, while a very wide gap gives 7. Every row puts x at 1.0 inside
		// this range.
		xSpec.max = Math.min(6.0, gapSize/dim.width) + 1;
		FieldSpec ySpec = new FieldSpec();
		ySpec.id = "yForLegend";
		ySpec.granularity = 1;
		// The y field carries the legend field's categories and label, so ticks read like the
		// original field.
		ySpec.categories = field.categories;
		ySpec.label = field.label;
		FieldSpec[] fieldSpecs=null;
		if(numFacets ==1){
			fieldSpecs = new FieldSpec[nColors+2];
			for(int i=0; i<nColors; i++){
				fieldSpecs[i] = new FieldSpec();
			}
			fieldSpecs[nColors] = ySpec;
			fieldSpecs[nColors+1] = xSpec;
		}else{
			//facetCommonSpecs
			FieldSpec facetPosSpec = new FieldSpec();
			facetPosSpec.id = "PosForLegend";
			facetPosSpec.categories = field.categories;
			
			FieldSpec facetCommonSpecs = new FieldSpec();
			facetCommonSpecs.id ="FacetCommonForLegend";
			facetCommonSpecs.categories =new String[]{"FacetColm1"};
			
			FieldSpec facetSpecs = new FieldSpec();
			facetSpecs.id = "FacetForLegend";
			facetSpecs.categories = new String[numFacets];
			for(int i=0;i<numFacets ;i++){
				facetSpecs.categories[i] = "colm"+i;
			}
			
			fieldSpecs = new FieldSpec[nColors+5];
			for(int i=0; i<nColors; i++){
				fieldSpecs[i] = new FieldSpec();
			}
			
			// These slots must match the row layout in makeFacetRows: y, x, facet index, common
			// value, position in facet.
			fieldSpecs[nColors+4] = facetPosSpec;
			fieldSpecs[nColors+3] = facetCommonSpecs;
			fieldSpecs[nColors+2] = facetSpecs;
			fieldSpecs[nColors+1] = xSpec;
			fieldSpecs[nColors] = ySpec;
			
			
		}
		DataSpec dataSpec = new DataSpec();
		dataSpec.fields = fieldSpecs;
		if(numFacets == 1){
			dataSpec.rows = makeRows(getValidTickValues(), nColors); //fill the field rows of position and value
		}else{
			dataSpec.rows = makeFacetRows(getValidTickValues(), nColors);
		}
		
		
		Data data = new Data("legendData",vis, dataSpec);
		// Index nColors is the y field. Copying unit and formatter onto the built Data's field
		// makes tick labels format as the source field does.
		data.fields[nColors].categories = field.categories;
		data.fields[nColors].unit = field.unit;
		data.fields[nColors].label = field.label;
		data.fields[nColors].setSpecifiedFormatter(field.getSpecifiedFormatter());
		
		// This overwrites any data specs already on the current spec with this single legend spec.
		vis.getCurrentSpec().data = new DataSpec[] { dataSpec };
		
		return data;
	}
	
	private static Number[][] makeRows(DoublePrimitiveArrayList legendFieldValues, int nColors) {
		int nRows = legendFieldValues.size();
		Number[][] rows = new Number[nRows][];
		for(int i = 0; i < nRows; i++) {
			// The first nColors entries stay null, matching the placeholder field specs.
			Number[] row = new Number[nColors+2]; 
			row[nColors] = legendFieldValues.get(i);
			row[nColors+1] = 1.0;
			rows[i] = row;
		}
		return rows;
	}
	
	private Number[][] makeFacetRows(DoublePrimitiveArrayList legendFieldValues, int nColors) {
		int nRows = legendFieldValues.size();
		Number[][] rows = new Number[nRows][];
		int index1 = 0;
		double value1 = 0;
		for(int i=0; i<nRows; i++){
			Number[] row = new Number[nColors+5];
			double value =legendFieldValues.get(i);
			// The facet index goes up once every facetSize rows. With facetSize 3, rows 0 to 2 get
			// 0 and rows 3 to 5 get 1.
			if((i>0) && (i % facetSize == 0)){
				index1++;
			}
			row[nColors] = value;
			row[nColors+1] = 1.0;
			row[nColors+2] = index1;
			// value1 is never changed, so this column is always 0.
			row[nColors+3] = value1;
			// The position within the facet is taken from the row index; row 7 with facetSize 3
			// gives 1.
			row[nColors+4] = i % facetSize;	
			rows[i] = row;
		}
		
		
		return rows;
	}
}
