/*
 * Parses chart specs written with single quotes into JSON, builds a spec from them with
 * SpecUtil.fromJSONObject and compares the whole text that SimpleChartDescriber produces. The bar
 * chart and its variant with reordered columns must give the same text. The treemap, which has no
 * coordinates, is named as such, and its extremes list only the region.
 */
package com.ibm.vis.internal.accessibility.description;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import org.junit.jupiter.api.Test;

/** The accessible description of a small bar chart (dimension 0 is the vertical one) and of a treemap. */
class SimpleChartDescriberTest {

	/**
	 * Region has three categories and revenue values 120, 80 and 95, so the maximum is (North,
	 * 120) and the minimum (South, 80). The position lists revenue first and region second.
	 */
	private static final String SPEC = "{'data': [{'id': 'sales', 'fields': ["
			+ "{'id': 'region', 'label': 'Region', 'categories': ['North', 'South', 'East']}, {'id': 'revenue', 'label': 'Revenue'}],"
			+ " 'rows': [[0, 120], [1, 80], [2, 95]]}],"
			+ " 'grammar': [{'coordinates': {'dimensions': [{}, {}]}, 'elements': [{'type': 'interval', 'data': {'$ref': 'sales'},"
			+ " 'position': [{'field': {'$ref': 'revenue'}}, {'field': {'$ref': 'region'}}]}]}]}";

	/** The same data as a treemap, whose grammar has no coordinates. */
	private static final String TREEMAP = SPEC.substring(0, SPEC.indexOf("'grammar'"))
			+ "'grammar': [{'elements': [{'type': 'interval', 'data': {'$ref': 'sales'},"
			+ " 'positioning': {'method': 'treemap', 'size': {'$ref': 'revenue'}, 'levels': [{'field': {'$ref': 'region'}}]},"
			+ " 'label': [{'content': [{'$ref': 'region'}]}], 'color': [{'field': {'$ref': 'region'}}]}]}]}";

	@Test
	void describesTheChartTypeCategoriesAndExtremes() throws Exception {
		// Swapping every single quote for a double one would also change an apostrophe inside a
		// value; none of the values here has one.
		JSONObject json = JSONObject.parse(SPEC.replace('\'', '"'));

		String description = new SimpleChartDescriber(SpecUtil.fromJSONObject(json)).getDescription();

		// Each line but the last ends with two spaces before the newline, and the comparison is
		// exact, so those spaces are part of the expected result.
		assertEquals("Bar chart  \nRegion has 3 categories  \nMaximum value of (Region, Revenue) (North, 120)  \n"
				+ "Minimum value of (Region, Revenue) (South, 80)", description);
	}

	@Test
	void leavesOutARowWithoutAValueWhenTheValueIsNotTheSecondColumn() throws Exception {
		// Reorders the fields so revenue is column 0 and region column 1, and gives the East row a
		// null value. East's 95 was neither extreme, so the expected text equals the first test's,
		// and the null row must count as neither maximum nor minimum.
		String spec = SPEC.replace("{'id': 'region', 'label': 'Region', 'categories': ['North', 'South', 'East']}, {'id': 'revenue', 'label': 'Revenue'}",
				"{'id': 'revenue', 'label': 'Revenue'}, {'id': 'region', 'label': 'Region', 'categories': ['North', 'South', 'East']}")
				.replace("[[0, 120], [1, 80], [2, 95]]", "[[120, 0], [80, 1], [null, 2]]");
		JSONObject json = JSONObject.parse(spec.replace('\'', '"'));

		String description = new SimpleChartDescriber(SpecUtil.fromJSONObject(json)).getDescription();

		assertEquals("Bar chart  \nRegion has 3 categories  \nMaximum value of (Region, Revenue) (North, 120)  \n"
				+ "Minimum value of (Region, Revenue) (South, 80)", description);
	}

	@Test
	void describesATreemapWithoutCoordinates() throws Exception {
		JSONObject json = JSONObject.parse(TREEMAP.replace('\'', '"'));

		String description = new SimpleChartDescriber(SpecUtil.fromJSONObject(json)).getDescription();

		// Maximum East and minimum North follow the category order of region (indexes 2 and 0)
		// rather than the revenue values, since region is the only field named.
		assertEquals("Treemap  \nRegion has 3 categories  \nMaximum value of (Region) (East)  \n"
				+ "Minimum value of (Region) (North)", description);
	}
}
