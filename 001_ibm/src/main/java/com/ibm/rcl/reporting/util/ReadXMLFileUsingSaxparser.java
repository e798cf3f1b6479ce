package com.ibm.rcl.reporting.util;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is reading the value of xml file. This class read the sparql query result xml file calculate 
 * the cost.
 *
 */
public class ReadXMLFileUsingSaxparser extends DefaultHandler {

	// string buffer to store the output string after calculate the cost
	private StringBuffer _strXMLOutput;

	/**
	 * Output accumulates across parses. Reusing an instance appends a second document after the
	 * first.
	 */
	public ReadXMLFileUsingSaxparser() {
		_strXMLOutput = new StringBuffer();
	}
	/**
	 * method to return the modified string to caller class
	 * @return
	 */
	public String getXMLString() {
		return _strXMLOutput.toString();
	}

	/**
	 * Holds the bindings of one result element. Fields stay null when the result has no matching
	 * binding.
	 */
	public class Details {
		private String licenseHours; // variable to store the license hours
		private String product; // variable to store the product
		private String license_type; // variable to store the license type
		private String user_name; // variable to store the userName
		private String host; // variable to store the host
		private String startDateTime; // variable to store the startDate Time

		/**
		 * return the licenseHours
		 * @return
		 */
		public String getLicenseHours() {
			return licenseHours;
		}

		/**
		 * 
		 * method to set licenseHours
		 * @param licenseHours
		 */
		public void setLicenseHours(String licenseHours) {
			this.licenseHours = licenseHours;
		}

		/**
		 * 
		 *  method to return product name
		 * @return
		 */
		public String getProduct() {
			return product;
		}

		/**
		 * method to set product name
		 * @param product
		 */
		public void setProduct(String product) {
			this.product = product;
		}

		/**
		 * method to return license Type
		 * @return
		 */
		public String getLicense_type() {
			return license_type;
		}

		/**
		 * method to set license type
		 * @param license_type
		 */
		public void setLicense_type(String license_type) {
			this.license_type = license_type;
		}

		/**
		 * method to return user name
		 * @return
		 */
		public String getUser_name() {
			return user_name;
		}

		/**
		 * method to set username
		 * @param user_name
		 */
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		/**
		 * method to return host
		 * @return
		 */
		public String getHost() {
			return host;
		}

		/**
		 * method to set host
		 * @param host
		 */
		public void setHost(String host) {
			this.host = host;
		}

		/**
		 * method to return start date time
		 * @return
		 */
		public String getStartDateTime() {
			return startDateTime;
		}
		
		/**
		 * method to set start date time
		 * @param startDateTime
		 */
		public void setStartDateTime(String startDateTime) {
			this.startDateTime = startDateTime;
		}
	}

	// object of product details
	private Details _productDetails = null;
	/**
	 * Name of the binding most recently opened. The text of each literal is assigned to the field
	 * for this name.
	 */
	String bindType = null;
	StringBuffer _tempString = null;
	/**
	 * Must be set through setCostMap before parsing. Otherwise the end of the first result throws
	 * NullPointerException.
	 */
	private Map<String,String> _costM ;

	/*
	 * ((non-Javadoc))
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char, int, int)
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one text node in several chunks, so they are appended. The buffer is
		// reset at every start tag.
		_tempString.append(new String(ch, start, length));
	}

	/*
	 * ((non-Javadoc))
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,java.lang.String,java.lang.String,org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		_tempString = new StringBuffer();

		// A fresh Details per result, so values never carry over from the previous result.
		if (qName.equals("result")) 
			_productDetails = new Details();

		if (qName.equals("sparql")) {
			// The input's own head is not copied. This fixed header is written in its place.
			String header = "<sparql xmlns=\"http://www.w3.org/2005/sparql-results#\">\n"
				+ "  <head>\n"
				+ "    <variable name=\"username\"/>\n"
				+ "    <variable name=\"host\"/>\n"
				+ "    <variable name=\"product\"/>\n"
				+ "    <variable name=\"startDateTime\"/>\n"
				+ "    <variable name=\"licenseType\"/>\n"
				+ "    <variable name=\"licensehour\"/>\n"
				+ "  </head>\n" + "  <results>";
			_strXMLOutput.append(header);
		}
		if (qName.equals("binding")) {
			bindType = attributes.getValue("name");
		}
	}

	/*
	 * ((non-Javadoc))
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		if (qName.equals("literal")) {
			if (bindType.equals("product"))
				_productDetails.setProduct(_tempString.toString());
			else if (bindType.equals("licenseType"))
				_productDetails.setLicense_type(_tempString.toString());
			else if (bindType.equals("licensehour"))
				_productDetails.setLicenseHours(_tempString.toString());
			else if (bindType.equals("username"))
				_productDetails.setUser_name(_tempString.toString());
			else if (bindType.equals("host"))
				_productDetails.setHost(_tempString.toString());
			else if (bindType.equals("startDateTime"))
				_productDetails.setStartDateTime(_tempString.toString());			
		}

		if (qName.equals("result")) {
			
			// The lookup key is product and license type joined by "_". For example, product "P1"
			// and type "T" give "P1_T".
			String findKey = _productDetails.getProduct()+"_"+_productDetails.getLicense_type();
			String rateValue = _costM.get(findKey);
			String licenseHours = _productDetails.getLicenseHours();
			String costValue = "0.000";
			// Without a matching rate, the rate is "0.000". Without license hours, the cost stays
			// "0.000" and the hours are written as "null".
			if(rateValue == null)
			{
				rateValue = "0.000"; // if rate is null then set as "0.000"
			}
				
			// Cost is rate times hours, formatted with three decimals in the default locale. For
			// example, "0.5" × "3" gives "1.500". A non-numeric value throws
			// NumberFormatException.
			if(licenseHours != null)
			{
				// rate into licenseHours
				 Double d = Double.parseDouble(rateValue) * Double.parseDouble(licenseHours);
				 // rounding to 3 decimals
				 costValue = String.format("%.3f", d);
			}

			// Each result is rewritten with the six input bindings in a fixed order, followed by
			// rate and cost.
			String strResult = "\n<result>\n\t<binding name=\"username\">\n\t\t"
				+ "<literal>"
				+ _productDetails.getUser_name()
				+ "</literal>\n\t</binding>\n\t<binding name=\"host\">\n\t\t"
				+ "<literal>"
				+ _productDetails.getHost()
				+ "</literal>\n\t</binding>\n\t<binding name=\"product\">\n\t\t"
				+ "<literal>"
				+ _productDetails.getProduct()
				+ "</literal>\n\t</binding>\n\t<binding name=\"startDateTime\">\n\t\t"
				+ "<literal datatype=\"http://www.w3.org/2001/XMLSchema#dateTime\">"
				+ _productDetails.getStartDateTime()
				+ "</literal>\n\t</binding>\n\t<binding name=\"licenseType\">\n\t\t"
				+ "<literal>"
				+ _productDetails.getLicense_type()
				+ "</literal>\n\t</binding>\n\t<binding name=\"licensehour\">\n\t\t"
				+ "<literal datatype=\"http://www.w3.org/2001/XMLSchema#decimal\">"
				+ licenseHours
				+ "</literal>\n\t</binding>\n\t"
				// adds cost and rate bindings
				+ "<binding name=\"rate\">\n\t\t"
				+ "<literal datatype=\"http://www.w3.org/2001/XMLSchema#decimal\">"
				+ rateValue
				+ "</literal>\n\t</binding>\n\t"

				+ "<binding name=\"cost\">\n\t\t"
				+ "<literal datatype=\"http://www.w3.org/2001/XMLSchema#decimal\">"
				+ costValue
				+ "</literal>\n\t</binding>\n"

				+ "</result> ";

			_strXMLOutput.append(strResult);
		}
		// Closing tags are written only when the matching end tags are reached.
		if (qName.equals("results")) 
			_strXMLOutput.append("\n\t</results>");
		if (qName.equals("sparql")) {
			String footer = "\n</sparql>";
			_strXMLOutput.append(footer);
		}
	}
	
	/**
	 * method to set Map having cost details.
	 * @param costM
	 */
	public void setCostMap(Map<String,String> costM)
	{
		this._costM = costM;
	}
}
