/*
 * Carries one geofence transition across Intents as a Parcelable: a request id and whether the
 * transition was an enter. GeofenceReceiver builds a list of these, and GeofenceJob reads them
 * back from the same extra.
 */
package com.garvaza.geolocationsdk.location.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GeofenceParcelable implements Parcelable {

    public static final Parcelable.Creator<GeofenceParcelable> CREATOR = new Parcelable.Creator<GeofenceParcelable>() {
        @Override
        public GeofenceParcelable createFromParcel(Parcel in) {
            return new GeofenceParcelable(in);
        }

        @Override
        public GeofenceParcelable[] newArray(int size) {
            return new GeofenceParcelable[size];
        }
    };

    private String requestId;
    private boolean entering;

    /**
     * Fields are read in the order writeToParcel writes them, string then byte. Changing the order
     * on only one side would misread the parcel.
     */
    private GeofenceParcelable(Parcel in) {
        requestId = in.readString();
        // Any nonzero byte reads as entering. writeToParcel only ever writes 1 or 0.
        entering = in.readByte() != 0;
    }

    public GeofenceParcelable(String requestId, boolean entering) {
        this.requestId = requestId;
        this.entering = entering;
    }

    public String getRequestId(){
        return this.requestId;
    }

    public boolean isEntering(){
        return this.entering;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeByte((byte) (entering ? 1 : 0));
    }
}
