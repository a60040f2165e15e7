// Stand-in for Weex's JSCallback (not served by any registry): answers a call from the page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
