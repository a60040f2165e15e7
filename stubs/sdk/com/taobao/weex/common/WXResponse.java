// Stand-in for Weex's WXResponse (not served by any registry): the HTTP status as text and the body.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
}
