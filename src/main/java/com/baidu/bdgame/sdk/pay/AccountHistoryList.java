/*
 * Renders saved accounts as rows inside a caller-supplied container, one inflated view per
 * account. Tapping a row reports the account to the select listener. Tapping its delete icon
 * removes it from the list, rebuilds every row and notifies the delete listener. show must be
 * called first because it supplies the container, and an empty list makes refreshItems call the
 * dismiss listener instead of adding rows.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AccountHistoryList {

    /**
     * This is the list object the caller passed in, not a copy made here, so deletes shrink the
     * caller's list as well.
     */
    private List<SavedAccount> accounts;

    private AccountSelectListener selectListener;

    private DismissListener dismissListener;

    private AccountDeleteListener deleteListener;

    private Context context;

    /**
     * Set only by show; refreshItems and the delete handler both use it, so nothing here works
     * before show runs.
     */
    private ViewGroup container;

    public AccountHistoryList(Context context, List<SavedAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    private View createItemView(int position, boolean withDivider) {
        final SavedAccount account = accounts.get(position);
        View item = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_adapter_account_history_list_item"), null);
        TextView accountTextView = (TextView) item.findViewById(ResourceHelper.getViewId(context, "txt_account"));
        accountTextView.setText(account.getDisplayName());

        ImageView deleteImageView = (ImageView) item.findViewById(ResourceHelper.getViewId(context, "img_del"));
        deleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is updated before the rebuild so the deleted row disappears. If this
                // was the last account, refreshItems fires the dismiss listener. The removed
                // account's info is then passed to PlatformSdk.initAsync before the delete
                // listener hears of it.
                accounts.remove(account);
                refreshItems();
                PlatformSdk.initAsync(context, account.getAccountInfo());
                if (deleteListener != null) {
                    deleteListener.onDeleted(account);
                }
            }
        });

        View divider = item.findViewById(ResourceHelper.getViewId(context, "v_divider"));
        divider.setVisibility(withDivider ? View.VISIBLE : View.INVISIBLE);

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelected(account);
                }
            }
        });
        return item;
    }

    /**
     * Rebuilds from scratch on each call: it clears the rows, applies the bordered background and
     * 6dp padding, then adds one row per account with a divider on every row but the last. With
     * three accounts, rows 0 and 1 show a divider and row 2 hides it. With none, no rows are added
     * but the styling is still applied.
     */
    private void refreshItems() {
        container.removeAllViews();
        container.setBackgroundResource(ResourceHelper.getDrawableId(context,
                "bdp_bg_white_round_border"));
        int px = DeviceInfo.dpToPx(context, 6.0f);
        container.setPadding(px, px, px, px);
        if (accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                boolean withDivider = (i == accounts.size() - 1) ? false : true;
                container.addView(createItemView(i, withDivider));
            }
        } else {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public void show(ViewGroup container, DismissListener dismissListener) {
        this.container = container;
        this.dismissListener = dismissListener;
        refreshItems();
    }

    public void setSelectListener(AccountSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setDeleteListener(AccountDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public static interface AccountDeleteListener {
        public void onDeleted(SavedAccount account);
    }


    public static interface AccountSelectListener {
        public void onSelected(SavedAccount account);
    }

    public interface DismissListener {
        public void onDismiss();
    }

}
