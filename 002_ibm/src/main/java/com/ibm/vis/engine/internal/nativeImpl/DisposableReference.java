/*
 * Holds an object through a soft reference, so get returns it until the garbage collector clears
 * it under memory pressure, and null after that.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import java.lang.ref.SoftReference;

public class DisposableReference
{

    public final SoftReference<Object> ref;

    public DisposableReference(Object o)
    {
        ref = new SoftReference<Object>(o);
    }

    public Object get()
    {
        return ref.get();
    }
}
