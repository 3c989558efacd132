/*
 * Collects a parsed route: the current placemark is filled in, then addCurrentPlacemark appends
 * that same object to the list, so a new placemark must be set before filling the next.
 */
package com.lanrenia.greenflag.kml;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed route: its placemarks in order, the one being filled in, and the route placemark.
 */
public class NavigationDataSet {
    private List<Placemark> mPlacemarks = new ArrayList<Placemark>();
    private Placemark mCurrentPlacemark;
    private Placemark mRoutePlacemark;

    public List<Placemark> getPlacemarks() {
        return mPlacemarks;
    }

    public void setPlacemarks(List<Placemark> placemarks) {
        mPlacemarks = placemarks;
    }

    public Placemark getCurrentPlacemark() {
        return mCurrentPlacemark;
    }

    public void setCurrentPlacemark(Placemark currentPlacemark) {
        mCurrentPlacemark = currentPlacemark;
    }

    public void addCurrentPlacemark() {
        // Appends even a null current placemark, and appends the same object again if called
        // twice.
        mPlacemarks.add(mCurrentPlacemark);
    }

    public Placemark getRoutePlacemark() {
        return mRoutePlacemark;
    }

    public void setRoutePlacemark(Placemark routePlacemark) {
        mRoutePlacemark = routePlacemark;
    }
}
