package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
/**
 * A sorted array of double primitives. No double value is repeated.
 * 
 */
public class DoubleOrderedSet {

    /**
     * Only the first used entries are meaningful; they are kept strictly ascending with no
     * duplicates.
     */
    private double[] values;
    private int used;

    /**
     * Creates an object of <code>DoubleOrderedSet</code>
     * 
     * @param size
     *            the size of the array used to store numbers
     */
    public DoubleOrderedSet(int size) {
        assert size >= 0;
        values = new double[size];
        used = 0;
    }

    /**
     * Adds all doubles of the specified set. Doubles from both sets are kept sorted
     * 
     * @param set
     *            the double set to add
     */
    public void addAll(DoubleOrderedSet set) {
        // The merge assumes both arrays are sorted. The result is sized exactly, so it has no
        // spare capacity; used becomes the count of distinct merged values.
        double[] newValues = new double[used + set.used];
        int k = 0;
        for (int i = 0, j = 0; i < used || j < set.used; k++) {
            if (i >= used) {
                newValues[k] = set.values[j++];
            } else if (j >= set.used) {
                newValues[k] = values[i++];
            } else if (values[i] < set.values[j]) {
                newValues[k] = values[i++];
            } else if (values[i] > set.values[j]) {
                newValues[k] = set.values[j++];
            } else {
                // equal values are only added once
                newValues[k] = values[i++];
                j++;
            }
        }
        values = newValues;
        used = k;
    }

    private void ensureCapacity(int min) {
        if (values.length < min) {
            double[] newValues = new double[Math.max(min, values.length * 2)];
            System.arraycopy(values, 0, newValues, 0, values.length);
            values = newValues;

        }
    }

    /**
     * Adds a value. The value must not be NaN. If it is, it is ignored. If the value is already in
     * the set then it is also ignored.
     * 
     * @param value
     *            the value to add
     */
    public void add(double value) {
        // Capacity is grown before the NaN check, so a NaN value can still enlarge the array.
        ensureCapacity(used + 1);
        if (Double.isNaN(value)) {
            return;
        }
        // add the new value to the values array at the correct position
        int index = findIndexOf(value);
        if (index < 0) {
            // Converts the encoded miss (-(insertion point) - 1) back into the insertion point.
            index = -(index + 1);
            // move all greater values forward
            System.arraycopy(values, index, values, index + 1, used - index);
            used++;
            // add the new value
            values[index] = value;
        }

    }

    /**
     * Gets the number of values in the set
     * 
     * @return the number of values in the set
     */
    public int size() {
        return used;
    }

    /**
     * Gets the value at the specified index
     * 
     * @param index
     *            the index
     * @return the value at index
     */
    public double get(int index) {
        assert index >= 0 && index < used;
        return values[index];
    }

    /**
     * Indicates whether the set contains the value
     * 
     * @param value
     *            the value to check for
     * @return true the set contains the value else false
     */
    public boolean contains(double value) {
        return findIndexOf(value) >= 0;
    }

    /**
     * Returns the values in the set as an array. The array is a copy.
     * 
     * @return the values in the set
     */
    public double[] asArray() {
        double[] array = new double[used];
        System.arraycopy(values, 0, array, 0, used);
        return array;
    }

    /**
     * Removes the specified value from the set. If the value is not presents the set is not
     * modified.
     * 
     * @param value
     *            the value to remove
     * @return true if the value was removed
     */
    public boolean remove(double value) {
        int index = findIndexOf(value);
        if (index < 0) {
            return false;
        }
        // remove the value
        used--;
        // Shifts the tail left over the removed slot; the stale last slot is left as it is but
        // lies beyond used.
        System.arraycopy(values, index + 1, values, index, used - index);
        return true;
    }

    /**
     * index of the array value. If index is < 0 then value not found and the insertion point is
     * (-index) -1
     * 
     * @param value
     * @return the index of the array value. If index is < 0 then value not found and the insertion
     *         point is (-index) -1
     */
    private int findIndexOf(double value) {

        // Fast paths for an empty set and for values below the minimum or above the maximum. A NaN
        // value fails every comparison here and falls through to the search.
        if (used == 0 || value < values[0]) {
            // the right hand side of (-index) -1 is 0
            return -1;
        } else if (value > values[used - 1]) {
            // insertion point is used
            return -used - 1;
        }

        int min = 0;
        int max = used - 1;
        int index = (int) (Math.floor((used - 1) / 2));
        // Binary search narrows [min, max]; the loop exits with index on the last candidate, which
        // is checked below.
        while (max > min) {
            if (values[index] == value) {
                return index;
            } else if (values[index] > value) {
                max = index - 1;
                index = (int) (Math.floor((max + min) / 2));
            } else {
                min = index + 1;
                index = (int) (Math.floor((max + min) / 2));
            }
        }
        if (values[index] == value) {
            return index;
        } else if (values[index] > value) { // value doesn't exist insert at index so its original
                                            // value is at index + 1 or - index - 1
            return -(index + 1);
        } else { // value > values[index] insert value at index + 1 or (-index + 1) -1
            // Example: values {1,5}, value 3. The search ends at index 0 with 1 < 3, so the result
            // is -2, meaning insertion point 1.
            return -(index + 2);
        }
    }

    @Override
    public String toString() {
        if (used == 0) return "{}";
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < used; i++) {
            sb.append(values[i]).append(',');
        }
        sb.replace(sb.length() - 1, sb.length(), "}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        try {
            DoubleOrderedSet compareSet = (DoubleOrderedSet) obj;
            if (used != compareSet.used) {
                return false;
            }
            for (int i = 0; i < used; i++) {
                if (values[i] != compareSet.values[i]) { return false; }
            }
        } catch (Exception any) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal sets always have the same size, so this matches equals, though it gives many
        // collisions.
        return used;
    }

    /**
     * Gets the range of values in this set, or Range#EMPTY if the set is empty.
     * 
     * @return the range of the values in the set
     */
    public Range getDomain() {
        if (used == 0) { return Range.EMPTY; }
        return new Range(values[0], values[used - 1]);
    }

    /**
     * Trims this values so that they are only within the given range. This is best-effort
     * only; values contained in this set may still be outside of the range. This does not cause any
     * resizing, so it should be used with care.
     * 
     * @param range
     *            the range to keep values in
     */
    public void retain(Range range) {
        if (used <= 0) { return; }

        // Short-circuit: check if the domain and the to-retain range overlap at all
        Range domain = getDomain();
        // No overlap in either direction means nothing can be kept, so the set is emptied without
        // a search.
        if (!domain.contains(range.getMin()) && !domain.contains(range.getMax()) &&
                !range.contains(domain.getMin()) && !range.contains(domain.getMax())) {
            used = 0;
            return;
        }

        // Using binary search to find the edges of the range, since the only work that really needs
        // to get done here is to get the correct start and end of the array of values

        int start = findIndexOf(range.getMin());
        if (start < 0) {
            // The start is the first index at or above the range minimum.
            start = -start - 1; // Index where the value should go
        }

        int end = findIndexOf(range.getMax());
        if (end < 0) {
            end = -end - 1; // Not inclusive
        } else {
            // The end is exclusive: one past the last value at or below the range maximum.
            end += 1; // Inclusive
        }

        // copy subarray from start to end to create the new array
        System.arraycopy(values, start, values, 0, end - start);
        used = end - start;
    }
}
