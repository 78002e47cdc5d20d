/*
 * Base for fragments shown in a FragmentActivity. The subclass names its layout through
 * getFragmentViewResId, and the helpers forward title images and pushed fragments to the host,
 * which they cast to FragmentActivity.
 */
package com.branoza.BranoZaOneAndroid.fragment.Root;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;

/**
 * Fragment shown inside a FragmentActivity: inflates getFragmentViewResId() as its view.
 */
public abstract class RootFragment extends BaseFragment {

	/**
	 * Bound to the main looper, so post runs the task on the UI thread even when called from a
	 * background callback.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected abstract int getFragmentViewResId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getFragmentViewResId(), container, false);
	}

	protected void setTitleImage(int resId) {
		((FragmentActivity) getActivity()).setTitleImage(resId);
	}

	protected void post(Runnable runnable) {
		handler.post(runnable);
	}

	protected void pushFragment(Fragment fragment) {
		((FragmentActivity) getActivity()).pushFragment(fragment);
	}
}
