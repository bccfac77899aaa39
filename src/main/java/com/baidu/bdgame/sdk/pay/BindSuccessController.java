package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Done page after binding a phone or mail or changing the password: the title, the account and the
 * two texts come in the bundle (bundle_key_title, bundle_key_account, bundle_key_tip,
 * bundle_key_remark); the button and the close icon close the activity with the result already set.
 */
public class BindSuccessController extends ViewController {

    private TextView titleView;
    private ImageView closeView;
    private TextView accountView;
    private TextView tipView;
    private TextView remarkView;
    private Button completeButton;

    public BindSuccessController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_bind_success"), null);
        titleView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "txtTitle"));
        closeView = (ImageView) view.findViewById(ResourceUtils.getViewId(activity, "imgClose"));
        accountView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "txtAccount"));
        tipView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "txtTip"));
        remarkView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "txtRemark"));
        completeButton = (Button) view.findViewById(ResourceUtils.getViewId(activity, "btnComplete"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        Bundle data = getBundle();
        if (data != null) {
            titleView.setText(data.getString("bundle_key_title"));
            accountView.setText(data.getString("bundle_key_account"));
            tipView.setText(data.getString("bundle_key_tip"));
            remarkView.setText(data.getString("bundle_key_remark"));
        }
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        };
        closeView.setOnClickListener(finish);
        completeButton.setOnClickListener(finish);
    }
}
