package com.ibm.team.jfs.sdk.samples.hellojfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestUtil {

	/**
	 * Uses the platform default charset to read the stream; percent-escapes are decoded as UTF-8
	 * afterwards.
	 */
	public static Map<String, String> getSingleValueQueryParams(InputStream is) throws IOException {
		return getSingleValueQueryParams(new InputStreamReader(is));
	}
	
	public static Map<String, String> getSingleValueQueryParams(String query) throws IOException {
		return getSingleValueQueryParams(new StringReader(query));
	}
	
	public static Map<String, String> getSingleValueQueryParams(Reader r) throws IOException {
		//WARNING: you may not want to use this if you pass multiple values for the same parameter name
		Map<String, String> params = new HashMap<String, String>();
		//use stream tokenizer to parse the data
		StreamTokenizer st = new StreamTokenizer(r);
		// Marking all characters as word characters keeps values intact; only '&' separates
		// tokens.
		st.wordChars(Byte.MIN_VALUE, '%');//don't parse %26 to get a '&'
		st.wordChars('\'', Byte.MAX_VALUE);//don't split words on '='
		st.whitespaceChars('&', '&');// split on '&' instead
		while (st.nextToken() != StreamTokenizer.TT_EOF) {
		    // Splits at the first '=' only, so "a=b=c" gives the key "a" and the value "b=c". A
		    // repeated name keeps its last value.
		    String[] nvPair = st.sval.split("=", 2);
		    // a parameter without '=' gets an empty value
		    params.put(URLDecoder.decode(nvPair[0], "UTF-8"), nvPair.length > 1 ? URLDecoder.decode(nvPair[1], "UTF-8") : "");
		}
		return params;
	}
}
