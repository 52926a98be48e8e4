package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task listener, which can't be had here.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
