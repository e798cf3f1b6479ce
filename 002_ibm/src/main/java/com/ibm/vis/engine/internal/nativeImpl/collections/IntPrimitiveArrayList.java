/*
 * Keeps ints in a primitive array without boxing. The size field counts the leading slots in use,
 * and reads, writes, searches and copies touch only those. Adds at the end or at an index grow the
 * array on overflow; clear zeroes the used slots but keeps the capacity.
 */
package com.ibm.vis.engine.internal.nativeImpl.collections;

import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.util.Arrays;

public class IntPrimitiveArrayList {

    // Growable list of primitive ints, modelled on java.util.ArrayList.
    private int[] elementData;

    private int size;

    public IntPrimitiveArrayList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Illegal Capacity: " + initialCapacity, null); //$NON-NLS-1$
        }
        this.elementData = new int[initialCapacity];
    }

    public IntPrimitiveArrayList() {
        this(10);
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one: capacity 10 becomes 16 and 0 becomes 1, and a larger
            // minCapacity, as addAll may ask for, wins.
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

    public boolean contains(int o) {
        return indexOf(o) >= 0;
    }

    public int indexOf(int o) {
        for (int i = 0; i < size; i++) {
            if (o == elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    public int[] toArray() {
        return Arrays.copyOf(elementData, size);
    }

    /** Note: This doesnt follow the return type as in ArrayList */
    public int[] toArray(int[] a) {
        // Too short a target is ignored and a new array of size elements comes back. Otherwise the
        // elements go into a, and a[size] is set to 0 when a has room; for example, size 3 into
        // length 5 sets a[3] only.
        if (a.length < size) {
            return Arrays.copyOf(this.elementData, size);
        }
        System.arraycopy(this.elementData, 0, a, 0, size);
        if (a.length > size) {
            a[size] = 0;
        }
        return a;
    }

    public int get(int index) {
        rangeCheck(index);
        return elementData[index];
    }

    public int set(int index, int element) {
        rangeCheck(index);
        int oldValue = elementData[index];
        elementData[index] = element;
        return oldValue;
    }

    public boolean add(int e) {
        ensureCapacity(size + 1);
        elementData[size++] = e;
        return true;
    }

    public void add(int index, int element) {
        if (index > size || index < 0) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Index: " + index + ", Size: " + size, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ensureCapacity(size + 1);
        // Shifts the elements from index to size-1 one slot right after growing; an index equal to
        // size moves nothing and appends.
        System.arraycopy(elementData, index, elementData, index + 1, size - index);
        elementData[index] = element;
        size++;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            elementData[i] = 0;
        }
        size = 0;
    }

    public boolean addAll(IntPrimitiveArrayList c) {
        // Copies c first, so a list added to itself doubles from that copy; returns true only if c
        // had elements.
        int[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew);
        System.arraycopy(a, 0, elementData, size, numNew);
        size += numNew;
        return numNew != 0;
    }

    /** Checks if the given index is in range. */
    private void rangeCheck(int index) {
        // Checks only against size, so get and set never reach slots past the last element.
        if (index >= size) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Index is out of bounds: " + index + //$NON-NLS-1$
                            ", Size: " + size, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
