/*
 * Filled by BaseHandler from the respCode and respMesg XML elements.
 */
package com.velteren.common.domain;

/**
 * 接口返回的结果：响应码与响应信息
 */
public class Ro {
	public String respCode;
	public String respMesg;
}
