package com.ibm.rcl.ldap.restservices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.rcl.serverAdmin.util.URLValidator;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class UpdateLDAPConfiguration extends HelloBase {
	
	private static String fs = null;
	private static volatile boolean isSaveInProgress = false;
	private HttpServletRequest _req = null;
	private static Logger logger = null;

	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpRequest request, HttpResponse response)
			throws IOException {
		
		if(logger == null)
		{
			logger = Logger.getLogger(this.getClass().getName());
		}
		
		logger.debug("Update LDAP requested.");
		
		if(isSaveInProgress == false)
		{
			isSaveInProgress = true;
			
			logger.debug("Another save is not in progress.");
			String PATH_URL_TS = RuntimeParams.getInstance().getServerPath();
			logger.debug("CUR_PATH : " + PATH_URL_TS);
			
			teamServerprop.load(new FileInputStream(PATH_URL_TS + "conf" + File.separator + "jts" + File.separator + "teamserver.properties"));
			fs = File.separator;
			
			LDAPConfBean _bean = LDAPConfBean.getInstance();
			
			try {
				
				this._req = (HttpServletRequest)RequestParams.getServletRequest(request.getParams());
				
				String ldapurl = this.decodeAttribute(_req.getParameter("txtldapURL"));
				String user = this.decodeAttribute(_req.getParameter("txtadmin"));
				String password = this.decodeAttribute(_req.getParameter("txtpassword"));
				String base = this.decodeAttribute(_req.getParameter("txtbase"));
				String usermapping = this.decodeAttribute(_req.getParameter("txtusermapping"));
				String basegroup = this.decodeAttribute(_req.getParameter("txtbasegroup"));
				String applicationldapgroup = this.decodeAttribute(_req.getParameter("txtapplicationldapgroupmap"));
				String groupnameprop = this.decodeAttribute(_req.getParameter("txtgroupnameprop"));
				String groupmemberprop = this.decodeAttribute(_req.getParameter("txtgroupmemberprop"));
				
				logger.debug("getLocalAddr:" + _req.getLocalAddr());
				logger.debug("getLocalName:" + _req.getLocalName());
				logger.debug("getServerName:" + _req.getServerName());
				logger.debug("getLocalPort:" + _req.getLocalPort());
				logger.debug("getContextPath:" + _req.getContextPath());
				logger.debug("getServerPort:" + _req.getServerPort());
				String serverHost = _req.getServerName();

				  int port = 9080;
				  String protocol = "http";
				  String ctxPath = "/jts";
				  String SERVER_WEBAPPS_URL = protocol+"://"+serverHost+":"+port+""+ctxPath;
				
				  _bean.setWebURL(SERVER_WEBAPPS_URL);
				
				_bean.setRegistry_type("LDAP");
				
				if(ldapurl == null || ldapurl.trim().equals(""))
				{
					logger.debug("ldapurl is null");
					_bean.setLdap_registry_location("ldap://localhost:389");
				}
				else
				{
					logger.debug("ldapurl " + ldapurl);
					_bean.setLdap_registry_location(ldapurl);
				}
				if(user == null || user.equals("")){
					logger.debug("user is null. Setting default : Anonymous call to LDAP.");
				}
				else
				{
					logger.debug("User " + user);
					_bean.setUsername(user);
				}
				
				if(password == null || password.equals(""))
				{
					logger.debug("password is null. Setting default : Anonymous call to LDAP.");
				}
				else
				{
					_bean.setPassword(password);
				}
				
				if(base == null || base.trim().equals(""))
				{
					logger.debug("base is null");
					_bean.setBaseDN("ou=people,dc=jazz,dc=net");
				}
				else
				{
					logger.debug("base " + base);
					_bean.setBaseDN(base);
				}
				
				if(usermapping == null || usermapping.trim().equals(""))
				{
					logger.debug("usermapping is null");
					_bean.setUserPropertyMap("userId=uid,name=cn,emailAddress=mail");
				}
				else
				{
					logger.debug("usermapping " + usermapping);
					_bean.setUserPropertyMap(usermapping);
				}

				if(basegroup == null || basegroup.trim().equals(""))
				{
					logger.debug("basegroup is null");
					_bean.setBaseGroupDN("ou=RCLGroups,dc=ibm,dc=com");
				}
				else
				{
					logger.debug("basegroup " + basegroup);
					_bean.setBaseGroupDN(basegroup);
				}

				
				
				if(applicationldapgroup == null || applicationldapgroup.trim().equals(""))
				{
					logger.debug("applicationldapgroup is null");
					_bean.setGroupMap("RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
				}
				else
				{
					logger.debug("applicationldapgroup " + applicationldapgroup);
					_bean.setGroupMap(applicationldapgroup);
				}
				
				if(groupnameprop == null || groupnameprop.trim().equals(""))
				{
					logger.debug("groupnameprop is null");
					_bean.setGroupName("cn");
				}
				else
				{
					logger.debug("groupnameprop " + groupnameprop);
					_bean.setGroupName(groupnameprop);
				}
				
				if(groupmemberprop == null || groupmemberprop.trim().equals(""))
				{
					logger.debug("groupmemberprop is null");
					_bean.setGroupMember("members");
				}
				else
				{
					logger.debug("groupmemberprop " + groupmemberprop);
					_bean.setGroupMember(groupmemberprop);
				}
				
				boolean isStpe1 = this.generateXML(_bean);
				if(isStpe1)
				{
					logger.debug("XML Files generated successfully");
					boolean isStpe2 = this.updateLDAPConfiguration(_bean);
					if(isStpe2)
					{
						logger.debug("LDAPConfigurationBean successfully updated");
						
						String PATH_URL = RuntimeParams.getInstance().getServerPath();
						logger.debug("CUR_PATH : "+PATH_URL);
						_bean.saveAsProperty(PATH_URL, "conf/ldapconf.properties");
						AppInitializer.isUserRegistrySwitched = true;
						//need to replace with the latest generated server.xml and web.xml
						boolean isServerReplaced = replaceXMLAfterLDAP(PATH_URL,"server.xml","server-LDAP","tomcat"+fs+"conf"+fs);
						
						boolean isJTSwebReplaced = false;
						if(isServerReplaced)
						{	
							logger.debug("Replacing JTS web.xml with the new web.xml generated by repotool");
							isJTSwebReplaced = replaceXMLAfterLDAP(PATH_URL,"web.xml","web-LDAP","tomcat"+fs+"webapps"+fs+"jts"+fs+"WEB-INF"+fs );
						}
						if(isJTSwebReplaced)
						{
							//Synchronize Users
							boolean isSynchUser = this.syncUsers();
							
							if(isSynchUser)
							{	
								AppInitializer.isUserRegistrySwitched = true;
								response.setEntity(new StringEntity("LDAP Configuration is complete."));
							}
							else
							{
								logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.conffailed.msg"));
								response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.conffailed.msg"), "UTF-8"));
							}
						}
						else
						{
							logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.conffailed.msg"));
							response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.conffailed.msg"), "UTF-8"));
						}
					}
					else
					{
						logger.debug("LDAPConfiguration bean could not be updated");
						logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.conffailed.msg"));
						response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.conffailed.msg"), "UTF-8"));
					}
				}
				
				else
				{
					logger.debug("XML Files generation failed");
					logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.conffailed.msg"));
					response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.conffailed.msg"), "UTF-8"));
				}
				
			} catch (Exception ex) {
				logger.debug("error " + ex.toString(), ex);
				logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.conffailed.msg"));
				response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.conffailed.msg"), "UTF-8"));
			} finally {
				isSaveInProgress = false;
			}
		}
	}

	private static boolean updateLDAPConfiguration(LDAPConfBean _bean) {
		Properties propertiesFileRead = new Properties();
		File propertiesFile = null;
		String key = null;
		String secret = null;
		String PATH_URL = RuntimeParams.getInstance().getServerPath();

		try {
			propertiesFile = new File(PATH_URL + "conf" + File.separator
					+ "rcladmin" + File.separator
					+ "RCLServerAdminConfiguration.properties");
			propertiesFileRead.load(new FileInputStream(propertiesFile));
			key = (String) propertiesFileRead.get("consumer.key");
			secret = (String) propertiesFileRead.get("consumer.secret");

		} catch (Exception e) {
			logger.error("Could not read the RCLAdmin application key");
			return false;
		}
		
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		OAuthConsumerProperties oauthConsumer = null;
		OAuthAccessToken oauthAccessToken = null;
		HttpContext st_httpcontextJAZZFunctionalUser = null;

		st_httpcontextJAZZFunctionalUser = httpClient
				.createDefaultHttpContext();
		oauthConsumer = new OAuthConsumerProperties(key, secret);
		oauthAccessToken = new OAuthAccessToken("", "");
		OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser,
				oauthAccessToken);
		OAuthContextUtil.setOAuthConsumerProperties(
				st_httpcontextJAZZFunctionalUser, oauthConsumer);
		
		Properties teamServerprop = new Properties();
		try {
			teamServerprop.load(new FileInputStream(PATH_URL + "conf" + File.separator + "jts" + File.separator + "teamserver.properties"));
		} catch (Exception ex) {
			logger.error("teamServerprop loading failed");			
			logger.error("RCL_ADMIN_ERROR", ex);
			return false;
		}
		
		String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
		
			String getConsumer = baseURL + "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates";

	        
			HttpPost ldapUpdateReq = null;
			
			if(null!= URLValidator.getValidURL(getConsumer))
				ldapUpdateReq = new HttpPost(URLValidator.getValidURL(getConsumer));
			
	        HttpResponse localHTTPResponse = null;
	        try {
	         
	         		ldapUpdateReq.addHeader("Accept", "text/json");
					ldapUpdateReq.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
					
					
				
					HttpParams params = new BasicHttpParams();
					params.setParameter("fast",
							"false");
					ldapUpdateReq.setParams(params);

					HttpParams params11 = new BasicHttpParams();
					params11.setParameter(
							"updates",
							createPayload(_bean));
					ldapUpdateReq.setParams(params11);

					StringEntity strentity = new StringEntity("updates="
							+ URLEncoder.encode(createPayload(LDAPConfBean.getInstance()), "UTF-8")
							+ "&fast=false");
					 
				
					ldapUpdateReq.setEntity(strentity);
	
	            localHTTPResponse = httpClient.execute(ldapUpdateReq,
	                    st_httpcontextJAZZFunctionalUser);
	           
	        }catch (ClientProtocolException e) {
	        	 logger.debug("Error " + e.toString(), e);
				// If there is any exception return false
				return false;
			} catch (IOException e) {
				logger.debug("Error " + e.toString(), e);
				logger.error("RCL_ADMIN_ERROR", e);
				// If there is any exception return false
				return false;
			} catch (Exception ex) {
				logger.debug("Error " + ex.toString(), ex);
				logger.debug("AOuth Consumer is not configured. Returning true.");
				return false;
			}
	        HttpEntity responseEntity = localHTTPResponse.getEntity();
	        String strResponse = null;
	        if (null != responseEntity) {
				try {
					strResponse = new String(
							EntityUtils.toString(responseEntity));
					logger.debug(strResponse);
					return true;
				} catch (ParseException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				} catch (IOException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				}

			}
		
        return false;	     
	}
	
	
	private static boolean generateXML(LDAPConfBean _bean) {
		Properties propertiesFileRead = new Properties();
		File propertiesFile = null;
		String key = null;
		String secret = null;
		String PATH_URL = RuntimeParams.getInstance().getServerPath();
		try {
			propertiesFile = new File(PATH_URL + "conf" + File.separator
					+ "rcladmin" + File.separator
					+ "RCLServerAdminConfiguration.properties");
			propertiesFileRead.load(new FileInputStream(propertiesFile));
			key = (String) propertiesFileRead.get("consumer.key");
			secret = (String) propertiesFileRead.get("consumer.secret");

		} catch (Exception e) {
			logger.error("Could not read the RCLAdmin application key");
			return false;
		}
		
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		OAuthConsumerProperties oauthConsumer = null;
		OAuthAccessToken oauthAccessToken = null;
		HttpContext st_httpcontextJAZZFunctionalUser = null;

		st_httpcontextJAZZFunctionalUser = httpClient
				.createDefaultHttpContext();
		oauthConsumer = new OAuthConsumerProperties(key, secret);
		oauthAccessToken = new OAuthAccessToken("", "");
		OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser,
				oauthAccessToken);
		OAuthContextUtil.setOAuthConsumerProperties(
				st_httpcontextJAZZFunctionalUser, oauthConsumer);
		
		Properties teamServerprop = new Properties();
		try {
			teamServerprop.load(new FileInputStream(PATH_URL + "conf" + File.separator + "jts" + File.separator + "teamserver.properties"));
		} catch (Exception ex) {
			logger.error("teamServerprop loading failed");			
			logger.error("RCL_ADMIN_ERROR", ex);
			return false;
		}
		
		String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
		
			String getConsumer = baseURL + "/service/com.ibm.team.repository.service.jts.internal.userregistry.ldap.ILDAPConfigRestService/properties";
	        
			HttpPost ldapGenerateXMLReq = null;
			
			if(null!= URLValidator.getValidURL(getConsumer))
				ldapGenerateXMLReq = new HttpPost(URLValidator.getValidURL(getConsumer));
			
	        HttpResponse localHTTPResponse = null;
	        try {
	         
	        		 ldapGenerateXMLReq.addHeader("Accept", "text/json");
					ldapGenerateXMLReq.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
					
					
				
					HttpParams params1 = new BasicHttpParams();
					params1.setParameter(
							"basicProperties",
							createGenerateXMLRSPayload(_bean));
					ldapGenerateXMLReq.setParams(params1);

					StringEntity strentity = new StringEntity("basicProperties="
							+ createGenerateXMLRSPayload(_bean));
					 
				
					ldapGenerateXMLReq.setEntity(strentity);
	
	            localHTTPResponse = httpClient.execute(ldapGenerateXMLReq,
	                    st_httpcontextJAZZFunctionalUser);
	           
	        } catch (ClientProtocolException e) {
	        	 logger.debug("Error " + e.toString(), e);
				// If there is any exception return false
				return false;
			} catch (IOException e) {
				logger.debug("Error " + e.toString(), e);
				logger.error("RCL_ADMIN_ERROR", e);
				// If there is any exception return false
				return false;
			} catch (Exception ex) {
				logger.debug("Error " + ex.toString(), ex);
				logger.debug("AOuth Consumer is not configured. Returning true.");
				return false;
			}
	        HttpEntity responseEntity = localHTTPResponse.getEntity();
	        String strResponse = null;
	        if (null != responseEntity) {
				try {
					strResponse = new String(
							EntityUtils.toString(responseEntity));
					logger.debug(strResponse);
					
					if(strResponse.indexOf("Tomcat configuration files were created") == -1)
						return false;
					
					return true;
				} catch (ParseException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				} catch (IOException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				}

			}
		
        return false;	     
	}	
	
	private static String createPayload(LDAPConfBean _bean)
	{		
		String jazzGroupMap = handleGroupMapSpecialCharacter(createJazzGroupMapGenerateXML(handleSpecialChar(_bean.getGroupMap())));
		String payload =  "[{\"name\":\"ldap.userSearchObjectClassFilter\",\"value\":\"objectClass=*\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +
								"{\"name\":\"ldap.userAttributesMapping\",\"value\":\""+ handleSpecialChar(_bean.getUserPropertyMap()) +"\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +
								"{\"name\":\"ldap.groupMapping\",\"value\":\""+ jazzGroupMap + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +
								"{\"name\":\"ldap.groupSearchObjectClassFilter\",\"value\":\"objectClass=*\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +								
								"{\"name\":\"ldap.findUsersByUserIdQuery\",\"value\":\"" + "uid=?1" + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +
								"{\"name\":\"ldap.maxLimitForUserSearch\",\"value\":\"100\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +
								"{\"name\":\"ldap.useRangeRetrieval\",\"value\":\"true\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}," +								
								"{\"name\":\"ldap.findUsersByNameQuery\",\"value\":\"" + "cn=?1*" + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.membersOfGroup\",\"value\":\"" + handleSpecialChar(_bean.getGroupMember()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +																
								",{\"name\":\"ldap.findGroupsForUserQuery\",\"value\":\"member={USER-DN}\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.rangeRetrievalSize\",\"value\":\"500\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" + 
								",{\"name\":\"ldap.findUsersByAnyNameQuery\",\"value\":\"(| (" + handleSpecialChar(_bean.getGroupName()) + "=* ?1*) ("+ handleSpecialChar(_bean.getGroupName()) + "=*_?1*))\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.userRoleAttribute\",\"value\":\"memberOf\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.registryLocation\",\"value\":\"" + handleSpecialChar(_bean.getLdap_registry_location()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.registryUserName\",\"value\":\"" + handleSpecialChar(_bean.getUsername()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.baseGroupDN\",\"value\":\"" + handleSpecialChar(_bean.getBaseGroupDN()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.supportsMatchingRuleInChain\",\"value\":\"false\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +
								",{\"name\":\"ldap.baseUserDN\",\"value\":\""+ handleSpecialChar(_bean.getBaseDN()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" +								
								",{\"name\":\"ldap.registryPassword\",\"value\":\""+ _bean.getPassword() + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}" + 
								",{\"name\":\"ldap.groupNameAttribute\",\"value\":\"" + handleSpecialChar(_bean.getGroupName()) + "\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider\"}]";
		
		return payload;
	}
	
	
	private static String createJazzGroupMap(String applicationldapgroup)
	{
		if(applicationldapgroup == null || applicationldapgroup.trim().equals(""))
		{
			logger.debug("applicationldapgroup is null");
		}
		else
		{
			logger.debug("applicationldapgroup " + applicationldapgroup);
			String jazzGroupMap = null;
			
			String[] rclappgrouparr = applicationldapgroup.split(",");
			
			
			for(int rclgroupmapindex = 0; rclgroupmapindex < rclappgrouparr.length; rclgroupmapindex++)
			{
				String[] keyval = rclappgrouparr[rclgroupmapindex].trim().split("=");
				
				if(keyval.length == 2)
				{
					if(keyval[0].trim().equals("RCLAdmin"))
					{
						if(jazzGroupMap == null)
						{
							jazzGroupMap = "";
						}
						else
						{
							jazzGroupMap += ", ";
						}
						
						jazzGroupMap += "JazzAdmins\\=" + keyval[1];
					}
					
					if(keyval[0].trim().equals("RCLReportingUser"))
					{
						
						if(jazzGroupMap == null)
						{
							jazzGroupMap = "";
						}
						else
						{
							jazzGroupMap += ", ";
						}
						
						jazzGroupMap += "JazzUsers\\=" + keyval[1] + ", JazzDWAdmins\\=" + keyval[1] + ", JazzProjectAdmins\\=" + keyval[1] + ", JazzGuests\\=" + keyval[1];
					}
				}
			}
			
			if(jazzGroupMap != null)
			{
				logger.debug(jazzGroupMap);
				return jazzGroupMap;
			}
			
			logger.debug("Null");
		}
		
		return null;
	}
	
	
	private static String createJazzGroupMapGenerateXML(String applicationldapgroup)
	{
		if(applicationldapgroup == null || applicationldapgroup.trim().equals(""))
		{
			logger.debug("applicationldapgroup is null");
		}
		else
		{
			logger.debug("applicationldapgroup " + applicationldapgroup);
			String jazzGroupMap = null;
			
			//Replace "\," with "\2C". reverting to ","
			while (applicationldapgroup.indexOf("\\,") != -1){
				
				applicationldapgroup = applicationldapgroup.replace("\\,", "\\2C");
			}
			
			String[] rclappgrouparr = applicationldapgroup.split(",");
			
			
			for(int rclgroupmapindex = 0; rclgroupmapindex < rclappgrouparr.length; rclgroupmapindex++)
			{
				while (rclappgrouparr[rclgroupmapindex].indexOf("\\2C") != -1){//Reverting back "\," from "\2C"
					
					rclappgrouparr[rclgroupmapindex] = rclappgrouparr[rclgroupmapindex].replace("\\2C", "\\,");
				}
				
				//To make sure "\=" is passed to backend.
				while (rclappgrouparr[rclgroupmapindex].indexOf("\\=") != -1){
					
					rclappgrouparr[rclgroupmapindex] = rclappgrouparr[rclgroupmapindex].replace("\\=", "\\3D");
				}
				
				String[] keyval = rclappgrouparr[rclgroupmapindex].trim().split("=");
				
				if(keyval.length == 2)
				{
					if(keyval[0].trim().equals("RCLAdmin"))
					{
						if(jazzGroupMap == null)
						{
							jazzGroupMap = "";
						}
						else
						{
							jazzGroupMap += ", ";
						}
						//converting "\3D" to "\=" 
						while (keyval[1].indexOf("\\3D") != -1){
							
							keyval[1] = keyval[1].replace("\\3D", "\\=");
						}
						
						jazzGroupMap += "JazzAdmins=" + keyval[1];
					}
					
					if(keyval[0].trim().equals("RCLReportingUser"))
					{
						
						if(jazzGroupMap == null)
						{
							jazzGroupMap = "";
						}
						else
						{
							jazzGroupMap += ", ";
						}
						//converting "\3D" to "\=" 
						while (keyval[1].indexOf("\\3D") != -1){
							
							keyval[1] = keyval[1].replace("\\3D", "\\=");
						}
						
						jazzGroupMap += "JazzUsers=" + keyval[1] + ", JazzDWAdmins=" + keyval[1] + ", JazzProjectAdmins=" + keyval[1] + ", JazzGuests=" + keyval[1];
					}
				}
			}
			
			if(jazzGroupMap != null)
			{
				logger.debug(jazzGroupMap);
				return jazzGroupMap;
			}
			
			logger.debug("Null");
		}
		
		return null;
	}
	
	
	private static boolean replaceXMLAfterLDAP(String JTS_HOME, String backupfile, String modifiedName, String relativeLocation){
		
		List<String> creationTimeList = new ArrayList<String>();
		File tomcatConf = null;
		
		try
		{
			 tomcatConf = new File(URLValidator.fileValidator(JTS_HOME+relativeLocation));
			 logger.debug("Tomcat conf initialized successfully");
		}
		catch(Exception ex)
		{
			logger.error("Error while reading Tomcat Configuration file.", ex);
			return false;
		}
		
		if (tomcatConf != null && tomcatConf.isDirectory() && tomcatConf.exists()) {
			
			File tempfiletobemoved = null;
			
			File[] files = tomcatConf.listFiles();
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();
				
				if(filename.equalsIgnoreCase(backupfile))
				{
					tempfiletobemoved = files[i];
				}
				
				if (filename.indexOf(modifiedName) != -1) {
					String creationTime = filename.replaceAll(modifiedName, "").replaceAll(".xml", "");
					logger.debug("Timestamp " + " " + creationTime);
					creationTimeList.add(creationTime);
				}
			}
			
			Collections.sort(creationTimeList);
			
			if(creationTimeList.size() > 0 && tempfiletobemoved != null)
			{
			
				String ldaptobereplaced = creationTimeList.get(creationTimeList.size()-1).toString();
			
				logger.debug("ldaptobereplaced " + ldaptobereplaced);
				
				logger.debug("Replacing from location " + tomcatConf.getAbsolutePath());
				
				long unixtime = System.currentTimeMillis() / 1000L;		
				boolean isBackedUp = tempfiletobemoved.renameTo(new File(tomcatConf.getAbsolutePath() + fs + backupfile + unixtime));
				logger.debug("RENAMING : " + backupfile + " to " + backupfile + unixtime + isBackedUp); //Keeps the current XML as a timestamped backup
				if(!isBackedUp) return false;
				
				File ldapFileTobereplaced = new File(tomcatConf.getAbsolutePath()+fs+modifiedName+ldaptobereplaced+".xml");
				
				boolean isReplaced = ldapFileTobereplaced.renameTo(new File(tomcatConf.getAbsolutePath()+fs+backupfile));
				logger.debug("RENAMING : " + modifiedName+ldaptobereplaced+".xml to " + backupfile + ":" + isReplaced); //Will replace original XML with modified one
				if(!isReplaced) return false;
			}
			else
			{
				return false;
			}
			
		}
		else
		{
			logger.error("Error : JTS HOME is not correctly set : " + JTS_HOME);
			return false;
		}
		
		return true;
	}
	
	
	
	public static String createGenerateXMLRSPayload(LDAPConfBean _bean)
	{
		
		String jazzGroupMap = handleGroupMapSpecialCharacter(createJazzGroupMapGenerateXML(handleSpecialChar(_bean.getGroupMap())));
		String returnVal = null;
		if(jazzGroupMap != null)
		{
			String password =  URLEncoder.encode(_bean.getPassword());
			//To support special characters Like(!,(,))
			password = password.replaceAll("%21","!");
			password = password.replaceAll("%28","(");
			password = password.replaceAll("%29",")");
			
			returnVal = "{\"ldap.groupNameAttribute\":" + "\"" + handleSpecialChar(_bean.getGroupName()) + "\"" + ","
					+"\"ldap.userSearchObjectClassFilter\":\"objectClass=*\""+","			
					+"\"ldap.userAttributesMapping\":" + "\"" +handleSpecialChar(_bean.getUserPropertyMap()) + "\""+","					
					+"\"ldap.groupMapping\":" + "\"" + jazzGroupMap+ "\"" + ","								
					+"\"ldap.groupSearchObjectClassFilter\":\"objectClass=*\""+","
					+"\"ldap.findUsersByUserIdQuery\":\"uid=?1\""+","
					+"\"ldap.maxLimitForUserSearch\":\"100\""+","
					+"\"ldap.userSearchUseSubtreeScope\":\"true\""+","
					+"\"ldap.useRangeRetrieval\":\"true\""+","						
					+"\"ldap.findUsersByNameQuery\":" + "\"" + "cn=?1*" + "\"" + "," 
					+"\"ldap.membersOfGroup\":" + "\"" + handleSpecialChar(_bean.getGroupMember()) + "\"" + ","												
					+"\"ldap.groupSearchUseSubtreeScope\":\"true\""+","
					+"\"ldap.findGroupsForUserQuery\":\"member={USER-DN}\""+","
					+"\"ldap.rangeRetrievalSize\":\"500\""+","					
					+"\"ldap.findUsersByAnyNameQuery\":\"(| (cn=* ?1*) (cn=*_?1*))\"" +","
					+"\"ldap.userRoleAttribute\":\"memberOf\""+","
					+"\"ldap.registryLocation\":" + "\"" + handleSpecialChar(_bean.getLdap_registry_location()) + "\""+","
					+"\"ldap.registryUserName\":" + "\"" + handleSpecialChar(_bean.getUsername()) + "\""+","
					+"\"ldap.baseGroupDN\":" + "\"" + handleSpecialChar(_bean.getBaseGroupDN()) + "\""+","
					+"\"ldap.supportsMatchingRuleInChain\":\"false\""+","
					+"\"ldap.baseUserDN\":"+ "\"" + handleSpecialChar(_bean.getBaseDN()) + "\""+","
					+"\"ldap.registryPassword\":" + "\"%PASSWORD%\"" + ","			
					+"\"hint.findGroupsForUserQuery\":\"{USER-DN}\"}";
					
		            returnVal = URLEncoder.encode(returnVal);
					return returnVal.replaceAll("%25PASSWORD%25", password);
		}
		return null;
		
	}
	
	private static String decodeAttribute(String inputParam)
	{
		try {
			
			inputParam = inputParam.replaceAll("%20", "#PLUS#");
			inputParam = URLDecoder.decode(inputParam, "UTF-8");
			inputParam = inputParam.replaceAll("#PLUS#", "+");
			
		} catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR", e);
			logger.debug("Error while handling the plus encoding");
			return null;
		}
		return inputParam;
		
	}
	
	
	//To handle the special character
	private static String handleSpecialChar(String inputParam)
	{
		char specChar = '\\';
		
		try {
			//For spec character i.e., \,
			while (inputParam.indexOf("\\,") != -1){
				
				inputParam = inputParam.replace("\\,", "$$,");
			}
			
			//For spec character i.e., \=
			while (inputParam.indexOf("\\=") != -1){
				
				inputParam = inputParam.replace("\\=", "$$=");
			}
			
			//For spec character i.e., \+
			while (inputParam.indexOf("\\+") != -1){
				
				inputParam = inputParam.replace("\\+", "$$+");
			}
			
			//For spec character i.e., \<
			while (inputParam.indexOf("\\<") != -1){
				
				inputParam = inputParam.replace("\\<", "$$<");
			}
			
			//For spec character i.e., \>
			while (inputParam.indexOf("\\>") != -1){
				
				inputParam = inputParam.replace("\\>", "$$>");
			}
			
			//For spec character i.e., \#
			while (inputParam.indexOf("\\#") != -1){
				
				inputParam = inputParam.replace("\\#", "$$#");
			}
			
			//For spec character i.e., \;
			while (inputParam.indexOf("\\;") != -1){
				
				inputParam = inputParam.replace("\\;", "$$;");
			}
			
			
				  while (inputParam.indexOf("\\") != -1){
					
						
						inputParam = inputParam.replace("\\", "$$");
				 }
				  
				  
				  while (inputParam.indexOf("$") != -1){
						
						
					  inputParam = inputParam.replace('$', specChar);
				 }
				  
				
			
			logger.debug("Handle Special Char LDAP attribute " + inputParam);
			
		} catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR", e);
			logger.debug("Error while handling the special character");
			return null;
		}
		return inputParam;
		
	}
	//To handle the special characters for members of the group.
	//Escaped pairs become hex escapes; '*', '(', ')', NUL and non-ASCII characters are hex-escaped.
	private static String handleGroupMapSpecialCharacter(String ldapAttrString)
	{
		String generateXMLString="";
		
		//For spec character i.e., \=
		while (ldapAttrString.indexOf("\\=") != -1){
			
			ldapAttrString = ldapAttrString.replace("\\=", "$3D");
		}
		
		//For spec character i.e., \,
		while (ldapAttrString.indexOf("\\,") != -1){
			
			ldapAttrString = ldapAttrString.replace("\\,", "$2C");
		}
	
			
		//For spec character i.e., \+
			while (ldapAttrString.indexOf("\\+") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\+", "$2B");
			}
			
		//For spec character i.e., \<
			while (ldapAttrString.indexOf("\\<") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\<", "$3C");
			}
			
		//For spec character i.e., \>
			while (ldapAttrString.indexOf("\\>") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\>", "$3E");
			}
			
		//For spec character i.e., \#
			while (ldapAttrString.indexOf("\\#") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\#", "#");
			}
			
		//For spec character i.e., \;
			while (ldapAttrString.indexOf("\\;") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\;", "$3B");
			}
			
		//For spec character i.e., \\
			while (ldapAttrString.indexOf("\\\\") != -1){
				
				ldapAttrString = ldapAttrString.replace("\\\\", "$5C");
			}
			
			char[] chs = ldapAttrString.toCharArray();
			for(char ch : chs) {
				if(ch == '*') generateXMLString += "\\2a";
				else if(ch == '(') generateXMLString += "\\28";
				else if(ch == ')') generateXMLString += "\\29";
				else if(ch == '\u0000') generateXMLString += "\\00";
				else if(ch <= 0x7f) generateXMLString += String.valueOf(ch);
				else if(ch >= 0x80) {
					try {
						byte[] utf8bytes = String.valueOf(ch).getBytes("UTF8");
						for(byte b : utf8bytes) {
							generateXMLString += String.format("\\%02x", b);
						}
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			
			while (generateXMLString.indexOf("$") != -1){
				
				generateXMLString = generateXMLString.replace('$', '\\');
			}
			return generateXMLString;
	}
	
	
	private static boolean syncUsers()
	{
		Properties propertiesFileRead = new Properties();
		File propertiesFile = null;
		String key = null;
		String secret = null;
		String PATH_URL = RuntimeParams.getInstance().getServerPath();

		try {
			propertiesFile = new File(PATH_URL + "conf" + File.separator
					+ "rcladmin" + File.separator
					+ "RCLServerAdminConfiguration.properties");
			propertiesFileRead.load(new FileInputStream(propertiesFile));
			key = (String) propertiesFileRead.get("consumer.key");
			secret = (String) propertiesFileRead.get("consumer.secret");

		} catch (Exception e) {
			logger.error("Could not read the RCLAdmin application key");
			return false;
		}
		
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		OAuthConsumerProperties oauthConsumer = null;
		OAuthAccessToken oauthAccessToken = null;
		HttpContext st_httpcontextJAZZFunctionalUser = null;

		st_httpcontextJAZZFunctionalUser = httpClient
				.createDefaultHttpContext();
		oauthConsumer = new OAuthConsumerProperties(key, secret);
		oauthAccessToken = new OAuthAccessToken("", "");
		OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser,
				oauthAccessToken);
		OAuthContextUtil.setOAuthConsumerProperties(
				st_httpcontextJAZZFunctionalUser, oauthConsumer);
		
		Properties teamServerprop = new Properties();
		try {
			teamServerprop.load(new FileInputStream(PATH_URL + "conf" + File.separator + "jts" + File.separator + "teamserver.properties"));
		} catch (Exception ex) {
			logger.error("teamServerprop loading failed");			
			logger.error("RCL_ADMIN_ERROR", ex);
			//Do Nothing.. continues without the server properties.
		}
		
		String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");
				
			String getConsumer = baseURL + "/service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/synchronizeUsers";
				
	        
			HttpPost ldapUpdateReq = null;
			
			if(null!= URLValidator.getValidURL(getConsumer))
				ldapUpdateReq = new HttpPost(URLValidator.getValidURL(getConsumer));
			
	        HttpResponse localHTTPResponse = null;
	        try {
	         
	        		 ldapUpdateReq.addHeader("Accept", "text/json");
					ldapUpdateReq.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");									
	
	            localHTTPResponse = httpClient.execute(ldapUpdateReq,
	                    st_httpcontextJAZZFunctionalUser);
	           
	        }catch (ClientProtocolException e) {
	        	 logger.debug("Error " + e.toString(), e);
				// If there is any exception return false
				return false;
			} catch (IOException e) {
				logger.debug("Error " + e.toString(), e);
				logger.error("RCL_ADMIN_ERROR", e);
				// If there is any exception return false
				return false;
			} catch (Exception ex) {
				logger.debug("Error " + ex.toString(), ex);
				logger.debug("AOuth Consumer is not configured. Returning true.");
				return false;
			}
	        HttpEntity responseEntity = localHTTPResponse.getEntity();
	        String strResponse = null;
	        if (null != responseEntity) {
				try {
					strResponse = new String(
							EntityUtils.toString(responseEntity));
					logger.debug(strResponse);
					
					return true;
				} catch (ParseException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				} catch (IOException e) {
					logger.error("RCL_ADMIN_ERROR", e);
					return false;
				}

			}
		
        return false;  
	}
	
}
