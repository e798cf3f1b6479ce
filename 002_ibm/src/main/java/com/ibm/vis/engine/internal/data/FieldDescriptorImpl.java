/*
 * Exposes a Field through the FieldDescriptor interface. The bounds and category names are fixed
 * when the descriptor is built, while the id, label, unit and source lookups read the live field
 * on each call. For categorical fields the bounds are category indices rather than field.range.
 * makeJSONSpecForField starts from the field's spec and overwrites its categories and unit with
 * the field's current values.
 */
package com.ibm.vis.engine.internal.data;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.data.FieldDescriptor;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

public class FieldDescriptorImpl implements FieldDescriptor {
    private final Field field;
    private final double min, max;
    private final String[] categories;

    public FieldDescriptorImpl(Field field) {
        this.field = field;
        if (field.categories == null) {
            // Either bound may be NaN when the field's range was left open, for example a spec
            // with no min or max.
            min = field.range.getMin();
            max = field.range.getMax();
            categories = null;
        } else {
            // Three categories give min 0 and max 2. The names are copied, so the descriptor keeps
            // the values it saw at construction.
            int sz = field.categories.length;
            min = 0d;
            max = sz - 1;
            categories = new String[sz];
            for (int i = 0; i < sz; i++) {
                categories[i] = field.categories[i];
            }
        }
    }

    @Override
    public int getIndex() {
        return field.getIndex();
    }

    @Override
    public int getDataIndex() {
        return field.getDataIndex();
    }

    @Override
    public String getId() {
        return field.id;
    }

    @Override
    public String getLabel() {
        return field.label;
    }

    @Override
    public String getUnit() {
        return field.unit.name;
    }

    @Override
    public double getMin() {
        return min;
    }

    @Override
    public double getMax() {
        return max;
    }

    @Override
    public String[] getCategories() {
        return categories;
    }

    @Override
    public String getSourceField() {
        return field.getSourceField();
    }

    @Override
    public String getSourceOperation() {
        return field.getSourceOperation();
    }

    @Override
    public JSONObject makeJSONSpec() {
        return makeJSONSpecForField(field);
    }

    static JSONObject makeJSONSpecForField(Field field) {
        JSONObject fld = field.spec.toJSON();
        // Writing the field's categories here covers fields whose categories came from
        // copyDerivedInfo rather than from their spec.
        if (field.categories != null) {
            int n = field.categories.length;
            JSONArray jcats = BasicFactory.createSizedJSONArray(n);
            for (int i = 0; i < n; i++) {
                BasicFactory.addAt(jcats, field.categories[i], i);
            }
            BasicFactory.put(fld, "categories", jcats);
        }
        BasicFactory.put(fld, "unit", field.unit.name);
        return fld;
    }


}
