package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, which can't be had here.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
