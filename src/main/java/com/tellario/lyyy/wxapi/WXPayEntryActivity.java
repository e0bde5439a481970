package com.tellario.lyyy.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信 支付回调
 *
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
