package com.ibm.vis.internal.accessibility.description;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.internal.accessibility.AccessibilityBuilder;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FacetFieldSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.StringValueSpec;
import com.ibm.vis.spec.internal.TitleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
@Copyright("\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"(C) Copyright IBM Corp. 2014\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
"\r\n") //$NON-NLS-1$
public class SimpleChartDescriber {
	private static final String CATEGORIES = "categories"; //$NON-NLS-1$
	private static final String RANGE = "range"; //$NON-NLS-1$
	private static final String ROWS = "rows"; //$NON-NLS-1$
	private static final String MIN_VALUE = "minValue"; //$NON-NLS-1$
	private static final String MAX_VALUE = "maxValue"; //$NON-NLS-1$
	private static final String MIN_VALUES = "minValues"; //$NON-NLS-1$
	private static final String MAX_VALUES = "maxValues"; //$NON-NLS-1$
	private static final String FIELD_DESCRIPTIONS = "fieldDescriptions"; //$NON-NLS-1$
	private static final String Y_AXIS = "y"; //$NON-NLS-1$
	private static final String X_AXIS = "x"; //$NON-NLS-1$
	private VisJSONSpec spec;

	public SimpleChartDescriber( VisJSONSpec spec )
	{
		this.spec = spec;
	}

	/**
	 * Only a spec with one grammar and one element is described; lines are joined with two spaces
	 * and a newline.
	 */
	public String getDescription() {
		// too hard with so many specs
		if( this.spec.grammar.length > 1 ) {
			return null;
		}

		ElementsSpec[] elements = this.spec.grammar[0].elements;

		// too hard with so many elements
		if( elements.length > 1 ) {
			return null;
		}

		DescriptionRule descRule = DescriptionRules.findBestMatch(elements[0], this.spec.grammar[0]);

		// We haven't created a matching rule for this chart so bail
		if( descRule == null ) {
			return null;
		}
		
		List<String> descArray = createDescription(descRule, elements[0], 
				this.spec.grammar[0].facet );
		if (descArray == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(descArray.get(0));
		for (int i = 1, length = descArray.size(); i < length; i++)
		{
			sb.append("  \n").append(descArray.get(i)); //$NON-NLS-1$
		}		
		return sb.toString();	
		
	}

	/**
	 * Create the description
	 *
	 * @param rule the {@link DescriptionRule} matching the chart
	 * @param elements the {@link ElementsSpec} of the chart
	 * @param facet the {@link FacetSpec} of the chart or null if there are no facets
	 *
	 * @return A description of a chart
	 */
	private List<String> createDescription( DescriptionRule rule, ElementsSpec elements, FacetSpec facet ) {
		// The title, when present, is always the first line; the chart name follows it.
		List<String> descArray = getTitle();;
		if( descArray == null ) {
			descArray = new ArrayList<String>();
		}
		FacetInfo facetInfo = rule.getMatchingFacet( facet );
		if( facetInfo == null ) {
			descArray.add( rule.getName() );
		} else {
			descArray.add( facetInfo.updateChartName( rule.getName() ) );
		}

		DataInfo dataInfo = rule.getInfo();

		DataSpec data = getData( elements );

		// get each of the field specs
		FieldSpec xField = getFieldSpec( elements, 1 );
		FieldSpec yField = getFieldSpec( elements, 0 );

		ArrayList<FieldSpec> columnList = getFieldsOfInterest( xField, yField, elements, rule, data );

		// arrays of the special fields we've found
		FieldSpec[] indexFields = columnList.toArray( new FieldSpec[columnList.size()] );

		int[] columns = buildRowColumns( indexFields, data );

		// When X and Y are distinct fields the extremes are ranked by column 1 instead of column
		// 0.
		boolean xyAreDifferent = ( ( xField != null ) && ( yField != null ) && ( xField != yField ) );

		if( dataInfo.rowCount ) {
			addRowCount( data, descArray );
		}

		if( dataInfo.categories ) {
			addCategories( xField, yField, indexFields, descArray );
			addCategoriesForFaceting( facetInfo, facet, descArray );
		}

		String fieldDescriptions = buildFieldDescription( indexFields );

		// Extremes need at least one column of interest and a resolved data set, since
		// getEndValueTuples reads data.rows.
		if( (  dataInfo.maxValues ) && 
				( columns.length > 0 ) &&
				( data != null ) ) {
			A11yValueTuple[] maxs = getEndValueTuples( data, columns, indexFields, 
					xyAreDifferent ? 1 : 0, true );
			String locString = ( maxs.length == 1 ) ? MAX_VALUE : MAX_VALUES;
			addValueTuples( Internationalization.getString( locString ), maxs, 
					fieldDescriptions, descArray );
		}


		if( (  dataInfo.minValues ) &&
				( columns.length > 0 ) &&
				( data != null ) ) {
			A11yValueTuple[] mins = getEndValueTuples( data, columns, indexFields,
					xyAreDifferent ? 1 : 0, false );
			String locString = ( mins.length == 1 ) ? MIN_VALUE : MIN_VALUES;
			addValueTuples( Internationalization.getString( locString ), mins, 
					fieldDescriptions, descArray );
		}

		if( dataInfo.rangeY && 
				( yField != null ) &&
				( data != null ) ) {
			addRange( data, yField, descArray, Internationalization.getString( Y_AXIS ) );
		}

		if( dataInfo.rangeX && 
				( xField != null ) &&
				( data != null ) ) {
			addRange( data, xField, descArray, Internationalization.getString( X_AXIS ) );
		}


		// An empty list becomes null so getDescription can skip the chart.
		return descArray.isEmpty() ? null : descArray;
	}

	/**
	 * Add categories for the faceted fields.
	 * 
	 * @param facetInfo 	The ChartInfo which contains the facet descriptions.
	 * @param facet			The FacetSpec for the chart.
	 * @param descArray		The array of descriptions.
	 */
	private void addCategoriesForFaceting(FacetInfo facetInfo, 
			FacetSpec facet,
			List<String> descArray) {
		// Nothing is added unless both a matching facet rule and a facet spec exist.
		if (facetInfo == null || facet == null) {
			return;
		}
		FacetFieldSpec[] fields = facet.fields;
		for (FacetFieldSpec ff : fields) {
			FieldRefSpec f = ff.field;
			if (f != null && f.$ref != null) {
				FieldSpec facetField = getFieldSpecFromId(f.$ref);
				if (facetField != null) {
					String fieldName = getFieldName(facetField);
					StringBuilder sb = new StringBuilder(facetInfo.getFacetName(fieldName));
					// The category count is appended only for categorical facet fields; other
					// fields get just the facet name.
					if (facetField.categories != null) {
						sb.append(Internationalization.getString(CATEGORIES));
						sb.append(facetField.categories.length);
					}
					descArray.add(sb.toString());
				}
			}
		}
	}

	/**
	 * Produces "(a, b)" using the localized comma, or null when there are no fields.
	 */
	private String buildFieldDescription(FieldSpec[] indexFields) {
		if ((indexFields == null) || (indexFields.length < 1)) {
			return null;
		}
		String comma = Internationalization.getString( "comma" ); //$NON-NLS-1$
		StringBuilder fldList = new StringBuilder( "(" ); //$NON-NLS-1$
		for( int i = 0; i < indexFields.length; ++i ) {
			fldList.append( getFieldName( indexFields[i] ) );
			if( i < indexFields.length - 1 ) {
				fldList.append( comma );
			}
		}
		fldList.append( ")" ); //$NON-NLS-1$
		return fldList.toString();
	}

	/**
	 * Missing fields resolve to column 0 because getFieldIndex falls back to 0.
	 */
	private int[] buildRowColumns( FieldSpec[] indexFields, DataSpec data ) {
		int[] cols = new int[indexFields.length];
		for( int i = 0; i < indexFields.length; ++i ) {
			cols[i] = getFieldIndex( indexFields[i], data );
		}
		return cols;
	}

	/**
	 * Order is X, then Y, then aesthetic fields, with duplicates dropped, and this order drives
	 * the column order of the value tuples.
	 */
	private ArrayList<FieldSpec> getFieldsOfInterest( FieldSpec xField, 
			FieldSpec yField, 
			ElementsSpec elements,
			DescriptionRule rule, 
			DataSpec data ) {
		ArrayList<FieldSpec> columnList = new ArrayList<FieldSpec>();
		addUniqueField( xField, columnList );
		addUniqueField( yField, columnList );
		AestheticInfo aestheticInfo = rule.getAestheticInfo();
		if( aestheticInfo != null ) {
			List<FieldSpec> flds = aestheticInfo.getFields( elements, data );
			for( FieldSpec f : flds ) {
				addUniqueField( f, columnList );
			}
		}
		return columnList;
	}

	/**
	 * Duplicates are detected by equals, so the same field used on two roles appears once.
	 */
	private void addUniqueField( FieldSpec field, ArrayList<FieldSpec> fields ) {
		if( ( field != null ) && !fields.contains( field ) ) {
			fields.add( field );
		}
	}

	/**
	 * Add the range for a field
	 *
	 * @param data the {@link DataSpec}
	 * @param dataField the {@link FieldSpec}
	 * @param descArray the description array to which the range description will be added
	 * @param axisName the name of the axis or null
	 */
	private void addRange( DataSpec data, FieldSpec dataField, List<String> descArray, String axisName ) {

		// The axis name, when given, is inserted between the field name and the range text.
		Range r = getRange( data, dataField );
		if( r != null ) {
			String rangeString = Internationalization.getString( RANGE );
			String comma = Internationalization.getString( "comma" ); //$NON-NLS-1$
			String s = ( axisName == null )
					? ( getFieldName( dataField ) + rangeString + 
							MathUtil.s4( r.getMin() ).toString() + comma  +
							MathUtil.s4( r.getMax() ).toString() )
									: ( getFieldName( dataField ) + " " + axisName + rangeString + 
											MathUtil.s4( r.getMin() ).toString() + comma +
											MathUtil.s4( r.getMax() ).toString() );
			descArray.add( s );
		}
	}

	/**
	 * Add descriptions of the categories for each of the {@link FieldSpec}s that have categories.
	 *   This is checked in the following order X, Y, then the other fields of interest;
	 *   for X or Y only the first encountered is reported.
	 *
	 * @param xField the X field
	 * @param yField the Y field
	 * @param mainElementFields the other fields of interest
	 * @param descArray the array to which the description will be added to
	 */
	private void addCategories( FieldSpec xField, FieldSpec yField, FieldSpec[] mainElementFields,
			List<String> descArray ) {
		// For X or Y only the first categorical one is reported; other fields are listed only when
		// neither X nor Y has categories.
		String categoryKey = " " + Internationalization.getString( CATEGORIES ); //$NON-NLS-1$
		if( ( xField != null ) && ( xField.categories != null ) ) {
			String localizedString = 
					AccessibilityBuilder.ParseLocalizationString(categoryKey, 
							String.valueOf(xField.categories.length), 1);
			descArray.add( getFieldName( xField ) + localizedString );
		} else if( ( yField != null ) && ( yField.categories != null ) ) {
			String localizedString =
					AccessibilityBuilder.ParseLocalizationString(categoryKey, 
							String.valueOf(yField.categories.length), 1);
			descArray.add( getFieldName( yField ) + localizedString );
		} else if( ( mainElementFields != null ) && ( mainElementFields.length > 0 ) ) {
			for( int i = 0; i < mainElementFields.length; ++i ) {
				// Entries in mainElementFields are assumed non-null, which addUniqueField
				// guarantees.
				if( mainElementFields[i].categories != null ) {
					String localizedString =
					AccessibilityBuilder.ParseLocalizationString(categoryKey, 
							String.valueOf(mainElementFields[i].categories.length), 1);
					descArray.add( getFieldName( mainElementFields[i] ) + localizedString );
				}
			}
		}
	}

	private void addRowCount( DataSpec data, List<String> descArray ) {
		int nrows = data.rows.length;
		String s = Internationalization.getString( ROWS ) + nrows;
		descArray.add( s );
	}

	private void addValueTuples( String valueMsg, A11yValueTuple[] valueTuples, String fieldDescr,
			List<String> descArray )
	{
		if( ( valueTuples == null ) || ( valueTuples.length < 1 ) ) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if( valueMsg != null ) {
			// With several tuples the count fills the first placeholder of the message; a single
			// tuple uses the message unchanged.
			if( valueTuples.length > 1 ) {
				String m = AccessibilityBuilder.ParseLocalizationString(valueMsg, 
						String.valueOf(valueTuples.length), 1);
				sb.append( m );
				sb.append(" ");  //$NON-NLS-1$
			} else {
				sb.append( valueMsg );
				sb.append(" "); //$NON-NLS-1$
			}
		}

		if( fieldDescr != null ) {
			sb.append(
					AccessibilityBuilder.ParseLocalizationString(Internationalization.getString( FIELD_DESCRIPTIONS ) + " ", 
					fieldDescr, 1));
		}
		String comma = Internationalization.getString( "comma" ); //$NON-NLS-1$

		for( int i = 0; i < valueTuples.length; ++i ) {
			if( i > 0 ) {
				sb.append( comma );
			}
			sb.append( valueTuples[i].toString() );
		}
		descArray.add( sb.toString() );

	}

	/**
	 * Only the first title is used; a title that renders empty yields null.
	 */
	private List<String> getTitle() {
		TitleSpec[] titles = spec.titles;
		if( titles == null ) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		String title = makeTitleString( titles[0] );
		if( title != null ) {
			result.add( title );
		}
		return result.isEmpty() ? null : result;
	}

	private String makeTitleString( TitleSpec titleSpec ) {
		StringBuilder sb = new StringBuilder();
		// Plain strings, literal values and field references are concatenated; other content kinds
		// are skipped.
		for( Object s : titleSpec.content ) {
			if( BasicFactory.isString( s ) ) {
				sb.append( (String)s );
			} else if( s instanceof StringValueSpec ) {
				StringValueSpec v = (StringValueSpec)s;
				sb.append( v.value );
			} else if( s instanceof FieldValueRefSpec ) {
				FieldValueRefSpec r = (FieldValueRefSpec)s;
				FieldSpec f = getFieldSpecFromId( r.$ref );
				if( f != null ) {
					sb.append( getFieldName( f ) );
				}
			}
		}
		return ( sb.length() > 0 ) ? sb.toString() : null;
	}

	/**
	 * An empty or null label falls back to the field id.
	 */
	private String getFieldName( FieldSpec dataField ) {
		return ( ( dataField.label == null ) || ( dataField.label.length() < 1 ) ) ? dataField.id
				: dataField.label;
	}

	/**
	 * Position 0 is Y and position 1 is X; null is returned when that position or its field is
	 * absent.
	 */
	private FieldSpec getFieldSpec( ElementsSpec elements, int nth ) {

		if( ( elements.position == null ) || ( elements.position.length < ( nth + 1 ) ) ) {
			return null;
		}

		FieldValueRefSpec f = elements.position[nth].field;
		return ( f == null ) ? null : getFieldSpecFromId( f.$ref );
	}

	private DataSpec getData( ElementsSpec elements ) {

		// Without an explicit data reference the first data set is used, or null when there is
		// none.
		if( elements.data == null ) {
			return ( ( spec.data == null ) || ( spec.data.length < 1 ) ) ? null : spec.data[0];

		}
		String id = elements.data.$ref;
		for( DataSpec ds : spec.data ) {
			if( ds.id.equals( id ) ) {
				return ds;
			}
		}
		return null;
	}

	/**
	 * Return the range of values represented in the dataSpec & fieldSpec
	 *
	 * @param data the {@link DataSpec} representing the data
	 * @param field the {@link FieldSpec}that indicates which column contains the data of interest
	 *
	 * @return {@link Range} the MIN and MAX values contained in the the {@link DataSpec} & {@link FieldSpec}
	 */
	private Range getRange( DataSpec data, FieldSpec field ) {
		int col = getFieldIndex( field, data );

		// If every value is NaN or there are no rows, the range stays at min MAX_VALUE and max
		// -MAX_VALUE.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for( double[] rowDouble : data.rows ) {
			if( !Double.isNaN( rowDouble[col] ) ) {
				double d = rowDouble[col];
				if( min > d ) {
					min = d;
				}
				if( max < d ) {
					max = d;
				}
			}
		}
		return new Range( min, max );
	}

	/**
	 * Rows with NaN in the ranking column are skipped, and fewer than two usable rows give an
	 * empty result.
	 */
	private A11yValueTuple[] getEndValueTuples( DataSpec data, int[] columns, FieldSpec[] fields,
			int col, boolean getMax ) {
		// build a list of value tuples
		List<A11yValueTuple> vt = new ArrayList<A11yValueTuple>();
		for( double[] rowDouble : data.rows ) {
			if( !Double.isNaN( rowDouble[columns[col]] ) ) {
				vt.add( new A11yValueTuple( rowDouble, columns ) );
			}
		}

		// too few
		int numRows = vt.size();
		if( numRows < 2 ) {
			return new A11yValueTuple[0];
		}

		// Sort by the column
		A11yValueTuple[] a11yValueTuples = vt.toArray( new A11yValueTuple[vt.size()] );
		// Which end is taken for getMax depends on the comparator order: the leading entries are
		// used for max and the trailing ones for min.
		Arrays.sort( a11yValueTuples, new A11yValueTupleComparator( col ) );

		// number of tuples to keep
		int numSaved = ( numRows > 11 ) ? 3 : ( numRows < 4 ) ? 1 : 2;

		A11yValueTuple[] keepers = new A11yValueTuple[numSaved];
		if( getMax ) {
			for( int i = 0; i < numSaved; ++i ) {
				keepers[i] = a11yValueTuples[i];
				// format mutates the shared tuple in place before it is returned.
				keepers[i].format( fields );
			}
		} else {
			for( int i = 0; i < numSaved; ++i ) {
				keepers[i] = a11yValueTuples[numRows - 1 - i];
				keepers[i].format( fields );
			}
		}

		return keepers;
	}

	/**
	 * Matching is by reference identity; a field not found in data returns 0, not -1.
	 */
	private int getFieldIndex( FieldSpec dataField, DataSpec data ) {
		for( int i = 0; i < data.fields.length; ++i ) {
			if( data.fields[i] == dataField ) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Searches every data set in order and returns the first field whose id equals ref.
	 */
	private FieldSpec getFieldSpecFromId( String ref )
	{
		FieldSpec[] fs;

		for( DataSpec ds : spec.data ) {
			fs = ds.fields;
			if( fs != null ) {
				for( FieldSpec f : fs ) {
					if( ref.equals( f.id ) ) {
						return f;
					}
				}
			}
		}
		return null;
	}
}
