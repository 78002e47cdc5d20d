/*
 * Fetches the featured events and passes them as a list of EventItem to onResponsePicture, or
 * calls onFailure through HttpHelper.callback.
 */
package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.model.EventItem;

import java.util.List;

public class EventsSummaryPictureHttp {

    public interface HttpCall {
        void onFailure();

        void onResponsePicture(List<EventItem> items);
    }

    /**
     * The featured list, which may be empty.
     */
    public static void retrieveEventsSummaryPicture(Context context, final HttpCall callback) {
        // An empty JSON array parses to a non-null empty list, so it reaches onResponsePicture
        // rather than onFailure.
        HttpHelper.api(HttpHelper.baseUrl()).retrieveEventsSummaryFeature(HttpHelper.FETCH_TYPE,
                HttpHelper.VENDOR_ID, HttpHelper.API_KEY, HttpHelper.API_USERNAME,
                HttpHelper.API_PASSCODE)
                .enqueue(HttpHelper.callback(HttpHelper.listOf(EventItem.class),
                        callback::onResponsePicture, callback::onFailure));
    }
}
