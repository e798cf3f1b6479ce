package com.ibm.rcl.serverAdmin.util;

import javax.servlet.http.HttpServletRequest;

/**
 * This class should be used to hold all common APIs that are required by
 * multiple different servlets.
 */
public class AdminUtilities {
	public AdminUtilities() {
	}
	
	/**
	 * This method should be used to get active logged in user.
	 * @param request
	 * @return the user name after the first '_', or null if not logged in
	 */
	public String getLoggedInUser(HttpServletRequest request) {
		String user = null;

		// Attempt to get user from admin session (Validation done during login)
		if (request.getSession().getAttribute("User") != null) {
			// Example: ESAdmins_Administrator yields Administrator. A value without '_' is
			// returned whole, since indexOf gives -1 and the substring starts at 0.
			user = request.getSession().getAttribute("User").toString();

			// E.g. ESAdmins_Administrator
			user = user.substring(user.indexOf('_') + 1, user.length());
		}

		
		return user;
	}
	
	/**
	 * True only when ISADMIN is absent or not "true" and ISREPORTINGUSER is "true", ignoring case.
	 */
	public boolean isOnlyRCLReportingUser(HttpServletRequest request) {		
		boolean isOnlyReportingUser = true;
		if(request.getSession() != null) {
			if(request.getSession().getAttribute("ISADMIN") != null) {
				String isAdmin = request.getSession().getAttribute("ISADMIN").toString();
				if(isAdmin.equalsIgnoreCase("true")) {
					isOnlyReportingUser = false;
				} else {
					isOnlyReportingUser = true;
				}
			}
			if (isOnlyReportingUser) {
				if(request.getSession().getAttribute("ISREPORTINGUSER") != null) {
					String isReportingUser = request.getSession().getAttribute("ISREPORTINGUSER").toString();
					if(isReportingUser.equalsIgnoreCase("true")) {
						isOnlyReportingUser = true;
					} else {
						isOnlyReportingUser = false;
					}
				} else {
					isOnlyReportingUser = false;
				}
			}
		}
		return isOnlyReportingUser;
	}
}
