/*
 * Shows a route on a Google map: drawDirection clears all overlays, then adds a line overlay
 * joining the placemarks in order and a pin overlay marking each one. Coordinates arrive as
 * comma-separated text, which the code reads as latitude first and longitude second. They are
 * scaled by 1E6 into the integer microdegrees that GeoPoint uses. Building the path overlay also
 * zooms and pans the map to the points' bounding box and reports its center to the registered
 * MapListener. Tapping a pin forwards that pin's title and snippet to the same listener, so set
 * the listener before drawDirection to receive the centering call.
 */
package com.lanrenia.greenflag.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.kml.NavigationDataSet;
import com.lanrenia.greenflag.kml.Placemark;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class DirectionMapView extends MapView{

	/**
	 * Shared by both inner overlays; while it is null, taps and centering are not reported.
	 */
	private MapListener mListener = null; 
	
	public interface MapListener {
		public void onTap(String title, String snippet);
		public void setCentered(double lat, double lon);
	}
	
	public DirectionMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

	public void drawDirection(NavigationDataSet route) {
		
		// Clearing first drops the overlays of an earlier route so repeated calls don't stack; the
		// path is added before the pins, so the pins draw over the line.
		getOverlays().clear();
		addPathOverlay(route);
		addPlacemarksOverlay(route);
		
		// Requests a redraw so the new overlays appear.
		invalidate();
		
	}
	



	public void setOnTapMarkerListener(MapListener listener) {
		mListener = listener;
	}
	
	private void addPathOverlay(NavigationDataSet route) {

		List<GeoPoint> pathPoints = new ArrayList<GeoPoint>();
		
		for (Placemark placemark : route.getPlacemarks()) {	
			String[] pathPointCoordinate = placemark.getCoordinates().split(",");
			// Example: "51.5,-0.12" gives latitude 51500000 and longitude -120000; the int cast
			// truncates any fraction of a microdegree.
			int latitude = (int) (Double.parseDouble(pathPointCoordinate[0]) * 1E6);
			int longitude = (int) (Double.parseDouble(pathPointCoordinate[1]) * 1E6);
			pathPoints.add(new GeoPoint(latitude, longitude));			
		}
		
		PathOverlay path = new PathOverlay(pathPoints, this);
		getOverlays().add(path);
	}
	
	private void addPlacemarksOverlay(NavigationDataSet route) {
		List<Placemark> placemarks = route.getPlacemarks();
		List<GeoPoint> placemarkPoints = new ArrayList<GeoPoint>();
		for (Placemark placemark : placemarks) {
			String coordinates = placemark.getCoordinates();
			// A null coordinate string or one with fewer than two fields is skipped, and an
			// unparsable number is logged and skipped, so placemarkPoints can end up shorter than
			// placemarks.
			if (coordinates != null) {
				String[] coords = coordinates.split(",");
				if (coords.length >= 2) {
					try {
						int latitude = (int) (Double.parseDouble(coords[0]) * 1E6);
						int longitude = (int) (Double.parseDouble(coords[1]) * 1E6);
						placemarkPoints.add(new GeoPoint(latitude, longitude));
					} catch (Exception e) {
						Log.e(getClass().getName(), "error double " + coords[0] + " " + coords[1]);
					}
				}	
			}
		}
		
		Drawable markerDefault = getResources().getDrawable(R.drawable.pin_green);
		Drawable markerStartPoint = getResources().getDrawable(R.drawable.pin_red);
		Drawable markerEndPoint = getResources().getDrawable(R.drawable.pin_orange);
		
		TurnItemizedOverlay turnPins = new TurnItemizedOverlay(markerDefault);
		
		// The first point gets the red pin; its bounds center the drawable horizontally and put
		// its bottom edge on the point, so the pin tip marks the location.
		OverlayItem startPlacemarkItem = new OverlayItem(placemarkPoints.get(0), Html.fromHtml(placemarks.get(0).getName()).toString(), placemarks.get(0).getDescription());
		markerStartPoint.setBounds(-markerStartPoint.getIntrinsicWidth() / 2, -markerStartPoint.getIntrinsicHeight(), markerStartPoint.getIntrinsicWidth() / 2, 0);
		startPlacemarkItem.setMarker(markerStartPoint);
		turnPins.addOverlayItem(startPlacemarkItem);
		
		// The last point gets the orange pin, with the same bottom-center bounds.
		OverlayItem endPlacemarkItem = new OverlayItem(placemarkPoints.get(placemarkPoints.size() - 1), Html.fromHtml(placemarks.get(placemarks.size() - 1).getName()).toString(), placemarks.get(placemarks.size() - 1).getDescription());
		markerEndPoint.setBounds(-markerEndPoint.getIntrinsicWidth() / 2, -markerEndPoint.getIntrinsicHeight(), markerEndPoint.getIntrinsicWidth() / 2, 0);
		endPlacemarkItem.setMarker(markerEndPoint);
		turnPins.addOverlayItem(endPlacemarkItem);
		
		// Only the points between the first and last become default pins. Names may hold HTML, so
		// the markup is stripped for every title.
		for (int i=1; i<placemarkPoints.size() - 1; i++) {
			OverlayItem item = new OverlayItem(placemarkPoints.get(i), Html.fromHtml(placemarks.get(i).getName()).toString(), placemarks.get(i).getDescription());
			turnPins.addOverlayItem(item);
		}		
		
		getOverlays().add(turnPins);
	}
	
	public class PathOverlay extends Overlay {
		
		List<GeoPoint> mPathPoints = null;
		/**
		 * Each bound starts at the opposite extreme, so the first point sets all four.
		 */
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		
		public PathOverlay(List<GeoPoint> pathPoints, MapView mv) {
			mPathPoints = pathPoints;
			if (pathPoints.size() > 0) {
				MapController mapController = mv.getController();

				 for (GeoPoint pathPoint : mPathPoints) {
					 maxLatitude = Math.max(pathPoint.getLatitudeE6(), maxLatitude);
					 minLatitude = Math.min(pathPoint.getLatitudeE6(), minLatitude);
					 maxLongitude = Math.max(pathPoint.getLongitudeE6(), maxLongitude);
					 minLongitude = Math.min(pathPoint.getLongitudeE6(), minLongitude);
				 }
				 
				 // The span is the bounding box size in microdegrees, and the center is its
				 // integer midpoint; latitudes 51000000 and 52000000 give 51500000, which
				 // setCentered receives as 51.5 degrees.
				 mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
				 mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
				 if (mListener != null)
					 mListener.setCentered((maxLatitude + minLatitude) / 2 / 1E6, (maxLongitude + minLongitude) / 2 / 1E6);
			}
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			// ARGB color with a partial alpha byte, so the map shows through the line.
			paint.setColor(Color.parseColor("#7fcf0064"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setAntiAlias(true);
			
			Point pointStart = new Point();
			Point pointEnd = new Point();
			
			// Each consecutive pair is projected to pixels at draw time, so the line follows
			// panning and zooming; with fewer than two points nothing is drawn.
			for (int i = 0; i < mPathPoints.size() - 1; i++) {
				mapView.getProjection().toPixels(mPathPoints.get(i), pointStart);
				mapView.getProjection().toPixels(mPathPoints.get(i+1), pointEnd);
				
				canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
			}
		}
		
	}
	
	public class TurnItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Items are kept in the order they were added; the index that ItemizedOverlay passes to
		 * createItem and onTap indexes this list.
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		
		public TurnItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors the default pins the same way as the start and end
			// markers.
			super(boundCenterBottom(defaultMarker));
		}

		/**
		 * Add item for mapping specific point
		 * 
		 * @param item overlay item marking a point on the map
		 */
		public void addOverlayItem(OverlayItem item) {	
			mOverlays.add(item);
			// populate must follow each add so ItemizedOverlay reads size() and createItem()
			// again; without it, new items are neither drawn nor tappable.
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
		
		protected boolean onTap (int index) {
			if (mListener != null) 
				mListener.onTap(mOverlays.get(index).getTitle(), mOverlays.get(index).getSnippet());
			
			// Returning true marks the tap as handled.
			return true;		
		}
	}
	
}
