package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * !!! THIS CLASS IS NOT FOR EXTERNAL USE
 * 
 * This is detection class
 * 
 * @internal
 */
@Copyright()
public class CollisionHandlerDetectLabelType {

	private ArrayList<Shape> allBackgrounds = new ArrayList<Shape>();
	private ArrayList<Shape> allShapes      = new ArrayList<Shape>();
	private ArrayList<Shape> allLabelText   = new ArrayList<Shape>();
	
	// intermediate representation letters
	private static final String L = "L";
	/**
	 * Patterns are matched against a string built from one character per shape.
	 */
	private static final String PT = "pt";
	private static final String RT = "rt";
	private static final String T = "t";
	private static final String MULTITEXT = "multitext";
	 
	public Map<Shape, ArrayList<Shape>> init(List<Shape> shapes)
	{
		Map<Shape, ArrayList<Shape>> tempList = new HashMap<Shape, ArrayList<Shape>>();
		
		return tempList = this.setupShapeList(shapes);
	}
	
	/**
	 * Maps a shape type to a single character. Multitext counts as "t", poly as "y", and otherwise
	 * the first letter is used. A null type gives an empty string.
	 */
	private static String getShapeChar(Shape shape)
	{
		String s = "";
		String s1 = shape.getType();
		
		if (MULTITEXT.equals(s1))
			s = "t";
		else if ("poly".equals(s1))
			s = "y";
		else if (s1 != null)
			s = s1.substring(0, 1);
		return s;
	}
	
	public double getFontSize(){
		ArrayList<Shape> localLabelTextList = new ArrayList<Shape>();
		localLabelTextList = getAllLabelTextList();
		
		// Throws if the label text list is empty.
		Text t = (Text)localLabelTextList.get(0);
		return t.font.getSize();
		
	}
	
	public ArrayList<Shape> getAllLabelTextList(){
		return allLabelText;
	}
	
	public ArrayList<Shape> getAllBackgroundsList(){
		return allBackgrounds;
	}
	
	public ArrayList<Shape> getAllShapesList(){
		return allShapes;
	}

	/**
	 * Returns the index of the pattern's first match in the character string. For "rt" and "pt"
	 * that string has one character per shape, so the index equals the shape index, and the match
	 * only counts when that shape's id contains "LB". For "t" only shapes whose id contains "L"
	 * are encoded, so the returned index is not a shape index.
	 */
	private static int findPatternIndex(List<Shape> shapeList, String pattern)
	{
		StringBuilder sb = new StringBuilder();
		Object obj = null;
		
		int size = shapeList.size();
		for (int j = 0; j < size; j++)
		{
			obj = shapeList.get(j);
			Shape shape = (Shape) obj;
			if (pattern.equals("rt") || pattern.equals("pt"))
				sb.append(getShapeChar(shape));
			else if (pattern.equals("t"))
			{
				if (shape.id.indexOf(L) != -1)
					sb.append(getShapeChar(shape));
			}
		}

		if (sb.toString().indexOf(pattern) != -1 && (pattern.equals("t") != true)) 
		{
			//make sure the shapes that is being compared is a background (LB)
			if ( shapeList.size() > sb.toString().indexOf(pattern)){
				Object labelObj = shapeList.get(sb.toString().indexOf(pattern));
				Shape labelShape = (Shape) labelObj;
				if(labelShape.id.indexOf("LB") != -1){
					return sb.toString().indexOf(pattern);
				}else{
					return -1;
				}
			}
		}
		
		return sb.toString().indexOf(pattern);
	}

	/**
	 * This method simply loops through the shapelist and build a global map with the correct shape label label list.
	 * The whole idea with this method is to iterate thru the shapelist, and any shape that matches  ( rt, pt; rect and text), or t the following patteren will be observed:
	 *                          .............................................................
	 *                          - a shape followed by 1 or more similar letters, then is an object with no label
	 *                          - a shape followed  by background and then text, the we got a shape with a lable ( shape, background, text )
	 *                          - a shape followed  by text, the we got a shape with a lable ( shape, text )
	 * @param shapeList - shapes
	 */
	private Map<Shape, ArrayList<Shape>> setupShapeList( List<Shape> shapeList)
	{
		int ptIndex = -1, rtIndex = -1, xtIndex = -1, tLabelIndex = 0;
		int size = shapeList.size();
		Map<Shape, ArrayList<Shape>> globalTempList = new HashMap<Shape, ArrayList<Shape>>();
		ArrayList<Shape> tempList = new ArrayList<Shape>();
		Shape shape_i = null, shape_k = null, shape_j = null;
		
		ptIndex = findPatternIndex(shapeList, PT);
		rtIndex = findPatternIndex(shapeList, RT);
		
		// The text-only layout is considered only when no background-then-text pattern exists.
		if (ptIndex == -1 && rtIndex == -1)
		{
			xtIndex = findPatternIndex(shapeList, T);
		}

		for (int i = 0; i < size; i++)
		{
			//if not is one of these and we have reached the end of the shape list
			if (ptIndex == -1 && rtIndex == -1)
			{
				// Each shape is compared with the next one. A run of equal types is collected as
				// elements and the text that follows is assigned to them in order.
				if (xtIndex != -1 && shapeList.size() >= i + 2)
				{
					shape_j = shapeList.get(i + 1);
					shape_i = shapeList.get(i);
					if (shape_i.getType().equals(shape_j.getType()))
					{
						tempList.add(shape_i);
						
						allShapes.add(shape_i);
						if (shapeList.size() > i + 2)
						{
							shape_k = shapeList.get(i + 2);
							// The type strings are compared by reference here, unlike the equals
							// call above.
							if (shape_j.getType()!=shape_k.getType()) 
							{
								//the run of same-typed shapes ends here
								tempList.add(shape_j);
								allShapes.add(shape_j);
							}
						}
					}
					else
					{
						//no run of same-typed shapes was collected
						if (tempList.isEmpty() == true)
						{
							if ((shape_j.getType()=="text" || shape_j.getType()=="multitext") && shape_j.id.indexOf(L) != -1)
							{
								ArrayList<Shape> txt = new ArrayList<Shape>();
								txt.add(shape_j);
								
								globalTempList.put( shape_i , txt);
								allShapes.add(shape_i);
								allLabelText.add(shape_j);
							}
						}
						else
						{
							if ((shape_j.getType()=="text" || shape_j.getType()=="multitext") && shape_j.id.indexOf(L) != -1)
							{
								ArrayList<Shape> txt = new ArrayList<Shape>();
								txt.add(shape_j);
								allLabelText.add(shape_j);
								
								// Extra labels beyond the collected elements are still listed as
								// text but are not mapped to any element.
								if (tempList.size() > tLabelIndex)
								{
									globalTempList.put( tempList.get(tLabelIndex), txt);
								}
								tLabelIndex++;
							}
						}
					}
				}
			}
			
			else if (shapeList.size() >= i + 3)
			{
				//check if there are pattern for each object label.
				shape_i = shapeList.get(i);
				shape_j = shapeList.get(i + 1);
				shape_k = shapeList.get(i + 2);
				
				//check if the next shape has the same type
				if (shape_i.getType().equals(shape_j.getType()))
				{
					tempList.add(shape_i);
					allShapes.add(shape_i);
				}
				
				//if there are no more 'shape' tyope to search for
				else if (!tempList.isEmpty())
				{				
					// a shape of the same type as the one before it is the last element of the run
					if (shape_i.getType().equals(shapeList.get(i - 1).getType()))
					{
						tempList.add(shape_i);
						allShapes.add(shape_i);
					}
					// Background type and id checks: a rect or path whose id contains "LB",
					// followed by text whose id contains "L".
					if ((shape_j.getType()=="rect" || shape_j.getType()=="path") && (shape_k.getType()=="text" || shape_k.getType()=="multitext" ) && ( shape_j.id.indexOf("LB") != -1) 
								&& ( shape_k.id.indexOf(L) != -1 ))
					{
						ArrayList<Shape> txt = new ArrayList<Shape>();
						txt.add(shape_j);
						txt.add(shape_k);
						
						allBackgrounds.add(shape_j);
						allLabelText.add(shape_k);
						
						//put the list of one background and text to the object that it belong to.
						if (tempList.size() > tLabelIndex)
						{
							globalTempList.put( tempList.get(tLabelIndex), txt);
							
						}
						//incrment index of the object shape
						tLabelIndex++;
					}
				}
				//a single shape followed by its background and text
				else
				{
					if ((shape_j.getType()=="rect" || shape_j.getType()=="path") && (shape_k.getType()=="text" || shape_k.getType()=="multitext" ) && ( shape_j.id.indexOf("LB") != -1) 
							&& ( shape_k.id.indexOf(L) != -1 ))
						{
							ArrayList<Shape> txt = new ArrayList<Shape>();
							txt.add(shape_j);
							txt.add(shape_k);

							allLabelText.add(shape_k);
							allBackgrounds.add(shape_j);
							globalTempList.put( shape_i , txt);
							allShapes.add(shape_i);

						}
				}
			}
		}
		return globalTempList;
	}


}
