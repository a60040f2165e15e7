// Stand-in for Weex's WXRequest (not served by any registry): paramMap holds the headers.
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {
    public String url;
    public String method;
    public String body;
    public Map<String, ?> paramMap;
}
