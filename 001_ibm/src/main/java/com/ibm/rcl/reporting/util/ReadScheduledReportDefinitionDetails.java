package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible to find the details of the schedule when passed the name, metric, creationtime key 
 * so that the client can load the form with the details when the same is requested on the client form
 */
public class ReadScheduledReportDefinitionDetails extends HttpServlet
{
	private static final long	serialVersionUID	= 1L;
	private static Logger		logger				= null;

	/**
	 * Very generic method which returns either the details of the schedule file or logs the
	 * details if any error occurred
	 */
	protected void doGet(HttpServletRequest objHttpServletRequest, HttpServletResponse objHttpServletResponse) throws ServletException, IOException
	{
		try
		{
			// The logger is fetched again on every request, unlike in the other methods.
			logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			// Collect a new file reference to the user's Schedules directory.
			File fiReportScheduleUserDirectory = new File(RuntimeParams.getInstance().getServerPath() + 
				"Reports/Schedules" + File.separator +
				objHttpServletRequest.getSession().getAttribute("User").toString());

			logger.trace("Creating the Schedules directory inside the Reports directory");

			// Collect the canonical path to the Schedules directory.
			String strPathToScheduledReportDefinitionFile = fiReportScheduleUserDirectory.getCanonicalPath();
			// The file name is Name_Metric===Schedule_Status&Creation_Time.xml. For example,
			// "Weekly", "Usage", "1" and "99" give Weekly_Usage===1&99.xml. Name and Metric are
			// URL-decoded, while the status and the time are appended raw.
			strPathToScheduledReportDefinitionFile += File.separator;

			strPathToScheduledReportDefinitionFile += URLDecoder.decode(objHttpServletRequest.getParameter("Name"), "UTF-8");

			strPathToScheduledReportDefinitionFile += "_";

			// Collect the metric
			strPathToScheduledReportDefinitionFile += URLDecoder.decode(objHttpServletRequest.getParameter("Metric"), "UTF-8");

			strPathToScheduledReportDefinitionFile += "===";

			// Collect the schedule status
			strPathToScheduledReportDefinitionFile += objHttpServletRequest.getParameter("Schedule_Status");

			strPathToScheduledReportDefinitionFile += "&";

			// Now, lets collect the creation time.
			strPathToScheduledReportDefinitionFile += objHttpServletRequest.getParameter("Creation_Time");

			// Lastly, put the extension for file.
			strPathToScheduledReportDefinitionFile += ".xml";

			logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToScheduledReportDefinitionFile);

			// Add name, metric , schedule status, and creation time as a starter list of parameters to be 
			// combined by more goodies which further be added by the below method
			String strReportDefinitionDetails = "Name=" + objHttpServletRequest.getParameter("Name") + 
											    "&Metric=" + objHttpServletRequest.getParameter("Metric") +
											    "&Schedule_Status=" + objHttpServletRequest.getParameter("Schedule_Status") +
											    "&Creation_Time=" + objHttpServletRequest.getParameter("Creation_Time");
			// Since we want to collect the details about the current report schedule, hence this is needed
			strReportDefinitionDetails += ReadReportDefinitionDetails(strPathToScheduledReportDefinitionFile);

			// Perform decoding on the string.
			strReportDefinitionDetails = strReportDefinitionDetails.replace('+', ' ');
			// The order matters. '+' becomes a space first, then "%2B" becomes '+', so a real plus
			// survives. For example, "a%2Bb+c" becomes "a+b c". Swapping the two steps would turn
			// that plus into a space as well. Other escapes stay encoded.
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2F", "/");
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2B", "+");
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2C", ",");

			// Reset the response object.
			objHttpServletResponse.reset();

			// Set the character set.
			objHttpServletResponse.setContentType("text/plain");
			objHttpServletResponse.setCharacterEncoding("UTF-8");

			// Now, lets return the report definition details to the client.
			OutputStream objServletResponseStream = objHttpServletResponse.getOutputStream();
			objServletResponseStream.write(strReportDefinitionDetails.getBytes(), 0, strReportDefinitionDetails.getBytes().length);

			logger.debug("The response is ready to be sent back to the client.");

			// Close all the streams.
			objServletResponseStream.close();
		}
		catch (Exception e)
		{
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);

			// Set the response object.
			objHttpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
     * This method collects various details like Description, Servers, Products, Color Codes,
     * Types of Licenses, Frequency, Start / End Dates, Chart details, Locale, Offset and
     * Schedule details from the report definition file.
     * Once all the data is collected, it is returned as a string of key value pairs
     * so that it can be assigned to client variables.
     * 
     * @param strPathToTheReportDefinitionFile This paramter expects the path to the xml file where the defination of report is saved
     * @return String This method returns a String 
     * 
     * @throws Exception
     */
	public String ReadReportDefinitionDetails(String strPathToTheReportDefinitionFile) throws Exception
	{
		// Returns "" when the root has no recognized children. Every pair starts with '&', so the
		// result can be appended directly after the Creation_Time pair. Parse and structure errors
		// are logged and rethrown.
		String strOutput = "";

		try
		{
			// if the global variable of the logger class is not set, then initialize it.
			if (null == logger)
			{
				logger = Logger.getLogger(this.getClass().getName());
			}

			logger.trace("Entering the method");

			File fiScheduleDefinitionData = new File(Utilities.validateInput(strPathToTheReportDefinitionFile));

			// create an object of the SAX parser.
			SAXBuilder saxBuilder = new SAXBuilder();
			// instruct the sax builder to ignore all external resources.
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());

			// Obtain the document starting from the source file.
			Document docReportDefinitionDetails = saxBuilder.build(fiScheduleDefinitionData);

			// Collect the root element
			Element elemRoot = docReportDefinitionDetails.getRootElement();

			// Lets get a list of all the children elements of the root.
			List liRootChildren = elemRoot.getChildren();

			// Lets traverse through all the children.
			for (int iLoopCounter = 0; iLoopCounter < liRootChildren.size(); iLoopCounter++)
			{
				// Now, collect the current child.
				Element elemCurrentChild = (Element) liRootChildren.get(iLoopCounter);

				// Get the List for the sub topic like description, servers,
				// products etc, bcoz, we need to traverse the tree here
				if (elemCurrentChild.getName().equals("description"))
				{
					// Description is URL-encoded as UTF-8. Frequency, dates, chart values, Type_
					// values and server addresses are appended without encoding.
					strOutput += "&Description=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
				}
				else if (elemCurrentChild.getName().equals("servers"))
				{
					// The children are read as alternating name and address elements. An odd count
					// makes the second get throw IndexOutOfBoundsException, which is rethrown.
					// Four children give UserGivenNames_0, Server_0, UserGivenNames_1 and
					// Server_1.
					List liServersChildren = elemCurrentChild.getChildren();

					// the children are stored as pairs (Name and address)
					int iNoOfLicenseServers = 0;

					// extract the name and address of each server
					for (int iLoopCounter1 = 0; iLoopCounter1 < liServersChildren.size(); iLoopCounter1++)
					{
						// fetch the user given name for the current server instance
						Element elemName = (Element) liServersChildren.get(iLoopCounter1);

						// concat the user given name for the server in the main
						// string
						strOutput += "&UserGivenNames_" + iNoOfLicenseServers + "=" + URLEncoder.encode(elemName.getText(), "UTF-8");

						// get the next (bcoz it is a key pair relation)
						iLoopCounter1++;

						// collect the address
						Element elemAddress = (Element) liServersChildren.get(iLoopCounter1);

						// concat the address for the server in the main string
						strOutput += "&Server_" + iNoOfLicenseServers + "=" + elemAddress.getText();

						// This index counts pairs, not children, so server keys run 0, 1, 2 and so
						// on without gaps.
						iNoOfLicenseServers++;
					}
				}
				else if (elemCurrentChild.getName().equals("products"))
				{
					List liProductsChildren = elemCurrentChild.getChildren();

					// any number of products may be present as per user choice,
					// so fetch them one by one
					for (int iLoopCounter1 = 0; iLoopCounter1 < liProductsChildren.size(); iLoopCounter1++)
					{
						// fetch the name for the product.
						Element elemName = (Element) liProductsChildren.get(iLoopCounter1);
						// The Product_ index is the child's position, starting at 0. Element names
						// are not checked.
						strOutput += "&Product_" + iLoopCounter1 + "=" + URLEncoder.encode(elemName.getText(), "UTF-8");
					}
				}
				else if (elemCurrentChild.getName().equals("color_codes"))
				{
					// The one-argument encode uses the platform default charset, not UTF-8.
					strOutput += "&Color_Codes=" + URLEncoder.encode(elemCurrentChild.getText());
				}
				else if (elemCurrentChild.getName().equals("license_type"))
				{
					List liTypeChildren = elemCurrentChild.getChildren();

					// any number of license types may be present as per
					// user choice, so fetch them one by one
					for (int iLoopCounter1 = 0; iLoopCounter1 < liTypeChildren.size(); iLoopCounter1++)
					{
						// fetch the type of the license
						Element elemName = (Element) liTypeChildren.get(iLoopCounter1);
						strOutput += "&Type_" + iLoopCounter1 + "=" + elemName.getText();
					}
				}
				else if (elemCurrentChild.getName().equals("frequency"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Frequency=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("start_date"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Start_Date=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("start_date_span"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Start_Date_Span=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("start_date_hops"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Start_Date_Hops=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("end_date"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&End_Date=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("end_date_span"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&End_Date_Span=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("end_date_hops"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&End_Date_Hops=" + elemCurrentChild.getText();
				}
				// Chart related elements
				else if (elemCurrentChild.getName().equals("chart_type"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Chart_Type=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("chart_width"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Chart_Width=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("locale_code"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Locale_Code=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("offset"))
				{
					// we got it, finally...lets fill up the string
					strOutput += "&Offset=" + elemCurrentChild.getText();
				}
				else if (elemCurrentChild.getName().equals("schedule"))
				{
					// we got it, now lets fetch the others keys present in the
					// tree below it.
					List liScheduleChildren = elemCurrentChild.getChildren();
					// Children of schedule other than lifetime, frequency and next_run_time are
					// skipped.
					for (int iLoopCounter1 = 0; iLoopCounter1 < liScheduleChildren.size(); iLoopCounter1++)
					{
						// we got arrived at the level of Lifetime, Frequency
						// and Next_Run_Time
						Element elemCurrentChild1 = (Element) liScheduleChildren.get(iLoopCounter1);

						if (elemCurrentChild1.getName().equals("lifetime"))
						{
							// lets get the start and end date values
							// inside lifetime
							List liLifetimeChildren = elemCurrentChild1.getChildren();

							// Only start_date and end_date are read inside lifetime. Any other
							// child is ignored.
							for (int iLoopCounter2 = 0; iLoopCounter2 < liLifetimeChildren.size(); iLoopCounter2++)
							{
								// Now, collecting keys like start_date and
								// end_date
								Element elemCurrentChild2 = (Element) liLifetimeChildren.get(iLoopCounter2);
								if (elemCurrentChild2.getName().equals("start_date"))
								{
									strOutput += "&Lifetime_Start_Date=" + elemCurrentChild2.getText();
								}
								else if (elemCurrentChild2.getName().equals("end_date"))
								{
									strOutput += "&Lifetime_End_Date=" + elemCurrentChild2.getText();
								}
							}
						}
						else if (elemCurrentChild1.getName().equals("frequency"))
						{
							// finally,we have entered the frequency
							// category...have to go down the chain further to
							// find more details
							List liFrequencyChildren = elemCurrentChild1.getChildren();
							for (int iLoopCounter2 = 0; iLoopCounter2 < liFrequencyChildren.size(); iLoopCounter2++)
							{
								// Now, collecting keys like type, category
								// and options
								Element elemCurrentChild2 = (Element) liFrequencyChildren.get(iLoopCounter2);
								if (elemCurrentChild2.getName().equals("type"))
								{
									strOutput += "&Schedule_Frequency_Type=" + elemCurrentChild2.getText();
								}
								else if (elemCurrentChild2.getName().equals("category"))
								{
									strOutput += "&Schedule_Frequency_Category=" + elemCurrentChild2.getText();
								}
								else if (elemCurrentChild2.getName().equals("options"))
								{
									List liOptionsChildren = elemCurrentChild2.getChildren();

									// lets just fetch as per the available
									// numbers of options
									for (int iLoopCounter3 = 0; iLoopCounter3 < liOptionsChildren.size(); iLoopCounter3++)
									{
										Element elemCurrentChild3 = (Element) liOptionsChildren.get(iLoopCounter3);
										// The option index is the position among all children of
										// options. Non-option elements therefore leave gaps:
										// option, note, option gives Option_0 and Option_2.
										if (elemCurrentChild3.getName().equals("option"))
										{
											strOutput += "&Schedule_Frequency_Option_" + iLoopCounter3 + "=" + elemCurrentChild3.getText();
										}
									}
								}
							}
						}
						else if (elemCurrentChild1.getName().equals("next_run_time"))
						{
							strOutput += "&Next_Run_Time=" + elemCurrentChild1.getText();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);

			// Throw the error again.
			throw e;
		}

		// Reached only when no exception was thrown.
		logger.trace("Leaving the method");

		return strOutput;
	}
}
