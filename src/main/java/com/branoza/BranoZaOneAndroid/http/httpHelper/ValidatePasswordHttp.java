package com.branoza.BranoZaOneAndroid.http.httpHelper;

/**
 * The last step of connecting a gym: sets the password once the PIN was validated.
 */
public class ValidatePasswordHttp {

    /**
     * The same callbacks as the PIN steps.
     */
    public interface HttpCall extends SendPinHttp.HttpCall {
    }

    public static void validatePassword(String email, String password, HttpCall callback) {
        SendPinHttp.send(HttpHelper.api(HttpHelper.baseUrl()).validatePassword(email, password),
                callback);
    }
}
