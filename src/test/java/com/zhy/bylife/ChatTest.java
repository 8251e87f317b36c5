/*
 * Exercises the private chat screen and the conversation list under Robolectric, reusing
 * CircleTest's static helpers for signing in, popups, image picking and reading list rows. Each
 * test signs in two users, opens ChatActivity with a user_id extra, sends through the speak
 * button, and checks the rows, the toasts and the stub server's chats and blacklist tables. The
 * order of sign-ins matters, because the last signIn call decides which user the screens act as.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zhy.bylife.ui.activity.ChatActivity;
import com.zhy.bylife.ui.activity.PersonConversationListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.zhy.bylife.CircleTest.count;
import static com.zhy.bylife.CircleTest.pickImage;
import static com.zhy.bylife.CircleTest.popup;
import static com.zhy.bylife.CircleTest.row;
import static com.zhy.bylife.CircleTest.signIn;
import static com.zhy.bylife.CircleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat, chat list. */
public class ChatTest extends AppTestBase {

    /**
     * Returns only once the peer's display name is visible, which shows that the peer's profile
     * has loaded; userId is cast to String for the extra, so it must be one.
     */
    private static ChatActivity openChat(Object userId, final String name) throws Exception {
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("user_id", (String) userId)).setup().get();
        waitFor(() -> visibleTexts(chat).contains(name));
        return chat;
    }

    @Test
    public void chatTextAndImageThenBlockAndUnblock() throws Exception {
        // The friend signs in first only so the account exists; signing in as me afterwards makes
        // me the acting user.
        Map<String, Object> friend = signIn("13800003302");
        Map<String, Object> me = signIn("13800003301");
        // Asking to chat with one's own id yields no intent, only a toast.
        assertEquals(null, ChatActivity.buildChatIntent(RuntimeEnvironment.getApplication(), (String) me.get("id"), null));
        assertEquals("不能私聊自己", ShadowToast.getTextOfLatestToast());
        ChatActivity chat = openChat(friend.get("id"), "用户3302");
        chat.findViewById(R.id.tv_chat_speak).performClick();
        // An empty input is refused on the spot with a toast.
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("周末一起去爬山吗");
        chat.findViewById(R.id.tv_chat_speak).performClick();
        final View list = chat.findViewById(R.id.rv_chat_list);
        // The message row appears once the server answers, and the input box has been cleared by
        // then.
        waitFor(() -> count(list) == 1);
        assertEquals("周末一起去爬山吗", text(row(list, 0), R.id.tv_chat_item_content));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_content)).getText().toString());

        chat.findViewById(R.id.iv_chat_image).performClick();
        // pickImage answers with a 40 by 30 PNG named mountain.png, so the newest stored chat must
        // be from me, with content ending in that file name.
        pickImage(chat, "mountain");
        waitFor(() -> count(list) == 2);
        // After the second send the image message is the one at position 0.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_chat_item_image).getVisibility());
        List<Map<String, Object>> chats = server.store.table("chats");
        assertEquals(me.get("id"), chats.get(chats.size() - 1).get("from"));
        assertTrue(((String) chats.get(chats.size() - 1).get("content")).endsWith("mountain.png"));

        chat.findViewById(R.id.iv_title_back2_include_right).performClick();
        // The right title button opens a popup whose lift button blocks the peer here; after that,
        // sending is refused with a toast.
        popup().findViewById(R.id.btn_message_window_lift).performClick();
        waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("还在吗");
        chat.findViewById(R.id.tv_chat_speak).performClick();
        assertEquals("该用户已屏蔽,请先解除", ShadowToast.getTextOfLatestToast());
        // 再次打开: 已屏蔽, 直接提示解除
        openChat(friend.get("id"), "用户3302");
        // 按钮防连点 (一秒内只认一次): 如同隔一会儿再点
        resetClickTime();
        // Reopening the chat with a blocked peer shows the popup at once, and the same button now
        // lifts the block, which empties the blacklist table.
        popup().findViewById(R.id.btn_message_window_lift).performClick();
        waitFor(() -> "解除屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.table("blacklist").isEmpty());
    }

    @Test
    public void chatListShowsUnreadContactAndDeletes() throws Exception {
        Map<String, Object> friend = signIn("13800003402");
        signIn("13800003401");
        ChatActivity chat = openChat(friend.get("id"), "用户3402");
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("明天见");
        chat.findViewById(R.id.tv_chat_speak).performClick();
        final View messages = chat.findViewById(R.id.rv_chat_list);
        waitFor(() -> count(messages) == 1);

        // Signing in as the recipient makes the app announce unread messages with a toast.
        signIn("13800003402");
        waitFor(() -> "你当前有消息未读,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        PersonConversationListActivity activity = Robolectric.buildActivity(PersonConversationListActivity.class).setup().get();
        final View list = activity.findViewById(R.id.rv_person_conversation_list);
        // The recipient has one conversation, showing the sender's name, the last message and a
        // visible unread dot.
        waitFor(() -> count(list) == 1);
        View contact = row(list, 0);
        assertEquals("用户3401", text(contact, R.id.tv_person_conversation_list_item_name));
        assertEquals("明天见", text(contact, R.id.tv_person_conversation_list_item_number));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.include_person_conversation_list_item_point).getVisibility());

        // The row body opens the chat, while the separate delete view removes the conversation
        // after a server call, leaving the list empty.
        contact.findViewById(R.id.ll_person_conversation_list_item).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        contact.findViewById(R.id.tv_person_conversation_list_item).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list));
    }
}
