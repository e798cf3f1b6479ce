/*
 * Copies the per-level label styles kept under positioning.levelLabelStyles into the chart's
 * top-level styles array as targeted style entries, for version 5.0. Each internal entry becomes a
 * style whose target is "level_label_" plus its index. The leaf entry becomes one targeting
 * "level_label_leaf", appended after the internal ones. levelLabelStyles itself is left in place.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

@Copyright("\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Licensed Materials - Property of Examplesoft\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "(C) Copyright Examplesoft Inc. 2013\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" //$NON-NLS-1$
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
)
class LevelLabelMigrator5_0 implements MigrationStrategy {
	private static final Version VERSION = new Version(5, 0, 0);

	@Override
	public final Version getTargetVersion() {
		return VERSION;
	}

	@Override
	public boolean migrate(JSONArtifact jChart) {
		// Do nothing unless something has changed!
		boolean modified = false;
		if (jChart != null) {
			Object positioning = BasicFactory.getItem(jChart,
					"positioning");
			JSONArray styles = (JSONArray) BasicFactory.getItem(jChart,
					"styles");
			JSONObject jLevelLabelStyles = (JSONObject) BasicFactory.getItem(
					positioning, "levelLabelStyles");
			if (jLevelLabelStyles != null) {
				JSONArray jInternalLabelStyles = (JSONArray) BasicFactory
						.getItem(
								jLevelLabelStyles,
								"internal");
				JSONObject jLeafLabelStyle = (JSONObject) BasicFactory
						.getItem(jLevelLabelStyles,
								"leaf");
				if (jInternalLabelStyles != null) {
					// For two internal entries this appends targets "level_label_0" and
					// "level_label_1", in array order.
					for (int i = 0; i < BasicFactory.size(jInternalLabelStyles); i++) {
						JSONObject jCurrentInternalStyle = (JSONObject) BasicFactory
								.getItem(
										(JSONObject) BasicFactory.getArrayItem(
												jInternalLabelStyles, i),
										"style");
						// An entry without a style still gets a target, paired with an empty style
						// object.
						if (jCurrentInternalStyle == null)
							jCurrentInternalStyle = BasicFactory
									.createJSONObject();
						JSONObject jNewStyle = BasicFactory.createJSONObject();
						BasicFactory
								.put(jNewStyle,
										"target",
										"level_label_" + i);
						BasicFactory.put(jNewStyle,
								"style",
								jCurrentInternalStyle);
						// Appended after any styles the chart already has, so existing entries
						// keep their positions.
						BasicFactory.add(styles, jNewStyle);
						modified = true;
					}
				}
				// Handled apart from the internal entries, so a leaf style is copied even when
				// internal is absent.
				if (jLeafLabelStyle != null) {
					JSONObject jCurrentLeafStyle = (JSONObject) BasicFactory
							.getItem(jLeafLabelStyle,
									"style");
					if (jCurrentLeafStyle == null)
						jCurrentLeafStyle = BasicFactory.createJSONObject();
					JSONObject jNewStyle = BasicFactory.createJSONObject();
					BasicFactory.put(jNewStyle,
							"target",
							"level_label_leaf");
					BasicFactory.put(jNewStyle,
							"style",
							jCurrentLeafStyle);
					BasicFactory.add(styles, jNewStyle);
					modified = true;
				}

			}
		}
		// True when at least one style entry was appended.
		return modified;
	}
}
