/*
 * Creates and versions the SQLite file greenflag.db that RoutesDbAdapter opens. It holds two
 * tables with the same layout: recent routes and favorite routes. SQLiteOpenHelper calls onCreate
 * on the first open, and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.lanrenia.greenflag.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GreenFlagDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "greenflag.db";
    /**
     * Raising this number triggers onUpgrade, which deletes every saved route.
     */
    private static final int DATABASE_VERSION = 1;

	public GreenFlagDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so inserts without an _id get
		// one assigned. New rows normally get larger ids, and the DESC order in fetchAllRoutes
		// lists them first.
		db.execSQL("CREATE TABLE "+ RoutesDbAdapter.RECENT_ROUTES_TABLE + " (" +
				RoutesDbAdapter.KEY_ROWID + " INTEGER PRIMARY KEY," +
				RoutesDbAdapter.KEY_START_POINT + " TEXT NOT NULL," +
				RoutesDbAdapter.KEY_END_POINT + " TEXT NOT NULL," +
				RoutesDbAdapter.KEY_ROUTE_MODE + " INTEGER NOT NULL" +
				");");
		
		db.execSQL("CREATE TABLE "+ RoutesDbAdapter.FAVORITE_ROUTES_TABLE + " (" +
				RoutesDbAdapter.KEY_ROWID + " INTEGER PRIMARY KEY," +
				RoutesDbAdapter.KEY_START_POINT + " TEXT NOT NULL," +
				RoutesDbAdapter.KEY_END_POINT + " TEXT NOT NULL," +
				RoutesDbAdapter.KEY_ROUTE_MODE + " INTEGER NOT NULL" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(GreenFlagDatabaseHelper.class.toString(), "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data.");
        // IF EXISTS keeps the drop from failing when a table is absent. onCreate then rebuilds
        // both tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + RoutesDbAdapter.RECENT_ROUTES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RoutesDbAdapter.FAVORITE_ROUTES_TABLE);
        onCreate(db);
	}
}
