/*
 * Represents one traffic alert built from a JSON object by createNewItem. That method reads the
 * description, route, severity, distance and incident type keys directly, and splits GeoLocation
 * into latitude and longitude. Every key is required: a missing key, or a value that cannot be
 * read as the needed type, raises JSONException and no item is returned. The setters stay public,
 * so items can also be built or changed by hand.
 */
package com.lanrenia.greenflag.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficAlertItem {

    private String mDescription;
    private String mRoute;
    private double mDistance;
    private double mLatitude;
    private double mLongitude;
    private String mIncidentType;
    private int mSeverity;

    public static TrafficAlertItem createNewItem(JSONObject jsonAlertObject) throws JSONException {
        TrafficAlertItem newItem = new TrafficAlertItem();
        newItem.setDescription(jsonAlertObject.getString("Description"));
        newItem.setRoute(jsonAlertObject.getString("Route"));
        
        // GeoLocation must be "lat,lon". For example, "51.5,-0.12" gives latitude 51.5 and
        // longitude -0.12. With no comma, coord has one element and coord[1] throws
        // ArrayIndexOutOfBoundsException. A non-numeric part throws NumberFormatException. Spaces
        // around either number are accepted, because Double.valueOf trims them.
        String[] coord = jsonAlertObject.getString("GeoLocation").split(",");
        newItem.setLatitude(Double.valueOf(coord[0]));
        newItem.setLongitude(Double.valueOf(coord[1]));
        
        // Unlike getString, these calls fail with JSONException when the value is not numeric.
        newItem.setSeverity(jsonAlertObject.getInt("Severity"));
        newItem.setDistance(jsonAlertObject.getDouble("Distance"));
        newItem.setIncidentType(jsonAlertObject.getString("IncidentType"));
        return newItem;
    }
    
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getRoute() {
        return mRoute;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getIncidentType() {
        return mIncidentType;
    }

    public void setIncidentType(String icidentType) {
        mIncidentType = icidentType;
    }

    public int getSeverity() {
        return mSeverity;
    }

    public void setSeverity(int severity) {
        mSeverity = severity;
    }

    @Override
    public String toString() {
        return "TrafficAlertItem [mDescription=" + mDescription
                + ", mRoute=" + mRoute
                + ", mDistance=" + mDistance 
                + ", mLatitude=" + mLatitude
                + ", mLongitude=" + mLongitude 
                + ", mIncidentType=" + mIncidentType
                + ", mSeverity=" + mSeverity
                + "]";
    }
}
