package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

/**
 * Callback for a change of city hall. Unlike the initialization callback, it gets no menu lists,
 * language or app id. It gets only categories and services with their items, plus Token.
 */
public interface UpdateChangeCityHallInterface {
    void updateChangeCityHall(int MunID, String Token, ParamsData paramsData,
                              ArrayList<CategoryData> categoryDatas,
                              ArrayList<CategoryItemData> categoryItemDatas,
                              ArrayList<ServiceData> serviceDatas,
                              ArrayList<ServiceItemData> serviceItemDatas);
}
