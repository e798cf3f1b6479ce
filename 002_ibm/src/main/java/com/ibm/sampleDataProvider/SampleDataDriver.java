/*
 * Builds small in-memory sample tables of fields and rows for the visualization engine, each
 * chosen by the "type" entry of a structured args value. initialize reads that entry with getArg
 * and calls one builder, which fills the shared fields and rows arrays; the getters then expose
 * those arrays until close clears them. A failed initialize leaves a message for getFailure and
 * builds nothing. The sine series keeps a static offset that persists across instances, so
 * consecutive builds can rotate its data.
 */
package com.ibm.sampleDataProvider;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProviderField;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

@OnDemandLoad("com/ibm/vis/layers/sampleDataProviderLayer")
public final class SampleDataDriver {

	// Keys in the structured "args" that the SampleDataProvider may need/use:
	// "type", with one of the values below
	// "random", with the value "true"
	// "pattern", for the date and scientific formats

	public static final String FISH_TYPE = "FISH";
	public static final String FORMAT_TYPE = "FORMAT";
	public static final String NEWFORMAT_TYPE = "NEW_FORMAT";
	public static final String DATEFORMAT_TYPE = "DATE_FORMAT";
	public static final String SCIENCEFORMAT_TYPE = "SCIENCE_FORMAT";
	public static final String ORDER_TYPE = "ORDER";
	public static final String SIN_ELLIPSIS_TYPE = "SIN_ELLIPSIS";

	/**
	 * Set only when initialize returns false; it stays null after a successful initialize.
	 */
	private String failureCause = null;

	private DataProviderField[] fields;
	private Object[][] rows;

	public SampleDataDriver() {
		// Nothing to prepare
	}

	/**
	 * Returns false without touching fields or rows when "type" is missing or unmatched, so the
	 * getters must only be used after a true result.
	 */
	public boolean initialize(Object args) {

		Object type = getArg(args, "type");
		if (type == null) {
			failureCause = "The provider \"args\" do not contain a \"type\" with the sample provider type";
			return false;
		}
		if (FISH_TYPE.equals(type)) {
			initializeFish(args);
		} else if (FORMAT_TYPE.equals(type)) {
			initializeFormat(args);
		} else if (SCIENCEFORMAT_TYPE.equals(type)) {
			initializeScientificFormat(args);
		} else if (DATEFORMAT_TYPE.equals(type)) {
			initializeDateFormat(args);
		} else if (ORDER_TYPE.equals(type)) {
			initializeOrder(args);
		} else if (SIN_ELLIPSIS_TYPE.equals(type)) {
			initializeSinEllipsis(args);
		} else {
			failureCause = "The provider \"type\" is not known: " + type;
			return false;
		}
		return true;
	}

	public String getFailure() {
		return failureCause;
	}

	/**
	 * Callers need a successful initialize first and no close since, or fields is null.
	 */
	public int getNumFields() {
		return fields.length;
	}

	public int getNumRows() {
		return rows.length;
	}

	public DataProviderField[] getFields() {
		return fields;
	}

	/**
	 * No bounds check: row must be in 0 to getNumRows()-1, or the array access throws.
	 */
	public Object[] getRow(int row) {
		return rows[row];
	}

	public void close() {
		fields = null;
		rows = null;
	}

	/**
	 * Lays out four glyphs on a 2x2 categorical x/y grid, with three size columns bounded 0 to 1.
	 */
	public void initializeFish(Object args) {

		fields = new DataProviderField[7];
		fields[0] = new DataProviderField("x");
		fields[0].setKey(true);
		fields[0].setUnit("categorical");
		fields[1] = new DataProviderField("y");
		fields[1].setUnit("categorical");
		fields[2] = new DataProviderField("headsize");
		fields[2].setMin(0);
		fields[2].setMax(1);
		fields[3] = new DataProviderField("tailsize");
		fields[3].setMin(0);
		fields[3].setMax(1);
		fields[4] = new DataProviderField("size");
		fields[4].setMin(0);
		fields[4].setMax(1);
		fields[5] = new DataProviderField("color");
		fields[5].setCategories(new String[] { "numeric", "date", "categorical", "text" });
		fields[6] = new DataProviderField("name");
		fields[6].setUnit("categorical");

		// The color column mixes category names with the indices 1 and 2 into the categories of
		// fields[5].
		rows = new Object[][] {
				new Object[] { 0, 0, .5, .8, .8, "numeric", "salary" },
				new Object[] { 1, 0, .95, .3, .8, 1, "date" },
				new Object[] { 0, 1, .35, .4, .2, 2, "status" },
				new Object[] { 1, 1, .45, .1, .9, "text", "comment" } };

		// Only the headsize, tailsize and size columns (2 to 4) are replaced, each with a value in
		// [0.1, 1.0).
		if ("true".equals(getArg(args, "random"))) {
			for (int i = 0; i < rows.length; i++) {
				for (int j = 2; j <= 4; j++) {
					rows[i][j] = 0.1 + 0.9 * Math.random();
				}
			}
		}
	}

	/**
	 * Fixed mode keeps the category index in columns 0 and 1; random mode stores the category
	 * names.
	 */
	public void initializeOrder(Object args) {

		String[] timeUnit = { "Q1", "Q2", "Q3", "Q4" };
		String[] grid = { "Ontario", "Quebec", "Alberta", "B.C.", "Saskatchewan" };

		fields = new DataProviderField[3];

		fields[0] = new DataProviderField("categories");
		fields[0].setLabel("Time");
		fields[0].setCategories(timeUnit);

		fields[1] = new DataProviderField("provinces");
		fields[1].setLabel("Provinces");
		fields[1].setCategories(grid);

		fields[2] = new DataProviderField("revenue");

		if (!"true".equals(getArg(args, "random"))) {
			// 18 of the 20 quarter/province cells are present; quarter 2 of Ontario and quarter 1
			// of Saskatchewan have no row.
			rows = new Object[][] { new Object[] { 0, 0, 36000 }, new Object[] { 1, 0, 9500 }, new Object[] { 3, 0, 52000 },
					new Object[] { 0, 1, 5000 }, new Object[] { 1, 1, 7500 }, new Object[] { 2, 1, 17000 }, new Object[] { 3, 1, 42000 },
					new Object[] { 0, 2, 3000 }, new Object[] { 1, 2, 8500 }, new Object[] { 2, 2, 23000 }, new Object[] { 3, 2, 72000 },
					new Object[] { 0, 3, 12000 }, new Object[] { 1, 3, 4500 }, new Object[] { 2, 3, 23000 }, new Object[] { 3, 3, 1000 },
					new Object[] { 0, 4, 8000 }, new Object[] { 2, 4, 49000 }, new Object[] { 3, 4, 21000 }, };
			return;
		}

		// About 80% of the cells get a revenue, in steps of 500

		Number[] usedRevenue = new Number[grid.length];
		boolean[] freeRevenue = new boolean[10];
		for (int i = 0; i < freeRevenue.length; i++) {
			freeRevenue[i] = false;
		}
		for (int i = 0; i < usedRevenue.length; i++) {
			int r = random(0, 10);
			int loop = 0;

			while (freeRevenue[r] && loop < 5) {
				r = random(0, 10);
				loop++;
			}
			while (freeRevenue[r]) {
				r = (r + 1) % 10;
			}
			usedRevenue[i] = r;
		}

		// Sized for every one of the 4 x 5 cells; n counts how many the 80% draw keeps.
		Object[][] values = new Object[timeUnit.length * grid.length][];
		int n = 0;
		for (int i = 0; i < timeUnit.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				if (random(0, 100) < 80) {
					values[n++] = new Object[] { timeUnit[i], grid[j], 500 * random(2, 201) };
				}
			}
		}

		// Copied into an exactly sized array so getNumRows reports only the kept cells and never
		// hits a null slot.
		rows = new Object[n][];
		for (int i = 0; i < n; i++) {
			rows[i] = values[i];
		}

	}

	/**
	 * The same value appears under all five differently formatted fields, so each column shows one
	 * number rendered five ways.
	 */
	public void initializeFormat(Object args) {

		fields = new DataProviderField[5];
		fields[0] = new DataProviderField("no format");
		fields[1] = new DataProviderField("prefix suffix");
		fields[1].setPrefix("$");
		fields[1].setSuffix("(US)");
		fields[2] = new DataProviderField("no decimal");
		fields[2].setNumericPattern("$#$");
		fields[3] = new DataProviderField("two decimals");
		fields[3].setNumericPattern("#.00");
		fields[4] = new DataProviderField("grouping");
		fields[4].setNumericPattern("#,###.00");

		Object[] tab1 = new Object[5];
		for (int i = 0; i < 5; i++) {
			tab1[i] = 1000.123;
		}

		Object[] tab2 = new Object[5];
		for (int i = 0; i < 5; i++) {
			tab2[i] = 1001;
		}

		// Row 0 holds the double 1000.123 and row 1 the integer 1001 in every column.
		rows = new Object[2][];
		rows[0] = tab1;
		rows[1] = tab2;
	}

	public void initializeScientificFormat(Object args) {

		fields = new DataProviderField[2];
		
		// A non-String "pattern" value would fail this cast with a ClassCastException.
		String scientificFormat = (String) getArg(args, "pattern");
		if (scientificFormat == null)
			scientificFormat = "00.###E0";

		fields[0] = new DataProviderField("fCategories");
		fields[0].setLabel("Store");
		fields[0].setCategories(new String[] { "California", "Illinois",
				"New York", "Texas" });

		fields[1] = new DataProviderField("fValues");
		fields[1].setLabel("Price");
		fields[1].setMin(342765.5);
		fields[1].setMax(397276);
		fields[1].setScientificPattern(scientificFormat);
		fields[1].setUnit("price");

		// Column 0 is an index into the four store categories, listed from Texas (3) down to
		// California (0).
		rows = new Object[][] { new Object[] { 3, 397223.5 },
				new Object[] { 2, 267223.5 }, new Object[] { 1, 372765.5 },
				new Object[] { 0, 188587.5 }, };
	}

	public void initializeDateFormat(Object args) {

		fields = new DataProviderField[2];

		String dateFormat = (String) getArg(args, "pattern");
		if (dateFormat == null)
			dateFormat = "MMM d, yy hh:mm aaa";

		fields[0] = new DataProviderField("fCategories");
		fields[0].setLabel("Store");
		fields[0].setCategories(new String[] { "California", "Illinois",
				"New York", "Texas" });

		fields[1] = new DataProviderField("fValues");
		fields[1].setLabel("Price");
		fields[1].setMin(342765.5);
		fields[1].setMax(397276);
		fields[1].setDatePattern(dateFormat);
		// The price values are shown as timestamps formatted with dateFormat.
		fields[1].setUnit("timestamp");

		rows = new Object[][] { new Object[] { 3, 397223.5 },
				new Object[] { 2, 367223.5 }, new Object[] { 1, 372765.5 },
				new Object[] { 0, 388587.5 }, };
	}

	/**
	 * Static, so it is shared by every driver and survives close; it records where the next sine
	 * build starts.
	 */
	private static int sinEllipsisOffset = 0;

	public void initializeSinEllipsis(Object args) {

		int n = 10;
		fields = new DataProviderField[2];
		String[] countries = new String[n];
		for (int i = 0; i < n; i++) {
			countries[i] = "C" + (i + 1);
		}

		fields[0] = new DataProviderField("categories");
		fields[0].setLabel("Countries");
		fields[0].setCategories(countries);

		fields[1] = new DataProviderField("values");
		fields[1].setLabel("Population");

		// Without random, each build restarts at offset 0; with random, successive builds shift
		// the wave by one step.
		if (!"true".equals(getArg(args, "random"))) {
			sinEllipsisOffset = 0;
		}
		int o = sinEllipsisOffset;
		sinEllipsisOffset = (sinEllipsisOffset + 1) % n;

		rows = new Object[n][];

		for (int i = 0; i < n; i++) {

			int s = (i + o) % n;
			// Value is floor(1375 + 1125*sin(2*pi*s/10)); for example s=0 gives 1375 and s=3 gives
			// floor(1375 + 1125*0.951) = 2444.
			int value = (int) Math.floor(250.0 + 1125.0 + 1125.0 * Math.sin(s * Math.PI * 2.0 / n));
			// Country labels are assigned in reverse, so row 0 is C10 and row 9 is C1.
			rows[i] = new Object[] { countries[n - i - 1], value };
		}
	}

	/**
	 * Looks up key in a map-like args and returns its value if it is not null; otherwise, when
	 * args is an array, it searches each element depth first and returns the first non-null match.
	 * Null args or a key found nowhere give null.
	 */
	public static Object getArg(Object args, String key) {
		if (args == null)
			return null;
		if (BasicFactory.isObject(args)) {
			Object a = BasicFactory.getItem(args, key);
			if (a != null)
				return a;
		}
		if (BasicFactory.isArray(args)) {
			int n = BasicFactory.size((JSONArray) args);
			for (int i = 0; i < n; i++) {
				Object o = BasicFactory.getArrayItem((JSONArray) args, i);
				if (o != null) {
					Object a = getArg(o, key);
					if (a != null)
						return a;
				}
			}
		}
		return null;
	}

	/**
	 * Takes floor(Math.random() * (max - min)) and clamps it into [min, max-1]; with min 0,
	 * random(0, 10) gives 0 to 9.
	 */
	private static int random(int min, int max) {
		int n = (int) Math.floor((Math.random() * (max - min)));
		if (n < min)
			n = min;
		if (n >= max)
			n = max - 1;
		return n;
	}

}
