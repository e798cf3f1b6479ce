/*
 * Holds an item together with the double priority it is queued by.
 */
package com.ibm.vis.engine.internal.grammar.layout;

/** 
 * Priority queue helper.
 *
 */
class PQHItem<T> {
	final T item;	
	final double priority;
	

	PQHItem(T item, double priority) {
		this.item = item;		
		this.priority = priority;		
	}
	
}
