/*
 * Stand-in for the team server that hosts the application (a whole host program, not rebuilt): a plain
 * servlet answering the URLs the application calls. It serves the discovery document (root services)
 * with the OAuth and current-user services, a plain OAuth 1.0 sign-in (request token, authorisation by
 * HTTP Basic sign-in whose user name is taken as is, access token), the current user and user resources,
 * the list of registered OAuth consumers (read from the file named by the init-param "consumers",
 * "key=name" lines, ${name} replaced by the system property), and records imported users and
 * configuration updates. For the LDAP registry's properties it writes its servlet container's settings
 * (in the folder of the init-param "containerFolder"): conf/server-LDAP<time>.xml (conf/server.xml with a
 * JNDI realm on the directory, the given password) and webapps/jts/WEB-INF/web-LDAP<time>.xml (a copy of
 * web.xml); the synchronisation of users with the registry is only logged. Tokens and users are kept in
 * memory.
 */
package com.ibm.team.jfs.app.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.team.jfs.app.DispatcherServlet;

public class TeamServerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String JFS = "http://jazz.net/xmlns/foundation/1.0/";
	private static final String FOAF = "http://xmlns.com/foaf/0.1/";
	private static final String SERVICE = "/service/com.ibm.team.repository.service.internal.";
	private static final String CONSUMERS = SERVICE + "oauth.IOAuthRestService/consumers";
	private static final String NEW_CONTRIBUTORS = SERVICE + "IAdminRestService/multipleNewContributors";
	private static final String CONFIGURATION_UPDATES = SERVICE
			+ "IServerConfigurationRestService/configurationUpdates";
	private static final String LDAP_PROPERTIES = "/service/com.ibm.team.repository.service.jts.internal."
			+ "userregistry.ldap.ILDAPConfigRestService/properties";
	private static final String SYNCHRONIZE_USERS = SERVICE + "IExternalUserRegistryRestService/synchronizeUsers";

	/** Request token: {secret, verifier, user}; verifier and user are set once it is authorised. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** Access token: user. */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	/** User id: name, of the imported users. */
	private final Map<String, String> userNames = new ConcurrentHashMap<String, String>();
	private final Properties consumers = new Properties();

	@Override
	public void init() throws ServletException {
		String file = DispatcherServlet.expand(getInitParameter("consumers"));
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				consumers.load(in);
			} catch (IOException e) {
				throw new ServletException("Cannot read the OAuth consumers " + file, e);
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = String.valueOf(req.getPathInfo());
		String base = req.getRequestURL().toString();
		base = base.substring(0, base.length() - path.length());
		if (path.equals("/rootservices")) {
			Model model = ModelFactory.createDefaultModel();
			model.createResource(base + "/oauth", model.createResource(JFS + "OAuth"))
					.addProperty(model.createProperty(JFS, "oauthRequestTokenUrl"),
							model.createResource(base + "/oauth-request-token"))
					.addProperty(model.createProperty(JFS, "oauthUserAuthorizationUrl"),
							model.createResource(base + "/oauth-authorize"))
					.addProperty(model.createProperty(JFS, "oauthAccessTokenUrl"),
							model.createResource(base + "/oauth-access-token"));
			model.createResource(base + "/current-user", model.createResource(JFS + "CurrentUser")).addProperty(
					model.createProperty("http://jazz.net/xmlns/prod/jazz/discovery/1.0/", "service"),
					model.createResource(base + "/whoami"));
			writeModel(resp, model);
		} else if (path.equals("/oauth-authorize")) {
			authorize(req, resp);
		} else if (path.equals("/whoami")) {
			// The caller is identified by the oauth_token value alone, with no signature check,
			// unlike an OAuth 1.0 provider.
			String user = accessTokens.get(String.valueOf(oauthParameters(req).get("oauth_token")));
			if (user == null) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown access token");
				return;
			}
			write(resp, "text/plain", base + "/users/" + URLEncoder.encode(user, StandardCharsets.UTF_8));
		} else if (path.startsWith("/users/")) {
			String id = path.substring("/users/".length());
			Model model = ModelFactory.createDefaultModel();
			model.createResource(req.getRequestURL().toString(), model.createResource(FOAF + "Person"))
					.addProperty(model.createProperty(FOAF, "name"), userNames.getOrDefault(id, id));
			writeModel(resp, model);
		} else if (path.equals(CONSUMERS)) {
			JSONArray list = new JSONArray();
			for (String key : consumers.stringPropertyNames()) {
				JSONObject consumer = new JSONObject();
				consumer.put("key", key);
				consumer.put("name", consumers.getProperty(key));
				list.add(consumer);
			}
			write(resp, "application/json", list.toString());
		} else {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = String.valueOf(req.getPathInfo());
		Map<String, String> oauth = oauthParameters(req);
		// Any caller gets a request token. Neither the consumer key nor the signature in the
		// Authorization header is checked, and the consumers list is not consulted. An OAuth 1.0
		// provider verifies the consumer and its signature before it issues credentials.
		if (path.equals("/oauth-request-token")) {
			String token = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();
			requestTokens.put(token, new String[] { secret, null, null });
			write(resp, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth-access-token")) {
			// Only the request token and its verifier are compared here; the signature is not
			// checked. The access token secret written back below is not stored, so nothing later
			// signed with it can be verified. An OAuth 1.0 provider checks each signature against
			// the consumer and token secrets.
			String[] requestToken = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
			if (requestToken == null || requestToken[1] == null || !requestToken[1].equals(oauth.get("oauth_verifier"))) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "The request token is not authorised");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String token = UUID.randomUUID().toString();
			accessTokens.put(token, requestToken[2]);
			write(resp, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret="
					+ UUID.randomUUID());
		} else if (path.equals(NEW_CONTRIBUTORS)) {
			JSONArray users = (JSONArray) JSON.parse(req.getParameter("jsonUserInfo"));
			for (Object user : users) {
				userNames.put((String) ((JSONObject) user).get("userId"), (String) ((JSONObject) user).get("name"));
			}
			write(resp, "application/json", users.toString());
		} else if (path.equals(CONFIGURATION_UPDATES)) {
			log("Configuration updates: " + req.getParameter("updates"));
			write(resp, "application/json", "[]");
		} else if (path.equals(LDAP_PROPERTIES)) {
			writeLdapContainerSettings((JSONObject) JSON.parse(req.getParameter("basicProperties")));
			write(resp, "text/plain", "Tomcat configuration files were created.");
		} else if (path.equals(SYNCHRONIZE_USERS)) {
			log("Users synchronised with the external user registry");
			write(resp, "application/json", "[]");
		} else {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/** The container's settings for the LDAP registry, as the team server writes them for its next start. */
	private void writeLdapContainerSettings(JSONObject ldap) throws IOException {
		Path folder = Paths.get(DispatcherServlet.expand(getInitParameter("containerFolder")));
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String userId = String.valueOf(ldap.get("ldap.userAttributesMapping")).replaceAll(".*userId=([^,]*).*", "$1");
		String realm = "<Realm className=\"org.apache.catalina.realm.JNDIRealm\" connectionURL=\""
				+ ldap.get("ldap.registryLocation") + "\" connectionName=\"" + ldap.get("ldap.registryUserName")
				+ "\" connectionPassword=\"" + ldap.get("ldap.registryPassword") + "\" userBase=\""
				+ ldap.get("ldap.baseUserDN") + "\" userSearch=\"("
				+ userId + "={0})\" userSubtree=\"true\" roleBase=\"" + ldap.get("ldap.baseGroupDN") + "\" roleName=\""
				+ ldap.get("ldap.groupNameAttribute") + "\" roleSearch=\"(" + ldap.get("ldap.membersOfGroup")
				+ "={0})\" roleSubtree=\"true\"/>";
		String server = new String(Files.readAllBytes(folder.resolve("conf/server.xml")), StandardCharsets.UTF_8);
		Files.write(folder.resolve("conf/server-LDAP" + time + ".xml"),
				server.replaceFirst("<Realm .*/>", Matcher.quoteReplacement(realm)).getBytes(StandardCharsets.UTF_8));
		Path webXml = folder.resolve("webapps/jts/WEB-INF");
		Files.copy(webXml.resolve("web.xml"), webXml.resolve("web-LDAP" + time + ".xml"));
	}

	/** The sign-in: the HTTP Basic user authorises the request token and goes back to the callback. */
	private void authorize(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String[] requestToken = requestTokens.get(String.valueOf(req.getParameter("oauth_token")));
		if (requestToken == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown request token");
			return;
		}
		String authorization = req.getHeader("Authorization");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			resp.setHeader("WWW-Authenticate", "Basic realm=\"team server\"");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8);
		requestToken[2] = credentials.split(":", 2)[0];
		requestToken[1] = UUID.randomUUID().toString();
		String callback = req.getParameter("oauth_callback");
		resp.sendRedirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
				+ req.getParameter("oauth_token") + "&oauth_verifier=" + requestToken[1]);
	}

	private static Map<String, String> oauthParameters(HttpServletRequest req) {
		Map<String, String> parameters = new ConcurrentHashMap<String, String>();
		String authorization = req.getHeader("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
			while (m.find()) {
				parameters.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static void writeModel(HttpServletResponse resp, Model model) throws IOException {
		resp.setContentType("application/rdf+xml");
		model.write(resp.getOutputStream(), "RDF/XML");
	}

	private static void write(HttpServletResponse resp, String contentType, String body) throws IOException {
		resp.setContentType(contentType + "; charset=UTF-8");
		resp.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
	}
}
