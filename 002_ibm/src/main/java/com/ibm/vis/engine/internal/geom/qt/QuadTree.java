package com.ibm.vis.engine.internal.geom.qt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A QuadTree is a spatial access data structure that allows fast retrieval of elements that intersect a query box
 * (for example a "rubber band"). The caller specifies these elements by their bounds, and each node that holds too many
 * elements is split into four quadrants of its own area. The co-ordinate system has the origin at the top-left (0,0) top is minY and left is minX.
 * The root is initialized with specific bounds.
 *
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class QuadTree<T> {

	private final int maxListSize;
	
	private final double left;
	private final double right;
	private final double top;
	private final double bottom;

	private final List<QTItem<T>> covering=new ArrayList<QTItem<T>>();
	private List<QTItem<T>> intersecting=new ArrayList<QTItem<T>>();
	private QuadTree<T> NW;
	private QuadTree<T> NE;
	private QuadTree<T> SW;
	private QuadTree<T> SE;
	
	public QuadTree(int maxListSize,double top,double left,double bottom,double right) {
		this.maxListSize=maxListSize;
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}

	
	public void add(QTItem<T>qtItem){
		int test=qtItem.testIntersection(top,left,bottom,right);
		// A covering item stays at this node and is never passed down, so it never counts toward
		// the split limit.
		if (test==QTItem.COVER) covering.add(qtItem); // don't split if the item covers the whole square
		else {
			if (test==QTItem.HIT){
				// A null intersecting list marks an inner node whose four children exist. The item
				// goes to every child, and each child drops it if it misses.
				if (intersecting==null) {
					NW.add(qtItem);
					NE.add(qtItem);
					SW.add(qtItem);
					SE.add(qtItem);					
				} else {
					intersecting.add(qtItem);
					if (intersecting.size()>maxListSize) {
						// A list past maxListSize is split only while the node's area is above 1.
						// At area 1 or below the list keeps growing, which stops the recursion on
						// dense clusters.
						if ((right-left)*(bottom-top)>1) split();
					}
				}
			}
		}
	}

	public void remove(QTItem<T>qtItem){
		int test=qtItem.testIntersection(top, left, bottom, right);
		if (test==QTItem.MISS) return;
			// An item may sit in covering here and also in several children, so a remove must
			// visit every node the item's bounds reach.
			removeMatch(covering,qtItem);
			if (intersecting==null) {
				NW.remove(qtItem);
				SE.remove(qtItem);
				SW.remove(qtItem);					
				NE.remove(qtItem);
			} else {
				removeMatch(intersecting,qtItem);
			}
	}
	
	public boolean intersects(double sqtop,double sqleft,double sqbottom,double sqright){
		if (bottom<=sqtop) return false;
		if (right<=sqleft) return false;
		if (top>=sqbottom) return false;
		if (left>=sqright) return false;
		// Any covering item contains this whole node, and the node overlaps the query, so no item
		// test is needed.
		if (covering.size()>0) {
			return true;
		}
		if (intersecting==null) {
			if (NW.intersects(sqtop, sqleft, sqbottom, sqright)) return true;	
			if (NE.intersects(sqtop, sqleft, sqbottom, sqright)) return true;		
			if (SW.intersects(sqtop, sqleft, sqbottom, sqright)) return true;	
			if (SE.intersects(sqtop, sqleft, sqbottom, sqright)) return true;	
		}	else {
			for (QTItem<T> qq :intersecting){
				if (qq.testIntersection(sqtop,sqleft,sqbottom,sqright)!=QTItem.MISS) {
					return true;
				}
			}
		}
	return false;
	}
	
	/**
	 * 
	 * @param set - results collects in here
	 * @param sqtop - query area
	 * @param sqleft - query area
	 * @param sqbottom - query area
	 * @param sqright - query area
	 * @param plimit - performance aid - stops descending once the result set holds at least this many items
	 */
	public void addIntersecting(Set<QTItem<T>> set,double sqtop,double sqleft,double sqbottom,double sqright,int plimit){
		if (bottom<=sqtop) return;
		if (right<=sqleft) return;
		if (top>=sqbottom) return;
		if (left>=sqright) return;
		set.addAll(covering);
		// With plimit reached, the search stops before children and leaf items. The set may then
		// hold fewer than all hits, and how many it holds depends on traversal order.
		if (set.size()>=plimit) return;
		if (intersecting==null) {
			NW.addIntersecting(set, sqtop, sqleft, sqbottom, sqright, plimit);	
			NE.addIntersecting(set, sqtop, sqleft, sqbottom, sqright, plimit);
			SW.addIntersecting(set, sqtop, sqleft, sqbottom, sqright, plimit);	
			SE.addIntersecting(set, sqtop, sqleft, sqbottom, sqright, plimit);
		}	else {
			for (QTItem<T> qq :intersecting){
				if (qq.testIntersection(sqtop,sqleft,sqbottom,sqright)!=QTItem.MISS) {
					set.add(qq);
				}
			}
		}
	}
	
	/**
	 * Matches on the wrapped item by reference, not on the QTItem or its bounds. Only the first
	 * match is removed. The bounds passed to remove must still reach the nodes where the item was
	 * stored.
	 */
	private QTItem<T> removeMatch(List<QTItem<T>> list,QTItem<T>qtItem){
		for (int i=0;i<list.size();i++){
			if (list.get(i).item==qtItem.item) {
				return list.remove(i);
			}
		}
		return null;
	}
	
	/**
	 * Example: a node spanning 0..100 by 0..100 splits at 50,50. Items that cover a quadrant go to
	 * that child's covering list, so they are not counted again.
	 */
	private void split(){
		double midx=(this.left+this.right)/2;
		double midy=(this.top+this.bottom)/2;
		
		this.NW=new QuadTree<T>(maxListSize,this.top,this.left,midy,midx);
		this.NE=new QuadTree<T>(maxListSize,this.top,midx,midy,this.right);
		this.SW=new QuadTree<T>(maxListSize,midy,this.left,this.bottom,midx);
		this.SE=new QuadTree<T>(maxListSize,midy,midx,this.bottom,this.right);
		for (QTItem<T> qq :intersecting){
			NW.add(qq);
			NE.add(qq);
			SW.add(qq);
			SE.add(qq);
		}
		// From this point the node counts as inner, and add, remove and the queries all recurse
		// into the four children.
		intersecting=null;
	}
	
	/**
	 * Square brackets mark an inner node, parentheses a leaf, and braces covering items.
	 */
	public String structureDebug(){
		if (this.intersecting==null){
			return "[" +listdebug(covering,true)+NW.structureDebug()+NE.structureDebug()+SW.structureDebug()+SE.structureDebug()+"]";
		} else {
			return "("+listdebug(covering,true)+listdebug(intersecting,false)+")";
		}
	}
	
	private String listdebug(List<QTItem<T>> list,boolean braces){
		String r="";
		for (QTItem<T> qq :list){
			r=r+qq.item.toString();
		}
		if (braces && r.length()>0) r="{"+r+"}";
		return r;
	}
}
