/*
 * JSON model of a directions response, holding the list read from "routes".
 */
package com.lanrenia.greenflag.kml.route;

import com.arellomobile.android.anlibsupport.json.JsonField;

import java.util.List;

public class Journey {

    @JsonField("routes")
    private List<Route> mRoutes;

    public List<Route> getRoutes() {
        return mRoutes;
    }
}
