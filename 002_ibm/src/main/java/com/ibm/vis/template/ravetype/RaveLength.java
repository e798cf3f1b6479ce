/*
 * Holds a length as a number plus an optional unit suffix taken from a fixed list. setValue
 * accepts a Number or a string such as "12px" and splits it into the two fields, setLength sets
 * both directly after checking the unit, and getValue joins them back, returning a bare Number
 * when no unit is stored and a string otherwise.
 */
package com.ibm.vis.template.ravetype;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

public class RaveLength extends AbstractDataType {

    /**
     * Order matters because the scan stops at the first matching suffix: "%%" is listed before "%"
     * so that "50%%" loses both percent signs instead of leaving "50%" to fail parsing.
     */
    private final static String [] UNITS = { "%%", "%", "px", "pt", "pc", "cm", "mm", "in" };
    
    private Number numericValue = null;
    private String unitValue = null;
        
    @Override
    public void setValue(Object value) {
        
        if (BasicFactory.isNumber(value)) {
            
            numericValue = (Number) value;
            
        } else if (BasicFactory.isString(value)) {
            
            String aValue = ((String) value).trim();
            
            //Determine if a unit is included            
            boolean aIsStop = false;
            // Example: " 12 px" is trimmed to "12 px", matches "px", is cut to "12 ", and the
            // second trim below leaves "12", parsed as the Double 12.0.
            for (int aIndex = 0; (aIndex < UNITS.length) && (!aIsStop); ++aIndex) {
                if (aValue.endsWith(UNITS[aIndex])) {
                    aIsStop = true;
                    unitValue = UNITS[aIndex];
                    //Remove unit from value
                    aValue = aValue.substring(0, aValue.length() - UNITS[aIndex].length());

                }
            }
            
            
            //Convert
            try {
                numericValue = Double.valueOf(aValue.trim());
            } catch (NumberFormatException aException) {
                reportTypeMismatch(value, "RaveLength");
            }
            
        } else {
            reportTypeMismatch(value, "RaveLength");
        }
        
    }
    
    @Override
    public Object getValue() {
        Number aValue = numericValue;
        // Values that BasicFactory.isInteger accepts are re-boxed as Long, so the joined string
        // carries no fractional part.
        if (BasicFactory.isInteger(numericValue)) {
            aValue = Long.valueOf(numericValue.longValue());
        }
        
        if (unitValue == null) {
            return aValue;
        } else {
            return "" + aValue + unitValue;
        }
    }

    /**
     * Set length using number and unit.
     * @param  pValue Numeric value
     * @param  pUnit  Unit value
     * @see    #getValue()
     */
    public void setLength(Number pValue, String pUnit) {
        
        if (!isValidUnit(pUnit)) {
                reportTypeMismatch((pValue == null ? "" : pValue) + pUnit, "RaveLength");            
        }
        
        numericValue = pValue;
        unitValue = pUnit;
    }
    
        
    /**
     * A null or empty unit counts as valid and means no unit. An empty unit is still stored as-is,
     * so getValue then returns a string rather than a Number.
     */
    private static boolean isValidUnit(String pUnit) {
        
        boolean aOk = false;

        if ((pUnit == null) || (pUnit.length() == 0)) {
            aOk = true;
            
        } else {
                        
            for (int aIndex = 0; (aIndex < UNITS.length) && (!aOk); ++aIndex) {
                if (UNITS[aIndex].equals(pUnit)) {
                    aOk = true;
                }
            }
        }
        
        return aOk;
        
    }
    
    @Override
    public RaveDataType getType() {
        
        return RaveDataType.RaveLength;
        
    }

}
