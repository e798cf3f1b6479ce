package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

/**
 * In 1.3 many legend contents were combined into a single content.
 */
@Copyright("\r\n" //$NON-NLS-1$
+ "\r\n" //$NON-NLS-1$
+ "Licensed Materials - Property of Examplesoft\r\n" //$NON-NLS-1$
+ "\r\n" //$NON-NLS-1$
+ "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" //$NON-NLS-1$
+ "\r\n" //$NON-NLS-1$
+ "(C) Copyright Examplesoft Inc. 2012, 2013\r\n" //$NON-NLS-1$
+ "\r\n" //$NON-NLS-1$
+ "US Government Users Restricted Rights - Use, duplication or\r\n" //$NON-NLS-1$
+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" //$NON-NLS-1$
+ "\r\n" //$NON-NLS-1$
		)
class LegendMigrator1_3 implements MigrationStrategy {

	private static final String LEGENDS = "legends";
	private static final String CONTENT = "content";
	private static final String TEXT_STYLE = "textStyle";
	private static final String TEXT = "text";
	private static final String TITLE_STYLE = "titleStyle";
	private static final String AESTHETICS = "aesthetics";
	private static final Version VERSION = new Version(1, 3, 0);

	@Override
	public final Version getTargetVersion() {
		return VERSION;
	}

	@Override
	public boolean migrate(JSONArtifact jChart) {
		boolean modified = false;
		JSONArray legends = (JSONArray) BasicFactory.getItem(jChart, LEGENDS);
		if (legends != null) {
			int cntLegends = BasicFactory.size(legends);
			// A chart with no legends or only one empty legend is reported as unmodified.
			if (cntLegends <= 0 || (// a single empty legend needs nothing
					cntLegends == 1 && BasicFactory.keySet(BasicFactory
							.getArrayItem(legends, 0)).length <= 0)) {
				return false;
			}
			modified = mergeLegendTitles(legends);
		}
		return modified;
	}

	/**
	 * 
	 * @param chartLegends
	 * @return TRUE if the legends object in the spec was modified.
	 */
	private static boolean mergeLegendTitles(JSONArray chartLegends) {
		boolean modified = false;
		int cntChartLegends = BasicFactory.size(chartLegends);
		JSONObject jLegend;
		JSONArray jLegendContent;
		for (int i = 0; i < cntChartLegends; i++) {
			jLegend = (JSONObject) BasicFactory.getArrayItem(chartLegends, i);
			jLegendContent = (JSONArray) BasicFactory.getItem(jLegend, CONTENT);
			if (jLegendContent != null) {
				modified = mergeContentTitles(jLegendContent) || modified;
			}
		}
		return modified;
	}

	/**
	 * There are 2 cases where text should be merged. If at least 2 consecutive
	 * titles exists with titles before any aesthetics are applied. If the 1st
	 * item has a title, and some other (not the 1st) item has a title. Keep all
	 * the aesthetics along the way.
	 * 
	 * @param jLegendContents
	 * @return TRUE if the content array changed.
	 */
	private static boolean mergeContentTitles(JSONArray jLegendContents) {
		boolean modified = false;
		JSONArray jMergedTitles = null;
		JSONObject jMergedTitleStyle = null;
		JSONObject jLegendContent;
		boolean mergeBefore;
		boolean hasAesthetics;
		boolean mergeHere;
		int cntLegendContents = BasicFactory.size(jLegendContents);
		// i and the count are reduced whenever an element is removed, so indexes must stay in step
		// with the array as it shrinks.
		for (int i = 0; i < cntLegendContents; i++) { // don't use enhanced-for
														// since we are
														// modifying the
														// collection
			jLegendContent = (JSONObject) BasicFactory.getArrayItem(
					jLegendContents, i);
			// mergeBefore is read before this item adds its text, so it means that text from an
			// earlier item is still pending.
			mergeBefore = (jMergedTitles != null)
					&& BasicFactory.size(jMergedTitles) > 0;
			hasAesthetics = BasicFactory.containsKey(jLegendContent, AESTHETICS);
			mergeHere = hasAesthetics
					|| (i == cntLegendContents - 1);
			// Text values are collected into one array: an array text is flattened into it and a
			// single text value is appended. The first textStyle seen is kept.
			if (BasicFactory.containsKey(jLegendContent, TEXT)) {
				if (jMergedTitles == null) {
					jMergedTitles = BasicFactory.createJSONArray();
				}
				Object jCurTitlesObj = BasicFactory.getItem(jLegendContent,
						TEXT);
				if (BasicFactory.isArray(jCurTitlesObj)) {
					BasicFactory.addAll(jMergedTitles,
							(JSONArray) jCurTitlesObj);
				} else {
					BasicFactory.add(jMergedTitles, jCurTitlesObj);
				}
				if (jMergedTitleStyle == null) {
					jMergedTitleStyle = (JSONObject) BasicFactory.getItem(
							jLegendContent, TEXT_STYLE);
				}
			}
			// The previous item's text is already held in jMergedTitles, so that item is dropped
			// from the array. It may be this merge that removes it, even when it had no
			// aesthetics.
			if (mergeBefore) { // the merged title was never added to the
								// content array
				modified = true;
				BasicFactory.removeAt(jLegendContents, i - 1);
				i--;
				cntLegendContents--;
			}
			if (mergeHere) {
				modified = true;
				// The collected titles go on the item that has aesthetics, or on the last item.
				// Without pending titles an aesthetics item gets an empty text array and a default
				// titleStyle.
				if (jMergedTitles != null) {
					BasicFactory.put(jLegendContent, TEXT, jMergedTitles);
				}
				// Currently gave the titles to the aesthetics that requested
				// it...
				else {
					if (hasAesthetics) {
						BasicFactory.put(jLegendContent, TEXT,
								BasicFactory.createJSONArray());
					}
					if (jMergedTitleStyle == null) {
						// the titleStyle might be defined on this content item
						jMergedTitleStyle = (JSONObject) BasicFactory.getItem(
								jLegendContent, TEXT_STYLE);
						if (jMergedTitleStyle == null) {
							jMergedTitleStyle = BasicFactory.createJSONObject();
						}
					}
				}
				if (jMergedTitleStyle != null) {
					BasicFactory.put(jLegendContent, TITLE_STYLE,
							jMergedTitleStyle);
				}
				// The pending state is reset so that titles never carry past an item that received
				// them.
				jMergedTitles = null;
				jMergedTitleStyle = null;
			}
		}// end for
		return modified;
	}// end mergeContentTitles
}
