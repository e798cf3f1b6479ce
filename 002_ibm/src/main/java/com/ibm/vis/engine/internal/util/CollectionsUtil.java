package com.ibm.vis.engine.internal.util;

import java.util.List;

public class CollectionsUtil
{
    /**
     * Determines if the list is sorted with the specified comparator,
     * in either ascending or descending order.
     * @param list
     * @param comparator
     * @return true if the list is sorted
     */
    public static boolean isSorted(List list, ObjectComparator comparator) 
    {
		assert(list != null);
		assert(comparator != null);    	
		// Any list of two or fewer items is counted as sorted, in one direction or the other.
		if( list.size() <= 2) return true; 
    	int diff = comparator.compare(list.get(1), list.get(0));		
		for( int i = 2; i < list.size(); i++ )
		{
			int prev = diff;
			diff = comparator.compare(list.get(i), list.get(i-1));
			// Equal neighbours (a diff of 0) never break the order, and the last non-zero diff
			// is kept, so a direction change right after an equal pair is still caught.
			if((prev < 0 && diff > 0 ) || (prev > 0 && diff < 0 ))
			{
				return false;
			}
			if (diff == 0) diff = prev;
		}
		return true;       
    }
    
	static boolean isSortedAscending( List list, ObjectComparator comparator) 
	{
		assert(list != null);
		assert(comparator != null);
		if( list.size() <= 1) return true;
		// The direction is judged from the first pair of neighbouring items that differ.
		for (int i = 1; i < list.size(); i++)
		{
			int c = comparator.compare(list.get(i-1), list.get(i));
			if (c != 0) return c < 0;
		}
		return true; 
	}
   
	/**
	 * Binary search method that handls both ascending and descending order.
	 * See Java.util.Collections.binarySearch if you know the list is sort ascending. 
	 * @param l
	 * @param comparator
	 * @param key
	 * @return
	 */   
	public static int binarySearch(List l, ObjectComparator comparator, Object key) 
	{
		boolean isSortAscending = isSortedAscending( l, comparator);
		
		return doBinarySearch(l, comparator, key, isSortAscending);		
	}
			
	static int doBinarySearch(List l, ObjectComparator comparator, Object key,
			boolean isSortAscending)
	{
		// similar to Collections.binarySearch()
	    int lo = 0;
	    int hi = l.size()-1;

	    while (lo <= hi) {
		// Integer division already rounds down for non-negative values, so floor does not change
		// the result. lo + hi can overflow on lists longer than about a billion items.
		int i = (int) Math.floor((lo + hi)/2);
		Object midVal = l.get(i);
		if( isSortAscending && comparator.compare( midVal, key ) < 0 ||
				!isSortAscending && comparator.compare( midVal, key ) > 0 )
		    lo = i + 1;
		else if( isSortAscending && comparator.compare( midVal, key ) > 0 ||
				!isSortAscending && comparator.compare( midVal, key ) < 0)
		    hi = i - 1;
	        else
		    return i;
	    }
	    // Unlike Collections.binarySearch, this returns -1 and gives no insertion point.
	    return -1;  // key not found.
	}
    
    
	/**
	 * Reverses the order of a list in place.
	 * Do not use this unless the list is modifiable.
	 * @param list
	 */
	public static void reverse(List<?> list) 
	{
		int size = list.size();
		// Only the first half is walked, since each swap places two items; the middle item of an
		// odd-length list stays where it is.
		int size_1 = size >> 1;
		for (int i = 0; i < size_1; i++)
			swap(list, i, size - i - 1);
	}
	/**
	 * swaps the locations of 2 items in the list
	 * the items must always stay in the list so just replace the order
	 * @param list
	 * @param i
	 * @param j
	 */
    private static void swap(List list, int i, int j) 
    {
        Object o1 = list.get(i);
        Object o2 = list.get(j);
        list.set(j, o1);
        list.set(i, o2);
    }
}
