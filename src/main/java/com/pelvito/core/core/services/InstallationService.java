/*
 * Sends an installation record to the backend and reports the outcome to one listener kept in a
 * static field. Because the field is static, the last listener set through setUpdateInterface
 * receives results from every instance. sendInstallationDataService points the nested DataLoader
 * at this instance and then sends the request through the RestService of the RetroClient for the
 * stored context. The asynchronous callback writes the response code and message into this
 * service's fields and then calls sendInstallationDataFinish, which forwards them to the listener.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateInstallationInterface;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.response.InstallationResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstallationService {

    private DataLoader dataLoader = new DataLoader();
    private static UpdateInstallationInterface updateInstallationInterface;
    private int code;
    private String msg;

    private Context appContext;

    public InstallationService(Context appContext){
        this.appContext = appContext;
    }

    /**
     * Replacing the listener here affects all instances. Passing null stops result delivery, since
     * sendInstallationDataFinish checks for null before calling it.
     */
    public static void setUpdateInterface(UpdateInstallationInterface updateInstallationInterface){
        InstallationService.updateInstallationInterface = updateInstallationInterface;
    }

    public void sendInstallationDataService(InstallationData installationData){
        // The target must be set before sending, because the callback writes its results into
        // whatever target the loader holds when the response arrives.
        dataLoader.setTarget(this);

        dataLoader.sendInstallationData(installationData, getRestClient());
    }

    private void sendInstallationDataFinish(){
        if(updateInstallationInterface!=null){
            updateInstallationInterface.updateInstallation(code,msg);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        InstallationService target;

        public void setTarget(InstallationService target){
            this.target = target;
        }

        public void sendInstallationData(final InstallationData installationData, RetroClient retroClient){

            RestService restService = retroClient.getRestService();

            Map<String, String> params = new HashMap<String, String>();

            // Every request carries a fixed query map with one entry, "OK" set to "true".
            params.put("OK", "true");

            restService.sendInstallationData(installationData, params, new Callback<InstallationResponse>() {
                @Override
                public void success(InstallationResponse installationResponse, Response response) {

                    // The saved-in-backend flag is set only when the code equals WS_CODE_OK and
                    // esTokenValido accepts the installation's app ID. This runs before the target
                    // check, so the flag is updated even when no target is set.
                    if(installationResponse.getCode() == WS_Code.WS_CODE_OK && HelpersNotifications.getInstance(target.appContext).esTokenValido(installationData.getAppID()))
                    {
                        HelpersNotifications.getInstance(target.appContext).setRegistrationIdGuardadoEnBackend(true);
                    }

                    if (target == null) return;
                    target.code = installationResponse.getCode();
                    target.msg = installationResponse.getMsg();
                    target.sendInstallationDataFinish();

                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    // On a transport failure only code is overwritten, with
                    // WS_CODE_ERROR_COMUNICACION. msg is passed on with whatever value it last
                    // held.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.sendInstallationDataFinish();
                }
            });
        }

    }
}
