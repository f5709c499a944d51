// Stand-in for Play services' task listener (see FirebaseInstanceId).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
