// Stand-in for the Google Maps add-on (not rebuilt): moves and zooms a MapView.
package com.google.android.maps;

public class MapController {

	static final int MAX_ZOOM = 21;
	static final int MAX_LATITUDE_E6 = 85000000;

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		map.zoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
		map.changed();
	}

	/** Centres the map on the point (no animation without tiles). */
	public void animateTo(GeoPoint point) {
		int latitude = Math.max(-MAX_LATITUDE_E6, Math.min(MAX_LATITUDE_E6, point.getLatitudeE6()));
		map.center = new GeoPoint(latitude, point.getLongitudeE6());
		map.changed();
	}

	/** The closest zoom at which the view shows both spans (microdegrees). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		for (map.zoom = MAX_ZOOM; map.zoom > 1
				&& (map.getLatitudeSpan() < latSpanE6 || map.getLongitudeSpan() < lonSpanE6); map.zoom--);
		map.changed();
	}
}
