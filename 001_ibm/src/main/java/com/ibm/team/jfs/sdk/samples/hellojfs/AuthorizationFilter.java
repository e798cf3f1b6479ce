/*
 * Decides for each request whether to pass it down the filter chain, answer 404, or send a 302
 * redirect to a logout, setup-error or unauthorized page. doFilter first classifies the URI by
 * substring tests, then checks that a requested JSP exists under the server's tomcat/webapps
 * directory, then skips all session checks for a fixed set of exempt pages and for URIs the
 * classification leaves out. For the remaining requests it reads two static flags shared with
 * AppInitializer, clearing isNewLaunch after it fires, and then the session attributes User,
 * ISADMIN and ISREPORTINGUSER. Each redirect or 404 returns without calling the chain.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public  class AuthorizationFilter implements Filter {
	
	/**
	 * Created from the class name on the first doFilter call, because init does nothing.
	 */
	private static Logger logger = null;
    

	/**
	 * The filter holds no resources, so there is nothing to release.
	 */
	public  void destroy() {
	}

	public  void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		// extracts a current page URL from the HttpServletRequest
		if (logger == null) {
			logger = Logger.getLogger(getClass().getName());
		}

		HttpServletRequest request = (HttpServletRequest) req;
		String requestURI = request.getRequestURI();
		// the page asked for within the application, decoded and without path parameters
		String page = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		String redirectPage = null;
		
		
		logger.debug("Request URI "+requestURI);
		// This flag decides whether the session checks below run at all. It starts true, turns
		// false when the URI contains "report" but not "reporting" or does not end in .jsp, and is
		// forced back to true for any URI containing "reporting" or "serveradmin". For example,
		// "/app/api/items" and "/app/report.jsp" end false, while "/app/serveradmin/list" ends
		// true.
		boolean isNotJSOrRestServiceRequest = true;
		boolean isReachableResource = false;
		
				
		//Check if page is reporting or reporting service request. Then only allow
		//If the page is either serveradmin/globaladmin then there is a checkup later
		if ((requestURI.indexOf("report") != -1 && 
				requestURI.indexOf("reporting") == -1 
				|| !requestURI.endsWith(".jsp"))){
			isNotJSOrRestServiceRequest = false;
		}
		
		// These overrides run after the test above, so the order matters: a non-JSP URI containing
		// reporting or serveradmin still gets the session checks.
		if(requestURI.indexOf("reporting") != -1){
			isNotJSOrRestServiceRequest = true;
		}
		
		if(requestURI.indexOf("serveradmin") != -1){
			isNotJSOrRestServiceRequest = true;
		}
		
		//Check if page exists in location or request
		//is valid root request
		
		
		if(requestURI.endsWith(".jsp")){
			// The raw request URI, including the context path, is appended to the server path;
			// e.g. "/app/a.jsp" gives server path + "tomcat/webapps//app/a.jsp". A missing JSP
			// gets a 404 and the chain is not called, while non-JSP URIs skip this existence test.
			File resourceFile = new File(RuntimeParams.getInstance().getServerPath()+"tomcat/webapps/"+requestURI);
			logger.debug("Resource location tomcat/webapps" + requestURI);
			if(!resourceFile.exists()){
				logger.debug("Resource does not exists");
				HttpServletResponse resp = (HttpServletResponse) res;
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				isReachableResource = false;
				return;
			}else{
				logger.debug("Resource exists and of type JSP");
				isReachableResource = true;
			}
		}else{
			logger.debug("Resource is not of type JSP.");
			isReachableResource = true;
		}

		
		//Do this filtering only only if the URLs are not excepted
		if(isReachableResource && (!page.equals("/Error.jsp")
									&& !page.equals("/SetupError.jsp")
									&& !page.equals("/Unauth.jsp")
								    && !page.equals("/Logout.jsp") 
									&& !page.equals("/LogOff.jsp") 
									&& !page.equals("/Banner.jsp") 
									&& !page.equals("/Main.jsp") 
									&& !page.equals("/hello")
									&& !page.equals("/jts-registration")
									&& isNotJSOrRestServiceRequest 
									&& !page.equals("/rootservices"))){

				// Reached only for existing resources outside the exempt pages whose flag above is
				// true. The exempt names are compared against page, which holds servlet path plus
				// path info and so excludes the context path and the query string.
				logger.info("This is not a logout or landing page flow.");
				
				//if the user registry was changed, then show user registry Error Page
				logger.info("Is switch of user registry detected: "+AppInitializer.isUserRegistrySwitched);
				
				if(AppInitializer.isNewLaunch){
					AppInitializer.isNewLaunch = false;
					redirectPage = "Logout.jsp";
					HttpServletRequest req1 = (HttpServletRequest) req;
					HttpServletResponse resp1 = (HttpServletResponse) res;
					resp1.setHeader("Location", req1.getScheme() + "://"
							+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
							+ "/" + redirectPage);// set location
					resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
					return;
				}
				
				
				// While a user registry switch is flagged, every guarded request goes to
				// SetupError.jsp. This test comes before the session check, so logged-in users are
				// redirected too.
				if(AppInitializer.isUserRegistrySwitched){
					
					redirectPage = "SetupError.jsp";
					
					
					HttpServletRequest req1 = (HttpServletRequest) req;
					HttpServletResponse resp1 = (HttpServletResponse) res;
				    resp1.setHeader("Location", req1.getScheme() + "://"
				    				+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
				    				+ "/" + redirectPage);// set location
				    resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
				    return;
				    
				}
				    
				else if (request.getSession().getAttribute("User") == null || 
						request.getSession().getAttribute("User").toString().trim().equalsIgnoreCase("")) {
					
					// A User attribute that is absent, or blank after trimming, counts as not
					// logged in. getSession() creates a session when none exists, so for a new
					// visitor the attribute is simply null.
					logger.info("This page or service attempted without any authorization hence logging out");
					redirectPage = "Logout.jsp";
					
					
					HttpServletRequest req1 = (HttpServletRequest) req;
					HttpServletResponse resp1 = (HttpServletResponse) res;
					resp1.setHeader("Location", req1.getScheme() + "://"
							+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
							+ "/" + redirectPage);// set location
					resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
					return;
				}
				else{
					
					logger.info("This page or service attempted checked for any authorization");
					// URIs containing serveradmin or global_settings need an ISADMIN value whose
					// string form is "true" ignoring case; a missing attribute or any other value
					// redirects to Unauth.jsp. Because this test comes first, a URI containing
					// both serveradmin and reporting takes this branch.
					if (requestURI.indexOf("serveradmin") != -1  || requestURI.indexOf("global_settings") != -1) {
						/*
						 * If the page is for server admin only allow for server admin If reporting or other pages
						 * allow for either server admin or reporting user on reporting or reporting
						 * services page
						 */
						
						logger.info("This page or service attempted is Global Settings or Server Admin related -> "+requestURI);
						if(request.getSession().getAttribute("ISADMIN") == null){
							logger.info("This page or service attempted without server admin authorization hence logging out");
							redirectPage = "Unauth.jsp";
							
							HttpServletRequest req1 = (HttpServletRequest) req;
							HttpServletResponse resp1 = (HttpServletResponse) res;
							resp1.setHeader("Location", req1.getScheme() + "://"
									+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
									+ "/" + redirectPage);// set location
							resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
							return;		
						}else{
							String isAdmin = request.getSession().getAttribute("ISADMIN").toString();
							logger.info("Admin access for guest -> "+isAdmin);
							if(!isAdmin.equalsIgnoreCase("true")){
								logger.info("Since Admin access is false, returning to logout page");
								redirectPage = "Unauth.jsp";
								
								
								HttpServletRequest req1 = (HttpServletRequest) req;
								HttpServletResponse resp1 = (HttpServletResponse) res;
								resp1.setHeader("Location", req1.getScheme() + "://"
										+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
										+ "/" + redirectPage);// set location
								resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
								return;
							}
							//Take to requested page
							logger.info("Since Admin access is true, returning to page asked for");
						}
					}else if(requestURI.indexOf("reporting") != -1 ){	
						logger.info("This page or service attempted is Reporting related -> "+requestURI);
						
						// Reporting URIs accept either an admin (ISADMIN "true") or a reporting
						// user (ISREPORTINGUSER "true"). The admin test runs first, so
						// ISREPORTINGUSER is read only for non-admins.
						boolean isReportingAuth = false;
						if(request.getSession().getAttribute("ISADMIN") != null){
							
							String isAdmin = request.getSession().getAttribute("ISADMIN").toString();
							logger.info("Admin access for guest -> "+isAdmin);
							if(isAdmin.equalsIgnoreCase("true")){
								logger.info("Since Admin access is true, returning to page asked for");
								isReportingAuth = true;
							}
						}
						
						
						
						// For a non-admin, a missing ISREPORTINGUSER or any value other than
						// "true" sends the request to Unauth.jsp.
						if(!isReportingAuth){				
							//for Reporting
							if(request.getSession().getAttribute("ISREPORTINGUSER") == null){
								logger.info("This page or service attempted without server admin authorization hence logging out");
								redirectPage = "Unauth.jsp";
								
								
								HttpServletRequest req1 = (HttpServletRequest) req;
								HttpServletResponse resp1 = (HttpServletResponse) res;
								resp1.setHeader("Location", req1.getScheme() + "://"
										+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
										+ "/" + redirectPage);// set location
								resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
								return;			
							}else{
								String isReportingUser = request.getSession().getAttribute("ISREPORTINGUSER").toString();
								logger.info("Reporting access for guest -> "+isReportingUser);
								
								if(!isReportingUser.equalsIgnoreCase("true")){
									logger.info("Since Reporting access is false, returning to logout page");
									redirectPage = "Unauth.jsp";
									
									
									HttpServletRequest req1 = (HttpServletRequest) req;
									HttpServletResponse resp1 = (HttpServletResponse) res;
									resp1.setHeader("Location", req1.getScheme() + "://"
											+ req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath()
											+ "/" + redirectPage);// set location
									resp1.setStatus(HttpServletResponse.SC_FOUND);// set status code
									return;						
								}
								
								//Take to requested page
								logger.info("Since Reporting access is true, returning to page asked for");
							}
						} //not admin
					}//reporting
				}
		}//isReachableResource
		
		
		// Every redirect and the 404 return early, so execution reaches this point only when the
		// request passed the checks or was exempt from them. A URI matching none of serveradmin,
		// global_settings or reporting passes on a valid User alone.
		if (redirectPage == null){
			//if all well, causes continue on with the request
			chain.doFilter(req, res);
		}
	
	}

	/**
	 * No settings are read from filterConfig.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
