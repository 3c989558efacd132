/*
 * JSON model of one directions step that builds a Placemark at its start or end location, named by
 * its instructions and described by its distance text.
 */
package com.lanrenia.greenflag.kml.route;

import com.lanrenia.greenflag.kml.Placemark;
import com.arellomobile.android.anlibsupport.json.JsonField;

public class Step {
    /*
       [routes][0][legs][0][steps] -> list of step model
    */
    @JsonField("distance.text")
    private String mDistance;
    @JsonField("start_location.lat")
    private Double mStartLat;
    @JsonField("start_location.lng")
    private String mStartLng;
    @JsonField("end_location.lat")
    private Double mEndLat;
    @JsonField("end_location.lng")
    private String mEndLng;
    @JsonField("polyline.points")
    private String mPolyline;
    @JsonField("html_instructions")
    private String mInstructions;

    /**
     * Coordinates are lat and lng joined by a comma, e.g. "48.85,2.35"; a missing value shows up
     * as "null".
     */
    public Placemark getEndPlaceMark(){
        final Placemark placemark = new Placemark();
        placemark.setCoordinates(mEndLat+","+mEndLng);
        placemark.setName(mInstructions);
        placemark.setDescription(mDistance);

        return placemark;
    }

    /**
     * Works like getEndPlaceMark but uses the start location, so a step's start and end placemarks
     * share name and description.
     */
    public Placemark getStartPlaceMark(){
        final Placemark placemark = new Placemark();
        placemark.setCoordinates(mStartLat+","+mStartLng);
        placemark.setName(mInstructions);
        placemark.setDescription(mDistance);

        return placemark;
    }
}
