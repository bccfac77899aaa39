/*
 * Two-button confirmation dialog set up through chained setters that only store text, listeners
 * and styles. createContentView reads those values once, when it inflates the layout, so setters
 * called after the dialog's view exists do not change it. A button is shown only when both its
 * text and its listener were set, and applyButtonStyle then gives it the blue or the gray look.
 * Window width is recomputed on each show, using a smaller margin than the base dialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog2 extends BaseDialog {
	private TextView contentView;
	private Button positiveButton;
	private Button negativeButton;
	private String content;
	private String positiveText;
	private View.OnClickListener positiveListener;
	private String negativeText;
	private View.OnClickListener negativeListener;
	private ButtonStyle positiveStyle = ButtonStyle.defualt;
	private ButtonStyle negativeStyle = ButtonStyle.defualt;

	public ConfirmDialog2(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// Views are found by resource name at run time, so the layout must define txtContent, btnA
		// and btnB.
		View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_confirm"), null);
		contentView = (TextView) view.findViewById(ResourceUtils.getIdRes(context, "txtContent"));
		positiveButton = (Button) view.findViewById(ResourceUtils.getIdRes(context, "btnA"));
		negativeButton = (Button) view.findViewById(ResourceUtils.getIdRes(context, "btnB"));

		if (!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		}

		// A button missing either its text or its listener keeps whatever visibility the layout
		// gives it.
		if (!TextUtils.isEmpty(positiveText) && (null != positiveListener)) {
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(positiveListener);
			positiveButton.setVisibility(View.VISIBLE);
			applyButtonStyle(positiveStyle, positiveButton);
		}

		if (!TextUtils.isEmpty(negativeText) && (null != negativeListener)) {
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(negativeListener);
			negativeButton.setVisibility(View.VISIBLE);
			applyButtonStyle(negativeStyle, negativeButton);
		}

		return view;
	}
	
	@Override
	public void adjustWindowSize() {
		int orientation = DeviceInfo.getOrientation(context);
		float pixel = 11.0f;
		int margin = DeviceInfo.dpToPx(context, pixel);
		int width = 0;
		
		// When orientation is 1, width is 1.15 times the screen height less two 11 dp margins. For
		// example, a 1000 px height and a 33 px margin give (1000-66)*1.15 = 1074.1, truncated to
		// 1074. Orientation 0 uses the screen width less the margins, and other values leave width
		// 0.
		if (orientation == 1) {
			width = (int)((DeviceInfo.getScreenHeight(context) - 2 * margin) * 1.15f);
		} else if (orientation == 0) {
			width = DeviceInfo.getScreenWidth(context) - 2 * margin;
		}
		
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ConfirmDialog2 setPositiveButton(String text, View.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}
	
	/**
	 * Same as the two-argument form, but also sets the style applied when the button is shown.
	 */
	public ConfirmDialog2 setPositiveButton(String text, View.OnClickListener listener, ButtonStyle style) {
		positiveText = text;
		positiveListener = listener;
		positiveStyle = style;
		return this;
	}

	public ConfirmDialog2 setNegativeButton(String text, View.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}
	
	public ConfirmDialog2 setNegativeButton(String text, View.OnClickListener listener, ButtonStyle style) {
		negativeText = text;
		negativeListener = listener;
		negativeStyle = style;
		return this;
	}

	public ConfirmDialog2 setContent(String message) {
		this.content = message;
		return this;
	}
	
	/**
	 * defualt gives white text on the blue selector; notSuggestion gives deep gray text on the
	 * gray selector.
	 */
	public static enum ButtonStyle{
		defualt, 
		notSuggestion,
		;
	}
	
	private void applyButtonStyle(ButtonStyle style, Button button){
		// Starts from the blue look, so any style other than notSuggestion keeps it.
		int textColor = ResourceUtils.getColorRes(context, "bdp_white");;;
		int background = ResourceUtils.getDrawableRes(context, "bdp_btn_blue_selector");
		switch (style) {
		case notSuggestion:
			textColor = ResourceUtils.getColorRes(context, "bdp_deep_gray");
			background = ResourceUtils.getDrawableRes(context, "bdp_btn_gray_selector");
			break;
		default:
			break;
		}
		
		// getColorRes yields a resource id, so it is resolved to a color value here;
		// setBackgroundResource takes the drawable id directly.
		button.setTextColor(context.getResources().getColor(textColor));
		button.setBackgroundResource(background);
	}
}
