/*
 * Cordova host activity. It loads the configured start page on creation, and after Cordova's own
 * handling it passes every activity result to ShareTool, so share and authorization replies reach
 * the share code.
 */
package com.telvetix.ftx;

import android.content.Intent;
import android.os.Bundle;

import com.cysabex.widget.control.share.ShareTool;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 由config.xml的<content src="index.html" />设置
        loadUrl(launchUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 新浪微博授权与QQ分享的结果
        ShareTool.authorizeCallBack(requestCode, resultCode, intent);
    }
}
