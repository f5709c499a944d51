package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.pelvito.core.application.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


public class LoadingActivityTest extends AppTest {

    @Test
    public void offlineFirstStartShowsNoConnectionAfterSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View noConnection = activity.findViewById(R.id.txt_no_conection);
        assertEquals(View.INVISIBLE, noConnection.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_conection_descripcton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt_loading).getVisibility());
    }
}
