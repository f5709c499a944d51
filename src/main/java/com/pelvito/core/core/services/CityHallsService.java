/*
 * Requests a new installation for a pair of coordinates and converts the answer for the listener
 * set with setUpdateInterface. retrieveCityHallService points the instance's DataLoader at this
 * service and sends lat and lon as request values. The asynchronous callback fills code,
 * installationData, token and the municipality list on the service, then retrieveCityHallsFinish
 * passes all four to the static listener. A failed request sets only the error code, so the other
 * three keep any values from an earlier call on the same instance.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.response.CityHallsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the backend for a new installation near the given coordinates. The answer carries the
 * installation id, its token, the nearest municipality and the list of municipalities.
 */
public class CityHallsService {

    private DataLoader dataLoader = new DataLoader();
    /**
     * Shared by every instance; when none is set, results are dropped.
     */
    private static UpdateCityHallsInterface updateCityHallsInterface;
    /**
     * Set to 0 on every successful answer and to WS_CODE_ERROR_COMUNICACION on failure.
     */
    private int code;
    private ArrayList<CityHallData> listCityHallData;
    private InstallationData installationData;
    private String token;

    private Context appContext;

    public CityHallsService(Context appContext){
        this.appContext = appContext;
    }

    public static void setUpdateInterface(UpdateCityHallsInterface updateCityHallsInterface){
        CityHallsService.updateCityHallsInterface = updateCityHallsInterface;
    }

    /**
     * Returns before the answer arrives; results come back through the static listener.
     */
    public void retrieveCityHallService(double latitude, double longitude){
        dataLoader.setTarget(this);

        dataLoader.retrieveCityHalls(latitude, longitude, getRestClient());
    }

    private void retrieveCityHallsFinish(){
        if(updateCityHallsInterface!=null){
            updateCityHallsInterface.updateCityHalls(code, listCityHallData, installationData, token);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        CityHallsService target;

        public void setTarget(CityHallsService target){
            this.target = target;
        }

        public void retrieveCityHalls(double latitude, double longitude, RetroClient retroClient){

            RestService restService = retroClient.getRestService();

            Map<String, String> params = new HashMap<String, String>();
            // String.valueOf keeps the decimal form, so 41.39 is sent as "41.39".
            params.put("lat", String.valueOf(latitude));
            params.put("lon", String.valueOf(longitude));

            restService.retrieveCityHalls(params, new Callback<CityHallsResponse>() {
                @Override
                public void success(CityHallsResponse cityHallsResponse, Response response) {
                    if (target == null) return;
                    target.code = 0;
                    // A new InstallationData on each success, holding only the installation id and
                    // the nearest municipality id.
                    target.installationData = new InstallationData();
                    target.installationData.setID(cityHallsResponse.getID());
                    target.installationData.setMunID(cityHallsResponse.getMunID());
                    target.token = cityHallsResponse.getTOKEN();
                    transferCityHallData(cityHallsResponse.getMunLst());
                    target.retrieveCityHallsFinish();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.retrieveCityHallsFinish();
                }
            });
        }

        /**
         * Rows are [idProvincia, idMunicipio, descMunicipio, idioma, regType], as in StartService.
         */
        private void transferCityHallData(ArrayList<Object> rawData){
            // Rebuilt on each success, so only the latest list reaches the listener.
            target.listCityHallData = new ArrayList<CityHallData>();
            for (Object row : rawData) {
                List<Object> tmpData = (List) row;
                CityHallData data = new CityHallData();
                // Gson gives the numeric cells as Double; going through their text turns 12.0 into
                // 12. A null cell becomes "null" and throws NumberFormatException.
                data.setIdProvincia(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                data.setIdMunicipio(Double.valueOf(String.valueOf(tmpData.get(1))).intValue());
                data.setDescMunicipio(String.valueOf(tmpData.get(2)));
                data.setIdioma(String.valueOf(tmpData.get(3)));
                // Rows with four cells, or with a null fifth cell, keep regType at 0: a row of
                // province id, municipality id, name and language gives regType 0.
                if(tmpData.size() > 4 && tmpData.get(4) != null)
                    data.setRegType(Double.valueOf(String.valueOf(tmpData.get(4))).intValue());
                target.listCityHallData.add(data);
            }
        }
    }
}
