/*
 * Shows a long toast near the top of the screen that welcomes the logged-in user, with the display
 * name tinted bdp_orange.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class WelcomeToast {
    public static void showWelcomeToast(Context context, UserAccount user) {
        // A user without a credential gets no toast.
        if (user == null || user.getCredential() == null) {
            return;
        }
        String name = user.getDisplayName();
        String message = context.getString(ResourceHelper.getStringId(context, "bdp_account_login_welcome"), name);
        // Only the first occurrence of the name is tinted. For the message "Welcome, Ann" and the
        // name "Ann", start is 9 and the span covers 9 to 12.
        int start = message.indexOf(name);
        int length = name.length();
        Spannable spannable = new SpannableString(message);
        int color = context.getResources().getColor(ResourceHelper.getColorId(context, "bdp_orange"));
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannable.setSpan(span, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the toast takes the view through setView.
        View layout = inflater.inflate(ResourceHelper.getLayoutId(context,
                "bdp_toast_account_welcome"), null);
        TextView tipText = (TextView)layout.findViewById(ResourceHelper.getViewId(context, "txt_tip"));
        tipText.setText(spannable);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        // getDimension returns pixels as a float and the cast truncates, so 40.5 becomes 40; the
        // value is the y offset from the top edge.
        int dimen = (int)context.getResources().getDimension(ResourceHelper.getDimenId(context, "bdp_account_welcome_top"));
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dimen);

        toast.show();
    }
}
