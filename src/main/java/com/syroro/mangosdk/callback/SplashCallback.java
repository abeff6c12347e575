/*
 * Single notification that the splash screen has finished.
 */
package com.syroro.mangosdk.callback;

/**
 * 闪屏回调接口。
 */
public interface SplashCallback {
    void onSplashFinish();
}
