/*
 * Builds date and time ticks for a continuous scale whose numeric input values stand for dates.
 * setupUnitAndRange picks a tick unit and a whole-number step from the domain width or from a step
 * given in the spec. setupMinDate then snaps a start date down to that step, and the tick methods
 * walk forward from it through DateUtil to make major ticks, minor ticks, counts and label sizes.
 * makeNumericSpanDetails widens the domain to whole steps and hands it to the transform. The tick
 * walks read tickDomainMinDate, so setupMinDate must have run first.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.units.Measure;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DateUtil;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.monitor.LogComponent;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Analytics: Charting Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
class TimeScaleSpan extends ContinuousScaleSpan {

  /**
   * First tick date as a DateUtil date object, replaced on each setupMinDate call; every walk
   * copies it first so the start itself never moves.
   */
  private Object tickDomainMinDate;

  /**
   * -1 means not yet computed; setupForExtent fills it from the geometry, and getMaxTickLabelSize
   * falls back to 20.
   */
  private int maxTickCount = -1;
  /**
   * -1 means not yet computed; setupForExtent fills it, and getMaxTickLabelSize falls back to
   * desiredTicks or 5 and later overwrites it with the step count it measured.
   */
  private int calculatedDesiredTickCount = -1;

  TimeScaleSpan(Unit inputUnit, Integer desiredTicks, ScaleFitInfo fitInfo, RAVEFormatter specifiedFormatter, VisContext visContext, Range outRange, String transformMethod, Number tickDelta, Number minorDiv, Range inputNumDomain, Field dataField, boolean hasUnitDefinedInSpec,
      boolean isNumDomainDefinedInSpec) {
    super(inputUnit, desiredTicks, fitInfo, specifiedFormatter, visContext, outRange, transformMethod, tickDelta, minorDiv, inputNumDomain, dataField, hasUnitDefinedInSpec, isNumDomainDefinedInSpec);
    this.dataField = dataField;
    // The step is later used as a whole count of units, so a spec delta below one would floor to
    // 0; it is dropped and the step is derived from the domain instead.
    if (this.getUseTickDeltaFromSpec() && this.getTickDelta() < 1) {
      if (visContext.getLogger().hasListeners()) {
        visContext.getLogger().grammarWarning(LogComponent.CommonGrammar, "badValueTickDelta (tickDelta must be greater than 1 in time scales)");
      }
      this.setUseTickDeltaFromSpec(false);
    }
    if (this.getUseTickDeltaFromSpec()) {
      // A fractional delta is only warned about; later uses floor it, so 2.7 becomes a step of 2.
      if (this.getTickDelta() != Math.floor(this.getTickDelta()) && visContext.getLogger().hasListeners()) {
        visContext.getLogger().grammarWarning(LogComponent.CommonGrammar, "unsupportedValueTickDelta (tickDelta should be integer, will be rounded down to integer)");
      }
    }
  }

  @Override
  public Dim getMaxTickLabelSize(Font font) {
    double maxWidth = 0;
    double maxHeight = 0;

    int desired, max;
    // Earlier counts are reused when set, so after one call the desired count becomes the step
    // count measured below.
    if (this.calculatedDesiredTickCount == -1) {
      if (this.desiredTicks != null) {
        this.calculatedDesiredTickCount = desiredTicks;
        desired = desiredTicks;
      } else {
        this.calculatedDesiredTickCount = 5;
        desired=5;
      }
    } else desired= calculatedDesiredTickCount;
    if (this.maxTickCount == -1) {
      this.maxTickCount = 20;
      max=20;
    } else max= maxTickCount;
    // Repeats the unit, step and start selection of makeNumericSpanDetails only to measure labels,
    // but it still resets the ticks unit, tick delta and tickDomainMinDate as a side effect.
    Range initialRange = this.expandInitialRange(this.getInputNumDomain());

    Range unitRange = setupUnitAndRange(initialRange, desired, max);

    int minDate = setupMinDate(initialRange, this.getTickDelta(), this.getTicksUnit());

    // One label per step across the range, e.g. a range of 10 units with step 3 gives ceil(10/3) =
    // 4 labels; an incomplete range measures nothing and gives a 0x0 size.
    int steps;
    if (unitRange.isComplete()) {
      steps = (int) Math.ceil(unitRange.getRange() / this.getTickDelta());
      this.calculatedDesiredTickCount = steps;
    } else {
      steps = 0;
      this.calculatedDesiredTickCount = 0;
    }
    Object date = DateUtil.INSTANCE.copy(tickDomainMinDate);

    for (int i = 0; i < steps; i++) {
      // Each label is laid out in an unbounded box, so its full text width counts toward the
      // maximum.
      Text text = ItemBuilder.makeText(
          getFormattedTickValue(date, this.getTicksUnit()),
          0,
          0,
          "start",
          "middleOfFirstLine",
          font,
          null,null,
          new Dim(Double.MAX_VALUE, Double.MAX_VALUE),false,null, visContext.getNumericShapingInfo(),visContext.getTooltipsForTruncatedText());
      DateUtil.INSTANCE.increment(date, this.getTicksUnit(), minDate);
      maxWidth = Math.max(maxWidth, text.calculateTextWidth());
      maxHeight = Math.max(maxHeight, text.getHeight());
    }

    return new Dim(maxWidth, maxHeight);
  }

  /**
   * Uses the field's time zone, or GMT when there is no field.
   */
  private Object convertToDate(double value) {
      return DateUtil.INSTANCE.toDate(value, this.inputUnit, dataField==null ? "GMT" : dataField.timeZone);
  }

  @Override
  public int computeTickCount() {
    return this.computeTicks(null, false);
  }

  @Override
  public void addTicks(List<Tick> ticks, boolean transformAlreadyDone) {
    // A zero-width domain gives no width to choose a unit from, so when no count was requested a
    // single tick is placed at the domain minimum. It is labelled at second precision for
    // timestamps and day precision otherwise.
    if (this.getInputNumDomain().getRange() == 0 && this.desiredTicks==null) {
      double trans = this.scaleTransform.transformToZeroOne(this.getInputNumDomain().getMin());
      Object date = DateUtil.INSTANCE.toDate(this.getInputNumDomain().getMin(), this.inputUnit, dataField!=null ? dataField.timeZone : "GMT");
      Tick nt = new Tick(getFormattedTickValue(date, this.inputUnit == Unit.TIMESTAMP ? Unit.SECOND : Unit.DAY), this.getOutRange().fromZeroOne(trans), this.getInputNumDomain().getMin(), this);
      ticks.add(nt);
      return;
    }
    computeTicks(ticks, true);
  }

  /**
   * The numeric value is matched to the nearest data row so that the field's per-row format info
   * can decorate the label; without a field the index is -1 and there is no format info.
   */
  protected TextContent getFormattedTickValue(Object dateObject, Unit unit) {
    String fieldId = dataField!=null ? dataField.id : null;

    double d = DateUtil.INSTANCE.fromDateObject(dateObject, this.inputUnit);
    int index = dataField != null ? dataField.getNearestMatchingRowIndex(d) : -1;
    String stringVersion = visContext.formatContext.formatDate(dateObject, this.specifiedFormatter, -1, fieldId, unit, dataField != null ? DateUtil.INSTANCE.getAxisTimeZone(dataField.timeZone, unit.name) : "GMT");
    // Determine the formatInfo object for this tick.
    Field field = (Field)visContext.getParentVis().getByID(fieldId);
    FormatInfo formatInfo = null;
    if (field!=null) {
        formatInfo = field.getFormatInfo(d, index, null);
    }
    return addFormattingContentToTickLabel(stringVersion, index, formatInfo);
  }

  /**
   * Steps from the start date by the floored delta, counting values that shouldAddTick accepts and
   * building Tick objects only when output is true; ticks may be null only in that count-only
   * case. The walk stops at the first date that transforms past the end or to NaN.
   */
  private int computeTicks(List<Tick> ticks, boolean output) {
    if (!this.getInputNumDomain().isComplete()) return 0;
    Object tickDate = DateUtil.INSTANCE.copy(this.tickDomainMinDate);
    int count = 0;
    int numLoops = 0;
    double lastTrans = -1;
    List<Tick> tempList = null;
    if (output) {
      tempList = new ArrayList<Tick>();
    }
    while (true) {
      numLoops++;
      double value = DateUtil.INSTANCE.fromDateObject(tickDate, this.inputUnit);
      double trans = this.scaleTransform.transformToZeroOne(value);
      if (this.shouldAddTick(value)) {
        if (tempList != null) {
          Tick t = new Tick(this.getFormattedTickValue(tickDate, this.getTicksUnit()), this.getOutRange().fromZeroOne(trans), value, this);
          tempList.add(t);
        }
        count++;
      }
      // The 1.0001 tolerance lets a tick at the domain end that carries rounding error still be
      // handled before the walk stops.
      if (trans > 1.0001 || Double.isNaN(trans)) break;
      int inc = (int) Math.floor(this.getTickDelta());
      DateUtil.INSTANCE.increment(tickDate, this.getTicksUnit(), inc);
      // After 20 loops, a transform that no longer changes means increments stopped moving the
      // value. All collected ticks are then dropped, a single tick at the current date is emitted,
      // and the count becomes 1.
      if (numLoops > 20) {
        if (trans == lastTrans) {
          if (tempList != null) {
            tempList = null;
            Tick nt = new Tick(getFormattedTickValue(tickDate, this.getTicksUnit()), this.getOutRange().fromZeroOne(trans), trans, this);
            ticks.add(nt);
          }
          count = 1;
          break;
        }
      }
    }
    if (tempList != null) ticks.addAll(tempList);
    return count;
  }

  @Override
  public void addMinorTicks(List<Tick> minorTickList) {
    // Minor divisions come from the spec, or else from the tick unit's default; fewer than 2
    // divisions leave no interior points.
    double minorDivisions = !this.getUseMinorDivisionsFromSpec() ? this.getTicksUnit().minorDivisions : this.getMinorDivisions();
    if (minorDivisions < 2) return;
    Object tickDate = DateUtil.INSTANCE.copy(this.tickDomainMinDate);
    int inc = (int) Math.floor(this.getTickDelta());
    double trans = 0;
    // Starts one step before the first major tick so that the gap between the domain start and
    // that tick also gets minor ticks; points outside [0,1] with a 1e-8 tolerance are skipped.
    DateUtil.INSTANCE.increment(tickDate, this.getTicksUnit(), -inc);
    do {
      double value1 = DateUtil.INSTANCE.fromDateObject(tickDate, this.inputUnit);
      DateUtil.INSTANCE.increment(tickDate, this.getTicksUnit(), inc);
      double value2 = DateUtil.INSTANCE.fromDateObject(tickDate, this.inputUnit);

      double delta = value2 - value1;
      for (int i = 1; i < minorDivisions; i++) {
        // Splits each major interval evenly, e.g. value1 0, value2 100, 4 divisions gives 25, 50,
        // 75.
        double value = value1 + delta * i / minorDivisions;
        trans = this.scaleTransform.transformToZeroOne(value);
        if (trans >= -1e-8 && trans <= 1 + 1e-8) {
          Tick t = new Tick(null, this.getOutRange().fromZeroOne(trans), value, this);
          minorTickList.add(t);
        }
      }
    } while (!(trans > 1.0001));
  }

  /**
   * Derives the tick-aligned domain: the start is snapped down, and the end is the start plus
   * ceil(range/step) steps, with one more step if that still falls short of the data maximum.
   */
  @Override
  protected void makeNumericSpanDetails(int desired, int max) {
    Range initialRange = this.expandInitialRange(this.getInputNumDomain());
    Range tickRange;
    tickRange = setupUnitAndRange(initialRange, desired, max);

    int minDate = setupMinDate(initialRange, this.getTickDelta(), this.getTicksUnit());

    int ticks;
    if (tickRange.isComplete()) {
      ticks = (int) Math.ceil(tickRange.getRange() / this.getTickDelta());
    } else ticks = 0;
    Object date = DateUtil.INSTANCE.copy(this.tickDomainMinDate);
    DateUtil.INSTANCE.increment(date, this.getTicksUnit(), ticks * minDate);

    Range newTickDomain;
    // Needed because snapping the start down can leave the end short, e.g. min 1, max 10, step 3
    // gives ceil(9/3) = 3 steps; if the start snaps to 0 the end is 9 < 10, so it moves to 12.
    if (DateUtil.INSTANCE.fromDateObject(date, this.inputUnit) < initialRange.getMax()) {
      DateUtil.INSTANCE.increment(date, this.getTicksUnit(), minDate);
    }

    newTickDomain = new Range(DateUtil.INSTANCE.fromDateObject(this.tickDomainMinDate, this.inputUnit), DateUtil.INSTANCE.fromDateObject(date, this.inputUnit));

    // finalizeRange settles the final domain from the data domain and the tick-aligned one; the
    // transform is updated so that later walks map values against it.
    this.setModifiedInputNumDomain(this.fitInfo.finalizeRange(this.getInputNumDomain(), newTickDomain, this.scaleTransform));
    this.scaleTransform.setRange(this.getModifiedInputNumDomain());
  }

  /**
   * Returns the floored step as an int, which callers also use as the increment when walking
   * dates.
   */
  protected int setupMinDate(Range initialRange, double createTickDelta, Unit createTickUnit) {
    this.tickDomainMinDate = this.convertToDate(initialRange.getMin());
    int minDate = (int) Math.floor(createTickDelta);
    DateUtil.INSTANCE.floorToUnitMultiple(this.tickDomainMinDate, createTickUnit, minDate);
    return minDate;
  }

  /**
   * The base unit is seconds for timestamps and days otherwise, and it is also the fallback when
   * findBestUnit returns null. A spec delta is read in the base unit and converted to the chosen
   * unit. Otherwise the unit comes from the domain width, and the delta comes from the unit's
   * multipliers aiming at desired+1 to max+1 ticks.
   */
  private Range setupUnitAndRange(Range initialRange, int desired, int max) {
    Range tickRange;
    Unit temp = this.inputUnit == Unit.TIMESTAMP ? Unit.SECOND : Unit.DAY;
    if (this.getUseTickDeltaFromSpec()) {
      Unit newUnit = findBestUnit(this.getTickDeltaFromSpec(), temp, getTimeUnits(Measure.TIME.units), desired);
      this.setTicksUnit(newUnit != null ? newUnit : temp);
      tickRange = UnitConverter.convertRange(initialRange, temp, this.getTicksUnit());
      this.setTickDelta(UnitConverter.convert(this.getTickDeltaFromSpec(), temp, this.getTicksUnit()));
    } else {
      Unit newUnit = findBestUnit(initialRange.getRange(), this.inputUnit, getTimeUnits(Measure.TIME.units), desired);
      this.setTicksUnit(newUnit != null ? newUnit : temp);
      tickRange = UnitConverter.convertRange(initialRange, this.inputUnit, this.getTicksUnit());
      this.setTickDelta(applyMultipliers(tickRange, 1, this.getTicksUnit().multipliers, desired + 1, max + 1)); // min = desired + 1
    }
    // The delta is used as a whole count of units, so anything below 1 is raised to 1.
    if (this.getTickDelta() < 1) this.setTickDelta(1);
    return tickRange;
  }

  /**
   * Works on a copy so the shared Measure.TIME unit list is left as it is; only the TIME unit
   * itself is excluded.
   */
  private static ArrayList<Unit> getTimeUnits(ArrayList<Unit> units) {
    ArrayList<Unit> result = new ArrayList<Unit>(units);
    result.remove(Unit.TIME);
    return result;
  }

  @Override
  public Tick createTickForLocation(double location) {
    Tick t = null;
    if (this.getInputNumDomain().getRange() == 0 && this.desiredTicks==null) {
      Object date = DateUtil.INSTANCE.toDate(this.getInputNumDomain().getMin(), this.inputUnit, dataField != null ? dataField.timeZone : "GMT");
      t = new Tick(getFormattedTickValue(date, this.inputUnit == Unit.TIMESTAMP ? Unit.SECOND : Unit.DAY), location, this.getInputNumDomain().getMin(), this);
    } else {
      Object date = null;
      // The value is read back from the converted date so that the tick's value matches the date
      // its label shows.
      date = DateUtil.INSTANCE.toDate(this.zeroOneToDataValue(this.getOutRange().toZeroOne(location)), this.inputUnit, dataField==null ? "GMT" : dataField.timeZone);
      double value = DateUtil.INSTANCE.fromDateObject(date, this.inputUnit);
      t = new Tick(getFormattedTickValue(date,this.inputUnit == Unit.TIMESTAMP ? Unit.SECOND : Unit.DAY), location, value, this);
    }
    return t;
  }

  @Override
  public ContinuousScaleSpan makeCopyWithoutTickInfo() {
    // Desired tick count and tick delta are passed as null so that the copy derives its own tick
    // settings.
    return new TimeScaleSpan(this.inputUnit,null, this.fitInfo, this.specifiedFormatter, this.visContext, this.getOutRange(), this.transformMethod, null, this.minorDivisions, this.inputNumDomain, this.dataField, hasUnitDefinedInSpec, this.isNumDomainDefinedInSpec());
  }

  @Override
  public boolean areCompatible(ScaleSpan other) {
    // Only the class, input unit and numeric domain are compared; tick settings do not affect
    // compatibility.
    if (this == other) return true;
    if (!(other instanceof TimeScaleSpan)) return false;
    TimeScaleSpan tOther = (TimeScaleSpan) other;
    return this.inputUnit.equals(tOther.inputUnit) && this.inputNumDomain.equals(tOther.inputNumDomain);
  }

  @Override
  public void setupForExtent(ScaleGeometry geometry) {
    // With a requested count, the maximum is twice that count; categorical units use the fitting
    // count for both. Otherwise the preferred count is raised toward 5 but never above the fitting
    // count, e.g. preferred 3 with fitting 4 gives 4, and with fitting 10 gives 5.
    fitInfo.setGeometry(geometry);
    maxTickCount = geometry.getFittingTicks(getOutRange().getRange());
    if (desiredTicks != null) {
      setupForTickCount(desiredTicks, desiredTicks*2);
    } else if (inputUnit.measure.categorical) {
      setupForTickCount(maxTickCount, maxTickCount);
    } else {
      calculatedDesiredTickCount = geometry.getPreferredNumericTicks(getOutRange().getRange());
      if (calculatedDesiredTickCount < 5) calculatedDesiredTickCount = Math.min(5, maxTickCount);
      setupForTickCount(calculatedDesiredTickCount, maxTickCount);
    }
  }

}
