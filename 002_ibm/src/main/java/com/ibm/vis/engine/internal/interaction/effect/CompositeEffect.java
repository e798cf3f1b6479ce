package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.interaction.ChangeEffect;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class CompositeEffect extends Effect {
	protected final Effect[] effects;

	private CompositeEffect(int time, Effect[] effects) {
		super(time);
		// The target is NOTHING, so a composite belongs to no single target; its children keep
		// their own targets.
		setTarget(ChangeEffect.NOTHING);
		
		this.effects = effects;
	}

	public Effect[] getEffects() {
		return this.effects;
	}

	@Override
	public void install(EffectBuilder effectBuilder) {
		// The composite installs itself before its children.
		super.install(effectBuilder);
		for (Effect effect : this.effects) {
			effect.install(effectBuilder);
		}
	}
	
	// Overriding set/getDuration methods so that we don't set duration
	// but instead return the computed duration (which is the longest
	// time taken by any of the given Effects)
	@Override
	public void setDuration(int duration) {
		// The argument is ignored; the duration is only recomputed from the children.
		getDuration();
	}
	
	@Override
	public void setStartTime(int startTime) {
		// The start time of a composite is not settable.
	}	

	@Override
	public int getStartTime() {
		// A composite has no start time of its own so return 0
		return 0;
	}
	
	@Override
	public int getDuration() {
		// Recomputed on every call from the children's times, so a change to a child shows up
		// without rebuilding the composite.
		int duration = 0;
		
		for (Effect nextEffect : this.effects) {			
			duration = Math.max(duration, nextEffect.getTime());
		}
		
		// The duration of the composite is the maximum of all of the durations
		this.duration = duration;
		return this.duration;
	}
	
	@Override
	public int getTime() {
		// The duration of a composite effect is simply the longest duration of 
		// any of the composited effects
		return getDuration();
	}

	// A composite effect fires no start or end events of its own
	@Override
	public void fireOnEffectStartEvent () {
		
	}
	
	@Override
	public void fireOnEffectEndEvent () {

	}
	
	/**
	 * Needs at least one effect and rejects any Transition. The time stored at construction is the
	 * longest child time, and getDuration recomputes it later.
	 */
	public static CompositeEffect makeCompositeEffect(Effect[] effects) {
		// The combined effect must have at least 1 child
		if ((effects == null) || (effects.length < 1)) {
			throw new EngineException("There should be at least one effect to make a composite effect", ErrorCode.ENGINE_COMPOSITE_EFFECT_NO_CHILD, null);
		}

		// Get the maximum time of the array of effects
		int timeInMS = 0;
		for (Effect effect : effects) {
			// Don't allow combining with a Transition in the same effect
			if (effect instanceof Transition) {
				throw new EngineException("Use of Transition simultaneously with another effect is unsupported.", ErrorCode.ENGINE_TRANSITION_UNSUPPORTED_SIMULTANEOUS_EFFECT, null);
			}
			timeInMS = Math.max(timeInMS, effect.getTime());
		}
		CompositeEffect simultaneousComposite = new CompositeEffect(timeInMS, effects);
		return simultaneousComposite;
	}
}
