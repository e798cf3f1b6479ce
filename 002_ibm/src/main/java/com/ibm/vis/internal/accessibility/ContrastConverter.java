/*
 * Rewrites a chart specification in place so that its text, guides, elements and backgrounds
 * contrast more strongly, and so that color-coded fields can also be read as labels or tooltips.
 * convert walks the titles, legends, page style and size, then every grammar with its axes,
 * coordinates, elements and facet fields. Every color and style change goes through one
 * ContrastTool, picked by setParameters from the background and text luminance. The data specs are
 * held only while convert runs, for categorical-field lookups. leaderLinesOk is set for each
 * grammar before its elements are converted.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.configuration.ContrastParameters;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.DerivedGroupSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FacetFieldSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.SizeSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TargetedStyleSpec;
import com.ibm.vis.spec.internal.TitleSpec;
import com.ibm.vis.spec.internal.TooltipSpec;
import com.ibm.vis.spec.internal.TransformSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
public class ContrastConverter {
	/**
	 * Location value given to generated color labels when leader lines are allowed.
	 */
	private static final String CALLOUT = "callout";
	/**
	 * Rebuilt on every setParameters call; all style adjustments in this class delegate to it.
	 */
	private ContrastTool hcTool;

	private ContrastParameters params;
	/**
	 * Set per grammar in convertGrammar (false for polar coordinates) and read by
	 * addLabelAesthetic when it builds a new label.
	 */
	private boolean leaderLinesOk;
	/**
	 * Non-null only while convert runs, so makeFieldMap finds no fields outside a conversion.
	 */
	private DataSpec[] dataSpecs;
	/**
	 * Lazy cache from field id to "is categorical", built on first isCategorical call and cleared
	 * at the start of each convert so one spec's fields never leak into the next.
	 */
	private Map<String, Boolean> fieldMap;

	/**
	 * Floor for the default font size, enforced in setParameters.
	 */
	private double minFontSize;

	/**
	 * Initialize a converter. Constructor calls setParameters, so you don't
	 * have to.
	 * 
	 * @param parameters
	 */
	public ContrastConverter(ContrastParameters parameters, double minFontSize) {
		// Must be assigned before setParameters, which reads it to clamp the default font size.
		this.minFontSize = minFontSize;
		setParameters(parameters);
	}

	/**
	 * Change the converter's parameters. This completely reinitializes the
	 * converter.
	 * 
	 * @param parameters
	 */
	public void setParameters(ContrastParameters parameters) {
		this.params = parameters.copy();
		// Raises a too-small default font, e.g. a default of 10 with a minimum of 12 becomes 12;
		// larger defaults are kept.
		if(params.getDefaultFontSize() < minFontSize){
			params.setDefaultFontSize(minFontSize);
		}
		// Built after the clamp so the tool receives the final font size.
		hcTool = makeContrastTool();
	}

	/**
	 * Picks a light- or dark-background tool by comparing the background luminance with a fixed
	 * cutoff. If the luminance ratio between background and text falls below
	 * ContrastTool.contrastThreshold, the text color is replaced: black on light backgrounds,
	 * white on dark ones. For example, with background luminance 0.9 and text 0.6 the ratio is
	 * 1.5, so the text turns black whenever the threshold exceeds 1.5. Protected so subclasses can
	 * supply another tool.
	 */
	protected ContrastTool makeContrastTool() {
		String bgColor = params.getBackgroundColor();
		double bgLum = ContrastTool.getLuminance(ColorUtil.createColorFromString(bgColor)
				.getRGBA());
		String textColor = params.getTextColor();
		double textLum = ContrastTool.getLuminance(ColorUtil.createColorFromString(textColor).getRGBA());
		if (bgLum > 0.2446178304415757) {
			// On a light background the ratio is background over text, so darker text gives a
			// larger ratio.
			if (bgLum / textLum < ContrastTool.contrastThreshold) {
				textColor = "black";
				textLum = 0.05;
			}
			return new LightBackgroundContrastTool(params
					.getDefaultFontSize(), params.getFontMagnification(),
					params.isBoldText(), textColor, textLum, bgColor, bgLum);
		} else {
			// On a dark background the ratio is inverted, text over background.
			if (textLum / bgLum < ContrastTool.contrastThreshold) {
				textColor = "white";
				textLum = 1.05;
			}
			return new DarkBackgroundContrastTool(params
					.getDefaultFontSize(), params.getFontMagnification(),
					params.isBoldText(), textColor, textLum, bgColor, bgLum);
		}
	}

	/**
	 * Returns false for a null reference, a null $ref or an id not found among the data fields.
	 */
	private boolean isCategorical(FieldValueRefSpec fieldSpec) {
		if (fieldSpec == null || fieldSpec.$ref == null) {
			return false;
		}
		if (fieldMap == null) {
			fieldMap = makeFieldMap();
		}
		Boolean isCat = fieldMap.get(fieldSpec.$ref);
		return isCat == null ? false : isCat.booleanValue();
	}

	/**
	 * A field is categorical when it has categories or its unit is "categorical". Every derived
	 * group output counts as categorical. Later entries with the same id overwrite earlier ones,
	 * so a group output replaces a same-id field in its data spec, and later data specs win.
	 */
	private Map<String, Boolean> makeFieldMap() {
		HashMap<String, Boolean> result = new HashMap<String, Boolean>();
		if (dataSpecs != null) {
			for (DataSpec ds : dataSpecs) {
				if (ds.fields != null) {
					for (FieldSpec field : ds.fields) {
						boolean isCat = field.categories != null || "categorical".equals(field.unit);
						result.put(field.id, isCat);
					}
				}
				if (ds.group != null) {
					for (DerivedGroupSpec group : ds.group) {
						if (group.output != null) {
							result.put(group.output.id, true);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing unless expansion is allowed and magnification exceeds 1. Width is scaled only
	 * when neither left nor right is set, and height only when neither top nor bottom is set; e.g.
	 * width 400 at magnification 1.5 becomes 600.0.
	 */
	protected void expandBoundsSpec(BoundsSpec bounds) {
		if (bounds == null || !params.isMayExpandChart() || params.getFontMagnification() <= 1) {
			return;
		}
		if (bounds.left == null && bounds.right == null) {
			bounds.width = expandSize(bounds.width);
		}
		if (bounds.top == null && bounds.bottom == null) {
			bounds.height = expandSize(bounds.height);
		}
	}

	protected void expandSizeSpec(SizeSpec size) {
		if (size == null || !params.isMayExpandChart() || params.getFontMagnification() <= 1) {
			return;
		}
		size.width = expandSize(size.width);
		size.height = expandSize(size.height);
	}

	/**
	 * Non-numeric sizes such as strings pass through unchanged; numbers come back as doubles.
	 */
	private Object expandSize(Object size) {
		if (size == null || !BasicFactory.isNumber(size)) {
			return size;
		}
		return ((Number) size).doubleValue() * params.getFontMagnification();
	}

	private void convertGrammars(GrammarSpec[] grammars) {
		if (grammars == null) {
			return;
		}
		// Targets are gathered from all grammars first, so a facet in one grammar can mark an
		// element declared in another.
		List<String> facetTargets = getFacetTargets(grammars);
		for (GrammarSpec grammar : grammars) {
			convertGrammar(grammar, facetTargets);
		}
	}

	private List<String> getFacetTargets(GrammarSpec[] grammars) {
		List<String> result = new ArrayList<String>();
		for (GrammarSpec grammar : grammars) {
			addFacetTargets(grammar, result);
		}
		return result;
	}

	protected void addFacetTargets(GrammarSpec grammar, List<String> result) {
		// Adds a reference only when the facet, its target element and that element's $ref are all
		// present.
		if (grammar.facet == null || grammar.facet.targetElement == null || grammar.facet.targetElement.$ref == null) {
			return;
		}
		result.add(grammar.facet.targetElement.$ref);
	}

	private void convertGrammar(GrammarSpec grammar, List<String> facetTargets) {
		if (grammar.coordinates != null && grammar.coordinates.dimensions != null) {
			for (DimensionSpec dim : grammar.coordinates.dimensions) {
				convertDimensionAxes(dim.axis);
			}
		}
		// Must be set before the element loop, because addLabelAesthetic decides on callouts from
		// it.
		leaderLinesOk = ! isPolar(grammar.coordinates);
		if (grammar.coordinates != null) {
			grammar.coordinates.style = hcTool.adjustBackground(grammar.coordinates.style, false);
		}
		// Defaults the collision method only when none is given; an explicit value is kept.
		if (grammar.labelCollisionMethod == null) {
			grammar.labelCollisionMethod = "full";
		}
		if (grammar.elements != null) {
			for (ElementsSpec element : grammar.elements) {
				convertElement(element, facetTargets);
			}
		}
		if (grammar.style != null) {
			grammar.style = hcTool.adjustBackground(grammar.style, true);
		}
		expandBoundsSpec(grammar.bounds);
		if (grammar.facet != null && grammar.facet.fields != null) {
			for (FacetFieldSpec field : grammar.facet.fields) {
				// Null facet fields and fields without an axis are skipped.
				if (field == null || field.axis == null) {
					continue;
				}
				convertAxis(field.axis);
			}
		}
	}

	/**
	 * True as soon as any coordinate transform has type "polar".
	 */
	private boolean isPolar(CoordinatesSpec coord) {
		if (coord == null || coord.transforms == null) {
			return false;
		}
		for (TransformSpec transform : coord.transforms) {
			if ("polar".equals(transform.type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Area and polygon elements take the same generic path as unlisted types; only text and
	 * line-like types differ. Targeted styles are then rebuilt for every element type.
	 */
	protected void convertElement(ElementsSpec elSpec, List<String> facetTargets) {
		if ("text".equals(elSpec.type)) {
			convertTextElement(elSpec);
		} else if ("area".equals(elSpec.type) || "polygon".equals(elSpec.type)) {
			convertGenericElement(elSpec, facetTargets);
		} else if ("edge".equals(elSpec.type) || "path".equals(elSpec.type) || "line".equals(elSpec.type)) {
			convertLineElement(elSpec);
		} else {
			convertGenericElement(elSpec, facetTargets);
		}
		convertElementStyles(elSpec);
	}

	private void convertElementStyles(ElementsSpec elSpec) {
		if (elSpec.positioning == null) {
			return;
		}
		// Elements whose positioning method has no targeted styles keep their styles array
		// untouched.
		LayoutStyleInfo[] infos = LayoutStyleInfo.getTargetedStyles(elSpec.positioning.method);
		if (infos == null) {
			return;
		}
		// The old styles array is replaced with one entry per layout style, each taken from the
		// old array by getSpec and then adjusted.
		TargetedStyleSpec[] newTargets = new TargetedStyleSpec[infos.length];
		for (int i = 0; i < infos.length; i++) {
			newTargets[i] = infos[i].getSpec(elSpec.styles);
			convertTargetedStyle(newTargets[i], infos[i]);
		}
		elSpec.styles = newTargets;
	}

	private void convertTargetedStyle(TargetedStyleSpec spec, LayoutStyleInfo info) {
		// Text styles are adjusted as text, line-like styles toward the text color, and all others
		// away from it.
		if (info.isTextStyle()) {
			spec.style = hcTool.adjustText(spec.style, true);
		} else if (info.isLineLike()) {
			spec.style = hcTool.adjustColorTowardText(spec.style, true);
		} else {
			spec.style = hcTool.adjustElementAwayFromText(spec.style);
		}
		// Outlines are forced only when the style exists and the parameters require borders.
		if (params.isAlwaysHaveBorders() && spec.style != null) {
			spec.style.outline = hcTool.showOutline(spec.style.outline);
		}
	}

	private void convertGenericElement(ElementsSpec elSpec, List<String> facetTargets) {
		// Runs first, so any label it adds is also adjusted by the label loop below.
		modifyForColor(elSpec, false);

		// Elements targeted by a facet are pushed toward the background instead of away from the
		// text.
		if (facetTargets.contains(elSpec.id)) {
			elSpec.style = hcTool.adjustFacetElementFillTowardBackground(elSpec.style);
		} else {
			elSpec.style = hcTool.adjustElementAwayFromText(elSpec.style);
		}
		if (params.isAlwaysHaveBorders() && elSpec.style != null) {
			elSpec.style.outline = hcTool.showOutline(elSpec.style.outline);
		}
		ElementLabelSpec[] labels = elSpec.label;
		if (labels != null) {
			for (ElementLabelSpec labSpec : labels) {
				if (labSpec.color != null) {
					boolean isCat = isCategorical(labSpec.color.field);
					hcTool.adjustColorAestheticTowardForeground(labSpec.color,
							isCat);
				}
				labSpec.style = hcTool.adjustText(labSpec.style, true);
				// The label's guide line is adjusted only when lineMinSize is set.
				if (labSpec.lineMinSize != null) {
					labSpec.lineStyle = hcTool.adjustForegroundGuide(labSpec.lineStyle, true);
				}
			}
		}
		if (elSpec.styleBy != null) {
			for (AestheticSpec aesthetic : elSpec.styleBy) {
				if (aesthetic.field != null) {
					hcTool.adjustStyleByAestheticTowardBackground(aesthetic);
				}
			}
		}
		if (elSpec.styles != null) {
			for (TargetedStyleSpec tts : elSpec.styles) {
				tts.style = hcTool.adjustElementAwayFromText(tts.style);
			}
		}
	}

	/**
	 * Adjusts label colors, then, when text or tooltip redundancy is enabled, encodes color fields
	 * another way. A color field also used by font, dashing, size or symbol is dropped from the
	 * label list. For example, color on region and year plus symbol on region labels only year,
	 * while the tooltip lists both. Color aesthetics are then pushed toward the foreground when
	 * hasBetterCallout is true, otherwise toward the background but only if labels exist.
	 */
	private void modifyForColor(ElementsSpec spec, boolean hasBetterCallout) {
		if (spec.label != null) {
			for (ElementLabelSpec label : spec.label) {
				label.style = hcTool.adjustColorText(label.style, true);
				label.backgroundStyle = hcTool.adjustBackground(label.backgroundStyle, false);
			}
		}
		AestheticSpec[] colorSpecs = spec.color;
		if (colorSpecs == null || !(params.isUseTextForColor() || params.isUseTooltipsForColor())) {
			return;
		}
		List<FieldValueRefSpec> fieldsWithColor = new ArrayList<FieldValueRefSpec>();
		// Used as a set of $ref strings; values equal their keys.
		Map<String, String> fieldsToMakeTextor = new HashMap<String, String>();
		for (AestheticSpec color : colorSpecs) {
			if (color.field != null) {
				fieldsWithColor.add(color.field);
				fieldsToMakeTextor.put(color.field.$ref, color.field.$ref);
			}
			if (params.isAlwaysHaveBorders() && "both".equals(color.modifies)) {
				color.modifies = null;
			}
		}
		removeFields(spec.font, fieldsToMakeTextor);
		removeFields(spec.dashing, fieldsToMakeTextor);
		removeFields(spec.size, fieldsToMakeTextor);
		removeFields(spec.symbol, fieldsToMakeTextor);
		if (! fieldsToMakeTextor.isEmpty() && params.isUseTextForColor()) {
			List<FieldValueRefSpec> realFields = new ArrayList<FieldValueRefSpec>();
			for (FieldValueRefSpec fieldSpec : fieldsWithColor) {
				if (fieldsToMakeTextor.get(fieldSpec.$ref) != null) {
					realFields.add(fieldSpec);
				}
			}
			addLabelAesthetic(spec, realFields);
		}
		if (params.isUseTooltipsForColor()) {
			addTooltips(spec, fieldsWithColor);
		}
		// spec.label may have just been created by addLabelAesthetic, which brings this branch
		// into play.
		if (spec.label != null || hasBetterCallout) {
			for (AestheticSpec color : colorSpecs) {
				if (color.field != null) {
					boolean isCat = isCategorical(color.field);
					if (hasBetterCallout) {
						hcTool.adjustColorAestheticTowardForeground(color, isCat);
					} else {
						hcTool.adjustColorAestheticTowardBackground(color, isCat);
					}
				}
			}
		}
	}

	/**
	 * Removes from the map every $ref used by the given aesthetics; entries without a field are
	 * ignored.
	 */
	private void removeFields(AestheticSpec[] targets, Map<String, String> map) {
		if (targets == null) {
			return;
		}
		for (AestheticSpec aes : targets) {
			if (aes.field != null && aes.field.$ref != null) {
				map.remove(aes.field.$ref);
			}
		}
	}

	protected void convertLineElement(ElementsSpec elSpec) {
		// Passes true, so color aesthetics of line-like elements are always pushed toward the
		// foreground.
		modifyForColor(elSpec, true);
		ElementLabelSpec[] labels = elSpec.label;
		elSpec.style = hcTool.adjustColorTowardText(elSpec.style, true);
		if (labels != null) {
			for (ElementLabelSpec labSpec : labels) {
				if (labSpec.color != null) {
					// Label color aesthetics here are always treated as categorical.
					hcTool.adjustColorAestheticTowardForeground(labSpec.color, true);
				}
				labSpec.style = hcTool.adjustColorTowardText(labSpec.style,true);
			}
		}
		if (elSpec.styleBy != null) {
			for (AestheticSpec aesthetic : elSpec.styleBy) {
				if (aesthetic.field != null) {
					hcTool.adjustStyleByAestheticTowardForeground(aesthetic);
				}
			}
		}
	}

	/**
	 * With no labels, or a first label without content, all labels are replaced by one new label
	 * listing the fields, e.g. [region, ", ", year]. When leader lines are allowed it becomes a
	 * callout with a 2-wide line in the foreground color. Otherwise missing fields are appended to
	 * the first label and every label's text is adjusted.
	 */
	protected void addLabelAesthetic(ElementsSpec elSpec, List<FieldValueRefSpec> fields) {
		if (fields.isEmpty()) {
			return;
		}
		if (elSpec.label == null || elSpec.label[0].content == null){
			ElementLabelSpec label = new ElementLabelSpec();
			label.content = addFieldValues(fields, new ArrayList<Object>(),
					true);
			label.style = new StyleSpec();
			hcTool.updateFont(label.style);
			if (leaderLinesOk) {
				label.style.location = CALLOUT;
				label.lineStyle = new StyleSpec();
				label.lineStyle.fill = hcTool.getForegroundColor();
				label.lineStyle.stroke = new StrokeSpec();
				label.lineStyle.stroke.width = 2;
			}
			elSpec.label = new ElementLabelSpec[] { label };
		} else {
			addColorFieldsIfNeeded(elSpec, fields);
			for (ElementLabelSpec label : elSpec.label) {
				label.style = hcTool.adjustText(label.style, true);
			}
		}
	}

	/**
	 * An existing tooltip is never replaced; a new one lists every color field, comma-separated.
	 */
	protected void addTooltips(ElementsSpec elSpec, List<FieldValueRefSpec> fields) {
		if (fields.isEmpty() || elSpec.tooltip != null) {
			return;
		}
		TooltipSpec tipSpec = new TooltipSpec();
		tipSpec.content = addFieldValues(fields, new ArrayList<Object>(), true);
		elSpec.tooltip = new TooltipSpec[] { tipSpec };
	}

	/**
	 * Copies the first label's content, records which fields it already shows, and appends only
	 * the missing ones without duplicates. Content [region] with fields region and year becomes
	 * [region, ", ", year]. The caller has checked that this content is non-null.
	 */
	private void addColorFieldsIfNeeded(ElementsSpec elSpec,
			List<FieldValueRefSpec> fields) {
		Map<String, String> fieldsWithAes = new HashMap<String, String>();
		ArrayList<Object> content = new ArrayList<Object>();
		ElementLabelSpec label = elSpec.label[0];
		for (Object originalContent : label.content) {
			content.add(originalContent);
			if (originalContent instanceof FieldValueRefSpec) {
				String $ref = ((FieldValueRefSpec) originalContent).$ref;
				fieldsWithAes.put($ref, $ref);
			}
		}
		List<FieldValueRefSpec> fieldsToAdd = new ArrayList<FieldValueRefSpec>();
		for (FieldValueRefSpec field : fields) {
			if (fieldsWithAes.get(field.$ref) == null) {
				fieldsToAdd.add(field);
				fieldsWithAes.put(field.$ref, field.$ref);
			}
		}
		if (fieldsToAdd.isEmpty()) {
			return;
		}
		label.content = addFieldValues(fieldsToAdd, content, false);
	}

	/**
	 * Passing first as true suppresses the leading separator; false puts ", " before every field,
	 * for appending to existing content. The content list is modified and then returned as an
	 * array.
	 */
	protected Object[] addFieldValues(List<FieldValueRefSpec> fields,
			ArrayList<Object> content, boolean first) {
		for (FieldValueRefSpec field : fields) {
			if (! first) {
				content.add(", ");
			}
			first = false;
			content.add(field);
		}
		return content.toArray();
	}

	private void convertTextElement(ElementsSpec elSpec) {
		// Only unpositioned text gets the color-text pass and a background pushed away from the
		// text.
		if (elSpec.positioning == null) {
			elSpec.style = hcTool.adjustColorText(elSpec.style, true);
			elSpec.textBackgroundStyle = hcTool.adjustElementAwayFromText(elSpec.textBackgroundStyle);
		}
		elSpec.style = hcTool.adjustText(elSpec.style, true);
		if (elSpec.label != null) {
			for (ElementLabelSpec labSpec : elSpec.label) {
				labSpec.backgroundStyle = hcTool.adjustElementAwayFromText(labSpec.backgroundStyle);
				labSpec.style = hcTool.adjustText(labSpec.style, true);
			}
		}
		// isCategorical accepts null fields, so color aesthetics without a field are still
		// adjusted, as non-categorical.
		if (elSpec.color != null || elSpec.styleBy != null) {
			if (elSpec.color != null) {
				for (AestheticSpec aesthetic : elSpec.color) {
					boolean isCat = isCategorical(aesthetic.field);
					hcTool.adjustColorAestheticTowardForeground(aesthetic,
							isCat);
				}
			}
			if (elSpec.styleBy != null) {
				for (AestheticSpec aesthetic : elSpec.styleBy) {
					if (aesthetic.field != null) {
						hcTool.adjustStyleByAestheticTowardForeground(aesthetic);
					}
				}
			}
		}
	}

	/**
	 * The axis value may be a single AxisSpec or an array of them.
	 */
	private void convertDimensionAxes(Object axes) {
		if (axes == null) {
			return;
		}
		if (BasicFactory.isArray(axes)) {
			Object[] axisArray = (Object[]) axes;
			for (Object axis : axisArray) {
				convertAxis((AxisSpec) axis);
			}
		} else {
			convertAxis((AxisSpec) axes);
		}
	}

	protected void convertAxis(AxisSpec axis) {
		// Grid bands are removed outright instead of adjusted.
		axis.gridBand = null;
		axis.lineStyle = hcTool.adjustForegroundGuide(axis.lineStyle, true);
		axis.gridStyle = hcTool.adjustForegroundGuide(axis.gridStyle, false);
		axis.markStyle = hcTool.adjustMarkStyle(axis.markStyle);
		axis.boxStyle = hcTool.adjustBackground(axis.boxStyle, false);
		axis.titleStyle = hcTool.adjustText(axis.titleStyle, true);
		axis.tickStyle = hcTool.adjustTickStyle(axis.tickStyle);
	}

	private void convertLegends(LegendSpec[] legends) {
		if (legends == null) {
			return;
		}
		for (LegendSpec legend : legends) {
			convertLegend(legend);
		}
	}

	protected void convertLegend(LegendSpec legend) {
		legend.tickStyle = hcTool.adjustText(legend.tickStyle, true);
		legend.boundsStyle = hcTool.adjustBackground(legend.boundsStyle, false);
		legend.titleStyle = hcTool.adjustColorText(legend.titleStyle, true);
		// When there is no label style, the adjusted tick style becomes the label style and the
		// tick style is cleared; otherwise the label style is adjusted on its own.
		if (legend.tickStyle != null && legend.labelStyle == null) {
			// Move the adjusted tick style over to the label style.
			legend.labelStyle = legend.tickStyle;
			legend.tickStyle = null;
		} else {
			legend.labelStyle = hcTool.adjustText(legend.labelStyle, true);
		}
		// Only bounds locations are expanded; any other location type is left as is.
		if (legend.location != null && legend.location instanceof BoundsSpec) {
			expandBoundsSpec((BoundsSpec) legend.location);
		}
		legend.itemBoxStyle = hcTool.adjustBackground(legend.itemBoxStyle, false);
	}

	private void convertTitles(TitleSpec[] titles) {
		if (titles == null) {
			return;
		}
		for (TitleSpec title : titles) {
			convertTitle(title);
		}
	}

	private void convertTitle(TitleSpec title) {
		title.backgroundStyle = hcTool.adjustBackground(title.backgroundStyle, false);
		title.style = hcTool.adjustColorText(title.style, true);
	}

	/**
	 * Modifies the spec in place. Titles and legends are converted before dataSpecs is set, so
	 * categorical lookups work only in the grammars, and dataSpecs is cleared afterwards.
	 */
	public void convert(VisJSONSpec spec) {
		fieldMap = null;
		convertTitles(spec.titles);
		convertLegends(spec.legends);
		dataSpecs = spec.data;
		// Any existing page style is discarded and replaced by a white fill adjusted as a
		// background.
		StyleSpec style = new StyleSpec();
		style.fill = "white";
		spec.style = hcTool.adjustBackground(style, false);
		expandSizeSpec(spec.size);
		convertGrammars(spec.grammar);
		dataSpecs = null;
	}

	/** Get a copy of the parameters used to initialize this converter. */
	public ContrastParameters getContrastParameters() {
		return params.copy();
	}
}
