/*
 * Keeps the single application instance and, per kind of screen, a list of the pages that are open
 * now, so code without a reference to a page can still reach it. The getters hand out the live
 * lists, and pages are added and removed through them, since this class only reads the lists. Each
 * dispatch or refresh method walks a copy of the relevant lists and calls every registered page,
 * so one event fans out to all open instances. The instance is stored in onCreate before the
 * third-party setup runs.
 */
package com.zhy.bylife;

import android.app.Application;

import com.lzy.imagepicker.ImagePicker;
import com.zhy.bylife.callback.ImagePickerLoader;
import com.zhy.bylife.ui.activity.ChatActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.PersonConversationListActivity;
import com.zhy.bylife.ui.activity.PersonFriendActivity;
import com.zhy.bylife.ui.activity.PersonMessageActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.fragment.PersonFragment;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.util.ScreenCastManager;
import com.zhy.bylife.video.VideoRecordHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局 Application: 持有各页面列表, 向打开的页面分发刷新和消息
 */
public class AppApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppApplication instance;

    /**
     * Filled only from outside through the getters below; nothing in this class adds or removes
     * entries.
     */
    private final List<MainActivity> mainActivities = new ArrayList<>();
    private final List<ChatActivity> chatActivities = new ArrayList<>();
    private final List<OrderActivity> orderActivities = new ArrayList<>();
    private final List<ShowDetailActivity> showDetailActivities = new ArrayList<>();
    private final List<PersonConversationListActivity> personConversationActivities = new ArrayList<>();
    private final List<PersonFriendActivity> personFriendActivities = new ArrayList<>();
    private final List<PersonMessageActivity> personMessageActivities = new ArrayList<>();
    private final List<PersonFragment> listeners = new ArrayList<>();

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so anything they trigger can already use getInstance.
        instance = this;
        PushUtils.initPush();
        ScreenCastManager.initManager();
        VideoRecordHelper.initLibraries();
        ImagePicker.getInstance().setImageLoader(new ImagePickerLoader());
    }

    /**
     * 主页面存在时应用未被回收
     */
    public boolean hasActiveSession() {
        // A non-empty main list means a main screen is registered; openPushPage treats false as a
        // cold start and routes through MainActivity.
        return !mainActivities.isEmpty();
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it registers or unregisters
     * a page.
     */
    public List<MainActivity> getMainActivities() {
        return mainActivities;
    }

    public List<ChatActivity> getChatActivities() {
        return chatActivities;
    }

    public List<OrderActivity> getOrderActivities() {
        return orderActivities;
    }

    public List<ShowDetailActivity> getShowDetailActivities() {
        return showDetailActivities;
    }

    public List<PersonConversationListActivity> getPersonConversationActivities() {
        return personConversationActivities;
    }

    public List<PersonFriendActivity> getPersonFriendActivities() {
        return personFriendActivities;
    }

    public List<PersonMessageActivity> getPersonMessageActivities() {
        return personMessageActivities;
    }

    public List<PersonFragment> getListeners() {
        return listeners;
    }

    /**
     * 推送消息交给主页面处理
     */
    public void dispatchMainMessage(int type, String body) {
        // Iterates a copy so a page that unregisters itself inside its callback does not break the
        // loop with a ConcurrentModificationException.
        for (MainActivity activity : new ArrayList<>(mainActivities)) {
            activity.onPushReceived(type, body);
        }
    }

    /**
     * 新的聊天消息交给打开的对话页
     */
    public void dispatchChatMessage(String body) {
        for (ChatActivity activity : new ArrayList<>(chatActivities)) {
            activity.onMessageReceived(body);
        }
    }

    /**
     * 红点变化后刷新所有页面的提示
     */
    public void refreshAllActivities() {
        // Refreshes run in this order: main tab badges, message page dots, friend page dots, then
        // the personal fragments' entries.
        for (MainActivity activity : new ArrayList<>(mainActivities)) {
            activity.updateTabBadge();
        }
        for (PersonMessageActivity activity : new ArrayList<>(personMessageActivities)) {
            activity.refreshRedDots();
        }
        for (PersonFriendActivity activity : new ArrayList<>(personFriendActivities)) {
            activity.refreshRedDots();
        }
        for (PersonFragment listener : new ArrayList<>(listeners)) {
            listener.refreshEntries();
        }
    }

    /**
     * 登录状态变化后刷新个人数据
     */
    public void refreshPersonData() {
        for (ShowDetailActivity activity : new ArrayList<>(showDetailActivities)) {
            activity.reloadProgram();
        }
        for (OrderActivity activity : new ArrayList<>(orderActivities)) {
            activity.refreshLoginState();
        }
        // Account entries on the personal fragments are refreshed here too, so a login change
        // needs only this one call.
        refreshPersonAccountEntries();
    }

    public void refreshPersonConversations() {
        for (PersonConversationListActivity activity : new ArrayList<>(personConversationActivities)) {
            activity.reloadContacts();
        }
    }

    /**
     * 个人页账户数据刷新
     */
    public void refreshPersonAccountEntries() {
        for (PersonFragment listener : new ArrayList<>(listeners)) {
            listener.refreshAccountEntries();
        }
    }

    /**
     * 个人页认证状态刷新
     */
    public void refreshPersonAuthentication() {
        for (PersonFragment listener : new ArrayList<>(listeners)) {
            listener.loadAuthenticate();
        }
    }
}
