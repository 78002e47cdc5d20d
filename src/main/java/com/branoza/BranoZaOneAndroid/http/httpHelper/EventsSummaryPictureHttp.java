package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.model.EventItem;

import java.util.List;

public class EventsSummaryPictureHttp {

    public interface HttpCall {
        void onFailure();

        void onResponsePicture(List<EventItem> date);
    }

    /**
     * The featured list; an empty one counts as a failure, since the caller shows its first item.
     */
    public static void retrieveEventsSummaryPicture(Context context, final HttpCall callback) {
        HttpHelper.api(HttpHelper.baseUrl()).retrieveEventsSummaryFeature(HttpHelper.FETCH_TYPE,
                HttpHelper.VENDOR_ID, HttpHelper.API_KEY, HttpHelper.API_USERNAME,
                HttpHelper.API_PASSCODE)
                .enqueue(HttpHelper.callback(body -> {
                    List<EventItem> items = HttpHelper.listOf(EventItem.class).parse(body);
                    return items.isEmpty() ? null : items;
                }, callback::onResponsePicture, callback::onFailure));
    }
}
