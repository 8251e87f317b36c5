/*
 * Service menu screen with a back button and two rows, each of which opens a separate activity;
 * all three views share this activity as their click listener.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;

public class PersonServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_service);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.iv_title_back_include_left: finish(); break;
            case R.id.ll_person_service_issue:
                startActivity(new Intent(this, PersonServiceIssueActivity.class));
                break;
            case R.id.ll_person_service_report:
                startActivity(new Intent(this, PersonServiceReportActivity.class));
                break;
        }
    }

    /**
     * The back button and both rows must be registered here, or their ids never reach onClick.
     */
    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView viewById = (TextView) findViewById(R.id.tv_title_back_include_middle);
        viewById.setText("");

        findViewById(R.id.ll_person_service_issue).setOnClickListener(this);
        findViewById(R.id.ll_person_service_report).setOnClickListener(this);
    }

}
