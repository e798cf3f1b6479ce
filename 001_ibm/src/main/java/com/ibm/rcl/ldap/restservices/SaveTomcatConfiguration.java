/*
 * Switches the JTS server from LDAP back to its Tomcat user registry, then restores Tomcat's own
 * configuration files. doPost first calls switchToTomcat, which reads an OAuth consumer key and
 * secret and the JTS web app URL from properties files under the server path, then posts a
 * registry-type DETECT update to JTS; only a 2xx reply with a body counts as success. On success
 * replaceXMLAfterLDAP runs for server.xml and then web.xml, each time renaming the live file to a
 * Unix-time suffixed name and renaming its "_tomcat" copy into place. The static fs and logger
 * fields are shared by these methods, so they are set in doPost before the helpers run.
 */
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

/**
 *
 * This class makes a call to a specific URL in Jazz Team Server (JTS) and asks
 * it to detect the user registry type again, so that it switches over from
 * LDAP to the Tomcat user registry.
 *
 * After this hook to JTS is completed successfully, this rest adapter puts the
 * Tomcat configuration xml files "server.xml" (inside tomcat->conf) and
 * "web.xml" (inside tomcat->webapps->jts->WEB-INF) back in place.
 *
 */
public class SaveTomcatConfiguration extends HelloBase {

    /**
     * Platform file separator, static and set by main or doPost; replaceXMLAfterLDAP builds its
     * paths with it, so it has to be set before that method runs.
     */
    private static String fs = null;

    /**
     * Servlet request of the current doPost call, used only to pick the locale of the failure
     * message sent to the client.
     */
    private HttpServletRequest _req = null;
    /**
     * Created on the first doPost call; the static helpers log through it, so they depend on
     * doPost having set it.
     */
    private static Logger logger = null;

    /**
     * Standalone entry that runs only the web.xml replacement against a fixed local server
     * directory; fs is set first so that the relative folder is built with the platform separator.
     */
    public static void main(String[] args) {
        fs = System.getProperty("file.separator");
        String PATH_URL = "C:\\Users\\exampleuser\\Example\\RCL\\RLKSAdmin_14June\\server" + fs;
        replaceXMLAfterLDAP(PATH_URL, "web.xml", "web.xml", "tomcat" + fs + "webapps" + fs + "jts" + fs + "WEB-INF" + fs);
    }

    public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Validates the input string. If isDir attribute is true, then it checks
     * whether the inputFileName is a directory. If isExisting is true, then it
     * checks whether the file or folder exists in the inputFileName value
     *
     * @return the input file name if it passes both checks, otherwise null
     */
    private static String fileNameValidator(String inputFileName, boolean isDir, boolean isExisting) {
        try {
            logger.debug("fileNameValidator. inputFileName:"
                    + inputFileName + ", isDir: " + isDir + " ,isExisting:" + isExisting);
            File f = new File(inputFileName);
            // Each XOR flags a mismatch between the actual and the requested state; for a plain
            // file checked with isDir=true, false ^ true gives true, so the name is rejected.
            boolean dircheck = f.isDirectory() ^ isDir;
            // With isExisting=false the check passes only when nothing exists at the path yet,
            // which is how a rename target is vetted.
            boolean isExistCheck = isExisting ^ f.exists();
            // The non-short-circuit & evaluates both flags; the name comes back unchanged only
            // when neither flag shows a mismatch, otherwise null.
            String retStr = !dircheck & !isExistCheck ? inputFileName : null;
            logger.debug("fileNameValidator response:" + retStr);
            return retStr;
        } catch (Exception e) {
            // Any exception gives null, the same result as a failed check.
            logger.error("An Exception happened in fileNameValidator", e);
            return null;
        }

    }

    @Override
    public void doGet(HttpRequest request, HttpResponse response) throws IOException {
        // GET is handled exactly like POST.
        doPost(request, response);
    }

    /**
     * Implements the "Save Tomcat" configuration functionality.
     *
     * Asks JTS to detect the user registry type again, so that it switches
     * from LDAP user management to Tomcat user management. If the call to JTS
     * is successful, the current "server.xml" and "web.xml" are renamed to
     * time-stamp based names and their "_tomcat" copies are put in their place.
     *
     * At the end it responds with success/failure details for JTS hook-in and
     * file replacement process.
     *
     * @throws IOException
     */
    @Override
    public void doPost(HttpRequest request, HttpResponse response) throws IOException {
        if (logger == null) {
            logger = Logger.getLogger(this.getClass().getName());
        }
        // Kept in the field so that the failure branches below can look up the request's locale.
        this._req = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
        fs = System.getProperty("file.separator");
        // Server root; the relative folders below are appended to it directly, so it must end with
        // a separator for the paths to resolve.
        String PATH_URL = RuntimeParams.getInstance().getServerPath();
        // Files are touched only after JTS has accepted the registry switch; server.xml is
        // replaced before web.xml, and a server.xml failure stops before web.xml is attempted.
        if (switchToTomcat()) {
            logger.debug("Call to JTS to switch to Tomcat from LDAP is successful");
            if (replaceXMLAfterLDAP(PATH_URL, "server.xml", "server.xml", "tomcat" + fs + "conf" + fs)) {
                logger.debug("server.xml is replaced");
                if (replaceXMLAfterLDAP(PATH_URL, "web.xml", "web.xml", "tomcat" + fs + "webapps" + fs + "jts" + fs + "WEB-INF" + fs)) {
                    logger.debug("web.xml is replaced");
                    // Static flag on the app initializer, set only when both files were swapped.
                    AppInitializer.isUserRegistrySwitched = true;
                    response.setEntity(new StringEntity("TOMCAT Configuration is complete."));
                } else {
                    // The log text uses the English bundle entry, while the client gets the same
                    // key in the request's locale.
                    logger.error("web.xml is could not be replaced => " + GetResourcesFromBundles.GetResource(Locale.ENGLISH, "tomcat.conffail.msg"));
                    response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "tomcat.conffail.msg"), "UTF-8"));
                }
            } else {
                logger.error("server.xml is could not be replaced => " + GetResourcesFromBundles.GetResource(Locale.ENGLISH, "tomcat.conffail.msg"));
                response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "tomcat.conffail.msg"), "UTF-8"));
            }
        } else {
            logger.error("JTS rest service call failed" + GetResourcesFromBundles.GetResource(Locale.ENGLISH, "tomcat.conffail.msg"));
            response.setEntity(new StringEntity(GetResourcesFromBundles.GetResource(_req.getLocale(), "tomcat.conffail.msg"), "UTF-8"));
        }
    }

    /**
     * Returns true only when JTS answers the configuration update with a 2xx status and a response
     * entity; an invalid URL or any error while building, sending or reading the request gives
     * false.
     */
    private static boolean switchToTomcat() {
        Properties propertiesFileRead = new Properties();
        String key = null;
        String secret = null;
        try {
            // The path must name an existing file (isDir=false, isExisting=true); otherwise the
            // validator returns null, the File constructor throws, and key and secret stay null.
            File propertiesFile = new File(fileNameValidator(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties", false, true));
            propertiesFileRead.load(new FileInputStream(propertiesFile));
            key = (String) propertiesFileRead.get("consumer.key");
            secret = (String) propertiesFileRead.get("consumer.secret");
        } catch (Exception e) {
            // A read failure is only logged; the request below is still built, with null
            // credentials.
            logger.error("Could not read the RCLAdmin application key");
        }

        JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();

        //***************************************************************************************************
        // Building the OAuth context from the RCLAdmin consumer key and secret
        //***************************************************************************************************
        OAuthConsumerProperties oauthConsumer = null;
        OAuthAccessToken oauthAccessToken = null;

        HttpContext st_httpcontextJAZZFunctionalUser = null;
        st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();

        oauthConsumer = new OAuthConsumerProperties(key, secret);
        // The access token is built from two empty strings, so only the consumer key and secret
        // come from configuration.
        oauthAccessToken = new OAuthAccessToken("", "");

        // Token and consumer are both stored in the same context that execute receives below.
        OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser, oauthAccessToken);
        OAuthContextUtil.setOAuthConsumerProperties(st_httpcontextJAZZFunctionalUser,
                oauthConsumer);

        Properties teamServerprop = new Properties();
        String PATH_URL = RuntimeParams.getInstance().getServerPath();
        try {
            // teamserver.properties under conf/jts; a load failure is logged and leaves the
            // properties empty.
            teamServerprop.load(new FileInputStream(PATH_URL + "conf" + System.getProperty("file.separator") + "jts" + System.getProperty("file.separator") + "teamserver.properties"));
        } catch (Exception ex) {
            logger.error("teamServerprop loading failed");
            logger.error("RCL_ADMIN_ERROR", ex);
        }

        String baseURL = teamServerprop.getProperty("com.ibm.team.repository.server.webapp.url");

        // JTS configuration-update REST endpoint appended to the web app base URL.
        String getConsumer = baseURL + "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates";

        HttpPost reqQueryForLQE = null;
        // The URL is used only when URLValidator returns a non-null form of it; otherwise the
        // method returns false without sending anything.
        if (null != URLValidator.getValidURL(getConsumer)) {
            reqQueryForLQE = new HttpPost(URLValidator.getValidURL(getConsumer));
            HttpResponse localHTTPResponse = null;

            if (!(reqQueryForLQE == null)) {
                try {
                    reqQueryForLQE.addHeader("Accept", "text/json");
                    reqQueryForLQE.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Prepare the request
                    String BEAN_PATH = RuntimeParams.getInstance().getServerPath() + "conf" + File.separator;
                    // Loads the LDAP configuration bean from conf/ldapconf.properties; an
                    // exception here is caught below and ends with false.
                    LDAPConfBean.getInstance().loadBeanFromProperty(BEAN_PATH, "ldapconf.properties");
                    HttpParams params = new BasicHttpParams();
                    // Request parameter "fast" is set to "false" through the HttpParams API.
                    params.setParameter("fast", "false");
                    reqQueryForLQE.setParams(params);

                    // JSON array with one update that asks the external user registry service to
                    // set user.registry.type to DETECT.
                    String payload = "[{\"name\":\"user.registry.type\",\"value\":\"DETECT\",\"serviceImplementationName\":\"com.ibm.team.repository.service.jts.internal.userregistry.ExternalUserRegistryInternalService\"}]";
                    // Sent as the form field updates=<json>, matching the form Content-Type header
                    // set above.
                    StringEntity strentity = new StringEntity("updates=" + payload);
                    reqQueryForLQE.setEntity(strentity);

                    // Executed with the OAuth context built above, so the call carries the
                    // consumer credentials.
                    localHTTPResponse = httpClient.execute(reqQueryForLQE, st_httpcontextJAZZFunctionalUser);

                } catch (ClientProtocolException e) {
                    logger.error("RCL_ADMIN_ERROR", e);
                    return false;
                } catch (IOException e) {
                    logger.error("RCL_ADMIN_ERROR", e);
                    return false;
                } catch (Exception ex) {
                    logger.error("RCL_ADMIN_ERROR", ex);
                    return false;
                }
            } else {
                return false;
            }

            HttpEntity responseEntity = localHTTPResponse.getEntity();

            String strResponse = null;

            if (null != responseEntity) {
                try {
                    // The body is read only to be logged; the result depends on the status code
                    // alone.
                    strResponse = new String(EntityUtils.toString(responseEntity));
                    logger.debug(strResponse);
                    // Integer division maps 200 to 299 onto 2; for example, 204/100 = 2 gives true
                    // and 302/100 = 3 gives false.
                    return localHTTPResponse.getStatusLine().getStatusCode() / 100 == 2;
                } catch (ParseException e) {
                    logger.debug("Error " + e.toString(), e);
                    return false;
                } catch (IOException e) {
                    logger.debug("Error " + e.toString(), e);
                    return false;
                }
            } else {
                // A reply without an entity counts as failure even with a 2xx status.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Swaps a live config file under JTS_HOME + relativeLocation for its "_tomcat" copy and
     * returns true only when both renames succeed. The live file is matched case-insensitively
     * against backupfile; modifiedName is used only to log the suffix of other names that contain
     * it.
     */
    private static boolean replaceXMLAfterLDAP(String JTS_HOME, String backupfile, String modifiedName, String relativeLocation) {
        try {
            logger.debug(JTS_HOME + relativeLocation);
            // The folder must exist and be a directory; otherwise the validator gives null,
            // File(null) throws and the catch returns false.
            File tomcatConf = new File(fileNameValidator(JTS_HOME + relativeLocation, true, true));
            if (tomcatConf.isDirectory() && tomcatConf.exists()) {
                File tempfiletobemoved = null;
                File[] files = tomcatConf.listFiles();

                // If several entries match backupfile case-insensitively, the last one listed is
                // the one moved.
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i].getName();
                    if (filename.equalsIgnoreCase(backupfile)) {
                        tempfiletobemoved = files[i];
                    } else if (filename.indexOf(modifiedName) != -1) {
                        // Strips the name and ".xml" to leave the suffix, e.g. web.xml12345
                        // becomes 12345; both replaceAll patterns are regexes, so their dots match
                        // any character.
                        String creationTime = filename.replaceAll(modifiedName, "").replaceAll(".xml", "");
                        logger.debug("Timestamp  " + creationTime);
                    }
                }

                if (tempfiletobemoved != null) {
                    String ldaptobereplaced = backupfile + "_tomcat";
                    logger.debug("ldaptobereplaced " + ldaptobereplaced);
                    logger.debug("Replacing from location " + tomcatConf.getAbsolutePath());

                    // Seconds since the epoch, appended to the old name, e.g. web.xml12345; the
                    // rename target must not exist yet, so a second swap within the same second
                    // fails through the validator's null.
                    long unixtime = System.currentTimeMillis() / 1000;        //Unix time

                    // The "_tomcat" copy must already exist; if it does not, validation yields
                    // null, the constructor throws and false is returned before any rename.
                    File ldapFileTobereplaced = new File(fileNameValidator(tomcatConf.getAbsolutePath() + fs + ldaptobereplaced, false, true));

                    // Step a) : Rename the current file to a time-stamp based file
                    boolean tomcatConfRename = tempfiletobemoved.renameTo(
                            new File(fileNameValidator(tomcatConf.getAbsolutePath() + fs + backupfile + unixtime, false, false)));

                    logger.debug("RENAMING : " + backupfile + " to " + backupfile + unixtime + " is success : " + tomcatConfRename);

                    // Step b) : Rename the "_tomcat" file to the original file name
                    boolean logFileRename = tomcatConfRename && ldapFileTobereplaced.renameTo(new File(tomcatConf.getAbsolutePath() + fs + backupfile));

                    logger.debug("RENAMING _tomcat File: " + ldaptobereplaced + " to " + backupfile + "is success :" + logFileRename);
                    // Step b runs only if step a succeeded; if step a works but step b fails, no
                    // file is left under the original name and false is returned.
                    return logFileRename;
                }
                // No file named backupfile was found in the folder.
                return false;
            }
            logger.error("Error : JTS HOME is not correctly set : " + JTS_HOME);
        } catch (Exception e) {
        }

        // Every exception, including one thrown after a failed validation, ends here with false.
        return false;
    }

}
