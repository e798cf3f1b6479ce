package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.events.RaveListener;

/**
 * Allows the creation of change effects that can be used for displaying chart changes or transitions.
 * <p>
 * Setting parameters of a change effect will affect all animations applied after the parameters are changed.
 * But if you want two different animation effects (i.e. morph and fly-in), for example, set the parameters
 * for a change effect, apply the animation, then set parameters for another change effect and apply this second
 * animation, even if another animation is currently in progress. A change effect has an effect to the charts it is
 * applied to until the change effect is re-configured. You can't have multiple different configurations of the same
 * animation running simultaneously.
 *
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class ChangeEffects {
	/** Direction flag that can be set for a directional effect to use a direction appropriate to the effect. */
	public static final int DEFAULT = 0;
	
	/** Direction flag that can be set for a directional effect going from left to right. */
	public static final int LEFT_TO_RIGHT = 0;
	
	/** Direction flag that can be set for a directional effect going from right to left. */
	public static final int RIGHT_TO_LEFT = 1;
	
	/** Direction flag that can be set for a directional effect going from top to bottom. */
	public static final int TOP_TO_BOTTOM = 2;
	
	/** Direction flag that can be set for a directional effect going from bottom to top. */
	public static final int BOTTOM_TO_TOP = 3;
	
	/**
	 * Set all new graphical items to appear on top of old graphical items during the transition.
	 * 
	 * @return Transition that specifies that all new graphical items will appear on top of
	 *         old graphical items during the transition.
	 */
	public abstract ChangeEffect makeTransitionEffect(int animationDuration);
	
	/**
	 * Creates an effect to make new items grow into view.
	 * 
	 * @return Transition that grows new items into view.
	 */
	public abstract ChangeEffect makeGrowEffect(int animationDuration);
	
	/**
     * Creates an effect to make items removed from the chart shrink out of view
     * and for new items to appear over the course of the animation.
     * 
     * @return Transition that grows new items into view and shrinks removed items out
     *         of view.
     * */
	public abstract ChangeEffect makeRevealEffect(int animationDuration);
	
	/**
     * Creates an effect to make new items fade into view. Items that don't exist
     * after the animation will fade out of view over the course of the animation.
     * 
     * @return Transition that fades in new items and fades out removed items
     * */
	public abstract ChangeEffect makeFadeInEffect(int animationDuration);
	
	/**
     * Creates an effect to make items removed from the chart fade out of view.
     * Items that don't exist after the animation will fade into view over the
     * course of the animation.
     * 
     * @return Transition that fades removed items out of view.
     * */
	public abstract ChangeEffect makeFadeOutEffect(int animationDuration);
	
	/**
     * Sets effect to make new items fly into view and removed items fly out of
     * view over the course of the animation.
     *
     * @return Transition that specifies that new items will fly into view and
     *         removed items will fly out of view over the course of the animation.
     * */
	public abstract ChangeEffect makeFlyInEffect(int animationDuration);	
	
	/**
	 * Runs a group of supplied effects simultaneously.
	 * @param effect1 the first effect to be run simultaneously
	 * @param effect2 the second effect to be run simultaneously
	 * @return effect that will run {@code effect1} and {@code effect2} simultaneously
	 */
	public abstract ChangeEffect makeSimultaneous(ChangeEffect effect1, ChangeEffect effect2);
	
	/**
	 * Runs a group of supplied effects simultaneously.
	 * @param effects the effects to be run simultaneously
	 * @return effect that will run {@code effects} simultaneously
	 */
	public abstract ChangeEffect makeSimultaneousEffects(ChangeEffect[] effects);
	
	/**
	 * Runs a group of supplied effects sequentially.
	 * @param effect1 the first effect to be run sequentially
	 * @param effect2 the second effect to be run sequentially
	 * @return effect that will run {@code effect1} and {@code effect2} in sequence
	 */
	public abstract ChangeEffect makeSequential(ChangeEffect effect1, ChangeEffect effect2);
	
	/**
	 * Set the type of transition animation that will be performed when a new chart
	 * is rendered.
	 * 
	 * @param changeEffect the ChangeEffect to apply to chart rendering
	 */
	public abstract void setChangeEffect(ChangeEffect changeEffect, int index);
	
	/** Get the animation change effect */
	public abstract ChangeEffect getChangeEffect(int index);
	
	/** Register listeners for change effect events.*/
	public abstract void addEffectListener(RaveListener listener);
	
	/** Remove listeners for change effect events. */
	public abstract void removeEffectListener(RaveListener listener);

	/**
	 * Retrieves an easing function specified by string
	 * @param easingFunction string that represents an easing function (such as "linear" or "easeOutBounce")
	 * @return the easing function
	 */
	public abstract EasingFunction getEasingFunction(String easingFunction);

}
