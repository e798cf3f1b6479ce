/*
 * Builds the aesthetic arrays of a legend entry's ElementsSpec from the element's aesthetics,
 * choosing the rules by swatch type. copyApplicableAesthetics dispatches on the swatch type code
 * to one maker. Each maker filters the aesthetics list by type, points each aesthetic's modifies
 * at a legend entry part (symbol, line, area fill or area outline) and passes it through
 * copyAesthetic. The sizer then adjusts the resulting size array. copyAesthetic makes every copy
 * read the "legendField" reference, with its mapping recoded and its scale supplied by the
 * LegendDataCreator; makers that reuse one working list rely on toArray emptying it after each
 * array is taken.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.legend.SwatchType;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class SwatchAestheticCreator {

    /**
     * Its type code selects which maker copyApplicableAesthetics runs.
     */
    private final SwatchType swatchType;
    private final Element element;
    private final LegendDataCreator dataCreator;
    /**
     * Source aesthetics of the element. Makers only read them and work on copies of their
     * modifies, except that copyAesthetics can set a default palette on a source spec.
     */
    private final List<Aesthetic> aesthetics;
    /**
     * May be null; then no size post-processing runs and the interval maker never switches color
     * to the outline type.
     */
    private final SwatchSizer sizer;

    /**
     * Stores the given references as they are, with no copying or null checks.
     */
    SwatchAestheticCreator( SwatchType swatchType, Element element, LegendDataCreator dataCreator, List<Aesthetic> aesthetics, SwatchSizer sizer ) {
        this.swatchType = swatchType;
        this.element = element;
        this.dataCreator = dataCreator;
        this.aesthetics = aesthetics;
        this.sizer = sizer;
    }

    /**
     * Picks the per-element copy rules from the swatch type code. AREA_SMOOTHED and
     * AREA_UNSMOOTHED share the area rules, and any code not listed leaves eSpec untouched. The
     * sizer still runs afterwards, so it must accept eSpec.size being null.
     */
    void copyApplicableAesthetics( ElementsSpec eSpec ) {
        switch (swatchType.getType()) {
            case SwatchType.AREA_SMOOTHED:
            case SwatchType.AREA_UNSMOOTHED:
                makeAreaElementAesthetics(eSpec);
                break;
            case SwatchType.INTERVAL:
                makeIntervalElementAesthetics(eSpec);
                break;
            case SwatchType.LINE:
                makeLineElementAesthetics(eSpec);
                break;
            case SwatchType.POINT:
                makePointElementAesthetics(eSpec);
                break;
            case SwatchType.TEXT:
                makeTextElementAesthetics(eSpec);
                break;
            case SwatchType.POLYGON:
                makePolygonElementAesthetics(eSpec);
                break;
            case SwatchType.EDGE:
                makeEdgeElementAesthetics(eSpec);
                break;
            case SwatchType.PATH:
                makePathElementAesthetics(eSpec);
                break;
            case SwatchType.LINE_WITH_POINTS:
                makeLineWithPointsElementAesthetics(eSpec);
                break;
            case SwatchType.SCHEMA:
                makeSchemaBoxplotElementAesthetics(eSpec);
                break;
            case SwatchType.FALLBACK:
                makeFallbackAesthetics(eSpec);
                break;
            default:
                break;
        }
        // The sizer runs after the switch so it sees the rebuilt size array, which is null when no
        // size aesthetic matched, or the old value when the maker (polygon, area, fallback) never
        // assigns size.
        if (sizer != null) {
            sizer.modifySizeAesthetics(eSpec.size);
        }
    }

    /**
     * Every aesthetic type is aimed at the symbol part. styleBy keeps the palette symbols here
     * (clearSymbol false), unlike the line, path, edge, polygon and text makers.
     */
    private void makePointElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", null, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_symbol9238749274", null, false);
        eSpec.size = copyAesthetics("size", "legendentry_symbol9238749274", null, false);
        eSpec.symbol = copyAesthetics("symbol", "legendentry_symbol9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, false);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);
    }

    /**
     * Same targets as the point maker, but no symbol array is set, and styleBy is copied with
     * clearSymbol true, so each palette StyleSpec loses its symbol.
     */
    private void makeLineElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_line9238749274", null, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_line9238749274", null, false);
        eSpec.size = copyAesthetics("size", "legendentry_line9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_line9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_line9238749274", null, false);
    }

    /**
     * Splits each aesthetic between the line part and the symbol part of the swatch, with separate
     * rules for color, dashing, size, styleBy, symbol and visibility.
     */
    private void makeLineWithPointsElementAesthetics( ElementsSpec eSpec ) {
        // True when the element's symbol style gives a symbol that is not a plain string. Then
        // color and dashing aimed at the "symbol" part are dropped, and symbol-only styleBy
        // entries keep their other style properties only where the entry itself names a symbol.
        boolean symbolChanges = element.spec.symbolStyle != null && element.spec.symbolStyle.symbol != null
                && !BasicFactory.isString(element.spec.symbolStyle.symbol);

        // Collects the styleBy copies first; toArray then empties it, and the same list gathers
        // the symbol copies.
        List<AestheticSpec> edgeAes = new ArrayList<AestheticSpec>();
        eSpec.color = copyLineWithPointAesthetics("color", !symbolChanges);
        eSpec.dashing = copyLineWithPointAesthetics("dashing", !symbolChanges);
        // Size always keeps "symbol"-part aesthetics, whatever symbolChanges says.
        eSpec.size = copyLineWithPointAesthetics("size", true);
        for (Aesthetic aes : aesthetics) {
            if ("styleBy".equals(aes.type) && aes.spec.palette != null) {
                Object[] palette = aes.spec.palette;
                int paletteLength = palette.length;

                // The source part decides the targets: null gives both a line and a symbol copy,
                // "line" only the line copy, "symbol" only the symbol copy, and any other value is
                // treated as an arrow part and given only the symbol-branch copy aimed at that
                // same part.
                ModifiesSpec modifies = getModifies(aes.spec);
                boolean applyLineStyle = "line".equals(modifies.part);
                boolean applySymbolStyle = "symbol".equals(modifies.part);
                boolean applyArrows = modifies.part != null && !applyLineStyle && !applySymbolStyle;

                // The line copy keeps only the fill, effect, stroke and arrow properties of each
                // palette entry.
                if (modifies.part == null || applyLineStyle) {
                    ModifiesSpec modifiesLine = new ModifiesSpec();
                    modifiesLine.part = "legendentry_line9238749274";
                    // The palette set by copyAesthetic is replaced on the next line, so only the
                    // filtered entries below reach the legend.
                    AestheticSpec spec = copyAesthetic(aes.spec, modifiesLine, false);
                    spec.palette = new Object[paletteLength];

                    boolean hasStyle = false;
                    for (int i = 0; i < paletteLength; ++i) {
                        StyleSpec original = (StyleSpec) palette[i];
                        StyleSpec newStyle = new StyleSpec();
                        spec.palette[i] = newStyle;

                        newStyle.fill = original.fill;
                        newStyle.effect = original.effect;
                        newStyle.stroke = original.stroke;
                        newStyle.startArrow = original.startArrow;
                        newStyle.endArrow = original.endArrow;

                        if (newStyle.fill != null || newStyle.effect != null || newStyle.stroke != null
                                || newStyle.startArrow != null || newStyle.endArrow != null) {
                            hasStyle = true;
                        }
                    }
                    // A line copy whose entries carry none of those properties is dropped; for
                    // example, a palette that only sets symbols adds nothing to the line part.
                    if (hasStyle) {
                        edgeAes.add(spec);
                    }
                }

                if (modifies.part == null || applySymbolStyle || applyArrows) {
                    ModifiesSpec modifiesSymbol = new ModifiesSpec();
                    // An arrow part is passed on as it is, without descendants; otherwise the copy
                    // targets the legend symbol part and its descendants.
                    if (applyArrows) {
                        modifiesSymbol.part = modifies.part;
                    } else {
                        modifiesSymbol.part = "legendentry_symbol9238749274";
                        modifiesSymbol.descendants = true;
                    }
                    AestheticSpec spec = copyAesthetic(aes.spec, modifiesSymbol, true);
                    spec.palette = new Object[paletteLength];

                    boolean hasStyle = false;
                    for (int i = 0; i < paletteLength; ++i) {
                        StyleSpec original = (StyleSpec) palette[i];
                        StyleSpec newStyle = new StyleSpec();
                        spec.palette[i] = newStyle;

                        newStyle.symbol = original.symbol;
                        // Example: with applySymbolStyle and symbolChanges both true, an entry
                        // with no symbol keeps nothing, so it cannot set hasStyle; with a symbol,
                        // it keeps fill, outline, effect, stroke and image as well.
                        if (!applySymbolStyle || !symbolChanges || newStyle.symbol != null) {
                            newStyle.fill = original.fill;
                            newStyle.outline = original.outline;
                            newStyle.effect = original.effect;
                            newStyle.stroke = original.stroke;
                            newStyle.image = original.image;
                        }

                        if (newStyle.fill != null || newStyle.outline != null || newStyle.effect != null || newStyle.stroke != null
                                || newStyle.symbol != null || newStyle.image != null) {
                            hasStyle = true;
                        }
                    }
                    if (hasStyle) {
                        edgeAes.add(spec);
                    }
                }
            }
        }
        // toArray also clears edgeAes, so the symbol loop below starts from an empty list.
        eSpec.styleBy = toArray(edgeAes);

        for (Aesthetic aes : aesthetics) {
            if ("symbol".equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
    			// getModifies returns a copy, so setting its part here leaves the source aesthetic
    			// unchanged.
    			ModifiesSpec modify = getModifies(aesSpec);
    			// A null or "symbol" part is moved to the legend symbol part, "line" is skipped,
    			// and any other part is copied unchanged.
    			if(modify.part== null || "symbol".equals(modify.part)){
    				modify.part = "legendentry_symbol9238749274";
    				edgeAes.add(copyAesthetic(aesSpec, modify, false));
    			}else if ("line".equals(modify.part)){
    				// line-only symbols are not added
    			}else{ 
    				edgeAes.add(copyAesthetic(aesSpec, modify, false));
    			}
            }
        }
        eSpec.symbol = toArray(edgeAes);

        // Visibility keeps "symbol"-part aesthetics, like size.
        eSpec.visibility = copyLineWithPointAesthetics("visibility", true);
    }

    /**
     * Copies each aesthetic of the given type to the line and/or symbol part. Reusing one modifies
     * object for two copies is sound, because copyAesthetic stores modifies.copy(). Example: color
     * with modifies "fill" gives type fill and part null, so it yields two copies, one on the line
     * part and then one on the symbol part with descendants true.
     */
    private AestheticSpec[] copyLineWithPointAesthetics( String type, boolean includeSymbols ) {
        boolean isSize = type.equals("size");
        List<AestheticSpec> aesList = new ArrayList<AestheticSpec>();
        for (Aesthetic aes : aesthetics) {
            if (type.equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = getModifies(aesSpec);
                if (modifies.part == null) {
                    modifies.part = "legendentry_line9238749274";
                    AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(lineSpec);
                    modifies.part = "legendentry_symbol9238749274";
                    // Only the symbol copy has descendants set; the line copy keeps whatever
                    // descendants value the source modifies had.
                    modifies.descendants = !isSize; // symbol descendants except for size
                    lineSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(lineSpec);
                } else if ("line".equals(modifies.part)) {
                    modifies.part = "legendentry_line9238749274";
                    AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(lineSpec);
                } else if ("symbol".equals(modifies.part)) {
                    // With includeSymbols false, a "symbol"-part aesthetic produces no copy at
                    // all.
                    if (includeSymbols) {
                        modifies.part = "legendentry_symbol9238749274";
                        modifies.descendants = !isSize;
                        AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                        aesList.add(lineSpec);
                    }
                } else {
                    AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(lineSpec);
                }
            }
        }
        return toArray(aesList);
    }

    /**
     * Same rules as the edge maker: every type goes to the symbol part, and styleBy drops palette
     * symbols.
     */
    private void makePathElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", null, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_symbol9238749274", null, false);
        eSpec.size = copyAesthetics("size", "legendentry_symbol9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);
    }

    private void makeEdgeElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", null, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_symbol9238749274", null, false);
        eSpec.size = copyAesthetics("size", "legendentry_symbol9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);
    }

    /**
     * eSpec.size is never assigned here, so the sizer receives whatever value eSpec already holds.
     */
    private void makePolygonElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", null, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_symbol9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);
    }

    /**
     * Color copies are always rewritten to the fill type. The source type only picks the part:
     * "outline" goes to the area outline, "both" goes to fill and outline, and anything else, null
     * included, goes to the area fill.
     */
    private void makeAreaElementAesthetics( ElementsSpec eSpec ) {
        List<AestheticSpec> aesList = new ArrayList<AestheticSpec>();
        for (Aesthetic aes : aesthetics) {
            if ("color".equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = getModifies(aesSpec);
                if ("outline".equals(modifies.type)) {
                    modifies.type = "fill";
                    modifies.part = "legendentry_areaoutline9238749274";
                    AestheticSpec areaSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(areaSpec);
                } else if ("both".equals(modifies.type)) {
                    modifies.type = "fill";
                    modifies.part = "legendentry_areafill9238749274";
                    AestheticSpec areaSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(areaSpec);
                    modifies.part = "legendentry_areaoutline9238749274";
                    areaSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(areaSpec);
                } else {
                    modifies.type = "fill";
                    modifies.part = "legendentry_areafill9238749274";
                    AestheticSpec areaSpec = copyAesthetic(aesSpec, modifies, false);
                    aesList.add(areaSpec);
                }
            }
        }
        // toArray empties aesList, so the same list can collect the styleBy copies next.
        eSpec.color = toArray(aesList);

        // Dashing applies only to the outline part.
        eSpec.dashing = copyAesthetics("dashing", "legendentry_areaoutline9238749274", null, false);

        for (Aesthetic aes : aesthetics) {
            if ("styleBy".equals(aes.type) && aes.spec.palette != null) {
                Object[] palette = aes.spec.palette;
                int paletteLength = palette.length;

                // A fresh ModifiesSpec is used, so the source styleBy part and type are ignored;
                // the fill copy keeps fill, effect and image.
                ModifiesSpec modifiesFill = new ModifiesSpec();
                modifiesFill.part = "legendentry_areafill9238749274";
                AestheticSpec spec = copyAesthetic(aes.spec, modifiesFill, false);
                spec.palette = new Object[paletteLength];

                boolean hasStyle = false;
                for (int i = 0; i < paletteLength; ++i) {
                    StyleSpec original = (StyleSpec) palette[i];
                    StyleSpec newStyle = new StyleSpec();
                    spec.palette[i] = newStyle;

                    newStyle.fill = original.fill;
                    newStyle.effect = original.effect;
                    newStyle.image = original.image;

                    if (newStyle.fill != null || newStyle.effect != null || newStyle.image != null) {
                        hasStyle = true;
                    }
                }
                // A fill copy whose entries set none of these properties is left out.
                if (hasStyle) {
                    aesList.add(spec);
                }

                ModifiesSpec modifiesLine = new ModifiesSpec();
                modifiesLine.part = "legendentry_areaoutline9238749274";
                // clearSymbol is irrelevant because the palette is replaced on the next line with
                // only outline-derived fill and stroke.
                spec = copyAesthetic(aes.spec, modifiesLine, true);
                spec.palette = new Object[paletteLength];

                hasStyle = false;
                for (int i = 0; i < paletteLength; ++i) {
                    StyleSpec original = (StyleSpec) palette[i];
                    StyleSpec newStyle = new StyleSpec();
                    spec.palette[i] = newStyle;

                    newStyle.fill = original.outline; // the outline part is drawn with its fill
                    newStyle.stroke = original.stroke;

                    if (newStyle.fill != null || newStyle.stroke != null) {
                        hasStyle = true;
                    }
                }
                if (hasStyle) {
                    aesList.add(spec);
                }
            }
        }
        eSpec.styleBy = toArray(aesList);

        // Visibility goes to both area parts, whatever part the source named; its type is left as
        // the source gave it.
        for (Aesthetic aes : aesthetics) {
            if ("visibility".equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = getModifies(aesSpec);
                modifies.part = "legendentry_areafill9238749274";
                AestheticSpec areaSpec = copyAesthetic(aesSpec, modifies, false);
                aesList.add(areaSpec);
                modifies.part = "legendentry_areaoutline9238749274";
                AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                aesList.add(lineSpec);
            }
        }
        eSpec.visibility = toArray(aesList);
    }

    /**
     * Interval swatches aim everything at the symbol part, but color can switch to outline and
     * size is bound to one dimension.
     */
    private void makeIntervalElementAesthetics( ElementsSpec eSpec ) {
        String colorType = null;
        // colorType becomes "outline" only when a sizer is present and changing size and the
        // element's style symbol is "i-beam" or "t-beam"; otherwise null leaves each source type
        // as it is.
        if (sizer != null && sizer.isSizeChanging()) {
            if (element.spec.style != null && element.spec.style.symbol != null) {
                if ("i-beam".equals(element.spec.style.symbol) || "t-beam".equals(element.spec.style.symbol)) {
                    colorType = "outline";
                }
            }
        }
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", colorType, false);
        eSpec.dashing = copyAesthetics("dashing", "legendentry_symbol9238749274", null, false);
        // Size always overrides the modifies type: "height" under transposed coordinates, "width"
        // otherwise.
        String appliesTo = element.grammar.coordinates.containsTranspose() ? "height" : "width";
        eSpec.size = copyAesthetics("size", "legendentry_symbol9238749274", appliesTo, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);

        // Symbol aesthetics of an interval element get default shapes inside copyAesthetics when
        // they have no palette.
        eSpec.symbol = copyAesthetics("symbol", "legendentry_symbol9238749274", null, false);
    }

    /**
     * Like the point maker, but font replaces dashing and no symbol array is set; styleBy drops
     * palette symbols.
     */
    private void makeTextElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyAesthetics("color", "legendentry_symbol9238749274", null, false);
        eSpec.font = copyAesthetics("font", "legendentry_symbol9238749274", null, false);
        eSpec.size = copyAesthetics("size", "legendentry_symbol9238749274", null, false);
        eSpec.styleBy = copyAesthetics("styleBy", "legendentry_symbol9238749274", null, true);
        eSpec.visibility = copyAesthetics("visibility", "legendentry_symbol9238749274", null, false);
    }

    /**
     * Schema swatches send each type to the symbol part only when no part is given, and only
     * styleBy drops palette symbols.
     */
    private void makeSchemaBoxplotElementAesthetics( ElementsSpec eSpec ) {
        eSpec.color = copyBoxplotAesthetics("color", false);
        eSpec.size = copyBoxplotAesthetics("size", false);
        eSpec.dashing = copyBoxplotAesthetics("dashing", false);
        eSpec.styleBy = copyBoxplotAesthetics("styleBy", true);
        eSpec.visibility = copyBoxplotAesthetics("visibility", false);
    }

    /**
     * Unlike copyAesthetics, a part that is already set is passed through unchanged, so "line" or
     * "symbol" are not translated to legend part names. descendants is set only when the symbol
     * part is used as the default, and is false for size.
     */
    private AestheticSpec[] copyBoxplotAesthetics( String type, boolean clearSymbol ) {
        boolean isSize = type.equals("size");
        List<AestheticSpec> aesList = new ArrayList<AestheticSpec>();
        for (Aesthetic aes : aesthetics) {
            if (type.equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = getModifies(aesSpec);
                if (modifies.part == null) {
                    modifies.part = "legendentry_symbol9238749274";
                    modifies.descendants = !isSize;
                }
                AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, clearSymbol);
                aesList.add(lineSpec);
            }
        }
        return toArray(aesList);
    }

    /**
     * Ignores each source modifies entirely: every color becomes a fill on the symbol part, and no
     * other array is assigned.
     */
    private void makeFallbackAesthetics( ElementsSpec eSpec ) {
        List<AestheticSpec> aesList = new ArrayList<AestheticSpec>();
        for (Aesthetic aes : aesthetics) {
            if ("color".equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = new ModifiesSpec();
                modifies.part = "legendentry_symbol9238749274";
                modifies.type = "fill";
                AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, false);
                aesList.add(lineSpec);
            }
        }
        eSpec.color = toArray(aesList);
    }

    /**
     * Copies every aesthetic of one type. A missing part becomes defaultPart, with descendants
     * true unless the type is size. A non-null defaultType always overrides the source type. A
     * part that is already set is kept with its own descendants.
     */
    private AestheticSpec[] copyAesthetics( String type, String defaultPart, String defaultType, boolean clearSymbol ) {
        // Symbol stripping is only meant for styleBy palettes, whose entries copyAesthetic casts
        // to StyleSpec.
        assert !clearSymbol || type.equals("styleBy");
        boolean isSize = type.equals("size");

        List<AestheticSpec> aesList = new ArrayList<AestheticSpec>();
        for (Aesthetic aes : aesthetics) {
            if (type.equals(aes.type)) {
                AestheticSpec aesSpec = aes.spec;
                ModifiesSpec modifies = getModifies(aesSpec);
                if (modifies.part == null) {
                    modifies.part = defaultPart;
                    modifies.descendants = !isSize; // symbol descendants except for size
                }
                if (defaultType != null) {
                    modifies.type = defaultType;
                }
                // The palette is assigned on the source aesthetic spec, not the copy, so it stays
                // there for later calls too.
                if ("interval".equals(element.type) && "symbol".equals(type) && aesSpec.palette == null) {
                    // interval symbols without a palette get the default interval shapes
                    aesSpec.palette = new Object[] { "rectangle", "i-beam", "t-beam" };
                }
                AestheticSpec lineSpec = copyAesthetic(aesSpec, modifies, clearSymbol);
                aesList.add(lineSpec);
            }
        }
        return toArray(aesList);
    }

    /**
     * Returns null rather than an empty array, so an ElementsSpec field with no matching aesthetic
     * ends up null. It clears the list so callers can reuse it.
     */
    private static AestheticSpec[] toArray( List<AestheticSpec> aesList ) {
        int length = aesList.size();
        if (length == 0) {
            return null;
        }
        AestheticSpec[] aesArray = aesList.toArray(new AestheticSpec[length]);
        aesList.clear();
        return aesArray;
    }

    /**
     * Normalises the three forms of modifies: null gives an empty spec, a String becomes the type
     * (for example "outline" gives type outline and part null), and a ModifiesSpec is copied.
     * Callers may therefore change the result without touching the source.
     */
    private ModifiesSpec getModifies( AestheticSpec aesSpec ) {
        ModifiesSpec modifies;
        if (aesSpec.modifies == null) {
            modifies = new ModifiesSpec();
        } else if (BasicFactory.isString(aesSpec.modifies)) {
            modifies = new ModifiesSpec();
            modifies.type = (String) aesSpec.modifies;
        } else {
            modifies = (ModifiesSpec) ((ModifiesSpec) aesSpec.modifies).copy();
        }
        return modifies;
    }

    /**
     * Builds the legend copy: key and nullValue are taken over, the mapping is recoded by the data
     * creator, the field becomes the "legendField" reference, and the scale comes from the data
     * creator.
     */
    private AestheticSpec copyAesthetic( AestheticSpec aesSpec, ModifiesSpec modifies, boolean clearSymbol ) {
        AestheticSpec newAesSpec = new AestheticSpec();
        newAesSpec.key = aesSpec.key;
        newAesSpec.mapping = dataCreator.makeRecodedMapping(aesSpec.mapping);
        newAesSpec.nullValue = aesSpec.nullValue;
        if (clearSymbol) {
            // With clearSymbol, a null palette stays null; otherwise each entry is copied and its
            // symbol removed.
            if (aesSpec.palette == null) {
                newAesSpec.palette = null;
            } else {
                newAesSpec.palette = new Object[aesSpec.palette.length];
                for (int i = 0; i < newAesSpec.palette.length; ++i) {
                    StyleSpec originalStyle = (StyleSpec) aesSpec.palette[i];
                    // Copying each entry keeps the symbol on the source palette, which the element
                    // still uses.
                    StyleSpec style = (StyleSpec) originalStyle.copy();
                    style.symbol = null; // Symbol removal for the legend
                    newAesSpec.palette[i] = style;
                }
            }
        } else {
            // Without clearSymbol, the palette array is shared with the source spec, not copied.
            newAesSpec.palette = aesSpec.palette;
        }
        newAesSpec.field = new FieldValueRefSpec();
        newAesSpec.field.$ref = "legendField";
        newAesSpec.scale = dataCreator.getScaleSpec();
        // Storing a copy lets callers change and reuse the same modifies object for their next
        // copy.
        newAesSpec.modifies = modifies.copy();
        return newAesSpec;
    }
}
