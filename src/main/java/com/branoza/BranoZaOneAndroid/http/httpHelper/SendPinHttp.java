/*
 * Queues the PIN request and the PIN check for an email through send, which returns the reply body
 * as unparsed text.
 */
package com.branoza.BranoZaOneAndroid.http.httpHelper;

import com.branoza.BranoZaOneAndroid.model.Event;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The PIN steps of connecting a gym. onSuccess gets the reply text, {"results": "SUCCESS - …"}
 * or {"results": "FAILED - …"}.
 */
public class SendPinHttp {

    public interface HttpCall {
        void onSuccess(String response);

        void onFailure();

        void onResponseData(List<Event> eventList);
    }

    public static void sendPin(String email, HttpCall callback) {
        send(HttpHelper.api(HttpHelper.baseUrl()).sendPin(email), callback);
    }

    public static void validatePin(String email, String pin, HttpCall callback) {
        send(HttpHelper.api(HttpHelper.baseUrl()).validatePin(email, pin), callback);
    }

    /**
     * Package-private so ValidatePasswordHttp shares it; the identity parser means any non-null
     * body, even one reporting FAILED, reaches onSuccess, and the caller must read the status word
     * itself.
     */
    static void send(Call<ResponseBody> call, final HttpCall callback) {
        call.enqueue(HttpHelper.callback(body -> body, callback::onSuccess, callback::onFailure));
    }
}
