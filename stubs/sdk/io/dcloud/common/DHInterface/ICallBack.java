// Stand-in for the DCloud SDK's generic callback (not served by any registry).
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object data);
}
