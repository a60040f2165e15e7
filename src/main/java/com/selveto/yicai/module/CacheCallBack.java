/*
 * Process-wide singleton that shares a JS callback and pending jump data; BaseAct reads jumpData
 * and clears it when the mini-program asks.
 */
package com.selveto.yicai.module;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class CacheCallBack {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CacheCallBack instance = null;

    public JSCallback jsCallback;

    public final Map<String,String> jumpData = new HashMap<>();
    public static CacheCallBack getInstance() {
        if (instance == null) {
            synchronized (CacheCallBack.class) {
                if (instance == null) {
                    instance = new CacheCallBack();
                }
            }
        }
        return instance;
    }
}
