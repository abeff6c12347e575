/*
 * Holds the login result handed to the game. String setters map null to "", so toJson always emits
 * all six keys. Unlike MangoGameData.toJson, it returns the serialized text rather than a
 * JSONObject.
 */
package com.syroro.mangosdk;

import org.json.JSONObject;

/**
 * 登录成功后返回给游戏的用户信息。
 *
 */
public class UserInfo {
    /**
     * Stays 0 when never set; no check is made on it.
     */
    private int appId;
    private String packageId = "";
    private String token = "";
    private String userId = "";
    private String userName = "";
    private String exInfo = "";

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = MangoUtil.toValidString(packageId);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = MangoUtil.toValidString(token);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = MangoUtil.toValidString(userId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = MangoUtil.toValidString(userName);
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = MangoUtil.toValidString(exInfo);
    }

    /**
     * 将用户信息转换成json字符串。
     * @return 返回用户信息的json字符串。
     */
    public String toJson() {
        // A fresh object is built on each call, so later setter calls do not change strings
        // already returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("packageId", packageId);
            jsonObject.put("token", token);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("exInfo", exInfo);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the keys added so far are still serialized, so the result is at worst a
        // partial object, never null.
        return jsonObject.toString();
    }
}
