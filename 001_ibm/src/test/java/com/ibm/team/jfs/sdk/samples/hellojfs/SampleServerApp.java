package com.ibm.team.jfs.sdk.samples.hellojfs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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

import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

/**
 * The web application as web.xml joins it, with the stand-ins of the Jetty override descriptor (and any
 * further override descriptors given), in an embedded Jetty on a copy of the sample server folder (the
 * system property CURRPATH), the sample's 127.0.0.1:8080 replaced by a free port; a test sign-in at
 * /test-sign-in, and a client that keeps its cookies and follows no redirects.
 */
public class SampleServerApp {

	/**
	 * Stands for the sign-in (Hello): sets the session as Hello does for a user of the container's registry
	 * who is administrator and reporting user (jdoe), or reporting user only (rroe, for ?user=rroe), the
	 * access token in cookies.
	 */
	public static class SignIn extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) {
			// Any value of user other than rroe signs in jdoe.
			String user = "rroe".equals(request.getParameter("user")) ? "rroe" : "jdoe";
			AppInitializer.isNewLaunch = false;
			// Only jdoe is administrator; both users are reporting users.
			request.getSession().setAttribute("ISADMIN", user.equals("jdoe"));
			request.getSession().setAttribute("ISREPORTINGUSER", true);
			request.getSession().setAttribute("UserRegistry", "tomcat");
			request.getSession().setAttribute("User", "tomcat_" + user);
			for (String name : new String[] { "hello_access_token", "hello_access_token_secret" }) {
				Cookie cookie = new Cookie(name, "t");
				// The cookie path is the context path, so the cookies go with every request under
				// /rcladmin.
				cookie.setPath(request.getContextPath());
				response.addCookie(cookie);
			}
		}
	}

	/**
	 * Works whether the tests run from the repository root or from the module folder.
	 */
	static final File MODULE = new File("001_ibm").isDirectory() ? new File("001_ibm") : new File(".");

	public final Path server;
	public final String root;
	public final WebAppContext app;
	/**
	 * Unlike the test's own clients, this one keeps cookies, so a signIn carries over to later
	 * calls.
	 */
	public final CloseableHttpClient http = client();
	private final Server jetty;

	public SampleServerApp(Path dir, String... overrideDescriptors) throws Exception {
		// The port is chosen before the copy so that the copied files already name it.
		int port = freePort();
		server = copySample(dir, "127.0.0.1:" + port);

		jetty = new Server(new InetSocketAddress("127.0.0.1", port));
		app = new WebAppContext(new File(MODULE, "src/main/webapp").getPath(), "/rcladmin");
		// The Jetty descriptor comes first; the descriptors given are added after it in their
		// order.
		app.addOverrideDescriptor(new File(MODULE, "src/main/jetty/override-web.xml").getPath());
		for (String descriptor : overrideDescriptors) {
			app.addOverrideDescriptor(descriptor);
		}
		// Classes are looked up in the test's class path before the web application's own.
		app.setParentLoaderPriority(true);
		// A failure during startup makes jetty.start throw instead of leaving the application
		// unavailable.
		app.setThrowUnavailableOnStartupException(true);
		app.addServlet(SignIn.class, "/test-sign-in");
		jetty.setHandler(app);
		jetty.start();
		root = "http://127.0.0.1:" + port + "/rcladmin";
	}

	public void stop() throws Exception {
		jetty.stop();
	}

	/** Signs the client in through SignIn. */
	public void signIn() throws IOException {
		get("/test-sign-in");
	}

	/** The client's GET of path under the application's root. */
	public HttpResponse get(String path) throws IOException {
		return send(new HttpGet(root + path));
	}

	/** The client's POST of a form to path under the application's root. */
	public HttpResponse post(String path, String form) throws IOException {
		HttpPost post = new HttpPost(root + path);
		post.setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
		return send(post);
	}

	public HttpResponse send(HttpUriRequest request) throws IOException {
		return send(http, request);
	}

	/** A client that follows no redirects. */
	public static CloseableHttpClient client() {
		return HttpClients.custom().disableRedirectHandling().build();
	}

	/** The response of client to request, its body read in full (the connection is free again). */
	public static HttpResponse send(CloseableHttpClient client, HttpUriRequest request) throws IOException {
		HttpResponse response = client.execute(request);
		if (response.getEntity() != null) {
			// The body is read in full so the connection goes back to the client, while text can
			// still read the copy later.
			response.setEntity(new StringEntity(EntityUtils.toString(response.getEntity()), StandardCharsets.UTF_8));
		}
		return response;
	}

	public static String text(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system choose. The socket closes on return, which frees the port for
		// Jetty.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Copies the sample server folder to dir/server, putting address in place of the sample's 127.0.0.1:8080
	 * in its files, and makes the copy the server folder (CURRPATH).
	 */
	public static Path copySample(Path dir, String address) throws IOException {
		Path from = new File(MODULE, "sample-server").toPath();
		Path to = dir.resolve("server");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Resolving by the string form keeps the copy working when the two paths come from
				// different file systems.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// Every file is read and written as text, so the sample folder must hold only
					// UTF-8 text files.
					Files.writeString(target, Files.readString(file).replace("127.0.0.1:8080", address));
					// Keeps scripts such as performCustomSetup.sh runnable in the copy.
					target.toFile().setExecutable(file.toFile().canExecute());
				}
			}
		}
		// CURRPATH is a system-wide property, so the last copy made in the JVM is the one in
		// force.
		System.setProperty("CURRPATH", to.toString());
		return to;
	}
}
