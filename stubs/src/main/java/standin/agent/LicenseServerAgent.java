/*
 * Stand-in for the agent on a license server's host (a server that commands other machines, not rebuilt):
 * an HTTP endpoint answering the calls under /rclagent/agent/ that the server administration makes. It keeps
 * the state those calls change (the license server started or stopped, reporting running, paused, removed
 * or cleaned, the imported license file) and answers getLicenseDetails from it, with the ports, the
 * redundant servers and the served licenses read from the license file's SERVER, VENDOR and
 * FEATURE/INCREMENT lines. Commands answer {"Response_Code":code,"Response":message key}. No license
 * server runs behind it; it is no licence check of this program. It reads HTTP/1.1 on a plain socket, one
 * request a connection, because the application's requests carry control characters in their User-Agent
 * header, which the JDK's and Jetty's HTTP servers refuse.
 */
package standin.agent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LicenseServerAgent {

	private static final String PATH = "/rclagent/agent/";
	private static final DateTimeFormatter EXPIRY = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);

	private final String host;
	private final int port;
	private final ServerSocket server;
	private String status = "Stopped";			// the license server: Running or Stopped
	private String reporting = "Not Running";	// Running, Paused, Stopped (removed) or Not Running
	private String licenseFile = "";
	private String licenseText = "";

	public LicenseServerAgent(String host, int port) throws IOException {
		this.host = host;
		this.port = port;
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public void start() {
		Thread thread = new Thread(this::serve, "license server agent " + host + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				InputStream in = new BufferedInputStream(client.getInputStream());
				String[] request = line(in).split(" ");
				int length = 0;
				for (String header = line(in); !header.isEmpty(); header = line(in))
					if (header.toLowerCase(Locale.ENGLISH).startsWith("content-length:"))
						length = Integer.parseInt(header.substring(15).trim());
				String form = new String(in.readNBytes(length), StandardCharsets.UTF_8);
				String path = request.length > 1 ? request[1].split("\\?")[0] : "";
				call(client.getOutputStream(), path.startsWith(PATH) ? path.substring(PATH.length()) : path, form);
			} catch (IOException | RuntimeException e) {
				// the connection is lost or the agent stopped
			}
		}
	}

	private void call(OutputStream out, String call, String form) throws IOException {
		try {
			switch (call) {
			case "getLicenseDetails":
				answer(out, 200, "application/json", details().toString());
				break;
			case "startLicenseServer":
				if (licenseText.isEmpty())
					command(out, 412, "license_file_missing");
				else
					command(out, change("Stopped", "Running", true), "license_server_started", "license_server_already_running");
				break;
			case "stopLicenseServer":
				command(out, change("Running", "Stopped", true), "license_server_stopped", "license_server_not_running");
				break;
			case "reReadLicenseServer":
				command(out, change("Running", "Running", true), "license_server_reread", "license_server_not_running");
				break;
			case "startReporting":
				if (change("Not Running", "Running", false) || change("Stopped", "Running", false)) {
					// the agent's address follows the reply for the report definitions to use
					answer(out, 200, "text/plain", reply(200, "reporting_started") + "&AgentHostname=" + host + "&AgentPort=" + port);
				} else {
					command(out, 412, "reporting_already_started");
				}
				break;
			case "pauseReporting":
				command(out, change("Running", "Paused", false), "reporting_paused", "reporting_not_running");
				break;
			case "resumeReporting":
				command(out, change("Paused", "Running", false), "reporting_resumed", "reporting_not_paused");
				break;
			case "stopReporting":
				command(out, change("Running", "Stopped", false), "reporting_removed", "reporting_not_running");
				break;
			case "cleanReporting":
				command(out, change("Stopped", "Not Running", false) || "Not Running".equals(reporting),
						"reporting_data_cleaned", "reporting_still_running");
				break;
			case "LicenseImport":
				String content = param(form, "fileContent");
				if (null == content || content.trim().isEmpty()) {
					answer(out, 400, "text/plain", "No license file content.");
				} else {
					licenseFile = param(form, "fileName");
					licenseText = content;
					if ("true".equals(param(form, "restart")))
						status = "Running";	// the license server is restarted with the new file
					answer(out, 200, "text/plain", "License file imported.");
				}
				break;
			default:
				answer(out, 404, "text/plain", "Unknown call " + call);
			}
		} catch (JSONException e) {
			answer(out, 500, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	/** Moves the license server (server) or reporting from one state to another; false if not in from. */
	private boolean change(String from, String to, boolean server) {
		if (!from.equals(server ? status : reporting))
			return false;
		if (server)
			status = to;
		else
			reporting = to;
		return true;
	}

	private void command(OutputStream out, boolean done, String doneKey, String refusedKey) throws IOException, JSONException {
		if (done)
			command(out, 200, doneKey);
		else
			command(out, 412, refusedKey);
	}

	private void command(OutputStream out, int code, String key) throws IOException, JSONException {
		answer(out, code, "application/json", reply(code, key));
	}

	private static String reply(int code, String key) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("Response_Code", code);
		reply.put("Response", key);
		return reply.toString();
	}

	private JSONObject details() throws JSONException {
		List<String> servers = new ArrayList<String>();
		String serverPort = "";
		String vendorPort = "";
		JSONArray served = new JSONArray();
		for (String line : licenseText.split("\\r?\\n")) {
			String[] t = line.trim().split("\\s+");
			if (t[0].equals("SERVER") && t.length > 1) {
				servers.add(t[1]);
				serverPort = t.length > 3 ? t[3] : "";
			} else if (t[0].equals("VENDOR")) {
				for (String option : t)
					if (option.startsWith("port="))
						vendorPort = option.substring(5);
			} else if ((t[0].equals("FEATURE") || t[0].equals("INCREMENT")) && t.length > 5) {
				boolean uncounted = t[5].equalsIgnoreCase("uncounted") || t[5].equals("0");
				JSONObject license = new JSONObject();
				license.put("LicenseName", t[1]);
				license.put("LicenseVersion", t[3]);
				license.put("LicenseNumber", uncounted ? "Uncounted" : t[5]);
				license.put("LicenseType", uncounted ? "NodeLocked" : "Floating");
				license.put("LicenseAvailability", t[4].equalsIgnoreCase("permanent")
						|| !LocalDate.parse(t[4], EXPIRY).isBefore(LocalDate.now()) ? "Available" : "Expired");
				served.put(license);
			}
		}
		JSONObject details = new JSONObject();
		details.put("ServerType", servers.size() == 3 ? "RLKS Redundant" : "RLKS");
		details.put("ServerHost", host);
		details.put("ServerStatus", status);
		details.put("Reporting", reporting);
		details.put("LogFile", "license-server.log");
		details.put("LicenseFile", licenseFile);
		details.put("ServerPort", serverPort);
		details.put("VendorPort", vendorPort);
		details.put("ServedLicenses", served);
		if (servers.size() == 3) {
			details.put("Primary", servers.get(0));
			details.put("Secondary", servers.get(1));
			details.put("Tertiary", servers.get(2));
		}
		return details;
	}

	private static String param(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
		}
		return null;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0)
				throw new IOException("The request ended early.");
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static void answer(OutputStream out, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}
}
