package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.facet.Faceting;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.coordinate.cluster.ClusterTransform;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.scale.AxisComparator;
import com.ibm.vis.engine.internal.grammar.scale.CategoricalScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleBuilder;
import com.ibm.vis.engine.internal.grammar.scale.ScaleFitInfo;
import com.ibm.vis.engine.internal.grammar.scale.ScaleGeometry;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.grammar.values.ValueProviderFactory;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for storing scales
 */
public class Coordinates  {

	
	public final static String Y = "y";
	public final static String X = "x";
	public final static String CX = "cx";
	public final static String CY = "cy";
	public final static String TRANSFORMS = "transforms";
	public final static String TRANSFORM = "transform";
	public final static String DX = "dx";
	public final static String DY = "dy";
	public final static String COORDINATES = "coordinates";
	
	
	//all of the scales in this coordinate system.
	//the index into these scales is the coordinate dimension that the scale is for
	public final Scale[] scales;
	
	//the axis spec for this coordinate system
	public Axis [] axes;
	
	//the spec for the coordinate system
	public final CoordinatesSpec spec;
		
	//the id to locate the spans for the fields in the coords
	public final String[][] coordinateFieldIDs;
		
	//the transformations applied to this coordinate system
	private final CoordinateTransform [] transforms;
	
	//true if any of the transformations places data inside the axes defined for the coordinates
	public final boolean insideAxes;
	
	public final Vis vis;
	public final VisContext visContext;
		
	private boolean [] scalesFromSpecsWithoutUnits;
	
	//counter to track shapes of the main Element within the Coordinates
	private int nextElementShapeIndex = 0;
	
	private Coordinates(Vis vis, CoordinatesSpec coordSpec, Scale[] scales, CoordinateTransform[] transforms, boolean insideAxes, String[][] coordinateFieldIDs){
		this.vis = vis;
		this.visContext = vis.getVisContext();
		
		// A null spec falls back to a default coordinates spec, so spec is never null after
		// construction.
		if(coordSpec == null){
			this.spec = new CoordinatesSpec();//default coordinate system
		}else {
			this.spec = coordSpec;
		}
		
		int dim = 0;
		// A non-null scales array means this is a derived copy (see removeStackTransform); in that
		// case nothing is rebuilt from the spec, and the caller must set the axes afterwards.
		if(scales != null){
			this.scales = scales;
			this.transforms = transforms;
			this.insideAxes = insideAxes;
			this.coordinateFieldIDs = coordinateFieldIDs;
		}else{
			dim = (spec.dimensions==null) ? 0 : spec.dimensions.length;
			this.scales = new Scale[dim];
			this.coordinateFieldIDs = new String[dim][];
			
			if(spec.transforms == null){
				this.transforms = new CoordinateTransform[0];
				this.insideAxes = false;
				
			}else{
				boolean inside = false;
				this.transforms = new CoordinateTransform[spec.transforms.length];
				for(int i=0; i<this.transforms.length; i++){
					// Transforms are built after the scales array is sized but before any scale
					// exists, so a transform only sees the dimension count here.
					this.transforms[i] = CoordinateTransformFactory.make(spec.transforms[i], spec.dimensions, this.scales.length, vis);
					if(this.transforms[i].needsInsideAxes()){
						inside = true;
					}
				}
				this.insideAxes = inside;
			}
			// prepareScaleAndAxes must run after the transforms are built, because isScreenYAxis
			// depends on whether they transpose the axes.
			prepareScaleAndAxes();
		}
	}

	public static Coordinates createCoordinates(Vis v, CoordinatesSpec s){
		return new Coordinates(v, s, null, null, false, null);		
	}
	
	/**
	 * Creates a new coordinates that does not perform stacking.
	 * returns this if there was no stacking to begin with
	 * 
	 * return new coordinates
	 */
	public Coordinates removeStackTransform(){
		if(!containsStacking()) return this; //no stacking in here.
		
		// This assumes exactly one stacking transform. With two of them, the array is one slot too
		// small and the copy loop would overrun it.
		CoordinateTransform newTransforms[] = new CoordinateTransform[transforms.length-1];
		int fillerIndex = 0;
		for(CoordinateTransform t : transforms) if (!t.isStacking()) newTransforms[fillerIndex++] = t;
		// The scales, field ids and axes are shared with this instance rather than rebuilt, so
		// later changes to them show up in both coordinates.
		Coordinates coord = new Coordinates(vis, spec, scales, newTransforms, insideAxes, coordinateFieldIDs);
		coord.axes = axes;
		coord.scalesFromSpecsWithoutUnits = scalesFromSpecsWithoutUnits;
		return coord;
	}
	
	private void prepareScaleAndAxes(){
		ArrayList<Axis> axisList = new ArrayList<Axis>();
		for(int i= 0; i<scales.length; i++){
			ScaleSpec scaleSpec = spec.dimensions[i].scale;
			
			if(scaleSpec == null){
				scales[i] = null;		
				
			}else{
				setScaleSpanWithoutUnits(scaleSpec, i);
				scales[i] = ScaleBuilder.createFromSpec(scaleSpec, isScreenYAxis(i), scaleSpec.local, null, null, vis, i, null);
			}
			
			if(spec.dimensions[i].axis != null){
				AxisSpec[] aSpec = spec.dimensions[i].axis;
				// An axis given as a single object instead of an array is wrapped as one axis.
				// With an array, only the first two entries are used, and the second one is drawn
				// on the opposite side.
				if(BasicFactory.isObject(aSpec) && !BasicFactory.isArray(aSpec)){
					axisList.add(new Axis(i, this, (AxisSpec) (Object) aSpec, null, false));
				}else{
					int length = spec.dimensions[i].axis.length;
					if(length > 0){
						axisList.add(new Axis(i, this, spec.dimensions[i].axis[0], null, false));
						if(length == 2){
							axisList.add(new Axis(i, this, spec.dimensions[i].axis[1], null, true));
						}
					}
				}
			}
		}
		this.axes = new Axis[axisList.size()];
		for(int i=0; i<axes.length; i++){
			axes[i] = axisList.get(i);
		}	
	}
	
	/**
	 * Initializes a flag representing whether or not the scale has spans with
	 * no unit specified. In such cases, the scale creation is pushed until the elements
	 * are processed just like other fields.  The units are filled in and used to create 
	 * the scale. 
	 * 
	 * 
	 * @param newSpec
	 * @param i
	 */
	private void setScaleSpanWithoutUnits(ScaleSpec newSpec, int i){
		 SpanSpec [] spans = newSpec.spans;
		 // The spans field is read before newSpec is checked for null, so the null check here does
		 // not guard that read.
		 if ( newSpec != null && spans != null) {
			 for(SpanSpec sp : spans){
				 if(sp.unit == null){
					 // The flag array is created lazily, so it stays null when every span on every
					 // scale has a unit.
					 if(scalesFromSpecsWithoutUnits==null) scalesFromSpecsWithoutUnits = new boolean[scales.length];
					 // One span without a unit is enough to defer this scale's creation until
					 // prepareForElements, where units are taken from the fields.
					 scalesFromSpecsWithoutUnits[i] = true;
					 return;
				 }
			 }
		 }
	}
	
	
	/**
	 * For polar axes labels that are overlapping at the axis origin, moves the label to be beyond the circle
	 */
	public void isOverlappingTick(){
		
		// With more than two axes, proceed carries over from one axis to the next, so once it is
		// true the following axis is set to false.
		if(axes.length>2){	
						
			boolean proceed = axes[1].getAxisSpec().boxStyle==null  ? false : true;
			proceed = axes[0].getScale().isCategorical() || axes[1].getScale().isCategorical() || !proceed ? false : true;			
			
			for(int i=0; i<axes.length; i++){
				proceed = axes[1].getAxisSpec().boxStyle==null || axes[i].getScale().isCategorical() || proceed ? false : true;
				axes[i].setisOverlappingTick(proceed);	
			}
		}
		
		if(axes.length>2|| axes.length<=1){
			
		}else{
		
			boolean proceed = axes[1].getAxisSpec().boxStyle==null  ? false : true;
			proceed = axes[0].getScale().isCategorical()|| axes[1].getScale().isCategorical() || !proceed ? false : true;	
						
			axes[0].setisOverlappingTick(proceed);	
			axes[1].setisOverlappingTick(proceed);
		}
		return;
	}
	
	/**
	 * Calculates how large each element should be in this coordinate system.  The y dimension is
	 * based on scale[0] and is a fixed value.  The x dimension is based on scale[1] and can be size
	 * dependant on how many categories are present on the scale.  The default size of element will be
	 * at least 5 
	 * 
	 * @param rect the rect of the chart
	 * @param providers value providers
	 * @param elementType the type of element
	 * 
	 * @return the minimum chart size of the element according to the scale requirements
	 */
	public Dim getDefaultSize(Dim rect, ValueProvider [] providers, String elementType){
		Dim result = new Dim(rect.getWidth(), rect.getHeight());
		
		if(scales.length > 1) {
			// This uses the same main-plus-extra provider layout as getPosition. When there are
			// more providers than scales, the x provider is shifted by the extra count. For
			// example, with 3 providers and 2 scales, rt is 1 and the x provider is providers[2].
			int rt = (providers.length > 1) ? providers.length - scales.length : 0;
			ValueProvider vp = (providers.length > 1 + rt) ? providers[1 + rt] : ValueProviderFactory.DEFAULT;
			double dim = scales[1].getDefaultElementSize(rect.getWidth(), vp, elementType);
			if(elementType.equals("interval") && vp.getGranularity() == null){
				// An interval with no granularity is capped at the minimal distance between
				// values, but never below 5 pixels, so tight data still draws visible bars.
				dim = Math.min(dim, Math.max(scales[1].getMininalDistance(rect.getWidth(), vp), 5));
			}
			result.setWidth(dim);
		}
		
		if(scales.length > 0) {
			result.setHeight(scales[0].getDefaultElementSize(rect.getHeight(), (providers.length > 0) ? providers[0] : ValueProviderFactory.DEFAULT, elementType));
			// When transposed, dimension 0 runs horizontally, so its size is recomputed against
			// the width and overrides the height value set just above.
			if(transposesAxes()){
				result.setHeight(scales[0].getDefaultElementSize(rect.getWidth(), (providers.length > 0) ? providers[0] : ValueProviderFactory.DEFAULT, elementType));
			}	
		}
		
		isOverlappingTick();
		
		return result;
	}
	
	/**
	 * Returns the zero-one position of the given value on the scale of the given axis
	 * 
	 * @param d
	 * @param currentAxis
	 * @return
	 */
	public Double getCoordinatePositions(double d, int currentAxis){
		return scales[currentAxis].toZeroOne(d,null,null);
	}
		
	public Position getPosition(Row row, ValueProvider[] providers){
		// Providers are laid out per dimension as the main provider, optionally followed by one
		// extra provider. The first ext dimensions each get an extra. For example, with 2 scales
		// and 3 providers, ext is 1: providers[0] is the main for dimension 0, providers[1] is its
		// extra, and providers[2] is the main for dimension 1.
		int ext = providers.length - scales.length;//number of extra providers
		
		// Fewer providers than scales cannot fill every dimension, so no position is produced.
		if(ext < 0) return Position.NO_COORDS;
		
		Position pos = new Position(scales.length, ext, 0);

		for(int i=0, j=0; i<scales.length; i++, j++){
			double index = providers[j].getNumber(row);
			pos.base[i] = providers[j].toZeroOne(index, scales[i]);			
			pos.updateSuggestedSize(providers[j],scales[i],index,i);
			
			// A NaN index still sets the base position and suggested size, but it leaves the
			// index, the field and the span unset for that dimension.
			if(!Double.isNaN(index)){
				pos.index[i] = index;
				pos.valueIsPercentage[i]= ValueProvider.ProviderType.PERCENTAGE.equals(providers[j].getType());
				if(providers[j] != null){
					Field f = providers[j].getBaseField();
					if(f != null){
						pos.fields[i] = f;
					}
				}
				pos.setSpan(i, providers[j].getSpan());
			}
				
			// The extra provider sits right after the main one, so j is advanced a second time.
			// This keeps the next main provider aligned with the next dimension.
			if(i < ext){
				j++;
				index = providers[j].getNumber(row);
				pos.extra[i] = providers[j].toZeroOne(index, scales[i]);				
			}
		}
		
		return pos;
				
	}
	
	/**
	 * returns true if the index  is the y axis on screen coordinates
	 * 
	 * @param index
	 * @return
	 */
	private boolean isScreenYAxis(int index){
		if(transposesAxes()){
			return index != 0;
		}else{
			return index == 0;
		}
	}
	
	/**
	 * Prepares for drawing the given elements on this coordinate system.  This checks the coordinate to see
	 * if its domain has already been set based on field range information.  If it hasn't, then the domain is
	 * determined according to the ranges of the given fields.  In any case, the domain is then segmented so
	 * that subsequent element data has a valid target location.
	 * 
	 * Elements should call this before drawing the first data value of the element 
	 * 
	 * @param elements
	 * @param facets
	 */
	public void prepareForElements(Element[] elements, Faceting facets){
		for(int i=0; i<scales.length; i++){		
			ArrayList<Field> fields = getFieldsInScale(elements, i);
			ArrayList<Unit> units = getFieldUnits(fields);		
			ScaleSpec newSpec = spec.dimensions[i].scale;
			GrammarSpec gSpec = null;
			if(elements.length > 0) gSpec = elements[0].grammar.gSpec;
			
			// Scales whose spans all have units are kept and only bound to fields. Otherwise the
			// scale is rebuilt here, now that the field units are known.
			if(scalesFromSpecsWithoutUnits == null || !scalesFromSpecsWithoutUnits[i] ){
				ScaleBuilder.setFieldToScaleSpans(scales[i],vis, fields, matchSpantoField(gSpec));
			}else{
				ArrayList<Unit> allUnits = getSpanUnits(fields);
				scales[i] = ScaleBuilder.createFromSpec(newSpec, isScreenYAxis(i), newSpec.local, fields, allUnits, vis, i, matchSpantoField(gSpec));
			}
			
			//if the values in this scale came from a stack they will have combinded ranges
			//and will not be local
			//Note: that only the Y axis ever creates a stacked range, so currently its safe to assume that the 'X'
			//axis will never stack in the future this will need to be changed to find which field (screen) was stacked
			HashMap<String, Range> stackedFields = (i == 0 && containsStacking()) ? makeStackRange(elements) : null;
			
			boolean local = false;
			
			if(scales[i] != null){
				if(scales[i].isLocalUndefined()){//set by user
					//if the scale has not had the local property defined by the user, then set it to local when its categorical
					local = allCategorical(units);
					scales[i].localScale = local;
				
				}else{
					//actually use what the user dictated
					if(facets != null && !facets.isChartInChart() && facets.isSharedAxis(i) && scales[i].localScale){
						throw new SpecException ("You cannot share axes which are local (they only show the data used in the individual panel). Either remove the shared flag for the axis or make the scale it is based on non-local", ErrorCode.SPEC_INVALID_VALUE, null); 
					}else{					
						local = scales[i].localScale;
					}				
				}
				
			}else{
				local = allCategorical(units);
			}
			
			if(stackedFields != null){
				//if any stacking will be performed, the whole domain must exists for the sub unit conversion to work correctly
				local = false;
			}
			
			Scale localScale = new Scale(null, vis.getSize());
			ScaleBuilder builder = ScaleBuilder.makeForMany(localScale, fields, local, visContext);
			builder.reverseCategoricalScales = isScreenYAxis(i);
			
			for(Unit unit : units){
				Range fieldRange = Range.EMPTY;
				ArrayList<Field> fieldsForUnit = getFieldsForUnit(fields, unit);
				for(Field field : fieldsForUnit){
					// fieldRange only collects values when stacking is active. Otherwise it stays
					// EMPTY, becomes null below, and getRange then uses the field ranges.
					if( stackedFields != null ){
						Range range = stackedFields.get(field.label);
						if(range != null){
							fieldRange = fieldRange.createUnion(range);
						}else{
							if(field.range != null) fieldRange = fieldRange.createUnion(field.range);
						}					
					}
				}
				
				// A null range tells getRange to build the range from the fields instead of
				// reusing a precomputed one.
				if(fieldRange.equals(Range.EMPTY)) fieldRange = null;//the default
				
				// Every unit in the list came from at least one field, so this list is never
				// empty.
				Field field = fieldsForUnit.get(0);
				String uid = null;
				if(stackedFields != null) uid = field.label;
				
				RAVEFormatter formatter = field.getSpecifiedFormatter();
				//a local position formatter takes precedence over the specified one
				if(field.getLocalFormatter()!=null && field.getLocalFormatterType() == Field.LocalFormatterType.POSITION)
					formatter = field.getLocalFormatter();
				
				Double granularity = field.granularity;		
				
				// The span index is the number of spans added so far, so the n-th unit added maps
				// to the n-th span spec's ignoreZero setting.
				boolean ignoreZeros = getSpanSpecIgnoreZero(i, localScale.spans.size());
				
				if(unit.measure.categorical){
					builder.addCategoricalSpan(unit, getMergedCategories(fieldsForUnit), formatter, makeFitInformation(elements, i, allCategorical(units), ignoreZeros)); 
				}else{
					Range range = getRange(unit, fieldsForUnit, fieldRange, scales[i] != null && scales[i].localScale, ignoreZeros);
					builder.addNumericSpan(unit, range, formatter, makeFitInformation(elements, i, allCategorical(units), ignoreZeros), granularity, i, uid);
				}
				
			}
			localScale.defineSpanOutputRanges();
			
			if(scales[i] != null){
				//Tests to see if there is a potential unit mismatch between the scale used for formatting and drawing an axis.
				scales[i].checkSpansUnitMatching(localScale);
				
				setInputDomainRangeFromFieldRange(elements, i);
				// The global scale keeps its own spec settings but takes the layout of the output
				// spans from the locally built scale.
				scales[i].useValuesFrom(localScale);//this allows the size and location of the output spans to be used from the global scale
				
				scales[i].validateOutRange();
				
				//for discreet axes, some fields may not be local, but of a type that is GLOBAL, and so
				//need to be added as additional categories (spans)
				if(scales[i].isOutRangesDefined() == false){
					scales[i].defineSpanOutputRanges();
				}
				
			}else{
				scales[i] = localScale;
			}
			
			coordinateFieldIDs[i] = getFieldsArray(fields);
			
			// The field is a boxed value; null means neither the user nor the code above set
			// locality, so the computed value is filled in.
			if(scales[i].localScale == null){
				scales[i].localScale = local;
			}
			
			//some elements have coordinate values that aren't listed as fields, but need to be included in the domain of the
			//coordinate system -- like a segment
			List<Number> fixedValues = getFixedValuesIncludedInRange(elements, i);
			Scale localScal = scales[i];
			for(Number f : fixedValues){
				double ff = f.doubleValue();
				
				// A scale without spans has no domain to extend, so a fixed value adds a
				// degenerate ratio span from ff to ff through the builder. Otherwise the value
				// widens the existing domain.
				if(localScal.spans.isEmpty()){
					ScaleFitInfo fit = makeFitInformation(elements, i, allCategorical(units), false);
					builder.addNumericSpan(Unit.RATIO, new Range(ff, ff), null, fit, null, i, null);
				}else{
					localScal.includeValue(ff);
				}
			}
			
			// Only a scale with several spans needs its spans split across axes, which may add a
			// second axis.
			if(scales[i].spans.size() > 1){
				setSpansToAxis(i);
			}
			
			
		}//end loop
		
		//have each axis restore its size info if necessary
		for(Axis a : axes) a.giveSizeInfoToScale();
	}
	

	private boolean getSpanSpecIgnoreZero(int k, int index) {
		
		if( spec != null &&  spec.dimensions != null &&  k < spec.dimensions.length) 
		{		
			ScaleSpec scSpec = spec.dimensions[k].scale;
			if(scSpec != null && scSpec.spans !=null && index < scSpec.spans.length) 
			{
				// get that span
				SpanSpec spanSpec = scSpec.spans[index];
				return (  spanSpec!=null && spanSpec.ignoreZero != null && spanSpec.ignoreZero);
			}
		}

		return false; 

	}


	/**
	 * This method created an HashMap which maps spanId with fieldRef
	 * Used by the scale to weed out and set the spans which have been added to the spec by the system.
	 * These span's displayInterval should not be adjusted using spans from spec.
	 * 
	 * @param spec
	 * @return
	 */
	protected HashMap<Integer, String> matchSpantoField(GrammarSpec spec){

		HashMap<Integer, String> placeholderSpans = new HashMap<Integer, String>();		
		if( spec == null ||  spec.elements == null ) return placeholderSpans;		

		// loop elements of grammar
		for(int i = 0 ; i<spec.elements.length ; i++){			
			if(spec.elements[i].position!=null){				
				for(int k =0; k < spec.elements[i].position.length ; k++){
					if(spec.elements[i].position[k] != null  && spec.elements[i].position[k].field  !=null){ 
						if( spec.elements[i].position[k].span!= null
								&& !placeholderSpans.containsKey(spec.elements[i].position[k].span.intValue())){

							placeholderSpans.put(spec.elements[i].position[k].span.intValue(), spec.elements[i].position[k].field.$ref);
						}
					}					
				}
			}						
		}

		return placeholderSpans;		
	}
	

	private void setInputDomainRangeFromFieldRange(Element[] elements, int i) {
		for(Element element : elements){//pass the global scale to the elements
			element.setInputDomainRange(scales[i]);
		}
	}


	/**
	 * Sets the spans to be displayed on an axis and creates a second axis when necessary
	 * 
	 * 
	 * @param i
	 */
	private void setSpansToAxis(int i){
		//first we use existing axes (they may have been configured in the spec) -- No new axes are created unless necessary
		ArrayList<Axis> axesList = new ArrayList<Axis>();
		for(int s=0; s<axes.length; s++){//add all axes not associated with this scale, and existing axes.  A new axis may be added via splitting
			axesList.add(axes[s]);
		}
		
		ArrayList<ArrayList<ScaleSpan>> spanGroups = scales[i].makeSpanGroups();
		if(spec.dimensions[i].axis != null) {
			
			Axis [] existingAxes = getAxisForScale(i);
			
			if(existingAxes.length == 1){
				// The span groups are expected to hold at least two lists: the first goes to the
				// existing axis, and a non-empty second group gets a new opposite-side axis that
				// copies the existing spec.
				existingAxes[0].setSpans(spanGroups.get(0));
				if(spanGroups.get(1).size() > 0){
					Axis second = new Axis(i, this, existingAxes[0].getAxisSpec(), spanGroups.get(1),true);
					axesList.add(second);
				}
				
			}else if(existingAxes.length == 2){
				//only way we can be 2 is if they manually stacked it in the spec / GUI
				//TODO: report errors here ... it is user defined and incorrect ( 2 axes should only be on 2 scales Independant
				//of stacking )
				if(isAxesOnSameLocation(existingAxes[0],existingAxes[1])){
					throw new SpecException("Given spec results in two axes drawn at same side", ErrorCode.SPEC_INVALID_VALUE, null);
				}
			
				existingAxes[0].setSpans(spanGroups.get(0));
				
				// With two axes and an empty second group, both axes show the first group.
				if(spanGroups.get(1).size() > 0)
					existingAxes[1].setSpans(spanGroups.get(1));
				else
					existingAxes[1].setSpans(spanGroups.get(0));				
			}			
		} 	

		//remove any axes not associated with any added spans
		//It is possible for an axis to not have any Spans in the Y direction 
		//but it should still be present on the RHS . The axis will contain the Spans 
		//iff they are non zero. 
		//So a check for zeroLength displayInterval is not made here.
		for(int k=0; k<axesList.size(); k++){
			Axis current = axesList.get(k);
			if(current.getSpans()!= null){
				for(int m = 0 ;  m<current.getSpans().size() ; m++ ){ 				
					ScaleSpan span = current.getSpans().get(m);
					if(span != null && span.getInputRange() != null && !span.getInputRange().isComplete()){
						// The list is changed inside the loop, so k moves back to check the entry
						// shifted into its slot, and the inner loop stops once current is removed.
						axesList.remove(k);
						k--;
						break;
					}
				}
			}
		}
		
		//now save the axes back to this 
		this.axes = new Axis[axesList.size()];
		for(int k =0; k<axes.length; k++){
			axes[k] = axesList.get(k);
		}
	}
	
	private boolean isAxesOnSameLocation(Axis existingAxis1, Axis existingAxis2) {
		boolean region1 = existingAxis1.isDrawOppositeSide();
		// The second flag is negated, so this returns true when both axes have the same
		// opposite-side setting, meaning both would be drawn on the same side.
		boolean region2 = !existingAxis2.isDrawOppositeSide();
		
		if( (region1 && !region2) ||(!region1 && region2 ) )
			return true;
		else 
			return false;
	}


	/**
	 * gets the axes associated with the given scale
	 * @param scale
	 * @return
	 */
	private Axis[] getAxisForScale(int scale){
		List<Axis> list = new ArrayList<Axis>();
		for(Axis a : axes){
			if(a.getScaleIndex() == scale){
				list.add(a);
			}
		}
		return list.toArray(new Axis[list.size()]);		
	}
	
	
	/**
	 * Returns all the used units from the spec. Units can be null at this point.
	 * @param fieldList
	 * @return
	 */
	private ArrayList<Unit> getSpanUnits(ArrayList<Field> fieldList){
		ArrayList<Unit> ret = new ArrayList<Unit>();
		for(Field f : fieldList){
			ret.add(f.unit);
		}
		return ret;		
	}
	
	/**
	 * Returns a list of fixed values for the given scale.  These should be considered when creating the domain
	 * because they require that the input domain include the point, but they don't do this through a field.
	 * 
	 * @param elements
	 * @param scale
	 * @return
	 */
	private List<Number> getFixedValuesIncludedInRange(Element[] elements, int scale){
		ArrayList<Number> result = new ArrayList<Number>();
		for(Element element : elements){
			result.addAll(element.getFixedValues(scale));
		}
		return result;
	}
	
	/**
	 * Creates a fitinfo for the given scale and elements.
	 * 
	 * @param elements
	 * @param scaleIndex
	 * @param allCategoricalAndSingleScale whether this scale does not have any other data plotted along it.
	 * @param ignoreZeros true if this scale requires the values ignore zeros on the min or max value of the range.
	 * 
	 * @return ScaleFitInfo for a scale that will determine how to fit the given element inside the scale space
	 */
	private ScaleFitInfo makeFitInformation(Element[] elements, int scaleIndex, boolean allCategoricalAndSingleScale, boolean ignoreZeros){
		// Inner fitting only applies to the last dimension of a polar system that also carries
		// non-categorical data; in every other case the fit is outer.
		boolean inner = (allCategoricalAndSingleScale ||  scaleIndex != scales.length-1 || !containsPolar())? false:true;
		// Only dimension 0 honors elements that want zero in the domain.
		boolean originFix = (scaleIndex == 0 && containsElementDesiringZero(elements));
		ScaleFitInfo fitInfo = new ScaleFitInfo(!inner, originFix, ignoreZeros, scaleIndex);
		boolean isYAxis = isScreenYAxis(scaleIndex);//if the Y axis is on the screen

		for(Element element : elements){
			element.addSpaceRequirements(fitInfo, isYAxis);
		}
		return fitInfo;
	}
	
	/**
	 * returns true if all these units were categorical
	 * @param units
	 * @return
	 */
	private boolean allCategorical(ArrayList<Unit> units){
		for(Unit u : units){
			if(u.measure.categorical == false) return false;
		}
		return true;
	}
	
	/**
	 * gets the combinded range on the fields
	 * @param unit
	 * @param fieldsForUnit
	 * @param initialRange
	 * @param local
	 * @param ignoreZeros
	 * @return
	 */
	private Range getRange(Unit unit, ArrayList<Field> fieldsForUnit, Range initialRange, boolean local, boolean ignoreZeros){
		// For polar, stacking or local scales, a precomputed range is final and is not widened by
		// the field ranges.
		if(initialRange != null   && (containsPolar() || containsStacking() || local)) return initialRange;
		
		Range ret = initialRange;
		if(ret == null) ret = Range.EMPTY; 
		for(Field f : fieldsForUnit){
			// Fields are converted into the target unit before the union, so fields with
			// compatible units measured differently still merge. Only complete ranges take part.
			Range range = ignoreZeros  ? f.getRangeIgnoringZeros() : f.range;
			if(range.isComplete()){
				Range possibleNewRange = UnitConverter.convertRange(range, f.unit, unit);
				ret = ret.createUnion(possibleNewRange);
			}
		}
		return ret;
	}
	
	/**
	 * gets a list of all the categories of this whole data set
	 * @param fieldsForUnit
	 * @return
	 */
	private static String[] getMergedCategories(List<Field> fieldsForUnit){
		// An empty field list gives null rather than an empty array. A single field returns its
		// own array directly, without copying it.
		if(fieldsForUnit.size() == 0) return null;
		if(fieldsForUnit.size() == 1) return fieldsForUnit.get(0).categories;
		Set<Field> fields = new HashSet<Field>();
		List<String> mergedCategories = new ArrayList<String>();
		Set<String> categories = new HashSet<String>();
		for(Field f : fieldsForUnit){
			if(!fields.contains(f)){
				fields.add(f);
				if(f.categories != null){
					for(String s : f.categories){
						// Order is kept as first seen across the fields; duplicates are dropped,
						// both within one field and across fields.
						if(!categories.contains(s)){
							mergedCategories.add(s);
						}
					}
					for(String s : f.categories){
						categories.add(s);
					}
				}
			}
		}
		if(mergedCategories.size() == 0) return null;
		String [] toReturn = new String[mergedCategories.size()];
		for(int i=0; i<toReturn.length; i++){
			toReturn[i] = mergedCategories.get(i);
		}
		return toReturn; 
	}
	
	/**
	 * gets all the fields used that are of the given unit
	 * @param fields
	 * @param unit
	 * @return
	 */
	private ArrayList<Field> getFieldsForUnit(ArrayList<Field> fields, Unit unit){
		ArrayList<Field> fieldsForUnit = new ArrayList<Field>();
		for(Field f : fields){
			// Generic units are resolved to a concrete unit of another field first, so a generic
			// and a concrete field of the same measure end up in the same span.
			Unit newUnit = findMatchingUnit(f.unit, fields);
			// Units are compared by reference, so two equal but distinct unit objects count as
			// different units.
			if(newUnit == unit) fieldsForUnit.add(f);
		}
		return fieldsForUnit;
	}
	
	/**
	 * returns all the units that will be used/needed to create the axis
	 * @param fields
	 * @return
	 */
	private ArrayList<Unit> getFieldUnits(ArrayList<Field> fields){
		ArrayList<Unit> toReturn = new ArrayList<Unit>();
		for(Field f : fields){
			Unit unit = findMatchingUnit(f.unit,fields);
			if(!toReturn.contains(unit)){
				toReturn.add(unit);
			}			
		}
		return toReturn;
	}
	
	/**
	 * Returns the field references into the data for all fields used in this scale
	 * @param fields
	 * @return
	 */
	private String[] getFieldsArray(ArrayList<Field> fields){
		// A scale with no fields gets null ids, not an empty array.
		if(fields.size() == 0) return null;
		Set<String> unique = new LinkedHashSet<String>();
		for(Field f : fields){//unique values
			unique.add(f.id);
		}
		return unique.toArray(new String[unique.size()]);
	}

	/**
	 * returns true if those elements contains an element that wants zero
	 * @param elements
	 */
	private boolean containsElementDesiringZero(Element[] elements){
		for(Element element : elements){
			if(element.desiresZero(this)) return true;
		}
		return false;
	}
		
	/**
	 * Does actual transformation of a drawable object (e.g. transform a shape, transform for text, etc.). Axis lines are not transformed because of the way they
	 * are drawn in the Axis object.
	 * 
	 * @param shape
	 * @param area
	 * @return
	 */
	public Shape modifyShape(Shape shape, Dim area){
		for(CoordinateTransform ct : transforms){
			shape = ct.transformShape(shape, area, scales);
		}
		return shape;
	}
	
	/**
	 * Performs the necessary transformations for an Axis Tick or Label. 
	 * Only those transformations that can be done to a singleShape are applied here -- since Axis assumes it 
	 * is transforming the line between the coordinates, not the entire set of elements
	 * 
	 * @param ticksLabel
	 * @param area
	 * @param axisIndex
	 * @param tickNum
	 * 
	 * @return
	 */
	public Shape modifyAxisTickOrLabel(Shape ticksLabel, Dim area, int axisIndex, int tickNum){
		ShapeList transformedShapes = new ShapeList();
		Shape ret = ticksLabel;
		boolean isTransposed = false;
		for(CoordinateTransform ct : transforms){
			if(ct.appliesToAxisTickOrLabel()){
				if(ct instanceof TransposeTransform) isTransposed = true;
			}
		}
		
		for(CoordinateTransform ct : transforms){				
			
			if(ct.appliesToAxisTickOrLabel()){			
				// The label is added to the list on every matching transform, so later transforms
				// see the label more than once.
				transformedShapes.addElementShape(ticksLabel);
				
				boolean isClusterScale = false;
				boolean keepAxesInBounds = false;
				Rect bounds = null;				
				
				// A transposed cluster label on a categorical scale above dimension 0 keeps its
				// pre-transform size, because the cluster transform may squeeze it.
				if ( isTransposed && ct instanceof ClusterTransform
						 && ticksLabel.getGeom() !=null  &&  axisIndex > 0) {
					
					ScaleSpan span = scales[axisIndex].getSimpleScaleSpan();
					if (span instanceof CategoricalScaleSpan ) {
						isClusterScale = true;
						bounds = (Rect) ticksLabel.getGeom().copy();
						
						if (((CategoricalScaleSpan)span).getCategoryCount() > tickNum || vis.getVisContext().isViewportPan()) 
							keepAxesInBounds = true;
					}
				}
				
				//the individual Shape is given a unique ID through out the elements.
				//id is a unique index to the Shape so that transforms modify Shapes individually. 
				// e.g Clusters require this transformation to place labels individually.
				ticksLabel.setID(ticksLabel.getID() + nextElementShapeIndex++);
				
				//Some transformation need index of shapes, order of their creation for transformations. 
				// e.g Clusters use index to offset the center, cache the shape's order.
				ct.preProcess(transformedShapes,area);
				
				ct.transformShape(ticksLabel,area, scales);
				
				if (isClusterScale) {					
					//TODO: check for perfect overlap and return null.
					// character overlaps are taken care of by Axis, which returns an empty Tick.
					Rect labelBounds = (Rect) ticksLabel.getGeom();
					
					// The saved size is centered on the new cluster center when labels must stay
					// in bounds, or when the transformed label is narrower than 5 pixels.
					if(keepAxesInBounds || labelBounds.getWidth() < 5 ){
						//labelBounds has the cluster center and so recomputed.
						Point clusterCenter = labelBounds.getCenter();
						double w = bounds.getWidth();
						double h = bounds.getHeight();					

						labelBounds.setX(clusterCenter.getX() - w/2);
						labelBounds.setY(clusterCenter.getY() - h/2);
						labelBounds.setWidth(w);
						labelBounds.setHeight(h);
						
					}
				}
				
				// A transform that empties the list has dropped the label, so null is returned.
				if(transformedShapes.getAllShapes().size() == 0){				
					ret = null;
				}
			}
		}
		return ret;	
	}
	
		
	/**
	 * Modifies the shapes in the list for the given mappings.  This will include adding new shapes and removing shapes as necessary
	 * 
	 */
	public void modifyShapes(ShapeList shapes, Dim area){
		
		// Each transform is set up, pre-processed, initialized and then applied in this order, one
		// transform after another. Later transforms see the shapes the earlier ones produced.
		for(CoordinateTransform tx : transforms){
			tx.setup(scales, area);
			tx.preProcess(shapes, area);
			tx.initialize();			
			tx.transformShapes(shapes, area, scales);
		}
		
	}
	
	/**
	 * During initialization of elements, this returns the layout area that is available to draw that element. Transformations that scale the element
	 * to be smaller than the full layout area will return a modified smaller layout area so that the scales are calculated correctly.
	 * 
	 * @param layoutWidth
	 * @param xIndex
	 * @return
	 */
	public double getAvailableWidth(double layoutWidth, int xIndex){
		
		//intializes the space taken by these though the standard mechanisms (no trans stuff here) 
		double preDefined = 0;
		// Only the last transform's gap survives because each pass overwrites preDefined. With a
		// layout width of 400 and a final gap of 40, the available width is 360.
		for(CoordinateTransform ct : transforms){
			preDefined = ct.calculateGapSize(layoutWidth, xIndex - 1);
		}
		
		return layoutWidth - preDefined;
	}

	/**
	 * sets all the maxes and Mins and rotations to enable the linear axis to be laid out.
	 * 
	 * This considers transforms and constraints
	 * 
	 * @param geom
	 * @param e
	 */
	public void initializeGeometryForBounds(ScaleGeometry geom, Dim e){
		if(insideAxes){
			// Inside-axes transforms lay out along a circle: the bounds become the circumference
			// and the radius. For a 200 by 100 area, the radius is 50 and the length is 2·π·50,
			// about 314.
			double maxR = Math.min(e.getHeight(), e.getWidth())/2;
			geom.setBounds(2*Math.PI*maxR,maxR);
		}else{
			geom.setBounds(e.getWidth(), e.getHeight());
		}
	}

	
	/**
	 * returns true if the any of the transformations say to transpose the axes ( i.e rotate 90 degrees )
	 * 
	 * @return
	 */
	public boolean transposesAxes(){
	
		boolean transpose = false;	
		// Each transpose flips the state, so two transposes cancel out; an even count gives false
		// even though containsTranspose would return true.
		for(CoordinateTransform ct : transforms){
			if(ct.isTranspose()){
				transpose = !transpose;
			}
		}	
		return transpose;		
	}
	
	/**
	 * returns true if this coordinates contains polar axes
	 * @return
	 */
	public boolean containsPolar(){
		for(CoordinateTransform ct : transforms){
			if(ct.isPolar()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the coordinate system of this element contains any categorical dimensions		
	 * @return true if any coordinate dimension in this coordinate object is categorical 
	 */
	public boolean containsCategorical() {		
		for(int i=0; i<scales.length; i++){
			if(scales[i].isCategorical()) return true;
		}
		return false;
	}

	/**
	 * Gets all the fields that require some or all of the given scale
	 * @param elements
	 * @return
	 */
	private ArrayList<Field> getFieldsInScale(Element[] elements, int i){
		ArrayList<Field> ret = new ArrayList<Field>();
		for(Element e : elements){
			ret.addAll(e.getFieldsForDimension(i));
		}
		return ret;
	}
	
	/**
	 * returns the proper unit to use for any generic time or generic duration to match it to a field in the scale 
	 * @param unit
	 * @param fields
	 * @return
	 */
	protected Unit findMatchingUnit(Unit unit, ArrayList<Field> fields) {
		// A generic unit takes the first field unit of a matching measure. Categorical units also
		// need the same name, and custom units need the same custom name; if nothing matches, the
		// unit is kept as is.
		if(!unit.measure.isGeneric()) return unit;
		for(Field f : fields){
			if(f.unit == unit) continue;
			if(unit.measure.categorical){
				if(f.unit.name.equals(unit.name) && f.unit.measure.categorical)
					return f.unit;
			}else if(f.unit.measure.matches(unit.measure)){
				if(unit.isCustomUnit()){
					if(f.unit.isCustomUnit() && f.unit.name.equals(unit.name))
						return f.unit;
				}else{
					return f.unit;
				}
			}
		}
		return unit;
	}
	
	/**
	 * Adjusts the postion of a column of shapes according to other element transformatiosn.  currently this only supports
	 * the transpose displacement.
	 * 
	 * @param shapeIndex
	 * @return
	 */
	public int getDrawnPosition(int shapeIndex) {
		// Indexes above 1 collapse to 1, and transposition swaps 0 and 1.
		if(shapeIndex > 1) shapeIndex = 1;//grand total axis counts as second
		if(transposesAxes() && shapeIndex < 2){
			return 1 - shapeIndex;
		}
		return shapeIndex;
	}
	
	/**
	 * Transforms the screen coordinates to the raw data coordinates.  Doesn't always fail if the x,y is ouside of the coordinate system
	 * 
	 * @param x
	 * @param y
	 * @param area
	 * @return
	 */
	public double[] getDataValuesFor(double x, double y, Dim area){
		double [] in = new double[]{y, x};
		
		// Transforms are undone in reverse of the order modifyShape applies them, so the last
		// transform applied is the first one inverted; transforms that are not inversible are
		// skipped and left in place.
		for(int i=transforms.length-1; i>-1; i--){
			if(transforms[i].isInversible()){
				in = transforms[i].inverseTransform(in, area, scales);
			}
		}
		
		in[0] = area.getHeight() - in[0];//flip the y in the dimension space to match the 1 coordinate space  
		
		double [] data = new double[scales.length];
		// At most two scales are mapped back; any further entries of the result stay 0. A null
		// from either scale makes the whole result null.
		for(int i=0; i<scales.length && i<2; i++){
			// Dimension 0 is measured against the height and dimension 1 against the width,
			// matching the {y, x} order of the input array.
			double dim = (i > 1) ? 1 : (i==0) ? area.getHeight() : area.getWidth();//TODO: this shouldn't assume 2 scales         
			Double dat = scales[i].dimensionValueToDataValue(in[i], dim);
			if(dat == null) return null;
			data[i] = dat;
		}
		
		return data;		
	}
	
	/**
	 * Returns the Axis for the given dimension
	 * @param dim
	 * @return
	 */
	public Axis getAxisForDimension(int dim){
		for(Axis axis : axes){
			if(axis.getScaleIndex() == dim){
				return axis;
			}
		}
		return null;
	}
	
	/**
	 * Returns true if the tranforms contains cluster transform. This is used to identify labels not
	 * being picked up in hit testing. 
	 * @return
	 */
	public boolean containsCluster(){
		for(CoordinateTransform t : transforms){
			if(t.isCluster()){
				return true;
			}
		}
		return false;
	}

	/**
	 * returns true if the coordinate contains a projection transform
	 * @return
	 */
	public boolean containsProjection(){
		for(CoordinateTransform t : transforms){
			if(t.isProjection()){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * returns true if the coordinate contains transposition
	 * @return
	 */
	public boolean containsTranspose(){
		for(CoordinateTransform t : transforms){
			if(t.isTranspose()){
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * returns true if the coordinate contains stacking
	 * @return
	 */
	public boolean containsStacking(){
		for(CoordinateTransform t : transforms){
			if(t.isStacking()){
				return true;
			}
		}
		return false;		
	}

	/**
	 * Gets the extremes of both the coordinates in x,y order
	 * @return
	 */
	public double[] get2DScaleRanges(){
		// Each value is taken at the ends of a unit dimension (0 and 1). A missing scale falls
		// back to 0..1. The result is ordered x low, x high, y low, y high.
		double metricYL = scales.length < 1? 0 : scales[0].dimensionToDataValueInterpolate(0, 1);
		double metricYH = scales.length < 1? 1 : scales[0].dimensionToDataValueInterpolate(1, 1);
		double metricXL = scales.length < 2? 0 : scales[1].dimensionToDataValueInterpolate(0, 1);
		double metricXH = scales.length < 2? 1 : scales[1].dimensionToDataValueInterpolate(1, 1);
		return new double[]{metricXL, metricXH, metricYL, metricYH};		
	}
	
	/**
	 * Returns the Distancefrom the base for polar transposed systems.
	 * 
	 * TODO: Needs to be refactored. 
	 * 
	 * @param area
	 * @return
	 */
	public double getDistancefromBaseInYDirection(Dim area){
		double sizeOfCircle = containsPolar() ? Math.min(area.getWidth(), area.getHeight()) : transposesAxes() ? area.getWidth() : area.getHeight();
		// Polar systems measure from the center, so the distance is half the smaller side;
		// otherwise it is the full extent along the base direction.
		return containsPolar() ? sizeOfCircle/2 : sizeOfCircle;
	}
	
	/**
	 * Returns the center of the sceen to the direction pointing away form the center.
	 * The offset is the amount of pixesl: the direction to go.
	 * 
	 * @param original
	 * @param offset
	 * @param area
	 * @return
	 */
	public Point getOffsetInFreeDirection(Shape original, double offset, Dim area){
		Point center = getCoordinateCenter(area);
		Point pt1;
		double amount;
		Point pt2;
		
		if(containsPolar()){
			amount = offset;
			pt1 = original.getCenter();
		}else{
			amount = Math.abs(offset);
			//The 1 is an arbitrary distance. To find out whether the circle's center will show up at the base or the top. 
			Shape original1 = ShapeFactory2.CreateCircle(center.getX(), center.getY() - offset, 1);
			modifyShape(original1, area);
			pt1 = original1.getCenter();
		}
		
		double dx = pt1.getX() - center.getX();
		double dy = pt1.getY() - center.getY();
		// If the transformed point lands on the center, len is 0 and the direction becomes NaN.
		double len = center.distance(pt1);
		dx = MathUtil.r3(dx/len).doubleValue();
		dy = MathUtil.r3(dy/len).doubleValue();
		
		//We move the shape up the straight line to a distance of amount.
		//the dx and dy is the normalized movement.
		pt2 = new Point(dx*amount, dy*amount);

		return pt2 ;
	}
	
	/**
	 * get the Center of the coordinate System taking into account of any transformations
	 * @param area Dim of the coordinates system.
	 * @return
	 */
	public Point getCoordinateCenter(Dim area){
		Shape center = ShapeFactory2.CreateCircle(0, 0, 0);
		modifyShape(center, area);
		Point pt1 = new Point(center.getX(), center.getY());
		// The transformed origin is flipped to screen y.
		pt1.setY(area.getHeight() -  pt1.getY());
		return pt1;
	}
	
	/**
	 * returns true if a valid radar with a categorical second scale and a segmented first axis
	 * @return
	 */
	public boolean isStraightPolarGridLine(){
		return  isValidRadar() && scales[1].isCategorical() && isDefinedSegmentedInSpec();
	}
	
	/**
	 * returns true if polar with exactly two scales and two axes
	 * @return
	 */
	public boolean isValidRadar(){
		return  containsPolar() && scales.length==2 && axes.length ==2 ;
	}
	
	
	boolean isDefinedSegmentedInSpec(){
		// This requires an axis for dimension 0; if there is none, it fails with a null reference.
		return getAxisForDimension(0).getAxisSpec().segmented;
	}
	
	/**
	 * 
	 * @param gridLine gridLine class name as string
	 * @return
	 */
	public boolean isPolygonal(String gridLine){
		return gridLine !=null && gridLine.endsWith("Coords") && isStraightPolarGridLine(); 
	}
	
	/**
	 * returns the first polar transform, or null if there is none
	 * @return
	 */
	public PolarTransform getPolarTransform(){
		for(int i=0; i<transforms.length; i++){
			if(transforms[i].isPolar()){
				return (PolarTransform)transforms[i];
			}
		}
		return null;
	}
	
	public boolean isBoundaryDrawn(){
		StyleSpec style = spec.style;
        if(style != null &&  (style.stroke != null || style.outline != null) ) return true;
        return false;
	}	

	/**
	 * Updates the Vis Size for any transformations that are Size Dependent 
	 * @param visDim
	 */
	public void setVisSizeForTransform(Dim visDim){
		for(CoordinateTransform tx : transforms){
			tx.setVisSize(visDim);
		}
	}	

	/**
	 * Returns the ranges for fields associated with a stack or an empty map if no stack exists
	 * 
	 * @return
	 */
	public static HashMap<String, Range> makeStackRange(Element[] elements){
		HashMap<String, Range> orig = new HashMap<String, Range>();
		for(Element e : elements){
			e.makeStackRange(orig);
		}
		return orig;
	}
	
	 public Rect getLayoutBounds(Dim area)
	 {
	    if (scales!=null && scales.length>0 && scales[0].spans!=null)
	    {
	        // A layout needs exactly one non-categorical span on dimension 0. Several spans, or
	        // one categorical span, raise an error; no spans at all falls back to the full area.
	        if (scales[0].spans.size()==1 && ( scales[0].spans.get(0).getTickUnit()==null  || ( !scales[0].spans.get(0).getTickUnit().measure.categorical )) )
	        {
	            Range r = scales[0].spans.get(0).getOutRange();
	            // The min and extent of the span's output range scale both axes. For example, an
	            // output range of 0.1 to 0.9 on a 100 by 50 area gives a rect at (10, 5) of size
	            // 80 by 40.
	            return new Rect(r.getMin() * area.getWidth(), r.getMin() * area.getHeight(), r.getRange() * area.getWidth(), r.getRange() * area.getHeight());
	        }
	        if (scales[0].spans.size()>=1){
	        	throw new SpecException ("Only one numeric span is supported for layouts. \n Please specify numeric span correctly.",  ErrorCode.SPEC_INVALID_VALUE, null);
	        }
	            
	    }
	    return new Rect(0, 0, area.getWidth(), area.getHeight());				 
	 }
	
	/**
	 * Called so that any transformations can cleanup any data that might be in memory they may have
	 * been caching.
	 */
	public void cleanupTransforms(){
		for(CoordinateTransform t : transforms){
			t.cleanup();
		}
	}
	
	public final CoordinateTransform[] getTransforms(){
		return transforms;
	}

	public boolean needsToExtendChartToIntersectTheAxisZeroPoint() {
		return scales[0].isCategorical();
	}

	public boolean isInViewport(int x, int y, Rect r){
		 return r.containsPt(x,y);
	}

	double[] normalizedInverse(int x, int y, Rect totalBounds) {
		double [] in = new double[]{y - totalBounds.getY(), x-totalBounds.getX()};		
		Dim visSize = totalBounds.getExtent();
		
		for(int i=transforms.length-1; i>-1; i--){
			if(transforms[i].isInversible()){
				in = transforms[i].inverseTransform(in, visSize, scales);
			}
		}
		
		//Hack for polar not reversing height
		if(containsPolar()){
			double nx = in[1];
			in[1] = in[0];
			in[0] = nx;
		}
		
		in[0] = (totalBounds.getHeight()-in[0])/totalBounds.getHeight();
		in[1] /= totalBounds.getWidth();
		return in;		
	}

	
	/**
	 * Converts a pixel to the lower left zero one coordinate system as used by the scale
	 * @param x
	 * @param y
	 * @param totalBounds
	 * @return
	 */
	public double[] screenToCoordinates(int x, int y, Rect totalBounds) {
		double [] toRet = new double[scales.length];
		double [] in = normalizedInverse(x,y,totalBounds);
		boolean hasCategorical = containsCategorical();
		boolean hasTranspose = transposesAxes(); 
		
		for(int i=0; i<scales.length; i++){
			// Every dimension after 0 reads the x value.
			toRet[i] = scales[i].getOutRange().toZeroOne(in[i == 0 ? 0 : 1]);
			if(hasCategorical && hasTranspose && i != 0){//TODO: This might be backwards -- need more datas for confirmation
				toRet[i] = 1-toRet[i];
			}
		}
		return toRet;
	}
	
	/**
	 * Prepansd the axes for Relayout for a potentially new size of the Axes Outrange
	 */
	public void relayoutForNewAxisOutRange(){
		// Unaligned axes are laid out first so that aligned axes can size themselves against them.
		for(int j=0; j<axes.length; j++){
			if ( !axes[j].isAlignWithOtherAxis() )
				axes[j].relayoutForNewOutRange();
		}
		
		//TODO Temporary solution until the mechanism to asynchronously lay out  axes is in place
		//If there are transforms which needs to calculate axis height, relayout and call initialize again
		for(int j=0; j<axes.length; j++){
			if ( axes[j].isAlignWithOtherAxis() )
				axes[j].relayoutForNewOutRange();
		}
	}
	

	/**
	 * Prepands the scales for Lightweight Relayouts.
	 * OutRanges are already set on Axis (called from Chart )
	 */
	public void relayoutForNewScaleOutRange(ScaleGeometry[] geom) {
		//the AxisOutRanges have been set in the Axis.
		//We just get the OutRange bounding box of the axis where grid lines have to be drawn.
		for(int i=0; i<scales.length; i++)
		{			
			scales[i].initializeForDisplayableExtent(geom[i]);
					
		}
		
		
		
	}

	/**
	* Places a list of axes so that they side by side and down/right along the boundsl.
	* This allows a group of axes to be defined to hit one side of the chart, the layout is then Fixed for that side.
	*
	* @param area the area of data division available on the screen
	* @param limit the limit of pixels available for axis use
	* @param pos either 0 or 1  (top or left AND bottom or right)
	* @param drawInInnerCharts whether this drawing should be done for inner charts
	* @return the spot left for other axes to use
	*/
	public Rect layoutAxes(Grammar grammar, Rect area, Rect limit, int pos, Boolean drawInInnerCharts){
		List<Axis> axisList = new ArrayList<Axis>();
	
	
	
	for(Axis a : axes){
	
	if(a.getDrawPosition() == pos){
	
	axisList.add(a);
	
	}
	
	}
	
	BasicFactory.sortList(axisList, new AxisComparator());
	
	
	
	Rect areaToModify = area.copy();
	
	
	
	for(int i=0; i<axisList.size(); i++){
	
	axisList.get(i).initializeForBounds(areaToModify);
	
	}
	
	
	
	// Axes are adjusted from last to first. An aligned partner is adjusted just before its axis,
	// and the loop skips one extra entry on the assumption that the partner is the preceding one.
	for(int i=axisList.size()-1; i>=0; i--){
	
	Axis axis = axisList.get(i);
	
	Axis other = axis.getAxisAlignedTo();
	
	if(other != null){
	
	i -= 1;
	
	other.adjustLayout(areaToModify, limit);
	
	}
	
	axis.adjustLayout(areaToModify, limit);	
	}
	
	for (int i=axisList.size()-1; i>=0; i--) {
	
	Axis axis = axisList.get(i);
	
	axis.modifyInnerCellSize(areaToModify, drawInInnerCharts);	
	}	
	
	// Each transform may shrink the remaining area in turn, and the area left after all of them is
	// returned.
	for(CoordinateTransform current : transforms){
	
	areaToModify = current.modifyArea(axisList, areaToModify);
	
	}
	
	
	
	return areaToModify;
	
	}
	
}
