/*
 * Swaps the data sources of a visualization spec and rewrites the field references in its grammars
 * to point at the matching fields of the new data. changeData first builds two maps: old field id
 * to new field id, and new field id to the id of the data source that owns it. It then walks each
 * grammar's elements, axis titles and facet, and overwrites each $ref through the first map. For
 * elements it also repoints the element's data reference through the second map. The first map is
 * built from spec.data, so the new sources may only be assigned after it exists.
 */
package com.ibm.vis.actions.internal;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.DataRefSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FacetFieldSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.TooltipSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Product\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DataAction 
{

    public void changeData(VisJSONSpec spec, DataSpec[] newData)
    {
        // Keys are old field ids and values are new field ids, built while spec.data still holds
        // the old sources.
        LinkedHashMap<String, String> oldDataId2NewDataIdMap = makeFieldMap(spec.data, newData);
        LinkedHashMap<String, String> fieldId2DataIdMap = makeDataMap(newData);
        
        for (GrammarSpec grammarSpec : spec.grammar)
        {
            updateReferencesInElements(oldDataId2NewDataIdMap, fieldId2DataIdMap, grammarSpec.elements);
            updateReferencesInDimensions(oldDataId2NewDataIdMap, grammarSpec.coordinates.dimensions);
            updateReferencesInFacet(oldDataId2NewDataIdMap, grammarSpec.facet);
        }
        // The old sources are dropped only here, after makeFieldMap has already read their field
        // ids.
        spec.data = newData;
    }

    private void updateReferencesInFacet(LinkedHashMap<String, String> oldDataId2NewDataIdMap, FacetSpec facetSpec)
    {
        if (facetSpec == null)
            return;
        
        for (FacetFieldSpec facetFieldSpec : facetSpec.fields) 
        {
            // An id that is absent from the map is written back as null, because LinkedHashMap.get
            // returns null for a missing key.
            facetFieldSpec.field.$ref = oldDataId2NewDataIdMap.get(facetFieldSpec.field.$ref);
        }
    }

    private void updateReferencesInDimensions(LinkedHashMap<String, String> oldDataId2NewDataIdMap, DimensionSpec[] dimensionSpecs)
    {
        // Only axis titles are remapped here; a dimension with no axis array, or an empty one, is
        // skipped.
        for (DimensionSpec dimensionSpec : dimensionSpecs) 
        {
            if (dimensionSpec.axis != null && dimensionSpec.axis.length > 0)
            {
                for (AxisSpec axisSpec : dimensionSpec.axis) 
                {
                    updateReferencesInContent(axisSpec.title, oldDataId2NewDataIdMap);
                }
            }
        }
    }

    private void updateReferencesInElements(LinkedHashMap<String, String> oldDataId2NewDataIdMap, LinkedHashMap<String, String> fieldId2DataIdMap,
                                            ElementsSpec[] elementsSpecs)
    {
        for (ElementsSpec elementsSpec : elementsSpecs) 
        {
            updateAestheticReferences(elementsSpec.color, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.dashing, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.meta, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.size, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.split, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.styleBy, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.symbol, oldDataId2NewDataIdMap);
            updateAestheticReferences(elementsSpec.visibility, oldDataId2NewDataIdMap);
            
            updateLabelReferences(elementsSpec.label, oldDataId2NewDataIdMap);
            updateTooltipReferences(elementsSpec.tooltip, oldDataId2NewDataIdMap);
            // The position pass returns the last new field id it wrote. The element's data
            // reference is then rebuilt to name the source that owns that field, so the element
            // follows its position fields into the new data. When no position has a field, the
            // existing data reference is kept.
            String fieldId = updatePositionReferences(elementsSpec.position, oldDataId2NewDataIdMap);
            if (fieldId != null)
            {
                DataRefSpec reference = new DataRefSpec();
                reference.$ref = fieldId2DataIdMap.get(fieldId);
                elementsSpec.data = reference;
            }
        }
    }

    /**
     * Maps each field id of the new sources to the id of the source that declares it; if a field
     * id appears in two sources, the later source wins because put overwrites.
     */
    private LinkedHashMap<String, String> makeDataMap(DataSpec[] newData)
    {
        LinkedHashMap<String, String> dataIdMap = new LinkedHashMap<String, String>();
        for (DataSpec dataSpec : newData)
        {
            String dataId = dataSpec.id;
            FieldSpec[] fields = dataSpec.fields;
            for (FieldSpec field : fields) 
            {
                String fieldId = field.id;
                dataIdMap.put(fieldId, dataId);
            }
        }
        return dataIdMap;
    }

    private void updateTooltipReferences(TooltipSpec[] tooltipSpecs, LinkedHashMap<String, String> oldDataId2NewDataIdMap)
    {
        if (tooltipSpecs == null)
            return;
        
        for (TooltipSpec tooltipSpec : tooltipSpecs) 
        {
            updateReferencesInContent(tooltipSpec.content, oldDataId2NewDataIdMap);
        }
    }

    private void updateLabelReferences(ElementLabelSpec[] labelSpecs, LinkedHashMap<String, String> oldDataId2NewDataIdMap)
    {
        if (labelSpecs == null)
            return;
        for (ElementLabelSpec labelSpec : labelSpecs)
        {
            // A label's color and size are single aesthetics, so each is wrapped in a one-element
            // array to reuse the aesthetic remapping.
            if (labelSpec.color != null)
                updateAestheticReferences(new AestheticSpec[] {labelSpec.color}, oldDataId2NewDataIdMap);
            if (labelSpec.size != null)
                updateAestheticReferences(new AestheticSpec[] {labelSpec.size}, oldDataId2NewDataIdMap);
            updateReferencesInContent(labelSpec.content, oldDataId2NewDataIdMap); 
        }
    }

    /**
     * content must be non-null. Each non-string entry is cast to FieldValueRefSpec, so any other
     * type throws ClassCastException, and its $ref is replaced through the map.
     */
    private void updateReferencesInContent(Object[] content, LinkedHashMap<String, String> oldDataId2NewDataIdMap)
    {
        for (Object obj : content) 
        {
            // plain strings are left untouched; only field references are remapped
            if (!BasicFactory.isString(obj))
            {
                FieldValueRefSpec value = (FieldValueRefSpec) obj; 
                String fieldId = value.$ref;
                value.$ref = oldDataId2NewDataIdMap.get(fieldId);
            }
        }
    }

    private void updateAestheticReferences(AestheticSpec[] aestheticSpecs, LinkedHashMap<String, String> oldDataId2NewDataIdMap)
    {
        if (aestheticSpecs == null)
            return;
        for (AestheticSpec aestheticSpec : aestheticSpecs)
        {
            // In a non-null array, every aesthetic must have a field; its $ref is swapped for the
            // mapped new field id.
            String fieldId = aestheticSpec.field.$ref;
            aestheticSpec.field.$ref = oldDataId2NewDataIdMap.get(fieldId);
        }
    }

    private String updatePositionReferences(PositionSpec[] positions, LinkedHashMap<String, String> oldDataId2NewDataIdMap)
    {
        // Positions without a field are skipped and do not reset lastFieldId.
        String lastFieldId = null;
        if (positions == null)
            return null;
        
        for (PositionSpec position : positions)
        {
            if (position.field != null)
            {
                String dataId = position.field.$ref;
                position.field.$ref = oldDataId2NewDataIdMap.get(dataId);
                lastFieldId = position.field.$ref;
            }
        }
        return lastFieldId;
    }
    
    /**
     * Pairs old and new sources by array index. Within each pair it matches categorical fields to
     * categorical fields and raw fields to raw fields by their order, so the nth categorical field
     * of old source i maps to the nth categorical field of new source i.
     */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, String> makeFieldMap(DataSpec[] oldData, DataSpec[] newData)
    {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        ArrayList<FieldSpec> newCat = null;
        ArrayList<FieldSpec> newRaw = null;
        // old and new data sources are matched by position
        for (int i = 0; i < oldData.length; i++)
        {
            Object[] t = makeListsOfFields(oldData[i]);
            ArrayList<FieldSpec> oldCat = (ArrayList<FieldSpec>) t[0];
            ArrayList<FieldSpec> oldRaw = (ArrayList<FieldSpec>) t[1];
            // When there are more old sources than new ones, the remaining old sources are paired
            // with the new lists from the previous iteration.
            if (i < newData.length)
            {
                Object[] t2 = makeListsOfFields(newData[i]);
                newCat = (ArrayList<FieldSpec>) t2[0];
                newRaw = (ArrayList<FieldSpec>) t2[1];
            }
            addToMap(oldCat, newCat, map);
            addToMap(oldRaw, newRaw, map);
        }

        return map;
    }

    private void addToMap(ArrayList<FieldSpec> oldFields, ArrayList<FieldSpec> newFields, LinkedHashMap<String, String> map)
    {
        // Old fields past the end of newFields keep the last new id assigned; for example, old a,
        // b, c against new x, y gives a to x, b to y and c to y.
        int oldFieldsSize = oldFields.size();
        int newFieldsSize = newFields.size();
        String newFieldId = null;
        for (int i = 0; i < oldFieldsSize; i++) 
        {
            if (i < newFieldsSize)
            {
                FieldSpec field = newFields.get(i);
                newFieldId = field.id;
            }
            FieldSpec field = oldFields.get(i);
            String oldFieldId = field.id;
            map.put(oldFieldId, newFieldId);
        }
    }

    /**
     * Splits a source's fields, keeping their order, into those with a categories array and those
     * without, and returns them as the untyped pair {categorical, raw} that makeFieldMap casts
     * back.
     */
    private Object[] makeListsOfFields(DataSpec dataSpec)
    {
        ArrayList<FieldSpec> cat = new ArrayList<FieldSpec>();
        ArrayList<FieldSpec> raw = new ArrayList<FieldSpec>();
        FieldSpec[] fields = dataSpec.fields;
        for (FieldSpec field : fields) 
        {
            if (field.categories == null)
            {
                raw.add(field);
            }
            else
            {
                cat.add(field);
            }
        }
        return new Object[] {cat, raw};
    }
    
}
