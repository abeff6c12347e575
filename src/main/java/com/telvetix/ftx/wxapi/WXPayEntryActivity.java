package com.telvetix.ftx.wxapi;

/*
 * 拦截微信支付回调
 */
public class WXPayEntryActivity extends EntryActivity {
}
