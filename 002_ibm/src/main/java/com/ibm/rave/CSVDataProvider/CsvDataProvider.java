package com.ibm.rave.CSVDataProvider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderField;
import com.ibm.vis.engine.dataProviderService.DataProviderListener;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.engine.internal.nativeImpl.LocaleUtil;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.resource.ResourceService;
import com.ibm.vis.spec.internal.ResourceSpec;

import java.util.ArrayList;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
//this is an on-demand load class
@OnDemandLoad("com/ibm/vis/layers/sampleDataProviderLayer")
/**
 * Instances are constructed by CsvDataProviderFactory.
 *
 */
public final class CsvDataProvider implements DataProvider
{
	//===============================================================
	//What are we delivering data to?
    private DataProviderListener     listener;
    
    //===============================================================
	//constructor args
	private Object      args;
	
	//===============================================================
	//these are set by prepare()
	
	private boolean         hasHeader;
	
	//contains all of the CSV data, including the header row, if we are using headers
	private String[][]      csvData;
	
	//each member is a DataProviderField to be delivered to the chart
	private int             numFields;
	private DataProviderField[] fields;
	
	//total number of CSV rows, including the header row if there is one
	private int             numRows;
	
	//for each field, this is TYPE_NUMBER, TYPE_DATE, or TYPE_STRING
	private static final int    TYPE_NUMBER = 0;
	private static final int    TYPE_DATE   = 1;
	private static final int    TYPE_STRING = 2;
	
	private int[]           fieldTypes;
	
	private String[]        dateFormats;
	
	//the default locale
	private String          locale;
	
	//===============================================================
	//for getNext/FirstRow()
	private int             rowNumber;
	
	//reused array holding the values of the current row
	private Object[]    rowResult;
	
	//===============================================================
	//for generating field names when there is no header row
	private static final String fieldIDBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	//===============================================================
	//for date processing
	private static ArrayList<String>    formatList = null;
	private static ArrayList<String>    regexList  = null;
	
	private static final String     COMMA = "(,)";
	private static final String     DASH  = "(-)";
	private static final String     SLASH = "(/)";
	private static final String     SPACE = "(\\s)*";
	private static final String     START = "^";
	private static final String     END   = "$";
	private static final String     YYYY  = "([0-9][0-9][0-9][0-9])";
	private static final String     YY    = "([0-9][0-9])";
	//day of month
	private static final String     DD    = "((0?[1-9])|([1-2]?[0-9])|(30|31))";
	//month number
	private static final String     MM    = "((0?[1-9])|(1?[0-2]))";
	//3-character month name
	private static final String     MMM   = "([a-zA-Z][a-zA-Z][a-zA-Z])";
	
	
    //===============================================================
    //===============================================================
	//public methods
    //===============================================================
    ///// Constructor
	public CsvDataProvider(Object args)
	{
		this.args        = args;
				
		listener         = null;
		hasHeader        = false;
		numFields        = 0;
		numRows          = 0;
	}
	
	
	//===============================================================
	//DataProvider interface methods
	//===============================================================
	
	@Override
	public void registerListener(DataProviderListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public DataProviderListener getListener()
	{
		return listener;
	}
	
	@Override
	public void prepare()
	{
		//getResourceSpec() returns null if the "source" argument is missing or invalid;
		//fail() will have been called
		ResourceSpec resourceSpec = getResourceSpec();
		if (null == resourceSpec)
			return;
		
		//if the following returns null, fail() will have been called
		
		//this can fail for all kinds of reasons, including the resource not existing!
		csvData = getCSVResource(resourceSpec);
		if (null == csvData)
			return;
		
		// Headers are assumed unless args supplies a boolean "hasHeader"; non-boolean values and
		// lookup errors leave the default.
		hasHeader = true;
		try
		{
			Object obj = getArg(args, "hasHeader");
			if ((null != obj) && BasicFactory.isBoolean(obj))
				hasHeader = ((Boolean)obj).booleanValue();
		}
		catch (Exception e)
		{
		}
		
		// A non-positive or missing scanRows means every row is scanned for type detection;
		// fractional values are floored.
		int scanRows = -1;
		try
		{
			Object obj = getArg(args, "scanRows");
			if ((null != obj) && BasicFactory.isNumber(obj))
				scanRows = (int)Math.floor(((Number)obj).doubleValue());
		}
		catch (Exception e)
		{
		}
		
		boolean validate = true;
		try
		{
			Object obj = getArg(args, "validate");
			if ((null != obj) && BasicFactory.isBoolean(obj))
				validate = ((Boolean)obj).booleanValue();
		}
		catch (Exception e)
		{
		}
		
		//----------------- hasHeader and scanRows and validate attributes
		
		//this is necessary if the file being processed has no rows
		//i.e., absolutely nothing in it, including no header row
		numRows = csvData.length;
		// An empty file has no header row to skip, so hasHeader is cleared to keep getNumRows()
		// from going to -1.
		if (0 == numRows)
		{
			hasHeader = false;
			numFields = 0;
		}
		else
		{
			//the first row determines the number of fields
			numFields = csvData[0].length;
		}
		
		//----------------- Get locale
		
		locale = LocaleUtil.getDefaultLocale();
		
		//----------------- do it
		if (numRows > 0)
		{
			//creates the whole "fields" array
			makeFields(scanRows);
			
			//validate the whole file. calls fail() if something is wrong.
			if (validate)
				validateData();
		}
		
		//----------------- done
		
		listener.providerReady();
	}
	
	private ResourceSpec getResourceSpec()
	{
		ResourceSpec result = null;
		
		try
		{
			Object obj = getArg(args, "source");
			if (null != obj)
			{
				try
				{
					result = (ResourceSpec)SpecUtil.createSpecObject((JSONObject)obj, "ResourceSpec");
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
		}
		
		//check the attributes
		if (null == result)
		{
			fail("The \"args\" must have a \"source\" which references the CSV file resource");
			return null;
		}
		
		// Only resources of type "data/csv/text" are accepted, since the result is cast to
		// String[][].
		if (! "data/csv/text".equals(result.type))
		{
			fail("The \"args\" \"source\" must be a resource of type \"data/csv/text\"");
			return null;
		}

		return result;
	}
	
	private String[][] getCSVResource(ResourceSpec spec)
	{
		String[][] result = (String[][])null;
		
		try
		{
			result = (String[][])ResourceService.getInstance().getResource(spec, null);
		}
		catch (Exception e)
		{
			//if this is missing, an exception here is most likely
			fail(e.getMessage());
			return (String[][])null;
		}
		
		if (null == result)
		{
			fail("No CSV data available from the source " + spec.id);
			return (String[][])null;
		}
		
		return result;
	}
	
	@Override
	public int getNumFields()
	{
		return numFields;
	}
	@Override
	public DataProviderField[] getFields()
	{
		return fields;
	}
	@Override
	public int getNumRows()
	{
		// The header row is held in csvData but not counted as a data row.
		return hasHeader? (numRows - 1) : numRows;
	}
	
	@Override
	public Object[] getFirstRow()
	{
		rowNumber = hasHeader? 1:0;
		// Post-increment leaves rowNumber on the row after the one returned, which getNextRow()
		// then reads.
		return makeRow(rowNumber++);
	}
	@Override
	public Object[] getNextRow()
	{
		return makeRow(rowNumber++);
	}
	
	@Override
	public void deregister()
	{
	}
	
	//===============================================================
	//support methods
	//===============================================================
	
	/**
	 * 
	 * @param message is just a message
	 * indicate to a map that we cannot or should not continue
	 */
	private void fail(String message)
	{
		// Messages are prefixed with the provider ID so the listener can tell which provider
		// failed.
		listener.providerFailed(CsvDataProviderFactory.dataProviderID + ": " + message);
	}
	
	//===============================================================
	//
	//===============================================================
	
	/**
	 * 
	 * @param source is an object or array of objects to search, arrays recursively
	 * @param name to get
	 * @return the first non-null value found for the name, or null
	 */
	private static Object getArg(Object source, String name)
	{
		// Objects are searched before arrays, and arrays depth-first, so the first non-null match
		// wins.
		if (null == source)
			return null;
		
		Object result;
		if (BasicFactory.isObject(source))
		{
			result = BasicFactory.getItem(source, name);
			if (null != result)
				return result;
		}
		
		if (BasicFactory.isArray(source))
		{
			int size = BasicFactory.size((JSONArray)source);
			for (int i = 0; i < size; i++)
			{
				Object arrayItem = BasicFactory.getArrayItem((JSONArray)source, i);
				if (null != arrayItem)
				{
					result = getArg(arrayItem, name);
					if (null != result)
						return result;
				}
			}
		}

		return null;
	}
	
	//===============================================================
	//
	//===============================================================
	
	/**
	 * sets fields
	 */
	private void makeFields(int scanRows)
	{
		fields      = new DataProviderField[numFields];
		fieldTypes  = new int[numFields];
		dateFormats = new String[numFields];
		rowResult   = new Object[numFields];
		
		//this with scanRows is just for determining type
		int startRow = hasHeader ? 1:0;
		int endRow;
		if (scanRows > 0)
		{
			endRow = startRow + scanRows;
			if (endRow > numRows)
				endRow = numRows;
		}
		else
		{
			endRow = numRows;
		}
		
		//set field type and build field
		for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++)
		{
			//numFields times, for each column
			setFieldType(fieldIndex, startRow, endRow);
			
			fields[fieldIndex] = new DataProviderField(makeFieldName(fieldIndex));
		
			switch (fieldTypes[fieldIndex])
			{
			case TYPE_NUMBER:
				fields[fieldIndex].setUnit(Unit.RATIO.name);
				break;
			
			case TYPE_DATE:
				fields[fieldIndex].setUnit(Unit.DATE.name);
				break;
			
			default:
				fields[fieldIndex].setUnit(Unit.CATEGORICAL.name);
				break;
			}
		}
	}
	
	/**
	 * @param index into both csvData and fields
	 * @return if hasHeader, the field name will be read from the header row,
	 * trimmed. otherwise, a single alpha character in the series A-Z and then
	 * two characters in the series AA-AZ, BA-BZ and on to ZZ.
	 */
	private String makeFieldName(int index)
	{
		if (hasHeader)
		{
			// The header row must be at least as wide as every data column, or this index goes out
			// of range.
			String result = csvData[0][index].trim();
			if ((result.length() > 0) && ! result.contains("\""))
				return result;
			fail("The header name '" + result + "' is not a legal RAVE field identifier");
			return "";
		}
		else if (index < 26)
		{
			return "" + fieldIDBase.charAt(index);
		}
		else
		{
			// Columns 26 and up get two letters, e.g. index 27 gives firstIndex 0 and secondIndex
			// 1, so "AB"; index 701 gives firstIndex 25 and secondIndex 25, so "ZZ", and 702 is
			// the first index rejected.
			int firstIndex = (int)Math.floor(index / 26) - 1;
			
			if (firstIndex >= 26)
			{
				fail("Maximum of 576 columns supported");
				return "";
			}
			
			int secondIndex = index % 26;
			return ("" + fieldIDBase.charAt(firstIndex) + fieldIDBase.charAt(secondIndex));
		}
		
	}
	
	/**
	 * Determines the type (and date format, if any) of a column from the
	 * non-blank cells between startRow and endRow.
	 * 
	 * @param fieldIndex column to examine
	 * @param startRow first row to scan
	 * @param endRow row after the last row to scan
	 */
	private void setFieldType(int fieldIndex, int startRow, int endRow)
	{
		//if this stays true, it is a number
		boolean isNumber   = true;
		
		// number detected?
		boolean sawNumber  = false;
		
		//if this stays true, it is a date in the format dateFormat
		boolean isDate     = true;
		String  dateFormat = null;
		
		// Scanning stops early once the column can be neither a number nor a date, so a wide
		// scanRows costs little on text columns.
		for (int rowIndex = startRow; ((rowIndex < endRow) && (isNumber || isDate)); rowIndex++)
		{
			//stops as soon as the column can be neither a number nor a date
			if (fieldIndex >= csvData[rowIndex].length)
				continue;
			String val = csvData[rowIndex][fieldIndex].trim();
			
			//blank cells are ignored
			if (0 == val.length())
				continue;
			
			if (isNumber)
			{
				double d = BasicFactory.parseDouble(val);
				if (Double.isNaN(d))
				{
					//this cell is not a number
					isNumber = false;
				}
				else
				{
					//a number, so the column is not a date
					sawNumber = true;
					// A parsed number rules out a date for the rest of the column, and a date
					// match below clears isNumber, so the two outcomes never both stay true.
					isDate    = false;
				}
			}
			
			if (isDate)
			{
				String dateFmt = isDate(val);
				
				if (null == dateFmt)
				{
					isDate = false;
				}
				else if (null == dateFormat)
				{
					dateFormat = dateFmt;
				}
				else
				{
					//all dates in the column must share the same format
					isDate = dateFormat.equals(dateFmt);
				}
				
				//if we determined its a date, it is not a number and vice versa
				isNumber = false;
			}
		}
		
		//only date fields have a date format
		dateFormats[fieldIndex] = null;
		
		// sawNumber keeps an all-blank column from being typed as a number; such a column falls
		// through to TYPE_STRING because dateFormat stays null.
		if (isNumber && sawNumber)
		{
			//every non-blank cell was a number
			fieldTypes[fieldIndex] = TYPE_NUMBER;
		}
		else if (isDate && (null != dateFormat))
		{
			dateFormats[fieldIndex] = dateFormat;
			fieldTypes[fieldIndex]  = TYPE_DATE;
		}
		else
		{
			fieldTypes[fieldIndex] = TYPE_STRING;
		}
	}
	
	
	/**
	 * checks that every row has the same number of fields
	 * and calls fail() if not.
	 */
	private void validateData()
	{
		for (int rowIndex = 0; rowIndex < numRows; rowIndex++)
		{
			// Rows are checked against the width of the first row; a longer row would otherwise be
			// cut off in makeRow() and a shorter one would throw there.
			if (csvData[rowIndex].length != numFields)
			{
				fail("Not all rows in the CSV file have the same number of fields");
				break;
			}
		}
	}
	

	
	/**
	 * Returns the shared rowResult array, so each call overwrites the values of the previous row;
	 * callers must copy what they keep.
	 */
	private Object[] makeRow(int rowIndex)
	{
		boolean isUndefined = true;
		
		// Reading past the last row yields a row of nulls instead of throwing.
		if ((rowIndex >= 0) && (rowIndex < numRows))
		{
			try
			{
				String[] rowData = csvData[rowIndex];
				
				for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++)
				{
					String fieldData = rowData[fieldIndex];
					if (null == fieldData)
					{
						rowResult[fieldIndex] = null;
					}
					else if (TYPE_STRING == this.fieldTypes[fieldIndex])
					{
						// String cells are passed through untrimmed, while number and date cells
						// are trimmed and blank ones become null.
						rowResult[fieldIndex] = fieldData;
					}	
					else
					{
						fieldData = fieldData.trim();
						if (0 == fieldData.length())
						{
							rowResult[fieldIndex] = null;
						}
						else if (TYPE_NUMBER == this.fieldTypes[fieldIndex])
						{
							// Cells past scanRows were never type-checked, so a non-numeric cell
							// here can still turn up as NaN.
							double d = BasicFactory.parseDouble(fieldData);
							rowResult[fieldIndex] = d;
						}
						else
						{
							Object d = DateUtil.fromDateString(this.dateFormats[fieldIndex], fieldData, this.locale);
							rowResult[fieldIndex] = d;
						}
					}
				}
				isUndefined = false;
			}
			catch (Exception e)
			{
				// On a parse failure the row falls back to all nulls after fail() is reported.
				fail(e.getMessage());
			}
		}

		if (isUndefined)
		{
			for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++)
				rowResult[fieldIndex] = null;
		}
		
		return rowResult;
	}
	
	///////////////// utility functions //////////////////////////////////////////////////////
	
	private static synchronized void initFormatLists()
	{
		// Fill in formatList if it is not already done.
		// The sequence is important
		// Start with the most commonly used
		if (formatList == null)
		{
			formatList = new ArrayList<String>();
			regexList  = new ArrayList<String>();
			
			//most common
			formatList.add("yyyy-MM-dd");
			// Order matters because isDate() returns the first matching pattern, e.g. "01/02/2014"
			// matches dd/dd/yyyy before any later slash pattern.
			regexList.add(START + YYYY + DASH + MM + DASH + DD + END);
			
			formatList.add("yyyy/MM/dd");
			regexList.add(START + YYYY + SLASH + MM + SLASH + DD + END);
			
			formatList.add("dd/dd/yyyy");
			regexList.add(START + DD + SLASH + DD + SLASH + YYYY + END);
			
			formatList.add("dd-dd-yyyy");
			regexList.add(START + DD + DASH + DD + DASH + YYYY + END);
			
			formatList.add("MM/dd/yy");
			regexList.add(START + MM + SLASH + DD + SLASH + YY + END);
			
			formatList.add("MM-dd-yy");
			regexList.add(START + MM + DASH + DD + DASH + YY + END);
			
			formatList.add("dd MMM yyyy");
			regexList.add(START + DD + SPACE + MMM + SPACE + YYYY + END);
			
			formatList.add("dd MMM yy");
			regexList.add(START + DD + SPACE + MMM + SPACE + YY + END);
			
			formatList.add("dd/MMM/yyyy");
			regexList.add(START + DD + SLASH + MMM + SLASH + YYYY + END);
			
			formatList.add("dd-MMM-yyyy");
			regexList.add(START + DD + DASH + MMM + DASH + YYYY + END);
			
			formatList.add("MMM dd,yyyy");
			regexList.add(START + MMM + SPACE + DD + SPACE + COMMA + SPACE + YYYY + END);
		}
	}
	
	private String isDate(String str)
	{
		initFormatLists();
		
		// The length check can never be true, so only null short-circuits; empty strings match no
		// pattern and return null below.
		if ((str == null) || (str.trim().length() < 0))
		{
			return null;
		}
		else
		{
			str = str.trim();
			int len = formatList.size();
			for (int i = 0; i < len; i++)
			{
				String regex = regexList.get(i);
				if (str.matches(regex))
				{
					return formatList.get(i);
				}
			}
		}
		return null;
	}
}
