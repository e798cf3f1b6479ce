package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Summarizer {

    protected String labelName;

    public Summarizer() {

    }

    /**
     * The result can be a String, a Map, or null, depending on the subclass.
     */
    public abstract Object getForRows(int[] rowIndexes);

    public final String getName() {
        return labelName;
    }

    /**
     * Return the category description for the range of rows given or null if the rows are not part
     * of the same category.
     * 
     * @param rowIndexes The rows to find the category from.
     * 
     * @return The category description for the rows given, or null if the rows are not part of the
     *         same category, or if the status is not categorical.
     */
    public String getCategoryForRows(int[] rowIndexes) {
        // By default no summarizer reports a category. Subclasses override this when their rows
        // can share one.
        return null;
    }

}
