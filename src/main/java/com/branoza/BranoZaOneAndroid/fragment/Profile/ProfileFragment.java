/*
 * Shows the signed-in user's name, email and round profile picture under a logo header. Name and
 * email are read from UserPreferences each time the fragment starts, and again whenever the
 * Firebase user-info listener fires. That listener is added in onStart and removed in onStop, so
 * those two calls must stay paired. The photo is fetched from the pictures URL keyed by the stored
 * uuid after a 1.5 second delay, and both Picasso's memory cache and the HTTP cache are skipped.
 */
package com.branoza.BranoZaOneAndroid.fragment.Profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class ProfileFragment extends RootFragment implements FirebaseUtils.Callback {
    private TextView tvUserName;
    private TextView tvEmail;
    private ImageView ivUser;
    /**
     * Holds the listener returned by retrieveUserInfo in onStart; onStop hands it back to
     * removeUserInfoListener, and each start replaces it with the listener just added.
     */
    private ValueEventListener userInfoListener;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.header_tv_title);

        ivUser = view.findViewById(R.id.fragment_profile_iv_user);
        tvUserName = view.findViewById(R.id.fragment_profile_tv_name);
        tvEmail = view.findViewById(R.id.fragment_profile_tv_email);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImage(R.drawable.logo_headonly);
        // Shows the stored values at once; withDatabaseRef writes them again when Firebase reports
        // data.
        tvUserName.setText(UserPreferences.getInstance().getFullName());
        tvEmail.setText(UserPreferences.getInstance().getEmail());

        // Default image that stays in place until the delayed Picasso load below replaces it.
        ivUser.setImageResource(R.drawable.ic_main);
        userInfoListener = FirebaseUtils.getInstance().retrieveUserInfo(this);

        downloadImageAWS();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart adds the listener again.
        FirebaseUtils.getInstance().removeUserInfoListener(userInfoListener);
    }


    /*-----------------------
     |       Callbacks       |
     -----------------------*/
    @Override
    public void withDatabaseRef(DataSnapshot mDataSnapshot) {
        // The snapshot itself is ignored; both texts are reloaded from UserPreferences.
        tvUserName.setText(UserPreferences.getInstance().getFullName());
        tvEmail.setText(UserPreferences.getInstance().getEmail());
    }

    @Override
    public void success(FirebaseUser user) {}

    @Override
    public void failed() {}


    public void downloadImageAWS() {

        // A Handler built with no arguments binds to the looper of the creating thread, which is
        // the main thread when called from onStart, so handleMessage touches ivUser on the UI
        // thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Drops any cached bitmap for the URL built as picturesUrl plus uuid plus ".jpg",
                // so an image changed under the same name is fetched again.
                Picasso.get().invalidate(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg");
                // Each policy call adds its flag, so the memory cache is neither read nor written
                // and the network cache likewise; the placeholder shows while loading and the
                // crop-circle transform makes the result round.
                Picasso.get().load(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg").placeholder(R.drawable.logo_headonly)
                        .memoryPolicy(MemoryPolicy.NO_CACHE ).memoryPolicy(MemoryPolicy.NO_STORE )
                        .networkPolicy(NetworkPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .transform(new CropCircleTransformation()).into(ivUser);
            }
        };

        // Posts one message after 1500 ms; handleMessage ignores the message code 0.
        handler.sendEmptyMessageDelayed(0, 1500);
    }


}
