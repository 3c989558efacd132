/*
 * Describes a GET request for directions between two place strings in walking or driving mode. The
 * library calls onPrepareRequest to build the URL and readJson to map a JSON object response onto
 * Journey. The overridden performRequest turns every failure into a null result.
 */
package com.lanrenia.greenflag.kml.route;

import com.arellomobile.android.anlibsupport.json.Jsoner;
import com.arellomobile.android.anlibsupport.network.AbsJsonRequest;
import com.arellomobile.android.anlibsupport.network.NetworkException;
import com.arellomobile.android.anlibsupport.network.RequestInfo;
import com.arellomobile.android.anlibsupport.network.ServerApiException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteRequest extends AbsJsonRequest<Journey> {
    /**
     * Each constant carries the mode text that goes into the URL's mode parameter.
     */
    public enum JourneyType {
        WALK("walking"),
        DRIVE("driving");

        private String mValue;

        JourneyType(final String value) {
            this.mValue = value;
        }
    }

    /**
     * The template comes from the greenflag.directionsUrl system property when it is set; its
     * three %s slots are filled in order with origin, destination and mode.
     */
    private static final String URL = System.getProperty("greenflag.directionsUrl", "http://maps.googleapis.com/maps/api/directions/json?origin=%s&destination=%s&sensor=false&mode=%s");

    private final String mStart;
    private final String mEnd;
    private final JourneyType mType;

    @Override
    public Journey performRequest() throws NetworkException {
        Journey result = null;
        try {
            result = super.performRequest();
        } catch (Throwable e) {
            // any failure yields a null journey
        }

        return result;
    }

    public RouteRequest(String start, String end, final JourneyType type) {
        this.mStart = start;
        this.mEnd = end;
        this.mType = type;
    }

    @Override
    protected void onPrepareRequest() {
        String start, end;
        try {
            // Encoding makes the point text usable as query values, e.g. "52.1,4.3" becomes
            // "52.1%2C4.3".
            start = URLEncoder.encode(mStart, "utf-8");
            end = URLEncoder.encode(mEnd, "utf-8");
            setUrl(String.format(Locale.US, RouteRequest.URL, start, end, mType.mValue));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding is refused, the URL is still set, with an empty origin and
            // destination.
            start = "";
            end = "";
            setUrl(String.format(Locale.US, RouteRequest.URL, start, end, mType.mValue));
        }

        setMethod(RequestInfo.Method.GET);
    }

    @Override
    protected Journey readJson(JSONObject response) throws ServerApiException, JSONException {
        return Jsoner.readJson(response, Journey.class);
    }

    @Override
    protected Journey readJson(JSONArray response) throws ServerApiException, JSONException {
        // A top-level JSON array response yields no journey.
        return null;
    }
}
