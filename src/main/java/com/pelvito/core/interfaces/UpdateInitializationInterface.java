package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Callback for initialization. It is the only interface here that gets the notifications and
 * advertising URLs, alongside all six menu, category and service lists.
 */
public interface UpdateInitializationInterface {
    void updateInitialization(int code, String msg, String urlNoti, String urlPubli, ParamsData paramsData,
                              ArrayList<MenuData> menuDatas,
                              ArrayList<MenuItemData> menuItemDatas,
                              ArrayList<CategoryData> categoryDatas,
                              ArrayList<CategoryItemData> categoryItemDatas,
                              ArrayList<ServiceData> serviceDatas,
                              ArrayList<ServiceItemData> serviceItemDatas);
}
