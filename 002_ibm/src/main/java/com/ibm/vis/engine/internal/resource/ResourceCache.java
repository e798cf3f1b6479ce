package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface ResourceCache {

    /**
     * Mode and scope names are accepted by BasicResourceCache. Any other value falls back to fifo
     * and global.
     */
    String CACHE_MODE_FIFO = "fifo";
    String CACHE_MODE_LRU = "lru";
    String CACHE_MODE_COUNT = "refCount";

    String CACHE_SCOPE_VIS = "vis";
    String CACHE_SCOPE_PAGE = "page";
    String CACHE_SCOPE_GLOBAL = "global";

    /**
     * add item into cache
     */
    void addItem(String key, Object value);

    /**
     * delete requested cache items
     */
    void deleteItems(String[] items);

    /**
     * get item from cache
     */
    Object getItem(String key);

    /**
     * clear all cache items
     */
    void deleteAllItems();

    /**
     * returns the current cache mode
     */
    String getCacheMode();

    /**
     * returns the current cache scope
     */
    String getCacheScope();

    /**
     * returns the current cache size
     */
    int getCacheSize();
}
