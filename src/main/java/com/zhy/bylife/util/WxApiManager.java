/*
 * Wraps one WeChat SDK handle for payments: callers check isWxPaySupported, set a sink with
 * setListener, then pass an order to sendPayRequest. When WeChat returns, WXPayEntryActivity
 * forwards its intent to handleIntent, the SDK calls back onResp, and onResp turns the pay result
 * into a short text for the sink. The listener is a single shared field, so only the most recently
 * set sink receives results.
 */
package com.zhy.bylife.util;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.callback.MessageSink;

/**
 * 微信支付: 通过微信 SDK 把支付请求交给微信客户端, 微信经 WXPayEntryActivity 送回的支付结果交给
 * setListener 的 sink
 */
public final class WxApiManager implements IWXAPIEventHandler {

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile WxApiManager instance;
    private final IWXAPI api;
    private MessageSink listener;

    private WxApiManager() {
        // Built on the application context so the handle can outlive any single screen; the app id
        // is registered later, per order.
        api = WXAPIFactory.createWXAPI(AppApplication.getInstance(), null);
    }

    public static WxApiManager getInstance() {
        if (instance == null) {
            synchronized (WxApiManager.class) {
                if (instance == null) {
                    instance = new WxApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 已安装微信且其版本支持支付
     */
    public boolean isWxPaySupported() {
        // Both checks are needed: an installed WeChat below the pay-capable SDK level cannot take
        // the request.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 用订单中的 appId 注册后发起支付, 返回请求是否交给了微信
     */
    public boolean sendPayRequest(PayReq req) {
        // Registration is repeated before each payment with that order's own appId.
        api.registerApp(req.appId);
        return api.sendReq(req);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    /**
     * 由 WXPayEntryActivity 调用: SDK 解析微信送回的 intent, 结果到 onResp
     */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses reach the sink, and with no listener set the result is dropped. Any
        // error code other than success or user cancel is reported as failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && listener != null) {
            listener.send(resp.errCode == BaseResp.ErrCode.ERR_OK ? "微信支付成功"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信支付已取消" : "微信支付失败");
        }
    }
}
