/*
 * Parses a path string into a linked chain of PathSegment objects and keeps only the tail. Parsing
 * runs in two stages: the string is first split on '.' by PathSegment.split, then each piece is
 * split further at consecutive top-level bracket groups. Each new segment gets the previous one as
 * its parent. Evaluation, iteration, assignment, concatenation and removal all delegate to the
 * tail segment.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2012\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class PathExpression {
    /**
     * Tail of the segment chain; the other segments are reached only through getParent. It stays
     * null if PathSegment.split returns no pieces.
     */
    private PathSegment lastSegment;
    
    public PathExpression(String expression) {
        String[] segmentExpressions = PathSegment.split(expression, '.');
        for (int i = 0, length = segmentExpressions.length; i < length; i++) {
            String[] segments = splitArrays(segmentExpressions[i]);
            for (String segment : segments) {
                // Passing the current tail as parent means the order of the pieces sets the chain
                // from root to tail.
                lastSegment = new PathSegment(segment, lastSegment);
            }
        }
    }
    
    public void convertVariableDeclarationToReference() {
        PathSegment segment = lastSegment;
        // The do-while visits the tail first and then each ancestor up to the root, whose parent
        // is null. It assumes lastSegment is non-null.
        do {
            segment.convertVariableDeclarationToReference();
        } while ((segment = segment.getParent()) != null);
    }

    public EvaluationResult evaluate(EvaluationContext context) {
        return lastSegment.evaluate(context);
    }
    
    public boolean next(EvaluationContext context) {
        return lastSegment.next(context);
    }
    
    public void assign(EvaluationContext context, Object value) {
        lastSegment.assign(context, value);
    }
    
    public void concat(EvaluationContext context, Object value) {
        lastSegment.concat(context, value);
        
    }
    
    public boolean remove(EvaluationContext context) {
        return lastSegment.remove(context);
    }
    
    // Splits consecutive top-level bracket groups into separate parts, e.g. "a[0][1]" into "a[0]" and "[1]".
    private static String[] splitArrays(String s) {
        List<String> arrays = new ArrayList<String>();
        char c;
        int arraysLevel = 0;
        int length = s.length();
        char lastChar = 0;
        StringBuilder array = new StringBuilder();
        for (int i = 0; i < length; i++) {
            c = s.charAt(i);
            // A '[' starts a new part only after a group has closed at top level. That '[' still
            // raises the level, so its contents are not split again.
            if (arraysLevel == 0 && lastChar == ']') {
                if (c == '[') {
                    arraysLevel++;
                    arrays.add(array.toString());
                    array = new StringBuilder();
                }
            } else if (c == '[' || c == '(') {
                // Parentheses count as nesting too, so brackets inside a call such as f(x[0]) are
                // not split.
                arraysLevel++;
            } else if (c == ']' || c == ')') {
                arraysLevel--;
            }
            array.append(c);
            lastChar = c;
        }
        // The trailing part is always added. A string with no brackets comes back as one element,
        // and an empty string comes back as one empty element.
        arrays.add(array.toString());
        String[] result = new String[arrays.size()];
        arrays.toArray(result);
        return result;
    }
}
