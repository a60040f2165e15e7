// Stand-in for Weex's WXSDKManager (not served by any registry): hands out the HTTP adapter.
package com.taobao.weex;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final IWXHttpAdapter httpAdapter = new DefaultWXHttpAdapter();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public IWXHttpAdapter getIWXHttpAdapter() {
        return httpAdapter;
    }
}
