/*
 * Hides the soft keyboard for a view through the system InputMethodManager, either also dropping
 * the view's focus or leaving it.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 隐藏指定view的键盘
     * 
     * @param view
     * @param context
     */
    public static void hideKeyboard(View view, Context context) {
        if (view == null) {
            return;
        }
        // A view without focus is left alone, so nothing is hidden for it.
        if (view.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // restartInput resets the input connection before focus is cleared.
            imm.restartInput(view);
            view.clearFocus();
        }
    }

    /**
     * 隐藏键盘, 但是不清除焦点
     * 
     * @param view
     * @param context
     */
    public static void hideKeyboardOnly(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
