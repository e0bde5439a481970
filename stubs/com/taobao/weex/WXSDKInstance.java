package com.taobao.weex;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** Stand-in for a Weex page: its host activity, and its JS, which here prints each global event. */
public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Prints global events instead of firing them in page JS.
        System.out.println("global event " + eventName + " " + JSON.toJSONString(params));
    }
}
