/*
 * Drives the app's installation against the backend as a chain of callbacks. The city hall reply
 * stores the ids and token, saves the city halls and sends the installation POST. The POST reply
 * stores municipality, language and alert settings and requests initialization. The initialization
 * reply saves parameters, menus, categories and services and opens MainActivity. Before each next
 * request the stored ESTADO_INSTALACION is advanced, so LoadingActivity.initializeData can resume
 * an interrupted run at that step. Error codes either wipe local tables and restart at the city
 * hall step, or hand control back to initializeData when this instance is a LoadingActivity.
 */
package com.pelvito.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.widget.Toast;

import com.pelvito.core.common.Customization;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLDataBase;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.helpers.HelpersSQL;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the progress dialog, the installation being built across the steps, and a flag that keeps
 * the offline toast from repeating. LoadingActivity subclasses it and overrides
 * realizarInstallationPOST to set language and alert state before calling this version.
 */
@SuppressLint("Registered")
public class InitialActivity extends ActivityBase implements UpdateCityHallsInterface, UpdateInitializationInterface, UpdateInstallationInterface {

    /**
     * Languages of the stored municipality, loaded once by cargarIdiomas; obtenerIdiomaInicial
     * reads into its own local array instead of this field.
     */
    protected String languages[];
    /**
     * Shared by the POST and the two later callbacks; it is null when a run resumes at the
     * initialization step, so realizarInitializationGet rebuilds it from preferences.
     */
    protected InstallationData installation;
    /**
     * Created lazily by the first visualizarProgreso call, which is why ocultarProgreso checks for
     * null.
     */
    protected ProgressDialog pd;
    /**
     * Set after a communication-error toast and cleared by any OK reply, so repeated retries while
     * offline show that toast only once.
     */
    private boolean mensajeErrorConexionVisualizado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //POPUP PROGRESO
    private void crearPopupProgreso() {
        pd = new ProgressDialog(this);
        pd.setInverseBackgroundForced(false);
        pd.setMessage(getResources().getString(R.string.processing_popup));
        // Touches outside the dialog do not close it; the flow closes it through ocultarProgreso.
        pd.setCanceledOnTouchOutside(false);
    }

    //lanza el progress dialog
    protected void visualizarProgreso() {
        // One dialog is reused per activity and show is skipped when it is already visible, so
        // repeated calls never stack dialogs.
        if (pd == null) {
            crearPopupProgreso();
        }
        if (!pd.isShowing()) {
            pd.show();
        }

    }

    //oculta el progress dialog
    protected void ocultarProgreso() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * On OK it keeps the ID and MunID from the request, stores them with the token, saves the city
     * halls and moves straight on to the POST.
     */
    @Override
    public void updateCityHalls(int error, ArrayList<CityHallData> dataResponse, InstallationData requestInstallation, String token) {
        ocultarProgreso();
        switch (error) {
            case WS_Code.WS_CODE_OK: {  // respuesta OK del backend
                mensajeErrorConexionVisualizado = false;
                // A fresh object drops language or alert values from any earlier attempt;
                // realizarInstallationPOST and its override fill the rest.
                installation = new InstallationData();
                installation.setID(requestInstallation.getID());
                installation.setMunID(requestInstallation.getMunID());

                HelpersPreference.getInstance().storeInstallationId(requestInstallation.getID(), getApplicationContext());
                HelpersPreference.getInstance().storeInstallationMunId(requestInstallation.getMunID(), getApplicationContext());
                HelpersPreference.getInstance().storeTokenAutentificacion(token, getApplicationContext());

                saveCityHalls(dataResponse);
                // The state is stored before the POST is sent, so if the app stops now the next
                // initializeData resumes with cargarIdiomas and the POST instead of asking for
                // city halls again.
                HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__INSTALLATION_POST__, getApplicationContext());
                realizarInstallationPOST();
                break;
            }
            // Any other code, including an empty reply, sends a LoadingActivity back through
            // initializeData, which retries from the stored state or shows the no-connection
            // screen.
            default: {  // respuesta Vacia o erronea
                if (this instanceof LoadingActivity) {
                    ((LoadingActivity) this).initializeData();
                }

                break;
            }
        }
    }

    /**
     * A null or empty list leaves the city hall table untouched.
     */
    protected void saveCityHalls(ArrayList<CityHallData> dataResponse) {
        SQLCityHall sqlCityHall = new SQLCityHall(getApplicationContext());
        if (dataResponse != null && dataResponse.size() > 0) {
            sqlCityHall.insertFromServer(dataResponse);
        }
    }

    /**
     * Fills device details into installation and posts it; installation must already be non-null,
     * which updateCityHalls and the LoadingActivity override both ensure.
     */
    protected void realizarInstallationPOST() {
        //se configuran los datos de la nueva instalacion
        Display display = getWindowManager().getDefaultDisplay();
        // Display size in pixels, sent as width x height, for example 1080x1920.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // MunID is reread from preferences, where updateCityHalls stored it, so a resumed run uses
        // the saved municipality.
        installation.setMunID(HelpersPreference.getInstance().retrieveInstallationMunId(this));
        String tokenRegistro = HelpersNotifications.getInstance(this).getRegistrationId();
        if (HelpersNotifications.getInstance(this).esTokenValido(tokenRegistro)) {
            installation.setAppID(tokenRegistro);
        } else {
            // This placeholder is sent when there is no valid push registration token.
            installation.setAppID(HelpersNotifications.__SIN_TOKEN__);
        }
        installation.setAppType("Android");
        // The tablet or phone label comes from a boolean resource, not from the measured screen
        // size.
        installation.setDispoType(getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Móvil");
        installation.setDispo(Build.MODEL);
        installation.setOS("Android");
        installation.setOSVER(Build.VERSION.RELEASE);
        installation.setScreen(width + "x" + height);

        //set interface
        RestTask.getInstance(getApplicationContext()).setUpdateInstallationInterface(this);
        //send post
        RestTask.getInstance(getApplicationContext()).sendDataInstallation(installation);
    }

    /**
     * On OK the progress dialog is left open because the initialization request follows at once;
     * updateInitialization closes it.
     */
    @Override
    public void updateInstallation(int error, String descripcion) {
        switch (error) {
            case WS_Code.WS_CODE_OK:// respuesta OK del backend
            {
                mensajeErrorConexionVisualizado = false;
                HelpersPreference.getInstance().storeInstallationMunId(installation.getMunID(), getApplicationContext());
                HelpersPreference.getInstance().storeInstallationLanguage(installation.getLng(), getApplicationContext());
                // Boolean.valueOf turns the "true" or "false" string set on installation into the
                // stored alert flag; null or any other text gives false.
                HelpersNotifications.getInstance(this).setAlertasActivadasInAlbantaBackend(Boolean.valueOf(installation.getNoti()));
                HelpersNotifications.getInstance(this).updateNotificationsSettingsDevice();

                HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__INITIALIZATION_GET__, getApplicationContext());
                realizarInitializationGet();
                break;
            }
            // An invalid installation id wipes all tables and resets ID and MunID to
            // __SIN_INTALACION__. initializeData then no longer sees local data and restarts at
            // the city hall lookup.
            case WS_Code.WS_CODE_ERROR_INVALID_ID_INSTALLATION: {
                //se eliminan los datos locales y se reinicia la instalacion
                new SQLDataBase(this).deleteAllDataTables(true);

                HelpersPreference.getInstance().storeInstallationId(HelpersPreference.__SIN_INTALACION__, getApplicationContext());
                HelpersPreference.getInstance().storeInstallationMunId(HelpersPreference.__SIN_INTALACION__, getApplicationContext());
                HelpersPreference.getInstance().storeInstallationLanguage("", getApplicationContext());
                HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__INSTALLATION_GET__, getApplicationContext());

                ocultarProgreso();
                if (this instanceof LoadingActivity) {
                    ((LoadingActivity) this).initializeData();
                } else {
                    // Outside LoadingActivity the restart happens by opening it, and
                    // launchActivity finishes this activity.
                    launchActivity(LoadingActivity.class);
                }
                break;
            }
            // The stored state is kept at the POST step, so initializeData retries the POST when
            // online or shows the no-connection screen when not.
            case WS_Code.WS_CODE_ERROR_COMUNICACION: {
                ocultarProgreso();
                if (!mensajeErrorConexionVisualizado) {
                    Helpers.getInstance().showToast(this, getResources().getString(R.string.act_offline_title), Toast.LENGTH_SHORT);
                }
                mensajeErrorConexionVisualizado = true;
                if (this instanceof LoadingActivity) {
                    ((LoadingActivity) this).initializeData();
                }
                break;
            }
            // Other codes only show the backend's description; the state stays at the POST step
            // for the next start.
            default: {
                ocultarProgreso();
                Helpers.getInstance().showToast(this, descripcion, Toast.LENGTH_SHORT);
                break;
            }
        }
    }

    /**
     * A null field means not loaded yet, so the database is read at most once per activity
     * instance.
     */
    protected void cargarIdiomas() {
        if (languages == null) {
            //se obtienen los idiomas de ese ayuntamiento
            SQLCityHall sqlCity = new SQLCityHall(getApplicationContext());
            languages = sqlCity.readAllLanguages(HelpersPreference.getInstance().retrieveInstallationMunId(getApplicationContext()));
        }
    }

    /**
     * updateInitialization looks up the city hall by installation's MunID and language, so a
     * missing object is rebuilt from preferences first.
     */
    protected void realizarInitializationGet() {
        if (installation == null) {
            installation = new InstallationData();
            installation.setID(HelpersPreference.getInstance().retrieveInstallationId(getApplicationContext()));
            installation.setMunID(HelpersPreference.getInstance().retrieveInstallationMunId(getApplicationContext()));
            installation.setLng(HelpersPreference.getInstance().retrieveInstallationLanguage(getApplicationContext()));
        }
        //set interface
        RestTask.getInstance(getApplicationContext()).setUpdateInitializationInterface(this);
        //send get initialization
        RestTask.getInstance(getApplicationContext()).initializationApp();
    }

    /**
     * On OK it stores the municipality name and URLs, saves every downloaded table, marks the
     * installation finished and opens MainActivity.
     */
    @Override
    public void updateInitialization(int error, String descripcion, String urlNotifications, String urlPubli, ParamsData paramsData,
                                     ArrayList<MenuData> dataMenu, ArrayList<MenuItemData> dataMenuItem,
                                     ArrayList<CategoryData> dataCategory, ArrayList<CategoryItemData> dataCategoryItem,
                                     ArrayList<ServiceData> dataService, ArrayList<ServiceItemData> dataServiceItem) {
        ocultarProgreso();
        switch (error) {
            case WS_Code.WS_CODE_OK: {  // respuesta OK del backend
                mensajeErrorConexionVisualizado = false;

                // The municipality description is read in the chosen language from the city halls
                // saved by saveCityHalls.
                CityHallData ayuntamiento = new SQLCityHall(getApplicationContext()).readDetailCityHall(installation.getMunID(), installation.getLng());
                HelpersPreference.getInstance().storeInstallationMunDesc(ayuntamiento.getDescMunicipio(), getApplicationContext());

                HelpersPreference.getInstance().storeUrlNotifications(urlNotifications, getApplicationContext());
                HelpersPreference.getInstance().storeUrlPubli(urlPubli, getApplicationContext());

                HelpersSQL.getInstance().saveParamsData(paramsData, getApplicationContext(), false);
                HelpersSQL.getInstance().saveMenuData(dataMenu, getApplicationContext());
                HelpersSQL.getInstance().saveMenuItemData(dataMenuItem, getApplicationContext());
                HelpersSQL.getInstance().saveCategoryData(dataCategory, getApplicationContext());
                HelpersSQL.getInstance().saveCategoryItemData(dataCategoryItem, getApplicationContext());
                HelpersSQL.getInstance().saveServiceData(dataService, 1, getApplicationContext());
                HelpersSQL.getInstance().saveServiceItemData(dataServiceItem, getApplicationContext());

                // The state becomes __NINGUNO__ only after all saves, so an interruption while
                // saving repeats this step; once set, with a stored ID, initializeData goes
                // straight to MainActivity.
                HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__NINGUNO__, getApplicationContext());

                launchActivity(MainActivity.class);
                break;
            }
            // Both invalid-id codes wipe the tables and return to the city hall step; here only
            // the state is reset, not the stored ID and MunID.
            case WS_Code.WS_CODE_ERROR_INVALID_ID_INSTALLATION:
            case WS_Code.WS_CODE_ERROR_INVALID_ID_CITY_HALL: {
                //se eliminan los datos locales y se vuelve a pedir la instalacion
                new SQLDataBase(this).deleteAllDataTables(true);
                HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__INSTALLATION_GET__, getApplicationContext());
                if (this instanceof LoadingActivity) {
                    ((LoadingActivity) this).initializeData();
                } else {
                    launchActivity(LoadingActivity.class);
                }
                break;
            }
            // Same single-toast rule as in updateInstallation; the state stays at the
            // initialization step for the retry.
            case WS_Code.WS_CODE_ERROR_COMUNICACION: {
                if (!mensajeErrorConexionVisualizado) {
                    Helpers.getInstance().showToast(this, getResources().getString(R.string.act_offline_title), Toast.LENGTH_SHORT);
                }
                mensajeErrorConexionVisualizado = true;
                if (this instanceof LoadingActivity) {
                    ((LoadingActivity) this).initializeData();
                }
                break;
            }
            // Other codes show the description and leave the activity open with the stored state
            // unchanged.
            default: {
                Helpers.getInstance().showToast(this, descripcion, Toast.LENGTH_SHORT);
                break;
            }
        }

    }

    /**
     * Returns the device language when the municipality lists it, else
     * Customization.__IDIOMA_POR_DEFECTO__, and applies it as the app locale. Example: device "en"
     * with stored {es, en} gives "en"; with {es, ca} it gives the default. Needs installation set,
     * since it queries by its MunID.
     */
    public String obtenerIdiomaInicial() {
        //se obtiene el Idioma del dispositivo  en el caso de que no exista se pone el castellano
        String languageToLoad = Locale.getDefault().getLanguage();
        SQLCityHall sqlCity = new SQLCityHall(getApplicationContext());
        String[] languages = sqlCity.readAllLanguages(installation.getMunID());
        String languageToReturn = Customization.__IDIOMA_POR_DEFECTO__;
        if (languages != null) {
            int n = 0;
            while (n < languages.length && !languageToLoad.equals(languages[n])) {
                n++;
            }
            // n equal to the array length means the loop found no exact match.
            if (n != languages.length) {
                languageToReturn = languageToLoad;
            }
        }
        Helpers.getInstance().asignarIdiomaLocale(this, languageToReturn);
        return languageToReturn;
    }

    /**
     * Only MainActivity receives this activity's extras and a cleared task, making it the root of
     * a new back stack; every target finishes this activity.
     */
    protected void launchActivity(Class classInstance) {
        Intent intent = new Intent(this, classInstance);
        if (classInstance == MainActivity.class) {
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The network receiver is dropped first so a connectivity change can no longer rerun
        // initializeData after this activity has left.
        if (this instanceof LoadingActivity) {
            ((LoadingActivity) this).unRegisterNetworkStateReceiver();
        }
        startActivity(intent);
        // The dialog is dismissed before finish, since a dialog still showing when its activity is
        // destroyed leaks its window.
        ocultarProgreso();
        finish();
    }
}
