/*
 * Receives the screen WeChat opens after a payment, hands its intent to the shared WxApiManager
 * and closes at once without showing anything.
 */
package com.zhy.bylife.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zhy.bylife.util.WxApiManager;

/**
 * 微信客户端在支付结束后启动的页面 (微信 SDK 约定的包名与类名), 把结果交给 WxApiManager 后关闭
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
