/*
 * Fits the first dimension's scale of a one-element point chart whose field a holds 3, 40, 900 and
 * 7000, which spans more than three decades. The tests then check its major ticks and the
 * positions toZeroOne gives values. Two tests outside the scale are here too: a ton-to-mass-unit
 * conversion, and the handling of a null label string.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.geom.Dim;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The value scale of a point chart as the engine fits it: its major ticks and where values fall
 * on it, for the linear and the log method.
 */
class ScaleTicksTest {

	private static Scale valueScale(String method) throws Exception {
		return valueScale(method, "");
	}

	/**
	 * scaleOptions is spliced in just before 'spans' inside the scale object, so it must end with
	 * a comma, as in "'reverse': true, ". The returned scale is scales[0], the one for field a.
	 */
	private static Scale valueScale(String method, String scaleOptions) throws Exception {
		String spec = "{ 'version': '7.2', 'size': { 'width': 400, 'height': 300 },"
				+ " 'data': [ { 'id': 'd', 'fields': [ { 'id': 'a' }, { 'id': 'b' } ],"
				+ "   'rows': [ [3, 1], [40, 2], [900, 3], [7000, 4] ] } ],"
				+ " 'grammar': [ { 'coordinates': { 'dimensions': ["
				+ "   { 'axis': [ {} ], 'scale': { " + scaleOptions + "'spans': [ { 'method': '" + method + "' } ] } }, { 'axis': [ {} ] } ] },"
				+ "   'elements': [ { 'type': 'point', 'data': { '$ref': 'd' },"
				+ "     'position': [ { 'field': { '$ref': 'a' } }, { 'field': { '$ref': 'b' } } ] } ] } ] }";
		Vis vis = new Vis("scale");
		vis.makeSceneTree(new Dim(400, 300),
				vis.setTypedSpecification(SpecUtil.fromJSONObject(JSONObject.parse(spec.replace('\'', '"')))));
		return vis.getGrammar()[0].coordinates.scales[0];
	}

	private static double[] values(List<Tick> ticks) {
		double[] values = new double[ticks.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ticks.get(i).value;
		}
		return values;
	}

	@Test
	void linearScaleHasRoundEvenTicksAndMapsValuesInProportion() throws Exception {
		Scale scale = valueScale("linear");
		// For data from 3 to 7000, the linear ticks start at 0 rather than 3 and step by 2000 up
		// to 8000.
		assertArrayEquals(new double[] { 0, 2000, 4000, 6000, 8000 }, values(scale.getTicks()), 1e-9);
		double zero = scale.toZeroOne(0, null, 0);
		double top = scale.toZeroOne(7000, null, 0);
		// Positions are measured relative to those of 0 and 7000, so scale padding does not
		// matter. 3500 must sit exactly halfway between them.
		assertEquals(0.5, (scale.toZeroOne(3500, null, 0) - zero) / (top - zero), 1e-9);
	}

	@Test
	void logScaleHasDecadeTicksAndMapsValuesByTheirLogarithm() throws Exception {
		Scale scale = valueScale("log");
		// Decade ticks from 1 to 10000 enclose the data range of 3 to 7000.
		assertArrayEquals(new double[] { 1, 10, 100, 1000, 10000 }, values(scale.getTicks()), 1e-6);
		double one = scale.toZeroOne(1, null, 0);
		double decade = scale.toZeroOne(10, null, 0) - one;
		// Every decade must take the same width: from 1 to 10 equals from 10 to 100.
		assertEquals(decade, scale.toZeroOne(100, null, 0) - scale.toZeroOne(10, null, 0), 1e-9);
		// 3 lies log10(3), about 0.477, of a decade above 1.
		assertEquals(Math.log10(3) * decade, scale.toZeroOne(3, null, 0) - one, 1e-9);
	}

	@Test
	void reversedScalePutsDataTicksWhereItsAxisTicksAre() throws Exception {
		Scale scale = valueScale("linear", "'reverse': true, ");
		List<Tick> axis = scale.getTicks();
		List<Tick> data = scale.getTicksForData();
		// With a reversed scale, the ticks for data must match the axis ticks one for one, in both
		// value and location.
		assertEquals(axis.size(), data.size());
		for (int i = 0; i < axis.size(); i++) {
			assertEquals(axis.get(i).value, data.get(i).value, 1e-9);
			assertEquals(axis.get(i).location, data.get(i).location, 1e-9);
		}
	}

	@Test
	void aTonConvertsToTheOtherMassUnits() {
		// the imperial (long) ton: 2240 pounds
		assertEquals(2240, UnitConverter.convert(1, Unit.TON, Unit.POUND), 0.01);
		// 2240 pounds at 0.45359237 kg each gives 1016.0469 kg.
		assertEquals(1016.0469, UnitConverter.convert(1, Unit.TON, Unit.KILOGRAM), 0.001);
	}

	@Test
	void labelTextOfANullStringIsEmptyAndClears() {
		// A null string must read as empty, both when made and after clearContent.
		TextContent content = TextContent.makeForString(null, null);
		assertTrue(content.isEmptyString());
		content.clearContent();
		assertTrue(content.isEmptyString());
	}
}
