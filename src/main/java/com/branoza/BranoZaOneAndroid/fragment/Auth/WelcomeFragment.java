/*
 * Runs the welcome screen of the sign-in flow: a three-page ViewPager of layout-only photo pages,
 * with a dot row, a sliding bar and a title and description block that follow the current page,
 * and a set of buttons on the last page. The buttons and a register dialog lead to LoginActivity
 * in login or sign-up mode, to ConnectGymActivity, or to the inherited Facebook and Google
 * sign-in. When the parent auth class reports a successful sign-in, the user is saved locally,
 * written to preferences and sent to the server through HttpHelper. HttpHelper's callbacks then
 * either open MainActivity and close the host activity, or report the failure.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ConnectGymActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.model.User;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Serves as its own page-change listener for the text, bar and buttons, and as the HttpHelper
 * callback for the registration request started in onAuthSuccess.
 */
public class WelcomeFragment extends RootAuthFragment implements ViewPager.OnPageChangeListener, HttpHelper.HttpCall{

    private ViewPager mViewPager;
    private View pageIndicator;
    private TextView tvPage;
    private TextView tvDesc;
    private TextView tvTitle;
    private TextView btnRegister;
    private FancyButton connectGymButton;
    private FancyButton connectCompetitionButton;
    private FancyButton loginButton;

    private LinearLayout containerLinearLayout;
    private LinearLayout connectGymLinearLayout;
    private LinearLayout connectCompetitionLinearLayout;
    private LinearLayout buttonsLayout;
    private LinearLayout textLayout;
    private LinearLayout sliderDots;

    /**
     * dotsCount equals the adapter's page count, so dots holds one ImageView per page, indexed by
     * page position.
     */
    private int dotsCount;
    private ImageView[] dots;

    /**
     * Shared preferences instance, filled with the signed-in user's fields in onAuthSuccess.
     */
    private UserPreferences preferences = UserPreferences.getInstance();


    public static WelcomeFragment newInstance(){

        return new WelcomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.fragment_welcome_view_pager);

        connectGymButton = view.findViewById(R.id.connectGymButton);
        connectCompetitionButton = view.findViewById(R.id.connectCompetitionButton);
        loginButton = view.findViewById(R.id.loginButton);
        sliderDots = view.findViewById(R.id.sliderDots);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLogin();
            }
        });

        connectCompetitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        connectGymButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started from the host activity without finishing it, so the welcome screen stays
                // on the back stack.
                Intent intent = new Intent(getActivity(), ConnectGymActivity.class);
                getActivity().startActivity(intent);
            }
        });

        containerLinearLayout = view.findViewById(R.id.containerLinearLayout);
        connectGymLinearLayout = view.findViewById(R.id.connectGymLinearLayout);
        connectCompetitionLinearLayout = view.findViewById(R.id.connectCompetitionLinearLayout);
        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        // The container is hidden from the start, and nothing in this class shows it again.
        containerLinearLayout.setVisibility(View.GONE);


        textLayout = view.findViewById(R.id.textLayout);
        // This fragment's onPageScrolled drives the page label, the bar and the text or buttons,
        // while the second listener added below only swaps the dot images.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // The count of 3 must not exceed the three pages the adapter builds, since getItem indexes
        // its list directly.
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), 3);
        mViewPager.setAdapter(photoPagerAdapter);

        dotsCount = photoPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        // Each dot starts inactive with zero margins and is added to sliderDots in page order, so
        // dot i sits at child index i.
        for (int i = 0; i < dotsCount; i++){
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(0, 0, 0, 0);
            sliderDots.addView(dots[i], params);
        }

        // Page 0 is current on first display and onPageSelected does not fire for it, so its dot
        // is marked active here.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.active_dot));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset first so that only one shows as active; position comes from
                // the adapter (0 to 2), so it stays within the dots array.
                for (int i = 0; i < dotsCount; i++)
                {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.nonactive_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        pageIndicator = view.findViewById(R.id.fragment_welcome_bar_indicator);
        tvPage = view.findViewById(R.id.fragment_welcome_tv_page_number);
        tvTitle = view.findViewById(R.id.fragment_welcome_tv_desc_title);
        tvDesc = view.findViewById(R.id.fragment_welcome_tv_desc);
        btnRegister = view.findViewById(R.id.fragment_welcome_btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRegisterOptions();
            }
        });
    }

    private void navigateLogin(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // KEY_LOGIN opens LoginActivity in login mode, while register() uses KEY_SIGNUP with the
        // same activity.
        intent.putExtra(LoginActivity.KEY_LOGIN, true);
        startActivity(intent);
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
    protected void onAuthSuccess(FirebaseUser user, String userType) {

        // The display name is split only when it has exactly two space-separated parts. "Ada
        // Lovelace" gives first "Ada" and last "Lovelace". "Ada", "Mary Ann Smith" or a name with
        // a doubled space stays whole in firstName with an empty lastName. A null name leaves both
        // empty.
        String uuid = user.getUid();
        String firstName = "";
        String lastName = "";
        String name = user.getDisplayName();
        String email = user.getEmail();
        if (name != null) {
            String[] nameArray = name.split(" ");
            if (nameArray.length == 2) {
                firstName = nameArray[0];
                lastName = nameArray[1];
            } else {
                // not exactly two parts: keep the whole display name as first name
                firstName = name;
            }
        }
        // userType comes from the parent's sign-in call and is passed unchanged to the local
        // model, the server request and preferences.
        User userModel = new User(uuid, firstName, lastName, email, userType);
        userModel.saveUser();

        CommonUtils.installApp(getActivity());
        // The loading dialog opened here is dismissed in onResponse or onFailure, whichever
        // HttpHelper calls back with; "R" is passed to registerUser as a fixed argument.
        showLoadingDialog();
        String deviceToken = CommonUtils.getDeviceToken(getActivity());
        HttpHelper.registerUser(getActivity(), userType, firstName, lastName, uuid, email, deviceToken, "R", this);
        preferences.setUuid(uuid);
        // A null email is stored here as an empty string, but the User model and the server
        // request above receive it as it is.
        preferences.setEmail(email != null ? email : "");
        preferences.setFirstName(firstName);
        preferences.setLastName(lastName);
        preferences.setUserType(userType);

    }

    @Override
    protected void onAuthFailed() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Position is the leftmost visible page, and this callback fires repeatedly during a
        // swipe, so a drag from page 0 keeps showing "1 of 3" until page 1 settles.
        tvPage.setText(String.format("%d of 3", position + 1));

        // Fresh animations are built on each call, so the fade restarts on every scroll event.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);

        moveIndicator(position);

        // Page 2 hides the text block both here and in its switch case.
        if(position == 2){

            textLayout.setVisibility(View.GONE);
        }

        // Pages 0 and 1 show their title and HTML-formatted description and hide the buttons. Page
        // 2 swaps in the buttons with a fade, and any other position changes nothing.
        switch (position) {
            case 0:
                textLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);

                tvTitle.startAnimation(fadeIn);
                tvDesc.startAnimation(fadeIn);
                tvTitle.setText(R.string.welcome1Title);
                tvDesc.setText(Html.fromHtml(getString(R.string.welcome1Desc) + ""));

                break;
            case 1:

                textLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);
                tvTitle.startAnimation(fadeIn);
                tvDesc.startAnimation(fadeIn);
                tvTitle.setText(R.string.welcome2Title);
                tvDesc.setText(Html.fromHtml(getString(R.string.welcome2Desc) + ""));

                break;
            case 2:
                textLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);

                buttonsLayout.startAnimation(fadeIn);

                break;
            default:

                break;

        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // CHOOSE REGISTER OPTION DIALOG
    private void chooseRegisterOptions() {
        // SET UP ALERT DIALOG
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a option");
        String options[] = {"Email", "Facebook", "Google+"};
        // The item index follows the order of the options array: 0 is email sign-up, 1 is Facebook
        // and 2 is Google.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        register();
                        break;
                    case 1:
                        registerFacebook();
                        break;
                    case 2:
                        registerGoogle();
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void register() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_SIGNUP, true);
        startActivity(intent);

    }

    /**
     * registerWithFacebook and registerWithGoogle are inherited from RootAuthFragment; a
     * successful sign-in comes back through onAuthSuccess.
     */
    private void registerFacebook() {
        registerWithFacebook();
    }

    private void registerGoogle() {
        registerWithGoogle();

    }

    @Override
    public void onResponse() {
        toastMessage("Registerd Successfully.");
        dismissLoadingDialog();
        // finish closes the welcome host, so Back from MainActivity does not return to it.
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();

    }

    @Override
    public void onFailure() {

        // On failure the user stays on this screen, and the local user and preferences written in
        // onAuthSuccess remain.
        toastMessage("Failed Registeration.");
        dismissLoadingDialog();
    }

    //move view pager indicator
    private void moveIndicator(int position){
        // The bar moves 45 dp per page, so position 2 gives a left margin of dpToPx(90). New
        // LinearLayout params keep the bar's current width and height and replace only its
        // margins.
        int leftMargin = CommonUtils.dpToPx(getActivity(), position * 45);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageIndicator.getWidth(), pageIndicator.getHeight());
        params.setMargins(leftMargin,0,0,0);
        pageIndicator.setLayoutParams(params);

    }


    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * All three pages are built in the constructor, one per layout, and getItem returns these
         * same instances by position.
         */
        private List<PhotoFragment> fragments = new ArrayList<>();
        private int pagecount;

        PhotoPagerAdapter(FragmentManager fm, int pagecount) {
            super(fm);
            this.pagecount = pagecount;
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s1));
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s2));
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s3));
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            // Returns the count passed in rather than the list size, so the two must agree.
            return pagecount;
        }
    }


    /**
     * A single page that inflates whichever layout id it was given. The id travels in the
     * arguments, so the system can recreate the page through the empty constructor.
     */
    public static class PhotoFragment extends Fragment{

        /**
         * Arguments key under which the constructor stores the layout id.
         */
        private static final String BUNDLE_LAYOUT_ID = "layout_id";

        private int layout_id;

        private static PhotoFragment newInstance(int layout_id) {
            return new PhotoFragment(layout_id);
        }

        public PhotoFragment() {
        }

        public PhotoFragment(int layout_id) {
            this.layout_id = layout_id;
            Bundle bundle = new Bundle(1);
            bundle.putInt(BUNDLE_LAYOUT_ID, layout_id);
            setArguments(bundle);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Requires arguments set by the one-argument constructor; if the key is absent, getInt
            // returns 0.
            layout_id = getArguments().getInt(BUNDLE_LAYOUT_ID);
            View root = inflater.inflate(layout_id, container, false);
            return root;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


        }
    }

}
