package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This servlet class is used to write the global cost settings for all the eligible products into a XML file.
 *
 */
public class SaveGlobalCostSettings extends HttpServlet
{
   private static final long serialVersionUID = 1L;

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
     // POST is the only entry point; failures are reported only through the response status, never
     // thrown to the container.
     WriteGlobalCostSettings(request, response);
  }

  /**
   * This method writes the global cost settings into a XML file.
   *
   * @param request The HttpServletRequest object that contains the request the client has made of the servlet.
   * @param response The HttpServletResponse object that contains the response the servlet sends to the client.
   */
  protected void WriteGlobalCostSettings(final HttpServletRequest request,
                                         final HttpServletResponse response)
  {
     try
     {
        // The logger is static and built on the first request, so all instances share the one
        // created here.
        if (null == logger)
        {
           logger = Logger.getLogger(this.getClass().getName());
        }
        logger.trace("Entering the method");
        /*
         * Create the 'Reports' directory (if not already present).
         */
        logger.trace("Creating the Reports directory");
        // The server path is joined to "Reports" with no separator, so it must already end in one.
        File fiReportsDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports");
        if (!fiReportsDirectory.exists())
        {
           // mkdirs also creates missing parents; if it fails the request ends with 500 and no
           // file is written.
           if (!fiReportsDirectory.mkdirs())
           {
              response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
              logger.debug("Ready to send the response back to the client.500 because Reports directory creation failed.");
              return;
           }
        }
        String strPathToGlobalCostSettingsFile = fiReportsDirectory.getCanonicalPath() + File.separator +
                                                 "Global_Settings_Costs.xml";
		logger.debug("The canonical path to the Global Cost Settings file is :- " +
					 strPathToGlobalCostSettingsFile);
        Document docProductCostData = null;
        /*
         * Create the root element
         */
        Element elemCosts = new Element("costs");
        docProductCostData = new Document(elemCosts);
        docProductCostData.setRootElement(elemCosts);
        /*
         * Add the 'products' element
         */
        Element elemProducts = new Element("products");
        docProductCostData.getRootElement().addContent(elemProducts);
        /*
         * Add the elements containing product details
         */
		int iLoopCounter;
        // Products are read as Product_0, Product_1, ... until the first missing index, so a gap
        // (Product_0 and Product_2 without Product_1) drops every product after it. Type_n and
        // Rate_n are read with the same index.
        for (iLoopCounter = 0; null != request.getParameter("Product_" + iLoopCounter); iLoopCounter++)
        {
           // A '+' in the name becomes a space, then "C" plus two spaces is turned back into
           // "C++". For example, "C++ Compiler" becomes "C   Compiler" and then "C++ Compiler"
           // again. Any other name holding "C" and two spaces is rewritten the same way.
           String strProduct = request.getParameter("Product_" + iLoopCounter).replace('+', ' ');
           strProduct = strProduct.replace("C  ", "C++");
		   logger.debug("Product = " + StringEscapeUtils.escapeJava(strProduct));
           Element elemName = new Element("name");
           // The stored name is the Java-escaped text; for example, a tab is saved as a backslash
           // and "t", so readers must unescape it.
           elemName.setText(StringEscapeUtils.escapeJava(strProduct));
           // name, license_type and rate are appended as flat siblings under products, so each
           // product is the next three elements in order.
           elemProducts.addContent(elemName);
           /*
            * Add element for License Type
            */
           Element elemLicenseType = new Element("license_type");
           elemLicenseType.setText(request.getParameter("Type_" + iLoopCounter));
           elemProducts.addContent(elemLicenseType);
		   logger.debug("License Type = " + request.getParameter("Type_" + iLoopCounter));
           /*
            * Add element for rate per unit
            */
           Element elemRatePerUnit = new Element("rate");
           elemRatePerUnit.setText(request.getParameter("Rate_" + iLoopCounter));
           elemProducts.addContent(elemRatePerUnit);
		   logger.debug("Rate = " + request.getParameter("Rate_" + iLoopCounter));
        }
        /*
         * Add element that contains the information about currency to be used
         */
        Element elemCurrency = new Element("currency");
        elemCurrency.setText(request.getParameter("Currency"));
        docProductCostData.getRootElement().addContent(elemCurrency);
		// The counter logged here equals the number of products written.
		logger.debug("Currnecy = " + request.getParameter("Currency") + iLoopCounter);
        /*
         * Create a XML Outputter and use it to write the XML document.
         */
        logger.trace("Constructing a XML Outputter");
        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setFormat(Format.getPrettyFormat());
        // Any earlier Global_Settings_Costs.xml is overwritten in full.
        OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(new File(strPathToGlobalCostSettingsFile).getAbsoluteFile()), "UTF-8");
        xmlOutputter.output(docProductCostData, oswWriter);
        oswWriter.close();
     }
     catch (Exception e)
     {
		logger.error("An unknown error has occurred.");
        logger.error(e.getMessage(), e);
        // Any exception gives 500; success leaves the default status unchanged.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
     }
     logger.trace("Leaving the method");
  }

  private static Logger logger = null;
}
