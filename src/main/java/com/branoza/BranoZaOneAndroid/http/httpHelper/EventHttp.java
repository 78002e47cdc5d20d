package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.http.rest.ApiInterface;
import com.branoza.BranoZaOneAndroid.model.Event;

import java.util.List;

import okhttp3.ResponseBody;

public class EventHttp {

    public interface HttpCall {
        void onFailure();

        void onSuccess(ResponseBody response);

        void onResponseData(List<Event> events);
    }

    public static void retrieveEventsSummary(Context context, final HttpCall callback) {
        HttpHelper.api(HttpHelper.baseUrl()).retrieveEvents(HttpHelper.FETCH_TYPE,
                HttpHelper.VENDOR_ID, HttpHelper.API_KEY, HttpHelper.API_USERNAME,
                HttpHelper.API_PASSCODE)
                .enqueue(HttpHelper.callback(HttpHelper.listOf(Event.class),
                        callback::onResponseData, callback::onFailure));
    }

    /**
     * Posts the subscription under baseUrl, the database's base_notification_url, which must end
     * in "/". A missing or malformed URL fails at once. onSuccess gets the reply already read into
     * memory, so it needs no closing.
     */
    public static void submitEventNotification(String baseUrl, SubmitNotificationRequest request,
                                               final HttpCall callback) {
        ApiInterface api;
        try {
            api = HttpHelper.api(baseUrl);
        } catch (RuntimeException e) {
            callback.onFailure();
            return;
        }
        api.submitEventNotification(request).enqueue(HttpHelper.callback(
                body -> ResponseBody.create(null, body), callback::onSuccess, callback::onFailure));
    }
}
