/*
 * Represents one chord joining a source group and a target group, and registers itself with both
 * groups when constructed. A flag records which end is active. That end decides the anchor the
 * chord reports and which group's chord lists are used for X and Y navigation. Toggling the link
 * flips the flag and hands focus to the newly active group.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

@Copyright
class ChordPart extends FeaturePart {

	private final ChordGroupPart to;
	private final ChordGroupPart from;
	private final Point anchorTo;
	/**
	 * Starts false, so a new chord reports its "to" anchor and the target group's lists until
	 * setActiveGroup or a toggle changes this.
	 */
	private boolean activeGroupIsFromGroup;

	protected ChordPart(String sceneNodeId, Point anchor_From, Point anchor_To, ChordGroupPart source,
			ChordGroupPart target) {
		super(sceneNodeId, anchor_From);
		this.from = source;
		this.to = target;
		this.anchorTo = anchor_To;
		source.addChord(this);
		target.addChord(this);
	}

	void setActiveGroup(ChordGroupPart chordGroup) {
		this.activeGroupIsFromGroup = chordGroup == from;
	}

	void toggleActiveChordGroup() {
		this.activeGroupIsFromGroup = !activeGroupIsFromGroup;
	}

	boolean isFrom(ChordGroupPart chordGroup) {
		return chordGroup == from;
	}

	@Override
	FeaturePart toggleSelectedLink() {
		from.setPointOfRegard(this);
		to.setPointOfRegard(this);
		activeGroupIsFromGroup = !activeGroupIsFromGroup;
		return activeGroupIsFromGroup ? from : to;
	}

	@Override
	public Point getAnchor() {
		return activeGroupIsFromGroup ? super.getAnchor() : anchorTo;
	}

	@Override
	public ArrayList<FeaturePart> getListX() {
		return activeGroupIsFromGroup ? from.getChordListX() : to.getChordListX();
	}

	@Override
	public ArrayList<FeaturePart> getListY() {
		return activeGroupIsFromGroup ? from.getChordListY() : to.getChordListY();
	}

	@Override
	protected FeaturePart changePart(FeatureShift shift) {
		if (FeatureShift.PREVIOUS == shift) {
			return activeGroupIsFromGroup ? from : to;
		}
		return this;
	}
}
