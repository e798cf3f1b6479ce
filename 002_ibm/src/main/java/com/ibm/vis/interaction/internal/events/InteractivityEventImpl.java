/*
 * Abstract base for interactivity events that takes its event behaviour from RaveEventImpl and
 * gives every subclass one shared event group.
 */
package com.ibm.vis.interaction.internal.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.InteractivityEvent;
import com.ibm.vis.interaction.events.RaveEventImpl;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
public abstract class InteractivityEventImpl extends RaveEventImpl implements InteractivityEvent
{

  /**
   * Returns the same constant string for every instance, so all subclasses share one group unless
   * they override it.
   */
  @Override
  public Object getEventGroup()
  {
    return "InteractivityEvent";
  }

}
