package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.events.RaveListener;

/**
 * A representation of an effect to be used for displaying chart transitions.
 * ChangeEffects are created using {@link ChangeEffects}.
 * 
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
 public interface ChangeEffect {
	
	/**
	 * Indicates that only objects with IDs in the supplied list of IDs should be affected by the animation.
	 * @see #setTargets(int, EffectTarget[])
	 */
	public static final int NOTHING = -1;
	/** Indicates that all objects should be affected by the animation.
	 * @see #setTargets(int, EffectTarget[]) */
	public static final int ALL = 0;
	/** Indicates that the app object with the supplied ID should be affected by the animation, 
	 * and all objects that are a descendant of the app object should also be affected.
	 * @see #setTargets(int, EffectTarget[]) */
	public static final int ELEMENT = 1;
	/** Indicates that objects that are not a descendant of the app object with the supplied ID should be affected by animation.
	 * @see #setTargets(int, EffectTarget[]) */
	public static final int NON_ELEMENT = 2;

	/**
	 * Specify what type of target should be affected by the specified ChangeEffect.
	 * Set the target type using one of the following values:
	 * <ul>
	 *     <li>ChangeEffect.NOTHING -- only objects with IDs in the supplied list of IDs should be affected by the animation</li>
	 *     <li>ChangeEffect.ALL -- all objects should be affected by the animation</li>
	 *     <li>ChangeEffect.ELEMENT -- the app object with the supplied ID should be affected by the animation</li>
	 *     <li>ChangeEffect.NON_ELEMENT -- objects that are not a descendant of the app object with the supplied ID should be affected by animation</li>
	 * </ul>
	 * @param target the target type
	 */
	void setTarget(int target);

	/**
	 * Specify the target type and the list of IDs that should be acted upon.
	 * Set the target type using one of the following values:
	 * <ul>
	 *     <li>ChangeEffect.NOTHING -- only objects with IDs in the supplied list of IDs should be affected by the animation</li>
	 *     <li>ChangeEffect.ALL -- all objects should be affected by the animation</li>
	 *     <li>ChangeEffect.ELEMENT -- the app object with the supplied ID should be affected by the animation</li>
	 *     <li>ChangeEffect.NON_ELEMENT -- objects that are not a descendant of the app object with the supplied ID should be affected by animation</li>
	 * </ul>
	 * @param target the target type
	 * @param ids a list of graph element targets to act upon
	 */
	void setTargets(int target, EffectTarget[] ids);
	
	/**
	 * Specifies a delay before starting the animation effect.
	 * This value is set in milliseconds.
	 * @param startTime
	 */
	void setStartTime(int startTime);
	
	/**
	 * Sets the duration of the animation effect in milliseconds.
	 * @param duration
	 */
	void setDuration(int duration);
	
	/**
	 * Set the start time and end time for fading new graphical items in.
	 * The start and end times must be between 0 and 1.
	 * @param beginTime
	 * @param endTime
	 */
	void setFadeInDuration(double beginTime, double endTime);

	/**
	 * Set the start time and end time for fading removed graphical items out.
	 * The start and end times must be between 0 and 1.
	 * @param beginTime
	 * @param endTime
	 */
	void setFadeOutDuration(double beginTime, double endTime);
	
	/**
	 * Set the start time and end time for morphing the shapes during the effect.
	 * The start and end times must be between 0 and 1.
	 * @param beginTime
	 * @param endTime
	 */
	void setMorphDuration(double beginTime, double endTime);
	
	/**
	 * Get the timing (starting point and end point) of the fade-in transition effect. ChangeEffects
	 * such as fly-in and growth may use the fade-in timing. The starting point and end point values
	 * are relative to the total duration of the effect and are always between 0 and 1. The returned
	 * double array holds the starting point at index 0 and the end point at index 1.
	 * 
	 * @return timing for the fade-in transition effect. 
	 */
	public double[] getFadeInDuration();

	/**
	 * Get the timing (starting point and end point) of the fade-out transition effect. ChangeEffects
	 * such as fly-out and shrinkage may use the fade-out timing. The starting point and end point values
	 * are relative to the total duration of the effect and are always between 0 and 1. The returned
	 * double array holds the starting point at index 0 and the end point at index 1.
	 * 
	 * @return timing for the fade-out transition effect. 
	 */
	public double[] getFadeOutDuration();
	
	/**
	 * Get the timing (starting point and end point) of the position transition effect. Position
	 * shifts in graphic elements, either to the source-interpolated or final layout positions, during the effect transition
	 * will occur in the time span represented by this method. The starting point and end point values
	 * are relative to the total duration of the effect and are always between 0 and 1. The returned
	 * double array holds the starting point at index 0 and the end point at index 1.
	 * 
	 * @return timing for the position transition effect. 
	 */
	public double[] getMorphDuration();
	
	/**
	 * Gets the directional definition of the effect. This is like clockwise/counter-clockwise directional definition.
	 * Directional input can include the following values: ChangeEffects.LEFT_TO_RIGHT, ChangeEffects.RIGHT_TO_LEFT, 
	 * ChangeEffects.TOP_TO_BOTTOM, and ChangeEffects.BOTTOM_TO_TOP. 
	 * @see ChangeEffects#LEFT_TO_RIGHT
	 * @see ChangeEffects#RIGHT_TO_LEFT
	 * @see ChangeEffects#TOP_TO_BOTTOM
	 * @see ChangeEffects#BOTTOM_TO_TOP
	 * @return the direction
	 */
	public int getDirection();

	/**
	 * Sets the directional definition of the effect. This is like clockwise/counter-clockwise directional definition.
	 * Directional input can include the following values: ChangeEffects.LEFT_TO_RIGHT, ChangeEffects.RIGHT_TO_LEFT, 
	 * ChangeEffects.TOP_TO_BOTTOM, and ChangeEffects.BOTTOM_TO_TOP. ChangeEffects.DEFAULT value sets the effect's directional
	 * definition to the default direction valid for the specific effect.
	 * @see ChangeEffects#LEFT_TO_RIGHT
	 * @see ChangeEffects#RIGHT_TO_LEFT
	 * @see ChangeEffects#TOP_TO_BOTTOM
	 * @see ChangeEffects#BOTTOM_TO_TOP
	 */
	public void setDirection(int value);

	/**
	 * Gets the easing function to be used for all of the animations in this change effect.
	 * @return the easing function
	 */
	EasingFunction getEasingFunction();	
	
	/**
	 * Sets the {@link EasingFunction} to be used for all of the animations in this change effect.
	 */
	void setEasingFunction(EasingFunction easingFunction);	
	/**
	 * Register listeners for events such as animation end and canceled events.
	*/
	public void addEffectListener(RaveListener listener);

	/**
	 * Remove listeners for events such as animation end and canceled events.
	*/
	public void removeEffectListener(RaveListener listener);
	
}
