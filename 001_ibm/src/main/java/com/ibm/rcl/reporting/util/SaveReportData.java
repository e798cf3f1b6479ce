package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This servlet class is responsible for saving report data (and some more important information about
 * that report) when it is requested to be saved.
 *
 */
public class SaveReportData extends HttpServlet
{
   private static final long serialVersionUID = 1L;
   /**
    * This instance field is reassigned on every request.
    */
   private Logger logger = null;

  /**
   * This method saves the data and the configuration of the requested report.
   *
   * @param request The HttpServletRequest object that contains the request the client has made of the servlet.
   * @param response The HttpServletResponse object that contains the response the servlet sends to the client.
   */
@Override
protected void doGet(final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException
  {
	  try
      {
  		  logger = Logger.getLogger(this.getClass().getName());
  		  logger.trace("Entering the method");

          // Creation_Time must parse as a long. If it is missing or not a number, the generic
          // handler below sets status 1.
          long lTimeInMS = new Long(request.getParameter("Creation_Time"));
          logger.debug("The time of creation of the report data is :- " + lTimeInMS);
          // The save time becomes the suffix of every file written below, so two saves of one
          // report in the same millisecond map to the same names.
          long lSaveTimeInMS = System.currentTimeMillis();
          logger.debug("The time at which the data for this report gets saved is :- " + lSaveTimeInMS);
          /*
           * Figure out the logged-in user. "User" servlet session attribute identifies the name of the current logged-in user.
           */
          String strUserName = URLDecoder.decode(request.getSession().getAttribute("User").toString(), "UTF-8");
          logger.debug("The current logged-in user is :- " + strUserName);
          String strNameOfExportFiles = Utilities.validateInput(request.getParameter("NameOfExportFiles"));
          logger.debug("The name of the file containing exported data for the current report is :- " + strNameOfExportFiles);
          String strReportMetric = Utilities.validateInput(request.getParameter("Metric"));
          logger.debug("The metric for this report is :- " + strReportMetric);
          /*
           * Create the SavedReportsData directory (if not already present).
           */
          logger.trace("Creating the SavedReportData directory inside the Reports directory");
          File fiSavedReportsDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData");
          if (!fiSavedReportsDataDirectory.exists())
          {
             if (!fiSavedReportsDataDirectory.mkdirs())
             {
    			logger.debug("An attempt to create the SavedReportData directory has failed.");
                // These early returns only log; the response status is left unchanged.
                return;
             }
          }
          /*
           * Create the Manual directory in the SavedReportsData one (if not already present).
           */
          logger.trace("Creating the Manual directory under the SavedReportData directory inside the Reports directory");
          File fiSavedReportsDataManualDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData/Manual");
          if (!fiSavedReportsDataManualDirectory.exists())
          {
             if (!fiSavedReportsDataManualDirectory.mkdirs())
             {
    			logger.debug("An attempt to create the Manual directory under the SavedReportData directory has failed.");
                return;
             }
          }
          /*
           * Create the current user's directory in the SavedReportsData directory if not already present.
           */
          logger.trace("Creating the User's directory inside the SavedReportData -> Manual directory inside the Reports directory");
          File fiUserSavedReportDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData/Manual/" + strUserName);
          if (!fiUserSavedReportDataDirectory.exists())
          {
             if (!fiUserSavedReportDataDirectory.mkdirs())
             {
    			logger.debug("An attempt to create the user's directory inside the SavedReportData -> Manual directory for the following user has failed.\n" + strUserName);
                return;
             }
          }
          /*
           * Obtain the File object for the current user's Data directory in the Reports directory.
           */
          logger.trace("Creating the User's directory inside the Data directory inside the Reports directory");
          // Unlike the directories above, Data/<user> is not created here; it must already hold
          // the generated report files.
          File fiUserDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + strUserName);
          if (!fiUserDataDirectory.exists())
          {
			  logger.debug("The Report -> Data directory does not exist for the following user.\n" + strUserName);
             return;
          }
          /*
           * Copy the necessary files for this report definition to copies named after the save time.
           */
          Utilities objUtilities = new Utilities();
          String strReportName = URLDecoder.decode(request.getParameter("Name"), "UTF-8");
          // These three metrics are stored as XML with '&' before the time and copied into the
          // saved directory. For example, report "R", metric "Expiration", created at 1000 and
          // saved at 2000, copies Data/<user>/R_Expiration&1000.xml to
          // Manual/<user>/R_Expiration&2000.xml. Every other metric uses JSON with '_' and also
          // has a chart image.
          if (strReportMetric.equals("Chargeback") || strReportMetric.equals("Expiration") || strReportMetric.equals("User Based"))
          {
	          String strSourceFile = fiUserDataDirectory.getCanonicalPath() + File.separator + strReportName
	                              + "_" + strReportMetric + "&" + lTimeInMS + ".xml";
	          String strTargetFile = fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator +
	                              strReportName + "_" + strReportMetric + "&" + lSaveTimeInMS + ".xml";
	          // Both paths are checked before any copy, so a name that resolves outside the
	          // directory throws IOException, nothing is copied, and status 2 is set.
	          requireInsideDirectory(fiUserDataDirectory, strSourceFile);
	          requireInsideDirectory(fiUserSavedReportDataDirectory, strTargetFile);
	          objUtilities.copyFile(logger, strSourceFile, strTargetFile);
          }
          else
          {
	          String strSourceFile = fiUserDataDirectory.getCanonicalPath() + File.separator + strReportName
	                     + "_" + strReportMetric + "_" + lTimeInMS + ".json";
	          String strTargetFile = fiUserDataDirectory.getCanonicalPath() + File.separator +
	                     strReportName + "_" + strReportMetric + "_" + lSaveTimeInMS + ".json";
	          requireInsideDirectory(fiUserDataDirectory, strSourceFile);
	          requireInsideDirectory(fiUserDataDirectory, strTargetFile);
	          objUtilities.copyFile(logger, strSourceFile, strTargetFile);
	          String strPathToChartImage = Utilities.getAbsoluteWebServerPath() + File.separator + "images" + File.separator + "Reports";
	          File fiChartImageDirectory = new File(strPathToChartImage);
	          String strSourceImage = strPathToChartImage + File.separator + strReportName + "_" + strReportMetric + "_" + lTimeInMS + ".png";
	          String strTargetImage = strPathToChartImage + File.separator + strReportName + "_" + strReportMetric + "_" + lSaveTimeInMS + ".png";
	          requireInsideDirectory(fiChartImageDirectory, strSourceImage);
	          requireInsideDirectory(fiChartImageDirectory, strTargetImage);
	          objUtilities.copyImageFile(logger, strSourceImage, strTargetImage);
          }
          /*
           * Save the report configuration information
           */
          File fiProperties = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties");
          Properties propConfiguration = new Properties();
          // A missing configuration file throws IOException here, before the report configuration
          // is written.
          FileInputStream fisConfiguration = new FileInputStream(fiProperties);
          try
          {
             propConfiguration.load(fisConfiguration);
          }
          finally
          {
             fisConfiguration.close();
          }
          String strPathToReportConfigFile = fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator
                                     + strReportName + "_" + strReportMetric + "&" + lSaveTimeInMS + ".txt";
          		logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToReportConfigFile);
          requireInsideDirectory(fiUserSavedReportDataDirectory, strPathToReportConfigFile);
          File fiReportConfiguration = new File(Utilities.validateInput(strPathToReportConfigFile));
          if (!fiReportConfiguration.exists())
          {
             fiReportConfiguration.createNewFile();
          }
          // The file is overwritten. It holds the decoded Configuration text followed by
          // "&Save_Time=<save time>", so the whole file is one '&'-joined string.
          OutputStream osReportConfigurationFile = new FileOutputStream(fiReportConfiguration);
          osReportConfigurationFile.write(Utilities.validateInput(URLDecoder.decode(request.getParameter("Configuration"), "UTF-8")).getBytes());
          osReportConfigurationFile.write(("&Save_Time=" + lSaveTimeInMS).getBytes());
          /*
           * If necessary, save the path to the chart image for the current report definition also.
           */
          if (strReportMetric.equals("Available Licenses") || strReportMetric.equals("Peak Denial")
              || strReportMetric.equals("Peak Usage") || strReportMetric.equals("Token Distribution"))
          {
             // This name matches the target image file copied earlier, so the URL points at the
             // saved chart.
             String strNameOfSavedExportFiles = URLDecoder.decode(request.getParameter("Name"), "UTF-8") + "_" + strReportMetric + "_" + lSaveTimeInMS;
     		 logger.debug("The name of the file containing exported data for the saved report is :- " + strNameOfSavedExportFiles);
             osReportConfigurationFile.write(("&Image_Path=" + propConfiguration.getProperty("jts.protocol") + "://"
                          + propConfiguration.getProperty("jts.host") + ":" + propConfiguration.getProperty("jts.port")
                          + "/rcladmin/images/Reports/" + strNameOfSavedExportFiles + ".png").getBytes());
          }
          osReportConfigurationFile.close();
      }
      catch (IOException ioe)
      {
		  logger.error("An IO error has occurred.");
		  logger.error(ioe.getMessage(), ioe);
		  logger.error("CRALUR0014E :- The report could not be saved.");
  		  // Status 2 marks an I/O failure and status 1 any other failure, so a client can tell
  		  // them apart.
  		  response.setStatus(2);
      }
      catch (Exception ex)
      {
		  logger.error("An unknown error has occurred.");
		  logger.error(ex.getMessage(), ex);
    	  logger.error("CRALUR0014E :- The report could not be saved.");
          response.setStatus(1);
      }
      logger.trace("Leaving the method");
  }

  /**
   * This method is here only to act as a gateway/entry point.
   *
   * @param request The HttpServletRequest object that contains the request the client has made of the servlet.
   * @param response The HttpServletResponse object that contains the response the servlet sends to the client.
   */
  @Override
protected void doPost(final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException
  {
     // GET and POST are handled the same way.
     doGet(request, response);
  }

  /**
   * Both sides are made canonical, so ".." and symbolic links are resolved before the compare. The
   * added separator means ".../Data2/x" does not count as inside ".../Data". It also means the
   * directory itself fails the check.
   */
  private static void requireInsideDirectory(final File fiDirectory, final String strPath) throws IOException
  {
     String strDirectory = fiDirectory.getCanonicalPath() + File.separator;
     if (!new File(strPath).getCanonicalPath().startsWith(strDirectory))
     {
        throw new IOException("The path " + strPath + " lies outside the directory " + fiDirectory.getPath());
     }
  }
}
