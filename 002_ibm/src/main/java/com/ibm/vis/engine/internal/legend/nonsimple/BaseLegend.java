/*
 * Shared base for legends drawn through the parent's separate legend Vis. It holds the legend
 * spec, the legend index, the aesthetics the legend shows and the parent Vis, and it builds the
 * legend title. makeTitles turns either the spec's explicit title or the first aesthetic's base
 * field name into a single bold TitleSpec. makeTitleContent resolves field references against the
 * parent Vis. getTitleSize renders only those titles through the legend Vis to measure them, and
 * subclasses reuse addVersion and makeGrammarStyle when they build their own specs.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.ArgumentSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.ImageSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.SizeSpec;
import com.ibm.vis.spec.internal.StringValueSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TitleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.List;

class BaseLegend extends ContentFrame {

	protected final LegendSpec legendSpec;
	protected final int legendIndex;
	protected final List<Aesthetic> aesthetics;
	/**
	 * Null when the aesthetics list is null or empty, so every use of it has to allow for a
	 * missing aesthetic.
	 */
	protected final Aesthetic firstAesthetic;
	protected final Vis parentVis;

	private double defaultTitlePadding = 5;

	BaseLegend(Vis vis, LegendSpec spec, int legendIndex,
			List<Aesthetic> aesthetics) {
		this.parentVis = vis;
		this.legendSpec = spec;
		this.legendIndex = legendIndex;
		this.aesthetics = aesthetics;
		if (aesthetics == null || aesthetics.size() == 0)
			this.firstAesthetic = null;
		else
			this.firstAesthetic = aesthetics.get(0);

		// The id is "L" followed by the index, so legend index 2 gets the id "L2".
		setId("L" + legendIndex);
		setBackgroundIdSuffixes("-legendBackgroundStroke",
				"-legendBackgroundFill"); //$NON-NLS-1$ //$NON-NLS-2$

		setStyle(spec.boundsStyle);
		setRequiresBackgroundShape(false);
	}

	protected void addVersion(VisJSONSpec spec) {
		spec.version = "7.2";
	}

	protected StyleSpec makeGrammarStyle() {
		StyleSpec style = new StyleSpec();
		style.fill = "transparent";
		return style;
	}

	/**
	 * Measures the title by building a spec that holds only the titles, with its width set to
	 * parentWidth (parentHeight is not read), and rendering it with no extent. Returns 0 by 0 when
	 * makeTitles produces no title.
	 */
	protected Dim getTitleSize(Double parentWidth, Double parentHeight) {
		VisJSONSpec spec = new VisJSONSpec();
		spec.titles = makeTitles();
		addVersion(spec);

		if (spec.titles != null) {
			spec.size = new SizeSpec();
			spec.size.width = parentWidth;
		} else
			spec = null;

		if (spec == null)
			return new Dim(0, 0);

		Vis legendVis = parentVis.getLegendVis();
		VisState state = legendVis.setTypedSpecification(spec);
		SceneTree sceneTree = legendVis.makeSceneTree(null, state)
				.getSceneTree();
		return sceneTree.getSize();
	}

	//----------------------------------------------------------------------------------
	// Titles
	//----------------------------------------------------------------------------------

	protected TitleSpec[] makeTitles() {
		// An explicitly empty title array means no title at all, while a null title falls back to
		// the first aesthetic's field name below.
		if (legendSpec.title != null && legendSpec.title.length == 0) // avoid
																		// creating
																		// an
																		// empty
																		// title
			return null;

		Object[] content;
		if (legendSpec.title != null) {
			content = makeTitleContent(parentVis, legendSpec.title);
		} else {
			Field baseField = null;
			if ( (firstAesthetic != null) && (firstAesthetic.valueProvider != null )  ) {
				baseField = firstAesthetic.valueProvider.getBaseField();
			}
	
			if (baseField == null)
				return null;

			// The field's label is preferred, then its id, and "Field" is used when both are null.
			String fieldTitle = baseField.label != null ? baseField.label : baseField.id;
			if (fieldTitle == null)
				fieldTitle = "Field";
			String strContents[] = { fieldTitle };

			content = strContents;
		}

		TitleSpec titleSpec = new TitleSpec();
		titleSpec.type = "title";
		titleSpec.content = content;
		titleSpec.style = legendSpec.titleStyle;
		// titleSpec.style is the same object as legendSpec.titleStyle, so these defaults are
		// written into the legend spec itself. Bold is applied only when there is no font object
		// at all; a font without a weight keeps its null weight. Padding is defaulted only when
		// this branch runs.
		if (legendSpec.titleStyle == null
				|| legendSpec.titleStyle.font == null
				|| legendSpec.titleStyle.font.weight == null) {
			if (titleSpec.style == null) {
				titleSpec.style = new StyleSpec();
			}
			if (titleSpec.style.font == null) {
				titleSpec.style.font = new FontSpec();
				titleSpec.style.font.weight = "bold";
			}
			if (titleSpec.style.padding == null) {
				titleSpec.style.padding = defaultTitlePadding;
			}
		}
		TitleSpec[] titles = { titleSpec };
		return titles;
	}

	/**
	 * Returns a new array of the same length. Resolvable field references become StringValueSpec
	 * entries that carry the field's label (or its id) with the reference's style. Unresolved
	 * references, ArgumentSpec and ImageSpec entries become "", and every other entry is passed
	 * through unchanged.
	 */
	static Object[] makeTitleContent(Vis vis, Object[] content) {
		Object[] result = new Object[content.length];
		for (int i = 0; i < content.length; i++) {
			if (content[i] instanceof FieldValueRefSpec) {
				FieldValueRefSpec opRefSpec = (FieldValueRefSpec) content[i];
				IdentifiableItem id = vis.getByID(opRefSpec.$ref);
				if (id instanceof Field) {
					Field field = (Field) id;
					StringValueSpec strSpec = new StringValueSpec();
					strSpec.style = opRefSpec.style;
					strSpec.value = field.label != null ? field.label : field.id;
					result[i] = strSpec;
				}
				// If we cannot find the field, we default to the empty
				// string
				else {
					result[i] = ""; //$NON-NLS-1$
				}
			} else if (content[i] instanceof ArgumentSpec
					|| content[i] instanceof ImageSpec) {
				result[i] = ""; //$NON-NLS-1$
			} else {
				result[i] = content[i];
			}
		}
		return result;
	}

	/**
	 * This takes effect only for titles built after the call, and only where the title style sets
	 * no padding of its own.
	 */
	protected void setDefaultTitlePadding(double value) {
		defaultTitlePadding = value;
	}
}
