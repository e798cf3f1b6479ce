/*
 * Drives the server-admin services over HTTP in one Jetty that all tests share, for an
 * administrator who signs in once through the real Hello redirect chain. An extra override
 * descriptor swaps in a Hello subclass so that the consumer check always passes. The tests read
 * and change shared state: the managed server list file, the license servers' running state, the
 * server status cache singleton, the container's server.xml, and the static
 * AppInitializer.isUserRegistrySwitched flag. The LDAP tests reset that flag in finally blocks so
 * the tests after them start from the same state. Small helpers wrap each GET, POST and multipart
 * import, and parse the JSON "data" object that the services answer with.
 */
package com.ibm.rcl.serverAdmin;

import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.send;
import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.servlet.MultipartConfigElement;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.rcl.serverAdmin.cache.ServerStatusCacheService;
import com.ibm.team.jfs.sdk.samples.hellojfs.Hello;
import com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

/**
 * The server administration's jobs through the web application, with the stand-ins of the Jetty override
 * descriptor (license server agents at 127.0.0.1:27081-27083, the LDAP directory), for a user signed in
 * through Hello, whose roles come from the LDAP groups.
 */
class ServerAdminJobsTest {

	/** Hello, past its check that the team server lists the application's own name among its consumers. */
	public static class SignIn extends Hello {
		/**
		 * Always returns true, so sign-in never stops at the consumer registration check.
		 */
		@Override
		public boolean verifyOAuthConsumerRegistration(String applicationName) {
			return true;
		}
	}

	/**
	 * A three-line license file with \n line endings, used as the content of each import.
	 */
	static final String LICENSE = "SERVER 127.0.0.1 ANY 27000\nVENDOR vendord port=27010\n"
			+ "INCREMENT reporting_tool vendord 8.1 permanent 10 SIGN=0\n";
	/**
	 * A form-encoded LDAP setup in which = inside DNs and the group map is sent as %3D. The group
	 * map pairs each application role with an LDAP group.
	 */
	static final String LDAP = "txtldapURL=ldap://127.0.0.1:10389&txtadmin=cn%3Dadmin,dc%3Dexample,dc%3Dcom"
			+ "&txtpassword=secret&txtbase=ou%3Dpeople,dc%3Dexample,dc%3Dcom&txtbasegroup=ou%3Dgroups,dc%3Dexample,dc%3Dcom"
			+ "&txtapplicationldapgroupmap=RCLAdmin%3DLicenseAdmins,RCLReportingUser%3DLicenseReporters&txtgroupmemberprop=member";

	/**
	 * One folder for the whole class; it holds the extra descriptor and the copied server.
	 */
	@TempDir
	static Path dir;
	static SampleServerApp app;
	/**
	 * The URL prefix of every server-admin service, with a trailing slash.
	 */
	static String admin;

	@BeforeAll
	static void start() throws Exception {
		// An override descriptor that gives the dispatcher servlet the init parameter /hello
		// pointing at SignIn.
		Path signIn = dir.resolve("sign-in.xml");
		Files.writeString(signIn, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet>"
				+ "<servlet-name>dispatcher</servlet-name><init-param><param-name>/hello</param-name><param-value>"
				+ SignIn.class.getName() + "</param-value></init-param></servlet></web-app>");
		// The extra descriptor is added after the Jetty override descriptor. The constructor also
		// sets CURRPATH to the copy.
		app = new SampleServerApp(dir, signIn.toString());
		// as the servlet's @MultipartConfig does where annotations are read
		app.app.getServletHandler().getServlet("LicenseServerOperationService").getRegistration()
				.setMultipartConfig(new MultipartConfigElement(dir.toString()));
		// Must be set before signIn below, which compares against it.
		admin = app.root + "/serveradmin/";
		// Signs in app.http, the client that get and post use. An administrator is sent on to the
		// server management page.
		assertEquals(admin + "ServerManagement.jsp", signIn(app.http, "jdoe"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.stop();
	}

	@Test
	void signInGivesTheRolesOfTheUsersLdapGroups() throws IOException {
		// A separate client has its own cookies, so its session does not affect the
		// administrator's.
		CloseableHttpClient reporter = SampleServerApp.client();
		assertEquals(app.root + "/reporting/Reports.jsp", signIn(reporter, "rroe"));
		// Because redirects are not followed, a denied call shows up as a Location header pointing
		// to Unauth.jsp, not as the page itself.
		assertTrue(send(reporter, new HttpGet(admin + "GetServerStatusService")).getFirstHeader("Location").getValue()
				.endsWith("/Unauth.jsp"));
		// A user who belongs to none of the mapped groups is sent to the error page.
		assertEquals(app.root + "/Error.jsp", signIn(SampleServerApp.client(), "nobody"));
	}

	@Test
	void addsEditsAndRemovesLicenseServers() throws Exception {
		// Adds a third server on port 27083, the one port of the three that no test starts, so it
		// is reported as Stopped.
		JSONObject added = json(get("LicenseServersManagementService?Operation=ServerAdd&ServerName=LicenseServer3"
				+ "&ServerType=RLKS&ServerHost=127.0.0.1&AgentPort=27083")).getJSONObject("data");
		assertEquals("Stopped", added.getJSONArray("TreeData").getJSONObject(0).getString("ServerStatus"));
		get("LicenseServersManagementService?Operation=ServerEdit&ServerName=LicenseServer3&ServerType=RLKS"
				+ "&ServerHost=localhost&AgentPort=27083");
		// The managed server list as JSON on disk. Index 2 is where the newly added third server
		// is expected.
		Path managed = app.server.resolve("conf/rcladmin/ManagedLicenseServers.json");
		assertEquals("localhost", new JSONArray(Files.readString(managed)).getJSONObject(2).getString("ServerHost"));

		// Removal identifies the server by indexed host and port, and uses the edited host,
		// localhost.
		assertEquals("Success", get("LicenseServersManagementService?Operation=ServerRemove&ServerName=LicenseServer3"
				+ "&ServerHost0=localhost&AgentPort0=27083"));
		assertFalse(Files.readString(managed).contains("LicenseServer3"));
	}

	@Test
	void operatesALicenseServerThroughItsAgent() throws Exception {
		// Ends with "Operation=" so each call only needs to append the operation name;
		// importLicense appends LicenseImport itself.
		String server = "LicenseServerOperationService?ServerName=LicenseServer1&ServerHost=127.0.0.1&ServerType=RLKS"
				+ "&AgentPort=27081&Operation=";
		// The import answers with JSON whose Response is the text "license import".
		assertTrue(importLicense(server, LICENSE).contains("\"Response\":\"license import\""));
		assertEquals("The license server has started.", json(get(server + "ServerStart")).getString("Response"));
		// Starting a server that is already running is refused and answered with code 412.
		JSONObject again = json(get(server + "ServerStart"));
		assertEquals("The license server is already running.", again.getString("Response"));
		assertEquals(412, again.getInt("Response_Code"));
		assertEquals("Reporting has started.", json(get(server + "startReporting")).getString("Response"));

		// TreeData carries the status of each server. NonTreeData maps each server name to
		// details, including its served licenses, which come from the import above.
		JSONObject status = json(get("GetServerStatusService?ServerName=LicenseServer1&ServerHost=127.0.0.1"
				+ "&ServerType=RLKS&AgentPort=27081")).getJSONObject("data");
		assertEquals("Running", status.getJSONArray("TreeData").getJSONObject(0).getString("Reporting"));
		assertEquals("reporting_tool", status.getJSONArray("NonTreeData").getJSONObject(0).getJSONArray("LicenseServer1")
				.getJSONObject(0).getJSONArray("ServedLicenses").getJSONObject(0).getString("LicenseName"));

		// three reads of 1 MB, one more than SERVER_ADMIN_FILEUPLOAD_SIZE allows
		assertTrue(importLicense(server, "#".repeat(3 << 20)).contains("\"Response\":\"The license file is too big.\""));
	}

	@Test
	void listsTheServersFromTheCacheItsTimerRefreshes() throws Exception {
		get("GetServerStatusService");
		// The cache is a singleton shared by the whole JVM.
		ServerStatusCacheService cache = ServerStatusCacheService.getInstance();
		// Waits at most 50 × 100 ms = 5 s for the refresh triggered by the listing call to finish,
		// then continues whether or not it did.
		for (int i = 0; i < 50 && cache.isDirty(); i++) {
			Thread.sleep(100);
		}
		// the fill at start-up may have run before the agents listened
		cache.run();
		// Operates LicenseServer2 on port 27082.
		String server = "LicenseServerOperationService?ServerName=LicenseServer2&ServerHost=127.0.0.1&ServerType=RLKS"
				+ "&AgentPort=27082&Operation=";
		// The operation and restart=true are already in the URL, which does not end with "=", so
		// importLicense leaves it as it is.
		importLicense(server + "LicenseImport&restart=true", LICENSE);
		// The listing still reports Stopped: it reads the cache, which was filled before the
		// restart.
		assertEquals("Stopped", status("LicenseServer2"));
		// Refreshing the cache by hand is what makes the restart visible.
		cache.run();
		assertEquals("Running", status("LicenseServer2"));
	}

	@Test
	void validatesALicenseServer() throws Exception {
		String validate = "ValidateLicenseServerService?ServerName=LicenseServer3&ServerHost=127.0.0.1&ServerType=RLKS&AgentPort=";
		// 27083 is unused, and its agent answers as the selected type, so validation passes.
		assertEquals("200", response(validate + "27083").getString("Response_Code"));
		assertEquals("A license server with this name, or at this host and port, is already managed.",
				response(validate + "27081").getString("Response"));
		assertEquals("The agent of the license server cannot be reached at the given host and port.",
				response(validate + "99999").getString("Response"));
		assertEquals("The server at the given host and port is not of the selected type.",
				response(validate.replace("RLKS", "CLM%20Server") + "27083").getString("Response"));
	}

	@Test
	void testsTheLdapSettingsAgainstTheDirectory() throws IOException {
		// btnTest asks the service to test the settings without saving them.
		assertEquals("ldap.test.passed", post("TestLDAPConfiguration", LDAP + "&btnTest=Test"));
		assertEquals("The LDAP server cannot be reached at the given URL with the given user and password.",
				post("TestLDAPConfiguration", LDAP.replace("secret", "wrong") + "&btnTest=Test"));
		// The failure message names the missing group that appears in the group map.
		assertEquals("The group Nobody is not available, or the group name property cn is not correct.",
				post("TestLDAPConfiguration", LDAP.replace("LicenseAdmins", "Nobody") + "&btnTest=Test"));
	}

	@Test
	void savesTheLdapSettingsThenTheContainerSettingsBack() throws IOException {
		// The container configuration file, which the save rewrites.
		Path serverXml = app.server.resolve("tomcat/conf/server.xml");
		// The saves leave the static flag changed for the whole JVM, so the finally block resets
		// it for the tests that follow.
		try {
			assertEquals("LDAP Configuration is complete.", post("SaveLDAPConfiguration", LDAP));
			assertTrue(Files.readString(serverXml).contains("connectionURL=\"ldap://127.0.0.1:10389\" connectionName="
					+ "\"cn=admin,dc=example,dc=com\" connectionPassword=\"secret\""));
			// The group map is stored encoded, with = as %3D and , as %2C.
			assertTrue(Files.readString(app.server.resolve("conf/ldapconf.properties")).contains(
					"groupMap=RCLAdmin%3DLicenseAdmins%2CRCLReportingUser%3DLicenseReporters\n"));
			// the container is restarted with the new settings
			AppInitializer.isUserRegistrySwitched = false;
			assertEquals("TOMCAT Configuration is complete.", post("SaveTomcatConfiguration", ""));
			// Saving the container settings puts the memory realm back in place of the LDAP realm.
			assertTrue(Files.readString(serverXml).contains("org.apache.catalina.realm.MemoryRealm"));
		} finally {
			AppInitializer.isUserRegistrySwitched = false;
		}
	}

	@Test
	void updatesTheLdapSettingsThroughTheTeamServer() throws IOException {
		try {
			assertEquals("LDAP Configuration is complete.", post("UpdateLDAPConfiguration", LDAP));
			// The LDAP realm is written into server.xml with the connection settings taken from
			// the form.
			assertTrue(Files.readString(app.server.resolve("tomcat/conf/server.xml")).contains(
					"<Realm className=\"org.apache.catalina.realm.JNDIRealm\" connectionURL=\"ldap://127.0.0.1:10389\""
					+ " connectionName=\"cn=admin,dc=example,dc=com\" connectionPassword=\"secret\""));
		} finally {
			AppInitializer.isUserRegistrySwitched = false;
		}
	}

	@Test
	void updatesTheLdapSettingsMoreThanOnce() throws IOException {
		try {
			post("UpdateLDAPConfiguration", LDAP);
			// Clearing the flag between the two updates is what lets the second update run through
			// to completion.
			AppInitializer.isUserRegistrySwitched = false;
			assertEquals("LDAP Configuration is complete.", post("UpdateLDAPConfiguration", LDAP));
		} finally {
			AppInitializer.isUserRegistrySwitched = false;
		}
	}

	/** Signs user in through Hello and the team server's sign-in; gives where Hello sends the user. */
	private static String signIn(CloseableHttpClient client, String user) throws IOException {
		// Asking for JSON makes Hello answer with a header carrying the authorization URL instead
		// of a page.
		HttpGet hello = new HttpGet(app.root + "/hello");
		hello.setHeader("Accept", "application/json");
		HttpGet authorize = new HttpGet(send(client, hello).getFirstHeader("X-jazz-web-oauth-url").getValue());
		// Basic authentication with the password "pw" for each user.
		authorize.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
		// The team server's answer redirects to Hello's callback. Each hop is followed by hand
		// because the client does not follow redirects.
		String callback = send(client, authorize).getFirstHeader("Location").getValue();
		// The Location of the callback is the page the user's roles lead to.
		return send(client, new HttpGet(callback)).getFirstHeader("Location").getValue();
	}

	private static String importLicense(String server, String content) throws IOException {
		// Adds LicenseImport only when server ends with "Operation=".
		HttpPost post = new HttpPost(admin + (server.endsWith("=") ? server + "LicenseImport" : server));
		// A hand-built multipart body with boundary "part", CRLF line endings, and one file field
		// named "file".
		StringEntity file = new StringEntity("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"license.dat\""
				+ "\r\n\r\n" + content + "\r\n--part--\r\n", StandardCharsets.UTF_8);
		file.setContentType("multipart/form-data; boundary=part");
		post.setEntity(file);
		return text(app.send(post));
	}

	private static String get(String service) throws IOException {
		// Uses the administrator's session on app.http.
		return text(app.get("/serveradmin/" + service));
	}

	private static String post(String service, String form) throws IOException {
		return text(app.post("/serveradmin/" + service, form));
	}

	/** The status of a managed server in the list of all. */
	private static String status(String server) throws Exception {
		// Lists every managed server, including the ones other tests have added.
		JSONArray servers = response("GetServerStatusService").getJSONArray("TreeData");
		for (int i = 0; i < servers.length(); i++) {
			if (servers.getJSONObject(i).getString("ServerName").equals(server)) {
				return servers.getJSONObject(i).getString("ServerStatus");
			}
		}
		// null when the server is not managed.
		return null;
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	private static JSONObject response(String service) throws Exception {
		// Every service wraps its answer in a "data" object.
		return json(get(service)).getJSONObject("data");
	}
}
