/*
 * Message record built either from a Firebase Realtime Database snapshot or from a Parcel, and
 * written back to a Parcel for passing between Android components. The snapshot constructor copies
 * only the children that exist, so missing ones keep Java defaults of 0 or null. isRead is set by
 * neither public constructor; it starts false, and the Parcel constructor is the only one that
 * fills it.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

public class Messages implements Parcelable {
    public long mid;
    public String uuid;
    public String message;

    public long sentDate;
    public long readDate;
    public boolean isRead;

    public Messages(long mid, String uuid, String message, long sentDate, long readDate) {
        this.mid = mid;
        this.uuid = uuid;
        this.message = message;
        this.sentDate = sentDate;
        this.readDate = readDate;
    }

    /**
     * Firebase returns whole numbers as Long, which the casts rely on; the keys date_sent and
     * date_read feed sentDate and readDate.
     */
    public Messages(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("mid").exists()) {
            this.mid = (Long) dataSnapshot.child("mid").getValue();
        }

        if (dataSnapshot.child("uuid").exists()) {
            this.uuid = (String) dataSnapshot.child("uuid").getValue();
        }

        if (dataSnapshot.child("message").exists()) {
            this.message = (String) dataSnapshot.child("message").getValue();
        }

        if (dataSnapshot.child("date_sent").exists()) {
            this.sentDate = (Long) dataSnapshot.child("date_sent").getValue();
        }

        if (dataSnapshot.child("date_read").exists()) {
            this.readDate = (Long) dataSnapshot.child("date_read").getValue();
        }
    }

    /**
     * Six values are read: three longs, two strings and one byte for isRead, in the same order
     * writeToParcel writes them.
     */
    protected Messages(Parcel in) {
        mid = in.readLong();
        uuid = in.readString();
        message = in.readString();
        sentDate = in.readLong();
        readDate = in.readLong();
        isRead = in.readByte() != 0;
    }

    public static final Creator<Messages> CREATOR = new Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // same order as the Parcel constructor reads
        parcel.writeLong(mid);
        parcel.writeString(uuid);
        parcel.writeString(message);
        parcel.writeLong(sentDate);
        parcel.writeLong(readDate);
        // A boolean goes in as one byte, 1 or 0, and is read back as true for any nonzero byte.
        parcel.writeByte((byte) (isRead ? 1 : 0));
    }
}
