package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.ArrayList;
import java.util.List;

/**
 * Path segment in a path expression.
 * <p>
 * A path expression is composed of multiple path segments. A path segment is a path within a single
 * JSON object. It can also resolve to an array element, do ranged lookups, and assign and remove
 * values.
 * <p>
 * <b>Paths</b>
 * </p>
 * <p>
 * A segment path consists of a list of property names and array indexes separated by dots. A path
 * segment can also resolve to an array using the array syntax.
 * <p>
 * Examples:
 * </p>
 * <ul>
 * <li>composite.supertype.comment -> 3 path segments that resolve to the json property
 * 'composite.supertype.comment'</li>
 * <li>simpleMeasure1[2] -> 1 path segment that resolves to the json property 'simpleMeasure1' with
 * a current array index of 2</li>
 * <li>rootTable[2].children[3].childDetail[5] -> 3 path segments that resolve to json properties
 * 'rootTable' with a current array index of 2, 'children' with a current array index of 3, and
 * 'childDetail' with a current array index of 5</li>
 * </ul>
 * <p>
 * <b>Ranges</b>
 * </p>
 * <p>
 * A range is a colon separated start and end index of a range of array elements.
 * {@code rootTable[2:10] == rootTable[2], rootTable[3], rootTable[4] ... }
 * An index of {@code *} or {@code $$n} declares a variable that iterates over all elements of the
 * array; {@code $n} refers to the current value of such a variable.
 * </p>
 * <p>
 * <b>Assignments</b>
 * </p>
 * <p>
 * An assignment is the assignment of an object to the json hierarchy. An assignment is executed by
 * creating the hierarchy of path segments that are not already available in the given object, and
 * by assigning object to an array element or property depending on the last path segment.
 * <p>
 * Examples:
 * <ul>
 * <li>composite.supertype.comment = {"User":"someone", "Content" : "Random text"} -> 3 new path
 * segments that resolve to the json properties 'composite', 'composite.supertype' and
 * 'composite.supertype.comment' and the object is assigned to 'composite.supertype.comment'
 * </li>
 * <li>simpleMeasure1[2] = {"name":"sum(foo)"} -> 1 path segment that resolves to the json property
 * 'simpleMeasure1' is created with array index of 2 and an object{"name":"sum(foo)"} is assigned to
 * 'simpleMeasure1[2]'</li>
 * </ul>
 * <p>
 * <b>concat</b>
 * </p>
 * <p>
 * Concat allows to concatenate multiple arrays in the json hierarchy.
 * <p>
 * Examples:
 * <ul>
 * <li>rootTable.children[] = {"name":"item"} -> adds a new object to the array 'children' in
 * 'rootTable'</li>
 * <li>rootTable.children[] = [{"name":"item"}] -> concatenate the array [{"name":"item"}] to the array
 * 'children' in 'rootTable'</li>
 * </ul>
 * <p>
 * <b>remove</b>
 * </p>
 * <p>
 * Remove support is for removing elements for collection or properties.
 * </p>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class PathSegment {
    /**
     * Resolves the length of a JSON array. length must be used with no array indexes. E.g: .a.b.length
     */
    private static final String ARRAY_LENGTH = "length"; //$NON-NLS-1$
    private static final String ALL = "//";//$NON-NLS-1$
    private static final String WILD = "*";//$NON-NLS-1$
    private static final String ROOT = "/";//$NON-NLS-1$
    private static final String VAR = "$";//$NON-NLS-1$
    private static final String VARD = "$$";//$NON-NLS-1$
    private static final String VAR_OBJ = "%"; //$NON-NLS-1$

    private static final char RANGE = ':';
    private static final char PLUS = '+';
    private static final char MINUS = '-';

    /*
     * Parent path
     */
    private PathSegment parent;

    /**
     * Child path
     */
    private PathSegment child = null;    

    /*
     * Path of the property
     */
    private final String pathSegment; // ID

    private boolean isArray = false;

    private boolean isMultiDimensionArray = false;

    /** Defines a range of segment [0:2] or [0+1:2+2], etc */
    private boolean definesRange = false;

    /** Path with an array index [0] or a range [0:2] */
    private boolean arrayItem = false;

    private String rangeStart = null;

    private String rangeEnd = null;

    private boolean isVariableDeclaration = false;
    
    private boolean isImplicitVariableDeclaration = false;

    private boolean isVariablePath = false;

    private String variableObject = null;
    
    /*
     * segment starts with '//' and searches the whole hierarchy below the context object
     */
    private boolean all = false;
    
    private int offsetStart = 0;
    
    private int offsetEnd = 0;

    private boolean isRoot = false;
    
    private String rangeVarStr = VAR;

    /**
     * Creates a new path segment.
     * 
     * @param pathSegment
     *            sub path segment.
     * @param parent
     *            parent path segment.
     */
    public PathSegment(String pathSegment, PathSegment parent) {
        this.parent = parent;
        if (parent != null) {
            parent.child = this;
        }
        
        String finalPathSegment;
        
        int array = pathSegment.indexOf('[');
        // segment with array brackets
        if (array >= 0) {
        	finalPathSegment = pathSegment.substring(0, array);
        	
            // Current segment is an array.
            this.isArray = true;
            // An empty name before the bracket, as in "[2]", means this segment indexes the array
            // produced by its parent instead of reading a property.
            this.isMultiDimensionArray = finalPathSegment.length() == 0;
            
            // Drops the opening bracket and assumes the segment ends with the closing one;
            // "a[2:5]" gives "2:5", and "a[]" gives an empty string, which leaves arrayItem false
            // so the segment names a whole array for concat.
            String array_pathSeg = pathSegment.substring(array + 1, pathSegment.length() - 1);

            if (array_pathSeg.length() > 0) {
                this.arrayItem = true;
                
                // $ or * or 3+2 [2]
                
                String[] ranges = split(array_pathSeg, RANGE);
                // The bracketed split ignores colons inside nested brackets or parentheses, so
                // "$(x.y[1:2]):4" still yields two parts.
                rangeStart = ranges[0];
                
                // Must run before the wildcard and "$$" checks so they see the index without a
                // trailing "+n" or "-n" offset.
                parseOffset(true);
                
                if (WILD.equals(rangeStart)){
                	isVariableDeclaration = true;
                	isImplicitVariableDeclaration = true;
                } else if (rangeStart.startsWith(VARD)){
                	isVariableDeclaration = true;
                }
                
                // 3+2 [2:2] $$
                if (ranges.length == 2) {
                    definesRange = true;
                    rangeEnd = ranges[1];
                    
                    parseOffset(false);
                    
                    // A "*" start cannot be combined with an explicit end such as "[*:3]"; this is
                    // checked only after rangeEnd is known so the message can show both parts.
                    if (WILD.equals(rangeStart)){
                    	throw new EngineException("Invalid range '"+rangeStart+RANGE+rangeEnd+"'.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null);	
                    }
                }
            }
        } else {
        	finalPathSegment = pathSegment;
        }

        if (finalPathSegment.startsWith(ALL)) {
            // Consider all array elements of path
            if (arrayItem) {
                // Move the '//' search into a new parent segment; this segment indexes its result
                this.parent = new PathSegment(finalPathSegment, this.parent);
                // The new parent's constructor already set its child to this; repeated here to
                // make the link explicit after reparenting.
                this.parent.child = this;
                
                isMultiDimensionArray = true;
                
                finalPathSegment = "";
            } else {
                // Only one '//' segment is allowed in a path.
                PathSegment ps = this.parent;
                // Walks every ancestor, so a second "//" anywhere above this segment is rejected
                // at parse time.
                while( ps != null ){
                	if (ps.all){
                		throw new EngineException("Only one path segment with '//' is allowed in a qualified path.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null);
                	}
                	ps = ps.parent;
                }
                
                // A "//" segment always yields an array of matches, so it is treated as an array
                // even without brackets.
                this.isArray = true;
                this.all = true;
                
                finalPathSegment = finalPathSegment.substring(ALL.length());
            }
        } else if (finalPathSegment.startsWith(ROOT)) {
        	// refers to the root
        	if (this.parent == null){
        		this.isRoot = true;
        		finalPathSegment = finalPathSegment.substring(ROOT.length());
        	} else {
        		throw new EngineException("A root reference with '/' is only allowed as the first segment in a qualified path.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null);
        	}
        }

        if (finalPathSegment.startsWith(VAR)) {
        	// value is a reference to a variable
            this.isVariablePath = true;
            this.pathSegment = finalPathSegment.substring(VAR.length());
        } else if (finalPathSegment.startsWith(VAR_OBJ)){
        	// value is a reference to an object available in the variables.
        	
        	// can't be a child of another pathsegment
        	if ((this.parent == null) && !all && !isRoot) {
        		this.variableObject = finalPathSegment.substring(VAR_OBJ.length());
        		this.pathSegment = "";
        	} else {
        		throw new EngineException("An object reference with '%' is only allowed as the first segment in a qualified path.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null);
        	}
        } else {
        	// value is a simple path with no reference to a variable.
            this.pathSegment = unescapePath(finalPathSegment);
        }
    }

    private static String unescapePath(String s) {
        if (s.startsWith("\\$") || s.startsWith("\\%")) {
            return s.substring(1);
        }
        return s;
    }
    
    /**
     * Turns "*" or "$$n" into a reference to a variable declared elsewhere, so parseRange must now
     * read the "$$" prefix instead of "$".
     */
    public void convertVariableDeclarationToReference(){
    	isVariableDeclaration = false;
    	rangeVarStr = VARD;
    	
    	// we need to compute the concrete variable this reference refers to.
    	// if the variable refers to an implicit declaration we need to compute it counting
    	// from the top element of the path, not from the current element.
    	if (isImplicitVariableDeclaration){
    		// Implicit "*" variables are numbered by how many "*" segments lie above this one; the
    		// first "*" in a path is "0", the next "1", so "[*]" under two "*" ancestors becomes
    		// "$$2".
    		rangeStart = rangeVarStr + getImplicitVariable();
    	}
    }
    
    /**
     * Counts only ancestors, never this segment, so the result is this segment's zero-based
     * position among implicit declarations.
     */
    private String getImplicitVariable(){
    	int counter = 0;
    	PathSegment currentSegment = this;
    	while ((currentSegment = currentSegment.getParent()) != null){
    		if (currentSegment.isImplicitVariableDeclaration) {
    			counter++;
    		}
    	}
    	return counter + "";
    }

	private void parseOffset(boolean isStart){
    	int offset;
    	boolean isPositive;
    	
    	String rangeStr = isStart?rangeStart:rangeEnd;
    	
    	// Tries "+" before "-", so "3+2" gives index "3" and offset 2, while "$1-1" gives "$1" and
    	// offset -1; a string with neither, or with more than one, keeps offset 0.
    	String [] parts = split(rangeStr, PLUS);
    	if (parts.length == 2){
			offset = IntegerUtil.parseInt(parts[1], 10);
    		isPositive = true;
    	} else {
    		parts = split(rangeStr, MINUS);
    		if (parts.length == 2){
    			offset = IntegerUtil.parseInt(parts[1], 10);
        		isPositive = false;
    		} else {
    			return;
    		}
    	}
    	
    	if (!isPositive) {
    		offset = 0 - offset;
    	}
    	
    	// Only the prefix before the sign is kept, so later checks and parseRange never see the
    	// offset text.
    	if (isStart)
    	{
    		rangeStart = parts[0];
    		offsetStart = offset;
    	} else {
    		rangeEnd = parts[0];
    		offsetEnd = offset;
    	}
    }

    public final PathSegment getParent() {
        return parent;
    }

    /**
     * Evaluates the path segment.
     * 
     * @param context
     *            context associated to the path.
     * @return the evaluation result containing the JSON value pointed at by the path and indicating
     *         whether this property exists or not.
     */
    public EvaluationResult evaluate(EvaluationContext context) {
        return createAndEvaluate(context, false);
    }

    /**
     * Returns the current array index for the given array.
     * 
     * @param array
     *            array object.
     * @param context
     *            context associated to the path.
     * @return the current array index for the given array.
     */
    private int getIndex(JSONArray array, EvaluationContext context) {
        int indx;
        // A range is created once per context and kept under this segment as key; later calls
        // reuse its current position, which next() advances.
        if (definesRange) {
            // Range is defined using [0:2] like format.
            ArrayRange range = (ArrayRange) context.getProperties().get(this);

            if (range == null) {
                // Range not set create one
                int start = parseRange(context, rangeStart, offsetStart);
                int end = parseRange(context, rangeEnd, offsetEnd);

                // One missing bound takes the value of the other, so "[$(x):3]" with x unset
                // becomes the single index 3.
                if (start == -1) {
                    start = end;
                }
                if (end == -1) {
                    end = start;
                }
                if (start == -1 && end == -1) {
                    throw new EngineException("Invalid range [" + rangeStart + "-" + rangeEnd + "]", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null); //$NON-NLS-1$ //$NON-NLS-2$
                }
                range = new ArrayRange(start, end);

                // Store range in context
                context.getProperties().put(this, range);
            }
            indx = range.current;
        } else if (isVariableDeclaration || all) {
            ArrayRange range = (ArrayRange) context.getProperties().get(this);

            if (range == null) {
                // Range over the whole array, declared using * or $$1 or '//'
                int start = 0;
                // An empty array gives end -1 and current 0, so the one pending lookup finds
                // nothing and next() does not advance.
                int end = BasicFactory.size(array) - 1;
                
                if (all) {
                	range = new SpecifiedArrayRange(start, end, array);
                } else {
                	String varN;
                	if (isImplicitVariableDeclaration) {
                		varN = getImplicitVariable();
                	} else {
                		varN = rangeStart.substring(VARD.length());
                	}

                    range = new VariableArrayRange(start, end, varN);
                    // Assign the variable within the context, so back reference resolution can determine the index.
                	context.getVariables().put(varN, range.current);
                }
                
                // Store range in context
                context.getProperties().put(this, range);
            }
            indx = range.current;
        } else {
            // Array index is defined using [0] like format.
            indx = parseRange(context, rangeStart, offsetStart);
        }
        return indx;
    }

    /**
     * Goes to the next index within an array range if it is the case.
     * 
     * @param context
     *            context associated to the path.
     * @return <code>true</code> if the next range defined for this segment is valid,
     *         <code>false</code> otherwise.
     */
    public boolean next(EvaluationContext context) {
        if (isArray) {
            ArrayRange range = (ArrayRange) context.getProperties().get(this);
            // next() may run before evaluate(), so the range is built here on demand; plain "[3]"
            // indexes never get a range and fall through to the parent.
            if (range == null && (definesRange || isVariableDeclaration || all)) {
                // Range is not evaluated create a range
                Object root = getContextObject(context, false);

                if (root != null) {
                    JSONArray array = getArray(root, context);
                    if (array != null) {
                        getIndex(array, context); // Create range;
                    }
                }
                range = (ArrayRange) context.getProperties().get(this);
            }

            if (range != null) {
                if (range.current < range.end) {
                    // Increment range current element;
                    range.current++;
                    // if we have a variable range then assign the current to the variable result.
                    if (range instanceof VariableArrayRange) {
                    	context.getVariables().put(((VariableArrayRange) range).variable, range.current);
                    }
                    return true;
                } else if (parent != null && parent.next(context)) {
                    // Range should continue with the parent segment.
                    // Reset the range.
                    if (range instanceof VariableArrayRange) {
                    	context.getVariables().remove(((VariableArrayRange) range).variable);
                    }
                    context.getProperties().remove(this);
                    return true;
                } else {
                    // Range was completely processed
                    return false;
                }
            }
        }
        if (parent == null) {
            // Range does not exist.
            // It is not a range at all
            return false;
        } else {
            // No range defined so far, so go up the tree to
            // see if parent elements have a range associated.
            return parent.next(context);
        }
    }

    /**
     * Evaluates this path segment and creates it if <code>true</code> and context path doesn't
     * exist.
     * 
     * @param context
     *            context associated to the path.
     * @param create
     *            create flag.
     * @return the evaluation result containing the JSON value pointed at by the path and indicating
     *         whether this property exists or not.
     * 
     * @see #evaluate(EvaluationContext)
     */
    private EvaluationResult createAndEvaluate(EvaluationContext context, boolean create) {
    	EvaluationResult result = EvaluationResult.DOES_NOT_EXIST;
    	
        // An object reference is read straight from the variables and never walks a parent or
        // creates missing structure.
        if (variableObject != null){
        	Object obj = getVariableObject(context);
        	
        	if (isArray ) {
        		// get the array or the item within the array.
        		if (BasicFactory.isArray(obj)) {
        			if (arrayItem) {
        				int currentIndex = getIndex((JSONArray) obj, context);
        				if (currentIndex < BasicFactory.size((JSONArray) obj)) {
        					result = new EvaluationResult(BasicFactory.getArrayItem((JSONArray) obj, currentIndex));
        				}        				
        			} else {
        				result = new EvaluationResult(obj);
        			}
        		}
        	} else {
        		// the variable object itself.
        		result = new EvaluationResult(obj);
        	}
        	
        	return result;
        }
    	
        String path = getPath(context);

        Object contextObject = getContextObject(context, create);

        // "length" on an array yields its size rather than a property lookup, so an array cannot
        // expose a property of that name.
        if (BasicFactory.isArray(contextObject)
                && ARRAY_LENGTH.equals(path)) {
            // We are interested in the length of the array. return it
        	result = new EvaluationResult(BasicFactory.size((JSONArray) contextObject));

        } else if (contextObject != null) {
            if (isArray && (arrayItem || all)) {
                // Segment is an array

                if (BasicFactory.isArray(contextObject) || BasicFactory.isObject(contextObject)) {
                    JSONArray array = getArray(contextObject, context);

                    int index = -1;
                    if (arrayItem) {
                        if (array == null && create) {
                            // Create the missing array
                            array = BasicFactory.createJSONArray();
                            BasicFactory.put(contextObject, path, array);
                        }

                        if (create) {
                            // Ensure the array has at least currentIndex items
                            index = getIndex(array, context);
                            // Pads with nulls up to the index; only the slot at the index gets a
                            // fresh array or object, and only when a child segment will descend
                            // into it.
                            for (int i = BasicFactory.size(array); index >= i; i++) {
                                JSONArtifact nextItem = null;
                                if (child != null && i == index) {
                                	if (child.isMultiDimensionArray) {
                                		nextItem = BasicFactory.createJSONArray();
                                	} else {
                                		nextItem = BasicFactory.createJSONObject();
                                	}
                                }
                                BasicFactory.add(array, nextItem);
                            }
                        }
                    }

                    if (array != null) {
                        // With create set, the index was already computed while padding;
                        // recomputing is avoided.
                        if (index == -1) {
                            index = getIndex(array, context);
                        }

                        if (index < BasicFactory.size(array)) {
                        	result = new EvaluationResult(BasicFactory.getArrayItem(array, index));
                        }
                    }
                }

            } else {
                if (isMultiDimensionArray && BasicFactory.isArray(contextObject)) {
                	result = new EvaluationResult(contextObject);
                } else if (BasicFactory.isObject(contextObject) && BasicFactory.containsKey(contextObject, path)) {
                	result = new EvaluationResult(BasicFactory.getItem(contextObject, path));
                }
                
                if (create) {
                    // Creation happens only when no non-null value exists, so an existing property
                    // holding null is replaced by a new container.
                    if (result.getValue() == null) {
                    	
                        JSONArtifact newObj = isArray ? BasicFactory.createJSONArray() : BasicFactory.createJSONObject();
                        BasicFactory.put(contextObject, path, newObj);
                        result = new EvaluationResult(newObj);
                    }
                }
            }
        }
        return result;
    }

    private Object getContextObject(EvaluationContext context, boolean create) {
        Object contextObject = null;
        if (variableObject != null){
        	// variable has been provided
        	contextObject = context.getVariable(variableObject);
        } else if (parent != null) {
            // Evaluate parent path.
            EvaluationResult result = parent.createAndEvaluate(context, create);
            if (result != EvaluationResult.DOES_NOT_EXIST) {
            	contextObject = result.getValue();
            } // else it doesn't exist, keep null.
        } else {
            // Use the given context object, or the topmost one if root is specified.
            contextObject = context.getContext();
            if (isRoot){
                // "/" climbs to the outermost context and uses its object.
                EvaluationContext parent = context;
                while( (parent = parent.getParent()) != null ){
                    contextObject = parent.getContext();
                }
            }
        }
        return contextObject;
    }

    private Object getVariableObject(EvaluationContext context) {
    	assert(variableObject != null);
    	
    	Object contextObject = context.getVariable(variableObject);
    	return contextObject;
    }

    /**
     * Assigns an object to the path.
     * 
     * @param context
     *            context associated to the path.
     * @param obj
     *            object to set.
     */
    public void assign(EvaluationContext context, Object obj) {
        Object contextObject = getContextObject(context, true);
        String path = getPath(context);

        if (isArray && arrayItem) {
            JSONArray array = getArray(contextObject, context);
            if (array == null) {
                array = BasicFactory.createJSONArray();
                BasicFactory.put(contextObject, path, array);
            }

            int index = getIndex(array, context);
            // The array is padded with nulls so setAt can place the value at an index past the
            // current end, e.g. index 4 in a size 2 array adds three nulls.
            while (index >= BasicFactory.size(array)) {
                // Ensure we have at least index items in the array.
                BasicFactory.add(array, null);
            }
            BasicFactory.setAt(array, obj, index);
        } else if (BasicFactory.isObject(contextObject)) {
            BasicFactory.put(contextObject, path, obj);
        } else {
            // Invalid path
            throw new EngineException("Unable to assign a value to '" + path //$NON-NLS-1$
                            + "' due to an invalid value in the path.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null); //$NON-NLS-1$
        }
    }

    public void concat(EvaluationContext context, Object obj) {
        if (isArray && !arrayItem) {
            EvaluationResult result = createAndEvaluate(context, true);
            // An array argument is appended element by element; any other value is added as one
            // element, but only when the target is an array.
            if (BasicFactory.isArray(obj)){
                BasicFactory.addAll((JSONArray) result.getValue(), (JSONArray) obj);
            } else if (result.isArray()) {
                BasicFactory.add((JSONArray) result.getValue(), obj);
            } else {
                // Invalid path
                throw new EngineException("Unable to concat a value to '" + getPath(context) //$NON-NLS-1$
                    + "' due to an invalid value in the path.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null); //$NON-NLS-1$
            }
        } else {
            throw new EngineException("Concatenation is not supported for '" + getPath(context) //$NON-NLS-1$
                    + "' because it is not an array.", ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, null); //$NON-NLS-1$
        }
    }

    /**
     * Removes the property or the array value defined by this path from the JSON hierarchy.
     * 
     * @param context
     *            context associated to the path.
     * @return <code>true</code> if the value had been removed, <code>false</code> otherwise.
     */
    public boolean remove(EvaluationContext context) {
        boolean remove = false;
        Object contextObject = null;
        if (parent == null) {
            contextObject = context.getContext();
        } else {
            // The parent is evaluated without creation, so removing from a missing path does
            // nothing.
            contextObject = parent.createAndEvaluate(context, false).getValue();
        }

        if (contextObject != null) {
            if (isArray && arrayItem) {
                JSONArray array = getArray(contextObject, context);
                if (array != null && getIndex(array, context) < BasicFactory.size(array)) {
                    remove = true;
                    BasicFactory.removeAt(array, getIndex(array, context));
                    ArrayRange range = (ArrayRange) context.getProperties().get(this);
                    if (range != null) {
                        // Need to adjust range as we have removed an element.
                        range.current--;
                        range.end--;
                    }
                }
            } else if (BasicFactory.isObject(contextObject)) {
                String path = getPath(context);
                if (BasicFactory.containsKey(contextObject, path)) {
                    remove = true;
                    BasicFactory.remove(contextObject, path);
                }
            }
        }

        return remove;
    }

    /**
     * Returns the current range indice for the given path.
     * 
     * @param context
     *            context associated to the path.
     * @param index
     *            index expression.
     * @param offset
     *            offset added to the index.
     * @return the current array index for the given expression.
     */
    private int parseRange(EvaluationContext context, String index, int offset) {
        // "$(path)" evaluates a nested path expression; after
        // convertVariableDeclarationToReference the prefix is "$$(" instead. A missing result
        // gives -1, which getIndex treats as an absent bound.
        if (index.startsWith(rangeVarStr +"(")) {
            // Execute path
            EvaluationResult result = new PathExpression(index.substring(rangeVarStr.length() + 1,index.length() - 1)).evaluate(context);
            
            Integer value = (Integer) result.getValue();
            if (value == null) {
                return -1;
            }
            return value + offset;
        } else if(index.startsWith(rangeVarStr)){
        	// A plain "$n" reads variable n, which must hold an Integer.
        	return (Integer) context.getVariable(index.substring(rangeVarStr.length())) + offset;
        	
        } else {
            return IntegerUtil.parseInt(index, 10) + offset;
        }
    }

    /**
     * Returns the path associated to this segment. Looks the path up if it is variable.
     * 
     * @param context
     *            context associated to the path.
     * @return the path associated to this segment.
     */
    private String getPath(EvaluationContext context) {
        if (isVariablePath) {
            // The property name is the value of the variable.
            return (String) context.getVariable(pathSegment);
        } else {
            return pathSegment;
        }
    }

    private JSONArray getArray(Object contextObject, EvaluationContext context) {
        JSONArray array = null;
        String path = getPath(context);
        if ( isMultiDimensionArray ) {
            if (BasicFactory.isArray(contextObject)){
                array = (JSONArray)contextObject;
            }
        } else if (all){
        	// collect everything in the hierarchy below the context object
        	// that contains the path of this segment.
            SpecifiedArrayRange range = (SpecifiedArrayRange) context.getProperties().get(this);
        	
            if (range != null){
            	array = range.array;
            	
            } else {
            	array = BasicFactory.createJSONArray();
            	
            	objectSearch(context, contextObject, array);
            }
        } else {
	        if (BasicFactory.isObject(contextObject)) {
	            // Get the array from the object
	            Object obj = BasicFactory.getItem(contextObject, path);
	            if (BasicFactory.isArray(obj)) {
	                // Array
	                array = (JSONArray) obj;
	            }
	        }
        }
        return array;
    }

    private void objectSearch(EvaluationContext context, Object o, JSONArray store){
    	if (BasicFactory.isObject(o)){
    		String path = getPath(context);
    		if (BasicFactory.containsKey(o, path)){
    			// As the last segment the search collects the objects that own the property;
    			// otherwise it collects the property values so the child can descend into them.
    			if (child == null){
    				BasicFactory.add(store,o);
    			} else {
    				BasicFactory.add(store, BasicFactory.getItem(o, path));
    			}
    		}
    		
    		// Recursion continues into every value, including ones already matched, so nested
    		// matches are collected too, parents before children.
    		String [] keys = BasicFactory.keySet(o);
    		for (String nextKey : keys){
    			objectSearch(context, BasicFactory.getItem(o, nextKey), store);
    		}
        } else if ( BasicFactory.isArray(o) ) {
        	int size = BasicFactory.size((JSONArray)o);
        	for (int i = 0; i < size; i++){
        		objectSearch(context, BasicFactory.getArrayItem((JSONArray)o, i), store);
        	}
        }
    }
    
    
    /**
     * Split the string using the specified character. The split do not consider character occurrence
     * in between '[' and ']' or '(' and ')'.
     * 
     * @param str
     *            String to split.
     * @param c
     *            character used to split the String.
     * @return an array of string.
     */
    static String[] split(String str, char c) {
        List<String> list = new ArrayList<String>();
        int size = str.length();
        StringBuilder sb = new StringBuilder();
        int squareBracketOpen = 0;
        for (int i = 0; i < size; i++) {
            char ch = str.charAt(i);
            // Parentheses and square brackets share one depth counter, so "$(a[1:2])" is not split
            // at its inner colon.
            if (ch == '[' || ch == '(') {
                squareBracketOpen++;
            } else if (ch == ']' || ch == ')') {
                squareBracketOpen--;
            } else if (ch == c && squareBracketOpen == 0) {
                list.add(sb.toString());
                sb = new StringBuilder();
                continue;
            }

            sb.append(ch);
        }
        list.add(sb.toString());
        return list.toArray(new String[list.size()]);
    }
}
