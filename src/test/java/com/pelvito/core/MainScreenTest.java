/*
 * Checks what the installed main screen shows and where its taps lead: colours and drawer menu,
 * category tiles, the services list with its filters and search, service detail pages, and two
 * list adapters. Tests install at a place and then tap drawer rows, tiles and list items.
 * Robolectric loads no pages and draws no animation frames, so the helpers close the drawer
 * without animation and step the looper's clock a fixed amount. A proxy on the WebView's provider
 * makes a page report that it has finished loading. Expected URLs are built on the backend's
 * localhost address on port 8089.
 */
package com.pelvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvito.core.adapter.SpinnerAdapter;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.modules.categories.CategoriasFragmentNewDesign;
import com.pelvito.core.modules.categories.adapter.CategoriesListAdapter;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.pelvito.core.modules.services.ServicesFragment;
import com.pelvito.core.modules.settings.SettingsFragment;
import com.pelvito.core.modules.urlmenu.UrlMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

    /**
     * Address of the backend that AppTest starts on port 8089; the app builds its page URLs on it.
     */
    private static final String SERVER = "http://localhost:8089";

    /**
     * The fragment now in the main frame container, whatever tag it was added under.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.act_main_frame_container);
    }

    /**
     * Forty 50 ms steps move the main looper's clock 2 seconds ahead with no real waiting and no
     * condition to check, for steps that have nothing visible to wait on.
     */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Takes the titles of the list's laid-out children that have a service title view; a child
     * without one is skipped.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_services_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Opens the left drawer and taps the row; the tap starts closing the drawer, and the host
     * ends that (Robolectric draws no animation frames).
     */
    private static void tapDrawerRow(MainActivity main, int row) {
        // The drawer is opened without animation so that its rows are laid out before the tap.
        MainActivity.menuLateral.openDrawer(GravityCompat.START, false);
        settle();
        ((RecyclerView) main.findViewById(R.id.RecyclerView)).getChildAt(row).performClick();
        // Closing without animation finishes the close at once, and the closing is what opens the
        // screen of the tapped row.
        MainActivity.menuLateral.closeDrawer(GravityCompat.START, false);
        settle();
    }

    /** Robolectric's WebView loads nothing: this makes it report a whole page loaded. */
    private static void finishLoading(WebView webView) throws Exception {
        // Reads WebView's private provider by reflection and replaces it with a dynamic proxy of
        // the hidden WebViewProvider interface: getProgress returns 100, and every other call is
        // forwarded to the original provider.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(webView);
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        field.set(webView, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> "getProgress".equals(method.getName()) ? 100 : method.invoke(provider, args)));
        // With a progress of 100 in place, the client that the activity installed is told that the
        // current URL has finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    /**
     * Opens tile 1, category 10, and waits until its two services are listed.
     */
    private MainActivity showServices() {
        MainActivity main = install(41.39, 2.17);
        tapTile(main, R.id.catLin1);
        idleUntil(() -> shown(main) instanceof ServicesFragment && rows(main.findViewById(R.id.list_services)).size() == 2);
        return main;
    }

    @Test
    public void mainScreenIsColouredAndShowsTheMunicipalityMenuWithTheAlertsBadge() {
        MainActivity main = install(41.39, 2.17);
        // The foreground sync stores the notices count, and the drawer is rebuilt with it.
        idleUntil(() -> HelpersPreference.getInstance().retrieveNotifications(app) == 3);
        settle();

        assertTrue(shown(main) instanceof CategoriasFragmentNewDesign);
        // The toolbar and the drawer header are painted in the same opaque colour.
        assertEquals(0xFF1565C0, ((ColorDrawable) main.findViewById(R.id.tool_bar).getBackground()).getColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) main.findViewById(R.id.headerDrawer).getBackground()).getColor());
        assertEquals("Pelvito de Mar", ((TextView) main.findViewById(R.id.titleMenuLeftHeader)).getText().toString());
        RecyclerView menu = main.findViewById(R.id.RecyclerView);
        String[] titles = {"Servicios", "Avisos", "Agenda", "Ajustes"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) menu.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
        }
        // Only the alerts row, row 1, shows the stored count 3 with its marker visible; the
        // services row keeps its marker hidden.
        assertEquals("3", ((TextView) menu.getChildAt(1).findViewById(R.id.rowNewTotal)).getText().toString());
        assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.rowNew).getVisibility());
        assertEquals(View.INVISIBLE, menu.getChildAt(0).findViewById(R.id.rowNew).getVisibility());
    }

    @Test
    public void municipalityWithoutCategoriesOpensServices() {
        // This place resolves to city hall 2801, which has no categories, so main opens its
        // services list directly, in this order.
        MainActivity main = install(40.42, -3.70);

        assertTrue(shown(main) instanceof ServicesFragment);
        idleUntil(() -> rows(main.findViewById(R.id.list_services)).size() == 3);
        assertEquals(List.of("Registro", "Piscina", "Pabellón"), rows(main.findViewById(R.id.list_services)));
    }

    @Test
    public void drawerRowsOpenTheirScreensWhenTheDrawerCloses() {
        MainActivity main = install(41.39, 2.17);

        // Row 2 opens the agenda page in UrlMenuFragment with the "/ia:1/lng:es" suffix and sets
        // the title; row 1 opens alerts with the city hall id in the path; row 3 opens settings,
        // and row 0 goes back to the categories.
        tapDrawerRow(main, 2);
        assertTrue(shown(main) instanceof UrlMenuFragment);
        assertEquals(SERVER + "/web/agenda/ia:1/lng:es", loadedUrl(main.findViewById(R.id.module_urlmenu_detail_desc)));
        assertEquals("Agenda", main.getSupportActionBar().getTitle());

        tapDrawerRow(main, 1);
        assertEquals(SERVER + "/web/avisos/8101/ia:1/lng:es", loadedUrl(main.findViewById(R.id.module_urlmenu_detail_desc)));

        tapDrawerRow(main, 3);
        assertTrue(shown(main) instanceof SettingsFragment);

        tapDrawerRow(main, 0);
        assertTrue(shown(main) instanceof CategoriasFragmentNewDesign);
    }

    @Test
    @Config(qualifiers = "w180dp-h480dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryTilesShowFittedTitlesAndOpenServicesOrTheirOwnPage() {
        MainActivity main = install(41.39, 2.17);
        settle();

        int[] tiles = {R.id.catTitle1, R.id.catTitle2, R.id.catTitle3, R.id.catTitle4};
        String[] titles = {"Trámites", "Sede electrónica", "Cultura", "Medio ambiente"};
        TextView last = main.findViewById(R.id.catTitle4);
        float configured = main.getResources().getDimension(R.dimen.maxTamanioTextoCategoria);
        for (int i = 0; i < tiles.length; i++) {
            TextView title = main.findViewById(tiles[i]);
            assertEquals(titles[i], title.getText().toString());
            // The last tile's title is fitted to its width, and the others take its size.
            assertTrue(title.getTextSize() < configured);
            assertEquals(last.getTextSize(), title.getTextSize(), 0);
        }
        // Measured with the tile's own paint, the fitted title fits inside the view's width less
        // both paddings.
        assertTrue(last.getPaint().measureText("Medio ambiente") <= last.getWidth() - last.getTotalPaddingLeft() - last.getTotalPaddingRight());
        assertEquals(SERVER + "/web/publi/8101", loadedUrl(main.findViewById(R.id.webViewBanner)));

        // Tile 2 has its own URL, so it starts ServicesDetailActivity with that URL in "Url", and
        // the detail loads it with the "/ia:1/lng:es" suffix.
        tapTile(main, R.id.catLin2);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SERVER + "/web/sede", page.getStringExtra("Url"));
        ServicesDetailActivity detail = Robolectric.buildActivity(ServicesDetailActivity.class, page).setup().get();
        assertEquals(SERVER + "/web/sede/ia:1/lng:es", loadedUrl(detail.desc));

        // Tile 1 has no URL of its own, so it opens its services and puts the category's name in
        // the toolbar.
        tapTile(main, R.id.catLin1);
        idleUntil(() -> shown(main) instanceof ServicesFragment && rows(main.findViewById(R.id.list_services)).size() == 2);
        assertEquals("Trámites", main.getSupportActionBar().getTitle());
    }

    @Test
    public void pdfOfAFramedMenuPageOpensInTheDetailWhileTheScreenIsThere() throws Exception {
        // The agenda URL is moved under "/web/frames/"; a PDF request intercepted on that page
        // starts an activity whose "Url" is the viewer page, with the PDF address URL-encoded and
        // the page-width zoom fragment added.
        editData("\"url\": \"/web/agenda\"", "\"url\": \"/web/frames/agenda\"");
        MainActivity main = install(41.39, 2.17);
        tapDrawerRow(main, 2);
        WebView page = main.findViewById(R.id.module_urlmenu_detail_desc);
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, SERVER + "/docs/bando.pdf");
        settle();
        assertEquals(SERVER + "/app/cargapdf?file=http%3A%2F%2Flocalhost%3A8089%2Fdocs%2Fbando.pdf#zoom=page-width",
                shadowOf(app).getNextStartedActivity().getStringExtra("Url"));

        // A second PDF request is intercepted and the activity is destroyed before the looper
        // runs; the settle then runs the pending handling with the screen gone, and the test
        // passes only if that raises nothing.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, SERVER + "/docs/bando.pdf");
        mainController.pause().stop().destroy();
        settle();
    }

    @Test
    public void emptyTileOfAMunicipalityWithTwoCategoriesDoesNothing() throws Exception {
        // Setting withCat to 1 gives city hall 2801 its two categories as tiles, so tile 4 stays
        // empty and a tap on it leaves the categories showing.
        editData("\"withCat\": 0", "\"withCat\": 1");
        MainActivity main = install(40.42, -3.70);
        tapTile(main, R.id.catLin4);
        settle();
        assertTrue(shown(main) instanceof CategoriasFragmentNewDesign);
    }

    @Test
    public void servicesAreFilteredByCategoryAndSearchAndBackReturnsToCategories() {
        MainActivity main = showServices();
        ListView list = main.findViewById(R.id.list_services);
        // Child 1 is "Empadronamiento", with its short description and the open marker; child 2
        // shows the lock marker.
        assertEquals(List.of("Empadronamiento", "Licencia de obras"), rows(list));
        assertEquals("Alta en el padrón municipal", ((TextView) list.getChildAt(1).findViewById(R.id.item_services_description_short)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_services_security_open).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.item_services_security_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_services_security_lock).getVisibility());

        ListView categories = main.findViewById(R.id.act_main_navigation_right_drawer_list_services);
        // The right drawer lists six entries, entry 0 before the five categories; entry 3 narrows
        // the list to "Biblioteca", and entry 0 brings back all five services.
        assertEquals(6, categories.getAdapter().getCount());
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        idleUntil(() -> rows(list).equals(List.of("Biblioteca")));

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        idleUntil(() -> rows(list).size() == 5);
        EditText search = main.findViewById(R.id.act_main_navigation_right_drawer_search);
        // "TRASTOS" appears in no title, yet it still finds "Recogida de muebles", so the search
        // matches more than the title and ignores case; a search with no match shows the
        // empty-content view.
        search.setText("TRASTOS");
        idleUntil(() -> rows(list).equals(List.of("Recogida de muebles")));
        search.setText("nada parecido");
        idleUntil(() -> main.findViewById(R.id.module_services_empty_content).getVisibility() == View.VISIBLE);

        main.onBackPressed();
        idleUntil(() -> shown(main) instanceof CategoriasFragmentNewDesign);
    }

    @Test
    public void serviceDetailLoadsTheServiceMarksItReadAndRewritesPdfLinks() throws Exception {
        MainActivity main = showServices();
        ListView list = main.findViewById(R.id.list_services);
        // Child 1 is service 100; its detail loads the service page with the "/ia:1/lng:es"
        // suffix.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(100, intent.getIntExtra("ServicesId", 0));
        ServicesDetailActivity detail = Robolectric.buildActivity(ServicesDetailActivity.class, intent).setup().get();
        String url = SERVER + "/web/servicio/100/ia:1/lng:es";
        assertEquals(url, loadedUrl(detail.desc));

        // After a full load the first service of category 10 has a stored loaded value of 0.
        finishLoading(detail.desc);
        assertEquals(0, new SQLService(app).readAllServicesFragment(10, 8101, "es")[0].getServicesLoaded());

        // A PDF link is rewritten to the viewer page and loaded in the same WebView.
        shadowOf(detail.desc).getWebViewClient().shouldOverrideUrlLoading(detail.desc, SERVER + "/docs/bando.pdf");
        assertEquals(SERVER + "/app/cargapdf?file=http%3A%2F%2Flocalhost%3A8089%2Fdocs%2Fbando.pdf#zoom=page-width", loadedUrl(detail.desc));

        // Going back sets RESULT_OK for the activity that opened the detail.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void serviceDetailOfflineShowsTheOfflinePageAndReloadsWhenConnected() {
        MainActivity main = showServices();
        ListView list = main.findViewById(R.id.list_services);
        // Child 2 is service 101; opened with no network, the detail shows its offline page.
        list.performItemClick(list.getChildAt(2), 2, 2);
        setOnline(false);
        ActivityController<ServicesDetailActivity> controller = Robolectric.buildActivity(ServicesDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ServicesDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pageOffline).getVisibility());

        controller.pause();
        setOnline(true);
        // The broadcast is sticky, so a receiver registered after it was sent still gets the last
        // one; after resume the detail loads 101's page and hides the offline page.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        idleUntil(() -> loadedUrl(detail.desc) != null);
        assertEquals(SERVER + "/web/servicio/101/ia:1/lng:es", loadedUrl(detail.desc));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.pageOffline).getVisibility());
    }

    @Test
    public void offlineScreenAndListAdaptersShowTheirLayouts() {
        MainActivity main = install(41.39, 2.17);
        // Swapping in the "Offline" tag shows the offline page's text on the main screen.
        main.replaceFrameContainer("Offline");
        idleUntil(() -> shown(main) instanceof OfflineFragment);
        assertTrue(texts(main).contains(app.getString(R.string.offline_page)));

        FrameLayout parent = new FrameLayout(main);
        SpinnerAdapter spinner = new SpinnerAdapter(main, R.layout.custom_spinner, new ArrayList<>(List.of("es", "ca")));
        assertEquals("ca", ((TextView) spinner.getView(1, null, parent).findViewById(R.id.text_main_seen)).getText().toString());
        // setStateList replaces the adapter's items, so the count drops to the single "es".
        spinner.setStateList(new ArrayList<>(List.of("es")));
        assertEquals(1, spinner.getCount());

        ArrayList<CategoriesItemList> items = new ArrayList<>(List.of(new CategoriesItemList(8101, "Pelvito de Mar", "", "", 0, ""),
                new CategoriesItemList(10, "Trámites", "Gestiones", "", 2, "")));
        // Row 1 shows its title, short description and new count "2", with the new marker visible.
        View row = new CategoriesListAdapter(main, R.layout.list_item_categories, items).getView(1, null, parent);
        assertEquals("Trámites", ((TextView) row.findViewById(R.id.item_categories_title)).getText().toString());
        assertEquals("Gestiones", ((TextView) row.findViewById(R.id.item_categories_description_short)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.item_categories_new_total)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_categories_new).getVisibility());
        // A row recycled for a category without an image shows none.
        items.set(1, new CategoriesItemList(10, "Trámites", "Gestiones", SERVER + "/icons/category.png", 2, ""));
        CategoriesListAdapter adapter = new CategoriesListAdapter(main, R.layout.list_item_categories, items);
        // The row is first built for a category with an image URL and then reused through
        // convertView for one with an empty URL; the reused row's image view must end up with no
        // drawable.
        row = adapter.getView(1, null, parent);
        items.set(1, new CategoriesItemList(12, "Cultura", "", "", 0, ""));
        adapter.updateCategories(items);
        adapter.getView(1, row, parent);
        assertNull(((ImageView) row.findViewById(R.id.item_categories_img)).getDrawable());
    }
}
