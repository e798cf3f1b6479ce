/*
 * Lists four match codes, from NO_MATCH to UNIT_MATCH, for comparing units.
 */
package com.ibm.vis.engine.internal.grammar.units;

public enum UnitMatchingCodes
{
    NO_MATCH, MEASURE_MATCH, SYSTEM_MATCH, UNIT_MATCH
}
