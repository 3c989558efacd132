/*
 * Lets the user enter a start point, an end point and a driving or walking mode, then opens
 * BuildDirectionSubActivity with them, keeping recent and favorite routes in a database through
 * RoutesDbAdapter. Three tabs switch between the new-route form and the lists of recent and
 * favorite routes. Picking a list row opens directions with its stored values, and the favorites
 * list has an edit mode with a per-row delete. The current tab and mode are saved in
 * onSaveInstanceState, read back in onCreate and applied in onResume. As a LocationListener it
 * fills the start field once from a reverse-geocoded address, unless the user has focused that
 * field first.
 */
package com.lanrenia.greenflag.ui.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.adapters.RouteCursorAdapter;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.database.RoutesDbAdapter;
import com.lanrenia.greenflag.kml.MapService;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import java.io.IOException;
import java.util.List;

public class RoutePlannerSubActivity extends NavigationSubActivity implements LocationListener{

    /**
     * Tab ids serve both as switch cases in setActiveTab and as the value saved under
     * TAB_CURRENT_ID. setActiveTab ignores any other value.
     */
    private final int TAB_NEW_ID=0;
    private final int TAB_RECENT_ID=1;
    private final int TAB_FAVORITES_ID=2;
    private final String TAB_CURRENT_ID="currentTabId";
    private final String ROUTE_CURRENT_MODE="currentRouteMode";

    /**
     * Extra keys read by BuildDirectionSubActivity. Every path that opens it (the build button, a
     * recent row, a favorite row) puts all three.
     */
    public static final String START_POINT="startPoint";
    public static final String END_POINT="endPoint";
    public static final String ROUTE_MODE="routeMode";

    /**
     * Starts at -1, but onCreate always sets it before onResume applies it.
     */
    private int mCurrentTab = -1;
    private View mTabDataNew,mTabDataRecent,mTabDataFavorites;
    private View mTabNew;
    private View mTabRecent;
    private View mTabFavorites;
    private int mRouteMode;
    private EditText mStartPoint;
    private EditText mEndPoint;
    private TextView mButtonDriving;
    private TextView mButtonWalking;
    private TextView mButtonBuild;
    private TextView mButtonAddToFavorites;
    private TextView mButtonEdit;

    private RoutesDbAdapter mDbHelper;
    private RouteCursorAdapter mRecentRouteCursorAdapter;
    private RouteCursorAdapter mFavoriteRouteCursorAdapter;
    private Cursor mCursor;
    private ListView mRecentListView;
    private ListView mFavoritesListView;
    private LocationManager locationManager;
    private List<Address> currentLocation;

    /**
     * Mirrors the edit mode last set on the favorites adapter, so the Edit button can flip both
     * together.
     */
    private boolean mIsInEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_route_planner);


        // With saved state, the tab and mode come from the bundle. getInt yields 0 for a missing
        // key, which is TAB_NEW_ID. Nothing is drawn here; onResume applies both values.
        if(savedInstanceState != null)
        {
            mCurrentTab = savedInstanceState.getInt(TAB_CURRENT_ID);
            mRouteMode = savedInstanceState.getInt(ROUTE_CURRENT_MODE);
        }
        else
        {
            mCurrentTab = TAB_NEW_ID;
            mRouteMode = MapService.MODE_DRIVING;
        }


        // The helper stays open for the activity's lifetime and is closed in onDestroy. Every
        // insert, fetch and delete below goes through it.
        mDbHelper = new RoutesDbAdapter(this);
        mDbHelper.open();

        mButtonEdit = (TextView) findViewById(R.id.button_edit);
        mButtonEdit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Reads the adapter from the list rather than the field, so it acts on whichever
                // adapter fillFavorites last set. The Edit button is visible only on the favorites
                // tab, which sets that adapter.
                if(mIsInEditMode){
                    ((RouteCursorAdapter) mFavoritesListView.getAdapter()).setEditMode(false);
                }else{
                    ((RouteCursorAdapter) mFavoritesListView.getAdapter()).setEditMode(true);
                }

                mIsInEditMode = !mIsInEditMode;
            }
        });


        mTabNew = findViewById(R.id.tab_new);
        mTabNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setActiveTab(TAB_NEW_ID);
            }
        });

        mTabRecent = findViewById(R.id.tab_recent);
        mTabRecent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setActiveTab(TAB_RECENT_ID);
            }
        });

        mTabFavorites = findViewById(R.id.tab_favorites);
        mTabFavorites.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setActiveTab(TAB_FAVORITES_ID);
            }
        });

        mTabDataNew = findViewById(R.id.tab_data_new);
        mTabDataRecent = findViewById(R.id.tab_data_recent);
        mTabDataFavorites = findViewById(R.id.tab_data_favorites);

        mStartPoint = (EditText)findViewById(R.id.start_point);
        mEndPoint = (EditText)findViewById(R.id.end_point);
        // Any editor action on the end field, such as Done, only hides the keyboard. Returning
        // true marks the action handled, and nothing here starts a build; the user still taps
        // Build.
        mEndPoint.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Hide the keyboard on any editor action
                InputMethodManager imm = (InputMethodManager) RoutePlannerSubActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEndPoint.getWindowToken(),0);

                return true;
            }
        });

        mButtonDriving = (TextView)findViewById(R.id.button_driving);
        mButtonDriving.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                setRouteMode(MapService.MODE_DRIVING);
            }});

        mButtonWalking = (TextView)findViewById(R.id.button_walking);
        mButtonWalking.setOnClickListener(new View.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  setRouteMode(MapService.MODE_WALKING);
                                              }
                                          });

        mButtonBuild = (TextView)findViewById(R.id.button_build);
        mButtonBuild.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                buildClicked();
            }
        });


        mButtonAddToFavorites = (TextView) findViewById(R.id.button_add_to_favorites);
        mButtonAddToFavorites.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A field counts as filled when its text is not exactly empty, so spaces alone
                // pass. The favorite is stored with the mode currently selected, and the form is
                // left as it is.
                if(!mStartPoint.getText().toString().equals("") &&!mEndPoint.getText().toString().equals("")){
                    mDbHelper.createFavoriteRoute(mStartPoint.getText().toString(),mEndPoint.getText().toString(),getRouteMode());
                    Toast.makeText(RoutePlannerSubActivity.this.getApplicationContext(), R.string.route_added, Toast.LENGTH_SHORT).show();
                }else{
                    Animation shakeAnimation =
                            AnimationUtils.loadAnimation(RoutePlannerSubActivity.this, R.anim.shake);

                    // At least one field is empty once the first check fails. Both shake if both
                    // are empty, else only the empty one; the end field in the last branch must be
                    // the empty one.
                    if(mStartPoint.getText().toString().equals("") && mEndPoint.getText().toString().equals("")){
                        mStartPoint.startAnimation(shakeAnimation);
                        mEndPoint.startAnimation(shakeAnimation);
                    }else if (mStartPoint.getText().toString().equals("")){
                        mStartPoint.startAnimation(shakeAnimation);
                    }else{
                        mEndPoint.startAnimation(shakeAnimation);
                    }

                    Toast.makeText(RoutePlannerSubActivity.this.getApplicationContext(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mFavoritesListView = (ListView)findViewById(R.id.favorite_routes);
        mFavoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // getItem returns the adapter's cursor moved to the clicked row, so columns are
                // read straight from it. The mode is read as an int to match the ROUTE_MODE extra.
                Cursor c = (Cursor) ((RouteCursorAdapter) mFavoritesListView.getAdapter()).getItem(position);
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_START_POINT)));
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_END_POINT)));
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_ROUTE_MODE)));
                Log.d("TAG", String.valueOf(c.getInt(c.getColumnIndex(RoutesDbAdapter.KEY_ROWID))));
                String startPoint = c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_START_POINT));
                String endPoint = c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_END_POINT));
                int routeMode = c.getInt(c.getColumnIndex(RoutesDbAdapter.KEY_ROUTE_MODE));

                Intent intent = new Intent(RoutePlannerSubActivity.this, BuildDirectionSubActivity.class);
                intent.putExtra(START_POINT, startPoint);
                intent.putExtra(END_POINT, endPoint);
                intent.putExtra(ROUTE_MODE, routeMode);
                startActivity(intent);
            }});

        mRecentListView = (ListView)findViewById(R.id.recent_routes);
        mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Same as a favorite row. Opening a recent row writes no new recent entry; only
                // buildClicked does.
                Cursor c = (Cursor) ((RouteCursorAdapter) mRecentListView.getAdapter()).getItem(position);
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_START_POINT)));
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_END_POINT)));
                Log.d("TAG", c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_ROUTE_MODE)));
                String startPoint = c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_START_POINT));
                String endPoint = c.getString(c.getColumnIndex(RoutesDbAdapter.KEY_END_POINT));
                int routeMode = c.getInt(c.getColumnIndex(RoutesDbAdapter.KEY_ROUTE_MODE));

                Intent intent = new Intent(RoutePlannerSubActivity.this, BuildDirectionSubActivity.class);
                intent.putExtra(START_POINT, startPoint);
                intent.putExtra(END_POINT, endPoint);
                intent.putExtra(ROUTE_MODE, routeMode);
                startActivity(intent);
            }});

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider -> use
        // default
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly set to false, the chosen provider may be one that
        // is currently disabled.
        String provider = locationManager.getBestProvider(criteria, false);

        // Register the listener with the Location Manager to receive location
        // updates
        locationManager.requestLocationUpdates(provider, 0, 0, this);

        // Gaining or losing focus alike clears the hint. onLocationChanged treats an empty hint as
        // a sign the user has taken over the field, and then leaves its text alone.
        mStartPoint.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                mStartPoint.setHint("");
            }
        });

    }
    @Override
    public void onLocationChanged(Location location)
    {
        // Called when a new location is found.
        // Get complete address from location
        if (mStartPoint.getHint().length() > 0)
        {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            if (location != null)
            {
                String address = "";
                try
                {
                    currentLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);

                    // A null or empty result keeps the hint, but updates still stop below, so no
                    // later fix fills the field.
                    if (currentLocation != null && !currentLocation.isEmpty())
                    {
                        address += (currentLocation.get(0).getAddressLine(3) != null) ? currentLocation.get(0).getAddressLine(3) + " " : "";
                        address += (currentLocation.get(0).getAddressLine(1)!= null) ? currentLocation.get(0).getAddressLine(1) + " " : "";
                        address += (currentLocation.get(0).getAddressLine(0) != null) ? currentLocation.get(0).getAddressLine(0) + " " : "";
                        mStartPoint.setText(address);
                        // Clear the hint so the address is filled in only once
                        mStartPoint.setHint("");
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Stop listening after the first update
        locationManager.removeUpdates(this);
    }

    /**
     * Provider enable, disable and status events are ignored; only a location fix is acted on.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.ROUTE_PLANNER_ACCESSED);

        // Reapplies the stored tab and mode. For the recent or favorites tab this also fetches a
        // fresh list from the database each time the activity comes back.
        setActiveTab(mCurrentTab);
        setRouteMode(mRouteMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate. The favorites edit mode is not saved, and fillFavorites starts it
        // off again.
        outState.putInt(TAB_CURRENT_ID, mCurrentTab);
        outState.putInt(ROUTE_CURRENT_MODE, mRouteMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate. Managed cursors from fillRecent and fillFavorites
        // depend on it. Location updates stop too, if no fix came to stop them.
        mDbHelper.close();
        locationManager.removeUpdates(this);
    }

    /**
     * Each call fetches a new cursor and builds a new adapter. startManagingCursor ties the cursor
     * to the activity lifecycle, and mCursor keeps only the latest cursor from either tab.
     */
    private void fillRecent() {
        mCursor = mDbHelper.fetchAllRecentRoutes();
        startManagingCursor(mCursor);
        mRecentRouteCursorAdapter = new RouteCursorAdapter(this,mCursor);
        mRecentListView.setAdapter(mRecentRouteCursorAdapter);
    }

    private void fillFavorites(){
        mCursor = mDbHelper.fetchAllFavoriteRoutes();
        startManagingCursor(mCursor);
        mFavoriteRouteCursorAdapter = new RouteCursorAdapter(this,mCursor);
        // A new adapter starts out of edit mode.
        mIsInEditMode = false;

        // The tapped view's tag must hold the row id as an Integer, or the cast fails. After the
        // delete, the cursor is requeried, the checked item cleared and the list redrawn, without
        // leaving edit mode.
        mFavoriteRouteCursorAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
                mDbHelper.deleteRow(id, RoutesDbAdapter.FAVORITE_ROUTES_TABLE);
                mFavoriteRouteCursorAdapter.getCursor().requery();
                mFavoriteRouteCursorAdapter.setCheckedItem(null);
                mFavoriteRouteCursorAdapter.notifyDataSetChanged();
            }
        });

        mFavoritesListView.setAdapter(mFavoriteRouteCursorAdapter);
    }


    /**
     * Selects the tab view and shows its content panel while hiding the other two; the Edit button
     * shows only for favorites. The recent and favorites tabs reload their list on every call,
     * including when the same tab is picked again.
     */
    private void setActiveTab(int tabId) {
        switch(tabId) {
            case TAB_NEW_ID:
                mCurrentTab = TAB_NEW_ID;
                mTabNew.setSelected(true);
                mTabRecent.setSelected(false);
                mTabFavorites.setSelected(false);
                mTabDataNew.setVisibility(View.VISIBLE);
                mTabDataRecent.setVisibility(View.GONE);
                mTabDataFavorites.setVisibility(View.GONE);
                mButtonEdit.setVisibility(View.GONE);
                break;
            case TAB_RECENT_ID:
                mCurrentTab = TAB_RECENT_ID;
                mTabNew.setSelected(false);
                mTabRecent.setSelected(true);
                mTabFavorites.setSelected(false);
                mTabDataNew.setVisibility(View.GONE);
                mTabDataRecent.setVisibility(View.VISIBLE);
                mTabDataFavorites.setVisibility(View.GONE);
                mButtonEdit.setVisibility(View.GONE);
                fillRecent();
                break;
            case TAB_FAVORITES_ID:
                mCurrentTab = TAB_FAVORITES_ID;
                mTabNew.setSelected(false);
                mTabRecent.setSelected(false);
                mTabFavorites.setSelected(true);
                mTabDataNew.setVisibility(View.GONE);
                mTabDataRecent.setVisibility(View.GONE);
                mTabDataFavorites.setVisibility(View.VISIBLE);
                mButtonEdit.setVisibility(View.VISIBLE);
                fillFavorites();
                break;
        }
    }


    /**
     * Only MODE_DRIVING and MODE_WALKING are handled. Any other value leaves mRouteMode and both
     * buttons unchanged.
     */
    private void setRouteMode(int modeId) {
        switch(modeId) {
            case MapService.MODE_DRIVING:
                mRouteMode = MapService.MODE_DRIVING;
                mButtonDriving.setSelected(true);
                mButtonWalking.setSelected(false);
                break;
            case MapService.MODE_WALKING:
                mRouteMode = MapService.MODE_WALKING;
                mButtonWalking.setSelected(true);
                mButtonDriving.setSelected(false);
                break;
        }
    }

    private int getRouteMode() {
        return mRouteMode;
    }

    /**
     * Hides the keyboard first. With both fields non-empty, the route is written to the recent
     * table before directions open, so the recent tab shows it on return.
     */
    private void buildClicked(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEndPoint.getWindowToken(),0);

        if (!mStartPoint.getText().toString().equals("") && !mEndPoint.getText().toString().equals("")) {
            mDbHelper.createRecentRoute(mStartPoint.getText().toString(),mEndPoint.getText().toString(), getRouteMode());

            Intent intent = new Intent(this, BuildDirectionSubActivity.class);
            intent.putExtra(START_POINT, mStartPoint.getText().toString());
            intent.putExtra(END_POINT, mEndPoint.getText().toString());
            intent.putExtra(ROUTE_MODE, mRouteMode);
            startActivity(intent);
        } else {
            // Same check as the favorites button: shake the empty field or both, then show the
            // fill-all-fields message; nothing is stored.
            Animation shakeAnimation =
                    AnimationUtils.loadAnimation(RoutePlannerSubActivity.this, R.anim.shake);

            if(mStartPoint.getText().toString().equals("") && mEndPoint.getText().toString().equals("")){
                mStartPoint.startAnimation(shakeAnimation);
                mEndPoint.startAnimation(shakeAnimation);
            }else if (mStartPoint.getText().toString().equals("")){
                mStartPoint.startAnimation(shakeAnimation);
            }else{
                mEndPoint.startAnimation(shakeAnimation);
            }


            Toast.makeText(RoutePlannerSubActivity.this.getApplicationContext(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
        }
    }
}
