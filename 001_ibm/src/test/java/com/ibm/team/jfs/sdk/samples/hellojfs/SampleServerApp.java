package com.ibm.team.jfs.sdk.samples.hellojfs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as web.xml joins it, with the stand-ins of the Jetty override descriptor (and any
 * further override descriptors given), in an embedded Jetty on a copy of the sample server folder (the
 * system property CURRPATH), the sample's 127.0.0.1:8080 replaced by a free port.
 */
public class SampleServerApp {

	public final Path server;
	public final String root;
	public final WebAppContext app;
	private final Server jetty;

	public SampleServerApp(Path dir, String... overrideDescriptors) throws Exception {
		File module = new File("001_ibm").isDirectory() ? new File("001_ibm") : new File(".");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = dir.resolve("server");
		copyFolder(new File(module, "sample-server").toPath(), server, "127.0.0.1:" + port);
		System.setProperty("CURRPATH", server.toString());

		jetty = new Server(new InetSocketAddress("127.0.0.1", port));
		app = new WebAppContext(new File(module, "src/main/webapp").getPath(), "/rcladmin");
		app.addOverrideDescriptor(new File(module, "src/main/jetty/override-web.xml").getPath());
		for (String descriptor : overrideDescriptors) {
			app.addOverrideDescriptor(descriptor);
		}
		app.setParentLoaderPriority(true);
		app.setThrowUnavailableOnStartupException(true);
		// as src/main/jetty/jetty-context.xml: a servlet whose class is not in the build fails on its path only
		app.getServletHandler().setStartWithUnavailable(true);
		jetty.setHandler(app);
		jetty.start();
		root = "http://127.0.0.1:" + port + "/rcladmin";
	}

	public void stop() throws Exception {
		jetty.stop();
	}

	/** Copies a folder, putting address in place of the sample's 127.0.0.1:8080 in its files. */
	public static void copyFolder(Path from, Path to, String address) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.writeString(target, Files.readString(file).replace("127.0.0.1:8080", address));
					target.toFile().setExecutable(file.toFile().canExecute());
				}
			}
		}
	}
}
