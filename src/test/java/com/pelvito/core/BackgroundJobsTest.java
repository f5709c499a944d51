/*
 * Drives an installed app through its background work: settings changes that call the backend, the
 * sync that runs on return to the foreground, push messages and changes of city hall. Each test
 * first goes through install or awaitMain, which fills mainController, because the helpers here
 * pause, stop and restart that activity and read its views. A test then changes the backend's data
 * file with editData, or switches connectivity and notification permission through shadows. It
 * then waits with idleUntil until the backend's recorded installations or requests, the
 * preferences, the local tables or the views show the change.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.fcm.FCMMessagingService;
import com.pelvito.core.core.fcm.FCMServiceSelectedNotification;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.modules.services.ServicesFragment;
import com.pelvito.core.modules.services.model.data.ServicesData;
import com.pelvito.core.modules.settings.SettingsFragment;
import com.pelvito.core.modules.urlmenu.UrlMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BackgroundJobsTest extends AppTest {

    /**
     * Fetched when JUnit builds the test object, which happens before startBackend runs.
     */
    private final HelpersPreference prefs = HelpersPreference.getInstance();

    /**
     * Swaps the settings screen in by its tag and waits until the fragment is added and its view
     * is created, so that its preferences can be looked up and clicked.
     */
    private SettingsFragment openSettings(MainActivity main) {
        main.replaceFrameContainer("Settings");
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Settings") != null
                && main.getSupportFragmentManager().findFragmentByTag("Settings").getView() != null);
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    /**
     * Sends the memory-trim level that the platform sends when the app's UI leaves the screen, so
     * that the app sees a real trip to the background; whatever meanwhile changes happens while
     * the activity is stopped, and only start and resume let the app react to it.
     */
    private void toBackgroundAndBack(Runnable meanwhile) {
        mainController.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        meanwhile.run();
        mainController.start().resume();
    }

    /**
     * Collects the live threads named "handlerThread" in the whole JVM; the sync test compares
     * this set before and after to show that its own sync thread has ended.
     */
    private static List<Thread> syncThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("handlerThread")).collect(Collectors.toList());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the text of the left drawer's menu row at a child position of the RecyclerView; 0 is
     * the first row shown.
     */
    private static String menuTitle(MainActivity main, int row) {
        return ((TextView) ((RecyclerView) main.findViewById(R.id.RecyclerView)).getChildAt(row).findViewById(R.id.rowText)).getText().toString();
    }

    @Test
    public void notificationsCheckboxChangesTheBackendSettingOrExplainsWhyNot() {
        MainActivity main = install(41.39, 2.17);
        CheckBoxPreference box = (CheckBoxPreference) openSettings(main).findPreference("pref_key_notifications");
        assertTrue(box.isChecked());

        // Unchecking sends the setting to the backend, which stores the installation's "Noti"
        // field as the string "false"; the app's own flag must agree with it.
        box.performClick();
        idleUntil(() -> !box.isChecked());
        assertFalse(HelpersNotifications.getInstance(app).getAlertasActivadasInAlbantaBackend());
        assertEquals("false", backend.installations.get(installationId()).get("Noti"));

        // With no active network the click produces the offline message and does not reach the
        // backend.
        setOnline(false);
        box.performClick();
        assertShows(main, app.getString(R.string.act_offline_title));
        setOnline(true);

        // When the system blocks notifications, a request to enable them is refused with the error
        // message, and the box stays unchecked.
        shadowOf(notifications()).setNotificationsEnabled(false);
        box.performClick();
        assertShows(main, app.getString(R.string.error_notification));
        assertFalse(box.isChecked());
    }

    @Test
    public void languageListOffersTheMunicipalityLanguagesAndReloadsTheMenu() {
        MainActivity main = install(41.39, 2.17);
        ListPreference languages = (ListPreference) openSettings(main).findPreference("pref_key_language_selected");
        // The entries are the two languages of city hall 8101, with Catalan first; "es" is the
        // value that install left.
        assertEquals(List.of("Català", "Castellano"), List.of(languages.getEntries()[0].toString(), languages.getEntries()[1].toString()));
        assertEquals("es", languages.getValue());

        // callChangeListener runs the preference's change listener as if the user had picked "ca",
        // without storing the value itself; the app must then store the language and send it to
        // the backend.
        languages.callChangeListener("ca");
        idleUntil(() -> "ca".equals(prefs.retrieveInstallationLanguage(app)));
        assertEquals("ca", backend.installations.get(installationId()).get("Lng"));
        // The drawer menu is rebuilt in the new language: row 0 becomes "Serveis" and row 3
        // becomes "Configuració".
        idleUntil(() -> "Serveis".equals(menuTitle(main, 0)));
        assertEquals("Configuració", menuTitle(main, 3));

        // An answer that comes after the screen has gone still changes the language.
        languages.callChangeListener("es");
        // The activity is destroyed before the backend's answer is handled, and the wait below
        // only ends if that answer still stores "es".
        mainController.pause().stop().destroy();
        idleUntil(() -> "es".equals(prefs.retrieveInstallationLanguage(app)));
    }

    @Test
    public void languageListIsHiddenForAMunicipalityWithOneLanguage() {
        // This place resolves to city hall 2801, which has only Spanish, so the language
        // preference is removed and findPreference returns null.
        MainActivity main = install(40.42, -3.70);
        assertNull(openSettings(main).findPreference("pref_key_language_selected"));
    }

    @Test
    public void comingBackToTheForegroundSyncsTokenNotificationsAndChangedRows() throws Exception {
        MainActivity main = install(41.39, 2.17);
        // Waits for the first token upload and then clears the flag, so that the sync after the
        // return has to send the token again.
        idleUntil(() -> HelpersNotifications.getInstance(app).getRegistrationIdGuardadoEnBackend());
        HelpersNotifications.getInstance(app).setRegistrationIdGuardadoEnBackend(false);
        // Category 11's date goes from 100 to 200 and it gets a longer name, so the sync sees it
        // as changed and renames tile 4.
        editData("{\"id\": 11, \"order\": 4, \"icon\": \"/icons/category.png\", \"url\": \"\", \"date\": 100, \"texts\": {\"es\": [\"Medio ambiente\"",
                "{\"id\": 11, \"order\": 4, \"icon\": \"/icons/category.png\", \"url\": \"\", \"date\": 200, \"texts\": {\"es\": [\"Medio ambiente y limpieza\"");
        // Service 104 is replaced by a new service 105 in category 13, while 104 stays in the data
        // as deleted with the newer date 200; after the sync, category 13 must list only "Taxi".
        editData("{\"id\": 104, \"cat\": 13, \"order\": 1, \"security\": 2, \"type\": 0, \"icon\": \"/icons/service.png\", \"url\": \"/web/servicio/104\", \"date\": 100",
                "{\"id\": 105, \"cat\": 13, \"order\": 2, \"security\": 0, \"type\": 0, \"icon\": \"/icons/service.png\", \"url\": \"/web/servicio/105\", \"date\": 200, \"created\": 200, \"texts\": {\"es\": [\"Taxi\", \"Paradas\"]}},\n"
                + "        {\"deleted\": true, \"id\": 104, \"cat\": 13, \"order\": 1, \"security\": 2, \"type\": 0, \"icon\": \"/icons/service.png\", \"url\": \"/web/servicio/104\", \"date\": 200");
        // The notices count goes from 3 to 5; the sync stores it where retrieveNotifications reads
        // it.
        editData("\"notices\": 3", "\"notices\": 5");
        // Clearing the recorded requests means that a "POST /start" found later belongs to this
        // sync.
        backend.requests.clear();
        List<Thread> earlier = syncThreads();

        // Notifications are disabled while the app is away, so the sync on return has to send
        // "Noti" as "false".
        toBackgroundAndBack(() -> shadowOf(notifications()).setNotificationsEnabled(false));

        idleUntil(() -> prefs.retrieveNotifications(app) == 5);
        String token = HelpersNotifications.getInstance(app).getRegistrationId();
        assertEquals(token, backend.installations.get(installationId()).get("pushToken"));
        assertTrue(HelpersNotifications.getInstance(app).getRegistrationIdGuardadoEnBackend());
        assertEquals("false", backend.installations.get(installationId()).get("Noti"));
        assertTrue(backend.requests.contains("POST /start"));
        List<String> services = new ArrayList<>();
        // Reads category 13's services for city hall 8101 in Spanish from the local table that the
        // sync updated.
        for (ServicesData service : new SQLService(app).readAllServicesFragment(13, 8101, "es")) {
            services.add(service.getServicesTitle());
        }
        assertEquals(List.of("Taxi"), services);
        idleUntil(() -> "Medio ambiente y limpieza".equals(((TextView) main.findViewById(R.id.catTitle4)).getText().toString()));
        // This sync's thread ends with it. Threads of syncs that a former test left waiting for
        // Robolectric's clock may remain.
        idleUntil(() -> earlier.containsAll(syncThreads()));
    }

    @Test
    public void unknownMunicipalityAtStartLeadsBackThroughLoadingToAWorkingMain() throws Exception {
        install(41.39, 2.17);
        // City hall 8101 is marked deleted on the backend, so the start request after the return
        // names a city hall that the backend no longer knows.
        editData("\"id\": 8101,", "\"deleted\": true, \"id\": 8101,");

        toBackgroundAndBack(() -> { });
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from Robolectric's queue of started activities.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoadingActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, next[0]).setup();
        // The new install looks up the place again; with 8101 deleted, the same coordinates lead
        // to city hall 2801, and main opens its services.
        giveLocation(41.39, 2.17);
        MainActivity main = awaitMain();
        assertEquals(2801, prefs.retrieveInstallationMunId(app));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Services") instanceof ServicesFragment);
    }

    @Test
    public void openingTheDrawerUpdatesTheAlertsBadge() throws Exception {
        MainActivity main = install(41.39, 2.17);
        idleUntil(() -> prefs.retrieveNotifications(app) == 3);
        editData("\"notices\": 3", "\"notices\": 7");

        // Selecting the home item opens the drawer; opening it fetches the notices count, which
        // row 1, the alerts row, shows as its badge.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(() -> "7".equals(((TextView) ((RecyclerView) main.findViewById(R.id.RecyclerView)).getChildAt(1).findViewById(R.id.rowNewTotal)).getText().toString()));
        assertEquals(7, prefs.retrieveNotifications(app));
    }

    @Test
    public void pushMessageFromTheSenderNotifiesAndItsTapOpensTheAlerts() {
        MainActivity main = install(41.39, 2.17);
        backend.requests.clear();
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        // A message from the sender id kept in resources, with type "message", gives exactly one
        // notification on channel "0" with the message's title, and makes the app fetch alerts
        // with "GET /NAvisos".
        service.onMessageReceived(new RemoteMessage(app.getString(R.string.firebase_cloud_messaging_id),
                Map.of("type", "message", "title", "Corte de agua", "content", "Mañana de 8 a 10")));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("0", posted.get(0).getChannelId());
        assertEquals("Corte de agua", shadowOf(posted.get(0)).getContentTitle());
        idleUntil(() -> backend.requests.contains("GET /NAvisos"));

        // The notification's pending intent is unwrapped to its saved intent and handed to the
        // intent service, which starts MainActivity; newIntent delivers that intent to the
        // existing activity, which then loads city hall 8101's alerts page in UrlMenuFragment.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(FCMServiceSelectedNotification.class, tap).create().handleIntent();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        mainController.newIntent(opened);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_frame_container) instanceof UrlMenuFragment);
        assertEquals("http://localhost:8089/web/avisos/8101/ia:1/lng:es", shadowOf((android.webkit.WebView) main.findViewById(R.id.module_urlmenu_detail_desc)).getLastLoadedUrl());
    }

    @Test
    public void pushFromAnotherSenderIsIgnoredAndANewTokenIsSent() {
        install(41.39, 2.17);
        backend.requests.clear();
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        // The sender "999" is not the configured one, so nothing is posted.
        service.onMessageReceived(new RemoteMessage("999", Map.of("type", "message", "title", "x", "content", "y")));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        // A new token goes to the backend as the installation's "pushToken"; no alerts fetch
        // follows it.
        service.onNewToken("token-2");
        idleUntil(() -> "token-2".equals(backend.installations.get(installationId()).get("pushToken")));
        assertFalse(backend.requests.contains("GET /NAvisos"));
    }

    @Test
    public void changeOfMunicipalityShowsItsServicesOrTheBackendMessage() {
        MainActivity main = install(41.39, 2.17);
        tapTile(main, R.id.catLin1);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Services") instanceof ServicesFragment);
        // The foreground sync's answer, which also refills the drawer, has come.
        idleUntil(() -> backend.requests.contains("POST /start"));
        // Waits a further half second of real time after "POST /start" is recorded, so that the
        // sync's drawer refill is over before the change of city hall refills the drawer.
        long answered = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > answered);

        // The selection is stored first and changeCityHall is called directly; the services list
        // then shows 2801's three services among four children, the first child carrying no
        // service title.
        prefs.storeIdCityHallSelected(2801, app);
        prefs.storeDescCityHallSelected("Valdeolivo", app);
        RestTask.getInstance(app).changeCityHall(new ChangeCityHallData(installationId(), 2801, "", ""));
        ListView list = main.findViewById(R.id.list_services);
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals("Piscina", ((TextView) list.getChildAt(2).findViewById(R.id.item_services_title)).getText().toString());
        // With category -1 the local read returns all three of 2801's services.
        assertEquals(3, new SQLService(app).readAllServicesFragment(-1, 2801, "es").length);
        // Its two categories, after "all categories", fill the drawer.
        assertEquals(3, ((ListView) main.findViewById(R.id.act_main_navigation_right_drawer_list_services)).getAdapter().getCount());

        // The backend does not know 9999, so its error message is shown on the main screen.
        prefs.storeIdCityHallSelected(9999, app);
        RestTask.getInstance(app).changeCityHall(new ChangeCityHallData(installationId(), 9999, "", ""));
        assertShows(main, "Unknown city hall");
    }
}
