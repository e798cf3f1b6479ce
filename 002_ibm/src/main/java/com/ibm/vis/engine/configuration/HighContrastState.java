package com.ibm.vis.engine.configuration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Superseded by ContrastParameters but still stored and copied by VisConfiguration.
 */
@Copyright("(C) Copyright Example Vendor")
public enum HighContrastState
{
   /**
    * Always render in high contrast mode.
    */
   ALWAYS,
   /**
    * Never render in high contrast mode.
    */
   NEVER,
   /**
    * Render in high contrast mode according to the system's default setting.
    */
   SYSTEM_DEFAULT;
}
