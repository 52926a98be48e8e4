package com.google.firebase.iid;

/**
 * Stand-in for Google's Firebase (push service), which can't be had here: the result of
 * FirebaseInstanceId.getInstanceId(), holding the push token.
 */
public interface InstanceIdResult {
    String getToken();
}
