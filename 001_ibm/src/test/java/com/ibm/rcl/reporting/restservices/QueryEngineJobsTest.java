/*
 * Runs the reporting and server-admin REST services end to end over HTTP against one embedded
 * Jetty that is shared by every test in the class. The class signs in once, and the session cookie
 * is then reused by each request. Most tests check a response by counting its `<result>` elements
 * and looking for one literal value in it. The feed test depends on the order of its calls:
 * registration, then refresh, then removal. After the removal, refresh and removal of the same
 * feed both fail. The last test calls the daily peak job directly, with no HTTP in between, to see
 * how it covers periods of one day, one month and one year.
 */
package com.ibm.rcl.reporting.restservices;

import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp;

/**
 * The license-usage reports and the query engine's admin services through the web application as web.xml
 * and the Jetty override descriptor join it (the query engine stand-in over its sample data), in an
 * embedded Jetty on a copy of the sample server folder, for a signed-in administrator, through HelloBase's gate.
 */
class QueryEngineJobsTest {

	/**
	 * JUnit creates this folder once for the class, because the field is static; the sample server
	 * folder is copied under it.
	 */
	@TempDir
	static Path copy;
	/**
	 * Every test uses this one instance, so every test shares the same Jetty, server folder and
	 * signed-in client.
	 */
	static SampleServerApp app;

	@BeforeAll
	static void start() throws Exception {
		// Takes a free port, copies the sample folder with that port written into it, sets
		// CURRPATH to the copy, and starts Jetty.
		app = new SampleServerApp(copy);
		// Gets the test sign-in page, which stores the admin and reporting flags in the session.
		// The client keeps the session cookie for every later request.
		app.signIn();
	}

	@AfterAll
	static void stop() throws Exception {
		// Stops Jetty only; JUnit removes the temporary folder after this runs.
		app.stop();
	}

	/**
	 * Servers are named host_port and numbered Server_0, Server_1. These two names show up again
	 * as literals in the answers.
	 */
	static final String SERVERS = "Server_0=127.0.0.1_27081&Server_1=127.0.0.1_27082";
	/**
	 * Begins with & so it can go straight after SERVERS. The dates are MM/dd/yyyy/HH:mm with / and
	 * : URL-encoded, and cover the two days 03/04 and 03/05. Time=100 comes back as the _100
	 * suffix on chart file names.
	 */
	static final String PERIOD = "&Product_0=Designer&Product_1=Tester&Type_0=Jazz+Floating&Type_1=Flex+Floating"
			+ "&Start_Date=03%2F04%2F2024%2F00%3A00&End_Date=03%2F05%2F2024%2F23%3A00&Time=100&Locale_Code=en&Offset=0";

	@Test
	void getProductsListsTheProductsOfEachServer() throws IOException {
		String xml = text(app.get("/reporting/GetProducts?" + SERVERS));
		// Five results in total from the two servers together.
		assertEquals(5, results(xml));
		assertTrue(xml.contains("<literal>127.0.0.1_27082</literal>"));
		// a server with no products: no answer
		assertEquals("", text(app.get("/reporting/GetProducts?Server_0=none")));
	}

	@Test
	void getProductsWithLicenseTypesNamesEachProductsLicenseType() throws IOException {
		String xml = text(app.get("/reporting/GetProductsWithLicenseTypes"));
		// Splitting on the tag gives one piece more than the number of tags, provided the text
		// does not end with a tag.
		assertEquals(3, xml.split("<Record>").length - 1);
		// (?s) lets . match across line breaks, and \\s* permits only whitespace between the two
		// elements, so the license type must directly follow its product.
		assertTrue(xml.matches("(?s).*<Product>Analyzer</Product>\\s*<License_Type>Tokens</License_Type>.*"), xml);
	}

	@Test
	void getLicenseServerListsTheServersAndTheirTypes() throws IOException {
		String xml = text(app.get("/reporting/GetLicenseServer"));
		assertEquals(2, results(xml));
		assertTrue(xml.contains("<literal>127.0.0.1_27081</literal>") && xml.contains("<literal>RLKS</literal>"), xml);
	}

	@Test
	void getAvailableLicensesDataDrawsTheChart() throws IOException {
		String form = SERVERS + "&Product_0=Designer&Time=100&Locale_Code=en";
		// A chart service answers with the path of the image it drew, not with data; the name ends
		// in the chart title followed by _ and the Time value.
		assertTrue(text(app.post("/reporting/GetAvailableLicensesData", form)).endsWith("/images/Reports/Available Licenses_100.png"));
	}

	@Test
	void getExpirationDataGivesEachServersExpiringLicenses() throws IOException {
		String xml = text(app.post("/reporting/GetExpirationData", SERVERS + "&Product_0=Designer&Product_1=Analyzer&Time=100&Locale_Code=en"));
		// Three expiring licenses in total for Designer and Analyzer on the two servers.
		assertEquals(3, results(xml));
		assertTrue(xml.contains("<literal>2025-12-31</literal>"), xml);
		// each server under the name the console gives it
		assertTrue(xml.contains("<literal>LicenseServer1</literal>") && xml.contains("<literal>LicenseServer2</literal>"), xml);
	}

	@Test
	void getTokenDistributionDataDrawsTheChart() throws IOException {
		// Uses the same period, with Analyzer in place of Tester as the second product.
		String form = SERVERS + PERIOD.replace("Product_1=Tester", "Product_1=Analyzer");
		assertTrue(text(app.post("/reporting/GetTokenDistributionData", form)).endsWith("/images/Reports/Token Distribution_100.png"));
	}

	@Test
	void dailyAndHourlyPeaksDrawTheirCharts() throws IOException {
		// The four peak services take the same form; only Frequency differs between the daily and
		// hourly ones.
		assertTrue(text(app.post("/reporting/GetDailyPeakUsageData", SERVERS + PERIOD + "&Frequency=Daily")).endsWith("/Peak Usage_100.png"));
		assertTrue(text(app.post("/reporting/GetDailyPeakDenialData", SERVERS + PERIOD + "&Frequency=Daily")).endsWith("/Peak Denial_100.png"));
		assertTrue(text(app.post("/reporting/GetHourlyPeakUsageData", SERVERS + PERIOD + "&Frequency=Hourly")).endsWith("/Peak Usage_100.png"));
		assertTrue(text(app.post("/reporting/GetHourlyPeakDenialData", SERVERS + PERIOD + "&Frequency=Hourly")).endsWith("/Peak Denial_100.png"));
		// a product with no usage: no answer
		assertEquals("", text(app.post("/reporting/GetDailyPeakUsageData", SERVERS + PERIOD.replace("Designer", "Analyzer").replace("Tester", ""))));
	}

	@Test
	void dailyAndHourlyUserUsageListEachUsersHours() throws IOException {
		// With no Frequency given, the user usage services return XML results rather than a chart.
		String daily = text(app.post("/reporting/GetDailyUserUsageData", SERVERS + PERIOD));
		assertEquals(3, results(daily));
		assertTrue(daily.contains("<literal>carol</literal>"), daily);
		// The hourly service returns the same three results as the daily one for this period.
		assertEquals(3, results(text(app.post("/reporting/GetHourlyUserUsageData", SERVERS + PERIOD))));
		// only the second server's users
		assertEquals(1, results(text(app.post("/reporting/GetHourlyUserUsageData", "Server_0=127.0.0.1_27082" + PERIOD))));
	}

	@Test
	void logCollectionIndicesGiveEachServersLatestHour() throws IOException {
		String xml = text(app.get("/serveradmin/GetLicenseServerLogCollectionIndices"));
		// One log collection index for each of the two servers.
		assertEquals(2, results(xml));
		assertTrue(xml.contains("2024-03-05T10:00:00Z"), xml);
	}

	@Test
	void feedIsRegisteredRefreshedAndRemoved() throws IOException {
		// The feed address is URL-encoded because it goes into a form value. Port 1 is used only
		// as an identifier here and is never contacted.
		String feed = "txttrs=" + URLEncoder.encode("http://127.0.0.1:1/trs", StandardCharsets.UTF_8);
		assertEquals("Registration to LQE is successful.", text(app.post("/serveradmin/RegisterWithLQE", "txtname=lserver1&" + feed)));
		// Checks the query engine's own configuration listing on its fixed port, outside the
		// application, to confirm the name was really registered.
		assertTrue(text(app.send(new HttpGet("http://127.0.0.1:4380/lqe/trs-config"))).contains("lserver1"));
		assertEquals("Refresh of TRS from LQE is successful.", text(app.post("/serveradmin/RefreshLQE", feed)));
		assertEquals("Removal of TRS from LQE is successful.", text(app.post("/serveradmin/RemoveFromLQE", feed)));
		// a feed the query engine does not have
		HttpResponse refresh = app.post("/serveradmin/RefreshLQE", feed);
		// The removal just above means the query engine no longer has this feed, so refreshing it
		// fails with status 500 and a failure text.
		assertEquals(500, refresh.getStatusLine().getStatusCode());
		assertEquals("Refresh of TRS from LQE failed.", text(refresh));
		HttpResponse remove = app.post("/serveradmin/RemoveFromLQE", feed);
		assertEquals(500, remove.getStatusLine().getStatusCode());
		assertEquals("Removal of TRS from LQE failed.", text(remove));
	}

	@Test
	void peakQueryFollowsThePeriodByDayMonthOrYear() {
		// One server and one day give three results.
		assertEquals(3, results(dailyPeaks("Server_0=127.0.0.1_27081", "03/04/2024/00:00", "03/04/2024/23:00")));
		assertEquals(5, results(dailyPeaks(SERVERS, "03/04/2024/00:00", "03/05/2024/23:00")));
		// From 02/20 to 03/04 crosses a month boundary.
		assertEquals(4, results(dailyPeaks(SERVERS, "02/20/2024/00:00", "03/04/2024/23:00")));
		assertEquals(5, results(dailyPeaks(SERVERS, "12/20/2023/00:00", "03/05/2024/23:00")));
		// a period with no usage
		assertEquals(null, dailyPeaks(SERVERS, "03/06/2024/00:00", "03/07/2024/23:00"));
	}

	/** The daily peaks as a scheduled report reads them (no chart). */
	private static String dailyPeaks(String servers, String start, String end) {
		// Parameters in the shape a servlet request provides, with every value held in a
		// one-element array.
		Map<String, String[]> params = new HashMap<String, String[]>();
		// Spaces stay unencoded because no HTTP decoding happens on this path. Splitting on & and
		// = means no value may contain either character.
		for (String pair : (servers + "&Product_0=Designer&Product_1=Tester&Type_0=Jazz Floating&Type_1=Flex Floating").split("&")) {
			params.put(pair.split("=")[0], new String[] { pair.split("=")[1] });
		}
		// Dates are passed unencoded, in the same MM/dd/yyyy/HH:mm form as PERIOD.
		params.put("Start_Date", new String[] { start });
		params.put("End_Date", new String[] { end });
		// Depends on start() having run, since it reads app.root and the CURRPATH set by the copy.
		// The locale is "en" and the offset "0"; it returns null when the period has no usage.
		return new GetDailyPeakUsageData().getPeakUsageDailyData(null, null, null, params, app.root, null, "en", "0");
	}

	private static int results(String xml) {
		return xml.split("<result>").length - 1;
	}
}
