/*
 * Builds a stagger legend entry with fixed ticks and with color aesthetics taken from a small
 * in-memory grammar, so any shape can be colored the way that entry colors its own. createMock
 * compiles a grammar with one element whose color maps a field onto a grey-to-red ramp, extracts
 * that element's aesthetics, and passes them with two ticks labelled 100 and 75 to the superclass.
 * applyAestheticToMock then runs the superclass's applyAesthetics on a given shape.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Builder;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.AestheticSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.ColorSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.MappingSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.StyleSpec;

public class MockStaggerLegendEntry extends StaggerLegendEntry {

    public MockStaggerLegendEntry(BoundsSpec outerBounds,
            StyleSpec parentStyle, Vis vis, Tick tick1, Builder element1Builder,
            Aesthetic[] postAestheticsForElement1,
            LabelProducer labelProducer, StyleSpec labelStyle,
            Builder preAestheticsForElement1, StyleSpec element1Style,
            boolean hasDuplicate, Tick tick2) {
        // All arguments go unchanged to StaggerLegendEntry.
        super(outerBounds, parentStyle, vis, tick1, element1Builder,
            postAestheticsForElement1, labelProducer, labelStyle,
            preAestheticsForElement1, element1Style, hasDuplicate,
            tick2);
    } 
    
    

    public static MockStaggerLegendEntry createMock(Vis vis, String valueField) {
        Aesthetic[] aesthetics = getAestheticArray(vis, valueField);
        Tick tick1 = new Tick("100", 1, 100);
        Tick tick2 = new Tick("75", 0.75, 75);
        // Only vis, the aesthetics and the two ticks are given; bounds, styles, builders and the
        // label producer are null, and hasDuplicate is false.
        return new MockStaggerLegendEntry(null, null, vis, tick1, null,
            aesthetics, null, null, null, null, false, tick2);
    }

    /**
     * Exposes the inherited applyAesthetics so a caller can color a shape with the aesthetics
     * built in getAestheticArray.
     */
    public Shape applyAestheticToMock(Shape shape) {
        return applyAesthetics(shape);
    }

    /**
     * Describes one element with a half-transparent fill and a color aesthetic that goes from #888
     * at position 0 to red at position 1.
     */
    private static Aesthetic[] getAestheticArray(Vis vis,
            String valueField) {
        GrammarSpec grammar = new GrammarSpec();
        ColorSpec semitransparent = new ColorSpec();
        semitransparent.a = 0.5;
        StyleSpec nonLegendStyle = new StyleSpec();
        nonLegendStyle.fill = semitransparent;
        MappingSpec mapping1 = new MappingSpec();
        mapping1.at = 0;
        mapping1.color = "#888";
        MappingSpec mapping2 = new MappingSpec();
        mapping2.at = 1;
        mapping2.color = "red";
        MappingSpec[] colorLow2High = new MappingSpec[] { mapping1, mapping2 };
        ReferenceSpec field = new ReferenceSpec();
        field.$ref = "new";
        AestheticSpec colorAesthetic = new AestheticSpec();
        colorAesthetic.mapping = colorLow2High;
        // The aesthetic modifies the property named by the caller's valueField.
        colorAesthetic.modifies = valueField;
        colorAesthetic.field = field;
        ElementsSpec ellipseSpec = new ElementsSpec();
        ellipseSpec.style = nonLegendStyle;
        ellipseSpec.color = new AestheticSpec[] { colorAesthetic };
        grammar.elements = new ElementsSpec[] { ellipseSpec };
        // Constructing Grammar compiles the spec; elements[0] is the single element defined above.
        Grammar regularGrammar = new Grammar(null, null, vis, null, grammar, 0);
        Element element = regularGrammar.elements[0];
        // The aesthetics come from the compiled element together with its spec, in the form the
        // superclass applies.
        Aesthetic[] aesthetics = Aesthetic.findAesthetics(element, element.spec);
        return aesthetics;
    }

}
