/*
 * Keeps doubles in a primitive array without boxing. The size field counts the leading slots in
 * use, and every read, search and copy looks only at those. The array grows when an add would
 * overflow it, and clear zeroes the used slots but keeps the capacity.
 */
package com.ibm.vis.engine.internal.nativeImpl.collections;

import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.util.Arrays;

public class DoublePrimitiveArrayList {

    // Growable list of primitive doubles, modelled on java.util.ArrayList.
    private double[] elementData;

    private int size;

    public DoublePrimitiveArrayList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Illegal Capacity: " + initialCapacity, null); //$NON-NLS-1$
        }
        this.elementData = new double[initialCapacity];
    }

    public DoublePrimitiveArrayList() {
        this(10);
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, so capacity 10 becomes 16 and 0 becomes 1; the larger
            // minCapacity wins if that is still short.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.elementData = Arrays.copyOf(elementData, newCapacity);
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean contains(double o) {
        return indexOf(o) >= 0;
    }

    public int indexOf(double o) {
        for (int i = 0; i < size; i++) {
            // Plain == comparison: NaN is never found, and 0.0 matches -0.0.
            if (o == elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    public double[] toArray() {
        // A new array of exactly size elements, so slots past size stay hidden.
        return Arrays.copyOf(elementData, size);
    }

    public double get(int index) {
        rangeCheck(index);
        return elementData[index];
    }

    public boolean add(double e) {
        ensureCapacity(size + 1);
        elementData[size++] = e;
        return true;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            elementData[i] = 0;
        }
        size = 0;
    }

    /** Checks if the given index is in range. */
    private void rangeCheck(int index) {
        // Compares with size, not capacity, so slots past the last added one are never read.
        if (index >= size) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Index is out of bounds: " + index + //$NON-NLS-1$
                            ", Size: " + size, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
