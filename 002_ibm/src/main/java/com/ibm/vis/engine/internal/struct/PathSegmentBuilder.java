/*
 * Builds a path as parallel lists of command characters and x and y coordinates. The lists are
 * filled by addSegment and addPair or by parsing a command string, and are then turned into a
 * PolyGeom or written back out by toString. Points that follow the first one under a command are
 * stored with a comma as their type. For example, "M10,20,30,40" gives an M segment (10,20) and a
 * pair (30,40), which toString prints again as "M10,20,30,40".
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class PathSegmentBuilder {
	private List<Character> types=new ArrayList<Character>();
	private DoublePrimitiveArrayList xList=new DoublePrimitiveArrayList();
	private DoublePrimitiveArrayList yList=new DoublePrimitiveArrayList();
	
	/**
	 * Marks a point that continues the previous command. getTypes also puts it in place of null
	 * entries.
	 */
	private static char COMMAND_SEPARATOR=',';
	
	public PathSegmentBuilder() {
		
	}
	public void addSegment(char type, double x, double y) {
		this.types.add(type);
		this.xList.add(x);
		this.yList.add(y);
	}
	

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<this.types.size();i++) {
			sb.append(this.types.get(i).charValue());
			double x=this.xList.get(i);
			double y=this.yList.get(i);
			// NaN coordinates are skipped
			if(x==x) {
				sb.append(MathUtil.r3(x));
			}
			if (y==y) {
				sb.append(",");
				sb.append(MathUtil.r3(y));
			}
		}
		return sb.toString();
	}
	
	private char[] getTypes() {
		char[] vv=new char[this.types.size()];
		int counter=0;
		for (Character tv:this.types) {
			if (tv==null) {
				tv=COMMAND_SEPARATOR;
			}
			vv[counter++]=tv.charValue();
		}
		return vv;
	}
	
	public PolyGeom makePolyGeom() {
		return new PolyGeom(this.xList.toArray(), this.yList.toArray(), getTypes());
	}
	
	public void addPair(double px, double py) {
		this.types.add(COMMAND_SEPARATOR);
		this.xList.add(px);
		this.yList.add(py);
	}
	
	/**
	 * Only the uppercase letters M, L, C, Q and Z start a command. Other characters collect until
	 * the next command letter. For example, "M0,0L5,5Z" yields M (0,0), L (5,5) and Z (NaN,NaN).
	 */
	public static PathSegmentBuilder makeFromPathString(String svgPath) {
		PathSegmentBuilder result=new PathSegmentBuilder();
		String lastSegment="";
		char lastType=0;
		for (int i=0;i<svgPath.length();i++) {
			char testChar=svgPath.charAt(i);
			if(isTypeChar(testChar)) {
				if (lastSegment.length()>0) {
					processCoordString(lastType, lastSegment, result);
					lastSegment="";
				}
				if (testChar=='Z') {
					result.addSegment(testChar, Double.NaN,Double.NaN);
				}
				lastType=testChar;
			} else {
				lastSegment+=testChar;
			}
		}
		if (lastSegment.length()>0) {
			processCoordString(lastType, lastSegment, result);
		}

		return result;
	}
	
	
	private static void processCoordString(Character type, String string, PathSegmentBuilder result) {
		// Values are split on commas only and taken in pairs. With an odd count the last point
		// gets a NaN y, so "1,2,3" gives a segment (1,2) and a pair (3,NaN).
		String[] coords=string.split(","); 
		boolean first=true;
		for (int i=0;i<coords.length;i++) {
			
			double x=Double.parseDouble(coords[i]);
			double y=Double.NaN;
			if (i+1<coords.length) {
				y=Double.parseDouble(coords[++i]);
			}
			if(first) {
				result.addSegment(type, x, y);
			} else {
				result.addPair(x, y);
			}
			first=false;
		}
		
	}
	private final static boolean isTypeChar(char c) {
		return c=='M' || c=='L' || c=='C' || c=='Q' || c=='Z';
	}
}
