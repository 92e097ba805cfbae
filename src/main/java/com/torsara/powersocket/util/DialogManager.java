/*
 * Builds the app's untitled dialogs from layouts and wires their buttons. The one-button builder
 * serves the connect-failure and disconnect messages, and the two-button builder serves the logout
 * and unbind layouts. The name editor returns the typed text through OnTextEditListener together
 * with the caller's tag. Builders only return the dialog; showDialog and dismissDialog act only
 * while the owning activity is neither finishing nor destroyed.
 */
package com.torsara.powersocket.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.torsara.powersocket.R;

public class DialogManager {

	/**
	 * Callback for getChangeNameDialog. tag echoes the value given when the dialog was built, so
	 * one listener can tell several edits apart.
	 */
	public interface OnTextEditListener {
		void textedit(String name, int tag);
	}

	/** Shows the dialog only while the activity is alive. */
	public static void showDialog(Activity activity, Dialog dialog) {
		// A null dialog is ignored, and a dialog already showing is left alone, so repeated calls
		// do nothing.
		if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()
				&& !dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Dismisses the dialog only while the activity is alive. */
	public static void dismissDialog(Activity activity, Dialog dialog) {
		// The same alive check applies, so a dialog belonging to a finishing activity is not
		// dismissed here.
		if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()
				&& dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private static Dialog newDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	/** One message and one button, which calls listener; the dialog stays until it is dismissed. */
	private static Dialog getOneButtonDialog(Context context, String content,
			View.OnClickListener listener) {
		Dialog dialog = newDialog(context, R.layout.dialog_fragment_one_button);
		// Back and outside taps are ignored. The button does not dismiss by itself, so the
		// listener or the caller must close the dialog.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.content)).setText(content);
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(listener);
		return dialog;
	}

	/** leftButton closes the dialog, rightButton calls listener. */
	private static Dialog getTwoButtonDialog(Context context, int layout,
			View.OnClickListener listener) {
		final Dialog dialog = newDialog(context, layout);
		// leftButton only dismisses and never calls listener.
		dialog.findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// rightButton does not dismiss on its own; whoever supplies listener must close the dialog
		// after acting.
		dialog.findViewById(R.id.rightButton).setOnClickListener(listener);
		return dialog;
	}

	public static Dialog getConnectFailedDialog(Context context, View.OnClickListener listener) {
		return getOneButtonDialog(context, "添加设备失败，请确认插座处于配置状态后重试", listener);
	}

	public static Dialog getDisconnectDialog(Context context, View.OnClickListener listener) {
		return getOneButtonDialog(context, "与设备的连接已断开", listener);
	}

	public static Dialog getLogoutDialog(Context context, View.OnClickListener listener) {
		return getTwoButtonDialog(context, R.layout.dialog_logout_new, listener);
	}

	public static Dialog getUnbindDialog(Context context, View.OnClickListener listener) {
		return getTwoButtonDialog(context, R.layout.dialog_unbind_new, listener);
	}

	/** An edit box holding name; confirming hands the new name and tag to listener. */
	public static Dialog getChangeNameDialog(Context context, String name, final int tag,
			final OnTextEditListener listener) {
		// final so the anonymous click listeners below can reach dialog and etAlias.
		final Dialog dialog = newDialog(context, R.layout.alert_gos_set_device_info);
		final EditText etAlias = (EditText) dialog.findViewById(R.id.etAlias);
		etAlias.setText(name);
		dialog.findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed untrimmed and may be empty. The listener runs before dismiss.
				listener.textedit(etAlias.getText().toString(), tag);
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
