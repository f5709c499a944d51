/*
 * Walks the install sequence with the device in Catalan. It covers a first start that gets a
 * location and registers, and a restart from an ESTADO_INSTALACION step that stoppedAt stored. It
 * also covers offline starts that go on after a connectivity broadcast, and backend answers that
 * reset the install or show the backend's message. Each test either reaches MainActivity through
 * launch and awaitMain or stops at LoadingActivity. It then checks the stored preferences, the
 * local tables and the installation records the backend keeps.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelvito.backend.BackendStandIn;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.gps.HelpersGPS;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.model.data.CategoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every test runs with Catalan as the device language, so an install asks for "ca" wherever the
 * city hall offers it.
 */
@Config(qualifiers = "ca")
public class InstallFlowTest extends AppTest {

    private final HelpersPreference prefs = HelpersPreference.getInstance();

    @Test
    public void firstStartOnlineInstallsInTheDeviceLanguageAndOpensMain() {
        install(41.39, 2.17);

        Map<String, String> installation = backend.installations.get(installationId());
        assertEquals(8101, prefs.retrieveInstallationMunId(app));
        assertEquals(installation.get("token"), prefs.retrieveTokenAutentificacion(app));
        // 8101 has a Catalan name, so the install keeps "ca" on both sides; __NINGUNO__ is the
        // step stored once the install has finished.
        assertEquals("ca", prefs.retrieveInstallationLanguage(app));
        assertEquals("ca", installation.get("Lng"));
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, prefs.retrieveEstadoInstalacion(app));
        assertEquals("Pelvit de Mar", prefs.retrieveInstallationMunDesc(app));
        // Four drawer rows and five categories are stored; the second category links to its own
        // page, and category 10 holds two services.
        assertEquals(4, new SQLMenu(app).readAllMenuDrawer("ca").length);
        CategoryData[] categories = new SQLCategory(app).readAllCategory(8101);
        assertEquals(5, categories.length);
        assertTrue(categories[1].getUrl().endsWith("/web/sede"));
        assertEquals(2, new SQLService(app).readAllService(8101, 10).length);
    }

    @Test
    public void resumeAtInstallationPostUsesSpanishWhenTheCityHallLacksTheDeviceLanguage() {
        // City hall 2801 offers only Spanish, so the resumed post falls back to "es"; the backend
        // still holds a single installation, so the stored id 7 is used again and no new
        // registration is made.
        stoppedAt(ESTADO_INSTALACION.__INSTALLATION_POST__, 2801, true);
        launch();
        awaitMain();

        assertEquals(1, backend.installations.size());
        assertEquals("es", backend.installations.get(7).get("Lng"));
        assertEquals("Valdeolivo", prefs.retrieveInstallationMunDesc(app));
    }

    @Test
    public void resumeAtInitializationGetLoadsTheContents() {
        // Resuming at the initialization fetch loads the menu and marks the install finished, with
        // the same single installation.
        stoppedAt(ESTADO_INSTALACION.__INITIALIZATION_GET__, 8101, true);
        launch();
        awaitMain();

        assertEquals(1, backend.installations.size());
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, prefs.retrieveEstadoInstalacion(app));
        assertEquals(4, new SQLMenu(app).readAllMenuDrawer("es").length);
    }

    @Test
    public void installedAppOpensMainDirectlyOnlineAndOffline() {
        install(41.39, 2.17);
        // With the backend stopped, and then with no network either, an installed app still goes
        // from the splash to MainActivity.
        backend.stop();

        launch();
        awaitMain();
        setOnline(false);
        launch();
        awaitMain();
    }

    @Test
    public void withoutAFixTheLocationTimesOutOnTheMainThread() {
        // No location is ever given here; the callback still arrives, and the recorded thread
        // shows that it runs on the main looper's thread.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Thread> answers = new ArrayList<>();
        HelpersGPS.getInstance().getCoordinatesLocation(location -> answers.add(Thread.currentThread()));
        idleUntil(() -> !answers.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), answers.get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineFirstStartGoesOnWhenConnectivityReturns() {
        assertTrue(app instanceof AppApplication);
        setOnline(false);
        LoadingActivity loading = startLauncher();
        // Before the splash delay has passed, the no-connection text stays invisible even though
        // the device is offline.
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.txt_no_conection).getVisibility());
        // The no-connection view shows once the splash delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.txt_no_conection).getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.txt_no_conection_descripcton).getVisibility());
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.txt_loading).getVisibility());
        // The background turns grey, and stays opaque.
        Bitmap background = ((BitmapDrawable) ((ImageView) loading.findViewById(R.id.img_background)).getDrawable()).getBitmap();
        // The centre pixel must be fully opaque, and its red and blue channels equal, as a grey's
        // are.
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        assertEquals(255, Color.alpha(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));

        setOnline(true);
        // Sends the connectivity broadcast that the splash listens for; the install goes on, hides
        // the no-connection text and then needs only a location.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> loading.findViewById(R.id.txt_no_conection).getVisibility() == View.INVISIBLE);
        giveLocation(41.39, 2.17);
        awaitMain();
        assertEquals(8101, prefs.retrieveInstallationMunId(app));
    }

    @Test
    public void leavingTheSplashEarlyOfflineLeavesNoReceiver() {
        setOnline(false);
        // The splash is destroyed offline before its delay; the idle then runs the delayed work,
        // and the assertion holds only if none of it leaves a NetworkStateReceiver registered.
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(receiver -> receiver.broadcastReceiver instanceof NetworkStateReceiver));
    }

    @Test
    public void unknownInstallationAtPostEmptiesTheTablesAndStartsAgain() {
        // The backend does not know installation 7, so the app clears its id to -1, empties the
        // city hall table and goes back to __INSTALLATION_GET__.
        stoppedAt(ESTADO_INSTALACION.__INSTALLATION_POST__, 8101, false);
        launch();
        idleUntil(() -> installationId() == -1);
        assertEquals(0, new SQLCityHall(app).getTotal(null));
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_GET__, prefs.retrieveEstadoInstalacion(app));

        giveLocation(41.39, 2.17);
        awaitMain();
        // The new registration gets id 1, the first id of a backend that holds no installations.
        assertEquals(1, installationId());
    }

    @Test
    public void unknownCityHallAtInitializationEmptiesTheTablesAndStartsAgain() {
        // City hall 9999 is unknown at the initialization fetch, which likewise empties the
        // tables; the new location then resolves to 2801.
        stoppedAt(ESTADO_INSTALACION.__INITIALIZATION_GET__, 9999, true);
        launch();
        idleUntil(() -> prefs.retrieveEstadoInstalacion(app) == ESTADO_INSTALACION.__INSTALLATION_GET__);
        assertEquals(0, new SQLCityHall(app).getTotal(null));

        giveLocation(40.42, -3.70);
        awaitMain();
        assertEquals(2801, prefs.retrieveInstallationMunId(app));
    }

    @Test
    public void failedRequestShowsOfflineMessageAndRetries() throws Exception {
        stoppedAt(ESTADO_INSTALACION.__INITIALIZATION_GET__, 8101, true);
        // The record is kept before the backend stops, because the new instance built on the same
        // port and data file starts with no installations.
        Map<String, String> installation = backend.installations.get(7);
        backend.stop();
        // The failed request shows the offline title; the app then retries by itself and reaches
        // main once the backend answers again.
        LoadingActivity loading = launch();
        assertShows(loading, app.getString(R.string.act_offline_title));

        backend = new BackendStandIn(8089, data);
        backend.installations.put(7, installation);
        awaitMain();
    }

    @Test
    public void otherErrorShowsTheBackendMessage() {
        stoppedAt(ESTADO_INSTALACION.__INSTALLATION_POST__, 8101, true);
        // A wrong token makes the backend answer "Invalid token", which is shown; no activity
        // starts and the stored step stays where it was.
        prefs.storeTokenAutentificacion("wrong", app);
        LoadingActivity loading = launch();

        assertShows(loading, "Invalid token");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ESTADO_INSTALACION.__INSTALLATION_POST__, prefs.retrieveEstadoInstalacion(app));
    }
}
