package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.FormatWrapper;
import com.ibm.vis.engine.internal.LegendPosition;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.legend.SwatchType;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;
import com.ibm.vis.spec.internal.PackParametersSpec;
import com.ibm.vis.spec.internal.SizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
 * 
 * Non-simple legend that uses a swatch plus label.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SwatchLegend extends BaseLegend
{
    private static final String SIZE_VALUE = "legendSizeValue";
    private static final String CLIP_COLOR = "legendClipColor";

    private final static int MINIMUM_NUMERIC_TICKS = 2;
    private final static int MAXIMUM_NUMERIC_TICKS = 21;

    private final static int EXTRA_PADDING = 2;

    private final boolean isHorizontal;
    private final Element element;
    private final LabelProducer labelProducer;
    private final SwatchType swatchType;
    private final LegendDataCreator dataCreator;
    private final SwatchLegendEntry legendEntry;
    private boolean addFieldInfo;
    private final SwatchSizer sizer;

    private Double lastWidth;
    private Double lastHeight;
    private SizeInfo lastSizeInfo;

    private int numRows;
    private int numColumns;

    private final static double TOLERANCE = 0.001;

    private final double VIS_BORDER = 2;
    private final double TEXT_CORRECTION = 5;


    /** id for meta information on legends */
    public static final String LEGEND_META_VALUE = "value";

    /** 
     * Constructor.
     * @param vis
     *        the vis
     * @param legendModel
     *        Spec for the legend
     * @param legendIndex
     *        index of legend
     * @param aesthetics 
     *        the list of aesthetics that correspond to the legend
     * @param useFallback
     *        whether to create the fallback legend
     */
    protected SwatchLegend(final Vis vis, final LegendSpec legendModel, int legendIndex, List<Aesthetic> aesthetics, boolean useFallback)
    {
        super(vis, legendModel, legendIndex, aesthetics);
        setDefaultTitlePadding(0);
        validateLegendSpec(legendModel);

        this.sizer = new SwatchSizer(this.aesthetics, vis.getVisContext(), legendModel);

        LegendPosition legendPosition = vis.getLegendPosition(legendModel);
        // Orientation precedence: explicit spec value first, then the sizer's special case, then
        // legend position, where TOP and BOTTOM mean horizontal.
        if (legendModel.orientation != null)
        {
            this.isHorizontal = "horizontal".equals(legendModel.orientation);
        }
        else if (sizer.isOrientationSpecialCase())
        {
            this.isHorizontal = sizer.isSpecialCaseHorizontal();
        }
        else
        {
            this.isHorizontal = (legendPosition == LegendPosition.TOP) || (legendPosition == LegendPosition.BOTTOM) ? true : false;
        }

        // Determine the correct swatch type
        if (useFallback)
        {
            // We were unable to find a valid swatch type, so we want to create
            // the "I've got no clue" fallback legend - which is done through
            // ElementSwatch semantics.
            swatchType = SwatchType.makeForFallback();
        }
        else
        {
            // normal case - might be text, color, symbols, etc.
            swatchType = SwatchType.makeForAesthetics(this.aesthetics, legendModel);
        }

        // if requested, then the createContent method will put legend field information into the scene tree
        addFieldInfo = true;

        // if we have mixed sources in the aesthetic we just want to show the first aesthetic as the legend

        if (swatchType.hasMixedSources())
        {
            this.aesthetics.clear();
            this.aesthetics.add(firstAesthetic);
        }

        // The data creator receives the vertical flag, the opposite of isHorizontal.
        this.dataCreator = new LegendDataCreator(legendModel, this.aesthetics, !isHorizontal);
        this.element = firstAesthetic.element;
        this.labelProducer = firstAesthetic.labelProducer;
        ElementSwatch swatch = new ElementSwatch(swatchType, element, labelProducer, false, hasDashing(this.aesthetics), sizer);
        SwatchLabel label = new SwatchLabel(legendModel, this.dataCreator, parentVis);
        this.legendEntry = new SwatchLegendEntry(vis.getVisContext(), legendModel, swatch, label, sizer);

        this.numRows = 0;
        this.numColumns = 0;
        this.lastWidth = null;
        this.lastHeight = null;
        this.lastSizeInfo = null;

        // Only a BoundsSpec location fixes the legend bounds. Other location types leave them
        // unset here.
        if (legendModel.location != null && legendModel.location instanceof BoundsSpec)
        {
            BoundsSpec boundsSpec = (BoundsSpec) legendModel.location;
            Bounds bounds = new Bounds(boundsSpec, vis.getVisContext().getLogger());
            setSpecifiedBounds(bounds);
        }
    }

    void setFieldInfo(boolean addFieldInfo)
    {
        this.addFieldInfo = addFieldInfo;
    }

    // check for any spec issues that can result in us displaying wrong info
    private static void validateLegendSpec(LegendSpec legendModel)
    {
        // Only the first span's categories are checked. Duplicates are rejected because they would
        // produce repeated legend entries. Uniqueness follows Number.equals, so an Integer 1 and a
        // Double 1.0 count as different values.
        if (legendModel != null && legendModel.scale != null && legendModel.scale.spans != null && legendModel.scale.spans.length > 0)
        {
            if (legendModel.scale.spans[0].categories != null)
            {
                Number[] categories = legendModel.scale.spans[0].categories;
                Set<Number> uniqueCategories = new HashSet<Number>();
                for (Number number : categories)
                {
                    if (uniqueCategories.contains(number))
                    {
                        throw new SpecException("In legend specifications, scale.spans[0].categories may not contain duplicates (" + number + " appears more than once)", ErrorCode.SPEC_INVALID_PARAMETERS, null);
                    }
                    else
                    {
                        uniqueCategories.add(number);
                    }
                }
            }
        }

    }

    private static boolean hasDashing(List<Aesthetic> aesthetics)
    {
        for (Aesthetic aesthetic : aesthetics)
        {
            // Any dashing aesthetic makes the swatch draw dashes.
            if ("dashing".equals(aesthetic.type))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public SizeInfo getContentSizeInfo(Double width, Double height)
    {
        // Layout is cached per (width, height). doubleEquals treats two nulls as equal, so
        // repeated unbounded queries also hit the cache.
        if (lastSizeInfo != null && doubleEquals(width, lastWidth) && doubleEquals(height, lastHeight))
        {
            // if vis has not resized, then use cached info
            return lastSizeInfo;
        }

        lastWidth = width;
        lastHeight = height;

        // we have to reset the width and height since recreating the visual width and height calculation
        // (below) may affect how we will measure the label when we create the scene.
        if (legendEntry != null)
        {
            // The entry is reset and laid out again before measuring, so shrinking from an earlier
            // size does not carry over into this size.
            legendEntry.reset();
            legendEntry.layout();
        }

        if (sizer.isSizeChanging())
        {
            // when sizes inside the entries differ across rows, the row size is driven by the max size,
            // so we actually make the scene to get the size.
            try
            {
                // With varying entry sizes the row height depends on the largest entry, so the
                // legend scene is built only to read its real extent.
                Dim actualSize = parentVis.getLegendVis().makeSceneTree(null, setLegendVisSpec(width, height, false)).getSceneTree().getSize();
                Size size = Size.makeFixed(actualSize.getWidth(), actualSize.getHeight());
                lastSizeInfo = new SizeInfo(size, Size.ZERO, size);
            }
            catch (Exception e)
            {
                // making the scene failed; we'll just return the title size.
                Dim titleSize = getTitleSize(width, height);
                Size size = Size.makeFixed(titleSize.getWidth(), titleSize.getHeight());
                lastSizeInfo = new SizeInfo(size, Size.ZERO, size);
            }

        }
        else
        {
            Dim newSize = getVisSize(width, height, null);
            Size size = Size.makeFixed(newSize.getWidth(), newSize.getHeight());
            lastSizeInfo = new SizeInfo(size, Size.ZERO, size);
        }
        return lastSizeInfo;
    }

    /*
     * get the total size required, including title size
     */
    private Dim getVisSize(Double width, Double height, Dim size)
    {
        Dim visTitleSize = getTitleSize(width, height);
        if (!this.dataCreator.hasLegendEntries())
        {
            return visTitleSize;
        }

        // set numRows and Columns if not already set
        calculateGeometry(width, height, visTitleSize);
        StyleSpec style = legendEntry.makeStyleSpec();

        double entryWidth = ((Number) style.width).doubleValue();
        double entryHeight = ((Number) style.height).doubleValue();

        // account for "label-like" symbols whose actual height is greater than our height
        CustomGlyphBuilder glyphBuilder = new CustomGlyphBuilder((SymbolSpec) style.symbol, new Dim(entryWidth, entryHeight), parentVis.getVisContext());
        Rect shapeBounds = glyphBuilder.makeCustomShape(0, 0, entryWidth, entryHeight, style).getBounds();
        double actualIconWidth = shapeBounds.getWidth();
        double actualIconHeight = shapeBounds.getHeight();
        if (this.swatchType.getType() == SwatchType.TEXT)
        {
            // not quite sure what this fudge is about but apparently something extends beyond the bounds
            actualIconHeight += TEXT_CORRECTION;
        }
        // The drawn glyph may be larger than the style size but is never counted as smaller.
        actualIconWidth = Math.max(entryWidth, actualIconWidth);
        actualIconHeight = Math.max(entryHeight, actualIconHeight);

        // Natural size is the wider of the title and the icon row, plus the border. For example,
        // title 80 and 3 columns of 30 give max(80, 90) + 2 = 92. Height stacks the title over the
        // rows: 20 + 4 * 25 + 2 = 122.
        double totalWidth = Math.max(visTitleSize.getWidth(), actualIconWidth * this.numColumns) + VIS_BORDER;
        double totalHeight = visTitleSize.getHeight() + actualIconHeight * this.numRows + VIS_BORDER;

        // if we're getting passed concrete values, that's what we should get back
        if (width != null)
        {
            totalWidth = width;
        }
        if (height != null)
        {
            totalHeight = height;
        }

        return new Dim(totalWidth, totalHeight);
    }

    private static boolean doubleEquals(Double d1, Double d2)
    {
        if (d1 == null && d2 == null)
        {
            return true;
        }

        if (d1 != null && d2 != null)
        {
            return d1.doubleValue() == d2.doubleValue();
        }

        return false;
    }

    @Override
    protected List<SceneNode> createContent()
    {
        Dim size = getContentBounds().getExtent();
        List<SceneNode> sceneNodes = new ArrayList<SceneNode>();

        try
        {
            // we have to take the title size into account since any of the elements we have created may have affected the text size.
            Dim titleSize = getTitleSize(size.getWidth(), size.getHeight());

            // get a lower bound on what the final size will be -- we may want to fill in more if we have the space
            Dim minSize = new Dim(size.getWidth(), Math.max(titleSize.getHeight(), size.getHeight()));

            // if our size has changed then the geometry will need to change.
            sizer.recalculateSizes();

            Vis legendVis = parentVis.getLegendVis();
            // The legend is rendered by a separate vis. It gets a spec built for the content size,
            // with a height no smaller than the title.
            VisState state = legendVis.makeSceneTree(minSize, setLegendVisSpec(minSize.getWidth(), minSize.getHeight(), true));

            // convert from a query tree to our own internal scene graph
            SceneTree sceneTree = state.getSceneTree();
            String fieldName = this.dataCreator.getFieldName();
            String legendType = "swatch";
            SceneToLegendConverter converter = new SceneToLegendConverter((GroupSceneNode) sceneTree.getRoot(), legendIndex, fieldName, legendType);
            converter.setFieldInfo(addFieldInfo);
            GroupSceneNode rootNode = converter.getLegend();
            // Output is clipped to the content bounds, so entries beyond the allocated area are
            // not drawn.
            rootNode.setClipBounds(new Rect(0, 0, size.getWidth(), size.getHeight()));
            sceneNodes.add(rootNode);
        }
        catch (Exception ignored)
        {

        }

        return sceneNodes;
    }

    private VisState setLegendVisSpec(Double visContentWidth, Double visContentHeight, boolean forMakingScene)
    {
        Vis legendVis = parentVis.getLegendVis();
        FormatWrapper formatter = (FormatWrapper) legendVis.getVisContext().formatContext.integratorNumberFormatter;
        String fieldName = dataCreator.getFieldName();
        if (formatter != null)
        {
            formatter.addMapping("legendField", fieldName);
            formatter.addMapping("legendValue", fieldName);
        }
        return legendVis.setTypedSpecification(makeLegendSpec(visContentWidth, visContentHeight, forMakingScene));
    }

    private void calculateRowsAndColumns(Double width, Double height, Dim visTitleSize)
    {
        int numEntries = dataCreator.getRowCount();
        if (numEntries == 0)
        {
            this.numRows = 1;
            this.numColumns = 1;
            return;
        }

        this.numRows = 0;
        this.numColumns = 0;

        if (legendSpec.rows != null)
        {
            this.numRows = legendSpec.rows.intValue();
            if (this.numRows < 0)
            {
                this.numRows = 0;
            }
        }

        if (legendSpec.columns != null)
        {
            this.numColumns = legendSpec.columns.intValue();
            if (this.numColumns < 0)
            {
                this.numColumns = 0;
            }
        }

        // An explicit rows or columns value in the spec wins over any size-based layout. The
        // method returns here, so the available width and height are ignored.
        if (this.numRows > 0 || this.numColumns > 0)
        {
            if (this.numColumns == 0)
            {
                // With only rows given, columns are derived so every entry gets a cell. For
                // example, 7 entries and rows = 3 give ceil(7 / 3.0) = 3 columns. Negative spec
                // values were clamped to 0 above, so they are treated as unset.
                this.numColumns = (int) Math.ceil(((double) numEntries / (double) this.numRows));
            }

            if (this.numRows == 0)
            {
                this.numRows = (int) Math.ceil(((double) numEntries / (double) this.numColumns));
            }

            return;
        }

        Dim legendEntrySize = legendEntry.getSize();
        double maxEntries = numEntries;
        // A numeric legend with both dimensions fixed is capped at MAXIMUM_NUMERIC_TICKS cells per
        // direction. Otherwise the cap is the entry count, so no direction gets more cells than
        // there are entries.
        if (width != null && height != null && dataCreator.isNumeric())
        {
            maxEntries = MAXIMUM_NUMERIC_TICKS;
        }

        if (width != null && (height != null || isHorizontal))
        {
            // Columns that fit the width after the border, at least 1. For example, width 102 with
            // entries 25 wide gives floor(100 / 25) = 4 columns, then min(maxEntries, 4). This
            // runs for a width alone only when horizontal.
            this.numColumns = (int) Math.min(maxEntries, Math.max(1.0, Math.floor((width.doubleValue() - VIS_BORDER) / legendEntrySize.getWidth())));
        }

        if (height != null && (width != null || !isHorizontal))
        {
            // Rows that fit the height after the border and title, at least 1. For example, height
            // 122 with title 20 and entries 25 high gives floor(100 / 25) = 4 rows. This runs for
            // a height alone only when vertical.
            this.numRows = (int) Math.min(maxEntries, Math.max(1.0, Math.floor((height.doubleValue() - VIS_BORDER - visTitleSize.getHeight()) / legendEntrySize.getHeight())));
        }

        // Neither direction was constrained, for example width and height both null: lay every
        // entry out in a single row or column along the orientation.
        if (this.numRows <= 0 && this.numColumns <= 0)
        {
            // No dimensions exist to instruct us - default to creating a list
            // based on line length
            if (isHorizontal)
            {
                // A horizontal line
                this.numRows = 1;
                this.numColumns = numEntries;
            }
            else
            {
                // A vertical line
                this.numRows = numEntries;
                this.numColumns = 1;
            }
            return;
        }

        // Exactly one direction was sized, so the other is derived to hold all numEntries.
        if (this.numColumns == 0)
        {
            this.numColumns = (int) Math.ceil(((double) numEntries / (double) this.numRows));
        }

        if (this.numRows == 0)
        {
            this.numRows = (int) Math.ceil(((double) numEntries / (double) this.numColumns));
        }

    }

    /*
     * width and height are the width and height of the actual viewport we will be in. It is legitimate for one or both of these
     * to be null or zero if we want the end of the vis to go unbounded.
     */
    private VisJSONSpec makeLegendSpec(Double width, Double height, boolean forMakingScene)
    {
        // ensure numRows and numColumns are set, and sync the legendEntry which will update its size to account for any fonts.
        // The size is now physical
        calculateGeometry(width, height, null);

        VisJSONSpec visModel = new VisJSONSpec();
        visModel.style = new StyleSpec();
        visModel.style.fill = "transparent";

        addVersion(visModel);

        // The size is set only when at least one dimension is given. A spec with no size leaves
        // the legend vis unbounded.
        if (width != null || height != null)
        {
            visModel.size = new SizeSpec();
            visModel.size.width = width;
            visModel.size.height = height;
        }

        if (aesthetics.size() == 0)
        {
            return visModel;
        }

        visModel.titles = makeTitles();

        // update dataCreator in case color scale has changed
        if (parentVis.getVisContext().isUpdateDataOnly())
        {
            this.dataCreator.reset();
        }

        if (!this.dataCreator.hasLegendEntries())
        {
            // nothing we can produce, perhaps we are animating and there is no data at this time step
            return visModel;
        }

        visModel.data = this.dataCreator.getDataSpec();

        GrammarSpec gspec = new GrammarSpec();
        visModel.grammar = new GrammarSpec[] { gspec };
        gspec.style = new StyleSpec();
        gspec.style.fill = "transparent";
        gspec.labelCollisionMethod = "none";
        gspec.coordinates = new CoordinatesSpec();

        ElementsSpec espec = new ElementsSpec();
        gspec.elements = new ElementsSpec[] { espec };
        espec.type = "point";

        espec.positioning = new LayoutSpec();
        espec.positioning.method = "pack";

        if (isHorizontal)
        {
            espec.positioning.orientation = "left-to-right";
        }
        else
        {
            espec.positioning.orientation = "top-to-bottom";
        }

        espec.positioning.packParameters = new PackParametersSpec();
        espec.positioning.packParameters.method = "grid";
        // The pack grid uses the rows and columns settled by calculateGeometry above.
        espec.positioning.packParameters.rows = this.numRows;
        espec.positioning.packParameters.columns = this.numColumns;

        espec.style = legendEntry.makeStyleSpec();
        
        espec.label = makeElementLabelSpec();

        SwatchAestheticCreator builder = new SwatchAestheticCreator(swatchType, element, dataCreator, aesthetics, sizer);
        builder.copyApplicableAesthetics(espec);

        espec.meta = makeMetaValueAesthetic();

        // possibly update vis for case where the sizing of the legend entries has caused some to be clipped
        if (sizer != null && sizer.isSizeChanging() && dataCreator.getTickValues() != null)
        {
            double[] tickValues = dataCreator.getTickValues();
            if (forMakingScene)
            {
                Double[][] dataValues = sizer.getDataColumns(tickValues, espec);
                if (isSizeClipped(dataValues))
                {
                    updateVisSpecForSizeClipping(visModel.data, espec, dataValues);
                }
            }
        }

        return visModel;
    }

    /*
     * If we have clipping, the last size (or font) aesthetic is redirected to a new "legendSizeValue" field; without
     * either, a copy of the last styleBy aesthetic with its sizes migrated out of the styles is added instead.
     * Two fields ("legendSizeValue" and "legendClipColor") are appended to the data, with values taken from the sizer.
     * 
     * A new color aesthetic on "legendClipColor" is added as well:
     * "color":{"at":"legendClipColor","palette":["black","transparent"],"modifies":{"part":"legendentry_tooLargesymbol9238749274","type":"both","descendants":"true"}}
     */
    private void updateVisSpecForSizeClipping(DataSpec[] datas, ElementsSpec espec, Double[][] dataValues)
    {
        AestheticSpec size;
        boolean appendField = false, appendRow = false;
        AestheticSpec[] sizes = espec.size;
        AestheticSpec[] styleBy = espec.styleBy;
        AestheticSpec[] font = espec.font;

        if (sizes == null && font == null && styleBy == null)
        {
            return;
        }

        // Precedence: the last size aesthetic, else the last font aesthetic, else a copy of the
        // last styleBy. The return value says whether the new size field should be categorical.
        if (sizes != null)
        {
            appendField = updateField(sizes[sizes.length - 1]);
        }
        else
        {
            if (font != null)
            {
                appendField = updateField(font[font.length - 1]);
            }
            else
            {
                AestheticSpec[] as = new AestheticSpec[styleBy.length + 1];
                for (int i = 0; i < styleBy.length; i++)
                {
                    as[i] = styleBy[i];
                }
                // The copied styleBy becomes a size aesthetic. Its mapping and palette keep only
                // the size parts, and migration removes those parts from the original styleBy.
                size = (AestheticSpec) styleBy[styleBy.length - 1].copy();
                appendField = true;
                updateField(size);

                size.mapping = this.migrateSizeFromStyleMapping(styleBy[styleBy.length - 1].mapping);
                size.palette = this.migrateSizeFromStylePalette(styleBy[styleBy.length - 1].palette);
                as[styleBy.length] = size;
                espec.styleBy = as;
            }
        }

        // Field definitions and row values are appended together only the first time. On a repeat
        // call the fields already exist, so the rows are not widened twice.
        if (appendFieldsForSizeClipping(datas, appendField))
        {
            appendRowForSizeClipping(datas, dataValues);
            appendRow = true;
        }

        // add a new color aesthetic. There might or might not be existing color ones.
        AestheticSpec[] colors = espec.color;
        AestheticSpec[] cs;
        if (colors == null)
        {
            cs = new AestheticSpec[1];
        }
        else
        {
            cs = new AestheticSpec[colors.length + 1];
            for (int i = 0; i < colors.length; i++)
            {
                cs[i] = colors[i];
            }
        }
        espec.color = cs;
        AestheticSpec color = new AestheticSpec();
        // The new color aesthetic is always last. It reads the categorical legendClipColor field
        // and picks between the two palette entries, black and transparent.
        cs[cs.length - 1] = color;

        color.field = new FieldValueRefSpec();
        color.field.$ref = CLIP_COLOR;

        ModifiesSpec modifies = new ModifiesSpec();
        // kind of inefficient, but this is ok since we'll be modifying decendents.
        modifies.part = "legendentry_tooLargesymbol9238749274";
        modifies.type = "both";
        modifies.descendants = true;
        color.palette = new Object[] { "black", "transparent" };
        color.modifies = modifies;

        // Size mapping ranges are adjusted only when a new category column was actually added in
        // this call.
        if (appendRow)
        {
            // only need to change size mapping ranges if we have actually added a new category.
            legendEntry.modifyStyleForSizeClipping(espec.style);
        }
    }

    /*
     * Points the aesthetic at the "legendSizeValue" field.
     * Returns whether the aesthetic has a palette, i.e. whether the new field should be categorical.
     */
    protected boolean updateField(AestheticSpec aesthetic)
    {
        boolean appendField = false;
        if (aesthetic.palette != null)
        {
            // A palette means the values are discrete, so the new legendSizeValue field is
            // declared categorical.
            appendField = true;
        }
        aesthetic.field = new FieldValueRefSpec();
        aesthetic.field.$ref = SIZE_VALUE;
        return appendField;
    }

    private Object[] migrateSizeFromStylePalette(Object[] s)
    {
        if (s == null)
        {
            return null;
        }

        Object[] style = new Object[s.length];
        for (int i = 0; i < s.length; i++)
        {
            style[i] = this.migrateSizeFromStyle((StyleSpec) s[i]);
        }
        return style;
    }

    private MappingSpec[] migrateSizeFromStyleMapping(MappingSpec[] m)
    {
        if (m == null)
        {
            return null;
        }

        MappingSpec[] mapping = new MappingSpec[m.length];
        for (int i = 0; i < m.length; i++)
        {
            mapping[i] = new MappingSpec();
            mapping[i].at = m[i].at;
            mapping[i].style = this.migrateSizeFromStyle(m[i].style);
        }
        return mapping;
    }

    private StyleSpec migrateSizeFromStyle(StyleSpec s)
    {
        if (s == null)
        {
            return null;
        }

        StyleSpec style = new StyleSpec();
        style.size = s.size;
        style.height = s.height;
        style.width = s.width;
        // This moves the values rather than copying them. The source style loses size, width,
        // height and font size, so they are not applied twice.
        s.size = null;
        s.height = null;
        s.width = null;
        if (s.font != null && s.font.size != null)
        {
            style.font = new FontSpec();
            style.font.size = s.font.size;
            s.font.size = null;
            // The font's cached object is cleared after its size changes, so the size is not kept
            // from the cache.
            s.font.setCachedObject(null);
        }
        return style;
    }

    private void appendRowForSizeClipping(DataSpec[] datas, Number[][] sizesAndClipColor)
    {
        double[][] rows = datas[0].rows;
        for (int i = 0; i < rows.length; i++)
        {
            // sizesAndClipColor[0] holds sizes and [1] holds clip colors, indexed by data row.
            // They must have one value per existing row.
            rows[i] = augmentRow(rows[i], sizesAndClipColor[0][i], sizesAndClipColor[1][i]);
        }
    }

    private double[] augmentRow(double[] row, Number size, Number clipColor)
    {
        double[] augmentedRow = new double[row.length + 2];
        for (int i = 0; i < row.length; i++)
        {
            augmentedRow[i] = row[i];
        }
        // Missing values become NaN. The order, size then clip color, matches the field order
        // appended in appendFieldsForSizeClipping.
        augmentedRow[row.length] = size != null ? size.doubleValue() : Double.NaN;
        augmentedRow[row.length + 1] = clipColor != null ? clipColor.doubleValue() : Double.NaN;
        return augmentedRow;
    }

    protected boolean appendFieldsForSizeClipping(DataSpec[] datas, boolean isList)
    {
        FieldSpec[] fields = datas[0].fields;
        for (int i = 0; i < fields.length; i++)
        {
            // have we already added it?
            if (fields[i] != null && fields[i].id != null && (fields[i].id.equals(SIZE_VALUE) || fields[i].id.equals(CLIP_COLOR)))
            {
                return false;
            }
        }
        FieldSpec[] fs = new FieldSpec[fields.length + 2];
        for (int i = 0; i < fields.length; i++)
        {
            fs[i] = fields[i];
        }
        FieldSpec field = new FieldSpec();
        field.id = SIZE_VALUE;
        if (isList)
        {
            field.unit = "categorical";
        }
        // legendSizeValue is categorical only when a palette drives it. legendClipColor below is
        // always categorical.
        fs[fields.length] = field;

        field = new FieldSpec();
        field.id = CLIP_COLOR;
        field.unit = "categorical";
        fs[fields.length + 1] = field;

        datas[0].fields = fs;
        return true;
    }

    private boolean isSizeClipped(Double[][] dataValues)
    {
        boolean isSizeClipped = false;
        if (dataValues == null)
        {
            return isSizeClipped;
        }

        // clipped if any entry's clipping value is below 1
        Double[] clippingValues = dataValues[1];
        for (int i = 0; i < clippingValues.length; i++)
        {
            if (clippingValues[i] < 1)
            {
                isSizeClipped = true;
                break;
            }
        }

        return isSizeClipped;
    }

    private void calculateGeometry(Double width, Double height, Dim visTitleSize)
    {
        // Layout and style are refreshed before any size is read, so entry size reflects current
        // fonts.
        legendEntry.layout();
        legendEntry.makeStyleSpec();

        if (visTitleSize == null)
        {
            visTitleSize = getTitleSize(width, height);
        }

        calculateRowsAndColumns(width, height, visTitleSize);
        Dim legendEntrySize = legendEntry.getSize();
        // From here legendEntrySize is the whole table, one entry scaled by the grid. This product
        // is what shouldReduce compares with the available width and height.
        legendEntrySize.setWidth(legendEntrySize.getWidth() * this.numColumns);
        legendEntrySize.setHeight(legendEntrySize.getHeight() * this.numRows);

        // we know this label will fit because we can't go smaller. Check if we
        // are too small:

        int i = 0;
        boolean done = false;
        // Shrinking is bounded to 25 passes. Each pass must also still see something reducible, so
        // the loop ends even when the entry can never fit.
        while (!done && i < 25 && shouldReduce(width, height, visTitleSize, legendEntrySize))
        {

            i++;

            // we can make this a bit smaller.
            int oldRows = this.numRows;
            int oldCols = this.numColumns;

            // Temporarily get rid of the table size/number constraints from the
            // spec - we are trying to get it to fit, we can always add more
            // space later if we need to
            calculateRowsAndColumns(null, null, visTitleSize);

            // At this number of rows and columns, how big is the requested
            // table?
            Dim newMaxTable = new Dim(Double.MAX_VALUE, Double.MAX_VALUE);
            if (width != null)
            {
                // Per-cell width limit, for example floor((102 - 2) / 4) = 25. Any direction with
                // no given size keeps Double.MAX_VALUE, so it is not limited.
                newMaxTable.setWidth(Math.floor((width - VIS_BORDER) / this.numColumns));
            }
            if (height != null)
            {
                newMaxTable.setHeight(Math.floor((height - visTitleSize.getHeight() - VIS_BORDER) / this.numRows));
            }

            // Try fitting the text in the new size
            if (legendEntry.reduceSize(newMaxTable, dataCreator.isNumeric()))
            {
                // Still fits, measure at the original rows/columns
                calculateRowsAndColumns(width, height, visTitleSize);
                legendEntrySize = legendEntry.getSize();
                legendEntrySize.setWidth(legendEntrySize.getWidth() * this.numColumns);
                legendEntrySize.setHeight(legendEntrySize.getHeight() * this.numRows);
                continue;
            }
            else
            {
                // It no longer fits, go back to original values of rows
                this.numRows = oldRows;
                this.numColumns = oldCols;
                done = true;
                break;
            }
        }

        // Tick counts are tuned only after the final grid is known, because they depend on numRows
        // * numColumns.
        adjustDesiredTickCountForNumeric(width, height);
    }

    private boolean shouldReduce(Double specifiedWidth, Double specifiedHeight, Dim visTitleSize, Dim legendEntrySize)
    {
        int numEntries = dataCreator.getRowCount();

        boolean fixedRowsAndColumns = this.legendSpec.rows != null && this.legendSpec.columns != null;
        boolean couldReduceWidth = legendEntry.canReduceHorizontal();
        boolean couldReduceHeight = legendEntry.canReduceVertical();

        // Too few cells for the entries is a reason to shrink only while the spec leaves at least
        // one of rows or columns free. When both are fixed, the grid cannot grow.
        if (numRows * numColumns < numEntries && !fixedRowsAndColumns)
        {
            // There are not enough cells to contain to the requested contents
            // at the current cell size, see if we can shrink the cells (text)
            // to allow more cells to fit
            return couldReduceWidth || couldReduceHeight;
        }

        // Overflow counts only beyond TOLERANCE, so rounding noise of under 0.001 does not trigger
        // another shrink pass.
        if (specifiedWidth != null && legendEntrySize.getWidth() > specifiedWidth - VIS_BORDER + TOLERANCE && couldReduceWidth)
        {
            return true;
        }

        if (specifiedHeight != null && legendEntrySize.getHeight() > specifiedHeight - visTitleSize.getHeight() - VIS_BORDER + TOLERANCE && couldReduceHeight)
        {
            return true;
        }

        return false;
    }

    private void adjustDesiredTickCountForNumeric(Double width, Double height)
    {
        // now that geometry is right, update the legend model in terms of rows and columns.
        if (width != null && height != null && dataCreator.hasLegendEntries() && dataCreator.isNumeric())
        {
            // For numeric fields, decide where ticks go based on how many
            // rows and columns we ended up with
            int numCells = numRows * numColumns;
            int ticksRequested = numCells;

            dataCreator.setDesiredTickCount(ticksRequested);

            // Check if any of the above helped at all. Change the tick count if
            // necessary to reduce overall rendering size.

            double legendLabelWidth = legendEntry.measureLabelSize().getWidth();
            double maxLabelWidth = legendEntry.getLabelSize().getWidth();

            // If there are more entries than cells or each tick is too big to fit in each cell
            int numGeneratedEntries = dataCreator.getRowCount();
            // Start from one tick per cell. If the data creator produces more entries than cells,
            // or labels wider than their slot, step the tick count down toward
            // MINIMUM_NUMERIC_TICKS. Each step re-reads the entry count and label widths.
            if (numGeneratedEntries > numCells || ticksRequested > MAXIMUM_NUMERIC_TICKS)
            {
                if (ticksRequested > MAXIMUM_NUMERIC_TICKS)
                {
                    // An over-large request is first pulled down to MAXIMUM_NUMERIC_TICKS + 1. The
                    // loop below then decrements from there, so at most MAXIMUM_NUMERIC_TICKS
                    // remain once it steps.
                    ticksRequested = MAXIMUM_NUMERIC_TICKS + 1;
                    dataCreator.setDesiredTickCount(ticksRequested);
                }
                while (ticksRequested > MINIMUM_NUMERIC_TICKS && (numGeneratedEntries > numCells || (legendLabelWidth > maxLabelWidth)))
                {
                    ticksRequested--;
                    dataCreator.setDesiredTickCount(ticksRequested);

                    numGeneratedEntries = dataCreator.getRowCount();
                    legendLabelWidth = legendEntry.measureLabelSize().getWidth();
                    maxLabelWidth = legendEntry.getLabelSize().getWidth();
                }
            }
        }
    }

    /*
     * selected content is on a number field or a string field
     */
    private String determineTypeOfContent()
    {

        String content = "";
        // if we have a categorical field, then we want to display the string representation
        ValueProvider vp = firstAesthetic.valueProvider;
        if (!vp.isCategorical())
        {
            // but we do want to display numbers with the formatting that was specified
            // we check the formatter because that will give us the most reliable information
            if (!vp.getFormatter().isRAVEFormatterEmpty())
            {
                content = "legendString";
            }
            else if (vp.getUnit() != null)
            {
                // if we are other than ratio, assume a string representation
                if (!vp.getUnit().name.equals(Unit.RATIO.name))
                {
                    content = "legendString";
                }
                else
                {
                    content = "legendValue";
                }
            }
            else
            {
                // we have no formatter or unit and we have a number
                content = "legendValue";
            }

        }
        else
        {
            content = "legendString";
        }

        return content;

    }

    private ElementLabelSpec[] makeElementLabelSpec()
    {
        ElementLabelSpec espec = new ElementLabelSpec();

        FieldValueRefSpec fieldSpec = new FieldValueRefSpec();
        fieldSpec.$ref = determineTypeOfContent();
        espec.content = new Object[] { fieldSpec };

        espec.modifies = new ModifiesSpec();
        espec.modifies.part = "legendentry_label9238749274";

        if (legendSpec.labelStyle != null)
        {
            // A copy is made, so the legend's own labelStyle is not changed. Padding is removed,
            // and alignment defaults to start with the label inside the entry.
            espec.style = (StyleSpec) legendSpec.labelStyle.copy();
            espec.style.padding = null;

            if (espec.style.align == null)
            {
                espec.style.align = "start";
            }

            // middleOfFirstLine is replaced by start, the same as an unset valign.
            if (espec.style.valign == null || espec.style.valign.equals("middleOfFirstLine"))
            {
                espec.style.valign = "start";
            }

            espec.style.location = "inside";
        }
        else
        {
            // set the label alignment and location explicitly
            espec.style = new StyleSpec();
            espec.style.align = "start";
            espec.style.valign = "start";
            espec.style.location = "inside";
        }

        return new ElementLabelSpec[] { espec };
    }

    // meta-aesthetic carrying the legend value of each entry
    private AestheticSpec[] makeMetaValueAesthetic()
    {
        AestheticSpec aesthetic = new AestheticSpec();
        aesthetic.key = LEGEND_META_VALUE;

        FieldValueRefSpec fieldSpec = new FieldValueRefSpec();
        fieldSpec.$ref = "legendValue";
        aesthetic.field = fieldSpec;

        // we may be working with a revised scale
        aesthetic.scale = dataCreator.getScaleSpec();

        return new AestheticSpec[] { aesthetic };
    }

}
