package com.taobao.weex.bridge;

/** Stand-in for Weex's callback: hands a module's answer to the page's JS. */
public interface JSCallback {

    void invoke(Object data);
}
