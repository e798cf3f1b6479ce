/*
 * Saves a user's report definition, sent as request parameters, as an XML file under
 * Reports/Queries/<session user>/ on the server path, and answers with status 200 or 500. GET and
 * POST both run WriteUserReportConfiguration, which creates the directories, builds the file path
 * with queryFilePath and checks it with isInsideDirectory before anything is written. It then
 * builds a DOM document from the parameters, reading indexed lists such as Server_n and Product_n
 * until the first missing index, and serializes it to that path. If the metric changed from a
 * previously saved one, the file named after the old metric is deleted afterwards. A static
 * logger, created on the first request, is shared by all calls.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class saves user report definition details as xml files. It responds back the client with a status of either 200 or 500 for success or failure respectively.
 */
public class SaveReportDefinitionDetails extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet( HttpServletRequest oHSRRequest, HttpServletResponse oHSRsponse ) throws ServletException, IOException {

        WriteUserReportConfiguration( oHSRRequest, oHSRsponse );
    }

    @Override
    protected void doPost( HttpServletRequest oHSRRequest, HttpServletResponse oHSRsponse ) throws ServletException, IOException {

        // POST does exactly what GET does, so the parameters may come from the query string or
        // from a form body.
        doGet( oHSRRequest, oHSRsponse );
    }

    /**
     * Handles both GET and POST. Builds a report definition XML from request parameters and writes
     * it under Reports/Queries/<session user>/. A status of 200 means success; every failure path
     * sets 500 and returns without a body.
     */
    protected void WriteUserReportConfiguration( HttpServletRequest oHSRRequest, HttpServletResponse oHSRsponse ) {

        try {
            // The logger lives in a static field, so it is created by the first request on any
            // instance and reused by every later one.
            if ( null == SaveReportDefinitionDetails.loLogger ) {
                SaveReportDefinitionDetails.loLogger = Logger.getLogger( this.getClass().getName() );
            }
            SaveReportDefinitionDetails.loLogger.trace( "Entering the method" );

            /*
             * Create the Queries directory inside the Reports directory if it does not exist
             */
            SaveReportDefinitionDetails.loLogger.trace( "Creating the Queries directory inside the Reports directory" );
            File oFileReportQueriesDirectory = new File( RuntimeParams.getInstance().getServerPath() + "Reports/Queries" );
            // The existence check comes first because mkdirs returns false for a directory that
            // already exists, which would otherwise be taken as a failure and answered with 500.
            if ( !oFileReportQueriesDirectory.exists() ) {
                if ( !oFileReportQueriesDirectory.mkdirs() ) {
                    oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    SaveReportDefinitionDetails.loLogger.debug( "Ready to send the response back to the client." + 500 + " because Queries directory creation failed." );
                    return;
                }
            }

            /*
             * Create the User's directory inside the Queries directory inside the Reports directory if it does not exist
             */
            SaveReportDefinitionDetails.loLogger.trace( "Creating the User's directory inside the Queries directory inside the Reports directory" );
            // The per-user folder is named after the session's "User" attribute; if the session
            // has no such attribute, toString throws and the generic catch below answers 500.
            File oFileReportQueriesUserDirectory = new File( RuntimeParams.getInstance().getServerPath() + "Reports/Queries/" + oHSRRequest.getSession().getAttribute( "User" ).toString() );
            if ( !oFileReportQueriesUserDirectory.exists() ) {
                if ( !oFileReportQueriesUserDirectory.mkdirs() ) {
                    oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    SaveReportDefinitionDetails.loLogger.debug( "Ready to send the response back to the client." + 500 + " because Queries User's directory creation failed." );
                    return;
                }
            }

            // Name, Original_Metric and Metric are all required: decode throws on a null argument,
            // and that ends in the generic catch with status 500.
            String strReportName = URLDecoder.decode( oHSRRequest.getParameter( "Name" ), "UTF-8" );
            SaveReportDefinitionDetails.loLogger.info( "The name of the report definition is :- " + strReportName );

            // The one-argument decode uses the platform's default encoding rather than UTF-8, as
            // Name does above.
            String strOriginalMetric = URLDecoder.decode( oHSRRequest.getParameter( "Original_Metric" ) );
            SaveReportDefinitionDetails.loLogger.info( "The original metric of the report definition is :- " + strOriginalMetric );

            String strLatestMetric = URLDecoder.decode( oHSRRequest.getParameter( "Metric" ) );
            SaveReportDefinitionDetails.loLogger.info( "The new metric of the report definition is :- " + strLatestMetric );

            /*
             * Build the query file path from the report name, the latest metric and the creation time.
             */
            // Creation_Time is not decoded here, nor when the old file's path is rebuilt further down.
            String strPathToReportQuery = queryFilePath( oFileReportQueriesUserDirectory, strReportName, strLatestMetric, oHSRRequest.getParameter( "Creation_Time" ) );
            SaveReportDefinitionDetails.loLogger.debug( "The canonical path to the query file for the current report is :- " + strPathToReportQuery );

            // The path check runs before any file is touched. For example, with user directory
            // /srv/Reports/Queries/u, a name of "../v/x" resolves to /srv/Reports/Queries/v/x_...,
            // which lacks the prefix /srv/Reports/Queries/u/, so the request gets 500 and nothing
            // is written.
            if ( !isInsideDirectory( oFileReportQueriesUserDirectory, strPathToReportQuery ) ) {
                oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                SaveReportDefinitionDetails.loLogger.debug( "Ready to send the response back to the client." + 500 + " because the query file path lies outside the Queries User's directory." );
                return;
            }

            /*
             * Clear the contents of an existing query file.
             */
            File oFileReportQuery = new File( validateInput( (strPathToReportQuery) ) );
            // When validateInput accepts the path, an existing query file is truncated to zero
            // length before the new document is written over it.
            if ( oFileReportQuery.exists() ) {
                PrintWriter lpwWriter = new PrintWriter( oFileReportQuery );
                lpwWriter.print( "" );
                lpwWriter.close();
                SaveReportDefinitionDetails.loLogger.debug( "The previous contents of the query file have been cleared." );
            }

            DocumentBuilderFactory lDBFDocFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder lDBDocBuilder = lDBFDocFactory.newDocumentBuilder();
            SaveReportDefinitionDetails.loLogger.trace( "Creating a DOM document" );

            lDBDocBuilder.setEntityResolver( new IgnoreExternalEntitiesInXML() );

            // root element
            Document oDocReport = lDBDocBuilder.newDocument();
            // The resulting document has the root report with, in order: name, an optional
            // description, metric, servers, products, then optional color_codes, license_type,
            // frequency, start and end dates, chart_type, chart_width, chart_height, locale_code
            // and offset.
            Element oELRootElement = oDocReport.createElement( "report" );
            oDocReport.appendChild( oELRootElement );

            SaveReportDefinitionDetails.loLogger.debug( "Creating root element" );

            // Name Element
            Element oELName = oDocReport.createElement( "name" );
            oELName.appendChild( oDocReport.createTextNode( strReportName ) );
            oELRootElement.appendChild( oELName );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Name element :- " + strReportName );

            // Description Element
            if ( null != oHSRRequest.getParameter( "Description" ) ) {
                Element oELDescription = oDocReport.createElement( "description" );
                String strDescription = URLDecoder.decode( oHSRRequest.getParameter( "Description" ), "UTF-8" );
                oELDescription.appendChild( oDocReport.createTextNode( strDescription ) );
                oELRootElement.appendChild( oELDescription );
                SaveReportDefinitionDetails.loLogger.debug( "Creating Description element :- " + strDescription );
            }

            // Metric Element
            Element oELMetric = oDocReport.createElement( "metric" );
            oELMetric.appendChild( oDocReport.createTextNode( strLatestMetric ) );
            oELRootElement.appendChild( oELMetric );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Metric element :- " + strLatestMetric );

            // Server Elements
            Element oELServers = oDocReport.createElement( "servers" );
            oELRootElement.appendChild( oELServers );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Servers element" );

            /*
             * The first server entry (Server_0) is read without a null check.
             */
            Element oELAddress = oDocReport.createElement( "address" );
            // Within servers, each address is immediately followed by its name element, so the two
            // are paired by position only; Server_0 and UserGivenNames_0 form the first pair.
            oELAddress.appendChild( oDocReport.createTextNode( URLDecoder.decode( oHSRRequest.getParameter( "Server_0" ), "UTF-8" ) ) );
            oELServers.appendChild( oELAddress );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Address element :- " + URLDecoder.decode( oHSRRequest.getParameter( "Server_0" ), "UTF-8" ) );

            Element oELServersNames = oDocReport.createElement( "name" );
            oELServersNames.appendChild( oDocReport.createTextNode( URLDecoder.decode( oHSRRequest.getParameter( "UserGivenNames_0" ), "UTF-8" ) ) );
            oELServers.appendChild( oELServersNames );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Servers Name element" + URLDecoder.decode( oHSRRequest.getParameter( "UserGivenNames_0" ), "UTF-8" ) );

            // The loop starts at index 1 and stops at the first Server_n that is missing. For
            // example, with Server_1 and Server_3 but no Server_2, only the pairs for indexes 0
            // and 1 are written and Server_3 is ignored.
            int iLoopCounter = 1;
            String strLicenseServer = oHSRRequest.getParameter( "Server_" + iLoopCounter );
            String strLicenseServerName = oHSRRequest.getParameter( "UserGivenNames_" + iLoopCounter );

            while ( null != strLicenseServer ) {
                strLicenseServer = URLDecoder.decode( strLicenseServer, "UTF-8" );

                Element oELNextAddress = oDocReport.createElement( "address" );
                oELNextAddress.appendChild( oDocReport.createTextNode( strLicenseServer ) );
                oELServers.appendChild( oELNextAddress );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Address element :- " + strLicenseServer );

                // UserGivenNames_n is decoded without a null check, so a request that has Server_n
                // but no UserGivenNames_n throws here and is answered with 500.
                strLicenseServerName = URLDecoder.decode( strLicenseServerName, "UTF-8" );

                Element oELNextServerName = oDocReport.createElement( "name" );
                oELNextServerName.appendChild( oDocReport.createTextNode( strLicenseServerName ) );
                oELServers.appendChild( oELNextServerName );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Servers Name element" + strLicenseServerName );

                iLoopCounter = iLoopCounter + 1;
                strLicenseServer = oHSRRequest.getParameter( "Server_" + iLoopCounter );
                strLicenseServerName = oHSRRequest.getParameter( "UserGivenNames_" + iLoopCounter );
            }

            // Product Name Elements
            Element oELProducts = oDocReport.createElement( "products" );
            oELRootElement.appendChild( oELProducts );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Products element" );

            /*
             * The first product entry (Product_0) is read without a null check.
             */
            Element oELProductName = oDocReport.createElement( "name" );
            oELProductName.appendChild( oDocReport.createTextNode( URLDecoder.decode( oHSRRequest.getParameter( "Product_0" ), "UTF-8" ) ) );
            oELProducts.appendChild( oELProductName );

            SaveReportDefinitionDetails.loLogger.debug( "Creating Products Name element :- " + URLDecoder.decode( oHSRRequest.getParameter( "Product_0" ), "UTF-8" ) );

            // The counter is reused: it restarts at 1 for the products, Product_0 having been
            // written above, and again stops at the first gap.
            iLoopCounter = 1;

            String strProduct = oHSRRequest.getParameter( "Product_" + iLoopCounter );

            while ( null != strProduct ) {
                strProduct = URLDecoder.decode( strProduct, "UTF-8" );

                Element oELNextProductName = oDocReport.createElement( "name" );
                oELNextProductName.appendChild( oDocReport.createTextNode( strProduct ) );
                oELProducts.appendChild( oELNextProductName );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Products Name element :- " + strProduct );

                iLoopCounter = iLoopCounter + 1;
                strProduct = oHSRRequest.getParameter( "Product_" + iLoopCounter );
            }

            if ( null != oHSRRequest.getParameter( "Color_Codes" ) ) {
                // Color_Codes must decode to a JSON object; text that does not parse throws
                // JSONException and the request gets 500.
                JSONObject objJSONColorCodes = new JSONObject( URLDecoder.decode( oHSRRequest.getParameter( "Color_Codes" ) ) );
                // getJSONArray throws if there is no "colorCodes" key or its value is not an
                // array, which also leads to 500; an empty array only leaves out the color_codes
                // element.
                if ( null != objJSONColorCodes && 0 < objJSONColorCodes.getJSONArray( "colorCodes" ).length() ) {
                    Element oELColorCodes = oDocReport.createElement( "color_codes" );
                    // The whole JSON object is stored as the element's text, so the serializer
                    // escapes its quotes and brackets rather than turning them into XML structure.
                    oELColorCodes.appendChild( oDocReport.createTextNode( objJSONColorCodes.toString() ) );
                    oELRootElement.appendChild( oELColorCodes );

                    SaveReportDefinitionDetails.loLogger.debug( "Creating Color Code element :-" + objJSONColorCodes.toString() );
                }

            }

            // Licence Type Elements
            if ( null != oHSRRequest.getParameter( "Type_0" ) ) {
                // The license_type element exists only if Type_0 is present; its name children
                // follow the same index-until-gap rule as the servers and products.
                Element oELLicenseType = oDocReport.createElement( "license_type" );
                oELRootElement.appendChild( oELLicenseType );

                SaveReportDefinitionDetails.loLogger.debug( "Creating License Type element" );

                Element oELTypeName = oDocReport.createElement( "name" );
                oELTypeName.appendChild( oDocReport.createTextNode( URLDecoder.decode( oHSRRequest.getParameter( "Type_0" ) ) ) );
                oELLicenseType.appendChild( oELTypeName );

                SaveReportDefinitionDetails.loLogger.debug( "Creating License Type Name element" + URLDecoder.decode( oHSRRequest.getParameter( "Type_0" ) ) );

                iLoopCounter = 1;

                String strType = oHSRRequest.getParameter( "Type_" + iLoopCounter );

                while ( null != strType ) {
                    strType = URLDecoder.decode( strType, "UTF-8" );

                    Element oELNextType = oDocReport.createElement( "name" );
                    oELNextType.appendChild( oDocReport.createTextNode( strType ) );
                    oELLicenseType.appendChild( oELNextType );

                    SaveReportDefinitionDetails.loLogger.debug( "Creating License Type Name element" + strType );

                    iLoopCounter = iLoopCounter + 1;
                    strType = oHSRRequest.getParameter( "Type_" + iLoopCounter );
                }
            }

            // Frequency Element
            if ( null != oHSRRequest.getParameter( "Frequency" ) ) {
                // Unlike the date, chart, locale and offset values below, which are stored exactly
                // as received, Frequency is URL-decoded.
                Element oELFrequency = oDocReport.createElement( "frequency" );
                String strFrequency = URLDecoder.decode( oHSRRequest.getParameter( "Frequency" ), "UTF-8" );
                oELFrequency.appendChild( oDocReport.createTextNode( strFrequency ) );
                oELRootElement.appendChild( oELFrequency );
                SaveReportDefinitionDetails.loLogger.debug( "Creating Frequency element :- " + strFrequency );
            }

            // Start Date Elements
            if ( null != oHSRRequest.getParameter( "Start_Date" ) ) {
                // An absolute start date wins: Start_Date_Span and Start_Date_Hops are looked at
                // only when Start_Date is absent.
                Element oELStartDate = oDocReport.createElement( "start_date" );
                oELStartDate.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Start_Date" ) ) );
                oELRootElement.appendChild( oELStartDate );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Start Date element :- " + oHSRRequest.getParameter( "Start_Date" ) );

            } else if ( null != oHSRRequest.getParameter( "Start_Date_Span" ) ) {
                // A span is always written together with its hops element, and both values are
                // stored without decoding.
                Element oELStartDateSpan = oDocReport.createElement( "start_date_span" );
                oELStartDateSpan.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Start_Date_Span" ) ) );
                oELRootElement.appendChild( oELStartDateSpan );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Start Date Span element :- " + oHSRRequest.getParameter( "Start_Date_Span" ) );

                Element oELStartDateHops = oDocReport.createElement( "start_date_hops" );
                oELStartDateHops.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Start_Date_Hops" ) ) );
                oELRootElement.appendChild( oELStartDateHops );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Start Date Hops element :- " + oHSRRequest.getParameter( "Start_Date_Hops" ) );
            }

            // End Date Elements
            if ( null != oHSRRequest.getParameter( "End_Date" ) ) {
                // End dates follow the same rule as start dates: End_Date takes precedence, and
                // only without it is the span-and-hops pair written.
                Element oELEndDate = oDocReport.createElement( "end_date" );
                oELEndDate.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "End_Date" ) ) );
                oELRootElement.appendChild( oELEndDate );

                SaveReportDefinitionDetails.loLogger.debug( "Creating End Date element :- " + oHSRRequest.getParameter( "End_Date" ) );

            } else if ( null != oHSRRequest.getParameter( "End_Date_Span" ) ) {
                Element oELEndDateSpan = oDocReport.createElement( "end_date_span" );
                oELEndDateSpan.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "End_Date_Span" ) ) );
                oELRootElement.appendChild( oELEndDateSpan );

                SaveReportDefinitionDetails.loLogger.debug( "Creating End Date Span element :- " + oHSRRequest.getParameter( "End_Date_Span" ) );

                Element oELEndDateHops = oDocReport.createElement( "end_date_hops" );
                oELEndDateHops.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "End_Date_Hops" ) ) );
                oELRootElement.appendChild( oELEndDateHops );

                SaveReportDefinitionDetails.loLogger.debug( "Creating End Date Hops element :- " + oHSRRequest.getParameter( "End_Date_Hops" ) );
            }

            // Chart Type Element
            if ( null != oHSRRequest.getParameter( "Chart_Type" ) ) {
                Element oELChartType = oDocReport.createElement( "chart_type" );
                oELChartType.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Chart_Type" ) ) );
                oELRootElement.appendChild( oELChartType );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Chart Type element :- " + oHSRRequest.getParameter( "Chart_Type" ) );
            }

            // Chart Width Element
            if ( null != oHSRRequest.getParameter( "Chart_Width" ) ) {
                Element oELChartWidth = oDocReport.createElement( "chart_width" );
                oELChartWidth.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Chart_Width" ) ) );
                oELRootElement.appendChild( oELChartWidth );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Chart Width element :- " + oHSRRequest.getParameter( "Chart_Width" ) );
            }

            // Chart Height Element
            if ( null != oHSRRequest.getParameter( "Chart_Height" ) ) {
                Element oELChartHeight = oDocReport.createElement( "chart_height" );
                oELChartHeight.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Chart_Height" ) ) );
                oELRootElement.appendChild( oELChartHeight );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Chart Height element :- " + oHSRRequest.getParameter( "Chart_Height" ) );
            }

            // Locale Code Elements
            if ( null != oHSRRequest.getParameter( "Locale_Code" ) ) {
                Element oELLocaleCode = oDocReport.createElement( "locale_code" );
                oELLocaleCode.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Locale_Code" ) ) );
                oELRootElement.appendChild( oELLocaleCode );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Locale Code element :-" + oHSRRequest.getParameter( "Locale_Code" ) );
            }

            // Offset Code Elements
            if ( null != oHSRRequest.getParameter( "Offset" ) ) {
                Element oELOffset = oDocReport.createElement( "offset" );
                oELOffset.appendChild( oDocReport.createTextNode( oHSRRequest.getParameter( "Offset" ) ) );
                oELRootElement.appendChild( oELOffset );

                SaveReportDefinitionDetails.loLogger.debug( "Creating Offset element :-" + oHSRRequest.getParameter( "Offset" ) );
            }

            TransformerFactory oTFFactory = TransformerFactory.newInstance();
            Transformer oTransformer = oTFFactory.newTransformer();
            DOMSource oDomSource = new DOMSource( oDocReport );
            // The serialized document goes to the path checked above, which creates the file or
            // overwrites it.
            StreamResult oSROutput = new StreamResult( strPathToReportQuery );

            SaveReportDefinitionDetails.loLogger.trace( "Writing the DOM Document into a physical XML file" );
            oTransformer.transform( oDomSource, oSROutput );

            // A new report (original metric "New") or an unchanged metric counts as success once
            // the file is written; only the rename case below can turn this into failure.
            boolean bDidWeSucceed = true;

            /*
             * If the original metric is New or the original metric was same as the latest metric, we keep the dir structure as it is.
             * 
             * Otherwise, we delete the existing old query xml file.
             */
            if ( !strOriginalMetric.equals( "New" ) && !strOriginalMetric.equals( strLatestMetric ) ) {

                // When the metric changed, the file saved under the old metric is removed so that
                // one report does not leave two files. Example: renaming "Sales" from "Chargeback"
                // to "Peak Usage" with time 1700 writes Sales_Peak Usage&1700.xml and deletes
                // Sales_Chargeback&1700.xml.
                String strPathToNewReportQuery = strPathToReportQuery;
                strPathToReportQuery = queryFilePath( oFileReportQueriesUserDirectory, strReportName, strOriginalMetric, oHSRRequest.getParameter( "Creation_Time" ) );

                SaveReportDefinitionDetails.loLogger.debug( "The absolute path to the previous query file which has been deleted is :- " + strPathToReportQuery );

                // Both paths can be the same when an apostrophe truncates them identically. For
                // example, the name "A'b" gives A.xml for either metric, and deleting that path
                // would remove the file just written, so this counts as success.
                if ( strPathToReportQuery.equals( strPathToNewReportQuery ) ) {
                    bDidWeSucceed = true;
                } else if ( isInsideDirectory( oFileReportQueriesUserDirectory, strPathToReportQuery ) ) {
                    // A delete that returns false, for example because no file exists under the
                    // old metric, produces a 500 even though the new file has already been saved.
                    File oFileFileToDelete = new File( strPathToReportQuery );
                    bDidWeSucceed = oFileFileToDelete.delete();
                } else {
                    // An old path that resolves outside the user's directory is not deleted and is
                    // reported as failure.
                    bDidWeSucceed = false;
                }
                SaveReportDefinitionDetails.loLogger.debug( "The File Deletion Status is :- " + bDidWeSucceed );
            }

            /*
             * We send back the response back to the client. We send back a 200 on success and a 500 otherwise.
             */
            oHSRsponse.reset();
            // The reset just before this drops any status and headers set earlier, which is why
            // the content type and status are set again after it.
            oHSRsponse.setContentType( "text/plain" );
            oHSRsponse.setStatus( ( bDidWeSucceed == true ) ? HttpServletResponse.SC_OK : HttpServletResponse.SC_INTERNAL_SERVER_ERROR );

            SaveReportDefinitionDetails.loLogger.debug( "Ready to send the response back to the client." + ( ( bDidWeSucceed == true ) ? 200 : 500 ) );

        } catch ( ParserConfigurationException oPCEException ) {
            // Each catch logs the cause together with the CRALUR0013E message and sets 500;
            // nothing is rolled back, so a file written before the failure stays on disk.
            SaveReportDefinitionDetails.loLogger.error( "A ParserConfigurationException error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( oPCEException.getMessage(), oPCEException );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( TransformerException oTFEException ) {
            SaveReportDefinitionDetails.loLogger.error( "A Transformer Configuration error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( oTFEException.getMessage(), oTFEException );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( FileNotFoundException oFNFEException ) {
            SaveReportDefinitionDetails.loLogger.error( "A File Not Found error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( oFNFEException.getMessage(), oFNFEException );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( JSONException jsone ) {
            SaveReportDefinitionDetails.loLogger.error( "A File Not Found error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( jsone.getMessage(), jsone );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( IOException oIOEException ) {
            SaveReportDefinitionDetails.loLogger.error( "An IO error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( oIOEException.getMessage(), oIOEException );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( Exception oEXException ) {
            // This catch also receives the NullPointerExceptions raised by a missing session user,
            // missing required parameters or a server without its name.
            SaveReportDefinitionDetails.loLogger.error( "An unknown error has occurred." );
            SaveReportDefinitionDetails.loLogger.error( oEXException.getMessage(), oEXException );
            SaveReportDefinitionDetails.loLogger.error( "CRALUR0013E :- The report definition could not be saved." );
            oHSRsponse.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        }
    }

    /**
     * The query file is named <name>_<metric>&<Creation_Time>.xml. For example, "Sales", "Peak
     * Usage" and "1700" give "Sales_Peak Usage&1700.xml". Everything from the first apostrophe
     * onward is cut off, and ".xml" is appended again, so "A_B&12'x.xml" becomes "A_B&12.xml".
     */
    private String queryFilePath( File oFileDirectory, String strReportName, String strMetric, String strCreationTime ) throws IOException {
        // Only the directory part is made canonical; any ".." or separator in the name, metric or
        // creation time stays in the string, and callers rely on isInsideDirectory to reject such
        // paths.
        String strPath = oFileDirectory.getCanonicalPath() + File.separator + strReportName + "_" + strMetric + "&" + strCreationTime + ".xml";
        // The search covers the whole path, directory included, so an apostrophe in the user's
        // directory name cuts the path inside that directory.
        if ( -1 != strPath.indexOf( "'" ) ) {
            strPath = strPath.substring( 0, strPath.indexOf( "'" ) ) + ".xml";
        }
        return strPath;
    }

    private boolean isInsideDirectory( File oFileDirectory, String strPath ) throws IOException {
        // The trailing separator stops a sibling with a longer name from passing. For example,
        // /srv/Reports/Queries/u2/x.xml does not start with /srv/Reports/Queries/u/, although it
        // does start with /srv/Reports/Queries/u.
        String strDirectory = oFileDirectory.getCanonicalPath() + File.separator;
        return new File( strPath ).getCanonicalPath().startsWith( strDirectory );
    }

    private String validateInput( String validate ) {
        // Returns the path unchanged only if it contains one of the seven listed metric names
        // anywhere; otherwise it returns the literal "NONE", and the existence check above then
        // looks at that name instead.
        if ( validate.contains( "Available Licenses" ) ) {
            return validate;
        } else if ( validate.contains( "Chargeback" ) ) {
            return validate;
        } else if ( validate.contains( "Expiration" ) ) {
            return validate;
        } else if ( validate.contains( "Peak Denial" ) ) {
            return validate;
        } else if ( validate.contains( "Peak Usage" ) ) {
            return validate;
        } else if ( validate.contains( "User Based" ) ) {
            return validate;
        } else if ( validate.contains( "Token Distribution" ) ) {
            return validate;
        }
        return "NONE";
    }

    /**
     * Stays null until the first call to WriteUserReportConfiguration assigns it.
     */
    private static Logger loLogger = null;
}
