/*
 * Pretty-prints a tree of JSONObject and JSONArray values into a string, and does all of the work
 * in the constructor. Each object or array is first written on the current line. If a child had to
 * break, or the line grows past lineWidth, that attempt is deleted from the shared builder and the
 * container is written again with one entry per line and two spaces of indent per level. Object
 * keys are sorted by ATTR_COMP. The builder, level and lastNewLineMark are shared by every write
 * call, so the calls run strictly in document order.
 */
package com.ibm.vis.ui.awt.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class JSONSerialize {

    private static final String TAB_SPACES = "  ";
    /**
     * Sort weights for attribute keys, where lower sorts earlier. Keys not listed weigh 0, so
     * identity and binding keys lead, geometry follows, then unlisted keys, and "style" and "defs"
     * come last.
     */
    private static final Map<String,Integer> ATTR_ORDER;
    /**
     * Keys whose object value is never written on one line, even when it would fit.
     */
    private static final Set<String> NEVER_INLINE;
    private static final Pattern MATCH_SLASH = Pattern.compile("\\\\");
    private static final Pattern MATCH_QUOTE = Pattern.compile("\\\"");
    private static final Pattern MATCH_NEWLINE = Pattern.compile("\\\n");
    /**
     * Orders attribute keys: "id" first, then by their ATTR_ORDER weight (unlisted keys weigh 0), then alphabetically.
     */
    private static final Comparator<String> ATTR_COMP = new Comparator<String>() {

        @Override
        public int compare(String a, String b) {
            if (a.equals(b)) {
                return 0;
            }
            // Only a is tested here. When b is "id", its weight of -1000 is lower than that of any
            // other listed or unlisted key, so it still sorts first.
            if (a.equals("id")) {
                return -1;
            }

            Integer aOrder = ATTR_ORDER.get(a);
            Integer bOrder = ATTR_ORDER.get(b);

            if (aOrder == null) {
                aOrder = 0;
            }
            if (bOrder == null) {
                bOrder = 0;
            }
            if (!aOrder.equals(bOrder)) {
                return aOrder.compareTo(bOrder);
            }
            // Equal weights fall back to String order. For example, {"style", "x", "color"} sorts
            // as x (-20), color (0, unlisted), style (1000).
            return a.compareTo(b);
        }
    };

    static {
        ATTR_ORDER = new HashMap<String,Integer>();
        ATTR_ORDER.put("id", -1000);
        ATTR_ORDER.put("source", -950);
        ATTR_ORDER.put("type", -900);
        ATTR_ORDER.put("field", -820);
        ATTR_ORDER.put("function", -810);
        ATTR_ORDER.put("variable", -800);
        ATTR_ORDER.put("measure", -710);
        ATTR_ORDER.put("usage", -709);
        ATTR_ORDER.put("label", -708);
        ATTR_ORDER.put("data", -400);
        ATTR_ORDER.put("position", -310);
        ATTR_ORDER.put("scale", -300);
        ATTR_ORDER.put("min", -110);
        ATTR_ORDER.put("max", -100);
        ATTR_ORDER.put("shape", -30);
        ATTR_ORDER.put("fill", -29);
        ATTR_ORDER.put("stroke", -28);
        ATTR_ORDER.put("x", -20);
        ATTR_ORDER.put("y", -19);
        ATTR_ORDER.put("width", -18);
        ATTR_ORDER.put("height", -17);

        ATTR_ORDER.put("style", 1000);
        ATTR_ORDER.put("defs", 1010);

        NEVER_INLINE = new HashSet<String>();
        NEVER_INLINE.add("coordinates");
        NEVER_INLINE.add("dimensions");
        NEVER_INLINE.add("elements");
        NEVER_INLINE.add("fields");
    }
    private final StringBuilder builder;
    private int level = 0;
    private final int lineWidth;
    /**
     * Builder index just after the last newline, so builder.length() minus this value is the
     * current column used by the width checks.
     */
    private int lastNewLineMark;

    public static String toString(Object object, int lineWidth) {
        return new JSONSerialize(object, lineWidth).toString();
    }

    public JSONSerialize(Object object, int lineWidth) {
        super();
        this.builder = new StringBuilder();
        this.lineWidth = lineWidth;
        lastNewLineMark = 0;
        write(object, false);
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    private void addNewLineAndTabs() {
        builder.append('\n');
        lastNewLineMark = builder.length();
        for (int i = 0; i < level; i++) {
            builder.append(TAB_SPACES);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> getSortedKeys(JSONObject obj) {
        List<String> res = new ArrayList<String>(obj.keySet());
        Collections.sort(res, ATTR_COMP);
        return res;
    }

    /**
     * Returns true when the value ended up on one line. A false from any child makes every
     * enclosing container give up its one-line attempt.
     */
    private boolean write(Object obj, boolean neverInline) {
        if (obj instanceof JSONObject) {
            return writeObject((JSONObject) obj, neverInline);
        }
        if (obj instanceof JSONArray) {
            return writeArray((JSONArray) obj);
        }

        writeItem(obj);
        return true;
    }

    private boolean writeArray(JSONArray jsonArray) {
        builder.append('[');
        level++;
        int len = jsonArray.size();
        boolean isCollapsed = true;
        // The mark is taken after the bracket, so a failed attempt deletes the leading space and
        // the entries but keeps the '['.
        int collapsed = builder.length();
        builder.append(' ');
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // The limit leaves two columns for the closing " ]". With lineWidth 80, the attempt
            // fails once the line is longer than 78 characters.
            if (!write(jsonArray.get(i), false) || ((builder.length() - lastNewLineMark) > (lineWidth - 2))) {
                //collapsed didn't work
                isCollapsed = false;
                break;
            }
        }

        if (!isCollapsed) {
            // start over
            builder.delete(collapsed, builder.length());
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                addNewLineAndTabs();
                write(jsonArray.get(i), false);
            }
            // Depth is lowered before the last newline so that ']' lines up with the line that
            // opened the array. False is returned so the parent container expands too.
            level--;
            addNewLineAndTabs();
            builder.append(']');

            return false;
        } else {
            // An empty array comes out as "[  ]", which is the opening space plus this closing
            // pair.
            builder.append(" ]");
            level--;
            return true;
        }
    }

    private void writeItem(Object o) {
        if (o == null) {
            builder.append("null");
        } else if (o instanceof String) {
            builder.append('"');
            String str = (String) o;
            // Backslashes are doubled first. Doing this after the quote step would also double the
            // backslash just added, so a"b would become a\\"b instead of a\"b.
            str = MATCH_SLASH.matcher(str).replaceAll("\\\\\\\\");
            str = MATCH_QUOTE.matcher(str).replaceAll("\\\\\"");
            str = MATCH_NEWLINE.matcher(str).replaceAll("\\\\\\n");
            builder.append(str);
            builder.append('"');
        } else {
            // Numbers, booleans and any other values are written unquoted, in their toString form.
            builder.append(o.toString());
        }
    }

    private boolean writeObject(JSONObject obj, boolean neverInline) {
        builder.append('{');
        level++;
        boolean isCollapsed = true;

        // When neverInline is set, the one-line attempt is skipped, and an empty object then
        // prints as '{', a newline and '}'.
        if (!neverInline) {
            int collapsed = builder.length();
            boolean isFirst = true;
            for (String key : getSortedKeys(obj)) {
                if (!isFirst) {
                    builder.append(", ");
                }
                isFirst = false;
                // One column is kept free for the closing '}'.
                if (!writePair(key, obj.get(key)) || ((builder.length() - lastNewLineMark) > (lineWidth - 1))) {
                    //collapsed didn't work
                    isCollapsed = false;
                    break;
                }
            }
            if (isCollapsed) {
                builder.append('}');
                level--;
                return true;
            } else {
                // start over
                builder.delete(collapsed, builder.length());
            }
        }

        boolean isFirst = true;
        for (String key : getSortedKeys(obj)) {
            if (!isFirst) {
                builder.append(',');
            }
            isFirst = false;
            addNewLineAndTabs();
            writePair(key, obj.get(key));
        }
        level--;
        addNewLineAndTabs();
        builder.append('}');

        return false;
    }

    private boolean writePair(String key, Object value) {
        writeItem(key);
        builder.append(": ");

        // The key's name decides whether its value may be inlined. The flag reaches writeObject
        // only, so an array under such a key can still stay on one line.
        return write(value, NEVER_INLINE.contains(key));
    }
}
