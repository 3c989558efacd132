/*
 * JSON model of one route, holding its "legs" list.
 */
package com.lanrenia.greenflag.kml.route;

import com.arellomobile.android.anlibsupport.json.JsonField;

import java.util.List;

public class Route {

    @JsonField("legs")
    private List<Leg> mLegs;

    public List<Leg> getLegs() {
        return mLegs;
    }
}
