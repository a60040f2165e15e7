package com.selveto.yicai.module;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class CacheCallBack {
    private static volatile CacheCallBack singleTon = null;

    public JSCallback jsCallback;

    public final Map<String,String> jumpData = new HashMap<>();
    public static CacheCallBack getInstance() {
        if (singleTon == null) {
            synchronized (CacheCallBack.class) {
                if (singleTon == null) {
                    singleTon = new CacheCallBack();
                }
            }
        }
        return singleTon;
    }
}
