/*
 * Turns one facet field into a single row of panels, one per category. The constructor puts a
 * generated one-category field in front as the row facet and makes the real field the column
 * facet. It appends that field to the chosen data set's fields and spec, then calls
 * specificationDataUpdated to add a matching column to every data row. Both the Vis data and the
 * current spec are changed in place.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FacetFieldSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FieldSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel faceting that lays out a single facet field horizontally, using a dummy single-category
 * row facet field.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class FacetMethodPanelHorizontal extends FacetMethodPanel
{

    private static final String DUMMY_FIELD_CAT = "_cat";
    private static final String DUMMY_FIELD_PFX = "PanelHorizwlipwl_";

    private int dataIndex;

    /**
     * The ID ends with the total field count over all data sets, e.g. data sets with 3 and 4
     * fields give DUMMY_FIELD_PFX + "7".
     */
    private String nextDummyFieldId(Vis vis)
    {
        int count = 0;
        Data[] visData = vis.getData();
        for (Data data : visData)
        {
            count += data.fields.length;
        }
        return DUMMY_FIELD_PFX + count;
    }

    public FacetMethodPanelHorizontal(FacetSpec facetSpec, FacetField[] facetFields, Vis vis,
            Object facetPadding)
    {
        super(facetSpec, facetFields, vis, facetPadding);
        // Checked after the superclass has already built its row and column indices from the given
        // fields.
        if (this.facetFields.length != 1)
        {
            throw new SpecException(
                    "The panelHorizontal method requires that there be one and only one facet field.",
                    ErrorCode.SPEC_INVALID_VALUE, null);
        }

        // a dummy field to specify facet ordering order
        String dummyFieldId = nextDummyFieldId(vis);

        FacetFieldSpec dummySpec = new FacetFieldSpec();
        dummySpec.field = new FieldRefSpec();
        dummySpec.field.$ref = dummyFieldId;

        Field inField = facetFields[0].getField();
        FieldSpec fieldSpec = new FieldSpec();
        // A single category puts every row into the same row facet.
        fieldSpec.categories = new String[] { dummyFieldId + DUMMY_FIELD_CAT };
        fieldSpec.id = dummyFieldId;
        dataIndex = 0;
        int data = vis.getData().length;
        // With several data sets, the last one whose field at the facet field's index has the same
        // ID is used; with one data set it is index 0.
        if (data > 1)
        {
            for (int i = 0; i < data; i++)
            {
                Field[] dataFields = vis.getData()[i].fields;
                if (inField.getIndex() < dataFields.length
                        && inField.id.equals(dataFields[inField.getIndex()].id))
                {
                    dataIndex = i;
                }
            }
        }

        Field[] dataFields = vis.getData()[dataIndex].fields;

        // use the unit of the underlying field in the facet
        Field dummyField = Field.createSimpleField(vis, fieldSpec, vis.getData()[dataIndex],
                dataFields.length, inField.unit);
        
        // The generated field goes first as the row facet; the real field becomes the column
        // facet.
        FacetField[] newFacetFields = new FacetField[2];
        newFacetFields[0] = new FacetField(dummySpec, dummyField);
        newFacetFields[1] = this.facetFields[0];
        this.facetFields = newFacetFields;

        // update the data and field specs to have the extra optional columns 
        List<Field> fields = new ArrayList<Field>();
        for (int i = 0; i < dataFields.length; i++)
        {
            fields.add(dataFields[i]);
        }
        fields.add(dummyField);
        // The list is one longer than dataFields, so toArray allocates a new array rather than
        // filling the old one.
        vis.getData()[dataIndex].fields = fields.toArray(dataFields);

        List<FieldSpec> fieldSpecs = new ArrayList<FieldSpec>();
        FieldSpec[] originalSpecs = vis.getCurrentSpec().data[dataIndex].fields;
        for (int i = 0; i < originalSpecs.length; i++)
        {
            // The existing spec fields are copied before the new spec is appended.
            fieldSpecs.add((FieldSpec) originalSpecs[i].copy());
        }
        fieldSpecs.add(fieldSpec);
        vis.getCurrentSpec().data[dataIndex].fields = fieldSpecs.toArray(originalSpecs);

        fieldSpecs.add(fieldSpec);
        // Runs last, after the field and spec have been appended, so the rows get their extra
        // column to match.
        specificationDataUpdated();

    }

    @Override
    public void specificationDataUpdated()
    {
        double[] newRow = null;
        List<Row> rows = new ArrayList<Row>();
        List<double[]> dataRows = new ArrayList<double[]>();
        // Rebuilds every row of the selected data set with one extra trailing value.
        Row[] oldRows = getVis().getData()[dataIndex].rows;
        int n = oldRows.length;
        for (int i = 0; i < n; i++)
        {
            newRow = new double[oldRows[i].data.length + 1];
            for (int j = 0; j < oldRows[i].data.length; j++)
            {
                newRow[j] = oldRows[i].data[j];
            }
            
            // dummy column always gets a value of zero
            newRow[oldRows[i].data.length] = 0.0;

                                                                       
            Row r = Row.createRow(newRow, i);
            // Each new row is linked to its source row through shareOriginalRows.
            r.shareOriginalRows(oldRows[i]);
            rows.add(r);
            dataRows.add(newRow);
            newRow = null;
        }

        // The widened rows replace the data set's rows and also become the spec's inline rows.
        getVis().getData()[dataIndex].rows = rows.toArray(new Row[n]);
        DataSpec dataSpec = getVis().getCurrentSpec().data[dataIndex];
        dataSpec.rows = dataRows.toArray(new double[n][]);
        // Provider and source are cleared, so the spec describes this data set only by the inline
        // rows set just above.
        dataSpec.provider = null;
        dataSpec.source = null;
    }
}
