package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;

import java.util.ArrayList;

/**
 * Callback that delivers the city hall list together with installation data and the native app id.
 */
public interface UpdateCityHallsInterface {
    void updateCityHalls(int MunID, ArrayList<CityHallData> cityHallDatas, InstallationData installationData, String AppIDNative);
}
