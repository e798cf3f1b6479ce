package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

/**
 * An enumeration for recognized 'flow' values, as used by <code>FlowLayout</code>.
 *
 */
@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2012\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public final class Flow {

    private final static String VERTICAL = "vertical";
    private final static String HORIZONTAL = "horizontal";

    /**
     * A vertical flow - the primary dimension is height
     */
    public final static Flow vertical = new Flow(VERTICAL);

    /**
     * A horizontal flow - the primary dimension is width
     */
    public final static Flow horizontal = new Flow(HORIZONTAL);

    private final String name;

    private Flow(String name) {
        this.name = name;
    }

    /**
     * Convert a string value to a <code>Flow</code>, if possible
     */
    public static Flow valueOf(String value) {
        // A null value fails the assertion when assertions are on; otherwise equals throws a
        // NullPointerException.
        assert value != null;

        if (value.equals(VERTICAL))
            return vertical;

        if (value.equals(HORIZONTAL))
            return horizontal;

        // Only the exact lowercase strings are accepted; any other value, including different
        // case, throws.
        throw new EngineException(value, ErrorCode.ENGINE_ILLEGAL_ARGUMENT, "Illegal value for Flow", null);
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj; //only one each of vertical and horizontal instance exist, so this is enough
    }

    @Override
    public int hashCode() {
        // The first letters differ ('v' and 'h'), so the two instances always hash apart, which
        // agrees with identity equals.
        return name.charAt(0);
    }
}
