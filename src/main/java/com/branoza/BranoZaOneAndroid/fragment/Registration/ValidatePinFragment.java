/*
 * Asks for the PIN sent to the email given in the arguments and checks it with the server through
 * SendPinHttp. An empty PIN is refused. Otherwise the loading dialog shows until onSuccess or
 * onFailure. onSuccess parses the reply into a Response and splits its results text on " - ". A
 * first part of SUCCESS moves the host ConnectGymActivity to ValidatePasswordFragment, and any
 * other shows the two parts in an error dialog.
 */
package com.branoza.BranoZaOneAndroid.fragment.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Started.ConnectGymActivity;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.SendPinHttp;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.Response;
import com.google.gson.Gson;

import java.util.List;

/**
 * Asks for the PIN that the server sent to the email; a valid one leads to ValidatePasswordFragment.
 */
public class ValidatePinFragment extends BaseFragment implements SendPinHttp.HttpCall {
    public static final String BUNDLE_EMAIL = "com.branoza.BranoZaOne.fragment.Registration.ValidatePinFragment_EMAIL";
    private String email;
    private EditText validatePin;
    private TextView submitButton;

    /**
     * The email is kept in the arguments so it survives recreation of the fragment.
     */
    public static ValidatePinFragment newInstance(String email) {
        ValidatePinFragment fragment = new ValidatePinFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(BUNDLE_EMAIL, email);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validate_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Read on each new view. The fragment must come from newInstance, or getArguments() is
        // null.
        email = getArguments().getString(BUNDLE_EMAIL);

        validatePin = view.findViewById(R.id.validatePin);

        submitButton = view.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitValidatePin();
            }
        });
    }

    private void submitValidatePin() {

        if (validatePin.getText().toString().isEmpty()) {
            toastMessage("Please enter the PIN.");
            return;
        }

        showLoadingDialog();
        SendPinHttp.validatePin(email, validatePin.getText().toString(), this);
    }


    @Override
    public void onSuccess(String response) {

        dismissLoadingDialog();

        Gson gson = new Gson();
        Response serverResponse = gson.fromJson(response, Response.class);

        String results = serverResponse.getResults();

        String delims = " - ";
        // For example, "ERROR - Bad PIN" gives ["ERROR", "Bad PIN"], shown as dialog title and
        // message, while "SUCCESS" alone gives ["SUCCESS"].
        String[] tokens = results.split(delims);

        String resultsDesc = tokens[0];

        // The comparison is exact, so a lowercase or padded result counts as failure.
        if (!resultsDesc.equals("SUCCESS")) {
            showErrorDialog(tokens[0], tokens[1]);
        } else {
            ((ConnectGymActivity) getActivity()).setFragment(ValidatePasswordFragment.newInstance(email));
        }
    }

    @Override
    public void onFailure() {
        // On a transport failure a generic unexpected_error toast is shown, and the typed PIN
        // stays in the field for another try.
        dismissLoadingDialog();
        toastMessage(getString(R.string.unexpected_error));
    }

    @Override
    public void onResponseData(List<Event> eventList) {

    }
}
