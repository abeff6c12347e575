/*
 * Collects a game role's data for submission. String setters turn null into "", checkValid reports
 * the first missing required field, and toJson writes all twelve fields under their own names. The
 * intended order is to set the fields, call checkValid, and send toJson only when checkValid
 * returns an empty string; toJson itself does not validate.
 */
package com.syroro.mangosdk;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 提交角色数据时使用的参数类。用户需设置类中的各项参数，并确保检查通过。
 *
 */
public class MangoGameData {
    private static final String INVALID_USER_ID = "无效的用户ID";
    private static final String INVALID_TYPE = "无效的数据类型";
    private static final String INVALID_ROLE_ID = "无效的角色ID";
    private static final String INVALID_ROLE_NAME = "无效的角色名称";

    /**
     * String fields start as "" and their setters map null to "". Because of this, toJson always
     * writes every string key, whereas JSONObject.put with a null value would drop the key
     * instead.
     */
    private String userId = "";
    /**
     * Stays 0 until set; checkValid rejects a type of 0 or below.
     */
    private int type;
    private String roleId = "";
    private String roleName = "";
    private int roleLevel;
    private int zoneId;
    private String zoneName = "";
    private int balance;
    private int vipLevel;
    private String partyName = "";
    private long roleCreateTime;
    private long roleLevelChangeTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = MangoUtil.toValidString(userId);
    }

    /**
     * 获取数据类型，例如进入游戏、创建角色、角色升级，由游戏与SDK后台约定。
     * @return 返回数据类型。
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = MangoUtil.toValidString(roleId);
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = MangoUtil.toValidString(roleName);
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = MangoUtil.toValidString(zoneName);
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = MangoUtil.toValidString(partyName);
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelChangeTime() {
        return roleLevelChangeTime;
    }

    public void setRoleLevelChangeTime(long roleLevelChangeTime) {
        this.roleLevelChangeTime = roleLevelChangeTime;
    }

    /**
     * 检查设置的参数是否有效。
     * @return 如果参数有效，则返回{@code ""}，否则返回第一个无效参数的错误信息。
     */
    public String checkValid() {
        // Checks run in a fixed order and stop at the first failure: with userId "" and type 0,
        // only the user id message is returned. Only userId, type, roleId and roleName are
        // required; levels, zone, balance, party and times may stay 0 or empty.
        String errorMessage = "";
        if(TextUtils.isEmpty(userId)) {
            errorMessage = INVALID_USER_ID;
        }
        else if(type<=0) {
            errorMessage = INVALID_TYPE;
        }
        else if(TextUtils.isEmpty(roleId)) {
            errorMessage = INVALID_ROLE_ID;
        }
        else if(TextUtils.isEmpty(roleName)) {
            errorMessage = INVALID_ROLE_NAME;
        }
        return errorMessage;
    }

    /**
     * 将角色数据转换成json对象。
     * @return 返回角色数据的json对象。
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("type", type);
            jsonObject.put("roleId", roleId);
            jsonObject.put("roleName", roleName);
            jsonObject.put("roleLevel", roleLevel);
            jsonObject.put("zoneId", zoneId);
            jsonObject.put("zoneName", zoneName);
            jsonObject.put("balance", balance);
            jsonObject.put("vipLevel", vipLevel);
            jsonObject.put("partyName", partyName);
            jsonObject.put("roleCreateTime", roleCreateTime);
            jsonObject.put("roleLevelChangeTime", roleLevelChangeTime);
        }
        catch (Exception e) {
            // On an exception the object filled so far is returned, not null.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
