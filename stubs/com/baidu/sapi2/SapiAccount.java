/*
 * Stand-in for the passport sign-in library's signed-in account (com.baidu.sapi2.SapiAccount): the
 * bduss that the platform server takes as proof of the sign-in.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String bduss;
}
