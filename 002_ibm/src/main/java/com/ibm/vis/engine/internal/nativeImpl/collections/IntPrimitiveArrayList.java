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

    public IntPrimitiveArrayList(IntPrimitiveArrayList list) {
        elementData = list.toArray();
        size = elementData.length;
    }

    public void trimToSize() {
        int oldCapacity = elementData.length;
        if (size < oldCapacity) {
            elementData = Arrays.copyOf(elementData, size);
        }
    }

    public void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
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

    public int lastIndexOf(int o) {
        for (int i = size - 1; i >= 0; i--) {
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
        System.arraycopy(elementData, index, elementData, index + 1, size - index);
        elementData[index] = element;
        size++;
    }

    public boolean remove(int o) {
        for (int index = 0; index < size; index++) {
            if (o == elementData[index]) {
                fastRemove(index);
                return true;
            }
        }
        return false;
    }

    private void fastRemove(int index) {
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
        }
        elementData[--size] = 0;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            elementData[i] = 0;
        }
        size = 0;
    }

    public boolean addAll(IntPrimitiveArrayList c) {
        int[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew);
        System.arraycopy(a, 0, elementData, size, numNew);
        size += numNew;
        return numNew != 0;
    }

    public boolean addAll(int index, IntPrimitiveArrayList c) {
        if (index > size || index < 0) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Index: " + index + ", Size: " + size, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        int[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew);

        int numMoved = size - index;
        if (numMoved > 0) {
            System.arraycopy(elementData, index, elementData, index + numNew, numMoved);
        }
        System.arraycopy(a, 0, elementData, index, numNew);
        size += numNew;
        return numNew != 0;
    }

    protected void removeRange(int fromIndex, int toIndex) {
        int numMoved = size - toIndex;
        System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);

        int newSize = size - (toIndex - fromIndex);
        while (size != newSize) {
            elementData[--size] = 0;
        }
    }

    /** Checks if the given index is in range. */
    private void rangeCheck(int index) {
        if (index >= size) {
            throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    "Index is out of bounds: " + index + //$NON-NLS-1$
                            ", Size: " + size, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntPrimitiveArrayList)) {
            return false;
        }

        IntPrimitiveArrayList list = (IntPrimitiveArrayList) o;
        int i;
        for (i = 0; i < size() && i < list.size; i++) {
            if (get(i) != list.get(i)) {
                return false;
            }
        }

        return i == size() && i == list.size();
    }

    @Override
    public int hashCode() {
        int hashCode = 1;
        for (int i = 0; i < size(); i++) {
            hashCode = 31 * hashCode + get(i);
        }
        return hashCode;
    }

    public boolean removeAll(IntPrimitiveArrayList list1) {
        boolean result = false;
        for (int i = 0; i < list1.size() && size() > 0; i++) {
            while (remove(list1.get(i))) {
                result = true;
            }
        }
        return result;
    }
}
