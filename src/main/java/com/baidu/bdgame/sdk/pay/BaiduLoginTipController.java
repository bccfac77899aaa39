/*
 * Shows a tip page with a title, a body text and a confirm button, and hands the button tap to an
 * optional listener. The constructor stores the texts, onCreateView inflates the layout and binds
 * the three text views, and onInitView fills them and attaches the click handler, so onCreateView
 * has to run before onInitView.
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
 * 百度帐号登录提示页
 */
public class BaiduLoginTipController extends ViewController {

    private TextView titleView;
    private TextView contentView;
    private TextView okView;

    private String title;

    private String content;


    public interface ConfirmListener{
        public void onConfirm();
    }

    private ConfirmListener listener;

    public BaiduLoginTipController(ViewControllerManager manager, String title, String content) {
        super(manager);
        this.title = title;
        if(!TextUtils.isEmpty(content)) {
            // Content built at runtime may hold the two characters backslash and n instead of a
            // real line break; each pair is turned into a newline, so "a\\nb" shows on two lines.
            // Null or empty content leaves the field null.
            this.content = content.replace("\\n", "\n");// 将动态创建中的"\\n"换行
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_tip_baidu_login"),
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

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing; the page does not close itself, so the
                // listener decides what follows.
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
