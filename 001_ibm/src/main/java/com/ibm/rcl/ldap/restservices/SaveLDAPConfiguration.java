package com.ibm.rcl.ldap.restservices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.rcl.serverAdmin.util.URLValidator;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * This class is 
 * 
 *   A) Invoked when the User clicks on Save button on the LDAP Configuration Page.
 *      It takes  the following inputs from LDAP Configuration Page.
 *	LDAP URL	
 *	Admin User	
 *	Password	
 *	Base DN
 *	User Properties Mapping	
 *	Base Group DN
 *	Group Name Property	
 *	Group Member Property	
 *	Groups Mappings
 *  
 *   B) It reads a template conf file named LDAPRepotoTemplate.conf and
 *      and replaces the placeholders with the values obtained from LDAP configuration Page.
 *      
 *   C) It starts the setup for the RepoTool configuration with the above created configuration
 *      file by making a call to call to performCustomeSetup.sh
 *
 */
@SuppressWarnings({ "deprecation", "restriction" })
public class SaveLDAPConfiguration extends HelloBase {

	private static String fs = null;
	private static volatile boolean isSaveInProgress = false;
	public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	private HttpServletRequest _req = null;
	private static boolean repotoolSuccess = false;
	private static Logger logger = null;

	/**
	 * This method helps replace the configuration file used for tomcat conf.
	 */
	private static boolean replaceXMLAfterLDAP(String JTS_HOME,
			String backupfile, String modifiedName, String relativeLocation) {
		List<String> creationTimeList = new ArrayList<String>();
		File tomcatConf = null;
		try {
			tomcatConf = new File(URLValidator.fileValidator(JTS_HOME
					+ relativeLocation));
			logger.debug("Tomcat conf initialized successfully");
		} catch (Exception ex) {

			logger.error("Error while reading Tomcat Configuration file.", ex);
			return false;
		}
		if (tomcatConf == null || !tomcatConf.isDirectory()
				|| !tomcatConf.exists()) {
			logger.error("Error : JTS HOME is not correctly set : " + JTS_HOME);
			return false;
		}
		File tempfiletobemoved = null;
		File[] files = tomcatConf.listFiles();
		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			if (filename.equalsIgnoreCase(backupfile)) {
				tempfiletobemoved = files[i];
			}
			if (filename.indexOf(modifiedName) != -1) {
				// Extract the timestamp part of the generated file name.
				String creationTime = filename.replaceAll(modifiedName, "")
						.replaceAll(".xml", "");
				logger.debug("Timestamp  " + creationTime);
				creationTimeList.add(creationTime);
			}
		}
		Collections.sort(creationTimeList);
		if (creationTimeList.size() > 0 && tempfiletobemoved != null) {
			String ldaptobereplaced = creationTimeList.get(
					creationTimeList.size() - 1).toString();
			logger.debug("ldaptobereplaced " + ldaptobereplaced);
			logger.debug("Replacing from location "
					+ tomcatConf.getAbsolutePath());
			@SuppressWarnings("unused")
			long unixtime = System.currentTimeMillis() / 1000L;
			boolean backupTomcatConfFile = tempfiletobemoved
					.renameTo(new File(tomcatConf.getAbsolutePath() + fs
							+ backupfile + "_tomcat"));
			logger.debug("Back up of tomcat configuration back up "
					+ backupTomcatConfFile);
			if (!backupTomcatConfFile)
				return false;
			logger.debug("RENAMING : " + backupfile + " to " + backupfile
					+ "_tomcat"
					+ tempfiletobemoved.renameTo(new File(tomcatConf
							.getAbsolutePath() + fs + backupfile + "_tomcat")));
			File ldapFileTobereplaced = new File(tomcatConf.getAbsolutePath()
					+ fs + modifiedName + ldaptobereplaced + ".xml");
			boolean isReplaced = ldapFileTobereplaced.renameTo(new File(tomcatConf
					.getAbsolutePath() + fs + backupfile));
			logger.debug("RENAMING : " + modifiedName + ldaptobereplaced
					+ ".xml to " + backupfile
					+ ":"
					+ isReplaced);
			return isReplaced;
		}
		return false;
	}

	private static boolean replaceFile(String inputFile, String outputFile,
			LDAPConfBean _bean) {

		BufferedReader br = null;
		try {

			String sCurrentLine;

			br = new BufferedReader(new FileReader(inputFile));

			File file = null;
			try {
				file = new File(URLValidator.fileValidator(outputFile));
			} catch (Exception e) {
				logger.debug("Validation of file " + outputFile
						+ " failed. Creating a new file.", e);
				if (URLValidator.filePathValidator(outputFile) != null) {
					file = new File(URLValidator.filePathValidator(outputFile));
					logger.debug("File does not exists. Creating a new file "
							+ outputFile);
					file.createNewFile();
				}
			}

			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);

			String jazzGroupMap = createJazzGroupMap(_bean.getGroupMap());
			logger.debug("Jazz group map  " + jazzGroupMap);
			logger.debug("Jazz Group 1: " + handleSpecialChars(jazzGroupMap));
			logger.debug("Jazz Group 2: "
					+ handleEscapeChars(handleSpecialChars(jazzGroupMap)));

			logger.debug("User  " + _bean.getUsername());
			logger.debug("User 1: "
							+ handleSpecialChars(_bean.getUsername()));
			logger.debug("User 2: "
							+ handleEscapeChars(handleSpecialChars(_bean.getUsername())));
			String _gdPassword = _bean.getPassword();

			while ((sCurrentLine = br.readLine()) != null) {
				logger.debug(sCurrentLine);
				if (sCurrentLine.indexOf("%REGISTRY_TYPE%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst(
									"%REGISTRY_TYPE%",
									handleEscapeChars(handleSpecialChars(_bean
											.getRegistry_type())));
					logger.debug("%REGISTRY_TYPE%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%REGISTRY_LOCATION%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst(
									"%REGISTRY_LOCATION%",
									handleEscapeChars(handleSpecialChars(_bean
											.getLdap_registry_location())));
					logger.debug("%REGISTRY_LOCATION%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%REGISTRY_PASSWORD%") != -1) {
					CharSequence passSeq = escapeLineBreaks(_bean.getPassword());
					sCurrentLine = sCurrentLine.replace(
							"%REGISTRY_PASSWORD%", passSeq);
				}	
				if (sCurrentLine.indexOf("%MAIL_ENABLE%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%MAIL_ENABLE%", "false");
					logger.debug("%MAIL_ENABLE%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%MEMBER_OF_GROUP%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%MEMBER_OF_GROUP%",
									handleEscapeChars(handleSpecialChars(_bean.getGroupMember())));
					logger.debug("%MEMBER_OF_GROUP%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%BASE_GROUP_DN%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%BASE_GROUP_DN%",
									handleEscapeChars(handleSpecialChars(_bean.getBaseGroupDN())));
					logger.debug("%BASE_GROUP_DN%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%REGISTRY_USERNAME%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%REGISTRY_USERNAME%",
									handleEscapeChars(handleSpecialChars(_bean.getUsername())));
					logger.debug("%REGISTRY_USERNAME%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%SERVER_WEBAPPS_URL%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%SERVER_WEBAPPS_URL%",
									handleEscapeChars(handleSpecialChars(_bean.getWebURL())));
					logger.debug("%SERVER_WEBAPPS_URL%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%USER_ATTRIBUTE_MAPPING%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%USER_ATTRIBUTE_MAPPING%",
									handleEscapeChars(handleSpecialChars(_bean.getUserPropertyMap())));
					logger.debug("%USER_ATTRIBUTE_MAPPING%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%BASE_DN%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%BASE_DN%",
									handleEscapeChars(handleSpecialChars(_bean.getBaseDN())));
					logger.debug("%BASE_DN%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%REPORTING_GROUPS%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst("%REPORTING_GROUPS%",
									handleEscapeChars(handleSpecialChars(jazzGroupMap)));
					logger.debug("%REPORTING_GROUPS%" + sCurrentLine);
				}
				if (sCurrentLine.indexOf("%GROUP_ATTRIBUTE%") != -1) {
					sCurrentLine = sCurrentLine
							.replaceFirst(
									"%GROUP_ATTRIBUTE%",
									handleEscapeChars(
											handleEscapeChars(
													handleSpecialChars(_bean.getGroupName())
											)
									)
							);
					logger.debug("%GROUP_ATTRIBUTE%" + sCurrentLine);
				}
				bw.write(sCurrentLine);
				bw.write("\n");
			}
			bw.close();
			// Close the stream
			br.close();
		} catch (IOException e) {
			logger.error("RCL_ADMIN_ERROR", e);
			return false;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				logger.error("RCL_ADMIN_ERROR", ex);
				return false;
			}
		}
		return true;
	}

	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpRequest request, HttpResponse response)
			throws IOException {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		if (isSaveInProgress == false) {
			isSaveInProgress = true;
			try {
			String PATH_URL_TS = RuntimeParams.getInstance().getServerPath();
			logger.debug("CUR_PATH : " + PATH_URL_TS);
			HelloBase.teamServerprop.load(new FileInputStream(PATH_URL_TS
					+ "conf" + File.separator + "jts" + File.separator
					+ "teamserver.properties"));
			String registry_type = HelloBase.teamServerprop
					.getProperty("com.ibm.team.repository.user.registry.type");
			if (registry_type != null) {
				fs = File.separator;
				LDAPConfBean _bean = LDAPConfBean.getInstance();
				try {
					_req = (HttpServletRequest) (RequestParams
							.getServletRequest(request.getParams()));
					String ldapurl = handlePlusEncoding(_req
							.getParameter("txtldapURL"));
					String user = handlePlusEncoding(_req
							.getParameter("txtadmin"));
					String password = handlePlusEncoding(_req
							.getParameter("txtpassword"));
					String base = handlePlusEncoding(_req
							.getParameter("txtbase"));
					String usermapping = handlePlusEncoding(_req
							.getParameter("txtusermapping"));
					String basegroup = handlePlusEncoding(_req
							.getParameter("txtbasegroup"));
					String applicationldapgroup = handlePlusEncoding(_req
							.getParameter("txtapplicationldapgroupmap"));
					String groupnameprop = handlePlusEncoding(_req
							.getParameter("txtgroupnameprop"));
					String groupmemberprop = handlePlusEncoding(_req
							.getParameter("txtgroupmemberprop"));
					logger.debug("getServerName:" + _req.getServerName());
					logger.debug("getContextPath:" + _req.getContextPath());
					logger.debug("getServerPort:" + _req.getServerPort());

					String serverHost = _req.getServerName();
					int port= 9080;
				    String protocol = "http";
					String SERVER_WEBAPPS_URL = protocol+"://" + serverHost + ":"
					                    + port + "/jts";
					_bean.setWebURL(SERVER_WEBAPPS_URL);
					
					//LDAP is the only accecpted registry type!!
					_bean.setRegistry_type("LDAP");

					if (ldapurl != null && !ldapurl.trim().equals("")) {
						logger.debug("ldapurl " + ldapurl);
						_bean.setLdap_registry_location(ldapurl);
					} else {
						logger.debug("ldapurl is null");
						_bean.setLdap_registry_location("ldap://localhost:389");
					}

					if (user == null || user.equals("")) {
						logger.debug("user is null. Setting default : Anonymous call to LDAP.");

					} else {
						logger.debug("User " + user);
						_bean.setUsername(user);
					}

					if (password == null || password.equals("")) {
						logger.debug("password is null. Setting default : Anonymous call to LDAP.");
					} else {
						_bean.setPassword(password);
					}

					if (base != null && !base.trim().equals("")) {
						logger.debug("base " + base);
						_bean.setBaseDN(base);
					} else {
						logger.debug("base is null");
						_bean.setBaseDN("ou=people,dc=jazz,dc=net");
					}

					if (usermapping != null && !usermapping.trim().equals("")) {
						logger.debug("usermapping " + usermapping);
						_bean.setUserPropertyMap(usermapping);
					} else {
						logger.debug("usermapping is null");
						_bean.setUserPropertyMap("userId=uid,name=cn,emailAddress=mail");
					}

					if (basegroup != null && !basegroup.trim().equals("")) {
						logger.debug("basegroup " + basegroup);
						_bean.setBaseGroupDN(basegroup);
					} else {
						logger.debug("basegroup is null");
						_bean.setBaseGroupDN("ou=RCLGroups,dc=ibm,dc=com");
					}

					if (applicationldapgroup != null
							&& !applicationldapgroup.trim().equals("")) {
						logger.debug("applicationldapgroup "
								+ applicationldapgroup);
						_bean.setGroupMap(applicationldapgroup);
					} else {
						logger.debug("applicationldapgroup is null");
						_bean.setGroupMap("RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
					}

					if (groupnameprop != null
							&& !groupnameprop.trim().equals("")) {
						logger.debug("groupnameprop " + groupnameprop);
						_bean.setGroupName(groupnameprop);
					} else {
						logger.debug("groupnameprop is null");
						_bean.setGroupName("cn");
					}

					if (groupmemberprop != null
							&& !groupmemberprop.trim().equals("")) {
						logger.debug("groupmemberprop " + groupmemberprop);
						_bean.setGroupMember(groupmemberprop);
					} else {
						logger.debug("groupmemberprop is null");
						_bean.setGroupMember("members");
					}

					String PATH_URL = RuntimeParams.getInstance()
							.getServerPath();
					logger.debug("CUR_PATH : " + PATH_URL);
					if (replaceFile(PATH_URL + "LDAPRepotoTemplate.conf",
							PATH_URL + "LDAPRepoto.conf", _bean)) {
						logger.debug("REPO TOOL CONF FILE CREATED");
						logger.debug("Execute the script");
						// execute the repotool.
						try {
							String osProperty = System.getProperty("os.name")
									.toLowerCase();
							Process process = null;
							if (osProperty.contains("windows")) {
								String[] command = new String[] { "cmd", "/c",
										"performCustomSetup.bat" };
								ProcessBuilder procBuilder = new ProcessBuilder(
										command);
								try {
									procBuilder.directory(new File(URLValidator
											.fileValidator(PATH_URL)));
									process = procBuilder.start();
								} catch (IOException e) {
									logger.error("RCL_ADMIN_ERROR", e);
									logger.error(
											"IOExceptio occurred with trying to start the process: "
													+ command
													+ ".Exitting !!!", e);
									logger.error(GetResourcesFromBundles
											.GetResource(Locale.ENGLISH,
													"ldap.conffailed.msg"));
									response.setEntity(new StringEntity(
											GetResourcesFromBundles.GetResource(
													_req.getLocale(),
													"ldap.conffailed.msg")));
									isSaveInProgress = false;
									return;
								} catch (Exception ex) {
									logger.error(
											"File validation failed: "
													+ PATH_URL, ex);
									logger.error(GetResourcesFromBundles
											.GetResource(Locale.ENGLISH,
													"ldap.conffailed.msg"));
									response.setEntity(new StringEntity(
											GetResourcesFromBundles.GetResource(
													_req.getLocale(),
													"ldap.conffailed.msg")));
									isSaveInProgress = false;
									return;
								}
							} else {
								String cmd[] = new String[] { "/bin/sh",
										PATH_URL + "performCustomSetup.sh" };
								try {
									process = Runtime.getRuntime().exec(
											URLValidator.verifiedExecCmd(cmd));
								}catch(Exception ex){
									logger.error("Exceution command is not valid: "+cmd[1], ex);
								}
							}
							String line;
							InputStream stderr;
							if (process != null) {
								stderr = process.getErrorStream();
								stderr = process.getErrorStream();
								// Wait for the script to finish by draining its output
								InputStream stdout = process.getInputStream();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(stdout));
								line = reader.readLine();
								while (line != null) {
									if (line.trim().equals("--EOF--")) {
										break;
									}
									line = reader.readLine();
								}
								logger.debug("REPO TOOL IS DONE. REPLACE THE FILES");
								File logFile = null;
								try {
									logFile = new File(
											URLValidator
													.fileValidator(PATH_URL
															+ "repotools-jts_setup.log"));
								} catch (Exception ex) {
									logger.error("Validation of file "
											+ PATH_URL + " failed", ex);
									logger.error(GetResourcesFromBundles
											.GetResource(Locale.ENGLISH,
													"ldap.conffailed.msg"));
									response.setEntity(new StringEntity(
											GetResourcesFromBundles.GetResource(
													_req.getLocale(),
													"ldap.conffailed.msg")));
									isSaveInProgress = false;
									return;
								}
								BufferedWriter out = null;
								int lineCnt = 0;
								if (logFile.exists() && logFile.isFile()) {
									BufferedReader br = new BufferedReader(
											new FileReader(PATH_URL
													+ "repotools-jts_setup.log"));
									// Used for the error handling
									String sCurrentLine;
									while ((sCurrentLine = br.readLine()) != null) {
										lineCnt++;
										if (lineCnt == 8) {
											if (sCurrentLine
													.indexOf("Setup was canceled by the user.") != -1) {
												repotoolSuccess = true;
												logger.debug("Repotool ended successfully");
												break;
											}
										}
									}
								}
								boolean isJTSwebReplaced = false;
								if (repotoolSuccess) {
									// Replace the server.xml.
									logger.debug("Replacing server.xml with the new server.xml generated by repotool");
									boolean isServerReplaced = replaceXMLAfterLDAP(
											PATH_URL, "server.xml",
											"server-LDAP", "tomcat" + fs
													+ "conf" + fs);
									if (isServerReplaced) {
										logger.debug("Replacing JTS web.xml with the new web.xml generated by repotool");
										isJTSwebReplaced = replaceXMLAfterLDAP(
												PATH_URL, "web.xml",
												"web-LDAP", "tomcat" + fs
														+ "webapps" + fs + "jts"
														+ fs + "WEB-INF" + fs);
									}
								}
								
								if (isJTSwebReplaced) {
									_bean.saveAsProperty(PATH_URL, "conf/ldapconf.properties");
									logger.debug("Replacing passkey in the server.xml file.");
									replacePasskey(PATH_URL + "tomcat" + fs
											+ "conf" + fs, "server.xml",
											_bean.getPassword());
									AppInitializer.isUserRegistrySwitched = true;
									response.setEntity(new StringEntity("LDAP Configuration is complete."));
								} else {
									logger.error(GetResourcesFromBundles
											.GetResource(Locale.ENGLISH,
													"ldap.conffailed.msg"));
									response.setEntity(new StringEntity(
											GetResourcesFromBundles.GetResource(
													_req.getLocale(),
													"ldap.conffailed.msg"),"UTF-8"));
								}
							} else {
								logger.debug("Repotool process is null");
								logger.error(GetResourcesFromBundles
										.GetResource(Locale.ENGLISH,
												"ldap.conffailed.msg"));
								response.setEntity(new StringEntity(
										GetResourcesFromBundles.GetResource(
												_req.getLocale(),
												"ldap.conffailed.msg"),"UTF-8"));
							}

						} catch (Exception ex) {
							logger.error("RCL_ADMIN_ERROR", ex);
						}
					} else {
						logger.debug("FAILED");
						logger.error(GetResourcesFromBundles.GetResource(
								Locale.ENGLISH, "ldap.conffailed.msg"));
						response.setEntity(new StringEntity(
								GetResourcesFromBundles.GetResource(
										_req.getLocale(),
										"ldap.conffailed.msg")));
					}
				} catch (Exception ex) {
					logger.error("RCL_ADMIN_ERROR", ex);
					logger.error(GetResourcesFromBundles.GetResource(
							Locale.ENGLISH, "ldap.conffailed.msg"));
					response.setEntity(new StringEntity(
							GetResourcesFromBundles.GetResource(
									_req.getLocale(), "ldap.conffailed.msg")));
				}
			} else {
				logger.error(GetResourcesFromBundles.GetResource(
						Locale.ENGLISH, "ldap.conffailed.msg"));
				response.setEntity(new StringEntity(
						GetResourcesFromBundles.GetResource(_req.getLocale(),
								"ldap.conffailed.msg")));
				response.setEntity(new StringEntity(
						"Application not started properly."));
			}
			} finally {
				isSaveInProgress = false;
			}
		} else {
			logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH,
					"ldap.conffailed.msg"));
			response.setEntity(new StringEntity(GetResourcesFromBundles
					.GetResource(_req.getLocale(), "ldap.conffailed.msg")));
			response.setEntity(new StringEntity("LDAP Save is in progress."));
		}
	}

	private static void replacePasskey(String location, String sourceFileName,
			String passkey) {
		BufferedReader br = null;
		int len = passkey.length();
		String substitute = "";
		for (int i = 0; i < len; i++)
			substitute += "\\*";
		String xmlContent = "";
		substitute = "\\*\\*\\*\\*\\*\\*\\*\\*\\*\\*\\*";
		FileWriter modifiedServerXML = null;
		BufferedWriter out = null;

		try {
			br = new BufferedReader(new FileReader(location + fs
					+ sourceFileName));

			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				// Replace the masked password with the passkey.
				if (sCurrentLine.indexOf("connectionPassword") != -1) {
					sCurrentLine = sCurrentLine.replaceAll(substitute,
							Matcher.quoteReplacement(passkey));
				}
				xmlContent += sCurrentLine;
				xmlContent += "\n";
			}
			br.close();
			modifiedServerXML = new FileWriter(location + fs + sourceFileName);
			out = new BufferedWriter(modifiedServerXML);
			out.write(xmlContent);
			out.close();
		} catch (Exception ex) {
			logger.error("RCL_ADMIN_ERROR", ex);
		}

	}

	public static String createJazzGroupMap(String applicationldapgroup) {

		if (applicationldapgroup == null
				|| applicationldapgroup.trim().equals("")) {
			logger.debug("applicationldapgroup is null");
			return null;
		} else {
			logger.debug("applicationldapgroup " + applicationldapgroup);
			String jazzGroupMap = null;
			// Replace '\\,' with '\\2C', followed by split on ','.
			// Replace '\\=' with '\\3D'.
			while (applicationldapgroup.indexOf("\\,") != -1) {
				applicationldapgroup = applicationldapgroup.replace("\\,",
						"\\2C");
			}
			String[] rclappgrouparr = applicationldapgroup.split(",");
			for (int rclgroupmapindex = 0; rclgroupmapindex < rclappgrouparr.length; rclgroupmapindex++) {
				// Identify Key=Value
				while (rclappgrouparr[rclgroupmapindex].indexOf("\\=") != -1) {
					rclappgrouparr[rclgroupmapindex] = rclappgrouparr[rclgroupmapindex]
							.replace("\\=", "\\3D");
				}
				String keyval[] = rclappgrouparr[rclgroupmapindex].trim().split(
						"=");
				if (keyval.length == 2) {
					if (keyval[0].trim().equals("RCLAdmin")) {
						if (jazzGroupMap == null) {
							jazzGroupMap = "";
						} else {
							jazzGroupMap += ", ";
						}
						jazzGroupMap += "JazzAdmins=" + keyval[1];
					}
					if (keyval[0].trim().equals("RCLReportingUser")) {
						if (jazzGroupMap == null) {
							jazzGroupMap = "";
						} else {
							jazzGroupMap += ", ";
						}
						jazzGroupMap += "JazzUsers="
								+ keyval[1]
								+ ", JazzDWAdmins="
								+ keyval[1]
								+ ", JazzProjectAdmins="
								+ keyval[1]
								+ ", JazzGuests="
								+ keyval[1];
					}
				}
			}
			if (jazzGroupMap != null) {
				logger.debug(jazzGroupMap);
				return jazzGroupMap;
			} else {
				logger.debug("Null");
			}
		}
		return null;
	}

	public static void main(String args[]) {

		logger.debug("Execute the script");
		try {

			fs = File.separator;
			String PATH_URL = "C:\\Users\\IBM_ADMIN\\IBM\\RCL\\RLKSAdmin_14June\\server"
					+ fs;
			String osProperty = System.getProperty("os.name").toLowerCase();
			Process process = null;

			if (osProperty.contains("windows")) {

				// Invoke the script
				String[] command = new String[] { "cmd", "/c",
						"performCustomSetup.bat" };

				ProcessBuilder procBuilder = new ProcessBuilder(command);
				procBuilder.directory(new File(PATH_URL));

				try {
					process = procBuilder.start();
				} catch (IOException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					logger.debug("IOExceptio occurred with trying to start the process: "
							+ command + ".Exitting !!!");
				}

			} else {
				String cmd[] = new String[] { "/bin/sh",
						PATH_URL + "performCustomSetup.sh" };
				process = Runtime.getRuntime().exec(cmd);
			}
			String line;
			InputStream stderr;
			if (process != null) {
				stderr = process.getErrorStream();
				stderr = process.getErrorStream();
				// print the output message
				InputStream stdout = process.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stdout));
				line = reader.readLine();
				while (line != null) {
					if (line.trim().equals("--EOF--")) {
						break;
					}
					logger.debug("Stdout: " + line);
					line = reader.readLine();
				}
				logger.debug("REPO TOOL IS DONE. REPLACE THE FILES");
				File logFile = new File(PATH_URL
						+ "repotools-jts_setup.log");
				BufferedWriter out = null;
				int lineCnt = 0;
				if (logFile.exists() && logFile.isFile()) {
					BufferedReader br = new BufferedReader(new FileReader(
							PATH_URL + "repotools-jts_setup.log"));
					// Used for the error handling
					String sCurrentLine;
					while ((sCurrentLine = br.readLine()) != null) {
						lineCnt++;
						logger.debug("Line Count " + lineCnt);
						logger.debug("Line " + sCurrentLine);
						if (lineCnt == 8) {
							if (sCurrentLine
									.indexOf("Setup was canceled by the user.") != -1) {
								repotoolSuccess = true;
								break;
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			logger.error("RCL_ADMIN_ERROR", ex);
		}
		logger.debug("Is repotool successful" + repotoolSuccess);
	}

	private static String handleEscapeChars(String input) {
		if ((input == null) ||
				(input.equals("")))
			return input;
		input = input.replaceAll("\\\\", "\\\\\\\\");
		input = input.replaceAll(":", "\\\\\\\\:");
		input = input.replaceAll("=", "\\\\\\\\=");
		input = input.replaceAll("\r", "\\\\\\\\r");
		input = input.replaceAll("\n", "\\\\\\\\n");
		return input;
	}

	private static String escapeLineBreaks(String value) {
		if (value == null)
			return null;
		return value.replace("\r", "\\r").replace("\n", "\\n");
	}
	
	private static String handleSpecialChars(String ldapAttrString) {
		String s = "";
		if (ldapAttrString == null)
			return s;
		while (ldapAttrString.indexOf("\\=") != -1) {
			ldapAttrString = ldapAttrString.replace("\\=", "$$=");
		}

		while (ldapAttrString.indexOf("\\,") != -1) {
			ldapAttrString = ldapAttrString.replace("\\,", "$$,");
		}

		while (ldapAttrString.indexOf("\\+") != -1) {
			ldapAttrString = ldapAttrString.replace("\\+", "$$$+");
		}

		while (ldapAttrString.indexOf("\\<") != -1) {
			ldapAttrString = ldapAttrString.replace("\\<", "$$<");
		}

		while (ldapAttrString.indexOf("\\>") != -1) {
			ldapAttrString = ldapAttrString.replace("\\>", "$$>");
		}

		while (ldapAttrString.indexOf("\\#") != -1) {
			ldapAttrString = ldapAttrString.replace("\\#", "$$#");
		}
		while (ldapAttrString.indexOf("\\;") != -1) {
			ldapAttrString = ldapAttrString.replace("\\;", "$$;");
		}
		char[] chs = ldapAttrString.toCharArray();
		for (char c : chs) {
			if (c == '*') {
				s += "\\*";
			} else if (c == '(') {
				s += "\\(";
			} else if (c == ')') {
				s += "\\)";
			} else if (c == '\\') {
				s += "\\\\";
			} else if (c == '\u0000') {
				s += "\\u0000";
			} else if (c <= 0x007f) { // 标准ASCII的范围
				s += c;
			} else if (c >= 0x0080) {
				try {
					byte[] utf8bytes = String.valueOf(c).getBytes("UTF8");
					for (byte b : utf8bytes) {
						s += String.format("\\%02x", b);
					}
				} catch (UnsupportedEncodingException e) {
					// do nothing
				}
			}

		}
		while (s.indexOf('$') != -1) {
			s = s.replace('$', '\\');
		}
		return s;
	}

	/**
	 * Handling plus encoding for Data sent via POST
	 */
	private static String handlePlusEncoding(String inputParam) {

		try {
			inputParam = inputParam.replaceAll("%20", "#PLUS#");
			inputParam = URLDecoder.decode(inputParam, "UTF-8");
			inputParam = inputParam.replaceAll("#PLUS#", "+");
		} catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR", e);
			logger.debug("Error while handling the plus encoding");

			return inputParam == null ? null : inputParam.replaceAll("#PLUS#", "+");
		}

		return inputParam;
	}
}
