package com.pelvito.core.core.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelvito.core.MainActivity;
import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.ForegroundListener;
import com.pelvito.core.model.data.StartMunicipyData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clase para controlar el estado de las activities de la aplicación.
 */
public class HelpersLifeCycleApp implements Application.ActivityLifecycleCallbacks, ForegroundListener {

    /**
     * Delay in ms before the sync work runs on its background thread.
     */
    private static final int __DELAY_SYNC_DATA__ = 250;

    // Estado de las activity
    private StateOfLifeCycle stateOfLifeCycle;
    // Contexto de la aplicación
    private Context context;
    // Indica si la activity se encuentra en background.
    private boolean isInBackground;
    // Indica si MainActivity ya fue creada
    private static boolean mainActivityCreated;
    // Unique objeto instance.
    private static volatile HelpersLifeCycleApp instance;
    // Lista de observadores
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

    /**
     * Constructor; por defecto.
     * @param context Contexto de la aplicación.
     */
    private HelpersLifeCycleApp (Context context) {
        // Inicializo variables
        this.context = context;
        // The static flag is reset here. A call to avoidSyncDataFirstTimeMainActivity made before
        // the first getInstance(Application) is therefore undone.
        this.mainActivityCreated = false;
        // Starting as background lets the first foreground transition reach listeners. This
        // instance is itself the first listener.
        this.isInBackground = true;
        // Agrego el manejador actual a la lista de observadores.
        this.addListener(this);
    }

    /**
     * Patrón "singleton"; se asegura de tener al el objeto si éste existe.
     * @param application aplicación actual
     * @return instancia del objeto.
     */
    public static synchronized HelpersLifeCycleApp getInstance(Application application) {
        // Callbacks are registered only once. Later calls ignore their application argument.
        if(instance == null) {
            instance = new HelpersLifeCycleApp (application);
            // Registro el manejador de las activities.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Devuelve el objeto "singleton" si existe.
     * @return instancia del objeto.
     */
    public static synchronized HelpersLifeCycleApp getInstance() {
        // Null until getInstance(Application) has run.
        return instance;
    }

    /**
     * Marca MainActivity como ya creada, de modo que su primera creación no se trate como
     * tal al controlar la sincronización de datos.
     */
    public static void avoidSyncDataFirstTimeMainActivity() {
        mainActivityCreated = true;
    }

    /**
     * Indica si MainActivity está marcada como creada.
     * @return True (si ya fue creada o marcada) o False (si no ha sido creada aún).
     */
    public static boolean isMainActivityCreated(){
        return  mainActivityCreated;
    }

    /**
     * Notifica que la aplicación ha entrado en segundo plano sólo cuando el estado actual de la
     * activity es paused o stopped.
     */
    public void notifyBackgroundState() {

        // The state is that of the last activity callback. A start after a pause or stop sets
        // STARTED, and this call then does nothing.
        if (stateOfLifeCycle == StateOfLifeCycle.PAUSED || stateOfLifeCycle == StateOfLifeCycle.STOPPED) {
            isInBackground = true;
            // The copy-on-write list lets listeners add or remove themselves during the loop. A
            // listener's exception is reported and does not stop the others.
            for (ForegroundListener foregroundListener : listeners) {
                try {
                    foregroundListener.onBecameBackground();
                } catch (Exception exception) {
                    Helpers.getInstance().sendExceptionToCrashlytics(exception);
                }
            }
        }
    }

    /**
     * Notifica que la aplicación ha entrado en modo foreground
     */
    public void notifyForegroundState() {

        // Fires only on a background-to-foreground change, so repeated starts do not notify twice.
        if (isInBackground) {
            isInBackground = false;
            for (ForegroundListener foregroundListener : listeners) {
                try {
                    foregroundListener.onBecameForeground();
                } catch (Exception exception) {
                    Helpers.getInstance().sendExceptionToCrashlytics(exception);
                }
            }
        }
    }

    /**
     * Adiciono lista reconocedor de estados del ciclo de vida de las activities.
     * @param foregroundListener listener de los estados del ciclo de vida.
     */
    public void addListener(ForegroundListener foregroundListener) {
        // Duplicates are checked with equals, so the same listener is notified once.
        if (! listeners.contains(foregroundListener)) {
            listeners.add(foregroundListener);
        }
    }

    /**
     * Elimina de la lista reconocedor de estados del ciclo de vida de las activities.
     * @param foregroundListener listener de los estados del ciclo de vida.
     */
    public void removeListener(ForegroundListener foregroundListener) {
        listeners.remove(foregroundListener);
    }

    /**
     * Listeners del ciclo de vida de las activities.
     * @param activity actual.
     */
    @Override
    public void onActivityResumed(Activity activity) { stateOfLifeCycle = StateOfLifeCycle.RESUMED; }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.PAUSED;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.STARTED;
        notifyForegroundState();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.STOPPED;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stateOfLifeCycle = StateOfLifeCycle.CREATED;
        // Creating any activity clears the flag, so its following onActivityStarted does not fire
        // onBecameForeground.
        isInBackground = false;

        //boolean variable to indicate whether the MainActivity already created
        if (!mainActivityCreated && activity instanceof MainActivity) {
            // Only the first MainActivity creation sets the flag back to background, so its start
            // triggers the sync. After avoidSyncDataFirstTimeMainActivity that creation triggers
            // nothing.
            mainActivityCreated = true;
            isInBackground = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        stateOfLifeCycle = StateOfLifeCycle.DESTROYED;
        isInBackground = false;

        // Destroying MainActivity lets its next creation trigger the sync again.
        if (activity instanceof MainActivity) {
            //we know the MainActivity is destroyed or killed, so set it to the false
            mainActivityCreated = false;
        }
    }

    @Override
    public void onBecameForeground() {
        // Verifico que no haya una instalación/inicialización en curso
        if(HelpersPreference.getInstance().retrieveEstadoInstalacion(context) == ESTADO_INSTALACION.__NINGUNO__){
            // Iniciamos un handle thread
            final HandlerThread handlerThread = new HandlerThread("handlerThread");
            // The sync runs only when no installation or initialization is in progress. The
            // database reads and the REST call run on this thread, 250 ms later, and the thread
            // then ends.
            handlerThread.start();
            // Iniciamos un nuevo handle (se ejecuta en otro HILO ajeno al UIThread)
            Handler handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Comprobamos y reenviamos el token al backend
                    HelpersNotifications.getInstance(context).comprobarYReenviarTokenAlBackend();
                    // Comprobamos que el estado de las notificaciones en el sistema (Sistema Operativo)
                    HelpersNotifications.getInstance(context).verificarCambioDeEstadoNotificacioneSettingsDevice();
                    // Leemos la fecha máxima de actualización en menus, categorias y negocios.
                    SQLMenu sqlMenu = new SQLMenu(context);                     int oldDateMenuUpdate = sqlMenu.getMaxDateUpdate();
                    SQLCategory sqlCategory = new SQLCategory(context);         int oldDateCatsUpdate = sqlCategory.getMaxDateUpdate();
                    SQLService sqlService = new SQLService(context);     		int oldDateNegoUpdate = sqlService.getMaxDateUpdate();
                    // Sincronizamos el backend ruta: "REST"/startMunicipy con su objeto asociado
                    StartMunicipyData startMunicipyData = new StartMunicipyData();
                    // ID and MunID come from stored preferences and are sent as they are.
                    startMunicipyData.setID(HelpersPreference.getInstance().retrieveInstallationId(context));
                    startMunicipyData.setMunID(HelpersPreference.getInstance().retrieveInstallationMunId(context));
                    // A negative max date is treated as no stored date, and that field stays
                    // unset.
                    if(oldDateMenuUpdate >= 0)
                        startMunicipyData.setDate_menu(String.valueOf(oldDateMenuUpdate));
                    if(oldDateCatsUpdate >= 0)
                        startMunicipyData.setDate_cats(String.valueOf(oldDateCatsUpdate));
                    if(oldDateNegoUpdate >= 0)
                        startMunicipyData.setDate_serv(String.valueOf(oldDateNegoUpdate));
                    // Llamamos al backend con los datos menú | categoría | negocios
                    RestTask.getInstance(context).startMunicipy(startMunicipyData);
                    handlerThread.quitSafely();
                }
            }, __DELAY_SYNC_DATA__);
        }
    }

    /**
     * Runs for every background notification, including this instance's own.
     */
    @Override
    public void onBecameBackground() {
        // Actualizamos el estado de las notificaciones del dispositivo
        HelpersNotifications.getInstance(context).updateNotificationsSettingsDevice();
    }

    /**
     * Enumerador base para determinar el estado de una activity.
     */
    private enum StateOfLifeCycle {
        /**
         * Values are compared by identity only; their order carries no meaning.
         */
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }
}
