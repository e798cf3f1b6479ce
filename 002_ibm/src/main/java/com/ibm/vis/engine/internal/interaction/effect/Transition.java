package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.interaction.interpolation.AxisInterpolator;
import com.ibm.vis.engine.internal.interaction.interpolation.Interpolator;
import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.interaction.interpolation.TransformInterpolator;
import com.ibm.vis.engine.internal.interaction.interpolation.WedgeInterpolator;
import com.ibm.vis.engine.internal.interaction.morph.FeatureGroup;
import com.ibm.vis.engine.internal.interaction.morph.ItemMatcher;
import com.ibm.vis.engine.internal.interaction.morph.MorphablePair;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.EffectTarget;
import com.ibm.vis.scenetree.internal.CoordinatesSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Charting Product\r\n\r\n(C) Copyright Example Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
/**
 * This class is responsible for creating the animations necessary to transition between two scene states.
 * It gets a source and target scene tree and generates the animations from the source scene 
 * elements to their counterparts in the target scene.
 *
 */
public class Transition extends Effect {
	
	private static final String TRANSITION_PREFIX = "_trans_";
	
	private final HashMap<String, AxisInterpolator> axisInterpolators;
	
	public Transition(int type) {
		super(type);
		// A Transition always applies to all shapes; setTargets below rejects any explicit
		// targets.
		setTarget(ChangeEffect.ALL);
		axisInterpolators = new HashMap<String, AxisInterpolator>();		
	}
	
	@Override
	public void setTargets(int target, EffectTarget[] targets) {
		throw new EngineException("Transition can only target all shapes. No effect targets are allowed.", ErrorCode.ENGINE_TRANSITION_UNSUPPORTED_TARGET, null);		
	}

 	@Override
	public void installWithPrevious(EffectBuilder builder, SceneTree previousTree) {
		super.installWithPrevious(builder, previousTree);

		// no transitions without a previous tree or when the tree is unchanged
		if( previousTree == null || previousTree == builder.sceneTree )
			return;
				
 		ItemMatcher itemMatcher = new ItemMatcher(previousTree, builder.sceneTree );
 		
 		buildAxisInterpolators( previousTree, builder.sceneTree, itemMatcher );
 		
 		// Every group is prepared before any group is animated, so that label and legend pairs are
 		// already reorganised when transitions are built.
 		for(FeatureGroup fg : itemMatcher.featureGroups)
 			prepareMatchesForTransitioning( fg );
 		
 		for(FeatureGroup fg : itemMatcher.featureGroups)
 			addTransitionsForFeatureGroup(builder, fg );
 		
	}

 	/**
 	 * 
 	 * Create axis interpolators. Create two maps, one for the source tree and one for the target tree. The maps have all the scale methods for the axes in the tree.
 	 * Then, for each axisMarks group, get the interpolator for the current id and set the interpolator with these parameters. If it is a new id then we add it to the axis
 	 * interpolators map. In the same way for each axisTicks group. Note that if there is no axisMark yet, we add it.
 	 * @param sourceTree
 	 * @param targetTree
 	 * @param matcher
 	 */
	private void buildAxisInterpolators(SceneTree sourceTree, SceneTree targetTree, ItemMatcher matcher) {
		// Interpolators from an earlier install must not leak into this transition, because
		// lookups go only by group id.
		axisInterpolators.clear();
		
		Map<String, String> sourceScaleMethods = new HashMap<String, String>();
		makeScaleMethods( sourceTree, sourceScaleMethods );
		Map<String, String> targetScaleMethods = new HashMap<String, String>();
		makeScaleMethods( targetTree, targetScaleMethods );
		
		for(FeatureGroup featureGroup : matcher.featureGroups) {
			
			// create the AxisInterpolator object for each AxisMark
			if(AxisInterpolator.isAxisMarkGroup(featureGroup)) {
				String axisGroupId = AxisInterpolator.getAxisGroupID(featureGroup);
				String sourceMethod = sourceScaleMethods.get( axisGroupId );
				String targetMethod = targetScaleMethods.get( axisGroupId );
				AxisInterpolator interpolator = new AxisInterpolator();
				// An interpolator is stored only when setInterpolator accepts the group; otherwise
				// the axis has no special handling and its groups fall back to the general morph.
				if( interpolator.setInterpolator(featureGroup, sourceMethod, targetMethod) )
					axisInterpolators.put(axisGroupId, interpolator);	
			}
		}
		
		// This pass runs after the axis-mark pass so that tick groups adjust the interpolator an
		// axis-mark group already registered; only ids with no mark group get a new one.
		for(FeatureGroup featureGroup : matcher.featureGroups) {
			
			// adjust the AxisInterpolator object using AxisTicks group information
			if(AxisInterpolator.isAxisTickGroup(featureGroup)) {
				String axisGroupId = AxisInterpolator.getAxisGroupID(featureGroup);
				String sourceMethod = sourceScaleMethods.get( axisGroupId );
				String targetMethod = targetScaleMethods.get( axisGroupId );
				
				AxisInterpolator interpolator = axisInterpolators.get(axisGroupId);
				if( null != interpolator ) {
					interpolator.setInterpolator(featureGroup, sourceMethod, targetMethod);
				}
				else {
					AxisInterpolator newInterpolator = new AxisInterpolator();
					if( newInterpolator.setInterpolator(featureGroup, sourceMethod, targetMethod) )
						axisInterpolators.put(axisGroupId, newInterpolator);						
				}
			}
		}		
	}
	
	
	/**
	 * Add all the coordinates transformations as <key, scalingMethodName> pairs to the passed-in <i>methods</i> map. 
	 * @param tree Contains the data mapping information. 
	 * @param methods Will have the scaling methods for each axes registered on it, after method finish execution.
	 */
	private void makeScaleMethods(SceneTree tree, Map<String, String> methods) {

		for(SceneNode node : tree.getRoot().getChildren()) {
			
			if(node.getClassId() != SceneNodeClassId.COORDINATES)
				continue;
			
			CoordinatesSceneNode cds = (CoordinatesSceneNode)node;
			DimensionSpec[] dims = cds.getCoordinates().dimensions;
			if(dims == null)
				continue;
			
			// The key is the part of the coordinate system id before "Coords", so this scene node can be related to
			// the nodes of the other tree that have the same key but a different coordinate system.
			String id = node.getId();
			// This assumes every COORDINATES node id contains "Coords"; otherwise indexOf returns
			// -1 and substring throws.
			String key = id.substring(0, id.indexOf("Coords"));
			
			for(int i=0; i<dims.length; ++i) {
				// get the scale method for the coordinate system associated with each dimension
				String method = getMethod( dims[i] );
				// Keys take the form prefix + "A" + dimension index, such as "xA0", and they must
				// match what AxisInterpolator.getAxisGroupID returns for axis groups.
				methods.put(key + "A" + i, method);
			}
		}		
	}

	
	private String getMethod(DimensionSpec dim) {
		ScaleSpec coordScale = dim.scale;
		
		// a single span gives its own method, several spans are reported as "multiple"
		if( null != coordScale && null != coordScale.spans && coordScale.spans.length!=0 ) {
			SpanSpec[] spans = coordScale.spans;
			return spans.length == 1 ? spans[0].method : "multiple";
		}
		
		return "linear";
	}

 
	private void prepareMatchesForTransitioning(FeatureGroup group) {
		List<MorphablePair> toRemove = new ArrayList<MorphablePair>();
		
		ArrayList<MorphablePair> labelMatches = new ArrayList<MorphablePair>();
		ArrayList<MorphablePair> textMatches = new ArrayList<MorphablePair>();
		ArrayList<SceneNodeImpl> removedChildren = new ArrayList<SceneNodeImpl>();
		ArrayList<SceneNodeImpl> addedChildren = new ArrayList<SceneNodeImpl>();
		
		//prepare the morphable pairs.  We want to add the original matches, except we need to separate out the labels since
		//	they may have different children matched.
		for( MorphablePair pair : group.matches ) {
			if( SceneNodeType.TEXT == pair.type )
				processLabelMatch( pair, labelMatches, textMatches, removedChildren, addedChildren );
			
			//legend background will be taken care of separately, so remove it from here
			else if( SceneIdUtil.isLegendBackgroundId(pair.source.getId()) ) 
				toRemove.add( pair );
		}
		
		//remove the items from the lists in the feature group
		group.removePairs( toRemove );
		//add the sorted list of pairs to the feature group, and also add the extra children in case we needed to change the group
		group.processLabelTransition( labelMatches, textMatches, removedChildren, addedChildren );
		
    }
	
	private void processLabelMatch(MorphablePair pair, List<MorphablePair> labelMatches, List<MorphablePair> textMatches, List<SceneNodeImpl> removedChildren, List<SceneNodeImpl> addedChildren) {
		List<SceneNodeImpl> sourceParts = getTextParts(pair.source);
		List<SceneNodeImpl> targetParts = getTextParts(pair.target);
		
		//add the match as a label match if it's a legit text node (it is for multiple text items, so they shouldn't be considered 
		//  as a pairable label
		if( !(SceneNodeType.MULTI_TEXT == pair.source.getType()) && !(SceneNodeType.MULTI_TEXT == pair.target.getType()) )
			labelMatches.add(pair);
		
		//get enough text pairs to match all children, if some text is removed or added, move it to the appropriate list
		int numMatching = Math.min(sourceParts.size(), targetParts.size());
		for( int i=0; i< numMatching; i++ ) 
			textMatches.add( new MorphablePair( SceneNodeType.TEXT, sourceParts.get(i), targetParts.get(i)) );
		for( int i=numMatching; i< sourceParts.size(); i++ )
			removedChildren.add(sourceParts.get(i)); 
		for( int i=numMatching; i< targetParts.size(); i++ )
			addedChildren.add(targetParts.get(i)); 		
	}
	
	static List<SceneNodeImpl> getTextParts(SceneNodeImpl impl) {
		List<SceneNodeImpl> textParts = new ArrayList<SceneNodeImpl>();
		
		//if it is a leaf text node, then just add itself
		if( impl.getChildren().size() == 0 ) {
			textParts.add(impl);
		}
		else {
			for( SceneNode group : impl.getChildren() )
				for( SceneNode text : group.getChildren() )
					textParts.add((SceneNodeImpl)text);
		}
		
		return textParts;
	}
		
	private void fadeInUnmatchedTargest(EffectBuilder builder, FeatureGroup group) {
		for(SceneNodeImpl impl : group.unmatchedTargets){
			if( impl.getChildren().size() == 0 ) {
				addFadeInTransition(builder, impl);					
			}
			else {
				for( SceneNode child : impl.getChildren() )
					addFadeInTransition(builder, (SceneNodeImpl)child);
			}
		}		
	}
	
	private void addUnmatchedSources(EffectBuilder builder, FeatureGroup group) {

		// Fade out unmatched old items.  Copies of them are added as temporary items so they can be animated
		for(SceneNodeImpl impl : group.unmatchedSources) {
			if( impl.getChildren().size() == 0 ) {
				addUnmatchedTargetsForFadeout( builder, impl, group );
			}
			else {
				for( SceneNode child : impl.getChildren() ) {
					addUnmatchedTargetsForFadeout( builder, (SceneNodeImpl)child, group );
				}
			}
		}
		
	}

	private void addUnmatchedTargetsForFadeout(EffectBuilder builder, SceneNodeImpl impl, FeatureGroup group) {
		// A group with no place for temporary items gets no fade-out copies for its unmatched
		// sources.
		if ( null == group.targetAddLocation )
			return;
		
		SceneNodeImpl newNode = SceneNodeFactory.cloneNode(impl);
		// Source nodes are gone from the target tree, so a prefixed clone is inserted to fade out;
		// the prefix keeps its id distinct from the target's ids.
		String newNodeId = TRANSITION_PREFIX + impl.getId();
		newNode.setId(newNodeId);
		
		builder.addTemporaryItem(newNode, group.targetAddLocation);
		
		addFadeOutTransition(builder, newNode);
	}

	private void addTransitionsForFeatureGroup(EffectBuilder builder, FeatureGroup group) {
		// Coordinate clip and transform interpolation runs before the legend and axis early
		// returns, although it skips legends itself.
		addCoordinateInterpolation( builder, group );

		// we don't need animation for legends
		if( isLegendGroup(group) )
			return;
				
		// Axis groups handled here skip the general fade-in and fade-out below, since they supply
		// their own style frames.
		if( addTransitionsForAxisGroup(builder, group) )
			return;

		addTransitionsForMorphablePairs(builder, group);

		// Fade out unmatched old items using temporary copies
		addUnmatchedSources(builder, group);
		
		//add fade-in for the unmatched items in the target group
		fadeInUnmatchedTargest(builder, group);
	}

	private static boolean isLegendGroup(FeatureGroup group) {
		return group.type != null && SceneNodeTypeUtil.isLegend(group.type);
	}
	
	private void addCoordinateInterpolation(EffectBuilder builder, FeatureGroup group) {
		
		// we don't need axis interpolation for legends
		if( isLegendGroup(group) )
			return;
		
		if( group.targetGroup != null ) {
			addNeededClipInterpolation(builder, group.targetGroup, group.sourceClip, group.targetClip);			
			addNeededTransformInterpolation(builder, group.targetGroup, group.sourceTransform, group.targetTransform);
		}
		
		for( MorphablePair pair : group.matches ) {
			SceneNodeImpl targetImpl = pair.target;
			String targetID = targetImpl.getId();
			
			if( SceneIdUtil.isCoordsId(targetID) || SceneIdUtil.isOutId(targetID) ) {
				SceneNodeImpl sourceImpl = pair.source;
				addNeededClipInterpolation(builder, targetImpl, sourceImpl.getClipBounds(), targetImpl.getClipBounds());			
				addNeededTransformInterpolation(builder, targetImpl, sourceImpl.getTransform(), targetImpl.getTransform());
			}
		}
	}
	
	private void addNeededTransformInterpolation(EffectBuilder builder, SceneNodeImpl targetImpl, TransformInfo sourceTransform, TransformInfo targetTransform) {
		if( FeatureGroup.transformDiffers(sourceTransform, targetTransform) ) {
			Interpolator ti = InterpolatorFactory.getTransformInterpolator(this, morphDuration[0], morphDuration[1], sourceTransform, targetTransform);				
			builder.addAnimatedTransform(targetImpl, ti );
		}
	}

	private void addNeededClipInterpolation(EffectBuilder builder, SceneNodeImpl targetImpl, Rect sourceGeom, Rect targetGeom) {
		if( FeatureGroup.geomDiffers(sourceGeom, targetGeom) ) {
			Interpolator ri = InterpolatorFactory.getGeomInterpolator(this, morphDuration[0], morphDuration[1], sourceGeom, targetGeom, true);
			builder.addAnimatedClip(targetImpl, ri );
		}		
	}
	
	private boolean addTransitionsForAxisGroup(EffectBuilder builder, FeatureGroup group) {
		
		if(!AxisInterpolator.isAxisGroup(group))
			return false;
		
		String axisGroupId = AxisInterpolator.getAxisGroupID(group);
		AxisInterpolator interpolator = axisInterpolators.get( axisGroupId );
		// An axis group without an interpolator returns false, so it is animated like an ordinary
		// group.
		if( null == interpolator )
			return false;
		
		addTransitionsForMorphablePairs(builder, group);
		
		for(SceneNodeImpl impl : group.unmatchedTargets) {
			//our key frame is built from the "target"
			SceneNodeImpl newNode = SceneNodeFactory.cloneNode(impl);
			// An added axis item starts from where its value would lie on the source scale; a null
			// result means only the fade is animated.
			TransformInfo fromTransform = interpolator.makeSourceAffine(impl);
			if( null != fromTransform ) {
				TransformInfo toTransform = newNode.getTransform();
				TransformInterpolator ti = new TransformInterpolator(this, morphDuration[0], morphDuration[1], fromTransform, toTransform);				
				builder.addAnimatedTransform( impl, ti );
			}
			
			StyleKeyFrame[] styleFrames = makeAxisFadingKeyFrames(impl, true, interpolator.getTransitionTimesForItems(impl, impl) );
			addAnimatedStyle(builder, impl, styleFrames);
		}
		
		for(SceneNodeImpl impl : group.unmatchedSources) {
			//our key frame is built from the "target"
			SceneNodeImpl newNode = SceneNodeFactory.cloneNode(impl);
			// A removed axis item moves from its own place to where its value lies on the target
			// scale, using a temporary clone.
			TransformInfo toTransform = interpolator.makeTargetAffine(impl);
			if( null != toTransform ) {
				TransformInfo fromTransform = newNode.getTransform();
				TransformInterpolator ti = new TransformInterpolator(this, morphDuration[0], morphDuration[1], fromTransform, toTransform);				
				builder.addAnimatedTransform( newNode, ti );					
			}

			//change the node id, add to the tree
			String newNodeId = TRANSITION_PREFIX + impl.getId();
			newNode.setId(newNodeId);
			
			builder.addTemporaryItem(newNode, group.targetAddLocation);
			
			StyleKeyFrame[] styleFrames = makeAxisFadingKeyFrames(newNode, false, interpolator.getTransitionTimesForItems(impl, newNode) );
			addAnimatedStyle(builder, newNode, styleFrames);			
		}
		
		return true;
	}
	
	private double[] scaleByMoveDuration( double[] fraction ) {
		double[] res = new double[2];
		// Maps a 0..1 fraction into the morph window. Example: morphDuration {0.2, 0.8} and
		// fraction 0.5 give 0.2 + 0.6 * 0.5 = 0.5.
		res[0] = morphDuration[0] + (morphDuration[1]-morphDuration[0]) * fraction[0];
		res[1] = morphDuration[0] + (morphDuration[1]-morphDuration[0]) * fraction[1];
		return res;
	}
	
	private StyleKeyFrame[] makeAxisFadingKeyFrames(SceneNodeImpl impl, boolean fadeIn, double[] transitionTime) {
		double[] scaledStyleTiming = scaleByMoveDuration(transitionTime);
		// Times [0,1] mean the item fades over the whole morph window, so opacity steps straight
		// from one end value to the other.
		if( 0 == transitionTime[0] && 1 == transitionTime[1] ) {
			// Opacity never reaches 0, only 0.001; the same floor is used for every fade in this
			// method.
			double opacityA = fadeIn ? 0.001 : 1;
			double opacityB = fadeIn ? 1 : 0.001;
			
			// Example: morphDuration {0.2, 0.8} and times {0, 1} give frames at 0, 0.2, 0.8 and 1,
			// holding opacityA up to 0.2 and opacityB from 0.8.
			double[][] timeOpacity = new double[][] { {0,opacityA}, {scaledStyleTiming[0], opacityA}, {scaledStyleTiming[1], opacityB}, {1,opacityB}};
			
			return buildFadingFrames(impl, timeOpacity);
		}
		else if( fadeIn ) {
			double opacityA = 0.001;
			double opacityB = 1;
			
			// For a partial fade-in, the opacity at the start of the window equals the fraction of
			// the span already travelled, so the item appears at the matching level instead of
			// jumping.
			double fractionA = transitionTime[0];
			// The mid frame sits 0.001 after the window start; when the window is too short for
			// that, it moves to the window's midpoint so frame times keep increasing.
			double nearTrans = scaledStyleTiming[0] + 0.001;
			double midTime = nearTrans < scaledStyleTiming[1] ? nearTrans : ((scaledStyleTiming[1]+scaledStyleTiming[0])/2.0);
			
			double[][] timeOpacity = new double[][] { {0,opacityA}, {scaledStyleTiming[0], opacityA}, {midTime, fractionA}, {scaledStyleTiming[1], opacityB}, {1,opacityB}};
			
			return buildFadingFrames(impl, timeOpacity);
		}
		else {
			double opacityA = 1;
			double opacityB = 0.001;
			
			// A fade-out mirrors the fade-in: the opacity just before the window end is the part
			// of the span still left, 1 minus the end fraction.
			double fractionA = 1 - transitionTime[1];
			double nearTrans = scaledStyleTiming[1] - 0.001;
			double midTime = nearTrans > scaledStyleTiming[0] ? nearTrans : ((scaledStyleTiming[1]+scaledStyleTiming[0])/2.0);
			
			double[][] timeOpacity = new double[][] { {0,opacityA}, {scaledStyleTiming[0], opacityA}, {midTime, fractionA}, {scaledStyleTiming[1], opacityB}, {1,opacityB}};
			
			return buildFadingFrames(impl, timeOpacity);			
		}
	}

	private StyleKeyFrame[] buildFadingFrames(SceneNodeImpl impl, double[][] timeOpacity) {
		assert(timeOpacity.length >= 4);
		
		//this will flatten out frames that have a timing of 0 or 1
		int startIndex = timeOpacity[1][0] == 0 ? 1 : 0;
		int lastIndex = timeOpacity[timeOpacity.length-2][0] == 1 ? timeOpacity.length-1 : timeOpacity.length;
		StyleKeyFrame[] frames = new StyleKeyFrame[lastIndex - startIndex];
		for( int i=startIndex; i< lastIndex; i++ ) {
			StyleKeyFrame frame = makeFadingKeyFrame(impl, timeOpacity[i][0], timeOpacity[i][1]);
			frames[i - startIndex] = frame;
		}
		return frames;
	}

	private void addTransitionsForMorphablePairs(EffectBuilder builder, FeatureGroup group){
		//find out where the source/target items go and animate them to their new positions
		for(MorphablePair pair : group.matches) 
			addAnimatedMorph(builder, pair );
	}
	
	void addAnimatedMorph(EffectBuilder builder, MorphablePair pair) {

		//use specific text morphing for text
		if (pair.source.getRenderInfo().getRenderText() != null && pair.target.getRenderInfo().getRenderText() != null )
			addTextMorph(builder, pair);
		
		else if( ((Shape)pair.source.getShape()).getType() == ShapeType.wedge && ((Shape)pair.target.getShape()).getType() == ShapeType.wedge )
			addWedgeMorph(builder, pair);
		else if( ((Shape)pair.source.getShape()).getType() == ShapeType.multitext && ((Shape)pair.target.getShape()).getType() == ShapeType.multitext )
			addMultiTextMorph(builder, pair);
		//use general version otherwise; it adds its own style animation
		else {
			// addGeomMorph builds its own style frames with centred fills, so the shared style
			// step below is skipped.
			addGeomMorph(builder,pair);
			return;
		}
		
		StyleKeyFrame[] styleFrames = makeStylekeyFrames(pair.source, pair.target, false);
		
		// makeStylekeyFrames returns null when fill, stroke and effects are all equal, and then no
		// style animation is added.
		if( null != styleFrames )
			addAnimatedStyle(builder, pair.target, styleFrames);
	}

	/**
	 * Adds a morph animation for two {@link SceneNodeType#TEXT} scene nodes representing text items using a text interpolator.
	 * <br>\note This may be used to morph text items that use the same font name and text content, but it may also be used for morphing StyledText.
	 * @param builder Builds the Animation to store the new text morphing interpolator.
	 * @param sourceTarget Contains the source and target items to be morphed.
	 */
	public void addTextMorph(EffectBuilder builder, MorphablePair sourceTarget) {
		
		SceneNodeRenderInfo sourceInfo = sourceTarget.source.getRenderInfo();
		SceneNodeRenderInfo targetInfo = sourceTarget.target.getRenderInfo();		
		boolean textDiff = FeatureGroup.textDiffers(sourceInfo.getRenderText(), targetInfo.getRenderText());
		boolean transformDiff = FeatureGroup.transformDiffers(sourceInfo.getTransform(), targetInfo.getTransform());
		
		// Text with changed content or transform uses the text interpolator; otherwise only a
		// change in bounds is animated.
		if( textDiff || transformDiff ) {
			TransformInfo sourceTr = sourceTarget.source.getTransform();
			TransformInfo targetTr = sourceTarget.target.getTransform();
			Interpolator interpolator = InterpolatorFactory.getTextInterpolator(this, morphDuration[0], morphDuration[1], sourceInfo.getRenderText(), targetInfo.getRenderText(), sourceTr, targetTr);
			builder.addAnimatedText(sourceTarget.target, interpolator);
		}
		else {
			Rect source = sourceTarget.source.getRenderInfo().getRenderBounds();
			Rect target = sourceTarget.target.getRenderInfo().getRenderBounds();
			if( FeatureGroup.geomDiffers(source, target ) ) {
				Interpolator ri = InterpolatorFactory.getGeomInterpolator(this, morphDuration[0], morphDuration[1], source, target, true );
				builder.addAnimatedMorph(sourceTarget.target, ri );					
			}
		}
	
	}	
	
	private void addWedgeMorph(EffectBuilder builder, MorphablePair sourceTarget) {
		Shape sourceShape = (Shape) sourceTarget.source.getShape();
		Shape targetShape = (Shape) sourceTarget.target.getShape();
		WedgeInterpolator ri = new WedgeInterpolator(this, morphDuration[0], morphDuration[1], (Wedge) sourceShape.getGeom(), (Wedge) targetShape.getGeom() );
		builder.addAnimatedMorph(sourceTarget.target, ri );
	}
	
	private void addMultiTextMorph(EffectBuilder builder, MorphablePair sourceTarget) {
		TransformInfo sourceTr = sourceTarget.source.getTransform();
		TransformInfo targetTr = sourceTarget.target.getTransform();
		Interpolator interpolator = InterpolatorFactory.getTransformInterpolator(this, morphDuration[0], morphDuration[1], sourceTr, targetTr);
		builder.addAnimatedTransform(sourceTarget.target, interpolator);
	}
	
	private static TransformInfo translatedTransform(TransformInfo origTransform, Point position) {
		Affine translate = Affine.makeTransform( position.getX(), position.getY());
		TransformInfoImpl newTransform = new TransformInfoImpl();
		if( null != origTransform )
			newTransform.setAffine(null == origTransform.getAffine() ? translate : origTransform.getAffine().multiply(translate));
		else
			newTransform.setAffine(translate);
		return newTransform;
	}
	
	private static Geom translatedGeom(Geom geom, Point position) {
		Geom newGeom = geom.copy();
		newGeom.transform(1, position.getX(), 1, position.getY());
		return newGeom;
	}
	
	void addGeomMorph(EffectBuilder builder, MorphablePair sourceTarget) {
		Geom sourceGeom = sourceTarget.source.getRenderInfo().getRenderGeom();
		TransformInfo sourceTransform = sourceTarget.source.getTransform();
		
		//move the source geometry and transform so the morph is "centered" at the origin, and the
		//  translation to the real position is animated by the transform.
		Geom movedSourceGeom = null;
		// Each geometry is recentred on the origin and its centre is moved into the transform, so
		// that morphing shape and moving position animate separately.
		if( sourceGeom != null ) {
			sourceTransform = translatedTransform( sourceTransform, sourceGeom.getCenter() );
			movedSourceGeom = translatedGeom( sourceGeom, sourceGeom.getCenter().negate() );
		}
		
		Geom targetGeom = sourceTarget.target.getRenderInfo().getRenderGeom();
		TransformInfo targetTransform = sourceTarget.target.getTransform();
		Geom movedTargetGeom = null;
		if( targetGeom != null ) {
			targetTransform = translatedTransform( targetTransform, targetGeom.getCenter() );
			movedTargetGeom = translatedGeom( targetGeom, targetGeom.getCenter().negate() );
		}
		StyleKeyFrame[] styleFrames = makeStylekeyFrames(sourceTarget.source, sourceTarget.target, true);
		addAnimatedStyle(builder, sourceTarget.target, styleFrames);
		
		//add geom interpolator to animate the geometry
		if( null != movedSourceGeom && null != movedTargetGeom ) {
			Interpolator ri = InterpolatorFactory.getGeomInterpolator(this, morphDuration[0], morphDuration[1], movedSourceGeom, movedTargetGeom, true);
			builder.addAnimatedMorph(sourceTarget.target, ri );
		}
	
		//add a transform interpolator to animate the transform
		Interpolator ti = InterpolatorFactory.getTransformInterpolator(this, morphDuration[0], morphDuration[1], sourceTransform, targetTransform);
		builder.addAnimatedTransform(sourceTarget.target, ti);
	}
	
	private void addFadeInTransition(EffectBuilder builder, SceneNodeImpl impl) {
		StyleKeyFrame[] styleFrames = makeFadingKeyFrames(impl, fadeinDuration[0], 0.0, fadeinDuration[1], 1.0);
		addAnimatedStyle(builder, impl, styleFrames);
	}	
	
	private void addFadeOutTransition(EffectBuilder builder, SceneNodeImpl impl) {
		StyleKeyFrame[] styleFrames = makeFadingKeyFrames(impl, fadeoutDuration[0], 1.0, fadeoutDuration[1], 0.0);
		addAnimatedStyle(builder, impl, styleFrames);
	}	
	
	private void addAnimatedStyle(EffectBuilder builder, SceneNodeImpl impl, StyleKeyFrame[] frames) {
		
		//nodes without an id get the animation applied to their children recursively
		if( null == impl.getId() ) {
			for( SceneNode child : impl.getChildren() )
				addAnimatedStyle(builder, (SceneNodeImpl)child, frames);
		}
		else {
			// The key frames already carry absolute times, so the style interpolator spans the
			// full 0..1 range.
			Interpolator interpolator = InterpolatorFactory.getStyleInterpolator(this, 0.0, 1.0, frames);
			builder.addAnimatedStyle(impl, interpolator);		
		}
	}
	

	private StyleKeyFrame[] makeStylekeyFrames(SceneNodeImpl source, SceneNodeImpl target, boolean centered) {
		
		SceneNodeRenderInfo sourceInfo = source.getRenderInfo();
		SceneNodeRenderInfo targetInfo = target.getRenderInfo();
		GradientPaintInfo sourceFill = sourceInfo.getRenderFill();
		GradientPaintInfo targetFill = targetInfo.getRenderFill();
		Stroke sourceStroke = sourceInfo.getRenderStroke();
		Stroke targetStroke = targetInfo.getRenderStroke();
		RenderEffects sourceEffects = sourceInfo.getRenderEffects();
		RenderEffects targetEffects = targetInfo.getRenderEffects();
		
		// Centred morphs always produce frames, because the fill must be shifted to match the
		// recentred geometry even when the styles are equal.
		boolean diff = centered || FeatureGroup.fillDiffers(sourceFill, targetFill);
		diff =  diff || FeatureGroup.strokeDiffers(sourceStroke, targetStroke);
		diff =  diff || FeatureGroup.effectsDiffers(sourceEffects, targetEffects);

		if( !diff )
			return null;
		//if we are morphing geometries and the fill is moving, we need to adjust
		//      the source and target so they match up the fill.  This will put
		//      the fill in the center until we have a proper transform to animate
		Geom sourceGeom = sourceInfo.getRenderGeom();
		Geom targetGeom = targetInfo.getRenderGeom();
		if( centered ) {
			// The fill is shifted by minus the geometry centre, in the same way as the geometry in
			// addGeomMorph.
			if( sourceFill != null && sourceGeom != null )
				sourceFill = sourceFill.moveBy(-sourceGeom.getCenter().getX(), -sourceGeom.getCenter().getY());
			
			if( targetFill != null && targetGeom != null )
				targetFill = targetFill.moveBy(-targetGeom.getCenter().getX(), -targetGeom.getCenter().getY());				
		}

		StyleKeyFrame source2 = new StyleKeyFrame(morphDuration[0], sourceFill, sourceStroke, sourceEffects, getAlpha(source));
		StyleKeyFrame target2 = new StyleKeyFrame(morphDuration[1], targetFill, targetStroke, targetEffects, getAlpha(target));
		
		return new StyleKeyFrame[] { source2, target2 };
	}
	
	private static Double getAlpha(SceneNodeImpl impl) {
		ImageFill fill = impl.getRenderInfo().getRenderImage();
		// A null alpha means the node has no image fill.
		return fill == null ? null : Double.valueOf(fill.getAlpha());
	}
}
