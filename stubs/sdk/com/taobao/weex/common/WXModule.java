// Stand-in for Weex's WXModule (not served by any registry): base of the modules a page calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
