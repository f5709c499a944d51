/*
 * Requests the app's initial data from the remote service, sending the stored installation id as
 * the "ID" parameter, and reports the result to one static listener. initializationService binds
 * this instance's DataLoader to it and starts the asynchronous Retrofit call. On an OK response
 * the callback stores the notification and publicity URLs, the params, and menu, category and
 * service lists parsed from rows of untyped values, each mapped by column position.
 * initializationFinish then hands every stored field to the listener. A failed request with a
 * bound target is reported with the communication-error code, and there is no connectivity check
 * before the request.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.InitializationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Servicio Web de inicializacion
 */
public class InitializationService
{
    // Variables de instancia
    private Context appContext;
    /**
     * Each service instance owns one loader, which is pointed at this instance before every
     * request.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so the listener set last receives results from every InitializationService instance;
     * while it is null, results are dropped.
     */
    private static UpdateInitializationInterface updateInitializationInterface;

    /**
     * Filled by the response callback and read only by initializationFinish. They are not reset
     * between calls, so a non-OK or failed response reports the URLs and lists left from an
     * earlier successful call, or null if there was none.
     */
    private int code;
    private String msg;
    private String urlNoti;
    private String urlPubli;
    private ParamsData paramsData;
    private ArrayList<MenuData> listMenuData;
    private ArrayList<MenuItemData> listMenuItemData;
    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;

    // Constructores
    public InitializationService(Context context)
    {
        this.appContext = context;
    }

    // Metodos Publicos

    /**
     * Set interfaz
     *
     * @param interfaceInitialization Interfaz
     */
    public static void setUpdateInterface(final UpdateInitializationInterface interfaceInitialization)
    {
        updateInitializationInterface = interfaceInitialization;
    }

    /**
     * Llamada al servicio
     */
    public void initializationService()
    {
        // setTarget must run first, because initialization reads the target's context to get the
        // installation id and writes its results into the target.
        this.dataLoader.setTarget(this);
        this.dataLoader.initialization(this.getRestClient());
    }

    // Metodos Privados

    /**
     * Metodo que se ejecuta tras finalizar el servicio
     */
    private void initializationFinish()
    {
        // With no listener registered, the gathered results are discarded.
        if (updateInitializationInterface != null)
            updateInitializationInterface
                    .updateInitialization(
                            this.code,
                            this.msg,
                            this.urlNoti,
                            this.urlPubli,
                            this.paramsData,
                            this.listMenuData,
                            this.listMenuItemData,
                            this.listCategoryData,
                            this.listCategoryItemData,
                            this.listServiceData,
                            this.listServiceItemData
                    );
    }

    /**
     * Devuelve la instancia del RestClient
     *
     * @return RestClient
     */
    private RetroClient getRestClient()
    {
        // The shared RetroClient for this context provides the RestService used by the loader.
        return RetroClient.getInstance(this.appContext);
    }


    /**
     * Runs the request and converts the response rows, writing straight into the target's private
     * fields.
     */
    public static class DataLoader
    {
        InitializationService target;

        public void setTarget(final InitializationService target)
        {
            this.target = target;
        }

        /**
         * Returns immediately; the outcome arrives later through the callback, which ends in
         * initializationFinish for both success and failure when a target is bound.
         */
        public void initialization(final RetroClient restClient)
        {
            RestService restService = restClient.getRestService();
            // The only request parameter is the installation id, converted to text under the key
            // "ID".
            Map<String, String> params = new HashMap<>();

            // ID device
            params.put(
                    "ID",
                    String.valueOf(HelpersPreference.getInstance().retrieveInstallationId(this.target.appContext)));

            // Asynchronous call; nothing after this line waits for the response.
            restService.initializationApp(params, new Callback<InitializationResponse>()
            {
                @Override
                public void success(InitializationResponse initializationResponse, Response response)
                {
                    // Without a bound target the response is ignored.
                    if (DataLoader.this.target == null)
                        return;

                    // Code and message are recorded for any response, so the listener can tell a
                    // server-side rejection apart from a communication error.
                    DataLoader.this.target.code = initializationResponse.getCode();
                    DataLoader.this.target.msg = initializationResponse.getMsg();

                    // Only an OK response replaces the URLs, params and lists; otherwise they keep
                    // their earlier values.
                    if (initializationResponse.getCode() == WS_Code.WS_CODE_OK)
                    {
                        DataLoader.this.target.urlNoti = initializationResponse.getUrlnoti();
                        DataLoader.this.target.urlPubli = initializationResponse.getUrlpubli();
                        DataLoader.this.transferParamData(initializationResponse.getParams());
                        DataLoader.this.transferMenuData(initializationResponse.getMenu());
                        DataLoader.this.transferMenuItemData(initializationResponse.getMenu_items());
                        DataLoader.this.transferCategoriesData(initializationResponse.getCategories());
                        DataLoader.this.transferCategoriesItemsData(initializationResponse.getCat_items());
                        DataLoader.this.transferServicesData(initializationResponse.getServices());
                        DataLoader.this.transferServicesItemsData(initializationResponse.getServ_items());
                    }

                    // Runs for every response, whatever its code.
                    DataLoader.this.target.initializationFinish();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    // Without a bound target the failure is ignored.
                    if (DataLoader.this.target == null)
                        return;

                    // Every failure with a bound target is reported with this code; msg keeps its
                    // earlier value.
                    DataLoader.this.target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    DataLoader.this.target.initializationFinish();
                }
            });
        }

        /**
         * Metodo para transferir data
         *
         * @param o Objeto
         */
        private void transferParamData(final ArrayList<Object> o)
        {
            // ParamsData is only created when at least one row exists, so null or empty input
            // leaves paramsData as it was, which is null on the first call. Only the first row is
            // used: column 0 is withCat, 1 is logo and 2 is color. Numbers pass through text and a
            // double before the int cast, so "1.0" becomes 1. Null columns leave defaults.
            if (o != null && o.size() > 0)
            {
                List<Object> aux = (List<Object>) o.get(0);

                this.target.paramsData = new ParamsData();
                if (aux.get(0) != null)
                    this.target.paramsData.setWithCat((int) Double.parseDouble(String.valueOf(aux.get(0))));
                if (aux.get(1) != null)
                    this.target.paramsData.setLogo(String.valueOf(aux.get(1)));
                if (aux.get(2) != null)
                    this.target.paramsData.setColor(String.valueOf(aux.get(2)));
            }
        }

        /**
         * Metodo para transferir menus
         *
         * @param o
         */
        private void transferMenuData(final ArrayList<Object> o)
        {
            // A new list is built each time. Rows must have at least seven columns, in the order
            // idMun, idMenu, order, type, icon, url and dateUpdate. A null column leaves that
            // field at the data class's default.
            this.target.listMenuData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    MenuData menuData = new MenuData();

                    if (aux.get(0) != null)
                        menuData.setIdMun((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        menuData.setIdMenu((int) Double.parseDouble(String.valueOf(aux.get(1))));
                    if (aux.get(2) != null)
                        menuData.setOrder((int) Double.parseDouble(String.valueOf(aux.get(2))));
                    if (aux.get(3) != null)
                        menuData.setType((int) Double.parseDouble(String.valueOf(aux.get(3))));
                    if (aux.get(4) != null)
                        menuData.setIcon(String.valueOf(aux.get(4)));
                    if (aux.get(5) != null)
                        menuData.setUrl(String.valueOf(aux.get(5)));
                    if (aux.get(6) != null)
                        menuData.setDateUpdate((int) Double.parseDouble(String.valueOf(aux.get(6))));
                    // The eighth column (idNativo) is optional and read only when the row is long
                    // enough.
                    if (aux.size() > 7)
                        if (aux.get(7) != null)
                            menuData.setIdNativo((int) Double.parseDouble(String.valueOf(aux.get(7))));

                    this.target.listMenuData.add(menuData);
                }
            }
        }

        /**
         * Metodo para transferir menus items
         *
         * @param o
         */
        private void transferMenuItemData(final ArrayList<Object> o)
        {
            // Row columns are 0 idMenu, 1 title and 2 lng. Null columns are skipped instead of
            // becoming the text "null".
            this.target.listMenuItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    MenuItemData menuItemData = new MenuItemData();

                    if (aux.get(0) != null)
                        menuItemData.setIdMenu((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        menuItemData.setTitle(String.valueOf(aux.get(1)));
                    if (aux.get(2) != null)
                        menuItemData.setLng(String.valueOf(aux.get(2)));

                    this.target.listMenuItemData.add(menuItemData);
                }
            }
        }

        /**
         * Metodo para transferir categorias
         *
         * @param o
         */
        private void transferCategoriesData(final ArrayList<Object> o)
        {
            // Row columns are 0 idMun, 1 idCat, 2 order, 3 icon, 4 dateUpdate and 5 url. Each
            // column is null-checked, but rows must still have six entries.
            this.target.listCategoryData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    CategoryData categoryData = new CategoryData();

                    if (aux.get(0) != null)
                        categoryData.setIdMun((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        categoryData.setIdCat((int) Double.parseDouble(String.valueOf(aux.get(1))));
                    if (aux.get(2) != null)
                        categoryData.setOrder((int) Double.parseDouble(String.valueOf(aux.get(2))));
                    if (aux.get(3) != null)
                        categoryData.setIcon(String.valueOf(aux.get(3)));
                    if (aux.get(4) != null)
                        categoryData.setDateUpdate((int) Double.parseDouble(String.valueOf(aux.get(4))));
                    if (aux.get(5) != null)
                        categoryData.setUrl(String.valueOf(aux.get(5)));

                    this.target.listCategoryData.add(categoryData);
                }
            }
        }

        /**
         * Metodo para transferir categorias items
         *
         * @param o
         */
        private void transferCategoriesItemsData(final ArrayList<Object> o)
        {
            // Row columns are 0 idCat, 1 title, 2 description and 3 lng. Any of them may be null
            // and is then left unset.
            this.target.listCategoryItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    CategoryItemData categoryItemData = new CategoryItemData();

                    if (aux.get(0) != null)
                        categoryItemData.setIdCat((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        categoryItemData.setTitle(String.valueOf(aux.get(1)));
                    if (aux.get(2) != null)
                        categoryItemData.setDescription(String.valueOf(aux.get(2)));
                    if (aux.get(3) != null)
                        categoryItemData.setLng(String.valueOf(aux.get(3)));

                    this.target.listCategoryItemData.add(categoryItemData);
                }
            }
        }

        /**
         * Metodo para transferir Servicios
         *
         * @param o
         */
        private void transferServicesData(final ArrayList<Object> o)
        {
            // Each row needs nine columns: 0 idMun, 1 idCat, 2 idServ, 3 order, 4 security, 5
            // type, 6 icon, 7 url and 8 dateUpdate. Numeric columns such as "3.0" become 3.
            this.target.listServiceData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    ServiceData serviceData = new ServiceData();

                    if (aux.get(0) != null)
                        serviceData.setIdMun((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        serviceData.setIdCat((int) Double.parseDouble(String.valueOf(aux.get(1))));
                    if (aux.get(2) != null)
                        serviceData.setIdServ((int) Double.parseDouble(String.valueOf(aux.get(2))));
                    if (aux.get(3) != null)
                        serviceData.setOrder((int) Double.parseDouble(String.valueOf(aux.get(3))));
                    if (aux.get(4) != null)
                        serviceData.setSecurity((int) Double.parseDouble(String.valueOf(aux.get(4))));
                    if (aux.get(5) != null)
                        serviceData.setType((int) Double.parseDouble(String.valueOf(aux.get(5))));
                    if (aux.get(6) != null)
                        serviceData.setIcon(String.valueOf(aux.get(6)));
                    if (aux.get(7) != null)
                        serviceData.setUrl(String.valueOf(aux.get(7)));
                    if (aux.get(8) != null)
                        serviceData.setDateUpdate((int) Double.parseDouble(String.valueOf(aux.get(8))));

                    this.target.listServiceData.add(serviceData);
                }
            }
        }

        /**
         * Metodo para transferir Servicios Items
         *
         * @param o
         */
        private void transferServicesItemsData(final ArrayList<Object> o)
        {
            // Row columns are 0 idServ, 1 title, 2 description and 3 lng. Each one is optional,
            // but a row shorter than four entries cannot be read.
            this.target.listServiceItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    ServiceItemData serviceItemData = new ServiceItemData();

                    if (aux.get(0) != null)
                        serviceItemData.setIdServ((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    if (aux.get(1) != null)
                        serviceItemData.setTitle(String.valueOf(aux.get(1)));
                    if (aux.get(2) != null)
                        serviceItemData.setDescription(String.valueOf(aux.get(2)));
                    if (aux.get(3) != null)
                        serviceItemData.setLng(String.valueOf(aux.get(3)));

                    this.target.listServiceItemData.add(serviceItemData);
                }
            }
        }
    }
}
