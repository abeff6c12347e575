package com.velteren.member.domain;

import com.velteren.common.domain.BaseBean;

/**
 * 会员登录信息
 */
public class LoginBean extends BaseBean {

}
