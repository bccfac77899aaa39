/*
 * Stand-in for the passport sign-in library's GetCaptchaResult (com.baidu.sapi2.result): the
 * captcha image bytes.
 */
package com.baidu.sapi2.result;

public class GetCaptchaResult extends SapiResult {
    public byte[] captchaImage;
}
