/*
 * Shows a form for a real name and an ID card number, and hands valid input to an AuthCallback.
 * onCreateView inflates the layout and finds the views by resource name. onInitView, which needs
 * those fields set, then wires the listeners, renders the optional tips and sets the initial
 * submit state. Text changes toggle the clear icons and enable submit only when both fields are
 * non-empty. Submit runs pattern checks and shows a toast on failure before calling onSubmit,
 * while the close icon and back press both call onCancel.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameAuthController extends ViewController implements TextWatcher, View.OnClickListener {

	/**
	 * onSubmit receives the raw field texts only after validateInput has passed; onCancel fires
	 * from the close icon and from back press.
	 */
	public interface AuthCallback {
		void onSubmit(String name, String id);

		void onCancel();
	}

	/**
	 * HTML text for the tips view; a null or empty value hides that view entirely.
	 */
	private String tips;
	private ImageView closeView;
	private ImageView realNameClearView;
	private EditText realNameEdit;
	private ImageView idCardClearView;
	private EditText idCardEdit;
	private Button submitButton;
	private TextView tipsView;
	private AuthCallback callback;

    /**
     * Reports a stat event, then opens the link's URL in WebActivity in place of the default
     * URLSpan handling.
     */
    static class UrlClickSpan extends ClickableSpan {
        private Context context;
        private String url;

        public UrlClickSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            StatReporter.report(context, StatEventIds.getEventId(71));
            WebActivity.open(context, null, url);
        }
    }

	public RealNameAuthController(ViewControllerManager viewManager,
								  String tips,
								  AuthCallback callback) {
		super(viewManager);
		this.tips = tips;
		this.callback = callback;
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The view fields stay null until this runs, and every later method reads them.
		View viewAuth = inflater.inflate(ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_authenticate"), null);
		closeView = (ImageView) viewAuth.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
		realNameEdit = (EditText) viewAuth.findViewById(ResourceHelper.getViewId(activity, "edtRealName"));
		realNameClearView = (ImageView) viewAuth.findViewById(ResourceHelper.getViewId(activity, "imgNameDel"));
		idCardEdit = (EditText) viewAuth.findViewById(ResourceHelper.getViewId(activity, "edtIdCard"));
		idCardClearView = (ImageView) viewAuth.findViewById(ResourceHelper.getViewId(activity, "imgIdCardDel"));
		submitButton = (Button) viewAuth.findViewById(ResourceHelper.getViewId(activity, "btnSubmit"));
		tipsView = (TextView) viewAuth.findViewById(ResourceHelper.getViewId(activity, "txtTips"));
		return viewAuth;
	}

	@Override
	protected void onInitView(Activity activity, View viewAuth) {
		StatReporter.report(activity, StatEventIds.getEventId(69));
		// This controller is the single listener for all clickable views and both edit texts;
		// onClick tells the views apart by reference.
		closeView.setOnClickListener(this);
		realNameEdit.addTextChangedListener(this);
		realNameClearView.setOnClickListener(this);
		idCardEdit.addTextChangedListener(this);
		idCardClearView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the replacement spans would not receive clicks.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            Spannable html = (Spannable) Spannable.Factory.getInstance().newSpannable(Html.fromHtml(tips));
            // The spans are collected before clearSpans, and their start and end are later read
            // from html, which keeps them, because the copy loses all of its spans.
            URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(html);
            // This removes every span from the copy, not only links, so the tips keep their text
            // but lose their HTML styling.
            style.clearSpans();
            // replace the HTML links with spans that open the in-app web page
            for (URLSpan span: spans) {
                UrlClickSpan clickSpan = new UrlClickSpan(activity, span.getURL());
                style.setSpan(clickSpan, html.getSpanStart(span), html.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tipsView.setText(style);
        }
		// Usually both fields are empty at this point, so the button starts disabled.
		updateSubmitState();
	}

	/**
	 * Only emptiness is checked here; format rules are left to validateInput on submit.
	 */
	private void updateSubmitState() {
		String name = realNameEdit.getEditableText().toString();
		String id = idCardEdit.getEditableText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	private boolean validateInput() {
		String name = realNameEdit.getEditableText().toString();
		String id = idCardEdit.getEditableText().toString();
		// The whole name must be two or more characters from the given range, so a single
		// character or any mixed-in Latin letter fails the match.
		Pattern nameRegex = Pattern.compile("[\u4e00-\u9fa5]{2,}");
		Matcher nameMatcher = nameRegex.matcher(name);
		if (!nameMatcher.matches()) {
			ToastHelper.showShortToast(
					getContext(),
					ResourceHelper.getStringId(
							getContext(),
							"bdp_account_authenticate_wrong_name"));
			return false;
		}
		// 15 or 18 character ID card number, the last one may be X
		Pattern idCardRegex = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");
		Matcher idCardMatcher = idCardRegex.matcher(id);
		if (!idCardMatcher.matches()) {
			ToastHelper.showShortToast(
					getContext(),
					ResourceHelper.getStringId(
							getContext(),
							"bdp_account_authenticate_wrong_id"));
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// onCancel runs before the controller returns to the previous view.
		if (v == closeView) {
			callback.onCancel();
			showPrevious(null);
		} else if (v == realNameClearView) {
			realNameEdit.setText("");
		} else if (v == idCardClearView) {
			idCardEdit.setText("");
		}  else if (v == submitButton) {
			// Submit is enabled whenever both fields are non-empty, so the format checks must run
			// again here before the callback.
			if (validateInput()) {
				StatReporter.report(getContext(), StatEventIds.getEventId(70));
				String name = realNameEdit.getEditableText().toString();
				String id = idCardEdit.getEditableText().toString();
				callback.onSubmit(name, id);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		callback.onCancel();
		// onCancel is called before this returns false.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The same watcher serves both edits, and the focused edit is the one being typed into. So
		// s decides that edit's icon, and the unfocused edit's icon is hidden.
		if (realNameEdit.isFocused() && s.length() > 0) {
			realNameClearView.setVisibility(View.VISIBLE);
		} else {
			realNameClearView.setVisibility(View.INVISIBLE);
		}
		if (idCardEdit.isFocused() && s.length() > 0) {
			idCardClearView.setVisibility(View.VISIBLE);
		} else {
			idCardClearView.setVisibility(View.INVISIBLE);
		}
		updateSubmitState();
	}
}
