package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.concurrent.Callable;

/**
 * A unit of work run by the VisCommandExecutor, one at a time in the order given. The type tells
 * what the command does; the subtype lets the executor keep a running command of one kind while
 * it drops the others (CancellableSingleThreadExecutor.selectiveClearQueue).
 */
public abstract class VisCommand implements Callable<Object> {

	public enum Type {
		render, interactivity
	}

	public enum SubType {
		general, animation
	}

	/** Logger for the command's own messages; may be null. */
	protected final LoggerImpl logger;

	private final Type type;

	private final SubType subType;

	/**
	 * Returned by toString; the executor does not use it to order or drop commands.
	 */
	private final String name;

	protected VisCommand(LoggerImpl logger, Type type, SubType subType, String name) {
		this.logger = logger;
		this.type = type;
		this.subType = subType;
		this.name = name;
	}

	/**
	 * Final, so a subclass always reports the type the command was made with.
	 */
	public final Type type() {
		return type;
	}

	public final SubType subType() {
		return subType;
	}

	@Override
	public String toString() {
		return name;
	}
}
