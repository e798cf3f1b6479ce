/*
 * Builds a legend that shows a numeric size aesthetic as a labelled axis. The constructor picks
 * the aesthetic and works out which dimensions it scales and whether the axis runs horizontally.
 * Layout reads the preferred and maximum sizes from the spec's bounds. createContent then builds a
 * SizeAxisScaleMaker and a small helper Vis whose single axis carries the maker's scale, and
 * renders that axis's shapes. postProcess places the axis under a centred title, wraps everything
 * through AxisToLegendConverter and clips it to the legend bounds. The maker is only created
 * inside createContent, so getSizeAxisScaleMaker returns null before the first content pass.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.MultiLineText;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.AxisToLegendConverter;
import com.ibm.vis.engine.internal.util.SceneUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.ColorSpec;
import com.ibm.vis.spec.CoordinatesSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FieldSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PositionSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.StyleSpec;
import com.ibm.vis.spec.VisJSONSpec;

import java.util.List;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class SizeAxisLegend extends ContentFrame {
    public static final String METHOD = "axis";

    private final Vis vis;
    private final LegendSpec legendSpec;
    private final Aesthetic aesthetic;
    private final LegendPosition legendPosition;
    private final BoundsSpec legendBoundsSpec; //bounds that were specified by the user in the VizJSON (before the auto layout stage)
    private final Field field;
    /**
     * True when the axis runs along x. It is fixed in the constructor and chooses the default
     * size, the coordinate dimension and the placement rules.
     */
    private final boolean horizontal;
    /**
     * Both flags are true unless the aesthetic's modifies value is exactly the string "width" or
     * "height", in which case only that one is true.
     */
    private final boolean modifiesWidth;
    private final boolean modifiesHeight;

    /**
     * Replaced on every createContent call and null before the first one. postProcess reads its
     * axis range and axis length, so it must be set before postProcess runs.
     */
    private SizeAxisScaleMaker maker;

    /**
     * Defaults to 0. It names the helper Vis, prefixes the axis group id as "G" plus the index,
     * and is passed to AxisToLegendConverter.
     */
    private int legendIndex;

    /**
     * Used only for a dimension the spec leaves as NaN. A horizontal legend falls back to 200 by
     * 50 and a vertical one to 70 by 200.
     */
    private static final Dim HORIZONTAL_DEFAULT_SIZE = new Dim(200, 50);
    private static final Dim VERTICAL_DEFAULT_SIZE = new Dim(70, 200);

    /**
     * Gap above the title and between the title and the axis. It is also the gap kept below a
     * vertical axis that overflows the bounds.
     */
    private static final double MARGIN = 5;

    /**
     * Returns the first aesthetic whose type is "size", whose base field exists and is not
     * categorical, and whose mapping is absent, empty or has exactly two entries. For example, a
     * size aesthetic with a three-entry mapping is skipped. A null list or no match gives null.
     */
    static Aesthetic getValidAesthetic(List<Aesthetic> aesthetics) {
        if (aesthetics == null) {
            return null;
        }

        for (Aesthetic  aesthetic : aesthetics) {
            if (!"size".equals(aesthetic.type)) {
                continue;
            } else if (aesthetic.valueProvider.getBaseField() == null) {
                continue;
            } else if (aesthetic.valueProvider.getBaseField().isCategorical()) {
                continue;
            } else if (aesthetic.spec.mapping == null || aesthetic.spec.mapping.length == 0 || aesthetic.spec.mapping.length == 2) {
                //only a default mapping or a linear minimum/maximum mapping is accepted
                return aesthetic;
            }
        }

        return null;
    }

    /**
     * Throws SpecException when no aesthetic qualifies, so any legend that gets built always has a
     * non-null aesthetic and base field.
     */
    protected SizeAxisLegend(Vis vis, LegendSpec legendSpec, List<Aesthetic> aesthetics) {
        this.vis = vis;
        this.legendSpec = legendSpec;

        this.aesthetic = getValidAesthetic(aesthetics);
        if (this.aesthetic == null) {
            String message = "The axis legend is only valid for size aesthetics using a numeric field with a linear mapping (see the VizJSON Reference Guide)";
            throw new SpecException(null, ErrorCode.SPEC_INVALID_LEGENDS, message, null, null, null, null);
        }

        this.legendPosition = vis.getLegendPosition(legendSpec);

        // A string location carries no bounds. Any other location is cast to BoundsSpec and kept
        // as the user's pre-layout bounds.
        if (BasicFactory.isString(legendSpec.location)) {
            this.legendBoundsSpec = null;
        } else {
            this.legendBoundsSpec = (BoundsSpec)legendSpec.location;
        }

        this.field = this.aesthetic.valueProvider.getBaseField();
        assert(this.field != null);

        boolean modifiesWidth;
        boolean modifiesHeight;
        // A null modifies value, a non-string value, or any string other than "width" or "height"
        // means both dimensions are scaled.
        if (this.aesthetic.spec.modifies != null && BasicFactory.isString(this.aesthetic.spec.modifies)) {
            String modifies = (String)this.aesthetic.spec.modifies;
            if ("width".equals(modifies)) {
                modifiesWidth = true;
                modifiesHeight = false;
            } else if ("height".equals(modifies)) {
                modifiesWidth = false;
                modifiesHeight = true;
            } else {
                modifiesWidth = true;
                modifiesHeight = true;
            }
        } else {
            modifiesWidth = true;
            modifiesHeight = true;
        }
        this.modifiesWidth = modifiesWidth;
        this.modifiesHeight = modifiesHeight;

        //an explicit orientation wins; otherwise follow the modified dimension, then the legend position
        boolean horizontal;
        // Any non-null orientation other than "horizontal" gives a vertical legend.
        if (legendSpec.orientation != null) {
            horizontal = "horizontal".equals(legendSpec.orientation);
        } else if (modifiesWidth != modifiesHeight) {
            // Example: modifies "height" makes modifiesWidth false and modifiesHeight true, so the
            // legend is vertical whatever its position.
            horizontal = modifiesWidth;
        } else {
            // When both dimensions are scaled, only TOP and BOTTOM positions give a horizontal
            // axis.
            horizontal = (this.legendPosition == LegendPosition.TOP) || (this.legendPosition == LegendPosition.BOTTOM);
        }
        this.horizontal = horizontal;

        this.maker = null;
        this.legendIndex = 0;
    }

    public final void setLegendIndex(int legendIndex) {
        this.legendIndex = legendIndex;
    }

    public final int getLegendIndex() {
        return this.legendIndex;
    }

    /**
     * Returns null until createContent has run at least once.
     */
    public final SizeAxisScaleMaker getSizeAxisScaleMaker() {
        return this.maker;
    }

    public final boolean isHorizontal() {
        return this.horizontal;
    }

    @Override
    public Size getContentPreferredSize() {
        // Any dimension the spec leaves as NaN takes the orientation's default. Example: a
        // vertical legend whose spec gives only width 120 prefers 120 by 200.
        Dim bounds = getBoundsSize();

        if (Double.isNaN(bounds.width)) {
            if (this.horizontal) {
                bounds.width = HORIZONTAL_DEFAULT_SIZE.width;
            } else {
                bounds.width = VERTICAL_DEFAULT_SIZE.width;
            }
        }

        if (Double.isNaN(bounds.height)) {
            if (this.horizontal) {
                bounds.height = HORIZONTAL_DEFAULT_SIZE.height;
            } else {
                bounds.height = VERTICAL_DEFAULT_SIZE.height;
            }
        }

        return Size.makeFixed(bounds.width, bounds.height);
    }

    @Override
    public Size getContentMaximumSize() {
        // Unspecified dimensions become positive infinity, so layout may stretch the legend freely
        // along them.
        Dim bounds = getBoundsSize();
        if (Double.isNaN(bounds.width)) {
            bounds.width = Double.POSITIVE_INFINITY;
        }
        if (Double.isNaN(bounds.height)) {
            bounds.height = Double.POSITIVE_INFINITY;
        }
        return Size.makeFixed(bounds.width, bounds.height);
    }

    /**
     * Get the bounds _size_ as specified in the spec.
     * The bounds location will be ignored. This method is used to get the size of the legend before layout.
     *
     * @return bounds size specified in the spec. NaN value may exist if not specified.
     */
    private Dim getBoundsSize() {
        //check the specified bounds in the user's spec first
        if (getSpecifiedBounds() != null) {
            // The specified bounds are resolved against a NaN container size. The result is used
            // only if both width and height come out as numbers; otherwise the legend's own bounds
            // spec is tried next.
            Rect bounds = getSpecifiedBounds().getRect(new Dim(Double.NaN, Double.NaN));
            if ((bounds != null) && !Double.isNaN(bounds.width) && !Double.isNaN(bounds.height)) {
                return new Dim(bounds.width, bounds.height);
            }
        }

        //no bounds spec on the legend location
        if (this.legendBoundsSpec == null) {
            return new Dim(Double.NaN, Double.NaN);
        }

        //use the complete rectangle of the legend's bounds spec if it resolves
        Bounds origBounds = new Bounds(legendBoundsSpec, this.vis.getVisContext().logContext);
        Rect bounds = origBounds.getRect(new Dim(Double.NaN, Double.NaN));
        if ((bounds != null) && !Double.isNaN(bounds.width) && !Double.isNaN(bounds.height)) {
            return new Dim(bounds.width, bounds.height);
        }

        //otherwise take the individual width and height of the bounds spec
        double width = Double.NaN;
        double height = Double.NaN;

        // A null, zero or negative converted width leaves it NaN, so a width of 0 counts as
        // unspecified. Height follows the same rule.
        Double value = UnitConverter.convertLength(this.legendBoundsSpec.width, Double.NaN, Double.NaN);
        if (value != null && value > 0) {
            width = value;
        }

        value = UnitConverter.convertLength(this.legendBoundsSpec.height, Double.NaN, Double.NaN);
        if (value != null && value > 0) {
            height = value;
        }

        // May return a partly filled size such as 150 by NaN. Callers replace the NaN parts.
        return new Dim(width, height);
    }

    @Override
    protected JSONArray createContent() {
        //the axis length is determined based on the font size
        double availableAxisLength = this.horizontal ? getBounds().width : getBounds().height;

        // The tick style is copied without defaults and may be null, in which case the font size
        // stays at 12.
        StyleSpec tickStyle = getStyle(this.legendSpec.tickStyle, false);
        double fontSize = 12;
        if (tickStyle != null && tickStyle.font != null) {
            if (tickStyle.font.size != null) {
                // A font size given relative to a length is resolved against the axis length
                // available in the current bounds.
                Double value = UnitConverter.convertLength(tickStyle.font.size, availableAxisLength, availableAxisLength);
                if (value != null) {
                    fontSize = value;
                }
            }
        }

        // A fresh maker is built on each call, using the resolved font size and the modified
        // dimensions.
        this.maker = new SizeAxisScaleMaker(this.aesthetic, fontSize, this.modifiesWidth, this.modifiesHeight);

        ScaleSpec scale = this.maker.makeScaleSpecForNumerical();
        // When no numerical scale can be made, postProcess still builds a legend with the title
        // but no axis scene.
        if (scale == null) {
            return postProcess(null);
        }

        Vis vis = makeLegendVis(scale);
        JSONObject axisScene = makeAxisScene(this.maker.getAxisLength(), vis);
        return postProcess(axisScene);
    }

    /**
     * Builds a minimal spec whose only purpose is to get a configured Axis. It has one data source
     * holding just the base field's FieldSpec, one point element positioned on that field, and
     * coordinates with two dimensions, of which only one gets the axis and the scale.
     */
    private Vis makeLegendVis(ScaleSpec scale) {
        VisJSONSpec originalSpec = this.vis.getCurrentSpec();

        VisJSONSpec spec = new VisJSONSpec();
            DataSpec data = new DataSpec();
            spec.data = new DataSpec[] {data};
                //make a field that is the same name as the base field of the aesthetic.
                int idx = -1;
                Data[] datas = this.vis.getData();
                // Finds the base field's data set by identity. That index is then used into the
                // original spec's data array, which assumes the two arrays line up.
                for (int i = 0; i < datas.length; i++) {
                    if (this.field.data == datas[i]) {
                        idx = i;
                        break;
                    }
                }
                assert(0 <= idx && idx < datas.length);

                if (0 <= idx && idx < datas.length) {
                    DataSpec originalData = originalSpec.data[idx];
                    int fidx = this.field.getIndex();
                    // If the original data has no FieldSpec at the field's index, the helper data
                    // source is left without fields.
                    if (originalData.fields != null && originalData.fields.length > fidx) {
                        data.fields = new FieldSpec[] {originalData.fields[fidx]};
                    }
                }
            GrammarSpec grammar = new GrammarSpec();
            spec.grammar = new GrammarSpec[] {grammar};
                ElementsSpec elements = new ElementsSpec();
                grammar.elements = new ElementsSpec[] {elements};
                    elements.type = "point"; //don't care
                    PositionSpec position = new PositionSpec();
                    // The same PositionSpec object fills both position slots, so both refer to the
                    // base field.
                    elements.position = new PositionSpec[] {position, position};
                        position.field = new ReferenceSpec();
                        position.field.$ref = this.field.id;

                CoordinatesSpec coordinates = new CoordinatesSpec();
                grammar.coordinates = coordinates;
                    coordinates.dimensions = new DimensionSpec[]{new DimensionSpec(), new DimensionSpec()};
                    AxisSpec axis = new AxisSpec();
                    boolean opposite;
                    // A horizontal axis goes on dimension index 1 and a vertical one on index 0.
                    // Opposite starts as false for horizontal and true for vertical, and
                    // mirroredLabels flips it. Example: vertical with mirroredLabels true gives
                    // opposite false.
                    if (this.horizontal) {
                        coordinates.dimensions[1].axis = new AxisSpec[] {axis};
                        coordinates.dimensions[1].scale = scale;
                        opposite = false;
                    } else {
                        coordinates.dimensions[0].axis = new AxisSpec[] {axis};
                        coordinates.dimensions[0].scale = scale;
                        opposite = true;
                    }
                    if (this.legendSpec.mirroredLabels != null && this.legendSpec.mirroredLabels) {
                        opposite = !opposite;
                    }
                    axis.opposite = opposite;
                    // Styles are copied without defaults, so any style the legend spec leaves
                    // unset stays null on the axis.
                    axis.lineStyle = getStyle(this.legendSpec.lineStyle, false);
                    axis.markStyle = getStyle(this.legendSpec.markStyle, false);
                    axis.tickStyle = getStyle(this.legendSpec.tickStyle, false);

        Vis legendVis = new Vis("vis for legend" + legendIndex);
        legendVis.setVisJSONSpec(spec);
        return legendVis;
    }



    /**
     * Takes the helper Vis's first axis and lays it out in a rectangle axisLength long and 500
     * across. The container is axisLength by 1. It returns an object of type "axis" whose children
     * are the axis's foreground shapes.
     */
    private JSONObject makeAxisScene(double axisLength, Vis legendVis) {
        Axis axis = legendVis.getGrammar()[0].coordinates.axes[0];
        assert(axis != null);

        Dim containerSize;
        Rect layoutBounds;
        Rect axisBounds;
        if (this.horizontal) {
            containerSize = new Dim(axisLength, 1);
            layoutBounds = new Rect(0, 0, axisLength, 500);
            axisBounds = new Rect(0, 0, axisLength, 500);
        } else {
            containerSize = new Dim(1, axisLength);
            layoutBounds = new Rect(0, 0, 500, axisLength);
            axisBounds = new Rect(0, 0, 500, axisLength);
        }

        // Tick labels are placed outside the axis line, which getAxisBounds later unions into the
        // scene bounds.
        axis.setOutsideTickLabels(true);

        axis.setLayoutForBounds(axisBounds, layoutBounds);

        JSONArray axisScene = axis.getForegroundShapes(containerSize, "G"+this.legendIndex);
        JSONObject axisObject = BasicFactory.createJSONObject();
        BasicFactory.put(axisObject, "type", "axis");
        BasicFactory.put(axisObject, "children", axisScene);
        return axisObject;
    }


    /**
     * Receives null when no scale was made. It still produces a title, a stats entry from the
     * maker's axis range when one can be made, and a field label that falls back to "size".
     */
    private JSONArray postProcess(JSONObject axisScene) {
        JSONObject statsObj = AxisToLegendConverter.makeValueForContinuousField(this.maker.getAxisRange(), null);
        JSONObject[] stats = (statsObj == null) ? new JSONObject[0] : new JSONObject[] {statsObj};

        String[] fieldLabels;
        if (this.aesthetic.valueProvider.getLabel() != null) {
            fieldLabels = new String[] {this.aesthetic.valueProvider.getLabel()};
        } else {
            fieldLabels = new String[] {"size"};
        }

        // The general offset and the details offset stay at the origin; only axisOffset moves.
        Point offset = new Point(0, 0);
        Point detailsOffset = new Point(0, 0);
        Point axisOffset = new Point(0, 0);

        Rect bounds = getBounds();

        Text title = makeTitle(bounds);

        if (axisScene != null) {
            Rect axisSceneBounds = getAxisBounds(axisScene, this.maker.getAxisLength());
            if (axisSceneBounds == null) {
                axisSceneBounds = new Rect(0, 0, 0, 0);
            }

            // The axis top sits below the title with a margin on each side. Example: a title 14
            // high gives y = 5 + 14 + 5 = 24.
            double y = MARGIN + title.getHeight() + MARGIN;

            // The axis is centred horizontally. Example: bounds width 200 and axis scene width 160
            // give x 20. A horizontal axis wider than the bounds is pinned at MARGIN instead.
            double xPosition = (bounds.width - axisSceneBounds.width) / 2;
            double yPosition = y;
            if (bounds.width < axisSceneBounds.width && this.horizontal) {
                xPosition = MARGIN;
            }
            // A vertical axis that would run past the bottom is shifted up to end MARGIN above the
            // bottom edge. This can move it up over the title area.
            if (bounds.height < (y + axisSceneBounds.height) && !this.horizontal) {
                yPosition = bounds.height - axisSceneBounds.height - MARGIN;
            }

            //offset the axis scene to be just below the title
            axisOffset = new Point(xPosition - axisSceneBounds.x, yPosition - axisSceneBounds.y);
        }

        // The axis scene passed here may be null when no scale was made.
        AxisToLegendConverter axisToLegendConverter = new AxisToLegendConverter(axisScene, this.legendIndex, true);
        JSONObject backgroundSpec = BasicFactory.createJSONObject();
        JSONObject scene = axisToLegendConverter.createLegendWithLineSwatch(fieldLabels, stats,
                axisOffset,
                title.toJSON(), backgroundSpec, detailsOffset, offset);

        //clip it
        JSONObject clip = BasicFactory.createJSONObject();
        // The clip rectangle is the legend's full size at the origin, so anything drawn outside
        // the bounds is cut off.
        Rect rect2 = new Rect(0, 0, bounds.width, bounds.height);
        rect2.setShapeParameters(clip);
        BasicFactory.put(scene, "clip", clip);

        JSONArray ret = BasicFactory.createJSONArray();
        BasicFactory.add(ret, scene);

        return ret;
    }

    /**
     * The title text comes from the spec's title, else the aesthetic's label, else a single space.
     * The style is fetched with defaults, so it is never null and always has a font.
     */
    private Text makeTitle(Rect bounds) {
        //make style for the title
        StyleSpec titleStyle = getStyle(this.legendSpec.titleStyle, true);

        Object[] titleLabel = this.legendSpec.title;
        if (titleLabel == null) {
            String fieldLabel = this.aesthetic.valueProvider.getLabel();
            if (fieldLabel != null) {
                titleLabel = new Object[] {fieldLabel};
            } else {
                titleLabel = new Object[] {" "};
            }
        }

        Text title = LabelProducer.makeSimpleInside(vis, titleStyle, null, "middle", "start").makeLabel(titleLabel, bounds);
        // If the title cannot be labelled, it is retried as a single space with a 1-unit font so
        // later code always has a Text to measure.
        if (title == null) {
            //fall back on a tiny space as the title if the specified title could not be labelled
            titleStyle.font.size = 1d;
            title = LabelProducer.makeSimpleInside(vis, titleStyle, null, "middle", "start").makeLabel(new Object[] {" "}, bounds);
        }

        //centre-align the title in the legend
        Rect titleBounds = title.getBounds();

        // Centres the title and puts its top at MARGIN. Example: bounds width 200, title width 80
        // and title x 0 give titleX 60.
        double titleX = (bounds.width - titleBounds.width) / 2 - titleBounds.x;
        double titleY = MARGIN - titleBounds.y;

        // A multi-line title is moved line by line so every line gets the same shift.
        if (title instanceof MultiLineText) {
            for (Text text : ((MultiLineText)title).getLines()) {
                //affine in place
                text.affine(1, titleX, 1, titleY, true);
            }
        } else {
            //affine in place
            title.affine(1, titleX, 1, titleY, true);
        }
        return title;
    }


    /**
     * Expects children[0] to be the axis line and children[2] the axis-label group. It returns the
     * line's bounds joined with every label's bounds. If the structure differs, it falls back to
     * an empty rectangle or to the line's bounds alone.
     */
    private Rect getAxisBounds(JSONObject axisScene, double axisLength) {
        JSONArray axisChildren = (JSONArray)BasicFactory.getItem(axisScene, "children");
        if (axisChildren == null || BasicFactory.size(axisChildren) < 3) {
            assert(false);
            return new Rect(0, 0, 0, 0);
        }

        JSONObject childObj = (JSONObject)BasicFactory.getArrayItem(axisChildren, 0);
        JSONObject shape = (JSONObject)BasicFactory.getItem(childObj, "shape");
        String type = (String)BasicFactory.getItem(shape, "type");
        if (shape == null || !"line".equals(type)) {
            assert(false);
            return new Rect(0, 0, 0, 0);
        }

        double x1 = BasicFactory.getNumberWithDefault(shape, "x1", 0d);
        double y1 = BasicFactory.getNumberWithDefault(shape, "y1", 0d);
        double x2 = BasicFactory.getNumberWithDefault(shape, "x2", 0d);
        double y2 = BasicFactory.getNumberWithDefault(shape, "y2", 0d);

        // Checks that the line lies flat along the axis direction and that its length is within 1
        // of the requested axis length.
        if (this.horizontal) {
            assert(Math.abs(y1 - y2) < 0.002);
            assert(Math.abs(axisLength - Math.abs(x2 - x1)) <= 1);
        } else {
            assert(Math.abs(x1 - x2) < 0.002);
            assert(Math.abs(axisLength - Math.abs(y1 - y2)) <= 1);
        }

        Rect bounds = SceneUtil.getBounds(childObj);
        Range xRange = new Range(bounds.x, bounds.x + bounds.width);
        Range yRange = new Range(bounds.y, bounds.y + bounds.height);

        JSONObject labels = (JSONObject)BasicFactory.getArrayItem(axisChildren, 2);
        String labelsType = (String)BasicFactory.getItem(labels, "type");
        if (!"axis-label".equals(labelsType)) {
            assert(false);
            return new Rect(xRange.min, yRange.min, xRange.range, yRange.range);
        }

        //union the bounds with the tick labels if there are any
        JSONArray labelsArray = (JSONArray)BasicFactory.getItem(labels, "children");
        if (labelsArray == null || BasicFactory.size(labelsArray) < 1) {
            assert(false);
            return new Rect(xRange.min, yRange.min, xRange.range, yRange.range);
        }

        int count = BasicFactory.size(labelsArray);
        // A label whose bounds come back null is skipped and does not widen the result.
        for (int i = 0; i < count; i++) {
            JSONObject labelObj = (JSONObject)BasicFactory.getArrayItem(labelsArray, i);
            bounds = SceneUtil.getBounds(labelObj);
            if (bounds != null) {
                xRange = xRange.unionValue(bounds.x);
                xRange = xRange.unionValue(bounds.x + bounds.width);
                yRange = yRange.unionValue(bounds.y);
                yRange = yRange.unionValue(bounds.y + bounds.height);
            }
        }

        return new Rect(xRange.min, yRange.min, xRange.range, yRange.range);
    }




    // ****** utilities **********
    static StyleSpec getStyle(StyleSpec style, boolean needDefault) {
        // Returns a new StyleSpec, except that a null style with needDefault false gives null. The
        // fill becomes "black" when it is missing or is a colour spec that produces an empty
        // colour. Strings and fill references are kept as they are.
        if (style == null) {
            if (!needDefault) {
                return null;
            }
            style = new StyleSpec();
        }

        StyleSpec copy = new StyleSpec();
        copy.fill = style.fill;
        if (style.fill == null) {
            copy.fill = "black";
        } else if (BasicFactory.isString(style.fill) || "fill".equals(SpecUtil.getFillType(style.fill))
                || !ColorUtil.createColorFromColorSpec((ColorSpec)(style.fill)).isEmpty()) {
            //keep strings, fill references and non-empty colours as they are
        } else {
            copy.fill = "black";
        }

        copy.font = style.font;
        // With needDefault, a font that is missing or has no weight is rebuilt with family, size
        // and style copied and weight set to "bold". Otherwise the original font object is shared.
        if (needDefault && (style.font == null || style.font.weight == null)) {
            copy.font = new FontSpec();
            if (style.font != null) {
                copy.font.family = style.font.family;
                copy.font.size = style.font.size;
                copy.font.style = style.font.style;
            }
            copy.font.weight = "bold";
        }

        // Stroke and effect are assigned directly, so the copy and the source refer to the same
        // objects.
        copy.stroke = style.stroke;
        copy.effect = style.effect;
        return copy;
    }
}
