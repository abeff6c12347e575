/*
 * Login success with user info, login failure with a message, and logout, each carrying an opaque
 * customData object.
 */
package com.syroro.mangosdk.callback;

import com.syroro.mangosdk.UserInfo;

/**
 * 用户回调接口：登录与注销。
 */
public interface UserListener {
    void onLoginSucceed(UserInfo userInfo, Object customData);

    void onLoginFailed(String msg, Object customData);

    void onLogout(Object customData);
}
