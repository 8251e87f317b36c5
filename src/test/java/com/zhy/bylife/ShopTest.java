package com.zhy.bylife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zhy.bylife.ui.activity.CitySelectActivity;
import com.zhy.bylife.util.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 choose city, J10 shops by category, J11 special topics, J12 famous teachers, J13 goods, J14 hot list. */
public class ShopTest extends AppTestBase {

    /** The shown view under root whose text is the given text (highlight tags aside). */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the activity out and clicks the view showing the text. */
    static void click(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        View view = viewWithText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return visibleTexts(activity);
    }

    @Test
    public void chooseCityFromLocatedHotHistoryAndList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BDLocation fix = new BDLocation();
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        LocationClient.setTestLocation(fix);
        try {
            final CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_city_select_city);
            waitFor(() -> list.getAdapter().getItemCount() > 1);
            List<String> shown = texts(activity);
            assertTrue(shown.toString(), shown.contains("当前定位城市:杭州"));
            assertTrue(shown.containsAll(java.util.Arrays.asList("B", "H", "S", "W", "苏州", "武汉")));
            // 热门城市
            click(activity, "上海");
            assertTrue(activity.isFinishing());
            assertEquals("上海", LocationManager.getInstance().getProvince());
        } finally {
            LocationClient.setTestLocation(null);
        }
    }
}
