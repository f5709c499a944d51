/*
 * Writes data received from the server to local storage. The params go into preferences through
 * HelpersPreference, and each list goes to its matching SQL handler. The save methods call
 * insertFromServer and the update methods call updateFromServer. The singleton holds no state:
 * every method builds a new handler from the given context, and returns without calling it when
 * the list is null or empty. For the sub-item updates, the parent list is passed along with the
 * sub-items, but only the sub-item list decides whether the call is made.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;

import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLCategoryItem;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.database.SQLMenuItem;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.database.SQLServiceItem;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

public class HelpersSQL {
    /**
     * Lazily created, stateless singleton; its volatile field supports the double-checked locking
     * in getInstance.
     */
    private static volatile HelpersSQL instance;

    private HelpersSQL() {}

    public static HelpersSQL getInstance() {
        if (instance == null) {
            synchronized (HelpersSQL.class) {
                if (instance == null) {
                    instance = new HelpersSQL();
                }
            }
        }
        return instance;
    }

    /**
     * Category flag, logo and color are always stored; storeParamColor adds the '#' prefix to the
     * color.
     */
    public void saveParamsData(ParamsData paramsData, Context context, boolean avisosNuevos) {
        HelpersPreference.getInstance().storeParamWithCat(paramsData.getWithCat(), context);
        HelpersPreference.getInstance().storeParamLogo(paramsData.getLogo(), context);
        HelpersPreference.getInstance().storeParamColor(paramsData.getColor(), context);
        // The count is stored only when the caller reports new notices and the count is 0 or more;
        // for example, -1 keeps the previous count.
        if (avisosNuevos && paramsData.getNAvisos() >= 0) {
            HelpersPreference.getInstance().storeNotifications(paramsData.getNAvisos(), context);
        }
    }

    public void saveMenuData(ArrayList<MenuData> items, Context context) {
        // A null or empty list skips the handler entirely, so an empty server response calls no
        // database code.
        if (items != null && items.size() > 0) {
            SQLMenu sqlHandler = new SQLMenu(context);
            sqlHandler.insertFromServer(items);
        }
    }

    public void saveMenuItemData(ArrayList<MenuItemData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLMenuItem sqlHandler = new SQLMenuItem(context);
            sqlHandler.insertFromServer(items);
        }
    }

    public void saveCategoryData(ArrayList<CategoryData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLCategory sqlHandler = new SQLCategory(context);
            sqlHandler.insertFromServer(items);
        }
    }

    public void saveCategoryItemData(ArrayList<CategoryItemData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLCategoryItem sqlHandler = new SQLCategoryItem(context);
            sqlHandler.insertFromServer(items);
        }
    }

    /**
     * newServicesFlag is passed to the handler together with the rows.
     */
    public void saveServiceData(ArrayList<ServiceData> items, int newServicesFlag, Context context) {
        if (items != null && items.size() > 0) {
            SQLService sqlHandler = new SQLService(context);
            sqlHandler.insertFromServer(items,newServicesFlag);
        }
    }

    public void saveServiceItemData(ArrayList<ServiceItemData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLServiceItem sqlHandler = new SQLServiceItem(context);
            sqlHandler.insertFromServer(items);
        }
    }

    //region update
    public void updateCityHallData(ArrayList<CityHallData> items, Context context) {
        // City halls have only an update path here; there is no matching save method.
        if (items != null && items.size() > 0) {
            SQLCityHall sqlHandler = new SQLCityHall(context);
            sqlHandler.updateFromServer(items);
        }
    }

    public void updateMenuData(ArrayList<MenuData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLMenu sqlHandler = new SQLMenu(context);
            sqlHandler.updateFromServer(items);
        }
    }

    /**
     * Only subItems decides whether the update runs. menus is passed on even when it is null or
     * empty.
     */
    public void updateMenuItemData(ArrayList<MenuData> menus, ArrayList<MenuItemData> subItems, Context context) {
        if (subItems != null && subItems.size() > 0) {
            SQLMenuItem sqlHandler = new SQLMenuItem(context);
            sqlHandler.updateFromServer(menus,subItems);
        }
    }

    public void updateCategoryData(ArrayList<CategoryData> items, Context context) {
        if (items != null && items.size() > 0) {
            SQLCategory sqlHandler = new SQLCategory(context);
            sqlHandler.updateFromServer(items);
        }
    }

    /**
     * Only subItems decides whether the update runs. categories is passed on as it is.
     */
    public void updateCategoryItemData(ArrayList<CategoryData> categories, ArrayList<CategoryItemData> subItems, Context context) {
        if (subItems != null && subItems.size() > 0) {
            SQLCategoryItem sqlHandler = new SQLCategoryItem(context);
            sqlHandler.updateFromServer(categories,subItems);
        }
    }

    /**
     * newServicesFlag is passed to the handler together with the rows.
     */
    public void updateServiceData(ArrayList<ServiceData> items, int newServicesFlag, Context context) {
        if (items != null && items.size() > 0) {
            SQLService sqlHandler = new SQLService(context);
            sqlHandler.updateFromServer(items,newServicesFlag);
        }
    }

    /**
     * Only subItems decides whether the update runs. services is passed on as it is.
     */
    public void updateServiceItemData(ArrayList<ServiceData> services, ArrayList<ServiceItemData> subItems, Context context) {
        if (subItems != null && subItems.size() > 0) {
            SQLServiceItem sqlHandler = new SQLServiceItem(context);
            sqlHandler.updateFromServer(services,subItems);
        }
    }
    //endregion
}
