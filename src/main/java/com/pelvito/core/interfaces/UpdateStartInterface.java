package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Callback for start-up. It is the only interface here that delivers the city hall list together
 * with menus, categories and services. It has no URLs.
 */
public interface UpdateStartInterface {
    void updateStart(int code, String msg, ParamsData paramsData,
                              ArrayList<CityHallData> cityHallDatas,
                              ArrayList<MenuData> menuDatas,
                              ArrayList<MenuItemData> menuItemDatas,
                              ArrayList<CategoryData> categoryDatas,
                              ArrayList<CategoryItemData> categoryItemDatas,
                              ArrayList<ServiceData> serviceDatas,
                              ArrayList<ServiceItemData> serviceItemDatas);
}
