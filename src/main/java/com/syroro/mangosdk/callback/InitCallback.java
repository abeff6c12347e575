/*
 * Reports SDK initialization: success, or failure carrying a message.
 */
package com.syroro.mangosdk.callback;

/**
 * 初始化回调接口。
 */
public interface InitCallback {
    void onInitSucceed();

    void onInitFailed(String msg);
}
