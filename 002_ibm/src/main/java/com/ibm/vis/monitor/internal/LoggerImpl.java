/*
 * Implements Logger by sending each message to an ordered list of listeners, after adding a
 * timestamp parameter taken from BasicFactory.getUTCTime. The level-specific helpers, log and
 * logEndTime all pass through logParam, which builds one LogEntryImpl per listener. logStartTime
 * and logEndTime share a map keyed by target name, so each end call must follow a start for the
 * same target, and the elapsed time is logged at Detail level. isTracing reports whether any
 * registered listener asks for Trace output.
 */
package com.ibm.vis.monitor.internal;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.LogListener;
import com.ibm.vis.monitor.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Logger that forwards every log message, stamped with the current time,
 * to all registered listeners.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LoggerImpl implements Logger
{
	/**
	 * Start readings are keyed by target only, because the component is not part of the key, so
	 * two components timing the same target overwrite each other's start.
	 */
	private final HashMap<String,Long> timing=new HashMap<String,Long>();
	/**
	 * addListener keeps this list free of duplicates, and registration order is the order in which
	 * entries are delivered.
	 */
	private final ArrayList<LogListener> listeners=new ArrayList<LogListener>();

	public final boolean hasListeners()
	{
		return !listeners.isEmpty();
	}

	@Override
	public final Logger addListener(LogListener listener)
	{
		// contains uses equals, so adding a listener that is already present leaves the list
		// unchanged, and that listener still receives each entry once.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
		return this;
	}

	@Override
	public final Logger removeListener(LogListener listener)
	{
		listeners.remove(listener);
		return this;
	}

	/**
	 * A second start for the same target before its end replaces the earlier reading.
	 */
	public void logStartTime(LogComponent component,String target)
	{
		timing.put(target,BasicFactory.getSystemTimer());
	}

	public void logEndTime(LogComponent component,String target)
	{
		Long start= timing.get(target);
		if (start==null)
		{
			log(LogLevel.Warning,component,"Timing Failed for "+target+" no matching start call","target",target);
		}
		else
		{
			// Removing the start means a second end call for the same target falls into the
			// warning branch.
			timing.remove(target);
			// Elapsed getSystemTimer ticks are narrowed to int; e.g. a start of 1000 and a current
			// reading of 1250 log time 250 under the message target plus " Timing".
			int time=(int) (BasicFactory.getSystemTimer()-start);
			HashMap<String,Object> params=new HashMap<String,Object>();
			params.put("time",time);
			logParam(LogLevel.Detail,component,target+" Timing", params);
		}
	}


	public void logParam(LogLevel level, LogComponent component, String message, HashMap<String,Object> params)
	{
		// Null is allowed: the shorthand methods below pass null and get a fresh map here.
		if (params==null)
		{
			params=new HashMap<String,Object>();
		}
		// This writes into the caller's own map and replaces any timestamp key already in it.
		params.put(TIMESTAMP_KEY, BasicFactory.getUTCTime());
		// All entries share this one params map, so a listener that changes it changes what later
		// listeners see. The listener list is iterated in place, so accept must not add or remove
		// listeners.
		for(LogListener listener:listeners)
		{
			listener.accept(new LogEntryImpl(level,component,message,params));
		}
	}

	public final void log(LogLevel level,LogComponent component,String message,String key,Object value)
	{
		HashMap<String,Object> params=new HashMap<String,Object>();

		// A null key or a null value leaves the map empty apart from the timestamp that logParam
		// adds.
		if (key!=null && value!=null)
		{
			params.put(key,value);
		}
		logParam(level,component,message,params);
	}

	public final void error(LogComponent component, String message)
	{
		logParam(LogLevel.Error,component,message,null);
	}

	public final void warning(LogComponent component, String message)
	{
		logParam(LogLevel.Warning, component, message, null);
	}

	public final void info(LogComponent component, String message)
	{
		logParam(LogLevel.Info, component, message, null);
	}

	public final void grammarError(LogComponent component, String message)
	{
		logParam(LogLevel.GrammarError, component, message, null);
	}

	public final void grammarWarning(LogComponent component, String message)
	{
		logParam(LogLevel.GrammarWarning,component,message,null);
	}

	public final void grammarInfo(LogComponent component, String message)
	{
		logParam(LogLevel.GrammarInfo, component, message, null);
	}

	public final void detail(LogComponent component, String message)
	{
		logParam(LogLevel.Detail,component,message,null);
	}

	public final void trace(LogComponent component, String message)
	{
		logParam(LogLevel.Trace,component,message,null);
	}

	/**
	 * Returns true as soon as any listener traces. With no listeners it returns false, and a
	 * single listener is asked directly.
	 */
	public final boolean isTracing()
	{
		if (listeners.isEmpty())
		{
			return false;
		}
		else if (listeners.size()==1)
		{
			return listeners.get(0).isTracing();
		}
		else
		{
			for(LogListener listener:listeners)
			{
				if (listener.isTracing())
				{
					return true;
				}
			}
		}
		return false;
	}
}
