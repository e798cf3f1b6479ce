/*
 * Keeps items in a binary min-heap stored in an array, so pop always returns the item with the
 * lowest priority. Slots 0 to last hold the heap, with the children of slot i at 2i+1 and 2i+2;
 * insert puts the item at the end and moves it up, and pop moves the last item to the root and
 * moves it down. Items with equal priority are never swapped, so no first-in, first-out order
 * among them is kept.
 */
package com.ibm.vis.engine.internal.grammar.layout;

public class PriorityQueueHeap<T> {
    private PQHItem<T>[] items;
    /**
     * Index of the last used slot; -1 means empty, so the heap holds last + 1 items.
     */
    private int last;

    public PriorityQueueHeap(int initialSize) {
        items = new PQHItem[initialSize];
        last = -1;
    }

    public void insert(T item, double priority) {
        last++;
        // The array is full only when the new index equals its length; it then doubles, e.g. a
        // full array of 4 grows to 8, while an initial size of 0 grows to 1 through the max.
        if (last == items.length) {
            PQHItem<T>[] newItems = new PQHItem[Math.max(1, 2 * last)];
            int i;
            for (i = 0; i < last; i++) {
                newItems[i] = items[i];
            }
            items = newItems;
        }
        items[last] = new PQHItem<>(item, priority);
        bubbleUp(last);
    }

    public T pop() {
        if (last < 0) {
            return null;
        }
        // Returns null on empty rather than throwing; the last item is moved to the root before
        // sifting so the array stays contiguous.
        PQHItem item = items[0];
        items[0] = items[last];
        last--;
        if (last >= 0) {
            bubbleDown(0);
        }
        return (T) item.item;
    }

    private void bubbleUp(int index) {
        // Integer division already truncates; at index 0 this gives 0, and comparing the root with
        // itself stops the loop.
        int parent = (int)Math.floor((index - 1) / 2);
        while (true) {
            if (parent < 0) {
                return;
            }
            PQHItem x = items[index];
            PQHItem y = items[parent];
            if (x.priority < y.priority) {
                items[index] = y;
                items[parent] = x;
                index = parent;
                parent = (int)Math.floor((index - 1) / 2);
            } else {
                return;
            }
        }
    }

    private void bubbleDown(int index) {
        int child = 2 * index + 1;
        while (true) {
            if (child > last) {
                return;
            }
            // The check child < last makes sure a right child exists before the smaller of the two
            // children is chosen.
            if (child < last && items[child + 1].priority < items[child].priority) {
                child++;
            }
            PQHItem x = items[index];
            PQHItem y = items[child];
            if (y.priority < x.priority) {
                items[child] = x;
                items[index] = y;
                index = child;
                child = 2 * index + 1;
            } else {
                return;
            }
        }
    }

    public boolean isEmpty() {
        return last < 0;
    }

    public void clear() {
        // Only the index is reset; old items stay in the array until insert overwrites them.
        last = -1;
    }
}
