/*
 * Rebuilds positioning.levels for version 5.0 as an array of objects: each old level becomes the
 * field of a new object, and label content from positioning.levelLabelStyles is attached as
 * labelContent. The new array is built beside the old one and replaces positioning.levels only if
 * something changed; levelLabelStyles is left as is.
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
class LevelMigrator5_0 implements MigrationStrategy {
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
			JSONArray levels = (JSONArray) BasicFactory.getItem(positioning,
					"levels");
			JSONObject jLevelLabelStyles = (JSONObject) BasicFactory.getItem(
					positioning, "levelLabelStyles");
			// Filled first with one object per old level, then annotated or extended from the
			// label styles.
			JSONArray jNewLevels = BasicFactory.createJSONArray();
			if (levels != null) {
				for (int i = 0; i < BasicFactory.size(levels); i++) {
					JSONObject jCurrentLevel = (JSONObject) BasicFactory
							.getArrayItem(levels, i);
					JSONObject jNewLevel = BasicFactory.createJSONObject();
					BasicFactory.put(jNewLevel,
							"field",
							jCurrentLevel);
					BasicFactory.add(jNewLevels, jNewLevel);
					// Any existing level marks the chart modified, even without label styles.
					modified = true;
				}
			}
			if (jLevelLabelStyles != null) {
				JSONArray jInternalLabelStyle = (JSONArray) BasicFactory.getItem(
						jLevelLabelStyles,
						"internal");
				JSONObject jLeafLabelStyle = (JSONObject) BasicFactory.getItem(
						jLevelLabelStyles,
						"leaf");
				// Taken when levels exist and internal styles are given; label content is then
				// matched to levels by index.
				if (BasicFactory.size(jNewLevels) != 0
						&& jInternalLabelStyle != null) {
					// Internal entry i feeds level i for every level except the last, which is
					// kept for the leaf. With levels "a", "b", "c", internal contents C0 and C1
					// and leaf content L, the result is field "a" with C0, "b" with C1 and "c"
					// with L.
					for (int i = 0; i < BasicFactory.size(levels) - 1; i++) {
						JSONArray jCurrentLevelContent = (JSONArray) BasicFactory
								.getItem(
										(JSONObject) BasicFactory.getArrayItem(
												jInternalLabelStyle, i),
										"content");
						JSONObject jCurrentLevelJSONObject = (JSONObject) BasicFactory
								.getArrayItem(jNewLevels, i);
						if (jCurrentLevelContent != null)
							BasicFactory
									.put(jCurrentLevelJSONObject,
											"labelContent",
											jCurrentLevelContent);
					}
					if (jLeafLabelStyle != null) {
						JSONArray jCurrentLevelContent = (JSONArray) BasicFactory
								.getItem(
										jLeafLabelStyle,
										"content");
						JSONObject jCurrentLevelJSONObject = (JSONObject) BasicFactory
								.getArrayItem(jNewLevels,
										BasicFactory.size(levels) - 1);
						if (jCurrentLevelContent != null)
							BasicFactory
									.put(jCurrentLevelJSONObject,
											"labelContent",
											jCurrentLevelContent);
					}
					// Set even if no entry had content to copy.
					modified = true;
				}
				// These are the cases where no levels exist or there are no
				// internal labelstyles
				else {
					// Here a non-null internal array means no levels exist, since the branch above
					// takes every case with both; each internal entry then becomes a level holding
					// only labelContent.
					if (jInternalLabelStyle != null) {
						for (int i = 0; i < BasicFactory
								.size(jInternalLabelStyle); i++) {
							JSONArray jCurrentContent = (JSONArray) BasicFactory
									.getItem((JSONObject) BasicFactory
											.getArrayItem(jInternalLabelStyle,
													i),
											"content");
							JSONObject jCurrentLevel = BasicFactory
									.createJSONObject();
							if (jCurrentContent != null)
								BasicFactory
										.put(jCurrentLevel,
												"labelContent",
												jCurrentContent);
							BasicFactory.add(jNewLevels, jCurrentLevel);
						}
						modified = true;
					}
					// With no internal styles but existing levels, the leaf content goes onto the
					// last field level.
					if (jLeafLabelStyle != null) {
						JSONArray jCurrentContent = (JSONArray) BasicFactory
								.getItem(jLeafLabelStyle,
										"content");
						// Reuses the last new level when there is one, so after internal-only
						// levels the leaf content replaces that level's labelContent.
						JSONObject jCurrentLevel = (BasicFactory
								.size(jNewLevels) != 0) ? (JSONObject) BasicFactory
								.getArrayItem(jNewLevels,
										BasicFactory.size(jNewLevels) - 1)
								: BasicFactory.createJSONObject();
						if (jCurrentContent != null)
							BasicFactory
									.put(jCurrentLevel,
											"labelContent",
											jCurrentContent);
						// Added only when the array was empty; otherwise the object is already its
						// last element.
						if (BasicFactory.size(jNewLevels) == 0) {
							BasicFactory.add(jNewLevels, jCurrentLevel);
						}
						modified = true;
					}
				}
			}

			// positioning.levels is removed and then set to the new array, so the old list of
			// plain levels is discarded.
			if (modified) {
				Object positioningChild = BasicFactory.getItem(jChart,
						"positioning");
				BasicFactory.remove(positioningChild,
						"levels");
				BasicFactory.put(positioningChild,
						"levels", jNewLevels);
			}
		}
		return modified;
	}
}
