package com.ibm.vis.engine.internal.nativeImpl;

/**
 * Base of the hash maps keyed by a primitive (IntHashMap, DoubleHashMap): holds the table of
 * chained entries, its size and growth threshold, and the iterator state. Each subclass keeps
 * its own key in its Entry subclass and does the hashing, lookup and rehash for it.
 * 
 * Note: this class is not synchronized.
 * 
 * @param <T>
 *            value type
 */
public abstract class PrimitiveHashMap<T> {

    public static final int PRIMITIVE_TYPE_INTEGER = 0;

    public static final int PRIMITIVE_TYPE_DOUBLE = 1;

    protected static final int DEFAULT_INITIALSIZE = 101;

    protected static final float DEFAULT_LOADFACTOR = 0.75f;

    /* the kind of key of the subclass */
    protected int primitiveType;

    /* the hash table: chains of entries */
    protected Entry<T>[] table;

    /* number of entries */
    protected int count;

    /* the table is rehashed when count reaches this */
    protected int threshold;

    protected float loadFactor;

    /* iterator state, kept by the subclasses */
    protected boolean hasNextEntry;

    protected int currentIndex;

    protected PrimitiveHashMap(int initialCapacity) {
        // A capacity of zero or less becomes 1.
        if (initialCapacity <= 0) {
            initialCapacity = 1;
        }
        loadFactor = DEFAULT_LOADFACTOR;
        // createTable is abstract and called from this constructor, so it runs before the
        // subclass's own field initializers.
        table = createTable(initialCapacity);
        // The default 101 gives a threshold of 75; a capacity of 1 truncates to 0.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * @param length
     * @return a new table of the subclass' entry type
     */
    protected abstract Entry<T>[] createTable(int length);

    /**
     * Grows the table and moves the entries to their new chains.
     */
    protected abstract void rehash();

    /**
     * @return <tt>true</tt> if this map contains no mappings
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Map entry: the value and the next entry of its chain. Subclasses add the key.
     */
    public static class Entry<T> {
        public T value;

        public Entry<T> next;

        protected Entry(T value, Entry<T> next) {
            this.value = value;
            this.next = next;
        }
    }
}
