/*
 * Reports a payment outcome: success, or failure carrying a message.
 */
package com.syroro.mangosdk.callback;

/**
 * 支付回调接口。
 */
public interface PayCallback {
    void onPaySucceed();

    void onPayFailed(String msg);
}
