/*
 * Opens a screen that only inflates bs_activity_teacher_video and extends AppCompatActivity
 * directly instead of BaseActivity.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zhy.bylife.R;

public class TeacherVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_teacher_video);
    }
}
