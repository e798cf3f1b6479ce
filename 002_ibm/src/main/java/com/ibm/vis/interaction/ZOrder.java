/*
 * Declares abstract operations that set, bring to front, send to back or reset the stacking order
 * of one scene item or an array of items, plus apply; subclasses supply all behavior.
 */
package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
public abstract class ZOrder {

    public abstract void setZOrder(SceneItem item, int zOrder);

    public abstract void setZOrderMultiple(SceneItem items[], int zOrder);

    public abstract void moveToFront(SceneItem item);

    public abstract void moveToFrontMultiple(SceneItem items[]);

    public abstract void moveToBack(SceneItem item);

    public abstract void moveToBackMultiple(SceneItem items[]);

    public abstract void resetZOrder(SceneItem item);

    public abstract void resetZOrderMultiple(SceneItem items[]);

    /**
     * resetGroup and its array form sit beside resetZOrder, but no body here relates the two.
     */
    public abstract void resetGroup(SceneItem item);

    public abstract void resetGroupMultiple(SceneItem items[]);

    /**
     * Takes no argument, unlike every other member here.
     */
    public abstract void apply();

}
