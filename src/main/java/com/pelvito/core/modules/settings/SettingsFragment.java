/*
 * Settings screen with a notifications checkbox and a language list whose changes go to the
 * backend instead of being saved on the spot. Both change listeners return false, so the value on
 * screen only moves when the answer arrives in updateConfig. Setup is spread over the lifecycle:
 * onCreate applies the theme, and onCreateView finds the preferences, sets the checkbox from the
 * stored backend alert flag and takes the language list off the screen. onViewCreated fills that
 * list from the database and shows it again only when there are at least two languages, then
 * registers the listeners and sets the texts.
 */
package com.pelvito.core.modules.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLDataBase;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.helpers.HelpersSQL;
import com.pelvito.core.core.ws.RestTask;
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

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat
        implements UpdateConfigInterface {


    // ******************************************************************************
    // ATRIBUTOS

    // TAG DEL FRAGMENT
    public static final String TAG = "Settings";

    /**
     * The hosting activity, taken in onCreate; updateConfig casts it to MainActivity, so the
     * fragment must be hosted there.
     */
    private Context myContext;
    /**
     * Languages of the installation's municipality, read from the database once and then reused by
     * later calls, including the one after a language change.
     */
    private String[] languages;

    /**
     * Built lazily on the first show and reused afterwards.
     */
    private ProgressDialog pd;

    private CheckBoxPreference cbPreferenceNotification;
    private ListPreference listPreferenceLanguage;
    private ListView preferencesList;

    // ******************************************************************************
    // CICLO DE VIDA

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.fragment_settings, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set on the activity before super.onCreate, so the preference views built
        // afterwards use it.
        myContext = getActivity();
        myContext.setTheme(R.style.PreferencesTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        getReferencesLayout();
        // Hidden and disabled until setListPreferenceDataLanguage decides whether there are enough
        // languages to show it; addPreference enables it again.
        removePreference(listPreferenceLanguage);
        view.setBackgroundColor(ContextCompat.getColor(myContext, R.color.settings_background));
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setListPreferenceDataLanguage();
        initializeListener();
        loadTexts();
    }

    // ******************************************************************************
    // CARGA DE INTERFAZ

    // OBTIENE REFERENCIAS A LO DEL INTERFAZ
    private void getReferencesLayout(){

        listPreferenceLanguage = (ListPreference) findPreference("pref_key_language_selected");
        cbPreferenceNotification = (CheckBoxPreference) findPreference("pref_key_notifications");

        // Starts from the stored backend alert flag, not from the device notification setting.
        boolean activadas = HelpersNotifications.getInstance(myContext).getAlertasActivadasInAlbantaBackend();
        cbPreferenceNotification.setChecked(activadas);

    }

    // *******************************************************************
    // ACTIVAR O DESACTIVAR LAS OPCIONES DE IDIOMAS

    private void addPreference(Preference pref) {

        getPreferenceScreen().addPreference(pref);
        pref.setEnabled(true);
    }

    private void removePreference(Preference pref) {

        getPreferenceScreen().removePreference(pref);
        pref.setEnabled(false);
    }

    // *******************************************************************
    // INDICA EN PANTALLA CUANDO SE ESTA REALIZANDO UNA PETICION A SERVICIOS WEBS

    private void visualizarVentanacrearProgreso() {

        // Touching outside the dialog does not close it, so it stays up until
        // ocultarVentanaProgreso is called.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.processing_popup));
            pd.setCanceledOnTouchOutside(false);
        }
        pd.show();
    }

    // ******************************************************************************
    // OCULTA DIALOGO DE PROGRESO

    private void ocultarVentanaProgreso() {

        // Does nothing when the dialog was never created.
        if (pd != null) {
            pd.dismiss();
        }
    }

    // ******************************************************************************
    // CARGA DE TEXTOS

    private void loadTexts(){

        // CABECERA DE LA ACTIVIDAD
        getActivity().setTitle(MainActivity.descSettings);

        // The language texts are set only when the list is on screen, which needs at least two
        // languages; a null array skips them.
        if (languages != null && languages.length > 1) {

            // LENGUAJE SELECCIONADO
            listPreferenceLanguage.setTitle(getResources().getString(R.string.settings_language_title_selected));
            listPreferenceLanguage.setSummary(getResources().getString(R.string.settings_language_description_selected));
            listPreferenceLanguage.setPositiveButtonText(R.string.accept);
            listPreferenceLanguage.setNegativeButtonText(R.string.cancel);
        }

        // NOTIFICACIONES
        cbPreferenceNotification.setTitle(getResources().getString(R.string.settings_notifications_title_selected));
        cbPreferenceNotification.setSummary(getResources().getString(R.string.settings_notifications_description_selected));
    }

    // ******************************************************************************
    // LISTENER PARA EL INTERFAZ

    private void initializeListener(){

        // Registers this fragment with the RestTask singleton, which then calls updateConfig with
        // the result of each config request.
        RestTask.getInstance(myContext).setUpdateConfigInterface(this);

        cbPreferenceNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // MUESTRA ERROR E IMPIDE MODIFICAR EL PREFERENCE
                // Las notificaciones deben estar activadas en los ajustes del dispositivo o
                // deben estar activadas en el backend
                if (!HelpersNotifications.getInstance(myContext).isDefaultChannelEnabledInSettingDevice() &&
                    !HelpersNotifications.getInstance(myContext).getAlertasActivadasInAlbantaBackend()) {

                    // Blocked only when both the device channel and the backend flag are off; if
                    // either one is on, the request goes ahead.
                    Helpers.getInstance().showToast(myContext, getResources().getString(R.string.error_notification), Toast.LENGTH_LONG);

                } else {

                    if (Helpers.getInstance().isConnectedToInternet(myContext)) {

                        // MODIFICA LA CONFIGURACION DE ALERTAS EN EL BACKEND
                        int idInstalacion = HelpersPreference.getInstance().retrieveInstallationId(myContext);
                        int municipioInstalacion = HelpersPreference.getInstance().retrieveInstallationMunId(myContext);
                        String idiomaInstalacion = HelpersPreference.getInstance().retrieveInstallationLanguage(myContext);
                        // newValue is the checkbox's new state, sent as the text "true" or
                        // "false".
                        String alertasString = String.valueOf(newValue);
                        ConfigData configData = new ConfigData(idInstalacion, municipioInstalacion, idiomaInstalacion, alertasString);
                        RestTask.getInstance(myContext).config(configData, WS_TipoModificacionConfig.ALERTAS, true);

                    } else {

                        Helpers.getInstance().showToast(myContext, getResources().getString(R.string.act_offline_title), Toast.LENGTH_SHORT);
                    }

                }

                // Returning false leaves the box unchanged; the ALERTAS branch of updateConfig
                // flips it once the backend answers.
                return false;
            }
        });

        listPreferenceLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                int idInstalacion = HelpersPreference.getInstance().retrieveInstallationId(myContext);
                int municipioInstalacion = HelpersPreference.getInstance().retrieveInstallationMunId(myContext);
                // newValue is the chosen entry value, one of the language codes placed in
                // entryValues.
                String idiomaInstalacion = newValue.toString();
                // The current backend alert flag is sent unchanged, so only the language changes.
                String alertasString = String.valueOf(HelpersNotifications.getInstance(myContext).getAlertasActivadasInAlbantaBackend());
                ConfigData configData = new ConfigData(idInstalacion, municipioInstalacion, idiomaInstalacion, alertasString);
                RestTask.getInstance(myContext).config(configData, WS_TipoModificacionConfig.IDIOMA, true);


                // Returning false keeps the old selection; the IDIOMA answer stores the new
                // language, and the list is rebuilt to select it.
                return false;
            }
        });
    }

    // ******************************************************************************
    // METODOS ENVIADOS DE LA CAPA DE WS_CLIENT

    @Override
    public void updateConfig(int code, String message, String lang, int noti, ParamsData params, ArrayList<MenuData> menuData, ArrayList<MenuItemData> menuItemData, ArrayList<CategoryData> categoryData, ArrayList<CategoryItemData> categoryItemData, ArrayList<ServiceData> serviceData, ArrayList<ServiceItemData> serviceItemData, WS_TipoModificacionConfig tipoModificacion) {

        // Runs first for every answer code.
        this.ocultarVentanaProgreso();

        // A communication error shows the offline toast, OK and nothing-to-update share one
        // branch, and any other code shows the backend's message.
        switch (code) {

            // SIN CONEXION A INTERNET PARA ENVIAR ENCOLADO
            case WS_Code.WS_CODE_ERROR_COMUNICACION:
                Helpers.getInstance().showToast(myContext, myContext.getResources().getString(R.string.act_offline_title), Toast.LENGTH_SHORT);
                break;

            // CODE GENERICO
            case WS_Code.WS_CODE_OK:

            // ERROR DE REINTENTAR
            case WS_Code.WS_CODE_ERROR_NADA_QUE_ACTUALIZAR:

                switch (tipoModificacion) {

                    // MUNICIPIO
                    case MUNICIPIO: {

                        // ERROR DE REINTENTAR
                        if (code == WS_Code.WS_CODE_ERROR_NADA_QUE_ACTUALIZAR) {
                            // For a municipality change, a nothing-to-update answer leaves the
                            // stored data alone; for language and alerts, that answer is handled
                            // the same way as OK.
                            break;
                        }

                        // BORRO LA INFORMACION SQL LITE DE TODO
                        SQLDataBase sqlDataBase = new SQLDataBase(myContext);
                        // All tables are cleared first, so the saves below replace the data
                        // instead of merging with it; the menu is reloaded only after every save.
                        sqlDataBase.deleteAllDataTables(false);

                        // GUARDA LA INFORMACION DEL MUNICIPIO
                        HelpersSQL.getInstance().saveParamsData(params, myContext, false);

                        // GUARDA LA INFORMACION DEL MENU
                        HelpersSQL.getInstance().saveMenuData(menuData, myContext);
                        HelpersSQL.getInstance().saveMenuItemData(menuItemData, myContext);

                        // GUARDA LA INFORMACION DE LAS CATEGORIAS
                        HelpersSQL.getInstance().saveCategoryData(categoryData, myContext);
                        HelpersSQL.getInstance().saveCategoryItemData(categoryItemData, myContext);

                        // GUARDA LA INFORMACION DE LOS SERVICIOS
                        HelpersSQL.getInstance().saveServiceData(serviceData, 1, myContext);
                        HelpersSQL.getInstance().saveServiceItemData(serviceItemData, myContext);

                        // RECARGO EL MENU DE LA APLICACION EN LA CABECERA
                        ((MainActivity) myContext).reloadMenu(true);
                        break;
                    }

                    // IDIOMA
                    case IDIOMA: {

                        // GUARDO EN SHARED PREFERENCES
                        HelpersPreference.getInstance().storeInstallationLanguage(lang, myContext);
                        // CARGA EL NUEVO IDIOMA
                        Helpers.getInstance().asignarIdiomaLocale(myContext, lang);
                        // EJECUTA LA CARGA DE TEXTOS Y EL SETTING DE LOS IDIOMAS, while this screen is
                        // still shown. An answer that comes after the user left it still changes
                        // the language, the menu and the title below, through the activity.
                        if (isAdded()) loadTexts();
                        // getResources fails while the fragment is detached, hence the isAdded
                        // guard; the rebuild reads the newly stored language to pick the selected
                        // entry.
                        if (isAdded()) setListPreferenceDataLanguage();
                        // RECARGO EL MENU DE LA APLICACION EN LA CABECERA
                        ((MainActivity) myContext).reloadMenu(true);
                        // RECARGO EL TITULO DE LA APLICACION
                        ((MainActivity) myContext).loadTitle();
                        break;
                    }

                    // ALERTAS
                    case ALERTAS: {
                        // NO RECIBO LA CONFIGURACION DE ALERTAS POR LO QUE TENGO QUE INVERTIR
                        // EL ITEM QUE ME ENVIARON ANTERIORMENTE

                        boolean isChecked = cbPreferenceNotification.isChecked();
                        // The listener returned false, so the box still shows the old state, and
                        // inverting it gives the state the user asked for. A nothing-to-update
                        // answer flips it as well.
                        cbPreferenceNotification.setChecked(!isChecked);

                        break;
                    }
                }

                break;

            default:
                // Any code not handled above shows the backend's message as given.
                Helpers.getInstance().showToast(myContext, message, Toast.LENGTH_SHORT);
        }
    }

    // ***********************************************************
    // LISTA IDIOMAS

    private void setListPreferenceDataLanguage() {

        // Read only when the array is still empty, which keeps the database access to one read per
        // fragment instance.
        if (languages == null) {
            // LEE LOS IDIOMAS DEL MUNICIPIO DE LA BASE DE DATOS
            int municipioInstalacion = HelpersPreference.getInstance().retrieveInstallationMunId(myContext);
            SQLCityHall sqlCityHall = new SQLCityHall(myContext);
            languages = sqlCityHall.readAllLanguages(municipioInstalacion);
        }

        // For example, with two codes in the array, each label is the string resource named by its
        // code; if the stored language equals the second code, index 1 is selected.
        if (languages.length > 1) {

            // REMPLAZA LAS OPCIONES DE LA LISTA DE IDIOMAS
            CharSequence[] entries = new CharSequence[languages.length];
            CharSequence[] entryValues = new CharSequence[languages.length];

            // OBTIENE EL IDIOMA DE LA INSTALACION
            String idiomaInstalacion = HelpersPreference.getInstance().retrieveInstallationLanguage(myContext);
            int index = -1;

            for (int i = 0; i < languages.length; i++) {

                // getIdentifier returns 0 when no string resource has that name, and getString
                // then throws Resources.NotFoundException.
                entries[i] = getResources().getString(getResources().getIdentifier(languages[i], "string", myContext.getPackageName()));
                entryValues[i] = languages[i];
                // The stored language is the receiver of equals, so it must not be null.
                if(idiomaInstalacion.equals(languages[i])){

                    index = i;
                }
            }

            listPreferenceLanguage.setEntries(entries);
            listPreferenceLanguage.setEntryValues(entryValues);
            // When the stored language is not in the array, the value is set to null and no entry
            // is selected.
            if(index != -1){

                listPreferenceLanguage.setValueIndex(index);

            } else {

                // SELECCIONO EL VALOR NULL
                listPreferenceLanguage.setValue(null);
            }
            // Added only when it is missing, so a rebuild after a language change does not add it
            // a second time.
            if (getPreferenceScreen().findPreference(listPreferenceLanguage.getKey()) == null) {
                addPreference(listPreferenceLanguage);
            }

        } else {

            // With fewer than two languages, the list is taken off the screen but, unlike
            // removePreference, is not disabled.
            getPreferenceScreen().removePreference(listPreferenceLanguage);
        }
    }

}
