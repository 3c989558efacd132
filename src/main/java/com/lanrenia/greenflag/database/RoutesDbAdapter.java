package com.lanrenia.greenflag.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * open must be called before any other method, and close after use. mDatabase and mDbHelper stay
 * null until open.
 */
public class RoutesDbAdapter {
	// Key fields - columns in the database
    public static final String KEY_ROWID = "_id";
    public static final String KEY_START_POINT = "start_point";
    public static final String KEY_END_POINT = "end_point";
    public static final String KEY_ROUTE_MODE = "route_mode";
    
    // Table names
    public static final String RECENT_ROUTES_TABLE = "recent_routes";
	public static final String FAVORITE_ROUTES_TABLE = "favorite_routes";

    private GreenFlagDatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;
    
    /**
     * Constructor - takes the context to allow the database to be opened/created
     * 
     * @param context
     *            the Context within which to work
     */
    public RoutesDbAdapter(Context context) {
        // Only the context is kept. No database work happens until open.
        this.mContext = context;
    }

    /**
     * Open the routes database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     */
    public RoutesDbAdapter open() {
        mDbHelper = new GreenFlagDatabaseHelper(mContext);
        mDatabase = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Calling close before open throws NullPointerException.
     */
    public void close() {
        mDbHelper.close();
    }

    public long createRecentRoute(String startPoint, String endPoint, int routeMode) {
        return createRoute(startPoint, endPoint, routeMode, RECENT_ROUTES_TABLE);
    }
    
    public long createFavoriteRoute(String startPoint, String endPoint, int routeMode) {
        return createRoute(startPoint, endPoint, routeMode, FAVORITE_ROUTES_TABLE);
    }
    
    private long createRoute(String startPoint, String endPoint, int routeMode, String table) {
        ContentValues initValues = createContentValues(startPoint, endPoint, routeMode);

        // Returns the new row id, or -1 if the insert fails, for example when startPoint or
        // endPoint is null under NOT NULL.
        return mDatabase.insert(table, null, initValues);
    }

    public Cursor fetchAllRecentRoutes() {
        return fetchAllRoutes(RECENT_ROUTES_TABLE);
    }
    
    public Cursor fetchAllFavoriteRoutes() {
        return fetchAllRoutes(FAVORITE_ROUTES_TABLE);
    }

    /**
     * table must be RECENT_ROUTES_TABLE or FAVORITE_ROUTES_TABLE. An unknown id deletes nothing.
     */
    public void deleteRow(int rowId, String table) {
        mDatabase.delete(table, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)});
    }

    private Cursor fetchAllRoutes(String table) {
        // Columns come back in this order, _id first, with the newest rows first.
        return  mDatabase.query(table, new String[] { KEY_ROWID, KEY_START_POINT, KEY_END_POINT,
                KEY_ROUTE_MODE }, null, null, null, null, KEY_ROWID +" DESC");
    }

    private ContentValues createContentValues(String startPoint, String endPoint, int routeMode) {
        ContentValues values = new ContentValues();
        values.put(KEY_START_POINT, startPoint);
        values.put(KEY_END_POINT, endPoint);
        // The long cast selects the Long overload of put. The value is stored as INTEGER.
        values.put(KEY_ROUTE_MODE, (long) routeMode);
        return values;
    }
}
