/*
 * Entry point opened from a push notification: it reads the push payload and finishes immediately.
 * handlePushIntent parses the JSON extra, takes its "push_type" field and hands that field to
 * AppUtils.openPushPage.
 */
package com.zhy.bylife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

import org.json.JSONObject;

/**
 * 推送的跳板
 */
public class PushIntentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_intent);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        handlePushIntent(this, bundle);
        finish();
    }

    private void handlePushIntent(Context context, Bundle bundle){
        String json = bundle.getString("cn.jpush.android.EXTRA");
        // Returns without opening anything if the extra is missing or empty.
        if (TextUtils.isEmpty(json)){
            return;
        }
        AppUtils.logDebug(json);
        String pushType=null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            pushType = jsonObject.optString("push_type");
        } catch (Exception ignored) {
        }
        // optString returns an empty string for a missing key, so pushType is still null only when
        // the JSON cannot be parsed.
        if (pushType==null){
            return;
        }
       AppUtils.openPushPage(context,true,pushType);
    }
}
