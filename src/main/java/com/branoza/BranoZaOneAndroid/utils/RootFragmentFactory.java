/*
 * Maps a navigation menu item id to a root fragment for that tab, creating the fragment through
 * that fragment class's newInstance method on each call.
 */
package com.branoza.BranoZaOneAndroid.utils;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Profile.ProfileFragment;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;

public class RootFragmentFactory {

    /**
     * Gets the fragment corresponded with specific id.
     *
     * @param id the id of menu item
     * @return root fragment
     */
    public static RootFragment getFragment(final int id) {
        switch (id) {
            case R.id.main_navigation_item_alerts:
                return AlertsFragment.newInstance();
            case R.id.main_navigation_item_event:
                return EventsFragment.newInstance();
            case R.id.main_navigation_item_profile:
                return ProfileFragment.newInstance();
            default:
                // Any id other than the three navigation items throws, so each new menu item needs
                // its own case here.
                throw new IllegalArgumentException();
        }
    }
}
