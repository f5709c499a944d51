package com.pelvito.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. It remembers the activity in front, on which Helpers.showToast
 * shows its messages.
 */
@SuppressLint("Registered")
public class ActivityBase extends AppCompatActivity {

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Only the activity in front is forgotten; a newer one keeps its place.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
