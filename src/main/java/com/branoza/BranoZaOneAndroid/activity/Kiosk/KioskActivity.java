package com.branoza.BranoZaOneAndroid.activity.Kiosk;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.utils.Constants;

/**
 * Full screen whiteboard page of the location given in the "location" extra.
 */
public class KioskActivity extends AppCompatActivity {

	public static final String KEY_LOCATION = "location";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_kiosk);

		WebView webView = findViewById(R.id.activity_kiosk_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.BASE_URL_WEBVIEW + Constants.BASE_URL_WEBVIEW_WHITEBOARD
				+ "location_id=" + getIntent().getStringExtra(KEY_LOCATION));
	}
}
