package com.branoza.BranoZaOneAndroid.fragment.Base;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base fragment with a loading dialog and toasts.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog loadingDialog;

	protected void showLoadingDialog() {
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
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void toastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
