/*
 * View callbacks: show a loading state, or show or update a user model.
 */
package com.zhy.bylife.callback;

import com.zhy.bylife.model.UserInfoModel;

public interface UserInfoView {

    void showLoading();

    void showUserInfo(UserInfoModel user);

    void updateUserInfo(UserInfoModel user);

}
