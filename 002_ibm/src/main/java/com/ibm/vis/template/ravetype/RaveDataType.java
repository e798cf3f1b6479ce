package com.ibm.vis.template.ravetype;

/**
 * Rave2 data type, it can be RaveLength, RaveColor, RaveStyle, RaveColorOffset or RaveGradientFill.
 *
 */
public enum RaveDataType {
    /**
     * The constant names also serve as type names in mismatch messages from reportTypeMismatch.
     */
    RaveLength, 
    RaveColor, 
    RaveGradientFill, 
    RaveColorOffset,
    RaveStyle
}
