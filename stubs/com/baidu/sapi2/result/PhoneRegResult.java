/*
 * Stand-in for the passport sign-in library's PhoneRegResult (com.baidu.sapi2.result): code and message only.
 */
package com.baidu.sapi2.result;

public class PhoneRegResult extends SapiResult {
}
