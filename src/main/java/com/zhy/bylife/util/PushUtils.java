/*
 * Wraps JPush setup, its lifecycle statistics and alias registration, and keeps badge ("red dot")
 * counters in PreferenceHelper. Each counter is stored under "RedDot" + owner + type. The owner is
 * the logged-in user's "to_phone" value, or the shared SYSTEM_ID_KEY for four types.
 * getRedDotCount reads these counters. updateRedDot adds one delta to every member of the type's
 * group from getRedDotGroup, so a change to a child also moves its parents; it then refreshes all
 * activities and the launcher badge.
 */
package com.zhy.bylife.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zhy.bylife.AppApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 极光推送辅助类
 */

public final class PushUtils {

    /**
     * Used as the owner part of the key for shared counters, in place of the user's id.
     */
    private static final String SYSTEM_ID_KEY = "system_id";

    /**
     * 初始化推送
     */
    public static void initPush() {
        // 调试模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AppApplication.getInstance());
        // If pushes were stopped earlier, they are resumed after init so that messages arrive
        // again.
        if (JPushInterface.isPushStopped(AppApplication.getInstance())) {
            JPushInterface.resumePush(AppApplication.getInstance());
        }
    }

    /**
     * 统计打开推送
     *
     * @param context context
     */
    public static void onPushResume(Context context) {
        JPushInterface.onResume(context);
    }

    /**
     * 统计关闭推送
     *
     * @param context context
     */
    public static void onPushPause(Context context) {
        JPushInterface.onPause(context);
    }

    /**
     * 极光别名同步
     */
    public static void syncPushAlias() {
        // Reset to false on every call and set to true only by a successful callback, so it shows
        // the result of the latest attempt only.
        PreferenceHelper.getInstance().put("is_push_alias_ok", false);
        String token = (String) PreferenceHelper.getInstance().get("token", "");
        // Both a stored token and the is_push_alias flag are needed; otherwise the method returns
        // with the ok flag left false.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        boolean isPushAlias = (boolean) PreferenceHelper.getInstance().get("is_push_alias", false);
        if (!isPushAlias) {
            return;
        }
        // The flag is cleared before the request starts, so a second call does not start another;
        // the failure callback sets it back to true so the next call retries.
        PreferenceHelper.getInstance().put("is_push_alias", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = (String) PreferenceHelper.getInstance().get("token", "");
                // The token is read again on the worker thread, and each "-" becomes "_"; for
                // example, "ab-cd" becomes "ab_cd".
                String alias = token.replaceAll("-", "_");
                JPushInterface.setAlias(AppApplication.getInstance(), alias,
                        new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String s, Set<String> set) {
                                if (code == 0) {
                                    // success
                                    AppUtils.logDebug("JPushUtils：极光别名设置成功");
                                    PreferenceHelper.getInstance().put("is_push_alias_ok", true);
                                } else {
                                    // fail
                                    PreferenceHelper.getInstance().put("is_push_alias", true);
                                    AppUtils.logDebug("JPushUtils：极光别名设置失败i:" + code + "s:" + s);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * 获取小红点计数
     *
     * @param type 小红点类型
     * @return 计数
     */
    public static long getRedDotCount(String type) {
        long count = 0;
        String systemId = "";
        // When logged out, systemId stays empty, so keys become "RedDot" + type with no user part.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (isLogin) {
            systemId = (String) PreferenceHelper.getInstance().get("to_phone", "");
        }
        long userCount;
        long sharedCount;
        int typeInt;
        // Maps the type string to an index; an unknown type gives -1, and the count stays 0.
        switch (type) {
            case "g_r":
                typeInt = 0;
                break;
            case "x_x_z_x":
                typeInt = 1;
                break;
            case "s_d_d_z":
                typeInt = 2;
                break;
            case "s_d_d_p_l":
                typeInt = 3;
                break;
            case "x_t_x_x":
                typeInt = 4;
                break;
            case "w_d_k_c":
                typeInt = 5;
                break;
            case "j_f":
                typeInt = 6;
                break;
            case "k_q":
                typeInt = 7;
                break;
            case "w_d_h_y":
                typeInt = 8;
                break;
            case "f_s":
                typeInt = 9;
                break;
            case "l_t_j_l":
                typeInt = 10;
                break;
            case "s_z":
                typeInt = 11;
                break;
            case "b_b_g_x":
                typeInt = 12;
                break;
            case "l_j_d":
                typeInt = 13;
                break;
            case "h_y_z_x":
                typeInt = 14;
                break;
            default:
                // 没有小红点
                typeInt = -1;
                break;
        }
        switch (typeInt) {
            case 0:
                userCount = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "g_r", 0L);
                sharedCount = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + SYSTEM_ID_KEY + "g_r", 0L);
                // g_r is the sum of the user's counter and the shared one, because shared types
                // add to g_r under SYSTEM_ID_KEY through their group; for example, user 3 plus
                // shared 2 gives 5.
                count = userCount + sharedCount;
                break;
            case 1:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "x_x_z_x", 0L);
                break;
            case 2:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "s_d_d_z", 0L);
                break;
            case 3:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "s_d_d_p_l", 0L);
                break;
            case 4:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "x_t_x_x", 0L);
                break;
            case 5:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "w_d_k_c", 0L);
                break;
            case 6:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "j_f", 0L);
                break;
            case 7:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "k_q", 0L);
                break;
            case 8:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "w_d_h_y", 0L);
                break;
            case 9:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "f_s", 0L);
                break;
            case 10:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + systemId + "l_t_j_l", 0L);
                break;
            case 11:
                // Types 11 to 14 are read under SYSTEM_ID_KEY, the same key updateRedDot writes
                // for them.
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + SYSTEM_ID_KEY + "s_z", 0L);
                break;
            case 12:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + SYSTEM_ID_KEY + "b_b_g_x", 0L);
                break;
            case 13:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + SYSTEM_ID_KEY + "l_j_d", 0L);
                break;
            case 14:
                count = (long) PreferenceHelper.getInstance()
                        .get("RedDot" + SYSTEM_ID_KEY + "h_y_z_x", 0L);
                break;
            default:
        }
        return count;
    }

    /**
     * 刷新小红点计数
     *
     * @param type  小红点类型
     * @param count 计数
     */
    public static void updateRedDot(String type, long count) {
        String system_id = "";
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (isLogin) {
            system_id = (String) PreferenceHelper.getInstance().get("to_phone", "");
        }
        // These four types are stored under the shared key whether or not a user is logged in.
        switch (type) {
            case "s_z":
            case "b_b_g_x":
            case "l_j_d":
            case "h_y_z_x":
                system_id = SYSTEM_ID_KEY;
                break;
            default:
                break;
        }
        // A count of 0 means clear. A positive stored value is passed back in negated, so its
        // whole group drops by that amount; for example, x_x_z_x at 4 becomes
        // updateRedDot("x_x_z_x", -4), which takes 4 off both x_x_z_x and g_r.
        if (count == 0) {
            long value = (long) PreferenceHelper.getInstance()
                    .get("RedDot" + system_id + type, 0L);
            if (value > 0) {
                // 有数值的情况下清零
                updateRedDot(type, -value);
            }
            return;
        }
        // Uses the first group that contains the type; for "x_x_z_x" that is "g_r-x_x_z_x", not a
        // longer group. An unknown type gives "", which splits into one empty member, so the key
        // "RedDot" + owner is changed.
        String groupString = getRedDotGroup(type);
        String[] groupPositions = groupString.split("-");
        for (String groupPosition : groupPositions) {
            long groupValue = (long) PreferenceHelper.getInstance()
                    .get("RedDot" + system_id + groupPosition, 0L);
            groupValue += count;
            // A member whose result would be negative is left unchanged rather than set to zero;
            // for example, a stored 1 plus -3 stays 1.
            if (groupValue >= 0) {
                PreferenceHelper.getInstance()
                        .put("RedDot" + system_id + groupPosition, groupValue);
            }
        }
        // 刷新所有页面
        AppApplication.getInstance().refreshAllActivities();
        // 应用角标
        int deskDot = (int) PreferenceHelper.getInstance().get("desktop_dot", 0);
        // The badge is desktop_dot plus this delta, never below 0, and the total is stored back.
        deskDot = (int) Math.max(0, deskDot + count);
        PreferenceHelper.getInstance().put("desktop_dot", deskDot);
        // The launcher badge gets the same total that was just stored.
        AppUtils.setBadgeCount(deskDot);
    }

    /**
     * 获取一组小红点
     *
     * @param type 类型
     * @return 一组小红点
     */
    private static String getRedDotGroup(String type) {
        // Each entry lists a type after all its parents, joined by "-", and every group starts
        // with g_r. Order matters, because the first group that contains the type wins: for a
        // parent such as "w_d_h_y", "g_r-w_d_h_y" is found before its children's groups, and "g_r"
        // alone matches the first entry.
        List<String> groupList = new ArrayList<>();
        groupList.add("g_r");
        groupList.add("g_r" + "-" + "x_x_z_x");
        groupList.add("g_r"
                + "-" + "x_x_z_x"
                + "-" + "s_d_d_z");
        groupList.add("g_r"
                + "-" + "x_x_z_x"
                + "-" + "s_d_d_p_l");
        groupList.add("g_r"
                + "-" + "x_x_z_x"
                + "-" + "x_t_x_x");
        groupList.add("g_r" + "-" + "w_d_k_c");
        groupList.add("g_r" + "-" + "j_f");
        groupList.add("g_r" + "-" + "k_q");
        groupList.add("g_r" + "-" + "w_d_h_y");
        groupList.add("g_r"
                + "-" + "w_d_h_y"
                + "-" + "f_s");
        groupList.add("g_r"
                + "-" + "w_d_h_y"
                + "-" + "l_t_j_l");
        groupList.add("g_r" + "-" + "s_z");
        groupList.add("g_r"
                + "-" + "s_z"
                + "-" + "b_b_g_x");
        groupList.add("g_r" + "-" + "l_j_d");
        groupList.add("g_r" + "-" + "h_y_z_x");

        for (String group : groupList) {
            String[] positions = group.split("-");
            for (String position : positions) {
                if (position.equals(type)) {
                    return group;
                }
            }
        }
        // An empty string means the type is in no group.
        return "";
    }

    public static void doNothing() {

    }
}
