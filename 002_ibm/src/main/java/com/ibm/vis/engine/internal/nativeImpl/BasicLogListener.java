/*
 * Prints each accepted log entry to standard output as a time of day, the level, the message and
 * any extra parameters. Trace entries are dropped unless the public tracing flag is set, and
 * isTracing reports that same flag.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.monitor.LogEntry;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.LogListener;
import com.ibm.vis.monitor.internal.LogEntryImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class BasicLogListener extends LogListener {

	/**
	 * Holds only the time of day with milliseconds on a 12-hour clock, so 14:05:09.042 prints as
	 * 02:05:09.042.
	 */
	private final DateFormat df = new SimpleDateFormat("hh:mm:ss.SSS");
	public boolean tracing = false;

	@Override
	public void accept(LogEntry entry) {
		// Every level other than Trace always prints.
		if (!tracing && entry.getLevel() == LogLevel.Trace) {
			return;
		}
		// Entries that are not LogEntryImpl fail this cast with ClassCastException.
		HashMap<String, Object> params = ((LogEntryImpl) entry).getParameters();
		// A missing timestamp leaves ts null, so the unboxing below throws NullPointerException.
		Long ts = (Long) params.get("timestamp");
		String date = df.format(new Date(ts.longValue()));
		// The timestamp is removed only so the printed map shows the other parameters, and it is
		// put back after printing.
		Object tsObj = params.remove("timestamp");
		if (params.isEmpty()) {
			System.out.println(date + " " + entry.getLevel() + ":  \t" + entry.getMessage());
		} else {
			System.out.println(date + " " + entry.getLevel() + ":  \t" + entry.getMessage() + "  \t" + params);
		}
		params.put("timestamp", tsObj);
	}

	@Override
	public boolean isTracing() {
		return tracing;
	}

}
