package com.branoza.BranoZaOneAndroid.activity.Base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;

/**
 * Base activity that shows fragments in R.id.activity_fragment_container and puts a title image
 * on its action bar.
 */
public class FragmentActivity extends AppCompatActivity {

	/* ------------------------------------------------------
	 * Fragment controls:
	 * ------------------------------------------------------ */

	protected void replaceFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_fragment_container, fragment, fragment.getClass().getName())
				.commit();
	}

	/**
	 * Shows the fragment on top of the current one; Back returns to the previous one.
	 */
	public void pushFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_fragment_container, fragment, fragment.getClass().getName())
				.addToBackStack(null)
				.commit();
	}



	/* ------------------------------------------------------
	 * Action bar:
	 * ------------------------------------------------------ */

	public void setTitleImage(int vResourceId) {

		// --- Hide title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// --- Create view.
		LayoutInflater oInflater = LayoutInflater.from(this);
		// Inflated with no parent. Its size comes from the ActionBar.LayoutParams below, which
		// fill the bar and centre the image.
		View oView = oInflater.inflate(R.layout.view_action_bar_title, null);

		((ImageView) oView.findViewById(R.id.view_action_bar_title_iv_title)).setImageResource(vResourceId);

		ActionBar.LayoutParams param = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT,
				Gravity.CENTER);
		getSupportActionBar().setCustomView(oView, param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}
}
