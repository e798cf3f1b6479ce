package com.ibm.vis.engine.internal.asynchronous;

import com.ibm.vis.engine.internal.RaveRunnable;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Lists of nested actions that can be executed asynchronously.
 * 
 * AsynchDelegate Interface provides callback based access.
 *
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme\r\n" + 
		"\r\n" + 
		"Acme Insight: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Ltd. 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n" + 
		"\r\n")
public abstract class AsynchAction implements AsynchDelegate, RaveRunnable {
	
   AsynchDelegate delegate; //Action delegate.
   protected boolean cleared = false; //if some one called clear - this tells the action to do nothing further.
   List<AsynchAction> children ; //nested actions.
      
   void registerListener(AsynchDelegate delegate) {
	   this.delegate = delegate;	   
   }
   
   //to be used to notify top level listener of failure for whatever reason.
   public void failed(String message) {
	this.notifyFailed(message);   
   }
   
   //tell top level listener that we are done.
   public void done() {
	   this.notifyComplete(this);
   }
   
   //Add an action
   public void addAction(AsynchAction a) {
	   a.registerListener(this);
	   if (children == null)
		   children = new ArrayList<AsynchAction>();
	   children.add(a);
   }
   
   //a nested action is notifying completeness.
   public void notifyComplete(AsynchAction action) {
	   // Only the reporting child is removed; any child still left means the list is not finished.
	   boolean complete = true;  
	   if (children != null) {
		   for (int i = 0; i< children.size(); i++) {
			   if (children.get(i) == action)
				   children.remove(i--);
			   else complete = false;
		   }
	   }
	   if (complete) {
		   if (delegate != null)
		   delegate.notifyComplete(this);
	   }
	   else runInternal();
   }
    
   //one of the nested actions is reporting that for which ever reason it has failed.
   //any nested actions should stop and clean up.
   public void notifyFailed(String message) {
	   // Clearing first marks this action and every nested child as cleared, so no further child
	   // starts after a failure.
	   clear();
	   if (delegate != null)
	   delegate.notifyFailed(message);
   }
   
   protected void runInternal()  {
	      if (!cleared)
		   if (children != null && children.size() > 0) {
			   // Only the head runs; the rest wait until it reports completion.
			   AsynchAction child = children.get(0);
			   child.run();
		   }
	   }
   
   abstract public void run();

   
   //remove all actions
   void clear() {
	   cleared = true; //don't do anything else
	   if (children != null) {
		   // The size is taken once and slot 0 is removed each pass, so every child is cleared
		   // exactly once.
		   int size = children.size();
		   for (int i = 0; i < size; i++) {
			   children.get(0).clear();
			   children.remove(0);
		   }
	   }
	   
   }
}
