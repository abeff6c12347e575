/*
 * Holds the parameters of one payment order, checks them with checkVaild and turns them into JSON
 * with toJson. Each string setter passes its input through MangoUtil.toValidString. The int
 * setters raise any value below 1 to 1, and totalPrice and amount start at 1, so neither can drop
 * below 1. checkVaild tests the fields in a fixed order and reports only the first failure. toJson
 * does not call checkVaild, so it serializes the fields whether or not they pass.
 */
package com.syroro.mangosdk;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 支付时使用的支付参数类。用户需设置类中的各项参数，并确保检查通过。
 *
 */
public class MGPayParams {
    /**
     * Error messages returned by checkVaild, one per field; the order ID message covers both an
     * empty and an overlong ID.
     */
    private static final String INVALID_ORDER_ID = "无效的订单ID";
    private static final String INVALID_GOODS_ID = "无效的商品ID";
    private static final String INVALID_GOODS_NAME = "无效的物品名称";
    private static final String INVALID_GOODS_DES = "无效的物品描述";
    private static final String INVALID_TOTAL_PRICE = "无效的总价";
    private static final String INVALID_AMOUNT = "无效的商品数量";
    private static final String INVALID_CURRENCY = "无效的虚拟币名称";
    private static final String INVALID_USER_ID = "无效的用户ID";
    
    /**
     * Upper bound on orderId length, tested only in checkVaild; setOrderId does not cut or reject
     * longer IDs.
     */
    private static final int ORDER_ID_MAX_LENGTH = 30;

    private String orderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private String goodsDes = "";
    /**
     * Price in fen; the starting value 1 already meets the lower bound that setTotalPrice
     * enforces.
     */
    private int totalPrice = 1;
    private int amount = 1;
    private String currency = "";
    private String userId = "";
    private String customData = "";

    /**
     * 获取订单ID。
     * @return 返回订单ID。
     */
    public String getOrderId() {
        return orderId;
    }
    
    /**
     * 设置订单ID，长度不超过@code{ORDER_ID_MAX_LENGTH}。
     * @param orderId 要设置的订单ID。
     */
    public void setOrderId(String orderId) {
    	this.orderId = MangoUtil.toValidString(orderId);
    }
    
    /**
     * 获取商品ID。
     * @return 返回商品ID。
     */
    public String getGoodsId() {
        return goodsId;
    }
    
    /**
     * 设置商品ID，商品ID是游戏为每一个物品生成的唯一的ID。
     * @param goodsId 要设置的商品ID。
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = MangoUtil.toValidString(goodsId);
    }
    
    /**
     * 获取物品名称。
     * @return 返回物品名称。
     */
    public String getGoodsName() {
        return goodsName;
    }
    
    /**
     * 设置物品的名称。
     * @param goodsName 要设置的物品名称。
     */
    public void setGoodsName(String goodsName) {
        this.goodsName = MangoUtil.toValidString(goodsName);
    }
    
    /**
     * 获取物品的描述。
     * @return 返回物品的描述。
     */
    public String getGoodsDes() {
        return goodsDes;
    }
    
    /**
     * 设置物品的描述。
     * @param goodsDes 要设置的物品的描述。
     */
    public void setGoodsDes(String goodsDes) {
        this.goodsDes = MangoUtil.toValidString(goodsDes);
    }
    
    /**
     * 获取总价，单位是“分”。
     * @return 返回总价，单位是“分”。
     */
    public int getTotalPrice() {
        return totalPrice;
    }
    
    /**
     * 设置总价，单位是“分”。
     * @param totalPrice 要设置的总价，单位是“分”。
     */
    public void setTotalPrice(int totalPrice) {
        // Values of 0 or below become 1, so setTotalPrice(-5) stores 1 and the totalPrice check in
        // checkVaild passes for any value set here.
        this.totalPrice = totalPrice>=1?totalPrice:1;
    }
    
    /**
     * 获取购买数量。
     * @return 返回购买数量。
     */
    public int getAmount() {
        return amount;
    }
    
    /**
     * 设置购买数量。
     * @param amount 要设置的购买数量。
     */
    public void setAmount(int amount) {
        // Same clamp as setTotalPrice: setAmount(0) stores 1.
        this.amount = amount>=1?amount:1;
    }
    
    /**
     * 获取虚拟币名称/代码。
     * @return 返回虚拟币名称/代码。
     */
    public String getCurrency() {
        return currency;
    }
    
    /**
     * 设置虚拟币名称/代码。
     * @param currency 要设置的虚拟币名称/代码。
     */
    public void setCurrency(String currency) {
        this.currency = MangoUtil.toValidString(currency);
    }
    
    /**
     * 获取用户ID。
     * @return 返回用户ID。
     */
    public String getUserId() {
        return userId;
    }
    
    /**
     * 设置用户ID。
     * @param userId 要设置的用户ID。
     */
    public void setUserId(String userId) {
        this.userId = MangoUtil.toValidString(userId);
    }
    
    /**
     * 获取定制化数据。
     * @return 返回定制化数据。
     */
    public String getCustomData() {
        return customData;
    }
    
    /**
     * 设置定制化数据。
     * @param customData 要设置的定制化数据。
     */
    public void setCustomData(String customData) {
        this.customData = MangoUtil.toValidString(customData);
    }
    
    /**
     * 检查设置的参数是否有效。
     * @return 如果参数有效，则返回{@code ""}，否则返回相应的错误信息。
     */
    public String checkVaild() {
        // An empty string means every check passed; the first failing branch below replaces it
        // with that field's message.
        String errorMessage = "";
        // TextUtils.isEmpty treats null and "" alike, so these tests also catch null fields.
        if(TextUtils.isEmpty(orderId)) {
            errorMessage = INVALID_ORDER_ID;
        }
        else if(orderId.length()>ORDER_ID_MAX_LENGTH) {
        	// For example, a 31-character order ID fails here with the same message as an empty
        	// one.
        	errorMessage = INVALID_ORDER_ID;
        }
        else if(TextUtils.isEmpty(goodsId)) {
            errorMessage = INVALID_GOODS_ID;
        }
        else if(TextUtils.isEmpty(goodsName)) {
            errorMessage = INVALID_GOODS_NAME;
        }
        else if(TextUtils.isEmpty(goodsDes)) {
            errorMessage = INVALID_GOODS_DES;
        }
        else if(totalPrice<=0) {
            errorMessage = INVALID_TOTAL_PRICE;
        }
        else if(amount<=0) {
            errorMessage = INVALID_AMOUNT;
        }
        else if(TextUtils.isEmpty(currency)) {
            errorMessage = INVALID_CURRENCY;
        }
        else if(TextUtils.isEmpty(userId)) {
            errorMessage = INVALID_USER_ID;
        }
        return errorMessage;
    }
    
    /**
     * 将支付参数转换成json字符串。
     * @return 返回支付参数的json字符串。
     */
    public String toJson() {
        // Keys match the field names; totalPrice and amount go in as JSON numbers and the rest as
        // strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("goodsName", goodsName);
            jsonObject.put("goodsDes", goodsDes);
            jsonObject.put("totalPrice", totalPrice);
            jsonObject.put("amount", amount);
            jsonObject.put("currency", currency);
            jsonObject.put("userId", userId);
            jsonObject.put("customData", customData);
        }
        catch (Exception e) {
            // If a put fails, the fields added before it are still serialized below.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
