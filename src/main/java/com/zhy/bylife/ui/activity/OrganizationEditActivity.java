/*
 * Loads the signed-in user's shop profile from the gateway, lets each field be edited through
 * child activities started for result, uploads a cover or album photos, and posts the whole
 * profile back in one save request. onCreate leaves at once if the "is_login" preference is false;
 * otherwise it builds the views and requests the current profile. Until that request succeeds,
 * dataLoaded stays false and every control except back only shows a toast. Edits are held in the
 * TextViews, the service adapter, the photo grid, coverUrl and addressResult, and saveShopInfo
 * reads all of them back. Picked images go from onActivityResult to uploadImages (album images
 * pass through compressImages first), and editingCover decides whether the result becomes the
 * cover or is added to the album.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.LocationManager;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.AddressModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.model.OrganizationModel;
import com.zhy.bylife.ui.adapter.OrganizationServeAdapter;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PhotoGridHelper;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//编辑并提交行家主页信息
public class OrganizationEditActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private MessageWindow exitDialog;
    private ProgressDialogHelper progressDialog;
    private PortraitMenuWindow coverPicker;
    /**
     * Set true only in loadShopInfo's onSuccess, even when the response body is null, so a failed
     * load keeps every edit control locked.
     */
    private boolean dataLoaded;//数据是否加载完成
    /**
     * Set before the picker opens and read twice later: once when the picker result arrives, and
     * again when the upload callback fires.
     */
    private boolean editingCover;//面板编辑的是封面还是图片相册

    private ImageView coverImage;
    private View nameEditIcon;
    private TextView nameText;
    private TextView warnText;
    private TextView addressText;
    private TextView phoneText;
    private TextView timeText;
    private TextView introText;
    private TextView photoCountText;
    private View photoAddLayout;
    private OrganizationServeAdapter serveAdapter;

    /**
     * Remote cover reference that is sent as "image" on save. It starts as shop.image and is
     * replaced by the upload result after a cover upload succeeds.
     */
    private String coverUrl;
    /**
     * Holds one plain local path for a cover. For the album it holds every path with the separator
     * token written in front of each one, so the string begins with the token.
     */
    private String imagePaths;//上传图片时，暂存的图片路径
    /**
     * Null until the profile fill or the address picker creates it. saveShopInfo sends geo,
     * province, city and county only when it is non-null.
     */
    private AddressModel.ResultBean addressResult;
    private PhotoGridHelper photoGrid;

    private boolean appBarCollapsed;//标题栏是否已折叠收缩

    /**
     * Built when the activity is constructed on the main thread, so it runs on the main looper.
     * compressImages' worker thread posts message 100 here to get back onto the UI thread before
     * uploading.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                // The "处理中" dialog is dismissed first; uploadImages then shows it again with its
                // own "上传中" message.
                progressDialog.dismiss();
                uploadImages();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_organization_edit);
        setTransparentTopBar();
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        // Returning before the views are built means initViews and loadShopInfo never run for a
        // user who is logged out.
        if (!isLogin) {
            finish();
            return;
        }
        progressDialog = new ProgressDialogHelper(this);
        initViews();
        loadShopInfo();
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the dataLoaded check, so the exit dialog still works when the
        // profile failed to load.
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                showExitDialog();
                return;
            default:
        }
        if (dataLoaded) {
            // Request codes 1 to 6 used here are matched one-to-one in onActivityResult. Name and
            // intro both use ChangeStringActivity and both come back in the "string" extra.
            switch (v.getId()) {
                case R.id.tv_organization_edit_cover:
                    editingCover = true;
                    showImagePicker();
                    break;
                case R.id.ll_organization_edit_name:
                    //非空时，无法修改名称
                    if (!TextUtils.isEmpty(nameText.getText())) return;
                    Intent nameEditIntent = new Intent(this, ChangeStringActivity.class);
                    nameEditIntent.putExtra("text", nameText.getText());
                    nameEditIntent.putExtra("title", "修改行家名称");
                    nameEditIntent.putExtra("hit", "输入新的行家名称");
                    startActivityForResult(nameEditIntent, 1);
                    break;
                case R.id.ll_organization_edit_address:
                    startActivityForResult(new Intent(this, ChangeAddressActivity.class), 2);
                    break;
                case R.id.ll_organization_edit_phone:
                    Intent phoneEditIntent = new Intent(this, ChangePhoneActivity.class);
                    phoneEditIntent.putExtra("text", phoneText.getText());
                    startActivityForResult(phoneEditIntent, 3);
                    break;
                case R.id.ll_organization_edit_time:
                    startActivityForResult(new Intent(this, ChangeTimeActivity.class), 4);
                    break;
                case R.id.ll_organization_edit_intro:
                    Intent introEditIntent = new Intent(this, ChangeStringActivity.class);
                    introEditIntent.putExtra("text", introText.getText());
                    introEditIntent.putExtra("title", "修改行家简介");
                    introEditIntent.putExtra("hit", "输入新的行家简介");
                    startActivityForResult(introEditIntent, 5);
                    break;
                case R.id.iv_organization_edit_photo:
                    editingCover = false;
                    showImagePicker();
                    break;
                case R.id.ll_organization_edit_serve:
                    // No "text" extra is passed, so each new service starts blank, and its result
                    // is appended to the list rather than replacing an entry.
                    Intent serveEditIntent = new Intent(this, ChangeStringActivity.class);
                    serveEditIntent.putExtra("title", "新增服务项目");
                    serveEditIntent.putExtra("hit", "输入新的服务项目名称");
                    startActivityForResult(serveEditIntent, 6);
                    break;
                case R.id.ll_organization_edit_save:
                    saveShopInfo();
                    break;
                default:
            }
        } else {
            AppUtils.showToast("请重新进入加载数据");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity only closes through the confirm
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every edit branch needs result code 200 from the child screen. Any other code leaves the
        // field unchanged.
        if (requestCode == 1 && resultCode == 200) {
            nameText.setText(data.getStringExtra("string"));
        } else if (requestCode == 2 && resultCode == 200) {
            // Created lazily here as well as in fillShopDetail, so whichever runs first builds the
            // nested beans.
            if (addressResult == null) {
                addressResult = new AddressModel.ResultBean();
                addressResult.location = new AddressModel.ResultBean.LocationBean();
                addressResult.address_components = new AddressModel.ResultBean.AddressComponentsBean();
            }
            addressResult.formatted_address = data.getStringExtra("key");
            addressResult.address_components.district = data.getStringExtra("district");

            // Coordinates fall back to 0 when the picker sends no lat or lng extra.
            addressResult.location.lat = data.getDoubleExtra("lat", 0);
            addressResult.location.lng = data.getDoubleExtra("lng", 0);

            // Province and city come from LocationManager's current values, not from the picked
            // address; only district and coordinates come from the picker.
            addressResult.address_components.city = LocationManager.getInstance().getCity();
            addressResult.address_components.province = LocationManager.getInstance().getProvince();

            // The visible text uses the "address" extra, while the formatted_address sent to the
            // server uses the "key" extra.
            addressText.setText(data.getStringExtra("address"));
        } else if (requestCode == 3 && resultCode == 200) {
            phoneText.setText(data.getStringExtra("phone"));
        } else if (requestCode == 4 && resultCode == 200) {
            timeText.setText(data.getStringExtra("time"));
        } else if (requestCode == 5 && resultCode == 200) {
            introText.setText(data.getStringExtra("string"));
        } else if (requestCode == 6 && resultCode == 200) {
            // The adapter's own list is appended to in place, then the whole list is redrawn.
            serveAdapter.getData().add(data.getStringExtra("string"));
            serveAdapter.notifyDataSetChanged();
        } else if (resultCode == 1004 && data != null && requestCode == 103) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (editingCover) {
                //封面只提供一张
                imagePaths = images.get(0).path;
                coverPicker.dismiss();

                // A cover goes straight to upload on the UI thread and skips compressImages.
                imagePaths = AppUtils.prepareImageFile(this, imagePaths);
                uploadImages();
            } else {
                //相册则提供多张
                imagePaths = "";
                for (ImageItem image : images) {
                    imagePaths += "@!BSL@if!e!@" + image.path;
                }
                compressImages();
            }
        }
    }

    //在后台线程处理所选图片，完成后再上传
    private void compressImages() {
        // Closes the picker before showing the "处理中" dialog.
        coverPicker.dismiss();
        progressDialog.show();
        progressDialog.setMessage("处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop rebuilds imagePaths in the same token-prefixed format, with each path
                // replaced by its copied or compressed file.
                String[] paths = imagePaths.split("@!BSL@if!e!@");
                imagePaths = "";
                for (String path : paths) {
                    String compressPath = AppUtils.copyOrCompressImage(OrganizationEditActivity.this, path, false);
                    imagePaths += "@!BSL@if!e!@" + compressPath;
                }
                // imagePaths has been written on the worker thread; the handler then continues the
                // upload on the UI thread.
                uiHandler.sendEmptyMessage(100);
            }
        }).start();
    }

    private void uploadImages() {
        // When imagePaths is empty nothing happens and no dialog is shown.
        if (!TextUtils.isEmpty(imagePaths)) {
            progressDialog.show();
            progressDialog.setMessage("上传中");
            GatewayActions.uploadImages(this, imagePaths, new MessageSink() {
                @Override
                public void send(String message) {
                    // Callback messages use the same separator token. Field 0 names the event;
                    // field 1 is the progress text or the uploaded references; field 2 holds the
                    // original paths for an album upload.
                    String[] parts = message.split("@!BSL@if!e!@");
                    String event = parts[0];
                    if ("onError".equals(event)) {
                        progressDialog.dismiss();
                        // After a failed cover upload coverUrl keeps the stored cover, which
                        // the preview shows again, so a later save keeps it too.
                        if (editingCover) {
                            ImageLoader.loadImage(OrganizationEditActivity.this, coverUrl, coverImage, -1);
                        }
                    } else if ("uploadProgress".equals(event)) {
                        progressDialog.setMessage(parts[1]);
                    } else if ("onSuccess".equals(event)) {
                        progressDialog.dismiss();
                        if (editingCover) {
                            // The server reference is stored for saving, while the preview and
                            // grid entry use the local file in imagePaths.
                            coverUrl = parts[1];
                            ImageLoader.loadImage(OrganizationEditActivity.this, imagePaths, coverImage, -1);
                            //封面也在相册中同步显示
                            photoGrid.insertPhotoFirst(new ImageModel(imagePaths, imagePaths, coverUrl));
                            // The label counts up to 9 and the add button hides at 9 or more. For
                            // example, 8 album photos plus a new cover makes 9, which hides it.
                            int count = photoGrid.getCount();
                            photoCountText.setText("相册:(" + count + "/9)");
                            if (count > 8) {
                                photoAddLayout.setVisibility(View.GONE);
                            }
                        } else {
                            //相册提供了多张上传凭证，则需要依次插入
                            String[] ups = parts[1].split(";");
                            String[] originals = parts[2].split(";");
                            // ups[i] is paired with originals[i] by index. The third ImageModel
                            // argument, up, is the value saveShopInfo sends.
                            for (int i = 0, num = ups.length; i < num; i++) {
                                photoGrid.addPhoto(new ImageModel(originals[i], originals[i], ups[i]));
                            }
                            int count = photoGrid.getCount();
                            photoCountText.setText("相册:(" + count + "/9)");
                            if (count > 8) {
                                photoAddLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    private void initViews() {
        AppBarLayout appBarLayout = findViewById(R.id.abl_organization_edit);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is negative while collapsing. For example, a range of 300 and i =
                // -300 gives collapsed; i = -150 does not.
                appBarCollapsed = -i == appBarLayout.getTotalScrollRange();
            }
        });
        NestedScrollView nestedScrollView = findViewById(R.id.nsv_organization_edit);
        // Returning true on ACTION_UP while expanded consumes the release that clicks depend on,
        // so taps inside the content only register after the bar is collapsed. Other touch actions
        // always pass through.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //仅折叠状态下，才真正执行其下属触摸事件
                return !appBarCollapsed && motionEvent.getAction() == MotionEvent.ACTION_UP;
            }
        });
        findViewById(R.id.v_top_view_include).setBackgroundColor(getResources().getColor(R.color.transparent));

        rootLayout = findViewById(R.id.activity_organization_edit);
        ImageView leftBack = findViewById(R.id.iv_title_back_include_left);
        leftBack.setImageResource(R.drawable.bs_back_white);
        leftBack.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_organization_edit_cover);

        View coverEdit = findViewById(R.id.tv_organization_edit_cover);
        // This cast requires the view's background to be a GradientDrawable. Fill and a 1-pixel
        // stroke are both tinted green.
        GradientDrawable coverEditBackground = (GradientDrawable) coverEdit.getBackground();
        coverEditBackground.setColor(getResources().getColor(R.color.green));
        coverEditBackground.setStroke(1, getResources().getColor(R.color.green));
        coverEdit.setOnClickListener(this);

        nameText = findViewById(R.id.tv_organization_edit_name);
        //名称已设置时，隐藏编辑图标
        nameEditIcon = findViewById(R.id.iv_organization_edit_name);
        findViewById(R.id.ll_organization_edit_name).setOnClickListener(this);
        warnText = findViewById(R.id.tv_organization_edit_warn);
        addressText = findViewById(R.id.tv_organization_edit_address);
        findViewById(R.id.ll_organization_edit_address).setOnClickListener(this);
        phoneText = findViewById(R.id.tv_organization_edit_phone);
        findViewById(R.id.ll_organization_edit_phone).setOnClickListener(this);
        timeText = findViewById(R.id.tv_organization_edit_time);
        findViewById(R.id.ll_organization_edit_time).setOnClickListener(this);
        introText = findViewById(R.id.tv_organization_edit_intro);
        findViewById(R.id.ll_organization_edit_intro).setOnClickListener(this);
        photoCountText = findViewById(R.id.tv_organization_edit_photo);
        photoAddLayout = findViewById(R.id.ll_organization_edit_photo);
        findViewById(R.id.iv_organization_edit_photo).setOnClickListener(this);
        RecyclerView photoGridRv = findViewById(R.id.rv_organization_edit_photo);
        photoGrid = new PhotoGridHelper(photoGridRv);
        photoGrid.clear();
        // Fires with "删除" after an item is removed, so the count already excludes it. Below 9 the
        // add button is shown again and the label is refreshed.
        photoGrid.setItemListener(new MessageSink() {
            @Override
            public void send(String message) {
                if ("删除".equals(message)) {
                    int count = photoGrid.getCount();
                    if (count < 9) {
                        if (photoAddLayout.getVisibility() == View.GONE) {
                            photoAddLayout.setVisibility(View.VISIBLE);
                        }
                        photoCountText.setText("相册:(" + count + "/9)");
                    }
                }
            }
        });
        findViewById(R.id.ll_organization_edit_save).setOnClickListener(this);

        //list垂直列表，wrap模式的高度
        RecyclerView serveItemsRv = findViewById(R.id.rv_organization_edit_serve);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        serveItemsRv.setLayoutManager(manager);
        serveItemsRv.setHasFixedSize(true);
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView instead
        // of scrolling by itself.
        serveItemsRv.setNestedScrollingEnabled(false);

        serveItemsRv.setLayoutManager(new LinearLayoutManager(this));
        serveAdapter = new OrganizationServeAdapter(null);
        // Deletable rows let the user remove services; saveShopInfo sends whatever remains in
        // getData.
        serveAdapter.setDeletable(true);
        serveItemsRv.setAdapter(serveAdapter);
        findViewById(R.id.ll_organization_edit_serve).setOnClickListener(this);
    }

    private void showExitDialog() {
        // Built once and reused. Any button closes it, and only "确定" finishes the activity.
        if (exitDialog == null) {
            exitDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    exitDialog.dismissWindow();
                    if ("确定".equals(message)) {
                        finish();
                    }
                }
            });
        }
        exitDialog.show("是否退出", "主页信息未提交,真的退出吗?", "确定", "取消");
    }

    private void showImagePicker() {
        if (coverPicker == null) {
            coverPicker = new PortraitMenuWindow(this, rootLayout);
        }
        if (editingCover) {
            coverPicker.show("封面上传");
            // A cover is cropped to 16:9.
            coverPicker.setCropSize(16, 9, false);
        } else {
            coverPicker.show("图片上传");
            // Album picks are limited to the free slots. For example, 4 existing photos allow 5
            // more.
            coverPicker.setMaxSelect(9 - photoGrid.getCount());
        }
    }

    private void fillShopDetail(OrganizationModel.ShopDetailBean shop) {
        // A null shop leaves every field empty, but dataLoaded is already true, so editing starts
        // from blank.
        if (shop == null) return;
        coverUrl = shop.image;
        ImageLoader.loadImage(this, coverUrl, coverImage, -1);
        nameText.setText(shop.shop_name);
        // A non-empty server name locks the field, since onClick returns early for it, and the
        // edit icon is hidden.
        if (!TextUtils.isEmpty(nameText.getText())) {
            nameEditIcon.setVisibility(View.GONE);
            warnText.setText("如需修改昵称,请联系客服");
        }
        addressText.setText(shop.address);
        phoneText.setText(shop.phone);
        timeText.setText(shop.open_daily);
        String serves = shop.services;
        if (!TextUtils.isEmpty(serves)) {
            // Services arrive joined by ";", the same format saveShopInfo writes. For example,
            // "a;b" becomes the rows a and b.
            String[] serveItems = serves.split(";");
            if (serveItems.length > 0) {
                ArrayList<String> serveList = new ArrayList<>();
                Collections.addAll(serveList, serveItems);
                serveAdapter.setNewData(serveList);
            }
        }
        introText.setText(shop.description);

        String photos = shop.photos;
        if (!TextUtils.isEmpty(photos)) {
            String[] photoItems = photos.split(";");
            if (photoItems.length > 0) {
                ArrayList<ImageModel> photoList = new ArrayList<>();
                for (String photo : photoItems) {
                    // Each stored URL fills all three ImageModel fields, so an unchanged photo is
                    // sent back unchanged as up.
                    photoList.add(new ImageModel(photo, photo, photo));
                }
                photoGrid.setData(photoList);
                photoCountText.setText("相册:(" + photoList.size() + "/9)");
                if (photoList.size() > 8) {
                    photoAddLayout.setVisibility(View.GONE);
                }
            }
        }

        // Location is filled from the profile so that saving resends it even when the address was
        // never edited.
        if (addressResult == null) {
            addressResult = new AddressModel.ResultBean();
            addressResult.location = new AddressModel.ResultBean.LocationBean();
            addressResult.address_components = new AddressModel.ResultBean.AddressComponentsBean();
        }
        addressResult.address_components.city = shop.city;
        addressResult.address_components.province = shop.province;
        addressResult.address_components.district = shop.county;

        String geo = shop.geo;
        if (!TextUtils.isEmpty(geo)) {
            // geo is "lat,lng". For example, "30.5,114.3" gives lat 30.5 and lng 114.3, matching
            // the string saveShopInfo builds.
            String[] geos = geo.split(",");
            addressResult.location.lat = Double.valueOf(geos[0]);
            addressResult.location.lng = Double.valueOf(geos[1]);
        }
    }

    private void loadShopInfo() {
        progressDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop");
        params.put("method", "get_my_shop_info");
        // The dialog closes in onFinish for both success and failure, but only onSuccess unlocks
        // editing.
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<OrganizationModel>() {

            @Override
            public void onSuccess(Response<OrganizationModel> response) {
                dataLoaded = true;
                OrganizationModel organization = response.body();
                if (organization == null) return;
                fillShopDetail(organization.shop_authenticate);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    private void saveShopInfo() {
        //未登录时跳转登录页
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            return;
        }
        progressDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop");
        params.put("method", "set_shop_info");
        params.put("shop_name", nameText.getText().toString());
        if (addressResult != null) {
            String city = addressResult.address_components.city;
            String province = addressResult.address_components.province;
            // Concatenating the doubles gives, for example, "30.5,114.3".
            String geo = addressResult.location.lat + "," + addressResult.location.lng;
            String county = addressResult.address_components.district;
            params.put("geo", geo);
            params.put("province", province);
            params.put("city", city);
            params.put("county", county);
        }

        params.put("address", addressText.getText().toString());
        // coverUrl is sent as it is, including null when no cover was ever loaded or uploaded.
        params.put("image", coverUrl);
        params.put("phone", phoneText.getText().toString());
        params.put("open_daily", timeText.getText().toString());
        params.put("description", introText.getText().toString());

        // Upload references are joined with ";". For example, u1 and u2 give "u1;u2", and an empty
        // grid gives "".
        String photos = "";
        List<ImageModel> list = photoGrid.getData();
        if (list != null && list.size() > 0) {
            for (ImageModel model : list) {
                if ("".equals(photos)) {
                    photos = model.up;
                } else {
                    photos += ";" + model.up;
                }
            }
        }
        params.put("photos", photos);

        // Services use the same ";" join, and an empty list is sent as "".
        String services = "";
        List<String> serves = serveAdapter.getData();
        if (serves.size() >= 0) {
            for (String serve : serves) {
                if ("".equals(services)) {
                    services = serve;
                } else {
                    services += ";" + serve;
                }
            }
        }
        params.put("services", services);

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // Success closes the screen. Afterwards refreshPersonAuthentication is called only
                // when the current user's is_teacher value is not a teacher role.
                progressDialog.dismiss();
                AppUtils.showToast("保存成功");
                finish();
                String userIdentity = AppUtils.getCurrentUserInfo().user_info.is_teacher;
                if (!AppUtils.isTeacherRole(userIdentity)) {
                    AppApplication.getInstance().refreshPersonAuthentication();
                }
            }

            @Override
            public void onError(Response<GeneralModel> response) {
                super.onError(response);
                progressDialog.dismiss();
            }
        });
    }
}
