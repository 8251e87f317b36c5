package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;
import java.io.IOException;

/**
 * Plain stand-in for the Aliyun short-video recorder screen: no camera, a title and a 完成 button.
 * 完成 writes an empty .mp4 placeholder under the app's files dir and returns RESULT_OK with
 * result_type 4002 and output_path; back returns RESULT_CANCELED.
 */
public class AliyunVideoRecorder extends Activity {

    /**
     * Drops param, so the screen gets no duration, ratio or quality setting, while the Aliyun
     * recorder starts with those settings.
     */
    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(getTitleText());
        layout.addView(title);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithVideo();
            }
        });
        layout.addView(done);
        setContentView(layout);
    }

    protected String getTitleText() {
        return "录制视频";
    }

    protected int getResultType() {
        return 4002;
    }

    protected String getPathKey() {
        return "output_path";
    }

    private void finishWithVideo() {
        File file = new File(getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            file.createNewFile();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_type", getResultType());
        data.putExtra(getPathKey(), file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
