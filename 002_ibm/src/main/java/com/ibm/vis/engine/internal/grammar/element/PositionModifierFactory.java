/*
 * Maps a modifier name to a new PositionModifier: "dodge" gives Dodge, "pile" gives Pile, and any
 * other name, null included, gives null.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.grammar.element.positionmodifier.Dodge;
import com.ibm.vis.engine.internal.grammar.element.positionmodifier.Pile;
import com.ibm.vis.engine.internal.grammar.element.positionmodifier.PositionModifier;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Ltd. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n\r\n")
public class PositionModifierFactory {
	/**
	 * Each call returns a fresh instance, and matching is case-sensitive because String.equals is
	 * used.
	 */
	public static PositionModifier createPositionModifier(String modifierName) {
		PositionModifier positionModifier = null;
		if ("dodge".equals(modifierName)) {
			positionModifier = new Dodge();
		} else if ("pile".equals(modifierName)) {
			positionModifier = new Pile();
		}
		return positionModifier;
	}
}
