// Stand-in for the ChinaMapView library: the provinces the map shows.
package com.wxy.chinamapview.model;

import java.util.ArrayList;
import java.util.List;

public class ChinaMapModel {
    private final List<ProvinceModel> provinces = new ArrayList<>();

    public List<ProvinceModel> getProvinceslist() {
        return provinces;
    }
}
