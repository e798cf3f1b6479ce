package com.ibm.vis.engine.internal.grammar;

import com.ibm.vis.engine.internal.struct.Shape;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ShapeIterator<T extends Shape> implements Iterator<T> {

    private final ShapeList shapeList;
    private final ListIterator<T> it;
    private T currentItem;

    public ShapeIterator(ShapeList shapeList, List<T> list, int index) {
        this.shapeList = shapeList;
        this.it = list.listIterator(index);
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public T next() {
        currentItem = it.next();
        return currentItem;
    }

    /**
     * Removing also drops the shape's links in the owning ShapeList; a second remove without next
     * fails because currentItem is cleared.
     */
    public void remove() {
        if (currentItem == null)
            throw new IllegalStateException();
        it.remove();
        shapeList.removeLinkages(currentItem);
        currentItem = null;
    }

    /**
     * Replaces the underlying shape.
     * 
     * @param newShape
     *            the new shape.
     * @throws IllegalStateException
     *             if {@link #next()} has not yet been called or
     *             {@link #remove()} has been called.
     */
    public void replace(T newShape) {
        // Replacing with null removes the shape, so currentItem is cleared as after remove.
        if (currentItem == null)
            throw new IllegalStateException();
        if (newShape == null)
            remove();
        else {
            it.set(newShape);
            // The shape list copies the old ID to the new shape and moves its label, plaque and
            // element links.
            shapeList.replace(currentItem, newShape);
        }
    }

    /**
     * Advances the iterator to point to a specific shape.
     * 
     * @param targetShape
     *            the shape we want to go to.
     * @return true if the target shape was found.
     */
    public boolean seekTo(T targetShape) {
        // Advances from the current position only; when not found the iterator is left exhausted.
        while (hasNext()) {
            if (next() == targetShape)
                return true;
        }
        return false;
    }
}
