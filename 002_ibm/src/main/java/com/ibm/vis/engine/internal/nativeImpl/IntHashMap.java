package com.ibm.vis.engine.internal.nativeImpl;

/**
 * A replacement for java.util.HashMap.
 *
 * This is high performance version of hashmap. Note: this class is not synchronized.
 * 
 * @param <T>
 *            value object
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class IntHashMap<T> extends com.ibm.vis.engine.internal.nativeImpl.PrimitiveHashMap<T> {
   
    /* entry used for iterator */
    private IntEntry<T> nextEntry;

    public IntHashMap() {
        super(DEFAULT_INITIALSIZE);
        primitiveType = PRIMITIVE_TYPE_INTEGER;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.vis.engine.internal.nativeImpl.PrimitiveHashMap#createTable(int)
     */
    protected PrimitiveHashMap.Entry<T>[] createTable(int length) {
        return new IntEntry[length];
    }
    
    /**
     * init iterator to start iterating map
     */
    public void initIterator() {

        nextEntry = null;
        
        IntEntry entry = null;
        hasNextEntry = false;
        for ( int i = 0; (entry == null) && i < table.length; i++) {
            entry = (IntEntry) table[i];
            if (entry != null) {
                nextEntry = entry;
                hasNextEntry = true;
                currentIndex = i;
            }
        }
    }   
    
   
    
    /**
     * 
     * @return next key in map
     */
    public int getNextKey() {
        int result = 0;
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
    public IntEntry<T> getNextEntry() {
        hasNextEntry = false;

        if (nextEntry.next != null) {
            nextEntry = (IntEntry) nextEntry.next;
            hasNextEntry = true;
            return nextEntry;
        } else {
            nextEntry = null;
            //skip to next entry if any 
            currentIndex++;
            while (nextEntry == null && currentIndex < table.length ) {
                nextEntry = (IntEntry) table[currentIndex];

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
    public boolean containsKey(int key) {
        IntEntry[] tab = (IntEntry[]) table;
 
        int index = (key & 0x7FFFFFFF) % tab.length;

        // Start at beginning of the chain.
        IntEntry<T> entry = tab[index];

        // Follow the chain of Entry objects.
        while (entry != null) {
            // Check if the current Entry is the one we're after.
            if (entry.key == key) {
                return true;
            }
            // Move on to the next Entry.
            entry = (IntEntry<T>) entry.next;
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
    public T get(int key) {
        IntEntry[] tab = (IntEntry[]) table;
        int index = (key & 0x7FFFFFFF) % tab.length;

        // Start at beginning of the chain.
        IntEntry<T> entry = tab[index];

        // Follow the chain of PrimitiveHashMap.Entry objects.
        while (entry != null) {
            // Check if the current Entry is the one we're after.
            if (entry.key == key) {
                return entry.value;
            }
            // Move on to the next Entry.
            entry = (IntEntry<T>) entry.next;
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
        IntEntry[] oldTable = (IntEntry[]) table;

        int newCapacity = oldCapacity * 2 + 1;
        IntEntry[] newTable = new IntEntry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity; i-- > 0;) {
            for (IntEntry old = oldTable[i]; old != null;) {
                IntEntry e = old;
                old = (IntEntry) old.next;

                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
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
    public T put(int key, T value) {
        IntEntry[] tab = (IntEntry[]) table;
        int index = (key & 0x7FFFFFFF) % tab.length;

        // Check if the value is already there in this slot.
        for (IntEntry<T> entry = tab[index]; entry != null; entry = (IntEntry<T>) entry.next) {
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

            tab = (IntEntry[]) table;
            //calculate hash again after rehash
            index = (key & 0x7FFFFFFF) % tab.length;
        }

        // Create a new PrimitiveHashMap.Entry and put it in the hashtable
        // so that it's first in the chain for it's slot.
        tab[index] = new IntEntry<T>(key, value, tab[index]);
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
    public T remove(int key) {
        IntEntry[] tab = (IntEntry[]) table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        IntEntry<T> e = tab[index];

        for (IntEntry<T> prev = null; e != null; prev = e, e = (IntEntry<T>) e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = (IntEntry) e.next;
                }

                count--;
                T oldValue = e.value;
                e.value = null;
                return oldValue;
            }
        }
        return null;
    }
    
    /**
     * Map entry with an int key.
     */
    static public class IntEntry<T> extends PrimitiveHashMap.Entry<T> {
        public int key;

        protected IntEntry(int key, T value, Entry<T> next) {
            super(value, next);
            this.key = key;
        }

    }
}
