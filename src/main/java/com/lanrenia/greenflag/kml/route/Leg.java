/*
 * JSON model of one route leg, holding its "steps" list.
 */
package com.lanrenia.greenflag.kml.route;

import com.arellomobile.android.anlibsupport.json.JsonField;

import java.util.List;

public class Leg {

    @JsonField("steps")
    private List<Step> mSteps;

    public List<Step> getSteps() {
        return mSteps;
    }
}
