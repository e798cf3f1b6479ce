/*
 * Starts the license server agent stand-ins (LicenseServerAgent) with the web application, one on each
 * host:port of the context parameter "licenseServerAgents" (separated by blanks), the loopback addresses
 * of the license servers in the sample server's settings.
 */
package standin.agent;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class LicenseServerAgentListener implements ServletContextListener {

	private static final Logger logger = Logger.getLogger(LicenseServerAgentListener.class);
	private final List<LicenseServerAgent> agents = new ArrayList<LicenseServerAgent>();

	public void contextInitialized(ServletContextEvent event) {
		String addresses = event.getServletContext().getInitParameter("licenseServerAgents");
		for (String address : null == addresses ? new String[0] : addresses.trim().split("\\s+")) {
			try {
				int colon = address.lastIndexOf(':');
				LicenseServerAgent agent = new LicenseServerAgent(address.substring(0, colon),
						Integer.parseInt(address.substring(colon + 1)));
				agent.start();
				agents.add(agent);
				logger.info("License server agent stand-in answering at " + address);
			} catch (Exception e) {
				logger.error("The license server agent stand-in at " + address + " has not started.", e);
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		for (LicenseServerAgent agent : agents) {
			try {
				agent.stop();
			} catch (Exception e) {
				logger.error("A license server agent stand-in did not stop.", e);
			}
		}
	}
}
