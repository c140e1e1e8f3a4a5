/*
 * Stand-in for Google Play services' Status: the status code of an answer, 0 for success.
 */
package com.google.android.gms.common.api;

public final class Status {
    final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
