/*
 * Contrast rules for a dark background. The constructor marks the tool as dark and sets the
 * default and near-background fill colours on the ContrastTool base. The overrides decide how
 * backgrounds are adjusted, how contrast ratios against the foreground and background luminance
 * are computed, and how the default colour scale is shifted.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
class DarkBackgroundContrastTool extends ContrastTool {

    protected DarkBackgroundContrastTool(double foregroundLumaniance,
            double backgroundLumaniance, boolean equalize, String modifiedGenericListLabel,
            double minThreshold, String contrastGenericListLabel, double e) {
        super(foregroundLumaniance, backgroundLumaniance, equalize, modifiedGenericListLabel,
                minThreshold, contrastGenericListLabel, e);

        isLightBackground = false;


        defaultFillColor = "#787878";
        nearBackgroundFillColor = "#363636";

    }

    @Override
    public StyleSpec adjustBackground(StyleSpec spec, boolean checkCount) {

        // Objects that isTransparentObject reports as transparent keep their fill and only have
        // their outline replaced with foregroundColor; all others go through setForeAndBackground.
        if (isTransparentObject(spec, checkCount)) {

            replaceOutline(spec, foregroundColor);

            return spec;
        } else
            return setForeAndBackground(spec);
    }

    @Override
    protected double getContrastRatioWithForeground(double[] rgb) {

        // When isAlphaZero reports true, the fixed value 99 is returned instead of a luminance
        // ratio.
        if (isAlphaZero(rgb))
            return 99;

        double lumaniance = getLuminance(rgb);

        // Divides the larger luminance by the smaller, so the ratio is at least 1 whichever is
        // brighter; luminance 0.2 against foreground 0.8 gives 4.
        if (lumaniance < foregroundLumaniance)
            return foregroundLumaniance / lumaniance;
        else
            return lumaniance / foregroundLumaniance;
    }

    @Override
    protected double getContrastRatioWithBackground(double[] rgb) {

        if (isAlphaZero(rgb))
            return 99;

        double lum = getLuminance(rgb);

        // Not inverted: colours lighter than the background give ratios above 1, such as 0.5 over
        // 0.05 giving 10, and darker colours fall below 1.
        return lum / backgroundLumaniance;
    }

    @Override
    protected MappingSpec[] getShiftedDefaultMapping(boolean animation) {

        ColorSpec[] colorSpecs = new ColorSpec[11];

        // Eleven colours are sampled at temperature 0, 0.1 and so on up to 1.0; with animation
        // each is shifted toward the foreground, otherwise toward the background, before
        // makeDefaultMappings wraps them.
        for (int i = 0; i < 11; i++) {

            ColorNew color = ColorUtil.temperature(i * .1);

            color = animation ? shiftTowardForeground(color) : shiftTowardBackground(color);

            colorSpecs[i] = convertToColorSpec(color);
        }

        return makeDefaultMappings(colorSpecs);
    }
}
