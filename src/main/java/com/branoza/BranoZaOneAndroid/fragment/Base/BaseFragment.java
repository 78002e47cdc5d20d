/*
 * Gives fragments one lazily built, non-cancelable loading dialog, short toasts and an error
 * dialog with a single OK button, all tied to the host activity.
 */
package com.branoza.BranoZaOneAndroid.fragment.Base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Base fragment with a loading dialog, an error dialog and toasts.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog loadingDialog;

	protected void showLoadingDialog() {
		// The dialog is built once and reused, so repeated shows do not stack dialogs. It stays
		// bound to the activity current when it was first made.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setMessage("Loading...");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	/**
	 * Harmless when no dialog shows.
	 */
	protected void dismissLoadingDialog() {
		// The isShowing check lets callers dismiss on every path, even twice in a row.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void toastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void showErrorDialog(String title, String message) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
