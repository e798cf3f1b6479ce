/*
 * Drives the reporting and cost-settings servlets over HTTP against one sample application,
 * started once for the class and signed in before any request, and checks both the answers and the
 * files the servlets leave under the server folder. Definitions, schedules and query
 * configurations are saved, read back by their Name, Metric and Creation_Time keys, listed,
 * renamed and deleted. One test rewrites schedule files so they fall due, runs GenerateReport
 * directly, and inspects the saved reports, chart image and exports. All tests share the same
 * server folder, so each picks its own report names and creation times to keep its files apart.
 */
package com.ibm.rcl.reporting.util;

import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.send;
import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp;

/**
 * The report files' jobs through the web application as web.xml joins it, in an embedded Jetty on a
 * copy of the sample server folder, for a signed-in reporting user.
 */
class ReportingJobsTest {

	/**
	 * One temporary folder for the whole class, because the application built on it is static and
	 * lives across all tests.
	 */
	@TempDir
	static Path copy;
	static SampleServerApp app;
	static Path server;

	@BeforeAll
	static void start() throws Exception {
		app = new SampleServerApp(copy);
		// Signing in first matters: the cost-settings test shows a request without a session is
		// redirected to Logout.jsp instead of reaching a servlet.
		app.signIn();
		// Kept so tests can resolve and read the Reports files the servlets write under the server
		// folder.
		server = app.server;
	}

	@AfterAll
	static void stop() throws Exception {
		app.stop();
	}

	@Test
	void reportDefinitionIsSavedReadListedAndDeleted() throws IOException {
		// The dates are percent-encoded form values, 03/04/2024/00:00 and 03/05/2024/23:00;
		// Original_Metric=New marks a first save, while the rename tests send the old metric there
		// instead.
		String definition = "Name=Weekly&Original_Metric=New&Metric=Peak+Usage&Creation_Time=100&Server_0=127.0.0.1_27081"
				+ "&UserGivenNames_0=First&Product_0=Designer&Type_0=Jazz+Floating&Frequency=Hourly"
				+ "&Start_Date=03%2F04%2F2024%2F00%3A00&End_Date=03%2F05%2F2024%2F23%3A00&Locale_Code=en&Offset=0";
		assertEquals(200, app.post("/reporting/SaveReportDefinitionDetails", definition).getStatusLine().getStatusCode());
		String details = text(app.get("/reporting/ReadReportDefinitionDetails?Name=Weekly&Metric=Peak+Usage&Creation_Time=100"));
		// The answer comes back form-decoded ("Peak Usage" with a space) and without
		// Original_Metric, starting from Name, Metric and Creation_Time.
		assertTrue(details.startsWith("Name=Weekly&Metric=Peak Usage&Creation_Time=100&Server_0=127.0.0.1_27081&UserGivenNames_0=First&Product_0=Designer"), details);
		assertTrue(text(app.get("/reporting/GetReportQueriesNames")).contains("<name>Weekly</name><metric>Peak Usage</metric><creation_time>100</creation_time>"));
		// the servers' user-given names are no servers of the query configuration
		String query = text(app.get("/reporting/ReadReportQueryConfiguration?Name=Weekly&Metric=Peak+Usage&Creation_Time=100"));
		assertTrue(query.contains("&Server_0=127.0.0.1_27081&Product_0=Designer"), query);
		// Unscheduled definitions are deleted with Schedule_Status=NA; the servlet answers the
		// plain text "true".
		assertEquals("true", text(app.get("/reporting/DeleteReportDefinitionsAndTheirData?Names=Weekly&Metrics=Peak+Usage&Creation_Time=100&Schedule_Status=NA")));
		// a definition that is no longer there
		assertEquals(500, app.get("/reporting/ReadReportDefinitionDetails?Name=Weekly&Metric=Peak+Usage&Creation_Time=100").getStatusLine().getStatusCode());
	}

	@Test
	void scheduledDefinitionIsSavedWithItsNextRunAndRead() throws IOException {
		// the answer is the next run: the next 06:00 UTC
		long next = Long.parseLong(text(app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Nightly", "User Based", "600", MARCH))));
		// next / 3600000 counts whole hours since the epoch and % 24 gives the UTC hour, e.g.
		// 1709532000000 gives 474870 hours, and 474870 % 24 = 6; the bounds keep the run inside
		// the next 24 hours.
		assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 86400000L && 6 == (next / 3600000) % 24);
		String details = text(app.get("/reporting/ReadScheduledReportDefinitionDetails?Name=Nightly&Metric=User+Based&Schedule_Status=Enabled&Creation_Time=600"));
		// The lifetime dates are read back decoded, and Next_Run_Time must equal the value the
		// save answered with.
		assertTrue(details.contains("&Lifetime_Start_Date=01/01/2024/06:00&Lifetime_End_Date=12/31/2099/06:00&Schedule_Frequency_Type=1&Schedule_Frequency_Category=2&Schedule_Frequency_Option_0=1&Next_Run_Time=" + next), details);
	}

	@Test
	void scheduledDefinitionIsSavedAgainUnderANewMetric() throws IOException {
		app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Monthly", "User Based", "800", MARCH));
		// The same name and creation time resaved under Peak Usage, with Original_Metric naming
		// the metric it was first saved under.
		String changed = schedule("Monthly", "Peak Usage", "800", MARCH).replace("Original_Metric=New", "Original_Metric=User+Based");
		assertEquals(200, app.post("/reporting/SaveScheduledReportDefinitionDetails", changed).getStatusLine().getStatusCode());
	}

	@Test
	void reportConfigurationIsSavedAndReadAsQueryConfiguration() throws IOException {
		// Creation_Time=0 is sent, and the test then has to look the stored creation time up from
		// the listing instead of reusing 0.
		app.post("/reporting/SaveReportConfiguration", "Name=Tokens&Original_Metric=New&Metric=Token+Distribution&Creation_Time=0"
				+ "&Server_0=127.0.0.1_27081&UserGivenNames_0=First&Product_0=Analyzer&Start_Date=03%2F05%2F2024%2F00%3A00&End_Date=03%2F05%2F2024%2F23%3A00");
		String names = text(app.get("/reporting/GetReportQueriesNames"));
		// (?s) lets .* cross line breaks so the whole answer is replaced by the captured digits;
		// if the entry is absent the answer is returned unchanged and the next request fails.
		String creationTime = names.replaceAll("(?s).*<name>Tokens</name><metric>Token Distribution</metric><creation_time>(\\d+)</creation_time>.*", "$1");
		String configuration = text(app.get("/reporting/ReadReportQueryConfiguration?Name=Tokens&Metric=Token+Distribution&Creation_Time=" + creationTime));
		assertTrue(configuration.startsWith("Name=Tokens&Metric=Token Distribution&Creation_Time=" + creationTime + "&"), configuration);
		assertTrue(configuration.contains("Product_0=Analyzer"), configuration);
	}

	@Test
	void reportConfigurationIsSavedAgainUnderANewMetric() throws IOException {
		// the client sends the metric encoded once more than the form
		String saved = "Name=Moved&Server_0=127.0.0.1_27081&Product_0=Analyzer&Metric=";
		// Peak%2520Usage form-decodes to Peak%20Usage, which the servlet decodes again to Peak
		// Usage.
		app.post("/reporting/SaveReportConfiguration", saved + "Peak%2520Usage&Original_Metric=New&Creation_Time=0");
		Path queries = server.resolve("Reports/Queries/tomcat_jdoe");
		// Query files are named Name_Metric&CreationTime.xml, so the digits before .xml give the
		// creation time to resend.
		String creationTime = moved(queries).get(0).replaceAll(".*&(\\d+)\\.xml", "$1");
		// Resaving with the old metric as Original_Metric and the same creation time renames the
		// definition rather than adding a second one.
		assertEquals("true", text(app.post("/reporting/SaveReportConfiguration", saved + "User%2520Based&Original_Metric=Peak%2520Usage&Creation_Time=" + creationTime)));
		// Exactly one Moved_ file must remain, under the new metric, so the file for the old
		// metric is gone.
		assertEquals(List.of("Moved_User Based&" + creationTime + ".xml"), moved(queries));
	}

	/**
	 * Lists the file names in the queries folder that start with Moved_; try-with-resources closes
	 * the directory stream that Files.list opens.
	 */
	private static List<String> moved(Path queries) throws IOException {
		try (Stream<Path> files = Files.list(queries)) {
			return files.map(file -> file.getFileName().toString()).filter(name -> name.startsWith("Moved_")).collect(Collectors.toList());
		}
	}

	@Test
	void schedulerRunsTheDueSchedulesIntoSavedReports() throws IOException {
		// The Designer rate is saved first so the Chargeback schedule has a cost to report.
		app.post("/serveradmin/global_settings/SaveGlobalCostSettings", "Product_0=Designer&Type_0=Floating+-+Collaborative+Lifecycle+Management&Rate_0=2.5&Currency=USD");
		// The next run answered at save time is kept to compare with the schedule file after the
		// run.
		String next = text(app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Daily", "User Based", "700", MARCH)));
		app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Costs", "Chargeback", "701", MARCH));
		// LAST_WEEK uses relative spans rather than fixed dates, so this report covers the seven
		// days up to the run.
		app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Recent", "User Based", "702", LAST_WEEK));
		// schedule() puts the duration right after Frequency=Daily, so replacing that text
		// switches only the frequency to Hourly.
		app.post("/reporting/SaveScheduledReportDefinitionDetails", schedule("Usage", "Peak Usage", "703", MARCH).replace("Frequency=Daily", "Frequency=Hourly"));
		// The current time truncated to a whole hour, e.g. 1709535599999 becomes 1709532000000; it
		// is both the forced due time and the name suffix of every saved report.
		long hour = System.currentTimeMillis() / 3600000 * 3600000;
		Path schedules = server.resolve("Reports/Schedules/tomcat_jdoe");
		for (String file : new String[] {"Daily_User Based===Enabled&700.xml", "Costs_Chargeback===Enabled&701.xml", "Recent_User Based===Enabled&702.xml", "Usage_Peak Usage===Enabled&703.xml"}) {
			// Schedule files are named Name_Metric===Status&CreationTime.xml; setting
			// next_run_time to the current hour makes all four due for this run.
			Files.writeString(schedules.resolve(file), Files.readString(schedules.resolve(file)).replaceAll("<next_run_time>\\d+", "<next_run_time>" + hour));
		}
		// Called directly, so the run finishes in the test thread before the assertions read its
		// output.
		new GenerateReport().run();
		Path saved = server.resolve("Reports/SavedReportData/Scheduled/tomcat_jdoe");
		// the usage of March summed by day
		String daily = Files.readString(saved.resolve("Daily_User Based&" + hour + ".xml"));
		// Whitespace is stripped so the SPARQL result bindings can be matched whatever the
		// formatting.
		assertTrue(daily.replaceAll("\\s", "").contains("<literal>Designer</literal></binding><bindingname=\"licenseType\"><literal>JAZZ_FLOATING</literal></binding><bindingname=\"startDateTime\"><literaldatatype=\"http://www.w3.org/2001/XMLSchema#date\">2024-03-04</literal>"), daily);
		// the last week has no usage
		assertFalse(Files.readString(saved.resolve("Recent_User Based&" + hour + ".xml")).contains("<result>"));
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy/HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Formatting in UTC with the servlet's MM/dd/yyyy/HH:mm pattern shows that an end span of
		// 0 days resolves to the run's own hour.
		assertTrue(Files.readString(saved.resolve("Recent_User Based&" + hour + ".txt")).contains("&End_Date=" + format.format(new Date(hour))));
		String costs = Files.readString(saved.resolve("Costs_Chargeback&" + hour + ".xml"));
		assertTrue(costs.contains("<binding name=\"cost\">"), costs);
		// The saved configuration takes the run hour as its Creation_Time, not the schedule's 700.
		assertTrue(Files.readString(saved.resolve("Daily_User Based&" + hour + ".txt")).startsWith("Name=Daily&Metric=User Based&Creation_Time=" + hour));
		// the chart drawn by the chart engine, and its data, exported as CSV and PDF
		String chart = "Usage_Peak Usage_" + hour;
		// The chart file name joins Name, Metric and run hour with underscores, where saved report
		// files use &.
		assertTrue(Files.readString(saved.resolve("Usage_Peak Usage&" + hour + ".txt")).endsWith("/rcladmin/images/Reports/" + chart + ".png"));
		assertTrue(Files.size(server.resolve("tomcat/webapps/rcladmin/images/Reports/" + chart + ".png")) > 0);
		String export = "/reporting/WriteExportedDataFiles?Name=" + chart.replace(' ', '+') + "&Metric=Peak+Usage&Locale_Code=en&Type=";
		// The answers are ignored; the written csv and pdf files under Reports/Data are what is
		// checked.
		app.get(export + "csv");
		app.get(export + "pdf");
		Path data = server.resolve("Reports/Data/tomcat_jdoe");
		assertTrue(Files.readString(data.resolve(chart + ".csv")).startsWith("startDateTime,product,peakHourUsage\n2024-03-04T09:00:00Z,Designer,6\n"));
		// Read as ISO-8859-1 because a PDF holds bytes that are not valid UTF-8, which
		// Files.readString with its UTF-8 default would reject.
		assertTrue(Files.readString(data.resolve(chart + ".pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// the next run is the schedule's next one after this run
		assertTrue(Files.readString(schedules.resolve("Daily_User Based===Enabled&700.xml")).contains("<next_run_time>" + next + "<"));
	}

	@Test
	void costSettingsAreSavedAndRead() throws IOException {
		// Saved by the signed-in application user; the read at the end must return exactly these
		// values.
		app.post("/serveradmin/global_settings/SaveGlobalCostSettings", "Product_0=Designer&Type_0=Floating+-+Collaborative+Lifecycle+Management&Rate_0=2.5&Currency=USD");
		// nothing saved without a session (sent to Logout.jsp), nor by a reporting user without the admin role (Unauth.jsp)
		HttpPost other = new HttpPost(app.root + "/serveradmin/global_settings/SaveGlobalCostSettings");
		other.setEntity(new StringEntity("Product_0=Tester&Type_0=Flex&Rate_0=9&Currency=EUR", ContentType.APPLICATION_FORM_URLENCODED));
		// A client of its own: its first request is redirected to Logout.jsp, so it starts without
		// a session.
		CloseableHttpClient reporter = SampleServerApp.client();
		assertTrue(send(reporter, other).getFirstHeader("Location").getValue().endsWith("/rcladmin/Logout.jsp"));
		send(reporter, new HttpGet(app.root + "/test-sign-in?user=rroe"));
		assertTrue(send(reporter, other).getFirstHeader("Location").getValue().endsWith("/rcladmin/Unauth.jsp"));
		// Only the first settings come back, unindexed (Product, not Product_0), so neither
		// rejected post changed them.
		assertEquals("Product=Designer&Type=Floating - Collaborative Lifecycle Management&Rate=2.5&Currency=USD",
				text(app.get("/serveradmin/global_settings/ReadGlobalCostSettings")));
	}

	@Test
	void reportDataIsSavedListedReadAndDeleted() throws IOException {
		Path data = server.resolve("Reports/Data/tomcat_jdoe");
		// SaveReportData needs the report's data file to exist already, so the test writes one in
		// the user's data folder.
		Files.createDirectories(data);
		Files.write(data.resolve("Team_User Based&200.xml"), "<sparql/>".getBytes());
		// Configuration carries a whole form of its own, percent-encoded once more inside this
		// body.
		assertEquals(200, app.post("/reporting/SaveReportData", "Name=Team&Metric=User+Based&Creation_Time=200&NameOfExportFiles=Team_User+Based_200&Configuration=Name%3DTeam%26Metric%3DUser%2BBased").getStatusLine().getStatusCode());
		String names = text(app.get("/reporting/GetSavedReportNames"));
		// The listing gives the save time in its creation_time element; the read, details and
		// delete requests below all key on it.
		String saveTime = names.replaceAll("(?s).*<name>Team</name><metric>User Based</metric><creation_time>(\\d+)</creation_time>.*", "$1");
		// The data comes back with a CRLF appended to the stored text.
		assertEquals("<sparql/>\r\n", text(app.get("/reporting/ReadSavedReportData?Report_Type=1&Name=Team&Metric=User+Based&Save_Time=" + saveTime)));
		assertEquals("Name=Team&Metric=User Based&Save_Time=" + saveTime,
				text(app.get("/reporting/ReadSavedReportDetails?Type=1&Name=Team&Metric=User+Based&Creation_Time=" + saveTime)));
		assertEquals("true", text(app.get("/reporting/DeleteSavedReportsAndTheirData?Report_Type=1&Names=Team&Metrics=User+Based&Creation_Time=" + saveTime)));
		// a report whose data is missing is not saved (the servlet answers with its error status 2)
		assertThrows(ClientProtocolException.class, () -> app.post("/reporting/SaveReportData", "Name=Gone&Metric=User+Based&Creation_Time=201&NameOfExportFiles=x&Configuration=x"));
		assertFalse(text(app.get("/reporting/GetSavedReportNames")).contains("Gone"));
	}

	@Test
	void gridDataIsWrittenInTheExportFormatsAndDownloaded() throws IOException {
		String grid = "/reporting/WriteExportedDataFiles?Name=Team_User+Based_300&Metric=User+Based&Locale_Code=en&Type=";
		// %0A splits the header from the row, and +Web decodes to " Web", so the Product field
		// "Designer, Web" holds a comma.
		String csv = "User,Host,Product,License+Hours%0Aalice,host1,Designer,+Web,1";
		app.get(grid + "csv&Check=CSV&Data=" + csv);
		// The tsv and json requests send no Data; the assertions expect the rows from the csv
		// request.
		app.get(grid + "tsv");
		app.get(grid + "json");
		Path data = server.resolve("Reports/Data/tomcat_jdoe");
		// The field holding a comma is quoted in CSV; the CSV has no trailing newline, while the
		// TSV below ends with one.
		assertEquals("User,Host,Product,License Hours\nalice,host1,\"Designer, Web\",1", Files.readString(data.resolve("Team_User Based_300.csv")));
		assertEquals("[[\"User\",\"Host\",\"Product\",\"License Hours\"],[\"alice\",\"host1\",\"Designer, Web\",\"1\"]]", Files.readString(data.resolve("Team_User Based_300.json")));
		assertEquals("User\tHost\tProduct\tLicense Hours\nalice\thost1\tDesigner, Web\t1\n",
				text(app.get("/reporting/ExportReportData?Browser_Type=1&Name=Team_User+Based_300.tsv")));
		// a name that leads out of the user's data directory
		assertEquals(400, app.get("/reporting/WriteExportedDataFiles?Name=..%2Fx&Metric=User+Based&Locale_Code=en&Type=csv").getStatusLine().getStatusCode());
	}

	@Test
	void absoluteServerPathIsTheApplicationsFolder() throws IOException {
		// Separators are normalised so the check passes with backslash paths too.
		assertTrue(text(app.get("/reporting/GetAbsoluteServerPath")).replace(File.separator, "/").contains("src/main/webapp"));
	}

	/**
	 * A fixed range, 03/01/2024 00:00 to 03/31/2024 23:00, percent-encoded and appended after
	 * Frequency.
	 */
	private static final String MARCH = "&Start_Date=03%2F01%2F2024%2F00%3A00&End_Date=03%2F31%2F2024%2F23%3A00";
	/**
	 * A relative range: start seven days back, end zero days back, both counted from the run.
	 */
	private static final String LAST_WEEK = "&Start_Date_Span=Days&Start_Date_Hops=7&End_Date_Span=Days&End_Date_Hops=0";

	/**
	 * Builds the form body of a daily schedule for two products and types; spaces in the metric
	 * become '+', and the 06:00 lifetime start yields the 06:00 next run the tests expect.
	 */
	private static String schedule(String name, String metric, String creationTime, String duration) {
		return "Name=" + name + "&Original_Metric=New&Metric=" + metric.replace(' ', '+') + "&Schedule_Status=Enabled&Creation_Time=" + creationTime
				+ "&Server_0=127.0.0.1_27081&UserGivenNames_0=First&Product_0=Designer&Product_1=Tester&Type_0=Jazz+Floating&Type_1=Flex+Floating"
				+ "&Frequency=Daily" + duration + "&Locale_Code=en&Offset=0"
				+ "&Lifetime_Start_Date=01%2F01%2F2024%2F06%3A00&Lifetime_End_Date=12%2F31%2F2099%2F06%3A00"
				+ "&Schedule_Frequency_Type=1&Schedule_Frequency_Category=2&Schedule_Frequency_Option_0=1";
	}
}
