/*
 * Starts the web application once on a copied sample folder and sends requests that check its
 * authorization gate, the OAuth sign-in round trip, the setup and OAuth redirects of /hello, the
 * consumer registration and the session filter under /serveradmin. The shared client follows no
 * redirects and keeps no cookies, so each response's status and Location are seen as sent and each
 * request carries only the cookies set by hand. Tests that change the shared team server
 * properties or the configuration file restore them in finally blocks, so later tests see the
 * started state.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import static com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.team.jfs.app.util.config.BootstrapConfig;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

/**
 * The web application as web.xml joins it, with the team server stand-in of the Jetty override
 * descriptor, in an embedded Jetty on a copy of the sample server folder.
 */
class HelloJfsAppTest {

	@TempDir
	static Path copy;
	static SampleServerApp server;
	static String root;
	/**
	 * Without redirect handling the 302 and 307 answers reach the assertions; without cookie
	 * management no token cookie leaks between tests.
	 */
	static CloseableHttpClient http = HttpClients.custom().disableRedirectHandling()
			.disableCookieManagement().build();

	@BeforeAll
	static void start() throws Exception {
		server = new SampleServerApp(copy);
		root = server.root;
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void initializerReadsTheSettingsAtStart() {
		// Both values are read when the application starts, so they are checked without a request.
		assertEquals(root, BootstrapConfig.getInstance().getApplicationRootUrl());
		assertEquals("true", HelloBase.teamServerprop.getProperty("com.ibm.team.repository.setup.completed.setup"));
	}

	@Test
	void gateSendsRequestsWithoutTokenToAuthorize() throws IOException {
		// A JSON request without token cookies gets 401 and the authorize URL in a header, where
		// an HTML request gets a 302 to it.
		HttpResponse json = send(http, get("/GetVersion", "application/json", null));
		assertEquals(401, json.getStatusLine().getStatusCode());
		assertTrue(json.getFirstHeader("X-jazz-web-oauth-url").getValue()
				.startsWith(root + "/jts/oauth-authorize?oauth_token="));
		HttpResponse html = send(http, get("/GetVersion", "text/html", null));
		assertEquals(302, html.getStatusLine().getStatusCode());
		assertTrue(html.getFirstHeader("Location").getValue().startsWith(root + "/jts/oauth-authorize?"));
	}

	@Test
	void gatePassesTokenCookiesToGetVersion() throws IOException {
		HttpResponse response = send(http, get("/GetVersion", null, "hello_access_token=t; hello_access_token_secret=s"));
		// past the gate, GetVersion finds no component file of its own in the sample folder
		assertEquals(404, response.getStatusLine().getStatusCode());
	}

	@Test
	void gateRedirectsRequestsForAnotherPortToTheApplicationRoot() throws IOException {
		// A Host with another port is redirected with 307 to the application root, keeping the
		// path and query.
		HttpGet get = get("/GetVersion?a=b", null, null);
		get.setHeader("Host", "127.0.0.1:1");
		HttpResponse response = send(http, get);
		assertEquals(307, response.getStatusLine().getStatusCode());
		assertEquals(root + "/GetVersion?a=b", response.getFirstHeader("Location").getValue());
	}

	@Test
	void signInExchangesTheAuthorizedRequestTokenForCookies() throws IOException {
		// The authorize URL holding the request token is taken from the 401 header of an
		// unauthenticated JSON request.
		String authorize = send(http, get("/hello", "application/json", null)).getFirstHeader("X-jazz-web-oauth-url")
				.getValue();
		HttpGet signIn = new HttpGet(authorize);
		// Basic credentials authorize the request token; the answer is a 302 back to the
		// application's callback.
		signIn.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:pw".getBytes()));
		HttpResponse callback = send(http, signIn);
		assertEquals(302, callback.getStatusLine().getStatusCode());
		// Following the callback exchanges the authorized token and sets the hello_access_token
		// cookie before redirecting again.
		HttpResponse hello = send(http, new HttpGet(callback.getFirstHeader("Location").getValue()));
		assertTrue(hello.getFirstHeader("Set-Cookie").getValue().startsWith("hello_access_token="));
		assertEquals(302, hello.getStatusLine().getStatusCode());
	}

	@Test
	void helloSendsUserToSetupErrorOrOAuthConfiguration() throws IOException {
		String cookies = "hello_access_token=t; hello_access_token_secret=s";
		// Kept so the finally block can put back the URL the other tests rely on.
		String jts = HelloBase.teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
		try {
			// With setup marked incomplete, /hello redirects to SetupError.jsp even with token
			// cookies.
			HelloBase.teamServerprop.setProperty("com.ibm.team.repository.setup.completed.setup", "false");
			assertEquals(root + "/SetupError.jsp", send(http, get("/hello", null, cookies)).getFirstHeader("Location")
					.getValue());
			HelloBase.teamServerprop.setProperty("com.ibm.team.repository.setup.completed.setup", "true");
			// a team server on which no consumer is registered
			HelloBase.teamServerprop.setProperty("com.ibm.team.repository.server.webapp.url", jts + "/none");
			assertEquals(jts + "/none/admin#action=com.ibm.team.repository.admin.configureOAuth",
					send(http, get("/hello", null, cookies)).getFirstHeader("Location").getValue());
		} finally {
			HelloBase.teamServerprop.setProperty("com.ibm.team.repository.setup.completed.setup", "true");
			HelloBase.teamServerprop.setProperty("com.ibm.team.repository.server.webapp.url", jts);
		}
	}

	@Test
	void jtsRegistrationSavesTheConsumer() throws IOException {
		Path conf = copy.resolve("server/conf/rcladmin/RCLServerAdminConfiguration.properties");
		String saved = Files.readString(conf);
		try {
			// Placeholder values written with the \# escape that properties files use for a
			// literal #.
			Files.writeString(conf, "discovery.url=\\#DISCOURL\\#\nconsumer.key=\\#CONSUMER_KEY\\#\n"
					+ "consumer.secret=\\#CONSUMER_SECRET\\#\n");
			HttpPost post = new HttpPost(root + "/jts-registration");
			// The secret s%3D1 decodes to s=1, which the stored file escapes as s\=1.
			post.setEntity(new StringEntity("key=k1&secret=s%3D1&discoveryService=" + root + "/jts/rootservices"));
			assertEquals(200, send(http, post).getStatusLine().getStatusCode());
			assertEquals("discovery.url=http\\://127.0.0.1\\:" + root.split(":")[2].split("/")[0]
					+ "/rcladmin/jts/rootservices\nconsumer.key=k1\nconsumer.secret=s\\=1\n", Files.readString(conf));
		} finally {
			Files.writeString(conf, saved);
		}
	}

	@Test
	void authorizationFilterSendsRequestsWithoutSessionToLogout() throws IOException {
		// every path under serveradmin, also one holding an exempt page's name
		for (String path : new String[] { "/serveradmin/GetServerStatusService", "/serveradmin/hello" }) {
			HttpResponse response = send(http, get(path, null, null));
			assertEquals(302, response.getStatusLine().getStatusCode());
			assertTrue(response.getFirstHeader("Location").getValue().endsWith("/rcladmin/Logout.jsp"));
		}
		// A path outside /serveradmin meets the token gate instead, answering 401 rather than the
		// Logout redirect.
		assertEquals(401, send(http, get("/GetVersion", "application/json", null)).getStatusLine().getStatusCode());
		// the exempt page itself goes on to the page without a session
		Files.writeString(copy.resolve("server/tomcat/webapps/rcladmin/Logout.jsp"), "");
		// An empty Logout.jsp is written first so the page exists; no Location header means no
		// redirect.
		assertNull(send(http, get("/Logout.jsp", null, null)).getFirstHeader("Location"));
	}

	/**
	 * Builds a GET on the application root and sets Accept and Cookie only when given, since a
	 * null argument means the header is left out.
	 */
	private static HttpGet get(String path, String accept, String cookies) {
		HttpGet get = new HttpGet(root + path);
		if (accept != null) {
			get.setHeader("Accept", accept);
		}
		if (cookies != null) {
			get.setHeader("Cookie", cookies);
		}
		return get;
	}
}
