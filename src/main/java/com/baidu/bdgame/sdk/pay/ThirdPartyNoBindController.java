/*
 * Shows a page with a close icon and an OK button. Close returns to the previous controller, or
 * finishes the activity when showPrevious reports false; OK opens a login page picked from the
 * platform type in place of this one. onCreateView binds both views and onInitView attaches the
 * handlers, so that order is required.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class ThirdPartyNoBindController extends ViewController {

    private ImageView closeView;
    private Button okButton;

    public ThirdPartyNoBindController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_third_party_no_bind"), null);
        closeView = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        okButton = (Button) view.findViewById(ResourceUtils.getId(activity, "btnOk"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When showPrevious(null) returns false, the activity is finished through
                // finishActivityFromController instead.
                if(!showPrevious(null))
                    finishActivityFromController();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewController controller;
                Bundle arguments = null;
                // Type 1 opens PhoneLoginController without arguments, type 2 opens
                // UsernameLoginController with bundle_key_index 0, and any other value opens
                // DefaultLoginController without arguments.
                int type = PlatformSdk.resolvePlatformType(getContext());
                switch (type) {
                    case 1:
                        controller = new PhoneLoginController(getViewControllerManager());
                        break;
                    case 2:
                        controller = new UsernameLoginController(getViewControllerManager());
                        arguments = new Bundle();
                        arguments.putInt("bundle_key_index", 0);
                        break;
                    default:
                        controller = new DefaultLoginController(getViewControllerManager());
                        break;
                }
                showNextWithoutStackFromController(controller, arguments);
            }
        });
    }
}
