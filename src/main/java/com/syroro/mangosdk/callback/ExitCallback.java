package com.syroro.mangosdk.callback;

/**
 * 退出游戏回调接口。
 */
public interface ExitCallback {
    /**
     * 渠道没有退出界面时调用，由游戏自己处理退出。
     */
    void onGameExit();

    /**
     * 用户在渠道的退出界面确认退出时调用。
     */
    void onChannelExit();
}
