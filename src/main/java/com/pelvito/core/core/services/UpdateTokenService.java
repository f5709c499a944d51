/*
 * Sends a token update to the backend and reports code, message and token to one static listener.
 * sendUpdateTokenDataService sets this instance as the DataLoader's target and issues the call.
 * The callback fills the fields and then calls sendTokenDataFinish. The token handed to the
 * listener is the one taken from the request, and only after a WS_CODE_OK response.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.UpdateTokenData;
import com.pelvito.core.model.response.UpdateTokenResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateTokenService {

    private DataLoader dataLoader = new DataLoader();
    private static UpdateTokenInterface updateTokenInterface;
    private int code;
    /**
     * token stays null until the first WS_CODE_OK response. After that it keeps its value across
     * later calls on the same instance, including failed ones.
     */
    private String msg, token;

    private Context appContext;

    public UpdateTokenService(Context appContext){
        this.appContext = appContext;
    }

    public static void setUpdateTokenInterface(UpdateTokenInterface updateTokenInterface){
        UpdateTokenService.updateTokenInterface = updateTokenInterface;
    }

    public void sendUpdateTokenDataService(UpdateTokenData updateTokenData){
        // The target is set first, because the callback stores its results in whatever target the
        // loader holds.
        dataLoader.setTarget(this);

        dataLoader.sendUpdateTokenData(updateTokenData, getRestClient());
    }

    private void sendTokenDataFinish(){
        if(updateTokenInterface!=null){
            updateTokenInterface.updateToken(code,msg,token);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        UpdateTokenService target;

        public void setTarget(UpdateTokenService target){
            this.target = target;
        }

        public void sendUpdateTokenData(final UpdateTokenData tokendata, RetroClient retroClient){

            RestService restService = retroClient.getRestService();

            restService.sendUpdateToken(tokendata, new Callback<UpdateTokenResponse>() {
                @Override
                public void success(UpdateTokenResponse updateTokenResponse, Response response) {

                    if (target == null) return;
                    target.code = updateTokenResponse.getCode();
                    target.msg = updateTokenResponse.getMsg();
                    // A non-OK code does not clear the token, so the listener receives the token
                    // from the last OK call, or null.
                    if(updateTokenResponse.getCode()==WS_Code.WS_CODE_OK){
                        target.token = tokendata.getToken();
                    }
                    target.sendTokenDataFinish();

                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    // A transport failure sets code to WS_CODE_ERROR_COMUNICACION and leaves msg
                    // and token as they were.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.sendTokenDataFinish();
                }
            });
        }

    }
}
