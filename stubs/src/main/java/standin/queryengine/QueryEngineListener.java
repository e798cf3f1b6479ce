/*
 * Starts the query engine stand-in (QueryEngine) with the web application, on the loopback endpoint that
 * the sample server's settings give (LQE_Endpoint in conf/rcladmin/RCLServerAdminConfiguration.properties
 * under the folder named by the system property CURRPATH), over the sample data shipped with it.
 */
package standin.queryengine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class QueryEngineListener implements ServletContextListener {

	private static final Logger logger = Logger.getLogger(QueryEngineListener.class);
	private QueryEngine engine;

	public void contextInitialized(ServletContextEvent event) {
		File settings = new File(System.getProperty("CURRPATH"), "conf/rcladmin/RCLServerAdminConfiguration.properties");
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			props.load(in);
			engine = new QueryEngine(props.getProperty("LQE_Endpoint"), QueryEngine.loadSampleData());
			engine.start();
			logger.info("Query engine stand-in answering at " + props.getProperty("LQE_Endpoint"));
		} catch (Exception e) {
			logger.error("The query engine stand-in has not started.", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		if (null != engine)
			engine.stop();
	}
}
