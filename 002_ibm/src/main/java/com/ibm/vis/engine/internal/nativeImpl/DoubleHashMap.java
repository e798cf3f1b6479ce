package com.ibm.vis.engine.internal.nativeImpl;

/**
 * This class is used to store HashTable double key
 * 
 * This is high performance version of hashmap. Note: this class is not
 * synchronized.
 * 
 * @param <T>
 *            value type
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class DoubleHashMap<T> extends PrimitiveHashMap<T> {
    /* array length */
    int tableLen;

    /* entry used for iterator */
    private DoubleEntry<T> nextEntry;

    /**
     * Starts with the table sized by DEFAULT_INITIALSIZE. tableLen must mirror table.length,
     * because createHash divides by tableLen rather than by the array length.
     */
    public DoubleHashMap() {
        super(DEFAULT_INITIALSIZE);
        primitiveType = PRIMITIVE_TYPE_DOUBLE;
        tableLen = table.length;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.vis.engine.internal.nativeImpl.PrimitiveHashMap#createTable
	 * (int)
	 */
    protected PrimitiveHashMap.Entry<T>[] createTable(int length) {
        // The array must hold DoubleEntry elements, since every method here casts table to
        // DoubleEntry[].
        return new DoubleEntry[length];
    }

    /**
     * init iterator to start iterating map
     */
    public void initIterator() {

        nextEntry = null;

        DoubleEntry entry = null;
        hasNextEntry = false;
        for (int i = 0; (entry == null) && i < table.length; i++) {
            entry = (DoubleEntry) table[i];
            if (entry != null) {
                nextEntry = entry;
                hasNextEntry = true;
                currentIndex = i;
            }
        }
    }

    /**
     * 
     * @return whether we have more elements left in a map
     */
    public boolean iteratorHasNext() {
        return hasNextEntry;
    }

    /**
     * 
     * @return next key in a map
     */
    public double getNextKey() {
        double result = 0;
        if (hasNextEntry) {

            result = nextEntry.key;

            nextEntry = getNextEntry();

        }
        return result;
    }

    /**
     * 
     * @return next entry for a map .
     */
    public DoubleEntry<T> getNextEntry() {
        hasNextEntry = false;

        if (nextEntry.next != null) {
            nextEntry = (DoubleEntry) nextEntry.next;
            hasNextEntry = true;
            return nextEntry;
        } else {
            nextEntry = null;

            //skip to next entry if any
            currentIndex++;
            while (nextEntry == null && currentIndex < table.length) {

                nextEntry = (DoubleEntry) table[currentIndex];

                if (nextEntry != null) {
                    hasNextEntry = true;
                    return nextEntry;
                }

                currentIndex++;
            }

        }
        return null;

    }

    /**
     * Returns <tt>true</tt> if this map contains a mapping for the specified
     * key. More formally, returns <tt>true</tt> if and only if this map
     * contains at a mapping for a key <tt>k</tt> such that <tt>(key==(k))</tt>
     * . (There can be at most one such mapping.)
     * 
     * @param key
     *            key whose presence in this Map is to be tested.
     * @return <tt>true</tt> if this map contains a mapping for the specified
     *         key.
     * 
     * @see java.util.Map#containsKey(Object)
     */
    public boolean containsKey(double key) {

        DoubleEntry[] tab = (DoubleEntry[]) table;

        // Start at beginning of the chain.
        DoubleEntry<T> entry = tab[createHash(key)];

        // Follow the chain of Entry objects.
        while (entry != null) {
            // Check if the current Entry is the one we're after.
            if (entry.key == key) {
                return true;
            }
            // Move on to the next Entry.
            entry = (DoubleEntry<T>) entry.next;
        }

        // If we get here, then the key does not exist in this Map.
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this map.
     * 
     * @param key
     *            a key in the Map the value of which is to be returned.
     * @return the value to which this map maps the specified key. Returns
     *         <tt>null</tt> if the map contains no mapping for this key. A
     *         return value of <tt>null</tt> does not <i>necessarily</i>
     *         indicate that the map contains no mapping for the key; it's also
     *         possible that the map explicitly maps the key to <tt>null</tt> .
     * @see java.util.Map#get(Object)
     */
    public T get(double key) {
        DoubleEntry[] tab = (DoubleEntry[]) table;

        // Start at beginning of the chain.
        DoubleEntry<T> entry = tab[createHash(key)];

        // Follow the chain of PrimitiveHashMap.Entry objects.
        while (entry != null) {
            // Check if the current Entry is the one we're after.
            if (entry.key == key) {
                return entry.value;
            }
            // Move on to the next Entry.
            entry = (DoubleEntry<T>) entry.next;
        }

        // If we get here, then the key does not exist in this Map.
        return null;
    }

    /**
     * Increases the capacity of and internally reorganizes this map, in order
     * to accommodate and access its entries more efficiently. This method is
     * called automatically when the number of keys in the map exceeds this
     * map's capacity and load factor.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        DoubleEntry[] oldTable = (DoubleEntry[]) table;

        int newCapacity = oldCapacity * 2 + 1;
        DoubleEntry[] newTable = new DoubleEntry[newCapacity];
        // tableLen has to be updated before the reinsertion loop, because createHash reads it to
        // place each moved entry.
        tableLen = newCapacity;
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        // Each entry is relinked at the head of its new bucket, so the order within a chain may
        // reverse. No entries are allocated.
        for (int i = oldCapacity; i-- > 0;) {
            for (DoubleEntry old = oldTable[i]; old != null;) {
                DoubleEntry e = old;
                old = (DoubleEntry) old.next;

                int index = createHash(e.key);
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Maps the specified <tt>key</tt> to the specified <tt>value</tt> in this
     * map. If the map previously contained a mapping for this key, the old
     * value is replaced.
     * 
     * @param key
     *            key with which the specified value is to be associated.
     * @param value
     *            value to be associated with the specified key.
     * 
     * @return previous value associated with specified key, or <tt>null</tt> if
     *         there was no mapping for key. A <tt>null</tt> return can also
     *         indicate that the Map previously associated <tt>null</tt> with
     *         the specified key, if the implementation supports null values.
     * @see java.util.Map#put(Object, Object)
     */
    public T put(double key, T value) {
        DoubleEntry[] tab = (DoubleEntry[]) table;

        int index = createHash(key);
        // Check if the value is already there in this slot.
        for (DoubleEntry<T> entry = tab[index]; entry != null; entry = (DoubleEntry<T>) entry.next) {
            if (entry.key == key) {
                // Yup, so replace it's value and we're done.
                Object old = entry.value;
                entry.value = value;
                return (T) old;
            }
        }

        // At this point, we know we need to add a new Entry.
        // Check if we need to rehash before we do the add.
        if (count >= threshold) {
            rehash();

            tab = (DoubleEntry[]) table;
            index = createHash(key);
        }

        // Create a new PrimitiveHashMap.Entry and put it in the hashtable
        // so that it's first in the chain for it's slot.
        DoubleEntry<T> entry = new DoubleEntry<T>(key, value, tab[index]);
        tab[index] = entry;
        ++count;
        return null;
    }

    /**
     * Removes the mapping for this key from this map if present.
     * 
     * @param key
     *            key whose mapping is to be removed from the map.
     * 
     * @return previous value associated with specified key, or <tt>null</tt> if
     *         there was no mapping for key. A <tt>null</tt> return can also
     *         indicate that the map previously associated <tt>null</tt> with
     *         the specified key, if the implementation supports null values.
     * 
     * @see java.util.Map#remove(Object)
     */
    public T remove(double key) {
        DoubleEntry[] tab = (DoubleEntry[]) table;
        int index = createHash(key);
        DoubleEntry<T> e = tab[index];

        for (DoubleEntry<T> prev = null; e != null; prev = e, e = (DoubleEntry<T>) e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = (DoubleEntry) e.next;
                }

                count--;
                T oldValue = e.value;
                // The value is cleared so the detached entry no longer holds a reference to it.
                // The entry's next link is left as it was.
                e.value = null;
                return oldValue;
            }
        }
        return null;
    }


    /**
     * create hash key based on given key
     * @param key
     * @return hash value
     */
    private int createHash(double key) {
        long bits = Double.doubleToLongBits(key);
        int hash = (int) (bits ^ (bits >>> 32));        
        return ((hash & 0x7FFFFFFF) % tableLen);
    }

    /**
     * Map entry with a double key.
     */
    static public class DoubleEntry<T> extends PrimitiveHashMap.Entry<T> {
        public double key;

        protected DoubleEntry(double key, T value, PrimitiveHashMap.Entry<T> next) {
            super(value, next);
            this.key = key;
        }
    }
}
