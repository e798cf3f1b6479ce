/*
 * Base for single-shape geoms. Subclasses supply basic-to-basic distance, containment and a
 * polygon form, and the final methods here route any Geom to them. A composite argument is split
 * into parts or handed back, and any other geom goes through asBasic first.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Charts\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class BasicGeom extends Geom {
    public abstract double distanceToBasic(BasicGeom g);

    public abstract boolean containsBasic(BasicGeom g);

    public abstract Poly asPoly();

    /**
     * A composite is contained only when every one of its parts is, checked recursively.
     */
    @Override
    public final boolean containsGeom(Geom g) {
        if (g.type() == GeomType.composite) {
            Geom[] allParts = ((CompositeGeom) g).getParts();
            for (Geom part : allParts) {
                if (!containsGeom(part))
                    return false;
            }
            return true;
        }
        return containsBasic(g.asBasic());
    }

    @Override
    public final double distanceToGeom(Geom g) {
        // The composite does the work with this shape as its argument, so its own rules for
        // combining parts apply.
        if (g instanceof CompositeGeom)
            return ((CompositeGeom) g).distanceToGeom(this);
        return distanceToBasic(g.asBasic());
    }

    @Override
    public final BasicGeom asBasic() {
        return this;
    }

    @Override
    public boolean isBasic() {
        return true;
    }
}
