/*
 * Parsed reply: ro holds the respCode and respMesg pair, and respMesg keeps the raw response body.
 */
package com.velteren.common.domain;

/**
 * 接口返回数据的基类
 */
public class BaseBean {
	public Ro ro;
	/**
	 * 接口返回的原始内容
	 */
	private String respMesg;

	public String getRespMesg() {
		return respMesg;
	}

	public void setRespMesg(String respMesg) {
		this.respMesg = respMesg;
	}
}
