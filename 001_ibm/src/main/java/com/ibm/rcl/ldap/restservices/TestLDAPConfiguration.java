/*
 * Checks a set of LDAP settings against a live directory for an HTTP request and answers with a
 * pass key or a localized error message. doPost fills the LDAP configuration bean from request
 * parameters, putting fixed defaults in for blank ones. When the test button parameter is present,
 * it runs init, test, init again and testGroupData in that order and stops at the first failure.
 * init opens the directory context and search controls that the two test methods share through
 * fields, and a failing step leaves its message in testresultMsg for doPost to send. The static
 * helpers escape values for LDAP filters, turn them back into readable text for messages, decode
 * request parameters and escape HTML.
 */
package com.ibm.rcl.ldap.restservices;

import com.ibm.rcl.reporting.util.GetResourcesFromBundles;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class TestLDAPConfiguration extends HelloBase
{
  
  /** constraints for search in context and below */
  private SearchControls constraints = null;
  /** the initial directory context */
  private DirContext ctx = null;
  /** To show the error messages */
  private String testresultMsg = null;
  /** initial context factory */
  public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
  
  private String lang = "en/US";
  /**
   * Servlet request of the current call. init, test and testGroupData read its locale to localize
   * their messages, so it must be set before any of them runs.
   */
  HttpServletRequest _req = null;
  
  /**
   * Created on the first doPost. The static helpers also log through it, so they depend on doPost
   * having run first.
   */
  private static Logger logger = null;
  
  public void doGet(HttpRequest request, HttpResponse response) throws IOException {
    // GET and POST requests are handled the same way.
    doPost(request,response);
  }
  
  public void doPost(HttpRequest request, HttpResponse response) throws IOException {
    
    if(logger == null){
    logger = Logger.getLogger(this.getClass().getName());
    }
    
    String PATH_URL_TS = RuntimeParams.getInstance().getServerPath();
    
    logger.debug("CUR_PATH : "+ PATH_URL_TS);
    // Loads teamserver.properties from conf/jts under the server path into the inherited
    // teamServerprop. This is outside the try below, so an IOException from a missing file leaves
    // doPost.
    teamServerprop.load(new FileInputStream(PATH_URL_TS + "conf"+ System.getProperty("file.separator") +"jts" + System.getProperty("file.separator") + "teamserver.properties"));
    
    String registry_type = teamServerprop.getProperty("com.ibm.team.repository.user.registry.type");
    
    // The settings are read and tested only when the registry type property is defined. Otherwise
    // the else branch answers with the localized not-started message.
    if(registry_type != null)
    {
    
    // init, test and testGroupData read their settings from this bean, so every value must be
    // filled in before the test chain starts.
    LDAPConfBean _bean = LDAPConfBean.getInstance();
      
    try
    {
      _req = (HttpServletRequest)RequestParams.getServletRequest(request.getParams());
      
      Locale locale = _req.getLocale();
      
      lang = locale.getLanguage();
      
      // handlePlusEncoding returns null for a missing parameter. The checks below treat null and
      // whitespace-only values alike and store a default for them.
      String ldapurl            = handlePlusEncoding(_req.getParameter("txtldapURL"));
      String user               = handlePlusEncoding(_req.getParameter("txtadmin"));
      String password           = handlePlusEncoding(_req.getParameter("txtpassword"));
      String base               = handlePlusEncoding(_req.getParameter("txtbase"));
      String usermapping        = handlePlusEncoding(_req.getParameter("txtusermapping"));
      String basegroup          = handlePlusEncoding(_req.getParameter("txtbasegroup"));
      String applicationldapgroup = handlePlusEncoding(_req.getParameter("txtapplicationldapgroupmap"));
      String groupnameprop      = handlePlusEncoding(_req.getParameter("txtgroupnameprop"));
      String groupmemberprop    = handlePlusEncoding(_req.getParameter("txtgroupmemberprop"));
      
      if(ldapurl!=null && !ldapurl.trim().equals(""))
      {
        logger.debug("ldapurl " + ldapurl);
          _bean.setLdap_registry_location(ldapurl);
        }
        else
        {
        logger.debug("ldapurl is null. Setting to default : ldap://localhost:389");
          _bean.setLdap_registry_location("ldap://localhost:389");
        }
         
        // An empty username and an empty password make init connect without credentials.
        if(user!=null && !user.trim().equals(""))
        {
        logger.debug("User " + user);
          _bean.setUsername(user);
        }
        else
        {
        logger.debug("user is null. Setting default : Anonymous call to LDAP.");
          _bean.setUsername("");
        }
         
        if(password!=null && !password.trim().equals(""))
        {
          _bean.setPassword(password);
        }
        else
        {
        logger.debug("password is null. Setting default : Anonymous call to LDAP.");
          _bean.setPassword("");
        }
         
        if(base!=null && !base.trim().equals(""))
        {
        logger.debug("base " + base);
          _bean.setBaseDN(base);
        }
        else
        {
        logger.debug("base is null. Setting te default : ou=people,dc=jazz,dc=net ");
          _bean.setBaseDN("ou=people,dc=jazz,dc=net");
        }
         
        if(usermapping!=null && !usermapping.trim().equals(""))
        {
        logger.debug("usermapping " + usermapping);
          _bean.setUserPropertyMap(usermapping);
        }
        else
        {
        logger.debug("usermapping is null. Setting to default : userId=uid,name=cn,emailAddress=mail ");   
          _bean.setUserPropertyMap("userId=uid,name=cn,emailAddress=mail");
        }
         
        if(basegroup!=null && !basegroup.trim().equals(""))
        {
        logger.debug("basegroup " + basegroup);
          _bean.setBaseGroupDN(basegroup);
        }
        else
        {
        logger.debug("basegroup is null. Setting the default: ou=RCLGroups,dc=ibm,dc=com");
          _bean.setBaseGroupDN("ou=RCLGroups,dc=ibm,dc=com");
        }
         
        if(applicationldapgroup!=null && !applicationldapgroup.trim().equals(""))
        {
        logger.debug("applicationldapgroup " + applicationldapgroup);
          _bean.setGroupMap(applicationldapgroup);
        }
        else
        {
        logger.debug("applicationldapgroup is null. Setting the default: RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
          _bean.setGroupMap("RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
        }
         
        if(groupnameprop!=null && !groupnameprop.trim().equals(""))
        {
        logger.debug("groupnameprop " + groupnameprop);
          _bean.setGroupName(groupnameprop);
        }
        else
        {
        logger.debug("groupnameprop is null. Setting the default:cn");
          _bean.setGroupName("cn");
        }
         
        if(groupmemberprop!=null && !groupmemberprop.trim().equals(""))
        {
        logger.debug("groupmemberprop " + groupmemberprop);
          _bean.setGroupMember(groupmemberprop);
        }
        else
        {
        logger.debug("groupmemberprop is null. Setting default: members");
          _bean.setGroupMember("members");
        }
        
    
    
    // The tests run only when the form's test button parameter is present. Without it, the
    // response gets a content type but no body.
    String submittypeTest = _req.getParameter("btnTest");

      response.setHeader("Content-Type", "text/html; charset=UTF-8");

      if(submittypeTest != null) {

        // init creates ctx and constraints, and test uses them. The second init then replaces both
        // with a fresh context and a default SearchControls (one-level scope, all attributes), so
        // testGroupData does not inherit the subtree scope and single returned attribute that test
        // leaves behind.
        if(init(_bean))
        {
          if(test(_bean))
          {
            if(init(_bean))
            {
          if(testGroupData(_bean))
          {
        logger.debug("LDAP test passed.");
            // On success the body is the literal key. Each failure sends the localized message
            // that the failing step stored in testresultMsg.
            response.setEntity(new StringEntity("ldap.test.passed"));
          }
          else{
          logger.debug("LDAP test group data test failed.");  
            response.setEntity(new StringEntity(testresultMsg,"UTF-8"));
            }
            }
          }
          else{
          logger.debug("LDAP initial level test failed.");
          response.setEntity(new StringEntity(testresultMsg,"UTF-8"));
        }
      }
      else{
      logger.debug("LDAP initialization passed.");
        response.setEntity(new StringEntity(testresultMsg,"UTF-8"));
    }
      }    
    
    }
    catch(Exception ex)
    {
    // Any exception while reading parameters or running the tests is logged and answered with the
    // fixed failed key.
    logger.debug("Exception "+ex.toString(),ex);
      logger.error("RCL_ADMIN_ERROR",ex);
      response.setEntity(new StringEntity("ldap.test.failed"));
    }
    
    }
    else
    {
      _req = (HttpServletRequest)RequestParams.getServletRequest(request.getParams());
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.appnotstarted.msg");
      response.setEntity(new StringEntity(testresultMsg,"UTF-8"));
    }
  }

  /**
   * Opens ctx from the bean's URL and credentials, creates a new constraints object and returns
   * true on success. It needs _req to be set, and a non-null username, because both catch blocks
   * and the blank check use them.
   */
  private boolean init(LDAPConfBean _bean)
  {
    try
    {

      // Set up the environment for creating the initial context
      Hashtable env = new Hashtable(5, 0.75f);
      env.put(Context.INITIAL_CONTEXT_FACTORY,
          "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL,_bean.getLdap_registry_location());
     
      //Check if the Username = "" of not. If yes, then anonymous user will be used for establishing
      //connection to the LDAP.
      if(_bean.getUsername().trim().equals(""))
      {
    logger.debug("Connecting to LDAP server using anonymous user");
      }
      else
      {  
      env.put(Context.SECURITY_PRINCIPAL, _bean.getUsername());
      env.put(Context.SECURITY_CREDENTIALS, _bean.getPassword());
      }
      
      // Create initial context
      ctx = new InitialDirContext(env);

      // Create the search controls
      constraints = new SearchControls();
      return true;
    }
    catch(AuthenticationException auex)
    {
    logger.debug("AuthenticationException "+auex.toString(),auex);
      // A rejected bind is reported with the same URL message as a bad URL, and no retry is made.
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.url");
      return false;
    }
    catch (Exception ex)
    {
      try
      {
    logger.debug("Exception "+ex.toString(),ex);
        Hashtable env = new Hashtable(5, 0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY,
            "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL,_bean.getLdap_registry_location());
        
        if(_bean.getLdap_registry_location()!=null && _bean.getLdap_registry_location().toLowerCase().startsWith("ldaps"))
        {  
          env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
       
      //Check if the Username = "" of not. If yes, then anonymous user will be used for establishing
        //connection to the LDAP.
        if(_bean.getUsername().trim().equals(""))
        {
          logger.debug("Connecting to LDAP server using anonymous user");
        }
        else
        {  
          env.put(Context.SECURITY_PRINCIPAL, _bean.getUsername());
          env.put(Context.SECURITY_CREDENTIALS, _bean.getPassword());
        }
                
        // Create initial context
        ctx = new InitialDirContext(env);

        // Create the search controls
        constraints = new SearchControls();
        
        return true;
        
      } catch(Exception e)
      {
      logger.debug("Exception "+e.toString(),e);
        // When the retry also fails, ctx and constraints keep whatever they held before, because
        // neither assignment was reached.
        testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.url");
        return false;
      }
    }
  }

  /**
   * Uses ctx and constraints from init to check the base DN, the base group DN and every entry of
   * the user property map. At the first failure it stores a localized message in testresultMsg and
   * returns false.
   */
  private boolean test(LDAPConfBean _bean)
  {
    try
    {
      // The escaped results are thrown away. A null group name or member makes these calls throw
      // NullPointerException, which the last catch reports as an unknown error.
      handleSpecialChars(_bean.getGroupName());
      handleSpecialChars(_bean.getGroupMember());
      
      NamingEnumeration results = null;
      NamingEnumeration enumResult = null;
      
      String filterStr = "(objectclass=*)";
      
      //checking whether URL, username, password is correct or not.
      try
      {
        //->Search only the named object
        constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
      
      }catch(NullPointerException npex)
      {
        // constraints is null when init has never succeeded, so this path reports a URL or
        // credential error.
        logger.debug("Exception "+npex.toString(),npex);
        logger.error("RCL_ADMIN_ERROR",npex);
        logger.error("LDAP URL, Username or Password is not correct."); 
        testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.url");
        return false;   
      }
      
      
      
      // Search for objects using the filter and base dn
      
      
      //Base DN check
      try
      {
        // OBJECT_SCOPE with (objectclass=*) reads only the base entry itself. A missing or
        // malformed DN throws and fails the test, but an empty result only skips the log line.
        results = ctx.search(handleSpecialChars( _bean.getBaseDN() ), filterStr, constraints);
        if(results.hasMore())
        {
        logger.debug("Base DN is correct.  ");
        }
        
      }
      catch (NameNotFoundException nnfex)
      {
        logger.error("RCL_ADMIN_ERROR",nnfex);
        logger.error("Base DN not correct."); 
      logger.debug("Exception "+nnfex.toString(),nnfex);
        testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.basedn");
        return false;
      }
      catch(InvalidNameException nnfex)
      {
        logger.error("RCL_ADMIN_ERROR",nnfex);
        logger.error("Base DN not correct."); 
      logger.debug("Exception "+nnfex.toString(),nnfex);
        testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.basedn");
        return false;
      }
      
      //Base Group DN check
      results = null;
      String groupBaseDN = handleSpecialChars(_bean.getBaseGroupDN());
    try
    {
      // Unlike the base DN check, an empty result here fails the test.
      results = ctx.search(groupBaseDN, "(objectClass=*)", constraints);
      
      if(!results.hasMore())
      {
        logger.error("Base Group DN is not correct.");
        testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.basegroup");
        return false;
      }
      else
      {
      logger.debug("Base Group DN is correct. ");
      }
          
    }
    catch (NameNotFoundException nnfex)
    {
      logger.debug("Exception "+nnfex.toString(),nnfex);
      logger.error("RCL_ADMIN_ERROR",nnfex);
      logger.error("Base Group DN is not correct."); 
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.basegroup");
      return false;
    }
    
    //User Property check
    String userMap =handleSpecialChars(_bean.getUserPropertyMap()) ;
      // For example, "userId=uid,name=cn" gives two entries. An empty map gives one empty entry,
      // which fails the syntax check below.
      String []userProps = userMap.split(",");
      String[] attrIDs = null;
      
      
      attrIDs = new String[userProps.length];
      
      for(int i=0;i<attrIDs.length;i++)
      {
        String[] keyval = userProps[i].split("=");
        
        // Only exact key=value pairs pass. "a=b=c" or a bare "uid" gets the syntax error.
        if(keyval.length==2)
        {
          String []attrIDs2 = new String[1];
          attrIDs2[0]=keyval[1]; 
          // Re-running init gives each pass a fresh SearchControls, so the scope and attribute set
          // here do not carry over to the next entry. The return value of init is not checked.
          init(_bean);
        try
        {
          constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
          constraints.setReturningAttributes(attrIDs2);
          // For "emailAddress=mail", this searches the whole subtree under the base DN with
          // (mail=*) and returns only mail. The first hit must carry that attribute.
          enumResult = ctx.search(handleSpecialChars( _bean.getBaseDN() ), "("+keyval[1]+"=*)", constraints);
        if(enumResult.hasMore()){
        SearchResult result = (SearchResult)enumResult.nextElement();
        Attributes attrs = result.getAttributes();
        Attribute attr = attrs.get(keyval[1]);
           
        if(attr != null)
           {   
          logger.debug("User Property exists : "+keyval[1]);
           }
           else
           {
          logger.error("User Property does not exists : "+keyval[1]);
          // The readable form of the attribute name is appended to the localized text.
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.userproperty")+convertToDisplayableAttribute(keyval[1]);
          return false;
           }
           
          }
        else
        {
          logger.error("User Property does not exists : "+keyval[1]);
            testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.userproperty")+convertToDisplayableAttribute(keyval[1]);
            return false;
        }
         
        }//attribute for user name
        catch (NameNotFoundException nnfex)
        {
        logger.debug("Exception "+nnfex.toString(),nnfex);
          logger.error("RCL_ADMIN_ERROR",nnfex);
          logger.error("User Property does not exists : "+keyval[1]); 
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.userproperty")+convertToDisplayableAttribute(keyval[1]);
          return false;
        }catch(InvalidSearchFilterException isfex)
        {
        logger.debug("Exception "+isfex.toString(),isfex);
          logger.error("RCL_ADMIN_ERROR",isfex);
          logger.error("User Property does not exists : "+keyval[1]); 
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.userproperty")+convertToDisplayableAttribute(keyval[1]);
          return false;
        }
      } 
        else
        {
        logger.error("User Property Map syntax is not correct.");
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.propertymapsystax.incorrect");
          return false;
        }
    }
      
    // Reached only when every map entry found its attribute.
    return true;
    
    }
    catch(NamingException e)
    {
      logger.error("RCL_ADMIN_ERROR",e);
    logger.debug("Exception "+e.toString(),e);
      logger.error("Search example failed. => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,"ldap.error.unknown"));
      logger.debug("Error: " + e.toString());
      // Both catches store the same unknown-error message, while the log line uses the English
      // text.
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.unknown");
      return false;
    }
    catch(Exception e)
    {
      logger.error("RCL_ADMIN_ERROR",e);
      logger.error("Search example failed. => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,"ldap.error.unknown"));
      logger.debug("Error: " + e.toString());
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.unknown");
      return false;
    }
    
  }
  
  /**
   * Checks each role=group entry of the group map. The role must be one of two fixed names, the
   * group must be found by its name property under the base group DN, and the group must carry the
   * member property.
   */
  private boolean testGroupData(LDAPConfBean _bean)
  {
    try
    {
    NamingEnumeration results2 = null;
    
    // Escaping before the split keeps escaped separators inside a value. For example,
    // "RCLAdmin=Admins\,East" becomes "RCLAdmin=Admins\2CEast" and stays one entry.
    String groupMap = handleSpecialChars(_bean.getGroupMap().trim());
    logger.debug("Group Map "+groupMap);
    String []groupArr = groupMap.split(",");
    
    for(int i=0;i<groupArr.length;i++)
    {
      // split takes a regex, so the backslash only escapes '='. An entry without exactly one '='
      // is logged and skipped without failing, so an empty map passes.
      String []keyval = groupArr[i].split("\\=");
      
      if(keyval.length!=2)
      {
      logger.debug("Group mapping incorrect");
      }
      else
      {
        // Roles are compared case-insensitively after trimming.
        if(!(keyval[0].trim().equalsIgnoreCase("RCLAdmin") || keyval[0].trim().equalsIgnoreCase("RCLReportingUser")))
        {
          
          logger.error("Role " + keyval[0] +" is not correct.");
          ResourceBundle rb = ResourceBundle.getBundle("i18n/"+"art_i18n",_req.getLocale());
          // Role and group name are HTML-escaped before MessageFormat fills them into the
          // localized pattern.
          testresultMsg = MessageFormat.format(rb.getString("ldap.error.groupnotavailable"), 
                                                                      escapeHtml(convertToDisplayableAttribute(keyval[0])), 
                                                                      escapeHtml(convertToDisplayableAttribute(_bean.getGroupName())));
          return false;
        }
        
        try
      {
        logger.debug ("GroupName "+handleSpecialChars(keyval[1]));
          // With group name "cn" and value "Admins", the filter is (cn=Admins) under the base
          // group DN. The value goes through handleSpecialChars a second time here.
          results2 = ctx.search(handleSpecialChars( _bean.getBaseGroupDN()), "("+handleSpecialChars(_bean.getGroupName())+"="+handleSpecialChars(keyval[1])+")", constraints);
      }
      catch ( InvalidSearchFilterException e )
      {
         logger.error("RCL_ADMIN_ERROR",e);
         logger.debug("Exception "+e.toString(),e);
         logger.error("Search example failed.");
         logger.debug("Error: " + e.toString());
         ResourceBundle rb = ResourceBundle.getBundle("i18n/"+"art_i18n",_req.getLocale());
         testresultMsg = MessageFormat.format(rb.getString("ldap.error.groupnotavailable"), 
                                             convertToDisplayableAttribute(keyval[0]),
                                             _bean.getGroupName()); 
        return false;
      }
        int cnt=0;
      
        // No match means that either the group is missing or the group name property is wrong, and
        // the message names both.
        if(!results2.hasMore())
      {
        logger.error("LDAP Group " + keyval[1] + " is not available or GroupName Property "+_bean.getGroupName()+" is not correctly set.");
        ResourceBundle rb = ResourceBundle.getBundle("i18n/"+"art_i18n",_req.getLocale());
           testresultMsg = MessageFormat.format(rb.getString("ldap.error.groupnotavailable"), 
                                                                 convertToDisplayableAttribute(keyval[1]), 
                                                                 convertToDisplayableAttribute(_bean.getGroupName()));
        return false;
      }
      else
      {
        logger.debug("Group " + keyval[1] + " is available");
        String groupMember =handleSpecialChars( _bean.getGroupMember());
        String groupName = handleSpecialChars(_bean.getGroupName());
      try
        { 
          NamingEnumeration results3 = null;
          // For example, (&(cn=Admins)(members=*)) matches only when the group has at least one
          // members value.
          results3 = ctx.search(handleSpecialChars(_bean.getBaseGroupDN()), "(&("+groupName+"="+handleSpecialChars(keyval[1])+")("+groupMember+"=*))", constraints);
          
          if(!results3.hasMore())
        {
          logger.error("Member attribute is not present : "+_bean.getGroupMember());
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.member")+
                      convertToDisplayableAttribute(_bean.getGroupMember());
          return false;
        }
        else
        {
        logger.debug("Member attribute is present : "+_bean.getGroupMember());
        }
        }
        catch (InvalidSearchFilterException ex)
        {
        logger.debug("Exception "+ex.toString(),ex);
          logger.error("RCL_ADMIN_ERROR",ex);
          logger.error("Member attribute is not present : "+_bean.getGroupMember());
          testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.member")+
                      convertToDisplayableAttribute(_bean.getGroupMember());
          return false;
        }
      }
      }
    }
    
    
    }
    catch(NamingException e)
    {
      logger.error("RCL_ADMIN_ERROR",e);
      logger.debug("Exception "+e.toString(),e);
      logger.error("Search example failed. => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,"ldap.error.unknown"));
      logger.debug("Error: " + e.toString());
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.unknown");
      return false;
    }
    catch(Exception e)
    {
    logger.debug("Exception "+e.toString(),e);
      logger.error("RCL_ADMIN_ERROR",e);
      logger.error("Search example failed. => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,"ldap.error.unknown"));
      logger.debug("Error: " + e.toString());
      testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(),"ldap.error.unknown");
      return false;
    }
    // True only after every well-formed entry has passed both searches.
    return true;
  }
  
  /**
   * Escapes a value for use in an LDAP filter or DN. It first turns backslash-escaped specials
   * into $-prefixed hex pairs, then escapes '*', '(', ')', NUL and non-ASCII characters, and
   * finally turns every '$' into a backslash. A null value throws NullPointerException.
   */
  private static String handleSpecialChars(String ldapAttrString)
  {
    String s = "";
    
    // Example: "a\=b" becomes "a$3Db" here and "a\3Db" after the final '$' pass. An escaped '#'
    // just loses its backslash.
    while(ldapAttrString.indexOf("\\=")!=-1)
      ldapAttrString = ldapAttrString.replace("\\=", "$3D");
    
    while(ldapAttrString.indexOf("\\,")!=-1)
      ldapAttrString = ldapAttrString.replace("\\,", "$2C");
    
    while(ldapAttrString.indexOf("\\+")!=-1)
      ldapAttrString = ldapAttrString.replace("\\+", "$2B");
    
    while(ldapAttrString.indexOf("\\<")!=-1)
      ldapAttrString = ldapAttrString.replace("\\<", "$3C");
    
    while(ldapAttrString.indexOf("\\>")!=-1)
      ldapAttrString = ldapAttrString.replace("\\>", "$3E");
    
    while(ldapAttrString.indexOf("\\#")!=-1)
      ldapAttrString = ldapAttrString.replace("\\#", "#");
    
    while(ldapAttrString.indexOf("\\;")!=-1)
      ldapAttrString = ldapAttrString.replace("\\;", "$3B");
    
    while(ldapAttrString.indexOf("\\\\")!=-1)
      ldapAttrString = ldapAttrString.replace("\\\\", "$5C");
    
    char chs[] = ldapAttrString.toCharArray();
    for (char c : chs){
      if (c == '*'){
        s+="\\2a";
      } else if (c == '('){
        s+="\\28";
      } else if (c == ')'){
        s+="\\29";
      } else if (c == '\0'){
        s+="\\00";
      } else if (c<0x80){
        s+= String.valueOf(c);
      } else if (c>=0x80)
      {
        try
        {
          // Each UTF-8 byte is written as a backslash and two lowercase hex digits, so 'é' becomes
          // \c3\a9.
          byte []utf8bytes = String.valueOf(c).getBytes("UTF8");
          
          for(byte b : utf8bytes)
          s+= String.format("\\%02x", (b & 0xff));
          
        }catch(UnsupportedEncodingException e)
        {
        }
      } 
    }
    
    // Every '$' becomes a backslash, including any '$' that was already in the original value.
    while(s.indexOf('$')!=-1)
      s = s.replace('$', '\\');
    
    return s;
  }
  /**
   * Turns hex escapes like those made by handleSpecialChars back into backslash-escaped characters
   * for error messages, for example "a\2Cb" into "a\,b". The less-than escape becomes %5C%3C, an
   * escaped space becomes \+ and \5C becomes two backslashes. It then applies the same character
   * escaping loop as handleSpecialChars.
   */
  private static String convertToDisplayableAttribute(String ldapAttrString)
  {
    logger.debug("Input String "+ldapAttrString);
    String s = "";
    while(ldapAttrString.indexOf("\\2C")!=-1)
      ldapAttrString = ldapAttrString.replace("\\2C","$,");

    while(ldapAttrString.indexOf("\\3B")!=-1)
      ldapAttrString = ldapAttrString.replace("\\3B","$;");
     
    while(ldapAttrString.indexOf("\\3D")!=-1)
      ldapAttrString = ldapAttrString.replace("\\3D","$=");

    while(ldapAttrString.indexOf("\\3C")!=-1)
      ldapAttrString = ldapAttrString.replace("\\3C","%5C%3C");

    while(ldapAttrString.indexOf("\\3E")!=-1)
      ldapAttrString = ldapAttrString.replace("\\3E","$>");
    
    while(ldapAttrString.indexOf("\\5C")!=-1)
      ldapAttrString = ldapAttrString.replace("\\5C","$$");

    while(ldapAttrString.indexOf("\\<")!=-1)
      ldapAttrString = ldapAttrString.replace("\\<","%5C%3C");
    
    while(ldapAttrString.indexOf("\\ ")!=-1)
      ldapAttrString = ldapAttrString.replace("\\ ","$+");
    
    // Every '#' is held as the word HASH and restored as \# at the end, so a literal HASH in the
    // input also ends up as \#.
    ldapAttrString = ldapAttrString.replaceAll("#", "HASH");
    
    char chs[] = ldapAttrString.toCharArray();
    // As in handleSpecialChars, non-ASCII characters come out as hex bytes in the message.
    for (char c : chs){
      if (c == '*'){
        s+="\\2a";
      } else if (c == '('){
        s+="\\28";
      } else if (c == ')'){
        s+="\\29";
      } else if (c == '\0'){
        s+="\\00";
      } else if (c<0x80){
        s+= String.valueOf(c);
      } else if (c>=0x80)
      {
        try
        {
          byte []utf8bytes = String.valueOf(c).getBytes("UTF8");
          
          for(byte b : utf8bytes)
          s+= String.format("\\%02x", (b & 0xff));
          
        }catch(UnsupportedEncodingException e)
        {
        }
      } 
    }
    
    while(s.indexOf('$')!=-1)
      s = s.replace('$', '\\');
    
    
     while(s.indexOf("HASH")!=-1)
       s = s.replace("HASH", "\\#");
    
    
  logger.debug("Converted String "+ s);
    return s;
  }
  
  /**
   * Protects "%20" across URL decoding. "a%20b+c" becomes "a#PLUS#b+c", decodes to "a#PLUS#b c"
   * and ends as "a+b c". A literal "#PLUS#" in the input also becomes '+'. A null input throws
   * inside the try, is logged and comes back as null.
   */
  private static String handlePlusEncoding(String inputParam)
  {
    try
    {
      inputParam = inputParam.replaceAll("%20", "#PLUS#");
      inputParam = URLDecoder.decode(inputParam,"UTF-8");
      inputParam = inputParam.replaceAll("#PLUS#", "+"); 
      return inputParam;
    }catch(Exception e)
    {
      logger.error("RCL_ADMIN_ERROR",e);
      logger.debug("Error while handling the plus encoding");
    }
    return inputParam == null ? null : inputParam.replaceAll("#PLUS#", "+");
  }
  
  /**
   * '&' is replaced first so that the entities added by the later replacements are not escaped
   * again. A null input is returned as null.
   */
  private static String escapeHtml(String s)
  {
    if(s == null)
      return null;
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
}
