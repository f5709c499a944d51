/*
 * Sends a change of municipality to the backend through the shared Retrofit client and turns the
 * positional rows of the answer into the app's data objects. changeCityHallService points the
 * instance's DataLoader back at this service and starts the request. The asynchronous callback
 * writes code, msg and the five results into the service's fields, then calls
 * changeCityHallFinish, which hands them all to the listener set with setUpdateInterface. The
 * listener is static, so every instance shares it and the last one set receives every answer.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateChangeCityHallInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.ChangeCityHallResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the backend for the categories and services of another municipality. The rows are laid
 * out as in the initialization answer and handed to one static listener.
 */
public class ChangeCityHallService {

    /**
     * Created with the instance; each call points it at this service again before the request goes
     * out.
     */
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static and shared by all instances; while it is null, changeCityHallFinish drops the answer.
     */
    private static UpdateChangeCityHallInterface updateChangeCityHallInterface;
    /**
     * Holds the backend's result code, or WS_CODE_ERROR_COMUNICACION when the request itself
     * failed.
     */
    private int code;
    private String msg;

    /**
     * These five stay null until a code 0 answer arrives; a non-zero or failed answer leaves
     * whatever this instance held before and passes that to the listener.
     */
    private ParamsData paramsData;
    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;

    private Context appContext;

    public ChangeCityHallService(Context appContext){
        this.appContext = appContext;
    }

    public static void setUpdateInterface(UpdateChangeCityHallInterface updateChangeCityHallInterface){
        ChangeCityHallService.updateChangeCityHallInterface = updateChangeCityHallInterface;
    }

    /**
     * Returns at once; the result arrives later through the static listener.
     */
    public void changeCityHallService(ChangeCityHallData changeCityHallData){
        dataLoader.setTarget(this);
        dataLoader.changeCityHall(changeCityHallData, getRestClient());
    }

    private void changeCityHallFinish(){
        if(updateChangeCityHallInterface!=null){
            updateChangeCityHallInterface.updateChangeCityHall(code, msg, paramsData,
                    listCategoryData, listCategoryItemData, listServiceData, listServiceItemData);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        ChangeCityHallService target;

        public void setTarget(ChangeCityHallService target){
            this.target = target;
        }

        public void changeCityHall(ChangeCityHallData changeCityHallData, RetroClient retroClient){
            RestService restService = retroClient.getRestService();
            restService.changeCityHall(changeCityHallData, new Callback<ChangeCityHallResponse>() {
                @Override
                public void success(ChangeCityHallResponse changeCityHallResponse, Response response) {
                    // A loader whose target was never set ignores the answer.
                    if (target == null) return;
                    target.code = changeCityHallResponse.getCode();
                    target.msg = changeCityHallResponse.getMsg();

                    // Rows are read only on code 0; any other code reaches the listener with msg.
                    if(changeCityHallResponse.getCode()==WS_Code.WS_CODE_OK){
                        transferData(changeCityHallResponse);
                    }
                    target.changeCityHallFinish();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    // Only code is set here; msg and the lists keep what this instance held
                    // before.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.changeCityHallFinish();
                }
            });
        }

        /**
         * params [withCat, logo, color]; categories [idMun, idCat, order, icon, dateUpdate, url];
         * services [idMun, idCat, idServ, order, security, type, icon, url, dateUpdate]; items
         * [id, title, description, lng].
         */
        private void transferData(ChangeCityHallResponse response){
            // Only the first params row is read, so params must hold at least one row; its first
            // three cells go through toInt and toText, and the fourth constructor argument is
            // fixed.
            List<Object> p = (List) response.getParams().get(0);
            target.paramsData = new ParamsData(toInt(p.get(0)), toText(p.get(1)), toText(p.get(2)), -1);

            // Each list is built anew, so rows from an earlier answer do not remain.
            target.listCategoryData = new ArrayList<CategoryData>();
            for (Object row : response.getCategories()) {
                List<Object> c = (List) row;
                target.listCategoryData.add(new CategoryData(toInt(c.get(0)), toInt(c.get(1)), toInt(c.get(2)),
                        toText(c.get(3)), toInt(c.get(4)), 0, toText(c.get(5))));
            }
            target.listCategoryItemData = new ArrayList<CategoryItemData>();
            for (Object row : response.getCat_items()) {
                // Item rows carry the category id at position 0, which ties each title and
                // description to the CategoryData with that idCat.
                List<Object> i = (List) row;
                CategoryItemData data = new CategoryItemData();
                data.setIdCat(toInt(i.get(0)));
                data.setTitle(toText(i.get(1)));
                data.setDescription(toText(i.get(2)));
                data.setLng(toText(i.get(3)));
                target.listCategoryItemData.add(data);
            }
            target.listServiceData = new ArrayList<ServiceData>();
            for (Object row : response.getServices()) {
                List<Object> s = (List) row;
                target.listServiceData.add(new ServiceData(toInt(s.get(0)), toInt(s.get(1)), toInt(s.get(2)), toInt(s.get(3)),
                        toInt(s.get(4)), toInt(s.get(5)), toText(s.get(6)), toText(s.get(7)), toInt(s.get(8)), 0));
            }
            target.listServiceItemData = new ArrayList<ServiceItemData>();
            for (Object row : response.getServ_items()) {
                // Service item rows follow the same layout, with the service id first.
                List<Object> i = (List) row;
                ServiceItemData data = new ServiceItemData();
                data.setIdServ(toInt(i.get(0)));
                data.setTitle(toText(i.get(1)));
                data.setDescription(toText(i.get(2)));
                data.setLng(toText(i.get(3)));
                target.listServiceItemData.add(data);
            }
        }

        /**
         * Gson reads JSON numbers inside Object lists as Double, so the value goes through its
         * text: 3.0 gives "3.0", then 3.0, then 3, and 7.9 truncates to 7. Null gives 0; a text
         * that is not a number throws NumberFormatException.
         */
        private static int toInt(Object value){
            return value == null ? 0 : Double.valueOf(String.valueOf(value)).intValue();
        }

        /**
         * Null becomes an empty string; anything else becomes its String.valueOf text, so the
         * number 5.0 becomes "5.0".
         */
        private static String toText(Object value){
            return value == null ? "" : String.valueOf(value);
        }
    }
}
