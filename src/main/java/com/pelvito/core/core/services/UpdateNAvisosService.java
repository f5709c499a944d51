/*
 * Asks the backend for the current notice count of this installation, saves it in preferences and
 * tells one static listener when it has changed. sendUpdateNAvisos sets this instance as the
 * loader's target and sends a request whose only parameter is the stored installation ID. On
 * success the listener hears only if the returned count differs from the stored one. On failure it
 * always receives the communication-error code.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.model.response.UpdateNAvisosResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateNAvisosService {

    private DataLoader dataLoader = new DataLoader();
    private static UpdateNAvisosInterface updateNAvisosInterface;
    /**
     * nAvisos keeps its last value between calls, so a failure report carries the previous count,
     * which is 0 on a fresh instance.
     */
    private int code,nAvisos;
    private String msg;

    private Context appContext;

    public UpdateNAvisosService(Context appContext){
        this.appContext = appContext;
    }

    /**
     * The listener is static, so one listener serves every instance, and passing null silences all
     * reports.
     */
    public static void setUpdateNAvisosInterface(UpdateNAvisosInterface updateNAvisosInterface){
        UpdateNAvisosService.updateNAvisosInterface = updateNAvisosInterface;
    }

    public void sendUpdateNAvisos(){
        dataLoader.setTarget(this);

        dataLoader.sendUpdateNAvisos(getRestClient());
    }

    private void sendUpdateNAvisosFinish(){
        if(updateNAvisosInterface!=null){
            updateNAvisosInterface.updateNAvisos(code,msg,nAvisos);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        UpdateNAvisosService target;

        public void setTarget(UpdateNAvisosService target){
            this.target = target;
        }

        public void sendUpdateNAvisos(RetroClient retroClient){

            RestService restService = retroClient.getRestService();

            Map<String, String> params = new HashMap<String, String>();

            // The stored installation ID is converted to text with String.valueOf, whatever type
            // it is stored as.
            params.put("ID", String.valueOf(HelpersPreference.getInstance().retrieveInstallationId(target.appContext)));

            restService.sendUpdateNAvisos(params, new Callback<UpdateNAvisosResponse>() {
                @Override
                public void success(UpdateNAvisosResponse updateNAvisosResponse, Response response) {

                    // If the returned count equals the stored value, nothing is stored and the
                    // listener is not called. For example, with 3 stored, a response of 3 produces
                    // no callback, while a response of 5 stores 5 and reports 5.
                    if(updateNAvisosResponse.getNAvisos() != HelpersPreference.getInstance().retrieveNotifications(target.appContext))
                    {
                        // The new count is written to preferences before the target check, so
                        // storage is updated even when no target is set.
                        HelpersPreference.getInstance().storeNotifications(updateNAvisosResponse.getNAvisos(), target.appContext);
                        if (target == null) return;
                        target.code = updateNAvisosResponse.getCode();
                        target.msg = updateNAvisosResponse.getMsg();
                        target.nAvisos = updateNAvisosResponse.getNAvisos();
                        target.sendUpdateNAvisosFinish();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    // Only code changes on failure; msg and nAvisos keep the values from the last
                    // reported success.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.sendUpdateNAvisosFinish();
                }
            });
        }

    }
}
