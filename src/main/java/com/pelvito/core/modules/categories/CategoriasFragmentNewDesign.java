/*
 * Shows up to four category tiles for the selected city hall, read from the local database by a
 * background task, with a banner web page above them and a full-screen popup for links tapped
 * inside that banner. onViewCreated binds the views and starts LoadItemsTask, whose items collect
 * in a temporary list that replaces stateList only when the load completes. Position 0 of that
 * list holds the city hall, and actualizarGUI paints positions 1 to 4 onto the tiles and gives
 * every title the same font size. The banner loads on resume, or when a network receiver reports a
 * connection, and its WebViewClient uses bannerCargado and errorAlCargarBanner to reveal it,
 * collapse it or send its link taps to the popup. updateChangeCityHall stores data fetched after a
 * city-hall change and then reloads the tiles or switches to the services screen.
 */
package com.pelvito.core.modules.categories;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLDataBase;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.helpers.HelpersSQL;
import com.pelvito.core.core.helpers.MyAnimator;
import com.pelvito.core.core.helpers.Utiles;
import com.pelvito.core.core.helpers.autoResizeTextView.AutoResizeTextView;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.interfaces.UpdateConnectionInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.modules.categories.model.data.CategoriesData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for the four tiles, the resize listener that keeps their
 * fonts equal, and the callback for both city-hall reloads and connectivity changes.
 */
@SuppressWarnings({"ResourceType", "FieldCanBeLocal"})
public class CategoriasFragmentNewDesign extends Fragment implements View.OnClickListener, AutoResizeTextView.OnTextResizeListener, UpdateChangeCityHallInterface, UpdateConnectionInterface {

    // Passed to recargarFragment on a configuration change, so it names this fragment to
    // MainActivity.
    public static final String TAG = "Categories";

    //contantes
    private static final int __MAX_CATEGORIAS__ = 4;
    // Fallback banner height in pixels, used when the theme does not resolve actionBarSize.
    private static final int __DEFAULT_HEIGHT_ACTIONBAR__ = 112;

    // The running or last load; actualizarCategorias cancels it before starting a new one, and a
    // cancelled AsyncTask calls onCancelled instead of onPostExecute, so its results never reach
    // the tiles.
    private LoadItemsTask loadItemsTask;
    // Result of the last completed load: index 0 is the city hall, then the categories in the
    // order the database returns them. It stays null until the first load finishes.
    private ArrayList<CategoriesItemList> stateList;

    //elementos de la vista
    private RelativeLayout catLin1, catLin2, catLin3, catLin4;
    private ImageView image1, image2, image3, image4;
    // Tile titles; actualizarGUI may pick one of them as textViewWithMinSizeFont, whose size the
    // other three then copy.
    private AutoResizeTextView textView1, textView2, textView3, textView4;
    private WebView webViewBanner;
    private WebView webViewPopup;

    // Loaded from assets once in onCreate; setRetainInstance keeps it for later views.
    private Typeface typeface;
    // bannerCargado turns true only when the reveal animation ends; errorAlCargarBanner is cleared
    // at each page start and set by a main-page load error.
    private boolean bannerCargado, errorAlCargarBanner;
    // Null whenever no popup is open; shouldOverrideUrlLoading and inicializarPopup test it to
    // allow only one popup at a time.
    private PopupWindow popupbanner;
    // Non-null only while the banner waits for a connection; cleared in onPause.
    private NetworkStateReceiver networkStateReceiver;
    // Banner state saved in onPause once it has loaded; actualizarGUI uses it once and then sets
    // it to null.
    private Bundle webViewBundleBanner;

    // The title left with the smallest font after resizing; only this view reports size changes,
    // which are copied to the others.
    private AutoResizeTextView textViewWithMinSizeFont;

    // Progress dialog shown while the popup page loads; created on first use.
    public ProgressDialog pd;

    // Root view of the popup, also used as the anchor for showAtLocation.
    private View layoutPopup;

    public CategoriasFragmentNewDesign() { }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as stateList, typeface and webViewBundleBanner
        // when the activity is recreated.
        setRetainInstance(true);

        //Cargar la fuente de la categoria
        typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.category_font));
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment registers with the RestTask singleton, so city-hall reloads started
        // elsewhere call back into updateChangeCityHall.
        View view = inflater.inflate(R.layout.module_categories_new_design,container,false);

        //Asign listener
        RestTask.getInstance(MainActivity.appContext).setUpdateChangeCityHallInterface(this);
        ((MainActivity)getActivity()).loadTitle();

        //Si no hay ayuntamiento seleccionado se toma el de la instalacion
        if(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) == -1){
            // When no city hall is stored (-1), the installation's id and description are copied
            // in, so later reads see an explicit selection.
            HelpersPreference.getInstance().storeIdCityHallSelected(HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext),MainActivity.appContext);
            HelpersPreference.getInstance().storeDescCityHallSelected(HelpersPreference.getInstance().retrieveInstallationMunDesc(MainActivity.appContext),MainActivity.appContext);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Tiles, images and the banner are looked up through the activity, while titles come from
        // the inflated view.
        catLin1 = getActivity().findViewById(R.id.catLin1);
        catLin2 = getActivity().findViewById(R.id.catLin2);
        catLin3 = getActivity().findViewById(R.id.catLin3);
        catLin4 = getActivity().findViewById(R.id.catLin4);

        // All four tiles share onClick, which identifies the tile by the tag actualizarGUI gives
        // it.
        catLin1.setOnClickListener(this);
        catLin2.setOnClickListener(this);
        catLin3.setOnClickListener(this);
        catLin4.setOnClickListener(this);


        image1 = getActivity().findViewById(R.id.catImageView1);
        image2 = getActivity().findViewById(R.id.catImageView2);
        image3 = getActivity().findViewById(R.id.catImageView3);
        image4 = getActivity().findViewById(R.id.catImageView4);


        textView1 = view.findViewById(R.id.catTitle1);
        textView2 = view.findViewById(R.id.catTitle2);
        textView3 = view.findViewById(R.id.catTitle3);
        textView4 = view.findViewById(R.id.catTitle4);

        // A new view starts with the banner marked as not loaded, so actualizarGUI collapses it
        // until its page finishes loading.
        bannerCargado = false;
        webViewBanner = getActivity().findViewById(R.id.webViewBanner);
        // configurarWebView tells the banner apart by comparing with this field, so the field must
        // be set before the call.
        configurarWebView(webViewBanner);

        actualizarTextoDensidadOrientation();

        //quitamos el menu lateral
        ((MainActivity)getActivity()).setRigthDrawer(false);

        // Only starts the background load; the tiles are filled when it completes.
        actualizarCategorias();

        super.onViewCreated(view, savedInstanceState);
    }

    // Adds no items even though onCreate asked for an options menu.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    // Collapsing sets the height to 0 as well as hiding the view; showing it uses the action-bar
    // height, for example 56 dp at density 2 gives 112 px.
    private void visibilidadBanner(boolean visibilidad) {
        ViewGroup.LayoutParams params = webViewBanner.getLayoutParams();
        params.height = visibilidad ? obtenerAlturaActionBar() : 0;
        webViewBanner.setVisibility(visibilidad ? View.VISIBLE : View.GONE);
        webViewBanner.setLayoutParams(params);
    }

    // Indeterminate dialog the user cannot cancel, with a transparent window so only the custom
    // layout drawn in visualizarProgreso shows.
    private void crearPopupProgreso() {
        pd = new ProgressDialog(getActivity());
        pd.setInverseBackgroundForced(false);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setIndeterminate(true);
        if (pd.getWindow() != null) {
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // The isShowing check keeps repeated calls from showing a second dialog; the progress bar is
    // tinted with the color string stored in preferences.
    protected void visualizarProgreso() {
        if (pd == null) crearPopupProgreso();
        if (!pd.isShowing()) {
            pd.show();
            pd.setContentView(R.layout.indicador_activity);
            ProgressBar mProgressBar = pd.findViewById(R.id.progresBarIndicatorActivity);
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(HelpersPreference.getInstance().retrieveParamColor(getActivity())), PorterDuff.Mode.MULTIPLY);
        }
    }

    // Does nothing when the dialog was never created or is already hidden.
    protected void ocultarProgreso() {
        if (pd != null && pd.isShowing()) pd.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; cargarBanner returns at once when the banner is already loaded or
        // no URL is stored.
        cargarBanner();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Guardar el estado del webView del banner
        if (bannerCargado) {
            webViewBundleBanner = new Bundle();
            webViewBanner.saveState(webViewBundleBanner);
        }

        // Stops waiting for a connection while paused; the next onResume registers again if still
        // offline.
        unRegisterNetworkStateReceiver();
    }


    public void actualizarCategorias(){

        // The previous load is cancelled so only the newest one replaces stateList; the serial
        // executor also runs loads one after another.
        if (loadItemsTask != null)
            loadItemsTask.cancel(true);
        // Se ejecuta en serie con AsyncTask
        loadItemsTask = new LoadItemsTask();
        loadItemsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished load keeps its onPostExecute from touching views after the
        // fragment is destroyed.
        if (loadItemsTask != null && loadItemsTask.getStatus()!= AsyncTask.Status.FINISHED)
            loadItemsTask.cancel(true);
    }

    /*
    * Aqui recibiremos la informacion cuando hemos cambiado de ayuntamiento en tiempo de ejecucion
    * en este metodo recibimos la carga de informacion ejecutada despues de cambiar el
    * ayuntamiento
    *
    * errorCode tipo de error recibido
    * errorMessage mensaje de error que le ha indicado
    * param
    * categoryData
    * categoryItemData
    * serviceData
    * serviceItemData
    *
    * */
    @Override
    public void updateChangeCityHall(int errorCode, String errorMessage, ParamsData param, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData, ArrayList<ServiceData> serviceData, ArrayList<ServiceItemData> serviceItemData) {

        // WS_CODE_OK stores the data and refreshes the screen, nothing-to-update leaves it
        // unchanged, and any other code only shows errorMessage as a toast.
        switch (errorCode) {
            case WS_Code.WS_CODE_OK:
                //todo correcto

                //guardamos en la base de datos las categorias servicios y su descripcion
                if (HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) != -1
                        && HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) != HelpersPreference
                        .getInstance().retrieveInstallationMunId(MainActivity.appContext)) {

                    //Borrar las tablas de base de datos del ayuntamiento seleccionado
                    new SQLDataBase(MainActivity.appContext).deleteDataTables(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext));

                    // Reached only when a city hall other than the installation's is selected; its
                    // tables were just deleted, so these calls refill them instead of adding to
                    // old rows.
                    HelpersSQL.getInstance().saveCategoryData(categoryData, MainActivity.appContext);
                    HelpersSQL.getInstance().saveCategoryItemData(categoryItemData, MainActivity.appContext);
                    HelpersSQL.getInstance().saveServiceData(serviceData, 0, MainActivity.appContext);
                    HelpersSQL.getInstance().saveServiceItemData(serviceItemData, MainActivity.appContext);
                }

                //cargar otra vez el menu y mostrar o no el boton
                if (HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext) != HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext)) {
                    ((MainActivity) getActivity()).reloadMenu(false);
                } else {
                    ((MainActivity) getActivity()).reloadMenu(true);
                }

                //si el ayuntamiento tiene categorias se cargan, si no tiene categorias entonces cargamos directamente los servicios
                if (param.getWithCat() == 1) {
                    // The city hall has categories, so the tiles are reloaded from the tables just
                    // written.
                    actualizarCategorias();
                } else {
                    // Without categories the selection is reset to -1 and the services screen
                    // replaces this one.
                    MainActivity.idCategorySelected = -1;
                    ((MainActivity) getActivity()).replaceFrameContainer("Services");
                }
                break;
            // No new data, so the current screen stays as it is.
            case WS_Code.WS_CODE_ERROR_NADA_QUE_ACTUALIZAR:
                break;
            default:
                // Any other code is reported to the user and nothing is stored.
                Helpers.getInstance().showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                break;
        }

        return;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clears any running banner animation, then lets MainActivity rebuild this fragment by TAG
        // so the layout matches the new configuration.
        webViewBanner.clearAnimation();
        super.onConfigurationChanged(newConfig);
        ((MainActivity)getActivity()).recargarFragment(TAG);
    }

    // Reads the categories on a background thread and publishes them one at a time; the UI thread
    // collects them and paints them only once all are read.
    private class LoadItemsTask extends AsyncTask<Void, CategoriesItemList, Void> {

        /**
         * Filled on the UI thread by onProgressUpdate and handed to stateList only in
         * onPostExecute, so a load that is cancelled or still running never changes the tiles.
         */
        ArrayList<CategoriesItemList> stateListTmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stateListTmp = new ArrayList<>();
        }

        @Override
        protected void onCancelled() {
            // Discards the items collected so far, so nothing from a cancelled load is shown.
            stateListTmp.clear();
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {

            SQLCategory sqlCategory = new SQLCategory(MainActivity.appContext);
            SQLService sqlService = new SQLService(MainActivity.appContext);

            CategoriesData[] categoryData;
            // With no city hall stored, categories are read for the installation municipality in
            // the installation language.
            if(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) == -1){
                categoryData = sqlCategory.readAllCategoriesFragment(HelpersPreference.getInstance().retrieveInstallationMunId(getActivity()),
                        HelpersPreference.getInstance().retrieveInstallationLanguage(getActivity()));
            }else{
                categoryData = sqlCategory.readAllCategoriesFragment(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext),
                        HelpersPreference.getInstance().retrieveInstallationLanguage(getActivity()));
            }


            // Published first, so the city hall always sits at index 0. When the stored id is -1,
            // this item gets id -1 and the stored description.
            publishProgress(new CategoriesItemList(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext),
                    HelpersPreference.getInstance().retrieveDescCityHallSelected(MainActivity.appContext),"","",0,""));

            if (categoryData != null && categoryData.length>0) {
                for (CategoriesData c: categoryData) {
                    // The new-service count uses the installation municipality id whatever city
                    // hall is selected.
                    publishProgress(new CategoriesItemList(c.getCategoriesId(), c.getCategoriesTitle(),
                            c.getCategoriesDescription(), c.getCategoriesIcon(),
                            sqlService.getTotalNewServices(c.getCategoriesId(), HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext)),
                            c.getCategoriesUrl()));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(CategoriesItemList... values) {
            // Each publishProgress call passes exactly one item, so values[0] holds all of it.
            stateListTmp.add(values[0]);
        }



        @Override
        protected void onPostExecute(Void result) {
            // The finished list replaces stateList before the tiles are painted from it.
            stateList = stateListTmp;
            actualizarGUI();
        }
    }

    // Synchronized on the fragment with onTextResize, so a size change cannot spread to the other
    // titles while the smallest-font view is being picked again.
    private void actualizarGUI() {

        //Sincronizado con onTextResize
        synchronized (this) {

            // The previous smallest-font view is detached so its resizes stop driving the other
            // titles before a new one is chosen.
            if (textViewWithMinSizeFont != null) {
                textViewWithMinSizeFont.setOnResizeListener(null);
                textViewWithMinSizeFont.setUpdateSizeFontWhenLayoutChanged(false);
                textViewWithMinSizeFont = null;
            }

            //La posicion 0 es el ayuntamiento, las categorias empiezan en la 1
            int loop = Math.min(stateList.size() - 1, __MAX_CATEGORIAS__);

            // A banner that has not loaded is collapsed on every refresh. It appears here or when
            // its page finishes loading; a loaded one stays, since cargarBanner does not load it
            // again.
            visibilidadBanner(bannerCargado);

            // loop is min(size - 1, 4), and size is at least 1 because of the city-hall item.
            // Example: 6 items fill all four tiles and drop the fifth category; 3 items fill tiles
            // 1 and 2, and tiles 3 and 4 keep whatever they showed before.
            for (int i = 1; i <= loop; i++) {

                RelativeLayout catLin;
                ImageView imageView;
                AutoResizeTextView textView;

                // Position i fills tile i; loop never exceeds 4, so default only serves tile 4.
                // Each tile takes its own max-lines resource.
                switch (i) {
                    case 1:
                        catLin = catLin1;
                        imageView = image1;
                        textView = textView1;
                        textView.setMaxLines(getResources().getInteger(R.integer.maxLinesCat1));
                        break;

                    case 2:
                        catLin = catLin2;
                        imageView = image2;
                        textView = textView2;
                        textView.setMaxLines(getResources().getInteger(R.integer.maxLinesCat2));
                        break;

                    case 3:
                        catLin = catLin3;
                        imageView = image3;
                        textView = textView3;
                        textView.setMaxLines(getResources().getInteger(R.integer.maxLinesCat3));
                        break;

                    default:
                        catLin = catLin4;
                        imageView = image4;
                        textView = textView4;
                        textView.setMaxLines(getResources().getInteger(R.integer.maxLinesCat4));
                        break;

                }

                // The tag is the index into stateList, which onClick reads back.
                catLin.setTag(i);

                CategoriesItemList item = stateList.get(i);

                // Picasso loads the icon URL, scales it to fit inside the view, and shows the
                // placeholder until it arrives.
                Picasso.with(getActivity())
                        .load(item.getImage())
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.manita_carga)
                        .into(imageView);

                // getDimension gives pixels already.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.maxTamanioTextoCategoria));
                // Each title starts at the largest size and is shrunk below only when resized.
                textView.setTypeface(typeface);
                textView.setText(item.getTitle().trim());



                // Titles are shrunk only when limited to one line or when not in portrait; other
                // titles keep the largest size and are never picked. Because of the <= test, the
                // later tile wins a tie.
                if (textView.getNumMaxLines() == 1 || !Utiles.esPortrait(getActivity())) {

                    textView.resizeText();

                    if (textViewWithMinSizeFont == null || textView.getTextSize() <= textViewWithMinSizeFont.getTextSize()) {
                        textViewWithMinSizeFont = textView;
                    }
                }
            }


            //Ajustar el tamaño del texto
            if (textViewWithMinSizeFont != null) {
                // Every other title copies the smallest size now, and later size changes of this
                // view, including those after layout changes, arrive in onTextResize. Example:
                // sizes of 40, 32 and 36 px pick the 32 px title and set all four titles to 32 px.
                textViewWithMinSizeFont.setOnResizeListener(this);
                textViewWithMinSizeFont.setUpdateSizeFontWhenLayoutChanged(true);
                reajustarTextoAllTextView(textViewWithMinSizeFont);
            }


            //Restaurar estado del webView
            if(webViewBundleBanner != null){
                // With the banner already loaded in this view, it only needs to be shown. On a new
                // view bannerCargado is false, so the saved page is restored into the new WebView.
                if (bannerCargado) {
                    visibilidadBanner(true);
                } else {
                    restoreStateEstadoWebView(webViewBanner, webViewBundleBanner);
                }

                // Cleared so the saved state is used only once.
                webViewBundleBanner = null;
            }
        }
    }


    // Any exception from restoreState is caught and only logged.
    private void restoreStateEstadoWebView(WebView webView, Bundle bundle) {
        try {
            webView.restoreState(bundle);
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    @Override
    public void onClick(View v) {

        //Esto se hace para que actualice el menu
        getActivity().invalidateOptionsMenu();


        // This relies on the tag set in actualizarGUI, which holds the position in the current
        // stateList. A tile that no category of that list fills (before the first load, or past
        // the category count) does nothing.
        if (v.getTag() == null || (int) v.getTag() >= stateList.size())
            return;
        int id = (int) v.getTag();

        // The tag was already checked against stateList's size, so this index exists.
        CategoriesItemList lastSelectedItem = stateList.get(id);

        // A category with a URL opens it in ServicesDetailActivity along with the current
        // action-bar title; without a URL the category is selected and its services are shown.
        if (!"".equals(lastSelectedItem.getUrl())) {

            Intent myIntent = new Intent(getActivity(), ServicesDetailActivity.class);
            myIntent.putExtra(ServicesDetailActivity.__URL_SERVICE_EXTRA_PARA__, lastSelectedItem.getUrl());
            myIntent.putExtra(ServicesDetailActivity.__TITLE_ACITIVITY_EXTRA_PARAM__, ((MainActivity)getActivity()).getSupportActionBar().getTitle());
            // Started from the activity, so its result comes back to MainActivity with
            // REQUEST_CODE.
            getActivity().startActivityForResult(myIntent, ServicesDetailActivity.REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }else {
            MainActivity.idCategorySelected = lastSelectedItem.getId();

            // A city hall other than the installation's is stored as the selection; the
            // installation's own resets it to -1 and an empty description, which the next
            // onCreateView fills with the installation's values again.
            if(stateList.get(0).getId() != HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext)){
                HelpersPreference.getInstance().storeIdCityHallSelected(stateList.get(0).getId(),MainActivity.appContext);
                HelpersPreference.getInstance().storeDescCityHallSelected(stateList.get(0).getTitle(),MainActivity.appContext);
            }else{
                HelpersPreference.getInstance().storeIdCityHallSelected(-1,MainActivity.appContext);
                HelpersPreference.getInstance().storeDescCityHallSelected("",MainActivity.appContext);
            }

            ((MainActivity) getActivity()).replaceFrameContainer("Services");
        }
    }

    private void actualizarTextoDensidadOrientation() {
    }

    // Uses the source view's current size in pixels.
    private void reajustarTextoAllTextView(TextView newTextView) {
        reajustarTextoAllTextView(newTextView, TypedValue.COMPLEX_UNIT_PX, newTextView.getTextSize());
    }

    // Sets every title except the source; the null checks cover calls made before the titles are
    // bound.
    private void reajustarTextoAllTextView(TextView newTextView, int unit, float size) {

        if (textView1 != null && textView1 != newTextView) {
            textView1.setTextSize(unit, size);
        }

        if (textView2 != null && textView2 != newTextView) {
            textView2.setTextSize(unit, size);
        }

        if (textView3 != null && textView3 != newTextView) {
            textView3.setTextSize(unit, size);
        }

        if (textView4 != null && textView4 != newTextView) {
            textView4.setTextSize(unit, size);
        }
    }


    // Called when the listened title changes size; the new size is copied with its unit, under the
    // same lock as actualizarGUI.
    @Override
    public void onTextResize(TextView textView, int unit, float oldSize, float newSize) {
        synchronized (this) {
            reajustarTextoAllTextView(textView, unit, newSize);
        }
    }

    // Shared setup for the banner and the popup: JavaScript and DOM storage on, caching off so
    // each load goes to the network, zoom off, and file URLs denied access to other files and
    // origins.
    private void configurarWebView(WebView view) {

        WebSettings webSettings = view.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Both WebViews get their own client, and both clients read and write the same fragment
        // fields.
        view.setWebViewClient(new webViewClientBanner());

        //Si es el banner quitamos las funcionalidades de scroll
        if (view == webViewBanner) {
            view.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
        }
    }


    // Returns when the banner is loaded or no URL is stored; when offline it registers a receiver
    // whose updateConnection calls this method again.
    private void cargarBanner() {

        try {
            String url = HelpersPreference.getInstance().retrieveUrlPubli(getActivity());

            if (bannerCargado || url == null || "".equals(url))
                return;

            if (!Helpers.getInstance().isConnectedToInternet(getActivity())) {
                registerNetworkStateReceiver();
            } else {

                webViewBanner.loadUrl(url);
            }

        }catch(Exception e){
            // Failures are only printed, so the banner simply stays hidden.
            e.printStackTrace();
        }

    }

    private class webViewClientBanner extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset at each page start so an error from an earlier load does not hide this one.
            errorAlCargarBanner = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Before the banner is loaded, links navigate inside it (false). Afterwards a tap
            // opens at most one popup when online, and returning true keeps the banner on its page
            // even when no popup opens. In the popup, links always navigate in place.
            if (view == webViewBanner && bannerCargado) {
                if ((popupbanner == null && Helpers.getInstance().isConnectedToInternet(getActivity()))) {
                    inicializarPopup(url);
                }
                return true;
            }

            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only an error for the page's own URL, or one before any URL is set, counts; failed
            // sub-resources leave the banner alone.
            if (view.getUrl() == null || view.getUrl().equals(failingUrl)) {
                errorAlCargarBanner = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Same rule for API 23 and up, comparing the request URL as a string.
            if (view.getUrl() == null || view.getUrl().equals(request.getUrl().toString())) {
                errorAlCargarBanner = true;
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // On API 23 and up, paginaCargada runs here when the page first becomes visible.
            super.onPageCommitVisible(view, url);
            paginaCargada(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Below API 23 there is no onPageCommitVisible, so paginaCargada runs here; each load
            // therefore calls it once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                paginaCargada(view, url);
            }
        }

        private void paginaCargada(final WebView view, String url) {
            // On error the banner is collapsed, or for the popup only the reference is dropped so
            // the window is never shown; the progress dialog is hidden either way.
            if (errorAlCargarBanner) {
                if (view == webViewBanner) {
                    visibilidadBanner(false);
                } else {
                    popupbanner = null;
                }

                ocultarProgreso();
            } else {
                // After 250 ms the banner is revealed, or the popup is shown centered and the
                // progress dialog hidden, but only if the popup still exists and is not yet
                // showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view == webViewBanner) {
                            visualizarBanner();
                        } else {
                            if (popupbanner != null && !popupbanner.isShowing()) {
                                popupbanner.showAtLocation(layoutPopup, Gravity.CENTER, 0, 0);
                                ocultarProgreso();
                            }
                        }
                    }
                }, 250);
            }

        }
    }

    // Resolves the theme's actionBarSize to pixels and falls back to __DEFAULT_HEIGHT_ACTIONBAR__
    // when the theme lacks it.
    private int obtenerAlturaActionBar() {
        TypedValue tv = new TypedValue();

        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return __DEFAULT_HEIGHT_ACTIONBAR__;
    }

    // Makes the banner visible and animates its height to the action-bar height over 750 ms;
    // bannerCargado turns true only when the animation ends, so taps before then navigate inside
    // the banner. Once loaded, the banner is only made visible again.
    private void visualizarBanner() {

        try {

            int alturaActionBar = obtenerAlturaActionBar();
            webViewBanner.setVisibility(View.VISIBLE);

            if (!bannerCargado) {

                MyAnimator anim = new MyAnimator(webViewBanner, alturaActionBar, MyAnimator.Type.HEIGHT, 750L);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bannerCargado = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                webViewBanner.startAnimation(anim);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    // Returns when a popup already exists; otherwise the progress dialog is shown now and hidden
    // by paginaCargada once the page loads or fails.
    private void inicializarPopup(String url) {

        if (popupbanner != null)
            return;

        visualizarProgreso();

        layoutPopup = View.inflate(getActivity(), R.layout.screen_popup, null);

        popupbanner = new PopupWindow(layoutPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        RelativeLayout tooBarPopup = layoutPopup.findViewById(R.id.tooBarPopup);
        // The popup toolbar takes the color string stored in preferences.
        tooBarPopup.setBackgroundColor(Color.parseColor(HelpersPreference.getInstance().retrieveParamColor(getActivity())));

        webViewPopup = layoutPopup.findViewById(R.id.webViewPopup);
        // Not the banner, so its links navigate inside it and scrolling stays enabled.
        configurarWebView(webViewPopup);

        popupbanner.setAnimationStyle(R.style.AnimationPopupBanner);
        popupbanner.setFocusable(true);
        // However the popup is closed (its button, back or a touch outside), a later banner link
        // may open a new one.
        popupbanner.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupbanner = null;
            }
        });

        // Loading starts before the close button is wired up; the window only appears once
        // paginaCargada reports the page.
        webViewPopup.loadUrl(url);

        Button btnCerrarPopup = layoutPopup.findViewById(R.id.btn_cerrar_popup);
        btnCerrarPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also fires the dismiss listener, which clears the reference in the
                // same way.
                popupbanner.dismiss();
                popupbanner = null;
            }
        });
    }

    //Lanzar el receiver que te avisa cuando hay o no conexion
    private void registerNetworkStateReceiver() {
        // Created only when none is pending, with this fragment as its connection callback.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver(getActivity(), this, true);
        }
    }

    private void unRegisterNetworkStateReceiver() {

        try {
            if (networkStateReceiver != null) {
                // Set to null so the next offline resume registers a fresh receiver; any exception
                // is only logged.
                networkStateReceiver.unRegisterNetworkStateReceiver();
                networkStateReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "");
        }
    }

    @Override
    public void updateConnection(boolean connected) {
        // A lost connection is ignored; a restored one retries the banner, and the receiver stays
        // registered until onPause.
        if (connected)
            cargarBanner();
    }
}
