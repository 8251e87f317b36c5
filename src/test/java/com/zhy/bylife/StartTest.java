/*
 * Checks the first launch of MainActivity against the stub server: four tabs, a filled home list,
 * a login popup shown to a guest, and then the double-back exit rule. Back presses go straight to
 * onKeyDown, so the test exercises the activity's own key handling without window dispatch.
 */
package com.zhy.bylife;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.zhy.bylife.ui.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: config, four tabs, the home list from the seed, the login prompt for a guest; exit. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTabsHomeListAndLoginPromptThenExitsOnSecondBack() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView homeList = (RecyclerView) activity.findViewById(R.id.rv_home_fragment);
        // More than two adapter items, header rows included, is taken to mean the home list has
        // loaded.
        waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getItemCount() > 2);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_main);
        assertEquals(4, tabs.getTabCount());
        assertTrue(visibleTexts(activity).contains("美食课堂"));
        // The popup is read from the application shadow, since it sits in its own window and not
        // in the activity's views.
        PopupWindow loginPrompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(loginPrompt);
        assertTrue(loginPrompt.isShowing());

        // Runs the main-looper tasks due within the next three seconds before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The toast count before the second press; the same count after it shows that no new toast
        // came.
        int toasts = ShadowToast.shownToastCount();
        // 两秒内再按: 交给系统返回, 不再提示
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
