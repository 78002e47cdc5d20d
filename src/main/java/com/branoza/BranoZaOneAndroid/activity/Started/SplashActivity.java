/*
 * Shows the splash layout for about 1.5 seconds, then routes by stored state. Authorized users go
 * to MainActivity. Others go to WelcomeActivity when CommonUtils does not report the app as
 * installed, or to LoginActivity otherwise. The splash finishes right after starting the next
 * screen, so Back does not return to it.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		{
			// The Handler binds to the looper of the thread running onCreate, so message 0 is
			// handled on the main thread 1500 ms later.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					goToLoginActivity();
					finish();
				}
			}.sendEmptyMessageDelayed(0, 1500);
		}

	}






	private void goToLoginActivity(){
		if (UserPreferences.getInstance().isAuthorized()) {
			Intent oIntent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(oIntent);
		}
		else {
			// --- Go to WelcomeActivity if App is installed first time.
			Class<?> oClass = (!CommonUtils.isInstalled(this) ? WelcomeActivity.class : LoginActivity.class);
			Intent oIntent = new Intent(SplashActivity.this, oClass);
			startActivity(oIntent);
		}
	}



}
