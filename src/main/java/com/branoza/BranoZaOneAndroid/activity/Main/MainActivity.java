package com.branoza.BranoZaOneAndroid.activity.Main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.service.NotificationDataStorage;
import com.branoza.BranoZaOneAndroid.utils.RootFragmentFactory;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.view.ui.NavigationDrawerHeaderHolder;
import com.google.android.material.navigation.NavigationView;

/**
 * The signed-in home: a drawer with the user's header and the Events / Alerts / Profile tabs.
 */
public class MainActivity extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener {

	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	//
	// Views.
	//
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;



	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// --- Toolbar as action bar, so the fragments can set their title image on it.
		Toolbar toolbar = findViewById(R.id.activity_main_toolbar);
		setSupportActionBar(toolbar);

		// --- Drawer toggle on the toolbar.
		drawerLayout = findViewById(R.id.activity_main_drawer);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = findViewById(R.id.activity_main_navigation);
		navigationView.setNavigationItemSelectedListener(this);

		// --- Drawer header: name, email and picture of the stored user; the titles are read again
		// on each opening, as the user's info may be stored or changed after this.
		UserPreferences oPreferences = UserPreferences.getInstance();
		NavigationDrawerHeaderHolder oHeader = new NavigationDrawerHeaderHolder(navigationView.getHeaderView(0));
		oHeader.setTitles(oPreferences.getFullName(), oPreferences.getEmail());
		oHeader.setImageResource(R.drawable.ic_account_circle);
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				oHeader.setTitles(oPreferences.getFullName(), oPreferences.getEmail());
			}
		});

		// --- First tab: Alerts when a notification opened the app, else Events.
		if (savedInstanceState == null) {
			NotificationDataStorage oStorage = NotificationDataStorage.getInstance(this);
			int vItemId = R.id.main_navigation_item_event;
			if (oStorage.hasNotificationData()) {
				vItemId = R.id.main_navigation_item_alerts;
				oStorage.clear();
			}
			showItem(vItemId);
		}
	}



	/* ------------------------------------------------------
	 * Navigation:
	 * ------------------------------------------------------ */

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		showItem(item.getItemId());
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	private void showItem(int vItemId) {
		navigationView.setCheckedItem(vItemId);
		replaceFragment(RootFragmentFactory.getFragment(vItemId));
	}
}
