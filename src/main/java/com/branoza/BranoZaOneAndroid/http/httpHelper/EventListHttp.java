/*
 * Fetches the event list for the locations held in UserPreferences through the shared Retrofit
 * client, and HttpHelper.callback parses the reply as a JSON list of EventItem, passing a parsed
 * list to onResponseData and any failed call, error status or unparseable body to onFailure.
 */
package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import java.util.List;

import okhttp3.ResponseBody;

public class EventListHttp {

    public interface HttpCall {
        void onFailure();

        void onSuccess(ResponseBody response);

        void onResponseData(List<EventItem> items);
    }

    /**
     * Asks for the user's stored locations; the server answers them in the asked order.
     */
    public static void retrieveEventsList(Context context, final HttpCall callback) {
        // The base URL follows the branoza.server property, so a test can point this call at a
        // local server.
        HttpHelper.api(HttpHelper.baseUrl()).retrieveEventsList(HttpHelper.FETCH_TYPE,
                HttpHelper.VENDOR_ID, HttpHelper.API_KEY, HttpHelper.API_USERNAME,
                HttpHelper.API_PASSCODE, UserPreferences.getInstance().getLocations())
                .enqueue(HttpHelper.callback(HttpHelper.listOf(EventItem.class),
                        callback::onResponseData, callback::onFailure));
    }
}
