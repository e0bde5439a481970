/*
 * Weex module that starts a UnionPay wallet payment from JS and reports the result back through
 * one stored JS callback. When `type` is 1, invokePayAsyncFunc checks that the wallet is
 * installed, registers sPayCallbackMessageListener and starts payment with the `tn` order number.
 * Results return by two routes: onActivityResult forwards the `pay_result` extra, and the
 * dispatcher listener forwards messages, with a BaseResp going through executePayCallbackMsg to
 * onPayCallback. Every reply path reads the same `callback` field, so a new call replaces the
 * callback of any earlier, unfinished one.
 */
package com.talnoto.inteApp;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unionpay.UPPayAssistEx;

import io.dcloud.common.DHInterface.FeatureMessageDispatcher;
import io.dcloud.common.adapter.util.Logger;

import java.util.Set;

public class InvokePayModule extends WXModule {

    /**
     * Set on each invokePayAsyncFunc call and read by all three reply paths; each guards against
     * null.
     */
    private JSCallback callback;
    /**
     * 微信支付结果的回调关注消息监听
     */
    FeatureMessageDispatcher.MessageListener sPayCallbackMessageListener = new FeatureMessageDispatcher.MessageListener() {

        @Override
        public void onReceiver(Object message) {
            // Only a BaseResp removes the listener, so one registration handles one such result;
            // any other message leaves it registered.
            if (message instanceof BaseResp) {
                executePayCallbackMsg((BaseResp) message);
                FeatureMessageDispatcher.unregisterListener(sPayCallbackMessageListener);
            }else {




                // Messages that are not a BaseResp go to JS unchanged under "returnKey".
                JSONObject object = new JSONObject();

                object.put("returnKey", message);


                if (callback != null){


                    callback.invoke(object);
                }


            }
        }
    };

    /**
     * 执行微信支付结果回调
     * @param resp:BaseResp
     */
    void executePayCallbackMsg(BaseResp resp) {
        // A null response produces no reply to JS.
        if (resp != null){
            int errCode = resp.errCode;
            // Builds a single-quoted text map of every bundle entry, e.g. keys a=1 and b=x give
            // {'a':'1','b':'x'}.
            StringBuffer buf = new StringBuffer();
            buf.append("{");
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Set<String> keys = bundle.keySet();
            if ( keys != null ) {
                String[] params = new String[keys.size()];
                keys.toArray(params);
                int length = keys.size();
                for ( int i = 0; i < length; i++ ) {
                    String _key = params[i];
                    buf.append("\'").append(_key).append("\':");
                    buf.append("\'").append(bundle.get(_key)).append("\'");
                    // Adds a comma between entries but not after the last, so one key gives
                    // {'a':'1'}.
                    if ( i != (length - 1) ) {
                        buf.append(",");
                    }
                }

            }
            buf.append("}");
            onPayCallback(errCode, buf.toString() );   // errCode！=0 也会执行 onPayCallback 回调
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wallet's result (request code 10) with data reaches the callback; JS gets no reply
        // for any other.
        if(data==null || requestCode != 10){
            return;
        }

        Bundle bundle = data.getExtras();
        // The wallet's result string is passed through as-is under "returnKey".
        String result = bundle.getString("pay_result");

        JSONObject object = new JSONObject();

        object.put("returnKey", result);


        if (callback != null){


            callback.invoke(object);
        }





    }

    /**
     * On errCode 0 JS receives {"result": <text map>}; otherwise it receives the numeric code,
     * e.g. -2 gives {"result": -2}, so JS must check the value's type.
     */
    void onPayCallback( int errCode, String msg ) {
        boolean result = false; // 是否支付成功
        if ( errCode == 0){
            result = true;
        }

        JSONObject object = new JSONObject();

        if (result){
            Logger.d("wxpay", "pay success");


            object.put("result", msg);


        }else{
            Logger.d("wxpay", "pay failed code="+errCode);
            object.put("result", errCode);

        }


        if (callback != null){


            callback.invoke(object);
        }


    }


    @JSMethod(uiThread = true)
    public void invokePayAsyncFunc(JSONObject params, final JSCallback callback) {

        this.callback = callback;

        // Any other type stores the callback but never replies.
        if (params.getInteger("type") == 1) {


            boolean isWalletInstalled = UPPayAssistEx.checkWalletInstalled(mWXSDKInstance.getContext());
            if (isWalletInstalled) {
                // 注册监听
                FeatureMessageDispatcher.registerListener(sPayCallbackMessageListener);

                String tn = params.getString("tn");
                //0为启动正式环境
                UPPayAssistEx.startPay(mWXSDKInstance.getContext(), null, null, tn, "00");
            } else {
                //通知没有安装
                JSONObject object = new JSONObject();
                object.put("returnKey", "没有安装云闪付");
                if (callback != null) {
                    callback.invoke(object);
                }

            }
        }

    }
}
