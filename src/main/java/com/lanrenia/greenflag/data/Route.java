/*
 * Mutable holder for a route's start point, end point and integer mode. These match the three
 * non-key columns of the route tables created by GreenFlagDatabaseHelper.
 */
package com.lanrenia.greenflag.data;

public class Route {
	
	private String mStartPoint;
	private String mEndPoint;
	/**
	 * Stored as given; no range is checked here.
	 */
	private int mRouteMode;
	
	public Route(String startPoint, String endPoint, int mode) {
		mStartPoint = startPoint;
		mEndPoint = endPoint;
		mRouteMode = mode;
	}
	
	public String getStartPoint() {
		return mStartPoint;
	}
	
	public void setStartPoint(String startPoint) {
		this.mStartPoint = startPoint;
	}
	
	public String getEndPoint() {
		return mEndPoint;
	}
	
	public void setEndPoint(String endPoint) {
		this.mEndPoint = endPoint;
	}
	
	public int getRouteMode() {
		return mRouteMode;
	}
	
	public void setRouteMode(int routeMode) {
		this.mRouteMode = routeMode;
	}	
}
