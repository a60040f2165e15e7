// Stand-in for Weex's WXSDKEngine (not served by any registry): keeps the modules that the app
// registers, by name, so that a host can look them up.
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(name, moduleClass);
    }

    public static Class<? extends WXModule> getModule(String name) {
        return MODULES.get(name);
    }
}
