package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationData;

import java.util.ArrayList;

/**
 * Callback that delivers the result code and the city hall list together with installation data and
 * the authentication token.
 */
public interface UpdateCityHallsInterface {
    void updateCityHalls(int code, ArrayList<CityHallData> cityHallDatas, InstallationData installationData, String token);
}
