/*
 * Scans the per-user schedule files under Reports/Schedules on each timer tick. For every enabled
 * definition whose next run time equals the current GMT-aligned hour, it builds a request
 * parameter map from the definition's '&'-separated details, fetches the metric's data through the
 * matching restservices class, and writes the result into
 * Reports/SavedReportData/Scheduled/<user>. run() first builds a shared OAuth HTTP context once
 * per instance, then runReportDefinitions() drives the per-file loop, calling
 * saveReportAndItsData() and then UpdateNextRunTime() to write the following run time back into
 * the schedule XML. The static current-hour value set at the start of each pass is shared by these
 * methods for request parameters, file names and the save time. Definitions that have no further
 * run are renamed to an Expired status, which keeps later passes from running them.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.reporting.restservices.GetAvailableLicensesData;
import com.ibm.rcl.reporting.restservices.GetDailyPeakDenialData;
import com.ibm.rcl.reporting.restservices.GetDailyPeakUsageData;
import com.ibm.rcl.reporting.restservices.GetDailyUserUsageData;
import com.ibm.rcl.reporting.restservices.GetExpirationData;
import com.ibm.rcl.reporting.restservices.GetHourlyPeakDenialData;
import com.ibm.rcl.reporting.restservices.GetHourlyPeakUsageData;
import com.ibm.rcl.reporting.restservices.GetHourlyUserUsageData;
import com.ibm.rcl.reporting.restservices.GetTokenDistributionData;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;

import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** This class provides a timer task that generates the scheduled reports due at the current time. The report is
 * saved on the server.
 *
 */

public class GenerateReport extends TimerTask {
	
	/** This method runs all the schedules that report definitions have on them. It creates the functional
	 * user context if needed and then runs the report definitions that are due.
	 */
	
	public void run() {
		
		try {
			
			// The logger is static and set lazily here, so run() must execute before any other
			// method of this class logs; the other methods use logger without a null check.
			if (null == logger) {
				
				logger = Logger.getLogger(this.getClass().getName());
				
			}
			
			logger.trace("Entering the method");
			
			// Context creation comes first because runReportDefinitions uses the HTTP context,
			// OAuth objects and configuration properties it fills in. If it throws,
			// runReportDefinitions is skipped for this tick and the catch below only logs.
			this.createFunctionalUserContext();
			this.runReportDefinitions();
			
		} catch (Exception e) {
			
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			
		}
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method finds out all the report definitions that have been saved on the server and runs them off
	 * at their current hour. 
	 */
	
	public void runReportDefinitions() {
		
		// Expects run() to have set the logger and the functional user context.
		// m_propConfiguration is dereferenced for several metrics; a null there throws inside the
		// per-file catch, so only that definition is skipped.
		try {
			
			logger.trace("Entering the method");
			
			// Seconds and milliseconds are zeroed but minutes are kept; the minute part is removed
			// next by subtracting the offset from getDifferenceInTimeFromGMT.
			Calendar clCurrentTime = Calendar.getInstance();
			clCurrentTime.set(Calendar.SECOND, 0);
			clCurrentTime.set(Calendar.MILLISECOND, 0);				
			// Stored in a static field, so all instances share it; saveReportAndItsData reads it
			// later in the pass for file names and Save_Time.
			GenerateReport.st_lCurrentHourInMS = clCurrentTime.getTimeInMillis();

			// With a +05:30 zone at local 10:45 the difference is 15 minutes, giving local 10:30,
			// which is 05:00 GMT. In a whole-hour zone at 10:20 it is 20 minutes, giving 10:00.
			// The result is the start of the current GMT hour, which stored run times must equal
			// exactly.
			long lDifferenceInTime = this.getDifferenceInTimeFromGMT();

			if (0 != lDifferenceInTime) {

				st_lCurrentHourInMS = st_lCurrentHourInMS - lDifferenceInTime;

			}
			
			logger.trace("Creating the Schedules directory inside the Reports directory");
			
			File fiReportSchedulesDirectory = new File(RuntimeParams.getInstance().
					getServerPath() + "Reports/Schedules");
			
			// Without this directory there is nothing to scan, so the pass ends without creating
			// it.
			if (false == fiReportSchedulesDirectory.exists()) {
				
				logger.debug("The Reports -> Schedules directory is missing.");
				
				return;
				
			}
		
			// Each subdirectory is named after the user who owns the schedules inside it; plain
			// files at this level are ignored.
			for (File fiUserDirectory : fiReportSchedulesDirectory.listFiles()) {
				
				if (false == fiUserDirectory.isFile()) {
					
					String strUsername = fiUserDirectory.getName();
					
					// Each plain file in a user directory is one schedule definition. A failure on
					// one file is caught below, so the remaining files are still processed.
					for (File fiScheduledReportDefinition : fiUserDirectory.listFiles()) {
						
						try {
						
							if (false == fiScheduledReportDefinition.isDirectory()) {
								
								// The file name has the form <name>_<metric>===<status>&<creation
								// ms>.xml. The name is taken from the URL-encoded form, where '_'
								// is left as is and spaces become '+'. The '+' signs are then
								// turned back into spaces, while other encoded characters stay
								// encoded until saveReportAndItsData decodes them. For 'Monthly
								// Peak_Peak Usage===Enabled&1400000000000.xml' the name is
								// 'Monthly Peak'.
								String strReportDefinitionFileName =
										URLEncoder.encode(fiScheduledReportDefinition.getName(), "UTF-8");
								
								String strReportDefinitionName = strReportDefinitionFileName.substring(0, strReportDefinitionFileName.
										lastIndexOf("_"));
								strReportDefinitionName = strReportDefinitionName.replace('+', ' ');
								
								logger.info("The name of the report definition is :- " + strReportDefinitionName);
								
								strReportDefinitionFileName = URLDecoder.decode(strReportDefinitionFileName, "UTF-8");
								
								// The metric is everything after the last '_', so a name may
								// contain '_' but a metric can't. The example yields metric 'Peak
								// Usage', status 'Enabled' and creation time '1400000000000'. A
								// file name without '_', or missing '===', '&' or '.xml', makes
								// substring throw, and the per-file catch skips that file.
								String strMetricStatusAndCreationTime = strReportDefinitionFileName.
										substring(strReportDefinitionFileName.lastIndexOf("_") + 1);

								String strReportDefinitionMetric = strMetricStatusAndCreationTime.substring(0, 
										strMetricStatusAndCreationTime.indexOf("==="));
								
								logger.info("The metric of the report definition is :- " + strReportDefinitionMetric);
								
								String strStatusAndCreationTime = strMetricStatusAndCreationTime.substring(strMetricStatusAndCreationTime.indexOf("===") + 3);
								
								String strReportDefinitionStatus = strStatusAndCreationTime.substring(0, strStatusAndCreationTime.indexOf("&"));
								
								logger.info("The status of the schedule for the report definition is :- " + strReportDefinitionStatus);
								
								String strReportDefinitionCreationTime =
										strStatusAndCreationTime.substring(strStatusAndCreationTime.indexOf("&") + 1, strStatusAndCreationTime.indexOf(".xml"));
								
								logger.info("The time of creation of the report definition in milliseconds is :- " + strReportDefinitionCreationTime);
								
								// Only a status part of exactly 'Enabled' runs; 'Disabled' and
								// 'Expired' files are only logged.
								if (strReportDefinitionStatus.equals("Enabled")) {
									
									ReadScheduledReportDefinitionDetails objReadDetails = new ReadScheduledReportDefinitionDetails();
									// The details are read twice. The first string goes into the
									// saved configuration file as read. The copy has a leading '&'
									// removed so that splitting it does not yield an empty first
									// parameter, which would have no '=' value and throw at index
									// 1.
									String strReportDefinitionDetails = objReadDetails.ReadReportDefinitionDetails(fiScheduledReportDefinition.getAbsolutePath());
									
									String strReportDefinitionDetailsCopy = 
											objReadDetails.ReadReportDefinitionDetails(fiScheduledReportDefinition.getAbsolutePath());
									
									if ('&' == strReportDefinitionDetailsCopy.charAt(0)) {
										
										strReportDefinitionDetailsCopy = strReportDefinitionDetailsCopy.substring(1);
										
									}
									
									logger.debug("The details of the report definition are as follows.");
									logger.debug(strReportDefinitionDetails);
									
									Map<String, String[]> mapPOSTRequestParameters = new HashMap<String, String[]>();
									String[] strarrListOfParameters = strReportDefinitionDetailsCopy.split("&");
									
									long lTimeofNextRunInMS = 0;
									// Cleared when the definition is expired or not due this hour;
									// the loop then breaks and the definition is skipped.
									boolean bShallWeRunReportDefinition = true;
									
									// Filled from the details in the loop below; a parameter that
									// never appears stays an empty string.
									String strReportDefinitionFrequency = "";
									String strReportDefinitionLocaleCode = "";
									String strReportDefinitionOffset = "";
									String strDataDurationStartDate = "";
									String strDataDurationStartDateSpan = "";
									String strDataDurationStartDateHops = "";
									String strDataDurationEndDate = "";
									String strDataDurationEndDateSpan = "";
									String strDataDurationEndDateHops = "";
									String strLifetimeStartDate = "";
									String strLifetimeEndDate = "";
									String strFrequencyType = "";
									String strFrequencyCategory = "";
									ArrayList<String> strarrListOfFrequencyOptions = new ArrayList<String>();
									
									// Parameters are handled in file order, which matters for the
									// Next_Run_Time checks: only values parsed before that
									// parameter are available to them.
									for (int iLoopCounter = 0; iLoopCounter < strarrListOfParameters.length; iLoopCounter++) {
										
										String strParameter = strarrListOfParameters[iLoopCounter];
										// Index 1 is read for every parameter, so a parameter with
										// no value throws and the catch skips this definition. A
										// value containing '=' keeps only its part before the next
										// '=', e.g. 'a=b=c' gives 'b'.
										String[] strParameterNameValuePair = strParameter.split("=");
										
										if (strParameterNameValuePair[0].equals("Next_Run_Time")) {
											
											// A value of -1 marks a schedule that can no longer
											// run. The file is renamed to Expired, so later passes
											// see a status other than Enabled and skip it.
											if (strParameterNameValuePair[1].equals("-1")) {
												
												logger.debug("Attempting to mark the current report definition as expired");
												
												setStatusToExpired(fiScheduledReportDefinition.getAbsolutePath());
												
												logger.info("The next run date of the report definition is invalid." +
														" Either the schedule lifetime has changed or it has expired.");
												
												bShallWeRunReportDefinition = false;
												
												break;
												
											}
											
											// A value that is not a number throws
											// NumberFormatException, which the per-file catch
											// logs.
											lTimeofNextRunInMS = new Long(strParameterNameValuePair[1]);
											
											// A run time already in the past is moved forward
											// without running the report. The lifetime, frequency
											// and offset values passed are only those from
											// parameters that precede Next_Run_Time; later ones
											// are still empty strings here. If the recalculation
											// finds no further run, UpdateNextRunTime renames the
											// file to Expired.
											if (st_lCurrentHourInMS > lTimeofNextRunInMS) {
												
												this.UpdateNextRunTime(fiScheduledReportDefinition, strLifetimeStartDate, strLifetimeEndDate,
														strFrequencyType, strFrequencyCategory, strarrListOfFrequencyOptions, strReportDefinitionOffset, lTimeofNextRunInMS);
												
											}
											
											// Runs only on an exact match with the GMT hour
											// computed above; for example, a stored 1400003600000
											// against a current 1400000000000 is skipped. A past
											// time also stops here after being rescheduled,
											// because lTimeofNextRunInMS keeps its old value.
											if (st_lCurrentHourInMS != lTimeofNextRunInMS) {
												
												logger.info("The report definition is not scheduled to run at this hour.");
												
												bShallWeRunReportDefinition = false;
												
												break;
												
											}
											
										}
										
										// Every parameter, including Next_Run_Time and the ones
										// captured below, is forwarded to the fetchers; a later
										// duplicate name replaces the earlier value in the map.
										mapPOSTRequestParameters.put(strParameterNameValuePair[0],  new String[] {strParameterNameValuePair[1]});
										
										if (strParameterNameValuePair[0].equals("Frequency")) {
											
											strReportDefinitionFrequency = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Locale_Code")) {
									
											strReportDefinitionLocaleCode = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Start_Date")) {
											
											strDataDurationStartDate = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Start_Date_Span")) {
											
											strDataDurationStartDateSpan = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Start_Date_Hops")) {
											
											strDataDurationStartDateHops = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("End_Date")) {
											
											strDataDurationEndDate = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("End_Date_Span")) {
											
											strDataDurationEndDateSpan = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("End_Date_Hops")) {
											
											strDataDurationEndDateHops = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Offset")) {
											
											strReportDefinitionOffset = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Lifetime_Start_Date")) {
											
											strLifetimeStartDate = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Lifetime_End_Date")) {
											
											strLifetimeEndDate = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Schedule_Frequency_Type")) {
											
											strFrequencyType = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].equals("Schedule_Frequency_Category")) {
											
											strFrequencyCategory = strParameterNameValuePair[1];
											
										} else if (strParameterNameValuePair[0].contains("Schedule_Frequency_Option_")) {
											
											strarrListOfFrequencyOptions.add(strParameterNameValuePair[1]);
											
										}
										
									}
									
									if (false == bShallWeRunReportDefinition) {
										
										continue;
										
									}
									
									// Name, Metric and Creation_Time come from the file name and
									// the current hour rather than from the details. Because they
									// are put after the loop, they override same-named parameters
									// from the details. Creation_Time is the run hour, not the
									// creation time parsed from the file name.
									mapPOSTRequestParameters.put("Name",  new String[] {strReportDefinitionName});
									mapPOSTRequestParameters.put("Metric",  new String[] {strReportDefinitionMetric});
									mapPOSTRequestParameters.put("Creation_Time",  new String[] {(new Long(st_lCurrentHourInMS)).toString()});
									
									// The same three values are prefixed to the details text that
									// becomes the saved configuration file.
									strReportDefinitionDetails = "Name=" + strReportDefinitionName + "&Metric=" + strReportDefinitionMetric +
											"&Creation_Time=" + new Long(st_lCurrentHourInMS).toString() + "&" + strReportDefinitionDetails;
									
									String strResponseFromLQE = null;
									
									/* Each report sets its own truncation flag; do not carry it over from a previous report. */
									this.bHasTruncatedData = false;
									
									Utilities objUtilities = new Utilities();
									
									// Available Licenses and Expiration reports get no date range.
									// Every other metric gets End_Date and Start_Date, each taken
									// either from the fixed date in the definition or, when that
									// is empty, from Utilities. Utilities computes the end from
									// the current hour plus span and hops, and the start from
									// span, hops and offset.
									if ((!strReportDefinitionMetric.equals("Available Licenses")) && (!strReportDefinitionMetric.equals("Expiration"))) {
										
										if (strDataDurationEndDate.equals("")) {
											
											String strEffectiveEndDate = objUtilities.calculateEffectiveEndDate(st_lCurrentHourInMS,
													strDataDurationEndDateSpan, strDataDurationEndDateHops);
											
											strReportDefinitionDetails = strReportDefinitionDetails + "&End_Date=" + strEffectiveEndDate;
											
											mapPOSTRequestParameters.put("End_Date",  new String[] {strEffectiveEndDate});
											
										} else {
											
											strReportDefinitionDetails = strReportDefinitionDetails + "&End_Date=" + strDataDurationEndDate;
											
											mapPOSTRequestParameters.put("End_Date",  new String[] {strDataDurationEndDate});
											
										}
										
										if (strDataDurationStartDate.equals("")) {
											
											String strEffectiveStartDate = objUtilities.calculateEffectiveStartDate(strDataDurationStartDateSpan,
													strDataDurationStartDateHops, strReportDefinitionOffset);
											
											strReportDefinitionDetails = strReportDefinitionDetails + "&Start_Date=" + strEffectiveStartDate;
											
											mapPOSTRequestParameters.put("Start_Date",  new String[] {strEffectiveStartDate});
											
										} else {
											
											strReportDefinitionDetails = strReportDefinitionDetails + "&Start_Date=" + strDataDurationStartDate;
											
											mapPOSTRequestParameters.put("Start_Date",  new String[] {strDataDurationStartDate});
											
										}
										
									}
									
									// Dispatch is by metric, and within Peak Usage, Peak Denial
									// and User Based also by frequency: 'Hourly' picks the hourly
									// fetcher, and any other value, including empty, picks the
									// daily one. Only fetchers whose flag is copied can set
									// Truncation in the saved file. An unmatched metric leaves the
									// response null.
									if (strReportDefinitionMetric.equals("Peak Usage")) {
										
										if (strReportDefinitionFrequency.equals("Hourly")) {
										
											GetHourlyPeakUsageData objGHPUD = new GetHourlyPeakUsageData();
											
											strResponseFromLQE = objGHPUD.getPeakHourlyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), strUsername, strReportDefinitionLocaleCode, 
													strReportDefinitionOffset);
											
											this.bHasTruncatedData = objGHPUD.bHasTruncatedData;
											
										} else {
											
											GetDailyPeakUsageData objGDPUD = new GetDailyPeakUsageData();
											
											strResponseFromLQE = objGDPUD.getPeakUsageDailyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), strUsername, strReportDefinitionLocaleCode, 
													strReportDefinitionOffset);
											
											this.bHasTruncatedData = objGDPUD.bHasTruncatedData;
											
										}
										
									} else if (strReportDefinitionMetric.equals("Peak Denial")) {
										
										if (strReportDefinitionFrequency.equals("Hourly")) {
											
											GetHourlyPeakDenialData objGHPDD = new GetHourlyPeakDenialData();
											
											strResponseFromLQE = objGHPDD.getPeakDenialHourlyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), strUsername, strReportDefinitionLocaleCode, 
													strReportDefinitionOffset);
											
											this.bHasTruncatedData = objGHPDD.bHasTruncatedData;
											
										} else {
											
											GetDailyPeakDenialData objGDPDD = new GetDailyPeakDenialData();
											
											strResponseFromLQE = objGDPDD.getPeakDenialDailyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), strUsername, strReportDefinitionLocaleCode, 
													strReportDefinitionOffset);
											
											this.bHasTruncatedData = objGDPDD.bHasTruncatedData;
											
										}
										
									} else if (strReportDefinitionMetric.equals("User Based")) {
										
										if (strReportDefinitionFrequency.equals("Hourly")) {

											GetHourlyUserUsageData objGHUUD = new GetHourlyUserUsageData();
											
											strResponseFromLQE = objGHUUD.getUserUsageHourlyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, strUsername, "User Based");
											
										} else {
											
											GetDailyUserUsageData objGDUUD = new GetDailyUserUsageData();
											
											strResponseFromLQE = objGDUUD.getUserUsageDailyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
													mapPOSTRequestParameters, strUsername);
											
										}
										
									} else if (strReportDefinitionMetric.equals("Chargeback")) {
										
										// Chargeback always uses the hourly user-usage fetcher,
										// whatever the frequency, with the metric label as its
										// last argument, as in the hourly User Based branch.
										GetHourlyUserUsageData objGHUUD = new GetHourlyUserUsageData();
										
										strResponseFromLQE = objGHUUD.getUserUsageHourlyData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
												mapPOSTRequestParameters, strUsername, "Chargeback");
										
									} else if (strReportDefinitionMetric.equals("Available Licenses")) {
										
										GetAvailableLicensesData objGED = new GetAvailableLicensesData();
										
										strResponseFromLQE = objGED.getEntitlementData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
												mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), 
												strUsername, strReportDefinitionLocaleCode, strReportDefinitionOffset);
										
										this.bHasTruncatedData = objGED.bHasTruncatedData;
										
									} else if (strReportDefinitionMetric.equals("Expiration")) {
										
										GetExpirationData objGED = new GetExpirationData();
										
										strResponseFromLQE = objGED.getExpirationData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
												mapPOSTRequestParameters, strUsername);
										
									} else if (strReportDefinitionMetric.equals("Token Distribution")) {
										
										GetTokenDistributionData objTDD = new GetTokenDistributionData();
										
										strResponseFromLQE = objTDD.getTokenDistributionData(m_httpcontextJAZZFunctionalUser, m_oauthConsumer, m_oauthAccessToken,
												mapPOSTRequestParameters, m_propConfiguration.getProperty("application.client.url"), 
												strUsername, strReportDefinitionLocaleCode, strReportDefinitionOffset);
										
									}
									
									// The report is saved first, and then the run time is advanced
									// from the current hour. The schedule therefore moves on even
									// when saving fails, since saveReportAndItsData logs its
									// errors instead of throwing.
									this.saveReportAndItsData(strUsername, strReportDefinitionName, strReportDefinitionMetric, strReportDefinitionDetails, strResponseFromLQE);
									
									this.UpdateNextRunTime(fiScheduledReportDefinition, strLifetimeStartDate, strLifetimeEndDate,
											strFrequencyType, strFrequencyCategory, strarrListOfFrequencyOptions, strReportDefinitionOffset, st_lCurrentHourInMS);
									
								} else {
									
									logger.info("The schedule for the report definition is not enabled and will not be run.");
									
								}
								
							}
							
						} catch (Exception e) {
							
							// Any failure for one definition is logged here, so the loop continues
							// with the next file.
							logger.error("An unknown error has occurred.");
							logger.error(e.getMessage(), e);
							
						}
						
					}
					
				}
				
			}
			
		} catch (Exception e) {
			
			// The outer catch logs every other failure under a date-parsing message, whatever its
			// cause.
			logger.error("A Date parsing error has occurred.");
			logger.error(e.getMessage(), e);
			
		}
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method creates the Functional User context, if it does not exist yet. We use this context to query LQE
	 * as a functional user. 
	 */
	
	private void createFunctionalUserContext() throws Exception {
		
		try {
			
			// The context and OAuth objects are built once per instance and reused on later ticks;
			// the null check on the context field is what keeps this from repeating.
			if (null == m_httpcontextJAZZFunctionalUser) {
				
				// The client is only needed to create the context. Its connection manager is shut
				// down once the OAuth data is attached, while the context stays in the field for
				// the fetchers.
				JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
				
				m_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();
				
				// Configuration comes from conf/rcladmin under the server path. consumer.key and
				// consumer.secret feed the OAuth consumer, and application.client.url is read
				// later by runReportDefinitions.
				InputStream isProperties = new FileInputStream(RuntimeParams.getInstance().
						getServerPath() + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties");
				
				m_propConfiguration = new Properties();
				m_propConfiguration.load(isProperties);
				isProperties.close();
				
				m_oauthConsumer = new OAuthConsumerProperties(m_propConfiguration.getProperty("consumer.key"), m_propConfiguration.getProperty("consumer.secret"));
				m_oauthAccessToken = new OAuthAccessToken("", "");
				
				// Both OAuth objects are stored on the context and also kept in the public fields,
				// because the fetchers receive them as separate arguments.
				OAuthContextUtil.setOAuthAccessToken(m_httpcontextJAZZFunctionalUser, m_oauthAccessToken);
				OAuthContextUtil.setOAuthConsumerProperties(m_httpcontextJAZZFunctionalUser, m_oauthConsumer);
				
				httpClient.getConnectionManager().shutdown();
				
			}
			
		} catch (IOException ioe) {
			
			logger.error("An IO error has occurred.");
			logger.error(ioe.getMessage(), ioe);
			
			// The error is rethrown so that run() skips this tick. The context field is cleared
			// so that the next run builds everything again.
			m_httpcontextJAZZFunctionalUser = null;
			throw ioe;
			
		} catch (Exception e) {
			
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			
			m_httpcontextJAZZFunctionalUser = null;
			throw e;
			
		}
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method saves the configuration file and, for some metrics, the data file of the scheduled report.
	 * The data file is an XML file that contains the data of the report. The configuration file is a text
	 * file that contains the configuration of the report including all the query string parameters used
	 * to create the report definition.
	 * Together, the data file and the configuration file indicate a saved report definition.
	 * 
	 * @param strUserName
	 * @param strReportDefinitionName
	 * @param strReportDefinitionMetric
	 * @param strReportDefinitionDetails
	 * @param strDataAsXML
	 */
	
	private void saveReportAndItsData(String strUserName, String strReportDefinitionName, 
			String strReportDefinitionMetric, String strReportDefinitionDetails, String strDataAsXML) {
		
		// Reads st_lCurrentHourInMS, so it must run in the same pass that set it. Files for the
		// same name, metric and hour are opened with FileOutputStream, which replaces what an
		// earlier write left.
		try {
			
			logger.trace("Entering the method");
			
			logger.debug("The name of the file containing exported data for the current report is :- " + 
					URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + 
							strReportDefinitionMetric + "_" + st_lCurrentHourInMS);
			
			logger.trace("Creating the SavedReportData directory inside the Reports directory");
			
			File fiSavedReportsDataDirectory = new File(RuntimeParams.getInstance().
					getServerPath() + "Reports/SavedReportData");
			
			// Each directory level is created if missing. A failed mkdirs logs at debug and
			// returns, so neither the data file nor the configuration file is written.
			if (false == fiSavedReportsDataDirectory.exists()) {
				
				if (false == fiSavedReportsDataDirectory.mkdirs()) {
					
					logger.debug("An attempt to create the SavedReportData directory has failed.");
					
					return;
					
				}
				
			}
			
			logger.trace("Creating the Scheduled directory under the SavedReportData directory inside the Reports directory");
			
			File fiSavedReportsDataScheduledDirectory = new File(RuntimeParams.getInstance().
					getServerPath() + "Reports/SavedReportData/Scheduled");
			
			if (false == fiSavedReportsDataScheduledDirectory.exists()) {
				
				if (false == fiSavedReportsDataScheduledDirectory.mkdirs()) {
					
					logger.debug("An attempt to create the Scheduled directory under the SavedReportData directory has failed.");
					
					return;
					
				}
				
			}
			
			logger.trace("Creating the User's directory inside the SavedReportData -> Scheduled directory inside the Reports directory");
			
			File fiUserSavedReportDataDirectory = new File(RuntimeParams.getInstance().
					getServerPath() + "Reports/SavedReportData/Scheduled/" + strUserName);
			
			if (false == fiUserSavedReportDataDirectory.exists()) {
				
				if (false == fiUserSavedReportDataDirectory.mkdirs()) {
					
					logger.debug("An attempt to create the user's directory inside the SavedReportData -> Scheduled " +
							"directory for the following user has failed.\n" + strUserName);
					
					return;
					
				}
				
			}
			
			// Only these three metrics keep their XML result as a data file. It is named <decoded
			// name>_<metric>&<current hour>.xml, e.g. 'Monthly Peak_User Based&1400000000000.xml'.
			if ((strReportDefinitionMetric.equals("Chargeback")) || (strReportDefinitionMetric.equals("Expiration")) || 
					(strReportDefinitionMetric.equals("User Based"))) {
				
				String strPathToReportDataFile = fiUserSavedReportDataDirectory.getCanonicalPath() + 
						File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + 
								strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".xml";
				
				logger.debug("The canonical path to the data file for the current report is :- " + strPathToReportDataFile);
				
				File fiReportData = new File(Utilities.validateInput(strPathToReportDataFile));
				
				FileOutputStream fosCSVDataFile = new FileOutputStream(fiReportData);
				
				OutputStreamWriter oswCSVDataFile = new OutputStreamWriter(fosCSVDataFile, "UTF-8");
				
				logger.trace("Writing data to the file");
				
				// A null result is stored as an empty SPARQL results document, so the data file is
				// written even when no result came back.
				if (null != strDataAsXML) {
					
					oswCSVDataFile.write(strDataAsXML, 0, strDataAsXML.length());
					
				} else {
					
					String strEmptyXML = "<?xml version=\"1.0\"?><sparql xmlns=\"http://www.w3.org/2005/sparql-results#\"></sparql>";
					
					oswCSVDataFile.write(strEmptyXML, 0, strEmptyXML.length());
					
				}
				
				oswCSVDataFile.flush();
				
				fosCSVDataFile.close();
				oswCSVDataFile.close();
				
			}
			
			// The configuration is read from disk again here rather than taken from
			// m_propConfiguration; only jts.protocol, jts.host and jts.port are used, to build the
			// image URL.
			File fiProperties = new File(RuntimeParams.getInstance().
					getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties");
			
			Properties propConfiguration = new Properties();
			
			try (InputStream isConfiguration = new FileInputStream(fiProperties)) {
				
				propConfiguration.load(isConfiguration);
				
			}
			
			// The configuration file shares the data file's base name but uses a .txt extension.
			String strPathToReportConfigFile = fiUserSavedReportDataDirectory.getCanonicalPath() + 
					File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + 
							strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".txt";
			
			logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToReportConfigFile);
			
			File fiReportConfiguration = new File(Utilities.validateInput(strPathToReportConfigFile));
			
			if (false == fiReportConfiguration.exists()) {
				
				fiReportConfiguration.createNewFile();
				
			}
			
			// The stream truncates any existing file, so the content is fully replaced. getBytes()
			// encodes each string with the platform default charset.
			OutputStream osReportConfigurationFile = new FileOutputStream(fiReportConfiguration);
			
			// The text forms one '&'-separated query string: the details, then Save_Time and
			// IsSaved=1, then Truncation=1 only if the fetcher reported truncated data for this
			// report.
			osReportConfigurationFile.write(strReportDefinitionDetails.getBytes());
			osReportConfigurationFile.write(("&Save_Time=" + st_lCurrentHourInMS).getBytes());
			osReportConfigurationFile.write("&IsSaved=1".getBytes());			
			if (true == this.bHasTruncatedData) osReportConfigurationFile.write("&Truncation=1".getBytes());
			
			// These metrics also get an Image_Path. It is either a URL under
			// /rcladmin/images/Reports/ ending in <name>_<metric>_<hour>.png, built from the jts
			// settings, or NONE when there is no result. This name uses the report name as passed
			// in, without decoding, and '_' before the hour.
			if ((strReportDefinitionMetric.equals("Available Licenses")) || (strReportDefinitionMetric.equals("Peak Denial")) || 
					(strReportDefinitionMetric.equals("Peak Usage")) || strReportDefinitionMetric.equals("Token Distribution")) {
				
				if (null != strDataAsXML) {
					
					String strNameOfSavedExportFiles = strReportDefinitionName + "_" + strReportDefinitionMetric + "_" + st_lCurrentHourInMS;
					
					logger.debug("The name of the file containing exported data for the saved report is :- " + strNameOfSavedExportFiles);
					
					osReportConfigurationFile.write(("&Image_Path=" + propConfiguration.getProperty("jts.protocol") + "://" +
							propConfiguration.getProperty("jts.host") + ":" + propConfiguration.getProperty("jts.port") + "/rcladmin/images/Reports/" +
									strNameOfSavedExportFiles + ".png").getBytes());
					
				} else {
					
					osReportConfigurationFile.write("&Image_Path=NONE".getBytes());
					
				}
				
			}
			
			osReportConfigurationFile.close();
			
		} catch (Exception e) {

			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);

		}
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method updates the next run time in the specified report definition file.
	 * 
	 * @param fiScheduledReportDefinition
	 * @param strLifetimeStartDate
	 * @param strLifetimeEndDate
	 * @param strFrequencyType
	 * @param strFrequencyCategory
	 * @param strarrListOfFrequencyOptions
	 * @param strReportDefinitionOffset
	 * @param lTimeofNextRunInMS
	 */
	
	private void UpdateNextRunTime(File fiScheduledReportDefinition, String strLifetimeStartDate, String strLifetimeEndDate,
			String strFrequencyType, String strFrequencyCategory, ArrayList<String> strarrListOfFrequencyOptions, 
				String strReportDefinitionOffset, long lTimeofNextRunInMS) {
		
		try {
			
			logger.trace("Entering the method");
			
			// Utilities computes the next run from the lifetime, frequency settings and offset,
			// starting at lTimeofNextRunInMS, which is either the stored past time or the current
			// hour. A result of -1 means no further run, and the file is renamed to Expired
			// instead of updated.
			long lNextRunTimeInMS = Utilities.calculateNextScheduleRunTime(logger, strLifetimeStartDate, strLifetimeEndDate,
					strFrequencyType, strFrequencyCategory, strarrListOfFrequencyOptions, strReportDefinitionOffset, lTimeofNextRunInMS);
				
			if (-1 == lNextRunTimeInMS) {
				
				logger.debug("Attempting to mark the current report definition as expired");
				
				setStatusToExpired(fiScheduledReportDefinition.getAbsolutePath());
				
				logger.trace("Leaving the method");
				
				return;
				
			}
			
			/* Update the scheduled report definition with the next execution time. */
			
			Document docReportDefinitionFile = null;
			// While the schedule file is parsed, external entities go through
			// IgnoreExternalEntitiesInXML.
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			
			docReportDefinitionFile = saxBuilder.build(fiScheduledReportDefinition);
			
			Element elemRoot = docReportDefinitionFile.getRootElement();
			
			List liRootChildren = elemRoot.getChildren();
			
			// Every 'schedule' child of the root is visited, and in each one the first
			// 'next_run_time' child gets the new value. If no such element exists, the file is
			// written back with no change.
			for (int iLoopCounter = 0; iLoopCounter < liRootChildren.size(); iLoopCounter++) {
				
				Element elemCurrentChild = (Element) liRootChildren.get(iLoopCounter);
				
				if (elemCurrentChild.getName().equals("schedule")) {
					
					List liScheduleChildren = elemCurrentChild.getChildren();
					
					for (int iLoopCounter1 = 0; iLoopCounter1 < liScheduleChildren.size(); iLoopCounter1++) {
						
						Element elemCurrentChild1 = (Element) liScheduleChildren.get(iLoopCounter1);
						
						if (elemCurrentChild1.getName().equals("next_run_time")) {
							
							elemCurrentChild1.setText((new Long(lNextRunTimeInMS)).toString());
							
							break;
							
						}
						
					}
					
				}
				
			}
			
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			
			// The whole document is written back to the same file, pretty-printed in UTF-8; the
			// file name, including its status part, stays the same.
			OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(fiScheduledReportDefinition), "UTF-8");
			
			xmlOutputter.output(docReportDefinitionFile, oswWriter);
			
			oswWriter.close();
			
		} catch (FileNotFoundException fnfe) {
			
			logger.error("A File Not Found error has occurred.");
			logger.error(fnfe.getMessage(), fnfe);
			
		} catch (JDOMException jdome) {
			
			logger.error("A JDOM error has occurred.");
			logger.error(jdome.getMessage(), jdome);
			
		} catch (IOException ioe) {
			
			logger.error("An IO error has occurred.");
			logger.error(ioe.getMessage(), ioe);
			
		} catch (Exception e) {
			
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			
		}
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method takes the absolute path of the existing scheduled report definition file and changes the
	 * report definition's status to be Expired by renaming the file.
	 * 
	 * @param strPathToReportDefinitionFile 
	 */
	
	private void setStatusToExpired(String strPathToReportDefinitionFile) {
		
		try {
			
			logger.debug("The absolute path to the existing scheduled report definition file is :- " + strPathToReportDefinitionFile);
			
			String strPathToExpiredReportDefinitionFile = null;
			
			// The status lives in the file name, so expiring means renaming. The replacement
			// applies to the whole absolute path. A path with neither marker is left unchanged,
			// and the rename then targets the same file.
			if (strPathToReportDefinitionFile.contains("===Enabled")) {
				
				strPathToExpiredReportDefinitionFile = strPathToReportDefinitionFile.replace("===Enabled", "===Expired");
				
			} else {
				
				strPathToExpiredReportDefinitionFile = strPathToReportDefinitionFile.replace("===Disabled", "===Expired");
				
			}
			
			logger.debug("The absolute path to the changed scheduled report definition file is :- " + strPathToExpiredReportDefinitionFile);
			
			File fiExistingScheduledReportDefinition = new File(strPathToReportDefinitionFile);
			File fiNewScheduledReportDefinition = new File(strPathToExpiredReportDefinitionFile);
			
			// renameTo reports failure by returning false rather than throwing; the result is only
			// logged at debug level.
			logger.debug(fiExistingScheduledReportDefinition.renameTo(fiNewScheduledReportDefinition));
			
		} catch (Exception e) {
			
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			
		} 
		
		logger.trace("Leaving the method");
		
	}
	
	/** This method returns the difference in the time from Greenwich Mean Time.
	 * 
	 * @return The difference in the time from Greenwich Mean Time in milliseconds.
	 */
	
	private long getDifferenceInTimeFromGMT() {
		
		// Returns how many milliseconds the current minute lies past the last GMT hour boundary,
		// or 0 when it sits exactly on one.
		long lDifferenceInMS = 0;
		
		try {
			
			logger.trace("Entering the method");
			
			Calendar clToday = Calendar.getInstance();
			clToday.set(Calendar.SECOND, 0);
			clToday.set(Calendar.MILLISECOND, 0);
			
			int iCurrentMinute = clToday.get(Calendar.MINUTE);
			
			TimeZone tzCurrentDefault = Calendar.getInstance().getTimeZone();
			int iTimezoneOffset = tzCurrentDefault.getOffset(clToday.getTimeInMillis());
			
			// Only the sub-hour part of the zone offset matters: +05:30 gives 30, -03:30 gives
			// -30, and whole-hour zones give 0. getOffset is given the current time, so daylight
			// saving is included.
			int iTimezoneMinute = (iTimezoneOffset % (60 * 60 * 1000)) / (60 * 1000);
			
			// With zone minute 30, minute 45 gives 15 minutes, and minute 10 takes the else branch
			// for 60 - 20 = 40 minutes. With zone minute -30, minute 10 gives 40 minutes. In each
			// case the result lands on local :30, which is a whole GMT hour.
			if (iCurrentMinute > iTimezoneMinute) {
				
				lDifferenceInMS = (iCurrentMinute - iTimezoneMinute) * 60 * 1000;
				
			} else {
				
				lDifferenceInMS = (60 - (iTimezoneMinute - iCurrentMinute)) * 60 * 1000;
				
			}
			
			// Equal minutes make the else branch yield exactly 60 minutes, e.g. minute 0 in a
			// whole-hour zone. That means the time is already on the boundary, so the difference
			// becomes 0.
			if (0 == (lDifferenceInMS % (1 * 60 * 60 * 1000))) {
				
				lDifferenceInMS = 0;
				
			}
			
		} catch (Exception e) {
			
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			
		}
		
		logger.trace("Leaving the method");
		
		return lDifferenceInMS;
		
	}
	
	/** This variable is used to holds a boolean value that indicates whether any data has been truncated before writing 
	 * the exported data to a file. */
	
	private boolean bHasTruncatedData = false;
	
	/** This variable stores the value of time of the current hour in the form of milliseconds since January 1, 1970, 00:00:00:00.
	 */
	
	private static long st_lCurrentHourInMS = 0;
	
	/** The properties file represented as a Properties object. */
	
	private Properties m_propConfiguration = null;
	
	/** The JAZZ functional user's context. */
	
	private HttpContext m_httpcontextJAZZFunctionalUser = null;
	
	/** The OAuth consumer represented as an OAuthConsumerProperties object. */
	
	public OAuthConsumerProperties m_oauthConsumer = null;

	/** The OAuth access token represented as an OAuthAccessToken object. */
	
	public OAuthAccessToken m_oauthAccessToken = null;
	
	/** Log4j's Logger to use for logging messages. */
	
	private static Logger logger = null;
	
}
