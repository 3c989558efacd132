/*
 * Fetches a route between the start and end points from the intent extras, draws it on an embedded
 * map with a flippable list of directions, and pins traffic alerts for the visible area. onResume
 * starts GetRouteTask, whose onPostExecute draws the route and calls updateData with the map
 * centre; map drags also call updateData when the finger lifts. updateData starts
 * GetTrafficAlertsTask only when centre or visible range differs from the last request, and that
 * task stores mTrafficAlerts for setAlerts to filter by the two checkboxes before setAlertsOverlay
 * rebuilds the pins. onPause cancels both tasks and location updates.
 */
package com.lanrenia.greenflag.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.adapters.DirectionsAdapter;
import com.lanrenia.greenflag.animation.Flip3dAnimation;
import com.lanrenia.greenflag.api.GreenFlagApiManager;
import com.lanrenia.greenflag.api.GreenFlagApiManager.TrafficAlertsCallback;
import com.lanrenia.greenflag.data.TrafficAlertItem;
import com.lanrenia.greenflag.kml.MapService;
import com.lanrenia.greenflag.kml.NavigationDataSet;
import com.lanrenia.greenflag.ui.DirectionMapView;
import com.lanrenia.greenflag.ui.DirectionMapView.MapListener;
import com.lanrenia.greenflag.ui.DirectionMapView.PathOverlay;
import com.lanrenia.greenflag.ui.DirectionMapView.TurnItemizedOverlay;
import com.lanrenia.greenflag.ui.DonorMapActivity;
import com.lanrenia.greenflag.ui.traffic.TrafficAlertsSubActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;

public class BuildDirectionSubActivity extends NavigationSubActivity {

    private ViewGroup mDataContainer;
    private ViewGroup mMapContainer;

    private DirectionMapView mMap;
    /**
     * True while the map side is showing; the list button uses it to pick the flip direction and
     * inverts it after starting each animation.
     */
    private boolean mIsMapView = true;
    private View mProgress;

    private View mPlacemark;
    private TextView mPlacemarkTitle;
    private TextView mPlacemarkText;
    private TextView mOverallDistance;

    private ViewGroup mPopUpView;
    private TextView mPopUpViewText;

    private View mMapViewContainer;
    private View mListViewContainer;
    private TextView mListButton;
    private ListView mDirectionsListView;
    private ViewGroup mListHeader;
    private TextView mButtonOptions;
    private CheckBox mRoadworksCheckbox;
    private CheckBox mAccidentCheckbox;
    private TextView mButtonClose;
    private ViewGroup mOptionsMenu;

    private String mStartPoint, mEndPoint;
    private int mRouteMode;

    /**
     * Set by a drag and cleared once the lift that ends it triggers updateData, so plain taps
     * never start an alert request.
     */
    private boolean mIsMapMoved;

    private MyLocationOverlay mMyLocationOverlay;

    /**
     * Last fetched alerts, written by GetTrafficAlertsTask on its worker thread and read by
     * setAlerts on the UI thread; null before the first fetch and after a JSON failure.
     */
    List<TrafficAlertItem> mTrafficAlerts = null;

    private DirectionsAdapter mDirectionsAdapter;

    /**
     * Both tasks are kept so a newer one can cancel the running one; cancel(true) makes AsyncTask
     * skip the old task's onPostExecute.
     */
    private GetRouteTask mGetRouteTask = null;
    private GetTrafficAlertsTask mGetTrafficAlertsTask = null;
    private String mDeviceId;

    /**
     * Centre and range of the last alert request; updateData compares new values against them to
     * skip repeats.
     */
    private double lat;
    private double lon;
    /**
     * Set to NaN by onResume: NaN is unequal to every value, so the next updateData always issues
     * a request.
     */
    private double range;
    /**
     * Last centre reported by the map's setCentered callback.
     */
    private double startCenterPositionLatitude;
    private double startCenterPositionLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub_activity_build_direction);

        mProgress = findViewById(R.id.progress);

        mDataContainer = (ViewGroup) findViewById(R.id.data_container);
        mMapViewContainer = findViewById(R.id.map_view);
        mListViewContainer = findViewById(R.id.list_view);
        // Keeps drawing caches for animations, which the flip between map and list runs on this
        // container.
        mDataContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        mPlacemark = findViewById(R.id.placemark);
        mPlacemarkTitle = (TextView) findViewById(R.id.placemark_title);
        mPlacemarkText = (TextView) findViewById(R.id.placemark_text);

        mMapContainer = (ViewGroup) findViewById(R.id.map);

        // The map view is created inside a child activity started through the local activity
        // manager, then detached from that window and added here; addView throws if the view still
        // has a parent, so the removal must come first.
        Intent mapIntent = new Intent(this, DonorMapActivity.class);

        Window mapWindow = getLocalActivityManager().startActivity("donorMapActivity", mapIntent);

        View view = mapWindow.getDecorView();
        mMap = (DirectionMapView) view.findViewById(R.id.map_view);

        ((ViewGroup) mMap.getParent()).removeView(mMap);
        mMapContainer.addView(mMap);

        mMap.setBuiltInZoomControls(false);

        // Without extras the points stay null and the mode 0, and they reach
        // MapService.calculateRoute unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d("MAP", "Has Extras");

            mStartPoint = extras.getString(RoutePlannerSubActivity.START_POINT);
            mEndPoint = extras.getString(RoutePlannerSubActivity.END_POINT);
            mRouteMode = extras.getInt(RoutePlannerSubActivity.ROUTE_MODE);
        }

        // A marker tap shows the route title in the placemark panel.
        mMap.setOnTapMarkerListener(new MapListener() {
            @Override
            public void onTap(String title, String text) {
                mPlacemarkTitle.setText(getString(R.string.route));
                mPlacemarkText.setText(title);
                mPlacemark.setVisibility(View.VISIBLE);
            }

            @Override
            public void setCentered(final double lat, final double lon) {
                startCenterPositionLatitude = lat;
                startCenterPositionLongitude = lon;
                Log.d("FromSetCentered", "Lat: " + lat + " Lon: " + lon);

            }
        });

        mIsMapMoved = false;
        // Returning false lets the map still pan and zoom on the same events. mPopUpView is
        // assigned further down, which works because touch events only arrive after onCreate
        // returns.
        mMap.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    mPlacemark.setVisibility(View.GONE);
                    mPopUpView.setVisibility(View.GONE);
                    mIsMapMoved = true;
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (mIsMapMoved) {
                        GeoPoint center = mMap.getMapCenter();
                        // Centre coordinates are microdegrees: a latitudeE6 of 51500000 becomes
                        // 51.5.
                        double lat = ((double) center.getLatitudeE6()) / 1000000;
                        double lon = ((double) center.getLongitudeE6()) / 1000000;
                        Log.d(TrafficAlertsSubActivity.class.toString(), "Map Center Coords :: Latitude = " + lat + ", Longitude = " + lon);
                        updateData(lat, lon);
                        mIsMapMoved = false;
                    }
                }
                return false;
            }
        });

        // A single balloon view lives inside the map, hidden until an alert pin is tapped;
        // RoadworkItemizedOverlay.onTap positions and fills it.
        mPopUpView = (ViewGroup) getLayoutInflater().inflate(R.layout.baloon_simple, null);
        mMap.addView(mPopUpView);
        mPopUpView.setVisibility(View.GONE);
        mPopUpViewText = (TextView) mPopUpView.findViewById(R.id.text);

        mDirectionsListView = (ListView) findViewById(R.id.listview_directions);

        mListButton = (TextView) findViewById(R.id.button_list);
        mListButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsMapView) {
                    animateToListView();
                    mListButton.setText(getString(R.string.map));
                    // Options are disabled while the list shows, since they only filter the pins
                    // on the map.
                    mButtonOptions.setEnabled(false);
                } else {
                    animateFromListView();
                    mListButton.setText(getString(R.string.list));
                    mButtonOptions.setEnabled(true);
                }
                mIsMapView = !mIsMapView;
            }
        });

        mOptionsMenu = (ViewGroup) findViewById(R.id.options_menu);

        mButtonOptions = (TextView) findViewById(R.id.button_options);
        mButtonOptions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOptionsMenu.getVisibility() == View.GONE) {
                    mOptionsMenu.setVisibility(View.VISIBLE);
                } else {
                    mOptionsMenu.setVisibility(View.GONE);
                }
            }
        });

        mRoadworksCheckbox = (CheckBox) findViewById(R.id.checkbox_roadworks);
        // Each box is checked before its listener is attached, so this initial state does not call
        // setAlerts. The roadworks listener reads mAccidentCheckbox, which is assigned below but
        // before a user can toggle either box.
        mRoadworksCheckbox.setChecked(true);
        mRoadworksCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAlerts(isChecked, mAccidentCheckbox.isChecked());
            }
        });

        mAccidentCheckbox = (CheckBox) findViewById(R.id.checkbox_accident);
        mAccidentCheckbox.setChecked(true);
        mAccidentCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAlerts(mRoadworksCheckbox.isChecked(), isChecked);
            }
        });

        mButtonClose = (TextView) findViewById(R.id.button_close);
        mButtonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOptionsMenu.setVisibility(View.GONE);
            }
        });

        Log.d("MAP", "A = " + mStartPoint + ", B = " + mEndPoint);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header holds the overall distance filled by GetRouteTask; it is added before that
        // task sets the adapter, an order ListView requires on older platform versions.
        mListHeader = (ViewGroup) inflater.inflate(R.layout.list_directions_header, null, false);
        mOverallDistance = (TextView) mListHeader.findViewById(R.id.overall_distance);
        mDirectionsListView.addHeaderView(mListHeader);

        // The Android ID is sent with every alert request in GetTrafficAlertsTask.
        mDeviceId = Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
        // Created once here and re-added to the overlays on each resume, after onResume clears
        // them.
        mMyLocationOverlay = new MyLocationOverlay(this, mMap);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing removes the route and alert pins too. They are rebuilt by the route task
        // started below: the last alert request is forgotten, so its updateData loads them again.
        mMap.getOverlays().clear();
        range = Double.NaN;
        mMap.getOverlays().add(mMyLocationOverlay);
        // Zoom is set now; the pan to the user's position waits for the first location fix.
        mMap.getController().setZoom(17);
        mMyLocationOverlay.enableMyLocation();
        mMyLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                mMap.getController().animateTo(mMyLocationOverlay.getMyLocation());
            }
        });

        // Cancelling first keeps an older route task from drawing its result over the new one when
        // the screen resumes again quickly.
        if (mGetRouteTask != null) {
            mGetRouteTask.cancel(true);
        }

        mGetRouteTask = new GetRouteTask();
        mGetRouteTask.execute((Void) null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping location updates and cancelling both tasks keeps either from delivering results
        // to the paused screen.
        mMyLocationOverlay.disableMyLocation();

        if (mGetRouteTask != null) {
            mGetRouteTask.cancel(true);
        }

        if (mGetTrafficAlertsTask != null) {
            mGetTrafficAlertsTask.cancel(true);
        }
    }

    /**
     * Starts an alert fetch for the given centre, using the current map diagonal as range; called
     * after each route attempt and after each map drag.
     */
    public void updateData(final double lat, final double lon) {

        Location location1 = new Location("test");
        // Spans are microdegrees, so subtracting half of each from the centre gives the south-west
        // corner: centre latitude 51500000 with span 20000 gives 51.49.
        location1.setLatitude((mMap.getMapCenter().getLatitudeE6() - mMap.getLatitudeSpan() / 2) / 1E6);
        location1.setLongitude((mMap.getMapCenter().getLongitudeE6() - mMap.getLongitudeSpan() / 2) / 1E6);

        Location location2 = new Location("test");
        // Adding the half spans gives the north-east corner; distanceTo returns metres, so a
        // 3218.688 m diagonal becomes 2.0 miles below.
        location2.setLatitude((mMap.getMapCenter().getLatitudeE6() + mMap.getLatitudeSpan() / 2) / 1E6);
        location2.setLongitude((mMap.getMapCenter().getLongitudeE6() + mMap.getLongitudeSpan() / 2) / 1E6);

        // Diagonal of the visible map area in miles
        final double range = location1.distanceTo(location2) / 1000.0 / 1.609344;

        // Values must match the last request exactly to be skipped; any change cancels the running
        // alert task and starts a new one with lat, lon and range in that order.
        if (this.lat != lat || this.lon != lon || this.range != range) {
            this.lat = lat;
            this.lon = lon;
            this.range = range;

            if (mGetTrafficAlertsTask != null) {
                mGetTrafficAlertsTask.cancel(true);
            }
            mGetTrafficAlertsTask = new GetTrafficAlertsTask();
            mGetTrafficAlertsTask.execute(lat, lon, range);
        }
    }

    /**
     * Both flip methods pivot on the container's centre and differ only in the final flag given to
     * Flip3dAnimation.
     */
    private void animateToListView() {
        final int centerX = mDataContainer.getWidth() / 2;
        final int centerY = mDataContainer.getHeight() / 2;

        Flip3dAnimation animation = new Flip3dAnimation(mMapViewContainer, mListViewContainer, centerX, centerY, true);
        mDataContainer.startAnimation(animation);
    }

    private void animateFromListView() {
        final int centerX = mDataContainer.getWidth() / 2;
        final int centerY = mDataContainer.getHeight() / 2;

        Flip3dAnimation animation = new Flip3dAnimation(mMapViewContainer, mListViewContainer, centerX, centerY, false);
        mDataContainer.startAnimation(animation);
    }

    /**
     * Computes the route off the UI thread, then fills map, directions list and distance header,
     * and always ends by requesting alerts.
     */
    private class GetRouteTask extends AsyncTask<Void, Void, Void> {

        private NavigationDataSet mRoute;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread with the extras read in onCreate; a null result counts as
            // not found.
            mRoute = MapService.calculateRoute(mStartPoint, mEndPoint, mRouteMode, BuildDirectionSubActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A route needs both a data set and its route placemark, whose description supplies
            // the distance text.
            if (mRoute != null && mRoute.getRoutePlacemark() != null) {
                mMap.drawDirection(mRoute);
                mDirectionsAdapter = new DirectionsAdapter(BuildDirectionSubActivity.this, mRoute.getPlacemarks());

                String overallDistance = mRoute.getRoutePlacemark().getDescription();

                // When the prefix is present it and the last character are dropped, the rest is
                // cut at the first line break and Jsoup strips remaining markup: "Distance: 5
                // km<br/>x)" becomes "5 km<br/>x", then "5 km".
                String subStringDistance = "Distance: ";
                if (overallDistance.startsWith(subStringDistance)) {
                    overallDistance = overallDistance.substring(subStringDistance.length(), overallDistance
                            .length() - 1);
                }

                int cutIndex = overallDistance.indexOf("<br/>");
                if (cutIndex != -1) {
                    overallDistance = overallDistance.substring(0, cutIndex);
                }
                mOverallDistance.setText(Jsoup.parse(overallDistance).text());

                mDirectionsListView.setAdapter(mDirectionsAdapter);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Route not found!",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            hideProgress();

            // Runs whether or not a route was found, so alerts load for the current centre; after
            // onResume the NaN range makes this always fetch.
            updateData(((double) mMap.getMapCenter().getLatitudeE6()) / 1000000, ((double) mMap.getMapCenter().getLongitudeE6()) / 1000000);

        }
    }

    /**
     * Fetches alerts for the lat, lon and range passed by updateData, handing itself to the API as
     * the callback.
     */
    private class GetTrafficAlertsTask extends AsyncTask<Double, Void, Void> implements TrafficAlertsCallback {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        @Override
        protected Void doInBackground(Double... params) {
            try {
                // A task cancelled before it starts skips the request entirely.
                if(!isCancelled()) {
                    List<TrafficAlertItem> alerts = GreenFlagApiManager.getInstance()
                            .getTrafficAlerts(BuildDirectionSubActivity.this, params[0], params[1], params[2], mDeviceId, this);
                    // A task cancelled meanwhile leaves the alerts of the area now shown.
                    if (!isCancelled())
                        mTrafficAlerts = alerts;
                    Log.d("TAG", "Lat: " + params[0] + " Lon: " + params[1] + " TaskIsCanceled: " + isCancelled());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing the stored list also makes later checkbox changes leave the map
                // untouched until a fetch succeeds.
                mTrafficAlerts = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            hideProgress();

            Log.d("TAG", "Showing traffic alerts. size: " + (mTrafficAlerts != null ? mTrafficAlerts.size() : 0));
            // A null result (a failed request) leaves the pins from the previous fetch on the map;
            // an empty one clears them.
            if (mTrafficAlerts != null) {
                setAlerts(mRoadworksCheckbox.isChecked(), mAccidentCheckbox.isChecked());
            }
        }

    }

    /**
     * Rebuilds the alert overlay from an already filtered list while keeping location, route and
     * turn overlays.
     */
    private void setAlertsOverlay(List<TrafficAlertItem> alerts) {
        Drawable markerGreen = getResources().getDrawable(R.drawable.pin_green);
        // Bounds centre each pin horizontally with its bottom on the point: a 40 by 60 pin gets
        // (-20, -60, 20, 0), so the tip marks the location.
        markerGreen.setBounds(-markerGreen.getIntrinsicWidth() / 2, -markerGreen.getIntrinsicHeight(), markerGreen.getIntrinsicWidth() / 2, 0);

        Drawable markerRed = getResources().getDrawable(R.drawable.pin_red);
        markerRed.setBounds(-markerRed.getIntrinsicWidth() / 2, -markerRed.getIntrinsicHeight(), markerRed.getIntrinsicWidth() / 2, 0);

        Drawable markerOrange = getResources().getDrawable(R.drawable.pin_orange);
        markerOrange.setBounds(-markerOrange.getIntrinsicWidth() / 2, -markerOrange.getIntrinsicHeight(), markerOrange.getIntrinsicWidth() / 2, 0);

        RoadworkItemizedOverlay alertPins = new RoadworkItemizedOverlay(markerGreen);

        for (TrafficAlertItem m : alerts) {
            // Degrees become microdegrees by truncation: 51.4999999 gives 51499999.
            GeoPoint point = new GeoPoint((int) (m.getLatitude() * 1000000), (int) (m.getLongitude() * 1000000));
            OverlayItem alert = new OverlayItem(point, m.getIncidentType(), m.getDescription());

            // Severity 4 and above is red, 2 to 3 orange, and anything lower, including 0 and
            // negatives, green.
            if (m.getSeverity() >= 4) {
                alert.setMarker(markerRed);
            } else if (m.getSeverity() >= 2) {
                alert.setMarker(markerOrange);
            } else {
                alert.setMarker(markerGreen);
            }

            alertPins.addOverlayItem(alert);
        }

        // Keep the location, route and turn overlays; drop previous alert pins
        List<Overlay> existOverlay = new ArrayList<Overlay>();
        for (Overlay m : mMap.getOverlays()) {
            if (m instanceof MyLocationOverlay || m instanceof PathOverlay || m instanceof TurnItemizedOverlay) {
                existOverlay.add(m);
            }
        }

        mMap.getOverlays().clear();

        if (existOverlay.size() != 0) {
            for (Overlay m : existOverlay) {
                mMap.getOverlays().add(m);
            }
        }

        // An empty filter adds no alert overlay, so the map keeps only the preserved overlays.
        if (alertPins.size() != 0) {
            mMap.getOverlays().add(alertPins);
        }
        mMap.invalidate();
    }

    /**
     * Since && binds before ||, each type pairs with its own box; types other than these two
     * strings are never shown. With both boxes clear the empty list still removes old pins; a null
     * list changes nothing.
     */
    private void setAlerts(boolean showRoadworks, boolean showAccidents) {

        if (mTrafficAlerts != null) {
            List<TrafficAlertItem> alerts = new ArrayList<TrafficAlertItem>();

            for (TrafficAlertItem m : mTrafficAlerts) {
                if (m.getIncidentType().equals("Roadworks") && showRoadworks || m.getIncidentType().equals("Road - Live") && showAccidents) {
                    alerts.add(m);
                }
            }
            Log.d("TAG", "Showing traffic alerts overlay. size: " + alerts.size());
            setAlertsOverlay(alerts);
        }
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Holds alert pins in its own list; ItemizedOverlay reads them back through size and
     * createItem.
     */
    private class RoadworkItemizedOverlay extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

        public RoadworkItemizedOverlay(Drawable defaultMarker) {
            super(boundCenterBottom(defaultMarker));
        }

        public void addOverlayItem(OverlayItem overlay) {
            mOverlays.add(overlay);
            // populate must run after items change so ItemizedOverlay rebuilds its item cache;
            // without it new pins are neither drawn nor tappable.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlays.get(i);
        }

        @Override
        public int size() {
            return mOverlays.size();
        }

        @Override
        protected boolean onTap(int index) {
            // The balloon is anchored to the tapped pin in map mode, so it moves with the map, and
            // raised by the green pin's height so it sits above the pin's top.
            MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, mOverlays.get(index).getPoint(), 0,//params.x
                    -getResources().getDrawable(R.drawable.pin_green).getIntrinsicHeight(), //params.y
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            params.mode = MapView.LayoutParams.MODE_MAP;
            mPopUpView.setLayoutParams(params);
            mPopUpViewText.setText(mOverlays.get(index).getTitle());
            mPopUpView.setVisibility(View.VISIBLE);
            // The placemark panel shows the incident type as title and the description as text;
            // returning true consumes the tap.
            mPlacemarkTitle.setText(mOverlays.get(index).getTitle());
            mPlacemarkText.setText(mOverlays.get(index).getSnippet());
            mPlacemark.setVisibility(View.VISIBLE);
            return true;
        }

    }
}
