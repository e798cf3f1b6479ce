/*
 * Holds a block of text as a list of one-line Text children, wrapped and clipped to the size box.
 * The constructor, buildParts and affine all call makeParts. makeParts calls splitLines, which
 * breaks the text at newlines and then at whitespace, recursing on any leftover. It clips with the
 * clip symbol when the box runs out of height or width, then shifts every line down by the block's
 * top offset. The lines list and the wasClipped flag are shared by all members. Transform, font
 * size, transposition, rows and ids are pushed down to each line, and toJSON emits the lines as
 * children.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class MultiLineText extends Text {

    /**
     * Rebuilt from scratch by makeParts; every other method reads or delegates to this list.
     */
    private ArrayList<Text> lines;
    /**
     * When true, a word with no whitespace break is truncated with an ellipsis; when false, it is
     * kept whole or split at the first whitespace found further on.
     */
    private final boolean clip;
    /**
     * Kept so addBoundsToJson can report the bounds after this transform rather than the raw
     * bounds.
     */
    private JSONObject transform;

    /**
     * Zero, so CheckFlag returns false for every flags argument.
     */
    public static final int MULTITEXT_FLAGS = 0;
    public static final String MULTITEXT_NAME = "multitext";

    /**
     * makeParts needs p_size already stored by the superclass constructor, because splitLines
     * reads size.width and size.height.
     */
    protected MultiLineText(String text, double x, double y, String align,
            String vAlign, Font font, StyleSpec style, StyleSpec backgroundStyle,
            String clipSymbol, Dim p_size, boolean clip) {
        super(text, x, y, align, vAlign, font, style, backgroundStyle, clipSymbol, p_size);
        assert p_size != null;
        lines = new ArrayList<Text>();
        this.clip = clip;
        makeParts(clip);
        // With more than one line, text is rebuilt from the wrapped lines so it reflects wrapping
        // and clipping. For example, lines "a" and "b" give "a\nb\n", and the substring removes
        // the trailing newline.
        if (lines.size() > 1) {
            this.text = "";
            for (Text line : lines) {
                this.text += line.text + "\n";
            }
            this.text = this.text.substring(0, this.text.length() - 1);
        }
    }

    public static MultiLineText createMultiLineTextWithShapedValue(String text, double x, double y, String align,
            String vAlign, Font font, StyleSpec style, StyleSpec backgroundStyle,
            String clipSymbol, Dim size, boolean clip) {
        return new MultiLineText(text, x, y, align, vAlign, font, style,
                backgroundStyle, clipSymbol, size, clip);
    }

    @Override
    public String getType() {
        return MULTITEXT_NAME;
    }

    @Override
    public boolean CheckFlag(int flags) {
        if ((MULTITEXT_FLAGS & flags) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTypeOf(String name) {
        // Matches both "text" and "multitext", so lookups for plain text shapes also find this
        // one.
        if ("text".equals(name) || MULTITEXT_NAME.equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public void buildParts(Dim s) {
        // Rewraps from the current text, which may already hold newlines inserted by an earlier
        // wrap.
        this.size = s;
        makeParts(clip);
    }

    @Override
    public int getNumLines() {
        return lines.size();
    }

    @Override
    public double getWidth() {
        // Reports the box width; calculateTextWidth gives the widest actual line instead.
        return size.width;
    }

    @Override
    public void setTransform(JSONObject transform) {
        resetCachedBounds();
        this.transform = transform;
        for (Text line : lines) {
            line.setTransform(transform);
        }
    }

    @Override
    public double calculateTextWidth() {
        // Width of the widest line; an empty list gives 0.
        double width = 0;
        for (Text line : lines) {
            width = Math.max(line.getWidth(), width);
        }
        return width;
    }

    @Override
    public void modifyFontSize(double size) {
        resetCachedBounds();
        for (Text line : lines) {
            line.modifyFontSize(size);
        }
    }

    /**
     * Drops all wrapped lines and keeps a single line of three hash symbols, clipped to the box
     * width and placed at the top padding. The padding is either a plain number or a PaddingSpec
     * whose top is converted; a conversion failure falls back to 0.
     */
    private void clearForNumericalClipping() {
        resetCachedBounds();
        lines.clear();

        double topPadding = 0;
        if (style != null && style.padding != null) {
            if (BasicFactory.isNumber(style.padding)) {
                topPadding = ((Number) style.padding).doubleValue();
            } else {
                try {
                    topPadding = UnitConverter.convertLength(
                            ((PaddingSpec) style.padding).top, 1, 1);
                } catch (Exception e) {
                    topPadding = 0;
                }
            }
        }

        Text text = Text.createTextWithShapedValue(Font.HASH + Font.HASH + Font.HASH, p.x, topPadding, align, "end", font,
                style, backgroundStyle, clipSymbol, size);
        text.clipToFit(size.width);
        this.text = text.text;
        lines.add(text);

    }

    /**
     * Rebuilds lines at y starting from 0, copies this shape's info into each line, then applies
     * hash clipping, sub ids and the vertical offset, in that order.
     */
    private void makeParts(boolean clip) {
        resetCachedBounds();
        lines = new ArrayList<Text>();
        String text = this.text;
        ArrayList<Text> newLines = new ArrayList<Text>();
        splitLines(text, 0, newLines, clip);
        for (Text line : newLines) {
            // This method only ORs clipping in, so the flag stays set once any line was clipped.
            wasClipped |= line.wasClipped;
            line.copyInfoFrom(this);
            // An empty line becomes a single space, so a blank line still yields a non-empty
            // child.
            if ("".equals(line.text)) {
                line.text = " ";
            }
            lines.add(line);
        }
        // In hash mode any clipping replaces the whole block with hash symbols.
        if (wasClipped && clipSymbol.equals(Font.HASH)) {
            clearForNumericalClipping();
        }
        // Re-assigns sub ids, because the line objects were just recreated.
        if (id != null) {
            setID(id);
        }
        // splitLines places lines relative to y = 0; adding the text bounds' top moves them into
        // the aligned box.
        double topOffset = this.getTextBounds().y;
        for (Text line : lines) {
            line.p.y += topOffset;
        }

    }

    /**
     * Places lines starting at y and returns the y just below the last placed line. Any remainder
     * of a line that did not fit is handled by a recursive call at the next y.
     */
    private double splitLines(String text, double y, ArrayList<Text> list, boolean clip) {
        resetCachedBounds();
        double h = font.getHeight();
        double lineY = y;
        boolean ellipsisMode = clipSymbol.equals(Font.ELLIPSIS);

        String[] stringLines = text.split("\n", -1);
        for (String str : stringLines) {
            // If the next line would cross the box bottom, the previous line is replaced by itself
            // plus an ellipsis clipped to width, and all further lines are skipped. With h = 10
            // and height 25, lines sit at y = 0 and 10; at y = 20 the check 30 > 25 stops, and the
            // second line gets the ellipsis.
            if (lineY + h > size.height) {
                int numListItems = list.size();
                if (numListItems > 0) {
                    Text text2 = list.get(numListItems - 1);
                    list.set(numListItems - 1, clipString(text2.text + Font.ELLIPSIS,
                            (lineY - h)));
                }
                break;
            }
            str = str.trim();
            // Number of leading characters that fit the width. If none fit, the method returns
            // without adding a line.
            int pos = font.getAmountThatFits(str, size.width);
            if (pos == 0 && str.length() > 0) {
                //need a larger container
                return lineY;
            }
            String firstString = str;
            String secondString = "";

            // If there is more left over than we can fit
            if (pos < str.length()) {
                boolean foundWhiteSpace = false;
                String shortString = str.substring(0, pos);
                // Scans back for the last whitespace in the fitting prefix, excluding index 0. For
                // "hello world" with 8 fitting, it breaks at index 5: "hello" and " world", whose
                // space is trimmed on recursion.
                for (int i = pos - 1; i > 0; i--) {
                    if (BasicFactory.isWhitespace(shortString.charAt(i))) {
                        pos = i;
                        foundWhiteSpace = true;
                        break;
                    }
                }
                // The character just past the fitting prefix being whitespace also counts as a
                // clean break.
                if (!foundWhiteSpace && BasicFactory.isWhitespace(str.charAt(pos))) {
                    foundWhiteSpace = true;
                }
                firstString = str.substring(0, pos);
                secondString = str.substring(pos);
                // If we did not find a break in the first line then we need to add'...' 
                if (!foundWhiteSpace && clip) {
                    boolean foundEnd = false;
                    if (ellipsisMode &&
                            BasicFactory.isPunctuation(firstString + secondString.substring(0, 1), pos - 1)) {
                        foundEnd = true;
                    } else {
                        Text textClip = clipString(firstString + "...", lineY);
                        if (textClip.wasClipped) {
                            wasClipped = true;
                        }
                        firstString = textClip.text;
                    }

                    // if we have not found a place to end
                    if (!foundEnd) {
                        // look forward for punctuation
                        for (int i = 0; i < secondString.length(); i++) {
                            if (ellipsisMode && BasicFactory.isPunctuation(secondString, i)) {
                                foundEnd = true;
                                secondString = secondString.substring(i + 1);
                                break;
                            }
                        }
                    }
                    // still not be found
                    if (!foundEnd) {
                        secondString = "";
                    }
                }
                // There were no spaces and we are not allowed to clip so just split str up
                else if (!foundWhiteSpace && !clip) {
                    // Breaks at the first whitespace further along. If none exists, the whole
                    // string stays on one line even though it is wider than the box.
                    for (int i = 0; i < str.length(); i++) {
                        if (BasicFactory.isWhitespace(str.charAt(i))) {
                            firstString = str.substring(0, i);
                            secondString = str.substring(i);
                            foundWhiteSpace = true;
                            break;
                        }
                    }
                    if (!foundWhiteSpace) {
                        firstString = str;
                        secondString = "";
                    }
                }
            }
            // If there is leftover text but no room for another line, the whole original string
            // goes on this line, clipped to width when clip is set.
            if (secondString.length() > 0 && lineY + h * 2 > size.height) {
                if (clip) {
                    Text clipped = clipString(str, lineY);
                    clipped.wasClipped = true;
                    firstString = clipped.text;
                    secondString = "";
                } else {
                    firstString = str;
                    secondString = "";
                }
            }
            // Lines are bottom-aligned ("end") and carry no background; the block's background is
            // added in toJSON.
            Text t = Text.createTextWithShapedValue(firstString, p.x, lineY, align, "end",
                    font, style,
                    null,
                    clipSymbol, size);
            // Copies the block-level flag, so once any clip has happened, every later line is
            // marked clipped too.
            if (wasClipped) {
                t.wasClipped = true;
            }
            list.add(t);
            lineY += h;
            if (secondString.length() > 0) {
                lineY = splitLines(secondString, lineY, list, clip);
            }

        }
        return lineY;
    }

    /**
     * Marks the block clipped whether or not clipToFit actually shortened the string.
     */
    private Text clipString(String str, double y) {
        Text textClip = Text.createTextWithShapedValue(str, p.x, y, align, "end", font,
                style, backgroundStyle, clipSymbol, size);
        textClip.clipToFit(size.width);
        wasClipped = true;
        return textClip;
    }

    @Override
    public void affine(double m00, double m10, double m01, double m11, boolean preserveLines) {
        super.affine(m00, m10, m01, m11, preserveLines);
        // The affine change can alter size and position, so the lines are rebuilt.
        makeParts(clip);
    }

    @Override
    public void setRows(int[] rows) {
        this.rows = rows;
        for (Text shape : lines) {
            shape.rows = rows;
            // Each line also receives this shape's key along with the rows.
            shape.key = key;
        }
    }

    /**
     * this accepts an id and assigns sub ids to the multiple text string
     *
     * @param sid base id
     */
    @Override
    public void setID(String sid) {
        id = sid;
        int counter = 0;
        for (Text shape : lines) {
            // Ids are the base id plus a zero-based index, e.g. "base_0", "base_1".
            shape.id = sid + "_" + counter++;
        }
    }

    /*
     * this is never called
     */
    @Override
    public void setShapeParameters(JSONObject item) {
        assert false : "Should not get called";
    }

    @Override
    public JSONObject toJSON() {
        // Bounds are written first; the type set by makeBasicItem is overwritten with "multitext",
        // and the result is wrapped by addBackgroundPlaque.
        JSONObject jsonItem = makeBasicItem();
        addBoundsToJson(jsonItem);

        JSONArray elements = BasicFactory.createSizedJSONArray(lines.size());
        for (Text shape : lines) {
            // Each child line adopts the parent's snap before it is serialized.
            shape.setSnap(this.getSnap());
            BasicFactory.add(elements, shape.toJSON());
        }
        BasicFactory.put(jsonItem, "children", elements);
        BasicFactory.put(jsonItem, "type", MULTITEXT_NAME);
        return addBackgroundPlaque(jsonItem);
    }

    private void addBoundsToJson(JSONObject jsonItem) {
        resetCachedBounds();
        if (transform == null) {
            getBounds().setShapeParameters(jsonItem);
        } else {
            getTransformedBounds().setShapeParameters(jsonItem);
        }
    }

    /**
     * Transforms the four corners and returns their axis-aligned box. For example, a 10 by 5 box
     * turned 90 degrees yields a 5 by 10 box.
     */
    private Rect getTransformedBounds() {
        Rect r = getBounds();
        Affine a = Affine.fromJSON(transform);
        double x2 = r.getX2();
        double y2 = r.getY2();
        double x = r.x;
        double y = r.y;
        Point p[] = new Point[4];
        p[0] = a.transform(x, y);
        p[1] = a.transform(x, y2);
        p[2] = a.transform(x2, y);
        p[3] = a.transform(x2, y2);
        double minx = p[0].x;
        double maxx = minx;
        double miny = p[0].y;
        double maxy = miny;
        for (int i = 1; i < 4; i++) {
            minx = Math.min(minx, p[i].x);
            miny = Math.min(miny, p[i].y);
            maxx = Math.max(maxx, p[i].x);
            maxy = Math.max(maxy, p[i].y);
        }
        return new Rect(minx, miny, maxx - minx, maxy - miny);
    }

    @Override
    public void transpose(Dim layoutSize) {
        resetCachedBounds();
        super.transpose(layoutSize);
        for (Text line : lines) {
            line.transpose(layoutSize);
        }
    }

    @Override
    public Text fitInside(Dim size) {
        resetCachedBounds();
        // Each line gets only the height left over from the lines above it. The return value is
        // this block, not the per-line results.
        Dim remainingSize = new Dim(size.width, size.height);
        for (Text line : lines) {
            Text newLine = line.fitInside(remainingSize);
            if (newLine == null || newLine.wasClipped) {
                wasClipped = true;
            }
            if (newLine != null) {
                remainingSize.height -= newLine.getHeight();
            }
        }
        return this;
    }

    @Override
    public void clipToFit(double width) {
        resetCachedBounds();
        String text = "";
        for (Text line : lines) {
            line.clipToFit(width);
            if (line.wasClipped) {
                wasClipped = true;
            }
            // Rebuilds text from the clipped lines; an empty lines list gives an empty string.
            text += line.text + "\n";
        }
        int length = text.length();
        this.text = length > 0 ? text.substring(0, length - 1) : "";
    }

    @Override
    public Text stretchToFit(Dim size) {
        resetCachedBounds();
        // Stretching works on a single line: newlines are replaced by spaces and the result comes
        // from a fresh Text.
        Text textItem = Text.createTextWithShapedValue(this.text.replace("\n", " "), p.x, p.y,
                this.align, this.valign, this.font, this.style, null, this.clipSymbol, this.size);
        textItem.copyInfoFrom(this);
        return textItem.stretchToFit(size);
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<Text> getLines() {
        return lines;
    }
}
