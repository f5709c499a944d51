package com.pelvito.core;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvito.core.core.gps.HelpersGPS;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersImagen;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateConnectionInterface;
import com.pelvito.core.interfaces.UpdateLocationInterface;
import com.pelvito.core.model.data.InstallationData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Splash screen that picks the install step from the stored ESTADO_INSTALACION and retries when
 * connectivity changes.
 */
public class LoadingActivity extends InitialActivity implements UpdateConnectionInterface {

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Matched in onRequestPermissionsResult.
     */
    private static final int __PERMISSION_LOCATION_REQUEST_CODE__ = 100;
    /**
     * Splash delay in milliseconds before loading starts.
     */
    private static final long __TIME_DEFAULT_SPLASH_IMAGE__ = 2000;
    private static final String TAG = LoadingActivity.class.getCanonicalName();
    private final static String __SPLASH_IMAGE_FILENAME__ = "splash";
    private ImageView imgLoading;
    private ImageView imgBackground;
    private TextView txtNoConexion;
    private TextView txtCargando;
    private TextView txtNoConexionDescription;
    private AnimationDrawable frameAnimation;
    private NetworkStateReceiver networkStateReceiver;
    // Holds the splash delay, which onDestroy drops if it has not run yet.
    private final Handler splashHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The background is set only when a drawable named "splash" exists. Otherwise
        // imgBackground stays null and every background method skips. A tag of false means the
        // colour image; true means greyscale.
        if (getResources().getIdentifier(__SPLASH_IMAGE_FILENAME__, "drawable", getPackageName()) != 0) {
            imgBackground = findViewById(R.id.img_background);
            imgBackground.setDrawingCacheEnabled(true);

            imgBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash, null));
            imgBackground.setTag(false);
        }

        // When Play Services are missing, nothing loads: either the error dialog is shown or the
        // activity finishes.
        if (checkPlayServices()) {
            //Muestra la imagen de fondo durante 2 segundos antes de cargar todos los datos
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Must run before initializeData: it binds the views used by the status
                    // methods and loads the encrypted-database libraries.
                    prepareData();// preparar datos
                    HelpersNotifications.getInstance(LoadingActivity.this).configChannel();// config canal de notificaciones
                    initializeData();// Se piden datos
                }
            }, __TIME_DEFAULT_SPLASH_IMAGE__);
        }
    }

    private void prepareData() {
        //GESTION DE NO CONEXION
        txtCargando = findViewById(R.id.txt_loading);
        txtNoConexion = findViewById(R.id.txt_no_conection);
        txtNoConexionDescription = findViewById(R.id.txt_no_conection_descripcton);
        imgLoading = findViewById(R.id.img_loading);
        try {
            // Native libraries must be loaded before any SQLCipher database is opened; a failure
            // is only logged.
            SQLiteDatabase.loadLibs(this);
        } catch (Exception ex) {
            // Control de errores
            Log.i("DBError", ex.getMessage());
        }
    }

    /**
     * Runs on first load, on every connectivity change, and after error callbacks in
     * InitialActivity. An installed app in state __NINGUNO__ goes straight to MainActivity whether
     * online or offline.
     */
    protected void initializeData() {
        boolean isConnectedToInternet = Helpers.getInstance().isConnectedToInternet(getApplicationContext());
        int idInstalacion = HelpersPreference.getInstance().retrieveInstallationId(getApplicationContext());
        ESTADO_INSTALACION estadoInstalacion = HelpersPreference.getInstance().retrieveEstadoInstalacion(getApplicationContext());

        if (isConnectedToInternet) {  // si hay conexion a internet
            if (idInstalacion != HelpersPreference.__SIN_INTALACION__ && estadoInstalacion == ESTADO_INSTALACION.__NINGUNO__) {
                //hay datos en local asi que se lanza la app
                launchActivity(MainActivity.class);
            } else {
                //se solicita el permiso de localizacion si hace falta para el INSTALLATION GET
                final boolean isSolicitarPermisoDeLocalizacion;

                // Location permission is requested only for the steps that need coordinates, and
                // only on API 23+, where runtime permissions exist.
                if ((estadoInstalacion == ESTADO_INSTALACION.__NINGUNO__ || estadoInstalacion == ESTADO_INSTALACION.__INSTALLATION_GET__) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !HelpersPermisos.canAccessLocation(getApplicationContext())) {
                    isSolicitarPermisoDeLocalizacion = true;
                } else {
                    isSolicitarPermisoDeLocalizacion = false;
                }

                // The background turns greyscale while loading. When the permission dialog is
                // about to appear, the colour image is kept instead and onRequestPermissionsResult
                // applies the greyscale.
                indicarEstadoEstableciendoConexion(!isSolicitarPermisoDeLocalizacion);
                // Posted to the main looper, so the request starts after the current call returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (estadoInstalacion) {
                            case __NINGUNO__:
                            case __INSTALLATION_GET__: {
                                if (isSolicitarPermisoDeLocalizacion) {
                                    //  Se Solicita el permisos de localizacion
                                    ActivityCompat.requestPermissions(
                                            LoadingActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                            __PERMISSION_LOCATION_REQUEST_CODE__);
                                } else {
                                    //  Se obtienen las coordenadas gps para enviar el Installation get
                                    obtenerCoordenadasGPS();
                                }
                                break;
                            }
                            case __INSTALLATION_POST__: {
                                //SE OBTIENEN LOS IDIOMAS DEL MUNICIPIO
                                cargarIdiomas();

                                //se hace un Installation POST
                                realizarInstallationPOST();
                                break;
                            }
                            case __INITIALIZATION_GET__: {
                                //SE OBTIENEN LOS IDIOMAS DEL MUNICIPIO
                                cargarIdiomas();

                                //GET de todos los datos de la Aplicacion
                                realizarInitializationGet();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        } else { //si no hay conexion a internet
            // Offline without a finished install: wait for the receiver to call updateConnection.
            if (idInstalacion != HelpersPreference.__SIN_INTALACION__ && estadoInstalacion == ESTADO_INSTALACION.__NINGUNO__) {
                //hay datos en local asi que se lanza la app en modo OFFLINE
                launchActivity(MainActivity.class);
            } else {
                //se registra el receptor de red para volver a comprobar si la conexion ha vuelto
                registerNetworkStateReceiver();
                indicarEstadoDeNoConexion();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // grantResults is not checked, so obtenerCoordenadasGPS runs whether permission was
            // granted or denied.
            case __PERMISSION_LOCATION_REQUEST_CODE__: {
                //Se pone en escala de grises la imagen de fondo
                modificarImagenFondoEscalaGrises();

                // Se obtienen las coordenadas gps para enviar el Installation get
                obtenerCoordenadasGPS();
                break;
            }
        }
    }

    public void registerNetworkStateReceiver() {
        // Only one receiver per activity; it calls back into updateConnection.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver(getApplicationContext(), this, true);
        }
    }

    /**
     * Called from launchActivity and onDestroy. Setting it to null makes the second call a no-op,
     * and exceptions are swallowed.
     */
    public void unRegisterNetworkStateReceiver() {
        try {
            if (networkStateReceiver != null) {
                networkStateReceiver.unRegisterNetworkStateReceiver();
                networkStateReceiver = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "");
        }
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        unRegisterNetworkStateReceiver();
        super.onDestroy();
    }

    private void modificarImagenFondoEscalaGrises() {
        if (getResources().getIdentifier(__SPLASH_IMAGE_FILENAME__, "drawable", getPackageName()) != 0) {
            // The tag check keeps the greyscale conversion from running again once applied.
            if (imgBackground != null && imgBackground.getTag() != null && imgBackground.getTag().equals(false)) {
                //Obtiene la imageBackground en escala de grises
                imgBackground.setImageBitmap(HelpersImagen.getInstance().imagenEscalaGrises(getApplicationContext(), R.drawable.splash));
                imgBackground.setTag(true);
                imgBackground.invalidate();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the background in the mode recorded in its tag.
        reloadImageBackground();
    }

    private void restaurarImagenDeFondo() {
        if (imgBackground != null && imgBackground.getTag() != null && imgBackground.getTag().equals(true)) {
            //Se restaura la imagen de fondo original
            imgBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash, null));
            imgBackground.setTag(false);
            imgBackground.invalidate();
        }
    }

    private void reloadImageBackground() {
        //Si el background ya estaba en escala de grises, volver a cargarlo como escala de grises
        if (imgBackground != null) {
            if (imgBackground.getTag() != null && !imgBackground.getTag().equals(false)) {
                //Obtiene la imageBackground en escala de grises
                imgBackground.setImageBitmap(HelpersImagen.getInstance().imagenEscalaGrises(getApplicationContext(), R.drawable.splash));
            } else {
                imgBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash, null));
            }
            imgBackground.invalidate();
        }
    }

    private void indicarEstadoEstableciendoConexion(boolean fondoEscalaGrises) {
        // Skipped while the animation is running, so repeated initializeData calls do not restart
        // it.
        if (frameAnimation == null || (!frameAnimation.isRunning())) {
            if (fondoEscalaGrises) {
                //Se pone en escala de grises la imagen de fondo
                modificarImagenFondoEscalaGrises();
            } else {
                //Se restaura la  imagen de fondo
                restaurarImagenDeFondo();
            }

            // se inicia la animacion de carga
            imgLoading.setVisibility(View.VISIBLE);
            imgLoading.setBackgroundResource(R.drawable.animation_municipi);
            // The cast requires animation_municipi to be an animation-list drawable.
            frameAnimation = (AnimationDrawable) imgLoading.getBackground();
            frameAnimation.start();

            //se muestra el texto de cargando
            txtCargando.setVisibility(View.VISIBLE);

            //se ocultan los mensajes de no conexion
            txtNoConexion.setVisibility(View.INVISIBLE);
            txtNoConexionDescription.setVisibility(View.INVISIBLE);
        }
    }

    private void indicarEstadoDeNoConexion() {
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();//se para la animacion
        }
        //Se pone en escala de grises la imagen de fondo
        modificarImagenFondoEscalaGrises();

        imgLoading.setVisibility(View.VISIBLE);
        // A static frame replaces the animation while offline.
        imgLoading.setBackgroundResource(R.drawable.icomunicipy_ani4);
        imgLoading.invalidate();

        //se oculta el cargando
        txtCargando.setVisibility(View.INVISIBLE);

        //se muestran los mensajes de no conexion
        txtNoConexion.setVisibility(View.VISIBLE);
        txtNoConexionDescription.setVisibility(View.VISIBLE);
    }

    private void obtenerCoordenadasGPS() {
        // The installation GET is sent only after coordinates arrive in this callback.
        HelpersGPS.getInstance().getCoordinatesLocation(new UpdateLocationInterface() {
            @Override
            public void updateLocation(Location location) {
                double lat = location.getLatitude();
                double longi = location.getLongitude();
                realizarInstallationGet(lat, longi);
            }
        });
    }

    /**
     * The response arrives in updateCityHalls.
     */
    private void realizarInstallationGet(double lat, double longi) {
        //set interface
        RestTask.getInstance(getApplicationContext()).setUpdateInterface(this);
        //se piden los ayuntamientos
        RestTask.getInstance(getApplicationContext()).retrieveCityHall(lat, longi);
    }

    @Override
    protected void realizarInstallationPOST() {
        // Rebuilt from preferences when resuming directly at the POST step.
        if (this.installation == null) {
            //se configuran los datos de la nueva instalacion
            this.installation = new InstallationData();
            this.installation.setID(HelpersPreference.getInstance().retrieveInstallationId(getApplicationContext()));
            this.installation.setMunID(HelpersPreference.getInstance().retrieveInstallationMunId(getApplicationContext()));
        }

        this.installation.setLng(obtenerIdiomaInicial());

        // A stored backend value takes precedence over the device's default channel setting. It is
        // sent as the string "true" or "false".
        boolean estadoOld = false;
        boolean chState = HelpersNotifications.getInstance(this).existeConfigAlertas();//indica si ya existe una configuracion de alertas guardada
        if (chState) {
            //Obtienes el ultimo valor guardado del estado de alertas
            estadoOld = HelpersNotifications.getInstance(this).getAlertasActivadasInAlbantaBackend();
        } else {
            //se usa la configuracion del canal por defecto del dispositivo
            estadoOld = HelpersNotifications.getInstance(this).isDefaultChannelEnabledInSettingDevice();
        }
        this.installation.setNoti(estadoOld ? "true" : "false");

        //se hace un Installation POST
        super.realizarInstallationPOST();
    }

    /**
     * statusConnection is ignored. The receiver stays registered until launchActivity or
     * onDestroy, so every change reruns initializeData.
     */
    @Override
    public void updateConnection(boolean statusConnection) {
        initializeData();// recargar los datos
    }

    /**
     * Only SERVICE_MISSING blocks startup; every other result returns true and loading continues.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SERVICE_MISSING) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
