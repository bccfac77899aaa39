/*
 * Stand-in for the passport sign-in library's QuickUserRegResult (com.baidu.sapi2.result): the
 * suggested free user names when the chosen one is taken.
 */
package com.baidu.sapi2.result;

import java.util.List;

public class QuickUserRegResult extends SapiResult {
    public List<String> sugUsernameList;
}
