/*
 * Hooks into the servlet context lifecycle. At startup it loads the log4j settings from
 * conf/rcladmin under the server path and starts the hourly report scheduler. At shutdown it
 * cancels and purges the scheduler's timer and the server status refresh timer, each only if it
 * exists.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.cache.ServerStatusCacheService;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.PropertyConfigurator;

/**
 * This class instantiates and calls the SchedulerTimer() object which schedules the reports once for every hour.
 */
public class SchedulerContextListener implements ServletContextListener {

    @Override
    public void contextDestroyed( ServletContextEvent event ) {
        // Clean up the process
    	if (ServerStatusCacheService.getRefreshTimer() != null) {
    		// Cancel stops all future runs, and purge then removes the cancelled tasks from the
    		// timer's queue.
    		ServerStatusCacheService.getRefreshTimer().cancel();
    		ServerStatusCacheService.getRefreshTimer().purge();
    	}
        if (SchedulerTimer.getLocalTimerInstance() != null) {
        	SchedulerTimer.getLocalTimerInstance().cancel();
        	SchedulerTimer.getLocalTimerInstance().purge();
        }
    }

    @Override
    public void contextInitialized( ServletContextEvent event ) {
        // Logging is configured before the scheduler starts, so the report tasks log with these
        // settings from their first run.
        final File oFLog4jPropertiesFile = new File( RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/log4j.properties");
        PropertyConfigurator.configure( oFLog4jPropertiesFile.toString() );
        SchedulerTimer objSTScheduler = new SchedulerTimer();
        objSTScheduler.begin();
    }
}
