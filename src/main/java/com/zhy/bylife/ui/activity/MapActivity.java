/*
 * Shows a single spot on a Baidu map from the string extras "lat" and "lnt", with the "address"
 * extra shown as a label. The title bar's back button closes the screen, and its "导航" action opens
 * a menu window for that address.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zhy.bylife.R;
import com.zhy.bylife.ui.widget.MapMenuWindow;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.LocationManager;

public class MapActivity extends BaseActivity {
    private MapView mapView;
    private LinearLayout rootLayout;
    private MapMenuWindow navigationDialog;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_map);
        // May be null if the extra is missing; it is passed as-is to the label and the menu
        // window.
        address = getIntent().getStringExtra("address");
        initViews();
        showLocation(getIntent().getStringExtra("lat"),getIntent().getStringExtra("lnt"));
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_map);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_back_include_middle)).setText("地图");
        TextView ivRightTwo = (TextView) findViewById(R.id.iv_title_back_include_right);
        ivRightTwo.setText("导航");
        ivRightTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(address);
            }
        });
        mapView = (MapView) findViewById(R.id.mv_map);
        ((TextView)findViewById(R.id.tv_map)).setText(address);
    }

    private void showLocation(String latitude, String longitude) {
        // If either coordinate is missing the map shows nothing and keeps its default view.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return;
        }
        LocationManager.getInstance().showLocation(mapView.getMap(), Double.valueOf(AppUtils.parseDoubleSafe(latitude)),Double.valueOf(AppUtils.parseDoubleSafe(longitude)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Baidu's MapView needs its lifecycle calls forwarded; the null check covers a destroy
            // before initViews has run.
            mapView.onDestroy();
        }
    }

    private void navigateTo(String address) {
        // Created once on the first tap and reused, each time shown with the current address.
        if (navigationDialog == null) {
            navigationDialog = new MapMenuWindow(this,rootLayout);
        }
        navigationDialog.show(address);
    }
}
