/*
 * Event location entry that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The five annotated fields map snake_case keys; mid, isFirstItem and sectorTittle
 * have no annotation, so Gson matches them by their field names. Parcelling writes all eight
 * values in one fixed order, and the Parcel constructor reads them back in that order.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventItem implements Parcelable {

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("menu_img")
    public String menuImg;

    @SerializedName("menu_description")
    public String menuDescription;

    @SerializedName("hq_header_img")
    public String hqHeaderImg;

    public String mid;

    public int isFirstItem;

    public int sectorTittle;

    public EventItem(String locationId,
                     String locationName,
                     String menuImg,
                     String menuDescription,
                     String hqHeaderImg,
                     String mid,
                     int isFirstItem,
                     int sectorTittle
    ){
        this.locationId = locationId;
        this.locationName = locationName;
        this.menuImg = menuImg;
        this.menuDescription = menuDescription;
        this.hqHeaderImg = hqHeaderImg;
        this.mid = mid;
        this.isFirstItem = isFirstItem;
        this.sectorTittle = sectorTittle;
    }

    /**
     * Reads the eight values in the exact order writeToParcel writes them; moving or adding a
     * field on one side only shifts every later read onto the wrong value.
     */
    protected EventItem(Parcel in) {
        locationId = in.readString();
        locationName = in.readString();
        menuImg = in.readString();
        menuDescription = in.readString();
        hqHeaderImg = in.readString();
        mid = in.readString();
        isFirstItem = in.readInt();
        sectorTittle = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild EventItem objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    /**
     * Zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(locationId);
        parcel.writeString(locationName);
        parcel.writeString(menuImg);
        parcel.writeString(menuDescription);
        parcel.writeString(hqHeaderImg);
        parcel.writeString(mid);
        parcel.writeInt(isFirstItem);
        parcel.writeInt(sectorTittle);

    }
}
