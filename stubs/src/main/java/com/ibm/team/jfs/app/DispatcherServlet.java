/*
 * Stand-in for the dispatcher servlet of the host framework that runs the application's REST services.
 * At start it calls the IAppInitializer named by the init-param "appInitializer" once, with the
 * configuration folder named by "configurationDirectory" (${name} is replaced by the system property).
 * Every other init-param whose name starts with "/" maps a servlet path to its RestService class; the
 * service is made at its first request. Each request becomes an httpcore HttpRequest (absolute URI,
 * headers, the servlet request in its parameters) and HttpResponse, and the response goes back to the
 * servlet response.
 */
package com.ibm.team.jfs.app;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class DispatcherServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DispatcherServlet.class.getName());

	private final HttpParams appParams = new BasicHttpParams();
	private final Map<String, RestService> services = new ConcurrentHashMap<String, RestService>();

	@Override
	public void init() throws ServletException {
		String initializer = getInitParameter("appInitializer");
		if (initializer == null) {
			return;
		}
		final String configurationDirectory = expand(getInitParameter("configurationDirectory"));
		try {
			IAppInitializer app = (IAppInitializer) loadClass(initializer).getDeclaredConstructor().newInstance();
			logger.info("Initializing the application with " + initializer);
			app.init(appParams, new IAppStaticContext() {
				public String getConfigurationDirectory() {
					return configurationDirectory;
				}
			});
		} catch (Exception e) {
			throw new ServletException("The application could not be initialized", e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		RestService service = getService(req.getServletPath());
		if (service == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		StringBuffer uri = req.getRequestURL();
		if (req.getQueryString() != null) {
			uri.append('?').append(req.getQueryString());
		}
		BasicHttpRequest request = new BasicHttpRequest(req.getMethod(), uri.toString(), HttpVersion.HTTP_1_1);
		for (Enumeration<String> names = req.getHeaderNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			for (Enumeration<String> values = req.getHeaders(name); values.hasMoreElements();) {
				request.addHeader(name, values.nextElement());
			}
		}
		HttpParams params = new DefaultedHttpParams(new BasicHttpParams(), appParams);
		params.setParameter(RequestParams.SERVLET_REQUEST, req);
		request.setParams(params);
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");

		ThreadContext.clear();
		try {
			if (!service.service(req.getMethod(), request, response)) {
				if ("GET".equals(req.getMethod())) {
					service.doGet(request, response);
				} else if ("POST".equals(req.getMethod())) {
					service.doPost(request, response);
				} else {
					response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
				}
			}
		} finally {
			ThreadContext.clear();
		}

		resp.setStatus(response.getStatusLine().getStatusCode());
		for (Header header : response.getAllHeaders()) {
			resp.addHeader(header.getName(), header.getValue());
		}
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			if (resp.getContentType() == null && entity.getContentType() != null) {
				resp.setContentType(entity.getContentType().getValue());
			}
			entity.writeTo(resp.getOutputStream());
		}
	}

	private RestService getService(String path) throws ServletException {
		RestService service = services.get(path);
		String className = getInitParameter(path);
		if (service == null && className != null && path.startsWith("/")) {
			try {
				service = (RestService) loadClass(className).getDeclaredConstructor().newInstance();
			} catch (Exception | LinkageError e) {
				throw new ServletException("The service " + className + " could not be made", e);
			}
			services.putIfAbsent(path, service);
		}
		return service;
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
	}

	/** Replaces each ${name} in value by the system property of that name. */
	public static String expand(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
