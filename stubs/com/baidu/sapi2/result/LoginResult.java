/*
 * Stand-in for the passport sign-in library's LoginResult (com.baidu.sapi2.result): code, message,
 * and the web action a login may ask for (title and URL of the page to open).
 */
package com.baidu.sapi2.result;

public class LoginResult extends SapiResult {
    public Action action;

    public static class Action {
        public String actionTitle;
        public String actionUrl;
    }
}
