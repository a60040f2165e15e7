/*
 * Weex module exposing two script-callable methods that return fixed build details off the UI
 * thread.
 */
package com.selveto.yicai;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class Local extends WXModule {

    @JSMethod(uiThread = false)
    public void getChanel(JSCallback callback) {
        callback.invoke("tencent");
    }

    @JSMethod(uiThread = false)
    public void getVersion(JSCallback callback) {
		Map<String,Object> map = new HashMap<>();
		// Matches the versionCode that CheckVersion sends and compares server versions against.
		map.put("versionCode", 8);
		map.put("versionName","1.3.3");
		map.put("chanel", "tencent");
		map.put("platform", "android");
    	callback.invoke(map);
    }
}
