/*
 * Response payload for a list request, holding a status code, a message and the returned
 * BackAdInfo entries, each read and written through plain getters and setters.
 */
package com.bridetra.platform.ui.game;

import com.bridetra.platform.bean.BackAdInfo;
import com.bridetra.platform.net.Response;

import java.util.List;

public class AppListResult extends Response {

    /**
     * Defaults to "0", so a result whose code is never set still reports "0".
     */
    private String code = "0";
    private String message;

    private List<BackAdInfo> apps;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<BackAdInfo> getApps() {
        return apps;
    }

    public void setApps(List<BackAdInfo> apps) {
        this.apps = apps;
    }
}
