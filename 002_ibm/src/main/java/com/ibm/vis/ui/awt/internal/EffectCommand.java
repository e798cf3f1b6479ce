/*
 * Adapts a plain Runnable into a VisCommand tagged as an interactivity animation, so it can be
 * passed wherever a VisCommand is expected; call just runs it and reports success.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.VisCommand;
import com.ibm.vis.monitor.internal.LoggerImpl;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class EffectCommand extends VisCommand {

    private final Runnable runnable;

    public EffectCommand(String name, Runnable runnable, LoggerImpl cmdLogger) {
        super(null, Type.interactivity, SubType.animation, name);
        this.runnable = runnable;
    }

    @Override
    public Boolean call() throws Exception {
        // Any unchecked exception from the runnable propagates out of call instead of TRUE being
        // returned.
        runnable.run();
        return Boolean.TRUE;
    }
}
