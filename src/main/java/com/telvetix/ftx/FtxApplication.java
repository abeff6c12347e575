/*
 * At process start, stores the application context for UiTool, then sets up the Mango SDK plugin
 * before calling its application-create hook.
 */
package com.telvetix.ftx;

import android.app.Application;

import com.syroro.mangosdk.MangoSdk;
import com.velteren.common.util.UiTool;

public class FtxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UiTool.setContext(this);
        // 读取meta-data与mango_channel.xml，创建渠道插件
        MangoSdk.getInstance().InitPlugin(this);
        MangoSdk.getInstance().onApplicationCreate(this);
    }
}
