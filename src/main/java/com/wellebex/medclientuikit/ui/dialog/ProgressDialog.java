/*
 * Keeps one app-wide progress dialog in a static field. show dismisses any current one before
 * showing a new non-cancelable dialog, and dismiss closes and clears it, so repeated show calls do
 * not stack dialogs.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.wellebex.medclientuikit.R;

/**
 * 全局进度显示对话框
 *
 */
public class ProgressDialog {
	private static Dialog progressDialog = null;
	
	public ProgressDialog() {
		
	}
	
	public static void show(final Context context) {
		dismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		progressDialog = new Dialog(context, R.style.custom_dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
		progressDialog.show();
	}
	
	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
