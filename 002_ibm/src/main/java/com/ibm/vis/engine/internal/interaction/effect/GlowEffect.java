package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.interaction.interpolation.FillInterpolatorUtil;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.HighlightRepresentation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single effect that can highlight any item in the scene according to a set
 * list of keyframes
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GlowEffect extends Effect
{
	/**
	 * The keyframes for the highlighting effect
	 */
	private JSONObject[] keyframes;
	
	/**
	 * Currently highlighted items
	 */
	private final HashMap<String, String> currentHighlighting;

	/**
	 * Constructor
	 */
	public GlowEffect(int sceneItemID, JSONObject startHighlight, JSONObject endHighlight)
	{
		super(sceneItemID);
		// The target value ELEMENT is fixed here. This effect does not take a target argument like
		// the other effects.
		setTarget(ChangeEffect.ELEMENT);

		currentHighlighting = new HashMap<String, String>();

		// Defaults
		//
		if (startHighlight == null)
		{
			// Reddish outline
			//
			JSONObject outline = FillInterpolatorUtil.makeDojoColor(139.0, 58.0, 58.0, 1.0);
			JSONObject stroke = makeStroke(2.0);
			startHighlight = BasicFactory.createJSONObject();
			BasicFactory.put(startHighlight, "outline",  outline);
			BasicFactory.put(startHighlight, "stroke", stroke);
		}
		if (endHighlight == null)
		{
			// Golden outline
			//
			JSONObject outline = FillInterpolatorUtil.makeDojoColor(255.0, 185.0, 15.0, 1.0);

			// Thicker than the start highlight
			//
			JSONObject stroke = makeStroke(3.5);
			endHighlight = BasicFactory.createJSONObject();
			BasicFactory.put(endHighlight, "outline",  outline);
			BasicFactory.put(endHighlight, "stroke", stroke);
		}

		// Keyframes: start, end at the midpoint, and back to start
		//
		keyframes = makeFrames(startHighlight, endHighlight);
	}
	
	/**
	 * Make the necessary keyframes for the effect
	 */
	private JSONObject[] makeFrames(JSONObject startHighlight, JSONObject endHighlight)
	{
		// This is a reference comparison. Passing the same object yields one static frame, which
		// is how setRepresentation produces a fixed highlight.
		return (startHighlight == endHighlight) ?
			new JSONObject[] {
				makeStyleKeyFrame(0.0, startHighlight)
			}
			:
			new JSONObject[] {
				makeStyleKeyFrame(0.0, startHighlight),
				makeStyleKeyFrame(0.5, endHighlight),
				makeStyleKeyFrame(1.0, startHighlight)
			};
	}
	
	/**
	 * Set the highlight representation
	 */
	@Override
	public void setRepresentation(HighlightRepresentation representation)
	{
		// Get the outline color and stroke
		//
		JSONObject outline = representation.getOutline().convertToJSON();
		JSONObject stroke = makeStroke(representation.getStroke());
		
		// Make the matching keyframes
		//
		JSONObject highlight = BasicFactory.createJSONObject();
		BasicFactory.put(highlight, "outline",  outline);
		BasicFactory.put(highlight, "stroke", stroke);
		// Passing the same object twice selects the single-frame, non-animated form. Items already
		// highlighted keep their old keyframes until they are removed and added again.
		keyframes = makeFrames(highlight, highlight);
	}
	
	@Override
	public void setTargetIDs(ArrayList<String> targetIDs)
	{
		super.setTargetIDs(targetIDs);
		// With no builder yet, only the base list is stored and currentHighlighting is left
		// unchanged.
		if (builder == null)
		{
			return;
		}

		// Build a new list of what we should be highlighting
		//
		HashMap<String, String> newList = new HashMap<String, String>();
		if (targetIDs != null)
		{
			for (String id: targetIDs)
			{
				newList.put(id, id);
				
				// Start highlighting
				//
				if (currentHighlighting.get(id) == null)
				{
					builder.addAnimatedStyle(id, keyframes);
					currentHighlighting.put(id, id);
				}
			}
		}
		
		// Remove highlighting from anything that we're currently highlighting but
		//won't be in the future
		//
		for ( String id: subtract(currentHighlighting, newList) )
		{
			builder.removeAnimatedStyle( id );
			currentHighlighting.remove( id );
		}
	}

	/**
	 * Return elements in the first list that are not also in the second list
	 */
	private ArrayList<String> subtract(HashMap<String, String> setA, HashMap<String, String> setB)
	{
		ArrayList<String> diff = new ArrayList<String>();
		for (String eId: setA.keySet())
		{
			if (setB == null || setB.get(eId) == null)
			{
				diff.add(eId);
			}
		}
		return diff;
	}
	
	@Override
	public void clear()
	{
		// Only the tracking map is emptied. No builder call is made, so the next setTargetIDs
		// treats every id as new.
		currentHighlighting.clear();
	}
}
