/*
 * Shows a page with a title, a body and a confirm button whose label can be replaced, and hands
 * the tap to an optional listener. Texts come from the constructor and setOkText, onCreateView
 * binds the three views, and onInitView applies the texts and the click handler.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 升级完成提示页
 */
public class UpgradeDoneController extends ViewController {

    private TextView titleView;
    private TextView contentView;
    private TextView okView;

    private String title;
    private String content;
    private String okText;


    public interface ConfirmListener{
        public void onConfirm();
    }

    private ConfirmListener listener;

    public UpgradeDoneController(ViewControllerManager manager, String title, String content) {
        super(manager);
        this.title = title;
        if(!TextUtils.isEmpty(content))
            this.content = content.replace("\\n", "\n");// 将动态创建中的"\\n"换行
    }

    /**
     * 设置确认按钮文字, 为空时保留布局中的默认文字
     */
    public void setOkText(String text) {
        // Only read in onInitView, so it has to be set before the view is initialized to take
        // effect.
        okText = text;
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_tip_upgrade_done"),
                null);
        titleView = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtTitle"));
        contentView = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtContent"));
        okView = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtOk"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View controllerView) {

        titleView.setText(title);
        contentView.setText(content);
        if(!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener a tap does nothing; in UpgradeFlow the listener finishes the
                // flow.
                if(listener != null) {
                    listener.onConfirm();
                }
            }
        });
        super.onInitView(activity, controllerView);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
