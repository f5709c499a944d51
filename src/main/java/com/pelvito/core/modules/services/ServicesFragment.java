/*
 * Shows the services of the selected city hall, read from the local SQL database and narrowed by
 * category and by a lowercase search text, while the activity's right drawer holds the search box,
 * a category list and a city hall list. actualizarCategoriasYServicios fills the category drawer
 * and resolves idCategory, then actualizarServicios starts a LoadItemsTask that reads services in
 * the background and swaps the result into stateList on the UI thread. Choosing a city hall either
 * reloads in place or sends a change request through RestTask, whose reply comes back in
 * updateChangeCityHall. The drawer, list and search views are found through the activity in
 * onViewCreated, so the listeners and reloads depend on that setup having run first.
 */
package com.pelvito.core.modules.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLDataBase;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.helpers.HelpersSQL;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.modules.categories.model.data.CategoriesData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.pelvito.core.modules.services.adapter.CategoriesSearchListAdapter;
import com.pelvito.core.modules.services.adapter.ServicesListAdapter;
import com.pelvito.core.modules.services.model.data.ServicesData;
import com.pelvito.core.modules.services.model.item.ServicesItemList;

import java.util.ArrayList;

public class ServicesFragment extends Fragment implements UpdateChangeCityHallInterface {

    public static final String TAG = "Services";
    private LinearLayout linearLayoutCityHalls;
    private ListView listViewDrawerCityHall;
    private RelativeLayout linearLayoutServices;
    private ListView listCategoriesViewDrawer;
    /**
     * Drawer rows: index 0 is the "all categories" entry, and categoriesList[i] sits at row i + 1.
     */
    private ArrayList<CategoriesItemList> categoriesItemList;

    private ListView listServicesView;
    private ServicesListAdapter myListAdapter;
    /**
     * Row 0 is always a header built from the selected city hall; the services follow from row 1.
     */
    private ArrayList<ServicesItemList> stateList;
    private RelativeLayout linearLayoutEmpty;

    /**
     * Category filter for the services query; -1 means all categories.
     */
    private int idCategory;

    //Search
    private EditText txtSearch;
    /**
     * Always kept in lowercase so it can be matched against lowercased titles and descriptions;
     * the empty string matches every service.
     */
    private String textoBusqueda = "";
    /**
     * Row of the service last opened, kept so onActivityResult can mark that same row as read.
     */
    private int positionServicioSeleccionado;

    /**
     * Written by LoadItemsTask on its background thread.
     */
    private ServicesData[] servicesList = null;
    /**
     * Indexed one lower than the drawer rows because of the "all categories" entry at row 0.
     */
    private CategoriesData[] categoriesList = null;
    /**
     * Indexed by the city hall drawer row position in the click listener.
     */
    private CityHallData[] cityHallList = null;

    /**
     * Only the newest task is kept, so a new load cancels the one still running.
     */
    private LoadItemsTask loadItemsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, the action_search item would not be delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_services_list_fragment, container, false);

        stateList = new ArrayList<>();
        // Registers this fragment as the receiver of the city hall change reply, handled in
        // updateChangeCityHall.
        RestTask.getInstance(MainActivity.appContext).setUpdateChangeCityHallInterface(this);

        // -1 means no city hall chosen yet, so the installation's own city hall id and description
        // become the selection before any query reads them.
        if (HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) == -1) {
            HelpersPreference.getInstance().storeIdCityHallSelected(HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext), MainActivity.appContext);
            HelpersPreference.getInstance().storeDescCityHallSelected(HelpersPreference.getInstance().retrieveInstallationMunDesc(MainActivity.appContext), MainActivity.appContext);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ListView inicialización.
        listServicesView = getActivity().findViewById(R.id.list_services);
        //Layout mostrado cuando no hay servicios
        linearLayoutEmpty = getActivity().findViewById(R.id.module_services_empty_content);

        // These drawer views live in the activity layout, not in this fragment's view, which is
        // why they are looked up through getActivity().
        linearLayoutServices = getActivity().findViewById(R.id.act_main_navigation_right_drawer_services);
        linearLayoutCityHalls = getActivity().findViewById(R.id.act_main_navigation_right_drawer_city_halls);
        listCategoriesViewDrawer = getActivity().findViewById(R.id.act_main_navigation_right_drawer_list_services);
        listViewDrawerCityHall = getActivity().findViewById(R.id.act_main_navigation_right_drawer_list_city_halls);

        LinearLayout linearLayoutRigthDrawer = getActivity().findViewById(R.id.act_main_navigation_right_drawer);
        String strColor = HelpersPreference.getInstance().retrieveParamColor(getActivity().getBaseContext());
        // Color.parseColor throws IllegalArgumentException if the stored color string is not in a
        // format it accepts.
        linearLayoutRigthDrawer.setBackgroundColor(Color.parseColor(strColor));
        // The alpha comes from an integer resource and applies only to the drawer background, not
        // to its children.
        linearLayoutRigthDrawer.getBackground().setAlpha(getResources().getInteger(R.integer.transparency_menu));

        //--------------- Right Cities Drawer -----------------------------------------------------------------------------------------------------
        cityHallList = (new SQLCityHall(MainActivity.appContext)).readAllCityHalls(HelpersPreference.getInstance().retrieveInstallationLanguage(MainActivity.appContext));
        // Category chosen elsewhere in the activity; actualizarCategoriasYServicios later resets
        // it to -1 if the current city hall has no such category.
        idCategory = MainActivity.idCategorySelected;

        // Order matters: the search text and drawer weights are set first, the category drawer
        // then fixes idCategory before the service load, and the listeners are added once the
        // lists exist.
        configurarBusqueda();
        changeDataRightDrawer(0,1);

        actualizarCategoriasYServicios();
        configurarListener();

        ((MainActivity) getActivity()).setRigthDrawer(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    /*
     * Solo nos interesa cuando el resultado ha sido correcto.
     */
        if ((requestCode == ServicesDetailActivity.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            // Only a detail screen opened from this list and closed with RESULT_OK marks the
            // service as read.
            detallesServicioLeido();
        }
    }

    //Metodo para la búsqueda
    private void configurarBusqueda() {
        // The listener is added only after the text is reset to empty, so that setText does not
        // start a reload.
        this.txtSearch = getActivity().findViewById(R.id.act_main_navigation_right_drawer_search);
        this.txtSearch.setHint(R.string.action_search);
        //asignamos el texto buscado ala EditText
        textoBusqueda = "";
        this.txtSearch.setText(textoBusqueda);
        this.txtSearch.addTextChangedListener(txtSearchWatcher);
    }

    /**
     * Marks the chosen row as read in both the list item and the adapter, then hides the "new"
     * icon directly if the row is on screen.
     */
    private void detallesServicioLeido() {
        // A loaded value of 1 means unread; rows already at 0 are left alone.
        if (stateList.get(positionServicioSeleccionado).getLoaded() == 1) {
            stateList.get(positionServicioSeleccionado).setLoaded(0);
            myListAdapter.detallesServicioLeido(positionServicioSeleccionado);

            try {
                int primero = listServicesView.getFirstVisiblePosition();
                int ultimo = listServicesView.getLastVisiblePosition();
                for (int index = primero; index <= ultimo; ++index) {
                    if (positionServicioSeleccionado == index) {
                        // ListView children cover only the visible rows, so the child index is the
                        // row position minus the first visible position; for example, with row 5
                        // first on screen and row 7 chosen, this is child 2.
                        View vistaNoticia = listServicesView.getChildAt(index
                                - primero);
                        if (vistaNoticia != null) {
                            if (vistaNoticia != null) {
                                ImageView imageView = ((ImageView) vistaNoticia
                                        .findViewById(R.id.item_services_new));
                                imageView.setVisibility(View.INVISIBLE);
                                imageView.invalidate();
                            }
                        }
                        break;
                    }
                }

            } catch (Exception e) {
            }
        }
    }
    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view, so the watcher is removed
        // first; otherwise it would keep reloading this fragment. Clearing the text after removal
        // triggers no reload.
        if (this.txtSearch != null) {
            this.txtSearch.removeTextChangedListener(txtSearchWatcher);
            this.txtSearch.setText("");
            textoBusqueda = "";
        }
        super.onDestroyView();
    }

    //Metodo para actualizar servicios
    public void actualizarServicios() {
        //Controlamos en caso de que haya mas de una AsyncTask en ejecución
        if (loadItemsTask != null &&
                loadItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) also interrupts the worker thread. A cancelled task gets onCancelled
            // instead of onPostExecute, so its partial list never replaces stateList.
            loadItemsTask.cancel(true); //Cancelamos el proceso
        }
        loadItemsTask = new LoadItemsTask();
        // SERIAL_EXECUTOR runs the tasks one at a time, so a new load starts only after the
        // previous doInBackground returns.
        loadItemsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_search is handled here; it opens the right drawer if it is closed and closes
        // it if it is open.
        final int idSeleccionado = item.getItemId();
        if (idSeleccionado == R.id.action_search) {
            if (!MainActivity.menuLateral.isDrawerOpen(GravityCompat.END)){
                // Before opening, the drawer is reset to show only the categories block, with the
                // city hall block collapsed.
                changeDataRightDrawer(0,1);
                ((MainActivity) getActivity()).toggleRightDrawer(true);
            } else {
                ((MainActivity) getActivity()).toggleRightDrawer(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Controlamos en caso de que haya mas de una AsyncTask en ejecución
        if (loadItemsTask != null &&
                loadItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Stops a pending load so its onPostExecute does not run after the fragment is
            // destroyed.
            loadItemsTask.cancel(true);  // Cancelamos el proceso
        }
    }

    @Override
    public void updateChangeCityHall(int result, String resultDesc, ParamsData param, ArrayList<CategoryData> categoriesDataList, ArrayList<CategoryItemData> categoriesItemDataList, ArrayList<ServiceData> servicesDataList, ArrayList<ServiceItemData> servicesItemDataList) {
        // Called by RestTask with the reply to changeCityHall. On WS_CODE_OK, the received data is
        // stored and the screen is rebuilt. Any other code only shows resultDesc in a toast.
        if (result == WS_Code.WS_CODE_OK) {
            // Local tables are replaced only for a selected city hall other than the
            // installation's own. The click listener stores the new selection before sending the
            // request, so this reads the city hall that was asked for.
            if (HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) != -1 && HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) != HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext)) {
                SQLDataBase sqLiteDataBase = new SQLDataBase(MainActivity.appContext);
                //Borro los datos del municipio seleccionado y guardo los recibidos.
                sqLiteDataBase.deleteDataTables(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext));

                // The four saves run after the delete, so the selected city hall's tables hold
                // only the freshly received rows.
                HelpersSQL.getInstance().saveCategoryData(categoriesDataList, MainActivity.appContext);
                HelpersSQL.getInstance().saveCategoryItemData(categoriesItemDataList, MainActivity.appContext);
                HelpersSQL.getInstance().saveServiceData(servicesDataList, 0,MainActivity.appContext);
                HelpersSQL.getInstance().saveServiceItemData(servicesItemDataList, MainActivity.appContext);
            }
            //Si cambio el idMunicipio tengo que cambiar el menú.
            if (HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext) != HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext)) {
                ((MainActivity) getActivity()).reloadMenu(false);
            } else {
                ((MainActivity) getActivity()).reloadMenu(true);
            }
            // The category chosen earlier may not exist in the new city hall, so the shared
            // selection is cleared.
            MainActivity.idCategorySelected = -1;
            // When the server parameters ask for a categories screen (withCat = 1), the frame is
            // switched to "Categories" instead of reloading this list.
            if (param.getWithCat() != 1){

                idCategory = -1;
                // The new city hall's categories fill the drawer, and its services the list.
                actualizarCategoriasYServicios();
            }else{
                ((MainActivity) getActivity()).replaceFrameContainer("Categories");
            }
        } else {
            //Mostramos un mensaje en el toast
            Helpers.getInstance().showToast(getActivity(), resultDesc, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the new rows in stateListTmp without touching stateList, which the adapter is
     * showing, until onPostExecute swaps them in.
     */
    private class LoadItemsTask extends AsyncTask<Void, ServicesItemList, Void> {
        /**
         * Filled only on the UI thread, through onProgressUpdate.
         */
        ArrayList<ServicesItemList> stateListTmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stateListTmp = new ArrayList<>();
        }

        @Override
        protected void onCancelled() {
            // Drops the rows of a cancelled load.
            stateListTmp.clear();
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SQLService sqlService = new SQLService(MainActivity.appContext);
            //Cargamos de la BBDD el listado de servicios del fragment
            if (HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) == -1) {
                // With no city hall selected, the installation's city hall is queried, as in
                // actualizarCategoriasYServicios.
                servicesList = sqlService.readAllServicesFragment(idCategory, HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext), HelpersPreference.getInstance().retrieveInstallationLanguage(MainActivity.appContext));
            } else {
                servicesList = sqlService.readAllServicesFragment(idCategory, HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext), HelpersPreference.getInstance().retrieveInstallationLanguage(MainActivity.appContext));
            }

            // El primer elemento de la lista es el municipio seleccionado
            ServicesItemList servicesItemListTmp = new ServicesItemList(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext), HelpersPreference.getInstance().retrieveDescCityHallSelected(MainActivity.appContext), "", "", 0, 0);
            // The header is published first, so it always ends up at index 0 of the new list, even
            // when no service matches.
            publishProgress(servicesItemListTmp);

            // A null or empty result leaves only the header, and displayLayouts then shows the
            // empty layout.
            if (servicesList != null && servicesList.length > 0) {
                //Rellenamos el array de servicios, copiándolo desde el resultado de la consulta
                for (ServicesData servicios : servicesList) {
                    // The match is a substring test on the lowercased title or description. For
                    // example, a search of "agua" matches the title "Recogida de Agua". An empty
                    // search matches all services.
                    if (servicios.getServicesTitle().toLowerCase().contains(textoBusqueda) || servicios.getServicesDescription().toLowerCase().contains(textoBusqueda)) {
                        servicesItemListTmp = new ServicesItemList(servicios.getServicesId(), servicios.getServicesTitle(), servicios.getServicesDescription(), servicios.getServicesIcon(), servicios.getServicesSecurity(), servicios.getServicesLoaded());
                        //Publicamos el servicio para añadirlo a la lista temporal
                        publishProgress(servicesItemListTmp);
                    }
                }
            }

            return null;
        }

        /* Puede ser consultado desde la UI Thread durante el procesamiento
         * en segundo plano a través de publishProgress. Cada una de las
         * llamadas a publishProgress produce que se ejecute esta rutina.
         */
        @Override
        protected void onProgressUpdate(ServicesItemList... item) {
            //Añadimos el elemento a la lista temporal.
            stateListTmp.add(item[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            //Una vez terminada la carga de los servicios, actualizamos la lista y el título
            // The old list is emptied here, on the UI thread, right before the new one replaces it.
            stateList.clear();
            // The adapter is given the new list object in rechargeListView, so it does not depend
            // on the cleared one.
            stateList = stateListTmp;
            rechargeListView();
            displayLayouts();

            // The title uses the drawer row, which is the categoriesList index plus one. With -1
            // (all categories), the activity's main description is used instead.
            if (idCategory != -1) {
                // Change title.
                getActivity().setTitle(categoriesItemList.get(obtenerPosiconCategoriaSeleccionada() + 1).getTitle());
            } else {
                // Change title.
                getActivity().setTitle(MainActivity.descMain);
            }
        }
    }

    /**
     * The weights split the drawer height between the city hall and categories blocks, and the
     * height of 0 lets the weights alone decide. For example, (0, 1) collapses the city halls and
     * gives the categories all the space.
     */
    private void changeDataRightDrawer(int ponderacionInt, int ponderacionServ) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, ponderacionInt);
        linearLayoutCityHalls.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, ponderacionServ);
        linearLayoutServices.setLayoutParams(params2);
    }

    private void displayLayouts() {
        // The threshold is more than 1 because row 0 is always the city hall header. A list
        // holding only the header counts as empty.
        if (stateList != null && stateList.size() > 1) {
            linearLayoutEmpty.setVisibility(View.INVISIBLE);
        } else {
            linearLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void rechargeListView() {
        if (stateList != null) {
            // The adapter is created once and bound to the ListView; later loads pass it the new
            // list through updateServicios.
            if (myListAdapter == null) {
                myListAdapter = new ServicesListAdapter(getActivity(), R.layout.list_item_services, stateList);
                //Asignamos el adaptador a la lista de servicios
                listServicesView.setAdapter(myListAdapter);
                listServicesView.setTextFilterEnabled(true);
            } else {
                myListAdapter.updateServicios(stateList);
            }
        }
    }

    /**
     * Rebuilds the category drawer for the selected city hall, checks the row of the current
     * category and then reloads the services.
     */
    public void actualizarCategoriasYServicios() {

        CategoriesSearchListAdapter categoriesItemListAdapter;
        SQLCategory sqlCategory = new SQLCategory(MainActivity.appContext);
        //Cargamos de la BBDD el listado de categorias del fragment
        if (HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext) == -1) {
            categoriesList = sqlCategory.readAllCategoriesFragment(HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext), HelpersPreference.getInstance().retrieveInstallationLanguage(MainActivity.appContext));
        } else {
            categoriesList = sqlCategory.readAllCategoriesFragment(HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext), HelpersPreference.getInstance().retrieveInstallationLanguage(MainActivity.appContext));
        }
        //Objetos categoriesList en el listado de categorias del menú lateral derecho.
        categoriesItemList = new ArrayList<>();
        //Opcion de todas las categorias
        categoriesItemList.add(new CategoriesItemList(0, getResources().getString(R.string.all_categories), "", "", 0, ""));
        // A null category result still leaves the "all categories" row, so the drawer is never
        // empty.
        if (categoriesList != null) {
            for (CategoriesData categories : categoriesList) {
                categoriesItemList.add(new CategoriesItemList(categories.getCategoriesId(), categories.getCategoriesTitle(), categories.getCategoriesDescription(), categories.getCategoriesIcon(), 0, categories.getCategoriesUrl()));
            }
        }

        //Rellenamos el adaptador con el array de objetos categorias
        categoriesItemListAdapter = new CategoriesSearchListAdapter(getActivity(), R.layout.right_drawer_categories_row, categoriesItemList);
        //Asignamos el adaptador a la lista del menú lateral derecho que contiene todas las categorias
        listCategoriesViewDrawer.setAdapter(categoriesItemListAdapter);

        // Keeps idCategory only if the current city hall has that category. For example, an id of
        // 12 from another city hall is not found, so it becomes -1 and every service is shown.
        int posicionCategoria = obtenerPosiconCategoriaSeleccionada();
        if (posicionCategoria != -1) {
            idCategory = categoriesList[posicionCategoria].getCategoriesId();
        } else {
            idCategory = -1;
        }

        // With a position of -1, this checks row 0, the "all categories" entry.
        listCategoriesViewDrawer.setItemChecked(posicionCategoria + 1, true);
        actualizarServicios();
    }

    private void configurarListener() {

        //Agregamos el evento onItemClick a la lista
        listCategoriesViewDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is "all categories"; any other row maps to categoriesList[position - 1]
                // because of that first entry.
                if (position == 0) {
                    idCategory = -1;
                } else {
                    idCategory = categoriesList[position - 1].getCategoriesId();
                }
                actualizarServicios();
            }
        });

        //Agregamos el evento onItemClick a la lista
        listViewDrawerCityHall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a city hall other than the installation's own needs a server round
                // trip, whose reply is handled in updateChangeCityHall. Choosing the
                // installation's own city hall is handled locally.
                if (HelpersPreference.getInstance().retrieveInstallationMunId(MainActivity.appContext) != cityHallList[position].getIdMunicipio()) {
                    // Without a connection the request is not sent and the stored selection stays
                    // as it was.
                    if (Helpers.getInstance().isConnectedToInternet(getActivity())) {
                        HelpersPreference.getInstance().storeIdCityHallSelected(cityHallList[position].getIdMunicipio(), MainActivity.appContext);
                        HelpersPreference.getInstance().storeDescCityHallSelected(cityHallList[position].getDescMunicipio(), MainActivity.appContext);

                        // The selection is stored before this request so that updateChangeCityHall
                        // can read the chosen city hall.
                        ChangeCityHallData changeCityHall = new ChangeCityHallData(HelpersPreference.getInstance().retrieveInstallationId(MainActivity.appContext), HelpersPreference.getInstance().retrieveIdCityHallSelected(MainActivity.appContext), "", "");
                        RestTask.getInstance(MainActivity.appContext).changeCityHall(changeCityHall);
                    } else {
                        ((MainActivity) getActivity()).replaceFrameContainer("Offline");
                    }
                } else {
                    HelpersPreference.getInstance().storeIdCityHallSelected(cityHallList[position].getIdMunicipio(), MainActivity.appContext);
                    HelpersPreference.getInstance().storeDescCityHallSelected(cityHallList[position].getDescMunicipio(), MainActivity.appContext);
                    //Si cambio el idMunicipio tengo que cambiar el menú.
                    ((MainActivity) getActivity()).reloadMenu(true);

                    // The stored withCat parameter decides, as in updateChangeCityHall, whether to
                    // reload the list here or switch to the categories screen.
                    if(HelpersPreference.getInstance().retrieveParamWithCat(MainActivity.appContext) != 1) {
                        actualizarCategoriasYServicios();
                    }else{
                        MainActivity.idCategorySelected = -1;
                        ((MainActivity) getActivity()).replaceFrameContainer("Categories");
                    }
                }

                // The row is checked and the drawer closed in every branch, including the offline
                // one.
                ListView lv = (ListView) parent;
                lv.setItemChecked(position, true);

                ((MainActivity) getActivity()).toggleRightDrawer(false);
            }
        });

        //Agregamos el evento onItemClick a la lista
        this.listServicesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The options menu is rebuilt on every row click, including clicks on the header
                // row.
                getActivity().invalidateOptionsMenu();
                //Cogemos la posicion seleccionada
                positionServicioSeleccionado = position;
                // Row 0 is the city hall header and opens nothing.
                if (position != 0) {
                    // The header's id and title are stored again as the selected city hall before
                    // the detail screen opens.
                    HelpersPreference.getInstance().storeIdCityHallSelected(stateList.get(0).getId(), MainActivity.appContext);
                    HelpersPreference.getInstance().storeDescCityHallSelected(stateList.get(0).getTitle(), MainActivity.appContext);
                    //Activamos el servicio del detalle.
                    Intent i = new Intent(getActivity(),
                            ServicesDetailActivity.class);

                    i.putExtra(ServicesDetailActivity.__ID_SERVICE_EXTRA_PARA__, stateList.get(position).getId());
                    // The detail screen receives the current action bar title, either the category
                    // title or the main description.
                    i.putExtra(ServicesDetailActivity.__TITLE_ACITIVITY_EXTRA_PARAM__, ((MainActivity) getActivity()).getSupportActionBar().getTitle());

			/*
			 * Mostramos el detalle de la actividad y lo actualizamos en caso
			 * de que cambie.
			 */
                    getActivity().startActivityForResult(i, ServicesDetailActivity.REQUEST_CODE);
                    // The slide animation applies to the detail screen's entry.
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            }
        });
    }

    /**
     * Returns the index of idCategory in categoriesList, or -1 if there is no list or no match.
     * Callers add 1 to turn the index into a drawer row.
     */
    private int obtenerPosiconCategoriaSeleccionada() {
        int posicionCategoria = -1;

        if (categoriesList != null) {
            for (int i = 0; i < categoriesList.length; i++) {
                if (categoriesList[i].getCategoriesId() == idCategory) {
                    posicionCategoria = i;
                    break;
                }
            }
        }
        return posicionCategoria;
    }

    /**
     * Reloads the services on each text change. The comparison uses the stored lowercased text, so
     * typing "A" where "a" was stored still counts as a change and reloads the same results.
     */
    TextWatcher txtSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!textoBusqueda.equals(s.toString())) {
                textoBusqueda = s.toString();
                textoBusqueda = textoBusqueda.toLowerCase();
                actualizarServicios();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
