/*
 * Shows a confirm dialog for a forbidden account, with title, description and phone number taken
 * from a '#'-separated info string. Each part that is missing or empty falls back to a string
 * resource. The confirm button dismisses the dialog and then calls the optional OkCallback.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

public class AccountForbiddenDialog {

	enum Field {
		tel, title, desc
	};
	@TargetApi(9)
	public static void showForbiddenDialog(final Context context, String forbiddenInfo, final OkCallback callback) {
		final ConfirmDialog dialog = new ConfirmDialog(context);   
		dialog.setConfirmButton(context.getString(ResourceHelper.getStringId(context,
				"bdp_dialog_accountforbidden_ok")), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null)
					callback.onConfirm();
			}
		});
		
		// All entries start null, so a null or empty forbiddenInfo makes every field below fall
		// back to its string resource.
		String []  fields = new String[3];
		if(forbiddenInfo != null && !forbiddenInfo.isEmpty())
			fields = splitFields(forbiddenInfo);
			
		// Each field uses the parsed value only when it is non-null and non-empty; otherwise it
		// loads the matching bdp_dialog_accountforbidden_* string.
		String phoneNumber = (fields[Field.tel.ordinal()] != null && !fields[Field.tel.ordinal()].isEmpty() ) ?  fields[Field.tel.ordinal()] : context.getString(ResourceHelper.getStringId(context,"bdp_dialog_accountforbidden_phonenumber"));
		String title  = (fields[Field.title.ordinal()] != null && !fields[Field.title.ordinal()].isEmpty() ) ?  fields[Field.title.ordinal()] : context.getString(ResourceHelper.getStringId(context,"bdp_dialog_accountforbidden_title"));
		String desc  = (fields[Field.desc.ordinal()] != null && !fields[Field.desc.ordinal()].isEmpty() ) ?  fields[Field.desc.ordinal()] : context.getString(ResourceHelper.getStringId(context,"bdp_dialog_accountforbidden_desc"));
		StringBuilder content = new StringBuilder(desc).append(" ").append(phoneNumber);
		
		dialog.setTitle(title, 20.0f);
		dialog.setContent(content.toString());
		dialog.show();
	}
	/**
	 * return String[] c[0] ：tel c[1] ： title c[2] ： desc
	 * 
	 * **/
	private static String [] splitFields(String forbiddenInfo) {
		// Parts map by position to tel, title, desc, and parts past the third are ignored. For
		// "a#b", tel is "a", title is "b" and desc stays null, so the default description is used;
		// for "#T#D", tel is empty and also falls back.
		String[] parts = forbiddenInfo.split("#");
		// missing fields stay null so the defaults are used
		String[] c = new String[3];
		System.arraycopy(parts, 0, c, 0, Math.min(parts.length, c.length));

		return c;
	}
}
