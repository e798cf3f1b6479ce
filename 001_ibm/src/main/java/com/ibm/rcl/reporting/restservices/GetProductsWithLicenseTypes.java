package com.ibm.rcl.reporting.restservices;

import com.ibm.rcl.reporting.util.IgnoreExternalEntitiesInXML;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Lists every product with its feature-derived license type and its unit rate, and adds one
 * currency element for the whole list.
 */
public class GetProductsWithLicenseTypes extends HelloBase {

	private static Logger logger = null;
	private Utilities m_objUtilities = null;

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request, response);
	}

	/**
	 * m_objUtilities is an instance field that matchProductsAndCosts also reads. Synchronizing
	 * keeps one request from replacing another request's OAuth values and utilities object while
	 * the second request is still running.
	 */
	public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException {
		try {
			// Initialize the logger.
			if(null == logger)
				logger = Logger.getLogger(getClass().getName());
			logger.trace("Entering the method");

			logger.trace("Creating a Utilities object");
			m_objUtilities = new Utilities();

			logger.debug("Obtaining the current thread context");
			HttpContext context = ThreadContext.get(); // Get the HTTP context from the current thread.

			logger.debug("Obtaining the consumer properties from the current thread context");
			m_objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(context);

			logger.debug("Obtaining the access tokens from the current thread context");
			m_objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

			// The query is not limited to selected license servers, so it returns every product
			// and feature pair known to LQE.
			String strQuery =	
				"prefix rcl: <http://jazz.net/ns/rcl/usage#> " +
				"select distinct ?productName ?featureName " +
				"where { " +
					"?ls rcl:serverName ?serverName . " +
					"?ls rcl:serverType ?serverType . " +
					"?ls rcl:supportsFeature ?f1 . " +
					"?f1 rcl:isOf ?f . " +
					"?f rcl:forProduct ?productName . " +
					"?f rcl:featureName ?featureName. " +
					"filter( ?productName != 'null' ) " +
				"} " +
				"order by ?productName";

			logger.trace("Executing the query against LQE");
			String strResponse = m_objUtilities.queryLQE(context, strQuery);
			if(null != strResponse) {
				// Match up the products and the related information.
				strResponse = matchProductsAndCosts(strResponse); 
				response.setEntity(new StringEntity(strResponse));
				response.setHeader("Content-type", "text/xml");
				logger.debug("Ready to send the response back to the client.");
			}
			else  {
				logger.error("There has been no response from LQE.");
			}
		}
		catch(Exception ex) {
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	/**
	 * This method analyzes the input XML document and identifies the products for which 
	 * currency, license type and cost information has to be returned.
	 * @param strLQEResponse XML document returned by LQE with product information.
	 * @return String Refined XML document with product information, addition details pertinent to it like the unit rate and currency.
	 */
	private String matchProductsAndCosts(String strLQEResponse) {
		SAXBuilder saxBuilder;
		Document docLQEResponse;
		Element elemRefinedData, elemBinding, elemCurrency, elemLicenseType, elemLiteral, elemProduct, elemRecord, elemResult, elemRoot, elemRatePerUnit, elemResults;
		List liRootChildren, liResultsChildren, liBinding, liBindingChildren;
		String strRefinedXML = null, strLicenseType, strRatePerUnit;
		ArrayList<String> strarrListOfProducts, strarrListOfLicenseTypes;
		XMLOutputter xmlOutputter;
		Document docProductCostData; // Refined XML.
		Map<String, String[]> mapProductLicenseTypeAndCosts;	// Map for the storage of cost data for the products.

		try {
			// Initialize the SAXBuilder object and the XMLOutputter object.
			saxBuilder		= new SAXBuilder();
			// Set before build, so that every external entity reference in the LQE response goes
			// through IgnoreExternalEntitiesInXML during parsing.
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			xmlOutputter	= new XMLOutputter();

			// Construct the DOM XML document for the LQE response.
			logger.trace("Constructing a DOM document");
			docLQEResponse	= saxBuilder.build(new ByteArrayInputStream(strLQEResponse.getBytes()));
			elemRoot		= docLQEResponse.getRootElement();

			liRootChildren		= elemRoot.getChildren();	// List of children of the root element.
			// Results
			elemResults			= (Element) liRootChildren.get(1);	// Access the second node under the root.
			liResultsChildren	= elemResults.getChildren();		// List of results, "Result".
			strarrListOfProducts				= new ArrayList<String>();
			strarrListOfLicenseTypes			= new ArrayList<String>();
			// Iterate through the results to retrieve the products and license types.
			for(int iLoopCounter=0; iLoopCounter < liResultsChildren.size(); iLoopCounter++) {
				// Get the result.
				elemResult		= (Element)liResultsChildren.get(iLoopCounter);
				// Get the bindings under the result.
				liBinding		= elemResult.getChildren();
				// Iterate through the bindings of the result.
				for(int iLoopCounter1=0; iLoopCounter1 < liBinding.size(); iLoopCounter1++) {
					// Get the binding.
					elemBinding			= (Element)liBinding.get(iLoopCounter1); 
					// Get the value under the binding.
					liBindingChildren	= elemBinding.getChildren();
					// Each binding has one value element, and only its text is read.
					elemLiteral			= (Element)liBindingChildren.get(0);

					// Based on the value of the iLoopCounter, construct the dataset accordingly.
					switch(iLoopCounter1) {
						case 0:
							// Add the product to the list.
							strarrListOfProducts.add(elemLiteral.getText());
							break;
						case 1:
							// Get the license type and add it to the list.
							strLicenseType		= elemLiteral.getText();
							// indexOf returning 0 is a prefix test. The label chosen here is also
							// part of the cost lookup key below, so it must match the keys stored
							// by getProductCosts.
							if(0 == strLicenseType.indexOf("JAZZ"))
								strarrListOfLicenseTypes.add("Floating - Collaborative Lifecycle Management");
							else if(0 == strLicenseType.indexOf("TLSTOK"))
								strarrListOfLicenseTypes.add("Tokens");
							else
								strarrListOfLicenseTypes.add("Floating - Rational License Key Server");
							break;
					}
				}
			}

			// Return null, if there are no records.
			if(0 == strarrListOfProducts.size())
				return null;

			docProductCostData	= null;	// Initialize the output document.
			elemRefinedData		= new Element("Refined_Data");	// Create a new element of name "Refined_Data".
			docProductCostData	= new Document(elemRefinedData);	// Create an Document using the just created root element.
			docProductCostData.setRootElement(elemRefinedData);	// Set the root of the document.

			// Get the products and their corresponding license types and associated cost.
			mapProductLicenseTypeAndCosts		= new HashMap<String, String[]>();	// Contains the products and license types with their costs.
			// The map is filled in place. Product rates are stored under the product name followed
			// directly by the license type, and the currency is stored under "Currency".
			m_objUtilities.getProductCosts(mapProductLicenseTypeAndCosts);	// Populate the cost data.

			for(int iLoopCounter=0; iLoopCounter < strarrListOfProducts.size(); iLoopCounter++)	{
				// Iterate through the list of products.

				// For each of the products, construct an XML document.
				elemRecord		= new Element("Record");		// Create a new element of name "Record".

				// Product.
				elemProduct		= new Element("Product");		// Create a new element of name "Product".
				elemProduct.setText(strarrListOfProducts.get(iLoopCounter));
				elemRecord.addContent(elemProduct);				// Add "elemProduct" as a child of "elemRecord".

				// Add the license type.
				elemLicenseType		= new Element("License_Type");
				elemLicenseType.setText(strarrListOfLicenseTypes.get(iLoopCounter));
				elemRecord.addContent(elemLicenseType);

				// Unit rate.
				elemRatePerUnit	= new Element("Rate_Per_Unit");					// Create a new element for the rate per unit.
				strRatePerUnit	= null;
				try {
					// The key has no separator, for example "ProdX" + "Tokens" gives
					// "ProdXTokens". A missing key makes get return null, and the [0] dereference
					// throws into the catch, which sets 0.0. An empty map gives 0.0 for every
					// record.
					strRatePerUnit	= false == mapProductLicenseTypeAndCosts.isEmpty() ? mapProductLicenseTypeAndCosts.get(																																strarrListOfProducts.get(iLoopCounter) +
																																											strarrListOfLicenseTypes.get(iLoopCounter))[0] : "0.0";
				} catch(Exception e) {
					strRatePerUnit	= "0.0";	// Default the unit rate to 0.0 using this safety measure.
				}
				elemRatePerUnit.setText(strRatePerUnit);
				elemRecord.addContent(elemRatePerUnit);

				// Add the record directly to the document.
				docProductCostData.getRootElement().addContent(elemRecord);
			}

			// Currency.
			elemCurrency	= new Element("Currency");
			// With an empty map the currency is "USD". A non-empty map without a "Currency" entry
			// throws here, and the method returns null.
			elemCurrency.setText(false == mapProductLicenseTypeAndCosts.isEmpty() ? mapProductLicenseTypeAndCosts.get("Currency")[0] : "USD");
			docProductCostData.getRootElement().addContent(elemCurrency);
			xmlOutputter.setFormat(Format.getPrettyFormat());
			strRefinedXML	= xmlOutputter.outputString(docProductCostData);
		}
		catch(Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
		}
		// The result is null when there were no records or when any step above threw.
		return strRefinedXML;
	}
}
