/*
 * Stand-in for the query engine the reports are read from (a server not shipped here): an HTTP endpoint
 * that evaluates the SPARQL query it is sent (GET ?query=...) with Jena ARQ over an RDF data file and
 * answers with SPARQL XML results. Its admin endpoints beside the query endpoint (trs-config, app-config,
 * index-manager) are a plain stand-in: they note the data feeds registered and answer 200.
 */
package standin.queryengine;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.wink.json4j.JSONObject;

public class QueryEngine {

	public static final String SAMPLE_DATA = "/standin/queryengine/usage.ttl";

	private final Model model;
	private final HttpServer server;
	private final Map<String, String> feeds = new ConcurrentHashMap<String, String>();	// registered feed URL -> label

	/** endpoint: the query URL the settings give, e.g. http://127.0.0.1:4380/lqe/sparql */
	public QueryEngine(String endpoint, Model model) throws IOException {
		this.model = model;
		URI uri = URI.create(endpoint);
		String base = uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::query);
		server.createContext(base + "/trs-config", this::trsConfig);
		server.createContext(base + "/app-config", ex -> answer(ex, 200, "text/plain", "OK"));
		server.createContext(base + "/index-manager", this::indexManager);
	}

	public static Model loadSampleData() throws IOException {
		Model model = ModelFactory.createDefaultModel();
		try (InputStream in = QueryEngine.class.getResourceAsStream(SAMPLE_DATA)) {
			model.read(in, null, "TURTLE");
		}
		return model;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void query(HttpExchange ex) throws IOException {
		// Only the URL's query string is read, whatever the method, so a query sent in a POST body
		// gets 400 here, while the SPARQL 1.1 Protocol also allows queries by POST; any
		// default-graph-uri or named-graph-uri parameters are ignored, and every query runs over
		// the one model.
		String text = param(ex.getRequestURI().getRawQuery(), "query");
		if (null == text) {
			answer(ex, 400, "text/plain", "No query given.");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Query query = QueryFactory.create(text);
			if (!query.isSelectType()) {
				answer(ex, 400, "text/plain", "Only SELECT queries are answered.");
				return;
			}
			QueryExecution exec = QueryExecutionFactory.create(query, model);
			try {
				ResultSetFormatter.outputAsXML(out, exec.execSelect());
			} finally {
				exec.close();
			}
		} catch (RuntimeException e) {
			answer(ex, 400, "text/plain", "Error in the query: " + e.getMessage());
			return;
		}
		answer(ex, 200, "application/sparql-results+xml", out.toString("UTF-8"));
	}

	// POST {"trsUrl":..,"label":..} registers a feed, DELETE {"trs":..} removes it, GET lists them.
	private void trsConfig(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if ("GET".equals(method)) {
				answer(ex, 200, "application/json", new JSONObject(feeds).toString());
				return;
			}
			JSONObject body = new JSONObject(read(ex));
			if ("POST".equals(method)) {
				feeds.put(body.getString("trsUrl"), body.optString("label", ""));
				answer(ex, 200, "text/plain", "Feed added.");
			} else if ("DELETE".equals(method)) {
				answer(ex, null == feeds.remove(body.getString("trs")) ? 404 : 200, "text/plain", "Feed removed.");
			} else {
				answer(ex, 405, "text/plain", method);
			}
		} catch (Exception e) {
			answer(ex, 400, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	// POST action=reindex&trs=<feed URL>
	private void indexManager(HttpExchange ex) throws IOException {
		String form = read(ex);
		String trs = param(form, "trs");
		if (!"reindex".equals(param(form, "action")) || null == trs) {
			answer(ex, 400, "text/plain", "Expected action=reindex and trs.");
		} else {
			answer(ex, feeds.containsKey(trs) ? 200 : 404, "text/plain", "Reindex of " + trs);
		}
	}

	private static String param(String query, String name) throws IOException {
		if (null != query) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static String read(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
