/*
 * Signs a user up in stages chained by callbacks. register checks that all four fields are filled
 * and asks FirebaseUtils to create the account. success saves the user through FirebaseUtils,
 * stores id, email, names and the email user type in UserPreferences, and posts the same data with
 * the device token to the server through HttpHelper. onResponse then opens MainActivity and
 * finishes the host. The loading dialog shown in register stays up across these stages and is
 * dismissed in failed, onResponse or onFailure.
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
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * Signs up with email and password. The new user is saved, stored in UserPreferences and
 * registered with the server; the server's answer arrives through HttpHelper.HttpCall.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, FirebaseUtils.Callback,
		HttpHelper.HttpCall {

	/* ------------------------------------------------------
	 * Static:
	 * ------------------------------------------------------ */

	private static final String USER_TYPE_EMAIL = "E";

	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}



	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	// VIEWS //
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;
	private EditText etPassword;



	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The names are read again in success, so these fields must still hold the typed text when
		// the account comes back.
		etFirstName = view.findViewById(R.id.fragment_register_et_first_name);
		etLastName = view.findViewById(R.id.fragment_register_et_last_name);
		etEmail = view.findViewById(R.id.fragment_register_et_email);
		etPassword = view.findViewById(R.id.fragment_register_et_password);
		view.findViewById(R.id.fragment_register_btn_register).setOnClickListener(this);
	}



	/* ------------------------------------------------------
	 * View.OnClickListener:
	 * ------------------------------------------------------ */

	@Override
	public void onClick(View v) {
		// Only the register button has this fragment as listener, so every click here means
		// register.
		register();
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void register() {

		// --- Check fields.
		if (getText(etFirstName).isEmpty() || getText(etLastName).isEmpty()
				|| getText(etEmail).isEmpty() || getText(etPassword).isEmpty()) {
			// If any of the four fields is empty, this stops before the dialog opens. Text made
			// only of spaces passes.
			toastMessage("Please fill in all fields.");
			return;
		}

		// --- Sign up.
		showLoadingDialog();
		// Only email and password are sent here. The names stay in the form until success reads
		// them.
		FirebaseUtils.getInstance().registerWithEmail(getActivity(), getText(etEmail), getText(etPassword), this);
	}

	/**
	 * Returns the field's raw text, untrimmed.
	 */
	private static String getText(EditText oEditText) {
		return oEditText.getText().toString();
	}



	/* ------------------------------------------------------
	 * FirebaseUtils.Callback:
	 * ------------------------------------------------------ */

	@Override
	public void success(FirebaseUser oUser) {

		// These values are read from the form when the callback arrives, so any edit made while
		// waiting is what gets saved and sent.
		String uuid = oUser.getUid();
		String firstName = getText(etFirstName);
		String lastName = getText(etLastName);
		String email = getText(etEmail);

		// --- Save user.
		FirebaseUtils.getInstance().saveNewUser(firstName, lastName, email, USER_TYPE_EMAIL, uuid);

		// The same values go to UserPreferences, where MainActivity reads its drawer header.
		UserPreferences preferences = UserPreferences.getInstance();
		preferences.setUuid(uuid);
		preferences.setEmail(email);
		preferences.setFirstName(firstName);
		preferences.setLastName(lastName);
		preferences.setUserType(USER_TYPE_EMAIL);
		CommonUtils.installApp(getActivity());

		// --- Register with the server; MainActivity opens on its answer.
		HttpHelper.registerUser(getActivity(), USER_TYPE_EMAIL, firstName, lastName, uuid, email,
				CommonUtils.getDeviceToken(getActivity()), "R", this);
	}

	/**
	 * FirebaseUtils has already shown the failure toast.
	 */
	@Override
	public void failed() {
		// No account was made, so nothing is stored or sent, and only the dialog needs closing.
		dismissLoadingDialog();
	}

	@Override
	public void withDatabaseRef(DataSnapshot dataSnapshot) {
	}



	/* ------------------------------------------------------
	 * HttpHelper.HttpCall:
	 * ------------------------------------------------------ */

	@Override
	public void onResponse() {
		// Ends the loading dialog from register once the server answers.
		dismissLoadingDialog();

		// --- Start MainActivity.
		startActivity(new Intent(getActivity(), MainActivity.class));
		// Finishing the host takes the sign-up screen off the back stack.
		getActivity().finish();
	}

	@Override
	public void onFailure() {
		// The account already exists and the user is stored locally here. Only the server
		// registration failed, and the form stays open.
		toastMessage("Failed Registeration.");
		dismissLoadingDialog();
	}
}
