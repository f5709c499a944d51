package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Callback for a change of city hall. Unlike the initialization callback, it gets no menu lists
 * or URLs. It gets only the result code and message, parameters, and categories and services with
 * their items.
 */
public interface UpdateChangeCityHallInterface {
    void updateChangeCityHall(int code, String msg, ParamsData paramsData,
                              ArrayList<CategoryData> categoryDatas,
                              ArrayList<CategoryItemData> categoryItemDatas,
                              ArrayList<ServiceData> serviceDatas,
                              ArrayList<ServiceItemData> serviceItemDatas);
}
