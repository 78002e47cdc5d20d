/*
 * Collects an email address and asks FirebaseUtils to send a password-reset email to it. The
 * activity acts as its own click listener and as the FirebaseUtils.Callback for that request. The
 * send button checks the field before calling out, and the back button just finishes. Only the
 * success callback has an effect here: it closes the activity, while the failure and database
 * callbacks do nothing.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public class ForgotPasswordActivity extends FragmentActivity implements View.OnClickListener,
		FirebaseUtils.Callback {

	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	// VIEWS //
	private EditText etEmail;



	/* ------------------------------------------------------
	 * Created
	 * ------------------------------------------------------ */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		etEmail = findViewById(R.id.activity_forgot_password_et_email);
		// Both buttons share this activity as their listener, and onClick tells them apart by view
		// id.
		findViewById(R.id.activity_forgot_password_btn_send).setOnClickListener(this);
		findViewById(R.id.activity_forgot_password_btn_back).setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}



	/* ------------------------------------------------------
	 * View.OnClickListener:
	 * ------------------------------------------------------ */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {


			case R.id.activity_forgot_password_btn_back:
				finish();
				break;


			case R.id.activity_forgot_password_btn_send:
				sendEmail();
				break;
		}
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void sendEmail() {

		// --- Get email.
		String strEmail = etEmail.getText().toString();

		// --- Check email.
		if (strEmail.isEmpty()) {
			// An empty field stops here with a toast and sends no request. Text made only of
			// spaces is not empty and is sent as typed.
			Toast.makeText(this, "Please enter email address.", Toast.LENGTH_SHORT).show();
			return;
		}

		// --- Set soft input mode.
		getWindow().setSoftInputMode(512);

		// --- Send password reset email.
		FirebaseUtils.getInstance().sendPasswordResetEmail(this, strEmail, this);
	}



	/* ------------------------------------------------------
	 * FirebaseUtils.Callback:
	 * ------------------------------------------------------ */

	@Override
	public void success(FirebaseUser oUser) {
		// Finishing on success returns the user to the screen that opened this one.
		finish();
	}

	@Override
	public void failed() {
	}

	@Override
	public void withDatabaseRef(DataSnapshot dataSnapshot) {
	}
}
