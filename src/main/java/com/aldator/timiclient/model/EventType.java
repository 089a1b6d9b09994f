package com.aldator.timiclient.model;

/**
 * 事件类型
 */
public enum EventType {

    /**
     * Reordering shifts ordinal() and renaming changes name() for every constant.
     */
    login_success,  //登陆成功
    login_cancel,  //取消登陆
    pay_success_back,  //返回支付成功
    refresh_ad_block, //广告更新
    login_out, //退出登录
    loading_dispear, //loading消失
    login_fail, //登陆失败
    login_dispear //登陆框消失
}
