/*
 * Offers up to three suggested user names as buttons and reports either the chosen name or a close
 * to a UsernameListener. The static show method is the only way to supply names and listener,
 * since their setters are private. With no names, show displays a toast instead of the dialog. The
 * dialog is its own click listener, and every handled click dismisses it.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

/**
 * 用户名推荐
 */
public class UsernameSuggestionDialog extends BaseDialog {

    private Button nameButton1;
    private Button nameButton2;
    private Button nameButton3;
    private ImageView closeButton;
    private List<String> names;
    private UsernameListener listener;

    /**
     * 用户名推荐对话框的回调接口
     */
    public interface UsernameListener {
        public void onNameSelected(String name);

        public void onCloseClicked();
    }

    public UsernameSuggestionDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int resourceId = ResourceHelper.getLayout(context,
                "bdp_dialog_suggestion_username");
        View view = inflater.inflate(resourceId, null);
        nameButton1 = (Button) view.findViewById(ResourceHelper.getId(context,
                "btnName1"));
        nameButton2 = (Button) view.findViewById(ResourceHelper.getId(context,
                "btnName2"));
        nameButton3 = (Button) view.findViewById(ResourceHelper.getId(context,
                "btnName3"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(
                context, "imgClose"));
        // A button is wired only when its name exists, so the names.get(1) and get(2) calls in
        // onClick run only for buttons backed by a name. Names past the third are ignored.
        if (names != null && names.size() > 0) {
            nameButton1.setVisibility(View.VISIBLE);
            nameButton1.setText(names.get(0));
            nameButton1.setOnClickListener(this);
            if (names.size() > 1) {
                nameButton2.setVisibility(View.VISIBLE);
                nameButton2.setText(names.get(1));
                nameButton2.setOnClickListener(this);
            }
            if (names.size() > 2) {
                nameButton3.setVisibility(View.VISIBLE);
                nameButton3.setText(names.get(2));
                nameButton3.setOnClickListener(this);
            }
        }

        closeButton.setOnClickListener(this);
        return view;
    }

    /**
     * 调整宽度
     */
    @Override
    public void adjustWindowSize() {
        int orientation = DeviceInfo.getOrientation(context);
        // Uses 10 dp margins and no extra factor. Orientation 1 uses screen height and 0 uses
        // screen width, each minus twice the margin, and any other value gives width 0.
        int paddingPx = DeviceInfo.dpToPx(context, 10.0f);
        int maxWidth = 0;
        if (orientation == 1) {
            maxWidth = DeviceInfo.getScreenHeight(context) - paddingPx * 2;
        } else if (orientation == 0) {
            maxWidth = DeviceInfo.getScreenWidth(context) - paddingPx * 2;
        }
        getWindow().setLayout(maxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setNames(List<String> names) {
        this.names = names;
    }

    private void setListener(UsernameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, any click just closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        if (v == nameButton1) {
            listener.onNameSelected(names.get(0));
            dismiss();
        } else if (v == nameButton2) {
            listener.onNameSelected(names.get(1));
            dismiss();
        } else if (v == nameButton3) {
            listener.onNameSelected(names.get(2));
            dismiss();
        } else if (v == closeButton) {
            listener.onCloseClicked();
            dismiss();
        }
    }

    public static void show(Context context, List<String> names,
            UsernameListener listener) {
        // A null or empty list shows a toast from the bdp_account_register_name_exist_tip string
        // and returns without creating a dialog.
        if (names == null || names.size() <= 0) {
            ToastHelper.showShortToastById(
                    context,
                    ResourceHelper.getString(context,
                            "bdp_account_register_name_exist_tip"));
            return;
        }

        UsernameSuggestionDialog dialog = new UsernameSuggestionDialog(context);
        dialog.setNames(names);
        dialog.setListener(listener);
        dialog.show();
    }
}
