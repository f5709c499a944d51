/*
 * Requests the start-up configuration for a municipality, turns the response's positional row
 * lists into typed objects and hands everything to a single static listener. startMunicipyService
 * sets this instance as the DataLoader's target and issues the call. The success callback stores
 * the code and message. Only when the code is WS_CODE_OK does it run the eight transfer methods,
 * which fill the parameter object and seven lists on the target. startMunicipyFinish then passes
 * code, message, parameters and all lists to the listener. The failure path instead passes an
 * error code along with whatever data the instance already held. Each row arrives as a list read
 * by position, so every transfer method depends on a fixed column order for its table.
 */
package com.pelvito.core.core.services;

import android.content.Context;

import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.data.StartMunicipyData;
import com.pelvito.core.model.response.StartMunicipyResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartService {

    /** LOADER **/
    private DataLoader dataLoader = new DataLoader();

    /** INTERFACE **/
    static private UpdateStartInterface updateStartInterface;

    /** API INFO **/
    private int code;
    private String msg;

    /** PARSE DATA **/
    private ParamsData paramsData;
    /**
     * Each list is replaced by a new one on every WS_CODE_OK response. On an instance that has not
     * yet had one, the lists stay null, so the listener can receive null lists after a non-OK or
     * failed call.
     */
    private ArrayList<CityHallData> listCityHallData;
    private ArrayList<MenuData> listMenuData;
    private ArrayList<MenuItemData> listMenuItemData;
    private ArrayList<CategoryData> listCategoryData;
    private ArrayList<CategoryItemData> listCategoryItemData;
    private ArrayList<ServiceData> listServiceData;
    private ArrayList<ServiceItemData> listServiceItemData;

    /** CONTEXT **/
    private Context appContext;

    public StartService(Context appContext){
        this.appContext = appContext;
    }

    static public void setUpdateInterface(UpdateStartInterface updateStartInterface){
        StartService.updateStartInterface = updateStartInterface;
    }

    public void startMunicipyService(StartMunicipyData startMunicipyData){
        // The target is set before the request, because the asynchronous callback writes all
        // parsed data into the target it finds.
        dataLoader.setTarget(this);
        dataLoader.startMunicipy(startMunicipyData,getRestClient());
    }

    private void startMunicipyFinish(){
        if(updateStartInterface!=null){
            // All ten values go to the listener in one call whatever the code is. On a non-OK or
            // failed call the lists and parameters are not refreshed, so a listener should check
            // code before using them.
            updateStartInterface.updateStart(code, msg, paramsData, listCityHallData,
                    listMenuData, listMenuItemData,
                    listCategoryData, listCategoryItemData,
                    listServiceData, listServiceItemData);
        }
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance(appContext);
    }

    public static class DataLoader{
        StartService target;

        public void setTarget(StartService target){
            this.target = target;
        }

        public void startMunicipy(StartMunicipyData startMunicipyData, RetroClient retroClient){
            RestService restService = retroClient.getRestService();
            restService.startMunicipy(startMunicipyData, new Callback<StartMunicipyResponse>() {
                @Override
                public void success(StartMunicipyResponse startMunicipyResponse, Response response) {
                    if (target == null) return;
                    target.code = startMunicipyResponse.getCode();
                    target.msg = startMunicipyResponse.getMsg();

                    // The message is stored for every successful response, but the data is parsed
                    // only for WS_CODE_OK. Any other code reaches the listener with the previous
                    // data unchanged.
                    if(startMunicipyResponse.getCode()==WS_Code.WS_CODE_OK){
                        transferParamData(startMunicipyResponse.getParams());
                        transferCityHallData(startMunicipyResponse.getMunLst());
                        transferMenuData(startMunicipyResponse.getMenu());
                        transferMenuItemData(startMunicipyResponse.getMenu_items());
                        transferCategoriesData(startMunicipyResponse.getCategories());
                        transferCategoriesItemsData(startMunicipyResponse.getCat_items());
                        transferServicesData(startMunicipyResponse.getServices());
                        transferServicesItemsData(startMunicipyResponse.getServ_items());

                    }

                    // Finish runs for non-OK codes too, so the listener still receives the
                    // backend's code and message.
                    target.startMunicipyFinish();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) return;
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.startMunicipyFinish();
                }
            });
        }

        /**
         * Only the first row of params is read, and positions 0 to 2 must exist in it, while
         * position 3 is optional. Numeric cells go through String.valueOf, Double.valueOf and
         * intValue, so a cell whose text is "1.0" becomes 1 and one reading "2.7" is truncated to
         * 2. If rawData is null or empty, paramsData is left untouched and keeps its earlier
         * value.
         */
        private void transferParamData(ArrayList<Object> rawData){
            if(rawData != null && rawData.size() > 0){
                List<Object> data = (List) rawData.get(0);
                target.paramsData = new ParamsData();
                if(data.get(0) != null)
                    target.paramsData.setWithCat(Double.valueOf(String.valueOf(data.get(0))).intValue());
                if(data.get(1) != null)
                    target.paramsData.setLogo(String.valueOf(data.get(1)));
                if(data.get(2) != null)
                    target.paramsData.setColor(String.valueOf(data.get(2)));
                // A row of only three cells, or a null fourth cell, sets the count to -1. -1
                // therefore marks an absent value, distinct from a count of 0 sent by the backend.
                if(data.size() > 3 && data.get(3) != null)
                    target.paramsData.setNAvisos(Double.valueOf(String.valueOf(data.get(3))).intValue());
                else{
                    target.paramsData.setNAvisos(-1);
                }
            }
        }

        /**
         * Unlike the other tables, positions 0 to 3 here are converted without a null check, so
         * every city hall row must hold non-null values there, and positions 0 and 1 must be
         * numeric text. String.valueOf turns a null into "null", which Double.valueOf cannot
         * parse. Position 4 is optional: when it is null, the reg type keeps the CityHallData
         * default.
         */
        private void transferCityHallData(ArrayList<Object> rawData){
            // The list is created before the input is checked, so a null or empty input yields an
            // empty list rather than null.
            target.listCityHallData = new ArrayList<CityHallData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    CityHallData data = new CityHallData();
                    data.setIdProvincia(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    data.setIdMunicipio(Double.valueOf(String.valueOf(tmpData.get(1))).intValue());
                    data.setDescMunicipio(String.valueOf(tmpData.get(2)));
                    data.setIdioma(String.valueOf(tmpData.get(3)));
                    if(tmpData.get(4) != null)
                        data.setRegType(Double.valueOf(String.valueOf(tmpData.get(4))).intValue());
                    target.listCityHallData.add(data);
                }
            }
        }

        /**
         * A menu row must have at least eight cells (positions 0 to 7), and any null cell among
         * them is skipped. A ninth cell, the native ID, is read only when the row is longer than
         * eight. For example, a row of exactly eight cells leaves idNativo at the MenuData
         * default.
         */
        private void transferMenuData(ArrayList<Object> rawData){
            target.listMenuData = new ArrayList<MenuData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    MenuData data = new MenuData();
                    if(tmpData.get(0) != null)
                        data.setIdMun(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setIdMenu(Double.valueOf(String.valueOf(tmpData.get(1))).intValue());
                    if(tmpData.get(2) != null)
                        data.setOrder(Double.valueOf(String.valueOf(tmpData.get(2))).intValue());
                    if(tmpData.get(3) != null)
                        data.setType(Double.valueOf(String.valueOf(tmpData.get(3))).intValue());
                    if(tmpData.get(4) != null)
                        data.setIcon(String.valueOf(tmpData.get(4)));
                    if(tmpData.get(5) != null)
                        data.setUrl(String.valueOf(tmpData.get(5)));
                    if(tmpData.get(6) != null)
                        data.setDateUpdate(Double.valueOf(String.valueOf(tmpData.get(6))).intValue());
                    if(tmpData.get(7) != null)
                        data.setRegType(Double.valueOf(String.valueOf(tmpData.get(7))).intValue());
                    if(tmpData.size() > 8 && tmpData.get(8) != null)
                        data.setIdNativo(Double.valueOf(String.valueOf(tmpData.get(8))).intValue());
                    target.listMenuData.add(data);
                }
            }
        }

        /**
         * Menu item rows hold the menu ID, title and lng at positions 0, 1 and 2, and all three
         * positions must exist.
         */
        private void transferMenuItemData(ArrayList<Object> rawData){
            target.listMenuItemData = new ArrayList<MenuItemData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    MenuItemData data = new MenuItemData();
                    if(tmpData.get(0) != null)
                        data.setIdMenu(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setTitle(String.valueOf(tmpData.get(1)));
                    if(tmpData.get(2) != null)
                        data.setLng(String.valueOf(tmpData.get(2)));
                    target.listMenuItemData.add(data);
                }
            }
        }

        /**
         * Category rows put the icon at position 3, the update date at 4, the reg type at 5 and
         * the URL at 6. This order differs from the menu table. Text in a numeric position makes
         * Double.valueOf throw NumberFormatException.
         */
        private void transferCategoriesData(ArrayList<Object> rawData){
            target.listCategoryData = new ArrayList<CategoryData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    CategoryData data = new CategoryData();
                    if(tmpData.get(0) != null)
                        data.setIdMun(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setIdCat(Double.valueOf(String.valueOf(tmpData.get(1))).intValue());
                    if(tmpData.get(2) != null)
                        data.setOrder(Double.valueOf(String.valueOf(tmpData.get(2))).intValue());
                    if(tmpData.get(3) != null)
                        data.setIcon(String.valueOf(tmpData.get(3)));
                    if(tmpData.get(4) != null)
                        data.setDateUpdate(Double.valueOf(String.valueOf(tmpData.get(4))).intValue());
                    if(tmpData.get(5) != null)
                        data.setRegType(Double.valueOf(String.valueOf(tmpData.get(5))).intValue());
                    if(tmpData.get(6) != null)
                        data.setUrl(String.valueOf(tmpData.get(6)));
                    target.listCategoryData.add(data);
                }
            }
        }

        /**
         * Category item rows hold the category ID, title, description and lng at positions 0 to 3.
         * Only the ID is converted to a number.
         */
        private void transferCategoriesItemsData(ArrayList<Object> rawData){
            target.listCategoryItemData = new ArrayList<CategoryItemData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    CategoryItemData data = new CategoryItemData();
                    if(tmpData.get(0) != null)
                        data.setIdCat(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setTitle(String.valueOf(tmpData.get(1)));
                    if(tmpData.get(2) != null)
                        data.setDescription(String.valueOf(tmpData.get(2)));
                    if(tmpData.get(3) != null)
                        data.setLng(String.valueOf(tmpData.get(3)));
                    target.listCategoryItemData.add(data);
                }
            }
        }

        /**
         * Service rows need all ten positions, 0 to 9. A shorter row makes get throw
         * IndexOutOfBoundsException before the row is added.
         */
        private void transferServicesData(ArrayList<Object> rawData){
            target.listServiceData = new ArrayList<ServiceData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    ServiceData data = new ServiceData();
                    if(tmpData.get(0) != null)
                        data.setIdMun(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setIdCat(Double.valueOf(String.valueOf(tmpData.get(1))).intValue());
                    if(tmpData.get(2) != null)
                        data.setIdServ(Double.valueOf(String.valueOf(tmpData.get(2))).intValue());
                    if(tmpData.get(3) != null)
                        data.setOrder(Double.valueOf(String.valueOf(tmpData.get(3))).intValue());
                    if(tmpData.get(4) != null)
                        data.setSecurity(Double.valueOf(String.valueOf(tmpData.get(4))).intValue());
                    if(tmpData.get(5) != null)
                        data.setType(Double.valueOf(String.valueOf(tmpData.get(5))).intValue());
                    if(tmpData.get(6) != null)
                        data.setIcon(String.valueOf(tmpData.get(6)));
                    if(tmpData.get(7) != null)
                        data.setUrl(String.valueOf(tmpData.get(7)));
                    if(tmpData.get(8) != null)
                        data.setDateUpdate(Double.valueOf(String.valueOf(tmpData.get(8))).intValue());
                    if(tmpData.get(9) != null)
                        data.setRegType(Double.valueOf(String.valueOf(tmpData.get(9))).intValue());
                    target.listServiceData.add(data);
                }
            }
        }

        /**
         * Service item rows have the same four-column shape as category items, but position 0 is
         * the service ID.
         */
        private void transferServicesItemsData(ArrayList<Object> rawData){
            target.listServiceItemData = new ArrayList<ServiceItemData>();
            if(rawData != null && rawData.size() > 0){
                for (int i=0; i<rawData.size(); i++){
                    List<Object> tmpData = (List) rawData.get(i);
                    ServiceItemData data = new ServiceItemData();
                    if(tmpData.get(0) != null)
                        data.setIdServ(Double.valueOf(String.valueOf(tmpData.get(0))).intValue());
                    if(tmpData.get(1) != null)
                        data.setTitle(String.valueOf(tmpData.get(1)));
                    if(tmpData.get(2) != null)
                        data.setDescription(String.valueOf(tmpData.get(2)));
                    if(tmpData.get(3) != null)
                        data.setLng(String.valueOf(tmpData.get(3)));
                    target.listServiceItemData.add(data);
                }
            }
        }
    }
}
