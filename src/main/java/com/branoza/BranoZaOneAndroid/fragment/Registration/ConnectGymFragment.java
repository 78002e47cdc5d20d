/*
 * Lets a new user pick a gym and submit an email, then requests a PIN for that email. On view
 * creation it signs in to Firebase with a fixed account, registers that account's uid with the
 * backend, and loads every gym under Constants.GYMS into the autocomplete list; the submit button
 * gets its listener only once that load returns children. Submitting looks up the email under
 * Constants.EMAIL_VALIDATION and sends the PIN only if one of its locations matches a location of
 * the chosen gym. A SUCCESS reply moves on to ValidatePinFragment, and onPause, onStop and
 * onResume each sign out of Firebase and reset UserPreferences.
 */
package com.branoza.BranoZaOneAndroid.fragment.Registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpConnectGymHelper;
import com.branoza.BranoZaOneAndroid.http.httpHelper.SendPinHttp;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.Gym;
import com.branoza.BranoZaOneAndroid.model.Response;
import com.branoza.BranoZaOneAndroid.model.ValidEmail;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectGymFragment extends BaseFragment implements View.OnClickListener, FirebaseUtils.Callback, HttpConnectGymHelper.HttpCall, SendPinHttp.HttpCall {

    private EditText etEmail;
    private TextView submitButton;
    private AutoCompleteTextView searchGymAutocompleteTextView;
    private ImageView displayAllGymsImageView;
    private FirebaseAuth firebaseAuth;
    FirebaseUtils firebaseUtils = FirebaseUtils.getInstance();
    /**
     * Filled once from the Firebase gyms snapshot; checkLocationExist searches it by name, and the
     * submit listener is only attached after it is filled.
     */
    private ArrayList<Gym> gyms;
    /**
     * Gym names in the same order as gyms, used as the dropdown adapter's data.
     */
    private ArrayList<String> gymsRaw;

    private UserPreferences preferences = UserPreferences.getInstance();

    public static ConnectGymFragment newInstance() {
        return new ConnectGymFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_gym, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays up until the Firebase sign-in completes, successfully or not.
        showLoadingDialog();

        gyms = new ArrayList<>();
        gymsRaw = new ArrayList<>();

        searchGymAutocompleteTextView = view.findViewById(R.id.searchGymAutocompleteTextView);
        displayAllGymsImageView = view.findViewById(R.id.displayAllGymsImageView);
        etEmail = view.findViewById(R.id.fragment_register_et_email);
        submitButton = view.findViewById(R.id.submitButton);


        firebaseAuth = FirebaseAuth.getInstance();

        // "email/password" of the shared Firebase account
        String login = "YOUR_FIREBASE_EMAIL/YOUR_FIREBASE_PASSWORD";
        // The string is split on "/", with element 0 used as the email and element 1 as the
        // password, so it must contain a slash. The listener is scoped to the activity, so it is
        // dropped if the activity stops before the task completes.
        firebaseAuth.signInWithEmailAndPassword(login.split("/")[0], login.split("/")[1]).addOnCompleteListener(this.getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                // Both branches dismiss the dialog; on failure nothing else is set up, so the
                // submit button gets no listener.
                if (!task.isSuccessful()) {
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                } else {

                    dismissLoadingDialog();

                    // Stores the uid and sends it to the backend; the gym read below starts
                    // without waiting for that request.
                    registerUser(task.getResult().getUser().getUid());
                    DatabaseReference mRef = FirebaseUtils.getInstance().getFirebaseRef();

                    // One-time read, so the list reflects the gyms at view creation and is not
                    // kept in sync afterwards.
                    mRef.child(Constants.GYMS).addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()) {
                                if (dataSnapshot.hasChildren()) {

                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        // Each child is read for gym_name and location strings; a
                                        // missing field yields null, which is stored as is.
                                        String gymName = (String) child.child("gym_name").getValue();
                                        String location = (String) child.child("location").getValue();

                                        Gym gym = new Gym();
                                        gym.setGymName(gymName);
                                        gym.setLocation(location);

                                        gyms.add(gym);
                                    }

                                }

                                // Copies the names so that index i of gymsRaw matches index i of
                                // gyms.
                                for (int i = 0; i < gyms.size(); i++) {
                                    gymsRaw.add(gyms.get(i).gym_name);
                                }

                                // The adapter filters gymsRaw as the user types; the image button
                                // opens the unfiltered list.
                                final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, gymsRaw);
                                searchGymAutocompleteTextView.setAdapter(adapter);

                                displayAllGymsImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        searchGymAutocompleteTextView.showDropDown();
                                    }
                                });

                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // validate shows its own toast on failure, so nothing else
                                        // happens here.
                                        if (validate()) {
                                            showLoadingDialog();
                                            String email = etEmail.getText().toString();
                                            String email_replaced = email.replace("@", "");
                                            email_replaced = email_replaced.replace(".", "");


                                            mRef.child(Constants.EMAIL_VALIDATION).child(email_replaced).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    // A key with children means the email is listed; its
                                                    // ValidEmail record supplies a comma-separated
                                                    // locations string to compare with the chosen gym.
                                                    if (dataSnapshot.hasChildren()) {
                                                        dismissLoadingDialog();
                                                        ValidEmail validEmail = dataSnapshot.getValue(ValidEmail.class);

                                                        // Uses the autocomplete text as typed or picked; it
                                                        // must equal a stored gym name exactly for any
                                                        // location to be compared.
                                                        boolean locationExist = checkLocationExist(searchGymAutocompleteTextView.getText().toString(), validEmail.getLocations());

                                                        if (locationExist) {
                                                            // The dialog was dismissed just above, so passing
                                                            // true shows it again while the PIN request runs.
                                                            submitSendPin(true);
                                                        } else {
                                                            dismissLoadingDialog();
                                                            showErrorDialog("", "This email address is not connected to a valid gym membership. Your gym must be using the BranoZa One system. Please contact your respective gym or email support@helpdesk.example");
                                                        }
                                                    } else {

                                                        dismissLoadingDialog();
                                                        showErrorDialog("", "This email address is not connected to a valid gym membership. Your gym must be using the BranoZa One system. Please contact your respective gym or email support@helpdesk.example");

                                                    }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    dismissLoadingDialog();
                                                    toastMessage(getResources().getString(R.string.unexpected_error));

                                                }
                                            });

                                        }

                                    }
                                });
                            } else {
                                // An empty gyms node also leaves the submit button without a
                                // listener.
                                dismissLoadingDialog();
                                toastMessage(getResources().getString(R.string.unexpected_error));
                            }

                        }


                        @Override
                        public void onCancelled(DatabaseError mDatabaseError) {
                            dismissLoadingDialog();
                            toastMessage(getResources().getString(R.string.unexpected_error));
                        }
                    });
                }
            }
        });

        setupUI(view);

    }

    /**
     * Requires text that matches the Android email pattern and a non-empty gym field; each failure
     * shows a toast and returns false.
     */
    private boolean validate() {

        String email_txt = etEmail.getText().toString();
        String gym_name = searchGymAutocompleteTextView.getText().toString();

        if (email_txt.isEmpty() || !isValidEmail(email_txt)) {
            if (isValidEmail(email_txt)) {
                toastMessage("Please enter email address.");
                return false;
            }
            toastMessage("Please enter email address.");
            return false;
        }

        if (gym_name.isEmpty()) {
            toastMessage("Please chose a gym.");
            return false;
        }

        return true;
    }

    /**
     * Null is rejected before the pattern is applied; empty text fails the EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Returns true when the named gym and the email's record share at least one location. Both
     * strings are split on commas with no trimming, so "A,B" and "A, B" share only "A". For
     * example, gym location "North,South" with current "South" compares "South" against "North"
     * and then "South", and returns true. If several gyms share the name, each is checked until
     * one matches.
     */
    private boolean checkLocationExist(String gymName, String currentLocations) {

        for (int i = 0; i < gyms.size(); i++) {

            if (gymName.equals(gyms.get(i).gym_name)) {

                String[] currentLocationsArray = null;
                String[] gymLocations = null;

                if (currentLocations.contains(",")) {
                    currentLocationsArray = currentLocations.split(",");
                } else {
                    currentLocationsArray = new String[]{currentLocations};
                }

                if (gyms.get(i).location.contains(",")) {
                    gymLocations = gyms.get(i).location.split(",");
                } else {
                    gymLocations = new String[]{gyms.get(i).location};
                }

                System.out.println(Arrays.toString(currentLocationsArray));
                System.out.println(Arrays.toString(gymLocations));

                for (String currentLoc : currentLocationsArray) {

                    for (String gymLoc : gymLocations) {
                        if (currentLoc.equals(gymLoc)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;

    }

    /**
     * The uid is saved as the uuid before the backend call, so it is stored even if the call
     * fails; a failure reaches onFailure.
     */
    private void registerUser(String uid) {
        String token = CommonUtils.getDeviceToken(getActivity());

        preferences.setUuid(uid);
        HttpConnectGymHelper.registerUser(getActivity(), "L", "L", "L", uid, "L", token, "U", this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse() {

    }

    @Override
    public void onFailure() {
        dismissLoadingDialog();
        toastMessage(getString(R.string.unexpected_error));
    }

    @Override
    public void onResponseData(List<Event> eventList) {

    }

    /**
     * Does nothing when no view has focus, since there is no window token to pass.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard. Returning false lets the touch continue to the view's own
     * handling, so buttons still receive clicks.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Sends the PIN request for the current email field text; the reply arrives in onSuccess or
     * onFailure.
     */
    private void submitSendPin(boolean showLoading) {

        if (showLoading)
            showLoadingDialog();

        String email = etEmail.getText().toString();

        SendPinHttp.sendPin(email, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        closeFragment();
    }

    @Override
    public void onStop() {
        super.onStop();

        closeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        closeFragment();
    }

    /**
     * Signs out of Firebase and resets UserPreferences, which also clears what registerUser
     * stored. onPause, onStop and onResume each call it.
     */
    public static void closeFragment() {
        FirebaseUtils.getInstance().logOut();

        UserPreferences.getInstance().reset();
    }

    @Override
    public void withDatabaseRef(DataSnapshot mDataSnapshot) {

    }

    @Override
    public void success(FirebaseUser user) {

    }

    @Override
    public void failed() {

    }

    /**
     * Parses the JSON into Response and splits results on " - " into a status and a message. For
     * example, "X - Y" shows a dialog titled X with message Y, while "SUCCESS" yields the single
     * token "SUCCESS" and opens ValidatePinFragment for the same email. A non-SUCCESS result with
     * no " - " has no tokens[1].
     */
    @Override
    public void onSuccess(String response) {

        dismissLoadingDialog();

        Gson gson = new Gson();
        Response serverResponse = gson.fromJson(response, Response.class);

        String results = serverResponse.getResults();

        String delims = " - ";
        String[] tokens = results.split(delims);

        String resultsDesc = tokens[0];

        if (!resultsDesc.equals("SUCCESS")) {
            showErrorDialog(tokens[0], tokens[1]);
        } else {
            replaceFragment(ValidatePinFragment.newInstance(etEmail.getText().toString()));
        }
    }


    /**
     * Id of the container that replaceFragment swaps; the hosting activity's layout must contain
     * it.
     */
    protected int getContainerId() {
        return R.id.activity_fragment_container;
    }

    protected final void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Requires the fragment to be attached, because getActivity supplies the manager. The new
     * fragment is tagged with its class name, and without addToBackStack the back button does not
     * return here.
     */
    protected final void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(getContainerId(), fragment, fragment.getClass().getName());

        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
}
