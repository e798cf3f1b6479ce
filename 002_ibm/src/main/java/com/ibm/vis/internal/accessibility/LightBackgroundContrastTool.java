/*
 * Contrast rules for a light background. The constructor marks the tool as light and sets the
 * default and near-background fill colours on the ContrastTool base. The overrides leave
 * transparent objects untouched, compute contrast ratios against the foreground and background
 * luminance, and build a shifted default colour scale.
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
class LightBackgroundContrastTool extends ContrastTool {

    protected LightBackgroundContrastTool(double foregroundLumaniance,
            double backgroundLumaniance, boolean equalize, String modifiedGenericListLabel,
            double minThreshold, String contrastGenericListLabel, double e) {
        super(foregroundLumaniance, backgroundLumaniance, equalize, modifiedGenericListLabel,
                minThreshold, contrastGenericListLabel, e);

        isLightBackground = true;


        defaultFillColor = "#aaaaaa";
        nearBackgroundFillColor = "#ebebeb";

    }

    @Override
    public StyleSpec adjustBackground(StyleSpec spec, boolean checkCount) {

        // Objects reported as transparent are returned unchanged, whereas the dark-background tool
        // replaces their outline.
        if (isTransparentObject(spec, checkCount)) {
            return spec;
        } else
            return setForeAndBackground(spec);
    }

    @Override
    protected double getContrastRatioWithForeground(double[] rgb) {
        // When isAlphaZero reports true, the fixed value 99 is returned in place of a ratio.
        if (isAlphaZero(rgb))
            return 99;

        double val = getLuminance(rgb);

        // Colour luminance over foreground luminance: 0.5 against 0.05 gives 10, and a colour
        // darker than the foreground gives less than 1.
        return val / foregroundLumaniance;

    }

    @Override
    protected double getContrastRatioWithBackground(double[] rgb) {
        if (isAlphaZero(rgb))
            return 99;

        // Background luminance over colour luminance, so darker colours score higher: 0.9 against
        // 0.3 gives 3.
        return backgroundLumaniance / getLuminance(rgb);
    }

    @Override
    protected MappingSpec[] getShiftedDefaultMapping(boolean animation) {

        ColorSpec[] colorSpecs = new ColorSpec[11];

        // Samples temperature at 0, 0.1 and so on up to 1.0, shifting toward the foreground for
        // animation and toward the background otherwise.
        for (int i = 0; i < 11; i++) {

            ColorNew color = ColorUtil.temperature(i * .1);

            color = animation ? shiftTowardForeground(color) : shiftTowardBackground(color);

            colorSpecs[i] = convertToColorSpec(color);
        }

        return makeDefaultMappings(colorSpecs);
    }
}
