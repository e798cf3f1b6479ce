package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FormattingResults;
import org.apache.log4j.Logger;
import org.jdom2.Attribute;
import org.jdom2.AttributeType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class CreatePDF {
	/**
	 * 
	 * This is a public constructor method that stores the paths, title, alternate text and locale used to build the PDF.
	 * 
	 * @param m_strAbsoluteWebServerPathSource - The absolute path to the web server
	 * @param m_strAbsoluteImageFilePathSource - The absolute path to the IMAGE file
	 * @param m_strTitleSource - The title of the Report Definition
	 * @param m_strImageAlternateTextSource - The alternate text for the IMAGE file
	 * @param strLocaleSource - The locale of the current user
	 * 
	 */
	public CreatePDF(String m_strAbsoluteWebServerPathSource, String m_strAbsoluteImageFilePathSource, String m_strTitleSource, String m_strImageAlternateTextSource, String strLocaleSource){
		// The logger is static but set from the first constructor call, so every instance shares
		// the one created for this class.
		if(null == logger){
			logger = Logger.getLogger(this.getClass().getName());
		}
		logger.trace("Entering the method");
		this.m_strAbsoluteWebServerPath = m_strAbsoluteWebServerPathSource;
		this.m_strAbsoluteImageFilePath = m_strAbsoluteImageFilePathSource;
		this.m_strTitle = m_strTitleSource;
		this.m_strImageAlternateText = m_strImageAlternateTextSource;
		this.m_strLanguage = strLocaleSource;
		logger.trace("Leaving the method");
	}

	/**
	 *
	 * This is a public method that is used to generate a PDF file in the report data directory of the user.
	 *
	 * @param strTargetFileNameWithPath - The name of the PDF file to be generated, relative to the report data directory of the user
	 * @param strUserName - The name of the logged on user
	 */
	public void createPDF(String strTargetFileNameWithPath, String strUserName){
		try{
			logger.trace("Entering the method");
			String strPathToFOFile = m_strAbsoluteWebServerPath + File.separator + "stylesheets" + File.separator + "PDFSupport.fo";
			logger.debug("The absolute path to the PDF configuration file is as follows.");
			logger.debug(strPathToFOFile);
			logger.trace("Trying to update the configuration options");
			// The template is rewritten in place before conversion, so it is shared state: the
			// rewrite and the conversion run under one class-wide lock so requests do not
			// interleave their title, image and language in one file.
			synchronized(CreatePDF.class){
				updateFO(strPathToFOFile);
				File fiReportDataUserDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + strUserName);
				// The user's directory is canonicalised but the caller's file name is appended
				// afterwards, so any "..", separators or absolute-looking parts in it are kept as
				// given and only Utilities.validateInput sees the joined path.
				strTargetFileNameWithPath = fiReportDataUserDirectory.getCanonicalPath() + File.separator + strTargetFileNameWithPath;
				logger.debug("The absolute path to the generated PDF file is as follows.");
				logger.debug(strTargetFileNameWithPath);
				File fiFO = new File(strPathToFOFile);
				File fiPDF = new File(Utilities.validateInput(strTargetFileNameWithPath));
				logger.trace("Trying to convert the configurations into a PDF file");
				convertFO2PDF(fiFO , fiPDF);
			}
		}catch(Exception ex){
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	/**
	 * 
	 * This method is used updates the configuration settings for the PDF to be created from the XML file.
	 * 
	 * @param strPathToFOFile - The absolute path to the PDF configuration file
	 * 
	 */
	private void updateFO(String strPathToFOFile)
	{
		logger.trace("Entering the method");
		try
		{
			Document docFO = null;
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			logger.trace("Constructing a DOM document");
			docFO = saxBuilder.build(new File(strPathToFOFile));
			Element elemRoot = docFO.getRootElement();
			Namespace nsXML = Namespace.getNamespace("xml", "http://www.w3.org/XML/1998/namespace");
			elemRoot.addNamespaceDeclaration(nsXML);
			// The language goes into xml:lang on the root; the xml prefix is declared first so the
			// attribute is written with that prefix.
			Attribute attrLang = new Attribute("lang", m_strLanguage, AttributeType.ID, nsXML);
			elemRoot.setAttribute(attrLang);
			List liRootChildren = elemRoot.getChildren();
			// The template layout is fixed by position: the second root child must be the page
			// sequence, its first child the flow, the flow's first two children the title block
			// and the image block, and the image block's first child the graphic. A template with
			// another order throws IndexOutOfBoundsException or ClassCastException here; neither
			// is caught in this method, so createPDF logs it and no PDF is made.
			Element elemPageSequence = (Element)liRootChildren.get(1);
			List liPageSequenceChildren = elemPageSequence.getChildren();
			Element elemFlow = (Element)liPageSequenceChildren.get(0);
			List liFlowChildren = elemFlow.getChildren();
			Element elemBlockTitle = (Element)liFlowChildren.get(0);
			Element elemBlockImage = (Element)liFlowChildren.get(1);
			List liBlockImageChildren = elemBlockImage.getChildren();
			Element elemGraphic = (Element)liBlockImageChildren.get(0);
			// The title arrives URL-encoded; a value such as "Sales%20Q1" becomes "Sales Q1
			// Report". A null title throws here and stops the update before the file is written.
			elemBlockTitle.setText(URLDecoder.decode(this.m_strTitle, "UTF-8") + " Report");
			logger.debug("The title of the PDF is :- " + URLDecoder.decode(this.m_strTitle, "UTF-8") + " Report");
			logger.trace("Replacing all the \'\' characters with a \'/\'");
			this.m_strAbsoluteImageFilePath = this.m_strAbsoluteImageFilePath.replace('\\', '/');
			elemGraphic.setAttribute("src", "file:///" + this.m_strAbsoluteImageFilePath);
			logger.trace("The absolute path to the image file is :- " + "file:///" + this.m_strAbsoluteImageFilePath );
			Namespace nsFOX = Namespace.getNamespace("fox", "http://xmlgraphics.apache.org/fop/extensions");
			elemGraphic.setAttribute("alt-text", this.m_strImageAlternateText, nsFOX);
			logger.trace("The alternate text for the image file is :- " + this.m_strImageAlternateText);
			logger.trace("Constructing a XML Outputter");
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			logger.trace("Trying to update the configuration options");
			// The file is truncated as soon as this stream opens, so a failure while writing
			// leaves a partial template; on an IOException from output the writer is also never
			// closed.
			OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(new File(strPathToFOFile).getAbsoluteFile()), "UTF-8");
			xmlOutputter.output(docFO, oswWriter);
			oswWriter.close();
		}catch(JDOMException ex){
			logger.error("A JDOM error has occurred.");
			logger.error(ex.getMessage(), ex);
		}catch(IOException ex){
			logger.error("An IO error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	/**	 
	 * 
	 * This method is used convert the configurations XML file into a PDF.
	 * 
	 * @param fiFO - The PDF configuration file
	 * @param fiPDF - The PDF file to be generated
	 * 
	 * @throws IOException - This method throws the IOException wherever necessary.
	 * @throws FOPException - This method throws the FOPException wherever necessary.
	 */
	private void convertFO2PDF(File fiFO, File fiPDF)throws IOException, FOPException {
		logger.trace("Entering the method");
		// Set up output stream.
		OutputStream osPDFFile = null;
		try{
			// Step 1: Construct a FopFactory.
			FopFactory fopFactory = FopFactory.newInstance(fiFO.getParentFile().toURI());
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			// Step 2: Set up output stream for PDF.
			logger.trace("Setting up a buffered stream for the PDF file");
			// Any existing file at the target path is overwritten; the stream is closed in finally
			// even when the transformation fails, which can leave an empty or partial PDF behind.
			osPDFFile = new java.io.FileOutputStream(fiPDF);
			osPDFFile = new java.io.BufferedOutputStream(osPDFFile);
			// Step 3: Construct FOP with desired output format
			logger.trace("Constructing a FOP object suitable for PDF generation");
			org.apache.fop.apps.Fop fopPDF = fopFactory.newFop("application/pdf", foUserAgent, osPDFFile);
			// Step 4: Setup JAXP using identity transformer
			TransformerFactory tfTransformerFactory = TransformerFactory.newInstance(); // Identity transformer
			Transformer trTransformer = tfTransformerFactory.newTransformer();
			// Step 5: Setup input and output for XSLT transformation
			// Setup input stream
			Source srcFO = new SAXSource(new InputSource(new FileInputStream(fiFO)));
			// Resulting SAX events (the generated FO) must be piped through to FOP
			Result resPDF = new SAXResult(fopPDF.getDefaultHandler());
			// Step 6: Start XSLT transformation and FOP processing
			logger.trace("Transforming the configurations to the PDF file");
			// The identity transformer only feeds the template's SAX events to FOP, which renders
			// them into the PDF stream; no stylesheet is applied.
			trTransformer.transform(srcFO, resPDF);
			// Result processing
			FormattingResults foResults = fopPDF.getResults();
			logger.trace("The total no. of pages generated is :- " + foResults.getPageCount() + ".");
		}catch(IOException ex){
			logger.error("An IO error has occurred.");
			logger.error(ex.getMessage(), ex);
		}catch(TransformerConfigurationException tce){
			logger.error("A Transformer Configuration error has occurred.");
			logger.error(tce.getMessage(), tce);
		}catch(TransformerException te){
			logger.error("A Transformer Configuration error has occurred.");
			logger.error(te.getMessage(), te);
		}finally{
			// FOPException from newFop is not caught above and leaves the method after the stream
			// has been closed.
			if(null != osPDFFile){
				osPDFFile.close();
			}
		}
		logger.trace("Leaving the method");
	}
	
	private String m_strAbsoluteWebServerPath = null;
	private String m_strAbsoluteImageFilePath = null;
	private String m_strTitle = null;
	private String m_strImageAlternateText = null;
	private String m_strLanguage = null;
	private static Logger logger = null;
}
