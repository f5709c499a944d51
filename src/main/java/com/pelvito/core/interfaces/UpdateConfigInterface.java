package com.pelvito.core.interfaces;

import com.pelvito.core.core.ws_enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Callback for a configuration update. It passes the same six menu, category and service lists as
 * initialization. It also passes the language sent, the notification flag and a modification type,
 * but no URLs.
 */
public interface UpdateConfigInterface {
    void updateConfig(int code, String msg, String lang, int noti, ParamsData paramsData,
                      ArrayList<MenuData> menuDatas,
                      ArrayList<MenuItemData> menuItemDatas,
                      ArrayList<CategoryData> categoryDatas,
                      ArrayList<CategoryItemData> categoryItemDatas,
                      ArrayList<ServiceData> serviceDatas,
                      ArrayList<ServiceItemData> serviceItemDatas,
                      WS_TipoModificacionConfig tipoModificacionConfig);
}
