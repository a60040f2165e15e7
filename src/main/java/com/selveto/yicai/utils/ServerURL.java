/*
 * Constants for login endpoint paths relative to the server root, plus absolute links to the
 * agreement pages; HttpReq writes the same paths into full URLs itself.
 */
package com.selveto.yicai.utils;

public interface ServerURL {
    // 发送短信验证码
    String SendSMS = "login/sendCode";
    // 密码登录
    String PWDLogin = "login/app/loginByPassword";
    // 验证码登录
    String SMSLogin = "login/app/loginByCode";
    // 微信登录
    String WXLogin = "login/wx/login/app";
    // 微信绑定账号登录
    String WXBindLogin = "login/wx/login/bind";
    // 验证能否登录
    String VerifyCanLogin = "login/app/verifyCanLogin";
    // 用户协议
    String USER_AGREEMENT = "https://m.shop.example/agreement/agreement-register.html";
    // 隐私协议
    String PRIVACY_AGREEMENT = "https://m.shop.example/agreement/agreement-privacy.html";
}
