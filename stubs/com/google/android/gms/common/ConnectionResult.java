/*
 * Stand-in for Google Play services' ConnectionResult: why a connect failed, and whether the
 * player can resolve it (sign-in required). It travels as an intent extra, so it is Parcelable.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Games;

public final class ConnectionResult implements Parcelable {
    public static final int SIGN_IN_REQUIRED = 4;

    final int errorCode;
    final boolean resolution;

    public ConnectionResult(int errorCode, boolean resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution;
    }

    /** Starts the service's sign-in screen for result, and signs the player in. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!resolution) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        Games.signedIn = true;
        activity.startActivityForResult(new Intent(Games.ACTION_SIGN_IN), requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeInt(resolution ? 1 : 0);
    }

    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            return new ConnectionResult(in.readInt(), in.readInt() != 0);
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}
