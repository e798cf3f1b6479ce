/*
 * Keeps every shape of a chart in one ordered list, allShapes. It also keeps lists per kind
 * (element marks, labels, plaques, other shapes) and maps that link each label to its mark, plaque
 * and line producer. New shapes get generated IDs. Labels and plaques can be placed straight after
 * their mark in the list. ShapeIterator removals and replacements update the kind list and the
 * link maps at once but are only queued for allShapes; they are applied when getAllShapes is next
 * called. Shapes can also be split into a tree of branches by parts of their element keys, and all
 * lists can be sorted together by aesthetic group.
 */
package com.ibm.vis.engine.internal.grammar;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.Branch;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShapeList {

    /**
     * Put in front of generated IDs; empty until applyShapeIDs sets it.
     */
    private String idPrefix = "";

    /**
     * One counter serves both element and non-element shapes, so IDs made in the same numbering
     * pass never repeat.
     */
    private int nextShapeIndex = 0;
    private final List<Shape> elementShapes = new ArrayList<Shape>();
    private final List<Text> elementLabels = new ArrayList<Text>();
    private final List<Shape> plaques = new ArrayList<Shape>();
    private final List<Shape> nonElements = new ArrayList<Shape>();
    /**
     * Holds every added shape; the kind lists are subsets of it.
     */
    private final List<Shape> allShapes = new ArrayList<Shape>();
    private final Map<Shape, Shape> plaqueForLabel = new HashMap<Shape, Shape>();
    private final Map<Shape, Shape> shapeForLabel = new HashMap<Shape, Shape>();
    private final Map<Shape, Shape> labelForPlaque = new HashMap<Shape, Shape>();
    private final Map<Shape, LabelLineProducer> lineProducers = new HashMap<Shape, LabelLineProducer>();
    private final Map<Shape, List<Text>> labelsForElement = new HashMap<Shape, List<Text>>();
    /**
     * Pending edits for allShapes: each key maps to its replacement, or to null when it is to be
     * removed. The field is null when nothing is pending.
     */
    private Map<Shape, Shape> replacements;

    public ShapeList() {
    }

    public final List<Text> getElementLabels() {
        return elementLabels;
    }

    public void addElementShape(Shape shape) {
        elementShapes.add(shape);
        allShapes.add(shape);
        // With an empty prefix and a counter of 3, the shape becomes S3 and the counter moves to
        // 4.
        shape.setID(idPrefix + "S" + nextShapeIndex++);
    }

    public void addPlaqueAndLabelForShape(Shape mark, Text label, Shape plaque,
            boolean before, LabelLineProducer lineProducer) {
        elementLabels.add(label);
        if (before) {
            // With before set, the walk starts at the mark and moves past shapes already attached
            // to it. A plaque whose label belongs to the mark skips two slots (plaque and label),
            // and a label of the mark skips one, so the new pair lands after them.
            int index = allShapes.indexOf(mark);
            boolean iterating = true;
            while (iterating && index + 1 < allShapes.size()) {
                Shape sh = allShapes.get(index + 1);
                Shape markForLabel = getShapeForLabel(getLabelForPlaque(sh));
                if (markForLabel == mark) {
                    // skip the plaque and its label
                    index += 2;
                } else {
                    Shape nextMark = getShapeForLabel(sh);
                    if (nextMark == mark) {
                        ++index;
                    } else {
                        iterating = false;
                    }
                }
            }
            // indexOf returns -1 when the mark is not in allShapes, so the mark must be added
            // first.
            assert (index >= 0);
            if (plaque != null) {
                allShapes.add(index + 1, plaque);
                allShapes.add(index + 2, label);
                plaqueForLabel.put(label, plaque);
                plaques.add(plaque);
                labelForPlaque.put(plaque, label);
            } else
                allShapes.add(index + 1, label);
        } else {
            // Without before, the plaque and label go at the end of the list, with the plaque
            // ahead of its label.
            if (plaque != null) {
                allShapes.add(plaque);
                plaques.add(plaque);
                plaqueForLabel.put(label, plaque);
                labelForPlaque.put(plaque, label);
            }
            allShapes.add(label);
        }
        shapeForLabel.put(label, mark);
        lineProducers.put(label, lineProducer);
        List<Text> list = labelsForElement.get(mark);
        if (list == null) {
            list = new ArrayList<Text>();
            labelsForElement.put(mark, list);
        }
        if (plaque != null) {
            // IDs come from the mark's ID and the number of labels it already has. Mark S5 with
            // one earlier label gives plaque LB5P1 and label L5P1.
            plaque.setID(mark.getID().replace("S", "LB") + "P" + list.size());
        }
        label.setID(mark.getID().replace("S", "L") + "P" + list.size());
        list.add(label);
    }

    public void addNonElementShape(Shape nonElementShape) {
        nonElements.add(nonElementShape);
        allShapes.add(nonElementShape);
        nonElementShape.setID(idPrefix + "S" + nextShapeIndex++);
    }

    public List<Shape> getAllShapes() {
        // Pending removals and replacements are applied first. The returned view cannot be changed
        // by callers but still reflects later changes to the list.
        doReplacements();
        return Collections.unmodifiableList(allShapes);
    }

    /**
     * The root branch holds allShapes itself. Each level splits by one part of the element key,
     * split with BasicFactory.getRegExBarString(). The part count of the first element's key sets
     * the depth: a key with 3 parts splits the root, then splits each child again (3 > 0+2), and
     * stops at level 1 (3 > 1+2 is false).
     */
    public Branch createClusterAndStackGroups() {
        if (elementShapes.isEmpty())
            return null;

        Branch rootBranch = new Branch();
        rootBranch.list = allShapes;

        String key = elementShapes.get(0).getElementInfo().getKey();
        int stackBreakingKeyCount = key == null ? 0 : key
                .split(BasicFactory.getRegExBarString()).length;
        splitBranch(rootBranch, 0, stackBreakingKeyCount);
        return rootBranch;
    }

    private void splitBranch(Branch branch, int splitIndex, int stackBreakingKeyCount) {
        splitByKey(branch, splitIndex);
        if (stackBreakingKeyCount > splitIndex + 2) {
            for (String splitKey : branch.map.keySet()) {
                splitBranch(branch.map.get(splitKey), splitIndex + 1,
                        stackBreakingKeyCount);
            }
        }
    }

    private void splitByKey(Branch branch, int splitIndex) {
        branch.map = new LinkedHashMap<String, Branch>();
        for (Shape shape : branch.list) {
            String elementKey = shape.getElementInfo().getKey();
            // Shapes with no key all go to the "0" child. Other keys must have more than
            // splitIndex parts, or the indexing throws.
            String splitKey = elementKey == null ? "0" : shiftKey(elementKey, splitIndex);
            Branch childBranch = branch.map.get(splitKey);
            if (childBranch == null) {
                childBranch = new Branch();
                childBranch.list = new ArrayList<Shape>();
                branch.map.put(splitKey, childBranch);
                // Child keys build up the path. Under parent key a, split key b gives a|b; under a
                // parent with a null key, the child key is just the split key.
                childBranch.key = branch.key == null ? splitKey : branch.key + "|"
                        + splitKey;
            }
            childBranch.list.add(shape);
        }
        // After splitting, a branch keeps only its map. For the root this clears only the
        // reference to allShapes, not the list.
        branch.list = null;
    }

    private String shiftKey(String key, int shiftBy) {
        return key.split(BasicFactory.getRegExBarString())[shiftBy];
    }

    public List<Shape> getElementShapes() {
        return elementShapes;
    }

    private void allocateReplacements() {
        if (replacements == null) {
            // The floor is 16, and the 4/3 factor keeps that many entries under HashMap's default
            // 0.75 load factor. For example, 30 shapes give a capacity of 40.
            int capacity = Math.max(elementShapes.size() + nonElements.size(), 16);
            replacements = new HashMap<Shape, Shape>(capacity * 4 / 3);
        }
    }

    private void doReplacements() {
        if (replacements == null)
            return;

        // One pass over the list: a null replacement removes the entry, and any other replacement
        // takes the same position. Shapes not in allShapes are ignored.
        for (ListIterator<Shape> iter = allShapes.listIterator(); iter.hasNext();) {
            Shape shape = iter.next();
            if (replacements.containsKey(shape)) {
                Shape replacement = replacements.get(shape);
                if (replacement == null)
                    iter.remove();
                else
                    iter.set(replacement);
            }
        }
        // Cleared so that the next edit starts a fresh map.
        replacements = null;
    }

    public ShapeIterator<Shape> elementIterator() {
        // Each iterator walks one kind list directly. Its remove and replace change that list at
        // once and call back here to fix the links and queue the allShapes edit.
        return new ShapeIterator<Shape>(this, elementShapes, 0);
    }

    public ShapeIterator<Shape> nonElementIterator() {
        return new ShapeIterator<Shape>(this, nonElements, 0);
    }

    public ShapeIterator<Text> elementLabelIterator(int index) {
        // Starts at the given position: index 2 first returns the third label.
        return new ShapeIterator<Text>(this, elementLabels, index);
    }

    public ShapeIterator<Shape> plaqueIterator() {
        return new ShapeIterator<Shape>(this, plaques, 0);
    }

    public Shape getPlaqueForLabel(Text label) {
        return plaqueForLabel.get(label);
    }

    public Text getLabelForPlaque(Shape plaque) {
        return (Text) labelForPlaque.get(plaque);
    }

    public Shape getShapeForLabel(Shape label) {
        return shapeForLabel.get(label);
    }

    /**
     * Drops the label and plaque links of a shape and marks it for removal
     * from the list of all shapes.
     */
    void removeLinkages(Shape shape) {
        // The null entry takes the shape out of allShapes at the next flush. A removed label is
        // also taken from its mark's label list, and a removed mark loses its label list entry.
        allocateReplacements();
        replacements.put(shape, null);
        labelForPlaque.remove(shape);
        plaqueForLabel.remove(shape);
        Shape mark = shapeForLabel.get(shape);
        if (mark != null) {
            shapeForLabel.remove(shape);
            labelsForElement.get(mark).remove(shape);
        }
        labelsForElement.remove(shape);
    }

    void replace(Shape oldShape, Shape newShape) {
        allocateReplacements();
        replacements.put(oldShape, newShape);
        // The new shape takes the old ID. Links where the old shape is a plaque, a label, or the
        // key of a label list are moved to the new shape.
        newShape.setID(oldShape.getID());

        Shape label = labelForPlaque.get(oldShape);
        if (label != null) {
            labelForPlaque.put(newShape, label);
            plaqueForLabel.put(label, newShape);
            labelForPlaque.remove(oldShape);
        }
        Shape plaque = plaqueForLabel.get(oldShape);
        if (plaque != null) {
            plaqueForLabel.put(newShape, plaque);
            labelForPlaque.put(plaque, newShape);
            plaqueForLabel.remove(oldShape);
        }
        Shape mark = shapeForLabel.get(oldShape);
        if (mark != null) {
            shapeForLabel.put(newShape, mark);
            shapeForLabel.remove(oldShape);
            List<Text> list = labelsForElement.get(mark);
            // When the old shape is a label, the new one must also be a Text or the cast fails.
            list.set(list.indexOf(oldShape), (Text) newShape);
        }
        List<Text> list = labelsForElement.get(oldShape);
        if (list != null) {
            labelsForElement.remove(oldShape);
            labelsForElement.put(newShape, list);
        }
    }

    public void sortByAestheticGroup() {
        sort(new GroupComparator());
    }

    private void sort(Comparator<Shape> comparator) {

        // number the shapes in their current order before sorting
        int newIndex = 0;
        // Indexes record each shape's position in allShapes before sorting. GroupComparator uses
        // them as the tiebreak, so shapes in the same group keep their allShapes order in every
        // list.
        for (Shape shape : allShapes) {
            shape.setIndex(newIndex++);
        }

        BasicFactory.sortList(elementShapes, comparator);
        BasicFactory.sortList(elementLabels, comparator);
        BasicFactory.sortList(plaques, comparator);
        BasicFactory.sortList(nonElements, comparator);
        BasicFactory.sortList(allShapes, comparator);
    }

    public void addLabelLine(Shape line, Shape element, Text label, boolean afterLabel) {
        // With afterLabel set, the line goes straight after its label; otherwise it is appended.
        // Label L5P1 gives the line ID LN5P1.
        if (afterLabel) {
            int index = allShapes.indexOf(label);
            assert index >= 0 : "Illegal to add a label line before the label and shape are added.";
            allShapes.add(index + 1, line);
        } else
            allShapes.add(line);
        line.setID(label.getID().replace("L", "LN"));
    }

    public void applyShapeIDs(String idPrefix) {
        // Pending edits are applied first, then every shape is renumbered in list order, replacing
        // the S, L, LB and LN IDs given earlier. Prefix c1 gives c1S0, c1S1 and so on.
        this.idPrefix = idPrefix;
        nextShapeIndex = 0;
        for (Shape shape : getAllShapes()) {
            shape.setID(this.idPrefix + "S" + nextShapeIndex++);
        }
    }

    public void addLabelLines() {
        for (Text label : elementLabels) {
            Shape mark = getShapeForLabel(label);
            if (mark == null)
                continue;
            Shape plaque = plaqueForLabel.get(label);
            Rect rect = label.getBounds();
            // The line is aimed from the plaque's bounds unless labelHasTransparentPlaque reports
            // true. Labels with no mark, no producer, or too small a gap get no line.
            if (plaque != null && !labelHasTransparentPlaque(label))
                rect = plaque.getBounds();
            Shape labelLine = makeLabelLine(label, rect);
            if (labelLine == null)
                continue;
            addLabelLine(labelLine, mark, label, true);
            // The line is visible only when both the mark and the label are visible.
            labelLine.setVisible(mark.isVisible() && label.isVisible());
            if (mark.getKey() != null)
                labelLine.setKey(mark.getKey() + "|" + "LN");
        }
    }

    public Shape makeLabelLine(Text label, Rect targetRect) {
        Shape mark = getShapeForLabel(label);
        if (mark == null)
            return null;
        LabelLineProducer labelLineProducer = lineProducers.get(label);
        if (labelLineProducer == null)
            return null;

        return labelLineProducer.makeLabelLine(targetRect, mark);
    }

    public static boolean labelHasTransparentPlaque(Text label) {
        // Returns true only for a ColorSpec fill whose alpha field is 0 or whose converted RGBA
        // alpha is 0. A missing style or fill, the string "transparent", and any other fill type
        // all give false.
        StyleSpec spec = label.getBackgroundStyle();
        if (spec == null || spec.fill == null)
            return false;
        Object f = spec.fill;
        if ("transparent".equals(f))
            return false;
        ColorSpec colorSpec = f instanceof ColorSpec ? (ColorSpec) f : null;
        if (colorSpec != null) {
            ColorNew c = ColorUtil.createColorFromColorSpec(colorSpec);
            if ((colorSpec.a != null && colorSpec.a.doubleValue() == 0.0)
                    || c.getRGBA()[3] == 0.0)
                return true;
        }
        return false;
    }

    public void moveLabel(Text label, double dx, double dy) {
        // The same affine call, with factors 1.0 and offsets dx and dy, is applied to the label
        // and its plaque, so the two move together.
        label.affine(1.0, dx, 1.0, dy, false);
        Shape plaque = getPlaqueForLabel(label);
        if (plaque != null)
            plaque.affine(1.0, dx, 1.0, dy, false);
    }

    public Rect getBoundsForLabel(Text label) {
        // A plaque's bounds take precedence over the label's own bounds.
        Shape plaque = getPlaqueForLabel(label);
        if (plaque != null)
            return plaque.getBounds();
        return label.getBounds();
    }
}
