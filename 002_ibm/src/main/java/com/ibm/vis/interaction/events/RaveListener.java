/*
 * Callback that receives each RaveEvent together with a VisController.
 */
package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.ui.VisController;

@Copyright
public interface RaveListener {

    public void update(RaveEvent event, VisController vc);
    
}
