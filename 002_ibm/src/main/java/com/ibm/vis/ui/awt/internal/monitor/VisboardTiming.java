package com.ibm.vis.ui.awt.internal.monitor;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logger for the Visboard. Records operation timings and adds the current thread name
 * to logged parameters.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class VisboardTiming extends LoggerImpl {

	/**
	 * Divisor turning a System.nanoTime difference into milliseconds, e.g. 2,500,000 ns / 1e6 =
	 * 2.5 ms.
	 */
	private static final double TIMING_FACTOR = 1e6;  // convert from ns to ms

	/**
	 * Keyed by operation name, so one entry gathers every run of that operation until
	 * resetTimingData; the plain HashMap is not synchronized.
	 */
	private Map<String, TimingDetail> times = new HashMap<String, TimingDetail>();

	/** Clear out all timing detail data
	 */
	public void resetTimingData() {
		times.clear();
	}

	/** Log the JVM and system version information
	 * @param owner - component to log for (or null)
	 */
	public void logSystemInfo(LogComponent owner) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("OS Name", System.getProperty("os.name"));
		data.put("OS Version", System.getProperty("os.version"));
		data.put("Architecture", System.getProperty("os.arch"));
		data.put("JVM Version", System.getProperty("java.runtime.version"));
		data.put("JVM Spec", System.getProperty("java.specification.version"));
		data.put("JVM Vendor", System.getProperty("java.vm.vendor"));
		data.put("Processors", Runtime.getRuntime().availableProcessors());
		// Integer division by 1,048,576 rounds down, e.g. 1,610,612,736 bytes gives 1536 MB.
		data.put("JVM  Max Memory (MB)", Runtime.getRuntime().maxMemory() / (1024L * 1024L));
		this.logParam(LogLevel.Info, owner, "JVM and System Info", data);
	}

	/** Log the message -- and add in the current threadName info */
	@Override
	public void logParam(LogLevel level, LogComponent owner, String message,
			HashMap<String, Object>dataValues) {

		if (dataValues == null) {
			dataValues = new HashMap<String, Object>();
		}

		// Overwrites any caller value under "thread" and changes the caller's map; a null map is
		// swapped for a new empty one first.
		dataValues.put("thread", Thread.currentThread().getName());
		super.logParam(level, owner, message, dataValues);
	}

	/** Log the start time for an operation -- and record in timingdata */
	@Override
	public void logStartTime(LogComponent owner, String operation) {
		TimingDetail data = times.get(operation);
		if (data == null) {
			data = new TimingDetail();
			times.put(operation, data);
		}
		data.startTime = System.nanoTime();
	}

	/** Log the end time for an operation -- and record in timingdata */
	@Override
	public void logEndTime(LogComponent owner, String operation) {
		TimingDetail data = times.get(operation);
		// An end with no earlier start for this name only logs a warning; a repeated end after one
		// start is timed again from the same startTime.
		if (data == null) {
			this.log(
					LogLevel.Warning,
					owner,
					"End Timing -- failed; no matching start call",
					"target",
					operation);
		} else {
			HashMap<String, Object> result = new HashMap<String, Object>();
			data.finishTiming(result);
			this.logParam(
					LogLevel.Detail,
					owner,
					operation + " Timing",
					result);
		}
	}

	/** Private helper class to record the various timings */
	private final class TimingDetail {

		private long startTime;
		private long endTime;
		private List<Double /*ms*/> times = new ArrayList<Double>();

		/** Finish off the timing -- put the relevant stats and info in the target map
		 * @param map map receiving the results
		 */
		public synchronized void finishTiming(HashMap<String, Object> map) {
			endTime = System.nanoTime();
			// Uses the last startTime set for this operation, so nested or overlapping starts of
			// one name overwrite each other and time only the latest.
			double elapsed = (double)(endTime - startTime) / TIMING_FACTOR;
			// Every finished run stays in the list, so min, median and max cover all runs since
			// the last reset and the list grows without bound.
			times.add(elapsed);
			Collections.sort(times);
			int size = times.size();
			double min = times.get(0);
			// Averages the two middle entries, which are the same entry when the count is odd: for
			// 4 runs this averages indices 2 and 1, for 3 runs it takes index 1 twice.
			double median = (times.get(size / 2) + times.get((size - 1) / 2)) / 2.0;
			double max = times.get(size - 1);
			map.put("elapsed", elapsed);
			map.put("min/median/max", new double[] {min, median, max});
			map.put("unit", "ms");
		}
	}
}
