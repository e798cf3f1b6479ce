/*
 * Holds the fixed English text that the reporting code draws on, as public static final String
 * fields only, with no methods, no instance state and no required order of use. The text falls
 * into groups: progress messages, error messages, steps for talking to the LQE server and building
 * reports, messages shown to the user with an identifier prefix, upgrade messages, and three short
 * lowercase tokens at the end. Every field is a compile-time constant, so a class that names one
 * gets its value copied in when that class is compiled, and changing the text here means
 * recompiling those classes too.
 */
package com.ibm.rcl.reporting.util;

/**
 * No constructor is declared, so Java supplies a public no-argument one; making an instance gains
 * nothing, because every member is static and is reached through the class name. Each field is
 * final and String values cannot change, so the text can be read from any thread without locking.
 */
public class ConstantsForReporting {
	// The following are messages which mark key milestones during the execution of the code.
	public static final String strEnteringMethod = "Entering the method";
	/**
	 * Each constant is a plain phrase with no placeholder syntax such as %s or {0}; any variable
	 * part, like a method name or a value, has to be joined to it by the caller, since no
	 * formatting code lives in this class.
	 */
	public static final String strLeavingMethod = "Leaving the method";
	public static final String strObtainingThreadContext = "Obtaining the current thread context";
	public static final String strObtainingAccessTokens = "Obtaining the access tokens from the current thread context"; 
	public static final String strObtainingConsumerProperties = "Obtaining the consumer properties from the current thread context"; 
	public static final String strExecutingQuery = "Executing the query against LQE";
	/**
	 * Ends with a period and no trailing space, unlike the labels further down that end in ':- ',
	 * so it reads as a whole statement rather than a prefix waiting for a value.
	 */
	public static final String strNoResponseFromLQE = "There has been no response from LQE.";
	public static final String strRespondingToClient = "Ready to send the response back to the client.";
	/**
	 * Phrases ending in 'as follows.' announce a value but neither contain it nor end in a space,
	 * so a value joined straight onto one would touch the period; they read best with the value as
	 * a separate entry.
	 */
	public static final String strQueryStringFromClient = "The query string sent by the client is as follows.";
	public static final String strListOfLicenseServers = "The list of license servers selected is as follows.";
	public static final String strLQEEndPoint = "The LQE endpoint is as follows.";
	public static final String strLQEEndPointNotFound = "The LQE endpoint has not been found.";
	public static final String strQueryToBeExecuted = "The query to be executed is as follows.";

	// The following are error messages.
	public static final String strPropertiesFileNotFound = "The properties file has not been found.";
	/**
	 * Most error messages name one failure kind, such as IO, file not found, JDOM, JSON, SAX,
	 * parser configuration or transformer configuration, which line up with exception kinds from
	 * the standard Java IO and XML libraries and the JDOM library; one is a catch-all for anything
	 * else.
	 */
	public static final String strIOErrorOccurred = "An IO error has occurred.";
	public static final String strFileNotFoundErrorOccurred = "A File Not Found error has occurred.";
	public static final String strUnknownErrorOccurred = "An unknown error has occurred.";
	public static final String strNULLPointerErrorOccurred = "A NULL pointer has been found.";
	public static final String strJDOMErrorOccurred = "A JDOM error has occurred.";
	public static final String strJSONErrorOccurred = "A JSON error has occurred.";
	public static final String strUnsupportedCharEncodingErrorOccurred = "A Unsupported Character Encoding error has occurred.";
	public static final String strSAXErrorOccurred = "A SAX error has occurred.";
	public static final String strParserConfigurationErrorOccurred = "A ParserConfigurationException error has occurred.";
	public static final String strDateParsingErrorOccurred = "A Date parsing error has occurred.";
	public static final String strTransformerConfigurationErrorOccurred = "A Transformer Configuration error has occurred.";
	/**
	 * Unlike its neighbours, this names a cause rather than a bare error kind: in Java, a security
	 * manager that refuses to let a directory be read surfaces as a SecurityException from file
	 * calls such as listing the directory.
	 */
	public static final String strSecurityErrorOccurred = "A Security Manager prevents reading the files in the directory.";

	// The following are fragments of text which describe the steps being executed when connecting to the LQE server.
	public static final String strCreatingAHTTPGetObject = "Creating a HTTP Get object";
	/**
	 * The wording here follows an HTTP client flow: build a GET request, a URI and a host, then
	 * add the Authorization and Accept headers, both of which are standard HTTP request headers.
	 */
	public static final String strCreatingAURIObject = "Creating a URI object";
	public static final String strCreatingAHostObject = "Creating a Host object";
	public static final String strAddingAuthorizationHeader = "Adding the Authorization Header to the request sent to LQE";
	/**
	 * Reports a failure rather than a step; in Java, building a java.net.URI from a malformed
	 * string throws URISyntaxException, which is the situation this text names.
	 */
	public static final String strURISyntaxError = "The URI for the request for LQE is erroneous.";
	public static final String strHeadersInRequest = "The list of headers associated with the request are as follows.";
	/**
	 * Header labels end in ':- ' plus a space, so a header name or value joined directly after
	 * them stays separated from the label, for example 'Header Name :- Accept'.
	 */
	public static final String strHeaderName = "Header Name :- ";
	public static final String strHeaderValue = "Header Value :- ";
	public static final String strAddingAcceptHeader = "Adding Accept Header to the request for LQE";
	/**
	 * The unit is stated as milliseconds, so any number joined after it must already be in ms; a
	 * duration of 1.5 seconds should appear as 1500, and a figure taken in nanoseconds would be
	 * off by a factor of a million.
	 */
	public static final String strTimeTakenInExecution = "The time taken by LQE to return the results in (ms) is :- ";
	/**
	 * Names a protocol error as the cause, which is narrower than a connection or timeout failure;
	 * the sentence does not describe those other cases.
	 */
	public static final String strClientCouldNotExecute = "The HTTP client has failed because of a protocol error.";
	public static final String strResponseCouldNotBeParsed = "The LQE response has failed while parsing.";
	public static final String strCreatingUtilitiesObject = "Creating a Utilities object";
	public static final String strReadingConfiguration = "Reading the parameters coming with the request";
	public static final String strServletRequestObject = "Obtaining the servlet request object from the REST service";
	/**
	 * Like the other ':- ' labels, the user name belongs after the final space; the label itself
	 * holds no user data.
	 */
	public static final String strCurrentLoggedInUserName = "The current logged-in user is :- ";
	public static final String strSettingContextPath = "Setting the context path of the application";
	public static final String strCreatingChartImage = "Requesting for the creation of an image for the chart to be drawn using the queried data";
	public static final String strAbsoluteReportDataPath = "The absolute path to the report data directory is as follows.";
	public static final String strPuttingDataInOtherFormats = "Requesting the data returned by LQE to be available in different formats";
	public static final String strAbsolutePathToChartImage = "The absolute path to the image created for the chart of this report is as follows.";
	public static final String strRequestIsInvalid = "The request is invalid.";
	public static final String strUtilitiesObjectIsNull = "The Utilities object is null.";
	public static final String strSettingLocale = "Setting the locale for the processing of this request";
	/**
	 * Describes choosing the where clause for a time span, the part of a query that limits rows by
	 * date; the constant only names that step and holds none of its logic.
	 */
	public static final String strDeterminingOptimalQueryDuration = "Determining the optimal where clause for the duration";
	public static final String strUserNameIsNotNull = "User name is not null.";
	public static final String strPrefixForFileNames = "The prefix for the exported data filenames is as follows.";
	/**
	 * The export messages name three data formats, XML, JSON and CSV/TSV, and a PDF for the chart
	 * image; each begins with 'Trying to', so by its wording it comes before an attempt whose
	 * outcome is reported by some other message.
	 */
	public static final String strSavingExportedDataAsXML = "Trying to save the exported data in a XML";
	public static final String strSavingExportedDataAsJSON = "Trying to save the exported data in a JSON";
	public static final String strSavingExportedDataAsCSVTSV = "Trying to save the exported data in a CSV/TSV";
	public static final String strPrefixForChartImageFileName = "The prefix for the chart image filename is as follows.";
	public static final String strSavingChartImageAsPDF = "Trying to save the chart image as a PDF";
	public static final String strAbsolutePathToPDFConfigurationFile = "The absolute path to the PDF configuration file is as follows.";
	public static final String strUpdatingConfigurationOptions = "Trying to update the configuration options";
	public static final String strAbsolutePathToPDFFile = "The absolute path to the generated PDF file is as follows.";
	public static final String strConvertingConfigurationToPDFFile = "Trying to convert the configurations into a PDF file";
	/**
	 * Reads almost the same as strCreatingDOMDocument further down, but the two are separate
	 * constants with different verbs, so searching logs for 'Constructing a DOM' will not find the
	 * other and vice versa.
	 */
	public static final String strConstructingADOMDocument = "Constructing a DOM document";
	public static final String strSettingTheTitle = "The title of the PDF is :- ";
	public static final String strReplacingSlashes = "Replacing all the '' characters with a '/'";
	public static final String strSettingAbsolutePathToImageFile = "The absolute path to the image file is :- ";
	public static final String strConstructingAXMLOutputter = "Constructing a XML Outputter";
	public static final String strSettingUpABufferedStreamForPDFFile = "Setting up a buffered stream for the PDF file";
	public static final String strConstructingAFOPObject = "Constructing a FOP object suitable for PDF generation";
	public static final String strTransformingConfigurationToPDFFile = "Transforming the configurations to the PDF file";
	/**
	 * A label for a count; joined with an int, Java string concatenation writes the number in
	 * decimal, so 3 pages reads 'The total no. of pages generated is :- 3'.
	 */
	public static final String strTotalNoOfPagesGenerated = "The total no. of pages generated is :- ";
	/**
	 * These four describe, in order, the standard JAXP way to parse XML from text: a
	 * DocumentBuilderFactory yields a DocumentBuilder, an InputSource wraps a reader over the
	 * string, and parsing that source builds the Document.
	 */
	public static final String strCreatingDocumentBuilderFactory = "Creating a DocumentBuilderFactory object";
	public static final String strCreatingDocumentBuilder = "Creating a DocumentBuilder object from the Factory";
	public static final String strCreatingInputSourceFromXMLString = "Creating an InputSource object from the given XML string";
	public static final String strBuildingAXMLDocument = "Building an XML document from the given XML string";
	public static final String strObtainingPOSTParameters = "Obtaining the map of the the POST parameters and their values";
	public static final String strInitializingTheListOfServers = "Initiliazing the list of license servers";
	public static final String strInitializingTheListOfServersNames = "Initiliazing the list of user-defined names of the license servers";
	public static final String strInitializingTheListOfLicenseTypes = "Initiliazing the list of license types";
	public static final String strClearingOtherParameters = "Clearing other parameters";
	/**
	 * The parameter count label gives no special wording for an empty request; with zero
	 * parameters it would simply read 'The no. of parameters in the request are :- 0'.
	 */
	public static final String strNoOfParameters = "The no. of parameters in the request are :- ";
	/**
	 * Both date labels say the date has already been converted into the server's locale, so the
	 * value joined after them is meant to be the converted one, not the date as the client sent
	 * it.
	 */
	public static final String strStartDateInServerLocale = "The start date converted into server locale is :- ";
	public static final String strEndDateInServerLocale = "The end date converted into server locale is :- ";
	/**
	 * The directory messages describe a tree: a Reports folder holding Data, SavedReportData,
	 * Queries and Schedules folders, each of which then gets a folder per user. java.io.File.mkdir
	 * does not create missing parents, so a parent must exist before its child can be made this
	 * way.
	 */
	public static final String strCreatingReportsDirectory = "Creating the Reports directory";
	public static final String strCreatingReportDataDirectory = "Creating the Data directory inside the Reports directory";
	public static final String strCreatingSavedReportDataDirectory = "Creating the SavedReportData directory inside the Reports directory";
	public static final String strCreatingReportQueriesDirectory = "Creating the Queries directory inside the Reports directory";
	public static final String strCreatingReportSchedulesDirectory = "Creating the Schedules directory inside the Reports directory";
	public static final String strCreatingUserReportDataDirectory = "Creating the User's directory inside the Data directory inside the Reports directory";
	public static final String strCreatingUserSavedReportDataDirectory = "Creating the User's directory inside the SavedReportData directory inside the Reports directory";
	public static final String strCreatingUserReportQueriesDirectory = "Creating the User's directory inside the Queries directory inside the Reports directory";
	public static final String strCreatingUserSchedulesDirectory = "Creating the User's directory inside the Schedules directory inside the Reports directory";
	/**
	 * A canonical path, as returned by java.io.File.getCanonicalPath, is absolute with '.' and
	 * '..' resolved and symbolic links followed, so two routes to one file print alike; getting
	 * one can throw IOException.
	 */
	public static final String strCanonicalPathToReportDataFile = "The canonical path to the data file for the current report is :- ";
	public static final String strCanonicalPathToSavedReportDataFile = "The canonical path to the saved report data file for the current report is :- ";
	public static final String strCanonicalPathToReportQueryFile = "The canonical path to the query file for the current report is :- ";
	public static final String strCanonicalPathToExportedDataFile = "The canonical path to the exported data files for the current report is :- ";
	public static final String strCanonicalPathToConfigurationFile = "The canonical path to the configuration file for the current report definition is :- ";
	public static final String strWritingDataToTheFile = "Writing data to the file";
	/**
	 * The report-kind messages are whole sentences with nothing to append; the first one covers
	 * four cases at once, peak denial or peak usage, each hourly or daily.
	 */
	public static final String strReportIsOfSomePeak = "The report in use is for either an hourly or daily Peak Denial or Peak Usage data.";
	public static final String strReportIsUserBasedHourly = "The report in use is for houly User Based data.";
	public static final String strReportIsUserBasedDaily = "The report in use is for daily User Based data.";
	public static final String strReportIsTokenDistribution = "The report in use is for Token Distribution data.";
	public static final String strReportIsAvailableLicenses = "The report in use is for Available Licenses data.";
	public static final String strReportIsExpiration = "The report in use is for Expiration data.";
	/**
	 * Element messages ending in ':- ' expect the element's value after them, while those without
	 * it, such as Servers, Products or Schedule, take no value.
	 */
	public static final String strCreatingResultsNodeInTheDOM = "Creating Results node in the DOM";
	public static final String strCreatingResultNodeInTheDOM = "Creating Result node in the DOM";
	public static final String strCreatingDOMDocument = "Creating a DOM document";
	public static final String strCreatingRootElement = "Creating root element";
	public static final String strCreatingNameElement = "Creating Name element :- ";
	public static final String strCreatingDescriptionElement = "Creating Description element :- ";
	public static final String strCreatingServersElement = "Creating Servers element";
	public static final String strCreatingServersNameElement = "Creating Servers Name element";
	public static final String strCreatingAddressElement = "Creating Address element :- ";
	public static final String strCreatingProductsElement = "Creating Products element";
	public static final String strCreatingProductsNameElement = "Creating Products Name element :- ";
	public static final String strCreatingLicenseTypeElement = "Creating License Type element";
	public static final String strCreatingLicenseTypeNameElement = "Creating License Type Name element";
	public static final String strCreatingMetricElement = "Creating Metric element :- ";
	public static final String strCreatingFrequencyElement = "Creating Frequency element :- ";
	public static final String strCreatingStartDateElement = "Creating Start Date element :- ";
	public static final String strCreatingStartDateSpanElement = "Creating Start Date Span element :- ";
	public static final String strCreatingStartDateHopsElement = "Creating Start Date Hops element :- ";
	public static final String strCreatingEndDateElement = "Creating End Date element :- ";
	public static final String strCreatingEndDateSpanElement = "Creating End Date Span element :- ";
	public static final String strCreatingEndDateHopsElement = "Creating End Date Hops element :- ";
	public static final String strCreatingChartTypeElement = "Creating Chart Type element :- ";
	public static final String strCreatingChartHeightElement = "Creating Chart Height element :- ";
	public static final String strCreatingChartWidthElement = "Creating Chart Width element :- ";
	public static final String strCreatingColorCodeElement = "Creating Color Code element :-";
	public static final String strCreatingLocaleCodeElement = "Creating Locale Code element :-";
	public static final String strCreatingOffsetElement = "Creating Offset element :-";
	public static final String strCreatingScheduleElement = "Creating Schedule element";
	public static final String strCreatingDataDurationElement = "Creating Data Duration element";
	public static final String strCreatingLifetimeElement = "Creating Lifetime element";
	public static final String strCreatingScheduleFrequencyElement = "Creating Schedule Frequency element";
	public static final String strCreatingScheduleFrequencyTypeElement = "Creating Schedule Frequency Type element";
	public static final String strCreatingScheduleFrequencyCatElement = "Creating Schedule Frequency Category element";
	public static final String strCreatingScheduleFrequencyOptElement = "Creating Schedule Frequency Option element";
	public static final String strCreatingLifetimeStartDateElement = "Creating Lifetime Start Date element";
	public static final String strCreatingLifetimeEndDateElement = "Creating Lifetime End Date element";
	public static final String strCreatingDataDurationStartDateElement = "Creating Data Duration Start Date element";
	public static final String strCreatingDataDurationEndDateElement = "Creating Data Duration End Date element";
	public static final String strCreatingDataDurationTypeElement = "Creating Data Duration Type element";
	public static final String strCreatingDataDurationOptionElement = "Creating Data Duration Option element";
	/**
	 * Speaks of the XML in the DOM being empty, which is a different state from having no DOM at
	 * all; the sentence does not cover a null document.
	 */
	public static final String strXMLInDOMIsEmpty = "The XML in the DOM is empty.";
	public static final String strCorrectedEndDate = 	"The end date till the end of that day is :- .";
	/**
	 * The schedule is described by a lifetime start and end date and a frequency given as a type,
	 * a category and hops, each logged under its own label.
	 */
	public static final String strScheduleLifetimeStartDate = "The lifetime start date of the schedule is :- ";
	public static final String strScheduleLifetimeEndDate = "The lifetime end date of the schedule is :- ";
	public static final String strScheduleFrequencyType = "The frequency type of the schedule is :- ";
	public static final String strScheduleFrequencyCategory = "The frequency category of the schedule is :- ";
	public static final String strScheduleFrequencyHops = "The frequency hops of the schedule is :- ";
	/**
	 * Says rounded to the nearest hour, not truncated: by that wording 10:40 would be shown as
	 * 11:00 and 10:20 as 10:00; the label itself does no rounding.
	 */
	public static final String strCurrentTimeToNearestHour = "The current time rounded to the nearest hour is :- ";
	/**
	 * Record, distinct server and distinct product counts sit together because they can differ;
	 * for example 120 records might cover only 3 servers and 15 products.
	 */
	public static final String strNoOfRecordsInLQEResponse = "The number of records in the LQE response is :- ";
    public static final String strNoOfDistinctServersInLQEResponse = "The number of distinct license servers in the LQE response is :- ";
    public static final String strNoOfDistinctProductsInLQEResponse = "The number of distinct products in the LQE response is :- ";
	public static final String strNoOfRecordsProcessed = "The number of records processed or to be processed is :- ";
	public static final String strNameOfReportDefinition = "The name of the report definition is :- ";
	public static final String strNameOfFilesForExport = "The name of the file containing exported data for the current report is :- ";
	public static final String strNameOfFilesForExportOfSavedReport = "The name of the file containing exported data for the saved report is :- ";
	public static final String strOriginalMetricOfReportDefinition = "The original metric of the report definition is :- ";
	public static final String strNewMetricOfReportDefinition = "The new metric of the report definition is :- ";
	public static final String strStatusOfScheduleDefinition = "The status of the schedule definition for the report definition is :- ";
	/**
	 * The query-file messages describe replacing a file: old contents cleared, a revised path, the
	 * DOM written out, the earlier file's path and a deletion status. java.io.File.delete returns
	 * a boolean instead of throwing, so a status joined after the label would read true or false.
	 */
	public static final String strClearedPreviousContentOfQueryFile = "The previous contents of the query file have been cleared.";
	public static final String strRevisedQueryFileCanonicalPath = "The revised canonical path of the query file is :- ";
	public static final String strDOMToPhysicalXMLFile = "Writing the DOM Document into a physical XML file";
	public static final String strAbsolutePathToPreviousQueryFile = "The absolute path to the previous query file which has been deleted is :- ";
	public static final String strFileDeletionStatus = "The File Deletion Status is :- ";
	/**
	 * Two separate times, when report data was created and when it was saved; they can differ, and
	 * the two labels keep them apart.
	 */
	public static final String strTimeForReportDataCreation = "The time of creation of the report data is :- ";
	public static final String strTimeForSavingReportData = "The time at which the data for this report gets saved is :- ";
	public static final String strMetricForReport = "The metric for this report is :- ";
	public static final String strReportDataFileDoesNotExist = "The data files for this report do not exist.";
	public static final String strNameOfTheFileToBeSent = "The name of the file to be sent back to the client is :- ";
	public static final String strReadingFileContentOneLineAtATime = "Reading the content of the file one line at a time";
	public static final String strClosingTheStreams = "Closing the streams";
	public static final String strFileToBeDeleted = "The file to be deleted is :- ";
	public static final String strKeyInJSONObject = "The current key in the JSON object is :- ";
	public static final String strLocalizingMetric = "Localizing the name of the metric";
	public static final String strAlternateTextForImage = "The alternate text for the image file is :- ";
	public static final String strInsufficientServerNames = "A user-defined name for all the license servers cannot be found.";
	public static final String strReadyWithTheResponse =   "The response is ready to be sent back to the client.";
	/**
	 * Worded as a question ending '? :- ', so a boolean joined after it reads 'Is this report
	 * definition scheduled? :- true'.
	 */
	public static final String strIsReportDefinitionScheduled = "Is this report definition scheduled? :- ";
	public static final String strFileAlreadyExists = "The following file already exists :- ";
	/**
	 * Both values are in milliseconds, the unit of System.currentTimeMillis and
	 * java.util.Date.getTime; a daily frequency would read 86400000, which is 24 × 60 × 60 × 1000.
	 */
	public static final String strScheduleFrequencyInMS = "The schedule frequency in milliseconds is :- ";
	public static final String strScheduleNextRunTimeInMS = "The next run time for the schedule in milliseconds is :- ";
	public static final String strSchedulesDirectoryMissing = "The Reports -> Schedules directory is missing.";
	public static final String strReportDefinitionMetric = "The metric of the report definition is :- ";
	public static final String strReportDefinitionCreationTime = "The time of creation of the report definition in milliseconds is :- ";
	public static final String strReportDefinitionScheduleStatus = "The status of the schedule for the report definition is :- ";
	public static final String strReportDefinitionScheduleNotRun = "The schedule for the report definition is not enabled and will not be run.";
	public static final String strReportDefinitionDetails = "The details of the report definition are as follows.";
	/**
	 * Gives two possible causes, a changed lifetime or an expired one, and the text does not say
	 * which applied.
	 */
	public static final String strNextRunDateIsInvalid = "The next run date of the report definition is invalid. Either the schedule lifetime has changed or it has expired.";
	public static final String strScheduleNotForThisHour = "The report definition is not scheduled to run at this hour.";
	public static final String strSavedReportDataDirectoryNotCreated = "An attempt to create the SavedReportData directory has failed.";
	public static final String strUserSavedReportDataDirectoryNotCreated = "An attempt to create the directory for the following user under the SavedReportData directory has failed.";
	public static final String strScheduleLastRunDate = "The last run date of the schedule is :- ";
	public static final String strReportDefinitionTimeZoneOffset = "The timezone offset of the report definition is :- ";
	/**
	 * Saved report data is split into Scheduled and Manual folders, each with per-user folders and
	 * its own failure message; the user messages end with 'has failed.', so a user name joined
	 * after them lands after the period.
	 */
	public static final String strCreatingScheduledSavedReportDirectory = "Creating the Scheduled directory under the SavedReportData directory inside the Reports directory";
	public static final String strCreatingScheduledUserSavedReportDataDirectory = "Creating the User's directory inside the SavedReportData -> Scheduled directory inside the Reports directory";
	public static final String strScheduledSavedReportDataDirectoryNotCreated = "An attempt to create the Scheduled directory under the SavedReportData directory has failed.";
	public static final String strUserScheduledSavedReportDataDirectoryNotCreated = "An attempt to create the user's directory inside the SavedReportData -> Scheduled directory for the following user has failed.";
	public static final String strNameOfSavedReport = "The name of the saved report is :- ";
	public static final String strManualSavedReportDataDirectoryNotCreated = "An attempt to create the Manual directory under the SavedReportData directory has failed.";
	public static final String strCreatingManualSavedReportDirectory = "Creating the Manual directory under the SavedReportData directory inside the Reports directory";
	public static final String strCreatingManualUserSavedReportDataDirectory = "Creating the User's directory inside the SavedReportData -> Manual directory inside the Reports directory";
	public static final String strUserManualSavedReportDataDirectoryNotCreated = "An attempt to create the user's directory inside the SavedReportData -> Manual directory for the following user has failed.";
	public static final String strNextRunTimeForSchedule = "The next run time for the current scheduled report definition is :- ";
	public static final String strMarkingReportDefinitionAsExpired = "Attempting to mark the current report definition as expired";
	public static final String strScheduleHasExpired = "The schedule definition for the current report definition has expired.";
	/**
	 * Writes the valid window as the closed interval [Lifetime Start Date, Lifetime End Date], so
	 * by this wording a next run time equal to either end counts as inside the range.
	 */
	public static final String strNextRunTimeOutOfRange = "The next run time for the schedule of the current report definition is out of the range [Lifetime Start Date, Lifetime End Date].";
	public static final String strPathToExistingScheduleFile = "The absolute path to the existing scheduled report definition file is :- ";
	public static final String strPathToChangedScheduleFile = "The absolute path to the changed scheduled report definition file is :- ";
	
	// The following are the messages displayed to the user.
	public static final String strAvailableLicensesNoDataFound = "CRALUR0005I :- No license information is available for the selected products.";
	/**
	 * Messages in this group begin with an identifier and ':- ' before the sentence; the
	 * identifier is part of the string, so changing it changes what users see and breaks any
	 * search that relies on it.
	 */
	public static final String strUserBasedNoDataFound = "CRALUR0006I :- No license usage information is available for the selected parameters.";
	public static final String strPeakDenialNoDataFound = "CRALUR0007I :- No license denials are available for the selected parameters.";
	public static final String strTokenDistributionNoDataFound = "CRALUR0008I :- No token usage information is available for the selected parameters.";
	public static final String strLicenseServersNotFound = "CRALUR0001I :- No license server data is available in the database.";
	public static final String strProductsNotFound = "CRALUR0004I :- No products are available for the selected license server(s).";
	public static final String strDatabaseUnreachable = "CRALUR0002E :- The database is unavailable.";
	public static final String strDatabaseInternalErrorOcurred = "CRALUR0003F :- The database has encountered an internal error.";
	public static final String strReportNotSaved = "CRALUR0014E :- The report could not be saved.";
	public static final String strExportedDataNotCreated = "CRALUR0010E :- A file containing exported data could not be created.";
	public static final String strReportDefinitionNotSaved = "CRALUR0013E :- The report definition could not be saved.";
	public static final String strOneOrMoreFilesNotDeleted = "CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.";
	public static final String strFileNameForDownload = "The name of the file requested for download is :- ";
	/**
	 * Lists four ways to shrink the data: fewer products, fewer license types, a shorter duration
	 * or a lower frequency. A lower frequency gives fewer points over the same span, for example
	 * 30 daily points instead of 720 hourly ones over 30 days.
	 */
	public static final String strTruncatedDataInReports = "CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.";
	public static final String strFrequencyOfReportDefinition = "The frequency of the report definition is :- ";
	/**
	 * The '->' notation shows a parent-to-child folder path, here the Data folder; the user is
	 * named after the sentence.
	 */
	public static final String strUserDataDirectoryDoesNotExist = "The Report -> Data directory does not exist for the following user.";

	/**
	 * These five have no group comment of their own; they cover cost settings, a server error
	 * text, the Queries folder and the current user's folder.
	 */
	public static final String strGlobalCostSettingsNotDefined = "The costs for the products have not been defined yet.";
	public static final String strCanonicalPathToGlobalCostSettingsFile = "The canonical path to the Global Cost Settings file is :- ";
	/**
	 * 'Internal Server Error' is the standard HTTP reason phrase for status code 500, with the
	 * code written in parentheses after it.
	 */
	public static final String strLQEInternalServerError = "Internal Server Error (500)";
	public static final String strQueriesDirectoryMissing = "The Reports -> Queries directory is missing.";
	public static final String strNameOfCurrentUserDirectory = "The name of the current user directory is :- ";

	// The following messages mark the upgrade operation
	public static final String strUpgradingReportDefinitions = "All existing report definitions will now be upgraded.";
	/**
	 * The hostname and port follow ':- ' labels; Java concatenation writes an int port such as
	 * 8080 as its decimal text.
	 */
	public static final String strAgentHostnameToWorkWith = "The Agent hostname which has triggered upgrade is :- ";
	public static final String strAgentPortNumberToWorkWith = "The Agent port number which has triggered upgrade is :- ";
	public static final String strReportDefinitionsUpgraded = "All existing report definitions have been upgraded.";
	

	/**
	 * These three differ from all the rest: their names are upper case with underscores and their
	 * values are short lowercase tokens, not sentences. XML element names and JSON keys are
	 * case-sensitive, so any tag or key compared with these values must match exactly; 'Server'
	 * would not match 'server'.
	 */
	public static final String SERVERSJSON_XMLTAG_NAME = "serversjson";
	/**
	 * Both values are plain lowercase ASCII letters, so they need no escaping in JSON or XML.
	 */
	public static final String SERVERSJSON_JSON_KEY_SERVER = "server";
	public static final String SERVERSJSON_JSON_KEY_NAME = "name";
}
