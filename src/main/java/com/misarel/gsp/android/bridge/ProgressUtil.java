/*
 * Static helpers for Android ProgressDialogs. showAsync shows a cancelable dialog, runs a task on
 * an AsyncTask worker and cancels the dialog when the task ends. Cancelling the dialog cancels the
 * task. The show methods return null instead of throwing when the dialog cannot be built or shown.
 */
package com.misarel.gsp.android.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.misarel.gsp.android.utils.ContextUtils;
import com.misarel.gsp.android.utils.HeLog;

public class ProgressUtil {
	private static final String TAG	= "ProgressUtil";
	
	/**
	 * title and messageId are resource ids. The dialog is created before the task executes, so the
	 * task receives it as params[0].
	 */
	public static void showAsync(Activity context, int title, int messageId, final Runnable runnable) {
		final AsyncTask<ProgressDialog, Void, Void> task = new AsyncTask<ProgressDialog, Void, Void>() {

			@Override
			protected Void doInBackground(ProgressDialog... params) {
				runnable.run();
				// Dialog.cancel also fires the cancel listener, so task.cancel(true) is called as
				// the task finishes normally.
				params[0].cancel();
				return null;
			}
		};
		
		final ProgressDialog dialog = show(context, title, messageId, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Passing true interrupts the worker thread. The runnable stops early only if it
				// reacts to interruption.
				task.cancel(true);
			}
		});
		
		ContextUtils.executeTask(task, new ProgressDialog[]{dialog});
	}
	
	public static ProgressDialog show(Context context, String title, String message) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			
			dialog.show();
			
			return dialog;
		} catch(Exception ex) {
			HeLog.e(TAG, "Unable to show process dialog", ex);
			return null;
		}
	}
	
	public static ProgressDialog show(Context context, int title, int  message, DialogInterface.OnCancelListener cancelListener) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			
			dialog.setTitle(title);
			dialog.setMessage(context.getText(message));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
			
			dialog.show();
			
			return dialog;
		} catch(Exception ex) {
			HeLog.e(TAG, "Unable to show process dialog", ex);
			return null;
		}
	}
	
	public static void dismiss(ProgressDialog progressDialog) {
		if(progressDialog == null) {
			return;
		}
		
		// Dismisses only a dialog that is showing and still has a window. Null input and dismiss
		// exceptions are absorbed.
		if(progressDialog.isShowing() && progressDialog.getWindow() != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception ex) {
				HeLog.e(TAG, "Unable to dismiss process dialog", ex);
			}
		}
	}

}
