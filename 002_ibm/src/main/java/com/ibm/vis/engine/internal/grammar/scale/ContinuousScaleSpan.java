/*
 * Models a numeric (continuous) scale span. It starts from an input number domain and optional
 * spec settings for tick delta, minor divisions and unit. makeNumericSpanDetails then picks a tick
 * unit and delta, snaps a tick domain to whole multiples of that delta, and pushes the final
 * adjusted domain into scaleTransform. addTicks, addMinorTicks, getFormattedTickValue and
 * toZeroOne all read tickDomain, tickDelta and ticksUnit, which are null or zero until
 * makeNumericSpanDetails has run (through setupForTickCount or getMaxTickLabelSize). During
 * viewport pan and zoom, setupForExtent moves tickDomain relative to originalTickDomain instead of
 * refitting. Other spans feed in through getUndefinedParametersFrom and adaptInputNumDomainFrom.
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
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.monitor.LogComponent;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class ContinuousScaleSpan extends ScaleSpan
{
  /**
   * Sticky flag: once set by getFormattedTickValue or secondaryAxisNeedsDecimal, every later
   * dollar-unit label is formatted with precision 2. Nothing here clears it.
   */
  private boolean needDec = false;
  
  /**
   * Serves three ways: as a relative tolerance in shouldAddTick, as a bias inside floor/ceil in
   * calculateTickDomain and computeTickCount, and as the expand margin for viewport tick
   * visibility.
   */
  protected static final double TOLERANT_EXPAND = 1e-06;

  /** number domain of the field associated with this scalespan */
  protected Range inputNumDomain;
  /** adjusted version of  the number domain, i.e. tick min and tick max */
  private Range modifiedInputNumDomain;
  /** tick domain computed from the above ie tick min and max */
  private Range tickDomain;
  /** original tick domain, doesn't change during panning & zooming, used to keep tick labels consistent */
  private Range originalTickDomain;

  /**
   * Another span reads this in getUndefinedParametersFrom and shrinks its own borrowed domain by
   * half of it.
   */
  private Double appliedGranularity;

  /** true iff domain was fixed in the spec (as opposed to computed originally by Designer for the chart).
   *  Don't try to expand a fixed one below 0 etc. */
  protected boolean numDomainDefinedInSpec;

  /** the units used to format the ticks. Usally inputUnit, but might be scaled e.g. 0 1 2 becomes 0 1000 2000 */
  private Unit ticksUnit;
  /**
   * Stays null unless the constructor receives a unit for which Unit.isWildCard is true. When set,
   * getFormattedTickValue converts each tick value into it before formatting.
   */
  private Unit tickFormatUnit = null;
  
  /** distance between ticks tick values, in the units of the scale */
  private double tickDelta;
  /** allows tickDelta to be reset to the orginally computed value */
  private double originalTickDelta;
  /** number of minor ticks between each major tick value */
  protected double minorDivisions;

  /**
   * Both spec flags are cleared by the constructor when the spec value is missing, and the tick
   * delta flag is also cleared when the value is not positive.
   */
  private boolean useTickDeltaFromSpec;
  private String stackedFieldLabel;

  /**
   * Kept apart from tickDelta, which is overwritten by zoom and by calculateTickRange, so the spec
   * value survives those changes.
   */
  private double tickDeltaFromSpec;

  private boolean useMinorDivisionsFromSpec;
  
  /**
   * Data extent kept independently of fitting and expansion. It is only widened or replaced by
   * other spans and is returned by getDataMaxValue.
   */
  private Range originalDataInputRange;

  //True if unit is defined in the spec. This is use for the axis label
  protected boolean hasUnitDefinedInSpec;




  public ContinuousScaleSpan(Unit tickFormatUnit,
                             Integer min, ScaleFitInfo geomInfo,
                             RAVEFormatter formatter, VisContext ctx,
                             Range outRange, String specifiedFormatter, Number tickDelta, Number numDiv,
                             Range inNumDomain,
                             Field dataField,
                             boolean hasUnitDefinedInSpec,
                             boolean numDomainDefinedInSpec)
  {
    super(tickFormatUnit, min, geomInfo, formatter, ctx, outRange, specifiedFormatter);
    this.dataField = dataField;
    this.hasUnitDefinedInSpec = hasUnitDefinedInSpec;
    
    // Only a unit that Unit.isWildCard accepts is kept as tickFormatUnit; any other unit given
    // here is used by the superclass alone.
    boolean isUnitCustomized = Unit.isWildCard(tickFormatUnit);
    
    if(hasUnitDefinedInSpec && isUnitCustomized)
    {
      // Since the unit is defined in the spec and a tick format has been defined in the spec, use the format for the ticks and none on the axis so we don't
      // have duplicate units in the labels 
      this.tickFormatUnit = tickFormatUnit;
      // Clearing the flag means calculateTickRange will search for a best ticks unit through
      // findBestUnit, while the spec unit still appears on each tick label.
      this.hasUnitDefinedInSpec = false;
    }
    else
    {
      // If a unit has been given to us use that for formatting
      if (isUnitCustomized)
      {
        this.tickFormatUnit = tickFormatUnit;
      }
    }
    
    setInputNumDomain(inNumDomain);
    this.numDomainDefinedInSpec = numDomainDefinedInSpec;
    // A fresh Range is built here, whereas setInputNumDomain stores inNumDomain itself. Later
    // union or complete calls therefore do not alter this copy.
    this.originalDataInputRange = new Range(inNumDomain.getMin(), inNumDomain.getMax());
    
    if(numDiv != null)
    {
      // Rounded to a whole count, so a spec value of 4.6 gives 5 minor divisions.
      setMinorDivisions(Math.round(numDiv.doubleValue()));
      setUseMinorDivisionsFromSpec(true);
    }
    else
    {
      setUseMinorDivisionsFromSpec(false);
    }

    if (tickDelta != null)
    {
      // Also stored as originalTickDelta, which modifyTickDomainForZoom returns when the pan is
      // reset to zero.
      originalTickDelta = tickDelta.doubleValue();
      setTickDelta(tickDelta.doubleValue());
      tickDeltaFromSpec = tickDelta.doubleValue();
      setUseTickDeltaFromSpec(true);
    }
    else
    {
      tickDeltaFromSpec = 0;
      setUseTickDeltaFromSpec(false);
    }

    // A zero or negative delta from the spec is dropped. tickDelta keeps the bad value only until
    // calculateTickRange recomputes it, since the spec flag is now false.
    if (getUseTickDeltaFromSpec() && getTickDelta() <= 0)
    {
      if (visContext.getLogger().hasListeners())
        visContext.getLogger().grammarWarning(LogComponent.CommonGrammar, "badValueTickDelta (tickDelta must be greater than 0 in all scales)");
      tickDeltaFromSpec = 0;
      setUseTickDeltaFromSpec(false);
    }
  }
  public final void setStacked(String stackFieldLabel)
  {
    stackedFieldLabel = stackFieldLabel;
  }

  public final Range getInputNumDomain()
  {
    return inputNumDomain;
  }

  public final void setInputNumDomain(Range inputNumDomain)
  {
    this.inputNumDomain = inputNumDomain;
  }
  protected final double getTickDeltaFromSpec()
  {
    return tickDeltaFromSpec;
  }
  protected final Range getModifiedInputNumDomain()
  {
    return modifiedInputNumDomain;
  }
  protected final void setModifiedInputNumDomain(Range modifiedInputNumDomain)
  {
    this.modifiedInputNumDomain = modifiedInputNumDomain;
  }
  protected final Range getTickDomain()
  {
    return tickDomain;
  }
  
  public final Double getAppliedGranularity()
  {
    return appliedGranularity;
  }
  
  public final void setAppliedGranularity(Double dGranularity)
  {
    appliedGranularity = dGranularity;
  }
  
  protected final Unit getTicksUnit()
  {
    return ticksUnit;
  }
  protected final void setTicksUnit(Unit ticksUnit)
  {
    this.ticksUnit = ticksUnit;
  }
  protected final double getTickDelta()
  {
    return tickDelta;
  }
  protected final void setTickDelta(double tickDelta)
  {
    this.tickDelta = tickDelta;
  }
  protected final double getMinorDivisions()
  {
    return minorDivisions;
  }
  protected final void setMinorDivisions(double minorDivisions)
  {
    this.minorDivisions = minorDivisions;
  }
  protected final boolean getUseTickDeltaFromSpec()
  {
    return useTickDeltaFromSpec;
  }
  protected final void setUseTickDeltaFromSpec(boolean useTickDeltaFromSpec)
  {
    this.useTickDeltaFromSpec = useTickDeltaFromSpec;
  }
  protected final boolean getUseMinorDivisionsFromSpec()
  {
    return useMinorDivisionsFromSpec;
  }
  protected final void setUseMinorDivisionsFromSpec(boolean useMinorDivisionsFromSpec)
  {
    this.useMinorDivisionsFromSpec = useMinorDivisionsFromSpec;
  }

  /**
   * Rounds x down to a round number. logLog is 10 to the power floor(log10(delta)). A multiple of
   * 10*logLog is tried first and used only if it lies within delta at or below x; otherwise x is
   * rounded to a multiple of logLog. For x=37, delta=8: logLog=1, the first try gives 30, which is
   * within 29..37, so 30 is kept. With delta=4 the first try is too far down, so the result is 37.
   */
  private static double nicifyDown(double x, double delta)
  {
    double logLog = Math.pow(10, Math.floor(Math.log(delta) / MathUtil.LN10));
    double a = 10 * logLog * Math.floor(x / (10 * logLog));
    if (a < x - delta || a > x) a = logLog * Math.floor(x / logLog);
    return a;
  }
  /**
   * Mirror of nicifyDown, rounding up. For x=37, delta=8: the first try gives 40, which is within
   * 37..45, so 40 is kept.
   */
  private static double nicifyUp(double x, double delta)
  {
    double logLog = Math.pow(10, Math.floor(Math.log(delta) / MathUtil.LN10));
    double a = 10 * logLog * Math.ceil(x / (10 * logLog));
    if (a < x || a > x + delta) a = logLog * Math.ceil(x / logLog);
    return a;
  }

  /**
   * Keeps the current tick grid phase: tickDomain.min is shifted by a whole number of newDelta
   * steps into [ref, ref+newDelta). For example, with min 10, ref 3 and delta 5, it becomes 5. ref
   * is originalTickDomain.min, or its edge-expanded version when not all ticks are generated. Max
   * is reset to the same reference's max.
   */
  private void modifyTickDomainForPan(double newDelta)
  {
    if(visContext.isGenerateAllTicks())
    {
      tickDomain.setMin(tickDomain.getMin() - newDelta * Math.floor((tickDomain.getMin() - originalTickDomain.getMin()) / newDelta));
      tickDomain.setMax(originalTickDomain.getMax());
    }
    else
    {
      Range newTickRange = expandToEdges(originalTickDomain);
      tickDomain.setMin(tickDomain.getMin() - newDelta * Math.floor((tickDomain.getMin() - newTickRange.getMin()) / newDelta));
      tickDomain.setMax(newTickRange.getMax());
    }
  }

  /**
   * Grows a tick range so it covers the full 0..1 axis when the span's out range is only part of
   * it. ratioRange is the number of tick units per out-range unit. Example: tick range [0,100]
   * with out range [0.2,0.7] gives ratio 200, so min becomes -40 and max becomes 160. Each end is
   * stretched only when scaleOutRange sits at 0 or 1 on that side.
   */
  private Range expandToEdges(Range tickRange)
  {
    Range outRange = this.getOutRange();
    double ratioRange = tickRange.getRange() / outRange.getRange();
    Range newRange = tickRange.copy();
    if(scaleOutRange.getMin() == 0)
    {
      newRange.setMin(tickRange.getMin() - ratioRange * outRange.getMin());
    }
    if(scaleOutRange.getMax() == 1)
    {
      newRange.setMax(tickRange.getMax() + ratioRange * (1 - outRange.getMax()));
    }
    return newRange;
  }

  //todo try to get sensible ticks
  private double modifyTickDomainForZoom(double origDelta)
  {
    // The Double.MIN_VALUE comparison means the out range must match originalFinalOutRange exactly
    // before the original fit is restored.
    boolean panIsZero = Math.abs(getOutRange().getMax() - originalFinalOutRange.getMax()) < Double.MIN_VALUE &&
                        Math.abs(getOutRange().getMin() - originalFinalOutRange.getMin()) < Double.MIN_VALUE;
    if(panIsZero)
    {
      // reset to original fitted values
      tickDomain = originalTickDomain.copy();
      return originalTickDelta;
    }
    // Keeps the original number of tick intervals: a domain [0,100] with delta 20 gives origNum 5.
    // The edge-expanded range is split into that many parts, and the delta is rounded down to a
    // round number.
    double origNum = originalTickDomain.getRange() / originalTickDelta;
    Range nicerTickRange = expandToEdges(originalTickDomain);
    double delta = nicerTickRange.getRange() / origNum;
    double nicerDelta = nicifyDown(delta, delta / origNum);

    // nicifyUp moves the first tick onto a round value at most one delta above the expanded edge.
    tickDomain.setMin(nicifyUp(nicerTickRange.getMin(), nicerDelta));
    tickDomain.setMax(nicerTickRange.getMax());
    
    return nicerDelta;
  }


  @Override
  public void setupForExtent(ScaleGeometry geometry)
  {
    // Without viewport updates (or without a context) the span is refitted by the superclass.
    // Panning keeps the current delta and only moves the tick domain, whereas zooming replaces
    // tickDelta with the value returned by modifyTickDomainForZoom.
    if(visContext == null || visContext.isUpdateViewport() == false)
    {
      super.setupForExtent(geometry);
    }
    else
    {
      if(visContext.isViewportPan())
      {
        modifyTickDomainForPan(tickDelta);
      }
      else
      {
        tickDelta = modifyTickDomainForZoom(tickDelta);
      }
      fitInfo.setGeometry(geometry);
    }
  }

  // The list of ticks MUST BE IN ORDER (axis uses this assumption)
  @Override
   public void addTicks(List<Tick> ticks, boolean hasMinorTicks)
   {
     // A single-value domain with no desired tick count yields exactly one tick at that value.
     if(getInputNumDomain().getRange() == 0 && desiredTicks == null) // zero or single tick
     {
       final double val = UnitConverter.convert(getInputNumDomain().getMin(), getTicksUnit(), inputUnit);
       addTick(ticks, getInputNumDomain().getMin(), val);
     }
     else
     {
       // Ticks are stepped in transformed space, so on a non-linear transform they are even on
       // screen and are mapped back through inverse.
       double min = scaleTransform.transform(tickDomain.getMin());
       double max = scaleTransform.transform(tickDomain.getMax());
       
       final double delta = getTickDelta();
       double prevTickValue = Double.POSITIVE_INFINITY; // wipe duplicates from NaNs and Infs etc.

       // Number of intervals, so the loop emits one more tick than this. With transformed 0..100
       // and delta 20 that is 5, giving ticks 0,20,40,60,80,100. A positive maxTicksRestriction of
       // 3 stops at 0..60.
       long numberOfTicks = Math.round((max-min) / delta);
       if(maxTicksRestriction > 0 && numberOfTicks > maxTicksRestriction)
       {
         numberOfTicks = maxTicksRestriction;
       }
       
       // delta loop is robust to rounding errors
       for (int i = 0; i <= numberOfTicks; i++)
       {
         final double transformVal = min + i * delta;
         if (transformVal != prevTickValue)
         {
           final double val = scaleTransform.inverse(transformVal);
           addTick(ticks, val, UnitConverter.convert(val, getTicksUnit(), inputUnit));
           prevTickValue = transformVal;
         }
       }
     }
  }
  
  
  /**
   * Ticks rejected by shouldAddTick are skipped. When the domain is a single value, the tick is
   * drawn at the middle of the out range.
   */
  private void addTick(List<Tick> ticks, double inputVal, double tickVal)
   {
    if (shouldAddTick(tickVal))
    {
      // Temporarily transform to a 0 to 1 scale, as outRange has an
      // origin which we now wish to add
      double proportion = scaleTransform.transformToZeroOne(tickVal);
      if(centreSingleTick())
        proportion = 0.5;
      ticks.add(new Tick(getFormattedTickValue(inputVal), getOutRange().fromZeroOne(proportion), tickVal, this));
    }
  }

  protected TextContent getFormattedTickValue(double value)
  {
    // Span of one tick step, starting at the first tick. Whichever of this and the whole
    // tickDomain reports the higher formatting precision drives the number format.
    Range range = new Range(tickDomain.getMin(), tickDomain.getMin() + tickDelta);
    
    String dataFieldId = dataField != null ? dataField.id : null;
    int position = dataField != null ? dataField.getNearestMatchingRowIndex(value) : -1;

    // When this is tickDomain itself, the precision set below is set on tickDomain, so it carries
    // over to later calls.
    Range formattingRange = tickDomain;
    if (range.getFormattingPrecision() > tickDomain.getFormattingPrecision())
      formattingRange = range;

    Unit unit = getTicksUnit();
    if (tickFormatUnit != null)
    {
      value = UnitConverter.convert(value, getTicksUnit(), tickFormatUnit);
      unit = tickFormatUnit;
    }

    if (unit.measure.type.equals(Unit.DOLLARS.measure.type))
    {
      formattingRange.calculateDeltaAndPrecision(tickDelta);
      
      // The precision is raised to 2 when an earlier label needed decimals or when this value is
      // fractional while the range precision is 0.
      if(needDec || (formattingRange.getPrecision() == 0 && Math.floor(value) != value)) {
          /* Tick value has a decimal place (e.g. 6.125) - though the range dictates no decimal places (e.g. [0..7]).
           * Set the range's precision to 2 to make sure the label will show that extra decimal place.
           * We also need to remember that we've done this adjustment, so all the rest of the tick labels are also modified.
           * Otherwise, we'd have: ... 5 | 5 | 6.125 | 6 | 6 | 6.125 ...
           */
          formattingRange.setPrecision(2);
          needDec = true;
      }
    }
    // Round the value to a number of decimals derived from the tick delta
    if(tickDelta > 0.001 && tickDelta < 1000 && (transformMethod == null || !transformMethod.equals("log")))
    {
      double scale = 1000;
      double dec = 1;
      while(tickDelta > 0 && tickDelta < dec)
      {
        dec *= 0.1;
        scale *= 10;
      }
      value = Math.round(scale*value)/scale;
    }
    String tickText = visContext.formatContext.formatNumber(value, specifiedFormatter, -1, dataFieldId, formattingRange, unit);

    FormatInfo info = new FormatInfo();
    info.setNumeric(true);
    info.setSpecifiedFormatter(specifiedFormatter);
    info.setRange(formattingRange);
    info.setDataValue(value);
    
    return addFormattingContentToTickLabel(tickText, position,info);
  }

  /**
   * In viewport mode, the tick's 0..1 location must fall inside the range returned by
   * Range.makeInverse for the out range. Outside viewport mode, a span that cannot expand first
   * rejects values beyond its input domain by more than a relative 1e-6: a max of 100 allows
   * values up to 100.0001. In both modes, generating all ticks overrides the test.
   */
  protected boolean shouldAddTick(double val)
  {
    if(visContext.isUpdateViewport())
    {
      double tickLoc = scaleTransform.transformToZeroOne(val);
      return (Range.makeInverse(getOutRange().getMin(), getOutRange().getMax()).containsTolerantly(tickLoc, TOLERANT_EXPAND) 
          || visContext.isGenerateAllTicks());
    }
    else //both fit
    {
      if ((fitInfo.canExpand() == false) && (visContext.isUpdateViewport() == false))
      {
        final Range inputNumDomain = getInputNumDomain();
        if (val < inputNumDomain.getMin() - Math.abs(inputNumDomain.getMin() * TOLERANT_EXPAND)) return false;
        if (val > inputNumDomain.getMax() + Math.abs(inputNumDomain.getMax() * TOLERANT_EXPAND)) return false;
      }

      double tickLoc = scaleTransform.transformToZeroOne(val);
      // The location must lie in 0..1 both on the scale and after mapping through the out range.
      return ((Range.ZERO_ONE.containsTolerantly(tickLoc, TOLERANT_EXPAND)) && 
          (Range.ZERO_ONE.containsTolerantly(getOutRange().fromZeroOne(tickLoc), TOLERANT_EXPAND)))
          || visContext.isGenerateAllTicks();
    }
  }

  @Override
  public Dim getMaxTickLabelSize( Font font )
  {
    double maxWidth = 0;
    double maxHeight = 0;

    // Side effect: this refits the whole span for 5 intervals with at most 20, overwriting ticks
    // unit, delta, tick domain and the scaleTransform range.
    makeNumericSpanDetails(5, 20);

    // Only the first and last labels are measured; the widest and tallest of these two stand for
    // every label.
    TextContent label = getFormattedTickValue(tickDomain.getMin());
    TextContent label2 = getFormattedTickValue(tickDomain.getMax());

    Text s = ItemBuilder.makeText(label, 0, 0, "start", "middleOfFirstLine", font, null, null,
      new Dim(Double.MAX_VALUE, Double.MAX_VALUE), false, null, visContext.getNumericShapingInfo(), visContext.getTooltipsForTruncatedText());
    
    Text s2 = ItemBuilder.makeText(label2, 0, 0, "start", "middleOfFirstLine", font, null, null,
        new Dim(Double.MAX_VALUE, Double.MAX_VALUE), false, null, visContext.getNumericShapingInfo(), visContext.getTooltipsForTruncatedText());
      maxWidth = Math.max(s.calculateTextWidth(), s2.calculateTextWidth());
      maxHeight = Math.max(s.getHeight(), s2.getHeight());
    return new Dim(maxWidth, maxHeight);
  }

  @Override
  public boolean isApplicable(Unit inputUnit)
  {
    // Custom units on either side match only on equal name and matching measure. Otherwise a null
    // unit is always applicable, and a non-null one needs only a matching measure.
    Unit unit = this.inputUnit;

    if (inputUnit != null && (inputUnit.isCustomUnit() || unit.isCustomUnit()))
    {
      return inputUnit.name.equals(unit.name) && inputUnit.measure.matches(unit.measure);
    }

    return ( inputUnit == null || inputUnit.measure.matches(unit.measure));
  }

  /**
   * @param atEnd
   * @return
   */
  @Override
  public Double getBase(boolean atEnd)
  {
    // Returns null until makeNumericSpanDetails has set the adjusted domain. Without a transform,
    // the base is the start or end of the out range.
    if (getModifiedInputNumDomain() == null)
      return null;

    double num = atEnd ? 1.0 : 0.0;
    if(scaleTransform != null)
      num = scaleTransform.getOriginInZeroOne(atEnd);
    return getOutRange().fromZeroOne(num);
  }

  /**
   * @param num
   * @param unit
   * @param locate
   * @return
   */
  @Override
  public Double toZeroOne(Number num, Unit unit, boolean locate)
  {
    // Returns null for a unit that does not apply, a categorical unit, or a span not yet set up.
    // Otherwise the value is converted into inputUnit, mapped to 0..1 (clamped when locate is
    // true) and placed in the out range.
    if(unit != null && isApplicable(unit) == false)
    {
      return null;
    }
    
    if(unit != null && unit.measure.categorical)
    {
     return null;
    }
    
    if (getModifiedInputNumDomain() == null)
      return null;
    double val = num.doubleValue();
    if (unit != null)
      val = UnitConverter.convert(val, unit, inputUnit);
    double num1 = scaleTransform.transformToZeroOne(val);
    if (locate)
      num1 = Range.ZERO_ONE.clamp(num1);
    return getOutRange().fromZeroOne(num1);
  }

  @Override
  public void setupForTickCount(int desiredTicks, int maxTicks)
  {
    // Counts are clamped to at least 2 ticks, with desired at most 1000, then passed on as
    // interval counts: desired 6 means 5 intervals. maxTicks has no upper clamp here.
    int desired = desiredTicks;
    int max = maxTicks;
    if (desired < 2) desired = 2;
    if (desired > 1000) desired = 1000;
    if (maxTicks < 2) max = 2;
    makeNumericSpanDetails(desired - 1, max - 1);
  }
  
  /**
   * Zero, the initial value, means addTicks applies no cap.
   */
  private int maxTicksRestriction = 0;
  
  @Override
  public void setupMaxTickCount(int maxTicks)
  {
    maxTicksRestriction = maxTicks;
  }
  

  @Override
  public int computeTickCount()
  {
    // An incomplete tick domain counts as no ticks. Otherwise the tolerance lets an interval count
    // of 4.9999999 count as 5, so the result is 6.
    if (!tickDomain.isComplete()) return 0;
    return 1 + (int) Math.floor((scaleTransform.transform(tickDomain.getMax()) - scaleTransform.transform(tickDomain.getMin()))
                    / getTickDelta() + TOLERANT_EXPAND);
  }

  /**
   * @param span - the ScaleSpan we will inherit parameters from
   */
  @Override
  public void getUndefinedParametersFrom(ScaleSpan span)
  {
    super.getUndefinedParametersFrom(span);

    if (span instanceof ContinuousScaleSpan)
    {
      // Only an incomplete domain is filled in from the other span, after converting its domain
      // into this span's unit.
      if (!getInputNumDomain().isComplete())
      {
        ContinuousScaleSpan s2 = (ContinuousScaleSpan) span;

        Range range = s2.getInputNumDomain();
        if (inputUnit != null && !inputUnit.equals(span.inputUnit))
        {
          range = UnitConverter.convertRange(range, span.inputUnit, inputUnit);
        }
        
        setInputNumDomain(getInputNumDomain().complete(range));
   
        // A span that cannot expand pulls its borrowed domain in by calling expand with minus half
        // the other span's granularity, so a granularity of 10 gives expand(-5).
        if ((fitInfo.canExpand() == false) && (s2.getAppliedGranularity() != null))
        {
          setInputNumDomain(getInputNumDomain().expand(-s2.getAppliedGranularity() / 2));
        }
      }
      else if(((ContinuousScaleSpan)span).stackedFieldLabel != null)
      {
        // Special case: the other span is stacked on our field
        if(this.dataField.label.equals(((ContinuousScaleSpan)span).stackedFieldLabel))
        {
          // grow-bounds for the range from the first layer
          adaptInputNumDomainFrom(span);
        }
      }
      // A complete original data range from the other span wins; otherwise ours is only completed
      // from it. Either way the other range is first converted into this span's unit.
      Range otherDataRange = ((ContinuousScaleSpan)span).originalDataInputRange;
      // Converted without a null check on otherDataRange; the original reference is still tested
      // below for completeness.
      if(inputUnit != null && !inputUnit.equals(span.inputUnit))
      {
        otherDataRange = UnitConverter.convertRange(otherDataRange, span.inputUnit, inputUnit);
      }
      if(((ContinuousScaleSpan)span).originalDataInputRange.isComplete())
      {
        // prioritize complete data range info
        originalDataInputRange = otherDataRange;
      }
      else if(originalDataInputRange.isComplete() == false)
      {
        // neither range is complete, so complete ours from the other one
        originalDataInputRange = originalDataInputRange.complete(otherDataRange);
      }
      
    }
  }

  /**
   * @param span - the span we will adapt our input range for
   */
  @Override
  public void adaptInputNumDomainFrom(ScaleSpan span)
  {
    // Widens this domain to the union with the other span's domain, converted into this unit.
    // originalDataInputRange is widened only when it is already complete.
    if (span instanceof ContinuousScaleSpan) 
    {
      ContinuousScaleSpan s2 = (ContinuousScaleSpan) span;

      Range range = s2.getInputNumDomain();
      if (inputUnit != null && !inputUnit.equals(s2.inputUnit)) 
      {
        range = UnitConverter.convertRange(range, s2.inputUnit, inputUnit);
      }
      
      this.inputNumDomain = this.inputNumDomain.createUnion(range);
      if(originalDataInputRange.isComplete())
        originalDataInputRange = originalDataInputRange.createUnion(range);
    }
  }

  /**
   * Multiplier 1.0 is the baseline; a candidate replaces the current best only when isBetterThan
   * holds, so ties keep the earlier choice. A factor of 10 with chosen multiplier 2.5 returns a
   * delta of 25.
   */
  protected double applyMultipliers(Range numRange, double factorOfTen, double[] multipliers, int numTicks, int displaySpanSize)
  {
    MultiplierInfo bestResult = new MultiplierInfo(numRange, factorOfTen, 1.0, fitInfo.canExpand());
    for (double multiplier : multipliers)
    {
      MultiplierInfo r2 = new MultiplierInfo(numRange, factorOfTen, multiplier, fitInfo.canExpand());
      if (r2.isBetterThan(bestResult, numTicks, displaySpanSize))
      {
        bestResult = r2;
      }
    }
    return factorOfTen * bestResult.multiplier;
  }


  protected Unit findBestUnit(double range, Unit inUnit, ArrayList<Unit> units, int tickLabelCount)
  {
    // A single non-time value keeps its unit; time units still go through the search.
    if(inputNumDomain.getRange() == 0 && !Unit.isTime(inUnit))
    {
       return inUnit; // single value, time is dependent on tick range on range of time etc. 
    }

    // look for the unit in which the range (halved for non date-time units) is closest to the tick count

    double targetNum = tickLabelCount;

    if (inUnit.measure != Measure.DATETIME)
    {
      range /= 2.0;
    }

    Unit selUnit = null;
    double dist = 0;
    // Only units in the same system are considered, and NaN conversions are skipped. The first
    // candidate is taken unconditionally; later ones replace it only if their converted range is
    // above 2 and closer to the target. For converted ranges 2000, 20 and 2 against a target of 5:
    // 2000 is the first pick, 20 replaces it, and 2 is refused because it is not above 2.
    for (Unit unit : units)
    {
      if (unit.system.equals(inUnit.system) == false)
        continue;

      double newRange = UnitConverter.convert(range, inUnit, unit);
      
      if(Double.isNaN(newRange))
      {
        continue;
      }
      
      
      double newDist = Math.abs(newRange - targetNum);
      if ((selUnit == null) || ((newRange > 2.0) && (newDist < dist)))
      {
        selUnit = unit;
        dist = newDist;
      }
    }
    // A zoom unit wins when one of it is worth more than one of the selected unit. If the loop
    // found no unit, selUnit is still null here and may be returned as null.
    Unit zoomUnit = visContext.getZoomUnit();
    if(zoomUnit!=null)
    {
      if(UnitConverter.convert(1  , zoomUnit, selUnit)>1)
      {
        selUnit = zoomUnit;
      }
    }
    return selUnit;
  }


 /**
  * Order matters. The domain is first expanded and the ticks unit and delta are chosen. The tick
  * domain is snapped, and extra spacing may then recompute delta and tick domain. The result is
  * converted back to inputUnit, finalized unless the domain is a single value, and only then given
  * to scaleTransform.
  */
 protected void makeNumericSpanDetails(int desiredCount, int maxCount)
 {
   verifyInputNumDomain();
   Range range = calculateTickRange(desiredCount, maxCount, expandInitialRange(getInputNumDomain()));

   calculateTickDomain(range);
   addExtraSpacing(getInputNumDomain(), desiredCount, maxCount);

   Range modifiedInputNumDomain2;
   if (!centreSingleTick())
   {
     range = ensureNiceRange();
     Range finalRange = UnitConverter.convertRange(range, ticksUnit, inputUnit);
     modifiedInputNumDomain2 = fitInfo.finalizeRange(getInputNumDomain(), finalRange, scaleTransform);
   }
   else
   {
     // In the single-value case the range from calculateTickRange is used directly, not
     // tickDomain.
     modifiedInputNumDomain2 = UnitConverter.convertRange(range, ticksUnit, inputUnit);
   }
   
   setModifiedInputNumDomain(modifiedInputNumDomain2);
  
   scaleTransform.setRange(getModifiedInputNumDomain());
 }
 
  /**
   * Empty hook, run first by makeNumericSpanDetails; an override may throw EngineException to
   * reject the domain.
   */
  protected void verifyInputNumDomain() throws EngineException
  {
    
  } 

  /**
   * Returns the range expressed in the ticks unit. With a spec delta, the ticks unit is inputUnit
   * and the range is unchanged. Otherwise a unit is chosen (unless the spec fixed one), the range
   * is converted into it and a new delta is computed.
   */
  protected Range calculateTickRange(int desiredCount, int maxCount, Range range)
 {
   Range tempRange;
   if (getUseTickDeltaFromSpec())
   {   
     setTicksUnit(inputUnit);
     tempRange = range;
   }
   else
   {
     Unit newTicksUnit = inputUnit;
     if(!hasUnitDefinedInSpec)
     {
       Unit foundUnit = findBestUnit(range.getRange(), inputUnit, inputUnit.measure.units, desiredCount);
       newTicksUnit = foundUnit == null ? inputUnit : foundUnit;
     }
     setTicksUnit(newTicksUnit);
     tempRange = UnitConverter.convertRange(range, inputUnit, newTicksUnit);
     setTickDelta(calculateTickDelta(desiredCount, maxCount, tempRange));
   }
   
   return tempRange;
 }
 /**
  * Any tick end whose transform is NaN is replaced by scaleTransform's intermediate point between
  * the input domain end and that tick end.
  */
 protected Range ensureNiceRange()
 {
   Range range = this.tickDomain;
   // fix the range if its origin is NaN (maybe log scale negative vals)
   if (Double.isNaN(scaleTransform.transform(range.getMin())))
   {
     double min = scaleTransform.getIntermediatePoint(getInputNumDomain().getMin(), range.getMin());
     range = new Range(min, range.getMax());
   }
   if (Double.isNaN(scaleTransform.transform(range.getMax())))
   {
     double max = scaleTransform.getIntermediatePoint(getInputNumDomain().getMax(), range.getMax());
     range = new Range(range.getMin(), max);
   }
   
   return range;
 }
 
 /**
  * Snaps outward to whole multiples of tickDelta in transformed space, with the tolerance
  * absorbing float error. With delta 20, [3,97] becomes [0,100], and a min of 39.99999999 stays at
  * 40 rather than dropping to 20. This also resets originalTickDomain, the reference used by pan
  * and zoom.
  */
 protected void calculateTickDomain(Range range)
 {
   final double min = Math.floor((scaleTransform.transform(range.getMin()) / tickDelta) + TOLERANT_EXPAND) * tickDelta;
   final double max = Math.ceil((scaleTransform.transform(range.getMax()) / tickDelta) - TOLERANT_EXPAND) * tickDelta;
   tickDomain = new Range(scaleTransform.inverse(min), scaleTransform.inverse(max));
   originalTickDomain = tickDomain.copy();
 }
 
 boolean centreSingleTick()
 {
   return getInputNumDomain().getRange() == 0;
 }
 
 protected double calculateTickDelta(int desiredCount, int maxCount, Range range)
 {
  // The power of ten comes from the range per desired interval: range 100 over 5 intervals gives
  // 20, hence 10. applyMultipliers then picks the multiplier from the ticks unit's list.
  final double factorOfTen = getFactorOfTen(range.getRange() / desiredCount);
  double value = applyMultipliers(range, factorOfTen, getTicksUnit().multipliers, desiredCount, maxCount);
  // A delta covering the whole range on a span that cannot expand is capped to range/maxCount, and
  // never more than the range.
  if (value >= range.getRange() && fitInfo.canExpand() == false)
  {
    double maxDelta = range.getRange() / maxCount;
    if (value > maxDelta) value = maxDelta;
    if (value > range.getRange()) value = range.getRange();
  }
  originalTickDelta = value;
  return value;
 }
 public Range expandInitialRange(Range range)
 {
   double maxValue = Double.NaN;
   // Percent data passes 100 as a maximum to the fitting code; any other data passes NaN.
   if(dataField != null && "percent".equals(dataField.getSourceOperation()))
   {
     maxValue = 100;
   }
   // A single-value domain is left alone if the span cannot expand; otherwise a range is built
   // around the value and then expanded.
   if(range.getRange() == 0)
   {
     if (fitInfo.canExpand() == false) return range;
     range = makeRangeAbout(range.getMin());
     range = fitInfo.expandRange(range, true, scaleTransform, inputUnit, maxValue);
   }
   else
   {
     range = fitInfo.expandRange(range, false, scaleTransform, inputUnit, maxValue);
   }
   return range;
 }
 /**
  * Runs only when the span can expand, has geometry, and the fit reports the current tick range
  * needs more room. It then pads the original input range and recomputes delta and tick domain,
  * overwriting originalTickDomain.
  */
 private void addExtraSpacing(Range origInputRange, int desiredCount, int maxCount)
 {
   if (fitInfo.canExpand() == false || fitInfo.getGeometry() == null)
     return;

   Range tickRange = UnitConverter.convertRange(tickDomain, getTicksUnit(), inputUnit);
   if(fitInfo.needsExtraSpacing(origInputRange, tickRange) == false)
     return;
   double maxValue = Double.NaN;
   if(dataField != null && "percent".equals(dataField.getSourceOperation()))
   {
     maxValue = 100;
   }
   Range newRange = null;
   if(origInputRange.getRange() == 0)
   {
    newRange = makeRangeAbout(origInputRange.getMin());
    newRange = fitInfo.addExtraPadding(newRange, true, scaleTransform, inputUnit, maxValue);
   }
   else
   {
     newRange = fitInfo.addExtraPadding(origInputRange, false, scaleTransform, inputUnit, maxValue);
   }
   Range modRange = calculateTickRange(desiredCount, maxCount, newRange);
   calculateTickDomain(modRange);
 }

  /**
   * When zero is meaningful for the measure and transforms to a number, the range runs from zero
   * to twice the value: 5 gives [0,10] and -3 gives [-6,0]. Zero, or any other case, gives [c-1,
   * c+1].
   */
  protected Range makeRangeAbout(double c)
  {
    double a0 = scaleTransform.transform(0);
    if(inputUnit.measure.zeroMeaningful && Double.isNaN(a0) == false)
    {
      if(c < 0)
        return new Range(c * 2, 0);
      else if(c > 0)
        return new Range(0, c * 2);
    }
    
    return new Range(c - 1, c + 1);
  }
  /**
   * Largest power of ten not above x: 37 gives 10 and 0.04 gives 0.01.
   */
  private static double getFactorOfTen(double x)
  {
    return Math.pow(10.0, Math.floor(Math.log(x) / Math.log(10.0)));
  }

 /**
  * @param ticks
  */
 @Override
 public void addMinorTicks( List<Tick> ticks )
 {
   // Spec divisions win; otherwise the transform derives them from the ticks unit's default. Fewer
   // than 2 divisions means no minor ticks.
   double ticksPerTick = minorDivisions;
   if(getUseMinorDivisionsFromSpec() == false)
   {
     ticksPerTick = scaleTransform.getMinorTickDivisions(getTicksUnit().minorDivisions); 
   }
   if (ticksPerTick < 2)
     return;

    // inputUnit isn't necessarily the units in which the scale is defined..
    double min = scaleTransform.transform(tickDomain.getMin());
    double max = scaleTransform.transform(tickDomain.getMax());
    double delta = getTickDelta();

    // Starts one major step before the tick domain and ends one after, so minor ticks in partial
    // intervals at the axis ends are still produced when they fall within 0..1.
    final double firstTickVal = min - delta;
    final double lastTickVal = max + delta;
    for (double i = firstTickVal; i < lastTickVal; i += delta)
    {
      double val1 = scaleTransform.inverse(i + delta);
      double val2 = scaleTransform.inverse(i);
      double rawRange = val1 - val2;
      
      // Each major interval is mapped back to raw values and split evenly: 4 divisions of [0,20]
      // give 5, 10 and 15. The major ends are excluded.
      for(int j =1; j < ticksPerTick; j++)
      {
        double rawPoint = val2 + (rawRange) * j / ticksPerTick;
        double minVal = UnitConverter.convert(rawPoint, getTicksUnit(), inputUnit);
        double proportion = scaleTransform.transformToZeroOne(minVal);
        // The tolerance here is looser than the TOLERANT_EXPAND used for major ticks.
        if (Range.ZERO_ONE.containsTolerantly(proportion, 1E-4))
        {
          ticks.add(new Tick(null, getOutRange().fromZeroOne(proportion), minVal, this));
        }
        
      }
    }
 }

  @Override public double getTickMin()
  {
    return getModifiedInputNumDomain().getMin();
  }

  /**
   * The tick delta is kept in the ticks unit, so it is converted back to inputUnit for callers.
   */
  @Override public double getTickSize()
  {
    return UnitConverter.convert(getTickDelta(),getTicksUnit(), inputUnit);
  }
  @Override public Range getInputRange()
  {
    return getInputNumDomain();
  }
  @Override public Range getAdjustedInputRange()
  {
    return getModifiedInputNumDomain();
  }
  @Override public Unit getTickUnit()
  {
    return getTicksUnit();
  }
  @Override
  public Double zeroOneToDataValue(double zeroOneCircular)
  {
    return scaleTransform.transformFromZeroOne(zeroOneCircular);
  }
  @Override
  public int getCategoryCount()
  {
    // not using categorical bands
    return 0;
  }

  @Override
  public double getGoodDisplaySpanSize()
  {
    // A complete domain narrower than 1E-9 asks for a display span of 1; any other domain asks for
    // 9.
    if((getInputNumDomain().isComplete() && getInputNumDomain().getRange() < 1E-9))
      return 1.;
    
    
    return 9.;
  }

  public abstract ContinuousScaleSpan makeCopyWithoutTickInfo();
  
  @Override
  public void addAllTicks(List<Tick> ticks, boolean hasMinorTicks)
  {
    addTicks(ticks, hasMinorTicks);
  }
  
  @Override
  public boolean isUnitApplicable(Number inpunt, Unit inputUnit)
  {
    if(inputUnit != null && isApplicable(inputUnit) == false)
      return false;

    // The number argument is not consulted; only unit applicability and completed setup matter.
    if (getModifiedInputNumDomain() == null)
      return false;
    
    return true;
  }
  
  public boolean isNumDomainDefinedInSpec()
  {
    return numDomainDefinedInSpec;
  }
  
  public void setNumDomainDefinedInSpec(boolean isNumDomainDefinedInSpec)
  {
    this.numDomainDefinedInSpec = isNumDomainDefinedInSpec;
  }
  
  @Override
  public double getDataMaxValue()
  {
    return originalDataInputRange.getMax();
  }
  
  private List<Tick> baseTicks = null;
  @Override
  public Tick createTickForLocation(double locationZeroOne)
  {
    Tick t;
    // Same single-value rule as addTicks. Otherwise the location is interpolated across the
    // transformed scale range and mapped back to a data value.
    if (getInputNumDomain().getRange()  == 0 && desiredTicks == null) // zero or single tick
    {
      final double val = UnitConverter.convert(getInputNumDomain().getMin(), getTicksUnit(), inputUnit);
      t = new Tick(getFormattedTickValue(getInputNumDomain().getMin()), locationZeroOne, val, this);
    }
    else
    {
      double min = scaleTransform.transform(scaleTransform.getRange().getMin());
      double max = scaleTransform.transform(scaleTransform.getRange().getMax());
      
      // Only on the first location, 0, are the base ticks scanned to decide whether labels need
      // decimals.
      if (baseTicks != null && locationZeroOne == 0)
      {
        secondaryAxisNeedsDecimal(min, max);
      }
      double zeroOne = min + getOutRange().toZeroOne(locationZeroOne)*(max -min);
      // The interpolated value is treated as inputUnit and moved into the ticks unit before the
      // inverse transform.
      double rawLoc = UnitConverter.convert(zeroOne, inputUnit, getTicksUnit());
      double value = scaleTransform.inverse(rawLoc);
      double dataValue = UnitConverter.convert(value, getTicksUnit(), inputUnit);
      t = new Tick(getFormattedTickValue(value), locationZeroOne, dataValue, this);
    }
    return t;
  }
  /**
   * Maps each base tick's location proportionally into this scale's range. The first value with a
   * fractional part sets needDec, which getFormattedTickValue applies only to dollar-unit labels.
   */
  private void secondaryAxisNeedsDecimal(double min, double max)
  {
    for (Tick t : baseTicks)
    {
      double location = min + (t.getLocation() / getOutRange().getRange()) * (max - min);
      double rawLoc = UnitConverter.convert(location, inputUnit, getTicksUnit());
      double value = scaleTransform.inverse(rawLoc);
      double valDec = value - Math.floor(value);
      if(valDec != 0)
      {
        // we know this field needs a decimal place
        needDec = true;
        break;
      }
    }  
  }
  /**
   * Null until setBaseTicks is called; while null, createTickForLocation skips the decimal check.
   */
  public List<Tick> getBaseTicks()
  {
    return baseTicks;
  }
  
  public void setBaseTicks(List<Tick> baseTicks)
  {
    this.baseTicks = baseTicks;
  }
}
