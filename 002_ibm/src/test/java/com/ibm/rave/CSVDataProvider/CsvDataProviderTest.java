/*
 * Draws a bar chart from a JSON spec whose data comes from a CSV file through a registered data
 * provider, and counts the bars in the image map the renderer returns. One test feeds a file with
 * a row missing a field, another swaps in a provider whose prepare throws; both expect a chart
 * with no bars, showing that a failing provider yields an empty chart rather than an error. The
 * factory is registered and the resource path set once, before any spec is rendered.
 */
package com.ibm.rave.CSVDataProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderFactory;
import com.ibm.vis.engine.dataProviderService.DataProviderListener;
import com.ibm.vis.engine.dataProviderService.DataProviderService;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.example.ChartExample;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.services.VisImageService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A chart fed from sales.csv (header row Region,Units,Revenue) through the CSV provider. */
class CsvDataProviderTest {

	static File spec;

	@BeforeAll
	static void register() throws Exception {
		// The provider factory must be known to the data provider service before any spec that
		// names it is rendered.
		CsvDataProviderFactory.register();
		spec = new File(ChartExample.class.getResource("csv-bar.json").toURI());
		// The resource path ends with a separator so the spec's relative sales.csv is found beside
		// it.
		SpecUtil.setResourcePath(spec.getParent() + File.separator);
	}

	/**
	 * Renders the spec as PNG with an image map and returns the scene items of the "element" type,
	 * which are the bars.
	 */
	static SceneItem[] bars(String specText) throws Exception {
		return VisImageService.generateImageWithImageMap(JSONObject.parse(specText), null, "png", null,
				new String[] { "element" }, null, null);
	}

	@Test
	void eachCsvRowBecomesABarNamedByTheHeader() throws Exception {
		SceneItem[] bars = bars(ChartExample.readSpec(spec).toString());
		assertEquals(4, bars.length);
		assertTrue(bars[bars.length - 1].tooltipText().contains("North: 1520.5"), bars[bars.length - 1].tooltipText());
	}

	@Test
	void aShortRowFailsTheProviderInsteadOfLeavingItsFieldsUndefined(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("short.csv");
		Files.write(csv, "Region,Units,Revenue\nNorth,120\nSouth,85,990\n".getBytes("UTF-8"));
		// Both the provider id and the file reference are replaced, so the short file is read
		// under an id of its own instead of the sales data.
		String text = ChartExample.readSpec(spec).toString().replace("salesCsv", "shortCsv").replace("sales.csv", csv.toUri().toString());
		// the provider reports the uneven rows as its failure, so the chart is drawn without bars
		assertEquals(0, bars(text).length);
	}

	@Test
	void aProviderWhosePrepareThrowsIsReportedFailed() throws Exception {
		// A one-element array so the proxy's lambda can store the listener it is handed.
		DataProviderListener[] listener = new DataProviderListener[1];
		DataProviderService.getInstance().registerFactory(new DataProviderFactory() {
			public String[] getProviderIDList() { return new String[] { "throwing" }; }
			public DataProvider getProvider(String id, Object args) {
				// prepare throws, registerListener keeps its listener, and every other call
				// answers that listener, null until one is registered.
				return (DataProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataProvider.class }, (p, m, a) -> {
					if (m.getName().equals("prepare")) throw new IllegalStateException("cannot prepare");
					if (m.getName().equals("registerListener")) listener[0] = (DataProviderListener) a[0];
					return listener[0];
				});
			}
		});
		// the exception marks the provider failed, so the chart is drawn without bars
		assertEquals(0, bars(ChartExample.readSpec(spec).toString().replace("com.ibm.rave.CSVDataProvider", "throwing")).length);
	}
}
