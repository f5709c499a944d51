package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelvito.core.application.AppApplication;

import org.junit.Test;

import java.time.Duration;

public class LoadingActivityTest extends AppTest {

    @Test
    public void offlineFirstStartShowsNoConnectionAfterSplash() {
        assertTrue(app instanceof AppApplication);
        setOnline(false);

        LoadingActivity activity = startLauncher();
        View noConnection = activity.findViewById(R.id.txt_no_conection);
        assertEquals(View.INVISIBLE, noConnection.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_conection_descripcton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt_loading).getVisibility());
    }
}
