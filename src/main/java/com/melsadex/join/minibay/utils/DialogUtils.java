package com.melsadex.join.minibay.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Dialog helpers: one-button message dialogs and the single shared loading dialog.
 */
public class DialogUtils {

	/** The loading dialog currently shown, or null. */
	private static volatile ProgressDialog sLoadingDialog;

	/**
	 * Shows a message dialog whose only button closes it.
	 */
	public static void showDialog(Context context, String msg, String button) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(button, null)
				.show();
	}

	/**
	 * Shows a message dialog whose only button runs the listener (given the button) and closes it.
	 */
	public static void showDialog(Context context, String msg, String button,
			final View.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(((AlertDialog) dialog).getButton(which));
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Shows a loading dialog with the message, closing the one shown before, if any.
	 * The back key closes it; a touch outside does not.
	 */
	public static void showLoadingDailog(Context context, String msg) {
		ProgressDialog old = sLoadingDialog;
		sLoadingDialog = null;
		dismissQuietly(old);
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		sLoadingDialog = dialog;
		dialog.show();
	}

	/**
	 * Closes the loading dialog, if one shows. May be called from any thread; off the main
	 * thread the dialog shown at the time of the call is closed on the main thread.
	 */
	public static void hideLoadingDialog() {
		final ProgressDialog dialog = sLoadingDialog;
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			hide(dialog);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					hide(dialog);
				}
			});
		}
	}

	private static void hide(ProgressDialog dialog) {
		if (sLoadingDialog == dialog) {
			sLoadingDialog = null;
		}
		dismissQuietly(dialog);
	}

	private static void dismissQuietly(ProgressDialog dialog) {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// the dialog's window is already gone
		}
	}
}
