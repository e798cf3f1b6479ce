/*
 * Builds change effects, combines them into simultaneous composites, and records which effect runs
 * for each trigger type. Every single effect made here gets the same event dispatcher that
 * addEffectListener and removeEffectListener work on, so those listeners are attached to the
 * dispatcher these effects were given. Easing functions are created once in the constructor and
 * looked up by name; the four names put there are the only ones getEasingFunction can resolve.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.interaction.easing.BackOutEasingFunction;
import com.ibm.vis.engine.internal.interaction.easing.BounceOutEasingFunction;
import com.ibm.vis.engine.internal.interaction.easing.LinearEasingFunction;
import com.ibm.vis.engine.internal.interaction.easing.QuadInOutEasingFunction;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntHashMap;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.ChangeEffects;
import com.ibm.vis.interaction.EasingFunction;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.internal.events.EventDispatcher;

import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ChangeEffectsImpl extends ChangeEffects {

	/**
	 * Handed to each effect made by the factory methods; composites do not get it, as they fire no
	 * start or end events of their own.
	 */
	private final EventDispatcher eventDispatcher;

	private final IntHashMap<ChangeEffect> effectsMap = new IntHashMap<ChangeEffect>();

	// Register all the Easing Functions available
	HashMap<String, EasingFunction> easingFunctions;

	public ChangeEffectsImpl(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
		easingFunctions = new HashMap<String, EasingFunction>();
		easingFunctions.put("linear", new LinearEasingFunction());
		easingFunctions.put("easeInOutQuad", new QuadInOutEasingFunction());
		easingFunctions.put("easeOutBack", new BackOutEasingFunction());
		easingFunctions.put("easeOutBounce", new BounceOutEasingFunction());
	}

	@Override
	public ChangeEffect makeTransitionEffect(int durationInMs) {
		// Transitions cannot be combined later, since makeCompositeEffect rejects any Transition
		// among its children.
		Transition effect = new Transition(durationInMs);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;
	}

	@Override
	public ChangeEffect makeGrowEffect(int durationInMs) {
		Effect effect = new GrowEffect(durationInMs);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;
	}
	
	@Override
	public ChangeEffect makeRevealEffect(int durationInMs) {
		RevealEffect effect = new RevealEffect(durationInMs);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;
	}

	@Override
	public ChangeEffect makeFadeInEffect(int durationInMs) {
		// Fade in, fade out and fly in all target ChangeEffect.ELEMENT, while transition, grow and
		// reveal are given only a duration.
		Effect effect =  new FadeInEffect(durationInMs, ChangeEffect.ELEMENT);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;

	}

	@Override
	public ChangeEffect makeFadeOutEffect(int durationInMs) {
		Effect effect = new FadeOutEffect(durationInMs, ChangeEffect.ELEMENT);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;
	}

	@Override
	public ChangeEffect makeFlyInEffect(int durationInMs) {
		Effect effect =  new FlyInEffect(durationInMs, ChangeEffect.ELEMENT);
		effect.setEventDispatcher(this.eventDispatcher);
		return effect;
	}

	
	@Override
	public ChangeEffect makeSimultaneous(ChangeEffect effect1, ChangeEffect effect2) {
		// Both arguments are cast to Effect and, unlike makeSimultaneousEffects, nulls are not
		// filtered out first.
		Effect[] combinedEffects = { (Effect) effect1, (Effect) effect2 }; 
		CompositeEffect simultaneousComposite = CompositeEffect.makeCompositeEffect(combinedEffects);
		return simultaneousComposite;
	}

	@Override
	public ChangeEffect makeSimultaneousEffects(ChangeEffect[] effects) {
		// Check if null array
		if (effects == null) {
			throw new EngineException("Null array passed to makeSimultaneousEffects", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}

		// Check if all elements are null
		int atLeastOneNotNull = 0;
		// This first pass counts non-null entries to size the compacted array; if the count is 0,
		// which includes an empty array, an exception is thrown.
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				atLeastOneNotNull++;
			}
		}
		if (atLeastOneNotNull == 0) {
			throw new EngineException("Array passed to makeSimultaneousEffects has no non-null effects", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}

		// Construct a composite effects array, sans NULLs
		Effect[] combinedEffectsArray = new Effect[atLeastOneNotNull];
		// j advances only on non-null entries, so {a, null, b} becomes [a, b] with the order kept.
		for (int i = 0, j = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				combinedEffectsArray[j++] = (Effect) effects[i];
			}
		}

		// Finally create the composite effect
		CompositeEffect simultaneousComposite = CompositeEffect.makeCompositeEffect(combinedEffectsArray);
		return simultaneousComposite;
	}

	@Override
	public ChangeEffect makeSequential(ChangeEffect effect1, ChangeEffect effect2) {
		// Always throws; only simultaneous combinations are built by this class.
		throw new EngineException("Combined sequential effects are not supported yet", ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
	}

	@Override
	public void setChangeEffect(ChangeEffect effect, int triggerType) {
		// A null effect removes the trigger's entry; any other effect is stored under the trigger
		// type.
		if (effect == null) {
			this.effectsMap.remove(triggerType);
		}
		else {
			this.effectsMap.put(triggerType, effect);
		}
	}

	@Override
	public ChangeEffect getChangeEffect(int triggerType) {
		return this.effectsMap.get(triggerType);
	}

	@Override
	public void addEffectListener(RaveListener listener_) {
		// Registering under both group names lets one listener receive start and end events;
		// removal mirrors this for both groups.
		this.eventDispatcher.addListenerToGroup("EffectStartEvent", listener_);
		this.eventDispatcher.addListenerToGroup("EffectEndEvent", listener_);
	}

	@Override
	public void removeEffectListener(RaveListener listener_) {
		this.eventDispatcher.removeListenerFromGroup("EffectStartEvent", listener_);
		this.eventDispatcher.removeListenerFromGroup("EffectEndEvent", listener_);
	}

	@Override
	public EasingFunction getEasingFunction(String easingFunctionName_) {
		// Keys are the exact names put in the constructor; any other name gives null.
		return easingFunctions.get(easingFunctionName_);
	}
}
