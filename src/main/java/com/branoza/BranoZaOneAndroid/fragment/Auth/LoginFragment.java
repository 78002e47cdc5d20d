/*
 * Logs a user in with email and password through FirebaseUtils and, on success, moves to
 * MainActivity. Clicks are routed by view id. login checks the fields, shows the loading dialog
 * and hands this fragment to FirebaseUtils as the callback, and success or failed then ends that
 * dialog. On success the user's id and email go into UserPreferences before MainActivity starts
 * and the host finishes. The other two buttons open ForgotPasswordActivity or swap in
 * RegisterFragment through the host LoginActivity.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ForgotPasswordActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * Logs in with email and password. A signed-in user is stored in UserPreferences and MainActivity
 * replaces the login screen.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, FirebaseUtils.Callback {

	/* ------------------------------------------------------
	 * Static:
	 * ------------------------------------------------------ */

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}



	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	// VIEWS //
	private EditText etEmail;
	private EditText etPassword;



	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept as fields because login reads them again on each click.
		etEmail = view.findViewById(R.id.fragment_login_et_email);
		etPassword = view.findViewById(R.id.fragment_login_et_password);
		// All three buttons share this fragment as listener, and onClick tells them apart by id.
		view.findViewById(R.id.fragment_login_btn_login).setOnClickListener(this);
		view.findViewById(R.id.fragment_login_btn_forgot_password).setOnClickListener(this);
		view.findViewById(R.id.fragment_login_btn_register).setOnClickListener(this);
	}



	/* ------------------------------------------------------
	 * View.OnClickListener:
	 * ------------------------------------------------------ */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {


			case R.id.fragment_login_btn_login:
				login();
				break;


			case R.id.fragment_login_btn_forgot_password:
				startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
				break;


			// The host must be a LoginActivity, or this cast fails. Its setFragment swaps in the
			// sign-up form.
			case R.id.fragment_login_btn_register:
				((LoginActivity) getActivity()).setFragment(RegisterFragment.newInstance());
				break;
		}
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void login() {

		// --- Get fields.
		String strEmail = etEmail.getText().toString();
		String strPassword = etPassword.getText().toString();

		// --- Check fields.
		if (strEmail.isEmpty() || strPassword.isEmpty()) {
			// Both fields must be non-empty. Text made only of spaces still counts, so only truly
			// empty fields stop here, before any dialog opens.
			toastMessage("Please enter email and password.");
			return;
		}

		// --- Log in.
		showLoadingDialog();
		// The loading dialog stays up until FirebaseUtils calls success or failed on this
		// fragment, and each of them dismisses it first.
		FirebaseUtils.getInstance().loginWithEmail(getActivity(), strEmail, strPassword, this);
	}



	/* ------------------------------------------------------
	 * FirebaseUtils.Callback:
	 * ------------------------------------------------------ */

	@Override
	public void success(FirebaseUser oUser) {
		dismissLoadingDialog();

		// --- Store user.
		UserPreferences.getInstance().setUuid(oUser.getUid());
		UserPreferences.getInstance().setEmail(oUser.getEmail());
		// The id and email are stored before MainActivity starts, so its drawer header can read
		// the email from UserPreferences.
		CommonUtils.installApp(getActivity());

		// --- Start MainActivity.
		startActivity(new Intent(getActivity(), MainActivity.class));
		// Finishing the host takes the login screen off the back stack, so Back from MainActivity
		// does not return here.
		getActivity().finish();
	}

	/**
	 * FirebaseUtils has already shown the failure toast.
	 */
	@Override
	public void failed() {
		dismissLoadingDialog();
	}

	@Override
	public void withDatabaseRef(DataSnapshot dataSnapshot) {
	}
}
