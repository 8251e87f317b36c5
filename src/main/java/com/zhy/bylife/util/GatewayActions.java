/*
 * Sends the app's server actions for posts, comments, favorites, follows, SMS codes,
 * unread-message checks, user info and image upload as static helpers. Most actions start from
 * ApiRequest.buildCommonParams, add an "event"/"method" pair or pick another endpoint name, post
 * the params, and report back through a MessageSink as plain strings such as "onSuccess",
 * "onError", "onFinish", "true" or "false". Several actions first read the "is_login" flag from
 * PreferenceHelper and, when it is false, open PersonLoginActivity instead of sending. Results the
 * rest of the app reads later are written to preferences: cached user info and the
 * "is_refresh_person" flag.
 */
package com.zhy.bylife.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.UserInfoView;
import com.zhy.bylife.model.ConversationModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.UploadFileMode;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GatewayActions {

    /**
     * An empty id or a logged-out user ends at once with only "onFinish", so a caller can treat
     * "onFinish" as its end signal on those paths as well as after the request; a successful
     * delete sends "onSuccess" and then "onFinish".
     */
    public static void deletePost(final Context mContext, final String id, final MessageSink sink) {
        if (TextUtils.isEmpty(id)) {
            sink.send("onFinish");
        } else {
            // The cast needs a Boolean, which PreferenceHelper.get returns because the default is
            // a Boolean; a missing key gives false and counts as logged out.
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            if (!isLogin) {
                mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                sink.send("onFinish");
            } else {
                HttpParams params = ApiRequest.buildCommonParams();
                params.put("method", "delete");
                params.put("event", "quan_zi");
                params.put("id", id);
                // Under OkGo's callback order, onFinish runs after onSuccess or onError, so the
                // sink hears the outcome first and "onFinish" last.
                ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
                    @Override
                    public void onSuccess(Response<GeneralModel> response) {
                        AppUtils.showToast("删除成功");
                        sink.send("onSuccess");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        sink.send("onFinish");
                    }
                });
            }
        }
    }

    /**
     * Unlike deletePost, there is no login check here. favorite=true sends status "1", and on
     * success shows the saved toast and sends "true" before "onFinish"; favorite=false sends
     * status "0" and then "false".
     */
    public static void setPostFavorite(final Context mContext, final String id, final boolean favorite, final MessageSink sink) {
        if (TextUtils.isEmpty(id)) {
            sink.send("onFinish");
        } else {
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("event", "quan_zi");
            params.put("method", "favorite");
            params.put("id", id);
            if (favorite) {
                params.put("status", "1");
            } else {
                params.put("status", "0");
            }
            ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    //刷新个人中心
                    PreferenceHelper.getInstance().put("is_refresh_person", true);
                    //提示
                    if (favorite) {
                        AppUtils.showToast("收藏成功");
                    } else {
                        AppUtils.showToast("已取消收藏");
                    }
                    // Concatenating with "" turns the boolean into "true" or "false", so the
                    // caller learns the state it asked for from the same sink that later gets
                    // "onFinish".
                    sink.send("" + favorite);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    sink.send("onFinish");
                }
            });
        }
    }

    /**
     * Posts to the "setFavoriteStatus" endpoint with no event/method pair; from_column_id is added
     * only when it is non-empty, so callers without a column may pass null.
     */
    public static void setProgramFavorite(final Context mContext, final String program_id, final String from_column_id, final boolean favorite, final MessageSink sink) {
        if (TextUtils.isEmpty(program_id)) {
            sink.send("onFinish");
        } else {
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("program_id", program_id);
            if (!TextUtils.isEmpty(from_column_id)) {
                params.put("from_column_id", from_column_id);
            }
            if (favorite) {
                params.put("status", "0");
            } else {
                params.put("status", "1");
            }

            ApiRequest.postRequest(mContext, "setFavoriteStatus", params, new JsonCallback<GeneralModel>() {
                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    //刷新个人中心
                    PreferenceHelper.getInstance().put("is_refresh_person", true);
                    //提示
                    if (favorite) {
                        AppUtils.showToast("收藏成功");
                    } else {
                        AppUtils.showToast("已取消收藏");
                    }
                    // On success the sink receives the requested state as "true" or "false", as in
                    // setPostFavorite.
                    sink.send("" + favorite);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    sink.send("onFinish");
                }
            });
        }
    }

    /**
     * Has no empty-id or login check. A like sends the target under "id", and an unlike sends it
     * under "item_id". type picks the method: like=true with type "2" gives "good_quan_zi", and
     * like=false with type "1" gives "good_comments_delete".
     */
    public static void setCommentLike(final Context mContext, final boolean like, final String type, final String id, final MessageSink sink) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments");
        if (like) {
            params.put("id", id);
            if ("1".equals(type)) {
                params.put("method", "good_comments");
            } else if ("2".equals(type)) {
                params.put("method", "good_quan_zi");
            }
        } else {
            params.put("item_id", id);
            if ("1".equals(type)) {
                params.put("method", "good_comments_delete");
            } else if ("2".equals(type)) {
                params.put("method", "good_quan_zi_delete");
            }
        }
        ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                if (like) {
                    AppUtils.showToast("点赞成功");
                } else {
                    AppUtils.showToast("取消点赞成功");
                }
                // The sink gets "true" after a like and "false" after an unlike, then "onFinish".
                sink.send("" + like);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sink.send("onFinish");
            }
        });
    }

    /**
     * Follows the same path as deletePost, except that the request is "delete_comments" under the
     * "search_comments" event.
     */
    public static void deleteComment(final Context mContext, final String id, final MessageSink sink) {
        if (TextUtils.isEmpty(id)) {
            sink.send("onFinish");
        } else {
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            if (!isLogin) {
                mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                sink.send("onFinish");
            } else {
                HttpParams params = ApiRequest.buildCommonParams();
                params.put("method", "delete_comments");
                params.put("event", "search_comments");
                params.put("id", id);
                ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
                    @Override
                    public void onSuccess(Response<GeneralModel> response) {
                        AppUtils.showToast("删除成功");
                        sink.send("onSuccess");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        sink.send("onFinish");
                    }
                });
            }
        }
    }

    /**
     * Empty content or a logged-out user ends with only "onFinish". A reply (topLevel false) also
     * needs parent_id, original_comment_id and original_user_id; a top-level comment ignores all
     * three, so they may be null.
     */
    public static void addComment(final Context mContext, final boolean topLevel, String type, String id, String content, @Nullable String parent_id, @Nullable String original_comment_id, @Nullable String original_user_id, final MessageSink sink) {
        if (TextUtils.isEmpty(content)) {
            sink.send("onFinish");
        } else {
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            if (!isLogin) {
                mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                sink.send("onFinish");
            } else {
                HttpParams params = ApiRequest.buildCommonParams();
                params.put("event", "search_comments");
                params.put("method", "add_comments");
                params.put("item_type", type);
                params.put("item_id", id);
                params.put("content", content);
                if (!topLevel) {
                    // If any of the three reply ids is empty, the method shows an error toast and
                    // stops with "onFinish" before any request is made.
                    if (TextUtils.isEmpty(parent_id) || TextUtils.isEmpty(original_comment_id) || TextUtils.isEmpty(original_user_id)) {
                        AppUtils.showToast("参数异常");
                        sink.send("onFinish");
                        // The return is needed because the request below would otherwise be posted
                        // without the reply ids.
                        return;
                    }
                    params.put("parent_id", parent_id);//评论批复评论的参数
                    params.put("original_comment_id", original_comment_id);
                    params.put("original_user_id", original_user_id);
                }
                ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
                    @Override
                    public void onSuccess(Response<GeneralModel> response) {
                        // The same topLevel flag that decided which params were sent also chooses
                        // the toast text.
                        if (topLevel) {
                            AppUtils.showToast("评论成功");
                        } else {
                            AppUtils.showToast("回复评论成功");
                        }
                        sink.send("onSuccess");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        sink.send("onFinish");
                    }
                });
            }
        }
    }

    /**
     * Posts to "userInfoServlet" with "set_fans" or "remove_fans" and the target as "author_id".
     * On success it sends "true" or "false" to match follow, then "onFinish".
     */
    public static void setFollowUser(final Context mContext, final boolean follow, String id, final MessageSink sink) {
        if (TextUtils.isEmpty(id)) {
            sink.send("onFinish");
        } else {
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            if (!isLogin) {
                mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                sink.send("onFinish");
            } else {
                // Compares the cached current user's id with the target, which is non-empty at
                // this point; a match ends with a toast and "onFinish" and sends no request.
                if (AppUtils.getCurrentUserInfo().user_info.id.equals(id)) {
                    AppUtils.showToast("不能关注自己");
                    sink.send("onFinish");
                } else {
                    HttpParams params = ApiRequest.buildCommonParams();
                    if (follow) {
                        params.put("method", "set_fans");
                    } else {
                        params.put("method", "remove_fans");
                    }
                    params.put("author_id", id);
                    ApiRequest.postRequest(mContext, "userInfoServlet", params, new JsonCallback<GeneralModel>() {
                        @Override
                        public void onSuccess(Response<GeneralModel> response) {
                            if (follow) {
                                AppUtils.showToast("关注成功");
                            } else {
                                AppUtils.showToast("取消关注成功");
                            }
                            sink.send("" + follow);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sink.send("onFinish");
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes no sink and does nothing when logged out. It posts with the application instance as
     * context, so it does not need an Activity.
     */
    public static void checkUnreadMessages() {
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            return;
        }
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat");
        params.put("method", "get_recent_contact_list");
        // A null body or a null contact list returns silently; an empty list runs the loop zero
        // times and also does nothing.
        ApiRequest.postRequestDirect(AppApplication.getInstance(), "gatewayAction", params, new JsonCallback<ConversationModel>() {
            @Override
            public void onSuccess(Response<ConversationModel> response) {
                ConversationModel conversationModel = response.body();
                if (conversationModel == null) return;
                //处理会话数据
                List<ConversationModel.RecentContactListBean> recent_contact_list = conversationModel.recent_contact_list;
                if (recent_contact_list == null) return;
                // hasRead becomes true at the first contact whose is_read is "0". For example,
                // with flags "1","0","1" the loop stops at the second entry, and the dispatch and
                // toast run once.
                boolean hasRead = false;
                for (ConversationModel.RecentContactListBean recentContactListBean : recent_contact_list) {
                    if ("0".equals(recentContactListBean.is_read)) {
                        hasRead = true;
                        break;
                    }
                }
                if (hasRead) {
                    AppApplication.getInstance().dispatchMainMessage(1, null);
                    AppUtils.showToast("你当前有消息未读,请注意查收");
                }
            }
        });
    }

    /**
     * Logged-in users are stored under "user_info" and guests under "user_info_no".
     * view.showLoading() is called from onFinish().
     */
    public static void loadUserInfo(Context mContext, final UserInfoView view) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get");
        ApiRequest.postRequestDirect(mContext, "userInfoServlet", params, new JsonCallback<UserInfoModel>() {
            @Override
            public void onSuccess(Response<UserInfoModel> response) {
                // The login flag is read again when the response arrives, so the storage key
                // depends on the state at that moment.
                boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                if (isLogin) {
                    PreferenceHelper.getInstance().put("user_info", AppUtils.toJsonOrEmpty(response.body()));
                } else {
                    //更新原始数据(作为游客)
                    PreferenceHelper.getInstance().put("user_info_no", AppUtils.toJsonOrEmpty(response.body()));
                    UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
                    userInfoModel.user_info.nike_name = "游客";
                    PreferenceHelper.getInstance().put("user_info_no", AppUtils.toJsonOrEmpty(userInfoModel));
                }
                // The view gets the model read back through AppUtils, not response.body()
                // directly.
                view.showUserInfo(AppUtils.getCurrentUserInfo());
            }

            //error 时
            @Override
            public void onError(Response<UserInfoModel> response) {
                super.onError(response);
                // In onError(), a logged-in user gets the stored info passed to updateUserInfo. For a
                // guest, PersonSettingActivity.onLoginExpired() is called instead.
                boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                if (isLogin) {
                    view.updateUserInfo(AppUtils.getCurrentUserInfo());
                } else {
                    PersonSettingActivity.onLoginExpired();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.showLoading();
            }
        });
    }

    /**
     * Posts the phone number as "user_name" to "userValidation". The "type" param is sent only
     * when it is non-empty, so a null type, as requestSmsCode passes, leaves it out.
     */
    public static void sendSmsCode(Context mContext, String phoneNum, String type, final MessageSink sink) {
        if (TextUtils.isEmpty(phoneNum)) {
            sink.send("onFinish");
        } else {
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("user_name", phoneNum);
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }
            ApiRequest.postRequest(mContext, "userValidation", params, new JsonCallback<GeneralModel>() {
                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    AppUtils.showToast("短信发送成功");
                    sink.send("onSuccess");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    sink.send("onFinish");
                }
            });
        }
    }

    public static void requestSmsCode(Context mContext, String phoneNum, final MessageSink sink) {
        // Passing null as type means no "type" param goes with the request.
        sendSmsCode(mContext, phoneNum, null, sink);
    }

    /**
     * Failure here is reported as "onError", not "onFinish". This method overrides onError and not
     * onFinish, so its sink gets "onSuccess" or "onError" and never "onFinish".
     */
    public static void verifySmsCode(Context mContext, String phoneNum, String smsCode, final MessageSink sink) {
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(smsCode)) {
            sink.send("onError");
        } else {
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("user_name", phoneNum);
            params.put("validation_code", smsCode);
            ApiRequest.postRequest(mContext, "userValidation", params, new JsonCallback<GeneralModel>() {
                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    sink.send("onSuccess");
                }

                @Override
                public void onError(Response<GeneralModel> response) {
                    super.onError(response);
                    sink.send("onError");
                }
            });
        }
    }

    /**
     * Checks login before the paths, and every failure path sends "onError". No onFinish is
     * overridden, so this sink never gets "onFinish". On success it sends one string with three
     * parts joined by the same separator used to split filePaths.
     */
    public static void uploadImages(Context mContext, String filePaths, final MessageSink sink) {
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
            sink.send("onError");
        } else {
            if (TextUtils.isEmpty(filePaths)) {
                sink.send("onError");
            } else {
                AppUtils.logDebug("开始上传图片:图片地址" + filePaths);
                HttpParams params = ApiRequest.buildCommonParams();
                params.put("event", "ui_spec");
                params.put("method", "upload_file");
                // filePaths holds several local paths joined by the separator string; empty pieces
                // and paths whose file does not exist are dropped below.
                String[] split = filePaths.split("@!BSL@if!e!@");
                ArrayList<File> files = new ArrayList<>();
                final ArrayList<String> showStrings = new ArrayList<>();
                for (String path : split) {
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    if (file.exists()) {
                        // showStrings and files are filled together, so each local path sits at
                        // the same index as its File.
                        showStrings.add(path);
                        files.add(file);
                    }
                }
                // If no usable file remains, the method shows a toast and sends "onError" with no
                // request.
                if (files.size() > 0) {
                    params.addFileParams("image_temp", files);
                    ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<UploadFileMode>() {
                        @Override
                        public void onSuccess(Response<UploadFileMode> response) {
                            try {
                                // Any failure in this block goes to the catch below: a null body,
                                // a null image_temp, or a missing or non-numeric width or height
                                // (Integer.parseInt throws on null or bad text). Each ends in
                                // "onError".
                                String imageTemp = response.body().image_temp;
                                AppUtils.logDebug("上传成功后的缓存地址:" + imageTemp);
                                // image_temp is a ";"-joined list of URLs, each carrying width and
                                // height query params. For
                                // "a?width=100&height=80;b?width=0&height=50", the second URL has
                                // width 0, so the loop stops and the upload is reported as failed.
                                String[] urls = imageTemp.split(";");
                                boolean allSizesValid = true;
                                for (String url : urls) {
                                    Uri uri = Uri.parse(url);
                                    int width = Integer.parseInt(uri.getQueryParameter("width"));
                                    int height = Integer.parseInt(uri.getQueryParameter("height"));
                                    if (width == 0 || height == 0) {
                                        allSizesValid = false;
                                        break;
                                    }
                                }
                                if (allSizesValid) {
                                    AppUtils.showToast("上传图片成功");
                                    // Joins the kept local paths with ";", for example "/x/a.jpg"
                                    // and "/x/b.jpg" become "/x/a.jpg;/x/b.jpg", matching how the
                                    // server URLs are joined.
                                    String showImages = "";
                                    for (String showString : showStrings) {
                                        if (TextUtils.isEmpty(showImages)) {
                                            showImages = showString;
                                        } else {
                                            showImages = showImages + ";" + showString;
                                        }
                                    }
                                    // The message is "onSuccess", the server URLs and the local
                                    // paths joined by the separator, so a caller splitting on it
                                    // gets three parts in that order.
                                    sink.send("onSuccess@!BSL@if!e!@" + imageTemp + "@!BSL@if!e!@" + showImages);
                                } else {
                                    AppUtils.showToast("上传失败,图片已损坏");
                                    sink.send("onError");
                                }
                            } catch (Exception e) {
                                AppUtils.showToast("上传失败,图片已损坏");
                                sink.send("onError");
                            }
                        }

                        @Override
                        public void uploadProgress(Progress progress) {
                            super.uploadProgress(progress);
                            // progress.fraction runs from 0 to 1. For example, 0.427 becomes (int)
                            // 42.7 = 42, giving "uploadProgress", the separator and " 42%", with a
                            // leading space before the number.
                            sink.send("uploadProgress@!BSL@if!e!@ " + ((int) (progress.fraction * 100)) + "%");
                        }

                        @Override
                        public void onError(Response<UploadFileMode> response) {
                            super.onError(response);
                            sink.send("onError");
                        }
                    });
                } else {
                    AppUtils.showToast("图片不存在,请检查");
                    sink.send("onError");
                }
            }
        }
    }
}
