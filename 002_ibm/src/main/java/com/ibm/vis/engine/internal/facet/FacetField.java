/*
 * Immutable pairing of a facet field's spec with the data Field it resolves to, handed to the
 * faceting constructors as an array.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.FacetFieldSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class FacetField {

    private final FacetFieldSpec spec;

    private final Field field;

    /**
     * Both values are stored as given with no null check, so either getter returns null if null
     * was passed.
     */
    public FacetField(final FacetFieldSpec spec, final Field field) {
        this.spec = spec;
        this.field = field;
    }

    /**
     * @return {@link FacetFieldSpec}
     */
    public final FacetFieldSpec getFacetFieldSpec() {
        return spec;
    }

    /**
     * @return {@link Field}
     */
    public final Field getField() {
        return field;
    }

}
