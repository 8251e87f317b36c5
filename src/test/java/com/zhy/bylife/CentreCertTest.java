/*
 * Runs the certification and expert-homepage screens against the stub server and checks what
 * reaches its tables. A test opens a screen, taps its submit button with fields missing to read
 * each refusal toast, then fills the fields. Pick-list and edit screens started for a result are
 * opened with child() and closed with answer(), which share the request field, so each answer()
 * must follow its own child(). Photos enter through pickPhoto(), which feeds the screen an
 * image-picker result and waits for the upload toast. The last test saves a shop page, reopens it
 * and finds the shop by name.
 */
package com.zhy.bylife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.ChangeStringActivity;
import com.zhy.bylife.ui.activity.OrganizationEditActivity;
import com.zhy.bylife.ui.activity.PersonCertificationOrganizationActivity;
import com.zhy.bylife.ui.activity.PersonCertificationPersonActivity;
import com.zhy.bylife.ui.activity.ThemeChildListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import stubserver.Store;

import static com.zhy.bylife.CentreTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal and organisation certification, editing the expert homepage. */
public class CentreCertTest extends AppTestBase {

    /**
     * The intent of the last screen started for a result, recorded by child() or pickPhoto();
     * answer() sends the result back under it, so a later pickPhoto() replaces what answer() would
     * use.
     */
    private Intent request;

    /** Opens the screen that the parent started for a result. */
    private Activity child(Activity parent) throws Exception {
        // Takes the started intent off the queue, so the parent must have just started exactly the
        // screen the test means to open.
        request = shadowOf(parent).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
    }

    /** Hands the child's result back to the parent. */
    private void answer(Activity parent, Activity child) {
        // Passes on whatever code and data the child set while finishing; a child closed without
        // setting any hands back the shadow's defaults.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The application shadow keeps only the newest popup window, so this reads whichever popup the
     * last step showed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a photo slot, picks a picture from the album and waits for its upload. */
    private void pickPhoto(Activity activity, int slot) throws Exception {
        // Uploads the stub server's own cover picture, which is expected to give the success
        // toast.
        pickPhoto(activity, slot, Files.readAllBytes(new File("stubs/stubserver/files/cover.png").toPath()), "上传图片成功");
    }

    /**
     * The temp file holds the given bytes, so a caller can pass bytes that are not a picture to
     * reach the upload-failure path.
     */
    private void pickPhoto(Activity activity, int slot, byte[] content, String toast) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), content);
        activity.findViewById(slot).performClick();
        // Runs posted work so the photo popup exists before its album entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(R.id.tv_portrait_window_photo).performClick();
        // The album choice starts the picker for a result; its intent is kept so the fake result
        // below goes back under the same request.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The toast count is taken before the result arrives, so the wait only accepts a toast
        // shown by this upload; after the first of three slots the success text would otherwise
        // already be the latest toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(request, 1004, new Intent().putExtra("extra_result_items", items));
        waitFor(() -> ShadowToast.shownToastCount() > toasts && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the personal form through each refusal toast in the order the screen checks its
     * fields, then submits and checks the stored record and the personal page.
     */
    @Test
    public void personalCertificationIsSentUnderReviewAndLeadsToHomepage() throws Exception {
        Map<String, Object> user = loggedInUser("13800005601");
        PersonCertificationPersonActivity activity = Robolectric.buildActivity(PersonCertificationPersonActivity.class).setup().get();
        activity.findViewById(R.id.tv_certification_person_sure).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_certification_person_name, "张三");
        // Sixteen characters, so the screen asks for an 18-character number; the next value is 17
        // digits plus X, 18 in all.
        type(activity, R.id.et_certification_person_id, "4401061990010112");
        activity.findViewById(R.id.tv_certification_person_sure).performClick();
        assertEquals("请填写18位身份证号码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_certification_person_id, "44010619900101123X");

        // 类别: 左栏第二类, 右栏第三项
        activity.findViewById(R.id.ll_certification_person_category).performClick();
        Activity category = child(activity);
        // Index 1 is the second row of the left list and index 2 the third of the right, which
        // together give the category text checked below.
        row((RecyclerView) category.findViewById(R.id.rv_certification_category_lift), 1).performClick();
        row((RecyclerView) category.findViewById(R.id.rv_certification_category_right), 2).performClick();
        category.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, category);
        assertEquals("舞蹈形体-拉丁舞", text(activity, R.id.tv_certification_person_category));

        activity.findViewById(R.id.tv_certification_person_sure).performClick();
        assertEquals("请上传证件照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(activity, R.id.ll_certification_person_front);
        pickPhoto(activity, R.id.ll_certification_person_verso);
        pickPhoto(activity, R.id.ll_certification_person_hand);
        activity.findViewById(R.id.tv_certification_person_sure).performClick();
        // Success shows as a popup whose title carries the submitted message, not as a toast, so
        // the wait polls the popup until the answer from OkHttp arrives.
        waitFor(() -> popup().isShowing() && "审核信息提交成功".equals(((TextView) popup().getContentView().findViewById(R.id.tv_message_window_title)).getText().toString()));

        // The record is looked up by the logged-in user's id; type "1" is the value this personal
        // form stores, while the organisation form stores "2".
        Map<String, Object> record = Store.find(server.store.table("authenticate"), "user_id", (String) user.get("id"));
        assertEquals("1", record.get("type"));
        assertEquals("0", record.get("status"));
        assertEquals("舞蹈形体-拉丁舞", record.get("label"));
        // The stored photo path points into the stub server's files, which proves the picked photo
        // was uploaded before the form was sent.
        assertTrue(((String) record.get("handheld_image")).contains("/files/"));

        // 完善信息: 打开行家主页编辑
        tap(popup().getContentView().findViewById(R.id.btn_message_window_lift));
        // tap() waits out the one-second click guard before pressing the popup's left button,
        // which opens homepage editing and finishes this screen.
        assertEquals(OrganizationEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // 个人页的认证项显示审核中
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(3).select();
        // The fourth tab is the personal page; it loads from the server, so its tag is awaited
        // rather than read at once.
        waitFor(() -> "审核中".equals(text(main, R.id.tv_person_fragment_tag)));
    }

    /**
     * Checks the organisation form's toasts field by field, then sends it with both photos.
     */
    @Test
    public void organisationCertificationChecksFieldsAndIsSent() throws Exception {
        Map<String, Object> user = loggedInUser("13800005701");
        PersonCertificationOrganizationActivity activity = Robolectric.buildActivity(PersonCertificationOrganizationActivity.class).setup().get();
        activity.findViewById(R.id.tv_certification_organization_sure).performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_certification_organization_designation, "悦动文化有限公司");
        activity.findViewById(R.id.tv_certification_organization_sure).performClick();
        assertEquals("请填写法人姓名", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_certification_organization_name, "李四");
        type(activity, R.id.et_certification_organization_id, "91440101MA5CXXXX");
        activity.findViewById(R.id.tv_certification_organization_sure).performClick();
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());

        // The category screen is closed without tapping any row, so the label stored below is
        // whatever it already has selected.
        activity.findViewById(R.id.ll_certification_organization_category).performClick();
        Activity category = child(activity);
        category.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, category);
        pickPhoto(activity, R.id.ll_certification_organization_license);
        activity.findViewById(R.id.tv_certification_organization_sure).performClick();
        // One photo is not enough; the form still refuses until the hand-held photo is uploaded
        // too.
        assertEquals("请上传证件照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(activity, R.id.ll_certification_organization_hand);
        activity.findViewById(R.id.tv_certification_organization_sure).performClick();
        // Here success is recognised by the popup's left button becoming visible rather than by
        // its title.
        waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.btn_message_window_lift).getVisibility() == View.VISIBLE);

        Map<String, Object> record = Store.find(server.store.table("authenticate"), "user_id", (String) user.get("id"));
        assertEquals("2", record.get("type"));
        assertEquals("0", record.get("status"));
        assertEquals("李四", record.get("leagal"));
        assertEquals("瑜伽/塑身-瑜伽馆", record.get("label"));
    }

    /**
     * Edits every field of the expert homepage, saves, reopens it to see the values come back, and
     * then finds the shop by name with its distance from the located point.
     */
    @Test
    public void expertHomepageIsEditedSavedAndLoadedBack() throws Exception {
        Map<String, Object> user = loggedInUser("13800005801");
        // The fix is taken through MainActivity so the app has a current position; the distance
        // shown by the search at the end is measured from it.
        locate("杭州", 30.2741, 120.1551);
        OrganizationEditActivity activity = Robolectric.buildActivity(OrganizationEditActivity.class).setup().get();
        // 名称: 资料加载完成前点击无效
        waitFor(() -> {
            // The name row does nothing useful until the profile has loaded, so it is clicked on
            // every poll; a click swallowed by the click guard just leads to another try.
            activity.findViewById(R.id.ll_organization_edit_name).performClick();
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            // Any other started screen is removed from the queue so it cannot block the check; the
            // ChangeStringActivity intent is only peeked and left for child() to take.
            if (next != null && !ChangeStringActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        });
        Activity name = child(activity);
        type(name, R.id.et_change_string_content, "悦动工作室");
        name.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, name);
        // 电话: check 请先填写电话号码
        activity.findViewById(R.id.ll_organization_edit_phone).performClick();
        Activity phone = child(activity);
        phone.findViewById(R.id.iv_title_back_include_right).performClick();
        // Confirming an empty phone field keeps the screen open with a toast, so the same child is
        // still the one that gets answered after typing.
        assertEquals("请先填写电话号码", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_change_phone_content, "02012345678");
        phone.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, phone);
        // 营业时间
        activity.findViewById(R.id.ll_organization_edit_time).performClick();
        Activity time = child(activity);
        time.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, time);
        // The opening-hours screen is confirmed with its defaults; the resulting text is kept to
        // compare with the reloaded page.
        String openDaily = text(activity, R.id.tv_organization_edit_time);
        // 地址: 未选搜索建议时不接受
        activity.findViewById(R.id.ll_organization_edit_address).performClick();
        Activity address = child(activity);
        address.findViewById(R.id.iv_title_back_include_right).performClick();
        // Typing an area alone is refused; the screen only accepts a place picked from the
        // suggestion list.
        assertEquals("请输入有效的区域", ShadowToast.getTextOfLatestToast());
        // 选一条搜索建议, 填上门牌
        SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
        place.key = "西溪湿地";
        place.city = "杭州市";
        place.district = "西湖区";
        place.pt = new LatLng(30.27, 120.07);
        // The fixed suggestion list replaces the map search and is cleared in finally so the next
        // test searches normally.
        SuggestionSearch.setTestSuggestions(Collections.singletonList(place));
        try {
            type(address, R.id.et_change_area, "西溪");
            RecyclerView places = (RecyclerView) address.findViewById(R.id.rv_change_address);
            // Suggestions arrive after typing, so the wait holds until the list shows the single
            // fixed entry.
            waitFor(() -> places.getAdapter().getItemCount() == 1);
            row(places, 0).performClick();
            type(address, R.id.et_change_address, "天目山路1号");
            address.findViewById(R.id.iv_title_back_include_right).performClick();
            // The stored geo taken below is this suggestion's point, 30.27,120.07, not the located
            // fix.
            answer(activity, address);
        } finally {
            SuggestionSearch.setTestSuggestions(null);
        }
        // 服务项目和封面
        activity.findViewById(R.id.ll_organization_edit_serve).performClick();
        Activity serve = child(activity);
        type(serve, R.id.et_change_string_content, "亲子瑜伽");
        serve.findViewById(R.id.iv_title_back_include_right).performClick();
        answer(activity, serve);
        Thread.sleep(1100); // 点击间隔保护读的是真实时钟
        pickPhoto(activity, R.id.tv_organization_edit_cover);

        // Saving sends every edited field at once; the success toast is awaited and the shops row
        // is read afterwards.
        activity.findViewById(R.id.ll_organization_edit_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> shop = Store.find(server.store.table("shops"), "user_id", (String) user.get("id"));
        assertEquals("悦动工作室", shop.get("shop_name"));
        assertEquals("30.27,120.07", shop.get("geo"));
        assertEquals("02012345678", shop.get("phone"));
        assertEquals("亲子瑜伽", shop.get("services"));
        assertTrue(((String) shop.get("image")).contains("/files/"));

        // 再次进入: 资料回显, 名称不可再改
        OrganizationEditActivity again = Robolectric.buildActivity(OrganizationEditActivity.class).setup().get();
        // The reloaded page is waited on through its name, and the other fields are then compared
        // directly with what was saved.
        waitFor(() -> "悦动工作室".equals(text(again, R.id.tv_organization_edit_name)));
        assertEquals("02012345678", text(again, R.id.tv_organization_edit_phone));
        assertEquals(openDaily, text(again, R.id.tv_organization_edit_time));
        assertEquals("如需修改昵称,请联系客服", text(again, R.id.tv_organization_edit_warn));
        while (shadowOf(again).getNextStartedActivity() != null) {
            // 清掉之前打开过的页面
        }
        // With the queue drained just above, a null next intent proves the name click started
        // nothing.
        again.findViewById(R.id.ll_organization_edit_name).performClick();
        assertTrue(shadowOf(again).getNextStartedActivity() == null);
        // 新封面上传失败 (图片已损坏): 再保存时原封面还在
        String cover = (String) shop.get("image");
        // This wait keeps the cover tap clear of the one-second guard started by the name click
        // just before.
        Thread.sleep(1100);
        // The bytes are not an image, so the upload fails with the damaged-picture toast and the
        // page still holds the earlier cover.
        pickPhoto(again, R.id.tv_organization_edit_cover, "not a picture".getBytes(), "上传失败,图片已损坏");
        again.findViewById(R.id.ll_organization_edit_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cover, Store.find(server.store.table("shops"), "user_id", (String) user.get("id")).get("image"));

        // 按店名找: 列出新店名和到定位处的距离
        ThemeChildListActivity found = Robolectric.buildActivity(ThemeChildListActivity.class, new Intent().putExtra("name", "悦动工作室")).setup().get();
        RecyclerView foundList = (RecyclerView) found.findViewById(R.id.rv_theme_child_list);
        waitFor(() -> ShopTest.count(foundList) == 1);
        // Between the fix at 120.1551 and the shop at 120.07, about 0.085 degrees of longitude at
        // latitude 30.3 is close to 8.2 km, the distance expected in the list.
        assertTrue(ShopTest.texts(found).containsAll(Arrays.asList("悦动工作室", "8.2km")));
    }
}
