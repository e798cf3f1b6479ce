/*
 * Starts the LDAP directory the application binds to, with the web application: a real in-memory LDAP
 * server (UnboundID), listening at the location of conf/ldapconf.properties under the folder named by the
 * system property CURRPATH, holding the users and groups of the LDIF file shipped with it (its first
 * entry is the base).
 */
package standin.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class LdapDirectoryListener implements ServletContextListener {

	public static final String DIRECTORY = "/standin/ldap/directory.ldif";

	private static final Logger logger = Logger.getLogger(LdapDirectoryListener.class);
	private InMemoryDirectoryServer directory;

	public void contextInitialized(ServletContextEvent event) {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("CURRPATH"), "conf/ldapconf.properties"));
				LDIFReader ldif = new LDIFReader(LdapDirectoryListener.class.getResourceAsStream(DIRECTORY))) {
			settings.load(in);
			LDAPURL location = new LDAPURL(URLDecoder.decode(settings.getProperty("ldap_registry_location"), "UTF-8"));
			Entry base = ldif.readEntry();
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base.getParsedDN());
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
					InetAddress.getByName(location.getHost()), location.getPort(), null));
			directory = new InMemoryDirectoryServer(config);
			directory.add(base);
			for (Entry entry = ldif.readEntry(); null != entry; entry = ldif.readEntry())
				directory.add(entry);
			directory.startListening();
			logger.info("LDAP directory answering at " + location);
		} catch (Exception e) {
			logger.error("The LDAP directory has not started.", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		if (null != directory)
			directory.shutDown(true);
	}
}
