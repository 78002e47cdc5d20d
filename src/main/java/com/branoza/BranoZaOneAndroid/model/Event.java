/*
 * Holds one event's six string fields, filled by Gson through their SerializedName keys, and
 * writes them to a Parcel so an event can travel in an Intent between screens.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One event of the events summary, built by Gson from the server's reply. The summary shows name,
 * date and type; the details screen shows every field.
 */
public class Event implements Parcelable {

    @SerializedName("event_id")
    public String eventId;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("event_date")
    public String eventDate;

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("event_description")
    public String eventDescription;

    @SerializedName("event_img")
    public String eventImg;

    /**
     * Reads must follow writeToParcel's order exactly.
     */
    protected Event(Parcel in) {
        eventId = in.readString();
        eventName = in.readString();
        eventDate = in.readString();
        eventType = in.readString();
        eventDescription = in.readString();
        eventImg = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild an Event from a Parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString gives it back as null, so fields missing from
        // the server's JSON survive the round trip.
        parcel.writeString(eventId);
        parcel.writeString(eventName);
        parcel.writeString(eventDate);
        parcel.writeString(eventType);
        parcel.writeString(eventDescription);
        parcel.writeString(eventImg);
    }
}
