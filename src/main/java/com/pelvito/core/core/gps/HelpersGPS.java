package com.pelvito.core.core.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.interfaces.UpdateLocationInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Centraliza la recepción de las coordenadas de geolocalización.
 * La tecnología de GPS nativa del sistema, es utilizada. (no lo hacemos por Google Services)
 */
public class HelpersGPS implements LocationListener{

    /**
     * Fallback timeout in ms. If no fix arrives within 5 s, the observer receives a Location at
     * 0,0.
     */
    private static final int __TIMEOUT_COORDENATE_POSITION_TIMER__ = 5000;

    private Context context;
    private LocationManager locationManager;
    private UpdateLocationInterface locationInterface;
    private String bestProvider;
    private Timer timer;

    /**
     * A single shared instance serves every caller. A new request drops the previous observer,
     * which then never gets a reply.
     */
    private static volatile HelpersGPS instance;

    /**
     * Constructor; Inicializa variables objeto.
     */
    private HelpersGPS() {
        context = AppApplication.getAppContext();
    }

    /**
     * Unique objeto instance.
     * @return HelpersGPS instancia
     */
    public static synchronized HelpersGPS getInstance() {
        // Lazily created under the class lock on the first call.
        if(instance == null) {
            instance = new HelpersGPS();
        }
        return instance;
    }

    /**
     * Envía las coordenadas hacia un observador.
     * @param locationInterface Interface de la clase que observa.
     */
    public void getCoordinatesLocation(@NonNull UpdateLocationInterface locationInterface) {
        // "Limpiamos" variables previamente instanciadas
        cancelPrevious();
        // Instancio interface.
        this.locationInterface = locationInterface;
        // Compruebo los permisos de ubicación
        if(HelpersPermisos.canAccessLocation(context)){
            // Obtengo el servicio
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // En base a los criterios, obtengo el mejor provider
            bestProvider = locationManager.getBestProvider(new Criteria(), true );
            // Compruebo que no sea null
            if(bestProvider != null) {
                // Solicito una única actualización de la ubicación
                locationManager.requestSingleUpdate(bestProvider, this, null);
                // Iniciamos un timer de ayuda para cuando el location manager no retorne "update location"
                final Timer timeout = timer = new Timer();
                // The task runs on the Timer's own thread and hands the reply to the main thread,
                // where onLocationChanged also runs. Whichever of them sends first clears
                // locationInterface and the timer, so the other sends nothing.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Only if this request's timer is still the pending one
                                if (timer == timeout) {
                                    // Si no recibimos las "updated coordenadas" forzamos la salida con 0,0
                                    sendLocationToListener(null);
                                    cancelTimer();
                                }
                            }
                        });
                    }
                }, __TIMEOUT_COORDENATE_POSITION_TIMER__);
            }else{
                // No hay proveedor de posición, enviamos coordenadas con 0,0
                sendLocationToListener(null);
            }
        }else{
            // No hay permisos para 'geolocalizar', enviamos coordenadas con 0,0
            sendLocationToListener(null);
        }
    }

    /**
     * "Limpia" las variables objeto y memoria.
     */
    private void cancelPrevious(){
        // Cancel timer
        cancelTimer();
        // Cancel GPS search
        cancelUpdateLocation();
        // Cancel locationInterface
        locationInterface = null;
    }

    /**
     * Destruye el timer.
     */
    private void cancelTimer(){
        // cancel stops the pending timeout and purge drops it from the queue. Nulling lets later
        // calls skip this.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Destruye el objeto que gestiona la ubicación GPS.
     */
    private void cancelUpdateLocation(){
        // Anulo update ubicación
        if(locationManager != null){
            // This also withdraws a pending requestSingleUpdate, so a late fix is not delivered
            // here.
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * Comunica un observador de la clase con las coordenadas de Geolocalización del dispositivo.
     * @param location Parametros de coordenadas localización.
     */
    private void sendLocationToListener(@Nullable Location location){
        // Limpio varibles de búsqueda de ubicación
        cancelUpdateLocation();
        // Envio las coordenadas
        if(locationInterface != null) {
            // Me aseguro que la clase location no sea nula
            if(location == null){
                // No permission, no provider and timeout all give 0,0. Observers cannot tell these
                // apart from a real fix at 0,0.
                location = new Location("");
                location.setLatitude(0);
                location.setLongitude(0);
            }
            // Each request answers at most once, because the observer is cleared right after.
            locationInterface.updateLocation(location);
            // Nos aseguramos que el envio de coordenadas sea unitario a cada solicitud;
            // por ello, una vez enviado, deja de ser observado.
            locationInterface = null;
        }
    }

    /**
     * A null fix falls back to the provider's last known location. If that is null too, the
     * observer gets 0,0.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Cancelo el timer
        cancelTimer();
        // Si la ubicación es nula tomamos a última cacheada por ubicaciones previas
        if(location == null)
            location = locationManager.getLastKnownLocation(bestProvider);
        // Envio coordenadas
        sendLocationToListener(location);
    }

    /**
     * Status and provider changes are ignored. A provider disabled mid-request is covered only by
     * the timeout.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Definido como método obligatorio por Google para el objeto GPS
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Definido como método obligatorio por Google para el objeto GPS
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Definido como método obligatorio por Google para el objeto GPS
    }

}
