package com.syroro.mangosdk.callback;

/**
 * http请求的回调接口。
 */
public interface HttpCallback {
    /**
     * @param content 响应内容，请求失败时为{@code ""}。
     * @param customData 发送请求时传入的自定义数据。
     */
    void onResponse(String content, Object customData);
}
