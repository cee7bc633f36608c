package com.cybevel.report.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zenrovel.souqi.ZenrovelApplication;

/**
 *
 * @filename MyToast
 * @作用 提供Toast功能
 */
public class MyToast extends Toast {

	/**
	 * One dialog is shared app-wide. It keeps the Context it was built with until it is dismissed,
	 * or until another screen shows it.
	 */
	private static ProgressDialog pDialog;

	public MyToast(Context context) {
		super(context);
	}

	public static void showShortToast(Context context, int resID) {
		Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(int resId) {
		Context context = ZenrovelApplication.getInstance();
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(String message) {
		Context context = ZenrovelApplication.getInstance();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context c) {
		// The existing dialog is reused, so repeated calls show a single spinner rather than
		// stacking several; one left by another (perhaps closed) screen is let go.
		if (pDialog != null && pDialog.getOwnerActivity() != c) {
			dissmissProgressDialog();
			pDialog = null;
		}
		if (pDialog == null) {
			pDialog = new ProgressDialog(c);
			if (c instanceof Activity) {
				pDialog.setOwnerActivity((Activity) c);
			}
			pDialog.setMessage("请稍后...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
		}
		if (!pDialog.isShowing())
			pDialog.show();
	}

	public static void dissmissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			// A closing screen's window is not touched; the dialog goes with it.
			if (pDialog.getOwnerActivity() == null || !pDialog.getOwnerActivity().isFinishing()) {
				pDialog.dismiss();
			}
			// The field is cleared here so the next call builds a new dialog with that caller's
			// Context.
			pDialog = null;
		}
	}
}
