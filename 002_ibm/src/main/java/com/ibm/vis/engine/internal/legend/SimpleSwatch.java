/*
 * Builds the glyph that stands for one legend entry, from a swatch type and the legend's item
 * style. The constructor first works out the swatch's outer size and, for line-with-points only,
 * the size of the point symbol. It then builds a SymbolSpec of one or more shapes and hands it
 * with the outer size to a CustomGlyphBuilder. Every style on the way goes through
 * modifyStyleSpecForSwatch. That call clears the size, symbol and padding fields, caps stroke
 * width, clamps font size, and returns null when nothing is left. The getters only hand back these
 * three results.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

/**
 * Generates swatches of a specified type and size, maintaining appropriate aspect ratio where necessary.
 * For legends.
 */
class SimpleSwatch {
   /**
    * The type of swatch this is based on
    */
   private final SwatchType swatchType;

   /**
    * The size of the swatch
    */
   private final Dim swatchSize;

   /**
    * Builder for the swatch glyph
    */
   private final CustomGlyphBuilder builder;

   /**
    * Makes a swatch
    * @param vis
    *     The vis
    * @param swatchType
    *     The type of swatch desired
    * @param legendSpec
    *     The full legend spec (so I can get item style info)
    * @param size
    *     The maximum size this symbol should occupy
    * @param justSize
    *     Whether this swatch should preserve the aspect ratio of 'size' or use a default aspect ratio
    *     (similar to what would be used if 'size' was 0, 0)
    */
   SimpleSwatch(Vis vis, SwatchType swatchType, LegendSpec legendSpec, final Dim size, final boolean justSize) {
      this.swatchType = swatchType;
      // Both sizes must exist before the spec is built. The point shape of a line-with-points
      // swatch is placed by the ratio of the symbol size to this size.
      swatchSize = makeSwatchSize(swatchType, legendSpec, size, justSize, vis);
      Dim symbolSize = makeSymbolSize(swatchType, legendSpec, size, justSize, vis);
      SymbolSpec spec = makeSymbolSpec(swatchType, legendSpec, size, swatchSize, symbolSize);
      // The glyph is built at swatchSize, not at the requested size. The two differ whenever the
      // type's fixed defaults or the item style set the size.
      builder = new CustomGlyphBuilder(spec, swatchSize, vis.getVisContext());
   }

   final SwatchType getSwatchType() {
      return swatchType;
   }

   final CustomGlyphBuilder getSwatchBuilder() {
      return builder;
   }

   final Dim getSwatchSize() {
      return swatchSize;
   }

   /**
    * Area, interval, polygon, schema, text and fallback swatches start from a fixed 20x20 box.
    * Line, line-with-points, edge and path swatches start from 50x20. Either box is then adjusted
    * by the item style. The requested size and justSize matter only on the default branch.
    */
   private static Dim makeSwatchSize(SwatchType swatchType, LegendSpec legendSpec, Dim size, boolean justSize, Vis vis) {
      Dim swatchSize;
      StyleSpec itemStyle = legendSpec.itemStyle;
      switch (swatchType.getType()) {
         case SwatchType.AREA_SMOOTHED:
         case SwatchType.AREA_UNSMOOTHED:
         case SwatchType.INTERVAL:
         case SwatchType.POLYGON:
         case SwatchType.SCHEMA:
         case SwatchType.TEXT:
         case SwatchType.FALLBACK:
            Dim defaultSize1 = new Dim(20.0, 20.0);
            swatchSize = StyleBuilder.modifySizeByStyle(defaultSize1, defaultSize1, itemStyle);
            break;
         case SwatchType.LINE:
         case SwatchType.LINE_WITH_POINTS:
         case SwatchType.EDGE:
         case SwatchType.PATH:
            Dim defaultSize2 = new Dim(50.0, 20.0);
            swatchSize = StyleBuilder.modifySizeByStyle(defaultSize2, defaultSize2, itemStyle);
            break;
         default:
            // POINT, and any type value not listed above, takes its size from the requested size
            // and the type's own style.
            swatchSize = makePointElementSize(size, swatchType.getStyle(), itemStyle, justSize, vis);
            break;
      }
      return swatchSize;
   }

   private static Dim makeSymbolSize(SwatchType swatchType, LegendSpec legendSpec, Dim size, boolean justSize, Vis vis) {
      Dim symbolSize;
      // Other types get 0x0, which only the line-with-points branch of
      // makeLineElementSpecification would read.
      if (swatchType.getType() == SwatchType.LINE_WITH_POINTS) {
         symbolSize = makePointElementSize(size, swatchType.getSymbolStyle(), legendSpec.itemStyle, justSize, vis);
      } else { // otherwise no symbol size
         symbolSize = new Dim(0.0, 0.0);
      }
      return symbolSize;
   }

   /**
    * Starts from the requested size, or 20x20 when none is given, and resolves the element style
    * against the vis size. If the item style sets any of size, width or height, that style decides
    * the result. With no requested size, or when justSize is false, the size is clamped into the
    * 10 to 20 range. A requested size with justSize true is kept unchanged.
    */
   private static Dim makePointElementSize(final Dim size, StyleSpec elementStyle, StyleSpec itemStyle, boolean justSize, Vis vis) {
      Dim defaultSize;
      if (size != null) {
         defaultSize = new Dim(size.getWidth(), size.getHeight());
      } else { // otherwise start from 20x20
         defaultSize = new Dim(20.0, 20.0);
      }
      Dim vizSize = StyleBuilder.modifySizeByStyle(defaultSize, vis.getSize(), elementStyle);
      Dim swatchSize;
      if (itemStyle == null || (itemStyle.size == null && itemStyle.width == null && itemStyle.height == null)) {
         if (size == null || !justSize) {
            boolean sizeAsOne = true;
            // Symbols whose name starts with "rect", plus "i-beam" and "t-beam", keep their aspect
            // ratio. Every other symbol, a missing one included, is made square.
            if (elementStyle != null && BasicFactory.isString(elementStyle.symbol)) {
               String str = (String)elementStyle.symbol;
               sizeAsOne = !(str.startsWith("rect") || "i-beam".equals(str) || "t-beam".equals(str));
            }
            if (sizeAsOne) {  // want 'size' as if element is 1:1 w/h
               // The smaller side sets the square. For example, 30x8 gives min 8, which is raised
               // to 10, so the result is 10x10.
               double tempSize = Math.min(vizSize.getWidth(), vizSize.getHeight());
               tempSize = Math.max(10.0, Math.min(20.0, tempSize));
               swatchSize = vizSize;
               swatchSize.setWidth(tempSize);
               swatchSize.setHeight(tempSize);
            } else {  // want the 'size' rectangle scaled...
               double tempW = vizSize.getWidth();
               double tempH = vizSize.getHeight();
               Range range = new Range(10.0, 20.0);
               // A non-positive side stays 0 and the other side is clamped on its own. If both
               // sides are non-positive, the result falls back to 20x20.
               if (tempW <= 0 && tempH <= 0) { // no size...
                  tempW = 20;
                  tempH = 20;
               } else if (tempW <= 0) {
                  tempW = 0;
                  tempH = range.clamp(tempH);
               } else if (tempH <= 0) {
                  tempW = range.clamp(tempW);
                  tempH = 0;
               } else if (tempW > 20 || tempH > 20) {
                  double adjust = 20.0/Math.max(tempW, tempH);
                  tempW *= adjust;
                  tempH *= adjust;
               } else if (tempW < 10 && tempH < 10) {
                  double adjust = 10.0/Math.max(tempW, tempH);
                  tempW *= adjust;
                  tempH *= adjust;
               }
               swatchSize = vizSize;
               swatchSize.setWidth(tempW);
               swatchSize.setHeight(tempH);
            }
         } else {
            swatchSize = vizSize;
         }
      } else { // there is at least one size-related item in itemStyle
         swatchSize = StyleBuilder.modifySizeByStyle(vizSize, vizSize, itemStyle);
      }
      return swatchSize;
   }

   /**
    * Two styles are prepared. strokeStyle gets a black outline when the type has no style, and
    * grey fill when fill is missing; it serves filled shapes. fillStyle gets black fill when the
    * type has no style; it serves lines, edges and paths. Each is merged with the item style and
    * reduced for swatch use, with a 10 unit line-width cap.
    */
   private static SymbolSpec makeSymbolSpec(SwatchType swatchType, LegendSpec legendSpec, Dim size, Dim swatchSize, Dim symbolSize) {
      Object symbol = null;
      StyleSpec itemStyle = legendSpec.itemStyle;
      StyleSpec finalStyle = swatchType.getStyle();
      StyleSpec strokeStyle = finalStyle;
      if (finalStyle == null) {
         strokeStyle = new StyleSpec();
         strokeStyle.outline = "#000";
      }
      if (strokeStyle.fill == null) strokeStyle.fill = "#aaa";
      strokeStyle = StyleBuilder.mergeStyles(strokeStyle, itemStyle);
      if (strokeStyle != null) {
         // The symbol is read here because modifyStyleSpecForSwatch clears it on the style it
         // returns.
         symbol = strokeStyle.symbol;
         strokeStyle = modifyStyleSpecForSwatch(strokeStyle, false, false, 10);
      }

      StyleSpec fillStyle = finalStyle;
      if (fillStyle == null) {
         fillStyle = new StyleSpec();
         fillStyle.fill = "#000";
      }

      fillStyle = StyleBuilder.mergeStyles(fillStyle, itemStyle);
      if (fillStyle != null) {
         // Passing true lets a size in the merged style become the line width, so the item size
         // can thicken lines.
         fillStyle = modifyStyleSpecForSwatch(fillStyle, true, false, 10);
      }

      SymbolSpec spec = new SymbolSpec();
      final SymbolShapeSpec[] shapes;
      switch (swatchType.getType()) {
         case SwatchType.LINE:
         case SwatchType.LINE_WITH_POINTS:
            shapes = makeLineElementSpecification(swatchType, swatchSize, symbolSize, fillStyle);
            break;
         case SwatchType.AREA_SMOOTHED:
            shapes = makeAreaElementSpecification(strokeStyle, true);
            break;
         case SwatchType.AREA_UNSMOOTHED:
            shapes = makeAreaElementSpecification(strokeStyle, false);
            break;
         case SwatchType.EDGE:
         case SwatchType.PATH:
            shapes = new SymbolShapeSpec[1];
            shapes[0] = new SymbolShapeSpec();
            shapes[0].type = "path";
            shapes[0].style = fillStyle;
            // A horizontal stroke from x 0 to 1 at y 0.5, which is the vertical middle of the unit
            // box.
            shapes[0].path = "M0,0.5L1,0.5";
            break;
         case SwatchType.INTERVAL:
            // Intervals draw the item style's symbol when one is set, and a rect otherwise.
            shapes = new SymbolShapeSpec[]{ makePointElementSpecification((symbol != null) ? symbol : "rect", strokeStyle) };
            break;
         case SwatchType.POLYGON:
         case SwatchType.SCHEMA:
            shapes = new SymbolShapeSpec[1];
            shapes[0] = new SymbolShapeSpec();
            shapes[0].type = "rect";
            shapes[0].style = strokeStyle;
            break;
         case SwatchType.FALLBACK:
            shapes = new SymbolShapeSpec[]{ makePointElementSpecification("square", strokeStyle) };
            break;
         case SwatchType.POINT:
            // A null symbol is drawn by makePointElementSpecification as a circle with a forced
            // grey fill.
            shapes = new SymbolShapeSpec[]{ makePointElementSpecification(symbol, strokeStyle) };
            break;
         default:
            // This branch covers TEXT and any type not listed above. Without a symbol it draws the
            // "letter-A" shape.
            if (symbol == null) symbol = "letter-A";
            shapes = new SymbolShapeSpec[]{ makePointElementSpecification(symbol, strokeStyle) };
            break;
      }

      spec.shape = shapes;
      return spec;
   }

   /**
    * Works on the result of copy() and returns null for a null input. applySizeDefaultToWidth
    * turns a size into a stroke width when no width is set. forceDefault keeps a style that would
    * otherwise be empty by giving it grey fill. maxLineWidth caps the converted stroke width.
    */
   private static StyleSpec modifyStyleSpecForSwatch(StyleSpec styleSpec, boolean applySizeDefaultToWidth, boolean forceDefault,
                                                     double maxLineWidth) {
      StyleSpec newStyleSpec;
      if (styleSpec == null) {
         newStyleSpec = null;
      } else {
         newStyleSpec = (StyleSpec)styleSpec.copy();
         newStyleSpec.size = null;
         newStyleSpec.width = null;
         newStyleSpec.height = null;
         newStyleSpec.symbol = null;
         newStyleSpec.padding = null;

         // the size can control the line width
         if (applySizeDefaultToWidth && styleSpec.size != null && (newStyleSpec.stroke == null || newStyleSpec.stroke.width == null)) {
            if (newStyleSpec.stroke == null) {
               newStyleSpec.stroke = new StrokeSpec();
            }
            newStyleSpec.stroke.width = styleSpec.size;
         }
         if (newStyleSpec.stroke != null && newStyleSpec.stroke.width != null) {
            // A width UnitConverter cannot convert becomes 1. Any other width is capped, so a
            // width of 15 becomes 3 under the point-shape cap of 3.
            Number num = UnitConverter.convertLength(newStyleSpec.stroke.width, 1.0, 20.0);
            if (num == null) {
               newStyleSpec.stroke.width = 1.0;
            } else {
               newStyleSpec.stroke.width = Math.min(num.doubleValue(), maxLineWidth);
            }
         }
         if (newStyleSpec.font != null) {
            // Font size is clamped to 7.5 to 15 and rounded with r3, so 20 becomes 15 and 5
            // becomes 7.5. An unconvertible size becomes 12.
            Number num = UnitConverter.convertLength(newStyleSpec.font.size, 20.0, 20.0);
            if (num == null) {
               newStyleSpec.font.size = 12;
            } else {
               newStyleSpec.font.size = MathUtil.r3(Math.max(7.5, Math.min(num.doubleValue(), 15)));
            }
         }
         // pull global fill out of legend
         if (newStyleSpec.fill instanceof FillSpec) {
            FillSpec fs = (FillSpec) ((FillSpec) newStyleSpec.fill).copy();
            fs.global = false;
            newStyleSpec.fill = fs;
         }
         // Emptiness is judged on the JSON form after clearing the size and symbol fields. A style
         // that only sized the element therefore counts as empty.
         if (BasicFactory.isEmpty(newStyleSpec.toJSON())) {
            if (forceDefault) {
               newStyleSpec.fill = "#aaa";
            } else {
               newStyleSpec = null;
            }
         }
      }
      return newStyleSpec;
   }

   /**
    * A string symbol becomes the shape type. A SymbolSpec becomes a "group" whose children are
    * copies of its shapes. Each child style is the stroke style merged with the child's own style.
    * A null symbol gives a circle. All styles here use a line-width cap of 3.
    */
   private static SymbolShapeSpec makePointElementSpecification(Object symbol, StyleSpec strokeStyle) {
      SymbolShapeSpec shape = new SymbolShapeSpec();

      if (symbol != null) {
         if (BasicFactory.isString(symbol)) {
            shape.style = modifyStyleSpecForSwatch(strokeStyle, false, false, 3);
            shape.type = (String)symbol;
         } else {
            SymbolSpec symbolSpec = (SymbolSpec)symbol;

            if (symbolSpec.shape == null) {
               // A custom symbol with no shape array is rejected as an illegal argument before any
               // shapes are built.
               throw new SpecException("Must specify shape array for custom symbol", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
            }
            shape.type = "group";
            int len = symbolSpec.shape.length;
            shape.shape = new SymbolShapeSpec[len];
            shape.style = modifyStyleSpecForSwatch(strokeStyle, false, false, 3);
            for (int i = 0; i < len; i++) {
               shape.shape[i] = (SymbolShapeSpec)symbolSpec.shape[i].copy();
               StyleSpec sss = StyleBuilder.mergeStyles(strokeStyle, symbolSpec.shape[i].style);
               shape.shape[i].style = modifyStyleSpecForSwatch(sss, false, false, 3);
               if (shape.shape[i].style != null) {
                  shape.shape[i].style.symbol = null;
               }
            }
         }
      } else {
         shape.type = "circle";
         shape.style = modifyStyleSpecForSwatch(strokeStyle, false, true, 3);
      }

      return shape;
   }

   /**
    * Always returns the centre line. For LINE_WITH_POINTS it adds a point shape centred in the
    * swatch with percentage bounds. For example, a 10x10 symbol in a 50x20 swatch gives w 0.2 and
    * h 0.5. That yields left 40%, width 20%, top 25% and height 50%.
    */
   private static SymbolShapeSpec[] makeLineElementSpecification(SwatchType legendType, Dim totalSize, Dim symbolSize, StyleSpec lineSymbolStyle) {
      SymbolShapeSpec shape = new SymbolShapeSpec();
      shape.type = "path";
      shape.path = "M0,0.5L1,0.5";
      shape.style = modifyStyleSpecForSwatch(lineSymbolStyle, true, false, 10);

      if (legendType.getType() != SwatchType.LINE_WITH_POINTS) {
         return new SymbolShapeSpec[]{ shape };
      } else {
         StyleSpec pointStyle = null;
         StyleSpec tmpPointStyle = legendType.getSymbolStyle();
         if (tmpPointStyle == null) {
            // With no symbol style, the empty style leaves the symbol null, so the point becomes a
            // circle whose fill is forced to grey.
            pointStyle = new StyleSpec();
         } else {
            pointStyle = (StyleSpec)tmpPointStyle.copy();
            if (pointStyle.fill == null) pointStyle.fill = "#aaa";
         }
         SymbolShapeSpec pointShape = makePointElementSpecification(pointStyle.symbol, pointStyle);

         // center the point within the line swatch
         pointShape.bounds = new BoundsSpec();
         double w = symbolSize.getWidth()/totalSize.getWidth();
         double h = symbolSize.getHeight()/totalSize.getHeight();
         pointShape.bounds.left = MathUtil.r3(100.0*(0.5-w/2)) + "%";
         pointShape.bounds.width = MathUtil.r3(100.0*w) + "%";
         pointShape.bounds.top = MathUtil.r3(100.0*(0.5-h/2)) + "%";
         pointShape.bounds.height = MathUtil.r3(100.0*h) + "%";

         return new SymbolShapeSpec[]{shape, pointShape};
      }
   }

   /**
    * Returns a closed filled region and an open top edge that share the same path points. The
    * region's outline is hidden. The edge's colour is carried in its fill, taken from the outline
    * when one is set.
    */
   private static SymbolShapeSpec[] makeAreaElementSpecification(StyleSpec elementStyle, boolean interpolated) {
      SymbolShapeSpec[] shapes = new SymbolShapeSpec[]{ new SymbolShapeSpec(), new SymbolShapeSpec() };
      SymbolShapeSpec tmpShape = shapes[0];
      tmpShape.type = "path";
      tmpShape.style = modifyStyleSpecForSwatch(elementStyle, false, false, 3);
      if (tmpShape.style == null) {
         tmpShape.style = new StyleSpec();
         tmpShape.style.fill = "#aaa";
      }
      tmpShape.style.outline = "transparent";   // no need for the line

      tmpShape = shapes[1];
      tmpShape.type = "path";
      tmpShape.style = modifyStyleSpecForSwatch(elementStyle, false, false, 3);   // same as previous shape
      if (tmpShape.style == null) {
         tmpShape.style = new StyleSpec();
         // With no style left, the edge is black when the element had a style and transparent when
         // it had none.
         tmpShape.style.fill = (elementStyle == null) ? "transparent" : "#000";
      } else if (tmpShape.style.outline == null && tmpShape.style.fill != null) {
         if (tmpShape.style.stroke != null) {
            tmpShape.style.fill = "#000";
         } else {
            tmpShape.style.fill = "transparent";
         }
      } else {
         // In every remaining case the outline colour moves into the edge's fill and the outline
         // is cleared.
         tmpShape.style.fill = tmpShape.style.outline;
         tmpShape.style.outline = null;
      }

      if (interpolated) {
         // The smoothed pair uses two cubic curves from bottom-left to top-right. The region adds
         // the lines down to 1,1 and closes with Z, and the edge stops at 1,0.
         shapes[0].path = "M0,1C0,0.7,0.4,0.6,0.5,0.5C0.6,0.4,0.7,0,1,0L1,1Z";
         shapes[1].path = "M0,1C0,0.7,0.4,0.6,0.5,0.5C0.6,0.4,0.7,0,1,0";
      } else {
         shapes[0].path = "M0,1L0.4,0.25L0.6,0.5L1.0,0.0L1.0,1.0Z";
         shapes[1].path = "M0,1L0.4,0.25L0.6,0.5L1.0,0.0";
      }

      return shapes;
   }
}
