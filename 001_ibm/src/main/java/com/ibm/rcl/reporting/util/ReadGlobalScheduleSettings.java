package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ReadGlobalScheduleSettings extends TimerTask{
	private Logger logger = Logger.getLogger(this.getClass().getName());

	@Override
	public void run()
	{
	}

	/**
	 * Empties the hourly schedule files Hourly_Report_List_1.xml to Hourly_Report_List_23.xml,
	 * creating them if they do not exist.
	 */
	private void clearHourlyReportFiles()
	{
		//Folder containing the hourly schedule files
		File schedulesFolder = new File("Reports/Schedule");
		// Covers files 1 through 23. There is no file 0.
		for(int i=1; i < 24; i++)
		{
			String tempFileName = schedulesFolder.getAbsolutePath() + "/Hourly_Report_List_" + i +".xml";
			File temp = new File(tempFileName);
			try
			{
				// createNewFile does nothing when the file exists, and the PrintWriter then
				// truncates it. If the Schedule folder is missing, each iteration logs an
				// IOException.
				temp.createNewFile();
				PrintWriter tempWriter = new PrintWriter(temp);
				tempWriter.print("");
				tempWriter.close();
			} catch (IOException e){logger.error("RCL_ADMIN_ERROR", e);}
		}
	}
}
