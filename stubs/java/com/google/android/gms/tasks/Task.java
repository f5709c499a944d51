// Stand-in for Play services' task: it holds a result that is already there and hands it to each
// success listener at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
