/*
 * Final registration step: sends the email passed in the arguments to the backend together with
 * the password the user types. newInstance stores the email in a Bundle that onViewCreated reads
 * back, so the fragment must be created through it. The only local check is that the password is
 * not empty. The server's results string is split on " - " into a status and a message: SUCCESS
 * opens the login screen, and anything else shows an error dialog.
 */
package com.branoza.BranoZaOneAndroid.fragment.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ValidatePasswordHttp;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.Response;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.List;

public class ValidatePasswordFragment extends BaseFragment implements ValidatePasswordHttp.HttpCall {
    /**
     * Argument key; onViewCreated reads the email back under the same key.
     */
    public static final String BUNDLE_EMAIL = "com.branoza.BranoZaOne.fragment.Registration.ValidatePasswordFragment_EMAIL";
    private String email;
    private EditText validatePassword;
    private TextView submitButton;

    public static ValidatePasswordFragment newInstance(String email) {
        ValidatePasswordFragment fragment = new ValidatePasswordFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(BUNDLE_EMAIL, email);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // getArguments is null unless the fragment was built by newInstance.
        email = getArguments().getString(BUNDLE_EMAIL);

        validatePassword = view.findViewById(R.id.validatePassword);

        submitButton = view.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true shows the loading dialog, which onSuccess or onFailure dismisses.
                submitValidatePassword(true);
            }
        });


    }

    /**
     * Rejects only empty text; a password of spaces passes.
     */
    private boolean validate() {
        if (validatePassword.getText().toString().isEmpty()) {
            toastMessage("Please enter a valid password.");
            return false;
        }

        return true;
    }

    private void submitValidatePassword(boolean showLoading) {

        if (validate()) {
            if (showLoading) {
                showLoadingDialog();
            }

            // Sends the field text untrimmed, together with the email taken from the arguments.
            ValidatePasswordHttp.validatePassword(email, validatePassword.getText().toString(), this);
        }

    }

    @Override
    public void onResponseData(List<Event> eventList) {

    }

    @Override
    public void onFailure() {
        dismissLoadingDialog();
        toastMessage(getString(R.string.unexpected_error));
    }


    protected int getContainerId(){
        return R.id.activity_fragment_container;
    }

    protected final void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    protected final void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(getContainerId(), fragment, fragment.getClass().getName());

        if(addToBackStack)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    /**
     * Same reply format as the PIN request: "SUCCESS" splits into one token and opens the login
     * screen, while "S - M" shows an error dialog titled S with message M.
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
            CommonUtils.showLoginScreen(getActivity());
        }
    }
}
