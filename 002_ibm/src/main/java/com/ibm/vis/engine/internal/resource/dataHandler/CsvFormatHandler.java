package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.vis.engine.internal.resource.INativeResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated text into rows of cells (String[][]). A cell in double quotes may hold
 * commas, line breaks and doubled quotes; the quotes are dropped. Rows end at LF or CRLF; a
 * final line break adds no empty row.
 */
public class CsvFormatHandler extends AbstractFormatHandler
{
	private final String[][] rows;

	public CsvFormatHandler(INativeResource nativeResource)
	{
		this.setFormatType("csv");
		setNativeData(nativeResource);
		// The resource must hold text, since its data is cast to String. Null text leaves rows
		// null, which DataContentHandler.validate reports as invalid.
		String s = (String) nativeObj.getData();
		rows = (s == null) ? null : parse(s);
	}

	static String[][] parse(String text)
	{
		List<String[]> rows = new ArrayList<String[]>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		int n = text.length();
		for (int i = 0; i < n; i++)
		{
			char c = text.charAt(i);
			if (quoted)
			{
				// Inside quotes, a doubled quote is one literal quote: "a""b" reads as a"b.
				if (c == '"' && i + 1 < n && text.charAt(i + 1) == '"')
				{
					cell.append('"');
					i++;
				}
				else if (c == '"')
					quoted = false;
				else
					cell.append(c);
			}
			else if (c == '"')
				quoted = true;
			else if (c == ',')
			{
				// A trailing comma gives an empty last cell: "a," reads as one row ["a", ""].
				row.add(cell.toString());
				cell.setLength(0);
			}
			else if (c == '\n' || c == '\r')
			{
				// CR LF counts as one break, and a lone CR ends a row too.
				if (c == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
					i++;
				// An empty line gives a row with one empty cell, not a row with no cells.
				row.add(cell.toString());
				cell.setLength(0);
				rows.add(row.toArray(new String[row.size()]));
				row.clear();
			}
			else
				cell.append(c);
		}
		// The last line, unless the text ended with a line break
		if (cell.length() > 0 || !row.isEmpty())
		{
			// A quote left open runs to the end of the text and becomes part of this last cell.
			row.add(cell.toString());
			rows.add(row.toArray(new String[row.size()]));
		}
		return rows.toArray(new String[rows.size()][]);
	}

	public final Object getData()
	{
		return rows;
	}
}
