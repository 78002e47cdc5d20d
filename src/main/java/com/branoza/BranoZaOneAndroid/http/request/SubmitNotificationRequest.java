package com.branoza.BranoZaOneAndroid.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the location-notification subscription POST: subscribe is true to turn the location's
 * notifications on for the user, false to turn them off.
 */
public class SubmitNotificationRequest {

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("subscribe")
    public boolean subscribe;

    public SubmitNotificationRequest(String locationId, String uuid, boolean subscribe) {
        this.locationId = locationId;
        this.uuid = uuid;
        this.subscribe = subscribe;
    }
}
