package com.ibm.rcl.reporting.restservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The license-usage reports and the query engine's admin services through the web application as web.xml
 * and the Jetty override descriptor join it (the query engine stand-in over its sample data), in an
 * embedded Jetty on a copy of the sample server folder, for a signed-in administrator, through HelloBase's gate.
 */
class QueryEngineJobsTest {

	/** Stands for the sign-in (Hello): the signed-in administrator in the session, the access token in cookies. */
	public static class SignIn extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) {
			request.getSession().setAttribute("User", "tomcat_jdoe");
			request.getSession().setAttribute("ISADMIN", "true");
			for (String name : new String[] { "hello_access_token", "hello_access_token_secret" }) {
				Cookie cookie = new Cookie(name, "t");
				cookie.setPath(request.getContextPath());
				response.addCookie(cookie);
			}
		}
	}

	@TempDir
	static Path copy;
	static Server jetty;
	static String root;
	static CloseableHttpClient http = HttpClients.custom().disableRedirectHandling().build();

	@BeforeAll
	static void start() throws Exception {
		File module = new File("001_ibm").isDirectory() ? new File("001_ibm") : new File(".");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path from = new File(module, "sample-server").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.writeString(target, Files.readString(file, StandardCharsets.ISO_8859_1)
							.replace("127.0.0.1:8080", "127.0.0.1:" + port), StandardCharsets.ISO_8859_1);
				}
			}
		}
		System.setProperty("CURRPATH", copy.toString());
		jetty = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext app = new WebAppContext(new File(module, "src/main/webapp").getPath(), "/rcladmin");
		app.addOverrideDescriptor(new File(module, "src/main/jetty/override-web.xml").getPath());
		app.setParentLoaderPriority(true);
		app.getServletHandler().setStartWithUnavailable(true);
		app.addServlet(SignIn.class, "/test-sign-in");
		jetty.setHandler(app);
		jetty.start();
		root = "http://127.0.0.1:" + port + "/rcladmin";
		send(get("/test-sign-in"));
		// the first request after the start is sent to sign in again
		send(get("/reporting/GetProducts?Server_0=lserver1"));
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	static final String SERVERS = "Server_0=lserver1&Server_1=lserver2";
	static final String PERIOD = "&Product_0=Designer&Product_1=Tester&Type_0=Jazz+Floating&Type_1=Flex+Floating"
			+ "&Start_Date=03%2F04%2F2024%2F00%3A00&End_Date=03%2F05%2F2024%2F23%3A00&Time=100&Locale_Code=en&Offset=0";

	@Test
	void getProductsListsTheProductsOfEachServer() throws IOException {
		String xml = text(send(get("/reporting/GetProducts?" + SERVERS)));
		assertEquals(5, results(xml));
		assertTrue(xml.contains("<literal>lserver2</literal>"));
		// a server with no products: no answer
		assertEquals("", text(send(get("/reporting/GetProducts?Server_0=none"))));
	}

	@Test
	void getProductsWithLicenseTypesNamesEachProductsLicenseType() throws IOException {
		String xml = text(send(get("/reporting/GetProductsWithLicenseTypes")));
		assertEquals(3, xml.split("<Record>").length - 1);
		assertTrue(xml.matches("(?s).*<Product>Analyzer</Product>\\s*<License_Type>Tokens</License_Type>.*"), xml);
	}

	@Test
	void getLicenseServerListsTheServersAndTheirTypes() throws IOException {
		String xml = text(send(get("/reporting/GetLicenseServer")));
		assertEquals(2, results(xml));
		assertTrue(xml.contains("<literal>lserver1</literal>") && xml.contains("<literal>RLKS</literal>"), xml);
	}

	@Test
	void getAvailableLicensesDataDrawsTheChart() throws IOException {
		String form = SERVERS + "&Product_0=Designer&Time=100&Locale_Code=en";
		assertTrue(text(send(post("/reporting/GetAvailableLicensesData", form))).endsWith("/images/Reports/Available Licenses_100.png"));
	}

	@Test
	void getExpirationDataGivesEachServersExpiringLicenses() throws IOException {
		String xml = text(send(post("/reporting/GetExpirationData", SERVERS + "&Product_0=Designer&Product_1=Analyzer&Time=100&Locale_Code=en")));
		assertEquals(3, results(xml));
		assertTrue(xml.contains("<literal>2025-12-31</literal>"), xml);
	}

	@Test
	void getTokenDistributionDataDrawsTheChart() throws IOException {
		String form = SERVERS + PERIOD.replace("Product_1=Tester", "Product_1=Analyzer");
		assertTrue(text(send(post("/reporting/GetTokenDistributionData", form))).endsWith("/images/Reports/Token Distribution_100.png"));
	}

	@Test
	void dailyAndHourlyPeaksDrawTheirCharts() throws IOException {
		assertTrue(text(send(post("/reporting/GetDailyPeakUsageData", SERVERS + PERIOD + "&Frequency=Daily"))).endsWith("/Peak Usage_100.png"));
		assertTrue(text(send(post("/reporting/GetDailyPeakDenialData", SERVERS + PERIOD + "&Frequency=Daily"))).endsWith("/Peak Denial_100.png"));
		assertTrue(text(send(post("/reporting/GetHourlyPeakUsageData", SERVERS + PERIOD + "&Frequency=Hourly"))).endsWith("/Peak Usage_100.png"));
		assertTrue(text(send(post("/reporting/GetHourlyPeakDenialData", SERVERS + PERIOD + "&Frequency=Hourly"))).endsWith("/Peak Denial_100.png"));
		// a product with no usage: no answer
		assertEquals("", text(send(post("/reporting/GetDailyPeakUsageData", SERVERS + PERIOD.replace("Designer", "Analyzer").replace("Tester", "")))));
	}

	@Test
	void dailyAndHourlyUserUsageListEachUsersHours() throws IOException {
		String daily = text(send(post("/reporting/GetDailyUserUsageData", SERVERS + PERIOD)));
		assertEquals(3, results(daily));
		assertTrue(daily.contains("<literal>carol</literal>"), daily);
		assertEquals(3, results(text(send(post("/reporting/GetHourlyUserUsageData", SERVERS + PERIOD)))));
		// only the second server's users
		assertEquals(1, results(text(send(post("/reporting/GetHourlyUserUsageData", "Server_0=lserver2" + PERIOD)))));
	}

	@Test
	void logCollectionIndicesGiveEachServersLatestHour() throws IOException {
		String xml = text(send(get("/serveradmin/GetLicenseServerLogCollectionIndices")));
		assertEquals(2, results(xml));
		assertTrue(xml.contains("2024-03-05T10:00:00Z"), xml);
	}

	@Test
	void feedIsRegisteredRefreshedAndRemoved() throws IOException {
		String feed = "txttrs=" + URLEncoder.encode("http://127.0.0.1:1/trs", StandardCharsets.UTF_8);
		assertEquals("Registration to LQE is successful.", text(send(post("/serveradmin/RegisterWithLQE", "txtname=lserver1&" + feed))));
		assertTrue(text(send(new HttpGet("http://127.0.0.1:4380/lqe/trs-config"))).contains("lserver1"));
		assertEquals("Refresh of TRS from LQE is successful.", text(send(post("/serveradmin/RefreshLQE", feed))));
		assertEquals("Removal of TRS from LQE is successful.", text(send(post("/serveradmin/RemoveFromLQE", feed))));
		// a feed the query engine does not have
		HttpResponse refresh = send(post("/serveradmin/RefreshLQE", feed));
		assertEquals(500, refresh.getStatusLine().getStatusCode());
		assertEquals("Refresh of TRS from LQE failed.", text(refresh));
	}

	@Test
	void peakQueryFollowsThePeriodByDayMonthOrYear() {
		assertEquals(3, results(dailyPeaks("Server_0=lserver1", "03/04/2024/00:00", "03/04/2024/23:00")));
		assertEquals(5, results(dailyPeaks(SERVERS, "03/04/2024/00:00", "03/05/2024/23:00")));
		assertEquals(4, results(dailyPeaks(SERVERS, "02/20/2024/00:00", "03/04/2024/23:00")));
		assertEquals(5, results(dailyPeaks(SERVERS, "12/20/2023/00:00", "03/05/2024/23:00")));
		// a period with no usage
		assertEquals(null, dailyPeaks(SERVERS, "03/06/2024/00:00", "03/07/2024/23:00"));
	}

	/** The daily peaks as a scheduled report reads them (no chart). */
	private static String dailyPeaks(String servers, String start, String end) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		for (String pair : (servers + "&Product_0=Designer&Product_1=Tester&Type_0=Jazz Floating&Type_1=Flex Floating").split("&")) {
			params.put(pair.split("=")[0], new String[] { pair.split("=")[1] });
		}
		params.put("Start_Date", new String[] { start });
		params.put("End_Date", new String[] { end });
		return new GetDailyPeakUsageData().getPeakUsageDailyData(null, null, null, params, root, null, "en", "0");
	}

	private static int results(String xml) {
		return xml.split("<result>").length - 1;
	}

	private static HttpGet get(String path) {
		return new HttpGet(root + path);
	}

	private static HttpPost post(String path, String form) {
		HttpPost post = new HttpPost(root + path);
		post.setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
		return post;
	}

	private static String text(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}

	private static HttpResponse send(HttpUriRequest request) throws IOException {
		HttpResponse response = http.execute(request);
		if (response.getEntity() != null) {
			response.setEntity(new StringEntity(EntityUtils.toString(response.getEntity()), StandardCharsets.UTF_8));
		}
		return response;
	}
}
