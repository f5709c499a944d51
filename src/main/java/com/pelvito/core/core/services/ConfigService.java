/*
 * Sends a configuration change (ConfigData) to the remote service through Retrofit and reports the
 * outcome to one static listener. configService binds this instance's DataLoader to it and starts
 * the request. The asynchronous callback writes the response code and message into this instance's
 * fields. For a MUNICIPIO change it also writes the params, menus, categories and services parsed
 * from the response, and for an ALERTAS change it updates notification settings. configFinish then
 * passes every stored field to the listener. Each response section arrives as rows of untyped
 * values, which the transfer methods map into data objects by column position.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.core.ws_enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.interfaces.UpdateConfigInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.InitializationResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Servicio Web de configuracion
 */
public class ConfigService
{
    // Variables de instancia
    private Context appContext;
    /**
     * One loader per service instance, reused on every call; its target is set again before each
     * request.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so every ConfigService instance reports to whichever listener was set last; while it
     * is null, configFinish drops results silently.
     */
    private static UpdateConfigInterface updateConfigInterface;

    /**
     * Result fields are written by the callback and read only by configFinish. They are never
     * cleared between calls, so a response that does not overwrite them passes on earlier values.
     * For example, an ALERTAS call reports the lists from an earlier MUNICIPIO call, and a failure
     * reports the previous msg.
     */
    private WS_TipoModificacionConfig tipoModificacion;
    private int code;
    private String msg;
    private int noti;
    private ParamsData paramsData;
    private ArrayList<MenuData> listMenuData;
    private ArrayList<MenuItemData> listMenuItemData;
    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;
    /**
     * Taken from the request's language before the request is sent, so it is reported even when
     * the request fails.
     */
    private String langSelected;

    // Constructores
    public ConfigService(Context context)
    {
        this.appContext = context;
    }

    // Metodos Publicos

    /**
     * Set interfaz
     *
     * @param interfaceConfig Interfaz
     */
    public static void setUpdateInterface(final UpdateConfigInterface interfaceConfig)
    {
        updateConfigInterface = interfaceConfig;
    }

    /**
     * Llamada al servicio
     *
     * @param o Data
     */
    public void configService(final ConfigData o, final WS_TipoModificacionConfig wsTipo, final boolean error)
    {
        // Must precede config, because config reads the target's context and writes its results
        // into the target's fields.
        this.dataLoader.setTarget(this);
        // The error flag decides whether offline and failed requests are reported to the listener
        // at all.
        this.dataLoader.config(o, wsTipo, error, this.getRestClient());
    }


    // Metodos Privados

    /**
     * Metodo que se ejecuta tras finalizar el servicio
     */
    private void configFinish()
    {
        // With no listener registered, the gathered results are discarded.
        if (updateConfigInterface != null)
            updateConfigInterface.updateConfig(
                    this.code,
                    this.msg,
                    this.langSelected,
                    this.noti,
                    this.paramsData,
                    this.listMenuData,
                    this.listMenuItemData,
                    this.listCategoryData,
                    this.listCategoryItemData,
                    this.listServiceData,
                    this.listServiceItemData,
                    this.tipoModificacion);
    }

    /**
     * Devuelve la instancia del RestClient
     *
     * @return RestClient
     */
    private RetroClient getRestClient()
    {
        // The shared RetroClient for this context supplies the Retrofit service used by
        // DataLoader.
        return RetroClient.getInstance(this.appContext);
    }

    /**
     * Performs the request and parsing, writing directly into the target's private fields, which
     * the nested class is allowed to reach.
     */
    public static class DataLoader
    {
        ConfigService target;
        WS_TipoModificacionConfig tipoModificacion;

        /**
         * Must be called before config, which dereferences the target.
         */
        public void setTarget(final ConfigService target)
        {
            this.target = target;
        }

        /**
         * Sends the request asynchronously and returns at once. The results reach the listener
         * later through configFinish, or not at all when error is false and the device is offline
         * or the request fails.
         */
        public void config(final ConfigData o, final WS_TipoModificacionConfig wsTipo, final boolean error, final RetroClient restClient)
        {
            // For an ALERTAS change with error false, the force-change flag is raised before the
            // connectivity check. Only a successful ALERTAS response lowers it again, so the flag
            // stays raised if the device is offline or the request fails.
            if (wsTipo == WS_TipoModificacionConfig.ALERTAS && !error)
            {
                HelpersNotifications.getInstance(this.target.appContext).setForceChangeNotification(true);
            }

            // Sin conexion solo se notifica si el cambio es manual
            if (Helpers.getInstance().isConnectedToInternet(this.target.appContext) == false)
            {
                // When offline, the listener is told about a communication error only if error is
                // true. Otherwise the call ends silently without contacting the server.
                if (this.target != null && error)
                {
                    this.target.tipoModificacion = wsTipo;
                    this.target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    this.target.configFinish();
                }

                // Returning here sends no request and leaves langSelected unchanged.
                return;
            }

            // Recorded before the call, so the reported language is the requested one whatever the
            // outcome.
            this.target.langSelected = o.getLng();

            restClient.getRestService().config(o, new Callback<InitializationResponse>()
            {
                @Override
                public void success(InitializationResponse initializationResponse, Response response)
                {
                    // Ends without notifying anyone when no target is bound.
                    if (DataLoader.this.target == null)
                        return;

                    DataLoader.this.target.tipoModificacion = wsTipo;

                    // Code and message are copied for any response, so the listener sees the
                    // server's own code even when it is not OK.
                    DataLoader.this.target.code = initializationResponse.getCode();
                    DataLoader.this.target.msg = initializationResponse.getMsg();

                    // Only an OK code leads to parsing. A non-OK response reports its code and
                    // message alongside whatever data fields were left from earlier calls.
                    if (initializationResponse.getCode() == WS_Code.WS_CODE_OK)
                    {
                        // A MUNICIPIO change replaces the notification value, the params and all
                        // six lists with the data parsed from this response.
                        if (wsTipo == WS_TipoModificacionConfig.MUNICIPIO)
                        {
                            DataLoader.this.target.noti = initializationResponse.getNoti();
                            DataLoader.this.transferParamData(initializationResponse.getParams());
                            DataLoader.this.transferMenuData(initializationResponse.getMenu());
                            DataLoader.this.transferMenuItemData(initializationResponse.getMenu_items());
                            DataLoader.this.transferCategoriesData(initializationResponse.getCategories());
                            DataLoader.this.transferCategoriesItemsData(initializationResponse.getCat_items());
                            DataLoader.this.transferServicesData(initializationResponse.getServices());
                            DataLoader.this.transferServicesItemsData(initializationResponse.getServ_items());
                        }
                        else if (wsTipo == WS_TipoModificacionConfig.ALERTAS)
                        {
                            // For ALERTAS, the requested noti value is stored as a Boolean and the
                            // device notification settings are refreshed. The force-change flag
                            // raised at the start of config is then cleared.
                            HelpersNotifications.getInstance(DataLoader.this.target.appContext).setAlertasActivadasInAlbantaBackend(Boolean.valueOf(o.getNoti()));
                            HelpersNotifications.getInstance(DataLoader.this.target.appContext).updateNotificationsSettingsDevice();
                            HelpersNotifications.getInstance(DataLoader.this.target.appContext).setForceChangeNotification(false);
                        }
                    }

                    // Called for every response that reaches here, OK or not.
                    DataLoader.this.target.configFinish();
                }

                @Override
                public void failure(RetrofitError retrofitError)
                {
                    // Failures are reported only when error is true, with the communication-error
                    // code and the modification type; msg keeps its earlier value.
                    if (DataLoader.this.target != null && error)
                    {
                        DataLoader.this.target.tipoModificacion = wsTipo;
                        DataLoader.this.target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                        DataLoader.this.target.configFinish();
                    }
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
            // A new empty ParamsData is created even for null or empty input, so the listener
            // never receives null params after a MUNICIPIO response. Only the first row is read:
            // column 0 is withCat, 1 is logo and 2 is color. A number arrives as text such as
            // "1.0", is parsed as a double and is cast to int, giving 1; a value of 2.7 would be
            // truncated to 2. No column is null-checked here.
            this.target.paramsData = new ParamsData();

            if (o != null && o.size() > 0)
            {
                List<Object> aux = (List<Object>) o.get(0);

                this.target.paramsData.setWithCat((int) Double.parseDouble(String.valueOf(aux.get(0))));
                this.target.paramsData.setLogo(String.valueOf(aux.get(1)));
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
            // Builds a new list on each call. Each row needs at least seven columns: 0 idMun, 1
            // idMenu, 2 order, 3 type, 4 icon, 5 url and 6 dateUpdate. A null column leaves that
            // field at its default.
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
                    // Column 7 (idNativo) is optional; rows with only seven columns skip it.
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
            // Row columns are 0 idMenu, 1 title and 2 lng, with no null checks. A null title or
            // language therefore becomes the text "null" through String.valueOf.
            this.target.listMenuItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    MenuItemData menuItemData = new MenuItemData();

                    menuItemData.setIdMenu((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    menuItemData.setTitle(String.valueOf(aux.get(1)));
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
            // Row columns are 0 idMun, 1 idCat, 2 order, 3 icon, 4 dateUpdate and 5 url, with no
            // null checks. The numeric columns must therefore hold parseable numbers.
            this.target.listCategoryData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    CategoryData categoryData = new CategoryData();

                    categoryData.setIdMun((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    categoryData.setIdCat((int) Double.parseDouble(String.valueOf(aux.get(1))));
                    categoryData.setOrder((int) Double.parseDouble(String.valueOf(aux.get(2))));
                    categoryData.setIcon(String.valueOf(aux.get(3)));
                    categoryData.setDateUpdate((int) Double.parseDouble(String.valueOf(aux.get(4))));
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
            // Row columns are 0 idCat, 1 title, 2 description and 3 lng. Only description may be
            // null; it is then left unset.
            this.target.listCategoryItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    CategoryItemData categoryItemData = new CategoryItemData();

                    categoryItemData.setIdCat((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    categoryItemData.setTitle(String.valueOf(aux.get(1)));
                    if (aux.get(2) != null)
                        categoryItemData.setDescription(String.valueOf(aux.get(2)));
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
            // type, 6 icon, 7 url and 8 dateUpdate. Null columns are skipped.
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
            // Row columns are 0 idServ, 1 title, 2 description and 3 lng. Only description is
            // allowed to be null.
            this.target.listServiceItemData = new ArrayList<>();

            if (o != null && o.size() > 0)
            {
                for (int i = 0; i < o.size(); i++)
                {
                    List<Object> aux = (List<Object>) o.get(i);
                    ServiceItemData serviceItemData = new ServiceItemData();

                    serviceItemData.setIdServ((int) Double.parseDouble(String.valueOf(aux.get(0))));
                    serviceItemData.setTitle(String.valueOf(aux.get(1)));
                    if (aux.get(2) != null)
                        serviceItemData.setDescription(String.valueOf(aux.get(2)));
                    serviceItemData.setLng(String.valueOf(aux.get(3)));

                    this.target.listServiceItemData.add(serviceItemData);
                }
            }
        }
    }
}
