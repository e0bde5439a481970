package io.dcloud.feature.payment.weixin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.common.DHInterface.FeatureMessageDispatcher;
import io.dcloud.share.mm.AbsWXCallbackActivity;

/** Stand-in for uni-app's WeChat pay callback screen: hands the response on, then closes. */
public abstract class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        FeatureMessageDispatcher.dispatchMessage(resp);
        super.onResp(resp);
    }
}
