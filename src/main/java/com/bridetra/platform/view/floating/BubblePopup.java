package com.bridetra.platform.view.floating;

import android.content.Context;
import android.view.View;

import com.bridetra.platform.view.popup.AnchoredPopup;

/**
 * The float window's bubble: AnchoredPopup under the name the float window uses.
 */
public class BubblePopup extends AnchoredPopup {

	public BubblePopup(Context context, View view) {
		super(context, view);
	}
}
