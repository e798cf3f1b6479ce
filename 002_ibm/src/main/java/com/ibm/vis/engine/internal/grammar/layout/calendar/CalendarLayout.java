/*
 * Lays out a calendar heatmap. Each date value becomes a square cell: one column per week, one row
 * per weekday, and one seven-row band per calendar year. Months are separated by gaps and optional
 * separator lines, and the calendar is labelled with weekday and month names. The constructor
 * checks the date field and builds the label and separator styles from user-targeted styles.
 * getPreferredSize estimates a size from the date range. makeElementShapes computes all geometry
 * in day units and scales it to fit the available size. It returns the data cells and also stores
 * the background cells, separators and labels that makeNonElementShapes later returns, so it must
 * be called first.
 */
package com.ibm.vis.engine.internal.grammar.layout.calendar;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitMatchingCodes;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.PaddingSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Copyright(
	"\r\n\r\n" +
	"Licensed Materials - Property of IBM\r\n\r\n" +
	"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
	"(C) Copyright IBM Corp. 2013,2014\r\n\r\n" +
	"US Government Users Restricted Rights - Use, duplication or\r\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n"
)
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
public class CalendarLayout extends Layout {
    /**
     * Keys passed to adapter.getTargetedStyle to fetch user styling for the weekday labels, the
     * month labels and the month separators.
     */
    public static final String DAY_OF_WEEK_STYLE = "dayOfWeek";
    public static final String MONTH_STYLE = "month";
    public static final String SEPARATOR_STYLE = "separator";

    /**
     * Side of one day cell in layout units; every position in makeElementShapes is computed in
     * these units and multiplied by a single scale factor at the end.
     */
    private static final double SIZE_DAY = 1.0;
    /**
     * Available size assumed by getPreferredSize when resolving paddings and gaps, before a real
     * size is known.
     */
    private static final Dim DEFAULT_SIZE = new Dim(800, 400);

    private final String dateField;
    private final ElementLabelSpec monthLabelSpec;
    private final ElementLabelSpec dayLabelSpec;
    private final StyleSpec separatorStyle;
    /**
     * Extra x offset, in day units, added to every cell when full weekday names are shown; it
     * stays 0 otherwise.
     */
    private double shiftDistance;
    private boolean dayLabelWider;
    private final String locale;

    /**
     * Replaced on each makeElementShapes call and returned by makeNonElementShapes, which treats a
     * null value as a call-order error.
     */
    private List<Shape> nonElementShapes;
    /**
     * Holds the background cells from the latest makeElementShapes call so that applyStyles can
     * recognise them.
     */
    Set<Shape> nonElementShapeSet;

    public CalendarLayout(LayoutAdapter adapter) {
        super(adapter);

        dateField = adapter.getSpec().date.$ref; // TODO: better way to get the date field?

        Unit unit = adapter.getFieldUnit(dateField);
        // Only a field whose unit fully matches DATE is accepted; a missing unit or a partial
        // match fails construction.
        if (unit == null || unit.getMatchingLevel(Unit.DATE) != UnitMatchingCodes.UNIT_MATCH) {
            throw new SpecException("Calendar layout requires a field with unit=date for the positioning.date attribute", ErrorCode.SPEC_INVALID_PARAMETERS, null);
        }

        // Build month label ElementLabelSpec
        monthLabelSpec = new ElementLabelSpec();
        monthLabelSpec.style = new StyleSpec();
        StyleSpec monthLabelStyle = adapter.getTargetedStyle(MONTH_STYLE);
        // Both label specs start from defaults and then take any attributes the user set in the
        // matching targeted style.
        populateLabelSpec(monthLabelSpec.style, monthLabelStyle, true);

        // Build day label ElementLabelSpec
        dayLabelSpec = new ElementLabelSpec();
        dayLabelSpec.style = new StyleSpec();
        StyleSpec dayLabelStyle = adapter.getTargetedStyle(DAY_OF_WEEK_STYLE);
        populateLabelSpec(dayLabelSpec.style, dayLabelStyle, false);

        // Build separator StyleSpec
        separatorStyle = new StyleSpec();
        StyleSpec separatorStyleSpec = adapter.getTargetedStyle(SEPARATOR_STYLE);
        populateSeparatorSpec(separatorStyle, separatorStyleSpec);

        nonElementShapes = null; // initialized by makeElementShapes
        nonElementShapeSet = new HashSet<Shape>(); // initialized by makeElementShapes
        locale = adapter.getVisContext().getLocale();
        shiftDistance = 0;
        dayLabelWider = false;
    }

    /**
     * Month labels default to centred text with top and bottom padding of one element height; day
     * labels default to end-aligned text with left and right padding of one element width. A
     * targeted style can override only fill, font, padding, effect and accessibility, so location
     * and both alignments always keep these defaults.
     */
    protected void populateLabelSpec(StyleSpec spec, StyleSpec targetedStyle, boolean isMontLabel) {
        spec.location = "outside";
        spec.align = isMontLabel? "middle" : "end";
        spec.valign = "middle";
        spec.font = new FontSpec();
        spec.padding = new PaddingSpec();
        if (isMontLabel) {
            double padding = adapter.getElementSize().getHeight();
            ((PaddingSpec) spec.padding).top = padding;
            ((PaddingSpec) spec.padding).bottom = padding;
        }
        else {
            double padding = adapter.getElementSize().getWidth();
            ((PaddingSpec) spec.padding).left = padding;
            ((PaddingSpec) spec.padding).right = padding;
        }

        // copy over style attributes that were set
        if (targetedStyle != null) {
            if (targetedStyle.fill != null) {
                spec.fill = targetedStyle.fill;
            }
            if (targetedStyle.font != null) {
                // The targeted font is assigned by reference, so the size clamp in
                // getPreferredSize also changes this font object inside the targeted style.
                spec.font = targetedStyle.font;
            }
            if (targetedStyle.padding != null) {
                spec.padding = targetedStyle.padding;
            }
            if (targetedStyle.effect != null) {
                spec.effect = targetedStyle.effect;
            }
            if (targetedStyle.accessibility != null) {
                spec.accessibility = targetedStyle.accessibility;
            }
        }
    }

    /**
     * Defaults are a 1-wide stroke, left and right padding of one element width, and the "line"
     * symbol. Each attribute the targeted style sets then replaces the corresponding default.
     */
    protected void populateSeparatorSpec(StyleSpec spec, StyleSpec separatorStyleSpec) {
        spec.stroke = new StrokeSpec();
        spec.stroke.width = 1;

        double padding = adapter.getElementSize().getWidth();
        spec.padding = new PaddingSpec();
        ((PaddingSpec) spec.padding).left = padding;
        ((PaddingSpec) spec.padding).right = padding;
        
        spec.symbol = "line";

        // copy over style attributes that were set
        if (separatorStyleSpec != null) {
            if (separatorStyleSpec.fill != null) {
                spec.fill = separatorStyleSpec.fill;
            }
            if (separatorStyleSpec.stroke != null) {
                spec.stroke = separatorStyleSpec.stroke;
            }
            if (separatorStyleSpec.padding != null) {
                spec.padding = separatorStyleSpec.padding;
            }
            if (separatorStyleSpec.outline != null) {
                spec.outline = separatorStyleSpec.outline;
            }
            if (separatorStyleSpec.size != null) {
                spec.size = separatorStyleSpec.size;
            }
            if (separatorStyleSpec.width != null) {
                spec.width = separatorStyleSpec.width;
            }
            if (separatorStyleSpec.accessibility != null) {
                spec.accessibility = separatorStyleSpec.accessibility;
							}
            // Of all symbol values, only "elbow" replaces the default, so any other value leaves
            // the separator drawn as a line.
            if (separatorStyleSpec.symbol != null && BasicFactory.isString(separatorStyleSpec.symbol) &&
                    "elbow".equals(separatorStyleSpec.symbol)) {
                spec.symbol = separatorStyleSpec.symbol;
				       }
        }
		}

    @Override
    public boolean needsAestheticsPreApplied() {
        return false;
    }

    @Override
    public boolean respectsTransforms() {
        return false;
    }

    /**
     * Returns true only for shapes with no data rows that are not background cells, so both data
     * cells and background cells return false.
     */
    @Override
    public boolean applyStyles(Shape shape) {
        return shape.getRows() == null && !nonElementShapeSet.contains(shape);
    }

    @Override
    public Dim getPreferredSize(int elementCount) {
        Dim elementSize = adapter.getElementSize();
        double separatorGap = computeSeparatorGap(DEFAULT_SIZE);
        double yearGap = computeYearGap(DEFAULT_SIZE);
        double dayOfWeekGap = computeDayOfWeekGap(DEFAULT_SIZE);

        // Keep the day label font no larger than the height of a day
        int maxFontSize = (int) Math.round(adapter.getElementSize().getHeight() * SIZE_DAY);
        if (BasicFactory.isNumber(dayLabelSpec.style.font.size)) {
            dayLabelSpec.style.font.size = Math.min(maxFontSize, ((Number) dayLabelSpec.style.font.size).doubleValue());
            // The clamped size stays in dayLabelSpec, so it also affects the gaps and labels
            // computed by a later makeElementShapes call; the font's cached object is cleared
            // along with the size change.
            dayLabelSpec.style.font.setCachedObject(null);
        }

        // The preferred size depends on which dates the calendar displays.
        // We actually ignore elementCount and work from the calendar size based on the dates
        // present in the data.  We expand the date range so it expands to start and end at
        // month boundaries.
        Range dateRange = adapter.getFieldRange(dateField);
        String timezone = adapter.getFieldTimeZone(dateField);
        dateRange = expandRangeToMonthBoundaries(dateRange, timezone);

        // Compute number of years and weeks (not necessarily an integral number)
        // Between the full weeks for each year, there's a vertical gap
        Object dateObjectMin = DateUtil.INSTANCE.toDate(dateRange.getMin(), Unit.DATE, timezone);
        Object dateObjectMax = DateUtil.INSTANCE.toDate(dateRange.getMax(), Unit.DATE, timezone);
        // Counts the calendar years touched by the range; for example, a range from November of
        // one year to February of the next gives 2.
        int numYears = DateUtil.INSTANCE.getYear(dateObjectMax) - DateUtil.INSTANCE.getYear(dateObjectMin) + 1;
        // Height in day units: each year band is 7 rows plus a year gap, with half a gap taken
        // off. For example, 2 years with a gap of 2 give 2 * 9 - 1 = 17.
        double numWeeks = numYears * (7 + yearGap) - yearGap / 2;

        // Between the days for each week, there will be a separator gap
        // A range spanning more than one calendar year counts as a full year.
        double numDays = dateRange.getRange() > 365.25 || numYears > 1 ? 365.25 : dateRange.getRange();
        double spreadWeekToDays = numDays / 7;
        // Width in day units: one column per 7 days, plus a separator gap for each month boundary
        // (prorated from 11 per full year), plus the weekday label column. For example, 365.25
        // days with a gap of 2 and a label gap of 3 give about 52.18 + 22 + 3 = 77.18.
        double numColsPerWeek = spreadWeekToDays * SIZE_DAY + numDays * 11 / 365.25 * separatorGap + dayOfWeekGap;

        Insets insets = adapter.getPadding(ShapeFactory2.CreateRect(0, 0, elementSize.getWidth(),
                elementSize.getHeight()), DEFAULT_SIZE);
        Dim padding = new Dim(elementSize.getWidth() + insets.getHorizontal(), elementSize.getHeight()
                + insets.getVertical());

        // Both dimensions use the smaller side of the padded element, so the estimate assumes
        // square day cells.
        return new Dim(numColsPerWeek * padding.getMin(), numWeeks * padding.getMin());
    }

    /**
     * Moves the min to the first day of its month and the max to the last day of its month. The
     * max is floored to its month's first day, moved one month on, and then moved one day back.
     * The floor and increment calls work by changing the date objects they are given.
     */
    protected static Range expandRangeToMonthBoundaries(Range dateRange, String timezone) {
        Object dateObjectMin = DateUtil.INSTANCE.toDate(dateRange.getMin(), Unit.DATE, timezone);
        Object dateObjectMax = DateUtil.INSTANCE.toDate(dateRange.getMax(), Unit.DATE, timezone);
        DateUtil.INSTANCE.floorToUnitMultiple(dateObjectMin, Unit.MONTH, 1);
        DateUtil.INSTANCE.floorToUnitMultiple(dateObjectMax, Unit.MONTH, 1);
        DateUtil.INSTANCE.increment(dateObjectMax, Unit.MONTH, 1);
        DateUtil.INSTANCE.increment(dateObjectMax, Unit.DAY, -1);

        return new Range(DateUtil.INSTANCE.fromDateObject(dateObjectMin, Unit.DATE),
                DateUtil.INSTANCE.fromDateObject(dateObjectMax, Unit.DATE));
    }

    /**
     * Separator gap in day units: the separator's horizontal padding, resolved against the element
     * size and the available size, divided by the element width.
     */
    protected double computeSeparatorGap(Dim availableSize) {
        Dim elementSize = adapter.getElementSize();

        Insets separatorPadding = Insets.makeForStylePadding(separatorStyle.padding,
                new Dim(elementSize.getWidth(), elementSize.getHeight()), availableSize);

        return separatorPadding.getHorizontal() / elementSize.getWidth();
    }

    /**
     * Year gap in units of element height: the month label's vertical padding plus its font
     * height. This leaves room for a month label row between year bands.
     */
    protected double computeYearGap(Dim availableSize) {
        Dim elementSize = adapter.getElementSize();

        Insets monthLabelPadding = Insets.makeForStylePadding(monthLabelSpec.style.padding,
                new Dim(elementSize.getWidth(), elementSize.getHeight()), availableSize);
        double monthLabelHeight = FontHelper.makeFromSpec(monthLabelSpec.style.font,
                adapter.getVisContext().getMinimumFontSize(),
                getAdapter().getVisContext().usesFractionalMetrics()).getHeight();

        return (monthLabelPadding.getVertical() + monthLabelHeight) / elementSize.getHeight();
    }

    /**
     * Weekday label column in units of element width: the width of a single "W" sample plus
     * horizontal padding. Full weekday names use calculateDayLabelWidth instead.
     */
    protected double computeDayOfWeekGap(Dim availableSize) {
        Dim elementSize = adapter.getElementSize();

        Insets dayLabelPadding = Insets.makeForStylePadding(dayLabelSpec.style.padding,
                new Dim(elementSize.getWidth(), elementSize.getHeight()), availableSize);
        Font dayFont = FontHelper.makeFromSpec(dayLabelSpec.style.font,
                adapter.getVisContext().getMinimumFontSize(),
                adapter.getVisContext().usesFractionalMetrics());
        double dayLabelWidth = dayFont.getWidth(Text.createTextWithShapedValue("W", 0, 0, "end", "middle",
                dayFont, dayLabelSpec.style, null, "...", elementSize, false));

        return (dayLabelPadding.getHorizontal() + dayLabelWidth) / elementSize.getWidth();
    }

    @Override
    public List<Shape> makeElementShapes(int elementCount, Dim availableSize) {
        double separatorGap = computeSeparatorGap(availableSize);
        double yearGap = computeYearGap(availableSize);
        double dayOfWeekGap = computeDayOfWeekGap(availableSize);

        Range dateRange = adapter.getFieldRange(dateField);
        String timezone = adapter.getFieldTimeZone(dateField);
        dateRange = expandRangeToMonthBoundaries(dateRange, timezone);
        Object dateObjectMin = DateUtil.INSTANCE.toDate(dateRange.getMin(), Unit.DATE, timezone);
        Object dateObjectMax = DateUtil.INSTANCE.toDate(dateRange.getMax(), Unit.DATE, timezone);

        // Start the calendar at the beginning of the year
        if (DateUtil.INSTANCE.getYear(dateObjectMax) - DateUtil.INSTANCE.getYear(dateObjectMin) > 0) {
            DateUtil.INSTANCE.floorToUnitMultiple(dateObjectMin, Unit.YEAR, 1);
        }
        
        // Set initial states in preparation for the loop computing shapes
        int curMonth = DateUtil.INSTANCE.getMonth(dateObjectMin);
        int curYear = DateUtil.INSTANCE.getYear(dateObjectMin);
        int minYear = curYear;
        double day = dayOfWeekGap; // all values from here to end of computations done in units of day size
        double week = yearGap / 2; // leave space between year label and first row
        // The 0.1 nudges before floor and ceil absorb small fractional error in the day numbers.
        // Each array slot stands for one day, since the loop advances the date by one day per
        // slot.
        int start = (int) Math.floor(DateUtil.INSTANCE.fromDateObject(dateObjectMin, Unit.DATE) + 0.1);
        int end = (int) Math.ceil(dateRange.getMax() - 0.1);
        Point[] dayPositions = new Point[end - start + 1];
        // Cell state for each slot: 0 means the day holds a position only (before the range min),
        // 2 means an in-range day with no data, and 1 means a day that received a data cell in
        // step two.
        int[] shapes = new int[end - start + 1];
        // Each entry is {x at the middle of the gap after a month's last day, top of that year
        // band, bottom of that last day}.
        List<double[]> separatorLineCoords = new ArrayList<double[]>();
        // Month totals are indexed by month number minus one and are summed over all years.
        int[] monthCounts = new int[12];
        double[] monthPositions = new double[12];
        // Top of each year band, one entry per year, used to place the labels.
        List<Double> rowPositions = new ArrayList<Double>();
        rowPositions.add(week);
        Range xRange = new Range(0, 0); // range in normalized units
        // Lowest cell bottom seen; it is measured from 0, so the half year gap above the first
        // band is kept.
        double yRange = 0;
        boolean lastRowWasYearBreak = false;
        String languageCode = locale != null ? locale.substring(0, 2) : null;

        // For all languages except English, French, Italian, German, and Spanish,
        // we tell CalendarLayout to shift the displayed days to the right to allows room for
        // longer day names on the left
        if (locale != null && !languageCode.equals("en")
                && !languageCode.equals("fr")
                && !languageCode.equals("it")
                && !languageCode.equals("de")
                && !languageCode.equals("es")) {
            dayLabelWider = true;
            // Full weekday names are kept, and every cell is shifted right by the widest name's
            // width in day units.
            shiftDistance = calculateDayLabelWidth();
        }

        // Step one: compute the geometry of the rectangles for each day
        for (int i = 0; i <= end - start; ++i) {

            // Move out from the edge a bit to make room for the left labels
            dayPositions[i] = new Point(day + shiftDistance , week + dayFromMonday(dateObjectMin) * SIZE_DAY);

            // Days before the start of the range take up space but get no shape
            boolean inRange = DateUtil.INSTANCE.fromDateObject(dateObjectMin, Unit.DATE) >= dateRange.getMin();
            if (inRange) {
                // Each in-range day adds its column centre to its month's total and widens the x
                // and y extents that set the scale.
                ++monthCounts[curMonth-1];
                monthPositions[curMonth-1] += dayPositions[i].getX() + SIZE_DAY * 0.5;
                xRange = xRange.unionValue(dayPositions[i].getX()).unionValue(dayPositions[i].getX() + SIZE_DAY);
                yRange = Math.max(yRange, dayPositions[i].getY() + SIZE_DAY);
                shapes[i] = 2;
            } else {
                shapes[i] = 0;
            }

            // After stepping to the next day, a new year resets x to the label column and moves y
            // down by 7 rows plus the year gap. A new month instead widens x by the separator gap,
            // even in mid-week, which splits that week's column into a step that the separator
            // follows.
            DateUtil.INSTANCE.increment(dateObjectMin, Unit.DAY, 1);
            int newYear = DateUtil.INSTANCE.getYear(dateObjectMin);
            int newMonth = DateUtil.INSTANCE.getMonth(dateObjectMin);
            int dayOfWeek = dayFromMonday(dateObjectMin);
            if (dayOfWeek == 0)
                day += SIZE_DAY;

            if (newYear != curYear) {
                lastRowWasYearBreak = true;
                day = dayOfWeekGap;
                week += 7 + yearGap;
                rowPositions.add(week);
                curYear = newYear;
                curMonth = newMonth;
            }
            else if (newMonth != curMonth) {
                if (inRange) {
                    lastRowWasYearBreak = false;
                    // Do not add a separator line if it's at the start of the range
                    separatorLineCoords.add(new double[] {dayPositions[i].getX() + SIZE_DAY + separatorGap / 2,
                            week, dayPositions[i].getY() + SIZE_DAY});
                }
                day += separatorGap;
                curMonth = newMonth;
            }
        }

        // If the last row was a year break, it means the loop ended exactly at the end of the year
        // we don't need the extra entries
        if (!lastRowWasYearBreak) {
            separatorLineCoords.remove(separatorLineCoords.size() - 1);
        }
        else {
            rowPositions.remove(rowPositions.size() - 1);
        }

        // Step two: fit the calendar to the available space and convert the rectangles to real shapes
        double scale = Math.min(availableSize.getWidth() / xRange.getRange(), availableSize.getHeight() / yRange);
        // Shifts x so the leftmost occupied day lands at the left edge; xRange stays (0, 0) and
        // the scale fails to be finite if no day was in range.
        double originX = -scale * xRange.getMin();
        // We ignore originY, it just means the top-left of the image will be at top-left of the bounds
        List<Shape> elementShapes = new ArrayList<Shape>();
        for (int i = 0; i < elementCount; i++) {
            Number dateValue = adapter.getFieldNumericValue(dateField, i);

            // Skip any dates outside the range of the calendar heatmap
            if (dateValue == null || dateValue.doubleValue() < dateRange.getMin() || dateValue.doubleValue() > dateRange.getMax()) {
                continue;
            }

            // Slot index counted from start; for example, start 100 and a date value of 103.7 give
            // slot 3. Marking the slot with 1 stops step three from drawing a background cell
            // under this data cell.
            int index = (int) Math.floor(dateValue.doubleValue() - start);
            shapes[index] = 1;
            Point pt = dayPositions[index];
            Shape rect = ShapeFactory2.CreateRect(originX + pt.getX() * scale, pt.getY() * scale,
                    SIZE_DAY * scale, SIZE_DAY * scale);
            Rect bounds = (Rect) rect.getGeom();
            // The adapter's padding shrinks each rect inside its square, which leaves visible gaps
            // between cells.
            Insets padding = adapter.getPadding(rect, availableSize);
            Rect paddedBounds = padding.insetRect(bounds);
            elementShapes.add(adapter.makeItemInRect(paddedBounds, i));
        }

        // Step three: compute the non-element shapes
        nonElementShapes = new ArrayList<Shape>();
        nonElementShapeSet = new HashSet<Shape>();
        for (int i = 0; i <= end - start; ++i) {
            // Only in-range days without data get a background cell.
            if (shapes[i] == 2) {
                Point pt = dayPositions[i];
                Shape rect = ShapeFactory2.CreateRect(originX + pt.getX() * scale, pt.getY() * scale,
                    SIZE_DAY * scale, SIZE_DAY * scale);
                Rect bounds = (Rect) rect.getGeom();
                Insets padding = adapter.getPadding(rect, availableSize);
                Rect paddedBounds = padding.insetRect(bounds);
                Shape shape = adapter.makeDummyItemInRect(paddedBounds);
                // Background cells take the adapter's base style and go into nonElementShapeSet,
                // so applyStyles returns false for them.
                StyleBuilder.setFilled(shape, adapter.getStyle());
                nonElementShapes.add(shape);
                nonElementShapeSet.add(shape);
            }
        }

        // Step four: make the separator lines (vertical gaps between months)
        if (separatorStyle.fill != null) {
            
            if ("line".equals(separatorStyle.symbol)) {
                for(int i=0; i<separatorLineCoords.size(); i++) {
                    double coords[] = separatorLineCoords.get(i);
                    // x1 lies in the gap right of the last day's column and x2 one unit to the
                    // left. y1 is the band top, y2 the middle of the last day, y3 the middle of
                    // the next weekday row, and y4 the band bottom. The line runs down, steps
                    // diagonally left, then runs down again.
                    double x1 = originX + scale * coords[0];
                    double x2 = originX + scale * (coords[0] - SIZE_DAY);
                    double y1 = scale * coords[1];
                    double y2 = scale * (coords[2] - SIZE_DAY * 0.5);
                    double y3 = scale * (coords[2] + SIZE_DAY * 0.5);
                    double y4 = scale * (coords[1] + 7);

                    // This edge case leaves the last vertical line without a cap
                    if (y3 > y4) {
                        x2 = x1;
                        y3 = y4;
                    }

                    ShapePoly mark = new ShapePoly(new double[]{x1, x1, x2, x2}, new double[]{y1, y2, y3, y4},
                           false, null);

                    if (separatorStyle != null) {
                        StyleBuilder.setFilled(mark, separatorStyle);
                    }

                    nonElementShapes.add(mark);
                }
            }
            else if ("elbow".equals(separatorStyle.symbol)){
                for(int i=0; i<separatorLineCoords.size(); i++) {
                    double coords[] = separatorLineCoords.get(i);
                    double x1 = originX + scale * coords[0];
                    double x2 = originX + scale * (coords[0] - SIZE_DAY);
                    // x3 lies halfway between x1 and x2, so the step is drawn as two horizontal
                    // half steps joined by a vertical segment instead of a diagonal.
                    double x3 = originX + scale * (coords[0] - SIZE_DAY * 0.5);
                    double y1 = scale * coords[1];
                    double y2 = scale * (coords[2] - SIZE_DAY * 0.5);
                    double y3 = scale * (coords[2] + SIZE_DAY * 0.5);
                    double y4 = scale * (coords[1] + 7);

                    // This edge case leaves the last vertical line without a cap
                    if (y3 > y4) {
                        x2 = x1;
                        x3 = x1;
                        y3 = y4;
                    }

                    ShapePoly mark = new ShapePoly(new double[]{x1, x1, x3, x3, x2, x2},
                            new double[]{y1, y2, y2, y3, y3, y4}, false, null);

                    if (separatorStyle != null) {
                        StyleBuilder.setFilled(mark, separatorStyle);
                    }

                    nonElementShapes.add(mark);
                }
            }
        }

        // Step five: compute the labels
        for (int i = 0; i < rowPositions.size(); ++i) {

            // Month labels sit one unit above the row
            double y = scale * (rowPositions.get(i) - SIZE_DAY);

            // Make the left column days of the week
            Object dateDay = DateUtil.INSTANCE.makeDateTime(1970, 1, 5, 12, 0, 0); // 1970-1-5 was a Monday
            // The seven labels run from Monday to Sunday at x 0, one per row centre. The "end"
            // alignment and the padding keep them left of the cells.
            for (int j = 0; j < 7; ++j) {
                String currentDayOfWeekString = DateUtil.INSTANCE.getFormattedDate(dateDay, "EEEE", locale);
                if (!dayLabelWider) {
                    // Single letters are used unless dayLabelWider was set earlier in this call.
                    currentDayOfWeekString = currentDayOfWeekString.substring(0, 1); // one letter should fit
                }
                dayLabelSpec.content = new Object[]{currentDayOfWeekString};
                Shape label = adapter.makeLabelShape(dayLabelSpec, ShapeFactory2.CreateCircle(0,
                        scale * (rowPositions.get(i) + (j + 0.5) * SIZE_DAY), SIZE_DAY));
                if (label != null) {
                    nonElementShapes.add(label);
                }
                DateUtil.INSTANCE.increment(dateDay, Unit.DAY, 1);
            }

            // Create the month labels
            for (int j = 0; j < 12; ++j) {
                // Because monthCounts covers all years, a month seen in any year is tried in every
                // band. The 15th of that band's year is then checked against the range.
                if (monthCounts[j] > 0) {
                    // Use the middle of the month to make the right format is used
                    Object date = DateUtil.INSTANCE.makeDateTime(minYear + i, j + 1, 15, 12, 0, 0);
                    double midPoint = DateUtil.INSTANCE.fromDateObject(date, Unit.DATE);

                    // Skip month labels for any months that are not present in the data or outside the range
                    // of the calendar dates
                    if (midPoint > dateRange.getMax() || midPoint < dateRange.getMin()) {
                        continue;
                    }

                    String monthString = DateUtil.INSTANCE.formatDate(date, Unit.MONTH, null, adapter
                            .getVisContext().getLocale(), timezone);
                    // The label x is the mean centre of that month's cells across all years; for
                    // example, centres summing to 310 over 31 days give 10 before scaling.
                    double x = originX + scale * monthPositions[j] / monthCounts[j];
                    monthLabelSpec.content = new Object[]{monthString};
                    // The label is anchored at y, which is one unit above the band top.
                    Shape label = adapter.makeLabelShape(monthLabelSpec, ShapeFactory2.CreateCircle(x, y, SIZE_DAY));
                    if (label != null) {
                        nonElementShapes.add(label);
                    }
                }
            }
        }

        return elementShapes;
    }

    @Override
    public List<Shape> makeNonElementShapes(Dim availableSize) {
        // Guards the required call order, since the shapes exist only after makeElementShapes has
        // run.
        if (nonElementShapes == null) {
            throw new EngineException("In CalendarLayout, makeElementShapes was not called before "
                    + "makeNonElementShapes", ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
        }
        return nonElementShapes;
    }

    // Returns 0 for Monday, 6 for Sunday
    private static int dayFromMonday(Object dateObject) {
        // If getDayOfWeek reports Sunday as 0 and Monday as 1, then Monday gives (1 + 6) % 7 = 0
        // and Sunday gives (0 + 6) % 7 = 6.
        return (DateUtil.INSTANCE.getDayOfWeek(dateObject) + 6) % 7;
    }

    /**
     * Measures each of the seven full weekday names in the day label font and returns the widest,
     * divided by the element width so the result is in day units.
     */
    private double calculateDayLabelWidth() {
        Object dateDay = DateUtil.INSTANCE.makeDateTime(1970, 1, 5, 12, 0, 0);
        double maxWidth = 0;
        for (int j = 0; j < 7; ++j) {
            String currentDayOfWeekString = DateUtil.INSTANCE.getFormattedDate(dateDay, "EEEE", locale);
            Font dayFont = FontHelper.makeFromSpec(dayLabelSpec.style.font,
                    adapter.getVisContext().getMinimumFontSize(),
                    adapter.getVisContext().usesFractionalMetrics());
            double dayLabelWidth = dayFont.getWidth(Text.createTextWithShapedValue(currentDayOfWeekString, 0, 0,
                    "end", "middle", dayFont, dayLabelSpec.style, null, "...",
                    adapter.getElementSize(), false));
            if (dayLabelWidth > maxWidth) {
                maxWidth = dayLabelWidth;
            }
            DateUtil.INSTANCE.increment(dateDay, Unit.DAY, 1);
        }
        return maxWidth / adapter.getElementSize().getWidth() ;
    }
}
