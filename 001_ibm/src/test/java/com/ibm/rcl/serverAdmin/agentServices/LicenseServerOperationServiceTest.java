/*
 * Calls LicenseServerOperationService directly, with no servlet container, against a license
 * server agent running on a free port. The server folder is copied so the service has its
 * configuration, and the upload timeout is cut to 1 second. Server operations go through
 * attemptServerOperationAndReturnStatus. License imports go through service(), using request and
 * part objects built as dynamic proxies and an output stream that collects the response body. The
 * reporting test depends on the order start, pause, stop; its report definition shows how
 * startReporting adds the agent's port to bare addresses.
 */
package com.ibm.rcl.serverAdmin.agentServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp;

import standin.agent.LicenseServerAgent;

/**
 * The dispatch of the license server operations to the server's agent (the agent stand-in), and the
 * limits of a license file import, on a copy of the sample server folder that allows 1 second for an upload.
 */
class LicenseServerOperationServiceTest {

	/**
	 * One folder for the class; Jetty is never started on it.
	 */
	@TempDir
	static Path dir;
	/**
	 * The copied server folder, which is also CURRPATH.
	 */
	static Path server;
	/**
	 * Kept as a string because the service takes the agent port as a string.
	 */
	static String port;
	static LicenseServerAgent agent;
	/**
	 * A single service instance serves every test.
	 */
	static LicenseServerOperationService operations = new LicenseServerOperationService();

	@BeforeAll
	static void start() throws Exception {
		// The address replaces itself, so the copy keeps the sample's address unchanged.
		server = SampleServerApp.copySample(dir, "127.0.0.1:8080");
		Path settings = server.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties");
		// replace leaves the text as it is if the setting is missing, in which case the timeout
		// check below would fail.
		Files.writeString(settings, Files.readString(settings).replace("SERVER_ADMIN_FILEUPLOAD_TIMEOUT=30",
				"SERVER_ADMIN_FILEUPLOAD_TIMEOUT=1"));
		port = String.valueOf(SampleServerApp.freePort());
		// The agent listens on the same free port that the calls use.
		agent = new LicenseServerAgent("127.0.0.1", Integer.parseInt(port));
		agent.start();
	}

	@AfterAll
	static void stop() throws IOException {
		agent.stop();
	}

	@Test
	void startReportingMovesTheReportDefinitionsToTheAgentsPort() throws Exception {
		// A report definition in the folder of the reporting user's queries.
		Path definition = Files.createDirectories(server.resolve("Reports/Queries/jdoe")).resolve("usage.xml");
		// One address without a port and one already given as host_port.
		Files.writeString(definition, "<report><servers><address>127.0.0.1</address><address>127.0.0.1_1</address>"
				+ "</servers></report>");
		assertEquals("200", call("startReporting").getString("Response_Code"));
		String upgraded = Files.readString(definition);
		// Only the bare address gets the agent's port; the address that already has a port is left
		// unchanged.
		assertTrue(upgraded.contains("<address>127.0.0.1_" + port + "</address>") && upgraded.contains("<address>127.0.0.1_1</address>"));

		// reporting that is paused is resumed before it is removed
		assertEquals("reporting_paused", call("pauseReporting").getString("Response"));
		assertEquals("reporting_removed", call("stopReporting").getString("Response"));
		// An operation name the service does not know fails with an IOException.
		assertThrows(IOException.class, () -> call("restartEverything"));
	}

	@Test
	void licenseImportStopsAtTheSizeAndTimeLimits() throws Exception {
		// A one-line file stays within both limits.
		assertTrue(importLicense(new ByteArrayInputStream("SERVER 127.0.0.1 ANY 27000\n".getBytes()))
				.contains("\"Response\":\"license import\""));
		// three reads of 1 MB where SERVER_ADMIN_FILEUPLOAD_SIZE is 1
		assertTrue(importLicense(new ByteArrayInputStream(new byte[3 << 20]))
				.contains("\"Response\":\"The license file is too big.\""));
		// Each read waits 600 ms and reports one byte without writing to the buffer. Two reads
		// take 1.2 s, past the 1 s limit set in start().
		InputStream slow = new InputStream() {
			@Override
			public int read() {
				return -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					// End of stream if interrupted, so the read ends at once.
					return -1;
				}
				return 1;
			}
		};
		assertTrue(importLicense(slow).contains("\"Response\":\"The license file upload timed out.\""));
	}

	private static org.apache.wink.json4j.JSONObject call(String operation) throws Exception {
		// Server name, host, type, agent port and operation, in that order.
		return operations.attemptServerOperationAndReturnStatus("LicenseServer1", "127.0.0.1", "RLKS", port, operation);
	}

	/** The service's answer to an import of a license file read from content. */
	private static String importLicense(InputStream content) throws Exception {
		// Every value is a one-element array, in the form of a servlet parameter map.
		Map<String, String[]> parameters = Map.of("ServerName", new String[] { "LicenseServer1" }, "ServerHost",
				new String[] { "127.0.0.1" }, "ServerType", new String[] { "RLKS" }, "AgentPort", new String[] { port },
				"Operation", new String[] { "LicenseImport" });
		// getHeader returns the same disposition whichever header name is asked for.
		Part file = proxy(Part.class, Map.of("getInputStream", content, "getHeader",
				"form-data; name=\"file\"; filename=\"license.dat\""));
		// getPart returns the file for any part name.
		HttpServletRequest request = proxy(HttpServletRequest.class, Map.of("getParameterMap", parameters, "getPart", file,
				"getLocale", Locale.ENGLISH));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects every byte the service writes, so the answer can be read after the call.
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		operations.service(request, proxy(HttpServletResponse.class, Map.of("getOutputStream", out)));
		// Decoded with the platform's default charset.
		return body.toString();
	}

	/** An object of type whose methods answer the given values by name, and null otherwise. */
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		// The handler looks methods up only by name, so overloads all get the same answer. A
		// missing method with a primitive return type would throw NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(object, method, args) -> answers.get(method.getName())));
	}
}
