/*
 * Stand-in for Google Play services' ResultCallback: told the answer of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
