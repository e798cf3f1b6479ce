package com.ibm.vis.monitor.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogEntry;
import com.ibm.vis.monitor.LogLevel;

import java.util.HashMap;
import java.util.Set;

/**
 * Encapsulates a log event.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LogEntryImpl implements LogEntry 
{
	private final LogComponent component;
	private final String message;
	private final LogLevel level;
	private final HashMap<String,Object> parameters;
	
	/**
	 * Package-private; the map is stored as given, not copied, so later changes by the caller show
	 * through getParameters.
	 */
	LogEntryImpl(LogLevel level,LogComponent component,String message,HashMap<String,Object> params)
	{
		this.component=component;
		this.message=message;
		this.level=level;
		parameters=params;
	}

	/**
	 * @return one-line textual description
	 */
	@Override
	public String getMessage()
	{
		return message;
	}

	/**
	 * @return the component reporting the message.
	 */
	@Override
	public LogComponent getComponent()
	{
		return component;
	}

	/**
	 * @return the severity of the log entry.
	 */
	@Override
	public LogLevel getLevel()
	{
		return level;
	}

	/**
	 * Shared empty array returned instead of allocating one each time there are no parameters.
	 */
	private static final String[] NO_KEYS=new String[0];
	/**
	 * @return the parameter keys of the log message, an empty array if there are none.
	 */
	@Override
	public String[] getParameterKeys()
	{
		// A null map is treated the same as an empty one.
		if (parameters==null)
		{
			return NO_KEYS;
		}
		Set<String> keys= parameters.keySet();
		int keyCount=keys.size();
		if (keyCount==0)
		{
			return NO_KEYS;
		}
		// Key order follows HashMap iteration and is not stable across runs or insertions.
		return keys.toArray(new String[keyCount]);
	}

	/**
	 * @param key the key, one of the list returned by getParameterKeys.
	 * @return the value of the given parameter.
	 */
	@Override
	public Object getParameterValue(String key)
	{
		// Returns null both for a missing key and when there are no parameters.
		if (parameters==null)
		{
			return null;
		}
		return parameters.get(key);
	}


	/**
	 * Exposes the live map, not a copy; callers can change what other listeners see.
	 */
	public HashMap<String,Object> getParameters()
	{
		return parameters;
	}

	/**
	 * @return the entry as a log entry string.
	 */
	@Override
	public String toString()
	{
		// Example: "Warning:WebEngine:Timing Failed for x".
		return level+":"+component+":"+message;
	}
}
