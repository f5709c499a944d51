package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvito.backend.BackendStandIn;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.model.data.CityHallData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on Robolectric against the backend stand-in, which each test starts on a copy of
 * its data file. The app's singletons outlive a test on Robolectric, so they are cleared after
 * each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected BackendStandIn backend;
    private NetworkInfo online;
    /** The last MainActivity that awaitMain created. */
    protected ActivityController<MainActivity> mainController;
    protected File data;

    @Before
    public void startBackend() throws Exception {
        // Work that a former test left on a background thread may have made these again.
        clear(STATICS);
        app = RuntimeEnvironment.getApplication();
        online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The stand-in serves the icons from beside its data file.
        File dir = Files.createTempDirectory("backend").toFile();
        data = new File(dir, "data.json");
        Files.copy(new File("stubs/backend/data.json").toPath(), data.toPath());
        Files.createSymbolicLink(new File(dir, "icons").toPath(), new File("stubs/backend/icons").getAbsoluteFile().toPath());
        backend = new BackendStandIn(8089, data);
    }

    @After
    public void clearSingletons() throws Exception {
        backend.stop();
        // Lets the foreground sync, 250 ms after MainActivity starts, run out first.
        Thread.sleep(300);
        clear(STATICS);
        // Registered with each application when it is created, so cleared only between tests.
        clear(new String[][]{{"com.pelvito.core.core.helpers.HelpersLifeCycleApp", "instance"}});
    }

    private static final String[][] STATICS = {{"com.pelvito.core.core.ws.RestTask", "instance"},
            {"com.pelvito.core.core.ws.RetroClient", "instance"}, {"com.pelvito.core.core.helpers.HelpersNotifications", "instance"},
            {"com.pelvito.core.core.gps.HelpersGPS", "instance"}, {"com.pelvito.core.core.database.RotacodeAppDB", "mDbHelper"},
            {"com.pelvito.core.core.database.RotacodeAppDB", "db"}, {"com.pelvito.core.MainActivity", "appContext"},
            {"com.pelvito.core.ActivityBase", "currentActivity"}, {"com.squareup.picasso.Picasso", "singleton"}};

    private static void clear(String[][] statics) throws Exception {
        for (String[] field : statics) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds, for at
     * most 20 seconds.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Changes the stand-in's data file, as its operator would. */
    protected void editData(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? this.online : null);
    }

    /** Starts the manifest's launcher activity with location granted, as the launcher would. */
    protected LoadingActivity startLauncher() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
    }

    /** Starts the launcher activity and lets its splash delay pass. */
    protected LoadingActivity launch() {
        LoadingActivity loading = startLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return loading;
    }

    /** Gives the device a location, as a user's GPS would. */
    protected void giveLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Waits until the app starts MainActivity, then creates it as the system would. */
    protected MainActivity awaitMain() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = mainController.get();
        idleUntil(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        return main;
    }

    /** Taps a category tile once the tiles have been filled. */
    protected static void tapTile(MainActivity main, int tile) {
        idleUntil(() -> ((TextView) main.findViewById(R.id.catTitle1)).getText().length() > 0);
        main.findViewById(tile).performClick();
    }

    /** A first start online at the given place, up to the main screen. */
    protected MainActivity install(double lat, double lon) {
        launch();
        giveLocation(lat, lon);
        return awaitMain();
    }

    /**
     * An installation that stopped at the given step: known to the backend (when registered)
     * with token "t1", stored by the app with its city halls, as the steps before it leave it.
     */
    protected void stoppedAt(ESTADO_INSTALACION step, int munId, boolean registered) {
        if (registered) {
            Map<String, String> installation = new ConcurrentHashMap<>();
            installation.put("token", "t1");
            installation.put("MunID", String.valueOf(munId));
            installation.put("Lng", "es");
            backend.installations.put(7, installation);
        }
        HelpersPreference prefs = HelpersPreference.getInstance();
        prefs.storeInstallationId(7, app);
        prefs.storeInstallationMunId(munId, app);
        prefs.storeInstallationLanguage("es", app);
        prefs.storeTokenAutentificacion("t1", app);
        prefs.storeEstadoInstalacion(step, app);
        ArrayList<CityHallData> cityHalls = new ArrayList<>();
        for (String[] row : new String[][]{{"8101", "es", "Pelvito de Mar"}, {"8101", "ca", "Pelvit de Mar"}, {"2801", "es", "Valdeolivo"}}) {
            CityHallData cityHall = new CityHallData();
            cityHall.setIdMunicipio(Integer.parseInt(row[0]));
            cityHall.setIdioma(row[1]);
            cityHall.setDescMunicipio(row[2]);
            cityHalls.add(cityHall);
        }
        new SQLCityHall(app).insertFromServer(cityHalls);
    }

    protected int installationId() {
        return HelpersPreference.getInstance().retrieveInstallationId(app);
    }

    /** Every text shown in the activity's window, Snackbars included. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static void assertShows(Activity activity, String text) {
        idleUntil(() -> texts(activity).contains(text));
        assertTrue(texts(activity).contains(text));
    }
}
