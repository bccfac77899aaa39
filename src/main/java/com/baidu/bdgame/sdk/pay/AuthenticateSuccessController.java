/*
 * Shows a confirmation screen with the real name, ID card and an age line taken from a
 * RealNameAuthInfo, and hands control back through OnContinueListener when the confirm button is
 * pressed. onCreateView inflates the layout and finds the views by resource name. onInitView fills
 * those views, so it relies on the fields already being set.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class AuthenticateSuccessController extends ViewController implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView nameView;
    private TextView idView;
    private TextView ageView;
    private Button confirmButton;
    private RealNameAuthInfo authInfo;
    private OnContinueListener listener;

    public AuthenticateSuccessController(ViewControllerManager manager, RealNameAuthInfo authInfo, OnContinueListener listener) {
        super(manager);
        this.authInfo = authInfo;
        this.listener = listener;
    }

    /**
     * Views are resolved by resource name at run time, so each string here must match an id in the
     * layout.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View v = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity,"bdp_view_controller_account_authenticate_success"), null);
        scrollView = (ScrollView) v.findViewById(ResourceHelper.getViewId(activity, "svView"));
        nameView = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "txtName"));
        idView = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "txtId"));
        ageView = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "txtAge"));
        confirmButton = (Button) v.findViewById(ResourceHelper.getViewId(activity, "btnComplete"));
        return v;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        if (authInfo != null) {
            scrollView.setVisibility(View.VISIBLE);
            nameView.setText(ResourceUtils2.getFormattedStringByName(activity,
                    "bdp_account_authenticate_success_name", authInfo.getRealName()));
            idView.setText(ResourceUtils2.getFormattedStringByName(activity,
                    "bdp_account_authenticate_success_id", authInfo.getIdCard()));
            // A real-name flag of "1" selects the bdp_no text for the age line; any other value,
            // including null, selects bdp_yes.
            String isminor = "1".equals(authInfo.getIsRealNameAuth()) ? ResourceUtils2.getStringByName(activity, "bdp_no") : ResourceUtils2.getStringByName(activity, "bdp_yes");
            ageView.setText(ResourceUtils2.getFormattedStringByName(activity,
                    "bdp_account_authenticate_success_age", isminor));

        } else {
            // INVISIBLE rather than GONE keeps the details area's space in the layout; the confirm
            // button is still wired below.
            scrollView.setVisibility(View.INVISIBLE);
        }
        confirmButton.setOnClickListener(this);
    }

    /**
     * Returns true for every back press and takes no other action; the confirm button is the only
     * control here that reaches the listener.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes the button do nothing.
        if (v == confirmButton && listener != null) {
            listener.onContinue();
        }
    }

    public static interface OnContinueListener {

        void onContinue();
    }

}
