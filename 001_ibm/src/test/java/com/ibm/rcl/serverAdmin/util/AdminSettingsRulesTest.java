/*
 * Checks URLValidator's static rules and the saving and reloading of LDAPConfBean's properties,
 * both against one copied sample folder. File and command paths must lie inside that folder, URLs
 * must be absolute, and requests count as the application's own only when their Referer carries
 * its host and context path. LDAPConfBean keeps one instance, so the test clears it with
 * nullifyBean before each getInstance to force a fresh load from the settings file.
 */
package com.ibm.rcl.serverAdmin.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.team.jfs.sdk.samples.hellojfs.SampleServerApp;

/**
 * The checks of URLValidator and LDAPConfBean's settings file, on a copy of the sample server folder.
 */
class AdminSettingsRulesTest {

	@TempDir
	static Path dir;
	static String server;

	@BeforeAll
	static void copySample() throws Exception {
		// The host and port given here match the Host answered by referer(), which isValidRequest
		// compares against.
		server = SampleServerApp.copySample(dir, "127.0.0.1:8080").toString();
	}

	@Test
	void filesAndCommandsMustBeInsideTheServerFolder() throws Exception {
		String script = server + "/performCustomSetup.sh";
		// fileValidator answers the path itself only for an existing file inside the folder and
		// null otherwise; filePathValidator below accepts a missing file if it lies inside.
		assertEquals(script, URLValidator.fileValidator(script));
		assertNull(URLValidator.fileValidator(server + "/missing.conf"));
		Path outside = Files.writeString(dir.resolve("outside.conf"), "");
		assertNull(URLValidator.fileValidator(outside.toString()));
		assertEquals(server + "/missing.conf", URLValidator.filePathValidator(server + "/missing.conf"));
		assertNull(URLValidator.filePathValidator(outside.toString()));

		// A command passes only as an interpreter followed by a script inside the folder; an
		// unknown argument or a lone script gives null.
		String[] command = { "/bin/sh", script };
		assertArrayEquals(command, URLValidator.verifiedExecCmd(command));
		assertNull(URLValidator.verifiedExecCmd(new String[] { "/bin/sh", "rm" }));
		assertNull(URLValidator.verifiedExecCmd(new String[] { script }));
	}

	@Test
	void urlsMustBeWellFormedAndRequestsComeFromTheApplication() {
		assertTrue(URLValidator.isValidURL("http://127.0.0.1:8080/rcladmin/jts"));
		assertFalse(URLValidator.isValidURL("127.0.0.1:8080/rcladmin"));
		assertNull(URLValidator.getValidURL("http://127.0.0.1/a b"));
		assertTrue(URLValidator.isValidRequest(referer("http://127.0.0.1:8080/rcladmin/serveradmin/ServerManagement.jsp")));
		assertFalse(URLValidator.isValidRequest(referer("http://127.0.0.1:8080/other")));
		assertFalse(URLValidator.isValidRequest(referer(null)));
		assertFalse(URLValidator.isValidRequest(referer("http://other.example/rcladmin/")));
	}

	@Test
	void ldapSettingsAreSavedAndLoadedBack() {
		LDAPConfBean.nullifyBean();
		LDAPConfBean sample = LDAPConfBean.getInstance();
		assertTrue(sample.isLoaded());
		assertEquals("ldap://127.0.0.1:10389", sample.getLdap_registry_location());
		assertEquals("secret", sample.getPassword());

		// Values with an escaped comma, '+', '=', '#', spaces and a non-ASCII letter test that
		// saving escapes them as properties.
		sample.setUsername("cn=Doe\\, Jane+x,dc=example").setPassword("p=ss #1\u00e9").setGroupMap("RCLAdmin=a b");
		sample.saveAsProperty(server + "/conf", "ldapconf.properties");
		LDAPConfBean.nullifyBean();
		LDAPConfBean loaded = LDAPConfBean.getInstance();
		assertTrue(loaded.isLoaded());
		assertEquals("cn=Doe\\, Jane+x,dc=example", loaded.getUsername());
		assertEquals("p=ss #1\u00e9", loaded.getPassword());
		assertEquals("RCLAdmin=a b", loaded.getGroupMap());
		// A key the test never set keeps the sample's value, so saving keeps settings left
		// untouched.
		assertEquals("ou=groups,dc=example,dc=com", loaded.getBaseGroupDN());
	}

	/**
	 * A proxy request: getContextPath answers /rcladmin, a call whose first argument is "Host"
	 * answers the copied host and port, and every other call answers the given referer.
	 */
	private static HttpServletRequest referer(String referer) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (object, method, args) -> method.getName().equals("getContextPath")
						? "/rcladmin" : "Host".equals(args[0]) ? "127.0.0.1:8080" : referer);
	}
}
