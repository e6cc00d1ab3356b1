// Stand-in for the maker's push library (com.minovex.push.data.NotificationBean): the push message
// a notification carries as the "minovex_push_data_msg" extra: its id, type and extras.
package com.minovex.push.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationBean implements Parcelable {

    public static final String EXTRA = "minovex_push_data_msg";

    private final String id;
    private final String type;
    private final Bundle extras;

    public NotificationBean(String id, String type, Bundle extras) {
        this.id = id;
        this.type = type;
        this.extras = extras;
    }

    /** The push id, recorded as the click's event id. */
    public String f() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeBundle(extras);
    }

    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            return new NotificationBean(in.readString(), in.readString(), in.readBundle(NotificationBean.class.getClassLoader()));
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };
}
