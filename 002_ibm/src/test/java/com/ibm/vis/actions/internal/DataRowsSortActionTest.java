/*
 * Builds a minimal line-chart spec with one data set "d" of three rows and draws a 400 by 300
 * scene tree from it. It then sorts that data set's rows by column 0 and reads the rows back from
 * the engine's current spec.
 */
package com.ibm.vis.actions.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.geom.Dim;

import org.junit.jupiter.api.Test;

/** The sort of a data set's rows on the spec the engine draws. */
class DataRowsSortActionTest {

	@Test
	void sortsTheRowsOfTheNamedDataByTheFieldGiven() throws Exception {
		// The spec is written with single quotes for readability, and each one is replaced by a
		// double quote before parsing.
		String spec = "{ 'version': '7.2', 'size': { 'width': 400, 'height': 300 },"
				+ " 'data': [ { 'id': 'd', 'fields': [ { 'id': 'a' }, { 'id': 'b' } ],"
				+ "   'rows': [ [3, 1], [1, 2], [2, 3] ] } ],"
				+ " 'grammar': [ { 'coordinates': { 'dimensions': [ { 'axis': [ {} ] }, { 'axis': [ {} ] } ] },"
				+ "   'elements': [ { 'type': 'line', 'data': { '$ref': 'd' },"
				+ "     'position': [ { 'field': { '$ref': 'a' } }, { 'field': { '$ref': 'b' } } ] } ] } ] }";
		Vis vis = new Vis("sort");
		vis.makeSceneTree(new Dim(400, 300),
				vis.setTypedSpecification(SpecUtil.fromJSONObject(JSONObject.parse(spec.replace('\'', '"')))));

		// Column 0 is field "a". Sorted ascending by it, rows [3,1], [1,2], [2,3] become [1,2],
		// [2,3], [3,1], with each row kept whole.
		new DataRowsSortAction().sortRowsOfDataId(vis, "d", 0);

		assertArrayEquals(new double[][] { { 1, 2 }, { 2, 3 }, { 3, 1 } }, vis.getCurrentSpec().data[0].rows);
	}
}
