/*
 * Compares two JSON-like values for deep equality. checkEquals picks a comparer from the type of
 * the first value, and each comparer returns false unless the second value has the same type.
 * Objects and arrays recurse back into checkEquals for each member and stop at the first mismatch.
 */
package com.ibm.vis.internal.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class JSONUtil {
	
	/**
	 * This is an absolute tolerance for numbers. For example, 0.1 + 0.2 and 0.3 differ by about
	 * 5.6e-17, so they compare equal.
	 */
	private static final double epsilon = 1e-13;
	
	public static boolean checkEquals(Object a, Object b){
		boolean equal = true;
		
		// Null on either side, including both, gives false.
		if(a == null || b == null){
			equal = false;
		} else if(BasicFactory.isObject(a)){
			equal = compareObject((JSONObject)a, b);
		}
		else if(BasicFactory.isArray(a)){
			equal = compareArray((JSONArray)a, b);
		}
		else if(BasicFactory.isString(a)){
			equal = compareString((String)a, b);
		}
		else if(BasicFactory.isNumber(a)){
			equal = compareNumber((Number)a, b);
		}
		else if(BasicFactory.isBoolean(a)){
			equal = compareBoolean((Boolean)a, b);
		}
		else{
			//naive comparison
			equal = (a == b);
		}
		
		
		return equal;
	}

	
	private static boolean compareObject(JSONObject a, Object b){
	    if (!BasicFactory.isObject(b)) {
	        return false;
	    }
		boolean equal = true;
		
		String[] keysA = BasicFactory.keySet(a);
		String[] keysB = BasicFactory.keySet(b);
		// Key sets are matched by requiring equal key counts and finding every key of a in b. The
		// values under each key are then compared recursively.
		if(keysA.length == keysB.length){
			for(String keyA : keysA){
				
				if(!BasicFactory.containsKey(b, keyA)){
					equal = false;
					break;
				}
				else{
					// A key whose value is null on both sides still makes the objects unequal,
					// because checkEquals rejects null.
					equal = checkEquals(BasicFactory.getItem(a, keyA), BasicFactory.getItem(b, keyA));
					if(!equal){
						break; //no need to search for more
					}
				}
			}
		}
		else{
			equal = false;
		}
		
		return equal;		
	}
	
	private static boolean compareArray(JSONArray a, Object b){
	    if (!BasicFactory.isArray(b)) {
	        return false;
	    }
		boolean equal = true;
		
		int lengthA = BasicFactory.size(a);
		int lengthB = BasicFactory.size((JSONArray)b);
		if(lengthA == lengthB){
			// Elements are compared by index, so the same items in another order are unequal.
			for(int i=0; i<lengthA; i++){
				// length A == length B && B is an array
				equal = checkEquals(BasicFactory.getArrayItem(a, i), BasicFactory.getArrayItem((JSONArray)b, i));
				if(!equal){
					break; //no point continuing
				}
			}
		}
		else{
			equal = false;
		}
		
		return equal;		
	}
	
	private static boolean compareString(String a, Object b){
	    if (!BasicFactory.isString(b)) {
	        return false;
	    }
		boolean equal = true;
		
		if(a==null){
			equal = (b == null);
		} else {
			equal = a.equals(b);
		}
		
		
		return equal;		
	}
	
	private static boolean compareNumber(Number a, Object b){
		boolean equal = true;
		if(!BasicFactory.isNumber(b)) {
	        return false;
	    }
		
		// The tolerance is not relative. At magnitudes like 1e20, neighbouring doubles are far
		// more than 1e-13 apart, so only identical values pass.
		equal = Math.abs(a.doubleValue() - ((Number)b).doubleValue()) < epsilon ;
		
		return equal;		
	}
	
	private static boolean compareBoolean(Boolean a, Object b){
	    if (!BasicFactory.isBoolean(b)) {
	        return false;
	    }
		// Primitive values are compared, so two distinct Boolean objects that both hold true are
		// equal.
		boolean equal = (a.booleanValue() == ((Boolean)b).booleanValue());
		
		return equal;		
	}



}
