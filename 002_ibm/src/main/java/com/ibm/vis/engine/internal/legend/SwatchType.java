package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.template.JSONSerialization;

import java.util.List;

/**
 * Used for determining how to lay out the swatch for an element based on the type of element
 * and the style of that element. Basically, a class-ified way to deal with different swatches
 * and their metadata.
 */
@Copyright("Copyright Example Corp.")
public class SwatchType {
   /**
    * The type of swatch (one of the type constants listed below)
    */
   private final int type;

   /**
    * The element style the swatch should use
    */
   private final StyleSpec style;

   /**
    * The style to use for the symbol (if applicable)
    */
   private final StyleSpec symbolStyle;

   /**
    * indicates there are mixed types/styles/symbols from different sources
    */
   private final boolean mixedSources;

   /**
    * Used as a type when the combined types are incompatible with one another
    */
   private static final int INCOMPATIBLE_TYPES = 0;
   /** For elements that are points */
   public static final int POINT = 1;
   /** For elements that are lines */
   public static final int LINE = 2;
   /** For elements that are lines and have points */
   public static final int LINE_WITH_POINTS = 3;
   /** For elements that are areas but interpolated (e.g., which have curves on the edges) */
   public static final int AREA_SMOOTHED = 4;
   /** For elements that are area shapes with lines on the edges */
   public static final int AREA_UNSMOOTHED = 5;
   /** For intervals */
   public static final int INTERVAL = 6;
   /** For Edges */
   public static final int EDGE = 7;
   /** For Paths */
   public static final int PATH = 8;
   /** For polygons */
   public static final int POLYGON = 9;
   /** For Schema */
   public static final int SCHEMA = 10;
   /** For labels */
   public static final int TEXT = 11;
   /** For anything else */
   public static final int FALLBACK = 12;

   /**
    * Used as a style to indicate that there are known to be incompatible styles in a set of things
    */
   private static final String INCOMPATIBLE_STYLES = "NOPE";

   /**
    * Create a SwatchType
    * @param type
    *     one of the type constants describing what kind of swatch should be created
    * @param style
    *     the appropriate style to use (null = use default)
    * @param symbolStyle
    *     the appropriate style for the symbol, if one is to be shown (null = use default)
    * @param mixedSources
    *     true if this is a swatch built from more than one source
    */
   private SwatchType(int type, StyleSpec style, StyleSpec symbolStyle, boolean mixedSources) {
      this.type = type;
      this.style = style;
      this.symbolStyle = symbolStyle;
      this.mixedSources = mixedSources;
   }

   public final int getType() {
      return type;
   }

   public final StyleSpec getStyle() {
      return style;
   }

   public final StyleSpec getSymbolStyle() {
      return symbolStyle;
   }

   public final boolean hasMixedSources() {
      return mixedSources;
   }

   public static SwatchType makeForFallback() {
      StyleSpec myStyle = new StyleSpec();
      myStyle.symbol = "square";
      myStyle.outline = "#000";
      myStyle.fill = "#aaa";
      return new SwatchType(FALLBACK, myStyle, null, false);
   }

   /**
    * Constructs a swatch for a set of aesthetics, possibly coming from several elements
    * or label producers
    *
    * @param aesthetics
    *    The set of aesthetics for a single aesthetic type
    * @param legendSpec
    *    The full legend spec for this aesthetic (can be null)
    * @return
    *    The swatch for the set of aesthetics (if the aesthetics didn't all come from same source,
    *    then the swatch is forced to the best we can find)
    */
   public static SwatchType makeForAesthetics(List<Aesthetic> aesthetics, LegendSpec legendSpec) {
      SwatchType swatch;
      int size = aesthetics.size();
      Aesthetic firstAesthetic = aesthetics.get(0);
      Element firstElement = firstAesthetic.element;
      LabelProducer firstLabel = firstAesthetic.labelProducer;
      if (size == 1) {
         if (firstLabel == null) {
            swatch = makeForElement(firstElement, legendSpec);
         } else {
            swatch = makeForLabelProducer(firstLabel);
         }
      } else {
         boolean mixed = false;
         for (int i = 1; !mixed && i < size; i++) {
            Aesthetic nextAesthetic = aesthetics.get(i);
            // Sources count as mixed when element or label producer differ by identity from the
            // first aesthetic.
            mixed = (nextAesthetic.element != firstElement) || (nextAesthetic.labelProducer != firstLabel);
         }
         if (!mixed) {
            if (firstLabel == null) {
               swatch = makeForElement(firstElement, legendSpec);
            } else {
               swatch = makeForLabelProducer(firstLabel);
            }
         } else {
            // Mixed sources read the first element's spec, so the first aesthetic must have an
            // element.
            int type = typeFromSource(firstElement, firstLabel);
            type = modifySwatchType(type, legendSpec);
            String style = styleToString(firstElement.spec.style);
            String symbolStyle = styleToString(firstElement.spec.symbolStyle);

            for (int i = 1; i < size; i++) {
               Aesthetic nextAesthetic = aesthetics.get(i);
               int newType = typeFromSource(nextAesthetic.element, nextAesthetic.labelProducer);
               newType = modifySwatchType(newType, legendSpec);
               // Once two types clash the result stays INCOMPATIBLE_TYPES for the rest of the
               // loop.
               type = mixTypes(type, newType);
               style = mixStyles(style, styleToString(nextAesthetic.element.spec.style));
               symbolStyle = mixStyles(symbolStyle, styleToString(nextAesthetic.element.spec.symbolStyle));
            }
            if (type == INCOMPATIBLE_TYPES) {
               // Incompatible types fall back by aesthetic: dashing becomes a line, font becomes
               // text, and anything else becomes the fallback.
               if ("dashing".equals(firstAesthetic.type)) {
                  type = LINE;
               } else if ("font".equals(firstAesthetic.type)) {
                  type = TEXT;
               } else {
                  type = FALLBACK;
               }
            }

            StyleSpec spec;
            // Styles are compared by serialized JSON; a clash is drawn with neutral colours: black
            // fill for lines, grey fill with black outline otherwise.
            if (!INCOMPATIBLE_STYLES.equals(style)) {
               spec = firstElement.spec.style;
            } else {    // represent with unknown dash/color patterns
               spec = new StyleSpec();
               if (type == FALLBACK) spec.symbol = "square";
               if (type == LINE || type == LINE_WITH_POINTS || type == EDGE || type == PATH) {
                  spec.fill = "#000";
               } else {
                  spec.fill = "#aaa";
                  spec.outline = "#000";
               }
            }
            StyleSpec symSpec;
            if (!INCOMPATIBLE_STYLES.equals(symbolStyle)) {
               symSpec = firstElement.spec.symbolStyle;
            } else { // represent with unknown shape/color patterns
               // Clashing symbol styles keep a circle only when points are drawn on the line.
               if (type == LINE_WITH_POINTS) {
                  symSpec = new StyleSpec();
                  symSpec.symbol = "circle";
               } else {
                  symSpec = null;
               }
            }

            swatch = new SwatchType(type, spec, symSpec, true);
         }

      }
      return swatch;
   }

   /**
    * Constructs a swatch for a single element.
    *
    * @param element
    *    The element to turn into a swatch
    * @param legendSpec
    *    The full legend spec for this aesthetic (can be null)
    * @return
    *    The swatch for the element
    */
   public static SwatchType makeForElement(Element element, LegendSpec legendSpec) {
      int type = typeFromElement(element);
      type = modifySwatchType(type, legendSpec);
      // The element's own style objects are passed on and later changed by SimpleSwatch.
      return new SwatchType(type, element.spec.style, element.spec.symbolStyle, false);
   }

   protected static int modifySwatchType(int type, LegendSpec legendSpec) {
      // An area legend whose item style gives a symbol is drawn as a point swatch using that
      // symbol.
      if ((SwatchType.AREA_UNSMOOTHED == type || SwatchType.AREA_SMOOTHED == type) &&
          (legendSpec != null) && (legendSpec.itemStyle != null) && (legendSpec.itemStyle.symbol != null) ) {
         type = SwatchType.POINT;   // uses the item style symbol
      }
      return type;
   }

   /**
    * Constructs a swatch object given one of the unique label sources used in a group of elements (e.g., multiple
    * labels of the same style in the scene)
    *
    * @param labelProducer
    *    The labels from the source that should be represented
    * @return
    *    The swatch to represent those labels (which should still be shown as labels in the legend)
    */
   public static SwatchType makeForLabelProducer(LabelProducer labelProducer) {
      return new SwatchType(TEXT, labelProducer.style, null, false);
   }

   /**
    * Helper function for combining types that are part of the same group (e.g. the sub-types of line, polygon, symbol, etc.)
    * @param firstType
    *    The first type
    * @param secondType
    *    The second type
    * @return
    *    The combined type
    */
   private static int mixTypes(int firstType, int secondType) {
      if ((firstType == INCOMPATIBLE_TYPES) || (secondType == INCOMPATIBLE_TYPES)) {
         return INCOMPATIBLE_TYPES;
      }
      if (firstType == secondType) {
         return firstType;
      }
      // line-related
      if (firstType == LINE || firstType == LINE_WITH_POINTS || firstType == EDGE || firstType == PATH) {
         if (secondType == LINE || secondType == LINE_WITH_POINTS || secondType == EDGE || secondType == PATH) {
            // Any line-like types combine to LINE, or to LINE_WITH_POINTS when either one has
            // points.
            return (firstType == LINE_WITH_POINTS || secondType == LINE_WITH_POINTS) ? LINE_WITH_POINTS : LINE;
         } else {
            return INCOMPATIBLE_TYPES;
         }
      }
      // shape-related
      if (firstType == POLYGON || firstType == SCHEMA) {
         if (secondType == POLYGON || secondType == SCHEMA) {
            // Polygon and schema combine to POLYGON; smoothed and unsmoothed areas combine to
            // AREA_UNSMOOTHED.
            return POLYGON;
         } else {
            return INCOMPATIBLE_TYPES;
         }
      }
      // area-related
      if (firstType == AREA_SMOOTHED || firstType == AREA_UNSMOOTHED) {
         if (secondType == AREA_SMOOTHED || secondType == AREA_UNSMOOTHED) {
            return AREA_UNSMOOTHED;
         } else {
            return INCOMPATIBLE_TYPES;
         }
      }

      // Points, intervals, text and fallback only combine with an identical type.
      return INCOMPATIBLE_TYPES;
   }

   /**
    * Finds the swatch type of a source: text if there is a label producer, otherwise
    * based on the element.
    * @param element  The element
    * @param labelProducer The label producer (can be null)
    * @return swatch type
    */
   private static int typeFromSource(Element element, LabelProducer labelProducer) {
      int type;
      if (labelProducer != null) {
         type = TEXT;
      } else {
         type = typeFromElement(element);
      }
      return type;
   }

   /**
    * Determines the type of an element purely based on its type
    *
    * @param element
    *    The element
    * @return
    *    The type
    */
   private static int typeFromElement(Element element) {
      final int type;
      String elementType = element.type;
      if (elementType.equals("point")) {
         type = POINT;
      } else if (elementType.equals("line")) {
         if (element.isLineWithPoints) {
            type = LINE_WITH_POINTS;
         } else {
            type = LINE;
         }
      } else if (elementType.equals("area")) {
         if ("smooth".equals(element.spec.interpolation)) {
            type = AREA_SMOOTHED;
         } else {
            type = AREA_UNSMOOTHED;
         }
      } else if (elementType.equals("interval")) {
         type = INTERVAL;
      } else if (elementType.equals("edge")) {
         type = EDGE;
      } else if (elementType.equals("path")) {
         type = PATH;
      } else if (elementType.equals("polygon")) {
         type = POLYGON;
      } else if (elementType.startsWith("schema")) {
         type = SCHEMA;
      } else if (elementType.equals("text")) {
         type = TEXT;
      } else {
         type = FALLBACK;
      }
      return type;
   }

   /**
    * Mixes the styles represented by the two string inputs. If 'first' and 'second' are null
    * or the same, then return that value. Otherwise, return INCOMPATIBLE_STYLES.
    *
    * @param first
    *    The first style
    * @param second
    *    The second style
    * @return
    *    their merger (see above)
    */
   private static String mixStyles(String first, String second) {
      String mixed;
      if ((first == null) && (second == null)) {
         mixed = null;
      } else if ((first == null) || (second == null) ||
                 (first == INCOMPATIBLE_STYLES) || (second == INCOMPATIBLE_STYLES)) {
         mixed = INCOMPATIBLE_STYLES;
      } else if (first.equals(second)) {
         mixed = first;
      } else {
         mixed = INCOMPATIBLE_STYLES;
      }
      return mixed;
   }

   private static String styleToString(StyleSpec style) {
      String str = null;
      if (style != null) {
         // A comparison serializer is used so that identical styles give identical strings.
         JSONSerialization json = JSONSerialization.forJSONComparison();
         str = json.serialize(style.toJSON());
      }
      return str;
   }
}
