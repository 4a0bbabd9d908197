/*
 * Shows one indeterminate, non-cancelable "Loading..." spinner for a context and dismisses it; the
 * synchronized null check stops repeated show calls from stacking dialogs, and hiding lets a later
 * show create a new one.
 */
package com.evralio.game;

import android.app.ProgressDialog;
import android.content.Context;

public class GameLoadingDialog {

	private static final String LOADING_MESSAGE = "Loading...";
	
	private ProgressDialog loadingDialog;
	private Context context;
	
	public GameLoadingDialog(Context context) {
		this.context = context;
	}
	
	
	public synchronized void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = ProgressDialog.show(context, null, LOADING_MESSAGE, true, false);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}
	
	
	public synchronized void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	
}
