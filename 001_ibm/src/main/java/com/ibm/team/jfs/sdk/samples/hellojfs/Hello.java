/*
 * Handles a GET that sends the signed-in user to a page chosen by their roles, answering with a
 * 302 redirect on every path except when the team server properties are absent. doGet checks the
 * setup flag, asks verifyOAuthConsumerRegistration whether the consumer list names this tool, then
 * resolves the user through getCurrentUser. For an LDAP registry it maps roles through
 * getUserIdMappedAttr, getUid and isUserMember; other registries read roles from the container's
 * user database MBean. The static logger is set only by doGet, so the static helpers depend on
 * doGet having run first. getUid, isUserMember and ldapinit are synchronized on the class because
 * getUid and ldapinit share the static ctx and constraints, which ldapinit replaces.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rcl.reporting.util.UserSession;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.rcl.serverAdmin.util.URLValidator;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.modeler.Registry;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class Hello extends HelloBase {
	/**
	 * Created lazily on the first doGet; the static helpers log through it without a null check.
	 */
	private static Logger logger = null;

	/**
	 * Search controls rebuilt by each ldapinit call and then configured by getUid before its
	 * search.
	 */
	private static SearchControls constraints = null;

	/**
	 * Shared LDAP connection opened by ldapinit and searched by getUid, while isUserMember binds
	 * and closes a context of its own.
	 */
	private static DirContext ctx = null;

	@Override
	public void doGet(final HttpRequest request, final HttpResponse response)
			throws IOException {
		if (null == logger)
			logger = Logger.getLogger(this.getClass().getName());

		AppInitializer.isNewLaunch = false;
		final HttpServletRequest _req = (HttpServletRequest) RequestParams
		.getServletRequest(request.getParams());
		try {
			LDAPConfBean.nullifyBean();
			String redirectPage = null;
			// Default target; it stays unless a role check below replaces it.
			redirectPage = "reporting/Reports.jsp";
			if (teamServerprop != null) {
				logger.info("TeamServer Properties init is success.");
				String setupstatus = teamServerprop
				.getProperty("com.ibm.team.repository.setup.completed.setup");
				logger.info("Setup completed  : " + setupstatus);
				// Only a case-insensitive "true" counts; a missing or other value goes to
				// SetupError.jsp.
				if (setupstatus != null
						&& setupstatus.equalsIgnoreCase("true")) {
					logger
					.info("Setup is done. Checking for Consumer keys in ConsumerKeys.txt");

					/*
					 * Verify OAuth consumers registered in JFS.
					 */

					/*
					 * Redirect to jts admin page. (configureoauth).
					 */
					boolean isRedirectToOAuthApp = true;
					String applicationName = "Rational License Key Server Administration and Reporting Tool";

					// Redirect to the OAuth configuration page unless the consumer list already
					// contains this exact application name.
					if (verifyOAuthConsumerRegistration(applicationName)) {
						isRedirectToOAuthApp = false;
					}

					if (isRedirectToOAuthApp) {
						logger
						.info("Redirecting to admin#action=com.ibm.team.repository.admin.configureOAuth");
						// The admin URL is the server's webapp URL property plus a fragment naming
						// the OAuth configuration action; if the validator rejects it, this app's
						// own Error.jsp is used instead.
						final String baseURL = teamServerprop
						.getProperty("com.ibm.team.repository.server.webapp.url");

						/*
						 * Validate the URL
						 */
						if (URLValidator.isValidURL(baseURL
								+ "/admin#action=com.ibm.team.repository.admin.configureOAuth")) {
							response.setHeader("Location", URLValidator
									.getValidURL(baseURL
											+ "/admin#action=com.ibm.team.repository.admin.configureOAuth"));
							response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
							return;
						} else {
							logger
							.error("JTS URL is not valid. Redirecting to Error Page.");

							response.setHeader("Location", _req.getScheme()
									+ "://" + _req.getServerName() + ":"
									+ _req.getLocalPort() + _req.getContextPath()
									+ "/" + "Error.jsp");
							response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
							return;

						}

					}

					/*
					 * Check the roles for the user.
					 */
					//TODO: Handles only capital L. Implement for lower case ldap
					final String registry_type = teamServerprop
					.getProperty("com.ibm.team.repository.user.registry.type");
					boolean isUserAAdmin = false;
					boolean isUserAReportingUser = false;
					String username = null;
					logger.info("Registery Type" + registry_type);
					// Registry type must equal "LDAP" exactly, so any other value takes the
					// container user database branch; a missing property throws here and the outer
					// catch redirects to Error.jsp.
					if (registry_type.equals("LDAP")) {
						logger
						.info("Property file is not set, hence allowing the user to access");
						String[] usedata = getCurrentUser(request, response);
						username = usedata[0];
						final String name = usedata[1];

						logger.debug("Name ---->  " + name);
						// getCurrentUser leaves entries null when its lookup fails, and a literal
						// "null" string is treated the same, so such a user is sent to Logout.jsp.
						if (null == username
								|| username.trim().equals("null")) {
							redirectPage = "Logout.jsp";
							response.setHeader("Location", _req.getScheme()
									+ "://" + _req.getServerName() + ":"
									+ _req.getLocalPort() + _req.getContextPath()
									+ "/" + redirectPage);
							response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
							return;
						}
						/*
						 * call method to verify the role for the user
						 */
						LDAPConfBean _ldapBean = LDAPConfBean.getInstance();
						String groupMap = _ldapBean.getGroupMap();

						// Escaped commas inside group DNs are swapped for a placeholder so the
						// split on ',' below only separates role entries; each entry gets them
						// back in the loop.
						while (groupMap.indexOf("\\,") != -1) {
							groupMap = groupMap.replace("\\,", "$2C");
						}

						// For example RCLAdmin=admins,RCLReportingUser=a\,b yields two entries,
						// the second restored to RCLReportingUser=a\,b.
						final String[] rolesMap = groupMap.split(",");
						String userIdAttrMap = getUserIdMappedAttr(LDAPConfBean
								.getInstance());

						// The user's DN found by searching on the mapped id attribute;
						// isUserMember compares group member values against this string.
						String uid = getUid(LDAPConfBean.getInstance(),
								username, userIdAttrMap);
						logger.debug("Uid --> " + uid);
						for (int i = 0; i < rolesMap.length; i++) {
							while (rolesMap[i].indexOf("$2C") != -1) {
								rolesMap[i] = rolesMap[i]
								                       .replace("$2C", "\\,");
							}
							// Escaped '=' is hidden the same way so only an unescaped '=' splits
							// key from group; an entry with no '=' or several unescaped ones, e.g.
							// RCLAdmin=cn=admins, gives a length other than 2 and is skipped.
							while (rolesMap[i].indexOf("\\=") != -1) {
								rolesMap[i] = rolesMap[i]
								                       .replace("\\=", "\\3D");
							}
							final String[] keyval = rolesMap[i].split("=");
							if (keyval.length == 2) {
								// Restore the escaped '=' symbols
								while (keyval[0].indexOf("\\3D") != -1) {
									keyval[0] = keyval[0]
									                   .replace("\\3D", "\\=");
								}
								while (keyval[1].indexOf("\\3D") != -1) {
									keyval[1] = keyval[1]
									                   .replace("\\3D", "\\=");
								}
								// Once a role is proven, the guard skips LDAP lookups for later
								// entries of the same role, so several groups mapped to one role
								// are ORed.
								if (keyval[0].equals("RCLAdmin")) {
									if (!isUserAAdmin) {
										logger
										.info("LDAP role for admin "
												+ keyval[1]);
										isUserAAdmin = isUserMember(
												LDAPConfBean.getInstance(),
												uid, keyval[1], userIdAttrMap);
									}
								}
								if (keyval[0].equals("RCLReportingUser")) {
									if (!isUserAReportingUser) {
										logger
										.info("LDAP role for RCLReportingUser "
												+ keyval[1]);

										isUserAReportingUser = isUserMember(
												LDAPConfBean.getInstance(),
												uid, keyval[1], userIdAttrMap);
									}
								}
							}
						}
						logger.info("isUserAAdmin " + isUserAAdmin);
						logger.info("isUserAReportingUser "
								+ isUserAReportingUser);
						// Session flags are stored before the target page is chosen, whichever
						// page that turns out to be.
						_req.getSession().setAttribute("ISADMIN", isUserAAdmin);
						_req.getSession().setAttribute("ISREPORTINGUSER",
								isUserAReportingUser);
						_req.getSession().setAttribute("UserRegistry", "LDAP");
						// Admin wins: the reporting rule below keeps ServerManagement.jsp, and a
						// user with neither role is sent to Error.jsp.
						if (isUserAAdmin) {
							redirectPage = "serveradmin/ServerManagement.jsp";
						}
						if ((isUserAReportingUser)
								&& ((redirectPage == null) || ((redirectPage
										.indexOf("ServerManagement.jsp")) == -1))) {
							redirectPage = "reporting/Reports.jsp";

						}
						if (!(isUserAAdmin || isUserAReportingUser)) {
							redirectPage = "Error.jsp";
						}

					} else {
						isUserAAdmin = false;

						isUserAReportingUser = false;
						logger.info("Tomcat isUserAAdmin " + isUserAAdmin);
						logger.info("Tomcat isUserAReportingUser "
								+ isUserAReportingUser);
						username = getCurrentUser(request, response)[0];
						if (null == username
								|| username.trim().equals("null")) {
							redirectPage = "Logout.jsp";
							response.setHeader("Location", _req.getScheme()
									+ "://" + _req.getServerName() + ":"
									+ _req.getLocalPort() + _req.getContextPath()
									+ "/" + redirectPage);
							response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
							return;
						}
						// Non-LDAP users are looked up in the container user database through the
						// JMX server from the commons-modeler registry.
						final MBeanServer mserver = Registry.getRegistry(null,
								null).getMBeanServer();

						// The username is URL-decoded and quoted in the MBean name, e.g. j%2Edoe
						// gives Users:type=User,username="j.doe",database=UserDatabase.
						final String objectname = "Users:type=User,username=\""
							+ URLDecoder.decode(username, "UTF-8")
							+ "\",database=UserDatabase";
						logger.info("Object name " + objectname);
						final ObjectName dname = new ObjectName(objectname);
						final String[] results = (String[]) mserver
						.getAttribute(dname, "roles");
						// Roles match by substring, so any role name containing JazzAdmins or
						// JazzUsers counts; admin again takes precedence, and with neither role
						// redirectPage keeps its initial Reports.jsp value.
						for (int userindex = 0; userindex < results.length; userindex++) {
							logger.info("User " + results[userindex]);
							if (results[userindex].indexOf("JazzAdmins") != -1) {
								isUserAAdmin = true;
								redirectPage = "serveradmin/ServerManagement.jsp";
							}
							if (results[userindex].indexOf("JazzUsers") != -1) {
								isUserAReportingUser = true;

								if ((redirectPage == null)
										|| ((redirectPage
												.indexOf("ServerManagement.jsp")) == -1))
									redirectPage = "reporting/Reports.jsp";
							}

						}
						_req.getSession().setAttribute("ISADMIN", isUserAAdmin);
						_req.getSession().setAttribute("ISREPORTINGUSER",
								isUserAReportingUser);
						_req.getSession().setAttribute("UserRegistry", "tomcat");

					}

					UserSession.getInstance();

					logger.info("User logged in... " + username);
					// Recorded in UserSession after getInstance, whichever registry branch ran.
					UserSession.addUser(username);

					// Session key User holds registry type and username joined by '_' and
					// URL-decoded, e.g. LDAP and j%2Edoe give LDAP_j.doe.
					final String userRegistry = registry_type + "_" + username;
					_req.getSession(true).setAttribute("User",
							URLDecoder.decode(userRegistry, "UTF-8"));
					
					logger.info("Context " + _req.getContextPath());
					logger.info("Request line"
							+ request.getRequestLine().getUri());
					response.setHeader("Location",
							_req.getScheme() + "://" + _req.getServerName() + ":"
							+ _req.getLocalPort() + _req.getContextPath()
							+ "/" + redirectPage);
					response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
					return;
				} else {
					logger.error("Jazz Setup is not done. Redirecting to error page.");
					redirectPage = "SetupError.jsp";
					response.setHeader("Location",
							_req.getScheme() + "://" + _req.getServerName()
							+ ":" + _req.getLocalPort()
							+ _req.getContextPath() + "/" + redirectPage);
					response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
					return;
				}

			} else {
				// Without the team server properties, no status or Location header is set here.
				return;
			}
		} catch (final Exception ex) {
			// Any exception above, such as a missing registry type or a failed MBean lookup, ends
			// in a redirect to Error.jsp.
			logger
			.error(
					"Error occured. Please check the console log. Redirecting to Error Page. ",
					ex);
			response.setHeader("Location", _req.getScheme() + "://"
					+ _req.getServerName() + ":" + _req.getLocalPort()
					+ _req.getContextPath() + "/" + "Error.jsp");
			response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
			return;
		}
	}

	/**
	 * Returns {userId, display name}; an exception at any step is logged and leaves the entries
	 * not yet filled null.
	 */
	private String[] getCurrentUser(final HttpRequest request,
			final HttpResponse response) {
		final String[] userdata = new String[2];

		try {
			// The current-user service is found through discovery, and its service property gives
			// the URI to request.
			final IDiscoveryHelper helper = Discovery.getHelperForAppGroup();
			final IServiceResource userServiceDescription = helper
			.getService(
					"http://jazz.net/xmlns/foundation/1.0/CurrentUser",
					null);
			final String currentUserServiceUri = userServiceDescription
			.getProperty(
					"http://jazz.net/xmlns/prod/jazz/discovery/1.0/service")
					.getResourceURI();
			logger.debug("currentUserServiceUri --> " + currentUserServiceUri);
			// setup the http request

			HttpGet get = null;

			get = new HttpGet(currentUserServiceUri);
			get.addHeader("Accept", "application/rdf+xml");

			// The request goes through the client stored in the request parameters under
			// httpClient.
			final HttpClient httpClient = (JazzHttpClient) request.getParams()
			.getParameter("httpClient");

			// execute the request
			HttpResponse jfsResponse = httpClient.execute(get, ThreadContext
					.get());

			// read the response
			int sc = jfsResponse.getStatusLine().getStatusCode();
			if (sc != HttpStatus.SC_OK) {
				ErrorUtils.handleErrorResponse(jfsResponse, null);
			}
			// read the response body
			if (jfsResponse.getEntity() == null) {
				ErrorUtils.internalError(request, response,
				"Unexpected response from JTS");
			}
			// The first response body is the user's resource URI; its last path segment becomes
			// the id, e.g. .../users/jdoe gives jdoe.
			final String userUri = EntityUtils.toString(jfsResponse.getEntity());
			logger.info("User URL " + userUri);
			final String[] data = userUri.split("/");
			userdata[0] = data[data.length - 1];
			logger.info("User id " + userdata[0]);
			// A second GET on that URI returns RDF whose foaf name property supplies the display
			// name.
			get = new HttpGet(userUri);
			jfsResponse = httpClient.execute(get, ThreadContext.get());

			// read the response
			sc = jfsResponse.getStatusLine().getStatusCode();
			if (sc != HttpStatus.SC_OK) {
				ErrorUtils.handleErrorResponse(jfsResponse, null);
			}
			// read the response body
			if (jfsResponse.getEntity() == null) {
				ErrorUtils.internalError(request, response,
				"User resource is empty");
			}
			final RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
			// read the model
			final Model model = entity.getModel();
			if (model != null) {
				final Resource user = model.getResource(userUri);

				final Property name = model
				.getProperty("http://xmlns.com/foaf/0.1/name");
				final Property group = model
				.getProperty("http://xmlns.com/foaf/0.1/group");
				final Statement groupStmt = user.getProperty(group);
				logger.debug("Group --> " + groupStmt);
				if (user != null && name != null) {
					userdata[1] = user.getProperty(name).getString();
				}
			}
		} catch (final Exception ex) {
			logger.error("Error " + ex.toString(), ex);
		}
		return userdata;
	}

	/**
	 * Returns true only when the consumer listing fetched from the team server contains
	 * applicationName as a substring; an invalid URL, transport error, missing body or parse
	 * failure gives false.
	 */
	public boolean verifyOAuthConsumerRegistration(String applicationName) {
		JazzHttpClient httpClient = HttpClientBuilder
		.buildOAuthProviderClient();

		OAuthConsumerProperties oauthConsumer = null;
		OAuthAccessToken oauthAccessToken = null;
		HttpContext st_httpcontextJAZZFunctionalUser = null;

		st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();

		// Consumer key and secret come from a properties file under the server path; if it cannot
		// be read both stay null and the consumer is still built from them.
		File propertiesFile = new File(RuntimeParams.getInstance().getServerPath()
				+"conf/rcladmin/RCLServerAdminConfiguration.properties");
		logger.info("File: "+propertiesFile.getAbsoluteFile());
		Properties propertiesFileRead = new Properties();

		String key = null;
		String secret = null;
		try
		{
			try (FileInputStream in = new FileInputStream(propertiesFile)) {
				propertiesFileRead.load(in);
			}
			key =(String) propertiesFileRead.get("consumer.key");
			secret =(String) propertiesFileRead.get("consumer.secret");

		}catch(Exception e)
		{
			logger.error("Could not read the RCLAdmin application key", e);

		}

		// The consumer properties and access token go into the context that execute receives
		// below.
		oauthConsumer = new OAuthConsumerProperties(key, secret);
		oauthAccessToken = new OAuthAccessToken("", "");

		OAuthContextUtil.setOAuthAccessToken(
				st_httpcontextJAZZFunctionalUser, oauthAccessToken);

		OAuthContextUtil.setOAuthConsumerProperties(
				st_httpcontextJAZZFunctionalUser, oauthConsumer);

		final String baseURL = teamServerprop
		.getProperty("com.ibm.team.repository.server.webapp.url");
		String getConsumer = baseURL
		+ "/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/consumers";
		HttpGet reqQueryForLQE = null;
		// No request is built when the validator rejects the URL, which skips straight to
		// returning false.
		if (null != URLValidator.getValidURL(getConsumer)) {
			reqQueryForLQE = new HttpGet(URLValidator.getValidURL(getConsumer));
		}
		if (reqQueryForLQE != null)
		{

		// The host is derived only for logging; the request itself uses the validated URL.
		URI reqUri = URI.create(getConsumer);
		HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
				reqUri.getScheme());
		logger.info("URI " + host.toURI());
		logger.info("Sending request to JTS \n");
		logger.info("Request line " + reqQueryForLQE.getRequestLine());

		HttpResponse localHTTPResponse = null;
		try {
			localHTTPResponse = httpClient.execute(reqQueryForLQE,
					st_httpcontextJAZZFunctionalUser);
		} catch (ClientProtocolException e) {
			logger.error("RCL_ADMIN_ERROR", e);

			return false;

		} catch (IOException e) {
			logger.error("RCL_ADMIN_ERROR", e);
			return false;
		} catch (Exception ex) {
			logger
			.error(
					"AOuth Consumer is not configured. Returning true.",
					ex);
			logger.error("RCL_ADMIN_ERROR", ex);
			return false;
		}
		logger.info(localHTTPResponse.getStatusLine());

		HttpEntity responseEntity = localHTTPResponse.getEntity();
		String strResponse = null;
		if (null != responseEntity) {
			try {
				strResponse = new String(EntityUtils
						.toString(responseEntity));

				// The test is a plain substring search over the whole response body, not a parse
				// of the listing.
				if (strResponse.indexOf(applicationName) == -1) {
					return false;
				} else {
					return true;
				}

			} catch (ParseException e) {
				logger.error("Error " + e.toString(), e);
				logger.error("RCL_ADMIN_ERROR", e);
				return false;
			} catch (IOException e) {
				logger.error("Error " + e.toString(), e);
				logger.error("RCL_ADMIN_ERROR", e);
				return false;
			}

		}

		}

		return false;
	}

	/**
	 * Function to get the mapped user id attribute
	 * 
	 * @param _bean
	 *            (ldap property conf bean)
	 * 
	 * @return String
	 */
	private static String getUserIdMappedAttr(LDAPConfBean _bean) {
		// Scans entries like userId=uid,mail=mail, giving uid; the last userId entry wins, and
		// null is returned when none has exactly one '='.
		String userIdMappedAttr = null;
		String userMap = _bean.getUserPropertyMap();
		String[] userProps = userMap.split(",");
		String[] attrIDs = new String[userProps.length];
		for (int i = 0; i < attrIDs.length; i++) {
			String[] keyval = userProps[i].split("=");
			if (keyval.length == 2) {
				if (keyval[0].equals("userId"))
					userIdMappedAttr = keyval[1];
			}
		}
		return userIdMappedAttr;
	}

	
	/**
	 * Function to get the distinguished name of the user
	 * 
	 * @param _bean
	 *            (ldap property conf bean)
	 * 
	 * @param username
	 *      		uid of the user to look for
	 *      
	 * @param userIdMappedAttr
	 * 		mapped user id attribute from the ldap property file
	 * 
	 * @return String
	 */
	private static synchronized String getUid(LDAPConfBean _bean, String username, String userIdMappedAttr) {
		try {
			NamingEnumeration<SearchResult> enumResult;
			// Without a mapped attribute no search is possible, so the caller gets null and
			// isUserMember then matches no member value.
			if (null == userIdMappedAttr) {
				logger.debug("Key is not available");
				return null;
			}
			logger.debug("User Id Mapped attribute is -->" + userIdMappedAttr);
			String[] attrIDs2 = {userIdMappedAttr};

			// Rebuilds the shared context and controls before each search so the settings below
			// apply to a fresh SearchControls.
			ldapinit(_bean);
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			constraints.setReturningAttributes(attrIDs2);

			
				// Filter is (attribute=value) with the URL-decoded username escaped, e.g. uid and
				// a username of j*doe give (uid=j\2adoe); only the first hit's full DN is
				// returned.
				enumResult = ctx.search(_bean.getBaseDN(),
						"(" + userIdMappedAttr + "=" + escapeLdapFilterValue(URLDecoder.decode(username)) + ")",
						constraints);
			
			if (enumResult.hasMore()) {

				SearchResult res = enumResult.nextElement();
				enumResult.close();

				logger.debug("Res :  " + res.getNameInNamespace());
				return res.getNameInNamespace();
			} else
				return null;

		} catch (Exception ex) {
			// Any naming or decoding failure yields null, the same as no match.
			logger.error("RCL_ADMIN_ERROR", ex);
			return null;
		}

	}

	/**
	 * Escapes the special characters of an LDAP search filter value (RFC 4515).
	 */
	private static String escapeLdapFilterValue(String value) {
		// Backslash, '*', '(', ')' and NUL each become a backslash plus two hex digits, and other
		// characters pass through, e.g. a(b) gives a\28b\29.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	
	/**
	 * Function to check if user is a member
	 * 
	 * @param _bean
	 *            (ldap property conf bean)
	 * 
	 * @param userid
	 *      		uid of the user to look for
	 * 
	 * @param groupName
	 *      		cn of the group to look for
	 *      
	 * @param userIdMappedAttribute
	 * 		mapped user id attribute from the ldap property file
	 * 
	 * @return boolean
	 */
	private static synchronized boolean isUserMember(LDAPConfBean _bean,String userid, String groupName, String userIdMappedAttribute) {

		String groupNametag = _bean.getGroupName();
		String groupMemberTag = _bean.getGroupMember();

		// The group name goes into the filter as given, e.g. cn and admins give (cn=admins),
		// searched under the base group DN.
		String filterStr = "(" + groupNametag + "=" + groupName + ")";

		String[] args = {_bean.getUsername(),
		                 _bean.getPassword(),_bean.getBaseGroupDN() };

		// Binds a context of its own with the configured principal, closed in the finally block
		// below.
		Hashtable env = new Hashtable(5, 0.75f);
		env.put(Context.INITIAL_CONTEXT_FACTORY,
		"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, _bean.getLdap_registry_location());
		
		env.put(Context.SECURITY_PRINCIPAL, args[0]);
		env.put(Context.SECURITY_CREDENTIALS, args[1]);
		NamingEnumeration<SearchResult> results = null;
		DirContext ctx = null;
		try {
			// Initialize the context
			logger.debug("Will bind to url("
					+ env.get(Context.PROVIDER_URL) + ")");
			ctx = new InitialDirContext(env);
			SearchControls memberConstraints = new SearchControls();
			memberConstraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attr = { groupMemberTag };
			memberConstraints.setReturningAttributes(attr);
			// At most 100000 matching groups are read.
			memberConstraints.setCountLimit((long) 100000);
			logger.debug("filterStr: " + filterStr);
			results = ctx.search(args[2], filterStr, memberConstraints);

			while (results.hasMoreElements()) {

				SearchResult res = results
				.nextElement();
				Attributes attrs = res.getAttributes();
				Attribute attrvalues = attrs.get(groupMemberTag);
				int size = attrvalues.size();
				String[] attrIDs2 = { userIdMappedAttribute };
				logger.debug("Size " + size);
				ldapinit(LDAPConfBean.getInstance());
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
				constraints.setReturningAttributes(attrIDs2);

				// Member values must equal the DN from getUid exactly, case included; the first
				// match returns true, and false comes only after every group is checked.
				for (int i = 0; i < size; i++) {
					String user = attrvalues.get(i).toString();
					logger.debug("data-->" + attrvalues.get(i));
					if(user.equals(userid))
						return true;
				}

			}

		} catch (NamingException e) {
			logger.error("RCL_ADMIN_ERROR", e);

			logger
			.error("Search example failed.");
			logger.debug("Error: " + e.toString());

			// A search failure counts as not a member.
			return false;
		} finally {
			try {
				if (results != null)
					results.close();
				if (ctx != null)
					ctx.close();
			} catch (NamingException e) {
				// the connection is given up either way
			}
		}
		return false;

	}

	/**
	 * Function to initialize the shared LDAP context and search controls.
	 * 
	 * @param _bean
	 *            (ldap property conf bean)
	 * 
	 * @return boolean true if the LDAP context could be created.
	 */
	private static synchronized boolean ldapinit(LDAPConfBean _bean) {

		try {
			logger.debug("Initializing LDAP ");

			logger.debug("Location: "
					+ _bean.getLdap_registry_location());

			Hashtable env = new Hashtable(5, 0.75f);
			env.put(Context.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, _bean
					.getLdap_registry_location());
			
			env.put(Context.SECURITY_PRINCIPAL, _bean.getUsername());
			env.put(Context.SECURITY_CREDENTIALS, _bean.getPassword());
			// Referrals returned by the server are ignored rather than followed.
			env.put(Context.REFERRAL, "ignore");
			// The old context is closed only after the new one is created, so a failed bind leaves
			// the previous ctx in place and returns false.
			DirContext previous = ctx;
			ctx = new InitialDirContext(env);
			if (previous != null)
				previous.close();
			constraints = new SearchControls();

			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
