/*
 * Stand-in for the passport sign-in library's phone-binding pages
 * (com.baidu.sapi2.utils.enums.BindWidgetAction); getName is the page title.
 */
package com.baidu.sapi2.utils.enums;

public enum BindWidgetAction {
    BIND_MOBILE("Bind phone"), REBIND_MOBILE("Change bound phone");

    private final String name;

    BindWidgetAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
