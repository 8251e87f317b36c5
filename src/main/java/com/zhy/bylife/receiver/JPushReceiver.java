/*
 * Receives push broadcasts and turns each one into either a locally built notification or an
 * in-app update, routed by the payload's push_type. onReceive maps the broadcast action to a
 * state: 1 for a received message or notification, 2 for an opened notification or rich-push
 * callback. dispatchPush reads push_type and the nested push_action fields from the JSON extra.
 * routePushAction then sets red-dot badges or refresh flags, opens the matching page, or forces a
 * logout. The stored is_push preference gates both the local notification and the routing.
 */
package com.zhy.bylife.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.PushIntentActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Fetched on first use by showNotification or routePushAction and kept for later calls on this
     * receiver instance.
     */
    private NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        final String action = intent.getAction();
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            // Custom messages get a notification only when is_push is on, but they are dispatched
            // as received (state 1) either way.
            if ((boolean)PreferenceHelper.getInstance().get("is_push",true)) {
                showNotification(context, bundle);
            }
            dispatchPush(context,bundle,1);
        }else if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)){
            dispatchPush(context,bundle,1);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            // Opened notifications and rich-push callbacks are dispatched as state 2, which opens
            // the page for the push type.
            dispatchPush(context,bundle,2);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)){
            dispatchPush(context,bundle,2);
        }
    }

    /**
     * Builds a notification titled with the app name and showing the message text; tapping it
     * starts PushIntentActivity with the whole push bundle as extras.
     */
    private void showNotification(Context context,Bundle bundle){
        if (notificationManager==null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        Intent openIntent = new Intent(context,PushIntentActivity.class);
        openIntent.putExtras(bundle);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // carries the latest bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        // The fixed id 0 makes each new message replace the previous notification rather than
        // stacking.
        notificationManager.notify(0,mBuilder.build());
    }

    /**
     * Returns without routing when the extra is empty or is not a JSON object; the inner
     * push_action fields are optional.
     */
    private void dispatchPush(Context context,Bundle bundle,int state){
        String push_extra = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(push_extra))
            return;
        AppUtils.logDebug(push_extra);
        String pushType=null;
        try {
            JSONObject extraObject = new JSONObject(push_extra);
            // optString gives an empty string, not null, when push_type is absent, so pushType
            // stays null only when the extra fails to parse.
            pushType = extraObject.optString("push_type");
        }catch (Exception e){}

        String pushAction=null;
        String itemType=null;
        String itemId=null;
        String recommend_link=null;
        try {
            pushAction = new JSONObject(push_extra).optString("push_action");
            // push_action is itself a JSON string; if it is absent, optString gives an empty
            // string, this parse throws, and all three item fields stay null.
            JSONObject actionObject = new JSONObject(pushAction);
            itemType = actionObject.optString("item_type");
            itemId = actionObject.optString("item_id");
            recommend_link = actionObject.optString("recommend_link");
        }catch (Exception e){}
        if (pushType==null)
            return;
        routePushAction(context, pushType,state,itemType,itemId,recommend_link);
    }

    //state 1 收到推送  2 打开通知
    private void routePushAction(Context context, String eventType, int state,String itemType,String itemId,String recLink) {
        // With pushes turned off, all shown notifications are cleared and nothing is routed,
        // except type 99, which still runs.
        if (!(boolean)PreferenceHelper.getInstance().get("is_push",true)&&!"99".equals(eventType)) {
            if (notificationManager==null)
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            return;
        }
        UserInfoModel infoModel = AppUtils.getCurrentUserInfo();
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        boolean isMerchant = infoModel.enter_type;
        // Push types not listed here fall through the switch with no effect.
        switch (eventType) {
            case "1":
                // On receipt, types 1 and 2 set their badge only for a logged-in user and clear it
                // to 0 otherwise; merchants also get is_refresh_person set.
                if (state==1) {
                    if (!isLogin) {
                        PushUtils.updateRedDot("s_d_d_p_l", 0L);
                        return;
                    }
                    if (isMerchant)
                        PreferenceHelper.getInstance().put("is_refresh_person", true);
                    PushUtils.updateRedDot("s_d_d_p_l", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "2":
                if (state==1) {
                    if (!isLogin) {
                        PushUtils.updateRedDot("s_d_d_z", 0L);
                        return;
                    }
                    if (isMerchant)
                        PreferenceHelper.getInstance().put("is_refresh_person", true);
                    PushUtils.updateRedDot("s_d_d_z", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "3":
                // Types 3 and 4 set the shared badge on receipt whether or not the user is logged
                // in.
                if (state==1) {
                    PushUtils.updateRedDot("x_t_x_x", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "4":
                if (state==1) {
                    PushUtils.updateRedDot("x_t_x_x", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "5":
                 // Merchants ignore type 5 entirely, including taps on its notification.
                 if (isMerchant) {
                     return;
                 }else {
                    if (state==1) {
                       if (!isLogin) {
                          PushUtils.updateRedDot("j_f", 0L);
                          return;
                       }
                       PreferenceHelper.getInstance().put("is_refresh_person", true);
                       PushUtils.updateRedDot("j_f", 1L);
                    }else {
                         AppUtils.openPushPage(context, true, eventType);
                    }
                 }
                break;
            case "6":
                // For merchants, types 6 and 7 clear their badge and stop, whether the push was
                // received or opened.
                if (isMerchant) {
                    PushUtils.updateRedDot("k_q", 0L);
                    return;
                }
                if (state==1) {
                    PreferenceHelper.getInstance().put("is_refresh_person", true);
                    PushUtils.updateRedDot("k_q", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "7":
                if (isMerchant) {
                    PushUtils.updateRedDot("w_d_k_c", 0L);
                    return;
                }
                if (state==1) {
                    PushUtils.updateRedDot("w_d_k_c", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "8":
                if (state==1) {
                    if (!isLogin) {
                        PushUtils.updateRedDot("x_t_x_x", 0L);
                        return;
                    }
                    // recLink values 1 and 2 both trigger the same authentication refresh; any
                    // other value only sets the badge.
                    if ("1".equals(recLink)) {
                        AppApplication.getInstance().refreshPersonAuthentication();
                    } else if ("2".equals(recLink)) {
                        AppApplication.getInstance().refreshPersonAuthentication();
                    }
                    PushUtils.updateRedDot("x_t_x_x", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "9":
                if (state==1) {
                    // With an active session, the item id is handed to the main screen as message
                    // 1; otherwise a logged-in user gets a badge instead.
                    if (AppApplication.getInstance().hasActiveSession()) {
                        AppApplication.getInstance().dispatchMainMessage(1, itemId);
                    } else {
                        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                            PushUtils.updateRedDot("l_t_j_l", 1L);
                        }
                    }
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "10":
                if (state==1) {
                    if (!isLogin) {
                        PushUtils.updateRedDot("f_s", 0L);
                        return;
                    }
                    PushUtils.updateRedDot("f_s", 1L);
                }else {
                    AppUtils.openPushPage(context, true, eventType);
                }
                break;
            case "99":
                // Type 99 acts only on receipt and only with an active session; opening it, or
                // receiving it without a session, does nothing.
                if (state==1) {
                    if (AppApplication.getInstance().hasActiveSession()) {
                        PersonSettingActivity.onLoginExpired();
                        AppUtils.showToast("账户在其他平台上登录,您被迫下线,请重新登录");
                        Intent intent = new Intent(context, PersonLoginActivity.class);
                        // The receiver's context is not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }
}
