package com.pelvito.core.core.ws;

import android.content.Context;

import com.pelvito.core.core.services.ChangeCityHallService;
import com.pelvito.core.core.services.CityHallsService;
import com.pelvito.core.core.services.ConfigService;
import com.pelvito.core.core.services.InitializationService;
import com.pelvito.core.core.services.InstallationService;
import com.pelvito.core.core.services.StartService;
import com.pelvito.core.core.services.UpdateNAvisosService;
import com.pelvito.core.core.services.UpdateTokenService;
import com.pelvito.core.core.ws_enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.interfaces.UpdateConfigInterface;
import com.pelvito.core.interfaces.UpdateInitializationInterface;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.StartMunicipyData;
import com.pelvito.core.model.data.UpdateTokenData;

/**
 * Clase con los metodos y servicios para consumir Webservices
 ****************************************************************************************************************
 */
public class RestTask {
    /**
     * Shared instance from getInstance. The context given at its creation is used by every later
     * request, whatever context later callers pass.
     */
    private static volatile RestTask instance;
    //Epecializacion Services
    private InitializationService initializationService;
    /**
     * Each service field is overwritten with a new object on every request, so it only refers to
     * the latest call of that kind.
     */
    private InstallationService installationService;
    private UpdateTokenService updateTokenService;
    private UpdateNAvisosService updateNAvisosService;
    private ConfigService configService;
    private ChangeCityHallService changeCityHallService;
    private CityHallsService cityHallsService;
    private StartService startService;

    //contexto
    private Context context;

    /**
     * Constructor de inicializacion para la clase
     * @param context
     */
    @SuppressWarnings("unused")
    public RestTask(final Context context) {
        // Kept so every request can hand it to the service it creates.
        this.context = context;

    }

    /**
     * Metodo para inicializar la clase
     * @param context
     * @return Devuelve instancia de la clase
     */
    @SuppressWarnings("unused")
    public static RestTask getInstance(Context context) {

        // The first check skips the lock once the instance exists. The second, inside the lock,
        // stops two threads racing on first use from each building one.
        if (instance == null) {
            synchronized (RestTask.class) {
                if (instance == null) {
                    instance = new RestTask(context);
                }
            }
        }
        return instance;
    }


    //***************************************************************************************************************
    //SERVICIO: DATOS MUNICIPIOS
    //***************************************************************************************************************

    /**
     *  Servicio para obtener datos del municipio
     * @param latitude : latitud
     * @param longitude : longitud
     */
    @SuppressWarnings("unused")
    public void retrieveCityHall(double latitude, double longitude) {
        // A new service is created per call. The result listener is not passed here but registered
        // separately through setUpdateInterface.
        cityHallsService = new CityHallsService(context);
        cityHallsService.retrieveCityHallService(latitude, longitude);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param uchi
     */
    @SuppressWarnings("unused")
    public void setUpdateInterface(UpdateCityHallsInterface uchi) {
        // A null argument is ignored, so this cannot clear a listener already set. The call is
        // static, so the listener applies to the CityHallsService class, not to one instance.
        if (uchi != null) CityHallsService.setUpdateInterface(uchi);
    }


    //***************************************************************************************************************
    //SERVICIO: ENVIO DE DATOS DE INSTALACION
    //***************************************************************************************************************

    /**
     * Servicio para enviar los datos de la instalacion
     * @param installationData : datos de la instalacion
     */
    @SuppressWarnings("unused")
    public void sendDataInstallation(InstallationData installationData) {
        // New service per call. Its listener comes from setUpdateInstallationInterface, not from
        // this method.
        installationService = new InstallationService(context);
        installationService.sendInstallationDataService(installationData);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param uii
     */
    @SuppressWarnings("unused")
    public void setUpdateInstallationInterface(UpdateInstallationInterface uii) {
        // Same null rule: passing null leaves the previous listener in place.
        if (uii != null) InstallationService.setUpdateInterface(uii);
    }

    //***************************************************************************************************************
    //SERVICIO: ACTUALIZACION DEL TOKEN
    //***************************************************************************************************************

    /**
     * Metodo del servicio para enviar la actualizacion del token
     * @param updateTokenData : datos del token
     */
    @SuppressWarnings("unused")
    public void sendUpdateToken(UpdateTokenData updateTokenData) {
        // New service per call. Its listener is registered through setUpdateTokenInterface.
        updateTokenService = new UpdateTokenService(context);
        updateTokenService.sendUpdateTokenDataService(updateTokenData);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param uti
     */
    @SuppressWarnings("unused")
    public void setUpdateTokenInterface(UpdateTokenInterface uti) {
        // A null argument is ignored, as in the other setters.
        if (uti != null) UpdateTokenService.setUpdateTokenInterface(uti);
    }


    //***************************************************************************************************************
    //SERVICIO: ACTUALIZACION DE AVISOS 
    //***************************************************************************************************************

    /**
     * Metodo para el envio del servicio
     */
    @SuppressWarnings("unused")
    public void sendUpdateNAvisos() {
        // Nothing but the context is passed in, so the request content is built by the service.
        updateNAvisosService = new UpdateNAvisosService(context);
        updateNAvisosService.sendUpdateNAvisos();
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param unai
     */
    @SuppressWarnings("unused")
    public void setUpdateNAvisosInterface(UpdateNAvisosInterface unai) {
        // A null argument is ignored and the earlier listener stays registered.
        if (unai != null) UpdateNAvisosService.setUpdateNAvisosInterface(unai);
    }

    //***************************************************************************************************************
    //SERVICIO: ENVIO PRIMERA INICIALIZACION
    //***************************************************************************************************************

    /**
     * Metodo para el envio del servicio de inicializacion
     */
    @SuppressWarnings("unused")
    public void initializationApp() {
        // As with the avisos request, only the context is handed over.
        initializationService = new InitializationService(context);
        initializationService.initializationService();
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param uii
     */
    @SuppressWarnings("unused")
    public void setUpdateInitializationInterface(UpdateInitializationInterface uii) {
        // A null argument is ignored.
        if (uii != null) InitializationService.setUpdateInterface(uii);
    }

    //***************************************************************************************************************
    //SERVICIO: ENVIO CONFIGURACION LOGIN
    //***************************************************************************************************************

    /**
     * Metodo para el envio del servicio de configuracion
     * @param configData
     * @param type
     * @param isFijo
     */
    @SuppressWarnings("unused")
    public void config(ConfigData configData, WS_TipoModificacionConfig type, boolean isFijo) {
        // type is one of MUNICIPIO, IDIOMA or ALERTAS. Both it and isFijo reach the service
        // unchanged.
        configService = new ConfigService(context);
        configService.configService(configData, type, isFijo);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param uci
     */
    @SuppressWarnings("unused")
    public void setUpdateConfigInterface(UpdateConfigInterface uci) {
        // A null argument is ignored.
        if (uci != null) ConfigService.setUpdateInterface(uci);
    }

    //***************************************************************************************************************
    //SERVICIO: CAMBIO DE MUNICIPIO
    //***************************************************************************************************************

    /**
     * Metodo del servicio para el cambio del municipio
     * @param changeCityHallData ;
     */
    @SuppressWarnings("unused")
    public void changeCityHall(ChangeCityHallData changeCityHallData) {
        // New service per call. Its listener is registered through
        // setUpdateChangeCityHallInterface.
        changeCityHallService = new ChangeCityHallService(context);
        changeCityHallService.changeCityHallService(changeCityHallData);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param ucchi
     */
    @SuppressWarnings("unused")
    public void setUpdateChangeCityHallInterface(UpdateChangeCityHallInterface ucchi) {
        // A null argument is ignored.
        if (ucchi != null) ChangeCityHallService.setUpdateInterface(ucchi);
    }

    //***************************************************************************************************************
    //SERVICIO: ENVIO INICIO SEGUN MUNICIPIOS
    //***************************************************************************************************************

    /**
     * Metodo del servicio para el envio de municipios
     * @param startMunicipyData
     */
    @SuppressWarnings("unused")
    public void startMunicipy(StartMunicipyData startMunicipyData) {
        // New service per call. Its listener is registered through
        // setUpdateStartMunicipyInterface.
        startService = new StartService(context);
        startService.startMunicipyService(startMunicipyData);
    }

    /**
     * Metodo para la actualizacion del servicio
     * @param usi
     */
    @SuppressWarnings("unused")
    public void setUpdateStartMunicipyInterface(UpdateStartInterface usi) {
        // A null argument is ignored.
        if (usi != null) StartService.setUpdateInterface(usi);
    }
}
