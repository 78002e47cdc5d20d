package com.branoza.BranoZaOneAndroid.fragment.Auth;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;

/**
 * Base of the auth fragments that sign in with Facebook or Google. The result arrives through
 * onAuthSuccess, with the provider's user type ("F" or "G"), or onAuthFailed.
 */
public abstract class RootAuthFragment extends BaseFragment {

	/* ------------------------------------------------------
	 * Static:
	 * ------------------------------------------------------ */

	private static final String USER_TYPE_FACEBOOK = "F";
	private static final String USER_TYPE_GOOGLE = "G";



	/* ------------------------------------------------------
	 * Results:
	 * ------------------------------------------------------ */

	protected abstract void onAuthSuccess(FirebaseUser user, String userType);

	protected abstract void onAuthFailed();



	/* ------------------------------------------------------
	 * Sign in:
	 * ------------------------------------------------------ */

	protected void registerWithFacebook() {
		signInWithProvider("facebook.com", USER_TYPE_FACEBOOK);
	}

	protected void registerWithGoogle() {
		signInWithProvider("google.com", USER_TYPE_GOOGLE);
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void signInWithProvider(String providerId, final String userType) {
		FirebaseAuth.getInstance()
				.startActivityForSignInWithProvider(getActivity(), OAuthProvider.newBuilder(providerId).build())
				// Not bound to the activity: the provider's sign-in page stops it until the result comes.
				.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							onAuthSuccess(task.getResult().getUser(), userType);
						}
						else {
							toastMessage("Sign in failed, Please try again.");
							onAuthFailed();
						}
					}
				});
	}
}
