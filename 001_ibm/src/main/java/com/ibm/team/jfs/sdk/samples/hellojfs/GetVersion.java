/*
 * Serves a version string as plain text for both GET and POST, or status 404 when none is found.
 * The first request scans the XML .cmptag files in a properties/version directory beside the
 * server path and returns the version of the component whose name matches a fixed string. A found
 * value is cached in a static field shared by all instances, while a failed lookup is retried on
 * the next request. doPost creates the logger that readVersionFile uses.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GetVersion extends HelloBase {

	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpRequest request, HttpResponse response)
			throws IOException {
		m_logger = Logger.getLogger(getClass().getName());
		m_logger.trace("Entering the method");
		if (version == null) {
			version = readVersionFile(RuntimeParams.getInstance()
					.getServerPath());
			m_logger.trace("ART version " + version);
		}
		if (version != null) {
			m_logger.trace("sending ART version : " + version);
			response.setEntity(new StringEntity(version));
			response.setHeader("Content-type", "text/plain");
		} else {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}
	}

	private String readVersionFile(String serverPath) {
		m_logger.trace("Reading the version from file");
		String version = null;
		// The path is plain string concatenation, so the server path must end with a separator: a
		// server path ending in server/ gives server/../properties/version.
		File aARTVersionDir = new File(
				RuntimeParams.getInstance().getServerPath()
						+ "../properties/version");
		if (!aARTVersionDir.exists()) {
			m_logger.debug("Version directory " + serverPath
					+ "../properties/version does not exists");
			return null;
		}
		// only consider files ending with ".cmptag" and it's a file
		File[] versionFiles = aARTVersionDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".cmptag");
			}
		});
		XPath xPath = XPathFactory.newInstance().newXPath();
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		// keep the parser from resolving external entities and DTDs
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			m_logger.debug("Parser feature not supported" + e);
		}
		builderFactory.setXIncludeAware(false);
		DocumentBuilder builder = null;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		m_logger.debug("Iterating through the list of files in the version directory");
		// Files are checked in the order listFiles returns them, which is not sorted, and the
		// first file whose component name matches wins.
		for (File vFile : versionFiles) {
			m_logger.debug("Reading file : " + vFile.getAbsolutePath());
			if (vFile.isFile()) {
				Document document = null;
				try {
					// A file that fails to parse is logged and leaves document null, so it is
					// skipped below rather than stopping the scan.
					document = builder.parse(vFile);
				} catch (SAXException e) {
					m_logger.error("Error while parsing the file" + e);
				} catch (IOException e) {
					m_logger.error("Error while parsing the file" + e);
				}
				String expressionToGetVersion = "/Component/ComponentVersion";
				String expressionToGetComponentName = "/Component/ComponentName";
				try {
					if (document != null) {
						String ComponentName = xPath.compile(
								expressionToGetComponentName).evaluate(
								document);
						// XPath string evaluation yields an empty string, not null, when the node
						// is absent, so equals cannot throw here for files without a
						// ComponentName.
						if (ComponentName.equals("License Key Server Administration And Reporting Tool")) {
							version = xPath.compile(
									expressionToGetVersion).evaluate(
									document);
							// If the matching file has no ComponentVersion, this returns an empty
							// string, which doPost then sends as an empty body instead of a 404.
							return version;
						}
					}
				} catch (XPathExpressionException e) {
					m_logger.error("Error while parsing the file" + e);
				}
			}
		}
		// The local is assigned only just before a match returns, so reaching this line always
		// yields null.
		return version;
	}

	/**
	 * This is test main
	 * @param args
	 */
	public static void main(String[] args) {
		GetVersion version = new GetVersion();
		System.out.println(version
				.readVersionFile("C:/Users/IBM_ADMIN/IBM/RCL/RLKSAdmin101/server/"));

	}

	private Logger m_logger = null;
	private static String version = null;

}
