package com.tellario.lyyy.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 微信 分享回调
 *
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
