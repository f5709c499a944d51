/*
 * Declares the server calls as a Retrofit interface, which RetroClient turns into an
 * implementation. That implementation prefixes each path with the configured endpoint, adds the
 * Autorization header and converts bodies with JsonConverter. Every method returns void and takes
 * a Callback, so calls run asynchronously and the parsed response or the failure arrives on that
 * callback. @QueryMap entries become query parameters, and @Body objects are serialized to JSON.
 */
package com.pelvito.core.core.ws;

import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.StartMunicipyData;
import com.pelvito.core.model.data.UpdateTokenData;
import com.pelvito.core.model.response.ChangeCityHallResponse;
import com.pelvito.core.model.response.CityHallsResponse;
import com.pelvito.core.model.response.InitializationResponse;
import com.pelvito.core.model.response.InstallationResponse;
import com.pelvito.core.model.response.StartMunicipyResponse;
import com.pelvito.core.model.response.UpdateNAvisosResponse;
import com.pelvito.core.model.response.UpdateTokenResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface RestService {

    @GET("/initialization")
    void initializationApp(@QueryMap Map<String, String> params, Callback<InitializationResponse> callback);

    @POST("/installation")
    void sendInstallationData(@Body InstallationData data,  @QueryMap Map<String, String> params, Callback<InstallationResponse> callback) ;

    /**
     * Same path as sendInstallationData; only the HTTP method, GET versus POST, tells the two
     * apart.
     */
    @GET("/installation")
    void retrieveCityHalls(@QueryMap Map<String, String> params, Callback<CityHallsResponse> callback);


    @GET("/NAvisos")
    void sendUpdateNAvisos(@QueryMap Map<String, String> params, Callback<UpdateNAvisosResponse> callback) ;


    @POST("/TokenPushApp")
    void sendUpdateToken(@Body UpdateTokenData updateTokenData, Callback<UpdateTokenResponse> callback) ;

    /**
     * Shares InitializationResponse with initializationApp, so both replies are parsed into the
     * same type.
     */
    @POST("/config")
    void config(@Body ConfigData configData, Callback<InitializationResponse> callback);

    @POST("/munichange")
    void changeCityHall(@Body ChangeCityHallData changeCityHallData, Callback<ChangeCityHallResponse> callback);

    @POST("/start")
    void startMunicipy(@Body StartMunicipyData startMunicipyData, Callback<StartMunicipyResponse> callback);

}
