package com.ibm.vis.template.internal;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys that appear in the initial map first, by their mapped number, and all others after
 * them by string order.
 */
public class JSONSerializationKeyComparator implements Comparator<String> {

    private final Map<String, ? extends Number> initial;

    public JSONSerializationKeyComparator(Map<String, ? extends Number> initial) {
        this.initial = initial;
    }

    public int compare(String k1, String k2) {
        /*
         * Short Circuit. If the strings are equal the compare purposes are
         * finished and trivial.
         */
        if (k1.equals(k2)) {
            return 0;
        }

        /*
         * Keys listed in the initial map come first, ordered by their mapped
         * numbers.
         */
        if (initial != null) {
            Number v1 = initial.get(k1);
            Number v2 = initial.get(k2);
            if (v1 != null && v2 != null) {
                // Subtracting the int values can overflow if they are far apart, for example one
                // near Integer.MAX_VALUE and one negative.
                int compare = v1.intValue() - v2.intValue();
                // Keys with equal numbers fall through to string order, so ties are still
                // deterministic.
                if (compare != 0) {
                    return compare;
                }
            } else if (v1 != null) {
                /* v2 will be larger */
                return -1;
            } else if (v2 != null) {
                /* v1 will be larger */
                return 1;
            }
        }

        /**
         * Defer the default String behavior.
         */
        return BasicFactory.compareTo(k1, k2);
    }
}
