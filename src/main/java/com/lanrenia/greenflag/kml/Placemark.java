package com.lanrenia.greenflag.kml;

/**
 * A point of a route: name (may hold HTML), description and coordinates as "lat,lng" text.
 */
public class Placemark {
    private String mName;
    private String mDescription;
    private String mCoordinates;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(String coordinates) {
        mCoordinates = coordinates;
    }
}
