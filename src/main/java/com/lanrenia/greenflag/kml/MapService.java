/*
 * Turns a start and end point into a NavigationDataSet of placemarks. The current path maps a mode
 * constant to a journey type and sends a RouteRequest through the library networker. It then
 * converts the steps of the first leg of the first returned route into placemarks. The deprecated
 * path downloads KML from a URL and lets NavigationSaxHandler build the data set instead. Both
 * paths print failures and return null rather than throwing, except that an unknown mode throws
 * IllegalArgumentException.
 */
package com.lanrenia.greenflag.kml;

import android.content.Context;

import com.lanrenia.greenflag.kml.route.Journey;
import com.lanrenia.greenflag.kml.route.Leg;
import com.lanrenia.greenflag.kml.route.Route;
import com.lanrenia.greenflag.kml.route.RouteRequest;
import com.lanrenia.greenflag.kml.route.Step;
import com.arellomobile.android.anlibsupport.app.ApplicationClient;
import com.arellomobile.android.anlibsupport.network.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapService {

    /**
     * These are the mode values accepted by calculateRoute; any other int is rejected.
     */
    public static final int MODE_DRIVING = 1;
    public static final int MODE_WALKING = 2;

    /**
     * Reads until end of stream, decoded with the platform default charset in chunks of up to
     * 4096 characters. The stream is not closed here, so the caller still owns it.
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        final StringBuilder outputBuilder = new StringBuilder();
        final Reader reader = new InputStreamReader(is);
        char[] buffer = new char[4096];

        int readedBytes;
        // read returns the number of chars it filled, or -1 at end of stream, and only that many
        // are appended, so a short final chunk adds no leftover buffer content.
        while ((readedBytes = reader.read(buffer)) != -1)
            outputBuilder.append(buffer, 0, readedBytes);

        return outputBuilder.toString();
    }

    public static NavigationDataSet calculateRoute(final Double startX, final Double startY,
                                                   final Double finishX, final Double finishY,
                                                   final int mode, Context applicationContext) {
        // Each pair is joined as text by plain concatenation, e.g. startX 52.1 and startY 4.3 give
        // "52.1,4.3".
        return calculateRoute(startX + "," + startY, finishX + "," + finishY, mode, applicationContext);
    }

    public static NavigationDataSet calculateRoute(final String start, final String end, final int mode,
                                                   final Context applicationContext) {

        final RouteRequest.JourneyType journeyType;
        if (mode == MODE_WALKING) {
            journeyType = RouteRequest.JourneyType.WALK;
        } else if (mode == MODE_DRIVING) {
            journeyType = RouteRequest.JourneyType.DRIVE;
        } else {
            throw new IllegalArgumentException("Argument mode with value: " + mode + " is not valid");
        }

        return getNavigationDataSet(start, end, journeyType, applicationContext);
    }

    private static NavigationDataSet getNavigationDataSet(final String start, final String end, RouteRequest.JourneyType journeyType,
                                                          final Context applicationContext) {
        Journey journey = null;
        try {
            final RouteRequest routeRequest = new RouteRequest(start, end, journeyType);
            // A NetworkException is only printed, which leaves journey null and so makes the
            // result below null.
            journey = new ApplicationClient(applicationContext).getNetworker().performRequest(routeRequest);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        final NavigationDataSet navigationDataSet;

        if (journey != null && !journey.getRoutes().isEmpty()) {
            // Only the first leg of the first route is used; any further routes and legs are
            // ignored.
            final Route route = journey.getRoutes().get(0);
            final Leg leg = route.getLegs().get(0);
            final List<Step> steps = leg.getSteps();

            navigationDataSet = new NavigationDataSet();

            final ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
            // Adds one placemark per step, in step order, at each step's end location.
            for (Step step : steps) {
                placemarks.add(step.getEndPlaceMark());
            }

            navigationDataSet.setPlacemarks(placemarks);
            // The current placemark is the start of the first step, that is, the route's origin.
            navigationDataSet.setCurrentPlacemark(steps.get(0).getStartPlaceMark());
            navigationDataSet.setPlacemarks(placemarks);

            // The last step's end is the destination; with three steps it is placemarks.get(2).
            final Placemark routePlacemark = placemarks.get(placemarks.size() - 1);
            navigationDataSet.setRoutePlacemark(routePlacemark);

        } else {
            navigationDataSet = null;
        }

        return navigationDataSet;
    }

    @Deprecated
    public static NavigationDataSet getNavigationDataSet(final String urlString) {

        NavigationDataSet navigationDataSet = null;

        try {
            final URL url = new URL(urlString);
            final URLConnection connection = url.openConnection();
            // A read timeout of 15000 ms means 15 seconds without data fails the read.
            connection.setReadTimeout(15000);
            connection.connect();

            final SAXParserFactory saxPF = SAXParserFactory.newInstance();
            final SAXParser saxP = saxPF.newSAXParser();
            final XMLReader xmlR = saxP.getXMLReader();
            // External entities are not needed for KML and are not resolved
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            final NavigationSaxHandler navSaxHandler = new NavigationSaxHandler();

            xmlR.setContentHandler(navSaxHandler);

            InputStream urlInStream = null;
            try {
                urlInStream = connection.getInputStream();
                // The handler collects placemarks while parsing, and the finally block closes the
                // stream even if parsing throws.
                xmlR.parse(new InputSource(urlInStream));
            } finally {
                if (urlInStream != null) {
                    urlInStream.close();
                }
            }
            // Our NavigationSaxHandler now provides the parsed data to us.
            navigationDataSet = navSaxHandler.getParsedData();
        } catch (Exception e) {
            // Any failure in URL, connection, parser setup or parsing is printed, and null is
            // returned.
            e.printStackTrace();
        }

        return navigationDataSet;
    }
}
