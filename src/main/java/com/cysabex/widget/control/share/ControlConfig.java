package com.cysabex.widget.control.share;

/**
 * 分享控件的配置与状态
 */
public class ControlConfig {
	/**
	 * 最近一次选择的分享平台：1 微信好友，2 朋友圈，3 新浪微博，4 QQ，5 QQ空间
	 */
	public static int S_shareType;
	/**
	 * 最近一次分享是否成功
	 */
	public static boolean S_isShareSuccess = false;
	/**
	 * 分享记录上报接口，接在AcpConfig.S_serverURL之后
	 */
	public static String S_shareRecordUrl = "/share/shareRecord.do";
}
