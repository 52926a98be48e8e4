package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Google's Firebase (push service), which can't be had here: initializing does
 * nothing but hand back the one app object.
 */
public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
